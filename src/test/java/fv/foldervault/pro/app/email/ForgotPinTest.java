package fv.foldervault.pro.app.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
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

import java.time.Duration;

import app.vaultio.VaultFileHelper;
import crypto.CipherUtil;
import fv.foldervault.pro.Launch;
import fv.foldervault.pro.LockScreen;
import fv.foldervault.pro.R;

/** Forgotten PIN: a new PIN through the security answer or through a code sent by mail. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPinTest {

    private Application app;
    private String key;

    /** A vault as CreatePassword leaves it (PIN 1234, answer "blue"), its lock screen showing. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        key = Launch.vaultWithPin(app, "1234");
        app.getSharedPreferences(app.getString(R.string.security_pref), 0).edit().putBoolean("status", true).commit();
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        db.execSQL("INSERT INTO trash VALUES(null,?,'',?,?,'','','','')", new Object[]{CipherUtil.encrypt(key, "1234"),
                CipherUtil.encrypt(key, app.getString(R.string.question_one)), CipherUtil.encrypt(key, "blue")});
        db.close();
        Robolectric.buildActivity(LockScreen.class).setup();
    }

    /** Types the new PIN into the change-PIN dialog and presses Change. */
    private void changePinTo(String pin) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.updatepassword)).setText(pin);
        ((EditText) dialog.findViewById(R.id.confirmupdatepassword)).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertPinIs(String pin) throws Exception {
        String stored = app.getSharedPreferences(app.getString(R.string.pin_preference), 0).getString("pin", "");
        assertEquals(pin, CipherUtil.decrypt(key, stored));
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor c = db.rawQuery("select AB from trash", null);
        while (c.moveToNext()) {
            assertEquals(stored, c.getString(0));
        }
        c.close();
        db.close();
        Intent last = null;
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            last = next;
        }
        assertEquals(LockScreen.class.getName(), last.getComponent().getClassName());
    }

    @Test
    public void securityAnswerLetsTheUserSetANewPinAndAWrongAnswerIsRefused() throws Exception {
        Intent intent = new Intent(app, forgot_security_question.class).putExtra("answerquestion", "yes");
        forgot_security_question screen = Robolectric.buildActivity(forgot_security_question.class, intent).setup().get();
        EditText answer = screen.findViewById(R.id.edit_question_one);

        answer.setText("red");
        screen.findViewById(R.id.button_done).performClick();
        assertEquals(app.getString(R.string.wrong_answer), ShadowToast.getTextOfLatestToast());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || shown.findViewById(R.id.updatepassword) == null);

        answer.setText("blue");
        screen.findViewById(R.id.button_done).performClick();
        changePinTo("5678");
        assertPinIs("5678");
    }

    @Test
    public void mailedCodeLetsTheUserSetANewPinAndAWrongCodeIsRefused() throws Exception {
        forgot screen = Robolectric.buildActivity(forgot.class).setup().get();
        ((EditText) screen.findViewById(R.id.txtemail)).setText("setup-test@example.com");
        screen.findViewById(R.id.vebutton).performClick();
        AlertDialog sent = null;
        for (int i = 0; i < 100 && sent == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            Dialog d = ShadowDialog.getLatestDialog();
            sent = d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
        }
        assertEquals("\n" + app.getString(R.string.mailsent), ((android.widget.TextView) sent.findViewById(android.R.id.message)).getText().toString());
        sent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int code = app.getSharedPreferences("authcode", 0).getInt("code", 0);
        assertNotEquals(0, code);

        EditText codeField = screen.findViewById(R.id.verifymail);
        codeField.setText("" + (code + 1));
        screen.findViewById(R.id.btndone).performClick();
        assertEquals(app.getString(R.string.invalid_code), ShadowToast.getTextOfLatestToast());

        codeField.setText("" + code);
        screen.findViewById(R.id.btndone).performClick();
        changePinTo("2468");
        assertPinIs("2468");
        assertEquals(0, app.getSharedPreferences("authcode", 0).getInt("code", 0));
    }
}
