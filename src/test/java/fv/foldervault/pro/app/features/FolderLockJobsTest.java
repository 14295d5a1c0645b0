package fv.foldervault.pro.app.features;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.adapters.FolderListAdapter;
import app.vault.util.VaultInitializer;
import app.vaultio.StorageUtils;
import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.Launch;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.gallery.SubGallery_new;
import fv.foldervault.pro.app.recyclebin.Restore_Backup_Browsing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** Folder lock (Choose_directory_4 -> Folder_lock, and the restore screen's own lock) and decrypting files outside the vault (decrypt_files -> Decrypt_Folder_lock). */
@RunWith(RobolectricTestRunner.class)
public class FolderLockJobsTest {

    private static final byte[] PNG = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAFklEQVR4nGP8z8DAwMDAxMDAwMDAAAANHQEDk3oFVQAAAABJRU5ErkJggg==", 0);
    private Application app;
    private File root;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Launch.hostSetup(app);
        new File(VaultFileHelper.databasePath).delete();
        new VaultInitializer();
        root = Environment.getExternalStorageDirectory();
        // the device's free memory, which decides whether a picture is encrypted
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 2L << 30;
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    private static void waitFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lock runs in the background: waits (up to 20 s) until its result dialog says the given text. */
    private static void waitForMessage(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            TextView message = ShadowDialog.getLatestDialog() == null ? null : (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            if (message != null && text.equals(message.getText().toString())) {
                return;
            }
            Thread.sleep(50);
        }
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private File write(String path, byte[]... parts) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p);
        }
        Files.write(f.toPath(), out.toByteArray());
        return f;
    }

    private byte[] header() throws Exception {
        InputStream in = app.getContentResolver().openInputStream(Uri.parse("android.resource://fv.foldervault.pro/drawable/enc_icon"));
        byte[] b = in.readAllBytes();
        in.close();
        return b;
    }

    /** Taps the list row showing name, as the row's own click listener handles it. */
    private static void tapRow(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.fol_name)).getText().toString().equals(name)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void locksAChosenFolderIntoTheVaultWithItsPictureEncrypted() throws Exception {
        File red = write("Trip/red.png", PNG);
        File notes = write("Trip/notes.txt", "trip notes".getBytes());

        Choose_directory_4 choose = Robolectric.buildActivity(Choose_directory_4.class, new Intent().putExtra("type", "multiple")).setup().get();
        waitFor(300);
        choose.findViewById(R.id.clickk).performClick();
        Intent started = shadowOf(choose).getNextStartedActivity();
        assertEquals(root.getPath(), started.getStringExtra("path"));
        Folder_lock lock = Robolectric.buildActivity(Folder_lock.class, started).setup().get();

        tapRow((ListView) lock.findViewById(R.id.folderview), "Trip");
        waitFor(300);
        assertEquals(red.getParent(), Folder_lock.currentPath);
        lock.findViewById(R.id.lockbtn).performClick();
        waitFor(300);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForMessage("2 " + app.getString(R.string.inofs));

        assertFalse(red.exists());
        assertFalse(notes.exists());
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor c = db.rawQuery("select encryptpath, foldergroup from filesinfo where path=?", new String[]{red.getPath()});
        assertTrue(c.moveToFirst());
        File stored = new File(c.getString(0));
        assertEquals("Trip", c.getString(1));
        c.close();
        assertTrue(stored.getName().substring(0, stored.getName().lastIndexOf('.')).endsWith(VaultFileHelper.encMarker));
        byte[] body = Files.readAllBytes(stored.toPath());
        byte[] header = header();
        assertArrayEquals(header, java.util.Arrays.copyOf(body, header.length));
        assertArrayEquals(PNG, java.util.Arrays.copyOfRange(body, header.length, body.length));
        c = db.rawQuery("select encryptpath from filesinfo where path=?", new String[]{notes.getPath()});
        assertTrue(c.moveToFirst());
        assertEquals("trip notes", new String(Files.readAllBytes(new File(c.getString(0)).toPath())));
        c.close();
        c = db.rawQuery("select filecount from foldersinfo where foldername='Trip'", null);
        assertTrue(c.moveToFirst());
        assertEquals("2", c.getString(0));
        c.close();
        db.close();

        assertEquals("2 " + app.getString(R.string.inofs), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent gallery = shadowOf(lock).getNextStartedActivity();
        assertEquals(SubGallery_new.class.getName(), gallery.getComponent().getClassName());
        assertEquals("Trip", gallery.getStringExtra("title"));
    }

    @Test
    public void theRestoreScreensLockOpensTheLockedFolderAndClosesTheRestoreScreenAndItsChooser() throws Exception {
        write("Trip/red.png", PNG);
        write("Trip/blue.png", PNG);
        Restore_Backup_Browsing browse = Robolectric.buildActivity(Restore_Backup_Browsing.class, new Intent().putExtra("type", "multiple")).setup().get();
        Restore_Backup restore = Robolectric.buildActivity(Restore_Backup.class,
                new Intent().putExtra("path", root.getPath()).putExtra("Storage", "Internal").putExtra("type", "multiple")).setup().get();
        tapRow((ListView) restore.findViewById(R.id.folderview), "Trip");
        restore.findViewById(R.id.lockbtn).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForMessage("2 " + app.getString(R.string.inofs));
        assertEquals("2 " + app.getString(R.string.inofs), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());

        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent gallery = shadowOf(restore).getNextStartedActivity();
        assertEquals(SubGallery_new.class.getName(), gallery.getComponent().getClassName());
        assertEquals("Trip", gallery.getStringExtra("title"));
        assertTrue(restore.isFinishing() && browse.isFinishing());
    }

    @Test
    public void openingAFolderListsItsFilesInTheBackground() throws Exception {
        write("Trip/red.png", PNG);
        Folder_lock lock = Robolectric.buildActivity(Folder_lock.class,
                new Intent().putExtra("path", root.getPath()).putExtra("type", "multiple")).setup().get();
        tapRow((ListView) lock.findViewById(R.id.folderview), "Trip");
        // the main looper stands still: only the task's background part can list the folder
        for (int i = 0; i < 100 && !FolderListAdapter.names.contains("red.png"); i++) {
            Thread.sleep(50);
        }
        assertTrue(FolderListAdapter.names.contains("red.png"));
        waitFor(300);
    }

    @Test
    public void refusesTheStorageRootAndAFolderWithoutFiles() throws Exception {
        write("Empty/zero.txt");
        Folder_lock lock = Robolectric.buildActivity(Folder_lock.class,
                new Intent().putExtra("path", root.getPath()).putExtra("type", "multiple")).setup().get();
        lock.findViewById(R.id.lockbtn).performClick();
        assertEquals(app.getString(R.string.root_warning), ShadowToast.getTextOfLatestToast());

        tapRow((ListView) lock.findViewById(R.id.folderview), "Empty");
        waitFor(300);
        lock.findViewById(R.id.lockbtn).performClick();
        waitFor(300);
        assertEquals(app.getString(R.string.fempty), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "Empty/zero.txt").exists());
    }

    @Test
    public void decryptsAnEncryptedPictureBackByteIdenticalAndRefusesOtherFiles() throws Exception {
        write("Exported/secret.png", header(), PNG);
        write("Exported/plain.png", PNG);
        write("Exported/notes.txt", "notes".getBytes());

        decrypt_files choose = Robolectric.buildActivity(decrypt_files.class).setup().get();
        waitFor(300);
        choose.findViewById(R.id.clickk).performClick();
        Intent started = shadowOf(choose).getNextStartedActivity();
        assertEquals(root.getPath(), started.getStringExtra("path"));
        Decrypt_Folder_lock browse = Robolectric.buildActivity(Decrypt_Folder_lock.class, started).setup().get();
        ListView list = (ListView) browse.findViewById(R.id.folderview);
        tapRow(list, "Exported");
        waitFor(300);
        assertEquals(3, list.getAdapter().getCount());

        tapRow(list, "secret.png");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(100);
        assertArrayEquals(PNG, Files.readAllBytes(new File(root, "Exported/decrypt_secret.png").toPath()));

        tapRow(list, "notes.txt");
        assertEquals("Cant decrypt this file", ShadowToast.getTextOfLatestToast());
        tapRow(list, "plain.png");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(100);
        assertEquals("Decryption failed", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(root, "Exported/decrypt_plain.png").exists());
    }

    @Test
    public void decryptingOpensThePhoneFromInternalAndTheCardFromExternal() throws Exception {
        File card = ShadowEnvironment.addExternalDir("card");
        Files.write(new File(card, "notes.txt").toPath(), "notes".getBytes());
        StorageUtils.reset();
        decrypt_files choose = Robolectric.buildActivity(decrypt_files.class).setup().get();
        waitFor(300);
        choose.internalfiles(null);
        assertEquals(root.getPath(), shadowOf(choose).getNextStartedActivity().getStringExtra("path"));
        choose.externalfiles(null);
        assertEquals(card.getPath(), shadowOf(choose).getNextStartedActivity().getStringExtra("path"));
    }
}
