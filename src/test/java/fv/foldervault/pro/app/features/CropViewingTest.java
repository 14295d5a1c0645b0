package fv.foldervault.pro.app.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import app.vault.util.VaultInitializer;
import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.Launch;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.gallery.SubGallery_new;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropViewingTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Launch.hostSetup(app);
        new VaultInitializer();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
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

    /** Starts the crop screen as Preview.edititem does, rotates once and presses crop, then a button of the question. */
    private CropActivity cropRotated(String folder, String path, int button) {
        Robolectric.buildActivity(SubGallery_new.class, new Intent(app, SubGallery_new.class).putExtra("title", folder)).setup();
        Intent intent = new Intent(app, CropActivity.class).putExtra("foldername", folder).putExtra("uri", path);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        idle();
        shadowOf(crop).clickMenuItem(R.id.crop_image_menu_rotate_right);
        shadowOf(crop).clickMenuItem(R.id.crop_image_menu_crop);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
        return crop;
    }

    private static Bitmap decodeVaultFile(Application app, String path) throws Exception {
        byte[] all;
        try (FileInputStream in = new FileInputStream(path)) {
            all = new byte[(int) new File(path).length()];
            int off = 0;
            while (off < all.length) {
                off += in.read(all, off, all.length - off);
            }
        }
        int header;
        try (java.io.InputStream in = app.getContentResolver().openInputStream(android.net.Uri.parse("android.resource://fv.foldervault.pro/drawable/enc_icon"))) {
            header = in.available();
        }
        byte[] image = Arrays.copyOfRange(all, header, all.length);
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    @Test
    public void savesTheRotatedCropAsANewHiddenPictureOfTheFolder() throws Exception {
        String path = PreviewViewingTest.hidePicture(app, "CropCopy", "wide.jpg", 0xff336699);
        CropActivity crop = cropRotated("CropCopy", path, AlertDialog.BUTTON_POSITIVE);

        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor c = db.rawQuery("select encryptpath from filesinfo where foldergroup=? and encryptpath<>?", new String[]{"CropCopy", path});
        assertEquals(1, c.getCount());
        c.moveToNext();
        String copy = c.getString(0);
        c.close();
        db.close();
        Bitmap saved = decodeVaultFile(app, copy);
        assertEquals(20, saved.getWidth());
        assertEquals(40, saved.getHeight());
        assertEquals(40, decodeVaultFile(app, path).getWidth());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void replacesTheHiddenPictureWithItsCrop() throws Exception {
        String path = PreviewViewingTest.hidePicture(app, "CropReplace", "wide.jpg", 0xff993366);
        CropActivity crop = cropRotated("CropReplace", path, AlertDialog.BUTTON_NEGATIVE);
        Bitmap replaced = decodeVaultFile(app, path);
        assertEquals(20, replaced.getWidth());
        assertEquals(40, replaced.getHeight());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(crop.isFinishing());
    }

    @Test
    public void aReplaceThatCannotBeWrittenKeepsThePlainPictureInAppStorage() throws Exception {
        File plain = new File(app.getFilesDir() + "/" + VaultFileHelper.userFolderName, "1700000000-12345678.jpg");
        plain.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff669933);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(plain)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        cropRotated("CropKeep", plain.getPath(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(plain.exists());
        assertEquals(40, BitmapFactory.decodeFile(plain.getPath()).getWidth());
    }
}
