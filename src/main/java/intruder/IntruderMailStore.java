package intruder;

import android.content.Context;

import fv.foldervault.pro.R;

/**
 * The "send mail" setting of break_in_alert: the boolean "Mailser" of the break-in preferences,
 * set only while capture is on.
 */
public class IntruderMailStore {

    private final Context context;

    public IntruderMailStore(Context context) {
        this.context = context;
    }

    public boolean isEnabled() {
        return context.getSharedPreferences(context.getString(R.string.break_pref), 0)
                .getBoolean("Mailser", false);
    }
}
