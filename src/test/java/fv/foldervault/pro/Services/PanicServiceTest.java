package fv.foldervault.pro.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The panic switch: a shake or the phone turned face down sends the user to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class PanicServiceTest {

    @Test
    public void shakeAndFaceDownGoHomeOnlyWhenTurnedOn() {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager manager = (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(manager);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accel);

        PanicService off = Robolectric.buildService(PanicService.class).create().startCommand(0, 1).get();
        assertFalse("status off: nothing listens", sensors.hasListener(off));

        app.getSharedPreferences("PANIC", 0).edit().putString("status", "on").putString("shake_anim", "on").putString("flip", "off").commit();
        PanicService service = Robolectric.buildService(PanicService.class).create().startCommand(0, 1).get();
        assertTrue(sensors.hasListener(service));
        sensors.sendSensorEventToListeners(event(accel, 0f, 0f, 9.8f));
        assertNull("at rest", shadowOf(app).getNextStartedActivity());
        sensors.sendSensorEventToListeners(event(accel, 15f, 15f, 9.8f));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        app.getSharedPreferences("PANIC", 0).edit().putString("shake_anim", "off").putString("flip", "on").commit();
        sensors.sendSensorEventToListeners(event(accel, 0f, 0f, 9.8f));
        assertNull("face up", shadowOf(app).getNextStartedActivity());
        sensors.sendSensorEventToListeners(event(accel, 0f, 0f, -9.8f));
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    private static android.hardware.SensorEvent event(Sensor sensor, float x, float y, float z) {
        return SensorEventBuilder.newBuilder(sensor, new float[]{x, y, z}).build();
    }
}
