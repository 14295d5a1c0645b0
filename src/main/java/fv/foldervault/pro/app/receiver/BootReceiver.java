/*
 * Reads the "option" string from the "SCREEN" preferences whenever a broadcast arrives. Only "two"
 * and "three" lead anywhere, and both go through relaunchLockScreen. That method works on a new
 * thread: it checks the usage-stats app-op, asks VaultFileHelper.isAppForeground, reads the option
 * again, and then opens either the home screen ("three") or LockScreen ("two"). Any other value,
 * including the empty default, does nothing.
 */
package fv.foldervault.pro.app.receiver;

import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import fv.foldervault.pro.LockScreen;

import app.vaultio.VaultFileHelper;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        SharedPreferences preferences=context.getSharedPreferences("SCREEN", 0);

        // These are two separate ifs, but one string can match at most one of them, so
        // relaunchLockScreen runs once per broadcast.
        if(preferences.getString("option","").equals("three")) { // ---Send to the home screen.---
          relaunchLockScreen(context, intent);

        } if(preferences.getString("option","").equals("two")) { // ---Show the lock screen.---
            relaunchLockScreen(context, intent);

        }
    }
    public void relaunchLockScreen(final Context context, final Intent intent){
        new Thread(new Runnable() {

            @Override
            public void run() {

                AppOpsManager appOps = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
                // checkOpNoThrow returns a mode instead of throwing. Any mode other than
                // MODE_ALLOWED, such as MODE_DEFAULT, counts as not granted, and the thread ends
                // without acting.
                int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        android.os.Process.myUid(), context.getPackageName());
                boolean granted = mode == AppOpsManager.MODE_ALLOWED;

                if(granted){
                    boolean inApp = VaultFileHelper.isAppForeground(context);
                    SharedPreferences preferences=context.getSharedPreferences("SCREEN", 0);

                    try {
                        // SCREEN_ON broadcasts are ignored here, and nothing is started unless
                        // isAppForeground returned true.
                        if(!Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && inApp) {

                            if(preferences.getString("option","").equals("three")) { // ---Send to the home screen.---
                                Intent a = new Intent(Intent.ACTION_MAIN);
                                a.addCategory(Intent.CATEGORY_HOME);
                                // FLAG_ACTIVITY_NEW_TASK is required because a receiver's Context
                                // is not an Activity.
                                a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(a);

                            } else if(preferences.getString("option","").equals("two")){ // ---Show the lock screen.---
                                Intent newIntent = new Intent(context, LockScreen.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(newIntent);
                            }

                        }
                    } catch (Exception ex) {
                      // Failures while starting an activity are caught and not rethrown, so the
                      // thread ends quietly.
                      ex.fillInStackTrace();
                    }

                }


            }
        }).start();
    }
}
