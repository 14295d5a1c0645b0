package fv.foldervault.pro.app.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.vault.util.VaultInitializer;
import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.Launch;
import fv.foldervault.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FindLostFilesJobsTest {

    private static void waitFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File vaultFile(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory() + VaultFileHelper.hiddenDirSuffix, name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(("bytes of " + name).getBytes());
        out.close();
        return file;
    }

    @Test
    public void findsVaultFilesTheDatabaseLostAndBringsThemBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launch.hostSetup(app);
        new File(VaultFileHelper.databasePath).delete();
        new VaultInitializer();
        File known = vaultFile("1700000000000-11111.lj");
        File lost = vaultFile("1700000000001-22222.lp");
        vaultFile("1700000000002-33333.zz");
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        ContentValues v = new ContentValues();
        v.put("name", "known.jpg");
        v.put("encryptname", "1700000000000-11111");
        v.put("encryptpath", known.getPath());
        v.put("mimetype", "image/jpg");
        v.put("foldergroup", "Pics");
        v.put("recycle", "0");
        db.insert("filesinfo", null, v);
        db.close();

        Find_Lost_Files find = Robolectric.buildActivity(Find_Lost_Files.class).setup().get();
        find.findViewById(R.id.findfile1).performClick();
        waitFor(1500);
        RecyclerView results = find.findViewById(R.id.recycler_view);
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, find.findViewById(R.id.restorenow).getVisibility());

        find.findViewById(R.id.restorenow).performClick();
        waitFor(1500);
        db = VaultFileHelper.openDatabase();
        Cursor row = db.rawQuery("select name, mimetype, recycle from filesinfo where encryptpath=? and foldergroup='Recovered Files'", new String[]{lost.getPath()});
        assertTrue(row.moveToFirst());
        assertEquals("1700000000001-22222.png", row.getString(0));
        assertEquals("image/png", row.getString(1));
        assertEquals("0", row.getString(2));
        row.close();
        Cursor folder = db.rawQuery("select filecount from foldersinfo where foldername='Recovered Files'", null);
        assertTrue(folder.moveToFirst());
        assertEquals("1", folder.getString(0));
        folder.close();
        Cursor all = db.rawQuery("select * from filesinfo", null);
        assertEquals(2, all.getCount());
        all.close();
        db.close();
    }
}
