/*
 * Locks a chosen folder into the vault and restores the vault from a backup zip, keeping hidden
 * files and their SQLite rows in step. To lock, the user browses a folder tree (openFolder,
 * onBackPressed). selectfolder and countFiles size the folder and showLockDialog confirms it; then
 * startLocking queues the paths in filePaths, checks free space and runs LockTask, which moves
 * each file under a generated name, records it in the files table and its folder row, and encrypts
 * eligible images. To restore, confirmRestore picks a mode, restoreFromZip pulls the backup
 * database out of the zip, and RestoreTask copies every other entry into the restore directory
 * while merging its row into the live database. The static path fields and the counters are shared
 * across these steps, so each step relies on the one before it having run.
 */
package fv.foldervault.pro.app.features;

import app.gallery.DeviceVersion;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.os.Build;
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
import fv.foldervault.pro.app.gallery.Gallery;
import fv.foldervault.pro.app.gallery.SubGallery_new;
import fv.foldervault.pro.app.recyclebin.Restore_Backup_Browsing;
import fv.foldervault.pro.app.theming.Theme;
import fv.foldervault.pro.app.tutorial.SdCard_Tutorial;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import toast.ToastHelper;
import helpers.MediaIndexer;

import app.adapters.BackupFolderAdapter;
import app.adapters.FolderListAdapter;
import app.vault.util.FileExtensions;
import app.vaultio.StorageUtils;
import app.vaultio.VaultFileHelper;
import fileops.FileOps;
import mime.MimeDetector;

/**
 * Views, cardPrefs, pDialog and imageInByte are all assigned in onCreate, so every other method
 * assumes onCreate has already run. The static fields belong to the class, not the instance, so
 * they keep their last values after the activity finishes.
 */
public class Restore_Backup extends AppCompatActivity
{

    /**
     * Assigned in onCreate and used as the context for several toasts, so those toasts refer to
     * the most recently created instance.
     */
    public static Restore_Backup instance;
    SharedPreferences prefs;
    /**
     * Root of the document tree returned by the picker in onActivityResult.
     */
    private DocumentFile rootDoc;

    RelativeLayout bar;
    /**
     * Number of plain documents found in the last picked tree; zero leads to the sel_empty toast
     * and a back step.
     */
    private int select = 0;
    /**
     * Stays false until openFolder runs; while it is false, onBackPressed closes the screen
     * instead of moving up one folder.
     */
    private boolean flag = false;

    /**
     * Filled together in onActivityResult, one entry per non-directory document, so names, paths,
     * types and sizes at the same index describe the same document; these four are cleared before
     * each fill.
     */
    public static ArrayList<String> names = new ArrayList<String>();
    public static ArrayList<Uri> paths = new ArrayList<Uri>();
    public static ArrayList<String> types = new ArrayList<String>();
    public static ArrayList<Long> sizes = new ArrayList<Long>();
    public static ArrayList<DocumentFile> docsList = new ArrayList<DocumentFile>();

    /**
     * Folder currently shown and the one a lock applies to. It starts as the intent's "path"
     * extra, moves with openFolder and onBackPressed, and onActivityResult resets it to the
     * primary external storage root.
     */
    public static String currentPath;
    public static String roothPath;

    ProgressDialog pDialog;
    private ProgressDialog proDialog;

    ListView list;

    TextView path;
    TextView size;

    Button lockbtn;
    TextView empty;
    /**
     * Set from the intent's "type" extra. The value "single" limits counting and collecting to the
     * folder's own files; any other value also walks every subfolder.
     */
    public static String typeofselection = "";
    /**
     * "CARD" preferences; their "path" and "storage" keys decide which directory RestoreTask
     * writes restored files into.
     */
    SharedPreferences cardPrefs;

    /**
     * Set by startLocking: sdpath holds the first removable storage root reported by StorageUtils,
     * and exists2 is true only when such a root was found and is not null.
     */
    private boolean exists2;
    private String sdpath;
    /**
     * Bytes of queued files that sit on removable storage, summed by startLocking and compared
     * with the free space on primary external storage.
     */
    private long space;

    InputStream in;
    /**
     * Raw bytes of the enc_icon drawable, read in onCreate. RestoreTask compares them with the
     * start of an image file, and the bytes that follow a match become the thumbnail.
     */
    byte[] imageInByte;
    String locktext;

    /**
     * Compares the literal with uri.getAuthority(), so a URI with no authority yields false
     * instead of throwing.
     */
    public static boolean isExternalStorageUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * True for a tree URI from the external storage provider whose document id contains "primary",
     * such as "primary:Pictures". For any other provider it returns false without reading the
     * document id.
     */
    public static boolean isPrimaryVolume(Uri uri) {

        if (isExternalStorageUri(uri)) {
            final String docId = DocumentsContract.getTreeDocumentId(uri);
            if (docId.contains("primary")) return true;
        }

        return false;
    }

    /**
     * A tree document id ending in ":" names a whole volume with no folder after it: "primary:"
     * gives true, "primary:Pictures" gives false. DocumentsContract.getTreeDocumentId expects a
     * tree URI.
     */
    private static boolean isVolumeRoot(Uri uri) {
        final String docId = DocumentsContract.getTreeDocumentId(uri);
        return docId.endsWith(":");

    }

    /**
     * True only when all three tests pass: the external storage provider, a volume root, and not
     * the primary volume. The top of a removable card therefore matches, while a folder on that
     * card or the internal root does not.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)

    private static boolean isRemovableRoot(Uri uri) {

        if (isExternalStorageUri(uri) && isVolumeRoot(uri) && !isPrimaryVolume(uri)) {
            return true;
        }
        return false;
    }

    /**
     * Offers two restore modes for the chosen zip. Mode 0 (positive button) restores every entry
     * and renames names that collide with the live database. Mode 1 (negative button) skips an
     * entry whose name is already present exactly once. If showing the dialog throws, the
     * exception is swallowed and no restore starts.
     */
    public void confirmRestore(final File file) {

        AlertDialog.Builder pdg = new AlertDialog.Builder(Restore_Backup.this);

        TextView title = new TextView(getApplicationContext());
        title.setTextSize(20f);
        title.setText(getString(R.string.Restore));
        title.setPadding(40, 20, 40, 20);
        title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        pdg.setCustomTitle(title);

        // The path of the zip appears in green bold text, built as HTML and converted through
        // VaultFileHelper.fromHtml.
        pdg.setMessage(VaultFileHelper.fromHtml(getString(R.string.want_to_restore) + "<br><br>" + "<font color=#008000>"
                + "<strong>" + " " + file.getPath() + "</strong>" + "</font>"));

        pdg.setPositiveButton(getString(R.string.Restore), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {
                // Mode 0 is handed through to RestoreTask, which renames an entry with a "(n)"
                // prefix when its name already exists.
                restoreFromZip(file.getPath(), VaultFileHelper.defaultHiddenDir, 0);
            }
        });


        pdg.setNegativeButton(getString(R.string.skipduplicate), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {
                // Mode 1 is handed through to RestoreTask, which skips an entry whose encrypted
                // name already has exactly one row in the live table.
                restoreFromZip(file.getPath(), VaultFileHelper.defaultHiddenDir, 1);
            }
        });

        Dialog dialog = pdg.create();
        try {
            dialog.show();
        } catch (Exception ed) {

        }

    }

    /**
     * Maps a file type to a two-letter suffix code, ignoring case. The first argument is
     * overwritten straight away, so the result depends only on filetype1: "JPEG" gives ".lj",
     * "mp4" gives ".ip", and an unlisted type such as "zip" falls through to ".oo". A null
     * filetype1 throws NullPointerException at the first equalsIgnoreCase call. LockTask relies on
     * ".lg" to keep GIFs out of encryption.
     */
    private String extensionCode(String extension1, String filetype1) {

        extension1 = ".lj";
        if (filetype1.equalsIgnoreCase("png")) {
            extension1 = ".lp";
        } else if (filetype1.equalsIgnoreCase("jpg") || filetype1.equalsIgnoreCase("jpeg")) {
            extension1 = ".lj";
        } else if (filetype1.equalsIgnoreCase("gif")) {
            extension1 = ".lg";
        } else if (filetype1.equalsIgnoreCase("svg")) {
            extension1 = ".ls";
        } else if (filetype1.equalsIgnoreCase("tif")) {
            extension1 = ".lt";
        } else if (filetype1.equalsIgnoreCase("bmp")) {
            extension1 = ".lb";
        } else if (filetype1.equalsIgnoreCase("webp")) {
            extension1 = ".lw";
        } else if (filetype1.equalsIgnoreCase("mp4")) {
            extension1 = ".ip";
        } else if (filetype1.equalsIgnoreCase("mov")) {
            extension1 = ".io";
        } else if (filetype1.equalsIgnoreCase("avi")) {
            extension1 = ".ii";
        } else if (filetype1.equalsIgnoreCase("webm")) {
            extension1 = ".iw";
        } else if (filetype1.equalsIgnoreCase("divx")) {
            extension1 = ".ix";
        } else if (filetype1.equalsIgnoreCase("3gp")) {
            extension1 = ".i2";
        } else if (filetype1.equalsIgnoreCase("3gp2")) {
            extension1 = ".i3";
        } else if (filetype1.equalsIgnoreCase("m4v")) {
            extension1 = ".iv";
        } else if (filetype1.equalsIgnoreCase("flv")) {
            extension1 = ".il";
        } else if (filetype1.equalsIgnoreCase("mkv")) {
            extension1 = ".ik";
        } else if (filetype1.equalsIgnoreCase("mpg") || filetype1.equalsIgnoreCase("m2v")) {
            extension1 = ".im";
        } else if (filetype1.equalsIgnoreCase("ogv")) {
            extension1 = ".ig";
        } else if (filetype1.equalsIgnoreCase("vob")) {
            extension1 = ".ib";
        } else if (filetype1.equalsIgnoreCase("mp3")) {
            extension1 = ".a3";
        } else if (filetype1.equalsIgnoreCase("ogg")) {
            extension1 = ".ag";
        } else if (filetype1.equalsIgnoreCase("m4a")) {
            extension1 = ".a4";
        } else if (filetype1.equalsIgnoreCase("wav")) {
            extension1 = ".av";
        } else if (filetype1.equalsIgnoreCase("aiff")) {
            extension1 = ".af";
        } else if (filetype1.equalsIgnoreCase("au")) {
            extension1 = ".at";
        } else if (filetype1.equalsIgnoreCase("aa")) {
            extension1 = ".aq";
        } else if (filetype1.equalsIgnoreCase("aac")) {
            extension1 = ".ac";
        } else if (filetype1.equalsIgnoreCase("aax")) {
            extension1 = ".ax";
        } else if (filetype1.equalsIgnoreCase("audioplayer")) {
            extension1 = ".am";
        } else if (filetype1.equalsIgnoreCase("wma")) {
            extension1 = ".ay";
        } else if (filetype1.equalsIgnoreCase("ra")) {
            extension1 = ".ar";
        } else if (filetype1.equalsIgnoreCase("rm")) {
            extension1 = ".as";
        } else if (filetype1.equalsIgnoreCase("raw")) {
            extension1 = ".aw";
        } else if (filetype1.equalsIgnoreCase("txt")) {
            extension1 = ".ot";
        } else if (filetype1.equalsIgnoreCase("rtf")) {
            extension1 = ".or";
        } else if (filetype1.equalsIgnoreCase("pdf")) {
            extension1 = ".of";
        } else if (filetype1.equalsIgnoreCase("doc")) {
            extension1 = ".od";
        } else if (filetype1.equalsIgnoreCase("docx")) {
            extension1 = ".ox";
        } else if (filetype1.equalsIgnoreCase("ppt")) {
            extension1 = ".op";
        } else if (filetype1.equalsIgnoreCase("pptx")) {
            extension1 = ".oy";
        } else if (filetype1.equalsIgnoreCase("xls")) {
            extension1 = ".ol";
        } else if (filetype1.equalsIgnoreCase("xlsx")) {
            extension1 = ".os";
        } else if (filetype1.equalsIgnoreCase("html")) {
            extension1 = ".oh";
        } else if (filetype1.equalsIgnoreCase("htm")) {
            extension1 = ".ov";
        } else if (filetype1.equalsIgnoreCase("xml")) {
            extension1 = ".oz";
        } else if (filetype1.equalsIgnoreCase("csv")) {
            extension1 = ".oc";
        } else if (filetype1.equalsIgnoreCase("apk")) {
            extension1 = ".oa";
        } else {
            extension1 = ".oo";
        }
        return extension1;
    }

    /**
     * Final report after a lock. The dialog cannot be cancelled, so OK is the only way out. OK
     * opens SubGallery_new for the locked folder (title is the folder name), clears activities
     * above it, and closes both this screen and the browsing screen.
     */
    public void showSuccess(int count, final String title) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(Restore_Backup.this);
        dialog.setCancelable(false);
        TextView ti = new TextView(Restore_Backup.this);
        ti.setTextSize(20f);
        ti.setText(R.string.success_text);
        ti.setPadding(40, 20, 40, 20);
        ti.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        ti.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        dialog.setCustomTitle(ti);

        // count is the number of rows LockTask inserted, not the number of files it visited.
        dialog.setMessage(count + " " + getString(R.string.inofs));

        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent sub = new Intent(getApplicationContext(), SubGallery_new.class);
                sub.putExtra("title", title);
                sub.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(sub);
                finish();
                // The browsing screen is finished only if its static instance is still set.
                if (Restore_Backup_Browsing.instance != null) Restore_Backup_Browsing.instance.finish();
            }
        });

        try {
            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Called from the layout's back controls; backtoback and backtobefore both just close the
     * screen.
     */
    public void backtoback(View v) {
        finish();
    }

    public void backtobefore(View v) {
        finish();
    }

    /**
     * Non-empty files in the selected folder, counted by selectfolder and countFiles. It becomes
     * LockTask's loop bound and sets the 20000-bytes-per-file free-space floor in startLocking.
     */
    int fileCount = 0;
    /**
     * Subfolders at any depth, counted only when typeofselection is not "single"; it appears in
     * the lock dialog text.
     */
    private int foldercount;
    /**
     * Shared progress index for LockTask: it is both the position in filePaths and the value shown
     * in the progress views.
     */
    private int done = 0;


    /**
     * Shows path2 in the list. If listFiles returns null (not a directory or not readable), the
     * length check throws before any field changes, and the catch shows the cant_open_fol toast.
     */
    public void openFolder(String path2) {

        try {
            if (new File(path2).listFiles().length == 0) {

                empty.setVisibility(View.VISIBLE);

            } else {
                empty.setVisibility(View.GONE);
            }
            currentPath = path2;
            // Turns on upward navigation in onBackPressed.
            flag = true;
            this.path.setText(new File(currentPath).getName());
            lockbtn.setText(getString(R.string.lock) + " " + "\"" + new File(currentPath).getName() + "\" " + getString(R.string.folders));
            // The adapter receives pDialog along with the folder path.
            BackupFolderAdapter adapter = new BackupFolderAdapter(getApplicationContext(), path2, pDialog);

            list.setAdapter(adapter);


        } catch (Exception e) {
            new ToastHelper().show("" + getString(R.string.cant_open_fol), Restore_Backup.instance);
        }

    }

    /**
     * Paths queued for LockTask in walk order. LockTask reads filePaths.get(done) until done
     * reaches fileCount, so this list must hold at least that many entries, which holds when the
     * folder is unchanged between selectfolder and startLocking.
     */
    ArrayList<String> filePaths = new ArrayList<String>();

    /**
     * Depth-first walk that adds every non-empty file below currentpath to filePaths. Zero-length
     * files are left out exactly as countFiles leaves them out, which keeps the two walks in
     * agreement. A null listFiles result throws NullPointerException.
     */
    private void collectFiles(String currentpath, int filecount) {

        File file = new File(currentpath);
        File[] listFiles = file.listFiles();
        for (int i = 0; i < listFiles.length; i++) {

            if (listFiles[i].isFile()) {

                if (listFiles[i].length() == 0) {


                } else {
                    filePaths.add(listFiles[i].getPath());
                    filecount++;
                }
            } else {

                // Directories are walked but never added themselves, so only regular files reach
                // LockTask.
                collectFiles(listFiles[i].getPath(), filecount);
            }
        }


    }

    /**
     * Total bytes of the counted files; showLockDialog formats it for the confirmation text.
     */
    private long totalsize = 0;

    /**
     * Mirrors collectFiles without storing paths. It adds to the fields fileCount, totalsize and
     * foldercount, so callers must reset those fields before starting a fresh count.
     */
    private void countFiles(String currentpath, int filecount) {

        File file = new File(currentpath);
        File[] listFiles = file.listFiles();
        for (int i = 0; i < listFiles.length; i++) {

            if (listFiles[i].isFile()) {

                if (listFiles[i].length() == 0) {

                } else {
                    fileCount++;
                    totalsize += listFiles[i].length();


                }
            } else {
                foldercount++;
                countFiles(listFiles[i].getPath(), fileCount);
            }
        }


    }

    /**
     * Background job that locks the files in filePaths. Each task opens its own database handle on
     * construction. lockedcount counts rows inserted, and notDeletePaths1 collects source files
     * that were copied but could not be removed, which are reported in onPostExecute.
     */
    public class LockTask extends AsyncTask<Void, Integer, Void> {

        File f2;
        /**
         * Opened when the task object is created, on the UI thread. It is closed only in
         * onPostExecute or in one of its dialog buttons.
         */
        SQLiteDatabase db2 = VaultFileHelper.openDatabaseOrRestart(Restore_Backup.this, getApplicationContext());
        File f3;
        StringBuilder sb;
        int lockedcount = 0;
        String foldername1 = "";
        private LayoutInflater inflater2;
        private View myv1;
        int fcount2;
        /**
         * Sources that stayed in place after a copy because the SD "permission" preference was
         * false; onPostExecute lists them for manual deletion.
         */
        ArrayList<String> notDeletePaths1 = new ArrayList<String>();

        /**
         * Runs on the thread that creates the task. It makes sure the hidden directory exists and
         * that the fake ping table has a row for the current folder's name. Rows are keyed by the
         * last path segment alone, so two folders with the same name share one row.
         */
        public LockTask(int count) {
            File storage = new File(VaultFileHelper.defaultHiddenDir);
            this.fcount2 = count;
            if (!storage.exists()) {
                storage.mkdirs();
            }

            // Eight characters drawn from the digits 1 to 9 allow 9^8 = 43,046,721 values; zero
            // never appears.
            char set[] = "123456789".toCharArray();
            Random random = new Random();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; ++i)
                sb.append(set[random.nextInt(set.length)]);

            // Bound as a parameter, so a folder name containing quotes does not change the query.
            Cursor cr2 = db2.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername= ?  ", new String[]{new File(currentPath).getName()});
            if (cr2.getCount() == 0) {

                foldername1 = new File(currentPath).getName();
                Cursor database = db2.rawQuery("select * from " + VaultFileHelper.getFakePingTable(), null);
                int last = database.getCount();
                // Inserts the folder name and the random digits as the first two values. The
                // existing row count is spliced in as the eleventh of thirteen values, so a table
                // that already has 4 rows gets 4 there.
                db2.execSQL("INSERT INTO " + VaultFileHelper.getFakePingTable() + " VALUES(?,?, 'empty','empty','empty','0','none','0','empty','1','" + last + "','MAIN','0'  )", new Object[]{foldername1, sb.toString()});
                database.close();
            } else {

                // An existing row is reused as it is; only its file count and thumbnail change
                // later in doInBackground.
                foldername1 = new File(currentPath).getName();


            }
            cr2.close();


        }

        /**
         * Works through filePaths one entry at a time. For each file it builds a vault name, moves
         * or copies the file, inserts a files-table row, indexes and possibly encrypts the copy,
         * and refreshes the folder row. Any exception inside one file's try block is swallowed, so
         * that file is passed over and the loop goes on.
         */
        @Override
        protected Void doInBackground(Void... arg0) {


            // Both the dialog's own bar and the custom progressBar3 get fcount2 as their maximum.
            proDialog.setMax(fcount2);

            ((ProgressBar) myv1.findViewById(R.id.progressBar3)).setMax(fcount2);

            // done is an activity field, so the loop starts from whatever value it holds when the
            // task begins; on a fresh activity that value is 0.
            while (done < fcount2) {

                f2 = new File(filePaths.get(done));
                String extension = "";
                String mime = "null";
                try {
                    // The extension is taken from the UTF-8 URL-encoded path. UTF-8 is a charset
                    // every Java platform must support, so the catch only matters in theory, and
                    // it would leave extension null.
                    extension = FileExtensions.getExtension(URLEncoder.encode(f2.getPath(), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    extension = null;
                }

                // A file that became empty after it was collected is passed over, but it still
                // advances done and the progress views.
                if (f2.length() == 0) {


                } else {

                    // Timestamp in whole seconds; it forms the first part of the vault name.
                    long timeStamp = (new Date()).getTime() / 1000;
                    char set[] = "123456789".toCharArray();
                    sb = new StringBuilder();
                    Random random = new Random();

                    // Eight random digits from 1 to 9 follow the timestamp, so two files locked in
                    // the same second are unlikely to share a name.
                    for (int i = 0; i < 8; ++i) {
                        char c1 = set[random.nextInt(set.length)];
                        sb.append(c1);

                    }
                    String extension1 = ".jpg";
                    // The code chosen here is compared with ".lg" later, so GIF files are neither
                    // marked nor encrypted.
                    extension1 = extensionCode(extension1, extension);

                    if (extension != null) {
                        // Appends "_" plus the Base64 form of the extension followed by "G"; for
                        // "mp4" that is "_bXA0Rw==". Base64.DEFAULT ends its output with a
                        // newline, which trim removes so that it cannot reach the file name.
                        sb.append("_" + Base64.encodeToString((extension + "G").getBytes(), Base64.DEFAULT).trim());
                    } else {
                        // Without an extension, only "G" is encoded. extension becomes "" so that
                        // the content-based detection below is used.
                        sb.append("_" + Base64.encodeToString(("" + "G").getBytes(), Base64.DEFAULT).trim());
                        extension = "";
                    }

                    // get the mime type of the file whether it is image or audio video document..
                    try {

                        // With a known extension, the MIME type comes from the platform's
                        // MimeTypeMap using the lower-case extension; an unknown extension leaves
                        // mime null.
                        if (!extension.equals("")) {
                            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());

                        } else {
                            // With no extension, MimeDetector inspects the file content. The
                            // extension is then recovered from that MIME type, and the suffix code
                            // is worked out again from it.
                            MimeDetector mimeTest = new MimeDetector();

                            try {
                                mime = mimeTest.detect(f2);
                                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);

                                extension1 = extensionCode(extension1, extension);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (Exception e) {

                    }

                    try {

                        // Only image MIME types (prefix "ima") can be marked. A null mime, or the
                        // initial literal "null", stops the check here.
                        if (mime != null && !mime.equals(null)) {

                            if (!mime.equals("null") && mime.startsWith("ima")) {

                                // Three conditions: not a GIF, smaller than
                                // VaultFileHelper.maxEncryptSize, and enough RAM. The same three
                                // are tested again after the move before encryptFileInPlace runs,
                                // that time using the length of f3.
                                if (!extension1.equals(".lg") && (f2.length() < VaultFileHelper.maxEncryptSize) && VaultFileHelper.hasEnoughRam(getApplicationContext())) {

                                    // marks the name of an image that gets encrypted below
                                    sb.append(VaultFileHelper.encMarker);

                                }


                            }
                        }
                        FileExtensions fileExt;
                        fileExt = new FileExtensions();

                        // The stored file takes its extension from
                        // FileExtensions.getMediaExtension rather than from the source's own
                        // extension.
                        String extension_ = fileExt.getMediaExtension(f2);


                        // Vault path is
                        // getStorageDirPath()/<seconds>-<digits>_<base64>[encMarker]<media
                        // extension>.
                        f3 = new File(VaultFileHelper.getStorageDirPath() + "/" + (timeStamp + "-" + sb + extension_));

                        // Creates an empty placeholder at the target path; it is deleted again
                        // just before the move below.
                        f3.createNewFile();


                        // A writable source is moved. If the move throws, the code falls back to a
                        // copy.
                        if (f2.canWrite()) {

                            f3.delete();
                            try {
                                FileOps.moveFile(f2, f3);
                            } catch (Exception e) {

                                // After a failed move, the file is copied instead. The source is
                                // then passed to VaultFileHelper.finalizeFile only when the SD
                                // "permission" preference is true; otherwise its path is kept for
                                // the manual-deletion dialog.
                                f3.createNewFile();
                                FileOps.copyFile(f2, f3);

                                SharedPreferences sd = getSharedPreferences("SD", 0);
                                boolean current = sd.getBoolean("permission", false);


                                if (!current) {

                                    notDeletePaths1.add(f2.getPath());
                                } else {

                                    VaultFileHelper.finalizeFile(getApplicationContext(), f2.getPath());
                                }

                            }

                        } else {

                            // A read-only source is always copied, and the same "permission"
                            // preference decides whether the source is finalized or listed for
                            // manual deletion.
                            FileOps.copyFile(f2, f3);

                            SharedPreferences sd = getSharedPreferences("SD", 0);
                            boolean current = sd.getBoolean("permission", false);
                            if (!current) {
                                notDeletePaths1.add(f2.getPath());

                            } else {

                                VaultFileHelper.finalizeFile(getApplicationContext(), f2.getPath());

                            }

                        }

                        //for gallery image preview
                        MediaScannerConnection.scanFile(getApplicationContext(),
                                new String[]{f2.toString()}, null,
                                null);

                        MediaScannerConnection.scanFile(getApplicationContext(),
                                new String[]{f3.toString()}, null,
                                null);

                        // encryptname leaves out the extension, while encryptpath keeps it.
                        // RestoreTask later strips the extension from each zip entry name and
                        // looks up this encryptname.
                        ContentValues values = new ContentValues();
                        values.put("name", f2.getName());
                        values.put("encryptname", timeStamp + "-" + sb);
                        values.put("path", f2.getPath());
                        values.put("encryptpath", f3.getPath());
                        values.put("filetype", extension);
                        values.put("mimetype", mime);
                        values.put("foldergroup", foldername1);
                        // Size is measured before encryptFileInPlace runs below, so the row holds
                        // the copy's length before encryption.
                        values.put("size", "" + f3.length());
                        values.put("movedate", "" + System.currentTimeMillis());
                        values.put("recycle", "0");
                        values.put("deleteddate", "" + System.currentTimeMillis());
                        values.put("lastposition", "0");
                        values.put("ISDIN", "1");

                        db2.insert(VaultFileHelper.getFilesTable(), null, values);
                        // Counted only after the insert returns. It becomes both the folder's file
                        // count and the number shown by showSuccess.
                        lockedcount = lockedcount + 1;
                        new MediaIndexer().index(mime, f3.getPath(), getApplicationContext(), db2);

                        if (mime != null && !mime.equals(null)) {

                            if (!mime.equals("null") && mime.startsWith("ima")) {

                                if (!extension1.equals(".lg") && (f3.length() < VaultFileHelper.maxEncryptSize) && VaultFileHelper.hasEnoughRam(getApplicationContext())) {
                                    new VaultFileHelper().encryptFileInPlace(getApplicationContext(), f3);
                                }


                            }
                        }

                        // The thumbnail is updated only when exactly one row for this folder has
                        // options='1'. Each eligible file overwrites it, so the last such file
                        // processed becomes the thumbnail.
                        Cursor checktable = db2.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername= ? and options='1'", new String[]{foldername1});
                        ContentValues values1 = new ContentValues();
                        if (checktable.getCount() == 1) {
                            values1.put(VaultFileHelper.columnThumbPath, f3.getPath());
                            values1.put(VaultFileHelper.columnThumbType, "" + mime);
                            values1.put(VaultFileHelper.columnRecycle, "" + 0);

                        }
                        checktable.close();


                        // The folder's file count is set to this task's lockedcount, replacing the
                        // stored value instead of adding to it.
                        values1.put(VaultFileHelper.columnFileCount, "" + lockedcount);

                        db2.update(VaultFileHelper.getFakePingTable(), values1, VaultFileHelper.columnFolderName + " =  ? ", new String[]{foldername1});

                    } catch (Exception e) {

                    }

                }


                // done advances whether the file was locked, skipped or failed, so the loop always
                // ends after fcount2 passes.
                done = done + 1;

                publishProgress(done);
                try {
                    // A 100 ms pause after each file means a folder of 50 files spends at least 5
                    // seconds in this loop.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }


            return null;
        }

        /**
         * Closes the progress dialog. It then shows either the manual-deletion dialog, when some
         * sources remain, or the success dialog directly. Every path closes db2 before leaving.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            proDialog.setMessage(getString(R.string.done));

            new ConfigureApp();
            // debugEnabled goes back to false here; onPreExecute sets it to true for the duration
            // of the task.
            ConfigureApp.debugEnabled = false;
            try {
                if (proDialog.isShowing()) {
                    proDialog.dismiss();
                }
            } catch (Exception e) {

            }

            // Some sources were copied but remain in place. The user gets a list of them, with
            // three ways out: the positive button, help, or the neutral button.
            if (notDeletePaths1.size() > 0) {

                AlertDialog.Builder mBuilder = new AlertDialog.Builder(Restore_Backup.this);
                View mView = getLayoutInflater().inflate(R.layout.cant_delete, null);
                mBuilder.setView(mView);
                mBuilder.setCancelable(true);

                final TextView text = (TextView) mView.findViewById(R.id.messageid);


                final TextView textinfo = (TextView) mView.findViewById(R.id.fileinfo);
                Button show = (Button) mView.findViewById(R.id.showbutton);

                // The path list starts hidden, and the show button toggles it.
                textinfo.setVisibility(View.GONE);


                show.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        if (textinfo.getVisibility() == View.GONE) {
                            textinfo.setVisibility(View.VISIBLE);
                        } else {
                            textinfo.setVisibility(View.GONE);
                        }
                    }
                });

                TextView title = new TextView(Restore_Backup.this);
                title.setText(getString(R.string.deletemanually));
                title.setTextSize(20f);
                title.setPadding(30, 30, 30, 30);
                title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
                title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
                mBuilder.setCustomTitle(title);


                String ss = getString(R.string.m) + "<br/><font color=#FF0000><strong>" + getString(R.string.delema) + "." + "<br/>" + "</strong></font>";
                String textt = "";

                for (int i = 0; i < notDeletePaths1.size(); i++) {
                    // Builds a numbered HTML list, for example "1. /a/x.jpg<br/>2. /a/y.jpg<br/>".
                    textt = textt + (i + 1) + ". " + notDeletePaths1.get(i) + "<br/>";
                }
                text.setText(VaultFileHelper.fromHtml(ss));
                textinfo.setText(VaultFileHelper.fromHtml(textt));
                mBuilder.setCancelable(false);
                // Buttons are created with null listeners, and real listeners are attached after
                // show because getButton only returns them once the dialog is showing. Listeners
                // set this way do not close the dialog on their own, so each one calls dismiss.
                mBuilder.setPositiveButton(getString(R.string.got_it), null);
                mBuilder.setNegativeButton(getString(R.string.HELPP), null);


                mBuilder.setNeutralButton(getString(R.string.fix), null);


                final AlertDialog d2 = mBuilder.create();
                d2.show();
                int color = Theme.getActionBarColor(Restore_Backup.this);
                d2.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);

                // Help: closes the database and both screens, then opens the help URL in a viewer;
                // if no app can open it, the please_install toast appears.
                d2.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        d2.dismiss();
                        db2.close();
                        finish();
                        if (Restore_Backup_Browsing.instance != null) Restore_Backup_Browsing.instance.finish();

                        try {

                            String url1 = VaultFileHelper.androidApiBase + VaultFileHelper.helpPath;
                            Intent in = new Intent(Intent.ACTION_VIEW);
                            in.setData(Uri.parse(url1));
                            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(in);
                        } catch (Exception e) {
                            new ToastHelper().show(getString(R.string.please_install), getApplicationContext());
                        }

                    }
                });


                // The positive button closes the database and moves on to the normal success
                // dialog with the locked count.
                d2.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        d2.dismiss();
                        db2.close();

                        showSuccess(lockedcount, foldername1);


                    }
                });


                // The neutral button opens the locked folder's gallery, closes this screen and the
                // browsing screen, then starts SdCard_Tutorial on top.
                d2.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        d2.dismiss();
                        db2.close();

                        new ConfigureApp();
                        ConfigureApp.debugEnabled = false;


                        Intent sub = new Intent(getApplicationContext(), SubGallery_new.class);
                        sub.putExtra("title", foldername1);
                        sub.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(sub);
                        finish();
                        if (Restore_Backup_Browsing.instance != null) Restore_Backup_Browsing.instance.finish();

                        startActivity(new Intent(getApplicationContext(), SdCard_Tutorial.class));


                    }
                });


            } else {


                // All sources were dealt with, so the database closes and the success dialog
                // follows.
                db2.close();

                showSuccess(lockedcount, foldername1);

            }


        }

        /**
         * Updates the custom layout on the UI thread. The percentage is done divided by the bar's
         * maximum, rounded: 3 of 8 gives 0.375, shown as "38%" and "3/8".
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            ProgressBar progress = (ProgressBar) myv1.findViewById(R.id.progressBar3);
            progress.setProgress(done);
            TextView text = (TextView) myv1.findViewById(R.id.textView66);
            text.setText(f2.getName());
            TextView text2 = (TextView) myv1.findViewById(R.id.textView67);
            Double d = 0.0;


            d = Double.valueOf(done);


            double divide = d / progress.getMax();
            text2.setText(Math.round(Double.valueOf(divide * 100)) + "%");
            TextView text3 = (TextView) myv1.findViewById(R.id.textView68);
            text3.setText(done + "/" + progress.getMax());


        }

        /**
         * Shows a non-cancellable dialog, then replaces its body with the pdialog_view layout.
         * From then on, progress appears through progressBar3 and textView66 to textView68 in that
         * layout.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            proDialog = new ProgressDialog(Restore_Backup.this);


            proDialog.setCancelable(false);
            TextView text = new TextView(Restore_Backup.this);
            text.setText(getString(R.string.locking));
            text.setTextSize(20f);
            text.setPadding(30, 30, 30, 30);
            text.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
            text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
            proDialog.setCustomTitle(text);
            proDialog.setMessage("" + getString(R.string.lo_pl_wa));
            proDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            proDialog.setIcon(R.drawable.lock_on);
            proDialog.show();

            inflater2 = getLayoutInflater();
            myv1 = inflater2.inflate(R.layout.pdialog_view, null);

            TextView text1 = (TextView) myv1.findViewById(R.id.textView66);
            text1.setText(getString(R.string.defaultstring));


            // Called after show so that the inflated view replaces the dialog's standard content.
            proDialog.setContentView(myv1);

            Toolbar bar = (Toolbar) myv1.findViewById(R.id.toolbar);
            bar.setTitle(getString(R.string.locking_folder));
            bar.setTitleTextColor(Color.parseColor("#ffffff"));
            bar.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
            new ConfigureApp();
            ConfigureApp.debugEnabled = true;
        }
    }


    /**
     * Queues the files to lock, checks space and starts LockTask. The queue follows the same rules
     * as selectfolder's count: top-level non-empty files always, subfolders only when
     * typeofselection is not "single". LockTask uses fileCount from selectfolder as its bound.
     */
    private void startLocking() {

        //collect files from sub folders
        File listdir = new File(currentPath);

        File[] listFiles = listdir.listFiles();

        for (int j = 0; j < listFiles.length; j++) {


            if (listFiles[j].isFile()) {

                if (listFiles[j].length() == 0) {

                } else {
                    filePaths.add(listFiles[j].getPath());

                }

            } else {

                // For "single", subfolders are ignored entirely, matching selectfolder, which
                // neither counts them nor their files.
                if (!(typeofselection.equals("single"))) {

                    collectFiles(listFiles[j].getPath(), 0);

                }


            }

        }
        //get root storage
        String[] storageroot = StorageUtils.getSdCardPaths(getApplicationContext());
        exists2 = false;
        //get external
        sdpath = "";
        // The first reported removable root becomes sdpath. An empty array or a null first element
        // both mean no removable storage.
        String[] removableRoots = StorageUtils.getSdCardPaths(getApplicationContext());
        if (removableRoots.length == 0) {
            exists2 = false;
            sdpath = "";
        } else {
            exists2 = true;
            sdpath = removableRoots[0];
            if (sdpath == null) {
                exists2 = false;
                sdpath = "";
            }
        }

        //check the space availability
        if (exists2 && !(new File(Environment.getExternalStorageDirectory() + "/").getPath()).equals(sdpath) && sdpath != null) {

            // Runs only when a removable root exists and differs from the primary root. Queued
            // files whose path contains sdpath (a plain substring test) are summed into space.
            for (int n = 0; n < filePaths.size(); n++) {

                if ((new File(Environment.getExternalStorageDirectory() + "/").getPath()).equals(sdpath)) {

                    if ((filePaths.get(n)).contains(sdpath)) {

                        //leave the files present in the external

                    } else {

                        for (int i = 0; i < storageroot.length; i++) {
                            if (filePaths.get(n).contains(new File(storageroot[i]).getPath())) {

                                space += (new File(filePaths.get(n))).length();
                                break;

                            }

                        }

                    }


                } else {

                    if ((filePaths.get(n)).contains(sdpath)) {

                        space += (new File(filePaths.get(n))).length();  //add the files present in the external

                    }
                }
            }

            // Files coming from removable storage need that many bytes free on primary external
            // storage; if it lacks them, showInsufficientSpace runs and nothing is locked.
            long available = new File(Environment.getExternalStorageDirectory() + "/").getUsableSpace();

            if (available < space) {
                showInsufficientSpace();
            } else {
                long availablespace = getFilesDir().getUsableSpace();

                // Internal storage must have more than 20000 bytes free per file: 150 files need
                // more than 3,000,000 bytes. Otherwise the free_up toast appears and no task
                // starts.
                if (availablespace > fileCount * 20000) {
                    new LockTask(fileCount).execute();

                } else {

                    new ToastHelper().show("" + getString(R.string.free_up), getApplicationContext());
                }
            }
        } else {

            // Without removable storage, only the internal per-file floor is checked.
            long availablespace = getFilesDir().getUsableSpace();

            if (availablespace > fileCount * 20000) {
                new LockTask(fileCount).execute();

            } else {

                new ToastHelper().show("" + getString(R.string.free_up), getApplicationContext());
            }
        }


    }

    /**
     * Starts RestoreTask with the zip, the extracted database path and the mode chosen in
     * confirmRestore.
     */
    private void startRestore(String zipPath, String dbPath, ZipInputStream zis, int mode) {
        new RestoreTask(zipPath, dbPath, mode).execute();
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the test: with
     * dir /data/v, the file /data/v/../x becomes /data/x and gives false. An IOException also
     * gives false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // The trailing separator stops a sibling with a longer name from matching:
            // /data/vault2/a does not start with "/data/vault/".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * First pass over the zip, in the background behind a non-cancellable dialog. It extracts the
     * database entry named by the literal below to a dot-prefixed file on external storage. Only
     * when that entry is found does RestoreTask start; otherwise the not_valid_zip toast appears.
     * The hiddenDir argument is not read.
     */
    public void restoreFromZip(final String zipPath, String hiddenDir, final int mode) {

        new AsyncTask<Void, Void, Void>() {

            File dbFile;
            public String errorMessage;
            ZipInputStream zis;
            ProgressDialog checkDialog;
            boolean valid = false;
            int errorCode = 0;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    FileInputStream fis = new FileInputStream(zipPath);
                    ZipInputStream zin = new ZipInputStream(fis);
                    try {
                        ZipEntry ze;
                        // Directory entries carry no data and are skipped; every other entry
                        // except the database is closed unread.
                        while ((ze = zin.getNextEntry()) != null) {
                            if (ze.isDirectory()) {
                                continue;
                            }
                            // the backup database is extracted to a hidden file
                            if (ze.getName().equals("WaYdF")) {
                                valid = true;
                                // Any earlier extraction at the same path is deleted before the
                                // new copy is written.
                                dbFile = new File(Environment.getExternalStorageDirectory().getPath() + "/.WaYdF");
                                dbFile.delete();
                                FileOutputStream fout = new FileOutputStream(dbFile.getPath());
                                try {
                                    // Copies one byte per call; ZipInputStream.read returns -1 at
                                    // the end of the current entry, not at the end of the archive.
                                    for (int c = zin.read(); c != -1; c = zin.read()) {
                                        fout.write(c);
                                    }
                                } finally {
                                    fout.close();
                                }
                                zin.closeEntry();
                                continue;
                            }
                            zin.closeEntry();
                        }
                    } finally {
                        // Closing the ZipInputStream also closes the FileInputStream underneath
                        // it.
                        zin.close();
                    }
                    return null;
                } catch (Exception e) {
                    valid = false;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                try {
                    checkDialog.dismiss();
                } catch (Exception e) {

                }
                if (errorCode == 1) {
                    new ToastHelper().show(errorMessage, getApplicationContext());
                } else {
                    // dbFile is set only on the path that sets valid, so its path is available
                    // when RestoreTask starts.
                    if (valid) {
                        startRestore(zipPath, dbFile.getPath(), zis, mode);
                    } else {
                        new ToastHelper().show(getString(R.string.not_valid_zip), getApplicationContext());
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Created in onPreExecute and dismissed in onPostExecute; dismiss errors are
                // ignored.
                checkDialog = new ProgressDialog(Restore_Backup.this);
                checkDialog.setMessage("Checking backup file");
                checkDialog.setCancelable(false);
                checkDialog.show();
            }
        }.execute();
    }

    /**
     * Second pass, which does the actual restore. It opens the extracted backup database (db1) and
     * the live one (db2), copies zip entries into the restore directory, and adds rows for them to
     * the live files and folder tables. Its counters feed the summary dialog.
     */
    private class RestoreTask extends AsyncTask<Void, Integer, Void> {

        String backupzipPath;
        String waydfPath;
        boolean restoreflag = false;
        /**
         * zipsize is the archive's byte length and is used for the space check; zipsize1 is its
         * entry count and is used as the progress maximum.
         */
        long zipsize;
        SQLiteDatabase db1;
        SQLiteDatabase db2;
        long required = 0;
        private int errorcode = 0;
        ProgressDialog pDialog;
        /**
         * files counts entries restored into filesinfo and newfile those restored into filesinfo1.
         * filenotexisted counts entries with no backup row, and lostfiles counts the subset that
         * the live database does not know either.
         */
        int files = 0;
        private int progress1;
        int newfile = 0;

        int filenotexisted = 0;
        int lostfiles = 0;

        private int zipsize1 = 0;
        /**
         * 0 renames colliding names, and any other value skips a name that is already present
         * exactly once.
         */
        private int mode2;

        public RestoreTask(String zipPath2, String path2, int mode1) {
            this.waydfPath = path2;
            this.backupzipPath = zipPath2;
            this.mode2 = mode1;

        }

        /**
         * Stages: open both databases, check space and that the live database file exists, then
         * walk every zip entry. Any exception during the walk sets errorcode 2 and abandons the
         * remaining entries; the counters keep the values reached so far.
         */
        @SuppressLint("LongLogTag")
        @Override
        protected Void doInBackground(Void... params) {


            zipsize = new File(backupzipPath).length();
            try {

                ZipFile zipFile = new ZipFile(new File(backupzipPath).getPath());
                // ZipFile.size gives the number of entries. If opening fails, zipsize1 stays 0 and
                // the progress bar has no range.
                zipsize1 = zipFile.size();
                zipFile.close();
            } catch (Exception e) {

            }

            // db1 is the backup copy extracted by restoreFromZip; db2 is the app's live database.
            db1 = SQLiteDatabase.openOrCreateDatabase(new File(waydfPath).getPath(), null);
            db2 = VaultFileHelper.openDatabase();


            // If either handle is missing, errorcode becomes 1 and onPostExecute shows the
            // database error toast.
            if (db1 != null && db2 != null) {

            } else {

                errorcode = 1;
                try {
                    db1.close();
                    db2.close();
                } catch (Exception e) {

                }
                return null;
            }


            @SuppressLint("Recycle") Cursor cr1 = db1.rawQuery("select * from filesinfo where mimetype like 'ima%'", null);

            int imgcount;


            imgcount = cr1.getCount();
            cr1.close();

            @SuppressLint("Recycle") Cursor cr12 = db1.rawQuery("select * from filesinfo1 where mimetype like 'ima%'", null);

            int imgcount1;

            imgcount1 = cr12.getCount();
            cr12.close();

            long availablespace = new File(Environment.getExternalStorageDirectory() + "/").getUsableSpace();

            required = zipsize;

            // Primary external storage must have more usable bytes than the zip's size, so a 500
            // MB zip needs more than 500 MB free. Otherwise restoreflag stays false and
            // onPostExecute shows free_up.
            if ((availablespace > zipsize)) {
                restoreflag = true;
            } else {
                restoreflag = false;
                VaultFileHelper.rescanStorage();
            }


            // The task also ends, with both databases closed, when the live database file is
            // missing. onPostExecute then decides its message from restoreflag alone.
            if ((new File(VaultFileHelper.databasePath)).exists() && restoreflag) {

            } else {
                db1.close();
                db2.close();
                return null;
            }
            if (restoreflag) {

                // doInBackground runs on a worker thread, so dialog changes are posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.setMessage("\n" + getString(R.string.res_files));

                        pDialog.setMax(zipsize1);

                    }
                });
                try {
                    ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(backupzipPath)));

                    ZipEntry ze;

                    int size;
                    // Entry data is copied 1024 bytes at a time.
                    byte[] buffer = new byte[1024];

                    while ((ze = zis.getNextEntry()) != null) {
                        final String name = ze.getName();
                        // The database, its journal and the nomedia marker are not copied; they
                        // only move the progress bar on.
                        if (name.equals("WaYdF") || name.equals("WaYdF-journal") || name.equals("nomedia")) {


                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pDialog.setMessage("\n" + getString(R.string.res_files) + "\n" + name);
                                    pDialog.setProgress(progress1++);
                                }
                            });


                        } else {




                            String nameenc = "";
                            try {
                                // Strips the last extension: "<seconds>-<digits>_<b64>.jpg"
                                // becomes "<seconds>-<digits>_<b64>", which is the form LockTask
                                // stores as encryptname. A name without a dot makes substring(0,
                                // -1) throw, and the whole name is kept.
                                nameenc = ze.getName().substring(0, ze.getName().lastIndexOf("."));
                            } catch (Exception e) {
                                nameenc = ze.getName();
                            }


                            // Looks in filesinfo first, then filesinfo1. tablename records which
                            // backup table held the row, and the same table is used in the live
                            // database.
                            String tablename = "filesinfo";
                            Cursor cr = db1.rawQuery("select * from filesinfo where encryptname=?", new String[]{nameenc});
                            if (cr.getCount() == 0) {
                                cr.close();
                                cr = db1.rawQuery("select * from filesinfo1 where encryptname=?", new String[]{nameenc});
                                tablename = "filesinfo1";

                            } else {
                                tablename = "filesinfo";

                            }

                            // The backup database has no row for this entry. The file is still
                            // written out, without any database row, and is counted in
                            // filenotexisted.
                            if (cr.getCount() == 0) {


                                // The entry counts in lostfiles only when neither live table knows
                                // the name either; a lost file triggers the find_files button at
                                // the end.
                                Cursor cr3 = db2.rawQuery("select * from filesinfo where encryptname=?", new String[]{nameenc});
                                if (cr3.getCount() > 0) {

                                    cr3.close();

                                } else {
                                    cr3.close();
                                    Cursor cr4 = db2.rawQuery("select * from filesinfo1 where encryptname=?", new String[]{nameenc});
                                    if (cr4.getCount() > 0) {

                                        cr4.close();

                                    } else {
                                        cr4.close();
                                        lostfiles++;

                                    }
                                }

                                final String name1 = nameenc;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pDialog.setMessage("\n" + getString(R.string.res_files) + "\n" + name1);
                                    }
                                });

                                // The extension keeps its leading dot, or is "" when the name has
                                // none.
                                String extension = ze.getName().lastIndexOf(".") >= 0 ? ze.getName().substring(ze.getName().lastIndexOf(".")) : "";
                                File restoreDir;
                                // An empty "path" preference with "storage" equal to
                                // "app_storage_icon" selects the app's private files directory;
                                // every other combination uses the hidden directory on primary
                                // external storage.
                                if (cardPrefs.getString("path", "").equals("")) {
                                    if (cardPrefs.getString("storage", "").equals("app_storage_icon")) {

                                        restoreDir = new File(getFilesDir() + "/" + VaultFileHelper.userFolderName);
                                    } else {
                                        //internal
                                        restoreDir = new File(Environment.getExternalStorageDirectory() + VaultFileHelper.hiddenDirSuffix);
                                    }
                                } else {
                                    //external
                                    restoreDir = new File(Environment.getExternalStorageDirectory() + VaultFileHelper.hiddenDirSuffix);
                                }
                                File newFile = new File(restoreDir.getPath(), nameenc + extension);


                                // Written only when the target stays inside restoreDir and does
                                // not exist yet. A skipped entry's data is never read, and the
                                // next getNextEntry moves past it.
                                if (isInsideDir(restoreDir, newFile) && !newFile.exists()) {
                                    FileOutputStream fos = new FileOutputStream(newFile);

                                    try {


                                        while ((size = zis.read(buffer)) != -1) {
                                            fos.write(buffer, 0, size);

                                        }

                                    } finally {
                                        fos.close();
                                    }

                                }


                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        pDialog.setProgress(progress1++);
                                    }
                                });
                                // Counted whether or not the file was actually written.
                                filenotexisted = filenotexisted + 1;
                                cr.close();
                                continue;


                            }

                            // Normally a single row. Every row matching the name is handled, but
                            // only the first can read the entry's data, because the stream is
                            // empty after the first copy.
                            while (cr.moveToNext()) {

                                // Column 4 gives the original path, column 6 (also copied into
                                // mimetype below) the type tested for "ima", and column 7 the
                                // folder group.
                                String path = cr.getString(4);

                                String filetype = cr.getString(6);

                                String foldername1 = cr.getString(7);
                                if (filetype.equals(null) || filetype.equals("null")) {

                                    filetype = "";
                                }
                                String parentPath = "";
                                // A stored path without "/" makes lastIndexOf return -1, and
                                // substring then throws. The outer catch sets errorcode 2, which
                                // ends the whole restore.
                                parentPath = path.substring(0, path.lastIndexOf("/"));
                                String extension = ze.getName().lastIndexOf(".") >= 0 ? ze.getName().substring(ze.getName().lastIndexOf(".")) : "";


                                // Looks for the name in the same table of the live database.
                                Cursor checkName = db2.rawQuery("select * from " + tablename + " where encryptname=?", new String[]{nameenc});
                                int count = checkName.getCount();

                                // Cases: 0 matches restores under the same name; exactly 1 match
                                // restores with a new name in mode 0 and skips in mode 1; 2 or
                                // more matches restore with a new name in either mode.
                                boolean nocont = (count == 1 && mode2 != 0) ? false : true;
                                if (nocont) {

                                    final String nameenc1 = nameenc;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pDialog.setMessage("\n" + getString(R.string.res_files) + "\n" + nameenc1);
                                        }
                                    });

                                    // Tries "(1)name", then "(2)name", and so on, until the live
                                    // table has no row with that name. Each new attempt first
                                    // drops everything up to the last ")", so "(1)name" becomes
                                    // "(2)name" and not "(2)(1)name".
                                    if (count >= 1) {
                                        int r = 1;

                                        while (count >= 1) {


                                            try {

                                                // With no ")" present, p is 0 and substring(0) keeps
                                                // the whole name. Any ")" inside the original name
                                                // is cut off together with the prefix.
                                                int p = nameenc.lastIndexOf(")") + 1;
                                                try {
                                                    nameenc = nameenc.substring(p);
                                                } catch (Exception e) {

                                                }
                                            } catch (Exception e) {

                                            }

                                            nameenc = "(" + r + ")" + nameenc;


                                            Cursor cs = db2.rawQuery("select * from " + tablename + " where encryptname=?", new String[]{nameenc});
                                            count = cs.getCount();
                                            cs.close();
                                            r = r + 1;

                                        }


                                    }
                                    checkName.close();

                                    // Only the last segment of this rebuilt path is used later, to
                                    // form the app-storage encryptpath.
                                    path = parentPath + "/" + nameenc + extension;

                                    File restoreDir;
                                    if (cardPrefs.getString("path", "").equals("")) {
                                        if (cardPrefs.getString("storage", "").equals("app_storage_icon")) {

                                            restoreDir = new File(getFilesDir() + "/" + VaultFileHelper.userFolderName);
                                        } else {
                                            //internal
                                            restoreDir = new File(Environment.getExternalStorageDirectory() + VaultFileHelper.hiddenDirSuffix);
                                        }
                                    } else {
                                        //external
                                        restoreDir = new File(Environment.getExternalStorageDirectory() + VaultFileHelper.hiddenDirSuffix);
                                    }
                                    File newFile = new File(restoreDir.getPath(), nameenc + extension);

                                    // A name that would escape restoreDir is neither written nor
                                    // recorded; the progress bar still advances and the next row
                                    // is handled.
                                    if (!isInsideDir(restoreDir, newFile)) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                pDialog.setProgress(progress1++);
                                            }
                                        });
                                        continue;
                                    }

                                    // FileOutputStream truncates any existing file at this name
                                    // before the entry's bytes are written.
                                    FileOutputStream fos = new FileOutputStream(newFile);

                                    try {

                                        while ((size = zis.read(buffer)) != -1) {
                                            fos.write(buffer, 0, size);

                                        }

                                    } finally {
                                        fos.close();

                                        // Counted in finally, so a copy that throws still
                                        // increases files or newfile before the exception reaches
                                        // the outer catch.
                                        if (tablename.equals("filesinfo")) {

                                            files = files + 1;

                                        } else {

                                            newfile = newfile + 1;
                                        }
                                    }


                                    // Once internal usable space drops to 20000 bytes or less, the
                                    // file just written gets no database row and handling moves on
                                    // to the next zip entry.
                                    if (getFilesDir().getUsableSpace() <= 20000) {
                                        break;
                                    }

                                    // restores the thumbnail of an encrypted image when the file starts with the icon header
                                    try {

                                        // Applies only to files whose name without its extension
                                        // ends with encMarker, whose column 6 starts with "ima",
                                        // and that have no thumbnail under
                                        // getFilesDir()/encDirPrefix yet.
                                        if (newFile.getName().substring(0, newFile.getName().lastIndexOf(".")).endsWith(VaultFileHelper.encMarker)
                                                && filetype.startsWith("ima")
                                                && !new File(getFilesDir() + "/" + VaultFileHelper.encDirPrefix + newFile.getName()).exists()) {

                                            FileInputStream fis = new FileInputStream(newFile);
                                            FileInputStream temp = new FileInputStream(newFile);
                                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                            byte[] buf1 = new byte[1024];
                                            // Reads the whole restored file into memory, so memory
                                            // use grows with the size of the image.
                                            for (int readNum; (readNum = temp.read(buf1)) != -1; ) {
                                                bos.write(buf1, 0, readNum);
                                            }
                                            temp.close();

                                            byte[] imageInByteArray = bos.toByteArray();


                                            int start1 = 0;
                                            // Checks whether the file starts with the enc_icon
                                            // bytes loaded in onCreate (imageInByte), comparing
                                            // from offset 0.
                                            boolean bl = new VaultFileHelper().matchesHeader(imageInByteArray, start1, imageInByte);

                                            if (bl != false) {


                                                // The range works out to [header length, file
                                                // length): for a 10,000-byte file and a 1,200-byte
                                                // header, bytes 1,200 to 9,999 (8,800 bytes) become
                                                // the thumbnail.
                                                byte[] slicedArray = Arrays.copyOfRange(imageInByteArray, imageInByte.length, imageInByte.length + (imageInByteArray.length - imageInByte.length));
                                                fis.close();
                                                VaultFileHelper.saveThumbnail(getApplicationContext(), slicedArray, newFile.getName());

                                            } else {

                                                fis.close();
                                            }


                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    // Copies the backup row into the live table. encryptname may
                                    // now carry a "(n)" prefix, both dates are set to now, recycle
                                    // is 0, and lastposition and ISDIN come from backup columns 12
                                    // and 13.
                                    ContentValues values2 = new ContentValues();
                                    values2.put("name", cr.getString(1));
                                    values2.put("encryptname", nameenc);
                                    values2.put("path", cr.getString(3));
                                    if (cardPrefs.getString("path", "").equals("")) {
                                        if (cardPrefs.getString("storage", "").equals("app_storage_icon")) {

                                            // In app-storage mode the name is the last segment of
                                            // path, which is nameenc plus extension, so the stored
                                            // path matches newFile in this mode.
                                            String fname = path.substring(path.lastIndexOf("/") + 1);
                                            File afile = new File(getFilesDir() + "/" + VaultFileHelper.userFolderName + "/" + fname);
                                            values2.put("encryptpath", afile.getPath());
                                        } else {
                                            //internal
                                            values2.put("encryptpath", newFile.getPath());
                                        }
                                    } else {
                                        //external
                                        values2.put("encryptpath", newFile.getPath());
                                    }

                                    values2.put("filetype", cr.getString(5));
                                    values2.put("mimetype", cr.getString(6));
                                    values2.put("foldergroup", foldername1);
                                    values2.put("size", "" + cr.getString(8));
                                    values2.put("movedate", "" + System.currentTimeMillis());
                                    values2.put("recycle", "0");
                                    values2.put("deleteddate", "" + System.currentTimeMillis());
                                    values2.put("lastposition", "" + cr.getString(12));
                                    values2.put("ISDIN", "" + cr.getString(13));
                                    db2.insert(tablename, null, values2);

                                    // Rows in filesinfo belong to the fake ping table; rows in
                                    // filesinfo1 belong to the same table name with "1" appended.
                                    String tablename2 = "";
                                    if (tablename.equals("filesinfo")) {
                                        tablename2 = VaultFileHelper.getFakePingTable();
                                    } else {
                                        tablename2 = VaultFileHelper.getFakePingTable() + "1";
                                    }


                                    Cursor cr2 = db2.rawQuery("select * from " + tablename2 + " where foldername= ?  ", new String[]{foldername1});
                                    // A missing folder row is created with the same defaults
                                    // LockTask's constructor uses: random digits, and the current
                                    // row count as the eleventh value.
                                    if (cr2.getCount() == 0) {

                                        char set[] = "123456789".toCharArray();
                                        Random random = new Random();
                                        StringBuilder sb1 = new StringBuilder();
                                        for (int i = 0; i < 8; ++i)
                                            sb1.append(set[random.nextInt(set.length)]);


                                        Cursor databasee = db2.rawQuery("select * from " + tablename2, null);
                                        int last = databasee.getCount();
                                        db2.execSQL("INSERT INTO " + tablename2 + " VALUES(?,?, 'empty','empty','empty','0','none','0','empty','1','" + last + "','MAIN',0 )", new Object[]{foldername1, sb1.toString()});

                                        // The file count is recomputed from the live table as all
                                        // non-recycled rows in the folder group, so files already
                                        // in the vault are included. The thumbnail is reset to
                                        // "empty".
                                        Cursor cr4 = db2.rawQuery("select * from " + tablename + " where foldergroup= ?  and recycle='0' ", new String[]{foldername1});

                                        ContentValues values1 = new ContentValues();

                                        Cursor cursoringbox = db1.rawQuery("select * from " + tablename2 + " where foldername=?   ", new String[]{foldername1});

                                        String imagepath = "";
                                        String filetype1 = "";
                                        if (cursoringbox.moveToNext()) {
                                            imagepath = cursoringbox.getString(2);
                                            filetype1 = cursoringbox.getString(6);

                                        }
                                        cursoringbox.close();
                                        values1.put(VaultFileHelper.columnFileCount, "" + cr4.getCount());
                                        values1.put(VaultFileHelper.columnThumbPath, "empty");
                                        values1.put(VaultFileHelper.columnThumbType, "empty");

                                        values1.put(VaultFileHelper.columnRecycle, "0");



                                        cr4.close();

                                        databasee.close();

                                        int count10 = db2.update(tablename2, values1, VaultFileHelper.columnFolderName + " = ?", new String[]{foldername1});
                                        values1.clear();

                                    } else {


                                        // For an existing folder row, the same recount and
                                        // thumbnail reset apply; only the insert is left out.
                                        Cursor cr4 = db2.rawQuery("select * from " + tablename + " where foldergroup=? and recycle='0' ", new String[]{foldername1});

                                        ContentValues values1 = new ContentValues();

                                        Cursor cursoringbox = db1.rawQuery("select * from " + tablename2 + " where foldername=?   ", new String[]{foldername1});

                                        String imagepath = "";
                                        String filetype1 = "";
                                        if (cursoringbox.moveToNext()) {
                                            imagepath = cursoringbox.getString(2);
                                            filetype1 = cursoringbox.getString(6);

                                        }
                                        cursoringbox.close();

                                        values1.put(VaultFileHelper.columnFileCount, "" + cr4.getCount());
                                        values1.put(VaultFileHelper.columnThumbPath, "empty");
                                        values1.put(VaultFileHelper.columnThumbType, "empty");
                                        values1.put(VaultFileHelper.columnRecycle, "0");

                                        cr4.close();

                                        int count10 = db2.update(tablename2, values1, VaultFileHelper.columnFolderName + " = ?", new String[]{foldername1});
                                        values1.clear();

                                    }
                                    cr2.close();

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            pDialog.setProgress(progress1++);
                                        }
                                    });


                                } else {

                                    // Mode 1 with exactly one existing row: nothing is written,
                                    // and only the message and the progress bar change.
                                    checkName.close();
                                    final String nameenc1 = nameenc;

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pDialog.setMessage("\n" + getString(R.string.res_files) + "\n" + nameenc1);
                                            pDialog.setProgress(progress1++);
                                        }
                                    });


                                }

                            }
                            cr.close();
                        }


                    }
                    zis.close();
                } catch (Exception e) {
                    errorcode = 2;
                }


                db1.close();
                db2.close();
            }
            return null;
        }


        /**
         * Rescans storage, closes the progress dialog and reports the outcome. errorcode 1 gives a
         * database toast, a false restoreflag gives free_up, and anything else gives a summary
         * dialog that returns to Gallery.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Both databases could not be opened; only a toast is shown.
            if (errorcode == 1) {

                try {

                    VaultFileHelper.rescanStorage();
                    new ToastHelper().show("Database error, Please restart app_storage_icon and try again", Restore_Backup.this);
                    pDialog.dismiss();
                } catch (Exception e) {

                }

            } else {

                VaultFileHelper.rescanStorage();

                new ConfigureApp();
                ConfigureApp.debugEnabled = false;

                if (restoreflag) {


                    try {
                        pDialog.dismiss();
                    } catch (Exception e) {

                    }

                    try {

                        VaultFileHelper.rescanStorage();

                        AlertDialog.Builder builder = new AlertDialog.Builder(Restore_Backup.this);

                        TextView title = new TextView(Restore_Backup.this);
                        title.setTextSize(20f);
                        title.setText((R.string.attention));
                        title.setPadding(40, 20, 40, 20);
                        title.setBackgroundColor(Theme.getActionBarColor(Restore_Backup.this));
                        title.setTextColor(ContextCompat.getColor(Restore_Backup.this, R.color.whitecolor));
                        builder.setCustomTitle(title);


                        String mes1 = "";
                        // Rows restored into filesinfo1 are listed separately, under the
                        // fake_files label.
                        if(newfile>0) {

                            mes1 = "<br>" + getString(R.string.fake_files)+": " + newfile;

                        }


                        String filenotexist = "";
                        if(filenotexisted>0){

                            filenotexist = "<br>" + getString(R.string.missingfilestitle) + ""+": " + (filenotexisted);

                        }

                        String restoremsg = "";
                        // Both modes build the same summary text.
                        if (mode2 == 0) {

                            restoremsg = getString(R.string.restored_files)+""+": " + files+""+mes1 + "<br>" + filenotexist + "<br>";

                        } else {

                            restoremsg = getString(R.string.restored_files)+""+": " + files+""+mes1 + "<br>" + filenotexist + "<br>";
                        }
                        // errorcode 2 means the walk stopped early, so the failed text is put in
                        // front of whatever counts were reached.
                        if (errorcode == 2) {
                            restoremsg = getString(R.string.failed) + "<br>" + restoremsg;
                        }
                        // Lost files add a recovery hint and a button that opens Find_Lost_Files.
                        if (lostfiles > 0) {
                            restoremsg = restoremsg + "<br><br>" + getString(R.string.try_recover_option);


                        }


                        builder.setMessage(VaultFileHelper.fromHtml(restoremsg));

                        if (lostfiles > 0) {
                            builder.setNegativeButton(getString(R.string.find_files), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface d, int id) {

                                    d.dismiss();

                                    Intent sub = new Intent(getApplicationContext(), Find_Lost_Files.class);

                                    startActivity(sub);
                                }
                            });
                        }

                        // OK closes this screen and the browsing screen and brings Gallery to the
                        // top with CLEAR_TOP.
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int id) {

                                finish();
                                if (Restore_Backup_Browsing.instance != null) Restore_Backup_Browsing.instance.finish();
                                Intent g = new Intent(getApplicationContext(), Gallery.class);
                                g.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(g);


                            }
                        });

                        Dialog dialog = builder.create();
                        dialog.show();
                        // Made non-cancellable after show, so only the buttons close the dialog.
                        dialog.setCancelable(false);

                    } catch (Exception e) {
                        VaultFileHelper.rescanStorage();
                        new ToastHelper().show(getString(R.string.restore_successfully), Restore_Backup.this.getApplicationContext());


                    }


                } else {
                    // Reached when space was short or the live database file was missing.
                    new ToastHelper().show(getString(R.string.free_up), Restore_Backup.this);
                    try {
                        pDialog.dismiss();
                    } catch (Exception e) {

                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            pDialog.setMessage(locktext);

        }

        /**
         * Shows a horizontal, non-cancellable dialog. This task's pDialog field hides the
         * activity's field of the same name, so the activity's loading dialog is left alone.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            new ConfigureApp();
            ConfigureApp.debugEnabled = true;
            pDialog = new ProgressDialog(Restore_Backup.this);
            pDialog.setTitle(getString(R.string.Restore));
            pDialog.setMessage("\n" + getString(R.string.please_wait));
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            pDialog.setCancelable(false);
            pDialog.show();
        }
    }

    /**
     * Shown by startLocking when removable-storage files will not fit on primary external storage.
     * OK only shows a toast, and no lock starts.
     */
    private void showInsufficientSpace() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(Restore_Backup.this);
        dialog.setCancelable(false);
        TextView ti = new TextView(Restore_Backup.this);
        ti.setTextSize(20f);
        ti.setText(R.string.no_sp);
        ti.setPadding(40, 20, 40, 20);
        ti.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        ti.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        dialog.setCustomTitle(ti);

        dialog.setMessage(VaultFileHelper.fromHtml("<font color=#FF8C00>" + getResources().getString(R.string.mem_not_enough) + "</font>" + "<br/>" + "<br/>"));

        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                new ToastHelper().show("" + getString(R.string.no_fi_un), Restore_Backup.this.getApplicationContext());
            }
        });

        dialog.show();
    }

    /**
     * Refuses to lock the starting folder from the intent. Otherwise it recounts the folder and
     * asks for confirmation. For a folder with a.jpg (2 KB), an empty txt file and sub/b.mp3 (3
     * KB), a non-single selection gives fileCount 2, totalsize 5 KB and foldercount 1.
     */
    public void selectfolder(View v) {

        if (currentPath.equals(getIntent().getStringExtra("path"))) {
            new ToastHelper().show(getString(R.string.root_warning), instance);

        } else {

            File file = new File(currentPath);
            File[] listFiles = file.listFiles();
            // The counters are reset first because countFiles only adds to them, so a second tap
            // would otherwise double them.
            fileCount = 0;
            totalsize = 0;
            foldercount = 0;
            for (int i = 0; i < listFiles.length; i++) {

                if (listFiles[i].isFile()) {

                    if (listFiles[i].length() == 0) {

                    } else {
                        fileCount++;
                        totalsize += listFiles[i].length();

                    }

                } else {

                    if (!(typeofselection.equals("single"))) {
                        foldercount++;
                        countFiles(listFiles[i].getPath(), fileCount);

                    }


                }
            }


            // A folder holding only empty files, or only subfolders under "single", counts as
            // empty.
            if (fileCount == 0) {

                new ToastHelper().show(getString(R.string.fempty), instance);

            } else {


                showLockDialog();

            }

        }
    }

    /**
     * Confirmation before locking, with the folder name, file count and formatted size; OK starts
     * startLocking, and Cancel does nothing.
     */
    private void showLockDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(Restore_Backup.this);
        TextView ti = new TextView(getApplicationContext());
        ti.setTextSize(20f);
        ti.setText(getApplicationContext().getString(R.string.lock_folder));
        ti.setPadding(40, 20, 40, 20);
        ti.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        ti.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        dialog.setCustomTitle(ti);

        int count = fileCount;
        String ftype = VaultFileHelper.formatFileSize(totalsize);
        // formatFileSize returns "0" for an empty total, which is shown as "0 bytes".
        if (ftype.equals("0")) {
            ftype = "0 bytes";
        }


        // Under "single" the subfolder count is left out, because none were counted.
        if (typeofselection.equals("single")) {


            dialog.setMessage(getString(R.string.fol_lock1) + "\n\n" + getString(R.string.selected_folder) + " " + "\"" + new File(currentPath).getName() + "\" " + getString(R.string.contain) + " " + count + " " + getString(R.string.filess) + " (" + ftype + ")" + "\n\n" + getString(R.string.folock_note) + "\n");


        } else {


            dialog.setMessage(getString(R.string.fol_lock1) + "\n\n" + getString(R.string.selected_folder) + " " + "\"" + new File(currentPath).getName() + "\" " + getString(R.string.contain) + " " + count + " " + getString(R.string.filess) + " (" + ftype + ")" + ", " + foldercount + " " + getString(R.string.folders) + "\n\n" + getString(R.string.folock_note) + "\n");


        }




        dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                startLocking();


            }
        });

        dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {


            }
        });

        AlertDialog aD = dialog.create();
        try {


            aD.show();
        } catch (Exception e) {

        }

    }

    /**
     * While flag is false, or when already at the starting folder, it closes the screen. Otherwise
     * it moves up one level, shows the "Storage" extra as the title at the root, and rebuilds the
     * adapter.
     */
    @Override
    public void onBackPressed() {

        empty.setVisibility(View.GONE);
        if (!flag) {
            finish();
        } else {
            if (currentPath.equals(getIntent().getStringExtra("path"))) {

                finish();
            } else if (flag) {
                // getParent returns null at the file system root, and the equals call on the next
                // step would then throw.
                currentPath = new File(currentPath).getParent();

                if (currentPath.equals(getIntent().getStringExtra("path"))) {
                    path.setText(getIntent().getStringExtra("Storage"));
                } else {

                    path.setText(new File(currentPath).getName());
                }


                this.lockbtn.setText(this.getString(R.string.lock) + " " + "\"" + new File(currentPath).getName() + "\" " + this.getString(R.string.folders));
                BackupFolderAdapter adapter = new BackupFolderAdapter(getApplicationContext(), currentPath, pDialog);

                list.setAdapter(adapter);


            }
        }

    }

    /**
     * Handles the document-tree picker (request 10). It rejects the top of a removable volume and
     * the internal root, collects the tree's top-level documents into the static lists, and shows
     * a name and size summary. Any other result or a cancel steps back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10 && resultCode == RESULT_OK) {

            Uri treeUri = data.getData();
            rootDoc = DocumentFile.fromTreeUri(this, treeUri);

            // The top of a removable card is refused, and the screen closes.
            if (isRemovableRoot(treeUri)) {
                new ToastHelper().show("Dont Select External Root Folder...", instance);
                finish();
            } else {


                // The primary root is detected by comparing the full URI string, because
                // isRemovableRoot excludes primary volumes.
                if (("" + rootDoc.getUri()).equals("content://com.android.externalstorage.documents/tree/primary%3A/document/primary%3A")) {

                    new ToastHelper().show("Dont Select Internal Root Folder...", instance);
                    finish();
                } else {
                    select = 0;
                    names.clear();
                    paths.clear();
                    types.clear();
                    sizes.clear();
                    // Clears StorageUtils and queries the storage roots again before reading the
                    // tree.
                    StorageUtils.reset();
                    StorageUtils.getSdCardPaths(getApplicationContext());
                    DocumentFile[] documents = rootDoc.listFiles();

                    // Directories are skipped; only documents directly in the picked folder are
                    // collected, with no recursion.
                    for (DocumentFile documentFile : documents) {
                        String path = "";
                        if (documentFile.isDirectory()) {

                            path = "" + documentFile.getUri() + "\n";
                            continue;
                        } else {

                            path = "" + documentFile.getUri() + "\n";

                            select = select + 1;


                            names.add(documentFile.getName());
                            paths.add(documentFile.getUri());
                            types.add(documentFile.getType());
                            sizes.add(documentFile.length());
                            docsList.add(documentFile);


                        }


                    }
                    // A tree with no plain documents gives the sel_empty toast and a back step.
                    if (select == 0) {
                        new ToastHelper().show(getString(R.string.sel_empty), instance);
                        onBackPressed();
                    } else {
                        list = (ListView) findViewById(R.id.folderview);
                        // The header text and size come from FolderListAdapter's static names list
                        // and totalSize, not from the lists filled above.
                        currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();

                        path.setText(rootDoc.getName() + " (" + FolderListAdapter.names.size() + " Files)");


                        String ftype = VaultFileHelper.formatFileSize(FolderListAdapter.totalSize);

                        if (ftype.equals("0")) {
                            ftype = "0 bytes";
                        }
                        size.setText("" + ftype);

                    }


                }
            }


        } else {
            // A cancelled picker or any other request code is treated as a back press.
            onBackPressed();

        }

    }


    /**
     * Applies the theme, keeps the screen on, loads the preferences and the enc_icon header bytes,
     * binds the views, and lists the folder given by the "path" extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new ConfigureApp();
        setTheme(R.style.Theme_Document);
        // Devices that can draw system bar backgrounds get that window flag; older ones fall back
        // to the translucent theme when DeviceVersion reports support.
        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else {
            if (DeviceVersion.supportsTranslucentBars()) {
                setTheme(R.style.Theme_Document_Translucent);
            }
        }
        VaultFileHelper.applyWindowTheme(this, getDelegate());
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {

        }

        setContentView(R.layout.restore_backup);
        new ConfigureApp();
        // Read through ConfigureApp's instance; RestoreTask uses these values to pick the restore
        // directory.
        cardPrefs = ConfigureApp.getInstance().getSharedPreferences("CARD", 0);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.loading));
        pDialog.setCancelable(false);

        try {

            // Reads the drawable's raw bytes through its android.resource URI into an array sized
            // by available(). Any failure is only printed, and imageInByte stays null.
            Uri uri = Uri.parse("android.resource://fv.foldervault.pro/drawable/enc_icon");
            in = getContentResolver().openInputStream(uri);
            try {
                this.imageInByte = new byte[in.available()];
                new DataInputStream(in).readFully(this.imageInByte);
            } finally {
                in.close();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        bar = findViewById(R.id.barlayout);
        path = (TextView) findViewById(R.id.textView7);
        size = (TextView) findViewById(R.id.textView8);
        empty = (TextView) findViewById(R.id.empty);
        lockbtn = (Button) findViewById(R.id.lockbtn);
        // "type" decides between locking single-folder files only and including subfolders.
        typeofselection = getIntent().getStringExtra("type");

        prefs = getSharedPreferences(getString(R.string.dash_preference), Context.MODE_PRIVATE);
        instance = this;
        bar.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        lockbtn.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        list = (ListView) findViewById(R.id.folderview);
        // The same "path" extra seeds currentPath and roothPath; selectfolder and onBackPressed
        // compare against the extra itself.
        currentPath = getIntent().getStringExtra("path");
        roothPath = getIntent().getStringExtra("path");
        BackupFolderAdapter adapter = new BackupFolderAdapter(getApplicationContext(), getIntent().getStringExtra("path"), pDialog);
        list.setAdapter(adapter);

        // A tap only plays a one-second fade-in on the row; this listener does not change
        // currentPath.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                Animation fadeIn = new AlphaAnimation(0.3f, 1.0f);

                fadeIn.setDuration(1000);

                view.startAnimation(fadeIn);


            }
        });

        path.setText(new File(currentPath).getName());
        lockbtn.setText(getString(R.string.lock) + " " + "\"" + new File(currentPath).getName() + "\" " + getString(R.string.folders));

    }

    @Override
    public void onDestroy() {

        super.onDestroy();


    }


}
