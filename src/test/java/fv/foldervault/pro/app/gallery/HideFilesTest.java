package fv.foldervault.pro.app.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.vault.util.VaultInitializer;
import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.Launch;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.features.Outside_Share;
import fv.foldervault.pro.app.filepicker.Documents;
import fv.foldervault.pro.app.filepicker.SubDocument;
import fv.foldervault.pro.app.filepicker.Subaudio;
import fv.foldervault.pro.app.filepicker.Subimage;
import fv.foldervault.pro.app.filepicker.subvideo;
import fv.foldervault.pro.app.filepicker.video;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.BooleanSupplier;

/** Hiding files into a vault folder through the pickers, and unhide, move, delete, share from the folder. */
@RunWith(RobolectricTestRunner.class)
public class HideFilesTest {

    private Application app;
    private File root;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Launch.hostSetup(app);
        root = Environment.getExternalStorageDirectory();
        // The vault paths are fixed when VaultFileHelper loads: start each test with a new database.
        new File(VaultFileHelper.databasePath).delete();
        new VaultInitializer();
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        db.execSQL("INSERT INTO foldersinfo VALUES('My Photos','123456891', 'empty','empty','empty','0','none','0','empty','1','0','MAIN','0')");
        db.execSQL("INSERT INTO foldersinfo VALUES('Family Trip','123456991', 'empty','empty','empty','0','none','0','empty','1','0','MAIN','0')");
        db.close();
        app.getSharedPreferences(app.getString(R.string.dash_preference), 0).edit().putString("foldername", "My Photos").putInt("itemcount", 0).commit();
        app.getSharedPreferences("viagallery", 0).edit().putString("choosefolder", "no").commit();
    }

    private File put(String rel, byte[] bytes) throws Exception {
        File f = new File(root, rel);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return f;
    }

    private static void waitIdle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Idles the main looper while the app's background tasks run, until done holds (at most 60 s). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            waitIdle(1);
        }
        waitIdle(10);
    }

    private static int count(String sql, String... args) {
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor c = db.rawQuery(sql, args);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    /** Selects every file the picker lists and taps Lock, as a user does. */
    private void hideWith(Class<? extends Activity> picker, String bucket, final int rowsAfter) throws Exception {
        File dir = new File(root, bucket);
        Intent intent = new Intent(app, picker).putExtra("root", String.valueOf(dir.getAbsolutePath().toLowerCase().hashCode()))
                .putExtra("folder", picker == Subimage.class || picker == subvideo.class ? dir.getName() : dir.getAbsolutePath());
        Activity a = Robolectric.buildActivity(picker, intent).setup().get();
        View list = a.findViewById(R.id.imagebuckets);
        waitFor(() -> list instanceof GridView ? ((GridView) list).getCount() > 0
                : ((RecyclerView) list).getAdapter() != null && ((RecyclerView) list).getAdapter().getItemCount() > 0);
        shadowOf(a).clickMenuItem(R.id.subcheck);
        a.findViewById(R.id.imageButton).performClick();
        final String done = app.getString(R.string.inofs);
        waitFor(() -> count("select * from filesinfo") == rowsAfter && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) instanceof TextView
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().endsWith(done));
    }

    private Cursor rows(SQLiteDatabase db, String folder) {
        return db.rawQuery("select name, path, encryptpath, recycle, deleteddate, foldergroup from filesinfo where foldergroup = ? order by name", new String[]{folder});
    }

    private SubGallery_new openFolderSelectAll(String folder, int expected) throws Exception {
        Intent intent = new Intent(app, SubGallery_new.class).putExtra("title", folder);
        SubGallery_new a = Robolectric.buildActivity(SubGallery_new.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view1);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(expected, list.getAdapter().getItemCount());
        shadowOf(a).clickMenuItem(R.id.edit);
        shadowOf(a).clickMenuItem(R.id.select);
        waitIdle(5);
        return a;
    }

    @Test
    public void hidePicturesThenUnhideByteIdentical() throws Exception {
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAIAAAD8GO2jAAAAKElEQVR4nO3NsQ0AAAzCMP5/un0CNkuZ41wybXsHAAAAAAAAAAAAxR4yw/wuPL6QkAAAAABJRU5ErkJggg==");
        File red = put("DCIM/Camera/red.png", png);
        // Past maxEncryptSize a picture is moved as it is, below it gets the encryption header.
        byte[] big = Arrays.copyOf(png, (int) VaultFileHelper.maxEncryptSize + 1);
        File blue = put("DCIM/Camera/blue.png", big);
        hideWith(Subimage.class, "DCIM/Camera", 2);

        assertFalse(red.exists());
        assertFalse(blue.exists());
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor c = rows(db, "My Photos");
        assertEquals(2, c.getCount());
        c.moveToNext();
        assertArrayEquals(big, Files.readAllBytes(new File(c.getString(2)).toPath()));
        assertFalse(c.getString(2).contains(VaultFileHelper.encMarker + "."));
        c.moveToNext();
        assertEquals("red.png", c.getString(0));
        assertTrue(c.getString(2).startsWith(VaultFileHelper.defaultHiddenDir));
        assertFalse(Arrays.equals(png, Files.readAllBytes(new File(c.getString(2)).toPath())));
        c.close();
        Cursor f = db.rawQuery("select filecount from foldersinfo where foldername = 'My Photos'", null);
        f.moveToNext();
        assertEquals("2", f.getString(0));
        f.close();
        db.close();

        // Unhide to the original path: the same bytes come back and the folder is empty.
        SubGallery_new a = openFolderSelectAll("My Photos", 2);
        unhideAllToTheOriginalPlace(a);
        assertArrayEquals(png, Files.readAllBytes(red.toPath()));
        assertArrayEquals(big, Files.readAllBytes(blue.toPath()));
        db = VaultFileHelper.openDatabase();
        c = rows(db, "My Photos");
        assertEquals(0, c.getCount());
        c.close();
        db.close();
    }

    /** Unhide of the selected files to their original path, until the vault table is empty. */
    private void unhideAllToTheOriginalPlace(SubGallery_new a) throws Exception {
        a.unlockselected(null);
        waitIdle(20);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.radioButton2).performClick();
        d.findViewById(android.R.id.button1).performClick();
        waitFor(() -> count("select * from filesinfo") == 0);
    }

    @Test
    public void pictureAddedInsideFolderUnhidesByteIdentical() throws Exception {
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAIAAAD8GO2jAAAAKElEQVR4nO3NsQ0AAAzCMP5/un0CNkuZ41wybXsHAAAAAAAAAAAAxR4yw/wuPL6QkAAAAABJRU5ErkJggg==");
        File red = put("Download/red.png", png);
        SubGallery_new a = Robolectric.buildActivity(SubGallery_new.class, new Intent(app, SubGallery_new.class).putExtra("title", "My Photos")).setup().get();
        waitIdle(20);
        a.runFileTask(red, red.getPath(), "My Photos", "image/png", "png");
        waitFor(() -> count("select * from filesinfo") == 1 && !red.exists());

        a = openFolderSelectAll("My Photos", 1);
        unhideAllToTheOriginalPlace(a);
        assertArrayEquals(png, Files.readAllBytes(red.toPath()));
    }

    @Test
    public void hideVideoAudioAndDocument() throws Exception {
        File clip = put("Movies/clip.mp4", "not really a video".getBytes());
        File song = put("Music/song.mp3", "not really a song".getBytes());
        File doc = put("Documents/doc.pdf", "%PDF-1.1\n%%EOF\n".getBytes());
        hideWith(subvideo.class, "Movies", 1);
        hideWith(Subaudio.class, "Music", 2);
        hideWith(SubDocument.class, "Documents", 3);

        assertFalse(clip.exists() || song.exists() || doc.exists());
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor c = rows(db, "My Photos");
        assertEquals(3, c.getCount());
        String[] names = {"clip.mp4", "doc.pdf", "song.mp3"};
        for (String name : names) {
            c.moveToNext();
            assertEquals(name, c.getString(0));
            assertTrue(new File(c.getString(2)).exists());
        }
        c.close();
        db.close();
    }

    @Test
    public void moveShareAndDeleteToRecycleBin() throws Exception {
        put("Movies/a.mp4", "first".getBytes());
        put("Movies/b.mp4", "second".getBytes());
        hideWith(subvideo.class, "Movies", 2);

        // Move both files to another folder.
        SubGallery_new a = openFolderSelectAll("My Photos", 2);
        a.moveselected(null);
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = (ListView) d.findViewById(androidx.appcompat.R.id.select_dialog_listview);
        int pos = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if ("Family Trip".equals(list.getItemAtPosition(i).toString())) {
                pos = i;
            }
        }
        list.performItemClick(null, pos, pos);
        d.findViewById(android.R.id.button1).performClick();
        waitFor(() -> count("select * from filesinfo where foldergroup = 'Family Trip'") == 2);
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor c = rows(db, "Family Trip");
        assertEquals(2, c.getCount());
        c.close();
        db.close();

        // Share: decrypted copies go out through the app's FileProvider.
        a = openFolderSelectAll("Family Trip", 2);
        a.sharehere(null);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent share = shadowOf(app).getNextStartedActivity();
        while (share != null && !Intent.ACTION_SEND_MULTIPLE.equals(share.getAction())) {
            share = shadowOf(app).getNextStartedActivity();
        }
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("fv.foldervault.pro.provider", uris.get(0).getAuthority());
        assertEquals("first", new String(Files.readAllBytes(new File(root, ".temp/a.mp4").toPath())));

        // Delete: the rows stay, marked recycled with their date.
        long before = System.currentTimeMillis();
        a.deleteselected(null);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(() -> count("select * from filesinfo where recycle = '1'") == 2);
        db = VaultFileHelper.openDatabase();
        c = rows(db, "Family Trip");
        assertEquals(2, c.getCount());
        while (c.moveToNext()) {
            assertEquals("1", c.getString(3));
            assertTrue(Long.parseLong(c.getString(4)) >= before);
        }
        c.close();
        db.close();
    }

    @Test
    public void sharedFromAnotherAppGoesIntoByShareFolder() throws Exception {
        File one = put("Download/one.png", new byte[]{1, 2, 3});
        File two = put("Download/two.pdf", "%PDF-1.1\n%%EOF\n".getBytes());
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(one));
        uris.add(Uri.fromFile(two));
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        send.setClass(app, Outside_Share.class);
        Robolectric.buildActivity(Outside_Share.class, send).setup();
        waitFor(() -> count("select * from filesinfo where foldergroup = 'By Share'") == 2 && !one.exists() && !two.exists());
        assertEquals(2, count("select * from filesinfo where foldergroup = 'By Share'"));
        assertEquals(1, count("select * from foldersinfo where foldername = 'By Share'"));
        assertFalse(one.exists() || two.exists());
    }

    @Test
    public void secondShareToTheOpenScreenIsLocked() throws Exception {
        File one = put("Download/one.pdf", "%PDF-1.1\n%%EOF\n".getBytes());
        File two = put("Download/two.pdf", "%PDF-1.1\n%%EOF\n".getBytes());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent send = new Intent(Intent.ACTION_SEND).setClass(app, Outside_Share.class);
        ActivityController<Outside_Share> c = Robolectric.buildActivity(Outside_Share.class, new Intent(send).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(one))).setup();
        waitFor(() -> !one.exists());
        c.newIntent(new Intent(send).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(two)));
        waitFor(() -> !two.exists());
        assertFalse(two.exists());
        assertEquals(2, count("select * from filesinfo where foldergroup = 'By Share'"));
    }

    @Test
    public void shareWithOneUnreadableItemLocksTheOtherAndStaysOpen() throws Exception {
        File one = put("Download/one.pdf", "%PDF-1.1\n%%EOF\n".getBytes());
        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(Uri.fromFile(one), Uri.parse("content://gone.provider/files/2")));
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris).setClass(app, Outside_Share.class);
        Outside_Share a = Robolectric.buildActivity(Outside_Share.class, send).setup().get();
        waitFor(() -> count("select * from filesinfo where foldergroup = 'By Share'") == 1 && !one.exists());
        assertFalse(one.exists());
        assertFalse(a.isFinishing());
    }

    @Test
    public void emptySelectionIsRefused() throws Exception {
        put("DCIM/Camera/red.png", new byte[]{1, 2, 3});
        Intent intent = new Intent(app, Subimage.class).putExtra("root", String.valueOf(new File(root, "DCIM/Camera").getAbsolutePath().toLowerCase().hashCode())).putExtra("folder", "Camera");
        Subimage picker = Robolectric.buildActivity(Subimage.class, intent).setup().get();
        waitIdle(20);
        picker.locknow(null);
        waitIdle(5);
        assertEquals(app.getString(R.string.no_file_selected_to_lock), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "DCIM/Camera/red.png").exists());

        SubGallery_new a = Robolectric.buildActivity(SubGallery_new.class, new Intent(app, SubGallery_new.class).putExtra("title", "My Photos")).setup().get();
        waitIdle(20);
        a.sharehere(null);
        assertEquals(app.getString(R.string.no_file_selected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickerFolderRowsTakeTheRowBackgroundOfTheDisplayMode() throws Exception {
        put("Documents/doc.pdf", "%PDF-1.1\n%%EOF\n".getBytes());
        put("Movies/clip.mp4", "not really a video".getBytes());
        assertEquals(R.drawable.row_new_light_selector, firstRowBackground(Documents.class, 1));
        assertEquals(R.drawable.row_dray_selector, firstRowBackground(video.class, 2));
    }

    private int firstRowBackground(Class<? extends Activity> picker, int mode) throws Exception {
        app.getSharedPreferences("MODE", 0).edit().putInt("mode", mode).commit();
        GridView grid = Robolectric.buildActivity(picker).setup().get().findViewById(R.id.imagebuckets);
        waitFor(() -> grid.getCount() > 0);
        return shadowOf(grid.getAdapter().getView(0, null, grid).getBackground()).getCreatedFromResId();
    }

    @Test
    public void documentPickerAsksToCreateAFolderWhenTheVaultHasNone() throws Exception {
        File dir = put("Documents/doc.pdf", "%PDF-1.1\n%%EOF\n".getBytes()).getParentFile();
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        db.execSQL("delete from foldersinfo");
        db.close();
        app.getSharedPreferences("viagallery", 0).edit().putString("choosefolder", "yes").commit();
        Intent intent = new Intent(app, SubDocument.class).putExtra("root", String.valueOf(dir.getAbsolutePath().toLowerCase().hashCode()))
                .putExtra("folder", dir.getAbsolutePath());
        SubDocument a = Robolectric.buildActivity(SubDocument.class, intent).setup().get();
        a.findViewById(R.id.imageButton).performClick();
        assertEquals(app.getString(R.string.cre_new_fol), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reloadWhileTheVideoFoldersLoadLeavesNoCursorOpen() throws Exception {
        put("Movies/clip.mp4", "not really a video".getBytes());
        ArrayList<Runnable> queued = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        video a = Robolectric.buildActivity(video.class).setup().get();
        queued.remove(0).run();
        Field cursor = video.class.getDeclaredField("cursor");
        cursor.setAccessible(true);
        Cursor first = (Cursor) cursor.get(a);
        shadowOf(a).clickMenuItem(R.id.reload);
        while (!queued.isEmpty()) {
            queued.remove(0).run();
        }
        waitIdle(5);
        assertTrue(first.isClosed());
    }
}
