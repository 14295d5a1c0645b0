package fv.foldervault.pro.app.recyclebin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.FileItemViewHolder;
import app.vault.util.VaultInitializer;
import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RecycleBinJobsTest {

    private Application app;

    @Before
    public void vault() {
        app = RuntimeEnvironment.getApplication();
        new File(VaultFileHelper.databasePath).delete();
        new VaultInitializer();
    }

    /** A file hidden in folder as the pickers store it; recycle "1" puts it in the bin, deleted days ago. */
    static File hide(String folder, String name, String recycle, int daysAgo) throws Exception {
        File file = new File(VaultFileHelper.getStorageDirPath(), System.nanoTime() + "-" + name.length() + ".lj");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(name.getBytes());
        out.close();
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor folders = db.rawQuery("select * from foldersinfo where foldername=?", new String[]{folder});
        if (folders.getCount() == 0) {
            db.execSQL("INSERT INTO foldersinfo VALUES(?,?, 'empty','empty','empty','0','none','0','empty','1','0','MAIN',0)", new Object[]{folder, "12345678"});
        }
        folders.close();
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("encryptname", file.getName().substring(0, file.getName().lastIndexOf('.')));
        v.put("path", "/sdcard/DCIM/" + name);
        v.put("encryptpath", file.getPath());
        v.put("filetype", "jpg");
        v.put("mimetype", "image/jpg");
        v.put("foldergroup", folder);
        v.put("size", file.length() + "");
        v.put("movedate", System.currentTimeMillis() + "");
        v.put("recycle", recycle);
        v.put("deleteddate", (System.currentTimeMillis() - daysAgo * 86400000L) + "");
        v.put("lastposition", "0");
        v.put("ISDIN", "1");
        db.insert("filesinfo", null, v);
        db.close();
        return file;
    }

    static String recycleOf(File file) {
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor c = db.rawQuery("select recycle from filesinfo where encryptpath=?", new String[]{file.getPath()});
        String r = c.moveToNext() ? c.getString(0) : null;
        c.close();
        db.close();
        return r;
    }

    static void waitFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsWithDaysLeftRestoresOneAndEmptiesTheBin() throws Exception {
        File a = hide("Pics", "a.jpg", "1", 0);
        File b = hide("Pics", "b.jpg", "1", 10);
        File kept = hide("Pics", "c.jpg", "0", 0);
        app.getSharedPreferences(app.getString(R.string.sharedpreference), 0).edit().putString("recyclebin_view", "list").commit();

        RecycleBin bin = Robolectric.buildActivity(RecycleBin.class).setup().get();
        RecyclerView list = bin.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        FileItemViewHolder first = (FileItemViewHolder) list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(first, 0);
        assertEquals("a.jpg", first.fileNameText.getText().toString());
        assertEquals("60 " + app.getString(R.string.dayleft), first.statusText.getText().toString());
        FileItemViewHolder second = (FileItemViewHolder) list.getAdapter().createViewHolder(list, 1);
        list.getAdapter().bindViewHolder(second, 1);
        assertEquals("50 " + app.getString(R.string.dayleft), second.statusText.getText().toString());

        // restore the first one: long press selects it, the bottom bar's restore confirms
        first.itemView.performLongClick();
        bin.findViewById(R.id.btnrstore).performClick();
        confirm();
        waitFor(1500);
        assertEquals("0", recycleOf(a));
        assertEquals("1", recycleOf(b));
        assertTrue(a.exists());

        // empty the bin: only b goes, for good
        bin = Robolectric.buildActivity(RecycleBin.class).setup().get();
        shadowOf(bin).clickMenuItem(R.id.empty);
        confirm();
        waitFor(1500);
        assertEquals(null, recycleOf(b));
        assertFalse(b.exists());
        assertEquals("0", recycleOf(a));
        assertEquals("0", recycleOf(kept));

        // the empty bin: nothing listed, edit only tells so
        bin = Robolectric.buildActivity(RecycleBin.class).setup().get();
        list = bin.findViewById(R.id.recycler_view);
        assertEquals(0, list.getAdapter().getItemCount());
        shadowOf(bin).clickMenuItem(R.id.edit);
        assertEquals(app.getString(R.string.no_fi_to_show), ShadowToast.getTextOfLatestToast());
    }
}
