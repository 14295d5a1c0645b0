/*
 * Background service that watches the accelerometer when the "PANIC" preferences have status "on".
 * For each sensor event it asks usage stats whether this app was the most recently used package.
 * If so, and shake is "on", it updates a decaying shake level from the change in acceleration
 * magnitude and vibrates briefly when that level passes 10. onCreate registers the listener once,
 * guarded by started. onDestroy unregisters it and starts the service again while status is still
 * "on", and START_STICKY asks the system to recreate it after it is killed.
 */
package fv.foldervault.pro;

import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class GestureService extends Service implements SensorEventListener {



    private SensorManager sensorManager;
    /**
     * Decays by a factor of 0.9 each event and then adds the change in magnitude.
     */
    private float shakeLevel;
    private float magnitude;
    private float lastValue = 0.0f;

    private Sensor accelerometer;      //Получение экземпляра сенсора для акселерометра
    /**
     * Together with magnitude, holds the last two readings; both start at 0, so the first event's
     * delta is the whole first magnitude.
     */
    private float previousMagnitude;
    private int counter = 0;
    SharedPreferences prefs = null;


    /**
     * Looks at daily usage stats ending now and starting 10 seconds earlier, and keys them by
     * last-used time. The package with the latest time counts as on top. Equal timestamps
     * overwrite each other, leaving the later entry in the list.
     */
    public static boolean isAppOnTop(Context appContext) {
        String topPackageName = "";
        UsageStatsManager usage = (UsageStatsManager) appContext
                .getSystemService("usagestats");
        long endTime = System.currentTimeMillis();
        long beginTime = endTime - 10000;
        List<UsageStats> stats = usage.queryUsageStats(
                UsageStatsManager.INTERVAL_DAILY, beginTime, endTime);
        // A null or empty result leaves topPackageName empty, so the method returns false.
        if (stats != null) {
            SortedMap<Long, UsageStats> runningTask = new TreeMap<Long, UsageStats>();
            for (UsageStats usageStats : stats) {
                runningTask.put(usageStats.getLastTimeUsed(), usageStats);
            }
            if (runningTask.isEmpty()) {
                topPackageName = "";
            } else {
                topPackageName = runningTask.get(runningTask.lastKey())
                        .getPackageName();
            }
        }
        return topPackageName.equals(appContext.getPackageName());
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private boolean started;

    @Override
    public void onCreate() {

        // Loads prefs before anything else so the status check below can read it.
        prefs = getApplicationContext().getSharedPreferences("PANIC", Context.MODE_PRIVATE);

        super.onCreate();
        if (prefs.getString("status", "").equals("on")) {
            // started stops a second registration while this instance lives.
            if (!started) {


                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
                accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); //Получаем экземпляр акселерометра
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI, new Handler());
                started = true;

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // If onCreate skipped registration, sensorManager is null. The exception is caught
            // here, which also skips the restart below.
            sensorManager.unregisterListener(this);
            // Restarts the service only while status is still "on".
            if (prefs.getString("status", "").equals("on")) {
                Intent intent = new Intent(this.getApplicationContext(), GestureService.class);
                this.startService(intent);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Events are ignored unless this app is on top.
            if ((isAppOnTop(getApplicationContext()))) {
                {

                    if (prefs.getString("shake", "").equals("on")) {
                        float x = event.values[0];
                        float y = event.values[1];
                        float z = event.values[2];

                        previousMagnitude = magnitude;
                        // At rest the magnitude is about gravity, 9.8. The first event therefore
                        // gives shakeLevel 9.8, which is below 10. A later jump from 9.8 to 25
                        // adds 15.2 to the decayed level and triggers the vibration.
                        magnitude = (float) Math.sqrt(x * x + y * y + z * z);
                        float deltaMagnitude = magnitude - previousMagnitude;
                        shakeLevel = shakeLevel * 0.9f + deltaMagnitude;
                        if (shakeLevel > 10) {                  //ТРЯС!!!
                            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(100);

                        }
                    }
                    if (prefs.getString("flip", "").equals("on")) {

                        float value = event.values[2];

                    }
                }
            }
        }

    }

    @Override
    public void onStart(Intent intent, int startId) {

        // Reloads the preferences on each start.
        prefs = getApplicationContext().getSharedPreferences("PANIC", Context.MODE_PRIVATE);

        super.onStart(intent, startId);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new StringBuilder().append("onStartCommand, Started: ").append(this.started);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }


}
