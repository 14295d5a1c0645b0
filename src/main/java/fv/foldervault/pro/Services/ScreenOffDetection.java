/*
 * Runs while the screen-off setting ("option" in SCREEN) is "two" (show the lock screen again) or
 * "three" (send the user to the home screen). It listens for the screen turning off and hands the
 * broadcast to BootReceiver, which does what the setting says when the app is in front.
 */
package fv.foldervault.pro.Services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import fv.foldervault.pro.app.receiver.BootReceiver;

public class ScreenOffDetection extends Service {

    private BootReceiver screenOffReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        screenOffReceiver = new BootReceiver();
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String option = getSharedPreferences("SCREEN", 0).getString("option", "");
        if (!option.equals("two") && !option.equals("three")) {
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }
}
