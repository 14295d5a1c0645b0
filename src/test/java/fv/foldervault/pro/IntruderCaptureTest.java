package fv.foldervault.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.app.features.Intruder_Preview;
import fv.foldervault.pro.app.features.break_in_alert;

/** Break-in alert: capture turned on in break_in_alert, a wrong PIN on LockScreen logged with a photo, listed, shown, cleared. */
@RunWith(RobolectricTestRunner.class)
public class IntruderCaptureTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Launch.vaultWithPin(app, "1234");
        app.getSharedPreferences(app.getString(R.string.sound_pref), 0).edit().putString(app.getString(R.string.soundenable), "no").commit();
    }

    private void wrongPin(String digits) {
        LockScreen lock = Robolectric.buildActivity(LockScreen.class).setup().get();
        for (char d : digits.toCharArray()) {
            lock.findViewById(getKey(d - '0')).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int getKey(int d) {
        return new int[]{R.id.lock_key_0, R.id.lock_key_1, R.id.lock_key_2, R.id.lock_key_3, R.id.lock_key_4,
                R.id.lock_key_5, R.id.lock_key_6, R.id.lock_key_7, R.id.lock_key_8, R.id.lock_key_9}[d];
    }

    private int rows() {
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor c = db.rawQuery("select * from Intruder", null);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    @Test
    public void wrongPinIsLoggedWithPhotoListedShownAndCleared() {
        wrongPin("555555555");
        assertEquals("capture is off", 0, rows());

        break_in_alert alert = Robolectric.buildActivity(break_in_alert.class).setup().get();
        ((SwitchCompat) alert.findViewById(R.id.switch1)).setChecked(true);
        assertEquals("yes", app.getSharedPreferences(app.getString(R.string.break_pref), 0).getString(app.getString(R.string.breakin), ""));

        wrongPin("555555555");
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor c = db.rawQuery("select name, wrongpin, time from Intruder", null);
        assertTrue(c.moveToFirst());
        String photo = c.getString(0);
        assertEquals("555555555", c.getString(1));
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(c.getString(2))) < 60000);
        c.close();
        db.close();
        assertTrue(photo, new File(photo).isFile());
        assertEquals("yes", app.getSharedPreferences(app.getString(R.string.intru), 0).getString("showaction", ""));

        alert = Robolectric.buildActivity(break_in_alert.class).setup().get();
        ListView list = (ListView) alert.findViewById(R.id.breaklist);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(Intruder_Preview.class.getName(), preview.getComponent().getClassName());
        assertEquals(photo, preview.getStringExtra("path"));
        Robolectric.buildActivity(Intruder_Preview.class, preview).setup();

        alert.removeallhackers(null);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, rows());
        assertFalse(new File(photo).exists());
    }

    @Test
    public void alarmSoundChoiceIsStoredAndPreviewed() {
        break_in_alert alert = Robolectric.buildActivity(break_in_alert.class).setup().get();
        alert.showmenuforbreakalerts(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.radioButton1).performClick();
        assertEquals(2, app.getSharedPreferences(app.getString(R.string.sound_pref), 0).getInt("sound", 0));
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(alert, "alarmSound")).isPlaying());
    }
}
