/*
 * Shows a storage report for three vault locations: shared internal storage, a removable SD card
 * when one is found, and the app's private files folder. It also lets the user pick where future
 * files go and moves existing vault files between locations. onCreate wires the views, marks the
 * current choice from the "CARD" preferences and starts a background scan. The scan fills in
 * counts, sizes and free space and records whether an SD card path exists. The move dialogs depend
 * on that scan, since they read its displayed counts and stored SD path before starting
 * MoveFilesTask, which rewrites stored paths in four database tables, moves the files and closes
 * the activity; the location buttons only write preference keys and call refreshStorageChecks to
 * redraw the marks and button states.
 */
package fv.foldervault.pro.app.features;

import app.gallery.DeviceVersion;
import app.gallery.StatusBarTinter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import fileops.FileOps;
import toast.ToastHelper;
import app.vaultio.StorageUtils;
import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.theming.Theme;
import fv.foldervault.pro.app.tutorial.SdCard_Tutorial;

import java.io.File;

public class Detail_Report extends AppCompatActivity {

    /**
     * Labels filled by the scan in onCreate. The three check labels carry the done mark for the
     * selected location, and the file count labels double as the "anything to move" test in the
     * move dialogs, which compare their text to "0".
     */
    TextView sdCardFileCount, sdCardFileSize, sdCardUsableSpace, sdCardTotalSpace,
            internalFileCount, internalFileSize, internalUsableSpace, internalTotalSpace, sdCardPathText,
            appFileCount, appFileSize, appUsableSpace, appTotalSpace,
            sdCardCheck, internalCheck, appStorageCheck, internalPathText, appPathText;

    /**
     * Cards for each location; only the SD card is hidden, and only when the scan finds no card
     * path.
     */
    CardView internalCard, sdCardCard, appCard;

    /**
     * Root of the first SD card path from the scan. It is written on the background thread and
     * read later by the move dialogs and MoveFilesTask, and stays empty until the scan finishes or
     * when no card is found.
     */
    String sdCardPath = "";
    /**
     * True only when the scan found a non-null first SD path; MoveFilesTask refuses modes 0 and 1
     * while it is false.
     */
    boolean sdCardAvailable = false;

    /**
     * The two move buttons start transfers. The other three choose the target for new files, and
     * whichever matches the current choice is disabled and greyed.
     */
    Button internalMoveButton, sdCardMoveButton, internalButton, sdCardButton, appButton;

    /**
     * The "CARD" preferences. A non-empty "path" selects the SD card; otherwise "storage" equal to
     * "app_storage_icon" selects app storage; otherwise internal storage is selected.
     */
    private SharedPreferences storagePrefs;

    /**
     * Builds the screen, reflects the saved location choice, colors the bars and then scans the
     * three locations in the background.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_report);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.storage_space));
        toolbar.setBackgroundColor(Theme.getActionBarColor(this));
        setSupportActionBar(toolbar);
        sdCardCheck = (TextView) findViewById(R.id.ss);
        internalCheck = (TextView) findViewById(R.id.ds);
        appStorageCheck = (TextView) findViewById(R.id.as);
        internalCard = (CardView) findViewById(R.id.c1);
        sdCardCard = (CardView) findViewById(R.id.c2);
        appCard = (CardView) findViewById(R.id.c3);
        internalButton = (Button) findViewById(R.id.in);
        sdCardButton = (Button) findViewById(R.id.ex);
        appButton = (Button) findViewById(R.id.de);
        internalPathText = (TextView) findViewById(R.id.inloc);
        sdCardPathText = (TextView) findViewById(R.id.sdloc);
        appPathText = (TextView) findViewById(R.id.apploc);
        // The app location label is known without scanning, so it is set right away; the other two
        // path labels are filled in after the scan.
        appPathText.setText(new File(getFilesDir() + "/" + VaultFileHelper.userFolderName + "/").getPath());
        new ConfigureApp();
        // Kept in storagePrefs so the location dialogs and refreshStorageChecks read and write the
        // same preference file.
        storagePrefs = ConfigureApp.getInstance().getSharedPreferences("CARD", 0);
        // Same precedence as refreshStorageChecks, but here it only clears the marks of the
        // unselected locations and greys the selected button. For example, a path set to an SD
        // root clears the internal and app marks and disables the SD button, even if "storage"
        // also holds "app_storage_icon".
        if (!storagePrefs.getString("path", "").equals("")) {
            internalCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            appStorageCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            sdCardButton.setEnabled(false);
            sdCardButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
        } else if (storagePrefs.getString("storage", "").equals("app_storage_icon")) {
            sdCardCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            internalCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            appButton.setEnabled(false);
            appButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
        } else if (storagePrefs.getString("path", "").equals("")) {
            sdCardCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            appStorageCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            internalButton.setEnabled(false);
            internalButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        int color = Theme.getActionBarColor(this);
        // Newer devices color the status bar directly, older ones that allow translucent bars get
        // a tint behind it, and others keep the default.
        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            getWindow().setStatusBarColor(color);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            StatusBarTinter tinter = new StatusBarTinter(this);
            tinter.setTintColor(color);
            tinter.setTintEnabled(true);
        }
        DeviceVersion.applyStyle(getDelegate());
        internalMoveButton = (Button) findViewById(R.id.m);
        sdCardMoveButton = (Button) findViewById(R.id.m1);
        Button backupButton = (Button) findViewById(R.id.zx);
        // Both move buttons start visible; the SD one is hidden again after the scan if no card
        // path exists.
        internalMoveButton.setVisibility(View.VISIBLE);
        sdCardMoveButton.setVisibility(View.VISIBLE);
        internalMoveButton.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        sdCardMoveButton.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        backupButton.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        internalFileCount = (TextView) findViewById(R.id.dc);
        internalFileSize = (TextView) findViewById(R.id.dm);
        internalTotalSpace = (TextView) findViewById(R.id.da);
        sdCardFileCount = (TextView) findViewById(R.id.sc);
        sdCardFileSize = (TextView) findViewById(R.id.sm);
        sdCardTotalSpace = (TextView) findViewById(R.id.sa);
        internalUsableSpace = (TextView) findViewById(R.id.df);
        sdCardUsableSpace = (TextView) findViewById(R.id.sf);
        appFileCount = (TextView) findViewById(R.id.ac);
        appTotalSpace = (TextView) findViewById(R.id.aa);
        appUsableSpace = (TextView) findViewById(R.id.af);
        appFileSize = (TextView) findViewById(R.id.am);
        // Captured by the scan task so the SD section can be hidden together with its card.
        RelativeLayout sdCardLayout = (RelativeLayout) findViewById(R.id.sd);
        // Scan task. onPreExecute shows a non-cancelable wait dialog, doInBackground does the file
        // system work off the main thread, and onPostExecute writes every label; its fields carry
        // totals from the background step to the UI step.
        new AsyncTask<Void, Void, Void>() {
            // Byte total of the counted internal vault entries. After the internal label is
            // written, it is reused for the SD total.
            long extfilesize = 0;
            int extnumberoffiles = 0;
            long otherfilesize = 0;
            ProgressDialog progressDialog;
            // Listing of the app's private vault folder, or null when that folder cannot be
            // listed.
            File[] safFiles;

            @Override
            protected Void doInBackground(Void... params) {
                // Only the first reported path is used. An empty array or a null first entry both
                // leave the card marked as absent with an empty path.
                String[] storageDirectories = StorageUtils.getSdCardPaths(Detail_Report.this);
                if (storageDirectories.length == 0) {
                    sdCardAvailable = false;
                } else {
                    sdCardAvailable = true;
                    sdCardPath = storageDirectories[0];
                    if (sdCardPath == null) {
                        sdCardPath = "";
                        sdCardAvailable = false;
                    }
                }
                // Counts only the top-level entries of the internal vault folder, summing their
                // lengths without descending into subfolders.
                File[] internalFiles = new File(Environment.getExternalStorageDirectory() + "/.Fv-DoNot-Delete/").listFiles();
                if (internalFiles != null) {
                    for (int i = 0; i < internalFiles.length; i++) {
                        // Skips seven fixed entry names, so only the remaining entries count
                        // toward the file number and size. For example, a folder holding .nomedia,
                        // logs and two files of 10 and 20 bytes gives a count of 2 and a size of
                        // 30.
                        if (!new File(internalFiles[i].toString()).getName().equals(".WaYdF") && !new File(internalFiles[i].toString()).getName().equals("ir") && !new File(internalFiles[i].toString()).getName().equals(".WaYdF-journal") && !new File(internalFiles[i].toString()).getName().equals(".Backup") && !new File(internalFiles[i].toString()).getName().equals(".nomedia") && !new File(internalFiles[i].toString()).getName().equals("logs") && !new File(internalFiles[i].toString()).getName().equals("Dont_Delete")) {
                            extnumberoffiles++;
                            extfilesize += new File(internalFiles[i].toString()).length();
                        }
                    }
                }
                // Only listed here; its lengths are summed on the main thread in onPostExecute.
                safFiles = new File(getFilesDir() + "/" + VaultFileHelper.userFolderName).listFiles();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The dialog may be null if it failed to show in onPreExecute, so failures here
                // are ignored.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                // If the app folder could not be listed, safFiles is null and the loop throws. The
                // count then falls back to 0, and the size stays 0.
                try {
                    for (File safFile : safFiles) {
                        otherfilesize += safFile.length();
                    }
                    appFileCount.setText("" + safFiles.length);
                } catch (Exception e2) {
                    appFileCount.setText("0");
                }
                // The internal path label is set only here, once the scan has run.
                internalPathText.setText(new File(Environment.getExternalStorageDirectory() + "/" + VaultFileHelper.hiddenDirSuffix).getPath());
                internalFileCount.setText("" + extnumberoffiles);
                internalFileSize.setText("" + VaultFileHelper.formatFileSize(extfilesize));
                appFileSize.setText("" + VaultFileHelper.formatFileSize(otherfilesize));
                // App storage shows the same total and free space as internal, both read from the
                // external storage root.
                internalTotalSpace.setText("" + VaultFileHelper.formatFileSize(new File(Environment.getExternalStorageDirectory().getPath()).getTotalSpace()));
                internalUsableSpace.setText("" + VaultFileHelper.formatFileSize(new File(Environment.getExternalStorageDirectory().getPath()).getUsableSpace()));
                appTotalSpace.setText("" + VaultFileHelper.formatFileSize(new File(Environment.getExternalStorageDirectory().getPath()).getTotalSpace()));
                appUsableSpace.setText("" + VaultFileHelper.formatFileSize(new File(Environment.getExternalStorageDirectory().getPath()).getUsableSpace()));
                // The SD labels are filled only when a card path exists; otherwise the card, its
                // layout and its move button are removed from view.
                if (sdCardAvailable) {
                    sdCardTotalSpace.setText("" + VaultFileHelper.formatFileSize(new File(sdCardPath).getTotalSpace()));
                    sdCardUsableSpace.setText("" + VaultFileHelper.formatFileSize(new File(sdCardPath).getUsableSpace()));
                    sdCardPathText.setText(new File(sdCardPath).getPath() + VaultFileHelper.hiddenDirSuffix);
                    try {
                        // listFiles returns null for a missing or unreadable folder. The resulting
                        // exception lands in the catch below, which shows 0 for both labels.
                        File[] files = new File(sdCardPath + "/.Fv-DoNot-Delete/").listFiles();
                        // Reset because the field still holds the internal total, which was
                        // already written to its label above; without this the SD size would
                        // include it.
                        extfilesize = 0;
                        // Unlike the internal count, every entry here is counted, with no names
                        // excluded.
                        if (files.length != 0) {
                            for (File file : files) {
                                extfilesize += file.length();
                            }
                            sdCardFileCount.setText("" + files.length);
                        } else {
                            sdCardFileCount.setText("0");
                        }
                        sdCardFileSize.setText("" + VaultFileHelper.formatFileSize(extfilesize));
                    } catch (Exception e3) {
                        sdCardFileCount.setText("0");
                        sdCardFileSize.setText("0");
                    }
                } else {
                    sdCardCard.setVisibility(View.GONE);
                    sdCardLayout.setVisibility(View.GONE);
                    sdCardMoveButton.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    // Any failure to build or show the dialog is swallowed so the scan still runs.
                    progressDialog = new ProgressDialog(Detail_Report.this);
                    progressDialog.setMessage("" + Detail_Report.this.getString(R.string.please_wait));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                } catch (Exception e) {
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Moves the vault files from the SD card back to internal storage (MoveFilesTask mode 0) after
     * the user confirms.
     */
    public void movefiles1(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Detail_Report.this);
        TextView title = new TextView(this);
        title.setTextSize(20.0f);
        title.setText(getString(R.string.attention));
        title.setPadding(40, 20, 40, 20);
        title.setBackgroundColor(Theme.getActionBarColor(this));
        title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        builder.setCustomTitle(title);
        builder.setMessage(getString(R.string.all_locked_files) + " " + getString(R.string.internal));
        builder.setPositiveButton(Detail_Report.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences preferences = getSharedPreferences("SD", 0);
                // Proceeds when the app has all-files access or the "SD" preferences record a
                // granted permission; otherwise the user is sent to SdCard_Tutorial.
                if (new ConfigureApp().hasAllFilesAccess() || preferences.getBoolean("permission", false)) {
                    // Recursive size of the SD vault folder, built from the card path the scan
                    // stored.
                    long filessize = folderSize(new File(sdCardPath + VaultFileHelper.hiddenDirSuffix));
                    // Needs strictly more free space on internal storage than the folder holds, so
                    // equal sizes are refused.
                    if (new File(Environment.getExternalStorageDirectory().getPath()).getUsableSpace() > filessize) {
                        // Reads the count the scan displayed rather than listing the folder again,
                        // so a card showing 0 starts no task.
                        if (Detail_Report.this.sdCardFileCount.getText().equals("0")) {
                            new ToastHelper().show("No files to move", Detail_Report.this.getApplicationContext());
                        } else {
                            new MoveFilesTask(0).execute(new Void[0]);
                        }
                    } else {
                        new ToastHelper().show(Detail_Report.this.getString(R.string.dev_mem_not_enough), Detail_Report.this.getApplicationContext());
                    }
                } else {
                    new ToastHelper().show(Detail_Report.this.getString(R.string.enable_per), Detail_Report.this.getApplicationContext());
                    startActivity(new Intent(getApplicationContext(), SdCard_Tutorial.class));
                }
            }
        });
        // Cancel does nothing beyond closing the dialog.
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(true);
    }

    /**
     * Moves internal vault files to the SD card (mode 1). It queries card paths again before
     * asking, and with none found it only shows a toast.
     */
    public void movefiles(View v) {
        if (StorageUtils.getSdCardPaths(this).length != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Detail_Report.this);
            TextView title = new TextView(this);
            title.setTextSize(20.0f);
            title.setText(getString(R.string.attention));
            title.setPadding(40, 20, 40, 20);
            title.setBackgroundColor(Theme.getActionBarColor(this));
            title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
            builder.setCustomTitle(title);
            builder.setMessage(getString(R.string.all_locked_files) + " " + getString(R.string.sdcard));
            builder.setPositiveButton(Detail_Report.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    SharedPreferences preferences = getSharedPreferences("SD", 0);
                    if (new ConfigureApp().hasAllFilesAccess() || preferences.getBoolean("permission", false)) {
                        // Size of the internal vault folder, compared strictly against the free
                        // space on the card path stored by the scan.
                        long filessize = folderSize(new File(Environment.getExternalStorageDirectory() + "/" + VaultFileHelper.hiddenDirSuffix));
                        if (new File(sdCardPath).getUsableSpace() > filessize) {
                            // A count of 0 from the scan means there is nothing to move, so no
                            // task is started.
                            if (Detail_Report.this.internalFileCount.getText().equals("0")) {
                                new ToastHelper().show("No files to move", Detail_Report.this.getApplicationContext());
                            } else {
                                new MoveFilesTask(1).execute(new Void[0]);
                            }
                        } else {
                            new ToastHelper().show(Detail_Report.this.getString(R.string.sdcard_mem_not_enough), Detail_Report.this.getApplicationContext());
                        }
                    } else {
                        new ToastHelper().show(Detail_Report.this.getString(R.string.enable_per), Detail_Report.this.getApplicationContext());
                        startActivity(new Intent(getApplicationContext(), SdCard_Tutorial.class));
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            Dialog dialog = builder.create();
            dialog.show();
            dialog.setCancelable(true);
            // Returning here limits the no-card toast to the case where no path was found.
            return;
        }
        new ToastHelper().show(getString(R.string.no_sd), this);
    }

    /**
     * Up finishes the activity, and every item is reported as handled, including ones that are not
     * home.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Moves files from the app's private folder to internal storage (mode 2) after confirmation,
     * checking only free space and the file count.
     */
    public void movefile2(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Detail_Report.this);
        TextView title = new TextView(this);
        title.setTextSize(20.0f);
        title.setText(getString(R.string.attention));
        title.setPadding(40, 20, 40, 20);
        title.setBackgroundColor(Theme.getActionBarColor(this));
        title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        builder.setCustomTitle(title);
        builder.setMessage(getString(R.string.all_locked_files) + " " + getString(R.string.internal));
        builder.setPositiveButton(Detail_Report.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Compares the private folder's recursive size with free space on the external
                // storage root.
                long filessize = folderSize(new File(getFilesDir() + "/" + VaultFileHelper.userFolderName));
                if (new File(Environment.getExternalStorageDirectory().getPath()).getUsableSpace() > filessize) {
                    // Uses the app count label, which falls back to 0 when the private folder
                    // could not be listed.
                    if (Detail_Report.this.appFileCount.getText().equals("0")) {
                        new ToastHelper().show("No files to move", Detail_Report.this.getApplicationContext());
                    } else {
                        new MoveFilesTask(2).execute(new Void[0]);
                    }
                } else {
                    new ToastHelper().show(Detail_Report.this.getString(R.string.dev_mem_not_enough), Detail_Report.this.getApplicationContext());
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(true);
    }

    /**
     * Recursively sums file lengths under a directory, returning 0 for a missing path or one that
     * cannot be listed. For example, a folder with a 100 byte file and a subfolder holding a 50
     * byte file yields 150; directory entries themselves add nothing.
     */
    private static long folderSize(File directory) {
        long length = 0;
        if (!directory.exists()) {
            return length;
        }
        File[] files = directory.listFiles();
        if (files == null) {
            return length;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                length += folderSize(files[i]);
            } else {
                length += files[i].length();
            }
        }
        return length;
    }

    /**
     * Selects internal storage for future files. Confirming clears both "path" and "storage",
     * which makes the internal branch of refreshStorageChecks apply.
     */
    public void internal(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Detail_Report.this);
        TextView title = new TextView(this);
        title.setTextSize(20.0f);
        title.setText(getString(R.string.attention));
        title.setPadding(40, 20, 40, 20);
        title.setBackgroundColor(Theme.getActionBarColor(this));
        title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        builder.setCustomTitle(title);
        // fromHtml renders the font tag so the target path shows in green.
        builder.setMessage(VaultFileHelper.fromHtml(getString(R.string.upcomming_files_loc) + " " + getString(R.string.internal) + " " + ("(<font color=#40bd40> " + new File(Environment.getExternalStorageDirectory() + "/" + VaultFileHelper.hiddenDirSuffix).getPath() + "</font>) ")));
        builder.setPositiveButton(Detail_Report.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Each key is committed separately and synchronously before the check marks are
                // redrawn from the stored values.
                storagePrefs.edit().putString("path", "").commit();
                storagePrefs.edit().putString("storage", "").commit();
                refreshStorageChecks();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(true);
    }

    /**
     * Selects the SD card for future files. It requires all-files access or the recorded
     * permission, and a non-empty first card path; with no usable path it shows nothing at all.
     */
    public void external(View v) {
        SharedPreferences preferences = getSharedPreferences("SD", 0);
        if (new ConfigureApp().hasAllFilesAccess() || preferences.getBoolean("permission", false)) {
            String[] storageDirectories = StorageUtils.getSdCardPaths(this);

            // An empty path list gives an empty string, so the test below covers both no card and
            // a null or empty first entry.
            String dir = storageDirectories.length == 0 ? "" : storageDirectories[0];
            if (dir != null && !dir.equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Detail_Report.this);
                TextView title = new TextView(this);
                title.setTextSize(20.0f);
                title.setText(getString(R.string.attention));
                title.setPadding(40, 20, 40, 20);
                title.setBackgroundColor(Theme.getActionBarColor(this));
                title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
                builder.setCustomTitle(title);
                builder.setMessage(VaultFileHelper.fromHtml(getString(R.string.upcomming_files_loc) + " " + getString(R.string.sdcard) + " " + ("(<font color=#40bd40> " + new File(dir + "/" + VaultFileHelper.hiddenDirSuffix).getPath() + "</font>) ")));
                // Final reference for the listener; its first entry is the path saved on
                // confirmation.
                final String[] finalSafPathLoc = storageDirectories;
                builder.setPositiveButton(Detail_Report.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // A non-empty "path" is enough to select the SD card, since
                            // refreshStorageChecks tests it first; "storage" is left as it was,
                            // and "mode" receives the same path.
                            storagePrefs.edit().putString("path", finalSafPathLoc[0]).commit();
                            storagePrefs.edit().putString("mode", finalSafPathLoc[0]).commit();
                            refreshStorageChecks();
                        } catch (Exception e) {
                            // A failed commit or redraw is only logged, leaving the previous marks
                            // on screen.
                            e.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();
                dialog.setCancelable(true);
            }
        } else {
            new ToastHelper().show(getString(R.string.enable_per), getApplicationContext());
            startActivity(new Intent(this, SdCard_Tutorial.class));
        }
    }

    /**
     * Selects app storage. "path" is cleared so the SD branch no longer wins, and "storage" gets
     * the value the second branch of refreshStorageChecks looks for.
     */
    public void app(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Detail_Report.this);
        TextView title = new TextView(this);
        title.setTextSize(20.0f);
        title.setText(getString(R.string.attention));
        title.setPadding(40, 20, 40, 20);
        title.setBackgroundColor(Theme.getActionBarColor(this));
        title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        builder.setCustomTitle(title);
        builder.setMessage(VaultFileHelper.fromHtml(getString(R.string.upcomming_files_loc) + " " + getString(R.string.app_storage_title) + " " + ("(<font color=#40bd40> " + new File(getFilesDir() + "/" + VaultFileHelper.userFolderName).getPath() + "</font>) ")));
        builder.setPositiveButton(Detail_Report.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                storagePrefs.edit().putString("path", "").commit();
                storagePrefs.edit().putString("storage", "app_storage_icon").commit();
                refreshStorageChecks();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(true);
    }

    /**
     * Redraws the three check marks and button states from the "CARD" preferences, checking "path"
     * first, then "storage", then falling back to internal. Exactly one location gets the done
     * mark and a disabled grey button; the other two are enabled and take the action bar color.
     */
    private void refreshStorageChecks() {
        if (!storagePrefs.getString("path", "").equals("")) {
            internalCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            appStorageCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            sdCardCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.donefilled, 0);
            sdCardCheck.setCompoundDrawablePadding(10);
            sdCardButton.setEnabled(false);
            internalButton.setEnabled(true);
            appButton.setEnabled(true);
            sdCardButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
            internalButton.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
            appButton.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        } else if (storagePrefs.getString("storage", "").equals("app_storage_icon")) {
            sdCardCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            internalCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            appStorageCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.donefilled, 0);
            appButton.setEnabled(false);
            internalButton.setEnabled(true);
            sdCardButton.setEnabled(true);
            appButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
            sdCardButton.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
            internalButton.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        } else if (storagePrefs.getString("path", "").equals("")) {
            sdCardCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            appStorageCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            internalCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.donefilled, 0);
            internalCheck.setCompoundDrawablePadding(10);
            internalButton.setEnabled(false);
            sdCardButton.setEnabled(true);
            appButton.setEnabled(true);
            internalButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
            sdCardButton.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
            appButton.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        }
    }

    // mode: 0 = SD card to internal, 1 = internal to SD card, 2 = app storage to internal
    private class MoveFilesTask extends AsyncTask<Void, Void, Void> {
        /**
         * Shown from onPreExecute and dismissed in onPostExecute. The user may cancel the dialog,
         * which closes it without stopping the task.
         */
        ProgressDialog progressDialog;
        int mode;
        /**
         * Set to 1 when no SD card is available for modes 0 and 1, or when any database or file
         * step throws. A nonzero value makes onPostExecute show the failure toast.
         */
        int skipped = 0;

        public MoveFilesTask(int mmode) {
            mode = mmode;
        }

        /**
         * Picks source and target roots from mode, then walks all four tables. It rewrites each
         * stored path that starts with the source root and, for the two file tables, moves the
         * file itself.
         */
        @Override
        protected Void doInBackground(Void... params) {
            String from;
            String to;
            // Mode 2 needs no card, so it is checked before sdCardAvailable; the other modes stop
            // early, without touching the database, when no card was found.
            if (mode == 2) {
                from = getFilesDir() + "/" + VaultFileHelper.userFolderName;
                to = Environment.getExternalStorageDirectory().toString() + VaultFileHelper.hiddenDirSuffix;
            } else if (!sdCardAvailable) {
                skipped = 1;
                return null;
            } else if (mode == 1) {
                from = Environment.getExternalStorageDirectory().toString() + VaultFileHelper.hiddenDirSuffix;
                to = sdCardPath + VaultFileHelper.hiddenDirSuffix;
            } else {
                from = sdCardPath + VaultFileHelper.hiddenDirSuffix;
                to = Environment.getExternalStorageDirectory().toString() + VaultFileHelper.hiddenDirSuffix;
            }
            // Opened here and closed only after all four loops, on the background thread.
            SQLiteDatabase database = VaultFileHelper.openDatabase();
            Cursor fileCursor = null, fileFavCursor = null, folderCursor = null, folderFavCursor = null;
            try {
                fileCursor = database.rawQuery("select * from filesinfo", null);
                while (fileCursor.moveToNext()) {
                    // Column 4 of each file row holds the stored location of the vault file.
                    String secretFileLoc = fileCursor.getString(4);
                    // Only rows whose file still exists and whose path starts with the source root
                    // are moved; all others keep their stored path.
                    if (new File(secretFileLoc).exists() && secretFileLoc.startsWith(from)) {
                        ContentValues values = new ContentValues();
                        // The row is updated to the new path before the file is moved. For
                        // example, with from as the internal root plus the vault suffix and to as
                        // the SD root plus the same suffix, from/a/b.jpg becomes to/a/b.jpg.
                        values.put(VaultFileHelper.columnEncryptPath, secretFileLoc.replaceFirst(from, to));
                        database.update("filesinfo", values, VaultFileHelper.columnEncryptPath + " = ?", new String[]{secretFileLoc});
                        values.clear();
                        File fromfile = new File(secretFileLoc);
                        File tofile = new File(secretFileLoc.replaceFirst(from, to));
                        // With all-files access the file is copied and the source deleted. Without
                        // it, mode 1 goes through moveFileUnencrypted and the other modes use the
                        // same copy and delete.
                        if (new ConfigureApp().hasAllFilesAccess()) {
                            FileOps.copyFile(fromfile, tofile);
                            fromfile.delete();
                        } else if (mode == 1) {
                            VaultFileHelper.moveFileUnencrypted(getApplicationContext(), secretFileLoc, secretFileLoc.replaceFirst(from, to), "");
                        } else {
                            FileOps.copyFile(fromfile, tofile);
                            fromfile.delete();
                        }
                        // finalizeFile receives the old path, and any exception from it is ignored
                        // so one file does not stop the loop.
                        try {
                            VaultFileHelper.finalizeFile(Detail_Report.this, secretFileLoc);
                        } catch (Exception e) {
                        }
                    }
                }
                fileCursor.close();
                // filesinfo1 gets the same treatment as filesinfo, again reading the path from
                // column 4.
                fileFavCursor = database.rawQuery("select * from filesinfo1", null);
                while (fileFavCursor.moveToNext()) {
                    String secretFileLoc2 = fileFavCursor.getString(4);
                    if (new File(secretFileLoc2).exists() && secretFileLoc2.startsWith(from)) {
                        ContentValues values2 = new ContentValues();
                        values2.put(VaultFileHelper.columnEncryptPath, secretFileLoc2.replaceFirst(from, to));
                        database.update("filesinfo1", values2, VaultFileHelper.columnEncryptPath + " = ?", new String[]{secretFileLoc2});
                        values2.clear();
                        File fromfile2 = new File(secretFileLoc2);
                        File tofile2 = new File(secretFileLoc2.replaceFirst(from, to));
                        if (new ConfigureApp().hasAllFilesAccess()) {
                            FileOps.copyFile(fromfile2, tofile2);
                            fromfile2.delete();
                        } else if (mode == 1) {
                            VaultFileHelper.moveFileUnencrypted(getApplicationContext(), secretFileLoc2, secretFileLoc2.replaceFirst(from, to), "");
                        } else {
                            FileOps.copyFile(fromfile2, tofile2);
                            fromfile2.delete();
                        }
                        try {
                            VaultFileHelper.finalizeFile(Detail_Report.this, secretFileLoc2);
                        } catch (Exception e2) {
                        }
                    }
                }
                fileFavCursor.close();
                // The folder tables only have their thumbnail path, column 2, rewritten; no files
                // are moved for them and no existence check is made.
                folderCursor = database.rawQuery("select * from foldersinfo", null);
                while (folderCursor.moveToNext()) {
                    String thumbLoc = folderCursor.getString(2);
                    if (thumbLoc.startsWith(from)) {
                        ContentValues values3 = new ContentValues();
                        values3.put("thumbnailpath", thumbLoc.replaceFirst(from, to));
                        database.update("foldersinfo", values3, "thumbnailpath = ?", new String[]{thumbLoc});
                        values3.clear();
                    }
                }
                folderCursor.close();
                folderFavCursor = database.rawQuery("select * from foldersinfo1", null);
                while (folderFavCursor.moveToNext()) {
                    String thumbLoc2 = folderFavCursor.getString(2);
                    if (thumbLoc2.startsWith(from)) {
                        ContentValues values4 = new ContentValues();
                        values4.put("thumbnailpath", thumbLoc2.replaceFirst(from, to));
                        database.update("foldersinfo1", values4, "thumbnailpath = ?", new String[]{thumbLoc2});
                        values4.clear();
                    }
                }
                folderFavCursor.close();
            } catch (Exception e3) {
                // Any failure marks the run as failed, but updates already written to the database
                // stay in place.
                skipped = 1;
            } finally {
                // Cursors are closed again here so one left open by an exception is released.
                if (fileCursor != null) fileCursor.close();
                if (fileFavCursor != null) fileFavCursor.close();
                if (folderCursor != null) folderCursor.close();
                if (folderFavCursor != null) folderFavCursor.close();
            }
            database.close();
            return null;
        }

        /**
         * Dismisses the dialog, resets the debug flag set in onPreExecute and reports a failure if
         * skipped is set. It then closes the screen whether or not the move succeeded.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            new ConfigureApp();
            ConfigureApp.debugEnabled = false;
            if (skipped != 0) {
                new ToastHelper().show(getString(R.string.failed), Detail_Report.this);
            }
            finish();
        }

        /**
         * Shows the moving dialog and sets ConfigureApp.debugEnabled for the duration of the move;
         * onPostExecute sets it back to false.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Detail_Report.this);
            progressDialog.setMessage(Detail_Report.this.getString(R.string.moving));
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(0);
            progressDialog.setCancelable(true);
            progressDialog.show();
            new ConfigureApp();
            ConfigureApp.debugEnabled = true;
        }
    }

}
