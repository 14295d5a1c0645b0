package fv.foldervault.pro.app.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.vaultio.StorageUtils;
import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.LockScreen;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.tutorial.SdCard_Tutorial;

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
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StorageJobsTest {

    private Application app;
    private File card;

    @Before
    public void volumes() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        card = new File(ShadowEnvironment.addExternalDir("1234-5678").getPath());
        card.mkdirs();
        StorageUtils.reset();
    }

    private static void waitFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchesToTheSdCardThroughTheTreeGrantAndBackWhenTheCardGoes() throws Exception {
        assertEquals(card.getPath(), StorageUtils.getSdCardPaths(app)[0]);
        SharedPreferences cardPrefs = app.getSharedPreferences("CARD", 0);
        SharedPreferences sd = app.getSharedPreferences("SD", 0);
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);

        // without all-files access or a grant the card asks for the tree first
        choose_storage choose = Robolectric.buildActivity(choose_storage.class).setup().get();
        choose.findViewById(R.id.ex).performClick();
        assertEquals(app.getString(R.string.enable_per), ShadowToast.getTextOfLatestToast());
        assertEquals(SdCard_Tutorial.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());

        SdCard_Tutorial tutorial = Robolectric.buildActivity(SdCard_Tutorial.class).setup().get();
        for (int i = 0; i < 3; i++) {
            tutorial.findViewById(R.id.next).performClick();
        }
        Intent pick = shadowOf(tutorial).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        // the primary volume is not the card
        shadowOf(tutorial).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A")));
        assertFalse(sd.getBoolean("permission", false));
        assertEquals(app.getString(R.string.sel_sd_Card), ShadowToast.getTextOfLatestToast());
        tutorial = Robolectric.buildActivity(SdCard_Tutorial.class).setup().get();
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A");
        shadowOf(tutorial).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tree).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertTrue(sd.getBoolean("permission", false));
        assertEquals(tree.toString(), sd.getString("treeuri", ""));
        assertEquals(card.getPath(), cardPrefs.getString("oldsd", ""));
        assertTrue(tutorial.isFinishing());

        // with the grant the card becomes the vault's storage; internal takes it back
        choose.findViewById(R.id.ex).performClick();
        ok();
        assertEquals(card.getPath() + VaultFileHelper.hiddenDirSuffix, VaultFileHelper.getStorageDirPath());
        choose.findViewById(R.id.in).performClick();
        ok();
        assertEquals(VaultFileHelper.defaultHiddenDir, VaultFileHelper.getStorageDirPath());

        // the card taken out while chosen (Robolectric registers the manifest's receivers by action only, so no file: data): the receiver falls back to internal storage and asks for a new grant
        choose.findViewById(R.id.ex).performClick();
        ok();
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED));
        waitFor(500);
        assertEquals("", cardPrefs.getString("path", "x"));
        assertEquals("true", cardPrefs.getString("showalert", ""));
        assertEquals("notfound", cardPrefs.getString("cardfound", ""));
        assertFalse(sd.getBoolean("permission", true));
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
        waitFor(500);
        assertEquals("found", cardPrefs.getString("cardfound", ""));
    }

    @Test
    public void internalStorageChosenStaysChosenWhenTheScreenOpensAgain() throws Exception {
        choose_storage choose = Robolectric.buildActivity(choose_storage.class).setup().get();
        choose.findViewById(R.id.in).performClick();
        ok();
        choose = Robolectric.buildActivity(choose_storage.class).setup().get();
        assertEquals(VaultFileHelper.defaultHiddenDir, VaultFileHelper.getStorageDirPath());
        assertEquals(app.getString(R.string.selected), ((TextView) choose.findViewById(R.id.in)).getText().toString());
    }

    @Test
    public void reportsCountsAndSizesManagesSpaceAndShowsTheVaultPlace() throws Exception {
        File vault = new File(Environment.getExternalStorageDirectory() + VaultFileHelper.hiddenDirSuffix);
        vault.mkdirs();
        new FileOutputStream(new File(vault, ".nomedia")).close();
        for (String name : new String[]{"1-1.lj", "2-2.lp"}) {
            FileOutputStream out = new FileOutputStream(new File(vault, name));
            out.write(new byte[name.equals("1-1.lj") ? 1024 : 2048]);
            out.close();
        }
        Detail_Report report = Robolectric.buildActivity(Detail_Report.class).setup().get();
        waitFor(500);
        assertEquals("2", ((TextView) report.findViewById(R.id.dc)).getText().toString());
        assertEquals("3.0 KB", ((TextView) report.findViewById(R.id.dm)).getText().toString());
        assertEquals(card.getPath() + VaultFileHelper.hiddenDirSuffix, ((TextView) report.findViewById(R.id.sdloc)).getText().toString());

        // the manifest's manage-space screen: refused before sign-up, else it locks the app first
        ManageSpace manage = Robolectric.buildActivity(ManageSpace.class).setup().get();
        assertTrue(manage.isFinishing());
        assertEquals(app.getString(R.string.signup), ShadowToast.getTextOfLatestToast());
        app.getSharedPreferences("SIGNUP", 0).edit().putBoolean("signup", true).commit();
        manage = Robolectric.buildActivity(ManageSpace.class).setup().get();
        assertEquals(LockScreen.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
        assertEquals("yes", app.getSharedPreferences("Managespace", 0).getString("managetest", ""));

        App_Information info = Robolectric.buildActivity(App_Information.class).setup().get();
        assertEquals(vault.getPath(), ((TextView) info.findViewById(R.id.textView41)).getText().toString());
        app.getSharedPreferences("CARD", 0).edit().putString("storage", "app_storage_icon").commit();
        info = Robolectric.buildActivity(App_Information.class).setup().get();
        assertEquals(app.getFilesDir().getPath(), ((TextView) info.findViewById(R.id.textView41)).getText().toString());
        assertEquals(app.getString(R.string.ti_2), ((TextView) info.findViewById(R.id.devicestorage)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.needhelp).getVisibility());
    }
}
