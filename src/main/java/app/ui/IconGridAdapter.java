package app.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.email.Privacy_Policy;

/**
 * The choices of the "change app icon" dialog of the settings. Position 0 is the app's own icon
 * (the launcher entry Privacy_Policy), positions 1 to 5 the disguises calculator, alarm, clock,
 * browser and music (the launcher aliases MainActivity1 to MainActivity5). A tap stores the
 * position as "pos" in the "ICON" preferences, enables only that launcher entry, shows the icon
 * in the settings and closes the dialog.
 */
public class IconGridAdapter extends BaseAdapter {

    private static final int[] ICONS = {R.drawable.app, R.drawable.calc, R.drawable.alarm,
            R.drawable.clock, R.drawable.browser, R.drawable.music};
    private static final int[] LABELS = {R.string.app_name, R.string.views_icon_calculator,
            R.string.views_icon_alarm, R.string.views_icon_clock, R.string.views_icon_browser,
            R.string.views_icon_music};

    private final FragmentActivity activity;
    private final Context context;
    private final AlertDialog dialog;
    private final ImageView currentIconView;

    public IconGridAdapter(FragmentActivity activity, Context context, AlertDialog dialog, ImageView currentIconView) {
        this.activity = activity;
        this.context = context;
        this.dialog = dialog;
        this.currentIconView = currentIconView;
    }

    @Override
    public int getCount() {
        return ICONS.length;
    }

    @Override
    public Object getItem(int position) {
        return ICONS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.views_icon_item, parent, false);
        }
        ImageView icon = row.findViewById(R.id.views_icon_image);
        TextView label = row.findViewById(R.id.views_icon_label);
        ImageView check = row.findViewById(R.id.views_icon_check);
        icon.setImageResource(ICONS[position]);
        label.setText(LABELS[position]);
        final SharedPreferences prefs = context.getSharedPreferences("ICON", Context.MODE_PRIVATE);
        check.setVisibility(prefs.getInt("pos", 0) == position ? View.VISIBLE : View.INVISIBLE);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit().putInt("pos", position).commit();
                applyLauncherIcon(position);
                currentIconView.setImageResource(ICONS[position]);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
        return row;
    }

    // Enables the launcher entry of the chosen icon and disables the others
    private void applyLauncherIcon(int position) {
        PackageManager pm = activity.getPackageManager();
        for (int i = 0; i < ICONS.length; i++) {
            ComponentName component = i == 0 ? new ComponentName(activity, Privacy_Policy.class)
                    : new ComponentName("fv.foldervault.pro", "fv.foldervault.pro.MainActivity" + i);
            pm.setComponentEnabledSetting(component, i == position
                    ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }
}
