package fv.foldervault.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Collections;

import app.vaultio.StorageUtils;
import app.vaultio.VaultFileHelper;

/** What the lock screen does besides the PIN: recycle bin purge, SD grant check, news, screen-off relaunch. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenChoresTest {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Launch.vaultWithPin(app, "1234");
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static int rows(String where) {
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor c = db.rawQuery("select * from filesinfo where " + where, null);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    @Test
    public void startPurgesExpiredRecycledRowsAndClearsALostSdGrant() throws Exception {
        final SharedPreferences sd = app.getSharedPreferences("SD", 0);
        sd.edit().putBoolean("permission", true).commit();
        long now = System.currentTimeMillis();
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        String insert = "INSERT INTO filesinfo (name, encryptpath, foldergroup, movedate, recycle, deleteddate) VALUES(?,?,?,?,?,?)";
        db.execSQL(insert, new Object[]{"old.jpg", "/none/old", "My Photos", "100", "1", "" + (now - 70 * DAY)});
        db.execSQL(insert, new Object[]{"recent.jpg", "/none/recent", "My Photos", "200", "1", "" + (now - DAY)});
        db.execSQL(insert, new Object[]{"kept.jpg", "/none/kept", "My Photos", "300", "0", "300"});
        db.close();

        Robolectric.buildActivity(LockScreen.class).setup();
        waitFor(() -> rows("name='old.jpg'") == 0 && !sd.getBoolean("permission", true));

        assertEquals(0, rows("name='old.jpg'"));
        assertEquals(1, rows("name='recent.jpg'"));
        assertEquals(1, rows("name='kept.jpg'"));
        assertFalse(sd.getBoolean("permission", true));
    }

    @Test
    public void startFetchesTheNewsFromTheServer() throws Exception {
        final SharedPreferences content = app.getSharedPreferences("Content", 0);
        Robolectric.buildActivity(LockScreen.class).setup();
        waitFor(() -> !content.getString("content", "").isEmpty());

        assertNotEquals("", content.getString("content", ""));
        assertTrue(content.getBoolean("show", false));
        assertTrue(app.getSharedPreferences("GETLAST", 0).getString("updatecontent", "").contains("\"home\""));
    }

    @Test
    public void screenOffWhileTheVaultIsOpenBringsBackTheLockScreen() throws Exception {
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        app.getSharedPreferences("SCREEN", 0).edit().putString("option", "two").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(LockScreen.class.getName(), started[0].getComponent().getClassName());
    }
    @Test
    public void startWithTheDatabaseGoneMakesItAgainWithThePinWarnsAndArmsTheLostFilesSearch() throws Exception {
        SharedPreferences security = app.getSharedPreferences(app.getString(R.string.security_pref), 0);
        security.edit().putBoolean("status", true).commit();
        new File(VaultFileHelper.databasePath).delete();

        LockScreen lock = Robolectric.buildActivity(LockScreen.class).setup().get();

        assertEquals("1234", lock.storedPin);
        assertFalse(security.getBoolean("status", true));
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor c = db.rawQuery("select AB from trash", null);
        assertTrue(c.moveToFirst());
        assertEquals(app.getSharedPreferences(app.getString(R.string.pin_preference), 0).getString("pin", ""), c.getString(0));
        c.close();
        db.close();
        androidx.appcompat.app.AlertDialog warning = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.db_destroy), ((android.widget.TextView) warning.findViewById(android.R.id.message)).getText().toString());
        warning.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getSharedPreferences("MODE", 0).getBoolean("openlost", false));
    }

    @Test
    public void supportMailCarriesALogOfMissingAndStrayVaultFiles() throws Exception {
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        db.execSQL("INSERT INTO filesinfo (name, encryptname, encryptpath, recycle) VALUES(?,?,?,?)", new Object[]{"gone.jpg", "abc", "/none/abc.lj", "0"});
        db.close();
        File stray = new File(android.os.Environment.getExternalStorageDirectory(), VaultFileHelper.hiddenDirName + "/stray.lj");
        stray.getParentFile().mkdirs();
        stray.createNewFile();
        LockScreen lock = Robolectric.buildActivity(LockScreen.class).setup().get();
        while (shadowOf(app).getNextStartedActivity() != null) {
        }

        Intent mail = new Intent(Intent.ACTION_SEND).setType("text/plain");
        new app.unlock.UnlockFlow.LogExportTask("yes", 35, "robo", mail, lock).execute();
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        Intent sent = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("OS Version: 35\nModel: robo"));
        File log = new File(android.os.Environment.getExternalStorageDirectory(), "log.txt");
        assertEquals(android.net.Uri.fromFile(log), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        String text = new String(java.nio.file.Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text, text.matches("(?s).*FIlES CORRUPTED OR DELETED.*gone\\.jpg.*MISSING FILES.*stray\\.lj.*"));
    }

    @Test
    public void supportMailLogIsMadeWhenTheSdCardHasNoVaultFolder() throws Exception {
        ShadowEnvironment.addExternalDir("card").mkdirs();
        StorageUtils.reset();
        try {
            LockScreen lock = Robolectric.buildActivity(LockScreen.class).setup().get();
            while (shadowOf(app).getNextStartedActivity() != null) {
            }

            new app.unlock.UnlockFlow.LogExportTask("yes", 35, "robo", new Intent(Intent.ACTION_SEND).setType("text/plain"), lock).execute();
            final Intent[] started = new Intent[1];
            waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);

            assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        } finally {
            StorageUtils.reset();
        }
    }
}
