/*
 * Lists the documents directly inside one folder and moves the ones the user selects into the
 * app's storage directory, recording each one in the vault database. onCreate takes the folder
 * from the "folder" intent extra, queries MediaStore and fills filePaths with paths that are not
 * image, video or audio, then shows them through FileGridAdapter. locknow either opens
 * showFolderChooser, which stores the target folder name and its item count in prefs, or goes
 * straight to startLocking. startLocking checks the selection flags from ConfigureApp, the count
 * limit and free space, then runs LockFilesTask. Position i in filePaths must match position i in
 * those flags.
 */
package fv.foldervault.pro.app.filepicker;

import app.gallery.DeviceVersion;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.adapters.FileGridAdapter;
import app.vault.util.FileExtensions;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.gallery.SubGallery_new;
import fv.foldervault.pro.app.theming.Theme;
import fv.foldervault.pro.app.tutorial.SdCard_Tutorial;
import app.vaultio.VaultFileHelper;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import helpers.MediaIndexer;
import toast.ToastHelper;

import fileops.FileOps;
import mime.MimeDetector;
import androidx.core.app.NavUtils;

/**
 * The static instance and selectAll fields let other objects, such as the grid adapter, reach this
 * activity and the current select-all state.
 */
public class SubDocument extends AppCompatActivity {
    ArrayList<String> pathList = new ArrayList<>();
    String[] projection;
    Uri contentUri;
    /**
     * Assigned in onCreate to the newly created activity and never cleared here.
     */
    public static SubDocument instance;
    /**
     * Mirrors the select-all menu toggle; cleared in onCreate and onConfigurationChanged and
     * flipped in onOptionsItemSelected.
     */
    public static boolean selectAll;
    /**
     * Set by LockFilesTask to the number of selected files that still exist, reduced by one for
     * each file that throws while locking, and shown in the success dialog.
     */
    int fileCount = 0;
    public ProgressDialog progressDialog;
    /**
     * Shared between LockFilesTask's loop and onProgressUpdate: it is both the index into
     * selectedIds of the file being handled and the count of files finished.
     */
    public int progress = 0;
    /**
     * Index into the chooser's folder list, updated on each tap in the single-choice list and read
     * when OK is pressed.
     */
    private int selectedFolderIndex;
    String pdfExt;
    String docIcon;
    String docxExt;
    String xlsExt;
    String xlsxExt;
    String pptExt;
    String pptxExt;
    String txtIcon;
    String rtxExt;
    String rtfExt;
    String htmlExt;
    String xmlExt;
    String csvExt;
    String htmExt;
    String rarExt;
    String tarExt;
    String gzExt;
    String tarGzExt;
    String sevenZipExt;
    String otaExt;
    /**
     * Set in onCreateOptionsMenu, so it is null until the options menu has been created;
     * resetCheckIcon and the select-all handler read item 1 from it.
     */
    Menu menu;
    private GridView gridView;
    private FileGridAdapter adapter;
    private SharedPreferences prefs;
    private SharedPreferences sdPrefs;
    private String folderPath;
    /**
     * Grid contents in display order; LockFilesTask and startLocking index it with the same
     * positions as the selection flags.
     */
    private ArrayList<String> filePaths = new ArrayList<>();
    Intent intent;
    Toolbar toolbar;

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Builds a non-cancelable dialog reporting fileCount locked files; OK opens SubGallery_new
     * titled with the folder name stored in prefs, clears activities above it, and finishes both
     * Documents.instance and this activity.
     */
    public void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        TextView dialogView = new TextView(this);
        dialogView.setTextSize(20);
        dialogView.setText(R.string.success_text);
        dialogView.setPadding(40, 20, 40, 20);
        dialogView.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        dialogView.setTextColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        builder.setCustomTitle(dialogView);
        builder.setMessage(fileCount + " " + getString(R.string.inofs));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {


                Intent i_gallery_new = new Intent(getApplicationContext(), SubGallery_new.class);
                i_gallery_new.putExtra("title", prefs.getString(VaultFileHelper.columnFolderName, ""));
                i_gallery_new.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i_gallery_new);
                try {
                    // Any exception here, including one caused by a null Documents.instance, is
                    // swallowed so the navigation still completes.
                    Documents.instance.finish();
                } catch (Exception e) {

                }
                finish();
            }
        });
        // An exception from showing the dialog is swallowed, so callers carry on whether or not it
        // appeared.
        try {
            builder.show();
        } catch (Exception e) {

        }
    }

    /**
     * Assumes menu item 1 is the select-all item and that the menu exists; only the icon changes,
     * selectAll is left as it is.
     */
    public void resetCheckIcon() {
        menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.uncheck));
    }

    /**
     * Rebuilds filePaths from MediaStore and installs a new adapter whose items start checked or
     * unchecked according to isChecked. The LIKE prefix query also returns entries from subfolders
     * and from sibling folders whose names start the same way; the parent check keeps only direct
     * children. For folder "/sdcard/Docs", "/sdcard/Docs/a.pdf" is kept, while
     * "/sdcard/Docs/sub/b.pdf" and "/sdcard/Docs2/c.txt" match the query but are dropped.
     */
    public void loadFiles(boolean isChecked) {
        contentUri = MediaStore.Files.getContentUri("external");
        projection = new String[]{MediaStore.Files.FileColumns.DATA};
        // In a LIKE pattern "%" matches any suffix; a "%" or "_" inside the folder name also acts
        // as a wildcard, and the parent-folder check below filters out the extra matches.
        String folder = folderPath + "%";// starts with pattern
        String selection = MediaStore.Files.FileColumns.DATA + " like ?";
        String[] selectionArgs = new String[]{folder};
        // managedQuery hands the cursor's lifecycle to the activity, which is why it is not closed
        // in this method.
        Cursor c = managedQuery(contentUri, projection, selection, selectionArgs, null);
        filePaths = new ArrayList<>();
        pathList = new ArrayList<>();
        filePaths = new ArrayList<>();
        while (c.moveToNext()) {

            if (!(new File(c.getString(0)).isDirectory())) {
                if (new File(c.getString(0)).getParent().equals(getIntent().getStringExtra("folder"))) {

                    // A path for which FileExtensions returns null is skipped entirely and never
                    // appears in the grid.
                    String ext = FileExtensions.getExtension(c.getString(0));
                    if (ext != null) {
                        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());


                        if (type != null) {
                            // Drops MIME types beginning "ima", "vid" or "aud" in lower or
                            // capitalised form, so "image/png" and "audio/mpeg" are excluded while
                            // "application/pdf" and "text/plain" stay.
                            if (!type.startsWith("ima") && !type.startsWith("vid") && !type.startsWith("aud") && !type.startsWith("Ima") && !type.startsWith("Vid") && !type.startsWith("Aud")) {
                                filePaths.add(c.getString(0));

                            }

                        } else if (!new File(c.getString(0)).isDirectory()) {
                            filePaths.add(c.getString(0));

                        }
                    }
                }
            }

        }
        // The action bar and menu are handed to the adapter along with the folder's last path
        // segment, e.g. "Docs" for "/sdcard/Docs".
        adapter = new FileGridAdapter(this, filePaths, getSupportActionBar(), isChecked, menu, new File(getIntent().getStringExtra("folder")).getName());
        gridView.setAdapter(adapter);

    }

    /**
     * Locks the selected files on a worker thread. The constructor runs on the calling thread,
     * opening the database and creating the hidden directory if it is absent. onPreExecute
     * installs the progress layout that doInBackground and onProgressUpdate write into, and
     * onPostExecute closes the database along every path that ends the flow.
     */
    public class LockFilesTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Selection state per filePaths position, taken from ConfigureApp by startLocking.
         */
        boolean[] flags;

        SQLiteDatabase db;
        /**
         * filePaths positions of the selected files that existed when counting began; the main
         * loop walks this list rather than the flags.
         */
        ArrayList<Integer> selectedIds = new ArrayList<>();
        File f2;
        StringBuilder filePart;
        File f;
        File hiddenDir;
        int countt = 0;
        LayoutInflater inflater;
        View convertVIew;
/**
 * Original paths that were copied but not removed because the "SD" preference "permission" is
 * false; they are listed to the user in onPostExecute.
 */
ArrayList<String> cant_delete=new ArrayList<>();

        public LockFilesTask(boolean[] flags1) {
            super();
            flags = flags1;
            db = VaultFileHelper.openDatabaseOrRestart(SubDocument.this,getApplicationContext());
            hiddenDir = new File(VaultFileHelper.defaultHiddenDir);
            if (!hiddenDir.exists()) {
                hiddenDir.mkdirs();
            }

        }

        /**
         * Runs in two passes: first it counts the selected files that exist and sets both progress
         * bars' maximum, then it locks each one in turn. For flags {true, false, true} where the
         * third file is gone, limit is 1 and selectedIds is [0].
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            int limit = 0;
            // count number of files to lock
            for (int i = 0; i < flags.length; i++) {

                if (flags[i]) {
                    if (new File(filePaths.get(i)).exists()) {
                        limit = limit + 1;
                        selectedIds.add(i);
                    }
                }

            }
            fileCount = limit;
            // Both the stock dialog bar and the custom layout's progressBar3 get the same maximum;
            // onProgressUpdate reads the custom bar's maximum for the percentage.
            progressDialog.setMax(limit);
            ((ProgressBar) convertVIew.findViewById(R.id.progressBar3)).setMax(limit);
            // The file is fetched through progress rather than j; since both branches below
            // increment progress once per pass, the two stay equal when progress starts at 0.
            for (int j = progress; j < limit; j++) {
                if (flags[selectedIds.get(j)]) {
                    f2 = new File(filePaths.get(selectedIds.get(progress)));
                    // Seconds since the epoch, used as the first part of both the stored file name
                    // and the database key.
                    String ts = String.valueOf(new Date().getTime() / 1000);
                    // Eight random digits drawn from 1 to 9 follow the timestamp, making two files
                    // locked in the same second unlikely to clash.
                    char[] abc = "123456789".toCharArray();
                    filePart = new StringBuilder();
                    Random rnd = new Random();
                    for (int i = 0; i < 8; i++) {
                        char c = abc[rnd.nextInt(abc.length)];
                        filePart.append(c);
                    }
                    String fext = FileExtensions.getExtension(f2.getPath()) + "iti";
                    filePart.append("-DOC:" + Base64.encodeToString(fext.getBytes(), Base64.DEFAULT));
                    try {
                        FileExtensions fileExtensions = new FileExtensions();
                        f = new File(VaultFileHelper.getStorageDirPath() + "/" + ts + "-" + filePart + fileExtensions.getDocumentExtension(f2));
                        String extension2 = FileExtensions.getExtension(String.valueOf(Uri.fromFile(f2)));

                        String type = "";
                        // When the URI yields no extension the type comes from MimeDetector on the
                        // content, left as "" if reading fails; otherwise MimeTypeMap supplies it,
                        // which may be null for unknown extensions.
                        if (FileExtensions.getExtension(String.valueOf(Uri.fromFile(f2))).equals("")) {

                            MimeDetector md = new MimeDetector();
                            try {
                                type = md.detect(f2);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } else {
                            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension2.toLowerCase());

                        }
                        // The target file is created first; in the writable branch it is deleted
                        // again so that moveFile writes to a path that does not yet exist.
                        f.createNewFile();

                        // A writable original is moved; if the move throws, the file is copied
                        // instead and the original is either passed to finalizeFile or, without
                        // the SD permission preference, recorded in cant_delete.
                        if (f2.canWrite()) {
                            f.delete();
                            try {
                                FileOps.moveFile(f2, f);
                            } catch (Exception e) {
                                // copy+paste
                                f.createNewFile();
                                FileOps.copyFile(f2, f);
                                if (!getSharedPreferences("SD", 0)
                                        .getBoolean("permission", false)) {
                                    cant_delete.add(f2.getPath());
                                } else {
                                    VaultFileHelper.finalizeFile(getApplicationContext(), f2.getPath());

                                }
                            }
                        } else {
                            // A read-only original is always copied, then handled by the same
                            // permission check as the move fallback.
                            FileOps.copyFile(f2, f);
                            if (!getSharedPreferences("SD", 0)
                                    .getBoolean("permission", false)) {
                                cant_delete.add(f2.getPath());
                            } else {
                                VaultFileHelper.finalizeFile(getApplicationContext(), f2.getPath());

                            }
                        }
                        // Both paths are rescanned so MediaStore picks up the removal of the
                        // original and the new file.
                        MediaScannerConnection.scanFile(getApplicationContext(),
                                new String[]{f2.toString()},
                                null,
                                null);
                        MediaScannerConnection.scanFile(getApplicationContext(),
                                new String[]{f.toString()},
                                null,
                                null);

                        Calendar.getInstance();
                        SharedPreferences.Editor edit = prefs.edit();
                        String folder_name = prefs.getString(VaultFileHelper.columnFolderName, "");
                        // The folder's item count is read from prefs and raised by one per file;
                        // the new value is written back only after the database update succeeds.
                        int itemcount = prefs.getInt("itemcount", 0) + 1;
                        // Stores only the extension of the URL-encoded original path; encoding
                        // turns "/" into "%2F" but leaves the dot, so "/sdcard/a b.pdf" still
                        // yields "pdf".
                        String originalPath = FileExtensions.getExtension(URLEncoder.encode(f2.getPath(), "utf-8"));
                        // Values are positional: original name, "<ts>-<filePart>" key, original
                        // path, new path, extension, MIME type, folder name, size in bytes and two
                        // millisecond timestamps, with fixed literals filling the other columns.
                        db.execSQL("INSERT INTO " + VaultFileHelper.getFilesTable() + " VALUES(null,?,?,?,?,?,?,?,?,?,'0',?,'0','1')",
                                new Object[]{f2.getName(), ts + "-" + filePart, f2.getPath(), f.getPath(), String.valueOf(originalPath), String.valueOf(type), folder_name, String.valueOf(f.length()), String.valueOf(System.currentTimeMillis()),
                                        String.valueOf(System.currentTimeMillis())});

                        new MediaIndexer().index(type, f.getPath(), getApplicationContext(), db);
                        // Only when exactly one folder row with options='1' matches is the
                        // folder's thumbnail set to this file, with its type or the literal string
                        // "null". The item count is updated on every row carrying this folder
                        // name.
                        Cursor folder = db.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername=? and options='1'", new String[]{folder_name});
                        ContentValues values = new ContentValues();

                        if (folder.getCount() == 1) {

                            values.put(VaultFileHelper.columnThumbPath, f.getPath());
                            if (type != null && !type.equals("null")) {
                                values.put(VaultFileHelper.columnThumbType, type);
                            } else {
                                values.put(VaultFileHelper.columnThumbType, "null");

                            }
                        }
                        folder.close();
                        values.put(VaultFileHelper.columnFileCount, "" + itemcount);
                        db.update(VaultFileHelper.getFakePingTable(), values, VaultFileHelper.columnFolderName + " = ?", new String[]{folder_name});
                        edit.putInt("itemcount", itemcount);

                        // commit writes synchronously, so the next file in the loop reads the
                        // count this file stored.
                        edit.commit();
                        progress++;
                        publishProgress(progress);
                        try {
                            // Adds at least 100 ms per file, so locking 20 files takes at least
                            // two seconds regardless of their size.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }


                    } catch (Exception e) {
                        fileCount--;
                        progress++;
                        publishProgress(progress);
                        try {
                            Thread.sleep(100);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }

                    }

                }
            }
            return null;
        }

        /**
         * Runs on the UI thread after the loop: it dismisses the progress dialog and finishes
         * Documents.instance, ignoring any exception. It then either shows the list of undeleted
         * originals or closes the database and shows the success dialog.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.setMessage(getString(R.string.done));
            ConfigureApp app1 = new ConfigureApp();
            app1.debugEnabled = false;
            try {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Documents.instance.finish();
            } catch (Exception e) {

            }


            if (cant_delete.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SubDocument.this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.cant_delete, null);
                builder.setView(dialogLayout);
                builder.setCancelable(true);
                final TextView messageid = (TextView) dialogLayout.findViewById(R.id.messageid);
                final TextView fileinfo = (TextView) dialogLayout.findViewById(R.id.fileinfo);

                Button showbutton = (Button) dialogLayout.findViewById(R.id.showbutton);
                fileinfo.setVisibility(View.GONE);

                // The detailed path list starts hidden and this button toggles it on each tap.
                showbutton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (fileinfo.getVisibility() == View.GONE) {
                            fileinfo.setVisibility(View.VISIBLE);
                        } else {
                            fileinfo.setVisibility(View.GONE);

                        }

                    }
                });

                TextView dialogView = new TextView(SubDocument.this);
                dialogView.setText(getString(R.string.deletemanually));
                dialogView.setTextSize(20);
                dialogView.setPadding(30, 30, 30, 30);
                dialogView.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
                dialogView.setTextColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
                builder.setCustomTitle(dialogView);
                // HTML markup rendered through VaultFileHelper.fromHtml; the second line is shown
                // in bold red.
                String message = getString(R.string.m) + "<br/><br/>" + "<font color=#FF0000>" + "<strong>" + getString(R.string.delema) + "." + "<br/>" + "</strong>" + "</font>";
                String info = "";
                // Builds a numbered list such as "1. /sdcard/a.pdf<br/>2. /sdcard/b.txt<br/>".
                for (int i = 0; i < cant_delete.size(); i++) {
                    info = info + (i + 1) + ". " + cant_delete.get(i) + "<br/>";
                }

                messageid.setText(VaultFileHelper.fromHtml(message));
                fileinfo.setText(VaultFileHelper.fromHtml(info));
                builder.setCancelable(false);
                // Buttons are created with null listeners and get their own click listeners after
                // show, because getButton returns null before the dialog is shown.
                builder.setPositiveButton(getString(R.string.got_it), null);
                builder.setNegativeButton(getString(R.string.HELPP), null);
                builder.setNeutralButton(getString(R.string.fix), null);
                AlertDialog dialog = builder.create();
                dialog.show();
                int flatTextColor = Theme.getActionBarColor(SubDocument.this);
                Button gotir = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                gotir.setTextColor(flatTextColor);

                Button help = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

                // Closes the database and both activities, then opens the help address built from
                // VaultFileHelper's base and path in a viewer app; a failure to find one is
                // ignored.
                help.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        db.close();

                        finish();
                        try {
                            Documents.instance.finish();
                        } catch (Exception e) {

                        }
                        String url = VaultFileHelper.androidApiBase + VaultFileHelper.helpPath;
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        } catch (Exception e) {

                        }

                    }
                });
                // Closes the database before showSuccessDialog, which then leads on to
                // SubGallery_new.
                gotir.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        db.close();

                        showSuccessDialog();

                    }
                });
                Button buutonfix = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);

                // Closes the database, opens SubGallery_new and finishes this activity, then
                // starts SdCard_Tutorial so that it appears on top.
                buutonfix.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        db.close();

                        ConfigureApp app = new ConfigureApp();
                        app.debugEnabled = false;

                        try {
                            Documents.instance.finish();
                        } catch (Exception e) {

                        }

                        Intent i_gallery_new = new Intent(getApplicationContext(), SubGallery_new.class);
                        i_gallery_new.putExtra("title", prefs.getString(VaultFileHelper.columnFolderName, ""));
                        i_gallery_new.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i_gallery_new);
                        finish();
                        startActivity(new Intent(getApplicationContext(), SdCard_Tutorial.class));

                    }
                });

            } else {
                db.close();
                showSuccessDialog();
            }

        }

        /**
         * AsyncTask runs this on the UI thread before doInBackground, so convertVIew is always
         * inflated before the background code reads progressBar3 from it. The custom layout
         * replaces the dialog's content only after show.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            inflater = getLayoutInflater();
            convertVIew = inflater.inflate(R.layout.pdialog_view, null);
            // set content text view
            final TextView text = (TextView) convertVIew.findViewById(R.id.textView66);
            text.setText(getString(R.string.defaultstring));

            progressDialog.setContentView(convertVIew);

            Toolbar toolbar = (Toolbar) convertVIew.findViewById(R.id.toolbar);
            toolbar.setTitle(getString(R.string.locking));
            toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
            toolbar.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
            ConfigureApp a = new ConfigureApp();
            a.debugEnabled = true;

        }

        /**
         * Uses the shared progress field rather than the published values. The percentage is
         * progress / max * 100 rounded: 1 of 3 shows "33%", 2 of 3 shows "67%". The label shows
         * f2, the file most recently picked up.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {

            super.onProgressUpdate(values);
            ProgressBar progressB = (ProgressBar) convertVIew.findViewById(R.id.progressBar3);
            progressB.setProgress(progress);
            final TextView textout = (TextView) convertVIew.findViewById(R.id.textView66);
            textout.setText(f2.getName());
            final TextView percentage = (TextView) convertVIew.findViewById(R.id.textView67);
            int percent = (int) Math.round((Double.valueOf(Double.valueOf(progress).doubleValue() / progressB.getMax() * 100).doubleValue()));
            percentage.setText(percent + "%");
            final TextView progress_numb = (TextView) convertVIew.findViewById(R.id.textView68);
            progress_numb.setText(progress + "/" + progressB.getMax());
        }

    }

    /**
     * Offers the folders whose recycle flag is '0', taking each name from column 0, and locks into
     * the one chosen. With no folders it closes the database, shows a toast and returns without
     * showing the dialog. The dismiss listener marks "choosefolder" as "yes" in the "viagallery"
     * preferences, so later calls to locknow open this chooser.
     */
    public void showFolderChooser() {
        final ArrayList<String> folders = new ArrayList<String>();
        final SQLiteDatabase t = VaultFileHelper.openDatabaseOrRestart(SubDocument.this,getApplicationContext());
        final Cursor c1 = t.rawQuery("select * from " + VaultFileHelper.getFakePingTable()
                + " where recycle='0'", null);

        while (c1.moveToNext()) {
            folders.add(c1.getString(0));
        }
        c1.close();
        final CharSequence[] items = folders.toArray(new CharSequence[folders
                .size()]);
        // Creating and Building the Dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView dialogView = new TextView(getApplicationContext());
        dialogView.setTextSize(20);
        dialogView.setText(getString(R.string.choose_existing_folder));
        dialogView.setPadding(40, 20, 40, 20);
        dialogView.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        dialogView.setTextColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        builder.setCustomTitle(dialogView);

        builder.setCancelable(true);
        // Matches the preselected item 0, so pressing OK without tapping chooses the first folder.
        selectedFolderIndex = 0;
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                selectedFolderIndex = item;

            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.ok), null);

        final AlertDialog dialog = builder.create();
        if (folders.size() == 0) {
            t.close();

            new ToastHelper().show(getString(R.string.cre_new_fol), getApplicationContext());
            return;

        } else {
            dialog.show();
        }

        // Listener set after show so the dialog stays open until the handler calls dismiss.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                // Column 5 of the matching folder row is parsed as the current item count; with
                // several matching rows the last one wins, and a non-numeric value throws
                // NumberFormatException.
                final Cursor c = t.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername=?  ", new String[]{String.valueOf(folders.get(selectedFolderIndex))});
                int cnt = 0;
                while (c.moveToNext()) {
                    cnt = Integer.valueOf(c.getString(5));

                }
                c.close();
                t.close();

                // Folder name and count go into prefs, where LockFilesTask reads both for every
                // file.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(VaultFileHelper.columnFolderName, folders.get(selectedFolderIndex));
                editor.putInt("itemcount", cnt);
                editor.commit();
                dialog.dismiss();
                startLocking();

            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                t.close();

                dialog.dismiss();

            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                t.close();
                SharedPreferences.Editor ed13 = getSharedPreferences("viagallery", 0).edit();
                ed13.putString("choosefolder", "yes");
                ed13.commit();
            }
        });

    }

    /**
     * Validates the selection and starts LockFilesTask. Paths under the external storage root set
     * handleForSd and skip the space check; only the sizes of other paths are summed and compared
     * with free space on the external root. With nothing selected a toast is shown; more than
     * VaultFileHelper.maxLockCount files are refused. Two outside files of 30 MB each against 40
     * MB usable open the insufficient-space dialog instead of locking.
     */
    public void startLocking() {


        long usableSpace = new File(Environment.getExternalStorageDirectory() + "/").getUsableSpace();
        long subsize = 0;
        boolean selected = false;
        boolean handleForSd = false;
        int selecte_size = 0;
        // Requires the application object to be a ConfigureApp and every flagged index to be a
        // valid filePaths position.
        boolean[] flags = ((ConfigureApp) getApplicationContext()).getFlags();
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) {
                selecte_size = selecte_size + 1;
                String path = new File(filePaths.get(i)).getPath();
                if (path.contains(Environment.getExternalStorageDirectory().getPath())) {
                    selected = true;
                    handleForSd = true;
                } else {
                    subsize = subsize + new File(filePaths.get(i)).length();
                    selected = true;
                }

            }

        }

        if (!selected) {
            new ToastHelper().show(getString(R.string.no_file_selected_to_lock), SubDocument.this);
        } else if (handleForSd == true) {
            if (selected == true) {
                if (selecte_size <= VaultFileHelper.maxLockCount) {
                    new LockFilesTask(flags).execute();
                } else {
                    new ToastHelper().show(getString(R.string.cant_lock_more_than) + VaultFileHelper.maxLockCount + " " + getString(R.string.files_analytics), SubDocument.this);

                }

            } else {
                new ToastHelper().show(getString(R.string.no_file_selected_to_lock), SubDocument.this);

            }
        } else if (subsize < usableSpace) {
            if (selected == true) {
                if (selecte_size <= VaultFileHelper.maxLockCount) {
                    new LockFilesTask(flags).execute();
                } else {
                    new ToastHelper().show(getString(R.string.cant_lock_more_than) + VaultFileHelper.maxLockCount + " " + getString(R.string.files_analytics), SubDocument.this);

                }
            } else {
                new ToastHelper().show(getString(R.string.no_file_selected_to_lock), SubDocument.this);

            }

        } else if (subsize > usableSpace) {
            // The dialog only reports the selected size and available space; OK shows a toast and
            // nothing is locked.
            AlertDialog.Builder builder = new AlertDialog.Builder(SubDocument.this);
            builder.setCancelable(false);
            TextView dialogView = new TextView(SubDocument.this);
            dialogView.setTextSize(20);
            dialogView.setText(getString(R.string.no_sp));
            dialogView.setPadding(40, 20, 40, 20);
            dialogView.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
            dialogView.setTextColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
            builder.setCustomTitle(dialogView);

            builder.setMessage(getResources().getString(R.string.memory_not_sufficient_lock) + " \n\n" + getResources().getString(R.string.selected_file_size) + " " + FileOps.formatSize(subsize) + "\n\n" + getResources().getString(R.string.get_available_sapce) + " " + FileOps.formatSize(usableSpace));
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogs, int i) {

                            new ToastHelper().show(getString(R.string.no_file), getApplicationContext());

                        }
                    });

            builder.show();

        }


    }

    /**
     * Routes a lock request: once the chooser has been dismissed at least once, "choosefolder" is
     * "yes" and the user picks the folder again; otherwise the folder already stored in prefs is
     * used.
     */
    public void locknow(View v) {
        SharedPreferences ed13 = getSharedPreferences("viagallery", 0);
        String choosefolder = ed13.getString("choosefolder", "");
        if (choosefolder.equals("yes")) {
            showFolderChooser();
        } else {
            startLocking();
        }


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Recomputes the grid width on rotation or resize: the width in dp divided by 115 and
     * truncated, so 411 dp gives 3 columns and 731 dp gives 6. The adapter is rebuilt without
     * checked items, so selectAll and the menu are reset to match.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Resources resources = getApplicationContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int width_dp = (int) (metrics.widthPixels / metrics.density);
        int colmns = (int) (width_dp / 115f);
        gridView.setNumColumns(colmns);
        adapter = new FileGridAdapter(this, filePaths, getSupportActionBar(), menu, new File(getIntent().getStringExtra("folder")).getName());
        gridView.setAdapter(adapter);
        invalidateOptionsMenu();

        selectAll = false;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The theme must be set before super.onCreate for it to apply to this activity's views.
        this.setTheme(R.style.Theme_Document);

        ConfigureApp app = new ConfigureApp();
        String LANG = app.language;
        // Loads language settings from ConfigureApp before any layout is inflated.
        VaultFileHelper.readLoadPref(getApplicationContext(), LANG);

        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            this.setTheme(R.style.Theme_Document_Translucent);
        }
        VaultFileHelper.applyWindowTheme(this, getDelegate());


        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.subimage);

        sdPrefs = getSharedPreferences("SD", 0);
        pdfExt = "pdf";
        docIcon = "doc_icon";
        docxExt = "docx";
        xlsExt = "xls";
        xlsxExt = "xlsx";
        pptExt = "ppt";
        pptxExt = "pptx";
        txtIcon = "txt_icon";
        rtxExt = "rtx";
        rtfExt = "rtf";
        htmlExt = "html";
        // Writes a static field of VaultFileHelper, so the value is visible to all other code
        // using that class.
        VaultFileHelper.mimeZip = "zip";
        xmlExt = "xml";
        csvExt = "csv";
        htmExt = "htm";
        rarExt = "rar";
        tarExt = "tar";
        gzExt = "gz";
        tarGzExt = "tar.gz";
        sevenZipExt = "7z";
        otaExt = "ota";

        // Prepared here and reused by every LockFilesTask, which shows it in onPreExecute and
        // dismisses it in onPostExecute.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        TextView tv = new TextView(this);
        tv.setText(getString(R.string.locking));
        tv.setTextSize(20);
        tv.setPadding(30, 30, 30, 30);
        tv.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        tv.setTextColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        progressDialog.setCustomTitle(tv);
        progressDialog.setMessage(getString(R.string.lo_pl_wa));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIcon(R.drawable.lock_on);

        // These preferences carry the target folder name and its item count between
        // showFolderChooser, startLocking and LockFilesTask.
        prefs = this.getSharedPreferences(getString(R.string.dash_preference), 0);
        selectAll = false;
        instance = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar1);
        toolbar.setBackgroundColor(Theme.getActionBarColor(this));
        Button imageButton = (Button) findViewById(R.id.imageButton);
        imageButton.setBackgroundColor(Theme.getActionBarColor(this));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        intent = getIntent();

        setTitle(intent.getStringExtra("folder"));

        gridView = (GridView) findViewById(R.id.imagebuckets);
        Resources resources = getApplicationContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Same column rule as onConfigurationChanged: width in dp divided by 115 and truncated.
        int width_dp = (int) (metrics.widthPixels / metrics.density);
        int colmns = (int) (width_dp / 115f);
        gridView.setNumColumns(colmns);

        folderPath = getIntent().getStringExtra("folder");
        filePaths = new ArrayList<>();
        pathList = new ArrayList<>();
        contentUri = MediaStore.Files.getContentUri("external");
        projection = new String[]{MediaStore.Files.FileColumns.DATA};
        String folder = folderPath + "%";// starts with pattern
        String selection = MediaStore.Files.FileColumns.DATA + " like ?";
        String[] selectionArgs = new String[]{folder};
        Cursor c = managedQuery(contentUri, projection, selection, selectionArgs, null);

        // Same direct-child and non-media filter as loadFiles. Here the type comes from the file
        // URI's extension, and from MimeDetector on the content when that extension is empty.
        while (c.moveToNext()) {
            if (!(new File(c.getString(0)).isDirectory())) {
                if (new File(c.getString(0)).getParent().equals(getIntent().getStringExtra("folder"))) {
                    String ext = FileExtensions.getExtension(c.getString(0));
                    if (ext != null) {
                        String extension2 = FileExtensions.getExtension(String.valueOf(Uri.fromFile(new File(c.getString(0)))));

                        String type = "";
                        if (FileExtensions.getExtension(String.valueOf(Uri.fromFile(new File(c.getString(0))))).equals("")) {

                            MimeDetector md = new MimeDetector();
                            try {
                                type = md.detect(new File(c.getString(0)));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } else {
                            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension2.toLowerCase());

                        }
                        if (type != null) {
                            if (!type.startsWith("ima") && !type.startsWith("vid") && !type.startsWith("aud") && !type.startsWith("Ima") && !type.startsWith("Vid") && !type.startsWith("Aud")) {
                                filePaths.add(c.getString(0));

                            }

                        } else if (!new File(c.getString(0)).isDirectory()) {
                            filePaths.add(c.getString(0));

                        }

                    }
                }
            }
        }

        // Created before onCreateOptionsMenu runs, so the adapter receives a menu that is still
        // null.
        adapter = new FileGridAdapter(this, filePaths, getSupportActionBar(), menu, new File(getIntent().getStringExtra("folder")).getName());
        gridView.setAdapter(adapter);
    }

    /**
     * Stores the menu for resetCheckIcon and the select-all handler, and hides the sort item,
     * whose handler does nothing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.lock, menu);
        this.menu=menu;
        menu.findItem(R.id.subsort).setVisible(false);
        this.menu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.subsort:
                return true;
            case R.id.subcheck:
                // The item is first set to match selectAll, and the branch then reads menu item 1;
                // when that is this same item, the toggle follows selectAll. For example,
                // selectAll false leads to the else branch, which sets it true and shows the
                // checked icon.
                item.setChecked(selectAll);
                boolean b= false;
                if (menu.getItem(1).isChecked()) {
                    item.setChecked(false);
                    selectAll = false;
                    b= false;
                    item.setIcon(getResources().getDrawable(R.drawable.uncheck));
                } else {
                    item.setChecked(true);
                    selectAll = true;
                    item.setIcon(getResources().getDrawable(R.drawable.check_menu));
                    b= true;
                }
                // Reloads the grid so every item takes the new checked state.
                loadFiles(b);

                return true;

            case android.R.id.home:

                // Returns to the parent activity declared for this one in the manifest.
                NavUtils.navigateUpFromSameTask(SubDocument.this);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
