/*
 * Stores the receiving Context in a field on each broadcast and compares the intent action with
 * BOOT_COMPLETED; it does no other work.
 */
package fv.foldervault.pro.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Startup_Receiver extends BroadcastReceiver {
    Context context;
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context=context;

        intent.getAction().equals("android.intent.action.BOOT_COMPLETED");

    }
}
