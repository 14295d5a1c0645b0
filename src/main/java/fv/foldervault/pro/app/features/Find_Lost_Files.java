/*
 * Finds files in the vault's storage folders that no longer have a row in the vault database, and
 * re-registers them. A search runs over one of three directories: the private user folder, a
 * hidden directory on primary external storage, or one on the first SD card. The three find
 * handlers choose the directory by setting scanAll and scanInternal. FileSearchTask fills four
 * parallel lists, with one index per orphaned file. RecoveryTask later reads the same indices to
 * insert rows into the files table under the folder "Recovered Files". RecoveryTask re-reads
 * scanAll and scanInternal to build paths, so both flags must stay as the search left them until
 * restorenow runs.
 */
package fv.foldervault.pro.app.features;

import app.gallery.DeviceVersion;
import app.gallery.ResultsAdapter;
import helpers.MediaIndexer;
import toast.ToastHelper;
import fileops.FileOps;
import mime.MimeDetector;
import app.vaultio.StorageUtils;
import app.vaultio.VaultFileHelper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.gallery.SubGallery_new;
import fv.foldervault.pro.app.theming.Theme;
import fv.foldervault.pro.app.tutorial.SdCard_Tutorial;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Implements SensorEventListener so that accelerometer readings can send the user to the home
 * screen when the PANIC preferences turn on shake or flip.
 */
public class Find_Lost_Files extends AppCompatActivity implements SensorEventListener {
    /**
     * Holds the path of each orphaned file found by the search. It shares its index with
     * fileTypes, fileExtensions and storedExtensions, so all four lists must be appended together
     * and in the same order.
     */
    ArrayList<String> filePaths = new ArrayList<String>();
    /**
     * Holds the MIME type chosen for each found file. Some entries are the bare prefix "audio/" or
     * the literal text "null" when content detection gives no type.
     */
    ArrayList<String> fileTypes = new ArrayList<String>();
    /**
     * Holds the extension to use on restore, including its dot, such as ".png". It is empty when
     * none could be worked out, and its size is the count shown in the title after a search.
     */
    ArrayList<String> fileExtensions = new ArrayList<String>();
    /**
     * Holds the two-letter on-disk extension, including its dot, that each found file was stored
     * with, such as ".lp".
     */
    ArrayList<String> storedExtensions = new ArrayList<String>();
    Toolbar toolbar;
    /**
     * Holds the acceleration magnitude from the previous sensor event. The shake filter in
     * onSensorChanged subtracts it from the current magnitude.
     */
    private float accelLast;
    Button btn;
    /**
     * Holds the "PANIC" shared preferences, read for "status", "shake_anim" and "flip". It is
     * assigned in onCreate before any sensor callback or onDestroy can use it.
     */
    SharedPreferences panicPrefs = null;
    Button btn_restoreall;
    TextView tvNoFiles;
    TextView tv1;
    /**
     * Holds the grid column width in dp. The screen's dp width is divided by it to get the span
     * count of the results grid.
     */
    int columnWidth;
    InputStream iconStream;
    /**
     * Set true by findnow1 and findnow2 and false by findnow. Together with scanInternal it picks
     * the scan directory and the path rules used on restore.
     */
    boolean scanAll = false;
    /**
     * Holds the raw bytes of the drawable enc_icon, loaded once in onCreate. The search compares
     * them against the start of each candidate image file, then strips them off before saving a
     * thumbnail.
     */
    byte[] buffer;
    boolean hasSdCard = false;
    /**
     * Holds the first SD card root path from StorageUtils, or "" when there is none. It is used
     * only when scanAll is false.
     */
    String sd = "";
    /**
     * Set true only by findnow2, which selects the app-private user folder as the scan directory.
     */
    boolean scanInternal;
    RecyclerView resultsView;
    private boolean sensorRegistered;
    private SensorManager sensorManager;
    private float accelCurrent;
    private float accel;
    /**
     * Holds the progress dialog shared by both tasks. Each task's onPreExecute replaces it with a
     * fresh non-cancelable dialog, and the matching onPostExecute dismisses it.
     */
    private ProgressDialog progDailog;
    Button btnFind1;
    Button btnFind2;

    /**
     * Lists the paths whose names are shown as a numbered list in the success dialog after
     * recovery, when the list is non-empty.
     */
    private ArrayList<String> missingNames = new ArrayList<String>();

    /**
     * Sets up the theme, icon bytes, toolbar and results grid. It then checks a one-shot
     * "openlost" flag that can start an internal-folder search right away.
     */
    protected void onCreate(Bundle b) {

        // The theme is set before super.onCreate and setContentView, so that the inflated views
        // pick it up.
        setTheme(R.style.Theme_Document);

        new ConfigureApp();
        // Loads the saved language preference before the layout is inflated, so the strings used
        // below come out in that language.
        VaultFileHelper.readLoadPref(getApplicationContext(),
                ConfigureApp.language);

        super.onCreate(b);

        setContentView(R.layout.recover_layout);
        try {
            // Reads the whole enc_icon drawable into buffer, sized by available(). If this fails,
            // the exception is only printed and onCreate carries on.
            String yt = "android.resource://fv.foldervault.pro/drawable/enc_icon";
            iconStream = getContentResolver().openInputStream(Uri.parse(yt));

            buffer = new byte[iconStream.available()];
            new DataInputStream(iconStream).readFully(buffer);
            iconStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Draws the system bar backgrounds when the device supports it. Otherwise, on devices with
        // translucent bar support, it falls back to the translucent theme.
        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            setTheme(R.style.Theme_Document_Translucent);

        }
        VaultFileHelper.applyWindowTheme(this, getDelegate());
        panicPrefs = getApplicationContext().getSharedPreferences("PANIC",
                MODE_PRIVATE);


        refreshState();

        tv1 = (TextView) findViewById(R.id.missinghint);
        tvNoFiles = (TextView) findViewById(R.id.textView69);

        btn = (Button) findViewById(R.id.findfile);
        btnFind1 = (Button) findViewById(R.id.findfile1);
        btnFind2 = (Button) findViewById(R.id.findbutton2);
        btnFind2.setVisibility(View.VISIBLE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setBackgroundColor(Theme
                .getActionBarColor(Find_Lost_Files.this));
        btn.setBackgroundColor(Theme
                .getActionBarColor(Find_Lost_Files.this));

        btnFind1.setBackgroundColor(Theme
                .getActionBarColor(Find_Lost_Files.this));

        btnFind2.setBackgroundColor(Theme
                .getActionBarColor(Find_Lost_Files.this));
        btn_restoreall = (Button) findViewById(R.id.restorenow);

        btn_restoreall.setBackgroundColor(Theme
                .getActionBarColor(Find_Lost_Files.this));

        toolbar.setTitleTextColor(ContextCompat.getColor(
                getApplicationContext(), R.color.whitecolor));

        toolbar.setTitle(getString(R.string.find_lostfiles));
        setSupportActionBar(toolbar);
        getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        float screenHeightDp = displayMetrics.heightPixels
                / displayMetrics.density;
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        float smallestWidth = Math.min(screenHeightDp, screenWidthDp);
        // Every branch assigns 115, so the column width is 115 dp on every screen size.
        if (smallestWidth > 720) {
            columnWidth = (int) 115;

        } else if (smallestWidth > 600) {

            columnWidth = 115;

        } else {

            columnWidth = 115;
        }


        resultsView = (RecyclerView) findViewById(R.id.recycler_view);
        DisplayMetrics displayMetrics1 = getApplicationContext().getResources()
                .getDisplayMetrics();
        int dpWidth1 = (int) (displayMetrics1.widthPixels / displayMetrics1.density);
        // The span count is the screen's dp width divided by 115 and truncated. For example, a 411
        // dp wide screen gives 3 columns and an 800 dp one gives 6.
        int columns = (int) (dpWidth1 / columnWidth);
        GridLayoutManager mLayoutManager1 = new GridLayoutManager(this, columns);

        resultsView.setHasFixedSize(true);
        resultsView.setLayoutManager(mLayoutManager1);
        // The grid stays hidden until a search finishes and FileSearchTask.onPostExecute shows it.
        resultsView.setVisibility(View.GONE);

        try {

            // "openlost" in the MODE preferences is cleared with commit before any other work, so
            // the automatic search runs at most once per time the flag is set.
            SharedPreferences vq = getSharedPreferences("MODE", Context.MODE_PRIVATE);
            if (vq.getBoolean("openlost", false)) {
                vq.edit().putBoolean("openlost", false).commit();
                File free = new File(
                        getFilesDir()
                                + "/"
                                + VaultFileHelper.userFolderName);
                File f[] = free.listFiles();

                int cc = 0;
                // Counts entries in the user folder while ignoring the five bookkeeping names. If
                // even one other entry exists, findnow2 starts the internal search. Any exception
                // here, including listFiles returning null, is swallowed and no search starts.
                for (int i = 0; i < f.length; i++) {

                    if (!new File(f[i].toString()).getName().equals(
                            ".WaYdF"))
                        if (!new File(f[i].toString()).getName().equals("ir"))
                            if (!new File(f[i].toString()).getName().equals(
                                    ".WaYdF-journal"))
                                if (!new File(f[i].toString()).getName().equals(
                                        ".Backup"))

                                    if (!new File(f[i].toString()).getName()
                                            .equals(".nomedia")) {
                                        cc = cc + 1;
                                    }
                }
                if (cc > 0) {
                    findnow2(null);
                }
            }
        } catch (Exception e2) {
        }

    }

    /**
     * Handles the SD card search button. Without all-files access and without the "permission"
     * flag in the SD preferences, it opens the SD card tutorial instead of searching.
     */
    public void findnow(View V) {

        SharedPreferences prepwd = getSharedPreferences("SD",
                MODE_PRIVATE);
        if (!new ConfigureApp().hasAllFilesAccess()
                && !prepwd.getBoolean("permission", false)) {

            Intent i = new Intent(

                    this,

                    SdCard_Tutorial.class

            );
            startActivity(i);
        } else {
            // Only the first reported SD path is used. An empty array or a null first entry both
            // leave hasSdCard false, which shows the no-SD toast.
            final String info[] = StorageUtils
                    .getSdCardPaths(Find_Lost_Files.this);
            if (info.length == 0) {
                hasSdCard = false;
                sd = "";
            } else {
                hasSdCard = true;
                sd = info[0];

                if (sd == null) {
                    sd = "";
                    hasSdCard = false;
                }
            }
            if (hasSdCard) {
                // With both flags false, doInBackground scans sd + "/" + hiddenDirSuffix, and
                // RecoveryTask builds the original path two levels above the found file.
                scanAll = false;
                scanInternal = false;
                new FileSearchTask().execute();
            } else {
                new ToastHelper().show(getString(R.string.no_sd),
                        Find_Lost_Files.this);
            }

        }

    }

    /**
     * Searches the hidden directory on primary external storage, whose path is built as the
     * storage root directly followed by hiddenDirSuffix.
     */
    public void findnow1(View V) {

        scanAll = true;
        scanInternal = false;
        new FileSearchTask().execute();

    }

    /**
     * Searches the private user folder under getFilesDir. This is also the search started
     * automatically from onCreate.
     */
    public void findnow2(View V) {

        scanAll = true;
        scanInternal = true;
        new FileSearchTask().execute();

    }

    public void onAccuracyChanged(Sensor sensor, int type) {
    }

    public void onBackPressed() {

        super.onBackPressed();

    }

    /**
     * Recomputes the grid span count with the same 115 dp width after rotation or a resize. The
     * new layout manager replaces the old one on the same RecyclerView.
     */
    public void onConfigurationChanged(Configuration c) {
        super.onConfigurationChanged(c);

        DisplayMetrics displayMetrics1 = getApplicationContext().getResources()
                .getDisplayMetrics();
        int dpWidth = (int) (displayMetrics1.widthPixels / displayMetrics1.density);
        int columns = (int) (dpWidth / columnWidth);
        GridLayoutManager mLayoutManager1 = new GridLayoutManager(
                this, columns);
        resultsView.setHasFixedSize(true);
        resultsView.setLayoutManager(mLayoutManager1);

    }

    /**
     * Unregisters the sensor listener only when the panic status is "on". Any exception, including
     * one from an unset sensorManager, is swallowed.
     */
    protected void onDestroy() {

        super.onDestroy();
        try {
            if ((panicPrefs.getString("status", "").equals("on"))) {
                sensorManager.unregisterListener(this);
                sensorRegistered = false;
            }

            finish();
        } catch (Exception e1) {
        }

    }

    /**
     * The toolbar's up arrow acts the same as the back button. Any other item returns false, so
     * default handling continues.
     */
    public boolean onOptionsItemSelected(MenuItem menu) {

        switch (menu.getItemId()) {
            case android.R.id.home:

                onBackPressed();
                return true;

        }

        return false;

    }

    protected void onResume() {
        super.onResume();

        refreshState();

    }

    // Shaking the device or turning it face down sends the user to the home screen
    public void onSensorChanged(SensorEvent se) {
        // The local sd here hides the field of the same name only inside this method.
        float sd = se.values[2];

        if (se.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            if ((panicPrefs.getString("shake_anim", "").equals("on"))) {

                // Keeps a decaying sum of changes in acceleration magnitude: accel = accel * 0.9 +
                // (current - last). At rest the magnitude stays near 9.8, so the change is 0 and
                // accel decays toward 0. A jump from 9.8 to 25 adds 15.2, which passes the
                // threshold of 10 and sends the user home.
                final float FILTER = 0.9f;

                final int THRESHOLD = 10;

                float x = se.values[0], y = se.values[1], z = se.values[2];

                accelLast = accelCurrent;

                accelCurrent = (float) Math.sqrt(x * x + y * y + z * z);

                float neim = accelCurrent - accelLast;

                accel = accel * FILTER + neim;

                if (accel > THRESHOLD) {
                    ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            }

            if ((panicPrefs.getString("flip", "").equals("on"))) {
                // The z value is cast to int, which truncates toward zero. Readings from -10.0
                // down to just above -11.0 match, so -10.7 triggers but -9.9, which becomes -9,
                // does not. The same vibrate-and-home action as the shake branch follows.
                if ((int) se.values[2] == (int) -10) {
                    ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                }
            }
        }

    }

    public void onStart() {
        super.onStart();

    }

    public void onStop() {
        super.onStop();

    }

    public void refreshState() {

    }

    /**
     * The restore button is disabled before the task starts, so a second tap cannot start a second
     * recovery over the same lists. The database is opened here and handed to RecoveryTask, which
     * closes it in its onPostExecute.
     */
    public void restorenow(View V) {

        btn_restoreall.setEnabled(false);

        SQLiteDatabase db1 = VaultFileHelper.openDatabaseOrRestart(this,
                getApplicationContext());

        new RecoveryTask(db1).execute();
    }

    /**
     * Shown when the search stops for lack of space. It cannot be cancelled, and its only button
     * finishes the activity.
     */
    private void showNoSpaceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCancelable(false);

        TextView title = new TextView(this);

        title.setTextSize(20);

        title.setText(getString(R.string.no_sp));
        title.setPadding(40, 20, 40, 20);

        title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));

        title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));

        builder.setCustomTitle(title);

        builder.setMessage(getString(R.string.free_up));

        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {

                        finish();

                    }

                });

        builder.show();
    }

    /**
     * Runs the search off the UI thread. It appends to the activity's four result lists, and its
     * onPostExecute shows them in the grid or shows the no-space dialog.
     */
    class FileSearchTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Set when usable internal space is 20000 bytes or less while a found file is being
         * processed. The scan loop stops there, and onPostExecute shows the no-space dialog
         * instead of the grid.
         */
        private boolean lowSpace;

        int foundCount = 0;

        /**
         * First tidies the database by moving rows with an empty folder group into "Missing
         * Files_1". It then lists the chosen directory and keeps each file whose name stem is in
         * neither filesinfo nor filesinfo1 and whose extension maps to a type.
         */
        protected Void doInBackground(Void... a) {

            File f[];

            // The flag pairs map to directories as follows: true/true is the private user folder,
            // true/false is the hidden directory on primary external storage, and false/false is
            // the hidden directory on the SD card.
            if (scanAll && scanInternal) {

                String path = getFilesDir() + "/"
                        + VaultFileHelper.userFolderName + "/";

                // The folder is created first, so a fresh install lists as an empty array instead
                // of null.
                if (!new File(path).exists()) {

                    new File(path).mkdirs();

                }

                File directory = new File(getFilesDir() + "/"
                        + VaultFileHelper.userFolderName);
                f = directory.listFiles();
            } else if (scanAll) {
                File directory = new File(Environment
                        .getExternalStorageDirectory()
                        + VaultFileHelper.hiddenDirSuffix);
                f = directory.listFiles();

            } else {
                File directory = new File(sd + "/" + VaultFileHelper.hiddenDirSuffix);

                f = directory.listFiles();
            }

            // Opens the database read-write, since flag 0 is OPEN_READWRITE. This connection is
            // separate from the one restorenow opens and is closed at the end of this method.
            SQLiteDatabase db2 = SQLiteDatabase.openDatabase(new File(
                            VaultFileHelper.databasePath).getPath(),
                    null,
                    0);
            // fw is the current number of rows in the folder table. It becomes the eleventh value
            // of any newly inserted "Missing Files_1" row.
            final Cursor cursor121zz = db2.rawQuery("select * from "
                    + VaultFileHelper.getFakePingTable(), null);
            int fw = 0;
            fw = cursor121zz.getCount();

            // Builds an 8-character string of digits 1 to 9. It is stored as the second value of a
            // newly inserted folder row.
            char[] chars = "123456789".toCharArray();
            StringBuilder sb = new StringBuilder();
            Random random = new Random();
            for (int i = 0; i < 8; i++) {
                char c = chars[random.nextInt(chars.length)];
                sb.append(c);
            }
            cursor121zz.close();
            final Cursor cursor13 = db2.rawQuery("select * from "
                    + VaultFileHelper.getFilesTable() + " where foldergroup=''  ", null);

            // Runs only when some file rows have an empty foldergroup. It creates the "Missing
            // Files_1" folder row if absent, moves those rows into it and sets that folder's
            // recycle column to "0".
            if (cursor13.getCount() > 0) {
                final Cursor cursor11 = db2.rawQuery("select * from "
                        + VaultFileHelper.getFakePingTable() + " where foldername='Missing Files_1'  ", null);
                if (cursor11.getCount() == 0) {
                    db2.execSQL("INSERT INTO "
                            + VaultFileHelper.getFakePingTable()
                            + " VALUES('Missing Files_1','" + sb.toString() + "'," +
                            " 'empty','empty','empty','0','none','0','empty','1','"
                            + fw + "','MAIN','0'  )");
                }
                ContentValues cvs1 = new ContentValues();

                cvs1.put(VaultFileHelper.columnFolderGroup, "Missing Files_1");

                db2.update(VaultFileHelper.getFilesTable(), cvs1, VaultFileHelper.columnFolderGroup + " = ''", null);

                cursor11.close();
                ContentValues cnt = new ContentValues();

                cnt.put(VaultFileHelper.columnRecycle, "0");
                db2.update(VaultFileHelper.getFakePingTable(), cnt, VaultFileHelper.columnFolderName + " = 'Missing Files_1'", null);
                cnt.clear();

                cvs1.clear();
            }
            cursor13.close();
            final Cursor cursor12 = db2.rawQuery("select * from "
                            + VaultFileHelper.getFakePingTable()
                            + " where foldername='Missing Files_1' and options='1'",
                    null);
            ContentValues ui = new ContentValues();
            final Cursor cursor1 = db2.rawQuery(
                    "select * from filesinfo where foldergroup='Missing Files_1' and recycle='0' ",
                    null);
            int fu = 0;
            // fu starts from column index 5 of the "Missing Files_1" row, and only when that row
            // has options '1'. Otherwise it starts at 0. Each found file then adds one, so if the
            // column holds "3", two finds show progress 5.
            if (cursor12.moveToNext()) {
                fu = Integer.valueOf(cursor12.getString(5));
            }
            cursor12.close();
            // The folder's file count is rewritten as the number of its rows with recycle '0'.
            int count1 = cursor1.getCount();
            ui.put(VaultFileHelper.columnFileCount, "" + count1);
            cursor1.close();
            db2.update(VaultFileHelper.getFakePingTable(), ui, VaultFileHelper.columnFolderName
                    + " = 'Missing Files_1'", null);

            // f is null when the directory is missing or unreadable. The database updates above
            // still happen, but no files are listed.
            if (f != null) {
                for (int i = 0; i < f.length; i++) {

                    // These five names are skipped, the same set that onCreate ignores when
                    // counting.
                    if (!new File(f[i].toString()).getName().equals(
                            ".WaYdF"))
                        if (!new File(f[i].toString()).getName().equals("ir"))
                            if (!new File(f[i].toString()).getName().equals(
                                    ".WaYdF-journal"))
                                if (!new File(f[i].toString()).getName().equals(
                                        ".Backup"))

                                    if (!new File(f[i].toString()).getName()
                                            .equals(".nomedia")) {
                                        try {

                                            String originalName = "";
                                            String name = new File(
                                                    f[i].toString()).getName();

                                            String originalNameX = new File(f[i].toString())
                                                    .getName();
                                            // The stem is the name before the last dot. A name
                                            // without a dot gives index -1, substring throws, and
                                            // the file is skipped.
                                            int po = originalNameX.lastIndexOf(".");
                                            try {
                                                originalName = name.substring(0,
                                                        po);
                                            } catch (Exception e) {
                                                continue;
                                            }

                                            // The stem is looked up as encryptname in both file
                                            // tables using bound arguments. A match in either
                                            // table means the file is still registered and is left
                                            // out.
                                            final Cursor cursor1212 = db2
                                                    .rawQuery(
                                                            "select * from filesinfo where encryptname=?",
                                                            new String[]{originalName});
                                            final Cursor cursor1211 = db2
                                                    .rawQuery(
                                                            "select * from filesinfo1 where encryptname=?",
                                                            new String[]{originalName});
                                            try {
                                            if (cursor1212.moveToNext()) {

                                            } else if (cursor1211.moveToNext()) {

                                            } else {
                                                String extension;
                                                MimeTypeMap mime = MimeTypeMap
                                                        .getSingleton();
                                                String type = null;
                                                boolean recognized = true;
                                                // The default adder of ".mp4" is kept only by the
                                                // ".ia" branch. Every other branch sets its own
                                                // extension.
                                                String adder = ".mp4";
                                                // curt is the on-disk extension including its dot.
                                                // The dot is known to exist because the stem was cut
                                                // out above.
                                                String curt = new File(f[i].toString()).getName().substring(new File(f[i].toString()).getName()
                                                        .lastIndexOf("."));
                                                if (curt.equals(".ia")) {
                                                    type = VaultFileHelper.typeVideo;
                                                    extension = adder;
                                                } else if (curt.equals(".lo")) {
                                                    MimeDetector mimeDetector = new MimeDetector();
                                                    try {
                                                        type = mimeDetector.detect(new File(f[i].toString()));
                                                        adder = "";
                                                        if (mime
                                                                .getExtensionFromMimeType(type) != null) {
                                                            if (type != null) {
                                                                adder = "."
                                                                        + mime
                                                                        .getExtensionFromMimeType(type);
                                                            }
                                                        }
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                        type = "null";
                                                        adder = "";
                                                    }

                                                    if (type == null) {
                                                        type = "null";
                                                    }
                                                    if (adder.equals(".")) {
                                                        adder = "";
                                                    }
                                                    extension = adder;
                                                } else if (curt.equals(".a0")) {
                                                    type = "audio/";
                                                    extension = ".mp3";
                                                } else if (curt.equals(".oo")) {
                                                    try {
                                                        MimeDetector mimeDetector = new MimeDetector();
                                                        type = mimeDetector.detect(new File(f[i].toString()));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        type = "null";
                                                    }

                                                    if (type == null) {
                                                        type = "null";
                                                    }
                                                    // The original extension is Base64 text after the last underscore
                                                    if (new File(f[i].toString()).getName().contains("_")) {
                                                        // The suffix is the text after the last underscore
                                                        // with its final extension removed. For example,
                                                        // "stem_XYZ.oo" gives "XYZ". Every "-1" in it is
                                                        // removed when it ends with "-1". The decoded UTF-8
                                                        // text, with every "G" removed, becomes the
                                                        // extension. A Base64 error escapes to the outer
                                                        // catch and skips the file.
                                                        String de = new File(f[i].toString()).getName().substring(
                                                                new File(f[i].toString()).getName().lastIndexOf("_") + 1);
                                                        int yu1 = de.lastIndexOf(".");
                                                        String toDecode = de.substring(0, yu1);
                                                        if (toDecode.endsWith("-1")) {
                                                            toDecode = toDecode.replace("-1", "");
                                                        }
                                                        byte[] decodedBytes = Base64
                                                                .decode(toDecode,
                                                                        Base64.DEFAULT);
                                                        adder = new String(
                                                                decodedBytes,
                                                                StandardCharsets.UTF_8).replace("G", "");
                                                        if (adder.equals("")) {
                                                            adder = "";
                                                        }
                                                    } else {
                                                        // With no underscore, the extension comes from the
                                                        // detected MIME type instead, and is "" when
                                                        // MimeTypeMap has none.
                                                        String ext = mime.getExtensionFromMimeType(type);
                                                        adder = ext != null ? "." + ext : "";
                                                        if (adder.equals(".")) {
                                                            adder = "";
                                                        }
                                                    }

                                                    extension = adder;
                                                } else if (curt.equals(".lp")) {
                                                    type = "image/png";
                                                    extension = ".png";
                                                } else if (curt.equals(".lj")) {
                                                    type = "image/jpeg";
                                                    extension = ".jpg";
                                                } else if (curt.equals(".lj")) {
                                                    type = "image/jpeg";
                                                    extension = ".jpeg";
                                                } else if (curt.equals(".lg")) {
                                                    type = "image/gif";
                                                    extension = ".gif";
                                                } else if (curt.equals(".ls")) {
                                                    type = "image/svg+xml";
                                                    extension = ".svg";

                                                } else if (curt.equals(".lt")) {
                                                    type = "image/tiff";
                                                    extension = ".tiff";
                                                } else if (curt.equals(".lb")) {
                                                    type = "image/bmp";
                                                    extension = ".bmp";
                                                } else if (curt.equals(".lw")) {
                                                    type = "image/webp";
                                                    extension = ".webp";
                                                } else if (curt.equals(".ip")) {
                                                    type = "video/mp4";
                                                    extension = ".mp4";
                                                } else if (curt.equals(".io")) {
                                                    type = "video/quicktime";
                                                    extension = ".mov";
                                                } else if (curt.equals(".io ")) {
                                                    type = "video/quicktime";
                                                    extension = ".mov";
                                                } else if (curt.equals(".ii")) {
                                                    type = "video/x-msvideo";
                                                    extension = ".avi";
                                                } else if (curt.equals(".iw")) {
                                                    type = "video/webm";
                                                    extension = ".webm";
                                                } else if (curt.equals(".ix")) {
                                                    type = "video/divx";
                                                    extension = ".divx";
                                                } else if (curt.equals(".i2")) {
                                                    type = "video/3gpp";
                                                    extension = ".3gp";
                                                } else if (curt.equals(".i3")) {
                                                    type = "video/3gp2";
                                                    extension = ".3gp";
                                                } else if (curt.equals(".iv")) {
                                                    type = "video/x-m4v";
                                                    extension = ".m4v";
                                                } else if (curt.equals(".il")) {
                                                    type = "video/x-flv";
                                                    extension = ".flv";
                                                } else if (curt.equals(".im")) {
                                                    type = "video/mpeg";
                                                    extension = ".mpg";
                                                } else if (curt.equals(".ig")) {
                                                    type = "video/ogg";
                                                    extension = ".ogv";
                                                } else if (curt.equals(".ib")) {
                                                    type = "video/x-ms-vob";
                                                    extension = ".vob";
                                                } else if (curt.equals(".ik")) {
                                                    type = "video/x-matroska";
                                                    extension = ".mkv";
                                                } else if (curt.equals(".ot")) {
                                                    type = "text/plain";
                                                    extension = ".txt";

                                                } else if (curt.equals(".or")) {
                                                    type = "text/rtf";
                                                    extension = ".rtf";
                                                } else if (curt.equals(".of")) {
                                                    type = "application/pdf";
                                                    extension = ".pdf";
                                                } else if (curt.equals(".od")) {
                                                    type = "application/msword";
                                                    extension = ".doc";
                                                } else if (curt.equals(".ox")) {
                                                    type = "application/msword";
                                                    extension = ".docx";
                                                } else if (curt.equals(".op")) {
                                                    type = "application/vnd.ms-powerpoint";
                                                    extension = ".ppt";
                                                } else if (curt.equals(".oy")) {
                                                    type = "application/vnd.ms-powerpoint";
                                                    extension = ".pptx";
                                                } else if (curt.equals(".ol")) {
                                                    type = "application/vnd.ms-excel";
                                                    extension = ".xls";
                                                } else if (curt.equals(".os")) {
                                                    type = "application/vnd.ms-excel";
                                                    extension = ".xlsx";
                                                } else if (curt.equals(".oh")) {
                                                    type = "text/html";
                                                    extension = ".html";
                                                } else if (curt.equals(".ov")) {
                                                    type = "text/html";
                                                    extension = ".html";
                                                } else if (curt.equals(".oz")) {
                                                    type = "text/xml";
                                                    extension = ".xml";
                                                } else if (curt.equals(".oc")) {
                                                    type = "text/comma-seperated-values";
                                                    extension = ".csv";
                                                } else if (curt.equals(".oa")) {
                                                    type = VaultFileHelper.mimeApk;
                                                    extension = ".apk";
                                                } else if (curt.equals(".a3")) {
                                                    type = "audio/";
                                                    extension = ".mp3";

                                                } else if (curt.equals(".ag")) {
                                                    type = "audio/";
                                                    extension = ".ogg";
                                                } else if (curt.equals(".a4")) {
                                                    type = "audio/";
                                                    extension = ".m4a";
                                                } else if (curt.equals(".av")) {
                                                    type = "audio/";
                                                    extension = ".wav";
                                                } else if (curt.equals(".af")) {
                                                    type = "audio/";
                                                    extension = ".aiff";
                                                } else if (curt.equals(".at")) {
                                                    type = "audio/";
                                                    extension = ".au";
                                                } else if (curt.equals(".aq")) {
                                                    type = "audio/";
                                                    extension = ".aa";
                                                } else if (curt.equals(".ac")) {
                                                    type = "audio/";
                                                    extension = ".aac";
                                                } else if (curt.equals(".ax")) {
                                                    type = "audio/";
                                                    extension = ".aax";
                                                } else if (curt.equals(".am")) {
                                                    type = "audio/";
                                                    extension = ".audioplayer";
                                                } else if (curt.equals(".ay")) {
                                                    type = "audio/";
                                                    extension = ".wma";
                                                } else if (curt.equals(".ar")) {
                                                    type = "audio/";
                                                    extension = ".ra";
                                                } else if (curt.equals(".as")) {
                                                    type = "audio/";
                                                    extension = ".rm";
                                                } else if (curt.equals(".aw")) {
                                                    type = "audio/";
                                                    extension = ".raw";
                                                } else {
                                                    type = "";
                                                    extension = "";
                                                    recognized = false;
                                                }

                                                if (recognized) {
                                                    try {
                                                        // Zero-length files are skipped. The four lists are
                                                        // appended together, so index i refers to the same
                                                        // file in each of them.
                                                        if (new File(f[i]
                                                                .toString())
                                                                .length() != 0) {
                                                            filePaths.add(new File(
                                                                    f[i].toString())
                                                                    .getPath());
                                                            fileTypes.add(type);
                                                            fileExtensions.add(extension);
                                                            storedExtensions.add(curt);
                                                            fu = fu + 1;
                                                            // This check comes after the file has been added to
                                                            // the lists. When 20000 usable bytes or fewer
                                                            // remain, the break ends the whole directory loop,
                                                            // not just this file.
                                                            long available = getFilesDir().getUsableSpace();
                                                            if (available > 20000) {
                                                                String pathc = f[i].toString();
                                                                File fl = new File(pathc);
                                                                try {
                                                                    // Encrypted images start with the icon bytes; the rest is saved as a thumbnail
                                                                    if (fl.getName().substring(0, fl.getName().lastIndexOf(".")).endsWith(
                                                                            VaultFileHelper.encMarker) && type.startsWith("ima")) {
                                                                        InputStream inputPfss;
                                                                        FileInputStream fos;
                                                                        ByteArrayOutputStream buffer;

                                                                        String tr5rt = getFilesDir() + "/"
                                                                                + VaultFileHelper.encDirPrefix
                                                                                + fl.getName();
                                                                        File file52 = new File(tr5rt);
                                                                        if (!file52.exists()) {
                                                                            fos = new FileInputStream(fl);
                                                                            try {
                                                                            inputPfss = new FileInputStream(fl);
                                                                            try {

                                                                            // The whole file is read into memory in 1024-byte
                                                                            // chunks before the header check.
                                                                            buffer = new ByteArrayOutputStream();
                                                                            int nRead;
                                                                            byte[] data = new byte[1024];
                                                                            while ((nRead = inputPfss.read(data)) != -1) {
                                                                                buffer.write(data, 0, nRead);

                                                                            }
                                                                            byte[] allBytes = buffer.toByteArray();
                                                                            VaultFileHelper vffx = new VaultFileHelper();
                                                                            if (vffx.matchesHeader(allBytes, 0, Find_Lost_Files.this.buffer)) {
                                                                                int headerLength = Find_Lost_Files.this.buffer.length;
                                                                                // endIndex works out to allBytes.length, so the copy
                                                                                // runs from the end of the icon bytes to the end of
                                                                                // the file. For example, a 500-byte icon and a
                                                                                // 2000-byte file pass bytes 500 to 1999, which is
                                                                                // 1500 bytes, to saveThumbnail.
                                                                                int endIndex = Find_Lost_Files.this.buffer.length
                                                                                        + (allBytes.length - Find_Lost_Files.this.buffer.length);

                                                                                byte[] mediaBytes = Arrays.copyOfRange(allBytes,
                                                                                        headerLength, endIndex);

                                                                                fos.close();
                                                                                VaultFileHelper.saveThumbnail(getApplicationContext(), mediaBytes, fl.getName());

                                                                            }
                                                                            } finally {
                                                                                inputPfss.close();
                                                                            }
                                                                            } finally {
                                                                                fos.close();
                                                                            }

                                                                        }
                                                                    }
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                // Progress is published only for files that passed
                                                                // the space check. The value is the running fu
                                                                // count.
                                                                publishProgress(fu);
                                                            } else {
                                                                lowSpace = true;
                                                                // not enough space
                                                                break;
                                                            }

                                                        }
                                                    } catch (Exception e) {
                                                        // Any failure while handling a recognized file skips
                                                        // only that file.
                                                        continue;
                                                    }
                                                }
                                            }
                                            } finally {
                                            cursor1212.close();
                                            cursor1211.close();
                                            }

                                        } catch (Exception x) {
                                        }
                                    }

                }
            }
            db2.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            resultsView.setVisibility(View.VISIBLE);

            tv1.setVisibility(View.GONE);
            btn.setVisibility(View.GONE);
            btnFind1.setVisibility(View.GONE);
            btnFind2.setVisibility(View.GONE);
            if (lowSpace) {
                try {
                    if (progDailog.isShowing()) {
                        progDailog.dismiss();
                    }
                } catch (Exception e1) {
                }
                showNoSpaceDialog();

            } else {
                if (filePaths.size() != 0) {
                    btn_restoreall.setVisibility(View.VISIBLE);

                    getSupportActionBar().setTitle(
                            getString(R.string.found_file) + " " + fileExtensions.size());
                } else {
                    btn_restoreall.setVisibility(View.GONE);
                    tvNoFiles.setVisibility(View.VISIBLE);
                    getSupportActionBar().setTitle(
                            getString(R.string.no_files_found));
                }
                ResultsAdapter imageAdapter = new ResultsAdapter(

                        getApplicationContext(), filePaths, fileTypes);

                resultsView.setAdapter(imageAdapter);

                try {
                    if (progDailog.isShowing()) {
                        progDailog.dismiss();
                    }
                } catch (Exception e1) {
                }
            }


            // debugEnabled is set false on a new ConfigureApp instance, undoing what onPreExecute
            // set.
            ConfigureApp cf11 = new ConfigureApp();
            cf11.debugEnabled = false;

            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progDailog.setProgress(values[0]);

            progDailog.setMessage(getString(R.string.loo_for_fils) + " "
                    + getString(R.string.fou) + " " + values[0] + ")");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progDailog = new ProgressDialog(Find_Lost_Files.this);
            progDailog.setMessage(getString(R.string.loo_for_fils));
            progDailog.setCancelable(false);
            progDailog.show();

            ConfigureApp cf1 = new ConfigureApp();
            cf1.debugEnabled = true;
        }

    }

    /**
     * Registers every found file, by shared list index, as a row in the "Recovered Files" folder.
     * For the internal scan it also copies the file out to external storage first.
     */
    class RecoveryTask extends AsyncTask<Void, Integer, Void> {

        /**
         * The database handed in by restorenow. This task owns it and closes it in onPostExecute.
         */
        SQLiteDatabase db2;

        public RecoveryTask(SQLiteDatabase db) {
            this.db2 = db;
        }

        /**
         * The folder name passed as the "title" extra to SubGallery_new after recovery.
         */
        final String title = "Recovered Files";

        protected Void doInBackground(Void... a) {

            char[] chars = "123456789".toCharArray();
            StringBuilder sb = new StringBuilder();
            Random random = new Random();

            // uio, the folder row count, becomes the eleventh value when the "Recovered Files" row
            // has to be created. The 8-digit random string fills the second value.
            final Cursor cursor21 = db2.rawQuery("select * from "
                    + VaultFileHelper.getFakePingTable(), null);
            int uio = cursor21.getCount();

            for (int i = 0; i < 8; i++) {
                char c = chars[random.nextInt(chars.length)];
                sb.append(c);
            }

            final Cursor cursor11 = db2.rawQuery("select * from "
                    + VaultFileHelper.getFakePingTable() + " where foldername='Recovered Files'  ", null);

            if (cursor11.getCount() == 0) {
                db2.execSQL("INSERT INTO " + VaultFileHelper.getFakePingTable() + " VALUES('Recovered Files','" + sb.toString() + "', 'empty','empty','empty','0','none','0','empty','1','" + uio + "','MAIN','0'  )");
            }
            cursor11.close();

            cursor21.close();
            for (int i = 0; i < filePaths.size(); i++) {
                for (int j = 0; j < 8; j++) {
                    char r = chars[random.nextInt(chars.length)];
                }
                File one = new File(filePaths.get(i));
                // piu is the stem plus the restore extension, so "abc.lp" with ".png" gives
                // "abc.png". If the name has no dot, substring throws and the catch block runs.
                String piu = String.valueOf(fileExtensions.get(i));
                try {
                    piu = one.getName().substring(0,
                            one.getName().lastIndexOf(".")) + fileExtensions.get(i);
                } catch (Exception e) {
                    piu = one.getName().substring(0,
                            one.getName().lastIndexOf("."));
                }

                File fe = null;
                // fe is where the file lives after recovery. For an SD scan the path is sd +
                // hiddenDirSuffix + "/" + name. For the internal scan the file is first copied to
                // the external hidden directory, and a copy failure skips the file with no row
                // written.
                if (!scanAll) {
                    fe = new File(sd + VaultFileHelper.hiddenDirSuffix + "/"
                            + one.getName());

                } else if (scanAll && scanInternal) {
                    File de = new File(Environment
                            .getExternalStorageDirectory()
                            + VaultFileHelper.hiddenDirSuffix + "/" + one.getName());
                    try {
                        FileOps
                                .copyFile(one, de);
                    } catch (IOException e) {
                        e.printStackTrace();
                        continue;
                    }
                    fe = new File(Environment.getExternalStorageDirectory()
                            + VaultFileHelper.hiddenDirSuffix + "/" + one.getName());
                } else if (scanAll) {
                    fe = new File(Environment.getExternalStorageDirectory()
                            + VaultFileHelper.hiddenDirSuffix + "/" + one.getName());
                }
                // encName is the on-disk stem, stored as encryptname. A later search finds it in
                // filesinfo and no longer lists the file.
                String encName = one.getName().substring(0,
                        one.getName().lastIndexOf("."));

                // The three inserts differ only in their third value, the original path. The
                // internal scan uses the external storage root plus stem and extension. The SD
                // scan uses DCIM two directory levels above the file. The external scan uses the
                // file's own directory.
                if (scanAll && scanInternal) {
                    db2.execSQL("INSERT INTO "
                            + VaultFileHelper.getFilesTable()
                            + " VALUES(null,?,?,?,?,?,?,'Recovered Files',?,?,'0',?,'0','1')",
                            new Object[]{
                                    piu,
                                    encName,
                                    new File(
                                            Environment.getExternalStorageDirectory()
                                                    .getPath()) + "/" + encName + fileExtensions.get(i),
                                    fe.getPath(),
                                    fileExtensions.get(i).replace(".", ""),
                                    fileTypes.get(i),
                                    String.valueOf(fe.length()),
                                    String.valueOf(System.currentTimeMillis()),
                                    String.valueOf(System.currentTimeMillis())});
                } else if (!scanAll) {
                    db2.execSQL("INSERT INTO "
                            + VaultFileHelper.getFilesTable()
                            + " VALUES(null,?,?,?,?,?,?,'Recovered Files',?,?,'0',?,'0','1')",
                            new Object[]{
                                    piu,
                                    encName,
                                    new File(one.getParent()).getParent() + "/DCIM/" + encName + fileExtensions.get(i),
                                    fe.getPath(),
                                    fileExtensions.get(i).replace(".", ""),
                                    fileTypes.get(i),
                                    String.valueOf(fe.length()),
                                    String.valueOf(System.currentTimeMillis()),
                                    String.valueOf(System.currentTimeMillis())});
                } else {
                    db2.execSQL("INSERT INTO "
                            + VaultFileHelper.getFilesTable()
                            + " VALUES(null,?,?,?,?,?,?,'Recovered Files',?,?,'0',?,'0','1')",
                            new Object[]{
                                    piu,
                                    encName,
                                    one.getParent() + "/" + encName + fileExtensions.get(i),
                                    fe.getPath(),
                                    fileExtensions.get(i).replace(".", ""),
                                    fileTypes.get(i),
                                    String.valueOf(fe.length()),
                                    String.valueOf(System.currentTimeMillis()),
                                    String.valueOf(System.currentTimeMillis())});
                }

                // Passes each recovered file's type and final path to MediaIndexer with the same
                // open database.
                new MediaIndexer().index(fileTypes.get(i), fe
                        .getPath(), getApplicationContext(), db2);

                final Cursor cursor12 = db2.rawQuery("select * from "
                                + VaultFileHelper.getFakePingTable()
                                + " where foldername='Recovered Files' and options='1'",
                        null);
                ContentValues ui = new ContentValues();
                final Cursor cursor1 = db2.rawQuery(
                        "select * from filesinfo where foldergroup='Recovered Files' and recycle='0' ",
                        null);
                // When the folder row has options '1', each pass overwrites the thumbnail path and
                // type. The last file recovered becomes the folder thumbnail.
                if (cursor12.getCount() == (int) 1) {

                    ui.put(VaultFileHelper.columnThumbPath, fe.getPath());
                    ui.put(VaultFileHelper.columnThumbType, fileTypes.get(i));
                }
                cursor12.close();
                int count1 = cursor1.getCount();
                // The folder's file count is refreshed after every insert as the number of its
                // non-recycled rows.
                ui.put(VaultFileHelper.columnFileCount, "" + count1);
                cursor1.close();
                db2.update(VaultFileHelper.getFakePingTable(), ui, VaultFileHelper.columnFolderName
                        + " = 'Recovered Files'", null);

            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            ConfigureApp cf1 = new ConfigureApp();
            cf1.debugEnabled = false;

            db2.close();
            try {
                progDailog.dismiss();
            } catch (Exception e2) {

            }

            final SQLiteDatabase db1 = VaultFileHelper.openDatabase();
            ContentValues ui = new ContentValues();
            ui.put(VaultFileHelper.columnRecycle, "0");
            db1.update("foldersinfo", ui, VaultFileHelper.columnFolderName + " = 'Recovered Files'", null);
            db1.close();
            AlertDialog.Builder alert = new AlertDialog.Builder(
                    Find_Lost_Files.this);

            alert.setTitle(getString(R.string.success_text));
            alert.setMessage(getString(R.string.add_miss_fil));
            // Builds a numbered list of file names, for example "1. a.jpg" and "2. b.png" on
            // separate lines. It also adds a second button that opens the SD card tutorial.
            if (missingNames.size() > 0) {
                String strOfFiles = "";
                for (int i = 0; i < missingNames.size(); i++) {
                    strOfFiles = strOfFiles + (i + 1) + ". "
                            + new File(missingNames.get(i)).getName()
                            + "\n";
                }
                alert.setMessage(getString(R.string.add_miss_fil) + "\n"
                        + "\n" + getString(R.string.hint12) + "\n"
                        + strOfFiles);
                alert.setNegativeButton(getString(R.string.fix),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                Intent i = new Intent(
                                        getApplicationContext(),
                                        SdCard_Tutorial.class);
                                startActivity(i);

                            }
                        });

            }
            alert.setCancelable(false);

            // OK finishes this activity and opens the gallery on the "Recovered Files" folder.
            alert.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {

                            dialog.cancel();

                            Intent c = new Intent(
                                    getApplicationContext(),
                                    SubGallery_new.class);
                            c.putExtra("title", title);

                            finish();
                            startActivity(c);
                        }
                    });
            Dialog axd = (Dialog) alert.create();
            try {
                axd.show();
            } catch (Exception e2) {

            }

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            progDailog = new ProgressDialog(Find_Lost_Files.this);
            progDailog.setMessage(getString(R.string.res_files));
            progDailog.setCancelable(false);
            progDailog.show();

            ConfigureApp cf1 = new ConfigureApp();
            cf1.debugEnabled = true;

        }

    }

}
