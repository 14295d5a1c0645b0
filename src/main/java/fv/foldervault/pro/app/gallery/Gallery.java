/*
 * The vault's home after unlock: four tabs (the folders, the browser and feature cards, the
 * settings and "more") under a bottom navigation bar. The folder adapters reach it through
 * Gallery.instance to export a folder's files (to the export folder or back to where they came
 * from) and to send a folder to the Google Drive sync screen.
 */
package fv.foldervault.pro.app.gallery;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.gallery.BrowserFragment;
import app.gallery.VaultGalleryFragment;
import app.settings.MoreFragment;
import app.settings.SettingsFragment;
import app.vaultio.VaultFileHelper;
import fileops.FileOps;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.features.googleSync;
import fv.foldervault.pro.app.theming.Theme;
import toast.ToastHelper;

public class Gallery extends AppCompatActivity {

    /** The gallery on show, for the folder adapters. */
    public static Gallery instance;
    /** Folder the last folder action was chosen for. */
    public String selectedFolder;

    private BottomNavigationView navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        VaultFileHelper.readLoadPref(getApplicationContext(), fv.foldervault.pro.app.ConfigureApp.language);
        setContentView(R.layout.activity_gallery);
        int color = Theme.getActionBarColor(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        }
        getWindow().setStatusBarColor(color);

        navigation = (BottomNavigationView) findViewById(R.id.gallery_navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                showTab(item.getItemId());
                return true;
            }
        });
        if (savedInstanceState == null) {
            // Theme and Theme1 come back here with starttab "theme": the colour is set in Settings.
            if ("theme".equals(getIntent().getStringExtra("starttab"))) {
                navigation.setSelectedItemId(R.id.gallery_tab_settings);
            } else {
                navigation.setSelectedItemId(R.id.gallery_tab_vault);
            }
        }
    }

    private void showTab(int itemId) {
        Fragment fragment;
        if (itemId == R.id.gallery_tab_browser) {
            fragment = BrowserFragment.newInstance(1);
        } else if (itemId == R.id.gallery_tab_settings) {
            fragment = SettingsFragment.newInstance(2);
        } else if (itemId == R.id.gallery_tab_more) {
            fragment = MoreFragment.newInstance(3);
        } else {
            fragment = VaultGalleryFragment.newInstance(0);
        }
        setTitle(navigation.getMenu().findItem(itemId).getTitle());
        getSupportFragmentManager().beginTransaction().replace(R.id.gallery_container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (navigation.getSelectedItemId() != R.id.gallery_tab_vault) {
            navigation.setSelectedItemId(R.id.gallery_tab_vault);
        } else {
            super.onBackPressed();
        }
    }

    /** Copies the selected folder's files, readable again, to the export folder. */
    public void exportFolder() {
        new FolderExportTask(selectedFolder, false).execute();
    }

    /** Copies the selected folder's files, readable again, back to the paths they were hidden from. */
    public void exportOriginal() {
        new FolderExportTask(selectedFolder, true).execute();
    }

    /** Opens the Drive sync screen with every file of the folder queued for upload. */
    public void syncFolder(String name) {
        ArrayList<String> filePaths = new ArrayList<>();
        ArrayList<String> mimeTypes = new ArrayList<>();
        ArrayList<String> folders = new ArrayList<>();
        ArrayList<String> fileNames = new ArrayList<>();
        long totalSize = 0;
        SQLiteDatabase db = VaultFileHelper.openDatabaseOrRestart(this, getApplicationContext());
        Cursor c = db.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where foldergroup = ? and recycle = '0'", new String[]{name});
        while (c.moveToNext()) {
            filePaths.add(c.getString(4));
            folders.add(c.getString(7));
            if (c.getString(6) == null || c.getString(6).equals("null")) {
                mimeTypes.add("application/octet-stream");
            } else {
                mimeTypes.add(c.getString(6));
            }
            fileNames.add(c.getString(1));
            totalSize += c.getLong(8);
        }
        c.close();
        db.close();
        if (filePaths.isEmpty()) {
            new ToastHelper().show(getString(R.string.act_folder_empty), this);
            return;
        }
        startActivity(new Intent(getApplicationContext(), googleSync.class)
                .putExtra("mode", "1")
                .putStringArrayListExtra("filepath", filePaths)
                .putStringArrayListExtra("filemimetype", mimeTypes)
                .putStringArrayListExtra("folders", folders)
                .putExtra("filesize", totalSize)
                .putStringArrayListExtra("filenames", fileNames));
    }

    /** Opens the app picked from the chooser list with the chooser's intent. */
    public void openFileChooser(List<ResolveInfo> resInfo, Intent intent, AlertDialog dialog, String packageName, String pickerType) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
        Intent chosen = new Intent(intent);
        chosen.setPackage(packageName);
        try {
            startActivity(chosen);
        } catch (Exception e) {
            new ToastHelper().show(getString(R.string.unable_to_open), this);
        }
    }

    /** Copies each non-recycled file of a folder out of the vault, removing the image header. */
    class FolderExportTask extends AsyncTask<Void, Integer, Integer> {
        final String folder;
        final boolean original;
        ProgressDialog progressDialog;

        FolderExportTask(String folder, boolean original) {
            this.folder = folder;
            this.original = original;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Gallery.this);
            progressDialog.setTitle(getString(R.string.export));
            progressDialog.setMessage(folder);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            int done = 0;
            Context context = getApplicationContext();
            SQLiteDatabase db = VaultFileHelper.openDatabase();
            Cursor c = db.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where foldergroup = ? and recycle = '0'", new String[]{folder});
            while (c.moveToNext()) {
                String name = c.getString(1);
                File source = new File(c.getString(4));
                String category = c.getString(6);
                if (!source.exists()) {
                    continue;
                }
                File target = original ? new File(c.getString(3)) : new File(VaultFileHelper.exportDirPath + "/" + folder + "/" + name);
                File dir = target.getParentFile();
                String base = target.getName();
                String extension = "";
                if (base.lastIndexOf(".") > 0) {
                    extension = base.substring(base.lastIndexOf("."));
                    base = base.substring(0, base.lastIndexOf("."));
                }
                int suffix = 1;
                while (target.exists()) {
                    target = new File(dir, base + "_" + suffix + extension);
                    suffix++;
                }
                try {
                    dir.mkdirs();
                    FileOps.copyFile(source, target);
                    if (category != null && category.startsWith("ima")) {
                        new VaultFileHelper().removeEncryptionHeader(context, target, source.getName(), 1);
                    }
                    MediaScannerConnection.scanFile(context, new String[]{target.getPath()}, null, null);
                    done++;
                } catch (Exception e) {
                    Log.e("Gallery", "export " + name, e);
                }
            }
            c.close();
            db.close();
            return done;
        }

        @Override
        protected void onPostExecute(Integer done) {
            super.onPostExecute(done);
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            new ToastHelper().show(getString(R.string.act_exported, done), Gallery.this);
        }
    }
}
