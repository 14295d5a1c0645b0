/*
 * Lists resolved activities inside a dialog and starts the one the user taps, using one intent for
 * every launch. getView binds each ResolveInfo's label and icon from the package manager into a
 * row, reusing recycled rows. A tap on the row's label, icon or container calls launchApp with
 * that row's position. launchApp points the intent at the chosen activity, closes the dialog and
 * starts it.
 */
package app.adapters;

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
import android.widget.Toast;

import fv.foldervault.pro.R;

import java.util.List;

public class AppChooserAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Read by position in getCount, getView and launchApp, so the position a row was bound with
     * selects the same entry when it is tapped.
     */
    List<ResolveInfo> apps;
    /**
     * Reused for every launch. launchApp overwrites only its flags and target class, so the
     * action, data and extras the caller set carry over to whichever app is chosen.
     */
    Intent intent;
    androidx.appcompat.app.AlertDialog dialog;

    public AppChooserAdapter(Context context, List<ResolveInfo> apps, Intent intent, androidx.appcompat.app.AlertDialog dialog) {

        this.context = context;
        this.apps = apps;
        this.intent = intent;
        this.dialog = dialog;
    }

    /**
     * Targets the intent at the chosen activity by package and class name. Any exception here,
     * such as no activity able to start, is caught and reported with a short toast instead of
     * being thrown.
     */
    public void launchApp(int position) {
        try {
            ActivityInfo activity = apps.get(position).activityInfo;
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            // The dialog closes before the start attempt, so if starting fails only the toast
            // remains.
            dialog.dismiss();
            intent.setClassName(activity.applicationInfo.packageName,
                    activity.name);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "Failed to load external apps",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getCount() {
        return this.apps.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        final AppViewHolder viewHolder;
        View rootView = convertView;

        // Views are inflated and looked up only for a new row; a recycled row gets its holder back
        // from its tag.
        if (convertView == null) {
            viewHolder = new AppViewHolder();
            LayoutInflater inflater;
            inflater = LayoutInflater.from(context);
            rootView = inflater.inflate(R.layout.video_intent_item, viewGroup, false);

            viewHolder.label = (TextView) rootView
                    .findViewById(R.id.app_name);
            viewHolder.icon = (ImageView) rootView.findViewById(R.id.app_icon);
            viewHolder.layout = (LinearLayout) rootView.findViewById(R.id.linearLayout3);
            rootView.setTag(viewHolder);
        } else {
            viewHolder = (AppViewHolder) convertView.getTag();
        }

        ResolveInfo resolveInfo = apps.get(position);
        viewHolder.label.setText(resolveInfo.loadLabel(context.getPackageManager()));
        viewHolder.icon.setImageDrawable(resolveInfo.loadIcon(context.getPackageManager()));

        // Each of the three listeners captures this binding's position and replaces any listener
        // left from an earlier binding of a recycled row.
        viewHolder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchApp(position);
            }
        });
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchApp(position);
            }
        });
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchApp(position);
            }
        });

        return rootView;
    }

    public static class AppViewHolder {
        TextView label;
        ImageView icon;
        LinearLayout layout;
    }
}
