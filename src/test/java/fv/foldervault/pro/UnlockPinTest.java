package fv.foldervault.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import app.vaultio.VaultFileHelper;
import crypto.CipherUtil;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.gallery.Gallery;
import fv.foldervault.pro.app.gallery.SubGallery_new;

/** Unlocking on LockScreen: the real PIN, a wrong PIN, the decoy PIN and a folder shortcut PIN. */
@RunWith(RobolectricTestRunner.class)
public class UnlockPinTest {

    private static final int[] KEYS = {R.id.lock_key_0, R.id.lock_key_1, R.id.lock_key_2, R.id.lock_key_3, R.id.lock_key_4,
            R.id.lock_key_5, R.id.lock_key_6, R.id.lock_key_7, R.id.lock_key_8, R.id.lock_key_9};

    private Application app;
    private String key;

    /** A vault as CreatePassword leaves it: PIN 1234 in pin_pref and in the trash row. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        VaultFileHelper.restartFlag = true;
        key = Launch.vaultWithPin(app, "1234");
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        db.execSQL("INSERT INTO trash VALUES(null,?,'','','','','','','')", new Object[]{CipherUtil.encrypt(key, "1234")});
        db.execSQL("INSERT INTO foldersinfo VALUES('My Photos','123456891','empty','empty','empty','0','none','0','empty','1','0','MAIN','0')");
        db.close();
    }

    private LockScreen type(String digits) {
        LockScreen lock = Robolectric.buildActivity(LockScreen.class).setup().get();
        for (char d : digits.toCharArray()) {
            lock.findViewById(KEYS[d - '0']).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return lock;
    }

    @Test
    public void rightPinOpensTheGalleryInOriginalMode() {
        LockScreen lock = type("1234");
        Intent next = shadowOf(lock).getNextStartedActivity();
        assertEquals(Gallery.class.getName(), next.getComponent().getClassName());
        assertEquals("ori", ConfigureApp.screenMode);
        assertEquals("original", app.getSharedPreferences("lastmode", 0).getString("lastmode", ""));
    }

    @Test
    public void wrongPinIsRefusedCountedAndLocksTheKeypad() {
        app.getSharedPreferences(app.getString(R.string.attempt_pref), 0).edit().putInt("attempts", 2).commit();
        LockScreen lock = type("555555555");
        assertNull(shadowOf(lock).getNextStartedActivity());
        assertEquals("", ((TextView) lock.findViewById(R.id.lock_pin_display)).getText().toString());
        assertEquals(app.getString(R.string.not_more_than_eight), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.lock_keypad).getVisibility());
        for (char d : "555555555".toCharArray()) {
            lock.findViewById(KEYS[d - '0']).performClick();
        }
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.lock_keypad).getVisibility());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.lock_timer).getVisibility());
        assertNull(shadowOf(lock).getNextStartedActivity());
    }

    @Test
    public void decoyPinOpensTheDecoyGalleryAndShortcutPinItsFolder() throws Exception {
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        db.execSQL("INSERT INTO trash1 VALUES(?)", new Object[]{CipherUtil.encrypt(key, "9876")});
        ContentValues cv = new ContentValues();
        cv.put("lp", CipherUtil.encrypt(key, "2468"));
        cv.put("direct", 1);
        db.update("foldersinfo", cv, "foldername = ?", new String[]{"My Photos"});
        db.close();
        app.getSharedPreferences("FAKEPINGALLERY", 0).edit().putBoolean("on", true).commit();
        app.getSharedPreferences("OPEN-ONE", 0).edit().putBoolean("open", true).commit();

        LockScreen lock = type("9876");
        Intent next = shadowOf(lock).getNextStartedActivity();
        assertEquals(Gallery.class.getName(), next.getComponent().getClassName());
        assertEquals("dub", ConfigureApp.screenMode);

        lock = type("2468");
        next = shadowOf(lock).getNextStartedActivity();
        assertEquals(SubGallery_new.class.getName(), next.getComponent().getClassName());
        assertEquals("My Photos", next.getStringExtra("title"));
        assertEquals("ori", ConfigureApp.screenMode);
    }
}
