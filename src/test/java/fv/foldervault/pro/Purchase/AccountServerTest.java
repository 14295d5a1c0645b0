package fv.foldervault.pro.Purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.vault.util.VaultInitializer;
import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.AccountRegister;
import fv.foldervault.pro.Launch;
import fv.foldervault.pro.LockScreen;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.verify.Verify_Account;

/** The account screens against a server stand-in of their own, whose mail folder the test reads as the user reads mail. */
@RunWith(RobolectricTestRunner.class)
public class AccountServerTest {
    private final String mail = "u" + Long.toHexString(System.nanoTime()) + "@example.com";
    private static File data;
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        data = Files.createTempDirectory("fv-server").toFile();
        int port = Launch.freePort();
        server = Launch.serverStandIn(port, data);
        System.setProperty("fv.server", "http://localhost:" + port + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    private static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && !done.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog dialogSaying(final String text) throws Exception {
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && messageOf(ShadowDialog.getLatestDialog()).contains(text));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(messageOf(d), messageOf(d).contains(text));
        return d;
    }

    private static String messageOf(Dialog d) {
        TextView m = d.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    private static void ok(Dialog d) {
        if (d instanceof AlertDialog) {
            ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void registerVerifyMailResetPasswordAndSignIn() throws Exception {
        AccountRegister register = Robolectric.buildActivity(AccountRegister.class).setup().get();
        type(register, R.id.email, "not-a-mail");
        type(register, R.id.password, "secret1");
        type(register, R.id.cpassword, "secret1");
        register.RegisterMe(null);
        assertNotNull(((EditText) register.findViewById(R.id.email)).getError());
        type(register, R.id.email, mail);
        type(register, R.id.cpassword, "secret2");
        register.RegisterMe(null);
        assertEquals("Password mismatch", ((EditText) register.findViewById(R.id.password)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
        RegisterCheck check = Robolectric.buildActivity(RegisterCheck.class).setup().get();
        type(check, R.id.email, mail);
        type(check, R.id.password, "secret1");
        type(check, R.id.cpassword, "secret2");
        check.RegisterMe(null);
        assertEquals("Password mismatch", ((EditText) check.findViewById(R.id.password)).getError().toString());
        type(register, R.id.cpassword, "secret1");
        register.RegisterMe(null);
        ok(dialogSaying(register.getString(R.string.reg_success)));
        assertEquals(Signin.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        // the mail is verified with the code the server mails
        new VaultInitializer();
        Verify_Account verify = Robolectric.buildActivity(Verify_Account.class).setup().get();
        type(verify, R.id.txtemail, mail);
        verify.verifymail(null);
        ok(dialogSaying(verify.getString(R.string.mailsent)));
        int code = verify.getSharedPreferences("authcode", Context.MODE_PRIVATE).getInt("code", 0);
        type(verify, R.id.verifymail, String.valueOf(code));
        verify.findViewById(R.id.btndone).performClick();
        ok(dialogSaying(verify.getString(R.string.accountverified)));
        assertTrue(verify.getSharedPreferences(verify.getString(R.string.mail_pref), Context.MODE_PRIVATE).getBoolean("verified", false));

        // a forgotten password: the server mails a code; a mismatch or a wrong code is refused
        final forget reset = Robolectric.buildActivity(forget.class).setup().get();
        type(reset, R.id.email, mail);
        reset.findViewById(R.id.verifycode).performClick();
        until(() -> reset.findViewById(R.id.submit).getVisibility() == View.VISIBLE);
        type(reset, R.id.password, "secret3");
        type(reset, R.id.cpassword, "secret4");
        reset.findViewById(R.id.submit).performClick();
        assertEquals("Password mismatch", ((EditText) reset.findViewById(R.id.cpassword)).getError().toString());
        type(reset, R.id.cpassword, "secret3");
        type(reset, R.id.otp, "1");
        reset.findViewById(R.id.submit).performClick();
        until(() -> "Wrong code, or an empty password.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Wrong code, or an empty password.", ShadowToast.getTextOfLatestToast());
        Matcher mailed = Pattern.compile("reset \\| Your code is (\\d+)").matcher(new String(Files.readAllBytes(new File(data, "mail/" + mail + ".txt").toPath())));
        assertTrue(mailed.find());
        type(reset, R.id.otp, mailed.group(1));
        reset.findViewById(R.id.submit).performClick();
        until(reset::isFinishing);
        assertEquals(Signin.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());

        // the old password is refused, the new one signs in
        Signin signin = Robolectric.buildActivity(Signin.class).setup().get();
        type(signin, R.id.email, mail);
        type(signin, R.id.password, "secret1");
        signin.LoginNow(null);
        until(() -> "Wrong user credentials.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Wrong user credentials.", ShadowToast.getTextOfLatestToast());
        SharedPreferences flow = signin.getSharedPreferences("flowconfig", Context.MODE_PRIVATE);
        assertEquals("", flow.getString("flow1", ""));
        type(signin, R.id.password, "secret3");
        signin.LoginNow(null);
        until(() -> !flow.getString("flow1", "").isEmpty());
        assertEquals("success", flow.getString("flow1", ""));
        assertEquals(mail, flow.getString("amail", ""));
        assertEquals(3, flow.getString("jwt", "").split("\\.").length);
        assertEquals(account_detail.class.getName(), shadowOf(signin).getNextStartedActivity().getComponent().getClassName());

        // the account and its plan: the membership call answers that no plan is active
        final account_detail detail = Robolectric.buildActivity(account_detail.class).setup().get();
        final Dialog loading = ShadowDialog.getLatestDialog();
        until(() -> !loading.isShowing());
        assertEquals(mail, ((TextView) detail.findViewById(R.id.mailtext)).getText().toString());
        assertEquals("Free", ((TextView) detail.findViewById(R.id.planid)).getText().toString());
        assertEquals("", detail.getSharedPreferences(detail.getString(R.string.inapp), Context.MODE_PRIVATE).getString("ismobile", "none"));
        assertTrue(!flow.getString("userID", "").isEmpty());

        shadowOf(detail).clickMenuItem(R.id.signout);
        ok(ShadowDialog.getLatestDialog());
        assertEquals("", flow.getString("flow1", "x"));
        assertEquals("", flow.getString("amail", "x"));
        assertEquals("", flow.getString("jwt", "x"));
        assertEquals(LockScreen.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsResetOnTheServersMemberPage() {
        forget screen = Robolectric.buildActivity(forget.class).setup().get();
        screen.loadwebsite(null);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(VaultFileHelper.memberLoginUrl, open.getDataString());
    }
}
