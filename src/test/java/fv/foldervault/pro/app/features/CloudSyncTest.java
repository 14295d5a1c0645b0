package fv.foldervault.pro.app.features;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.SignInStandInActivity;
import com.google.android.gms.auth.api.signin.internal.Storage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

import app.vault.util.VaultInitializer;
import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.Launch;
import fv.foldervault.pro.R;

/** googleSync against a server stand-in of its own (a Drive only these tests fill), stopped for the offline path. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    private static int port;
    private static File data;
    private static Process server;
    private final String tag = Long.toHexString(System.nanoTime());
    private File first, second;
    private byte[] firstBytes;

    @BeforeClass
    public static void startServer() throws Exception {
        data = Files.createTempDirectory("fv-drive").toFile();
        port = Launch.freePort();
        System.setProperty("fv.server", "http://localhost:" + port + "/");
        server = Launch.serverStandIn(port, data);
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void vault() throws Exception {
        // a fresh install: play-services' sign-in Storage is a singleton that outlives one test
        Storage.getInstance(RuntimeEnvironment.getApplication()).clear();
        new VaultInitializer();
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        db.execSQL("delete from filesinfo");
        db.close();
        first = vaultFile("a" + tag + ".jpg", "image/jpeg");
        second = vaultFile("b" + tag + ".pdf", "application/pdf");
        firstBytes = Files.readAllBytes(first.toPath());
    }

    /** A vault file queued for the cloud (ISDIN 1), as the pickers store it. */
    private File vaultFile(String name, String mime) throws Exception {
        File f = new File(VaultFileHelper.defaultHiddenDir + "/Photos/" + name + ".enc");
        f.getParentFile().mkdirs();
        byte[] data = new byte[3000 + new Random().nextInt(5000)];
        new Random().nextBytes(data);
        Files.write(f.toPath(), data);
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("encryptname", f.getName());
        v.put("path", "/sdcard/DCIM/" + name);
        v.put("encryptpath", f.getPath());
        v.put("mimetype", mime);
        v.put("foldergroup", "Photos");
        v.put("recycle", "0");
        v.put("ISDIN", 1);
        db.insert("filesinfo", null, v);
        db.close();
        return f;
    }

    private static int isdin(File f) {
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor c = db.rawQuery("select ISDIN from filesinfo where encryptpath = ?", new String[]{f.getPath()});
        c.moveToFirst();
        int v = c.getInt(0);
        c.close();
        db.close();
        return v;
    }

    private static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
    }

    private static java.util.ArrayList<String> one(String value) {
        return new java.util.ArrayList<>(java.util.Collections.singletonList(value));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps "Sign in" and signs in on the sign-in screen it opens. */
    private static void signIn(googleSync sync, String mail) {
        sync.findViewById(R.id.gs_sign_in).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(sync).getNextStartedActivityForResult();
        assertEquals(SignInStandInActivity.class.getName(), asked.intent.getComponent().getClassName());
        Activity signIn = Robolectric.buildActivity(SignInStandInActivity.class, asked.intent).setup().get();
        ((EditText) signIn.findViewById(android.R.id.input)).setText(mail);
        signIn.findViewById(android.R.id.button1).performClick();
        shadowOf(sync).receiveResult(asked.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    @Test
    public void signInUploadsQueuedFilesThenSkipsSyncedOnes() throws Exception {
        final googleSync sync = Robolectric.buildActivity(googleSync.class).setup().get();
        until(() -> sync.findViewById(R.id.gs_sign_in).getVisibility() == View.VISIBLE);
        assertNull(GoogleSignIn.getLastSignedInAccount(sync));
        assertEquals(View.GONE, sync.findViewById(R.id.gs_signed_in).getVisibility());

        signIn(sync, "ann@example.com");
        until(() -> text(sync, R.id.gs_account).equals("ann@example.com") && text(sync, R.id.gs_free_space).contains("/"));
        assertEquals("ann@example.com", text(sync, R.id.gs_account));
        assertTrue(text(sync, R.id.gs_free_space), text(sync, R.id.gs_free_space).contains("/"));

        sync.findViewById(R.id.gs_sync_now).performClick();
        until(() -> isdin(first) == 2 && isdin(second) == 2 && text(sync, R.id.gs_status).equals(sync.getString(R.string.sync_completed)));
        assertEquals(2, isdin(first));
        assertEquals(2, isdin(second));
        assertEquals("2|0|0", text(sync, R.id.gs_done_count) + "|" + text(sync, R.id.gs_failed_count) + "|" + text(sync, R.id.gs_skipped_count));

        // queued again: the Drive copy is found, nothing is sent twice
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        db.execSQL("update filesinfo set ISDIN = 1 where encryptpath = ?", new Object[]{first.getPath()});
        db.close();
        sync.findViewById(R.id.gs_sync_now).performClick();
        until(() -> isdin(first) == 2 && text(sync, R.id.gs_status).equals(sync.getString(R.string.sync_completed)));
        assertEquals(sync.getString(R.string.sync_completed), text(sync, R.id.gs_status));
        assertEquals(1, remoteCount(first.getName()));
    }

    /** How many files of that name the Drive stand-in holds in the app-data folder. */
    private static int remoteCount(String name) throws Exception {
        return remoteFiles(name).length();
    }

    private static org.json.JSONArray remoteFiles(String name) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(VaultFileHelper.baseUrl
                + "drive/v3/files?spaces=appDataFolder&q=" + java.net.URLEncoder.encode("name = '" + name + "'", "UTF-8")).openConnection();
        c.setRequestProperty("Authorization", "Bearer test");
        String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
        return new org.json.JSONObject(body).getJSONArray("files");
    }

    /** Both files go up to the Drive, then the vault is made fresh: no file, no row. */
    private void uploadThenEmptyTheVault() throws Exception {
        final googleSync sync = Robolectric.buildActivity(googleSync.class).setup().get();
        signIn(sync, "ann@example.com");
        sync.findViewById(R.id.gs_sync_now).performClick();
        until(() -> isdin(first) == 2 && isdin(second) == 2);
        assertTrue(first.delete() && second.delete());
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        db.execSQL("delete from filesinfo");
        db.close();
    }

    @Test
    public void downloadOnAFreshVaultBringsFilesBackIntoTheirFolder() throws Exception {
        uploadThenEmptyTheVault();
        SQLiteDatabase db;

        final googleSync fresh = Robolectric.buildActivity(googleSync.class).setup().get();
        fresh.findViewById(R.id.gs_sync_now).performClick();
        final File back = new File(VaultFileHelper.getStorageDirPath(), first.getName());
        until(() -> back.exists() && text(fresh, R.id.gs_status).equals(fresh.getString(R.string.sync_completed)));
        assertArrayEquals(firstBytes, Files.readAllBytes(back.toPath()));
        db = VaultFileHelper.openDatabase();
        Cursor c = db.rawQuery("select name, foldergroup, ISDIN, mimetype from filesinfo where encryptpath = ?", new String[]{back.getPath()});
        assertTrue(c.moveToFirst());
        assertEquals("a" + tag + ".jpg|Photos|2|image/jpeg", c.getString(0) + "|" + c.getString(1) + "|" + c.getInt(2) + "|" + c.getString(3));
        c.close();
        c = db.rawQuery("select * from foldersinfo where foldername = 'Photos'", null);
        assertEquals(1, c.getCount());
        c.close();
        db.close();
        assertTrue(Integer.parseInt(text(fresh, R.id.gs_done_count)) >= 2);
        assertTrue(text(fresh, R.id.gs_progress), text(fresh, R.id.gs_progress).contains("/"));
        assertEquals(0, new File(fresh.getFilesDir(), "fvgoogledrive").list().length);
        assertEquals(1, remoteCount(first.getName()));
    }

    @Test
    public void aFailedDownloadPutsNoFileIntoTheVault() throws Exception {
        uploadThenEmptyTheVault();
        // the Drive's copy of the first file can't be read: its download fails
        String id = remoteFiles(first.getName()).getJSONObject(0).getString("id");
        File content = new File(data, "drive/" + id), away = new File(data, id + ".away");
        assertTrue(content.renameTo(away));
        try {
            final googleSync fresh = Robolectric.buildActivity(googleSync.class).setup().get();
            fresh.getSharedPreferences("lastsynctime", 0).edit().putLong("lastsync", 0).commit();
            fresh.findViewById(R.id.gs_sync_now).performClick();
            until(() -> fresh.getSharedPreferences("lastsynctime", 0).getLong("lastsync", 0) != 0);
            assertTrue(!new File(VaultFileHelper.getStorageDirPath(), first.getName()).exists());
            assertTrue(new File(VaultFileHelper.getStorageDirPath(), second.getName()).exists());
            assertTrue(Integer.parseInt(text(fresh, R.id.gs_failed_count)) >= 1);
        } finally {
            away.renameTo(content);
        }
    }

    @Test
    public void serverStoppedFailsTheUploadsThenShowsTheDriveError() throws Exception {
        final googleSync sync = Robolectric.buildActivity(googleSync.class).setup().get();
        signIn(sync, "ann@example.com");
        until(() -> text(sync, R.id.gs_free_space).contains("/"));
        server.destroy();
        server.waitFor();
        try {
            sync.findViewById(R.id.gs_sync_now).performClick();
            until(() -> sync.isFinishing());
            assertEquals("2", text(sync, R.id.gs_failed_count));
            assertEquals(1, isdin(first));
            assertEquals(1, isdin(second));
            assertEquals(sync.getString(R.string.drive_error), ShadowToast.getTextOfLatestToast());

            // a file sent from its folder ("Upload now") fails too and is not marked synced
            Intent send = new Intent(sync, googleSync.class).putExtra("mode", "1")
                    .putStringArrayListExtra("filepath", one(first.getPath())).putStringArrayListExtra("filemimetype", one("image/jpeg"))
                    .putStringArrayListExtra("folders", one("Photos")).putStringArrayListExtra("filenames", one("a" + tag + ".jpg"));
            final googleSync sent = Robolectric.buildActivity(googleSync.class, send).setup().get();
            until(() -> text(sent, R.id.gs_status).equals(sent.getString(R.string.sync_completed)));
            assertEquals("1", text(sent, R.id.gs_failed_count));
            assertEquals(1, isdin(first));
        } finally {
            server = Launch.serverStandIn(port, data);
        }
    }

    @Test
    public void signedOutShowsTheCloudOff() throws Exception {
        final googleSync sync = Robolectric.buildActivity(googleSync.class).setup().get();
        until(() -> text(sync, R.id.gs_free_space).equals(sync.getString(R.string.zero_byte)));
        assertEquals(View.VISIBLE, sync.findViewById(R.id.gs_sign_in).getVisibility());
        assertEquals(View.GONE, sync.findViewById(R.id.gs_signed_in).getVisibility());
        assertTrue(!sync.findViewById(R.id.gs_sync_now).isEnabled());
    }
}
