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

import java.io.File;
import java.util.Collections;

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
    public void restoreTaskExportsCopiesThenUnhidesEveryFileNotInTheRecycleBin() throws Exception {
        File hidden = new File(VaultFileHelper.defaultHiddenDir);
        File doc = new File(hidden, "xyz.of");
        File binned = new File(hidden, "bin.of");
        java.nio.file.Files.write(doc.toPath(), "hello".getBytes());
        java.nio.file.Files.write(binned.toPath(), "old".getBytes());
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        String insert = "INSERT INTO filesinfo (name, encryptname, encryptpath, mimetype, foldergroup, recycle) VALUES(?,?,?,?,?,?)";
        db.execSQL(insert, new Object[]{"doc.pdf", "xyz", doc.getPath(), "application/pdf", "My Files", "0"});
        db.execSQL(insert, new Object[]{"bin.pdf", "bin", binned.getPath(), "application/pdf", "My Files", "1"});
        db.close();
        LockScreen lock = Robolectric.buildActivity(LockScreen.class).setup().get();

        final File exported = new File(VaultFileHelper.exportDirPath + "/My Files/doc.pdf");
        new app.unlock.UnlockFlow.FileRestoreTask(app, 1, lock).execute();
        waitFor(() -> !fv.foldervault.pro.app.ConfigureApp.debugEnabled);
        assertEquals("hello", new String(java.nio.file.Files.readAllBytes(exported.toPath())));
        assertTrue(doc.exists());
        assertEquals(1, rows("name='doc.pdf'"));

        final File unhidden = new File(VaultFileHelper.unhideDirPath + "/My Files/doc.pdf");
        new app.unlock.UnlockFlow.FileRestoreTask(app, 0, lock).execute();
        waitFor(() -> !fv.foldervault.pro.app.ConfigureApp.debugEnabled);
        assertEquals("hello", new String(java.nio.file.Files.readAllBytes(unhidden.toPath())));
        assertFalse(doc.exists());
        assertEquals(0, rows("name='doc.pdf'"));
        assertEquals(1, rows("name='bin.pdf'"));
        assertTrue(binned.exists());
        assertFalse(new File(VaultFileHelper.exportDirPath + "/My Files/bin.pdf").exists());
    }
}
