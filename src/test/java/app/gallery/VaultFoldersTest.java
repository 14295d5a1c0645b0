package app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.vault.util.TokenHelper;
import app.vault.util.VaultInitializer;
import app.vaultio.VaultFileHelper;
import crypto.CipherUtil;
import fv.foldervault.pro.Launch;
import fv.foldervault.pro.LockScreen;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.gallery.Gallery;
import fv.foldervault.pro.app.gallery.SubGallery_new;
import app.settings.MoreFragment;
import app.settings.SettingsFragment;

/** The vault's folders (list, sort and drag order, create/rename/delete, folder PIN, shortcut, decoy gallery) and Gallery's tabs with More. */
@RunWith(RobolectricTestRunner.class)
public class VaultFoldersTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Launch.hostSetup(app);
        new File(VaultFileHelper.databasePath).delete();
        new VaultInitializer();
        app.getSharedPreferences("lastmode", Context.MODE_PRIVATE).edit().putString("lastmode", "original").commit();
        ConfigureApp.screenMode = "ori";
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
    }

    private Gallery gallery() throws InterruptedException {
        Gallery g = Robolectric.buildActivity(Gallery.class).setup().get();
        idle();
        return g;
    }

    private static RecyclerView folderList(Gallery g) {
        RecyclerView rv = (RecyclerView) g.findViewById(R.id.recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static List<String> names(Gallery g) {
        return ((FolderAdapter2) folderList(g).getAdapter()).folderNames;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String folderColumn(String folder, String column) {
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor c = db.rawQuery("select " + column + " from " + VaultFileHelper.getFakePingTable() + " where foldername = ?", new String[]{folder});
        String value = c.moveToNext() ? c.getString(0) : null;
        c.close();
        db.close();
        return value;
    }

    private static void exec(String sql, Object... args) {
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        db.execSQL(sql, args);
        db.close();
    }

    private String encrypt(String pin) throws Exception {
        TokenHelper t = new TokenHelper();
        return CipherUtil.encrypt(t.storeDecodedToken(app, t.buildEncodedToken(app)), pin);
    }

    /** A tap on a folder; the adapter ignores taps within a second of the last one. */
    private static void tap(Gallery g, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        folderList(g).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Opens the options of the folder at a position through its overflow area. */
    private static void options(Gallery g, int position) {
        RecyclerView rv = folderList(g);
        FolderViewHolder h = (FolderViewHolder) rv.findViewHolderForAdapterPosition(position);
        h.rl.performClick();
    }

    @Test
    public void newVaultListsDefaultFoldersAndKeepsSortAndDragOrder() throws Exception {
        Gallery g = gallery();
        assertEquals(java.util.Arrays.asList("My Files", "My Videos", "My Photos", "Family Trip"), names(g));
        File cover = new File(VaultFileHelper.defaultHiddenDir, "cover.jpg");
        exec("update foldersinfo set filecount = '3', thumbnailpath = ?, thumbnailtype = 'image/jpeg' where foldername = 'My Photos'", cover.getPath());
        g = gallery();
        FolderViewHolder h = (FolderViewHolder) folderList(g).findViewHolderForAdapterPosition(2);
        assertEquals("My Photos", h.titleText.getText().toString());
        assertEquals("3", h.imageCountText.getText().toString());
        assertEquals(cover, ((FolderAdapter2) folderList(g).getAdapter()).files.get(2));
        assertNull(((FolderAdapter2) folderList(g).getAdapter()).files.get(0));

        // automatic order: file count descending, kept under cpos and in sortorder
        shadowOf(g).clickMenuItem(R.id.csort);
        dialog().getListView().performItemClick(null, 3, 3);
        idle();
        assertEquals(3, app.getSharedPreferences("CustomSort", Context.MODE_PRIVATE).getInt("cpos", 5));
        assertEquals("My Photos", names(g).get(0));

        // drag "My Photos" below "My Files" in the reorder dialog, then restart
        shadowOf(g).clickMenuItem(R.id.sort);
        RecyclerView sortList = (RecyclerView) find(dialog().getWindow().getDecorView(), RecyclerView.class);
        ((SortAdapter) sortList.getAdapter()).onItemMove(0, 1);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<String> before = new ArrayList<>(names(g));
        assertEquals("My Photos", before.get(1));
        assertEquals(before, names(gallery()));

        // with no ad (no fill) a tap on a folder opens it at once
        tap(g, 1);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SubGallery_new.class.getName(), next.getComponent().getClassName());
        assertEquals("My Photos", next.getStringExtra("title"));
    }

    @Test
    public void dragOrderKeepsEachFolderItsCount() throws Exception {
        gallery();
        exec("update foldersinfo set filecount = '3' where foldername = 'My Photos'");
        Gallery g = gallery();
        shadowOf(g).clickMenuItem(R.id.sort);
        RecyclerView sortList = (RecyclerView) find(dialog().getWindow().getDecorView(), RecyclerView.class);
        ((SortAdapter) sortList.getAdapter()).onItemMove(2, 1);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        FolderViewHolder h = (FolderViewHolder) folderList(g).findViewHolderForAdapterPosition(1);
        assertEquals("My Photos", h.titleText.getText().toString());
        assertEquals("3", h.imageCountText.getText().toString());
    }

    private static View find(View v, Class<?> cls) {
        if (cls.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), cls);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void createRenameAndDeleteFolder() throws Exception {
        Gallery g = gallery();
        shadowOf(g).clickMenuItem(R.id.newfolder);
        AlertDialog d = dialog();
        EditText name = (EditText) d.findViewById(R.id.txtrename);
        name.setText("  ");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(g.getString(R.string.cant_rename_hint), String.valueOf(name.getError()));
        name.setText("my files");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(g.getString(R.string.folder_name_already_exists), String.valueOf(name.getError()));
        name.setText("a/b");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(g.getString(R.string.txtname_error), String.valueOf(name.getError()));
        assertNull(folderColumn("a/b", "foldername"));
        name.setText("Docs");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("4", folderColumn("Docs", "sortorder"));
        assertEquals("MAIN", folderColumn("Docs", "foldertype"));
        assertEquals("Docs", names(gallery()).get(4));

        // rename: a file of the folder follows it; a taken name is refused
        exec("INSERT INTO filesinfo (name, foldergroup, recycle, size) VALUES ('a.jpg', 'Docs', '0', '10')");
        exec("update foldersinfo set filecount = '1' where foldername = 'Docs'");
        g = gallery();
        options(g, 4);
        dialog().findViewById(R.id.rename).performClick();
        d = dialog();
        ((EditText) d.findViewById(R.id.txtrename)).setText("MY VIDEOS");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(folderColumn("Docs", "foldername"));
        ((EditText) d.findViewById(R.id.txtrename)).setText("Papers");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(folderColumn("Docs", "foldername"));
        assertEquals("1", folderColumn("Papers", "filecount"));

        // delete: the folder and its files go to the recycle bin
        g = gallery();
        options(g, 4);
        dialog().findViewById(R.id.delete).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("1", folderColumn("Papers", "recycle"));
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor c = db.rawQuery("select recycle, foldergroup from filesinfo where name = 'a.jpg'", null);
        assertTrue(c.moveToNext());
        assertEquals("1", c.getString(0));
        assertEquals("Papers", c.getString(1));
        c.close();
        db.close();
        assertFalse(names(gallery()).contains("Papers"));
    }

    @Test
    public void moveSendsFilesToTheFolderShownChecked() throws Exception {
        gallery();
        exec("INSERT INTO filesinfo (name, foldergroup, recycle, size) VALUES ('a.jpg', 'My Files', '0', '10')");
        exec("update foldersinfo set filecount = '1' where foldername = 'My Files'");
        Gallery g = gallery();
        // pick another folder, cancel, then open the move list again and confirm the first one
        options(g, 0);
        dialog().findViewById(R.id.move).performClick();
        dialog().getListView().performItemClick(null, 2, 2);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        options(g, 0);
        dialog().findViewById(R.id.move).performClick();
        assertEquals("My Videos", dialog().getListView().getItemAtPosition(0).toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor c = db.rawQuery("select foldergroup from filesinfo where name = 'a.jpg'", null);
        assertTrue(c.moveToNext());
        assertEquals("My Videos", c.getString(0));
        c.close();
        db.close();
    }

    @Test
    public void lockedFolderOpensWithItsOwnPinAndLockScreenShortcut() throws Exception {
        // a member (the account server's "active" answer as account_detail stores it)
        app.getSharedPreferences(app.getString(R.string.inapp), Context.MODE_PRIVATE).edit().putString("ismobile", "ZVdWeg==").commit();
        app.getSharedPreferences("OPEN-ONE", Context.MODE_PRIVATE).edit().putBoolean("open", true).commit();
        String mainPin = encrypt("1234");
        app.getSharedPreferences(app.getString(R.string.pin_preference), Context.MODE_PRIVATE).edit().putString("pin", mainPin).commit();
        exec("INSERT INTO trash VALUES(null, ?, '', '', '', '', '', '', '')", mainPin);
        Gallery g = gallery();
        exec("update foldersinfo set filecount = '2' where foldername = 'My Photos'");
        g = gallery();

        options(g, 2);
        dialog().findViewById(R.id.pin).performClick();
        AlertDialog d = dialog();
        EditText pin = (EditText) d.findViewById(R.id.password);
        EditText again = (EditText) d.findViewById(R.id.reenterpassword);
        ((EditText) d.findViewById(R.id.hint)).setText("cat");
        pin.setText("12345");
        again.setText("12345");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(g.getString(R.string.use_different), String.valueOf(pin.getError()));
        pin.setText("5678");
        again.setText("5679");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("empty", folderColumn("My Photos", "lockedstatus"));
        again.setText("5678");
        d.findViewById(R.id.shortcut).performClick();
        ((androidx.appcompat.widget.SwitchCompat) d.findViewById(R.id.shortcut)).setChecked(true);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(VaultFileHelper.getLockedValue(), folderColumn("My Photos", "lockedstatus"));
        assertEquals("1", folderColumn("My Photos", "direct"));
        assertFalse("5678".equals(folderColumn("My Photos", "lp")));

        // open: a wrong PIN is refused, the right one opens the folder
        g = gallery();
        while (shadowOf(app).getNextStartedActivity() != null) { }
        tap(g, 2);
        d = dialog();
        EditText check = (EditText) d.findViewById(R.id.pincheck);
        check.setText("0000");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(g.getString(R.string.wrong_pin), String.valueOf(check.getError()));
        assertNull(shadowOf(app).getNextStartedActivity());
        check.setText("5678");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SubGallery_new.class.getName(), next.getComponent().getClassName());
        assertEquals("My Photos", next.getStringExtra("title"));

        // the folder's PIN typed on the lock screen opens the folder
        LockScreen lock = Robolectric.buildActivity(LockScreen.class).setup().get();
        idle();
        while (shadowOf(app).getNextStartedActivity() != null) { }
        for (char digit : "5678".toCharArray()) {
            lock.findViewById(lockKey(digit - '0')).performClick();
        }
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(SubGallery_new.class.getName(), next.getComponent().getClassName());
        assertEquals("My Photos", next.getStringExtra("title"));
    }

    private static int lockKey(int digit) {
        int[] keys = {R.id.lock_key_0, R.id.lock_key_1, R.id.lock_key_2, R.id.lock_key_3, R.id.lock_key_4,
                R.id.lock_key_5, R.id.lock_key_6, R.id.lock_key_7, R.id.lock_key_8, R.id.lock_key_9};
        return keys[digit];
    }

    @Test
    public void decoyPinShowsOnlyTheDecoyFolders() throws Exception {
        String mainPin = encrypt("1234");
        app.getSharedPreferences(app.getString(R.string.pin_preference), Context.MODE_PRIVATE).edit().putString("pin", mainPin).commit();
        exec("INSERT INTO trash VALUES(null, ?, '', '', '', '', '', '', '')", mainPin);
        exec("INSERT INTO " + VaultFileHelper.trashTableName + " VALUES(?)", encrypt("9999"));
        app.getSharedPreferences("FAKEPINGALLERY", Context.MODE_PRIVATE).edit().putBoolean("on", true).commit();
        exec("INSERT INTO foldersinfo VALUES('Secret','11111111','empty','empty','empty','0','none','0','empty','1',0,'MAIN','0')");

        LockScreen lock = Robolectric.buildActivity(LockScreen.class).setup().get();
        idle();
        while (shadowOf(app).getNextStartedActivity() != null) { }
        for (int i = 0; i < 4; i++) {
            lock.findViewById(lockKey(9)).performClick();
        }
        idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Gallery.class.getName(), next.getComponent().getClassName());
        assertEquals("dub", ConfigureApp.screenMode);
        Gallery g = Robolectric.buildActivity(Gallery.class, next).setup().get();
        idle();
        assertEquals(java.util.Arrays.asList("My Files", "My Videos", "My Photos", "Family Trip"), names(g));
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor c = db.rawQuery("select * from foldersinfo1", null);
        assertEquals(4, c.getCount());
        c.close();
        db.close();
    }

    private static void idleRounds(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static Fragment shown(Gallery g) {
        for (Fragment f : g.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getId() == R.id.gallery_container) {
                return f;
            }
        }
        return null;
    }

    private Gallery tab(Gallery g, int id) throws InterruptedException {
        g.findViewById(id).performClick();
        idleRounds(5);
        return g;
    }

    @Test
    public void moreTabChecksForUpdateAndTabsNavigate() throws Exception {
        Gallery g = Robolectric.buildActivity(Gallery.class).setup().get();
        idleRounds(5);
        assertTrue(shown(g) instanceof VaultGalleryFragment);
        assertTrue(shown(tab(g, R.id.gallery_tab_browser)) instanceof BrowserFragment);
        assertTrue(shown(tab(g, R.id.gallery_tab_settings)) instanceof SettingsFragment);
        assertTrue(shown(tab(g, R.id.gallery_tab_more)) instanceof MoreFragment);
        assertTrue(!g.isFinishing());
        assertEquals(g.getString(R.string.act_tab_more), g.getTitle().toString());

        // update check: the news JSON of the server stand-in is stored and compared with this version
        g.findViewById(R.id.checkupdate).performClick();
        for (int i = 0; i < 100 && app.getSharedPreferences("GETLAST", Context.MODE_PRIVATE).getString("updatecontent", "").isEmpty(); i++) {
            idleRounds(1);
        }
        idleRounds(3);
        assertTrue(app.getSharedPreferences("GETLAST", Context.MODE_PRIVATE).getString("updatecontent", "").contains("\"ver\""));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(g.getString(R.string.latest_version), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.dismiss();

        while (shadowOf(app).getNextStartedActivity() != null) { }
        g.findViewById(R.id.about_layout).performClick();
        assertEquals("fv.foldervault.pro.app.features.About_us", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        g.findViewById(R.id.tutlayout).performClick();
        Intent tutorial = shadowOf(app).getNextStartedActivity();
        assertEquals("settings", tutorial.getStringExtra("from"));
        assertEquals("over", app.getSharedPreferences("APPFIRST", Context.MODE_PRIVATE).getString("isit", ""));
        g.findViewById(R.id.rate_app).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        // back from another tab returns to the folders, back from the folders leaves
        g.onBackPressed();
        idleRounds(3);
        assertTrue(shown(g) instanceof VaultGalleryFragment);
        g.onBackPressed();
        assertTrue(g.isFinishing());
    }
}
