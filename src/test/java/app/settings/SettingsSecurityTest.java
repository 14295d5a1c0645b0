package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import app.vaultio.VaultFileHelper;
import crypto.CipherUtil;
import fv.foldervault.pro.Launch;
import fv.foldervault.pro.LockScreen;
import fv.foldervault.pro.Purchase.Signin;
import fv.foldervault.pro.R;
import fv.foldervault.pro.Services.ScreenOffDetection;
import fv.foldervault.pro.app.email.Security_Question;
import fv.foldervault.pro.app.features.Inapppurchase;
import fv.foldervault.pro.app.gallery.Gallery;

/** The security entries (screen off: ScreenOffDetection hands SCREEN_OFF to BootReceiver) of the settings tab: change PIN, lock screen options, failed attempts, screen-off action, security question. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSecurityTest {

    private Application app;
    private String key;
    private Gallery gallery;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        key = Launch.vaultWithPin(app, "1234");
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        db.execSQL("INSERT INTO trash VALUES(null,?,'','','','','','','')", new Object[]{CipherUtil.encrypt(key, "1234")});
        db.close();
        gallery = Robolectric.buildActivity(Gallery.class, new Intent().putExtra("starttab", "theme")).setup().get();
    }

    private void tap(int id) {
        SettingsFragment.rootView.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void changePin(String old, String pin, String again) {
        tap(R.id.changepintext);
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.password)).setText(old);
        ((EditText) d.findViewById(R.id.updatepassword)).setText(pin);
        ((EditText) d.findViewById(R.id.confirmupdatepassword)).setText(again);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void changePinRefusesAWrongOldPinAndStoresTheNewOne() throws Exception {
        changePin("9999", "5678", "5678");
        assertEquals(app.getString(R.string.pin_is_wrong), ((EditText) dialog().findViewById(R.id.password)).getError().toString());
        changePin("1234", "5678", "5679");
        assertEquals(app.getString(R.string.confirm_not_match), ((EditText) dialog().findViewById(R.id.confirmupdatepassword)).getError().toString());
        assertEquals(CipherUtil.encrypt(key, "1234"), app.getSharedPreferences(app.getString(R.string.pin_preference), 0).getString("pin", ""));

        changePin("1234", "5678", "5678");
        assertEquals(app.getString(R.string.pin_changed), ShadowToast.getTextOfLatestToast());
        assertEquals(CipherUtil.encrypt(key, "5678"), app.getSharedPreferences(app.getString(R.string.pin_preference), 0).getString("pin", ""));
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor c = db.rawQuery("select AB from trash", null);
        c.moveToFirst();
        assertEquals("5678", CipherUtil.decrypt(key, c.getString(0)));
        c.close();
        db.close();
    }

    @Test
    public void lockOptionsAttemptsSecurityQuestionAndThePanicGate() {
        tap(R.id.lockscreenoptions);
        AlertDialog d = dialog();
        d.getListView().performItemClick(null, 1, 1);
        assertEquals(Signin.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, app.getSharedPreferences("lock", 0).getInt("lock", 2));
        tap(R.id.lockscreenoptions);
        dialog().getListView().performItemClick(null, 0, 0);
        assertEquals(0, app.getSharedPreferences("lock", 0).getInt("lock", 2));

        tap(R.id.locklayout);
        dialog().findViewById(R.id.radioButton6).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(3, app.getSharedPreferences(app.getString(R.string.attempt_pref), 0).getInt("attempts", 6));

        tap(R.id.setquestion);
        Intent question = shadowOf(app).getNextStartedActivity();
        assertEquals(Security_Question.class.getName(), question.getComponent().getClassName());
        assertEquals("no", question.getStringExtra("answerquestion"));

        tap(R.id.panicswitchtext);
        assertEquals(Inapppurchase.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", app.getSharedPreferences("PANIC", 0).getString("status", ""));
    }

    @Test
    public void screenOffLockAgainStartsDetectionAndRelocksOnScreenOff() throws Exception {
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        tap(R.id.screenofftext);
        assertNull("no usage access: only the permission dialog", dialog().findViewById(R.id.textView26));

        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        tap(R.id.screenofftext);
        dialog().findViewById(R.id.textView26).performClick();
        assertEquals("two", app.getSharedPreferences("SCREEN", 0).getString("option", ""));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ScreenOffDetection.class.getName(), service.getComponent().getClassName());

        Robolectric.buildService(ScreenOffDetection.class, service).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(20);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(LockScreen.class.getName(), next.getComponent().getClassName());
    }
}
