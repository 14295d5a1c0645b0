/*
 * Lets the user browse from a starting folder and move the files of the current folder into the
 * app's vault, recording each one in the app's database. Locking runs as a chain of calls:
 * selectfolder counts the files in the background, showConfirmDialog asks for confirmation,
 * prepareLocking collects the paths and checks free space, and LockFilesTask moves the files and
 * reports the outcome. These steps share activity fields: fileCount, totalBytes and folderCount
 * from the count, filePaths, totalSize and externalFlag from collection, and the progress index
 * read by the task. onActivityResult separately handles a document-tree pick and fills the static
 * selected* lists from that tree's files.
 */
package fv.foldervault.pro.app.features;

import app.gallery.DeviceVersion;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.gallery.SubGallery_new;
import fv.foldervault.pro.app.theming.Theme;
import fv.foldervault.pro.app.tutorial.SdCard_Tutorial;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import app.adapters.FolderListAdapter;
import app.vaultio.StorageUtils;
import app.vaultio.VaultFileHelper;
import app.vault.util.FileExtensions;
import helpers.MediaIndexer;
import toast.ToastHelper;
import fileops.FileOps;
import mime.MimeDetector;

/**
 * Activity behind the folderlock layout. Several fields are public static, so they stay reachable
 * from other classes and outlive any one instance of this screen.
 */
public class Folder_lock extends AppCompatActivity {

    /**
     * Absolute paths queued for locking, filled by prepareLocking and collectFiles and read by
     * LockFilesTask by index. The list is only added to in this class, never cleared.
     */
    ArrayList<String> filePaths=new ArrayList<String>();
    /**
     * Folder currently shown. It starts as the "path" extra, and onBackPressed and
     * onActivityResult move it.
     */
    public static String currentPath;
    /**
     * Sum in bytes of the lengths of every path in filePaths. It is compared against free space on
     * the card in prepareLocking.
     */
    private long totalSize;
    /**
     * Set to 1 when any queued path lies under the primary external storage directory. It picks
     * which space checks apply before locking.
     */
    private int externalFlag;
    int fileCount = 0;
    /**
     * Tree picked through the document UI, set in onActivityResult.
     */
    private DocumentFile documentFile;
    /**
     * Horizontal progress dialog created in LockFilesTask.onPreExecute and dismissed in its
     * onPostExecute.
     */
    private ProgressDialog lockDialog;
    private int maxFiles = 10;
    private int selectedCount = 0;
    /**
     * Index into filePaths of the next file LockFilesTask handles. It lives on the activity and is
     * never reset, so a second task continues from the index the first one reached.
     */
    private int progress = 0;
    /**
     * The next five lists run in parallel: index i in each describes the same document found by
     * onActivityResult.
     */
    public static ArrayList<String> selectedNames = new ArrayList<String>();
    public static ArrayList<Uri> selectedUris= new ArrayList<Uri>();
    public static ArrayList<String> selectedPaths= new ArrayList<String>();
    public static ArrayList<Long> selectedSizes= new ArrayList<Long>();
    public static ArrayList<DocumentFile> selectedFiles= new ArrayList<DocumentFile>();
    public static String rootPath;
    /**
     * The title, size and empty-state views from the folderlock layout.
     */
    TextView titleView,sizeView,emptyView;
    ListView folderView;
    ProgressDialog loadingDialog;
    /**
     * When false, onBackPressed finishes at once instead of moving to the parent folder.
     */
    boolean inSubfolder = false;
    Button lockButton;
    RelativeLayout barLayout;
    /**
     * Most recent instance, set in onCreate and used as the toast context.
     */
    public static Folder_lock instance;
    SharedPreferences prefs;
    /**
     * Value of the "type" extra. When it is "single", the count and the collection skip subfolders
     * and only direct files are locked.
     */
    public static String lockType = "";
    /**
     * Byte total added up by selectfolder and countFiles and shown in the confirmation dialog.
     */
    private long totalBytes = 0;
    /**
     * Number of subfolders met while counting. It is only shown when lockType is not "single".
     */
    private int folderCount;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Language and theme are applied before setContentView, because a theme set after the
        // views are inflated does not restyle them.
        super.onCreate(savedInstanceState);

        VaultFileHelper.readLoadPref(
                getApplicationContext(), new ConfigureApp().language
        );
        setTheme(R.style.Theme_Document);
        // Devices that can draw system bar backgrounds get that window flag. Otherwise, where
        // translucent bars are supported, the translucent theme variant is used.
        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            setTheme(R.style.Theme_Document_Translucent);
        }
        VaultFileHelper.applyWindowTheme(this, getDelegate());
        setContentView(R.layout.folderlock);
        // Non-cancelable loading dialog handed to FolderListAdapter, which decides when to show
        // it.
        loadingDialog = new ProgressDialog(Folder_lock.this);
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.setCancelable(false);
        barLayout = (RelativeLayout) findViewById(R.id.barlayout);
        titleView = (TextView) findViewById(R.id.textView7);
        sizeView = (TextView) findViewById(R.id.textView8);
        emptyView = (TextView) findViewById(R.id.empty);
        lockButton = (Button) findViewById(R.id.lockbtn);
        lockType = getIntent().getStringExtra("type");
        // Preferences named by the dash_preference string, kept in private mode.
        prefs = getSharedPreferences(
                getString(R.string.dash_preference), Context.MODE_PRIVATE);
        instance = Folder_lock.this;
        barLayout.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        lockButton.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        folderView = (ListView) findViewById(R.id.folderview);
        // currentPath and rootPath both start at the launching path. selectfolder later compares
        // currentPath against that extra to refuse locking the starting folder itself.
        currentPath = getIntent().getStringExtra("path");
        rootPath = getIntent().getStringExtra("path");
        // The adapter lists the starting path.
        folderView.setAdapter(new FolderListAdapter(getApplicationContext(), getIntent().getStringExtra("path"), loadingDialog));
        // Clicking a row only plays a feedback animation, fading the row from 30% to full opacity
        // over 1000 ms; it does not navigate.
        folderView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Animation anim = new AlphaAnimation(0.3f, 1.0f);
                anim.setDuration(1000);
                view.startAnimation(anim);
            }
        });
        titleView.setText(new File(currentPath).getName());
        // For example, with currentPath ending in "Camera" the button reads: lock "Camera"
        // followed by the folders string.
        lockButton.setText(getString(R.string.lock) + " \""+new File(currentPath).getName()+"\" "+getString(R.string.folders));

    }


    /**
     * Counts the files of the current folder and asks for confirmation before locking.
     */
    public void selectfolder(View view) {
        // Locking is refused while the user still stands on the launching folder, so only a folder
        // below it can be locked.
        if (currentPath.equals(getIntent().getStringExtra("path"))) {
            new ToastHelper().show(getString(R.string.root_warning), instance);
        } else {
            // The listing is taken on the main thread, and the counters are reset before the
            // background count starts adding to them.
            final File[] f = new File(currentPath).listFiles();
            fileCount = 0;
            totalBytes = 0;
            folderCount = 0;
            new AsyncTask<Void, Void, Void>() {
                ProgressDialog progressDialog;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // A non-cancelable wait dialog blocks the screen while the tree is counted.
                    progressDialog = new ProgressDialog(Folder_lock.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("" + Folder_lock.this.getString(R.string.please_wait));
                    progressDialog.show();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // Only files with non-zero length are counted. Directories count only when
                    // lockType is not "single", and countFiles then adds their nested files to the
                    // same fields.
                    for (int i = 0; i < f.length; i++) {
                        if (f[i].isFile()) {

                            if (f[i].length() != 0) {
                                fileCount++;
                                totalBytes = totalBytes + f[i].length();
                            }
                        } else {
                            if (!lockType.equals("single")) {
                                folderCount = folderCount + 1;
                                countFiles(f[i].getPath(), fileCount);
                            }
                        }
                    }

                    return null;
                }

                // With zero files a toast is shown; otherwise the confirmation dialog opens.
                // Errors during dismiss are swallowed, for example when the window is already
                // gone.
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    try {
                        progressDialog.dismiss();
                        if (fileCount == 0) {
                            new ToastHelper().show(Folder_lock.this.getString(R.string.fempty), instance);
                        } else {
                            showConfirmDialog();
                        }
                    } catch (Exception e) {
                        ;
                    }

                }
            }.execute(new Void[0]);
        }
    }

    /**
     * Show a dialog to confirm folder locking with file and folder count.
     *
     */
    private void showConfirmDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        TextView title = new TextView(this);
        title.setTextSize(20f);
        title.setText(getApplicationContext().getString(R.string.lock_folder));
        title.setPadding(40, 20, 40, 20);
        title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        alert.setCustomTitle(title);
        // fileTotal and totalBytes come from the count that selectfolder just finished.
        int fileTotal = fileCount;
        String sizeText = VaultFileHelper.formatFileSize(totalBytes);
        // formatFileSize can return the bare "0", which is turned into "0 bytes" for display.
        if (sizeText.equals("0")) {
            sizeText = "0 bytes";
        }

        // Both messages give the folder name, file count and size. Only the recursive mode adds
        // the folder count. Example: 12 files of 3.4 MB in 2 subfolders reads "... contain 12
        // files (3.4 MB), 2 folders".
        if(!lockType.equals("single")){
            alert.setMessage(getString(R.string.fol_lock1) + "\n\n" + getString(R.string.selected_folder) + " \"" + new File(currentPath).getName() + "\" " + getString(R.string.contain) + " " + fileTotal + " " + getString(R.string.filess) + " (" + sizeText + "), "  +folderCount +" "+ getString(R.string.folders) +"\n\n" + getString(R.string.folock_note) + "\n");

        }
        else    alert.setMessage(getString(R.string.fol_lock1)+"\n\n"+getString(R.string.selected_folder) + " \""+new File(currentPath).getName()+"\" "+ getString(R.string.contain) + " " + fileTotal + " " + getString(R.string.filess)+ " (" + sizeText + ")\n\n"+ getString(R.string.folock_note) + "\n");
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Confirming starts the collection and space checks. Cancel simply closes the
                // dialog.
                prepareLocking();
            }
        });

        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        Dialog d = alert.create();
        // A failed show, for example after the activity has gone away, is swallowed.
        try {
            d.show();
        } catch (Exception ee) {

        }
    }

    /**
     * Start locking process after confirmation.
     *
     */
    private void prepareLocking() {

        // The folder is listed again rather than reusing the count from selectfolder, and the
        // paths are gathered into filePaths in the background.
        final File[] f = new File(currentPath).listFiles();
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog;
            String storagePath = null;
            long freeSpace = 0;
            int lockCount = 0;
            String[] storageRoots = null;

            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(Folder_lock.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("" + Folder_lock.this.getString(R.string.please_wait));
                progressDialog.show();
            }

            protected Void doInBackground(Void... params) {
                // Removable card roots are fetched first. The first entry, if any, is the target
                // of the card space check below.
                storageRoots = StorageUtils.getSdCardPaths(getApplicationContext());
                for (int i = 0; i < f.length; i++) {
                    // Zero-length files are skipped here, matching the rule used by the count.
                    if (f[i].isFile()) {
                        if (f[i].length() != 0) {
                            filePaths.add(f[i].getPath());
                        }

                    } else {
                        if(!lockType.equals("single")) collectFiles(f[i].getPath(), 0);

                    }
                }

                // Usable bytes on the primary external storage root, read once for the
                // non-external branch.
                freeSpace = new File(Environment.getExternalStorageDirectory() + "/").getUsableSpace();
                lockCount = filePaths.size();
                // Any path containing the external storage directory path sets externalFlag. Every
                // queued file's length is added into totalSize.
                for (int i = 0; i < filePaths.size(); i++) {
                    if (new File(filePaths.get(i)).getPath().contains(Environment.getExternalStorageDirectory().getPath())) {
                        externalFlag = 1;
                    }
                    totalSize = totalSize + new File(filePaths.get(i)).length();
                }

                // storagePath becomes the first card root, or "" when no card is found.
                if (storageRoots.length == 0) {
                    storagePath = "";
                } else {
                    storagePath = storageRoots[0];
                }
                if (storagePath.equals("") || storagePath == null) {
                } else {
                    try {
                        storagePath = storageRoots[0];
                    } catch (Exception e) {

                    }
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                try {
                    progressDialog.dismiss();
                    // The checks run in order: something is queued, the count is within
                    // VaultFileHelper.maxLockCount, and then there is enough space. The internal
                    // check needs more than 20000 bytes per file in getFilesDir, so 50 files need
                    // over 1,000,000 bytes.
                    if (filePaths.size() == 0) {
                        new ToastHelper().show(getString(R.string.no_file_selected_to_lock), instance);
                    } else {
                        if (externalFlag == 1) {
                            // The "CARD" preference "path" decides the branch. When it is set, the
                            // first card root must also hold totalSize; when it is empty, only the
                            // internal margin is checked.
                            if (lockCount <= VaultFileHelper.maxLockCount) {
                                SharedPreferences sp = new ConfigureApp().getInstance().getSharedPreferences("CARD", Context.MODE_PRIVATE);
                                String path = sp.getString("path", "");
                                if (!path.equals("")) {
                                    if (new File(storagePath).getUsableSpace() > totalSize && getFilesDir().getUsableSpace() > lockCount * 20000) {
                                        // fileCount from the earlier count becomes the task's loop
                                        // limit, not filePaths.size().
                                        new LockFilesTask(fileCount).execute();
                                    } else {
                                        new ToastHelper().show("" + getString(R.string.no_sp), getApplicationContext());
                                        showNoSpaceDialog();
                                    }
                                } else if (getFilesDir().getUsableSpace() > lockCount * 20000) {
                                    new LockFilesTask(fileCount).execute();
                                } else {
                                    new ToastHelper().show(getString(R.string.free_up), Folder_lock.this);
                                    showNoSpaceDialog();
                                }
                            } else {
                                new ToastHelper().show(getString(R.string.cant_lock_more_than), Folder_lock.this);
                            }
                        } else {
                            // Outside primary external storage, a set card path needs only the
                            // internal margin. With no card path, the primary storage's free space
                            // must also exceed totalSize.
                            if (lockCount <= VaultFileHelper.maxLockCount) {
                                SharedPreferences sp = new ConfigureApp().getInstance().getSharedPreferences("CARD", Context.MODE_PRIVATE);
                                String path = sp.getString("path", "");
                                if (!path.equals("")) {
                                    if (getFilesDir().getUsableSpace() > lockCount * 20000) {
                                        new LockFilesTask(fileCount).execute();
                                    }
                                } else if (getFilesDir().getUsableSpace() > lockCount * 20000 && freeSpace > totalSize) {
                                    new LockFilesTask(fileCount).execute();
                                } else {
                                    new ToastHelper().show(getString(R.string.free_up), Folder_lock.this);
                                    showNoSpaceDialog();
                                }
                            } else {
                                // This toast adds the numeric limit and " files", unlike the one
                                // in the external branch.
                                new ToastHelper().show(getString(R.string.cant_lock_more_than) + VaultFileHelper.maxLockCount + " files", Folder_lock.this);
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }.execute();
    }

    /**
     * Non-cancelable notice that space is short. Pressing OK shows one more toast.
     */
    private void showNoSpaceDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        TextView title = new TextView(this);
        title.setTextSize(20f);
        title.setText(getString(R.string.no_sp));
        title.setPadding(40, 20, 40, 20);
        title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        alert.setCustomTitle(title);
        // The message is HTML, rendered through VaultFileHelper.fromHtml in an orange font.
        alert.setMessage(VaultFileHelper.fromHtml("<font color=#FF8C00>" + getResources().getString(R.string.mem_not_enough) + "</font><br/><br/>"));
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new ToastHelper().show("" + getString(R.string.no_fi_un), getApplicationContext());
            }
        });
        alert.show();
    }

    /**
     * Walks the tree depth first and appends every non-empty file to filePaths. A null listing,
     * such as for an unreadable folder, is skipped. fCount is a local copy, so the caller never
     * sees its increments.
     */
    private void collectFiles(String path, int fCount) {
        File[] f = new File(path).listFiles();
        if (f != null) {
            for (int i = 0; i < f.length; i++) {
                if (f[i].isFile()) {
                    if (f[i].length() != 0) {
                        filePaths.add(f[i].getPath());
                        fCount++;
                    }
                } else {
                    collectFiles(f[i].getPath(), fCount);
                }
            }
        }

    }

    /**
     * Recursive counting into fileCount, totalBytes and folderCount. A null listing throws inside
     * the try and is swallowed, so that folder adds nothing and the loop over its siblings stops
     * there.
     */
    private void countFiles(String path, int fCount) {
        File[] f = new File(path).listFiles();
        try {
            for (int i = 0; i < f.length; i++) {
                if (f[i].isFile()) {
                    if (f[i].length() != 0) {
                        fileCount++;
                        totalBytes = totalBytes + f[i].length();
                    }
                } else {
                    folderCount = folderCount + 1;
                    countFiles(f[i].getPath(), fileCount);
                }
            }
        } catch (Exception ee) {

        }
    }

    /**
     * Maps a file extension to its internal type code.
     */
    private String extensionCode(String code, String finalString) {
        if (finalString.equalsIgnoreCase("png")) {
            code = ".lp";
        } else if (finalString.equalsIgnoreCase("jpg") || finalString.equalsIgnoreCase("jpeg")) {
            code = ".lj";
        } else if (finalString.equalsIgnoreCase("gif")) {
            code = ".lg";
        } else if (finalString.equalsIgnoreCase("svg")) {
            code = ".ls";
        } else if (finalString.equalsIgnoreCase("tif")) {
            code = ".lt";
        } else if (finalString.equalsIgnoreCase("bmp")) {
            code = ".lb";
        } else if (finalString.equalsIgnoreCase("webp")) {
            code = ".lw";
        } else if (finalString.equalsIgnoreCase("mp4")) {
            code = ".ip";
        } else if (finalString.equalsIgnoreCase("mov")) {
            code = ".io";
        } else if (finalString.equalsIgnoreCase("avi")) {
            code = ".ii";
        } else if (finalString.equalsIgnoreCase("webm")) {
            code = ".iw";
        } else if (finalString.equalsIgnoreCase("divx")) {
            code = ".ix";
        } else if (finalString.equalsIgnoreCase("3gp")) {
            code = ".i2";
        } else if (finalString.equalsIgnoreCase("3gp2")) {
            code = ".i3";
        } else if (finalString.equalsIgnoreCase("m4v")) {
            code = ".iv";
        } else if (finalString.equalsIgnoreCase("flv")) {
            code = ".il";
        } else if (finalString.equalsIgnoreCase("mkv")) {
            code = ".ik";
        } else if (finalString.equalsIgnoreCase("mpg") || finalString.equalsIgnoreCase("m2v")) {
            code = ".im";
        } else if (finalString.equalsIgnoreCase("ogv")) {
            code = ".ig";
        } else if (finalString.equalsIgnoreCase("vob")) {
            code = ".ib";
        } else if (finalString.equalsIgnoreCase("mp3")) {
            code = ".a3";
        } else if (finalString.equalsIgnoreCase("ogg")) {
            code = ".ag";
        } else if (finalString.equalsIgnoreCase("m4a")) {
            code = ".a4";
        } else if (finalString.equalsIgnoreCase("wav")) {
            code = ".av";
        } else if (finalString.equalsIgnoreCase("aiff")) {
            code = ".af";
        } else if (finalString.equalsIgnoreCase("au")) {
            code = ".at";
        } else if (finalString.equalsIgnoreCase("aa")) {
            code = ".aq";
        } else if (finalString.equalsIgnoreCase("aac")) {
            code = ".ac";
        } else if (finalString.equalsIgnoreCase("aax")) {
            code = ".ax";
        } else if (finalString.equalsIgnoreCase("audioplayer")) {
            code = ".am";
        } else if (finalString.equalsIgnoreCase("wma")) {
            code = ".ay";
        } else if (finalString.equalsIgnoreCase("ra")) {
            code = ".ar";
        } else if (finalString.equalsIgnoreCase("rm")) {
            code = ".as";
        } else if (finalString.equalsIgnoreCase("raw")) {
            code = ".aw";
        }
        else if(finalString.equalsIgnoreCase("txt")){
            code = ".ot";
        }
        else if(finalString.equalsIgnoreCase("rtf")){
            code = ".or";
        }
        else if(finalString.equalsIgnoreCase("pdf")){
            code = ".of";
        }
        else if(finalString.equalsIgnoreCase("doc")){
            code = ".od";
        }
        else if(finalString.equalsIgnoreCase("docx")){
            code = ".ox";
        }
        else if(finalString.equalsIgnoreCase("ppt")){
            code = ".op";
        }
        else if(finalString.equalsIgnoreCase("pptx")){
            code = ".oy";
        }
        else if(finalString.equalsIgnoreCase("xls")){
            code = ".ol";
        }
        else if(finalString.equalsIgnoreCase("xlsx")){
            code = ".os";
        }
        else if(finalString.equalsIgnoreCase("html")){
            code = ".oh";
        }
        else if(finalString.equalsIgnoreCase("htm")){
            code = ".ov";
        }
        else if(finalString.equalsIgnoreCase("xml")){
            code = ".oz";
        }
        else if(finalString.equalsIgnoreCase("csv")){
            code = ".oc";
        }
        else if(finalString.equalsIgnoreCase("apk")){
            code = ".oa";
        }
        else{
            code = ".oo";
        }
        return code;
    }


    /**
     * Background worker that moves each queued file into the vault, records it in the database,
     * updates the file count of its folder row and collects the paths it could not finish. The
     * dialogs are built in onPreExecute and the results are shown in onPostExecute.
     */
    public class LockFilesTask extends AsyncTask<Void, Integer, Void> {
        View progressView;
        LayoutInflater inflater;
        /**
         * Source paths that were copied but not removed, or that threw during processing. When
         * there are any, onPostExecute shows them.
         */
        ArrayList<String> failedPaths;
        String folderName = "";
        File sourceFile, encryptedFile, lockDir;
        SQLiteDatabase database;
        /**
         * Overwritten per file by the folder row's stored count before it is written back plus
         * one.
         */
        int lockedCount = 0;
        StringBuilder encryptName;
        int   lt;
        int totalCount=0;
        int doneCount = 0;
        /**
         * countOfFiles sets the loop limit. The database is opened and the hidden vault directory
         * created here, when the task is constructed and before it is executed.
         */
        public LockFilesTask(int countOfFiles) {
            lt = 0;
            database = VaultFileHelper.openDatabaseOrRestart(Folder_lock.this, getApplicationContext());
            failedPaths = new ArrayList<>();
            lockedCount = 0;
            folderName = "";
            lockDir = new File(VaultFileHelper.defaultHiddenDir);
            totalCount=countOfFiles;
            if (!lockDir.exists()) lockDir.mkdirs();
            Random r = new Random();
            String character = "123456789";
            char[] text1 = new char[8];
            for (int i = 0; i < 8; i++) {
                text1[i] = character.toCharArray()[r.nextInt(character.length())];
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Both the dialog and the inflated progress bar get totalCount as their maximum, so
            // the percentage in onProgressUpdate is progress out of totalCount.
            lockDialog.setMax(totalCount);
            ProgressBar progressBar = (ProgressBar) progressView.findViewById(R.id.progressBar3);
            progressBar.setMax(totalCount);
            // Runs from the shared progress index up to totalCount, reading filePaths at that
            // index. One pass handles one file.
            while (progress < totalCount) {
                sourceFile = new File(filePaths.get(progress));
                String extensionOfFiles=null;
                try {
                    // The path is URL-encoded before the extension is extracted. If encoding
                    // fails, the extension stays null and is treated below as unknown.
                    extensionOfFiles = FileExtensions.getExtension(URLEncoder.encode(sourceFile.getPath(),"utf-8"));

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (sourceFile.length() != 0) {
                    // Files are grouped by the name of their parent folder. The first time a
                    // folder name is seen, a row is inserted into the folder table with the
                    // current row count as its sort order and a file count of "0".
                    Cursor cursor = database.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername=?", new String[]{new File(sourceFile.getParent()).getName()});
                    if (cursor.getCount() == 0) {
                        folderName = new File(sourceFile.getParent()).getName();
                        Cursor cursor2 = database.rawQuery("select * from " + VaultFileHelper.getFakePingTable(), null);
                        int sortOrder = cursor2.getCount();
                        ContentValues initialValues = new ContentValues();
                        initialValues.put("foldername", folderName);
                        initialValues.put("encryptname", encryptName + "");
                        initialValues.put("thumbnailpath", "empty");
                        initialValues.put("lockedstatus", "empty");
                        initialValues.put("lp", "empty");
                        initialValues.put("filecount", "0");
                        initialValues.put("thumbnailtype", "none");
                        initialValues.put("recycle", "0");
                        initialValues.put("hint", "empty");
                        initialValues.put("options", "1");
                        initialValues.put("sortorder", sortOrder + "");
                        initialValues.put("foldertype", "MAIN");
                        initialValues.put("direct", 0);
                        database.insert(VaultFileHelper.getFakePingTable(), null, initialValues);
                        cursor2.close();
                    } else {
                        folderName = new File(sourceFile.getParent()).getName();
                    }
                    cursor.close();
                    // Seconds since the epoch. Together with the name built below, this forms the
                    // vault file name.
                    String time = new Date().getTime() / 1000 + "";
                    Random r = new Random();
                    String character = "123456789";
                    char[] text = new char[8];
                    // Eight random digits from 1 to 9, rebuilt for every file.
                    encryptName = new StringBuilder();
                    for (int i = 0; i < 8; i++) {
                        text[i] = character.toCharArray()[r.nextInt(character.length())];
                        encryptName.append(text[i]);
                    }
                    // result2 starts as the code for the known extension, or ".oo" when there is
                    // none. It is replaced below only when the type has to be detected from
                    // content.
                    String result2 = extensionCode(".jpg", extensionOfFiles != null ? extensionOfFiles : "");
                    String finalString = "";
                    String mimeType = "null";
                    if (extensionOfFiles != null) {
                        finalString = extensionOfFiles;
                        // The extension gets a "G" suffix before encoding, so even an empty
                        // extension encodes to something. Example: "jpg" becomes "jpgG", Base64
                        // "anBnRw==", giving "48213756_anBnRw==".
                        extensionOfFiles += "G";
                    } else {
                        extensionOfFiles = "G";
                        finalString = "";
                    }
                    // Base64 flag 0 (DEFAULT) ends the output with a newline, which trim removes
                    // so it stays out of the file name and the database.
                    encryptName.append("_" + Base64.encodeToString(extensionOfFiles.getBytes(), 0).trim());
                    try {
                        // With a known extension, the MIME type comes from MimeTypeMap. Otherwise
                        // MimeDetector reads the file, and the extension and code are derived back
                        // from the detected MIME type.
                        if (!finalString.equals("")) {
                            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(finalString.toLowerCase());
                        } else {
                            MimeDetector md = new MimeDetector();
                            try {
                                mimeType = md.detect(sourceFile);
                                try {
                                    finalString = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                                    result2 = extensionCode(result2, finalString);
                                } catch (Exception e) {
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        mimeType = "null";
                    }
                    try {
                        // Images under maxEncryptSize, not coded ".lg" (gif), on a device that
                        // VaultFileHelper.hasEnoughRam accepts, get encMarker in their name. The
                        // same test on the moved file decides encryptFileInPlace below.
                        if (mimeType != null && !mimeType.equals(null) && !mimeType.equals("null") && mimeType.startsWith("ima") && !result2.equals(".lg") && sourceFile.length() < VaultFileHelper.maxEncryptSize
                                && VaultFileHelper.hasEnoughRam(getApplicationContext())) {
                                encryptName.append(VaultFileHelper.encMarker);
                        }


                        FileExtensions fe=new FileExtensions();
                         // The target name is time-encryptName plus the media extension chosen by
                         // FileExtensions, for example "T-48213756_anBnRw==" plus that extension
                         // under getStorageDirPath().
                         encryptedFile = new File(VaultFileHelper.getStorageDirPath() + "/" + time + "-" + encryptName + fe.getMediaExtension(sourceFile));

                        SharedPreferences sp = new ConfigureApp().getInstance().getSharedPreferences("CARD", Context.MODE_PRIVATE);
                        // With all-files access the file is moved directly. Otherwise the CARD
                        // "path" preference picks between the card route and a local move that can
                        // fall back to a copy.
                        if (new ConfigureApp().hasAllFilesAccess()) {
                            try {
                                FileOps.moveFile(sourceFile, encryptedFile);
                            } catch (Exception e) {
                                throw e;
                            }
                        } else {
                            String path = sp.getString("path", "");
                            if (!path.equals("")) {

                                // Card route: VaultFileHelper.decryptAndMove gets both paths, and
                                // finalizeFile runs on the source when it is not writable
                                // afterwards.
                                VaultFileHelper.decryptAndMove(getApplicationContext(), sourceFile.getPath(), encryptedFile.getPath(), "null");
                                try {
                                    if (!sourceFile.canWrite()) {
                                        VaultFileHelper.finalizeFile(getApplicationContext(), sourceFile.getPath());
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                // An empty target is created first. For a writable source it is
                                // deleted and the file moved. When the move throws, the copy below
                                // runs instead.
                                encryptedFile.createNewFile();
                                if (sourceFile.canWrite()) {
                                    encryptedFile.delete();
                                    try {
                                        FileOps.moveFile(sourceFile, encryptedFile);
                                    } catch (Exception e) {
                                        encryptedFile.createNewFile();
                                        FileOps.copyFile(sourceFile, encryptedFile);
                                        // After a copy, the source is either handed to
                                        // finalizeFile, when the "SD" preference "permission" is
                                        // true, or recorded in failedPaths so the user can remove
                                        // it by hand.
                                        SharedPreferences pin_pref_ = getSharedPreferences("SD", Context.MODE_PRIVATE);
                                        if (!pin_pref_.getBoolean("permission", false)) {
                                            failedPaths.add(sourceFile.getPath());
                                        } else {
                                            VaultFileHelper.finalizeFile(getApplicationContext(), sourceFile.getPath());
                                        }
                                    }
                                } else {
                                    FileOps.copyFile(sourceFile, encryptedFile);
                                    SharedPreferences pin_pref_ = getSharedPreferences("SD", Context.MODE_PRIVATE);
                                    if (!pin_pref_.getBoolean("permission", false)) {
                                        failedPaths.add(sourceFile.getPath());
                                    } else {
                                        VaultFileHelper.finalizeFile(getApplicationContext(), sourceFile.getPath());
                                    }
                                }
                            }
                        }
                        // Both old and new paths are rescanned so the system media index reflects
                        // the move.
                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{sourceFile.toString()}, null, null);
                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{encryptedFile.toString()}, null, null);
                        // One row per locked file in the files table: original name and path,
                        // vault name and path, extension, MIME type, folder group, size of the
                        // vault copy and timestamps in milliseconds. movedate and deleteddate get
                        // the same current time.
                        ContentValues initialValues = new ContentValues();
                        initialValues.put("name", sourceFile.getName());
                        initialValues.put("encryptname", time + "-" + encryptName);
                        initialValues.put("path", sourceFile.getPath());
                        initialValues.put("encryptpath", encryptedFile.getPath());
                        initialValues.put("filetype", finalString);
                        initialValues.put("mimetype", mimeType + "");
                        initialValues.put("foldergroup", folderName);
                        initialValues.put("size", encryptedFile.length() + "");
                        initialValues.put("movedate", System.currentTimeMillis() + "");
                        initialValues.put("recycle", "0");
                        initialValues.put("deleteddate", System.currentTimeMillis() + "");
                        initialValues.put("lastposition", "0");
                        initialValues.put("ISDIN", "1");
                        database.insert(VaultFileHelper.getFilesTable(), null, initialValues);
                        // MediaIndexer is given the MIME type, the vault path and the open
                        // database.
                        new MediaIndexer().index(mimeType, encryptedFile.getPath(), getApplicationContext(),database);
                        lockedCount = lockedCount + 1;
                        if (mimeType != null && !mimeType.equals(null) && !mimeType.equals("null") && mimeType.startsWith("ima") && !result2.equals(".lg") && encryptedFile.length() < VaultFileHelper.maxEncryptSize
                                && VaultFileHelper.hasEnoughRam(getApplicationContext())) {
                            // The encryption test is repeated on the moved file's length, so a
                            // file that changed size in transit can fall on the other side of
                            // maxEncryptSize.
                            new VaultFileHelper().encryptFileInPlace(getApplicationContext(), encryptedFile);

                        }
                        // Reads the stored count from the sixth column of the folder row. When
                        // exactly one row matches, that row's thumbnail is pointed at this file.
                        // The count is then written back plus one, so a stored "3" becomes "4".
                        Cursor countCursor = database.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername= ? and options='1'", new String[]{folderName});
                        ContentValues updateValues = new ContentValues();
                        while (countCursor.moveToNext()) {
                            lockedCount = Integer.parseInt(countCursor.getString(5)) + 0;
                        }
                        if (countCursor.getCount() == 1) {
                            updateValues.put(VaultFileHelper.columnThumbPath, encryptedFile.getPath());
                            updateValues.put(VaultFileHelper.columnThumbType, mimeType + "");
                            updateValues.put(VaultFileHelper.columnRecycle, "0");
                        }
                        countCursor.close();
                        updateValues.put(VaultFileHelper.columnFileCount, (lockedCount + 1) + "");
                        database.update(VaultFileHelper.getFakePingTable(), updateValues, VaultFileHelper.columnFolderName + " = ?", new String[]{folderName});
                        // Counts only files that got through every step without an exception. This
                        // is the number shown by showSuccessDialog.
                        doneCount = doneCount + 1;
                    } catch (Exception e) {
                        // Any exception in the move, insert or update steps adds the source path
                        // to failedPaths, and the loop goes on.
                        failedPaths.add(sourceFile.getPath());
                    }
                }
                // The index advances even for zero-length files, which skip all work.
                // publishProgress hands it to onProgressUpdate on the main thread.
                progress = progress + 1;
                publishProgress(progress);
                try {
                    // Each file costs at least 100 ms, so 50 files take at least 5 seconds on top
                    // of the actual work.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Clears the debugEnabled flag that onPreExecute set.
            new ConfigureApp().debugEnabled = false;
            try {
                lockDialog.setMessage(Folder_lock.this.getString(R.string.done));
                if (lockDialog.isShowing()) lockDialog.dismiss();
            } catch (Exception ll) {
            }
            // With failures, a dialog lists the failed paths behind a show/hide toggle. Without
            // failures, the database is closed and the success dialog opens directly.
            if (failedPaths.size() > 0) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(Folder_lock.this);
                View sv = getLayoutInflater().inflate(R.layout.cant_delete, null);
                builder.setView(sv);
                builder.setCancelable(true);
                TextView pathView = (TextView) sv.findViewById(R.id.messageid);
                final TextView fileInfo = (TextView) sv.findViewById(R.id.fileinfo);
                View showButton = (Button) sv.findViewById(R.id.showbutton);
                fileInfo.setVisibility(View.GONE);
                showButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fileInfo.getVisibility() == View.GONE) {
                            fileInfo.setVisibility(View.VISIBLE);
                        } else {
                            fileInfo.setVisibility(View.GONE);
                        }


                    }
                });
                final TextView title = new TextView(Folder_lock.this);
                title.setText(Folder_lock.this.getString(R.string.deletemanually));
                title.setTextSize(20f);
                title.setPadding(30, 30, 30, 30);
                title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
                title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
                builder.setCustomTitle(title);
                String msg1 = "" + getString(R.string.m) + "";
                msg1 = msg1 + "<br/>";
                msg1 = msg1 + "<font color=#FF0000><strong>" + getString(R.string.delema) + ".<br/></strong></font>";
                String ss = "";
                for (int i = 0; i < failedPaths.size(); i++) {
                    // Builds a numbered HTML list, one path per line, for example "1.
                    // /path/a<br/>2. /path/b<br/>".
                    ss += (i + 1) + ". " + failedPaths.get(i) + "<br/>";
                }
                pathView.setText(VaultFileHelper.fromHtml(msg1));
                fileInfo.setText(VaultFileHelper.fromHtml(ss));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.got_it), null);
                builder.setNegativeButton(Folder_lock.this.getString(R.string.HELPP), null);
                builder.setNeutralButton(getString(R.string.fix), null);
                // Buttons are created with null listeners and rebound after show(), because
                // getButton returns the buttons only once the dialog is shown. Each rebound
                // handler dismisses the dialog itself.
                final AlertDialog dialog = builder.create();
                try {
                    dialog.show();
                } catch (Exception e) {
                }
                int thlc = Theme.getActionBarColor(Folder_lock.this);
                dialog.getButton(dialog.BUTTON_POSITIVE).setTextColor(thlc);
                // Help button: closes the database, this activity and the Choose_directory_4
                // screen if it exists, then opens the help URL built from two VaultFileHelper
                // constants.
                dialog.getButton(dialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            dialog.dismiss();
                        } catch (Exception ll) {
                        }
                        database.close();
                        Folder_lock.this.finish();
                        try {
                            Choose_directory_4.current.finish();
                        } catch (Exception tt) {

                        }

                        try {
                            String helpURL = VaultFileHelper.androidApiBase + VaultFileHelper.helpPath;
                            Intent pageIntent = new Intent(Intent.ACTION_VIEW);
                            pageIntent.setData(Uri.parse(helpURL));
                            pageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Folder_lock.this.startActivity(pageIntent);
                        } catch (Exception e) {

                        }
                    }
                });
                // Got-it button: closes the database, then shows the success dialog with the count
                // of files that completed.
                dialog.getButton(dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            dialog.dismiss();
                        } catch (Exception ll) {
                        }
                        database.close();
                        showSuccessDialog(doneCount, folderName);

                    }
                });
                // Fix button: opens the gallery for this folder, closes this activity and
                // Choose_directory_4, then starts SdCard_Tutorial on top.
                dialog.getButton(dialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            dialog.dismiss();
                        } catch (Exception ll) {
                        }
                        database.close();

                        new ConfigureApp().debugEnabled = false;
                        Intent mainIntent3 = new Intent(getApplicationContext(), SubGallery_new.class);
                        mainIntent3.putExtra("title", folderName);
                        mainIntent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Folder_lock.this.startActivity(mainIntent3);
                        Folder_lock.this.finish();
                        try {
                            Choose_directory_4.current.finish();
                        } catch (Exception ll) {
                        }
                        Folder_lock.this.startActivity(new Intent(getApplicationContext(), SdCard_Tutorial.class));
                    }
                });


            } else {
                database.close();
                showSuccessDialog(doneCount, folderName);

            }

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            ProgressBar progressBar = (ProgressBar) progressView.findViewById(R.id.progressBar3);
            progressBar.setProgress(Folder_lock.this.progress);
            ((TextView) progressView.findViewById(R.id.textView66)).setText(sourceFile.getName());
            double percent = Double.valueOf(Double.valueOf(Folder_lock.this.progress) / Double.valueOf(progressBar.getMax()) * 100).doubleValue();
            long roundOff = Math.round(percent);
            ((TextView) progressView.findViewById(R.id.textView67)).setText(roundOff + "%");
            ((TextView) progressView.findViewById(R.id.textView68)).setText(Folder_lock.this.progress + "/" + progressBar.getMax());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            lockDialog = new ProgressDialog(Folder_lock.this);
            lockDialog.setCancelable(false);
            TextView title = new TextView(Folder_lock.this);
            title.setText(Folder_lock.this.getString(R.string.locking));
            title.setTextSize(20f);
            title.setPadding(30, 30, 30, 30);
            title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
            title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
            lockDialog.setCustomTitle(title);
            lockDialog.setMessage(Folder_lock.this.getString(R.string.lo_pl_wa));
            lockDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            lockDialog.setIcon(R.drawable.lock_on);
            lockDialog.show();
            inflater = Folder_lock.this.getLayoutInflater();
            // The custom pdialog_view replaces the dialog's content. Its bar and three text views
            // are what onProgressUpdate fills.
            progressView = inflater.inflate(R.layout.pdialog_view, null);
            TextView textView66 = (TextView) progressView.findViewById(R.id.textView66);
            textView66.setText(Folder_lock.this.getString(R.string.defaultstring));
            lockDialog.setContentView(progressView);
            Toolbar toolbar = (Toolbar) progressView.findViewById(R.id.toolbar);

            toolbar.setTitle(Folder_lock.this.getString(R.string.locking_folder));
            toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
            toolbar.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
            // Set while locking runs and cleared again in onPostExecute.
            new ConfigureApp().debugEnabled = true;


        }

    }

    /**
     * Non-cancelable result dialog showing noOfFiles. OK opens the gallery for folderName and
     * closes this activity and Choose_directory_4.
     */
    public void showSuccessDialog(int noOfFiles, final String folderName) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        TextView title = new TextView(this);
        title.setTextSize(20f);
        title.setText(R.string.success_text);
        title.setPadding(40, 20, 40, 20);
        title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        alert.setCustomTitle(title);
        alert.setMessage(noOfFiles + " " + getString(R.string.inofs));
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent mainIntent3 = new Intent(getApplicationContext(), SubGallery_new.class);
                mainIntent3.putExtra("title", folderName);
                mainIntent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Folder_lock.this.startActivity(mainIntent3);
                Folder_lock.this.finish();
                try {
                    Choose_directory_4.current.finish();
                } catch (Exception ll) {
                }
            }
        });
        try {
            alert.show();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Handles request 10. Any other request or a non-OK result goes back. The card root of a
        // removable volume and the fixed tree URI of the primary volume root are both rejected and
        // the activity closes.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            Uri treeUri = resultData.getData();
            documentFile = DocumentFile.fromTreeUri(this, treeUri);
            if (isRemovableRoot(treeUri)) {
                new ToastHelper().show("" + getString(R.string.dont_external), instance);
                finish();
            } else if ((documentFile.getUri() + "").equals("content://com.android.externalstorage.documents/tree/primary%3A/document/primary%3A")) {
                new ToastHelper().show("" + getString(R.string.dont_internal), instance);
                finish();
            } else {
                // Clears the selection lists and reinitialises StorageUtils before walking the
                // picked tree.
                selectedCount = 0;
                selectedNames.clear();
                selectedUris.clear();
                selectedPaths.clear();
                selectedSizes.clear();
                StorageUtils.reset();
                StorageUtils.initStorage(getApplicationContext());
                DocumentFile[] listOfFiles = documentFile.listFiles();
                // Only direct, non-directory children are taken. Note that selectedPaths holds
                // each document's MIME type from getType, not a path.
                for (DocumentFile file : listOfFiles) {
                    if (!file.isDirectory()) {
                        selectedCount = selectedCount + 1;
                        selectedNames.add(file.getName());
                        selectedUris.add(file.getUri());
                        selectedPaths.add(file.getType());
                        selectedSizes.add(file.length());
                        selectedFiles.add(file);
                    }
                }
                // An empty tree shows a toast and goes back. Otherwise the title and size come
                // from FolderListAdapter's static names list and totalSize.
                if (selectedCount == 0) {
                    new ToastHelper().show("" + getString(R.string.sel_empty), instance);
                    onBackPressed();
                } else {
                    folderView = (ListView) findViewById(R.id.folderview);
                    currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    titleView.setText(documentFile.getName() + " (" + FolderListAdapter.names.size() + " Files)");
                    String result2 = VaultFileHelper.formatFileSize(FolderListAdapter.totalSize);
                    if (result2.equals("0")) {
                        result2 = "0 bytes";
                    }
                    sizeView.setText("" + result2);
                }
            }
        } else {
            onBackPressed();
        }
    }

    @TargetApi(21)
    private static boolean isRemovableRoot(Uri uri) {
        return isExternalStorageUri(uri)
                && isTreeRoot(uri)
                && !isPrimaryStorageUri(uri);
    }

    /**
     * Tree document IDs of a volume root end in a colon, such as "primary:", while any folder
     * below has text after it.
     */
    private static boolean isTreeRoot(Uri uri) {
        final String treeDocId = DocumentsContract.getTreeDocumentId(uri);
        return treeDocId.endsWith(":");
    }

    /**
     * Check if the Uri comes from the external storage documents provider.
     */
    public static boolean isExternalStorageUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isPrimaryStorageUri(Uri uri) {
        // The ID is checked for "primary" anywhere in it, not only as its prefix.
        return isExternalStorageUri(uri) && DocumentsContract.getTreeDocumentId(uri).contains("primary");
    }

    @Override
    public void onBackPressed() {
        emptyView.setVisibility(View.GONE);

        if (inSubfolder) {
            if (currentPath.equals(getIntent().getStringExtra("path"))) {
                finish();
            } else {
                if (inSubfolder) {
                    File currentFolder = new File(currentPath);
                    currentPath = currentFolder.getParent();
                    // Back at the launching path, the title comes from the "Storage" extra instead
                    // of the folder name.
                    if (currentPath.equals(getIntent().getStringExtra("path"))) {
                        titleView.setText(getIntent().getStringExtra("Storage"));
                    } else titleView.setText(new File(currentPath).getName());
                    lockButton.setText(getString(R.string.lock) + " \"" + new File(currentPath).getName() + "\" " + getString(R.string.folders));
                    folderView.setAdapter(new FolderListAdapter(getApplicationContext(), currentPath, loadingDialog));
                }
            }
        } else {
            finish();

        }

    }


    /**
     * Click handler from the layout, sharing the back-key logic.
     */
    public void backtobefore(View view) {
        onBackPressed();
    }
    /**
     * Click handler from the layout that closes the activity without walking up.
     */
    public void backtohome(View view) {
        finish();
    }

    /**
     * Creates a FolderLoadTask with this activity and the given string and executes it.
     */
    public void startLockTask(String s) {
        new FolderLoadTask(this,s).execute();
    }


}
