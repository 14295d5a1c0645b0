package app.gallery;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colors the status bar of an activity: once enabled, the tint color is drawn as the status bar
 * background.
 */
public class StatusBarTinter {

    private final Activity activity;
    private boolean tintEnabled;
    private int tintColor;

    public StatusBarTinter(Activity activity) {
        this.activity = activity;
    }

    public void setTintEnabled(boolean enabled) {
        tintEnabled = enabled;
        apply();
    }

    public void setTintColor(int color) {
        tintColor = color;
        apply();
    }

    private void apply() {
        if (!tintEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(tintColor);
    }
}
