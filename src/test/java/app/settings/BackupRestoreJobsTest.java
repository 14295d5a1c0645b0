package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.adapters.BackupFolderAdapter;
import app.unlock.VaultBackup;
import app.vault.util.VaultInitializer;
import app.vaultio.StorageUtils;
import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.Launch;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.features.Restore_Backup;
import fv.foldervault.pro.app.features.choose_storage;
import fv.foldervault.pro.app.gallery.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreJobsTest {

    private static void waitFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A file hidden in folder "Trip" as the pickers store it, in the vault folder dir. */
    private static File hide(File dir, String name) throws Exception {
        File file = new File(dir, System.nanoTime() + "-1234.lj");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(("picture " + name).getBytes());
        out.close();
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor folders = db.rawQuery("select * from foldersinfo where foldername='Trip'", null);
        if (folders.getCount() == 0) {
            db.execSQL("INSERT INTO foldersinfo VALUES('Trip','12345678', 'empty','empty','empty','0','none','0','empty','1','0','MAIN',0)");
        }
        folders.close();
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("encryptname", file.getName().substring(0, file.getName().lastIndexOf('.')));
        v.put("path", "/sdcard/DCIM/" + name);
        v.put("encryptpath", file.getPath());
        v.put("filetype", "jpg");
        v.put("mimetype", "image/jpg");
        v.put("foldergroup", "Trip");
        v.put("size", file.length() + "");
        v.put("movedate", System.currentTimeMillis() + "");
        v.put("recycle", "0");
        v.put("deleteddate", System.currentTimeMillis() + "");
        v.put("lastposition", "0");
        v.put("ISDIN", "1");
        db.insert("filesinfo", null, v);
        db.close();
        return file;
    }

    private static void wipeVault() {
        for (File f : new File(Environment.getExternalStorageDirectory() + VaultFileHelper.hiddenDirSuffix).listFiles()) {
            f.delete();
        }
        new File(VaultFileHelper.databasePath).delete();
        new VaultInitializer();
    }

    @Test
    public void backsUpFromSettingsAndRestoresIntoAFreshVaultRefusingANonBackup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launch.hostSetup(app);
        File card = ShadowEnvironment.addExternalDir("card");
        card.mkdirs();
        StorageUtils.reset();
        new File(VaultFileHelper.databasePath).delete();
        new VaultInitializer();
        File vault = new File(Environment.getExternalStorageDirectory() + VaultFileHelper.hiddenDirSuffix);
        File a = hide(vault, "a.jpg");
        File b = hide(vault, "b.jpg");

        // Settings: "backup to the device"
        Gallery gallery = Robolectric.buildActivity(Gallery.class, new Intent(app, Gallery.class).putExtra("starttab", "theme")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        gallery.getSupportFragmentManager().findFragmentById(R.id.gallery_container).getView().findViewById(R.id.backupinternal).performClick();
        waitFor(3000);
        File root = Environment.getExternalStorageDirectory();
        File backup = null;
        for (File f : root.listFiles()) {
            if (f.getName().endsWith(VaultFileHelper.backupFolderName)) {
                assertEquals(null, backup);
                backup = f;
            }
        }
        ZipFile zip = new ZipFile(backup);
        assertTrue(zip.getEntry(a.getName()) != null && zip.getEntry(b.getName()) != null && zip.getEntry("WaYdF") != null);
        zip.close();

        // "backup to the SD card": the same archive on the second volume
        gallery.getSupportFragmentManager().findFragmentById(R.id.gallery_container).getView().findViewById(R.id.backup).performClick();
        waitFor(3000);
        boolean onCard = false;
        for (File f : card.listFiles()) {
            onCard |= f.getName().endsWith(VaultFileHelper.backupFolderName) && f.length() > 0;
        }
        assertTrue(onCard);

        // a fresh vault, then Restore_Backup lists the storage root and restores the chosen backup
        wipeVault();
        File fake = new File(root, "notes" + VaultFileHelper.backupFolderName);
        FileOutputStream out = new FileOutputStream(fake);
        out.write("not a backup".getBytes());
        out.close();
        new File(root, "Empty").mkdirs();
        Intent intent = new Intent(app, Restore_Backup.class).putExtra("path", root.getPath()).putExtra("Storage", "Internal").putExtra("type", "multiple");
        Restore_Backup restore = Robolectric.buildActivity(Restore_Backup.class, intent).setup().get();
        ListView list = restore.findViewById(R.id.folderview);
        int backupRow = -1, fakeRow = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String name = BackupFolderAdapter.names.get(i);
            if (name.equals(backup.getName())) backupRow = i;
            if (name.equals(fake.getName())) fakeRow = i;
        }
        assertTrue(backupRow >= 0 && fakeRow >= 0);

        // a file named like a backup without the vault database is refused
        list.getAdapter().getView(fakeRow, null, list).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(1000);
        assertEquals(app.getString(R.string.not_valid_zip), ShadowToast.getTextOfLatestToast());

        list.getAdapter().getView(backupRow, null, list).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(3000);
        assertTrue(a.exists() && b.exists());
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor rows = db.rawQuery("select name from filesinfo where foldergroup='Trip' and recycle='0' order by name", null);
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        assertEquals("a.jpg", rows.getString(0));
        rows.close();
        Cursor folder = db.rawQuery("select filecount from foldersinfo where foldername='Trip'", null);
        assertTrue(folder.moveToFirst());
        assertEquals("2", folder.getString(0));
        folder.close();
        db.close();
        assertFalse(new File(a.getParent(), "(1)" + a.getName()).exists());
    }

    @Test
    public void filesLockedAfterTheFirstRunGoToItsAppStorageChoiceAndARestoreBringsThemBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launch.hostSetup(app);
        new File(VaultFileHelper.databasePath).delete();
        new VaultInitializer();
        Robolectric.buildActivity(choose_storage.class).setup();
        File root = Environment.getExternalStorageDirectory();
        File trip = new File(root, "Trip");
        trip.mkdirs();
        Files.write(new File(trip, "notes.txt").toPath(), "trip notes".getBytes());

        // the restore screen's folder lock hides the folder's file where new vault files go
        Intent intent = new Intent(app, Restore_Backup.class).putExtra("path", root.getPath()).putExtra("Storage", "Internal").putExtra("type", "multiple");
        Restore_Backup restore = Robolectric.buildActivity(Restore_Backup.class, intent).setup().get();
        restore.openFolder(trip.getPath());
        restore.findViewById(R.id.lockbtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(1500);
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor rows = db.rawQuery("select encryptpath from filesinfo where name='notes.txt'", null);
        assertTrue(rows.moveToFirst());
        File stored = new File(rows.getString(0));
        rows.close();
        db.close();
        assertEquals(new File(app.getFilesDir(), VaultFileHelper.userFolderName), stored.getParentFile());

        Gallery gallery = Robolectric.buildActivity(Gallery.class, new Intent(app, Gallery.class).putExtra("starttab", "theme")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        gallery.getSupportFragmentManager().findFragmentById(R.id.gallery_container).getView().findViewById(R.id.backupinternal).performClick();
        waitFor(3000);
        File backup = root.listFiles((d, n) -> n.endsWith(VaultFileHelper.backupFolderName))[0];

        stored.delete();
        new File(VaultFileHelper.databasePath).delete();
        new VaultInitializer();
        restore.confirmRestore(backup);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(3000);
        assertEquals("trip notes", new String(Files.readAllBytes(stored.toPath())));
    }

    @Test
    public void unhideToTheCardGivesBackAPictureKeptOutsideTheVaultFolderWithoutItsHeader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launch.hostSetup(app);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        app.getSharedPreferences("SD", 0).edit().putBoolean("permission", true).commit();
        new File(VaultFileHelper.databasePath).delete();
        new VaultInitializer();
        File a = hide(new File(app.getFilesDir(), VaultFileHelper.userFolderName), "a.jpg");
        new VaultFileHelper().writeEncryptedStream(app, a.getPath(), a, true);

        Gallery gallery = Robolectric.buildActivity(Gallery.class, new Intent(app, Gallery.class).putExtra("starttab", "theme")).setup().get();
        File card = ShadowEnvironment.addExternalDir("card");
        new VaultBackup.UnhideTask(gallery, 0, card.getPath(), gallery).execute();
        waitFor(1500);
        assertEquals("picture a.jpg", new String(Files.readAllBytes(new File(card, "DCIM/UNHIDE/Trip/a.jpg").toPath())));
    }
}
