package fv.foldervault.pro.app.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import app.vaultio.VaultFileHelper;
import crypto.CipherUtil;
import fv.foldervault.pro.Launch;
import fv.foldervault.pro.LockScreen;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.email.Privacy_Policy;

/** Decoy PIN, random keypad, fake crash, folder shortcut switch and the hidden launcher icon (opened again through the browser). */
@RunWith(RobolectricTestRunner.class)
public class DisguiseFeaturesTest {

    private Application app;
    private String key;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        key = Launch.vaultWithPin(app, "1234");
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        db.execSQL("INSERT INTO trash VALUES(null,?,'','','','','','','')", new Object[]{CipherUtil.encrypt(key, "1234")});
        db.close();
    }

    private void verified() {
        app.getSharedPreferences(app.getString(R.string.mail_pref), 0).edit().putBoolean("verified", true).commit();
    }

    private androidx.appcompat.app.AlertDialog dialog() {
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void decoyPinNeedsAVerifiedAccountAndADifferentPin() throws Exception {
        Fake_pin screen = Robolectric.buildActivity(Fake_pin.class).setup().get();
        SwitchCompat sw = (SwitchCompat) screen.findViewById(R.id.switch1);
        sw.setChecked(true);
        assertFalse(sw.isChecked());
        verified();
        sw.setChecked(true);
        EditText pin = (EditText) dialog().findViewById(R.id.txtrename);
        pin.setText("1234");
        ((EditText) dialog().findViewById(R.id.txtrename1)).setText("1234");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.choose_different_pin), pin.getError().toString());
        pin.setText("9876");
        ((EditText) dialog().findViewById(R.id.txtrename1)).setText("9876");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(app.getSharedPreferences("FAKEPINGALLERY", 0).getBoolean("on", false));
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor c = db.rawQuery("select AA from trash1", null);
        assertTrue(c.moveToFirst());
        assertEquals("9876", CipherUtil.decrypt(key, c.getString(0)));
        c.close();
        db.close();
    }

    @Test
    public void randomKeypadShufflesTheKeysAndStillUnlocks() {
        verified();
        Random_pin screen = Robolectric.buildActivity(Random_pin.class).setup().get();
        ((SwitchCompat) screen.findViewById(R.id.switch1)).setChecked(true);
        assertTrue(app.getSharedPreferences("RANDOM", 0).getBoolean("on", false));

        LockScreen lock = Robolectric.buildActivity(LockScreen.class).setup().get();
        int[] keys = {R.id.lock_key_0, R.id.lock_key_1, R.id.lock_key_2, R.id.lock_key_3, R.id.lock_key_4,
                R.id.lock_key_5, R.id.lock_key_6, R.id.lock_key_7, R.id.lock_key_8, R.id.lock_key_9};
        for (char d : "1234".toCharArray()) {
            for (int k : keys) {
                if (String.valueOf(d).contentEquals(lock.findViewById(k).getContentDescription())) {
                    lock.findViewById(k).performClick();
                }
            }
        }
        assertEquals("fv.foldervault.pro.app.gallery.Gallery", shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fakeCrashMustBeTriedOnceThenShowsOnTheLockScreen() {
        verified();
        Fake_Crash screen = Robolectric.buildActivity(Fake_Crash.class).setup().get();
        SwitchCompat sw = (SwitchCompat) screen.findViewById(R.id.switch1);
        sw.setChecked(true);
        assertFalse("not tried yet", sw.isChecked());
        screen.tryfakecrash(null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LockScreen.class.getName(), next.getComponent().getClassName());

        LockScreen lock = Robolectric.buildActivity(LockScreen.class, next).setup().get();
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.lock_keypad).getVisibility());
        TextView message = (TextView) ((android.view.ViewGroup) dialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        message.performLongClick();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.lock_keypad).getVisibility());
        assertEquals("tried", app.getSharedPreferences(app.getString(R.string.fake_pre), 0).getString("faketried", ""));

        screen = Robolectric.buildActivity(Fake_Crash.class).setup().get();
        ((SwitchCompat) screen.findViewById(R.id.switch1)).setChecked(true);
        assertEquals("yes", app.getSharedPreferences(app.getString(R.string.fake_pre), 0).getString("fake", ""));
        Robolectric.buildActivity(LockScreen.class).setup();
        assertNotNull(dialog());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void folderShortcutSwitchTurnsShortcutPinsOnAndOff() {
        shortcut screen = Robolectric.buildActivity(shortcut.class).setup().get();
        screen.findViewById(R.id.openoneswitch).performClick();
        assertTrue(app.getSharedPreferences("OPEN-ONE", 0).getBoolean("open", false));
        screen.findViewById(R.id.openoneswitch).performClick();
        assertFalse(app.getSharedPreferences("OPEN-ONE", 0).getBoolean("open", true));
    }

    @Test
    public void hiddenIconLeavesTheBrowserLinkAndComesBack() {
        PackageManager pm = app.getPackageManager();
        ComponentName launcher = new ComponentName(app, Privacy_Policy.class);
        HideIcon screen = Robolectric.buildActivity(HideIcon.class).setup().get();
        screen.findViewById(R.id.openurl).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse(VaultFileHelper.androidApiBase + "open.php").getPath(), open.getData().getPath());
        assertEquals(ExternalBrowser.class.getName(), pm.resolveActivity(open, 0).activityInfo.name);
        ExternalBrowser browser = Robolectric.buildActivity(ExternalBrowser.class, open).setup().get();
        assertEquals(LockScreen.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());

        verified();
        app.getSharedPreferences("Managespace", 0).edit().putString("managetest", "yes").commit();
        screen = Robolectric.buildActivity(HideIcon.class).setup().get();
        SwitchCompat sw = (SwitchCompat) screen.findViewById(R.id.switch1);
        sw.performClick();
        assertEquals("yes", app.getSharedPreferences("Managespace", 0).getString("status", ""));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(new ComponentName(app, ExternalBrowser.class)));
        sw.performClick();
        assertEquals("no", app.getSharedPreferences("Managespace", 0).getString("status", ""));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(launcher));
    }
}
