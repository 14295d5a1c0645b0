package fv.foldervault.pro.app.features;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.SignInStandInActivity;
import com.google.android.gms.auth.api.signin.internal.Storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

import app.vault.util.VaultInitializer;
import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.R;

/** googleSync against the server stand-in (CI starts it on VaultFileHelper.baseUrl). */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    private final String tag = Long.toHexString(System.nanoTime());
    private File first, second;
    private byte[] firstBytes;

    @Before
    public void vault() throws Exception {
        // a fresh install: play-services' sign-in Storage is a singleton that outlives one test
        Storage.getInstance(RuntimeEnvironment.getApplication()).clear();
        new VaultInitializer();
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
        until(() -> isdin(first) == 2 && isdin(second) == 2 && sync.findViewById(R.id.gs_progress_panel).getVisibility() == View.GONE);
        assertEquals(2, isdin(first));
        assertEquals(2, isdin(second));
        assertEquals("0", text(sync, R.id.gs_failed_count));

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
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(VaultFileHelper.baseUrl
                + "drive/v3/files?spaces=appDataFolder&q=" + java.net.URLEncoder.encode("name = '" + name + "'", "UTF-8")).openConnection();
        c.setRequestProperty("Authorization", "Bearer test");
        String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
        return new org.json.JSONObject(body).getJSONArray("files").length();
    }

    @Test
    public void downloadBringsBackWhatThisDeviceLacks() throws Exception {
        final googleSync sync = Robolectric.buildActivity(googleSync.class).setup().get();
        signIn(sync, "ann@example.com");
        sync.findViewById(R.id.gs_sync_now).performClick();
        until(() -> isdin(first) == 2 && isdin(second) == 2);
        assertTrue(first.delete());

        sync.findViewById(R.id.gs_sync_now).performClick();
        final File back = new File(sync.getFilesDir(), "fvgoogledrive/(Photos|" + first.getName().replace(".enc", "") + ")" + first.getName());
        until(() -> back.length() == firstBytes.length && text(sync, R.id.gs_status).equals(sync.getString(R.string.sync_completed)));
        assertArrayEquals(firstBytes, Files.readAllBytes(back.toPath()));
        assertTrue(Integer.parseInt(text(sync, R.id.gs_done_count)) >= 1);
        assertEquals(sync.getString(R.string.sync_completed), text(sync, R.id.gs_status));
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
