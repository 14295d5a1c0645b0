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
import android.content.DialogInterface;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import app.gallery.BrowserFragment;
import app.gallery.VaultGalleryFragment;
import app.settings.MoreFragment;
import app.settings.SettingsFragment;
import app.vaultio.VaultFileHelper;
import fileops.FileOps;
import fv.foldervault.pro.Purchase.Signin;
import fv.foldervault.pro.Purchase.account_detail;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.features.googleSync;
import fv.foldervault.pro.app.recyclebin.RecycleBin;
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

    /** Shows the tab's fragment, made once and kept while the gallery lives (SettingsFragment closes the gallery when destroyed). */
    private void showTab(int itemId) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment shown : manager.getFragments()) {
            transaction.hide(shown);
        }
        Fragment fragment = manager.findFragmentByTag("tab" + itemId);
        if (fragment != null) {
            transaction.show(fragment);
        } else {
            if (itemId == R.id.gallery_tab_browser) {
                fragment = BrowserFragment.newInstance(1);
            } else if (itemId == R.id.gallery_tab_settings) {
                fragment = SettingsFragment.newInstance(2);
            } else if (itemId == R.id.gallery_tab_more) {
                fragment = MoreFragment.newInstance(3);
            } else {
                fragment = VaultGalleryFragment.newInstance(0);
            }
            transaction.add(R.id.gallery_container, fragment, "tab" + itemId);
        }
        setTitle(navigation.getMenu().findItem(itemId).getTitle());
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        if (navigation.getSelectedItemId() != R.id.gallery_tab_vault) {
            navigation.setSelectedItemId(R.id.gallery_tab_vault);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gallery, menu);
        return true;
    }

    /** The folder items show on the vault tab only; each tab's fragment shows or hides the rest. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean vault = navigation.getSelectedItemId() == R.id.gallery_tab_vault;
        menu.findItem(R.id.gal_grid).setVisible(vault);
        menu.findItem(R.id.gal_list).setVisible(vault);
        menu.findItem(R.id.sort).setVisible(vault);
        menu.findItem(R.id.csort).setVisible(vault);
        menu.findItem(R.id.help).setVisible(false);
        menu.findItem(R.id.user).setVisible(false);
        menu.findItem(R.id.newfolder).setVisible(vault);
        menu.findItem(R.id.empty).setVisible(vault);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.newfolder) {
            showNewFolderDialog();
        } else if (id == R.id.empty) {
            startActivity(new Intent(this, RecycleBin.class));
        } else if (id == R.id.user) {
            if (getSharedPreferences("flowconfig", MODE_PRIVATE).getString("flow1", "").equals("")) {
                startActivity(new Intent(this, Signin.class));
            } else {
                startActivity(new Intent(this, account_detail.class));
            }
        } else if (id == R.id.action_rate) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (Exception e) {
                new ToastHelper().show(getString(R.string.no_Act_fou), this);
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** Asks for a name and adds an empty folder at the end of the gallery; the rename dialog's checks refuse a name. */
    public void showNewFolderDialog() {
        View popupView = getLayoutInflater().inflate(R.layout.newfolder_alert, null);
        final EditText editText = (EditText) popupView.findViewById(R.id.txtrename);
        editText.setHint("Folder name(1-15)");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.new_folder));
        builder.setView(popupView);
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.ok), null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = editText.getText().toString().trim();
                if (name.equals("")) {
                    editText.setError(getString(R.string.cant_rename_hint));
                    return;
                }
                if (Pattern.compile("[\\\\/:*?'\"<>|]").matcher(name).find()) {
                    editText.setError(getString(R.string.txtname_error));
                    return;
                }
                SQLiteDatabase db = VaultFileHelper.openDatabaseOrRestart(Gallery.this, getApplicationContext());
                Cursor cursor = db.rawQuery("select * from " + VaultFileHelper.getFakePingTable(), null);
                boolean duplicate = false;
                while (cursor.moveToNext()) {
                    if (name.equalsIgnoreCase(cursor.getString(0))) {
                        duplicate = true;
                    }
                }
                int last = cursor.getCount();
                cursor.close();
                if (duplicate) {
                    db.close();
                    editText.setError(getString(R.string.folder_name_already_exists));
                    return;
                }
                StringBuilder encryptName = new StringBuilder();
                Random random = new Random();
                for (int i = 0; i < 8; i++) {
                    encryptName.append(1 + random.nextInt(9));
                }
                db.execSQL("INSERT INTO " + VaultFileHelper.getFakePingTable() + " VALUES(?,?,'empty','empty','empty','0','none','0','empty','1',?,'MAIN','0')",
                        new Object[]{name, encryptName.toString(), last});
                db.close();
                dialog.dismiss();
                new ToastHelper().show(getString(R.string.folder_created), Gallery.this);
                startActivity(new Intent(Gallery.this, Gallery.class));
                finish();
                overridePendingTransition(0, 0);
            }
        });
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
