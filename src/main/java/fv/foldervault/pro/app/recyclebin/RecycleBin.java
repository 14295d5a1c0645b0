/*
 * Shows the files whose database rows are flagged recycle='1' as a grid or a list, and lets the
 * user restore or permanently delete a selection or the whole bin. A stored 'recyclebin_view'
 * preference picks the adapter. The integer state fields (menuState, screenState, actionState,
 * viewMode and the static selectionMode) decide which menu items and bottom-bar buttons appear
 * each time the options menu is rebuilt. The selection is a boolean array kept on the application
 * object. The confirm dialogs start FileActionTask, which updates rows and files in the
 * background, refreshes folder counts and thumbnails, then recreates the activity.
 */
package fv.foldervault.pro.app.recyclebin;

import app.gallery.DeviceVersion;
import app.gallery.RecycleBinAdapter;
import app.gallery.RecycleBinAdapter2;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.theming.Theme;
import fv.foldervault.pro.app.tutorial.SdCard_Tutorial;

import java.io.File;
import java.util.ArrayList;

import toast.ToastHelper;

/**
 * onResume and onConfigurationChanged both reset the state fields to normal browsing, so edit mode
 * does not survive leaving, resuming or rotating the screen.
 */
public class RecycleBin extends AppCompatActivity {
    /**
     * Assigned in onCreateOptionsMenu so resetSelectIcon can reach the select item; it is null
     * until the first menu build.
     */
    public Menu menu;
    // 1: edit mode entered, 2: all items selected, 3: selection cleared
    public static int selectionMode;
    /**
     * Static reference assigned in onCreate to the activity instance being created.
     */
    public static RecycleBin currentInstance;
    /**
     * Number of binned rows, rewritten by every FileActionTask constructor from its own query.
     */
    int itemCount;
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    RelativeLayout restoreButton, deleteButton;
    LinearLayout bottomBar;
    public static ActionBar actionBar;
    Toolbar toolbar;
    /**
     * Each confirm dialog creates this dialog fresh before starting the task. The task shows it,
     * replaces its content and dismisses it, and onDestroy cancels it if it is still showing.
     */
    public ProgressDialog progressDialog;
    /**
     * Position in the task's list of selected items. It lives on the activity, is reset in
     * onPreExecute, advanced in doInBackground and read in onProgressUpdate.
     */
    public int progressIndex = 0;
    public FileActionTask task;

    SharedPreferences.Editor prefsEditor;
    /**
     * retentionTime holds 'pos', an index from 0 to 3 into retentionTimeOptions.
     */
    SharedPreferences prefsView, retentionTime;
    SharedPreferences modePrefs;

    /**
     * Opened by the FileActionTask constructor and closed in its onPostExecute; the confirm
     * handler in confirmEmptyTrash also opens and closes it before building the task.
     */
    SQLiteDatabase database;
    TextView emptyText;
    private CharSequence[] retentionTimeOptions;

    /**
     * menuState 0 means the menu has not been built yet and becomes 11 after the first build.
     * screenState 12 is normal browsing and 13 is edit mode. actionState 2 lets home finish the
     * screen, 1 means edit mode was just entered, and 0 means the selection UI is active. viewMode
     * 0 goes with the grid layout and 1 with the list layout, as set by the grid and list
     * handlers.
     */
    public int menuState = 0, viewMode, screenState = 12, actionState = 2;
    private AdView adView;

    /**
     * Wraps the item's icon and tints it from the MODE preference alone: white when mode is 2,
     * black for any other value. The color argument therefore does not change the result.
     */
    public static void tintMenuIcon(Context context, MenuItem item, @ColorRes int color) {
        Drawable normalDrawable = item.getIcon();
        Drawable wrapDrawable = DrawableCompat.wrap(normalDrawable);

        SharedPreferences sharedPreferences = context.getSharedPreferences("MODE", 0);
        int mode = sharedPreferences.getInt("mode", 0);

        if (mode == 2) {
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(context, android.R.color.white));
        } else {
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(context, android.R.color.black));
        }
        item.setIcon(wrapDrawable);
    }

    /**
     * Runs one restore or delete pass over the selected rows. It must be built on the main thread
     * with the selection flags already set, because the constructor snapshots both the flags and
     * the binned rows. The action 'delete' removes files; any other string restores them.
     */
    public class FileActionTask extends AsyncTask<Void, Integer, Void> {
        Context context;
        String action;
        private int failedFiles = 0;
        boolean[] multiselect;
        ArrayList<String> dbFiles = new ArrayList<>();
        ArrayList<String> filesGroups = new ArrayList<>();
        ArrayList<Integer> multiSelectCount = new ArrayList<>();
        LayoutInflater inflater;
        View pdialog;

        /**
         * Reads the binned rows in query order: column 4 is the encrypted path, used as the row
         * key, and column 7 is the folder group. The flag at index i is applied to dbFiles.get(i),
         * so the flag array must follow this same row order.
         */
        public FileActionTask(Context context, String action) {
            this.context = context;
            this.action = action;
            ConfigureApp configureApp = (ConfigureApp) getApplicationContext();
            multiselect = configureApp.getFlags();
            // The database opened here stays open through doInBackground and is closed only in
            // onPostExecute.
            database = VaultFileHelper.openDatabaseOrRestart(RecycleBin.this, getApplicationContext());
            Cursor cursor = database.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where recycle='1'", null);
            itemCount = cursor.getCount();
            while (cursor.moveToNext()) {
                dbFiles.add(cursor.getString(4));
                filesGroups.add(cursor.getString(7));
            }
            cursor.close();
        }

        /**
         * Runs on the main thread. It shows the progress dialog and swaps its content for
         * pdialog_view, whose toolbar reads Delete or Restore depending on the action. Resetting
         * progressIndex here makes a second run start again from the first selected item.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            progressIndex = 0;
            inflater = getLayoutInflater();
            pdialog = inflater.inflate(R.layout.pdialog_view, null);
            ((TextView) pdialog.findViewById(R.id.textView66)).setText(getString(R.string.defaultstring));
            progressDialog.setContentView(pdialog);
            Toolbar tb = (Toolbar) pdialog.findViewById(R.id.toolbar);
            if (action.equals("delete"))
                tb.setTitle(getString(R.string.action_delete));
            else tb.setTitle(getString(R.string.Restore));
            tb.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
            tb.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        }

        /**
         * values[0] is the progressIndex at publish time, and it picks the file name shown through
         * multiSelectCount. The percentage is progressIndex over the bar maximum, rounded: with 4
         * selected and progressIndex 1 it shows 25% and 1/4.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            ProgressBar progressBar = pdialog.findViewById(R.id.progressBar3);
            progressBar.setProgress(progressIndex);
            ((TextView) pdialog.findViewById(R.id.textView66)).setText(dbFiles.get(multiSelectCount.get(values[0])));
            ((TextView) pdialog.findViewById(R.id.textView67)).setText(Math.round(((double) progressIndex / (double) progressBar.getMax()) * 100) + "%");
            ((TextView) pdialog.findViewById(R.id.textView68)).setText(progressIndex + "/" + progressBar.getMax());
        }

        /**
         * First turns the flags into selected row indices. For example, flags {true,false,true}
         * give multiSelectCount [0,2] and counter 2, so the loop handles dbFiles.get(0) and then
         * dbFiles.get(2).
         */
        @Override
        protected Void doInBackground(Void... voids) {
            int counter = 0;
            for (int count = 0; count < multiselect.length; count++) {
                if (multiselect[count]) {
                    counter++;
                    multiSelectCount.add(count);
                }
            }
            // Both the dialog maximum and the bar maximum equal the number of selected rows, which
            // is also the loop bound.
            progressDialog.setMax(counter);
            ProgressBar progressBar = pdialog.findViewById(R.id.progressBar3);
            progressBar.setMax(counter);
            // The loop runs on the activity's progressIndex rather than a local counter, so
            // onProgressUpdate reads the same position.
            while (RecycleBin.this.progressIndex < counter) {
                int startIndex = RecycleBin.this.progressIndex;
                try {
                    if (multiselect[multiSelectCount.get(RecycleBin.this.progressIndex)]) {
                        // Restore values: recycle goes back to 0 and the deleted date is stamped
                        // with the current epoch milliseconds as text. Only the restore branch
                        // writes them.
                        ContentValues values = new ContentValues();
                        values.put(VaultFileHelper.columnRecycle, "0");
                        Long long1 = System.currentTimeMillis();
                        values.put(VaultFileHelper.columnDeletedDate, long1 + "");
                        // Delete takes one of three paths, depending on where the file lives and
                        // what access the app has. Each completed path removes the row by
                        // encryptpath and the cached thumbnail named after the file.
                        if (action.equals("delete")) {
                            // Files inside the vault path are removed with File.delete before
                            // their row goes.
                            if (VaultFileHelper.isInVaultPath(dbFiles.get(multiSelectCount.get(RecycleBin.this.progressIndex)))) {
                                File file = new File(dbFiles.get(multiSelectCount.get(RecycleBin.this.progressIndex)));
                                file.delete();
                                database.execSQL("delete from " + VaultFileHelper.getFilesTable() + " where encryptpath=? ", new Object[]{dbFiles.get(multiSelectCount.get(RecycleBin.this.progressIndex))});
                                VaultFileHelper.deleteCachedThumb(getApplicationContext(), new File(dbFiles.get(multiSelectCount.get(RecycleBin.this.progressIndex))).getName());
                            } else {
                                // Outside the vault path, deletion needs either all-files access
                                // or the 'permission' flag in the SD preferences. The row is
                                // removed first, then the path goes to
                                // VaultFileHelper.finalizeFile and the thumbnail is dropped.
                                SharedPreferences sharedPreferences = getSharedPreferences("SD", 0);
                                ConfigureApp appStorage = new ConfigureApp();
                                // A new ConfigureApp instance is created here only to ask about
                                // all-files access.
                                if (appStorage.hasAllFilesAccess()) {
                                    try {
                                        database.execSQL("delete from " + VaultFileHelper.getFilesTable() + " where encryptpath=? ", new Object[]{dbFiles.get(multiSelectCount.get(RecycleBin.this.progressIndex))});
                                        VaultFileHelper.finalizeFile(getApplicationContext(), dbFiles.get(multiSelectCount.get(RecycleBin.this.progressIndex)));
                                        VaultFileHelper.deleteCachedThumb(getApplicationContext(), new File(dbFiles.get(multiSelectCount.get(RecycleBin.this.progressIndex))).getName());
                                    } catch (Exception e) {

                                    }
                                } else if (sharedPreferences.getBoolean("permission", false)) {
                                    try {

                                        database.execSQL("delete from " + VaultFileHelper.getFilesTable() + " where encryptpath=? ", new Object[]{dbFiles.get(multiSelectCount.get(RecycleBin.this.progressIndex))});
                                        VaultFileHelper.finalizeFile(getApplicationContext(), dbFiles.get(multiSelectCount.get(RecycleBin.this.progressIndex)));
                                        VaultFileHelper.deleteCachedThumb(getApplicationContext(), new File(dbFiles.get(multiSelectCount.get(RecycleBin.this.progressIndex))).getName());
                                    } catch (Exception e) {

                                    }
                                } else {
                                    // Neither kind of access is present, so the file and its row
                                    // stay in the bin. The count feeds the warning dialog in
                                    // onPostExecute.
                                    failedFiles = failedFiles + 1;
                                }
                            }
                        } else
                            database.update(VaultFileHelper.getFilesTable(), values, "encryptpath = ?", new String[]{dbFiles.get(multiSelectCount.get(RecycleBin.this.progressIndex))});
                        values.clear();
                    }
                    // Progress is published before the increment, so values[0] names the item just
                    // handled.
                    publishProgress(RecycleBin.this.progressIndex);
                    RecycleBin.this.progressIndex++;
                    // Adds 100 ms per item, so 50 selected files add about five seconds to the
                    // run.
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.toString();
                    if (RecycleBin.this.progressIndex == startIndex)
                        RecycleBin.this.progressIndex++;
                }
            }
            // refresh the file counts of the affected folders
            Cursor cursor6 = database.rawQuery("select * from " + VaultFileHelper.getFakePingTable(), null);
            // Column 0 of the folder table holds the folder name. Only folders that held at least
            // one binned file get their count recomputed.
            while (cursor6.moveToNext()) {
                String groupname = cursor6.getString(0);
                if (filesGroups.contains(groupname)) {
                    // Counts the group's rows that are no longer binned. For example, a folder
                    // with 5 rows, 2 of them still binned, gets a file count of 3.
                    Cursor cur = database.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where foldergroup=? and recycle='0'  ", new String[]{groupname});
                    ContentValues values = new ContentValues();
                    values.put(VaultFileHelper.columnFileCount, cur.getCount() + "");
                    values.put(VaultFileHelper.columnRecycle, "0");
                    database.update(VaultFileHelper.getFakePingTable(), values, VaultFileHelper.columnFolderName + " = ?", new String[]{groupname});
                    values.clear();
                    cur.close();
                }
            }
            cursor6.close();

            // after a restore, refresh the folder thumbnails
            if (!action.equals("delete")) {
                // Only folders with options='1' are refreshed. Their thumbnail comes from the last
                // row the group query returns, whatever that row's recycle value.
                Cursor cursor7 = database.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where options='1' ", null);
                while (cursor7.moveToNext()) {
                    String groupName = cursor7.getString(0);
                    Cursor cursor8 = database.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where " + VaultFileHelper.columnFolderGroup + "=?  ", new String[]{groupName});
                    // A group with no rows leaves both values as empty strings, and those are
                    // still written to the folder row.
                    String thumbPath = "", type = "";
                    while (cursor8.moveToNext()) {
                        thumbPath = cursor8.getString(4);
                        type = cursor8.getString(6);
                    }
                    cursor8.close();
                    // Types that begin with 'ima' or 'vid' map to the helper's image and video
                    // constants; any other type is stored unchanged.
                    if (type.startsWith("ima")) {
                        type = VaultFileHelper.typeImage;
                    } else if (type.startsWith("vid")) {
                        type = VaultFileHelper.typeVideo;
                    }
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(VaultFileHelper.columnThumbPath, thumbPath);
                    contentValues.put(VaultFileHelper.columnThumbType, type);
                    database.update(VaultFileHelper.getFakePingTable(), contentValues, VaultFileHelper.columnFolderName + " = ?", new String[]{groupName});
                    contentValues.clear();

                }
                cursor7.close();
            }

            return null;
        }


        /**
         * Runs on the main thread after the loop and folder updates. It dismisses the dialog and
         * closes the database opened in the constructor. With no failures the activity is
         * recreated, so every adapter reloads from the database.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.setMessage(getString(R.string.done));
            RecycleBin.this.progressDialog.dismiss();
            database.close();
            // failedFiles counts only files skipped for lack of SD access; exceptions raised while
            // deleting are not counted here.
            if (failedFiles == 0)
                recreate();
            else {
                // Reports how many files could not be deleted. The confirm button recreates the
                // screen, and the other button opens the SD card tutorial instead.
                AlertDialog.Builder builder = new AlertDialog.Builder(RecycleBin.this);
                builder.setTitle(getString(R.string.vinfo));
                builder.setMessage(getString(R.string.could_not_delete) + " " + failedFiles + " " + getString(R.string.filess) + " \n\n" + getString(R.string.enable_per));
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                recreate();
                            }
                        })
                        .setNegativeButton(getString(R.string.fix),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog1, int which) {
                                        dialog1.dismiss();
                                        // This path does not recreate the screen; onResume
                                        // rebuilds the adapter when the user comes back.
                                        Intent intent = new Intent(getApplicationContext(), SdCard_Tutorial.class);
                                        startActivity(intent);
                                    }
                                }).setCancelable(false).show();
            }

        }
    }

    /**
     * Depends on menu having been set, so it may only be called after onCreateOptionsMenu has run.
     */
    public void resetSelectIcon() {
        menu.findItem(R.id.select).setIcon(getResources().getDrawable(R.drawable.uncheck));
    }

    /**
     * Opens the delete confirmation only if at least one flag in the application's selection array
     * is true. An empty or all-false array shows a toast instead.
     */
    public void confirmDeleteSelected() {
        boolean isSelected = false;
        ConfigureApp configureApp = (ConfigureApp) getApplicationContext();
        boolean[] multiselect = configureApp.getFlags();
        for (int count = 0; count < multiselect.length; count++) {
            if (multiselect[count]) {
                isSelected = true;
                break;
            }
        }
        if (isSelected == true)
            showDeleteDialog();
        else
            new ToastHelper().show(getString(R.string.no_f), getApplicationContext());
    }

    /**
     * cnt is the number of binned rows. With at least one row it enters edit mode: screenState
     * becomes 13, actionState 1 and selectionMode 1, the bottom bar shows and the adapter is
     * rebuilt. With zero rows it only shows a toast and changes no state.
     */
    public void setupEditMode(int cnt) {
        if (cnt >= 1) {
            screenState = 13;
            RecycleBin.selectionMode = 1;
            actionState = 1;
            invalidateOptionsMenu();
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.setEnabled(false);

            if (prefsView.getString("recyclebin_view", "").equals("list")) {
                layoutManager = new GridLayoutManager(RecycleBin.this, 1);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(new RecycleBinAdapter2(getApplicationContext(), false, getSupportActionBar()));
            } else if (prefsView.getString("recyclebin_view", "").equals("grid")) {
                // The grid branch keeps the current layout manager and only swaps the adapter.
                recyclerView.setAdapter(new RecycleBinAdapter(getApplicationContext(), false, getSupportActionBar()));
                recyclerView.invalidate();
            }

        } else {
            new ToastHelper().show("" + getString(R.string.no_fi_to_show), this);
        }

    }

    /**
     * Colors the toolbar from the theme, then installs it as the support action bar. toolbar must
     * already be found, as onCreate ensures.
     */
    public void setupToolbar() {
        toolbar.setBackgroundColor(Theme.getActionBarColor(this));
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(R.string.recyclebin);
    }

    /**
     * Sets the same edit-mode state as setupEditMode without rebuilding the adapter. It also
     * stores the support action bar in the static actionBar field and colors restore green and
     * delete red.
     */
    public void prepareEditUi() {
        screenState = 13;
        RecycleBin.selectionMode = 1;
        actionState = 1;
        invalidateOptionsMenu();
        bottomBar.setVisibility(View.VISIBLE);
        bottomBar.setEnabled(false);
        actionBar = getSupportActionBar();

        restoreButton.setEnabled(true);
        deleteButton.setEnabled(true);
        restoreButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
        deleteButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
    }

    /**
     * Asks before deleting everything in the bin. On confirm it selects every binned row and runs
     * the same delete task used for a manual selection.
     */
    public void confirmEmptyTrash() {
        AlertDialog.Builder builder = new AlertDialog.Builder(RecycleBin.this);
        TextView textView = new TextView(RecycleBin.this);
        textView.setText(getString(R.string.empty_trash));
        textView.setTextSize(20);
        textView.setPadding(40, 20, 40, 20);
        textView.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));

        builder.setCustomTitle(textView);
        builder.setMessage(getString(R.string.temporarydelete));
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.trash), null);
        AlertDialog alertDialog = builder.create();
        // The buttons are looked up only after show(), since AlertDialog creates them when it is
        // shown. Because these listeners replace the default handling, each one dismisses the
        // dialog itself.
        alertDialog.show();
        alertDialog.getWindow().setSoftInputMode(5);

        int color = Theme.getActionBarColor(getApplicationContext());
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Counts the binned rows to size the flag array. The database is closed again
                // before the task constructor reopens it.
                database = VaultFileHelper.openDatabaseOrRestart(RecycleBin.this, getApplicationContext());
                Cursor cursor = database.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where recycle='1'", null);
                int cnt = cursor.getCount();
                // With 3 binned rows the flags become {true,true,true}, so the task deletes every
                // row in the order its own query returns.
                boolean[] flags = new boolean[cnt];
                cursor.close();
                database.close();
                // select every file in the bin
                for (int count = 0; count < cnt; count++) {
                    flags[count] = true;
                }
                ConfigureApp configureApp = (ConfigureApp) getApplicationContext();
                configureApp.setFlags(flags);
                // Builds a new progress dialog for each run, because onPreExecute shows this field
                // and replaces its content.
                progressDialog = new ProgressDialog(RecycleBin.this);
                progressDialog.setCancelable(false);
                progressDialog.setTitle(getString(R.string.action_delete));
                progressDialog.setMessage(getString(R.string.del_ini));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                task = new FileActionTask(getApplicationContext(), "delete");
                task.execute();
            }
        });

        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                new ToastHelper().show(getString(R.string.action_Cancelled), RecycleBin.this);
            }
        });

    }

    /**
     * Confirms deletion of the current selection. Unlike confirmEmptyTrash it leaves the flags as
     * they are, so the task deletes exactly the rows the user selected.
     */
    public void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(RecycleBin.this);
        TextView textView = new TextView(RecycleBin.this);
        textView.setText(getString(R.string.empty_trash));
        textView.setTextSize(20);
        textView.setPadding(40, 20, 40, 20);
        textView.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        builder.setCustomTitle(textView);
        builder.setMessage(getString(R.string.temporarydelete));

        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.action_delete), null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getWindow().setSoftInputMode(5);

        int color = Theme.getActionBarColor(getApplicationContext());
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                progressDialog = new ProgressDialog(RecycleBin.this);
                progressDialog.setCancelable(false);
                progressDialog.setTitle(getString(R.string.action_delete));
                progressDialog.setMessage(getString(R.string.del_ini));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                task = new FileActionTask(getApplicationContext(), "delete");
                task.execute();
            }
        });

        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                new ToastHelper().show(getString(R.string.action_Cancelled), RecycleBin.this);
            }
        });

    }

    /**
     * Same confirm flow as showDeleteDialog, but it starts the task with the action 'restore'. The
     * progress dialog is shown here and again in onPreExecute.
     */
    public void showRestoreDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(RecycleBin.this);
        TextView textView = new TextView(RecycleBin.this);
        textView.setText(getString(R.string.restore_selected));
        textView.setTextSize(20);
        textView.setPadding(40, 20, 40, 20);
        textView.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        builder.setCustomTitle(textView);
        builder.setMessage(getString(R.string.restore_msg));

        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.Restore), null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getWindow().setSoftInputMode(5);

        int color = Theme.getActionBarColor(getApplicationContext());
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                progressDialog = new ProgressDialog(RecycleBin.this);
                progressDialog.setCancelable(false);
                progressDialog.setTitle(getString(R.string.Restore));
                progressDialog.setMessage(getString(R.string.res_ini));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.show();
                task = new FileActionTask(getApplicationContext(), "restore");
                task.execute();
            }
        });

        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                new ToastHelper().show(getString(R.string.action_Cancelled), RecycleBin.this);
            }
        });
    }

    /**
     * Mirrors confirmDeleteSelected for restore, with its own toast message when no flag is set.
     */
    public void confirmRestoreSelected() {
        boolean isSelected = false;
        ConfigureApp configureApp = (ConfigureApp) getApplicationContext();
        boolean[] multiselect = configureApp.getFlags();
        for (int count = 0; count < multiselect.length; count++) {
            if (multiselect[count]) {
                isSelected = true;
                break;
            }
        }
        if (isSelected == true)
            showRestoreDialog();
        else
            new ToastHelper().show(getString(R.string.no_f_s_t_re), getApplicationContext());

    }

    /**
     * Leaves edit mode and rebuilds the adapter for the new screen width, because grid columns
     * depend on it. For example, a 1080 px wide screen at density 2.625 shows 3 columns and turns
     * into 7 columns when rotated to 2340 px.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        invalidateOptionsMenu();
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_menu);
        actionState = 2;
        screenState = 12;
        if (prefsView.getString("recyclebin_view", "").equals("list")) {
            layoutManager = new GridLayoutManager(RecycleBin.this, 1);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new RecycleBinAdapter2(getApplicationContext(), getSupportActionBar()));
            getSupportActionBar().setTitle(getString(R.string.recyclebin));

        } else if (prefsView.getString("recyclebin_view", "").equals("grid")) {
            DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
            // Divides the width in dp by 115 and truncates: 1080 / 2.625 is about 411 dp, and 411
            // / 115 is 3.58, giving 3 columns.
            int columns = (int) ((displayMetrics.widthPixels / displayMetrics.density) / 115);
            layoutManager = new GridLayoutManager(RecycleBin.this, columns);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new RecycleBinAdapter(getApplicationContext(), getSupportActionBar()));
            recyclerView.setNestedScrollingEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.recyclebin));
        }
        recyclerView.invalidate();
        setupToolbar();
    }

    /**
     * Applies the theme and loads the language preference before super.onCreate, since views
     * inflated afterwards use the theme in force at that point. It then reads preferences, sets up
     * the banner and views, and picks the adapter from the stored view mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Document);

        ConfigureApp configureApp = new ConfigureApp();
        String language = configureApp.language;
        VaultFileHelper.readLoadPref(getApplicationContext(), language);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycle_bin);

        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            setTheme(R.style.Theme_Document_Translucent);
        }

        VaultFileHelper.applyWindowTheme(this, this.getDelegate());
        prefsView = getSharedPreferences(getResources().getString(R.string.sharedpreference), 0);
        // A missing view preference is committed as 'grid', so later reads of 'recyclebin_view'
        // find a stored value.
        if (prefsView.getString("recyclebin_view", "").isEmpty()) {
            viewMode = 0;
            prefsEditor = prefsView.edit();
            prefsEditor.putString("recyclebin_view", "grid").commit();

        } else if (prefsView.getString("recyclebin_view", "").equals("list")) {
            viewMode = 1;
        }
        menuState = 0;
        emptyText = (TextView) findViewById(R.id.recycletext);
        modePrefs = getSharedPreferences("MODE", 0);
        // Mode 2 makes the empty-bin text white and mode 1 makes it black; any other mode keeps
        // the layout's color.
        int mode = modePrefs.getInt("mode", 0);
        if (mode == 2) {
            emptyText.setTextColor(Color.WHITE);
        } else if (modePrefs.getInt("mode", 0) == 1) {
            emptyText.setTextColor(Color.BLACK);
        }
        retentionTime = getSharedPreferences(getString(R.string.recycle_pref), 0);
        // Index 'pos' picks the retention label: 0 is 60 days, 1 is 30, 2 is 7 and 3 is 1 day. A
        // missing value reads as 0, which shows 60 days.
        retentionTimeOptions = new CharSequence[]{"60 " + getString(R.string.days), "30 " + getString(R.string.days), "7 " + getString(R.string.days), "1 " + getString(R.string.day)};
        emptyText.setText(getString(R.string.files_in_recycle) + " " + retentionTimeOptions[retentionTime.getInt("pos", 0)]);
        RecycleBin.currentInstance = this;

        // banner ad
        adView = new AdView(this, "" + VaultFileHelper.spareText9, AdSize.BANNER_320_50);
        LinearLayout layoutAdBannerContainer = (LinearLayout) findViewById(R.id.banner_container);
        layoutAdBannerContainer.addView(adView);
        // All banner callbacks are empty, so errors, loads, clicks and impressions have no effect
        // on the screen.
        AdListener adListenerBanner = new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        SharedPreferences sharedPreferencesPurchase = getSharedPreferences(getString(R.string.inapp), 0);
        String deviceState = DeviceVersion.decode(sharedPreferencesPurchase.getString("ismobile", ""));
        // The banner is requested only when the normalized 'ismobile' purchase flag is not 'yes'.
        // The ad view is added to its container either way.
        if (!deviceState.equals("yes")) {
            // request a banner ad
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListenerBanner).build());
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        bottomBar = (LinearLayout) findViewById(R.id.bl);
        deleteButton = (RelativeLayout) findViewById(R.id.btndelete);
        restoreButton = (RelativeLayout) findViewById(R.id.btnrstore);
        // Both bottom buttons go through the confirm methods, which check for a selection before
        // any dialog opens.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteSelected();
            }
        });

        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRestoreSelected();
            }
        });

        // Chooses the layout from the stored preference; list mode is a one-column grid using the
        // second adapter.
        if (prefsView.getString("recyclebin_view", "").equals("list")) {
            layoutManager = new GridLayoutManager(RecycleBin.this, 1);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new RecycleBinAdapter2(getApplicationContext(), getSupportActionBar()));
        } else if (prefsView.getString("recyclebin_view", "").equals("grid")) {
            DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
            int columns = (int) ((displayMetrics.widthPixels / displayMetrics.density) / 115);
            layoutManager = new GridLayoutManager(RecycleBin.this, columns);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new RecycleBinAdapter(getApplicationContext(), getSupportActionBar()));
            recyclerView.setNestedScrollingEnabled(true);
        }
        // The toolbar must be found before setupToolbar, which uses it right away.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar();
    }

    /**
     * Runs again on every invalidateOptionsMenu call. The branch is chosen by menuState first,
     * then screenState, then actionState and selectionMode. Some branches also reset the bottom
     * bar or swap the adapter, so invalidating the menu can change how the list behaves.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        SQLiteDatabase database = VaultFileHelper.openDatabaseOrRestart(this, getApplicationContext());
        Cursor cursor = database.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where recycle='1'", null);
        // When the bin is empty, the empty-bin item is disabled once the menu is inflated.
        boolean binEmpty = cursor.getCount() <= 0;
        cursor.close();
        database.close();
        if (menuState == 1) {
            getMenuInflater().inflate(R.menu.recyclebin, menu);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.recyclebin);
        } else if (menuState == 0) {
            // The first build shows the browsing items, with the toggle matching the stored mode:
            // the grid item when list is stored. It then sets menuState to 11 so later builds fall
            // through to the state branches.
            getMenuInflater().inflate(R.menu.recyclebin, menu);
            menu.findItem(R.id.edit).setVisible(true);
            menu.findItem(R.id.overflow).setVisible(true);
            menu.findItem(R.id.empty).setVisible(true);
            if (prefsView.getString("recyclebin_view", "").equals("list")) {
                menu.findItem(R.id.grid).setVisible(true);
                menu.findItem(R.id.list).setVisible(false);
            } else {
                menu.findItem(R.id.grid).setVisible(false);
                menu.findItem(R.id.list).setVisible(true);
            }
            menuState = 11;
        } else if (screenState == 12) {
            // Normal browsing: the bottom bar is hidden and the toggle offers the other layout.
            // viewMode 1 also disables both buttons.
            getMenuInflater().inflate(R.menu.recyclebin, menu);
            if (viewMode == 0) {
                menu.findItem(R.id.edit).setVisible(true);
                menu.findItem(R.id.select).setVisible(false);
                menu.findItem(R.id.overflow).setVisible(true);
                menu.findItem(R.id.empty).setVisible(true);
                menu.findItem(R.id.grid).setVisible(false);
                menu.findItem(R.id.list).setVisible(true);
                bottomBar.setEnabled(false);
                bottomBar.setVisibility(View.GONE);
                restoreButton.setEnabled(true);
                deleteButton.setEnabled(true);
                restoreButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.material_grey_400));
                deleteButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.material_grey_400));

            } else if (viewMode == 1) {
                menu.findItem(R.id.edit).setVisible(true);
                menu.findItem(R.id.empty).setVisible(true);
                menu.findItem(R.id.select).setVisible(false);
                menu.findItem(R.id.overflow).setVisible(true);
                menu.findItem(R.id.grid).setVisible(true);
                menu.findItem(R.id.list).setVisible(false);
                bottomBar.setEnabled(false);
                bottomBar.setVisibility(View.GONE);
                restoreButton.setEnabled(false);
                deleteButton.setEnabled(false);
                restoreButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.material_grey_400));
                deleteButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.material_grey_400));
            }

        } else {
            getMenuInflater().inflate(R.menu.recyclebin, menu);
            // In edit mode, actionState 2 flips viewMode on each rebuild and shows the toggle that
            // matches the new value.
            if (actionState == 2) {
                menu.findItem(R.id.edit).setVisible(true);
                menu.findItem(R.id.select).setVisible(false);
                menu.findItem(R.id.overflow).setVisible(true);
                menu.findItem(R.id.empty).setVisible(true);
                if (viewMode == 0) {
                    viewMode = 1;
                    menu.findItem(R.id.grid).setVisible(true);
                } else {
                    viewMode = 0;
                    menu.findItem(R.id.list).setVisible(true);

                }
                bottomBar.setEnabled(false);
                bottomBar.setVisibility(View.GONE);
                restoreButton.setEnabled(true);
                deleteButton.setEnabled(true);
                restoreButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
                deleteButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red));

            } else if (RecycleBin.selectionMode == 1) {
                // Selection has just started: the select item appears, and actionState drops to 0
                // so the next home press leaves edit mode.
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.close);
                menu.findItem(R.id.select).setVisible(true);
                menu.findItem(R.id.edit).setVisible(false);
                menu.findItem(R.id.overflow).setVisible(false);
                actionState = 0;

            } else if (RecycleBin.selectionMode == 2) {
                // Everything is selected: the adapter is rebuilt with true and the select item
                // becomes an unselect toggle.
                menu.findItem(R.id.select).setVisible(true);
                menu.findItem(R.id.select).setIcon(R.drawable.check_menu);
                menu.findItem(R.id.select).setTitle(getResources().getString(R.string.unselect));
                menu.findItem(R.id.edit).setVisible(false);
                menu.findItem(R.id.overflow).setVisible(false);
                bottomBar.setEnabled(true);
                restoreButton.setEnabled(true);
                deleteButton.setEnabled(true);
                restoreButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
                deleteButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                if (prefsView.getString("recyclebin_view", "").equals("list")) {
                    layoutManager = new GridLayoutManager(RecycleBin.this, 1);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(new RecycleBinAdapter2(getApplicationContext(), true, getSupportActionBar()));

                } else if (prefsView.getString("recyclebin_view", "").equals("grid")) {
                    DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
                    int columns = (int) ((displayMetrics.widthPixels / displayMetrics.density) / 115);
                    layoutManager = new GridLayoutManager(RecycleBin.this, columns);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(new RecycleBinAdapter(getApplicationContext(), true, getSupportActionBar()));
                    recyclerView.setNestedScrollingEnabled(true);
                }

            } else if (RecycleBin.selectionMode == 3) {
                // Selection is cleared: the adapter is rebuilt with false and the select item goes
                // back to select.
                menu.findItem(R.id.select).setVisible(true);
                menu.findItem(R.id.select).setIcon(R.drawable.uncheck);
                menu.findItem(R.id.select).setTitle(getResources().getString(R.string.select));
                menu.findItem(R.id.edit).setVisible(false);
                menu.findItem(R.id.overflow).setVisible(false);
                bottomBar.setEnabled(false);
                restoreButton.setEnabled(true);
                deleteButton.setEnabled(true);
                restoreButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
                deleteButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red));

                if (prefsView.getString("recyclebin_view", "").equals("list")) {
                    menu.findItem(R.id.grid).setVisible(true);
                    menu.findItem(R.id.list).setVisible(false);
                } else {
                    menu.findItem(R.id.grid).setVisible(false);
                    menu.findItem(R.id.list).setVisible(true);
                }
                if (prefsView.getString("recyclebin_view", "").equals("list")) {
                    layoutManager = new GridLayoutManager(RecycleBin.this, 1);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(new RecycleBinAdapter2(getApplicationContext(), false, getSupportActionBar()));

                } else if (prefsView.getString("recyclebin_view", "").equals("grid")) {
                    DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
                    int columns = (int) ((displayMetrics.widthPixels / displayMetrics.density) / 115);
                    layoutManager = new GridLayoutManager(RecycleBin.this, columns);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(new RecycleBinAdapter(getApplicationContext(), false, getSupportActionBar()));
                    recyclerView.invalidate();
                    recyclerView.setNestedScrollingEnabled(true);
                }
            }
        }
        if (binEmpty)
            menu.findItem(R.id.empty).setEnabled(false);
        // The list, grid and empty icons are tinted after every build. findItem returns null when
        // an item is absent, hence the null checks.
        MenuItem listItem = menu.findItem(R.id.list);
        if (listItem != null)
            tintMenuIcon(RecycleBin.this, listItem, android.R.color.black);

        MenuItem gridItem = menu.findItem(R.id.grid);
        if (gridItem != null)
            tintMenuIcon(RecycleBin.this, gridItem, android.R.color.black);

        MenuItem emptyItem = menu.findItem(R.id.empty);
        if (emptyItem != null)
            tintMenuIcon(RecycleBin.this, emptyItem, android.R.color.black);

        return true;
    }

    /**
     * Destroys the ad view before super.onDestroy, then cancels the progress dialog if it is still
     * showing when the activity ends.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.cancel();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Every path returns true, so no item is passed on to the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.closeButton:
                finish();
                return true;
            case R.id.empty:
                confirmEmptyTrash();
                return true;
            // Select cycles selectionMode 1, 2, 3, 2 and so on. The first tap selects all, and
            // later taps alternate between cleared and all selected. Each change takes effect
            // through the rebuilt menu.
            case R.id.select:
                if (RecycleBin.selectionMode == 1) {
                    invalidateOptionsMenu();
                    RecycleBin.selectionMode = 2;
                } else if (RecycleBin.selectionMode == 2) {
                    RecycleBin.selectionMode = 3;
                    invalidateOptionsMenu();
                } else if (RecycleBin.selectionMode == 3) {
                    RecycleBin.selectionMode = 2;
                    invalidateOptionsMenu();
                }
                return true;
            case R.id.edit:
                // With binned rows, this enters edit mode and hides the edit item. With zero rows
                // setupEditMode only shows a toast and the item stays visible. The buttons are
                // enabled and colored either way.
                SQLiteDatabase database = VaultFileHelper.openDatabaseOrRestart(this, getApplicationContext());
                Cursor cursor = database.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where recycle='1'", null);
                setupEditMode(cursor.getCount());
                restoreButton.setEnabled(true);
                deleteButton.setEnabled(true);
                restoreButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
                deleteButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                if (cursor.getCount() >= 1) {
                    item.setVisible(false);
                } else
                    item.setVisible(true);
                cursor.close();
                database.close();
                return true;

            case R.id.grid:
                // Stores grid, rebuilds the list with the width-based column count and hides the
                // tapped item; viewMode 0 goes with grid.
                prefsEditor = prefsView.edit();
                prefsEditor.putString("recyclebin_view", "grid").commit();
                invalidateOptionsMenu();
                viewMode = 0;
                DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
                int columns = (int) ((displayMetrics.widthPixels / displayMetrics.density) / 115);
                layoutManager = new GridLayoutManager(RecycleBin.this, columns);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(new RecycleBinAdapter(getApplicationContext(), getSupportActionBar()));
                recyclerView.invalidate();
                recyclerView.setNestedScrollingEnabled(true);
                item.setVisible(false);
                return true;
            case R.id.list:
                // Stores list and switches to a one-column grid with the list adapter; viewMode 1
                // goes with list.
                prefsEditor = prefsView.edit();
                prefsEditor.putString("recyclebin_view", "list").commit();
                invalidateOptionsMenu();
                viewMode = 1;
                layoutManager = new GridLayoutManager(RecycleBin.this, 1);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(new RecycleBinAdapter2(getApplicationContext(), getSupportActionBar()));
                recyclerView.invalidate();
                item.setVisible(false);
                return true;
            case android.R.id.home:
                // The home arrow acts on actionState. At 0 it leaves edit mode and rebuilds the
                // adapter for the stored layout; at 1 it only moves to 0; at 2 it finishes the
                // activity.
                if (actionState == 0) {
                    invalidateOptionsMenu();
                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_menu);
                    actionState = 2;
                    screenState = 12;
                    if (prefsView.getString("recyclebin_view", "").equals("list")) {
                        layoutManager = new GridLayoutManager(RecycleBin.this, 1);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(new RecycleBinAdapter2(getApplicationContext(), getSupportActionBar()));
                        getSupportActionBar().setTitle(getString(R.string.recyclebin));

                    } else if (prefsView.getString("recyclebin_view", "").equals("grid")) {
                        DisplayMetrics displayMetrics1 = getApplicationContext().getResources().getDisplayMetrics();
                        int columns1 = (int) ((displayMetrics1.widthPixels / displayMetrics1.density) / 115);
                        layoutManager = new GridLayoutManager(RecycleBin.this, columns1);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(new RecycleBinAdapter(getApplicationContext(), getSupportActionBar()));
                        recyclerView.invalidate();
                        recyclerView.setNestedScrollingEnabled(true);
                        getSupportActionBar().setTitle(getString(R.string.recyclebin));
                    }

                } else if (actionState == 1) {
                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.close);
                    actionState = 0;
                } else if (actionState == 2) {
                    finish();
                }
                return true;
            default:
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Each resume restores the browsing state and rebuilds the adapter, so the list reflects
     * changes made while the screen was away. Exceptions from super.onResume are caught and
     * ignored.
     */
    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception ignored) {
        }
        invalidateOptionsMenu();
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_menu);
        actionState = 2;
        screenState = 12;
        if (prefsView.getString("recyclebin_view", "").equals("list")) {
            layoutManager = new GridLayoutManager(RecycleBin.this, 1);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new RecycleBinAdapter2(getApplicationContext(), getSupportActionBar()));
            getSupportActionBar().setTitle(getString(R.string.recyclebin));

        } else if (prefsView.getString("recyclebin_view", "").equals("grid")) {
            DisplayMetrics displayMetrics1 = getApplicationContext().getResources().getDisplayMetrics();
            int columns1 = (int) ((displayMetrics1.widthPixels / displayMetrics1.density) / 115);
            layoutManager = new GridLayoutManager(RecycleBin.this, columns1);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new RecycleBinAdapter(getApplicationContext(), getSupportActionBar()));
            recyclerView.invalidate();
            recyclerView.setNestedScrollingEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.recyclebin));
        }
    }
}
