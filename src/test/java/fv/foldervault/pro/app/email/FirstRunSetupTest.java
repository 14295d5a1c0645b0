package fv.foldervault.pro.app.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import app.vault.util.TokenHelper;
import app.vaultio.VaultFileHelper;
import crypto.CipherUtil;
import fv.foldervault.pro.Launch;
import fv.foldervault.pro.R;
import fv.foldervault.pro.showTips;
import fv.foldervault.pro.app.features.choose_storage;
import fv.foldervault.pro.app.gallery.Gallery;
import fv.foldervault.pro.app.tutorial.Tutorial;

/** First run: Privacy_Policy -> choose_storage -> Tutorial -> CreatePassword -> Gallery. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunSetupTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Launch.hostSetup(app);
        new File(VaultFileHelper.databasePath).delete();
    }

    /** Idles the main looper (its clock moving) until the activity started another one. */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private CreatePassword openCreatePassword() throws InterruptedException {
        CreatePassword activity = Robolectric.buildActivity(CreatePassword.class).setup().get();
        for (int i = 0; i < 100 && !activity.databaseReady; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void enter(Activity a, String pin, String confirm, String answer) {
        ((EditText) a.findViewById(R.id.txtpwd)).setText(pin);
        ((EditText) a.findViewById(R.id.txtrepwd)).setText(confirm);
        ((EditText) a.findViewById(R.id.edit_question_one)).setText(answer);
        a.findViewById(R.id.btncontinue).performClick();
    }

    @Test
    public void firstRunStoresTheEncryptedPinAndAnswerAndOpensTheVault() throws Exception {
        Privacy_Policy privacy = Robolectric.buildActivity(Privacy_Policy.class).setup().get();
        privacy.findViewById(R.id.chekbox).performClick();
        privacy.findViewById(R.id.btnStart).performClick();
        Intent next = nextStarted(privacy);
        assertEquals(choose_storage.class.getName(), next.getComponent().getClassName());

        choose_storage storage = Robolectric.buildActivity(choose_storage.class, next).setup().get();
        storage.findViewById(R.id.continueclick).performClick();
        next = nextStarted(storage);
        assertEquals(Tutorial.class.getName(), next.getComponent().getClassName());
        assertEquals("finished", app.getSharedPreferences("MyPREFERENCES", 0).getString("choosestorage", ""));

        Tutorial tutorial = Robolectric.buildActivity(Tutorial.class, next).setup().get();
        for (int i = 0; i < 4; i++) {
            tutorial.findViewById(R.id.activity_wizard_universal_next).performClick();
        }
        next = nextStarted(tutorial);
        assertEquals(CreatePassword.class.getName(), next.getComponent().getClassName());
        assertEquals("over", app.getSharedPreferences("APPFIRST", 0).getString("isit", ""));

        CreatePassword create = openCreatePassword();
        enter(create, "1234", "1234", "blue");
        next = nextStarted(create);
        assertEquals(Gallery.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("setup", false));

        TokenHelper t = new TokenHelper();
        String key = t.storeDecodedToken(app, t.buildEncodedToken(app));
        String storedPin = app.getSharedPreferences(app.getString(R.string.pin_preference), 0).getString("pin", "");
        assertEquals("1234", CipherUtil.decrypt(key, storedPin));
        assertTrue(app.getSharedPreferences(app.getString(R.string.security_pref), 0).getBoolean("status", false));
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor c = db.rawQuery("select AB, GH from trash", null);
        assertTrue(c.moveToFirst());
        assertEquals(storedPin, c.getString(0));
        assertEquals("blue", CipherUtil.decrypt(key, c.getString(1)));
        c.close();
        c = db.rawQuery("select foldername from foldersinfo", null);
        assertEquals(5, c.getCount());
        c.close();
        db.close();
    }

    @Test
    public void createPasswordKeepsNoPlainPinInThePreferences() throws Exception {
        CreatePassword create = openCreatePassword();
        enter(create, "1234", "1234", "blue");
        assertEquals(Gallery.class.getName(), nextStarted(create).getComponent().getClassName());
        assertFalse(app.getSharedPreferences("abc", 0).getAll().containsValue("1234"));
    }

    @Test
    public void createPasswordRefusesShortLongAndMismatchedPins() throws Exception {
        CreatePassword create = openCreatePassword();
        EditText pin = create.findViewById(R.id.txtpwd);
        EditText confirm = create.findViewById(R.id.txtrepwd);

        enter(create, "12", "12", "blue");
        assertEquals(create.getString(R.string.pas_txt_er), String.valueOf(pin.getError()));
        enter(create, "123456789", "123456789", "blue");
        assertEquals(create.getString(R.string.pas_txt_er), String.valueOf(pin.getError()));
        pin.setError(null);
        enter(create, "1234", "1235", "blue");
        assertEquals(create.getString(R.string.pass_mismatch), String.valueOf(confirm.getError()));
        enter(create, "1234", "1234", "");
        assertNotNull(((EditText) create.findViewById(R.id.edit_question_one)).getError());

        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(create).getNextStartedActivity());
        assertEquals("", app.getSharedPreferences(app.getString(R.string.pin_preference), 0).getString("pin", ""));
    }

    @Test
    public void theStorageTipsStartButtonGoesOnAndRemembersTheStart() throws Exception {
        showTips tips = Robolectric.buildActivity(showTips.class).setup().get();
        tips.startnow(null);
        assertEquals("finished", app.getSharedPreferences("STARTPREFERENCE", 0).getString("start", ""));
    }

    @Test
    public void lostVaultFilesFoundAtSetupAreRecoveredUnderTheirOwnExtensions() throws Exception {
        File vault = new File(android.os.Environment.getExternalStorageDirectory(), VaultFileHelper.hiddenDirName);
        vault.mkdirs();
        java.nio.file.Files.write(new File(vault, "11111111.ag").toPath(), "OggS song".getBytes());
        java.nio.file.Files.write(new File(vault, "22222222.ib").toPath(), "a clip".getBytes());

        CreatePassword create = openCreatePassword();
        enter(create, "1234", "1234", "blue");
        assertEquals(Gallery.class.getName(), nextStarted(create).getComponent().getClassName());

        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor c = db.rawQuery("select name from filesinfo where foldergroup = 'Recovered Files' order by name", null);
        assertTrue(c.moveToNext());
        assertEquals("11111111.ogg", c.getString(0));
        assertTrue(c.moveToNext());
        assertEquals("22222222.vob", c.getString(0));
        c.close();
        db.close();
    }
}
