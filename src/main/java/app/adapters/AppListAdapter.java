/*
 * Fills a list shown inside an AlertDialog with apps from a list of ResolveInfo entries, one row
 * each with the app's label and icon. getView reuses rows through a ViewHolder kept in the row's
 * tag and connects the label, the icon and the container to launchApp for that row's position.
 * launchApp closes the dialog and passes the whole list, the intent, the dialog and the chosen
 * package name to openFileChooser. The receiver is Gallery.instance or SubGallery_new.instance,
 * depending on pickerType.
 */
package app.adapters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.gallery.Gallery;
import fv.foldervault.pro.app.gallery.SubGallery_new;

import java.util.List;

public class AppListAdapter extends BaseAdapter
{

    /**
     * Rows index straight into this list, so its order and size decide what getCount and getView
     * show; the whole list is also passed on to openFileChooser.
     */
    public List<ResolveInfo> resolveInfos;
    public Intent intent;
    private final Context context;
    public AlertDialog dialog;
    /**
     * launchApp compares this with "gallery" to pick the receiver; any other value, including a
     * different letter case, goes to SubGallery_new, and it must not be null.
     */
    public String pickerType;

    public AppListAdapter(Context context, List<ResolveInfo> resolveInfos, Intent intent, AlertDialog dialog, String pickerType)
    {
        this.context = context;
        this.resolveInfos = resolveInfos;
        this.intent = intent;
        this.dialog = dialog;
        this.pickerType = pickerType;
    }

    @Override
    public int getCount() {
        return resolveInfos.size();


    }

    /**
     * Every row reports a null item and id 0, because getView and launchApp read the data by
     * position instead.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final View rowView;

        // Only a new row is inflated and searched with findViewById; a reused row already carries
        // its ViewHolder in its tag.
        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.video_intent_item, parent, false);
            holder.label = rowView.findViewById(R.id.app_name);
            holder.icon = rowView.findViewById(R.id.app_icon);
            holder.container = rowView.findViewById(R.id.linearLayout3);
            rowView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        final ResolveInfo info = resolveInfos.get(position);

        ActivityInfo activity = info.activityInfo;
        final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);

        // When this app's own package name equals the documents package, the row stays in the list
        // but is hidden, and its label, icon and listeners are not set.
        if (context.getPackageName().equals("com.google.android.documents"))
        {
            rowView.setVisibility(View.GONE);
        }
        else
        {
            holder.label.setText(info.loadLabel(context.getPackageManager()));

            holder.icon.setImageDrawable(info.loadIcon(context.getPackageManager()));

            // All three views call launchApp with the same captured position, so a tap anywhere on
            // the row picks the same app.
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    launchApp(position);
                }
            });


            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    launchApp(position);
                }
            });

            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    launchApp(position);
                }
            });


        }

        return rowView;
    }

    public static class ViewHolder {
        TextView label;
        ImageView icon;
        LinearLayout container;
    }

    public void launchApp(int position)
    {
        dialog.dismiss();
        if(pickerType.equals("gallery"))
        {

            Gallery.instance.openFileChooser(resolveInfos, intent, dialog, resolveInfos.get(position).activityInfo.applicationInfo.packageName, pickerType);
        }
        else
        {
            SubGallery_new.instance.openFileChooser(resolveInfos, intent, dialog, resolveInfos.get(position).activityInfo.applicationInfo.packageName, pickerType);
        }
    }
}
