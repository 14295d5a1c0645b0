package fv.foldervault.pro.app.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import app.vault.util.VaultInitializer;
import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.Launch;
import fv.foldervault.pro.R;
import fv.foldervault.pro.customzoom;
import fv.foldervault.pro.app.gallery.SubGallery_new;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewViewingTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Launch.hostSetup(app);
        new VaultInitializer();
    }

    /** Hides a picture the way SubGallery_new does: moved into the vault folder, header put in front, a filesinfo row. */
    static String hidePicture(Application app, String folder, String name, int color) throws Exception {
        File original = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        original.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(original)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String encryptName = System.nanoTime() + "-12345678_anBnRw==" + VaultFileHelper.encMarker;
        File end = new File(VaultFileHelper.getStorageDirPath() + "/" + encryptName + ".lj");
        VaultFileHelper.encryptAndMove(app, original.getPath(), end.getPath(), "image/jpeg");
        original.delete();
        new VaultFileHelper().encryptFileInPlace(app, end);
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("encryptname", encryptName);
        values.put("path", original.getPath());
        values.put("encryptpath", end.getPath());
        values.put("filetype", "jpg");
        values.put("mimetype", "image/jpeg");
        values.put("foldergroup", folder);
        values.put("size", "" + end.length());
        values.put("movedate", "" + System.currentTimeMillis());
        values.put("recycle", "0");
        values.put("deleteddate", "" + System.currentTimeMillis());
        values.put("lastposition", "0");
        values.put("ISDIN", "1");
        db.insert("filesinfo", null, values);
        db.close();
        return end.getPath();
    }

    /** Opens the folder in SubGallery_new, then the picture in Preview with the extras its adapter passes. */
    private Preview open(String folder, String path) {
        Robolectric.buildActivity(SubGallery_new.class, new Intent(app, SubGallery_new.class).putExtra("title", folder)).setup();
        idle();
        Intent intent = new Intent(app, Preview.class);
        intent.putExtra(VaultFileHelper.columnPosition, 0);
        intent.putExtra(VaultFileHelper.columnExtension, "jpg");
        intent.putExtra(VaultFileHelper.columnFolderName, folder);
        intent.putExtra("mimetype", "image/jpeg");
        intent.putExtra("incomingpath", path);
        Preview preview = Robolectric.buildActivity(Preview.class, intent).setup().get();
        idle();
        return preview;
    }

    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static int rows(String where, String arg) {
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor c = db.rawQuery("select * from filesinfo where " + where, new String[]{arg});
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    /** Picks the entry with that title from the showing popup menu. */
    private void pick(String title) {
        View v = shadowOf(app).getLatestPopupWindow().getContentView();
        while (!(v instanceof ListView)) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        ListView list = (ListView) v;
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no popup entry " + title);
    }

    /** The Drive stand-in's app-data folder, as the app's own Drive client reaches it. */
    private static Drive drive() {
        return new Drive.Builder(new NetHttpTransport(), new GsonFactory(), request -> request.getHeaders().setAuthorization("Bearer test"))
                .setRootUrl(VaultFileHelper.baseUrl).setApplicationName("test").build();
    }

    private static int remoteCount(String name) throws Exception {
        return drive().files().list().setQ("name = '" + name + "'").setSpaces("appDataFolder").execute().getFiles().size();
    }

    @Test
    public void swipesThroughTheFolderAndMovesTheShownPictureToTheRecycleBin() throws Exception {
        String first = hidePicture(app, "Trip", "a.jpg", 0xffff0000);
        String second = hidePicture(app, "Trip", "b.jpg", 0xff00ff00);
        Preview preview = open("Trip", second);
        assertEquals(2, Preview.filePaths.size());
        assertEquals(second, Preview.filePaths.get(preview.pager.getCurrentItem()));
        assertEquals(3, preview.pager.getAdapter().getCount());
        preview.pager.setCurrentItem(1);
        assertEquals(first, Preview.filePaths.get(preview.pager.getCurrentItem()));

        preview.deleteCurrentItem();
        assertEquals(1, rows("recycle='1' and encryptpath=?", first));
        assertEquals(1, Preview.filePaths.size());
    }

    @Test
    public void playsASlideshowRotatesShowsDetailsAndZooms() throws Exception {
        hidePicture(app, "Show", "e.jpg", 0xffffff00);
        String last = hidePicture(app, "Show", "f.jpg", 0xff00ffff);
        Preview preview = open("Show", last);
        assertEquals(0, preview.pager.getCurrentItem());

        preview.autoplay(null);
        AlertDialog slideshow = (AlertDialog) ShadowDialog.getLatestDialog();
        slideshow.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Preview.slideshowRunning);
        assertTrue(ReflectionHelpers.getField(preview.pager, "mScroller") instanceof app.vault.util.FixedDurationScroller);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, preview.pager.getCurrentItem());
        preview.onBackPressed();
        assertFalse(Preview.slideshowRunning);
        assertFalse(preview.isFinishing());

        String shown = Preview.filePaths.get(preview.pager.getCurrentItem());
        preview.rotatenow(null);
        assertEquals(90, (int) Preview.rotationByPath.get(shown));
        Drawable d = Preview.imagePreview.getDrawable();
        assertTrue(d.getIntrinsicHeight() > d.getIntrinsicWidth());

        preview.detailsscreen(null);
        idle();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("e.jpg", ((TextView) details.findViewById(R.id.Name)).getText().toString());
        assertEquals("40 x 20", ((TextView) details.findViewById(R.id.dimension)).getText().toString());

        customzoom zoom = Robolectric.buildActivity(customzoom.class,
                new Intent(app, customzoom.class).putExtra("path", shown)).setup().get();
        Drawable full = ((ImageView) zoom.findViewById(R.id.imageview)).getDrawable();
        assertEquals(40, full.getIntrinsicWidth());
    }

    @Test
    public void rotatesAPictureKeptWithoutTheVaultHeader() throws Exception {
        String path = hidePicture(app, "Plain", "p.jpg", 0xff00ff00);
        Preview preview = open("Plain", path);
        new VaultFileHelper().removeEncryptionHeader(app, new File(path), "", 1);
        preview.rotatenow(null);
        Drawable d = Preview.imagePreview.getDrawable();
        assertTrue(d.getIntrinsicHeight() > d.getIntrinsicWidth());
    }

    @Test
    public void rotatesTheShownPictureNotTheNextOne() throws Exception {
        hidePicture(app, "Turn", "u.jpg", 0xffff0000);
        String first = hidePicture(app, "Turn", "v.jpg", 0xff00ff00);
        Preview preview = open("Turn", first);
        preview.rotatenow(null);
        ImageView shown = null;
        for (int i = 0; i < preview.pager.getChildCount(); i++) {
            View page = preview.pager.getChildAt(i);
            if ((int) ReflectionHelpers.getField(page.getLayoutParams(), "position") == 0) {
                shown = page.findViewById(R.id.imagepreview);
            }
        }
        Drawable d = shown.getDrawable();
        assertTrue(d.getIntrinsicHeight() > d.getIntrinsicWidth());
    }

    @Test
    public void slideshowRunsWithTheTimeAndOrderPickedFromItsMenus() throws Exception {
        hidePicture(app, "Menus", "g.jpg", 0xffff00ff);
        String last = hidePicture(app, "Menus", "h.jpg", 0xff808080);
        Preview preview = open("Menus", last);
        preview.autoplay(null);
        AlertDialog slideshow = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView order = slideshow.findViewById(R.id.slideorder);
        order.performClick();
        pick("Shuffle");
        assertEquals("Shuffle", preview.sortOrder);
        order.performClick();
        pick("Sequence");
        TextView time = slideshow.findViewById(R.id.slidetime);
        time.performClick();
        pick("3 seconds");
        assertEquals("3 seconds", time.getText().toString().trim());
        slideshow.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, preview.pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, preview.pager.getCurrentItem());
        preview.onBackPressed();
    }

    @Test
    public void overflowMenuRenamesAndRemovesTheSyncedPictureFromTheCloud() throws Exception {
        String path = hidePicture(app, "Synced", "k.jpg", 0xff00ff00);
        String name = new File(path).getName();
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        db.execSQL("update filesinfo set ISDIN = 2 where encryptpath = ?", new Object[]{path});
        db.close();
        drive().files().create(new com.google.api.services.drive.model.File().setName(name).setParents(Collections.singletonList("appDataFolder")),
                new FileContent("image/jpeg", new File(path))).execute();
        Storage.getInstance(app).saveDefaultGoogleSignInAccount(GoogleSignInAccount.fromAccount(new Account("ann@example.com", "com.google")),
                GoogleSignInOptions.DEFAULT_SIGN_IN);
        Preview preview = open("Synced", path);
        View menu = preview.findViewById(R.id.popupbutton);

        menu.performClick();
        pick(app.getString(R.string.rename));
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.txtrename)).setText("lake");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, rows("name='lake.jpg' and encryptpath=?", path));

        menu.performClick();
        pick(app.getString(R.string.del_from_cloud));
        idle();
        assertEquals(app.getString(R.string.removee), ShadowToast.getTextOfLatestToast());
        assertEquals(0, remoteCount(name));
        assertEquals(1, rows("ISDIN=1 and encryptpath=?", path));
        menu.performClick();
        pick(app.getString(R.string.del_from_cloud));
        assertEquals(app.getString(R.string.not_found_in_cloud), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unhidesTheShownPictureWithoutTheVaultHeader() throws Exception {
        String path = hidePicture(app, "Unhide", "c.jpg", 0xff0000ff);
        Preview preview = open("Unhide", path);
        preview.unlockfiles(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        File out = new File(VaultFileHelper.unhideDirPath, "c.jpg");
        assertTrue(out.exists());
        assertNotNull(BitmapFactory.decodeFile(out.getPath()));
        assertEquals(0, rows("encryptpath=?", path));
    }

    @Test
    public void unhidingTheLastPictureToItsPlaceShowsThePictureBeforeIt() throws Exception {
        hidePicture(app, "Back", "m.jpg", 0xffff0000);
        String last = hidePicture(app, "Back", "n.jpg", 0xff00ff00);
        Preview preview = open("Back", last);
        preview.pager.setCurrentItem(1);
        preview.unlockfiles(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.linearLayout2).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, Preview.filePaths.size());
        assertEquals(0, preview.pager.getCurrentItem());
    }

    @Test
    public void tellsWhenTheHiddenFileIsGone() throws Exception {
        String path = hidePicture(app, "Gone", "d.jpg", 0xff000000);
        Preview preview = open("Gone", path);
        new File(path).delete();
        preview.unlockfiles(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.file_is_missing_to_unlock), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows("encryptpath=?", path));
        assertFalse(new File(VaultFileHelper.unhideDirPath, "d.jpg").exists());
    }

    @Test
    public void aTapRightAfterHidingTheButtonsBringsThemBack() throws Exception {
        String path = hidePicture(app, "Taps", "t.jpg", 0xff00ff00);
        Preview preview = open("Taps", path);
        View share = preview.findViewById(R.id.button_detail_share);
        Preview.viewMode = "hide";
        Preview.imagePreview.performClick();
        Preview.imagePreview.performClick();
        idle();
        assertEquals(View.VISIBLE, share.getVisibility());
    }
}
