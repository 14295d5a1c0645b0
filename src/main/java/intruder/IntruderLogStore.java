package intruder;

import android.content.Context;

import fv.foldervault.pro.R;

/**
 * The break-in capture setting of break_in_alert: "yes" under the breakin key of the break-in
 * preferences means a wrong PIN is logged with a photo of the intruder.
 */
public class IntruderLogStore {

    private final Context context;

    public IntruderLogStore(Context context) {
        this.context = context;
    }

    public boolean isEnabled() {
        return context.getSharedPreferences(context.getString(R.string.break_pref), 0)
                .getString(context.getString(R.string.breakin), "").equals("yes");
    }
}
