/*
 * Browses folders on device storage, starting at the "path" intent extra, and lists each level in
 * a ListView through FileListAdapter. Opening a subfolder goes through LoadFolderTask, which sets
 * currentPath, marks the screen as inside a subfolder and relabels the header and lock button.
 * Back navigation walks currentPath up with File.getParent until it reaches the starting path,
 * then closes. selectfolder refuses the starting folder and otherwise counts non-empty files and
 * their bytes in the background. onActivityResult handles a document-tree pick by filling the
 * static item lists with the picked folder's files.
 */
package fv.foldervault.pro.app.features;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.gallery.DeviceVersion;
import app.vaultio.StorageUtils;
import app.vaultio.VaultFileHelper;
import app.adapters.FileListAdapter;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.theming.Theme;

import java.io.File;
import java.util.ArrayList;

import toast.ToastHelper;

import androidx.documentfile.provider.DocumentFile;

public class Decrypt_Folder_lock extends AppCompatActivity {
    ListView folderView;
    TextView headerText;
    ArrayList<String> itemNameList = new ArrayList<String>();
    RelativeLayout barLayout;
    Button lockButton;
    /**
     * Number of non-empty files found by selectfolder and countFolderContents; selectfolder resets
     * it to zero before each count.
     */
    int fileCount = 0;
    SharedPreferences preferences;
    private int maxItems = 10;
    /**
     * These static lists are filled together in onActivityResult, one entry per picked file, so
     * index i in each list refers to the same document; itemPaths holds the MIME type from
     * getType, not a path.
     */
    public static ArrayList<String> itemNames = new ArrayList<String>();
    private int selectedCount = 0;
    public static ArrayList<Uri> itemUris = new ArrayList<Uri>();
    private int itemCounter = 0;
    public static ArrayList<String> itemPaths = new ArrayList<String>();
    public static ArrayList<Long> itemSizes = new ArrayList<Long>();
    /**
     * Stays false until LoadFolderTask has shown a folder; while false, back closes the screen
     * instead of moving up.
     */
    boolean inSubfolder = false;
    private int folderCount;
    /**
     * Sum of the byte lengths of the counted files; a long keeps large trees from overflowing.
     */
    private long totalSize = 0;
    public static ArrayList<DocumentFile> itemDocuments = new ArrayList<DocumentFile>();
    TextView sizeText;
    private DocumentFile selectedDocument;
    ProgressDialog progressDialog;
    TextView emptyText;
    /**
     * currentPath is the folder being listed and moves with navigation, while rootPath keeps the
     * starting "path" extra; both are static, so each onCreate overwrites them for every user of
     * the class.
     */
    public static String currentPath, rootPath;
    /**
     * Replaced in onCreate by the "type" extra; the value "single" makes selectfolder count only
     * files directly inside the folder.
     */
    public static String actionType = "single";
    /**
     * Set in onCreate and passed as the context for every toast in this class.
     */
    public static Decrypt_Folder_lock instance;

    /**
     * True only when the tree comes from the external storage provider, its tree document id ends
     * with ":" (a volume root with no path after the volume), and the volume is not primary; for
     * example "primary:" ends with ":" but is excluded by the last check.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean isSecondaryStorageRoot(Uri treeUri) {
        return isExternalStorageDocument(treeUri)
                && DocumentsContract.getTreeDocumentId(treeUri).endsWith(":")
                && !isPrimaryStorageDocument(treeUri);
    }

    /**
     * Walks path recursively, adding each non-empty file to fileCount and totalSize and each
     * subdirectory to folderCount; if listFiles returns null the loop throws and the catch skips
     * that directory without counting it.
     */
    private void countFolderContents(String path, int count) {


        File f = new File(path);
        File[] files = f.listFiles();

        try {
            for (int j = 0; j < files.length; j++) {

                if (files[j].isFile()) {
                    // Zero-length files are neither counted nor added to the size.
                    if (files[j].length() != 0) {
                        fileCount++;
                        totalSize += files[j].length();
                    }
                } else {

                    folderCount++;

                    // Deeper levels add to the same fields, so callers must zero them before the
                    // walk, as selectfolder does.
                    countFolderContents(files[j].getPath(), fileCount);
                }
            }
        } catch (Exception ignored) {

        }
    }


    /**
     * Loading happens in LoadFolderTask; the listing itself is posted back to the main thread.
     */
    public void openFolder(String path) {

        LoadFolderTask task = new LoadFolderTask(this, path);
        task.execute();

    }


    /**
     * Moves one level up per press and closes once the starting folder is reached; for example
     * starting at /storage/emulated/0 and now in .../A/B, the first back shows A, the second
     * returns to the start with the "Storage" extra as header, the third closes.
     */
    @Override
    public void onBackPressed() {
        // Hidden on every back step; moving up does not recheck whether the parent folder is
        // empty.
        emptyText.setVisibility(View.GONE);
        if (!inSubfolder) {
            finish();
        } else {
            if (currentPath.equals(getIntent().getStringExtra("path"))) {
                finish();
            } else {
                if (inSubfolder) {
                    currentPath = new File(currentPath).getParent();
                    if (currentPath.equals(getIntent().getStringExtra("path"))) {
                        headerText.setText(getIntent().getStringExtra("Storage"));
                    } else {
                        headerText.setText(new File(currentPath).getName());
                    }
                    lockButton.setText("" + getString(R.string.lock) + " " + "\"" + new File(currentPath).getName() + "\" " + "" + getString(R.string.folders));
                    // A new adapter lists the parent folder and reuses the activity's progress
                    // dialog.
                    folderView.setAdapter(new FileListAdapter(getApplicationContext(), currentPath, progressDialog, Decrypt_Folder_lock.this));
                }
            }
        }
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        // Authority of Android's external storage documents provider.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isPrimaryStorageDocument(Uri uri) {
        // The primary volume is recognised by "primary" anywhere in the tree document id.
        return isExternalStorageDocument(uri) && DocumentsContract.getTreeDocumentId(uri).contains("primary");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        super.onActivityResult(requestCode, resultCode, resultData);

        // Only request code 10 with RESULT_OK is handled; any other result, including a cancelled
        // pick, goes through onBackPressed, which either closes the screen or steps up a level.
        if (requestCode == 10 && resultCode == RESULT_OK) {

            Uri treeUri = resultData.getData();

            selectedDocument = DocumentFile.fromTreeUri(this, treeUri);

            // Picking the whole root of a secondary volume is refused with a toast and the screen
            // closes before any list is touched.
            if (isSecondaryStorageRoot(treeUri)) {
                new ToastHelper().show("" + getString(R.string.dont_external), Decrypt_Folder_lock.instance);
                finish();
                return;
            }


            // The root of primary storage is refused the same way, recognised by comparing the
            // full document URI string.
            if ((selectedDocument.getUri() + "").equals("content://com.android.externalstorage.documents/tree/primary%3A/document/primary%3A")) {
                new ToastHelper().show("" + getString(R.string.dont_internal), Decrypt_Folder_lock.instance);
                finish();
                return;
            }
            // The shared lists are emptied first so they only describe this pick.
            selectedCount = 0;
            itemNames.clear();
            itemUris.clear();
            itemPaths.clear();
            itemSizes.clear();
            itemDocuments.clear();

            StorageUtils.reset();

            StorageUtils.initStorage(getApplicationContext());


            DocumentFile[] documentFiles = selectedDocument.listFiles();

            for (DocumentFile document : documentFiles) {


                // Only direct file children are collected; subfolders of the picked tree are
                // skipped, not walked.
                if (!document.isDirectory()) {
                    selectedCount++;
                    itemNames.add(document.getName());
                    itemUris.add(document.getUri());
                    itemPaths.add(document.getType());
                    itemSizes.add(document.length());
                    itemDocuments.add(document);
                }


            }

            // A pick with no files shows a toast and goes back, leaving the lists empty.
            if (selectedCount == 0) {
                new ToastHelper().show("" + getString(R.string.sel_empty), Decrypt_Folder_lock.instance);
                onBackPressed();
                return;
            }

            folderView = findViewById(R.id.folderview);

            // After a pick, currentPath points at the external storage root rather than at the
            // picked tree.
            currentPath = String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath());


            // The count and size shown come from FileListAdapter's static names and totalSize, not
            // from the lists built above; for example a folder "Photos" yields a header like
            // "Photos (12 Files)".
            headerText.setText("" + selectedDocument.getName() + " (" + FileListAdapter.names.size() + " " + "Files" + ")");

            String fileSize = VaultFileHelper.formatFileSize(FileListAdapter.totalSize);
            // A formatted size of "0" gets a unit, so the label reads "0 bytes".
            if (fileSize.equals("0")) {
                fileSize = "0 " + "bytes";
            }

            sizeText.setText("" + fileSize);

        } else {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigureApp configureApp = new ConfigureApp();
        String language = ConfigureApp.language;

        VaultFileHelper.readLoadPref(getApplicationContext(), language);
        setTheme(R.style.Theme_Document);

        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            setTheme(R.style.Theme_Document_Translucent);
        }
        VaultFileHelper.applyWindowTheme(this, getDelegate());
        setContentView(R.layout.decryptfolderlock);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        barLayout = findViewById(R.id.barlayout);
        headerText = findViewById(R.id.textView7);
        sizeText = findViewById(R.id.textView8);
        emptyText = findViewById(R.id.empty);
        lockButton = findViewById(R.id.lockbtn);
        actionType = getIntent().getStringExtra("type");
        preferences = getSharedPreferences(getString(R.string.dash_preference), 0);
        instance = Decrypt_Folder_lock.this;
        int colorCode = Theme.getActionBarColor(getApplicationContext());
        barLayout.setBackgroundColor(colorCode);
        lockButton.setBackgroundColor(colorCode);
        folderView = findViewById(R.id.folderview);

        currentPath = getIntent().getStringExtra("path");
        // Both start from the same extra; only currentPath changes while navigating.
        rootPath = getIntent().getStringExtra("path");

        folderView.setAdapter(new FileListAdapter(getApplicationContext(), getIntent().getStringExtra("path"), progressDialog, Decrypt_Folder_lock.this));

        // Item clicks here only play a one-second fade from 30% to full opacity as feedback.
        folderView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Animation anim = new AlphaAnimation(0.3f, 1.0f);
                anim.setDuration(1000);
                view.startAnimation(anim);
            }
        });

        // Header and button use the last path component, for example "DCIM" for
        // /storage/emulated/0/DCIM.
        headerText.setText(new File(currentPath).getName());
        lockButton.setText("" + getString(R.string.lock) + " " + "\"" + new File(currentPath).getName() + "\" " + "" + getString(R.string.folders));
    }


    public void backtohome(View view) {
        finish();
    }

    public void backtobefore(View view) {
        onBackPressed();
    }

    /**
     * Refuses the starting folder with a warning; otherwise counts what the current folder holds
     * and shows a toast when it has no non-empty file.
     */
    public void selectfolder(View view) {


        if (currentPath.equals(getIntent().getStringExtra("path"))) {
            new ToastHelper().show(getString(R.string.root_warning), Decrypt_Folder_lock.instance);
            return;
        }


        // The listing is taken on the main thread before the task starts, and the background loop
        // reads this snapshot.
        final File[] folders = new File(currentPath).listFiles();


        // Counters are reset so repeated taps do not add to earlier totals.
        fileCount = 0;
        totalSize = 0;
        folderCount = 0;
        new AsyncTask<Void, Void, Void>() {

            ProgressDialog dialog;

            @Override
            protected void onPreExecute() {

                super.onPreExecute();
                dialog = new ProgressDialog(Decrypt_Folder_lock.this);
                dialog.setCancelable(false);
                dialog.setMessage("" + getString(R.string.please_wait));
                dialog.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Top-level non-empty files are always counted, subfolders only when actionType is
                // not "single"; for example two files of 1 KB and 3 KB, one empty file and a
                // subfolder holding a 2 KB file give 2 files and 4096 bytes in "single" mode, else
                // 3 files, 6144 bytes and folderCount 1.
                for (int i = 0; i < folders.length; i++) {

                    if (folders[i].isFile()) {
                        if (folders[i].length() != 0) {
                            ++fileCount;
                            totalSize += folders[i].length();
                        }
                    } else {
                        if (!Decrypt_Folder_lock.actionType.equals("single")) {
                            folderCount++;
                            countFolderContents(folders[i].getPath(), fileCount);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try {
                    // If dismissing throws, the catch also skips the empty-folder toast.
                    dialog.dismiss();

                    if (fileCount == 0) {
                        new ToastHelper().show(getString(R.string.fempty), Decrypt_Folder_lock.instance);
                    }

                } catch (Exception e) {
                }


            }
        }.execute();

    }

    /**
     * Shows its own progress dialog, then from doInBackground posts ShowFolderRunnable to the main
     * thread, where the actual listing and view updates run.
     */
    private class LoadFolderTask extends AsyncTask<Void, Void, Void> {

        final Decrypt_Folder_lock activity;
        final String folderPath;
        /**
         * This dialog belongs to the task; inside the nested runnables the name refers to it, not
         * to the activity's field, so it is the one handed to the adapter.
         */
        ProgressDialog progressDialog;

        LoadFolderTask(Decrypt_Folder_lock activity, String folderPath) {
            this.activity = activity;
            this.folderPath = folderPath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.loading));
            progressDialog.setCancelable(false);
            try {
                // Showing is wrapped so a failure to show, such as a window that is gone, does not
                // stop the task.
                progressDialog.show();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The catch only covers posting the runnable; errors during listing are caught
                // inside ShowFolderRunnable itself.
                activity.runOnUiThread(new ShowFolderRunnable(this));
            } catch (Exception e) {
                activity.runOnUiThread(new ShowErrorRunnable(this, e));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }

        private class ShowFolderRunnable implements Runnable {
            final LoadFolderTask task;

            ShowFolderRunnable(LoadFolderTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                try {
                    File dir = new File(folderPath);
                    File[] files = dir.listFiles();

                    // The empty message follows the entry count; if listFiles returns null, length
                    // throws and the error is reported below.
                    if (files.length == 0) {
                        activity.emptyText.setVisibility(View.VISIBLE);
                    } else {
                        activity.emptyText.setVisibility(View.GONE);
                    }

                    // Setting currentPath and inSubfolder here is what lets onBackPressed walk
                    // back up from this folder.
                    currentPath = folderPath;
                    inSubfolder = true;


                    headerText.setText("" + new File(currentPath).getName());
                    lockButton.setText("" + activity.getString(R.string.lock) + " " + "\"" + new File(currentPath).getName() + "\" " + "" + activity.getString(R.string.folders));
                    FileListAdapter adapter = new FileListAdapter(activity.getApplicationContext(), folderPath, progressDialog, activity);
                    folderView.setAdapter(adapter);


                } catch (Exception e) {
                    // Called directly because this code already runs on the main thread.
                    new ShowErrorRunnable(task, e).run();
                }
            }
        }

        private class ShowErrorRunnable implements Runnable {
            final LoadFolderTask task;
            final Exception error;

            ShowErrorRunnable(LoadFolderTask task, Exception error) {
                this.task = task;
                this.error = error;
            }

            @Override
            public void run() {
                // The toast shows the exception text followed by the cannot-open message.
                new ToastHelper().show(error.toString() + " " + activity.getString(R.string.cant_open_fol), Decrypt_Folder_lock.instance);
            }
        }
    }
}
