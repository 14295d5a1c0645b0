/*
 * Runs as a started service that, if the "PANIC" preference status is "on" when the service is
 * created, listens to the accelerometer. While the app is in the foreground, it sends the user to
 * the home screen on a strong shake or when the phone is turned face down, with each trigger
 * enabled by its own preference. prefs is loaded in onCreate and onStart, read on every sensor
 * event, and the listener is removed in onDestroy.
 */
package fv.foldervault.pro.Services;

import android.app.Service;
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

import app.vaultio.VaultFileHelper;

public class PanicService extends Service implements SensorEventListener {
	
	/**
	 * Stops this instance from registering its sensor listeners a second time.
	 */
	private boolean armed;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private float lastTilt = 0;
	private int shakeCount = 0;
	/**
	 * Holds a decaying sum of magnitude changes and is compared against 10 to detect a shake.
	 */
	private float shakeLevel;
	private float currentMagnitude;
	private float previousMagnitude;
	
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Both triggers below are checked only while the app is in the foreground.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && VaultFileHelper.isAppForeground(getApplicationContext())) {
			
			if (prefs.getString("shake_anim", "").equals("on")) {
				
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				
				
				previousMagnitude = currentMagnitude;
				
				
				// This is the total acceleration including gravity, so a device at rest reads
				// about 9.8.
				currentMagnitude = (float) Math.sqrt((x * x) + (y * y) + (z * z));
				
				
				float difference = currentMagnitude - previousMagnitude;
				
				
				// Each event keeps 90% of the old level and adds the new change. On the first
				// event previousMagnitude is 0, so the level becomes about 9.8, just under 10. A
				// jump from 9.8 to 22 then adds 12.2, which goes over the threshold.
				shakeLevel = shakeLevel * 0.9f + difference;
				
				// shakeLevel is not reset after a trigger, so it can fire again on the following
				// events until the level has decayed below 10.
				if (shakeLevel > 10) {
					Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(100);
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					{
						startMain.addCategory(Intent.CATEGORY_HOME);
						// NEW_TASK is needed because the home intent is launched from a service
						// context, not from an activity.
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
					}
					
				}
				
			}
			
			
			if (prefs.getString("flip", "").equals("on")) {
				float[] values = event.values;
				float z = values[2];
				// This fires when z is between -10 and -9, which means gravity points out of the
				// back of the screen and the phone is face down. It fires again on every event
				// while the phone stays in that position.
				if (!(z > 9 && z < 10) && z > -10 && z < -9) {
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					{
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
					}
				}
			}
			
			
		}
		
		
	}
	
	public void onStart(Intent intent, int startid) {
		// Reloads prefs so that it is set for sensor events that arrive after a start.
		prefs = getApplicationContext().getSharedPreferences("PANIC", MODE_PRIVATE);
		super.onStart(intent, startid);
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void onCreate() {
		// prefs has to be loaded before the status check below and before any sensor event reads
		// it.
		prefs = getApplicationContext().getSharedPreferences("PANIC", MODE_PRIVATE);
		super.onCreate();
		
		String status = prefs.getString("status", "");
		
		// status is read only here, so turning the panic feature on or off takes effect only after
		// the service is created again.
		if (status.equals("on")) {
			if (!armed) {
				sensorManager = (SensorManager) this
						.getSystemService(SENSOR_SERVICE);
				sensorManager.registerListener(this,
						sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_GAME);
				
				accelerometer = sensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				
				// Put to Listener --> Update your values on a regular interval
				sensorManager.registerListener(this, accelerometer,
						SensorManager.SENSOR_DELAY_UI, new Handler());
				armed = true;
				
				
			}
		}
		
	}
	
	public void onDestroy() {
		super.onDestroy();
		// sensorManager stays null if status was not "on" when the service was created, and this
		// check guards that case.
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		
		String status = prefs.getString("status", "");
		
		if (status.equals("on")) {
			
			
		} else {
			
		}
		
	}
	
	/**
	 * Set in onCreate before any listener is registered, so onSensorChanged always sees a loaded
	 * value.
	 */
	SharedPreferences prefs = null;
	
	public int onStartCommand(Intent intent, int flags, int startId) {
		/**
		 * The service is starting, due to a call to startService()
		 */
		new StringBuilder().append("onStartCommand, Started: ").append(armed);
		// With START_STICKY the system re-creates the service after killing it, so onCreate runs
		// again and re-reads status.
		return START_STICKY;
	}
	
	
}
