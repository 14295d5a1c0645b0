/*
 * Shows one vault folder, named by the intent extra "title", and acts on its files. Rows of the
 * files table for that folder are read into parallel lists shared with the grid or list adapter,
 * and the application object's selection flags use the same positions, so flag i means row i.
 * Imports move or copy the source into the vault directory under a generated name and insert a
 * row, while unlock, move, recycle, share and cloud actions read the selected rows back.
 * Background tasks share the activity's progress field and progress dialog, and most end by
 * restarting this screen.
 */
package fv.foldervault.pro.app.gallery;

import app.adapters.AppListAdapter;
import app.gallery.DeviceVersion;
import app.gallery.FolderAdapter;
import app.gallery.FolderItem;
import app.gallery.GalleryAdapter;
import app.gallery.SubGalleryAdapter;
import app.settings.FeatureGate;
import app.vault.util.FileExtensions;
import app.vault.util.HideOnScrollListener;
import app.vault.util.NetworkChecker;
import app.vaultio.StorageUtils;
import app.vaultio.VaultFileHelper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.features.googleSync;
import fv.foldervault.pro.app.filepicker.Audios;
import fv.foldervault.pro.app.filepicker.Documents;
import fv.foldervault.pro.app.filepicker.image;
import fv.foldervault.pro.app.filepicker.video;
import fv.foldervault.pro.app.theming.Theme;
import fv.foldervault.pro.app.tutorial.SdCard_Tutorial;
import fv.foldervault.pro.util.AutofitRecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import fileops.FileOps;
import helpers.MediaIndexer;
import listeners.ClickHandler;
import mime.MimeDetector;
import toast.ToastHelper;

/**
 * Implements the click listener for the floating add button, ClickHandler so adapters can start a
 * drag, and SensorEventListener, whose two callbacks below are empty.
 */
public class SubGallery_new extends AppCompatActivity implements View.OnClickListener,
        ClickHandler, SensorEventListener {
    /**
     * The Recycler view.
     */
    AutofitRecyclerView recyclerView;
    /**
     * Captured in onCreateOptionsMenu so setUncheckedSelectIcon can change the select item later;
     * it is null until the menu is built for the first time.
     */
    Menu optionsMenu;
    /**
     * The app's main shared preferences, named by R.string.sharedpreference. Its "subgallery_view"
     * key, "grid" or "list", chooses the layout each time the adapter is rebuilt.
     */
    SharedPreferences prefs;
    /**
     * The Prefs editor.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * The Fab.
     */
    FloatingActionButton fab;
    ArrayList<Object> allItems = new ArrayList<>();
    /**
     * The File path 2.
     */
    private String[] filePaths2;
    /**
     * Encrypted names of the folder's rows in the current sort order. Position i here is position
     * i of the application's selection flags, so every bulk action turns a set flag into a row
     * through this list.
     */
    ArrayList<String> encryptNames = new ArrayList<>();
    /**
     * Original file names (column 1), kept at the same positions as encryptNames so the adapters
     * can show them side by side.
     */
    ArrayList<String> fileNameList = new ArrayList<>();
    /**
     * Column 9 of each row, the move date in the column order this file inserts, parallel to
     * encryptNames and passed only to the list adapter.
     */
    ArrayList<String> fileDates = new ArrayList<>();
    /**
     * The constant file paths 3.
     */
    public static ArrayList<String> filePaths3 = new ArrayList<>();
    private SharedPreferences loggedinprefs;
    /**
     * Chooses the capture that runs once access is confirmed: true for a photo, false for a video.
     * Read by checkAccessThenOpen and by the permission callback.
     */
    private boolean cameraPending;
    /**
     * Set by the onCreate background task: true when StorageUtils reports at least one SD card
     * path, in which case sdCardPath holds the first one.
     */
    public boolean hasFiles, accessGranted;
    /**
     * The Progress.
     */
    public int progress = 0;
    /**
     * Bottom action frame (editoptions) with the bulk action buttons; shown in edit and selection
     * mode, hidden when the screen returns to normal.
     */
    FrameLayout contentFrame;
    /**
     * The Empty view.
     */
    LinearLayout emptyView;
    /**
     * Layout state used by the menu: 0 for grid and 1 for list, as the grid and list menu actions
     * set it.
     */
    int viewMode;
    /**
     * The Item offset.
     */
    int itemOffset = 0;
    /**
     * The Default span.
     */
    int defaultSpan = 12;
    /**
     * Holds the sort dialog so its item click handler can dismiss it after storing the choice.
     */
    androidx.appcompat.app.AlertDialog alertDialog;
    /**
     * The Action mode.
     */
    int actionMode = 2;
    /**
     * The Scroll y.
     */
    int scrollY = 0;
    private int pendingCount = 0;
    /**
     * Content Uri of the MediaStore row created for a photo on Android 11 and later;
     * onActivityResult resolves it to the written file.
     */
    private Uri pendingUri;
    Toolbar toolbar;
    /**
     * The Collapsing toolbar.
     */
    CollapsingToolbarLayout collapsingToolbar;
    /**
     * Holds the generated IMG_ photo file name, also saved under "fname" so the result handler can
     * rebuild the path.
     */
    private String currentFolder;
    /**
     * Set to 1 by EncryptTask after a successful import; its result dialog reports "1" or "0" from
     * it.
     */
    private Integer encryptedCount = 0;
    /**
     * The constant selected names.
     */
    public static ArrayList<String> selectedNames = new ArrayList<>();
    /**
     * The constant dates.
     */
    public static ArrayList<String> dates = new ArrayList<>();
    /**
     * The constant id list.
     */
    public static ArrayList<Integer> idList = new ArrayList<>();
    /**
     * The constant selection mode.
     */
    public static int selectionMode = 0;
    /**
     * The Density.
     */
    private float density = 0;
    /**
     * The add sheet while it is open; its dismiss listener sets it back to null.
     */
    BottomSheetDialog bottomSheet;
    /**
     * Drag helper that onStartDrag forwards adapter drag requests to.
     */
    private androidx.recyclerview.widget.ItemTouchHelper itemDecoration;
    /**
     * Index picked in the move dialog's single-choice list, read when OK starts FolderMoveTask.
     */
    private int selectedIndex;
    /**
     * Column width in dp for the grid; every grid rebuild divides the screen width in dp by it.
     */
    private int columnWidthDp;
    /**
     * The Folder group.
     */
    String folderGroup;
    /**
     * The constant sort position.
     */
    public static int sortPosition = 0;
    /**
     * The constant instance.
     */
    public static SubGallery_new instance;
    /**
     * The constant last title.
     */
    public static String lastTitle = "";
    /**
     * The Initialized.
     */
    public boolean initialized;
    /**
     * The Progress dialog.
     */
    public ProgressDialog progressDialog;
    /**
     * The All selected.
     */
    public boolean allSelected;
    /**
     * The constant sd card path.
     */
    public static String sdCardPath;
    /**
     * The constant app context.
     */
    public static Context appContext;
    /**
     * The Delete task.
     */
    public DecryptFilesTask deleteTask;
    /**
     * The Move task.
     */
    public FolderMoveTask moveTask;
    public static String folderName = "";
    public static int lastPosition = 0;
    private boolean refreshPending;
    private int sensorCount = 0;
    /**
     * The "SD" preferences; their "permission" boolean decides whether copy-and-finalize fallbacks
     * may run when a plain move fails.
     */
    private SharedPreferences prefs2;
    /**
     * Request code for the camera permission; onRequestPermissionsResult acts only on this code.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 101;

    /**
     * Wraps the item's icon with DrawableCompat so a tint can be applied, then tints it from the
     * MODE preference: mode 2 gives white, any other value or a missing key gives black.
     */
    public static void tintMenuIcon(Context context, MenuItem item, int color) {
        Drawable normalDrawable = item.getIcon();
        Drawable wrapDrawable = DrawableCompat.wrap(normalDrawable);
        if (context.getSharedPreferences("MODE", 0).getInt("mode",0) == 2) {
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(context, android.R.color.white));
        } else {
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(context, android.R.color.black));
        }
        item.setIcon(wrapDrawable);
    }

    /**
     * Slides the toolbar up by its own height and hides the action bar, then pushes the floating
     * button below the edge by its height plus 150 px; showToolbars returns both to translation 0.
     */
    private void hideToolbars() {
        toolbar.animate().translationY(-toolbar.getHeight()).setInterpolator(new AccelerateInterpolator(2));
        getSupportActionBar().hide();
        fab.animate().translationY(fab.getHeight() + 150).setInterpolator(new AccelerateInterpolator(2)).start();
    }

    /**
     * Deletes the Drive copies of the given files and sets ISDIN 1 on each matching local row.
     * Without a signed-in account it only shows the connect toast and returns before any task
     * starts.
     */
    private void deleteFromDrive(final ArrayList<String> absolutePaths,
                                 final ArrayList<String> encAbsolutePaths,
                                 final ArrayList<String> encNames, final String currentTitle) {

        if (GoogleSignIn.getLastSignedInAccount(getApplicationContext()) == null) {
            new ToastHelper().showToast(getString(R.string.connect_drive), this);
            return;
        }

        // The database opens in onPreExecute on the UI thread, is used by doInBackground and
        // closes in onPostExecute, so the three steps depend on running in that order on one task
        // instance.
        new AsyncTask<Void, Void, Void>() {

            SQLiteDatabase db;

            ProgressDialog progressDialog;

            @Override
            protected Void doInBackground(Void... voids) {
                try {

                    // The account is read again on the worker thread to build the Drive service
                    // through googleSync.
                    GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(getApplicationContext());
                    Drive googleDriveService = googleSync.driveService(getApplicationContext(), signInAccount);


                    // Outer loop walks local paths; driveCopies looks up Drive files with the same
                    // name, and the inner loop deletes each copy, so one path can remove several
                    // Drive files.
                    for (int i = 0; i < absolutePaths.size(); i++) {
                        File f = new File(absolutePaths.get(i));
                        FileList list = googleSync.driveCopies(googleDriveService, f.getName());
                        for (int j = 0; j < list.getFiles().size(); j++) {
                            // The counter counts local paths, not Drive copies: with 3 paths,
                            // every copy found for the second path shows "(2/3)".
                            final String message = getString(R.string.remo_file) + " (" + (i + 1) + "/" + absolutePaths.size() + ")";
                            // The dialog may only be changed on the UI thread, hence the post from
                            // this background loop.
                            runOnUiThread(() -> progressDialog.setMessage(message));
                            googleDriveService.files().delete(list.getFiles().get(j).getId()).execute();
                            ContentValues values = new ContentValues();
                            values.put("ISDIN", 1);
                            String name = list.getFiles().get(j).getName();
                            // Drive names carry a suffix that encryptname lacks; cutting at the
                            // last dot turns "name.lj" into "name". A Drive name without a dot
                            // makes substring throw, and the outer catch then ends the whole loop.
                            db.update(VaultFileHelper.getFilesTable(), values, "encryptname = ?",
                                    new String[]{name.toString().substring(0, name.lastIndexOf("."))});
                            values.clear();
                        }
                    }
                } catch (Exception e) {

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Closes the dialog and the database, then leaves through onBackPressed, which
                // closes the screen unless allSelected is set.
                progressDialog.dismiss();
                db.close();
                onBackPressed();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(SubGallery_new.this);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();
                db = VaultFileHelper.openDatabaseOrRestart(SubGallery_new.this, getApplicationContext());
            }
        }.execute();

    }

    /**
     * Reverses hideToolbars: both views move back to translation 0 with a decelerating curve and
     * the action bar is shown.
     */
    private void showToolbars() {
        toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
        getSupportActionBar().show();
        fab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
    }

    /**
     * Show permission dialog.
     */
    public void showPermissionDialog() {
        // Explains that the camera permission is needed. The R.string.fix button opens this app's
        // system details page where the permission can be granted; OK only closes the dialog,
        // which back or outside touches cannot cancel.
        final AlertDialog.Builder builder = new AlertDialog.Builder(SubGallery_new.this);
        builder.setCancelable(false);
        TextView title1 = new TextView(SubGallery_new.this);
        title1.setTextSize(20);
        title1.setText(R.string.permission_required);
        title1.setPadding(40, 20, 40, 20);
        title1.setBackgroundColor(Theme.getActionBarColor(SubGallery_new.this));
        title1.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        builder.setCustomTitle(title1);
        builder.setMessage(R.string.camera_permission);
        builder.setIcon(R.drawable.alert_box_icon);
        builder.setNegativeButton(getString(R.string.ok), null);
        builder.setPositiveButton(getString(R.string.fix), null);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
        // The dialog's buttons exist only after show(), so colouring and listeners follow it. View
        // listeners replace the dialog's own auto-dismiss, which is why each handler dismisses the
        // dialog itself.
        int color = Theme.getActionBarColor(getApplicationContext());
        Button pbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTextColor(color);
        Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTextColor(color);

        pbutton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null)));
                        try {
                            dialog.dismiss();
                        } catch (Exception exception) {

                        }
                    }
                });
        nbutton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                });
    }

    /**
     * Sets unchecked select icon.
     */
    public void setUncheckedSelectIcon() {
        try {
            // Resets the select action to the unchecked icon; before the menu exists optionsMenu
            // is null and the catch makes the call a no-op.
            optionsMenu.findItem(R.id.select).setIcon(getResources().getDrawable(R.drawable.uncheck));
        } catch (Exception e) {

        }
    }

    /**
     * Reloads the folder's rows and rebuilds the adapter in the stored layout; called after the
     * sort choice changes. A stored value other than "list" or "grid" leaves the current adapter
     * in place.
     */
    void refreshList() {
        encryptNames.clear();
        fileNameList.clear();
        filePaths3.clear();
        fileDates.clear();
        dates.clear();
        selectedNames.clear();
        idList.clear();
        loadGalleryItems();
        String v = prefs.getString("subgallery_view", "");
        // "list" is a one-column GridLayoutManager with GalleryAdapter, which also receives names
        // and dates; "grid" uses SubGalleryAdapter with the computed column count.
        if (v.equals("list")) {
            GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new GalleryAdapter(this, encryptNames,
                    getIntent().getExtras().getString("title"), false, fileNameList, fileDates, selectedNames, dates, filePaths3, idList));
        } else if (v.equals("grid")) {
            DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
            // Columns are the screen width in dp divided by columnWidthDp, truncated: 1080 px at
            // density 3.0 is 360 dp, and 360 / 115 = 3.13 gives 3 columns. The same formula is
            // repeated wherever the grid is rebuilt.
            float dpi = metrics.widthPixels / metrics.density;
            int scalingFactor = columnWidthDp;
            int colCount = (int) (dpi / scalingFactor);
            GridLayoutManager layoutManager = new GridLayoutManager(this, colCount);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(new SubGalleryAdapter(this, encryptNames,
                    getIntent().getExtras().getString("title"), false, filePaths3, selectedNames, dates, idList));
        }
        try {
            emptyView = findViewById(R.id.linear_gridview_empty);
            // Shows the placeholder for an empty folder; the catch absorbs the case where the view
            // is not found and setVisibility fails.
            if (encryptNames.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Gets menu items.
     *
     * @return the menu items
     */
    public List<FolderItem> getMenuItems() {
        // Items of the add sheet in display order. showBottomSheet picks the action by comparing
        // the tapped item's label with these same strings, so the label text, not the position,
        // selects the action.
        List<FolderItem> items = new ArrayList<FolderItem>();
        items.add(new FolderItem(R.drawable.images, getResources().getString(R.string.images)));
        items.add(new FolderItem(R.drawable.videobottom, getResources().getString(R.string.videos)));
        items.add(new FolderItem(R.drawable.audio, getResources().getString(R.string.audios)));
        items.add(new FolderItem(R.drawable.takephoto, getResources().getString(R.string.takephoto)));
        items.add(new FolderItem(R.drawable.takevideo, getResources().getString(R.string.takevideo)));
        items.add(new FolderItem(R.drawable.otherfiles, getResources().getString(R.string.files)));
        return items;
    }

    /**
     * Deleteselected.
     *
     * @param view the view
     */
    public void deleteselected(View view) {
        // Looks for any true selection flag; the loop stops at the first one, so isTrue is true
        // only when some file is selected. An empty array shows the file-does-not-exist toast, and
        // a null array ends in the catch with "No files selected!".
        try {
            ConfigureApp cfg = (ConfigureApp) getApplicationContext();
            boolean[] flags = cfg.getFlags();
            int size = flags.length;
            boolean isTrue = false;
            for (int i = 0; i < size; i++) {
                isTrue = flags[i];
                if (isTrue) {
                    break;
                }
            }
            if (isTrue) {
                showDeleteDialog();
            } else {
                new ToastHelper().showToast(getString(R.string.file_does_not_exist), this);
            }
        } catch (Exception exception) {
            Toast.makeText(getApplicationContext(), "No files selected!", Toast.LENGTH_SHORT).show();
        }
    }

    void showSortDialog() {
        // The sort choice lives in the "CustomSort" preferences under "pos", 0 to 5; a missing
        // value counts as 5.
        SharedPreferences sp = getSharedPreferences("CustomSort", 0);
        final SharedPreferences.Editor editor = sp.edit();

        // Array position is the stored value: 0 and 1 name ascending and descending, 2 and 3 size,
        // 4 and 5 date. loadGalleryItems maps the same numbers to its ORDER BY clauses, so the two
        // must change together.
        final CharSequence[] items = {getString(R.string.namestr) + " " + getString(R.string.Ascending), getString(R.string.namestr) + " " + getString(R.string.descending),
                getString(R.string.sizestr) + " " + getString(R.string.Ascending), getString(R.string.sizestr) + " " + getString(R.string.descending),
                getString(R.string.da) + " " + getString(R.string.Ascending), getString(R.string.da) + " " + getString(R.string.descending)};

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(SubGallery_new.this);
        builder.setTitle(getString(R.string.sort));
        // The stored position preselects its radio item; without a stored value item 5, date
        // descending, is checked.
        int selection = sp.getInt("pos", 5);

        builder.setSingleChoiceItems(items, selection,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        // Each case stores the clicked index unchanged: choosing size descending
                        // (index 3) writes 3.
                        switch (item) {
                            case 0:
                                editor.putInt("pos", 0);
                                break;
                            case 1:
                                editor.putInt("pos", 1);
                                break;
                            case 2:
                                editor.putInt("pos", 2);
                                break;
                            case 3:
                                editor.putInt("pos", 3);
                                break;
                            case 4:
                                editor.putInt("pos", 4);
                                break;
                            case 5:
                                editor.putInt("pos", 5);
                                break;
                        }

                        // commit() writes synchronously, so refreshList, which reads the
                        // preference right away through loadGalleryItems, already sees the new
                        // position.
                        editor.commit();
                        refreshList();
                        try {
                            alertDialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                });
        // Kept in the alertDialog field so the click handler above can reach and dismiss it.
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Run file task.
     *
     * @param filePath     the file path
     * @param encryptFiles the encrypt files
     * @param encryptPath  the encrypt path
     * @param fileName     the file name
     * @param subPath      the sub path
     */
    public void runFileTask(File filePath, String encryptFiles, String encryptPath, String fileName, String subPath) {
        // Arguments pass straight through by position: EncryptTask takes the source file, the
        // source path, the folder, then the fourth value in its encryptfilename slot and the fifth
        // as the extension that selects the vault suffix.
        EncryptTask encryptTask = new EncryptTask(filePath, encryptFiles, encryptPath, fileName, subPath);
        encryptTask.execute();
    }

    /**
     * Show file mode.
     */
    public void showFileMode() {
        // Enters edit mode: shows the bottom action frame, hides the add button and sets
        // defaultSpan 13, selectionMode 1 and actionMode 1, the values onCreateOptionsMenu and the
        // home button read to offer the selection menu.
        contentFrame.setVisibility(View.VISIBLE);
        fab.setVisibility(View.GONE);
        defaultSpan = 13;
        selectionMode = 1;
        actionMode = 1;
        String v = prefs.getString("subgallery_view", "");
        if (v.equals("list")) {
            GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            // In edit mode the adapters get the support action bar as an extra constructor
            // argument; the normal-mode adapters are built without it.
            recyclerView.setAdapter(new GalleryAdapter(this, encryptNames,
                    getIntent().getExtras().getString("title"), false, getSupportActionBar(), fileNameList, fileDates, selectedNames, dates, filePaths3));
        } else {
            DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
            float dpi = metrics.widthPixels / metrics.density;
            int scalingFactor = columnWidthDp;
            int colCount = (int) (dpi / scalingFactor);
            GridLayoutManager layoutManager = new GridLayoutManager(this, colCount);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new SubGalleryAdapter(this, encryptNames,
                    getIntent().getExtras().getString("title"), false, getSupportActionBar(), fileNameList, filePaths3, selectedNames, dates, idList));
        }
        recyclerView.invalidate();
        try {
            emptyView = findViewById(R.id.linear_gridview_empty);
            if (encryptNames.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
        // Rebuilds the menu so it matches the new mode values set above.
        invalidateOptionsMenu();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // ClickHandler callback: forwards a drag start from an adapter row to the ItemTouchHelper.
        itemDecoration.startDrag(viewHolder);
    }
    /**
     * Starts a content picker limited to the chosen app's package; request code 0 sends the result
     * to the first case of onActivityResult. If that app cannot take the request, a toast is shown
     * instead.
     */
    public void openFileChooser(List<ResolveInfo> resInfo, Intent galleryintent, androidx.appcompat.app.AlertDialog AlertDialog, String selectedAppPackageName, String selectedAppName) {
        // Intent to pick files
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("file/*");
        intent.setPackage(selectedAppPackageName);
        try {
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            new ToastHelper().show(getString(R.string.unable_to_open), SubGallery_new.this);
        }
    }

    /**
     * Resolves a content Uri to a filesystem path through the MediaStore DATA column of its first
     * row. The cursor is closed in finally even when the lookup throws; a provider without that
     * column throws from getColumnIndexOrThrow.
     */
    public String getFilePathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Cloud menu for the selected files. Without a selection it shows a toast, in "dub" last mode
     * it returns silently, offline it shows the no-network toast; otherwise four choices change
     * the upload state or start a sync.
     */
    public void gotocloud(View view) {
        ConfigureApp configureApp = (ConfigureApp) getApplicationContext();
        boolean[] selectedFiles = configureApp.getFlags();
        int selectedCount = 0;
        for (boolean selected : selectedFiles) {
            if (selected) {
                selectedCount++;
            }
        }
        if (selectedCount == 0) {
            Toast.makeText(getApplicationContext(), "No files selected!", Toast.LENGTH_SHORT).show();
        } else {
            // The "lastmode" value "dub" also hides the Sync button in onCreate; here it turns the
            // cloud action into a no-op.
            String dummy_status;
            SharedPreferences sharedPreference2 = getSharedPreferences("lastmode", Context.MODE_PRIVATE);
            dummy_status = sharedPreference2.getString("lastmode", "");
            if (dummy_status.equals("dub")) {
                return;
            }
            NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
            boolean isNetworkAvailable = networkChecker.isNetworkConnected();
            if (isNetworkAvailable) {
                // appContext is this activity (set in onCreate), which gives the dialog the
                // activity context it needs for a window.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(appContext);
                builder.setTitle(getString(R.string.cloud_backup_title) + "");

                CharSequence[] items = {
                    getString(R.string.skip_upload),
                    getString(R.string.add_to_queue),
                    getString(R.string.upload_now),
                    getString(R.string.del_from_cloud)
                };

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConfigureApp configureApp = (ConfigureApp) getApplicationContext();
                        boolean[] selectedFlags = configureApp.getFlags();
                        // A database handle is opened per choice and closed by each branch; for
                        // delete from cloud it stays open until one of the confirm buttons closes
                        // it.
                        SQLiteDatabase currentUserDatabase = VaultFileHelper.openDatabaseOrRestart(SubGallery_new.this, getApplicationContext());
                        ArrayList<String> filePaths = new ArrayList<>();
                        ArrayList<String> fileDatalist=new ArrayList<>();
                        ArrayList<String> mimetypes = new ArrayList<>();
                        ArrayList<String> fileNameList = new ArrayList<>();
                        switch (which) {
                            // Skip upload: selected rows of this folder at ISDIN 1 move to ISDIN
                            // 5; rows in any other state are left alone by the WHERE clause.
                            case 0: // Skip upload
                                ConfigureApp config = (ConfigureApp) getApplicationContext();
                                boolean[] flags = config.getFlags();
                                for (boolean flag : flags) {
                                }
                                // Flag index i addresses encryptNames position i, and the folder
                                // title narrows the update to this folder's rows.
                                for (int i = 0; i < flags.length; i++) {
                                    if (flags[i]) {
                                        ContentValues values = new ContentValues();
                                        values.put("ISDIN", 5);
                                        currentUserDatabase.update(VaultFileHelper.getFilesTable(), values, "encryptname = ? and ISDIN ='1'  and foldergroup= ? ",
                                                new String[]{encryptNames.get(i), getIntent().getExtras().getString("title")});
                                        values.clear();
                                    }
                                }
                                currentUserDatabase.close();
                                onBackPressed();
                                break;
                            // Add to queue reverses skip: only rows at ISDIN 5 go back to 1.
                            case 1: // Add to upload queue
                                boolean[] selection2 = configureApp.getFlags();
                                for (boolean b : selection2) {
                                }
                                for (int i = 0; i < selection2.length; i++) {
                                    if (selection2[i]) {
                                        ContentValues values = new ContentValues();
                                        values.put("ISDIN", 1);
                                        currentUserDatabase.update(VaultFileHelper.getFilesTable(), values, "encryptname = ? and ISDIN ='5' and foldergroup=? ",
                                                new String[]{encryptNames.get(i), getIntent().getExtras().getString("title")});
                                        values.clear();
                                    }

                                }

                                currentUserDatabase.close();
                                onBackPressed();
                                break;
                            // Upload now: gathers vault path (column 4), folder (column 7), mime
                            // type (column 6), original name (column 1) and size (column 8) of
                            // every selected row, then asks for confirmation before starting
                            // googleSync.
                            case 2: // Upload now
                                boolean[] selection = configureApp.getFlags();
                                for (boolean b : selection) {
                                }
                                long totalsize = 0;
                                for (int i = 0; i < selection.length; i++) {
                                    if (selection[i]) {
                                        Cursor c = currentUserDatabase.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where encryptname=? and foldergroup= ?", new String[]{encryptNames.get(i), getIntent().getExtras().getString("title")});
                                        while (c.moveToNext()) {
                                            filePaths.add(c.getString(4));
                                            fileDatalist.add(c.getString(7));
                                            // A mime type stored as null or as the text "null" is
                                            // sent as application/octet-stream.
                                            if (c.getString(6) == null || c.getString(6).equals("null")) {
                                                mimetypes.add("application/octet-stream");
                                            } else {
                                                mimetypes.add(c.getString(6));
                                            }
                                            fileNameList.add(c.getString(1));
                                            // Sizes add up over all selected rows: rows of 1,000
                                            // and 2,500 bytes give a filesize extra of 3,500.
                                            totalsize += c.getLong(8);
                                        }
                                        c.close();
                                    }
                                }
                                final AlertDialog.Builder alert = new AlertDialog.Builder(SubGallery_new.this);
                                AlertDialog alertDialog = alert.create();
                                alertDialog.setTitle(getString(R.string.sync));
                                alertDialog.setMessage(getString(R.string.sync_files));
                                alertDialog.setCancelable(true);
                                final long totalsize1 = totalsize;
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.sync), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        SharedPreferences sharedPreference3 = getSharedPreferences("lastsynctime", Context.MODE_PRIVATE);
                                        // diff is negative only when the stored last-sync time
                                        // lies ahead of the clock, and that case only shows a
                                        // toast. With nothing stored the default 0 makes diff
                                        // positive and the sync starts.
                                        long d = sharedPreference3.getLong("lastsync", 0);
                                        Long diff = System.currentTimeMillis() - d;
                                        if (diff < 0) {
                                            new ToastHelper().show(getString(R.string.defaultstring) + "", getApplicationContext());
                                        } else {
                                            // googleSync receives mode "1" and parallel lists;
                                            // index i of each list describes one file, so the
                                            // lists are filled together row by row.
                                            Intent cloudIntent = new Intent(getApplicationContext(), googleSync.class)
                                                    .putExtra("mode", "1")
                                                    .putStringArrayListExtra("filepath", filePaths)
                                                    .putStringArrayListExtra("filemimetype", mimetypes)
                                                    .putStringArrayListExtra("folders", fileDatalist)
                                                    .putExtra("filesize", totalsize1)
                                                    .putStringArrayListExtra("filenames", fileNameList);
                                            startActivity(cloudIntent);
                                        }
                                    }
                                });
                                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        onBackPressed();
                                    }
                                });
                                alertDialog.show();
                                // The database closes as soon as the confirmation is shown; its
                                // buttons only use the lists already gathered.
                                currentUserDatabase.close();

                                break;
                            // Delete from cloud: rows are gathered only after confirmation, so the
                            // database handle must stay open until one of the buttons runs.
                            case 3: // Delete from cloud
                                final boolean[] selection3 = configureApp.getFlags();
                                final AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(SubGallery_new.this);
                                AlertDialog alertDialog3 = alertDialog2.create();
                                alertDialog3.setTitle(getString(R.string.vinfo));
                                alertDialog3.setMessage(getString(R.string.delete_files_from_cloud));
                                alertDialog3.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        currentUserDatabase.close();
                                    }
                                });
                                alertDialog3.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.action_delete), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        for (boolean b : selection3) {
                                        }
                                        for (int i = 0; i < selection3.length; i++) {
                                            if (selection3[i]) {
                                                Cursor c = currentUserDatabase.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where encryptname=? and foldergroup= ?", new String[]{encryptNames.get(i), getIntent().getExtras().getString("title")});
                                                while (c.moveToNext()) {
                                                    filePaths.add(c.getString(4));
                                                    fileDatalist.add(c.getString(7));
                                                    if (c.getString(6) == null || c.getString(6).equals("null")) {
                                                        mimetypes.add("application/octet-stream");
                                                    } else {
                                                        mimetypes.add(c.getString(6));
                                                    }
                                                    fileNameList.add(c.getString(1));
                                                }
                                                c.close();
                                            }
                                        }

                                        // deleteFromDrive searches Drive by the file name of each
                                        // vault path in this first list.
                                        deleteFromDrive(filePaths, mimetypes, fileNameList, getIntent().getExtras().getString("title"));
                                        currentUserDatabase.close();
                                    }
                                });

                                alertDialog3.show();
                                break;
                        }

                    }

                });
                androidx.appcompat.app.AlertDialog alert = builder.create();
                alert.show();
            } else {
                new ToastHelper().show("" + getString(R.string.no_net), SubGallery_new.this);
            }

        }
    }

    /**
     * Reads the folder's non-recycled rows (recycle = 0) in the stored sort order and refills the
     * lists the adapters share. onCreate calls it on a background thread, so the title change at
     * the end is posted to the UI thread.
     */
    public void loadGalleryItems() {
        SQLiteDatabase currentUserDatabase = VaultFileHelper.openDatabaseOrRestart(SubGallery_new.this, getApplicationContext());
        SharedPreferences preferences = getSharedPreferences("CustomSort", Context.MODE_PRIVATE);
        Cursor c;
        // Positions 2 to 5 sort by (column)*1, which makes SQLite compare the stored text as
        // numbers: sizes "9" and "10" then order 9 before 10 instead of "10" before "9".
        if (preferences.getInt("pos", 5) == 0) {
            c = currentUserDatabase.rawQuery("SELECT * FROM " + VaultFileHelper.getFilesTable() + " WHERE foldergroup = ?"
                    + " and recycle= 0 " + "ORDER BY name COLLATE NOCASE ASC ",
                    new String[]{getIntent().getExtras().getString("title")});
        } else if (preferences.getInt("pos", 5) == 1) {
            c = currentUserDatabase.rawQuery("SELECT * FROM " + VaultFileHelper.getFilesTable()
                            + " WHERE foldergroup = ?" + " and recycle= 0 "
                            + "ORDER BY name COLLATE NOCASE DESC ",
                    new String[]{getIntent().getExtras().getString("title")});
        } else if (preferences.getInt("pos", 5) == 2) {
            c = currentUserDatabase.rawQuery("SELECT * FROM " + VaultFileHelper.getFilesTable() + " WHERE foldergroup = ?"
                    + " and recycle= 0 " + "ORDER BY (size)*1 ASC", new String[]{getIntent().getExtras().getString("title")});
        } else if (preferences.getInt("pos", 5) == 3) {
            c = currentUserDatabase.rawQuery("SELECT * FROM " + VaultFileHelper.getFilesTable() + " WHERE foldergroup = ?"
                    + " and recycle= 0 " + "ORDER BY (size)*1 DESC", new String[]{getIntent().getExtras().getString("title")});
        } else if (preferences.getInt("pos", 5) == 4) {
            c = currentUserDatabase.rawQuery("SELECT * FROM " + VaultFileHelper.getFilesTable() + " WHERE foldergroup = ?"
                    + " and recycle= 0 " + "ORDER BY (movedate)*1 ASC", new String[]{getIntent().getExtras().getString("title")});
        } else if (preferences.getInt("pos", 5) == 5) {
            c = currentUserDatabase.rawQuery("SELECT * FROM " + VaultFileHelper.getFilesTable() + " WHERE foldergroup = ?"
                    + " and recycle= 0 " + "ORDER BY (movedate)*1 DESC", new String[]{getIntent().getExtras().getString("title")});
        } else {
            c = null;
        }
        // Clears every list before filling so all of them end with the same length as the cursor.
        encryptNames.clear();
        fileNameList.clear();
        filePaths3.clear();
        fileDates.clear();
        dates.clear();
        selectedNames.clear();
        SubGallery_new.idList.clear();
        // Indexes follow the row layout this file inserts: 1 name, 2 encrypted name, 4 vault path,
        // 5 file type, 6 mime type, 9 move date and 13 the last column. dates therefore receives
        // mime types and selectedNames file types.
        while (c.moveToNext()) {
            fileNameList.add(c.getString(1));
            encryptNames.add(c.getString(2));
            filePaths3.add(c.getString(4));
            fileDates.add(c.getString(9));
            idList.add(c.getInt(13));
            try {
                // For a blank mime type the row is flagged through markMimeUnknown by its vault
                // path and "null" is added, so the lists stay aligned with encryptNames; the file
                // type below is handled the same way.
                if (c.getString(6) != null && !c.getString(6).isEmpty()) {
                    dates.add(c.getString(6));
                } else {
                    VaultFileHelper.markMimeUnknown(c.getString(4));
                    dates.add("null");
                }
            } catch (Exception e) {
            }
            try {
                if (c.getString(5) != null && !c.getString(5).isEmpty()) {
                    selectedNames.add(c.getString(5));
                } else {
                    VaultFileHelper.markFiletypeUnknown(c.getString(4));
                    selectedNames.add("null");
                }
            } catch (Exception e) {
            }

        }
        // An empty folder shows the placeholder and hides the action frame; the catch absorbs a
        // view that was not found.
        if (encryptNames.size() == 0) {
            try {
                emptyView.setVisibility(View.VISIBLE);
                contentFrame.setVisibility(View.GONE);

            } catch (Exception e) {
            }
        } else {
            if (getIntent().getBooleanExtra("hide", false)) {
                contentFrame.setVisibility(View.GONE);
            } else {
                contentFrame.setVisibility(View.GONE);
            }
        }
        c.close();
        currentUserDatabase.close();
        if (folderGroup != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The title reads, for example, "Trips (12)" for a folder holding twelve rows.
                    getSupportActionBar().setTitle(folderGroup + " (" + encryptNames.size() + ")");
                }
            });
        }
    }
    /**
     * Rebuilds layout manager and adapter from the stored layout after a load. The one-element
     * array lets the Runnables assign the manager, because locals captured by an anonymous class
     * must be effectively final.
     */
    public void setupRecyclerView() {
        final GridLayoutManager[] layoutManager = new GridLayoutManager[1];
        if (prefs.getString("subgallery_view", "").equals("list")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layoutManager[0] = new GridLayoutManager(SubGallery_new.this, 1);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(layoutManager[0]);
                    recyclerView.setAdapter(new GalleryAdapter(SubGallery_new.this, encryptNames, getIntent().getExtras().getString("title"), false, fileNameList, fileDates, selectedNames, dates, filePaths3, idList));
                }
            });

        } else if (prefs.getString("subgallery_view", "").equals("grid")) {
            final DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
            // The column count is computed before posting so the Runnable only captures a final
            // int.
            final int noOfColumns = (int) ((displayMetrics.widthPixels / displayMetrics.density) / columnWidthDp);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layoutManager[0] = new GridLayoutManager(SubGallery_new.this, noOfColumns);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(layoutManager[0]);
                    recyclerView.setAdapter(new SubGalleryAdapter(SubGallery_new.this,encryptNames, getIntent().getExtras().getString("title"), false, filePaths3, selectedNames, dates, idList));
                }
            });

        }
    }
    /**
     * Enters selection mode with the same mode values as showFileMode but without rebuilding the
     * adapter; the active adapter class gets the action bar through its static sharedActionBar
     * field.
     */
    public void enterSelectionMode(int position, int count) {
        contentFrame.setVisibility(View.VISIBLE);
        fab.setVisibility(View.GONE);
        defaultSpan = 13;
        SubGallery_new.selectionMode = 1;
        actionMode = 1;
        if (prefs.getString("subgallery_view", "").equals("list")) {
            GalleryAdapter.sharedActionBar = getSupportActionBar();
        } else {
            SubGalleryAdapter.sharedActionBar = getSupportActionBar();
        }
        invalidateOptionsMenu();
    }
    /**
     * Offers every other non-recycled folder as a move target. The dialog appears only when at
     * least one other folder exists and a file is selected; a null or empty flags array gives the
     * plain toast.
     */
    public void moveselected(View view) {
        ConfigureApp configureApp = (ConfigureApp) getApplicationContext();
        boolean[] selectedFiles = configureApp.getFlags();
        if (selectedFiles != null && selectedFiles.length != 0) {
            SQLiteDatabase currentUserDatabase = VaultFileHelper.openDatabaseOrRestart(SubGallery_new.this, getApplicationContext());
            // Column 0 of the folder table is the folder name, used both as the choice label and
            // as the new foldergroup value.
            Cursor cursor = currentUserDatabase.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername!= ?" + " and recycle='0'", new String[]{getIntent().getExtras().getString("title")});
            final ArrayList<String> folders = new ArrayList<>();
            while (cursor.moveToNext()) {
                folders.add(cursor.getString(0));
            }
            cursor.close();
            currentUserDatabase.close();
            CharSequence[] options = folders.toArray(new CharSequence[folders.size()]);
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(SubGallery_new.this);
            TextView title = new TextView(SubGallery_new.this);
            title.setTextSize(20);
            title.setText(getString(R.string.moveto));
            title.setPadding(25, 20, 40, 20);
            title.setBackgroundColor(Theme.getActionBarColor(SubGallery_new.this));
            title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
            builder.setCustomTitle(title);
            // Reset before showing so an earlier dialog's choice does not carry over; 0 matches
            // the preselected first item.
            selectedIndex = 0;
            builder.setSingleChoiceItems(options, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    selectedIndex = i;

                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    TextView title = new TextView(SubGallery_new.this);
                    title.setText(getString(R.string.move));
                    title.setTextSize(20);
                    title.setPadding(30, 30, 30, 30);
                    title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
                    title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
                    // Reuses the progress dialog built in onCreate; title and message are replaced
                    // because the same dialog also serves delete, unlock and import.
                    progressDialog.setCustomTitle(title);
                    progressDialog.setMessage(getString(R.string.mov_ini));
                    // options[selectedIndex] is the folder name itself, which FolderMoveTask
                    // writes into the foldergroup of each selected row.
                    moveTask = new FolderMoveTask(getApplicationContext(), options[selectedIndex].toString());
                    moveTask.execute();

                }
            });
            Dialog alertDialog = builder.create();
            boolean anySelected = false;
            for (boolean selected : selectedFiles) {
                if (selected) {
                    anySelected = true;
                    break;
                }
            }
            // No other folder gives the create-folder toast even when files are selected; the
            // selection check only matters once a target exists.
            if (folders.size() == 0) {
                new ToastHelper().show(getString(R.string.cre_new_fol), getApplicationContext());
            } else if (anySelected) {
                alertDialog.show();
            } else {
                new ToastHelper().show(getString(R.string.no_file_sel_to_move), getApplicationContext());
            }
        } else {
            Toast.makeText(getApplicationContext(), "No files selected", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When FeatureGate reports unlocked, the pending capture runs at once: photo if cameraPending,
     * else video. Otherwise the camera permission is requested and onRequestPermissionsResult
     * resumes the same choice when it is granted.
     */
    public void checkAccessThenOpen(int position) {
        FeatureGate featureGate = new FeatureGate();
        accessGranted = featureGate.isUnlocked();
        if (accessGranted) {
            if (cameraPending) {
                capturePhoto();
            } else {
                startVideoCapture(0);
            }
        } else {
            requestCameraPermission();
        }
    }

    // Gallery screen of one vault folder: taking a photo with the camera, importing picked files,
    // photos and videos into the vault, and the toolbar and grid updates on back press and
    // configuration change.
    public void capturePhoto() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // From Android 11 the photo target is a new MediaStore row; its Uri goes to pendingUri so
        // the result handler can find the written file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            SharedPreferences prefMatrix = getSharedPreferences("fname", Context.MODE_PRIVATE);
            // The name is IMG_ plus the current date and time and .jpg. It is stored in the
            // "fname" preference, where the result handler reads it back on older versions.
            currentFolder = "IMG_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + ".jpg";
            SharedPreferences.Editor editMatrix = prefMatrix.edit();
            editMatrix.putString("fname", currentFolder).commit();

            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "New Picture");
                values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                pendingUri = getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, pendingUri);
                // Request code 1 sends the result to the photo import case of onActivityResult.
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Without an app that handles the capture intent nothing starts.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    SharedPreferences prefs = getSharedPreferences("fname", Context.MODE_PRIVATE);
                    currentFolder = "IMG_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + ".jpg";
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("fname", currentFolder).commit();
                    // Before Android 11 the photo is written straight to the root of primary
                    // external storage under the generated name.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), currentFolder)));
                    startActivityForResult(takePictureIntent, 1);
                }
            } catch (Exception e) {
                Toast.makeText(appContext, "Error", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are routed by request code: 0 a file picked through openFileChooser, 1 a camera
        // photo, 2 a camera video. Cases 1 and 2 act only on RESULT_OK; case 0 relies on its catch
        // when data is null.
        switch (requestCode) {
            case 0:
                try {
                    final Uri uri = data.getData();
                    String originalFilePath = getFilePathFromUri(getApplicationContext(), uri);
                    // The path is URL-encoded before the extension is read, and the lower-cased
                    // extension is looked up for a mime type; an unknown extension leaves mimeType
                    // null.
                    String extension = FileExtensions.getExtension(URLEncoder.encode(originalFilePath, "utf-8"));
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                    // Files already under the hidden vault directory are refused. Known types on
                    // primary storage go straight to EncryptTask; unknown types outside the vault
                    // go there too, and EncryptTask then uses its generic suffix.
                    if (!originalFilePath.contains(VaultFileHelper.defaultHiddenDir) && mimeType != null) {
                        try {
                            File f = new File(originalFilePath);
                            if (f.getPath().contains(Environment.getExternalStorageDirectory().getPath())) {
                                runFileTask(f, originalFilePath, folderGroup, mimeType, extension);
                            } else {
                                // Files from other storage are imported only when smaller than the
                                // free space of primary storage: a 2 GB file with 1.5 GB free gets
                                // the memory toast.
                                if (f.length() < new File(Environment.getExternalStorageDirectory() + "/").getUsableSpace()) {
                                    runFileTask(f, originalFilePath, folderGroup, mimeType, extension);
                                } else {
                                    new ToastHelper().show(getString(R.string.mem_not_enough), this);
                                }
                            }
                        } catch (Exception e) {
                            // A failure while preparing the import shows VaultFileHelper's info
                            // dialog with the unrecognised-path text.
                            openWithApp(getString(R.string.file_path_not_recognise));
                        }
                    } else if (!originalFilePath.contains(VaultFileHelper.defaultHiddenDir)) {
                        runFileTask(new File(originalFilePath), originalFilePath, folderGroup, mimeType, extension);
                    } else {
                        openWithApp(getString(R.string.file_path_not_recognise));
                    }
                } catch (Exception e) {
                    new ToastHelper().show(getString(R.string.file_path_not_recognise), this);
                }
                break;

            case 1:

                if (resultCode == RESULT_OK) {
                    try {

                        SharedPreferences prefs = getSharedPreferences("fname", Context.MODE_PRIVATE);
                        String filePath;

                        // Below Android 11 the path comes from the "fname" name saved by
                        // capturePhoto; from 11 on it is read from the MediaStore row in
                        // pendingUri.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            String imageName;
                            imageName = "" + prefs.getString("fname", "");
                            filePath = new File(Environment.getExternalStorageDirectory(), imageName).getPath();
                        } else {
                            Uri selectedImageUri = pendingUri;
                            filePath = getFilePathFromUri(getApplicationContext(), selectedImageUri);
                        }
                        File f = new File(filePath);
                        // Vault name: seconds since the epoch, a dash, then eight digits drawn
                        // from 1 to 9, so the random part never contains a zero.
                        char[] chars = "123456789".toCharArray();
                        StringBuilder random_name = new StringBuilder();
                        String time_stamp = String.valueOf(new Date().getTime() / 1000);
                        Random random = new Random();
                        for (int i3 = 0; i3 < 8; i3++) {
                            char c3 = chars[random.nextInt(chars.length)];
                            random_name.append(c3);
                        }

                        // Same condition as the in-place encryption below
                        if (f.length() < VaultFileHelper.maxEncryptSize && VaultFileHelper.hasEnoughRam(getApplicationContext())) {

                            random_name.append(VaultFileHelper.encMarker);
                        }
                        // The photo always gets the .lj suffix, the one EncryptTask gives to jpg
                        // and jpeg sources.
                        File f2 = new File(VaultFileHelper.getStorageDirPath() + "/" + time_stamp + "-" + random_name + ".lj");

                        boolean imageImported = false;
                        long size_file = f.length();
                        new ConfigureApp();
                        SharedPreferences preferences1 = ConfigureApp.getInstance().getSharedPreferences("CARD", MODE_PRIVATE);
                        // Three import paths: with all-files access a plain move; without it and
                        // with no SD path stored under "CARD", a move that falls back to a copy
                        // plus the locked dialog; with an SD path, decryptAndMove followed by
                        // finalizeFile for a source that cannot be written.
                        if (new ConfigureApp().hasAllFilesAccess()) {
                            try {
                                FileOps.moveFile(f, f2);
                                imageImported = true;
                                // In-place encryption runs only for a file under maxEncryptSize
                                // when hasEnoughRam agrees, the test that also appended encMarker
                                // to the name, so rows whose name ends with the marker are the
                                // altered ones.
                                if (f2.length() < VaultFileHelper.maxEncryptSize && VaultFileHelper.hasEnoughRam(getApplicationContext())) {
                                    VaultFileHelper vaultFileHelper0 = new VaultFileHelper();
                                    vaultFileHelper0.encryptFileInPlace(getApplicationContext(), f2);
                                }
                            } catch (Exception e) {
                                imageImported = false;
                            }
                        } else {
                            // An empty "path" entry under "CARD" means no SD location is stored;
                            // only then is the plain move tried.
                            if (preferences1.getString("path", "").equals("")) {
                                try {
                                    FileOps.moveFile(f, f2);
                                    imageImported = true;
                                    if (f2.length() < VaultFileHelper.maxEncryptSize && VaultFileHelper.hasEnoughRam(getApplicationContext())) {
                                        VaultFileHelper vaultFileHelper0 = new VaultFileHelper();
                                        vaultFileHelper0.encryptFileInPlace(getApplicationContext(), f2);
                                    }
                                } catch (Exception e) {
                                    try {
                                        f2.createNewFile();
                                        FileOps.copyFile(f, f2);
                                        imageImported = true;
                                        // The copy leaves the source in place, and the locked
                                        // dialog's OK restarts this screen for the folder.
                                        showLockedDialog(folderGroup);
                                        if (f2.length() < VaultFileHelper.maxEncryptSize && VaultFileHelper.hasEnoughRam(getApplicationContext())) {
                                            VaultFileHelper vaultFileHelper0 = new VaultFileHelper();
                                            vaultFileHelper0.encryptFileInPlace(getApplicationContext(), f2);
                                        }
                                    } catch (IOException ee) {
                                        ee.printStackTrace();
                                        imageImported = false;
                                    }
                                }
                            } else {

                                // The mime argument "image/jpeg" matches what a camera photo is.
                                VaultFileHelper.decryptAndMove(getApplicationContext(), f.getPath(), f2.getPath(), "image/jpeg");

                                try {
                                    if (!f.canWrite()) VaultFileHelper.finalizeFile(getApplicationContext(), f.getPath());

                                } catch (Exception e) {
                                    // ignored
                                }


                                if (f2.length() < VaultFileHelper.maxEncryptSize && VaultFileHelper.hasEnoughRam(getApplicationContext())) {
                                    VaultFileHelper vaultFileHelper0 = new VaultFileHelper();
                                    vaultFileHelper0.encryptFileInPlace(getApplicationContext(), f2);
                                }
                                imageImported = true;
                            }
                        }

                        if (imageImported == true) {
                            // The count cursor is created before the insert, but Android's SQLite
                            // cursor runs its query when first counted, so cr.getCount() further
                            // down includes the new row.
                            SQLiteDatabase mydatabase = VaultFileHelper.openDatabaseOrRestart(this, getApplicationContext());
                            String mimeType = "jpeg";
                            String type = "image/jpeg";
                            Cursor cr = mydatabase.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where foldergroup= ? and recycle='0'  ", new String[]{folderGroup});
                            // Positional insert: id null, name, encrypted name, source path, vault
                            // path, file type "jpeg", mime "image/jpeg", folder, size, move date,
                            // recycle 0, deleted date, lastposition 0, ISDIN 1. The index-based
                            // reads in this file rely on this order.
                            mydatabase.execSQL("INSERT INTO " + VaultFileHelper.getFilesTable() + " VALUES(null,?,?,?,?,?,?,?,?,?,'0',?,'0','1' )",
                                    new Object[]{f.getName(), time_stamp + "-" + random_name, f.getPath(),
                                            f2.getPath(), mimeType, type,
                                            folderGroup, String.valueOf(size_file), String.valueOf(System.currentTimeMillis()),
                                            String.valueOf(System.currentTimeMillis())});
                            Cursor cursor = mydatabase.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername= ? and options='1'", new String[]{folderGroup});
                            ContentValues values = new ContentValues();

                            // The folder row is selected only when its options column is "1";
                            // exactly one such row makes the new photo the folder thumbnail.
                            if (cursor.getCount() == 1) {
                                values.put(VaultFileHelper.columnThumbPath, f2.getPath());
                                values.put(VaultFileHelper.columnThumbType, VaultFileHelper.typeImage);
                            }
                            cursor.close();
                            // The count is set from a count of the folder's non-recycled rows
                            // rather than incremented.
                            values.put(VaultFileHelper.columnFileCount, cr.getCount() + "");
                            mydatabase.update(VaultFileHelper.getFakePingTable(), values, VaultFileHelper.columnFolderName + " = ?", new String[]{folderGroup});

                            values.clear();
                            mydatabase.close();
                            cr.close();
                        }

                        // Both the old and the new location are rescanned so the media index
                        // follows the move.
                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{f.toString()}, null, null);
                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{f2.toString()}, null, null);


                        // finish() and a fresh start with the same title reload the rows through
                        // onCreate.
                        Intent intent = new Intent(this, SubGallery_new.class);
                        intent.putExtra("title", folderGroup);
                        finish();

                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Failed!", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            // Video import mirrors the photo case with suffix .ip, file type "mp4", mime
            // "video/mp4" and an extra MediaIndexer call. The random part gets no encMarker, and
            // with all-files access a failed move also falls back to a copy.
            case 2:
                if (requestCode == 2) {
                    if (resultCode == RESULT_OK) {
                        Uri selectedvideo = data.getData();
                        String absolutePath = getFilePathFromUri(getApplicationContext(), selectedvideo);
                        char[] chars = "123456789".toCharArray();
                        StringBuilder random_name = new StringBuilder();
                        String time_stamp = String.valueOf(new Date().getTime() / 1000);
                        Random random = new Random();
                        for (int i3 = 0; i3 < 8; i3++) {
                            char c3 = chars[random.nextInt(chars.length)];
                            random_name.append(c3);
                        }
                        File file = new File(absolutePath);
                        File f2 = new File(VaultFileHelper.getStorageDirPath() + "/" + time_stamp + "-" + random_name + ".ip");
                        long size_file = file.length();

                        new ConfigureApp();
                        SharedPreferences preferences1 = ConfigureApp.getInstance().getSharedPreferences("CARD", MODE_PRIVATE);
                        boolean videoImported = false;
                        ConfigureApp configureApp1 = new ConfigureApp();
                        // Unlike the photo case, all-files access also has the copy fallback and
                        // locked dialog when the move throws.
                        if (configureApp1.hasAllFilesAccess()) {
                            try {
                                FileOps.moveFile(file, f2);
                                videoImported = true;
                                if (f2.length() < VaultFileHelper.maxEncryptSize && VaultFileHelper.hasEnoughRam(getApplicationContext()))

                                {
                                    VaultFileHelper vaultFileHelper0 = new VaultFileHelper();
                                    vaultFileHelper0.encryptFileInPlace(getApplicationContext(), f2);
                                }

                            } catch (Exception e) {
                                try {
                                    f2.createNewFile();
                                    FileOps.copyFile(file, f2);
                                    showLockedDialog(folderGroup);
                                    videoImported = true;
                                    if (f2.length() < VaultFileHelper.maxEncryptSize && VaultFileHelper.hasEnoughRam(getApplicationContext()))

                                    {
                                        VaultFileHelper vaultFileHelper0 = new VaultFileHelper();
                                        vaultFileHelper0.encryptFileInPlace(getApplicationContext(), f2);
                                    }
                                } catch (IOException ee) {
                                    ee.printStackTrace();
                                    videoImported = false;
                                }
                            }
                        } else {
                            if (preferences1.getString("path", "").equals("")) {
                                try {
                                    FileOps.moveFile(file, f2);
                                    videoImported = true;
                                    if (f2.length() < VaultFileHelper.maxEncryptSize && VaultFileHelper.hasEnoughRam(getApplicationContext()))

                                    {
                                        VaultFileHelper vaultFileHelper0 = new VaultFileHelper();
                                        vaultFileHelper0.encryptFileInPlace(getApplicationContext(), f2);
                                    }
                                } catch (Exception e) {
                                    try {
                                        f2.createNewFile();
                                        FileOps.copyFile(file, f2);
                                        showLockedDialog(folderGroup);
                                        videoImported = true;
                                        if (f2.length() < VaultFileHelper.maxEncryptSize && VaultFileHelper.hasEnoughRam(getApplicationContext()))

                                        {
                                            VaultFileHelper vaultFileHelper0 = new VaultFileHelper();
                                            vaultFileHelper0.encryptFileInPlace(getApplicationContext(), f2);
                                        }
                                    } catch (IOException ee) {
                                        ee.printStackTrace();
                                        videoImported = false;
                                    }
                                }


                            } else {

                                VaultFileHelper.decryptAndMove(getApplicationContext(), file.getPath(), f2.getPath(), "image/jpeg");

                                try {
                                    if (!file.canWrite()) VaultFileHelper.finalizeFile(getApplicationContext(), file.getPath());

                                } catch (Exception e) {
                                    // ignored
                                }


                                if (f2.length() < VaultFileHelper.maxEncryptSize && VaultFileHelper.hasEnoughRam(getApplicationContext())) {
                                    VaultFileHelper vaultFileHelper0 = new VaultFileHelper();
                                    vaultFileHelper0.encryptFileInPlace(getApplicationContext(), f2);
                                }

                                videoImported = true;
                            }
                        }

                        if (videoImported == true) {
                            String mimeType = "mp4";
                            String type = "video/mp4";
                            SQLiteDatabase mydatabase = VaultFileHelper.openDatabaseOrRestart(this, getApplicationContext());
                            mydatabase.execSQL("INSERT INTO " + VaultFileHelper.getFilesTable() + " VALUES(null,?,?,?,?,?,?,?,?,?,'0',?,'0','1' )",
                                    new Object[]{file.getName(), time_stamp + "-" + random_name, file.getPath(),
                                            f2.getPath(), mimeType, type,
                                            folderGroup, String.valueOf(size_file), String.valueOf(System.currentTimeMillis()),
                                            String.valueOf(System.currentTimeMillis())});

                            // MediaIndexer receives the open database, so it has to run before the
                            // close below.
                            new MediaIndexer().index(type, f2.getPath(), getApplicationContext(), mydatabase);

                            Cursor cr = mydatabase.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where foldergroup= ? and recycle='0'  ", new String[]{folderGroup});
                            Cursor cursor = mydatabase.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername= ? and options='1'", new String[]{folderGroup});
                            ContentValues values = new ContentValues();

                            if (cursor.getCount() == 1) {
                                values.put(VaultFileHelper.columnThumbPath, f2.getPath());
                                values.put(VaultFileHelper.columnThumbType, VaultFileHelper.typeVideo);
                            }
                            cursor.close();
                            values.put(VaultFileHelper.columnFileCount, cr.getCount() + "");
                            mydatabase.update(VaultFileHelper.getFakePingTable(), values, VaultFileHelper.columnFolderName + " = ?", new String[]{folderGroup});

                            values.clear();
                            mydatabase.close();
                            cr.close();
                        }

                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.toString()}, null, null);
                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{f2.toString()}, null, null);
                        finish();
                        Intent intent2 = new Intent(this, SubGallery_new.class);
                        intent2.putExtra("title", folderGroup);
                        startActivity(intent2);

                    }
                }
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // With allSelected set, back only leaves the all-selected state: rows reload, the adapter
        // is rebuilt, and menu, home icon, frame, button and mode values return to normal
        // (actionMode 2, defaultSpan 12). Otherwise the activity closes.
        if (allSelected == true) {
            allSelected = false;
            instance = this;
            clearAll();
            setupRecyclerView();

            invalidateOptionsMenu();
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_menu);
            contentFrame.setVisibility(View.GONE);
            fab.setVisibility(View.VISIBLE);
            actionMode = 2;
            defaultSpan = 12;
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View v) {
        // Only the floating add button registers this listener. It hides the button and opens the
        // add sheet, whose dismiss listener brings the button back.
        fab.setVisibility(View.GONE);
        fab.animate().translationY(fab.getHeight() + 16).setInterpolator(new AccelerateInterpolator(2)).start();

        showBottomSheet();

    }

    /**
     * Handles rotation in place: the column count is recomputed for the new width, the adapter
     * rebuilt, any edit or selection mode reset, and the toolbar set up again with the title and
     * row count.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (prefs.getString("subgallery_view", "").equals("list")) {
            int mNoOfColumns = 1;
            GridLayoutManager layoutManager = new GridLayoutManager(this, mNoOfColumns);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            GalleryAdapter adapter = new GalleryAdapter(this, encryptNames, getIntent().getExtras().getString("title"), false, fileNameList, fileDates, selectedNames, dates, filePaths3, idList);
            recyclerView.setAdapter(adapter);

            try {
                emptyView = (LinearLayout) findViewById(R.id.linear_gridview_empty);
                if (encryptNames.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }

        } else {
            // Portrait 1080 px at density 3.0 gives 360 / 115 = 3 columns; the same screen in
            // landscape at 2400 px gives 800 / 115 = 6.95, truncated to 6.
            DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
            float dpWidth = metrics.widthPixels / metrics.density;
            int columns = (int) (dpWidth / columnWidthDp);
            int mNoOfColumns = columns;
            GridLayoutManager layoutManager = new GridLayoutManager(this, mNoOfColumns);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            SubGalleryAdapter desfAdapter = new SubGalleryAdapter(this, encryptNames, getIntent().getExtras().getString("title"), false, filePaths3, selectedNames, dates, idList);
            recyclerView.setAdapter(desfAdapter);

            try {
                emptyView = (LinearLayout) findViewById(R.id.linear_gridview_empty);
                if (encryptNames.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        }

        recyclerView.invalidate();
        invalidateOptionsMenu();
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_menu);
        contentFrame.setVisibility(View.GONE);
        fab.setVisibility(View.VISIBLE);
        actionMode = 2;
        defaultSpan = 12;

        // The toolbar is set as action bar again, so the title with the row count is put back
        // afterwards.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Theme.getActionBarColor(this));
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        setSupportActionBar(toolbar);

        folderGroup = getIntent().getExtras().getString("title");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (folderGroup != null) {

            getSupportActionBar().setTitle((folderGroup + " (" + encryptNames.size() + ")"));

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, which use it to build the
        // window and inflate the layout.
        setTheme(R.style.Theme_Document);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_gallery);

        // The static appContext holds this activity; dialogs and startActivity calls elsewhere in
        // the class use it.
        appContext = this;

        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            setTheme(R.style.Theme_Document_Translucent);
        }

        VaultFileHelper.applyWindowTheme(this, getDelegate());

        prefs = getSharedPreferences(getResources().getString(R.string.sharedpreference), 0);
        String strView = prefs.getString("subgallery_view", "");
        // A first visit stores "grid", so refreshList and setupRecyclerView, which act only on
        // "list" or "grid", find a usable value.
        if (strView.isEmpty()) {
            viewMode = 0;
            prefsEditor = prefs.edit();
            prefsEditor.putString("subgallery_view", "grid").commit();
        }

        itemOffset = 0;

        prefs2 = getSharedPreferences("SD", 0);

        // Bound before the load task starts, because loadGalleryItems toggles it from the
        // background thread.
        emptyView = (LinearLayout) findViewById(R.id.linear_gridview_empty);
        instance = this;
        contentFrame = (FrameLayout) findViewById(R.id.editoptions);
        if (getIntent().getBooleanExtra("hide", false)) {
            contentFrame.setVisibility(View.GONE);
        } else {
            contentFrame.setVisibility(View.VISIBLE);
        }
        contentFrame.setVisibility(View.GONE);


        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;

        float scaleFactor = displayMetrics.density;
        float widthDp = widthPixels / scaleFactor;
        float heightDp = heightPixels / scaleFactor;
        float smallestWidth = Math.min(widthDp, heightDp);

        // Every width class gets 115 dp columns. smallestWidth is the shorter screen side in dp,
        // so the choice does not change with rotation.
        if (smallestWidth > 720) {
            //Device is a 10" tablet
            columnWidthDp = 115;
        } else if (smallestWidth > 600) {
            //Device is a 7" tablet
            columnWidthDp = 115;
        } else {
            //Device is a 5" phone
            columnWidthDp = 115;
        }

        // One dialog shared by the delete, unlock, move and import tasks, which replace its title,
        // message or content view; the horizontal style lets them call setMax and setProgress.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        TextView customTitle = new TextView(this);
        customTitle.setText(getString(R.string.action_delete));
        customTitle.setTextSize(20);
        customTitle.setPadding(30, 30, 30, 30);
        customTitle.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        customTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));

        progressDialog.setCustomTitle(customTitle);
        progressDialog.setMessage(this.getString(R.string.del_ini));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        DeviceVersion.applyStyle(getDelegate());

        recyclerView = (AutofitRecyclerView) findViewById(R.id.recycler_view1);

        recyclerView.setNestedScrollingEnabled(false);

        //Bottom Items in Browse Screen
        LinearLayout linearbottom = (LinearLayout) findViewById(R.id.layout_detail_toolbar);
        SharedPreferences prefs = getSharedPreferences("lastmode", 0);
        String strMode = prefs.getString("lastmode", "");
        // In "dub" mode the Sync button is hidden and the bar's weight sum drops from 5 to 4 so
        // the remaining buttons share the width.
        if (strMode.equals("dub")) {
            try {
                View sync = (View) findViewById(R.id.Sync);
                sync.setVisibility(View.GONE);
            } catch (Exception ex) {

            }
            linearbottom.setWeightSum(4);

        } else {
            try {

                View sync = (View) findViewById(R.id.Sync);
                sync.setVisibility(View.VISIBLE);
            } catch (Exception ex) {

            }

            linearbottom.setWeightSum(5);
        }


        // Scroll reactions depend on "AUTOHIDE": "off" keeps the toolbar shown and only slides the
        // button away, any other value hides and shows both toolbars with the scroll.
        recyclerView.setOnScrollListener(new HideOnScrollListener() {
            @Override
            public void onHide() {
                SharedPreferences prefs = getSharedPreferences("AUTOHIDE", 0);
                String autohide = prefs.getString("on", "off");
                if (autohide.equals("off")) {
                    showToolbars();
                    fab.animate().translationY(fab.getHeight() + 150).setInterpolator(new AccelerateInterpolator(2)).start();
                } else {
                    hideToolbars();
                }
            }

            @Override
            public void onShow() {
                showToolbars();
                SharedPreferences prefs = getSharedPreferences("AUTOHIDE", 0);
                String autohide = prefs.getString("on", "off");
                if (autohide.equals("off")) {
                    fab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                }
            }
        });

        initialized = true;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Theme.getActionBarColor(this));
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        setSupportActionBar(toolbar);

        Bundle i = getIntent().getExtras();
        folderGroup = i.getString("title");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_menu);

        // The banner view is always added to its container; an ad is requested only when the value
        // DeviceVersion.decode returns for the stored "ismobile" entry is not "yes".
        AdView adView;
        adView = new AdView(this, "" + VaultFileHelper.spareText10, AdSize.BANNER_320_50);
        // Find the Ad Container
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        // Add the ad view to your activity layout
        adContainer.addView(adView);
        // Request an ad
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };
        String isPro = DeviceVersion.decode(getSharedPreferences(getString(R.string.inapp), 0).getString("ismobile", ""));
        if (!isPro.equals("yes")) {
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
        }
        fab = findViewById(R.id.efab);
        fab.setOnClickListener(this);

        AppBarLayout abl = (AppBarLayout) findViewById(R.id.appbarlayout);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) abl.getChildAt(0).getLayoutParams();
        // AUTOHIDE "off" pins the app bar child; any other value lets it scroll away with the
        // content.
        String autoPopanim = getSharedPreferences("AUTOHIDE", 0).getString("on", "off");

        if (autoPopanim.equals("off")) {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
        } else {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        }

        // SD detection and the database read run off the UI thread; onPostExecute then builds the
        // adapter on the UI thread, so setupRecyclerView sees the loaded lists.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            private ProgressDialog progressDialog;

            @Override
            protected Void doInBackground(Void... voids) {

                filePaths2 = StorageUtils.getSdCardPaths(getApplicationContext());

                if (filePaths2.length == 0) {
                    hasFiles = false;
                } else {
                    hasFiles = true;
                    // Only the first reported SD path is kept; unlock targets and space checks use
                    // it.
                    sdCardPath = filePaths2[0];
                }

                // Loading after SD detection means hasFiles and sdCardPath are set before any list
                // is filled.
                loadGalleryItems();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                setupRecyclerView();
                // Dismiss the progress dialog
                try {
                    progressDialog.dismiss();
                } catch (Exception xe) {

                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Show a progress dialog while the files are being fetched
                progressDialog = new ProgressDialog(SubGallery_new.this);
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.setCancelable(false);
                try {
                    progressDialog.show();
                } catch (Exception xe) {

                }
            }
        };
        task.execute();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu follows four fields: itemOffset (0 on the first build, then 11), defaultSpan
        // (12 normal, 13 after edit or selection starts), actionMode (2 normal, 1 entering edit, 0
        // in selection) and the static selectionMode (1 started, 2 all selected, 3 cleared).
        getMenuInflater().inflate(R.menu.subgallery, menu);
        optionsMenu = menu;
        // clear() drops the first inflation; each branch inflates again, so items never appear
        // twice.
        menu.clear();

        if (itemOffset == 1) {
            System.out.println("First1--" + itemOffset);

            getMenuInflater().inflate(R.menu.subgallery, menu);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            if (null != folderGroup)
                collapsingToolbar.setTitle(folderGroup);


        } else if (itemOffset == 0) {
            System.out.println("First0--" + itemOffset);


            fab.setVisibility(View.VISIBLE);
            getMenuInflater().inflate(R.menu.subgallery, menu);
            menu.findItem(R.id.edit).setVisible(true);
            menu.findItem(R.id.overflow).setVisible(true);
            menu.findItem(R.id.sort).setVisible(true);
            if (prefs.getString("subgallery_view", "").equals("list")) {
                menu.findItem(R.id.grid).setVisible(true);
                menu.findItem(R.id.list).setVisible(false);
            } else {
                menu.findItem(R.id.grid).setVisible(false);
                menu.findItem(R.id.list).setVisible(true);
            }


            // After the first build itemOffset is 11, which matches neither 0 nor 1, so every
            // later build goes through the defaultSpan branches.
            itemOffset = 11;
        } else {
            // defaultSpan 12 is the normal state; the items shown then depend only on viewMode.
            if (defaultSpan == 12)
            {
                getMenuInflater().inflate(R.menu.subgallery, menu);
                if (viewMode == 0) {

                    //GridView
                    menu.findItem(R.id.edit).setVisible(true);
                    menu.findItem(R.id.select).setVisible(false);
                    menu.findItem(R.id.overflow).setVisible(true);
                    menu.findItem(R.id.sort).setVisible(true);
                    menu.findItem(R.id.grid).setVisible(false);

                    menu.findItem(R.id.list).setVisible(true);

                } else if (viewMode == 1) {
                    // ListView
                    menu.findItem(R.id.edit).setVisible(true);
                    menu.findItem(R.id.sort).setVisible(true);
                    menu.findItem(R.id.select).setVisible(false);
                    menu.findItem(R.id.overflow).setVisible(true);
                    menu.findItem(R.id.grid).setVisible(true);
                    menu.findItem(R.id.list).setVisible(false);

                }
            } else {

                getMenuInflater().inflate(R.menu.subgallery, menu);
                if (actionMode == 2) {
                    System.out.println("homefalg2==" + actionMode);

                    menu.findItem(R.id.edit).setVisible(true);
                    menu.findItem(R.id.select).setVisible(false);
                    menu.findItem(R.id.overflow).setVisible(true);
                    menu.findItem(R.id.sort).setVisible(true);
                    // In this state each rebuild flips viewMode and shows one layout item: a
                    // rebuild with viewMode 0 sets it to 1 and shows grid.
                    if (viewMode == 0) {
                        viewMode = 1;
                        menu.findItem(R.id.grid).setVisible(true);

                    } else {
                        viewMode = 0;
                        menu.findItem(R.id.list).setVisible(true);

                    }
                } else if (selectionMode == 1) {
                    System.out.println("Flag1==" + selectionMode);
                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.close);
                    // Selection mode: show Select, hide Edit
                    menu.findItem(R.id.select).setVisible(true);
                    menu.findItem(R.id.edit).setVisible(false);
                    menu.findItem(R.id.overflow).setVisible(false);
                    // Setting 0 here means the next home press leaves selection mode instead of
                    // only changing the icon.
                    actionMode = 0;

                } else if (selectionMode == 2) {
                    System.out.println("Flag2==" + selectionMode);
                    System.out.println("Check");
                    menu.findItem(R.id.select).setVisible(true);
                    // selectionMode 2 is the all-selected state with the checked icon and the
                    // unselect title; mode 3 below shows the unchecked icon with the select title.
                    menu.findItem(R.id.select).setIcon(R.drawable.check_menu);
                    menu.findItem(R.id.select).setTitle( getResources().getString(R.string.unselect));
                    menu.findItem(R.id.edit).setVisible(false);
                    menu.findItem(R.id.overflow).setVisible(false);

                } else if (selectionMode == 3) {

                    menu.findItem(R.id.select).setVisible(true);
                    menu.findItem(R.id.select).setIcon(R.drawable.uncheck);
                    menu.findItem(R.id.select).setTitle( getResources().getString(R.string.select));
                    menu.findItem(R.id.edit).setVisible(false);
                    menu.findItem(R.id.overflow).setVisible(false);
                    if (prefs.getString("subgallery_view", "").equals("list")) {

                        menu.findItem(R.id.grid).setVisible(true);
                        menu.findItem(R.id.list).setVisible(false);
                    } else {
                        menu.findItem(R.id.grid).setVisible(false);

                        menu.findItem(R.id.list).setVisible(true);

                    }

                }

            }
        }

        // A screen opened with the "hide" extra never offers Edit, whatever the state.
        if (getIntent().getBooleanExtra("hide", false)) {
            menu.findItem(R.id.edit).setVisible(false);
        }

        // Tinting runs after visibility is settled, for the list, grid and sort items when
        // present.
        MenuItem menuListitem = menu.findItem(R.id.list);
        if (menuListitem != null) {
            tintMenuIcon(this, menuListitem, android.R.color.black);
        }

        MenuItem menuListitem2 = menu.findItem(R.id.grid);
        if (menuListitem2 != null) {
            tintMenuIcon(this, menuListitem2, android.R.color.black);
        }

        MenuItem menuListitem3 = menu.findItem(R.id.sort);
        if (menuListitem3 != null) {
            tintMenuIcon(this, menuListitem3, android.R.color.black);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // A dialog left showing after the activity ends would leak its window, so the shared
        // progress dialog is cancelled; the sheet reference is dropped.
        super.onDestroy();
        try {
            bottomSheet = null;
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }
        } catch (Exception xe) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add button is made visible before any menu action; actions that enter edit mode hide
        // it again.
        fab.setVisibility(View.VISIBLE);
        switch (item.getItemId()) {

            case android.R.id.closeButton:
                SubGallery_new.this.finish();
                return true;

            // The select item cycles selectionMode 1 → 2 → 3 → 2 and so on, rebuilding the adapter
            // with true in the all-selected state (2) and false in the cleared state (3).
            case R.id.select:
                System.out.println("Flag--"+selectionMode);
                if(selectionMode == 1)
                {
                    System.out.println("Flag1--"+selectionMode);
                    // invalidateOptionsMenu only schedules the rebuild, so the menu sees the mode
                    // set on the next line.
                    invalidateOptionsMenu();
                    selectionMode = 2;
                    if (prefs.getString("subgallery_view", "").equals("list")) {
                        GridLayoutManager manager = new GridLayoutManager(this, 1);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(manager);
                        recyclerView.setAdapter(new GalleryAdapter(SubGallery_new.this, encryptNames, getIntent().getExtras().getString("title"),true, getSupportActionBar(), fileNameList, fileDates, selectedNames, dates, filePaths3));
                        try {

                            emptyView = (LinearLayout) findViewById(R.id.linear_gridview_empty);
                            if (encryptNames.size() == 0)
                                emptyView.setVisibility(View.VISIBLE);

                        } catch (Exception ignored) {
                        }
                    } else {
                        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
                        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
                        int columnCount = (int) (dpWidth / columnWidthDp);
                        GridLayoutManager manager = new GridLayoutManager(this, columnCount);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(manager);
                        recyclerView.setAdapter(new SubGalleryAdapter(SubGallery_new.this, encryptNames, getIntent().getExtras().getString("title"), true, getSupportActionBar(), fileNameList, filePaths3, selectedNames, dates, idList));
                        try {
                            emptyView = (LinearLayout) findViewById(R.id.linear_gridview_empty);
                            if (encryptNames.size() == 0)
                                emptyView.setVisibility(View.VISIBLE);

                        } catch (Exception ignored) {
                        }
                    }

                }else if(selectionMode == 2) {
                    System.out.println("Flag2--"+selectionMode);
                    selectionMode = 3;
                    if (prefs.getString("subgallery_view", "").equals("list")) {
                        GridLayoutManager manager = new GridLayoutManager(this, 1);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(manager);
                        recyclerView.setAdapter(new GalleryAdapter(SubGallery_new.this, encryptNames, getIntent().getExtras().getString("title"), false, getSupportActionBar(), fileNameList, fileDates, selectedNames, dates, filePaths3));
                    } else {
                        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
                        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
                        int columnCount = (int) (dpWidth / columnWidthDp);
                        GridLayoutManager manager = new GridLayoutManager(this, columnCount);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(manager);
                        recyclerView.setAdapter(new SubGalleryAdapter(SubGallery_new.this, encryptNames, getIntent().getExtras().getString("title"), false, getSupportActionBar(), fileNameList, filePaths3, selectedNames, dates, idList));
                    }
                    try {
                        emptyView = (LinearLayout) findViewById(R.id.linear_gridview_empty);
                        if (encryptNames.size() == 0)
                            emptyView.setVisibility(View.VISIBLE);

                    } catch (Exception ignored) {
                    }
                    invalidateOptionsMenu();
                }else if(selectionMode == 3){
                    System.out.println("Flag3--"+selectionMode);
                    selectionMode = 2;
                    if (prefs.getString("subgallery_view", "").equals("list")) {
                        GridLayoutManager manager = new GridLayoutManager(this, 1);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(manager);
                        recyclerView.setAdapter(new GalleryAdapter(SubGallery_new.this, encryptNames, getIntent().getExtras().getString("title"), true, getSupportActionBar(), fileNameList, fileDates, selectedNames, dates, filePaths3));
                    } else {
                        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
                        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
                        int columnCount = (int) (dpWidth / columnWidthDp);
                        GridLayoutManager manager = new GridLayoutManager(this, columnCount);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(manager);
                        recyclerView.setAdapter(new SubGalleryAdapter(SubGallery_new.this, encryptNames, getIntent().getExtras().getString("title"), true, getSupportActionBar(), fileNameList, filePaths3, selectedNames, dates, idList));
                    }
                    try {
                        emptyView = (LinearLayout) findViewById(R.id.linear_gridview_empty);
                        if (encryptNames.size() == 0)
                            emptyView.setVisibility(View.VISIBLE);

                    } catch (Exception ignored) {
                    }
                    invalidateOptionsMenu();
                }

                recyclerView.invalidate();
                return true;

            // Home acts on actionMode: 0 leaves selection and rebuilds the normal adapter, 1
            // switches to the close icon and moves to 0, 2 closes the screen.
            case android.R.id.home: {
                System.out.println("home---"+actionMode);
                if (actionMode == 0) {
                    invalidateOptionsMenu();
                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_menu);
                    contentFrame.setVisibility(View.GONE);
                    fab.setVisibility(View.VISIBLE);
                    actionMode = 2;
                    defaultSpan = 12;
                    if (prefs.getString("subgallery_view", "").equals("list")) {

                        GridLayoutManager manager = new GridLayoutManager(this, 1);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(manager);
                        recyclerView.setAdapter(new GalleryAdapter(SubGallery_new.this, encryptNames, getIntent().getExtras().getString("title"),false, fileNameList, fileDates, selectedNames, dates, filePaths3, idList));
                        try {

                            emptyView = (LinearLayout) findViewById(R.id.linear_gridview_empty);
                            if (encryptNames.size() == 0)
                                emptyView.setVisibility(View.VISIBLE);

                        } catch (Exception ignored) {
                        }
                    } else {

                        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
                        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
                        int columnCount = (int) (dpWidth / columnWidthDp);
                        GridLayoutManager manager = new GridLayoutManager(this, columnCount);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(manager);
                        recyclerView.setAdapter(new SubGalleryAdapter(SubGallery_new.this, encryptNames, getIntent().getExtras().getString("title"), false, filePaths3, selectedNames, dates, idList));
                        try {
                            emptyView = (LinearLayout) findViewById(R.id.linear_gridview_empty);
                            if (encryptNames.size() == 0)
                                emptyView.setVisibility(View.VISIBLE);

                        } catch (Exception ignored) {
                        }
                    }
                    recyclerView.invalidate();
                    getSupportActionBar().setTitle(folderGroup);
                } else if (actionMode == 1) {
                    // The first home press in edit mode only swaps the icon; the second, now at 0,
                    // leaves selection.
                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.close);
                    actionMode = 0;
                } else if (actionMode == 2) {
                    SubGallery_new.this.finish();
                }
                return true;
            }

            case R.id.edit:
                // Edit needs at least one row; an empty folder only gets a toast.
                if (encryptNames.size() > 0) {
                    showFileMode();
                    item.setVisible(false);
                } else {
                    new ToastHelper().show(getString(R.string.no_files_to_edit), this);
                }
                return true;

            case R.id.grid: {
                // Grid and list store the choice with commit, set viewMode (0 grid, 1 list) and
                // rebuild the adapter; the tapped item is hidden so only the other layout is
                // offered.
                prefsEditor = prefs.edit();
                prefsEditor.putString("subgallery_view", "grid").commit();
                invalidateOptionsMenu();
                viewMode = 0;
                DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
                float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
                int columnCount = (int) (dpWidth / columnWidthDp);
                GridLayoutManager manager = new GridLayoutManager(this, columnCount);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(manager);
                recyclerView.setAdapter(new SubGalleryAdapter(SubGallery_new.this, encryptNames, getIntent().getExtras().getString("title"), false, filePaths3, selectedNames, dates, idList));
                recyclerView.invalidate();
                item.setVisible(false);
                fab.setVisibility(View.VISIBLE);
                try {
                    emptyView = (LinearLayout) findViewById(R.id.linear_gridview_empty);
                    if (encryptNames.size() == 0)
                        emptyView.setVisibility(View.VISIBLE);

                } catch (Exception ignored) {
                }
                return true;
            }

            // The list layout is a one-column GridLayoutManager, so the same manager class serves
            // both layouts.
            case R.id.list: {
                prefsEditor = prefs.edit();
                prefsEditor.putString("subgallery_view", "list").commit();
                invalidateOptionsMenu();
                viewMode = 1;
                GridLayoutManager manager = new GridLayoutManager(this, 1);
                recyclerView.setLayoutManager(manager);
                recyclerView.setAdapter(new GalleryAdapter(SubGallery_new.this, encryptNames, getIntent().getExtras().getString("title"), false, fileNameList, fileDates, selectedNames, dates, filePaths3, idList));
                recyclerView.invalidate();
                item.setVisible(false);
                fab.setVisibility(View.VISIBLE);
                try {
                    if (encryptNames.size() == 0)
                        emptyView.setVisibility(View.VISIBLE);

                } catch (Exception ignored) {
                }
                return true;
            }

            case R.id.sort:
                showSortDialog();
                return true;

            default:
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                return true;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        initialized = true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a single granted result for the camera request resumes the capture; a denial does
        // nothing further.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {

            if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (cameraPending)
            capturePhoto();
            else startVideoCapture(0);}


        }
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // Refreshes the static instance so code that reaches this screen through it gets the
        // resumed activity.
        instance = this;}
    @Override
    public void onSensorChanged(SensorEvent event) {

    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * Confirms deletion of the selected files. The delete button starts DecryptFilesTask, which
     * marks the rows recycled; cancel shows a cancelled toast. Listeners are attached after show()
     * because the buttons exist only then.
     */
    public void showDeleteDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(
                SubGallery_new.this);
        TextView title = new TextView(SubGallery_new.this);
        title.setText(getString(R.string.delete_title));
        title.setTextSize(20);
        title.setPadding(40, 20, 40, 20);
        title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        alert.setCustomTitle(title);
        alert.setMessage(getString(R.string.delete_multiple_msg));
         alert.setNegativeButton(getString(R.string.cancel),null);
        alert.setPositiveButton(getString(R.string.action_delete), null);
        final AlertDialog dialog = alert.create();
        dialog.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        int color = Theme.getActionBarColor(getApplicationContext());
        System.out.println("Color-----"+color);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

        
        @Override
        public void onClick(View v) {
            // The task reads the selection flags and opens the database in its constructor, before
            // the dialog closes.
            deleteTask = new DecryptFilesTask(getApplicationContext());
            deleteTask.execute();
            try{
        dialog.dismiss();}catch(Exception e){

            }}
            });
        
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

        
        @Override
        public void onClick(View v) {
            try{
                dialog.dismiss();}catch(Exception e){
            }
            new ToastHelper().show(getString(R.string.action_Cancelled),SubGallery_new.this);
            }
            });
    }

    /**
     * Reloads rows and writes the new count into the title, for example "Trips (11)" when one of
     * twelve files has left the folder.
     */
    public void clearAll() {
        encryptNames.clear();
        fileNameList.clear();
        filePaths3.clear();
        fileDates.clear();
        dates.clear();
        selectedNames.clear();
        idList.clear();
        loadGalleryItems();
        getSupportActionBar().setTitle(folderGroup+" ("+encryptNames.size()+")");
    }
    public void startVideoCapture(int p1){
                // Request code 2 sends the captured video to the video import case; nothing starts
                // when no app handles the intent.
                Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                if (i.resolveActivity(getPackageManager()) != null){
                    startActivityForResult(i,2);}
                    
        }
    public void requestCameraPermission(){
        // When the system asks for a rationale, after an earlier denial, the custom dialog points
        // to app settings; otherwise the permission is requested directly.
        if ((ActivityCompat.shouldShowRequestPermissionRationale(SubGallery_new.this,
                                                                     android.Manifest.permission.CAMERA))) {

            showPermissionDialog();
        } else {

            // We can directly ask for the permission.
            ActivityCompat.requestPermissions(SubGallery_new.this,
                                                      new String[]{
                                                          android.Manifest.permission.CAMERA},
                                                      CAMERA_PERMISSION_REQUEST_CODE);
        }
    }
    /**
     * Shares up to twenty selected files: 21 or more gives the limit toast, none gives the
     * no-selection toast, and a null flags array ends in the catch with that same toast.
     */
    public void sharehere(View view) {
        
        try {
            final boolean flags[] = ((ConfigureApp)this.getApplicationContext()).getFlags();
            
            int selectedCount = 0;
            boolean isSelected = false;
            for (boolean flag:flags) {
                if (flag == true) {
                    isSelected = flag;
                    selectedCount++;

                }
                

            }
            // Counting continues past the first set flag so the limit can be checked: 21 set flags
            // exceed 20.
            if (selectedCount > 20)
                {
                new ToastHelper().show(getString(R.string.cant_lock_more_than_twenty),this);

                }
            
            else if (isSelected) {

            lockFiles(flags);}
            else
            {
                new ToastHelper().show(getString(R.string.no_file_selected),this);

            }} catch (Exception e) {
            new ToastHelper().show(getString(R.string.no_file_selected),this);
        }
    }

    public void lockFiles(boolean[] flags) {
        // Starts ShareFilesTask for the given flags; copying and sharing happen there.
        new ShareFilesTask(flags).execute(new Void[0]);
    }

    public void unlockselected(View v) {
        // A background pass totals sizes and collects source folders of the selected rows; a
        // dialog then offers the unhide directory, the source folders or the SD card's
        // DCIM/UNHIDE, and unlockTo checks free space before starting FileMoveTask.
        SubGallery_new.lastTitle = "yes";

        ConfigureApp appConfig = (ConfigureApp) getApplicationContext();
        final boolean[] selected = appConfig.getFlags();
        if (selected != null && selected.length != 0) {


            new AsyncTask<Void, Void, Void>() {
                ProgressDialog progressDialog;
                boolean[] selected;
                ConfigureApp appConfig = (ConfigureApp) getApplicationContext();
                // total sizes of the selected files, split by VaultFileHelper.isInVaultPath of their source path
                long vaultBytes = 0;
                long otherBytes = 0;
                String parentfolderpath = "";

                // Maps the checked target to a FileMoveTask: internal gives mode 0 (unhide
                // directory), SD gives mode 1 with operation "SD", and the source-folder choice
                // gives mode 1 with no operation. Each branch checks free space first and
                // otherwise shows a toast.
                private void unlockTo(AlertDialog dialog, RadioButton internalbtn, long otherSize, RadioButton sdbtn, long vaultSize, DialogInterface dialogInterface, int which) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }

                    TextView info = new TextView(SubGallery_new.this);
                    info.setText(getString(R.string.unlocking));
                    info.setTextSize(20);
                    info.setPadding(30, 30, 30, 30);
                    info.setBackgroundColor(Theme.getActionBarColor(SubGallery_new.this.getApplicationContext()));
                    info.setTextColor(Color.parseColor("#ffffff"));
                    if (internalbtn.isChecked()) {


                        SubGallery_new.this.progressDialog.setCustomTitle(info);
                        SubGallery_new.this.progressDialog.setMessage(getString(R.string.un_ini));

                        // When the first SD path is primary storage itself the space check is
                        // skipped; otherwise primary storage needs more usable bytes than
                        // otherSize.
                        if (hasFiles && new File(Environment.getExternalStorageDirectory().getPath()).equals(new File(sdCardPath))) {
                            new FileMoveTask(getApplicationContext(), 0, "").execute();
                        } else if ((new File(Environment.getExternalStorageDirectory().getPath())).getUsableSpace() > otherSize) {
                            new FileMoveTask(getApplicationContext(), 0, "").execute();
                        } else {

                            new ToastHelper().show(getString(R.string.dev_mem_not_enough), getApplicationContext());

                        }
                    } else if (sdbtn.isChecked()) {


                        if ((new File(sdCardPath)).getUsableSpace() > otherSize) {
                            new FileMoveTask(getApplicationContext(), 1, "SD").execute();
                        } else {


                            new ToastHelper().show(getString(R.string.sdcard_mem_not_enough), getApplicationContext());
                        }
                    } else if (!hasFiles) {
                        File sizefile = new File(Environment.getExternalStorageDirectory().getPath());

                        if (sizefile.getUsableSpace() > vaultSize) {
                            new FileMoveTask(getApplicationContext(), 1, "").execute();
                        } else {
                            new ToastHelper().show(getString(R.string.dev_mem_not_enough), getApplicationContext());

                        }
                    } else {
                        // With an SD card the source folders can be on either volume, so both need
                        // room: the card for otherSize and primary storage for vaultSize.
                        if ((new File(sdCardPath)).getUsableSpace() > otherSize && (new File(Environment.getExternalStorageDirectory().getPath())).getUsableSpace() > vaultSize) {
                            new FileMoveTask(getApplicationContext(), 1, "").execute();
                        } else {
                            new ToastHelper().show(getString(R.string.sdcard_mem_not_enough) + "\n" + getString(R.string.dev_mem_not_enough), getApplicationContext());

                        }
                    }
                }


                @Override

                protected Void doInBackground(Void... params) {

                    // Resets "unlockpos" in the "Sort" preferences to 0 before each unlock.
                    SubGallery_new.this.getSharedPreferences("Sort", 0).edit().putInt("unlockpos", 0).apply();
                    selected = appConfig.getFlags();
                    File temp1;
                    File temp2;
                    ArrayList<String> paths = new ArrayList<>();
                    Cursor myCursor;
                    SQLiteDatabase myDataBase = VaultFileHelper.openDatabaseOrRestart(SubGallery_new.this, getApplicationContext());
                    for (int k = 0; k < selected.length; k++) {

                        if (selected[k]) {
                            myCursor = myDataBase.rawQuery("SELECT * FROM " + VaultFileHelper.getFilesTable() + " where encryptname = ? and foldergroup= ?", new String[]{encryptNames.get(k), getIntent().getExtras().getString("title")});

                            while (myCursor.moveToNext()) {
                                temp1 = new File(myCursor.getString(3));
                                temp2 = new File(myCursor.getString(4));
                                // Each distinct parent folder is recorded once; parentfolderpath
                                // lists them one per line for the dialog, so two files from the
                                // same folder add one line.
                                if (!paths.contains(temp1.getParent())) {
                                    paths.add(temp1.getParent());

                                    parentfolderpath += temp1.getParent() + "\n";

                                }
                                // Sizes come from the vault copy (column 4) and are sorted into
                                // the two totals by where the source (column 3) lived.
                                if (VaultFileHelper.isInVaultPath(temp1.getPath()))

                                    vaultBytes += temp2.length();
                                else
                                    otherBytes += temp2.length();
                            }
                            myCursor.close();
                        }
                    }

                    myDataBase.close();
                    return null;

                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);


                    try {
                        progressDialog.dismiss();
                        final AlertDialog.Builder dialog = new AlertDialog.Builder(SubGallery_new.this);

                        LayoutInflater inflater = SubGallery_new.this.getLayoutInflater();
                        final View view = inflater.inflate(R.layout.unlock_dialog, null);
                        dialog.setView(view);

                        dialog.setCancelable(true);

                        TextView info = new TextView(SubGallery_new.this);
                        info.setTextSize(20);

                        info.setText(getString(R.string.unhide_to));
                        info.setPadding(25, 20, 40, 20);
                        info.setBackgroundColor(Theme.getActionBarColor(SubGallery_new.this));
                        info.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
                        dialog.setCustomTitle(info);

                        final TextView internal = (TextView) view.findViewById(R.id.textView4);
                        final TextView folder = (TextView) view.findViewById(R.id.textView6);
                        final RadioButton internalbtn = (RadioButton) view.findViewById(R.id.radioButton);
                        final RadioButton folderbtn = (RadioButton) view.findViewById(R.id.radioButton2);
                        final RadioButton sdbtn = (RadioButton) view.findViewById(R.id.sdradio);
                        final RelativeLayout internallayout = (RelativeLayout) view.findViewById(R.id.linearLayout);
                        final RelativeLayout folderlayout = (RelativeLayout) view.findViewById(R.id.linearLayout2);
                        final TextView sdpath = (TextView) view.findViewById(R.id.sdpath);
                        final LinearLayout sdLayout = (LinearLayout) view.findViewById(R.id.sdhead);

                        // The SD option appears only when a card was found, showing its
                        // DCIM/UNHIDE target.
                        if (hasFiles) {
                            sdLayout.setVisibility(View.VISIBLE);
                            sdpath.setText(sdCardPath + "/DCIM/UNHIDE");
                        } else sdLayout.setVisibility(View.GONE);


                        // Internal is preselected, so confirming at once unlocks into the unhide
                        // directory.
                        internalbtn.setChecked(true);
                        internal.setText(VaultFileHelper.unhideDirPath);
                        folder.setText(this.parentfolderpath);


                        // These handlers keep one option checked by hand: rows and labels check
                        // their own option, and unchecking internal or folder by a tap checks the
                        // other.
                        internal.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (internalbtn.isChecked()) {
                                    internalbtn.setChecked(true);
                                    sdbtn.setChecked(false);
                                    folderbtn.setChecked(false);
                                } else {
                                    folderbtn.setChecked(false);
                                    internalbtn.setChecked(true);
                                    sdbtn.setChecked(false);

                                }
                            }
                        });
                        folder.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (folderbtn.isChecked()) {
                                    folderbtn.setChecked(true);
                                    internalbtn.setChecked(false);
                                    sdbtn.setChecked(false);
                                } else {
                                    folderbtn.setChecked(true);
                                    internalbtn.setChecked(false);
                                    sdbtn.setChecked(false);
                                }
                            }
                        });

                        internallayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (internalbtn.isChecked()) {
                                    internalbtn.setChecked(true);
                                    folderbtn.setChecked(false);
                                    sdbtn.setChecked(false);
                                } else {
                                    folderbtn.setChecked(false);
                                    internalbtn.setChecked(true);
                                    sdbtn.setChecked(false);
                                }
                            }
                        });
                        folderlayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (folderbtn.isChecked()) {
                                    folderbtn.setChecked(true);
                                    internalbtn.setChecked(false);
                                    sdbtn.setChecked(false);
                                } else {
                                    folderbtn.setChecked(true);
                                    internalbtn.setChecked(false);
                                    sdbtn.setChecked(false);
                                }
                            }
                        });

                        // A tap that left internal unchecked moves the check to the folder option,
                        // so one of the two stays set.
                        internalbtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (internalbtn.isChecked()) {
                                    internalbtn.setChecked(true);
                                    folderbtn.setChecked(false);
                                    sdbtn.setChecked(false);

                                }
                                if (!internalbtn.isChecked()) {
                                    folderbtn.setChecked(true);
                                    internalbtn.setChecked(false);
                                    sdbtn.setChecked(false);
                                }
                            }
                        });
                        folderbtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (folderbtn.isChecked()) {
                                    folderbtn.setChecked(true);
                                    internalbtn.setChecked(false);
                                    sdbtn.setChecked(false);

                                }
                                if (!folderbtn.isChecked()) {
                                    internalbtn.setChecked(true);
                                    folderbtn.setChecked(false);
                                    sdbtn.setChecked(false);
                                }

                            }
                        });


                        // Tapping the SD button clears the other two; its own checked state comes
                        // from the tap itself.
                        sdbtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                internalbtn.setChecked(false);
                                folderbtn.setChecked(false);

                            }
                        });
                        sdpath.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                internalbtn.setChecked(false);
                                folderbtn.setChecked(false);
                                sdbtn.setChecked(true);

                            }
                        });

                        final AlertDialog dialog2 = dialog.create();
                        dialog2.setCanceledOnTouchOutside(true);
                        dialog2.setButton(DialogInterface.BUTTON_NEGATIVE, SubGallery_new.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    dialog2.dismiss();
                                } catch (Exception e) {

                                }
                            }
                        });


                        // The unhide button passes the byte totals from doInBackground; the dialog
                        // shows only when some flag is set.
                        dialog2.setButton(DialogInterface.BUTTON_POSITIVE, SubGallery_new.this.getString(R.string.unhide), (dialog1, which) -> unlockTo(dialog2, internalbtn, otherBytes, sdbtn, vaultBytes, dialog1, which));
                        boolean noflag = true;
                        for (boolean b : selected) {
                            if (b) {
                                noflag = false;
                                break;
                            }
                        }
                        if (!noflag) {
                            dialog2.show();
                            // -1, -1 is MATCH_PARENT for both sides and gravity 17 is CENTER, so
                            // the dialog fills the window.
                            dialog2.getWindow().setLayout(-1, -1);
                            dialog2.getWindow().setGravity(17);
                        } else {

                            new ToastHelper().show("" + getString(R.string.no_file_sel_to_un), SubGallery_new.this);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog = new ProgressDialog(SubGallery_new.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("" + getString(R.string.please_wait));
                    progressDialog.show();
                }


            }.execute();

        } else {
            Toast.makeText(getApplicationContext(), "No files selected!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends all Uris in one ACTION_SEND_MULTIPLE with a wildcard type and read permission; the
     * catch covers the case where no app can receive it.
     */
    public void shareFiles(Context context, String subject, String text, ArrayList<Uri> imageUrisoriginal) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUrisoriginal);
            intent.setType("*/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void showBottomSheet() {

        // Builds the add sheet from getMenuItems. A tap routes by label to a picker screen, a
        // camera capture or an app list for other files, then dismisses the sheet.
        bottomSheet = new BottomSheetDialog(this);


        final View view = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        ImageView menu_close = (ImageView) view.findViewById(R.id.menu_close);
        menu_close.setColorFilter(Theme.getActionBarColor(getApplicationContext()), PorterDuff.Mode.MULTIPLY);
        menu_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (bottomSheet != null || bottomSheet.isShowing())
                        bottomSheet.dismiss();
                } catch (final Exception vp) {
                }

            }
        });

        RecyclerView recyclerView = (RecyclerView) view
                .findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // Three columns in portrait and four in landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        }


        FolderAdapter adapter = new FolderAdapter(this, getMenuItems(), new FolderAdapter.OnFolderClickListener() {
            @Override
            public void onFolderClick(FolderItem folder) {

                final SharedPreferences pref11 = getSharedPreferences(getString(R.string.dash_preference), MODE_PRIVATE);
                final SharedPreferences prefs = getSharedPreferences("viagallery",
                        MODE_PRIVATE);
                Editor editor11 = pref11.edit();
                // Each branch sets "choosefolder" to "no" in "viagallery" and records this folder
                // and its item count in the dash preference before moving on.
                if (folder.getLabel().equals(getString(R.string.images))) {
                    Editor editor = prefs.edit();
                    editor.putString("choosefolder", "no");
                    editor.commit();
                    Intent i = new Intent(SubGallery_new.this,
                            image.class);
                    editor11.putString(VaultFileHelper.columnFolderName, folderGroup);
                    editor11.putInt("itemcount", encryptNames.size());
                    editor11.commit();
                    startActivity(i);

                } else if (folder.getLabel().equals(getString(R.string.videos))) {
                    Editor editor = prefs.edit();
                    editor.putString("choosefolder", "no");
                    editor.commit();
                    Intent i = new Intent(SubGallery_new.this,
                            video.class);
                    editor11.putString(VaultFileHelper.columnFolderName, folderGroup);
                    editor11.putInt("itemcount", encryptNames.size());
                    editor11.commit();
                    startActivity(i);

                } else if (folder.getLabel().equals(getString(R.string.takephoto))) {
                    Editor editor = prefs.edit();
                    editor.putString("choosefolder", "no");
                    editor.commit();

                    editor11.putString(VaultFileHelper.columnFolderName, folderGroup);
                    editor11.putInt("itemcount", encryptNames.size());
                    editor11.commit();

                    // cameraPending picks photo (true) or video (false) for checkAccessThenOpen
                    // and for the permission callback.
                    cameraPending = true;
                    checkAccessThenOpen(encryptedCount);

                } else if (folder.getLabel().equals(getString(R.string.takevideo))) {
                    Editor editor = prefs.edit();
                    editor.putString("choosefolder", "no");
                    editor.commit();

                    editor11.putString(VaultFileHelper.columnFolderName, folderGroup);
                    editor11.putInt("itemcount", encryptNames.size());
                    editor11.commit();

                    cameraPending = false;
                    checkAccessThenOpen(encryptedCount);

                } else if (folder.getLabel().equals(getString(R.string.audios))) {
                    Editor editor = prefs.edit();
                    editor.putString("choosefolder", "no");
                    editor.commit();
                    Intent i = new Intent(SubGallery_new.this,
                            Audios.class);
                    editor11.putString(VaultFileHelper.columnFolderName, folderGroup);
                    editor11.putInt("itemcount", encryptNames.size());
                    editor11.commit();
                    appContext.startActivity(i);

                } else if (folder.getLabel().equals(getString(R.string.documents))) {
                    Editor editor = prefs.edit();
                    editor.putString("choosefolder", "no");
                    editor.commit();
                    Intent i = new Intent(SubGallery_new.this,
                            Documents.class);
                    editor11.putString(VaultFileHelper.columnFolderName, folderGroup);
                    editor11.putInt("itemcount", encryptNames.size());
                    editor11.commit();
                    appContext.startActivity(i);
                } else if(folder.getLabel().equals(getString(R.string.files))){
                    Editor editor = prefs.edit();
                    editor.putString("choosefolder","no");
                    editor.commit();

                    editor11.putString(VaultFileHelper.columnFolderName, folderGroup);
                    editor11.putInt("itemcount", encryptNames.size());
                    editor11.commit();

                    Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT, null);
                    intent1.setType("file/*");
                    final List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent1, 0);
                    View customInflter = getLayoutInflater().inflate(R.layout.video_intent, null);
                    AlertDialog.Builder listBuilder = new AlertDialog.Builder(SubGallery_new.this);
                    TextView title = new TextView(getApplicationContext());
                    listBuilder.setView(customInflter);
                    title.setTextSize(20);
                    title.setText(getApplicationContext().getString(R.string.select_file_from));
                    title.setPadding(40, 20, 40, 20);
                    title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
                    title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
                    listBuilder.setCustomTitle(title);
                    final AlertDialog listdialog = listBuilder.create();
                    listdialog.show();

                    ListView listView = (ListView) customInflter.findViewById(R.id.videoapplist);
                    // The adapter gets the query intent and the dialog so it can act on the picked
                    // app and close the list.
                    listView.setAdapter(new AppListAdapter(getApplicationContext(), list, intent1, listdialog, "files"));
                }
                if (bottomSheet != null) {
                    try {
                        bottomSheet.dismiss();
                    } catch (Exception jp) {
                    }
                }


            }
        });


        recyclerView.setAdapter(adapter);
        bottomSheet.setContentView(view);
        // In landscape the peek height is set to 1000 px so more of the grid shows without
        // dragging.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            BottomSheetBehavior<View> behavior11 = BottomSheetBehavior.from((View) view.getParent());
            behavior11.setPeekHeight(-1);
            behavior11.setPeekHeight(1000);
        }

        bottomSheet.show();
        bottomSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dropping the reference marks the sheet closed; the add button slides back up.
                bottomSheet = null;
                fab.setVisibility(View.VISIBLE);
                fab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
            }
        });
    }

    /**
     * Copies each selected file from the vault into a .temp folder on primary storage under its
     * original name, restores images whose encrypted name ends with encMarker, and shares
     * FileProvider Uris for all copies in one intent.
     */
    class ShareFilesTask extends AsyncTask<Void, Void, Void> {
        SQLiteDatabase mydb;
        boolean[] selectedPositions;
        ArrayList<Uri> uris = new ArrayList<>();
        ProgressDialog dialog;
        int empty = 0;

        public ShareFilesTask(boolean[] selectedPositions) {
            this.selectedPositions = selectedPositions;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Opened in the background and closed in onPostExecute.
            mydb = VaultFileHelper.openDatabase();
            for (int i = 0; i < selectedPositions.length; i++) {
                if (selectedPositions[i]) {
                    Cursor c = mydb.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where foldergroup= ? and encryptname= ?", new String[]{getIntent().getExtras().getString("title"), String.valueOf(encryptNames.get(i))});

                    if (c.moveToNext()) {
                        String actualfilename = c.getString(1);
                        String encryptfilename = c.getString(2);
                        String encyptfilepath = c.getString(4);
                        String mimeType = c.getString(6);

                        File file = new File(encyptfilepath);
                        File file1 = null;
                        File encryptfile = new File(encyptfilepath);
                        File outputwithExtn = new File(file.getParent(), actualfilename);

                        // Skipped when a file with the original name already sits beside the vault
                        // copy, or when the vault copy is gone; such files are left out of the
                        // share.
                        if(!outputwithExtn.exists()) {

                            if (encryptfile.exists()) {
                                // Copy to a temp file that can be shared; images also lose their encryption header
                                try {
                                    file1 = new File(Environment.getExternalStorageDirectory() + "/.temp/");
                                    file1.mkdirs();
                                    File tempDir = file1;
                                    file1 = new File(Environment.getExternalStorageDirectory() + "/.temp/" + actualfilename);
                                    // Rejects names whose canonical path leaves the temp folder,
                                    // such as one containing "../"; the IOException lands in the
                                    // catch and sets empty.
                                    if (!isInsideFolder(tempDir, file1))
                                        throw new IOException("Invalid file name: " + actualfilename);
                                    try (InputStream in = new FileInputStream(encryptfile);
                                         OutputStream outs = new FileOutputStream(file1)) {
                                        // Plain 1 KiB copy; try-with-resources closes both streams
                                        // even when a read fails.
                                        byte[] buffer = new byte[1024];
                                        int length;
                                        while ((length = in.read(buffer)) != -1) {
                                            outs.write(buffer, 0, length);
                                        }
                                    }
                                    // Only images whose encrypted name carries encMarker were
                                    // encrypted in place on import, so only those copies need the
                                    // header removed.
                                    if (mimeType.startsWith("ima") && encryptfilename.endsWith(VaultFileHelper.encMarker))
                                        new VaultFileHelper().removeEncryptionHeader(getApplicationContext(), file1, "", 1);

                                    try {
                                        // The authority is the package name plus ".provider"; a
                                        // file the provider cannot map throws and is left out.
                                        Uri uri = FileProvider.getUriForFile(
                                                appContext,
                                                SubGallery_new.this.getPackageName() + ".provider",
                                                file1);
                                        uris.add(uri);
                                    } catch (Exception rt) {

                                    }
                                } catch (Exception e) {
                                    // Any copy failure is reported once, after the loop, by the
                                    // toast in onPostExecute.
                                    empty = 1;
                                }

                            }
                        }
                    }
                    c.close();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mydb.close();
            try {
                if (dialog != null || dialog.isShowing())
                    dialog.dismiss();
            } catch (final Exception c) {
                Toast.makeText(SubGallery_new.this, "" + c.toString(), Toast.LENGTH_SHORT).show();
            }
            if (empty == 1) {
                ToastHelper st = new ToastHelper();
                st.show(getString(R.string.dup), getApplicationContext());
            }
            // The share passes content Uris; the VM policy is reset as in capturePhoto before
            // starting it.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            shareFiles(appContext, getApplicationContext().getPackageName(), "Share", uris);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = new ProgressDialog(SubGallery_new.this);
                dialog.setMessage(getString(R.string.prep));
                dialog.setCancelable(false);
                dialog.show();
            } catch (final Exception e) {
            }

        }
    }

    /**
     * Reports one encrypted file with a red note and cannot be cancelled; OK restarts this screen
     * for the given folder so the new row appears.
     */
    public void showLockedDialog(final String title) {
        AlertDialog.Builder b = new AlertDialog.Builder(
                SubGallery_new.this);

        final TextView title11 = new TextView(getApplicationContext());
        title11.setText(getString(R.string.locking));
        title11.setTextSize(20);
        title11.setPadding(40, 20, 40, 20);
        title11.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        title11.setTextColor(ContextCompat.getColor(
                getApplicationContext(), R.color.whitecolor));
        b.setCustomTitle(title11);

        b.setPositiveButton(getString(R.string.ok), null);
        String locmessage = "<font color=#40bd40> 1</font> " + getString(R.string.filenc) + "" + "<br/><br/>"
                + "<font color=#FF0000> " + getString(R.string.coulde) + "</font>";

        b.setMessage(VaultFileHelper.fromHtml(locmessage));

        final AlertDialog lockedalert = b.create();
        lockedalert.show();
        lockedalert.setCancelable(false);
        final int c = Theme.getActionBarColor(getApplicationContext());
        // BUTTON1 is the older alias of BUTTON_POSITIVE.
        Button btn = lockedalert
                .getButton(AlertDialog.BUTTON1);

        btn.setTextColor(c);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    lockedalert.dismiss();
                } catch (Exception mn) {
                }
                SubGallery_new.this.finish();
                Intent intent = new Intent(getApplicationContext(), SubGallery_new.class);
                intent.putExtra("title", title);
                SubGallery_new.this.startActivity(intent);

            }
        });
    }

    /**
     * Imports one picked file: builds a generated name, moves or copies the source into the
     * storage directory, inserts and indexes its row, encrypts small images in place, updates the
     * folder's count and thumbnail, then reports the result.
     */
    public class EncryptTask extends AsyncTask<Void, Integer, Void> {
        String tempPath;
        File file;
        String fileExtension;
        String foldergroup;
        String encryptfilename;
        /**
         * attempts becomes 1 when a copy was used and the "SD" preference lacks "permission"; the
         * result dialog then adds the R.string.fix button and a red note.
         */
        int attempts=0;
        int flags = 0;

        public EncryptTask(File actualFile, String temppath, String foldergroup, String encryptfilename, String extension) {
            this.file = actualFile;
            this.tempPath = temppath;
            this.foldergroup = foldergroup;
            this.encryptfilename = encryptfilename;
            this.fileExtension = extension;

        }


        @Override
        protected Void doInBackground(Void... voids)
        {



            // The loop runs once: progress starts at 0 and publishProgress(++progress) raises it
            // to 1.
            progressDialog.setMax(1);
            progress = 0;
            while (progress < 1) {


                String encryptName;
                String encryptPath;

                // Name parts: seconds since the epoch, then eight digits from 1 to 9 in sb, later
                // an underscore with a Base64 tag of the extension, an optional encMarker and the
                // suffix.
                String newdata = new Date().getTime() / 1000 + "";

                char[] chars = "123456789".toCharArray();
                StringBuilder sb = new StringBuilder();
                Random random = new Random();





                for (int i = 0; i < 8; i++) {
                    char c = chars[random.nextInt(chars.length)];
                    sb.append(c);
                }

                // Default suffix for unlisted extensions. Listed ones match ignoring case, e.g.
                // "png" gives ".lp", "JPG" or "jpeg" give ".lj" and "mp4" gives ".ip"; mpg and m2v
                // share ".im". A null extension throws inside the try and keeps ".oo".
                String ext = ".oo";

                try {

                    if (fileExtension.equalsIgnoreCase("png")) {


                        ext = ".lp";


                    } else if (fileExtension.equalsIgnoreCase("jpg")) {


                        ext = ".lj";


                    } else if (fileExtension.equalsIgnoreCase("jpeg")) {


                        ext = ".lj";


                } else if (fileExtension.equalsIgnoreCase("gif")) {


                    ext = ".lg";


                } else if (fileExtension.equalsIgnoreCase("svg")) {


                    ext = ".ls";


                } else if (fileExtension.equalsIgnoreCase("tif")) {


                    ext = ".lt";


                } else if (fileExtension.equalsIgnoreCase("bmp")) {


                    ext = ".lb";


                } else if (fileExtension.equalsIgnoreCase("webp")) {


                    ext = ".lw";


                } else if (fileExtension.equalsIgnoreCase("mp4")) {


                    ext = ".ip";


                } else if (fileExtension.equalsIgnoreCase("mov")) {


                    ext = ".io";


                } else if (fileExtension.equalsIgnoreCase("avi")) {


                    ext = ".ii";


                } else if (fileExtension.equalsIgnoreCase("webm")) {


                    ext = ".iw";


                } else if (fileExtension.equalsIgnoreCase("divx")) {


                    ext = ".ix";


                } else if (fileExtension.equalsIgnoreCase("3gp")) {


                    ext = ".i2";


                } else if (fileExtension.equalsIgnoreCase("3gp2")) {


                    ext = ".i3";


                } else if (fileExtension.equalsIgnoreCase("m4v")) {


                    ext = ".iv";


                } else if (fileExtension.equalsIgnoreCase("flv")) {


                    ext = ".il";


                } else if (fileExtension.equalsIgnoreCase("mkv")) {

                    ext = ".ik";

                } else if (fileExtension.equalsIgnoreCase("mpg")) {

                    ext = ".im";


                } else if (fileExtension.equalsIgnoreCase("m2v")) {


                    ext = ".im";


                } else if (fileExtension.equalsIgnoreCase("ogv")) {


                    ext = ".ig";


                } else if (fileExtension.equalsIgnoreCase("vob")) {


                    ext = ".ib";


                } else if (fileExtension.equalsIgnoreCase("mp3")) {


                    ext = ".a3";

                } else if (fileExtension.equalsIgnoreCase("ogg")) {


                    ext = ".ag";


                } else if (fileExtension.equalsIgnoreCase("m4a")) {


                    ext = ".a4";


                } else if (fileExtension.equalsIgnoreCase("wav")) {


                    ext = ".av";


                } else if (fileExtension.equalsIgnoreCase("aiff")) {


                    ext = ".af";


                } else if (fileExtension.equalsIgnoreCase("au")) {


                    ext = ".at";


                } else if (fileExtension.equalsIgnoreCase("aa")) {


                    ext = ".aq";


                } else if (fileExtension.equalsIgnoreCase("aac")) {


                    ext = ".ac";


                } else if (fileExtension.equalsIgnoreCase("aax")) {


                    ext = ".ax";


                } else if (fileExtension.equalsIgnoreCase("audioplayer")) {


                    ext = ".am";


                } else if (fileExtension.equalsIgnoreCase("wma")) {


                    ext = ".ay";


                } else if (fileExtension.equalsIgnoreCase("ra")) {


                    ext = ".ar";


                } else if (fileExtension.equalsIgnoreCase("rm")) {


                    ext = ".as";


                } else if (fileExtension.equalsIgnoreCase("raw")) {


                    ext = ".aw";


                } else if (fileExtension.equalsIgnoreCase("txt")) {


                    ext = ".ot";


                } else if (fileExtension.equalsIgnoreCase("rtf")) {


                    ext = ".or";

                } else if (fileExtension.equalsIgnoreCase("pdf")) {


                    ext = ".of";


                } else if (fileExtension.equalsIgnoreCase("doc")) {


                    ext = ".od";


                } else if (fileExtension.equalsIgnoreCase("docx")) {


                    ext = ".ox";


                } else if (fileExtension.equalsIgnoreCase("ppt")) {


                    ext = ".op";


                } else if (fileExtension.equalsIgnoreCase("pptx")) {


                    ext = ".oy";


                } else if (fileExtension.equalsIgnoreCase("xls")) {


                    ext = ".ol";


                } else if (fileExtension.equalsIgnoreCase("xlsx")) {


                    ext = ".os";


                } else if (fileExtension.equalsIgnoreCase("html")) {


                    ext = ".oh";


                } else if (fileExtension.equalsIgnoreCase("htm")) {


                    ext = ".ov";


                } else if (fileExtension.equalsIgnoreCase("xml")) {


                    ext = ".oz";


                } else if (fileExtension.equalsIgnoreCase("csv")) {


                    ext = ".oc";

                } else if (fileExtension.equalsIgnoreCase("apk")) {


                    ext = ".oa";
                }


            } catch (Exception e) {
                ext = ".oo";

            }



            // The tag text is the extension plus "G", or just "G" without one; a null extension
            // also becomes "" so later checks can call equals on it.
            String goup = fileExtension;

            if (fileExtension!= null) {
                goup = goup + "G";

            }
            else
            {

                fileExtension = "";
                goup="G";

            }


            byte[] data = goup.getBytes();

            // Base64 of "jpgG" is "anBnRw==" plus the newline DEFAULT appends, which trim removes,
            // so sb gains "_anBnRw==".
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);




            base64 = base64.trim();

            sb.append("_" + base64);

            String mime="null";
            try {

                // Without an extension the mime type is detected from the file's content;
                // otherwise it is looked up from the lower-cased extension, which gives null for
                // unknown ones.
                if (fileExtension.equals("")) {

                    MimeDetector mimet = new MimeDetector();
                    try {

                        mime = mimet.detect(file);


                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                } else {

                   mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
                }

            } catch (Exception e) {
                                                mime = "null";
                                                ext = ".oo";
                                            }


                                            // A null or "null" mime type forces the generic
                                            // suffix. Images except ".lg" get encMarker when under
                                            // maxEncryptSize with enough RAM, the same test that
                                            // later decides in-place encryption, so the stored
                                            // name shows which files were altered.
                                            if ((mime != null && !mime.equals(null))  && (!mime.equals("null"))) {

                                                if (mime.startsWith("ima")) {

                                                    if (!ext.equals(".lg") && file.length() < VaultFileHelper.maxEncryptSize && VaultFileHelper.hasEnoughRam(getApplicationContext())) {

                                                        sb.append(VaultFileHelper.encMarker);

                                                    }

                                                }


                                            }
                                            else
                                            {

                                                ext = ".oo";
                                            }

            // Full name = seconds-digits_tag[marker] + suffix; the database encryptname keeps the
            // same text without the suffix.
            encryptName = newdata + "-" + sb.toString();

            encryptName = encryptName + ext;

            // The vault file always lands directly in the storage directory under this name.
            File end = new File(VaultFileHelper.getStorageDirPath() + "/" + encryptName);
            encryptPath = end.getPath();

            int exist = 0;

            SubGallery_new sm = SubGallery_new.this;

            SQLiteDatabase db = VaultFileHelper.openDatabaseOrRestart(sm,getApplicationContext());

            // Recorded before any move, because file.exists() is false afterwards while the folder
            // update below still has to run.
            if (file.exists()) {

                exist = 1;
            }


            // Sources inside the hidden vault directory and empty files are not imported; then
            // only the database is closed and progress advances.
            if (!file.getPath().contains(VaultFileHelper.defaultHiddenDir)) {

                if (file.length() != 0) {

                    ConfigureApp mProvider = new ConfigureApp();
                    Context context = mProvider.getInstance();
                    SharedPreferences pref = context.getSharedPreferences("CARD", 0);

                    String path = pref.getString("path", "");

                    // With an SD path stored under "CARD", decryptAndMove does the transfer and
                    // finalizeFile runs for a source that cannot be written; without one, writable
                    // sources are moved and read-only ones copied.
                    if (!path.equals("")) {


                                VaultFileHelper.decryptAndMove(getApplicationContext(), file.getPath(), encryptPath,mime);

                                try {

                                    if (!file.canWrite()) {

                                        VaultFileHelper.finalizeFile(getApplicationContext(), file.getPath());

                                    }
                                } catch (Exception e) {

                                }

                                // Named-column insert into "filesinfo"; size is read from the
                                // vault file after the transfer.
                                ContentValues values = new ContentValues();
                                values.put("name", file.getName());
                                values.put("encryptname", newdata + "-" + sb.toString());
                                values.put("path", file.getPath());
                                values.put("encryptpath", new File(encryptPath).getPath());
                                values.put("filetype", fileExtension);
                                values.put("mimetype", mime + "");
                                values.put("foldergroup", foldergroup);
                                values.put("size", "" + end.length());
                                values.put("movedate", "" + System.currentTimeMillis());
                                values.put("recycle", "0");
                                values.put("deleteddate", "" + System.currentTimeMillis());
                                values.put("lastposition", "0");
                                values.put("ISDIN", "1");

                                db.insert("filesinfo", null, values);

                                MediaIndexer mediaIndexer = new MediaIndexer();

                                // Indexing needs the database still open, which the folder update
                                // below closes.
                                mediaIndexer.index(mime, end.getPath(), getApplicationContext(), db);
                                if (mime != null && !mime.equals(null)) {
                                    if (!mime.equals("null")) {

                                        if (mime.startsWith("ima")) {

                                            if (!ext.equals(".lg") && file.length() < VaultFileHelper.maxEncryptSize && VaultFileHelper.hasEnoughRam(getApplicationContext())) {
                                                new VaultFileHelper().encryptFileInPlace(getApplicationContext(), end);
                                            }

                                        }


                                    }
                                }

                                // Marks success for the result dialog; each successful branch sets
                                // it.
                                encryptedCount = 1;

                        } else {
                        if (file.canWrite()) {

                                try
                                {

                                    // tempPath is the same source path that built `file` in
                                    // onActivityResult, so this moves the picked file itself.
                                    FileOps.moveFile(new File(tempPath), end);


                                ContentValues values = new ContentValues();
                                values.put("name", file.getName());
                                values.put("encryptname", newdata + "-" + sb.toString());
                                values.put("path", file.getPath());
                                values.put("encryptpath", new File(encryptPath).getPath());
                                values.put("filetype", fileExtension);
                                values.put("mimetype", mime + "");
                                values.put("foldergroup", foldergroup);
                                values.put("size", "" + end.length());
                                values.put("movedate", "" + System.currentTimeMillis());
                                values.put("recycle", "0");
                                values.put("deleteddate", "" + System.currentTimeMillis());
                                values.put("lastposition", "0");
                                values.put("ISDIN", "1");

                                db.insert("filesinfo", null, values);

                                MediaIndexer mediaIndexer = new MediaIndexer();

                                mediaIndexer.index(mime, end.getPath(), getApplicationContext(), db);

                                if (mime != null && !mime.equals(null)) {
                                    if (!mime.equals("null")) {

                                        if (mime.startsWith("ima")) {

                                            if (!ext.equals(".lg") && file.length() < VaultFileHelper.maxEncryptSize && VaultFileHelper.hasEnoughRam(getApplicationContext())) {
                                                new VaultFileHelper().encryptFileInPlace(getApplicationContext(), end);
                                            }

                                        }


                                    }
                                }

                                encryptedCount = 1;
                                }
                                catch (Exception e)
                                {

                                    // moving failed: fall back to copying the original file
                                    try {


                                        end.createNewFile();

                                        FileOps.copyFile(file, end);

                                        ContentValues values = new ContentValues();
                                        values.put("name", file.getName());
                                        values.put("encryptname", newdata + "-" + sb.toString());
                                        values.put("path", file.getPath());
                                        values.put("encryptpath", new File(encryptPath).getPath());
                                        values.put("filetype", fileExtension);
                                        values.put("mimetype", mime + "");
                                        values.put("foldergroup", foldergroup);
                                        values.put("size", "" + end.length());
                                        values.put("movedate", "" + System.currentTimeMillis());
                                        values.put("recycle", "0");
                                        values.put("deleteddate", "" + System.currentTimeMillis());
                                        values.put("lastposition", "0");
                                        values.put("ISDIN", "1");

                                        db.insert("filesinfo", null, values);

                                        MediaIndexer mediaIndexer = new MediaIndexer();

                                        mediaIndexer.index(mime, end.getPath(), getApplicationContext(), db);

                                        if (mime != null && !mime.equals(null)) {
                                            if (!mime.equals("null")) {

                                                if (mime.startsWith("ima")) {

                                                    if (!ext.equals(".lg") && file.length() < VaultFileHelper.maxEncryptSize && VaultFileHelper.hasEnoughRam(getApplicationContext())) {
                                                        new VaultFileHelper().encryptFileInPlace(getApplicationContext(), end);
                                                    }

                                                }


                                            }
                                        }

                                        encryptedCount = 1;

                                        SharedPreferences prefs =getSharedPreferences("SD", 0);
                                        boolean bolls = prefs.getBoolean("permission",false);

                                        // Without the stored SD "permission" the source stays
                                        // where it was and attempts flags that for the dialog;
                                        // with it, finalizeFile is applied to the source.
                                        if (bolls == false) {

                                            attempts=1;


                                        }
                                        else
                                        {
                                            VaultFileHelper.finalizeFile(getApplicationContext(), file.getPath());


                                        }

                                    }catch (Exception e2)
                                    {

                                        // A failed copy deletes the partial vault file;
                                        // encryptedCount stays as it was.
                                        end.delete();

                                    }

                                    e.printStackTrace();

                                }
                        } else {


                            // Read-only sources are always copied, never moved, followed by the
                            // same "permission" check.
                            try {


                                    end.createNewFile();

                                FileOps.copyFile(file, end);

                                ContentValues values = new ContentValues();
                                values.put("name", file.getName());
                                values.put("encryptname", newdata + "-" + sb.toString());
                                values.put("path", file.getPath());
                                values.put("encryptpath", new File(encryptPath).getPath());
                                values.put("filetype", fileExtension);
                                values.put("mimetype", mime + "");
                                values.put("foldergroup", foldergroup);
                                values.put("size", "" + end.length());
                                values.put("movedate", "" + System.currentTimeMillis());
                                values.put("recycle", "0");
                                values.put("deleteddate", "" + System.currentTimeMillis());
                                values.put("lastposition", "0");
                                values.put("ISDIN", "1");

                                db.insert("filesinfo", null, values);

                                MediaIndexer mediaIndexer = new MediaIndexer();

                                mediaIndexer.index(mime, end.getPath(), getApplicationContext(), db);

                                if (mime != null && !mime.equals(null)) {
                                    if (!mime.equals("null")) {

                                        if (mime.startsWith("ima")) {

                                            if (!ext.equals(".lg") && file.length() < VaultFileHelper.maxEncryptSize && VaultFileHelper.hasEnoughRam(getApplicationContext())) {
                                                new VaultFileHelper().encryptFileInPlace(getApplicationContext(), end);
                                            }

                                        }


                                    }
                                }



                                encryptedCount = 1;

                                SharedPreferences prefs =getSharedPreferences("SD", 0);
                                boolean bolls = prefs.getBoolean("permission",false);

                                if (bolls == false) {

                                    attempts=1;


                                }
                                else
                                {
                                    VaultFileHelper.finalizeFile(getApplicationContext(), file.getPath());


                                }

                            }catch (Exception e2)
                            {

                                e2.printStackTrace();
                                end.delete();

                            }

                        }
                    }



                if (exist == 1) {
                    // Only a folder row with options '1' is read; its column 5 holds the count and
                    // it supplies the thumbnail update.
                    Cursor cursor = db.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername= ? and options='1'", new String[]{foldergroup});
                    int filecount = 0;
                    while (cursor.moveToNext()) {
                        filecount = Integer.valueOf(cursor.getString(5));

                    }

                    ContentValues values2 = new ContentValues();

                    if (cursor.getCount() > 0) {

                        values2.put(VaultFileHelper.columnThumbPath, end.getPath());

                        values2.put(VaultFileHelper.columnThumbType, mime + "");

                    }
                    // Worked count: a stored "7" becomes "8". With no options '1' row filecount
                    // stays 0 and "1" is written.
                    values2.put(VaultFileHelper.columnFileCount, (filecount + 1) + "");
                    // The update matches by folder name only, so the count is written even when
                    // the options filter found no row.
                    db.update(VaultFileHelper.getFakePingTable(), values2, VaultFileHelper.columnFolderName + " = ?", new String[]{foldergroup});

                    cursor.close();
                    values2.clear();
                    db.close();
                } else {
                    db.close();
                }
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.toString()},
                        null, null);

                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{end.toString()},
                        null, null);

                }
            }
            // Closes the database when the import branches above were skipped, since only they
            // close it.
            if (db.isOpen()) db.close();
            publishProgress(++progress);

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();

            }

        }


            return null;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Shows the file name; progress reaches 1 of a maximum of 1.
            progressDialog.setMessage(file.getName() + "\n");
            progressDialog.setProgress(progress);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();





            // Retitles the shared progress dialog from onCreate for this import.
            TextView title = new TextView(SubGallery_new.this);
            title.setText(getString(R.string.pro));
            title.setTextSize(20);
            title.setPadding(30, 30, 30, 30);
            title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
            title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
            progressDialog.setCustomTitle(title);


            progressDialog.setMessage(getString(R.string.loc_ini));


            progressDialog.show();
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            try {
                progressDialog.setMessage(getString(R.string.done));

                progressDialog.dismiss();

            } catch (Exception e) {

            }


            AlertDialog.Builder builder = new AlertDialog.Builder(SubGallery_new.this);

            TextView title8 = new TextView(getApplicationContext());
            title8.setText(getString(R.string.locking));
            title8.setTextSize(20);
            title8.setPadding(40, 20, 40, 20);
            title8.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
            title8.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
            builder.setCustomTitle(title8);
            String message="";


            builder.setPositiveButton(getString(R.string.ok), null);

            // The R.string.fix button appears only when attempts is 1.
            if (attempts == 1) {
                builder.setNegativeButton(getString(R.string.fix), null);


            }
            builder.setCancelable(false);


            // encryptedCount is 1 after any successful branch and 0 otherwise, so the message
            // starts with "1" or "0" before the filenc text.
            if (encryptedCount==1) {

                message = "<font color=#40bd40> 1</font> "+getString(R.string.filenc);


            }

            if (encryptedCount==0) {

                message = "<font color=#40bd40> 0</font> "+getString(R.string.filenc);


            }


            // The red delema note is appended only for the copy case that set attempts.
            if (attempts == 1) {

                message = message + "<br/><br/><font color=#FF0000> "+getString(R.string.delema)+"</font>";

            }

            builder.setMessage(VaultFileHelper.fromHtml(message));


            AlertDialog dialog = builder.create();


            dialog.show();

            int buttonColor = Theme.getActionBarColor(getApplicationContext());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(buttonColor);

            // OK restarts the screen for the task's folder, reloading rows from the database.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }

                    Intent in = new Intent(getApplicationContext(), SubGallery_new.class);
                    in.putExtra("title", foldergroup);
                    startActivity(in);
                    finish();

                }
            });


            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }


                    // The R.string.fix button opens the SD card tutorial only when a card was
                    // found; otherwise a no-SD toast.
                    if (sdCardPath !=null && hasFiles==true) {
                        Intent in = new Intent(getApplicationContext(), SdCard_Tutorial.class);
                        startActivity(in);

                        finish();



                    } else {

                        ToastHelper toast7 = new ToastHelper();

                        toast7.show(getString(R.string.no_sd), SubGallery_new.this);
                    }


                }
            });







            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);






        }



    }

    /**
     * Shows VaultFileHelper's info dialog with the given text; used when a picked path cannot be
     * imported.
     */
    public void openWithApp(String filepath) {
        VaultFileHelper.showInfoDialog(filepath, getApplicationContext(), this);
    }

    /**
     * Compares canonical paths, which resolve "." and ".." and links. The separator after the base
     * keeps "/x/.temp2/a" from counting as inside "/x/.temp", and the folder itself is not inside
     * itself.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base + File.separator);
    }

    /**
     * Unlocks the selected files: each vault file is moved, or on failure copied and finalized, to
     * the unhide directory (moveMode 0) or to its source path or the SD card's DCIM/UNHIDE
     * (moveMode 1); images lose their header and the row is deleted.
     */
    private class FileMoveTask extends AsyncTask<Void, Integer, Void> {
        int moveMode;
        Context context;
        ArrayList<Integer> selectListedItems = new ArrayList<Integer>();
        SQLiteDatabase database;
        boolean[] selectedItems;
        String currentName ="";
        /**
         * misFiles holds names whose vault file is gone; failedlist with its source and target
         * lists holds files that could not be moved, the three kept at the same positions.
         */
        ArrayList<String> misFiles = new ArrayList<String>();
        ArrayList<String> completeList = new ArrayList<String>();
        ArrayList<String> failedlist = new ArrayList<String>();
        ArrayList<String> failedListSource = new ArrayList<String>();
        ArrayList<String> failedlistTarget = new ArrayList<String>();
        int selected =0;
        int done=0;
        String operation ="";
        LayoutInflater inflater;
        View dialogView;

        public FileMoveTask(Context baseContext, int moveMode, String operation) {
            context = baseContext;
            this.moveMode = moveMode;
            selectedItems = ((ConfigureApp) getApplicationContext()).getFlags();
            this.operation= operation;
            // The database opens in the constructor on the UI thread and closes in onPostExecute.
            database = VaultFileHelper.openDatabaseOrRestart(SubGallery_new.this, getApplicationContext());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Collects the indexes of set flags; selected counts them and bounds the loop below.
            for(int y = 0; y<selectedItems.length; y++){
                if(selectedItems[y]){
                    selected ++;
                    selectListedItems.add(y);
                }

            }
            // The shared dialog and the custom view's bar both get the selected count as maximum.
            progressDialog.setMax(selected);
            ProgressBar progressBar = dialogView.findViewById(R.id.progressBar3);
            progressBar.setMax(selected);
            // progress advances once a file row has been handled, or when no row can be read
            while (progress < selected) {
                Cursor cursor;
                try {
                    if(!selectedItems[selectListedItems.get(progress)]){
                        continue;
                    }
                    // Row lookup by the encrypted name at the selected position within this
                    // folder; a failure here skips the item.
                    cursor = database.rawQuery("SELECT * FROM " + VaultFileHelper.getFilesTable() + " where encryptname = ? and foldergroup= ?", new String[]{encryptNames.get(selectListedItems.get(progress)), folderGroup});
                } catch (Exception e) {
                    progress = progress + 1;
                    continue;
                }
                try {
                    // start lets the code below tell whether any row was handled for this item.
                    int start = progress;
                    while (cursor.moveToNext()){
                        File originalFile = new File(cursor.getString(3));
                        String encrypt = cursor.getString(4);
                        String filetype = cursor.getString(6) + "";
                        currentName = cursor.getString(1);

                        File encryptFile = new File(encrypt);
                        // A vault file that is gone is listed and counted as progress without
                        // touching the row.
                        if(!encryptFile.exists()){
                            misFiles.add(currentName);
                            publishProgress(progress);
                            progress=progress+1;
                            Thread.sleep(100);
                            continue;
                        }
                        new ConfigureApp().logMessage("File exists", "true");
                        String currentExtension;
                        String currentRealName;
                        try {
                            // Splits "photo.jpg" into "photo" and ".jpg". A name without a dot
                            // makes substring throw; the extension then comes from the detected
                            // mime type, e.g. image/png gives ".png", or "" when detection fails.
                            currentRealName = currentName.substring(0, currentName.lastIndexOf("."));
                            currentExtension = currentName.substring(currentName.lastIndexOf("."));
                        }catch (Exception e){
                            currentRealName = currentName;
                            MimeDetector mimeTypeDetector = new MimeDetector();
                            String currentType;
                            try {
                                currentType = mimeTypeDetector.detect(encryptFile);
                                currentExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(currentType) != null && currentType != null ?
                                        "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(currentType) : "";
                            }catch (Exception e1){
                                currentExtension = "";
                                e.printStackTrace();
                            }
                        }
                        File origFile = new File(originalFile.getPath());
                        String originalPath = origFile.getPath().substring(0, origFile.getPath().lastIndexOf("/"));
                        new ConfigureApp().logMessage("Original Path", "" + origFile);
                        // Avoids overwriting: if "photo.jpg" exists the target becomes
                        // photo_1.jpg, then photo_2.jpg, and so on.
                        int n = 1;
                        while (origFile.exists()) {
                            String newName = currentRealName + "_" + n + currentExtension;
                            origFile = new File(originalPath + "/" + newName);
                            ++n;
                        }
                        // The SD target keeps the stored name and skips the collision loop above.
                        if(operation.equals("SD")){
                            origFile = new File(sdCardPath+"/DCIM/UNHIDE/"+currentName);
                        }
                        // Default target for mode 0 in the unhide directory; the loops below try
                        // photo_0.jpg, photo_1.jpg and so on while the name is taken.
                        File trash = new File(VaultFileHelper.unhideDirPath+"/"+currentName);
                        new ConfigureApp().logMessage("Paths", encryptFile + " "+ trash.getPath() + " " + origFile);

                        new ConfigureApp().logMessage("Unhide value", moveMode +" " + currentExtension + " "+ currentRealName);
                        // With all-files access a plain move is tried in both modes and any
                        // failure is recorded; without it, each mode tries a plain move and then
                        // storage-specific fallbacks.
                        if(new ConfigureApp().hasAllFilesAccess()){
                            if(encryptFile.exists()){
                                try {
                                    if(moveMode== 0){
                                        int i = 0;
                                        while (trash.exists()) {
                                            String newName = trash.getPath().substring(0, trash.getPath().lastIndexOf("/")) + "/" + currentRealName + "_" + i + currentExtension;
                                            trash = new File(newName);
                                            ++i;
                                        }
                                        FileOps.moveFile(encryptFile, trash);
                                    }else if(moveMode ==1){
                                        FileOps.moveFile(encryptFile, origFile);
                                    }
                                    if (filetype.startsWith("ima")) {
                                        if(moveMode ==0){
                                            VaultFileHelper customCrypto = new VaultFileHelper();
                                            customCrypto.removeEncryptionHeader(getApplicationContext(), trash, encryptFile.getName(), 0);
                                        }else{
                                            VaultFileHelper customCrypto = new VaultFileHelper();
                                            customCrypto.removeEncryptionHeader(getApplicationContext(), origFile, encryptFile.getName(), 0);
                                        }
                                    }
                                    // The row is deleted only after the file has moved and been
                                    // restored, so a failure keeps the file listed in the vault.
                                    database.execSQL("DELETE FROM " + VaultFileHelper.getFilesTable() + " WHERE encryptname = ? and foldergroup= ?", new String[]{encryptNames.get(selectListedItems.get(progress)), folderGroup});
                                }catch (Exception ee){
                                    failedlist.add(currentName);
                                    failedListSource.add(encryptFile.getPath());
                                    failedlistTarget.add(origFile.getPath());
                                }
                            }else{
                                misFiles.add(currentName);
                            }
                        }else if(moveMode ==0){
                            try {
                                if(encryptFile.exists()){
                                    int i = 0;
                                    while (trash.exists()) {
                                        String newName = trash.getPath().substring(0, trash.getPath().lastIndexOf("/")) + "/" +currentRealName + "_" + i + currentExtension;
                                        trash = new File(newName);
                                        ++i;
                                    }

                                    FileOps.moveFile(encryptFile, trash);

                                    if (filetype.startsWith("ima")) {
                                        VaultFileHelper customCrypto = new VaultFileHelper();
                                        customCrypto.removeEncryptionHeader(getApplicationContext(), trash, encryptFile.getName(), 0);
                                    }
                                    database.execSQL("DELETE FROM " + VaultFileHelper.getFilesTable() + " WHERE encryptname=? and foldergroup= ?", new String[]{encryptNames.get(selectListedItems.get(progress)), folderGroup});
                                }else{
                                    misFiles.add(currentName);
                                }
                            }catch (Exception e){
                                // plain move failed: retry depending on where the encrypted file lives
                                if (encryptFile.exists()) {
                                    // When the vault file lies in the vault path the move is
                                    // retried after renaming the target; elsewhere, with the SD
                                    // "permission", it is copied and the source finalized, and
                                    // without it the file is listed as failed.
                                    if (VaultFileHelper.isInVaultPath(encryptFile.getPath())) {
                                        int i = 0;
                                        while (trash.exists()) {
                                            new ConfigureApp().logMessage("Original Path Exists", "true");
                                            String newName = trash.getPath().substring(0, trash.getPath().lastIndexOf("/")) + "/" + currentRealName + "_" + i + currentExtension;
                                            trash = new File(newName);
                                            ++i;
                                        }
                                        FileOps.moveFile(encryptFile, trash);
                                        if (filetype.startsWith("ima")) {
                                            VaultFileHelper customCrypto = new VaultFileHelper();
                                            customCrypto.removeEncryptionHeader(getApplicationContext(), trash, encryptFile.getName(), 0);
                                        }
                                        database.execSQL("DELETE FROM " + VaultFileHelper.getFilesTable() + " WHERE encryptname=? and foldergroup= ? ", new String[]{encryptNames.get(selectListedItems.get(progress)), folderGroup});
                                    } else if (prefs2.getBoolean("permission", false)) {
                                        int i = 0;
                                        while (trash.exists()) {
                                            new ConfigureApp().logMessage("Original Path Exists", "true");
                                            String newName = trash.getPath().substring(0, trash.getPath().lastIndexOf("/")) + "/" + currentRealName + "_" + i + currentExtension;
                                            trash = new File(newName);
                                            ++i;
                                        }
                                        FileOps.copyFile(encryptFile, trash);
                                        if (filetype.startsWith("ima")) {
                                            VaultFileHelper customCrypto = new VaultFileHelper();
                                            customCrypto.removeEncryptionHeader(getApplicationContext(), trash, encryptFile.getName(), 0);
                                        }
                                        VaultFileHelper.finalizeFile(getApplicationContext(), encryptFile.getPath());
                                        database.execSQL("DELETE FROM " + VaultFileHelper.getFilesTable() + " WHERE encryptname=? and foldergroup= ?", new String[]{encryptNames.get(selectListedItems.get(progress)), folderGroup});
                                    } else {
                                        failedlist.add(currentName);
                                        failedListSource.add(encryptFile.getPath());
                                        failedlistTarget.add(origFile.getPath());
                                    }
                                } else {
                                    misFiles.add(currentName);
                                }
                            }
                        }else if(moveMode ==1){
                            try {
                                if(encryptFile.exists()){
                                    FileOps.moveFile(encryptFile, origFile);
                                    if (filetype.startsWith("ima")) {
                                        VaultFileHelper customCrypto = new VaultFileHelper();
                                        customCrypto.removeEncryptionHeader(getApplicationContext(), origFile, encryptFile.getName(), 0);
                                    }
                                    database.execSQL("DELETE FROM " + VaultFileHelper.getFilesTable() + " WHERE encryptname=? and foldergroup= ? ", new String[]{encryptNames.get(selectListedItems.get(progress)), folderGroup});
                                }else{
                                    misFiles.add(currentName);
                                }
                            }catch (Exception e){
                                // plain move failed: retry depending on source and target storage
                                if (VaultFileHelper.isInVaultPath(encryptFile.getPath())) {
                                    if (origFile.getPath().startsWith(new File(Environment.getExternalStorageDirectory().getPath()).toString())) {
                                        new ConfigureApp().logMessage("2222", "(Internal - Internal)");
                                        if (encryptFile.exists()) {
                                            FileOps.moveFile(encryptFile, origFile);
                                            if (filetype.startsWith("ima")) {
                                                VaultFileHelper customCrypto = new VaultFileHelper();
                                                customCrypto.removeEncryptionHeader(getApplicationContext(), origFile, encryptFile.getName(), 0);
                                            }
                                            database.execSQL("DELETE FROM " + VaultFileHelper.getFilesTable() + " WHERE encryptname=? and foldergroup= ? ", new String[]{encryptNames.get(selectListedItems.get(progress)), folderGroup});
                                        } else {
                                            misFiles.add(currentName);
                                        }
                                    } else {
                                        new ConfigureApp().logMessage("2222", "(Internal - External)");
                                        if (encryptFile.exists()) {
                                            if (prefs2.getBoolean("permission", false)) {
                                                if (origFile.getPath().contains(sdCardPath) && hasFiles)

                                                {

                                                    VaultFileHelper.decryptAndMove(getApplicationContext(), encryptFile.getPath(), origFile.getPath(), filetype);
                                                    if (filetype.startsWith("ima")) {
                                                        VaultFileHelper customCrypto = new VaultFileHelper();
                                                        customCrypto.removeEncryptionHeader(getApplicationContext(), origFile, encryptFile.getName(), 0);
                                                    }
                                                    database.execSQL("DELETE FROM " + VaultFileHelper.getFilesTable() + " WHERE encryptname=? and foldergroup=?", new String[]{encryptNames.get(selectListedItems.get(progress)), folderGroup});
                                                } else {
                                                    failedlist.add(currentName);
                                                    failedListSource.add(encryptFile.getPath());
                                                    failedlistTarget.add(origFile.getPath());
                                                }
                                            } else {
                                                failedlist.add(currentName);
                                                failedListSource.add(encryptFile.getPath());
                                                failedlistTarget.add(origFile.getPath());
                                            }
                                        } else {
                                            misFiles.add(currentName);
                                        }
                                    }

                                }else{
                                    if(!origFile.getPath().startsWith(new File(Environment.getExternalStorageDirectory().getPath()).toString())){
                                        if (encryptFile.exists()) {
                                            new ConfigureApp().logMessage("2222", "(External - External)" + sdCardPath + " " + hasFiles);

                                            if (prefs2.getBoolean("permission", false)) {
                                                if (origFile.getPath().contains(sdCardPath) && hasFiles) {
                                                    VaultFileHelper.encryptAndMove(getApplicationContext(), encryptFile.getPath(), origFile.getPath(), filetype);
                                                    if (filetype.startsWith("ima")) {
                                                        VaultFileHelper customCrypto = new VaultFileHelper();
                                                        customCrypto.removeEncryptionHeader(getApplicationContext(), origFile, encryptFile.getName(), 0);
                                                    }
                                                    VaultFileHelper.finalizeFile(getApplicationContext(), encryptFile.getPath());
                                                    database.execSQL("DELETE FROM " + VaultFileHelper.getFilesTable() + " WHERE encryptname=? and foldergroup= ? ", new String[]{encryptNames.get(selectListedItems.get(progress)), folderGroup});
                                                } else {
                                                    failedlist.add(currentName);
                                                    failedListSource.add(encryptFile.getPath());
                                                    failedlistTarget.add(origFile.getPath());
                                                }
                                            } else {
                                                failedlist.add(currentName);
                                                failedListSource.add(encryptFile.getPath());
                                                failedlistTarget.add(origFile.getPath());
                                            }
                                        } else {
                                            misFiles.add(currentName);
                                        }
                                    }else{
                                        //External to Internal
                                        new ConfigureApp().logMessage("2222", "(External - Internal)");
                                        if (encryptFile.exists()) {
                                            if (prefs2.getBoolean("permission", false)) {
                                                FileOps.copyFile(encryptFile, origFile);
                                                if (filetype.startsWith("ima")) {
                                                    VaultFileHelper customCrypto = new VaultFileHelper();
                                                    customCrypto.removeEncryptionHeader(getApplicationContext(), origFile, encryptFile.getName(), 0);
                                                }
                                                VaultFileHelper.finalizeFile(getApplicationContext(), encryptFile.getPath());
                                                database.execSQL("DELETE FROM " + VaultFileHelper.getFilesTable() + " WHERE encryptname=? and foldergroup= ? ", new String[]{encryptNames.get(selectListedItems.get(progress)), folderGroup});
                                            } else {
                                                failedlist.add(currentName);
                                                failedListSource.add(encryptFile.getPath());
                                                failedlistTarget.add(origFile.getPath());
                                            }
                                        } else {
                                            misFiles.add(currentName);
                                        }
                                    }
                                }
                            }
                        }
                        // All three paths are rescanned whatever happened, so the media index
                        // follows the move.
                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{trash.toString()}, null, null);
                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{origFile.toString()}, null, null);
                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{encryptFile.toString()}, null, null);


                        publishProgress(progress);
                        // progress advances per row, so it is also the index into
                        // selectListedItems for the next item.
                        progress=progress+1;
                        Thread.sleep(100);
                    }
                    cursor.close();
                    // With no row in the cursor, progress is forced forward so the loop does not
                    // repeat the same item forever.
                    if (progress == start) progress = progress + 1;
                    // refresh the folder's item count
                    Cursor countCursor = database.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where foldergroup= ? and recycle='0'    ", new String[]{folderGroup});
                    ContentValues values = new ContentValues();
                    values.put(VaultFileHelper.columnFileCount, "" + countCursor.getCount());
                    // After every item the folder's thumbnail is reset to "empty" with
                    // modifiedValue and options set to 1, along with the fresh count.
                    values.put(VaultFileHelper.columnThumbPath, "empty");
                    values.put(VaultFileHelper.columnThumbType, VaultFileHelper.modifiedValue);
                    values.put(VaultFileHelper.columnOptions, "1");
                    database.update(VaultFileHelper.getFakePingTable(), values, VaultFileHelper.columnFolderName + " = ?", new String[]{folderGroup});
                    values.clear();
                    countCursor.close();
                } catch (Exception e) {
                    // the current item is queried again
                }
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                progressDialog.dismiss();
                database.close();

                new ConfigureApp();
                // debugEnabled is switched on in onPreExecute and off again here and in each
                // dialog button.
                ConfigureApp.debugEnabled = false;

                AlertDialog.Builder e = new AlertDialog.Builder(
                        SubGallery_new.this);
                View f = SubGallery_new.this.getLayoutInflater()
                        .inflate(
                                R.layout.cant_delete_unlock,
                                null);
                e.setView(f);
                e.setCancelable(true);
                final TextView decryptid = f
                        .findViewById(R.id.decryptid);
                final TextView coutndecrypt = f
                        .findViewById(R.id.missingid);
                final TextView missingfilesinfo = f
                        .findViewById(R.id.missingfilesinfo);

                final TextView norightstitle = f
                        .findViewById(R.id.norightstitle);
                final TextView norightsfiles = f
                        .findViewById(R.id.norightsfiles);
                final TextView norightssuggestion = f
                        .findViewById(R.id.norightssuggestion);
                Button fmissingfilesinfo = f
                        .findViewById(R.id.button2);
                Button fnorightsfiles = f
                        .findViewById(R.id.button3);
                fmissingfilesinfo
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                if (missingfilesinfo
                                        .getVisibility() == View.VISIBLE) {
                                    missingfilesinfo.setVisibility(View.GONE);
                                } else {
                                    missingfilesinfo.setVisibility(View.VISIBLE);
                                }
                            }

                        });

                fnorightsfiles
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                if (norightsfiles
                                        .getVisibility() == View.VISIBLE) {
                                    norightsfiles.setVisibility(View.GONE);
                                } else {
                                    norightsfiles.setVisibility(View.VISIBLE);
                                }

                            }

                        });

                // Files moved = selected - gone - failed: 10 selected with 2 gone and 1 failed
                // report 7; 0 or fewer hides the line.
                int moveCount = selected - misFiles.size() - failedlist.size();


                decryptid.setVisibility(View.GONE);
                if (moveCount > 0) {
                    decryptid.setText(VaultFileHelper.fromHtml(
                            "<font color=#40bd40> " + moveCount + "</font> " + getString(R.string.fildec)));
                    decryptid.setVisibility(View.VISIBLE);
                }


                TextView title = new TextView(SubGallery_new.this);
                title.setTextSize(20);
                title.setText(getString(R.string.unhide_to));
                title.setPadding(30, 30, 30, 30);
                title.setBackgroundColor(Theme.getActionBarColor(SubGallery_new.this));
                title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));

                coutndecrypt.setVisibility(View.GONE);
                missingfilesinfo.setVisibility(View.GONE);
                fmissingfilesinfo.setVisibility(View.GONE);
                // The list of gone names stays collapsed until its toggle button is tapped.
                if (misFiles.size() > 0) {
                    coutndecrypt.setVisibility(View.VISIBLE);
                    fmissingfilesinfo.setVisibility(View.VISIBLE);
                    coutndecrypt.setText(
                            VaultFileHelper
                                    .fromHtml("<font color=#ff548c><strong>"
                                            + getString(R.string.missingfilestitle)
                                            + "("
                                            + misFiles.size()
                                            + ")</strong></font>"));
                    String p = "";
                    for (int i = 0; i < misFiles.size(); i++) {
                        p = p + (i + 1) + ") " + misFiles.get(i)
                                + "<br />";
                    }
                    missingfilesinfo.setText(VaultFileHelper.fromHtml(p));
                }

                norightstitle.setVisibility(View.GONE);
                norightsfiles.setVisibility(View.GONE);
                fnorightsfiles.setVisibility(View.GONE);
                norightssuggestion.setVisibility(View.GONE);
                // Failures add Cancel, and the R.string.fix button when an SD path is known; the
                // failed names are listed behind their own toggle with the unhide directory in the
                // suggestion text.
                if (failedListSource.size() > 0) {

                    e.setPositiveButton(getString(R.string.ok),
                            null);

                    e.setNegativeButton(getString(R.string.cancel),
                            null);
                    if (hasFiles) {
                        if (sdCardPath != null
                                && !sdCardPath.equals("")) {
                            e.setNeutralButton(getString(R.string.fix),
                                    null);
                        }
                    }

                    norightstitle.setVisibility(View.VISIBLE);
                    norightstitle.setTypeface(Typeface.DEFAULT_BOLD);
                    fnorightsfiles.setVisibility(View.VISIBLE);
                    norightssuggestion.setVisibility(View.VISIBLE);
                    norightssuggestion.setText(VaultFileHelper.fromHtml(norightssuggestion
                            .getText().toString() + "<br/>" + "<font color=#0011500>"
                            + VaultFileHelper.unhideDirPath + "</font>"));
                    norightstitle.setText(
                            norightstitle
                                    .getText()
                                    .toString()
                                    + " ("
                                    + failedlist
                                    .size()
                                    + ")");
                    String q = "";
                    for (int i = 0; i < failedlist.size(); i++) {
                        q = q + "  " + (i + 1) + ") "
                                + failedlist.get(i)
                                + "<br />";
                    }
                    norightsfiles
                            .setText(VaultFileHelper.fromHtml(q));

                } else {
                    e.setPositiveButton(R.string.ok, null);
                }
                e.setCancelable(false);

                final AlertDialog d = e.create();
                d.setCustomTitle(title);

                try {
                    d.show();
                } catch (Exception e4) {
                }
                // -2, -3 and -1 are the negative, neutral and positive buttons. Negative and
                // positive restart this screen; neutral closes it and opens the SD card tutorial
                // when a card was found.
                d.getButton(
                        -2)
                        .setOnClickListener(
                                new View.OnClickListener() {
                                    public void onClick(
                                            View v1) {
                                        try {
                                            d.dismiss();
                                        } catch (Exception e) {
                                        }
                                        Intent N = new Intent(
                                                getApplicationContext(),
                                                SubGallery_new.class);

                                        N.putExtra("title",
                                                getIntent().getExtras().getString("title"));

                                        startActivity(N);
                                        SubGallery_new.this.finish();
                                        new ConfigureApp();
                                        ConfigureApp.debugEnabled = false;

                                    }
                                });
                d.getButton(
                        -3)
                        .setOnClickListener(
                                new View.OnClickListener() {
                                    public void onClick(
                                            View v1) {
                                        try {
                                            d.dismiss();
                                        } catch (Exception e) {
                                        }
                                        SubGallery_new.this.finish();
                                        if (sdCardPath != null && hasFiles) {
                                            Intent K = new Intent(
                                                    getApplicationContext(),
                                                    SdCard_Tutorial.class);
                                            startActivity(K);

                                            new ConfigureApp();
                                            ConfigureApp.debugEnabled = false;
                                        } else {
                                            new ConfigureApp();
                                            ConfigureApp.debugEnabled = false;
                                            new ToastHelper
                                                    ().show(
                                                            getString(R.string.no_sd),
                                                            SubGallery_new.this);

                                        }

                                    }
                                });
                d.getButton(
                        -1)
                        .setOnClickListener(
                                new View.OnClickListener() {
                                    public void onClick(
                                            View v1) {
                                        try {
                                            d.dismiss();
                                        } catch (Exception e) {
                                        }
                                        Intent O = new Intent(
                                                getApplicationContext(),
                                                SubGallery_new.class);

                                        O.putExtra("title",
                                                getIntent().getExtras().getString("title"));

                                        startActivity(O);
                                        SubGallery_new.this.finish();
                                        new ConfigureApp();
                                        ConfigureApp.debugEnabled = false;

                                    }
                                });
            } catch (Exception e) {

            }
        }

        /**
         * Percent is progress over selected: 3 of 8 gives 37.5, shown as 38%, with "3/8" beside
         * it.
         */
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setMessage(currentName + "\n");
            ProgressBar P = (ProgressBar) dialogView
                    .findViewById(R.id.progressBar3);

            P.setProgress(progress);
            TextView tv = (TextView) dialogView
                    .findViewById(R.id.textView66);
            tv.setText(currentName);
            TextView tv2 = (TextView) dialogView
                    .findViewById(R.id.textView67);
            double p = Double.valueOf(progress);
            p = p / selected * 100;

            tv2.setText(Math.round(p) + "%");
            TextView tv3 = (TextView) dialogView
                    .findViewById(R.id.textView68);
            tv3.setText(progress + "/" + P.getMax());
        }

        /**
         * The shared dialog gets a custom progress view; progress is reset to 0 because every task
         * uses the same activity field.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            new ConfigureApp();
            ConfigureApp.debugEnabled = true;
            inflater = getLayoutInflater();
            dialogView = inflater.inflate(
                    R.layout.pdialog_view, null);
            TextView tv = (TextView) dialogView
                    .findViewById(R.id.textView66);
            tv.setText(getString(R.string.defaultstring));
            progressDialog.setContentView(dialogView);

            Toolbar toolbar = (Toolbar) dialogView
                    .findViewById(R.id.toolbar);
            toolbar.setTitle(getString(R.string.unlock));
            toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
            toolbar.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));

            progress = 0;
        }

    }

    /**
     * Moves the selected rows to another folder by rewriting their foldergroup, then recomputes
     * both folders' counts and thumbnails. Files stay where they are; only rows change.
     */
    public class FolderMoveTask extends AsyncTask<Void, Integer, Void> {
        SQLiteDatabase database;
        Context context;
        boolean selected[];
        String newFolderName;

        LayoutInflater inflater;
        View dialogView;
        int total = 0;
        ArrayList<Integer> goodInt = new ArrayList<>();


        public FolderMoveTask(Context context, String name) {
            this.context = context;

            ConfigureApp globalVariable = (ConfigureApp) getApplicationContext();
            selected = globalVariable.getFlags();

            database = VaultFileHelper.openDatabaseOrRestart(SubGallery_new.this, getApplicationContext());
            newFolderName = name;
        }

        protected Void doInBackground(Void... params) {
            // goodInt keeps the indexes of set flags; l is their count and the loop bound.
            int l = 0;
            for (int k = 0; k < selected.length; k++) {
                if (selected[k]) {
                    l++;
                    goodInt.add(k);
                }
            }

            progressDialog.setMax(l);

            ProgressBar P = (ProgressBar) dialogView.findViewById(R.id.progressBar3);

            P.setMax(l);
            // progress advances after each entry, a failed one included
            while (progress < l) {
                int start = progress;
                try {
                    if (selected[goodInt.get(progress)]) {
                        ContentValues cd = new ContentValues();
                        cd.put(VaultFileHelper.columnFolderGroup,
                                newFolderName);
                        // Matching both the current folder and the encrypted name leaves
                        // same-named rows in other folders untouched.
                        database.update(
                                VaultFileHelper.getFilesTable(),
                                cd,
                                VaultFileHelper.columnFolderGroup
                                        + " = ?" + "AND encryptname = ?",
                                new String[]{folderGroup, encryptNames.get(goodInt.get(progress))});
                        cd.clear();
                    }
                    publishProgress(progress);
                    progress++;
                    Thread.sleep(100);
                } catch (Exception p) {
                    p.toString();
                    // An exception before progress++ still moves on to the next entry; one thrown
                    // after it, during the sleep, does not advance twice.
                    if (progress == start) progress++;
                }

            }

            Cursor f = database
                    .rawQuery(
                            "select * from "
                                    + VaultFileHelper.getFilesTable()
                                    + " where foldergroup= ? and recycle='0'    ",
                            new String[]{folderGroup});

            ContentValues cs = new ContentValues();

            Cursor f2 = database
                    .rawQuery(
                            "select * from "
                                    + VaultFileHelper.getFilesTable()
                                    + " where foldergroup= ? and recycle='0'    ",
                            new String[]{newFolderName});

            // Target folder: count of its non-recycled rows after the move. When its folder row's
            // column 9 is "1", the thumbnail becomes the last of its rows.
            int newDir = f2.getCount();
            ContentValues cd = new ContentValues();

            cd.put(VaultFileHelper.columnFileCount, ""
                    + newDir);

            Cursor f3 = database
                    .rawQuery(
                            "select * from "
                                    + VaultFileHelper.getFakePingTable()
                                    + " where foldername= ? and recycle='0'    ",
                            new String[]{newFolderName});
            while (f3.moveToNext()) {
                if (f3.getString(9).equals("1")) {
                    Cursor f4 = database
                            .rawQuery(
                                    "select * from "
                                            + VaultFileHelper.getFilesTable()
                                            + " where foldergroup= ? and recycle='0'    ",
                                    new String[]{newFolderName});

                    while (f4.moveToNext()) {
                        cd.put(VaultFileHelper.columnThumbPath,
                                "" + f4.getString(4));
                        cd.put(VaultFileHelper.columnThumbType,
                                "" + f4.getString(6));
                    }
                    f4.close();
                }
            }
            f3.close();

            Cursor f3s = database
                    .rawQuery(
                            "select * from "
                                    + VaultFileHelper.getFakePingTable()
                                    + " where foldername= ? and recycle='0'    ",
                            new String[]{folderGroup});
            while (f3s.moveToNext()) {

                // Source folder: column 2 holds its thumbnail path; if no row of the folder has
                // that vault path any more, the last remaining row becomes the thumbnail and
                // options is set to 1.
                String encPath = f3s.getString(2);

                Cursor f4s = database
                        .rawQuery(
                                "select * from "
                                        + VaultFileHelper.getFilesTable()
                                        + " where foldergroup=? and encryptpath=?    ",
                                new String[]{folderGroup, encPath});

                if (f4s.getCount() != 1) {
                    Cursor f4 = database
                            .rawQuery(
                                    "select * from "
                                            + VaultFileHelper.getFilesTable()
                                            + " where foldergroup=? and recycle='0'    ",
                                    new String[]{folderGroup});

                    while (f4.moveToNext()) {
                        cs.put(VaultFileHelper.columnThumbPath,
                                "" + f4.getString(4));
                        cs.put(VaultFileHelper.columnThumbType,
                                "" + f4.getString(6));
                        cs.put(VaultFileHelper.columnOptions,
                                "" + "1");
                    }
                    f4.close();
                }

                f4s.close();
            }
            f3s.close();
            database.update(VaultFileHelper.getFakePingTable(), cd,
                    VaultFileHelper.columnFolderName + " = ?",
                    new String[]{newFolderName});
            f2.close();
            cd.clear();

            // The source count comes from a cursor counted after the updates, so moved rows are no
            // longer included.
            cs.put(VaultFileHelper.columnFileCount, ""
                    + f.getCount());
            database.update(VaultFileHelper.getFakePingTable(), cs,
                    VaultFileHelper.columnFolderName + " = ?",
                    new String[]{folderGroup});
            cs.clear();
            f.close();
            database.close();
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                progressDialog.setMessage(getString(R.string.done));
                progressDialog.dismiss();
            } catch (Exception e) {

            }
            SubGallery_new.this.finish();
            new ConfigureApp();
            ConfigureApp.debugEnabled = false;

            Intent people = new Intent(getApplicationContext(),
                    SubGallery_new.class);

            people.putExtra("title",
                    getIntent().getExtras().getString("title"));
            startActivity(people);

        }

        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            ProgressBar P = (ProgressBar) dialogView.findViewById(R.id.progressBar3);

            P.setProgress(progress);
            TextView tv = (TextView) dialogView
                    .findViewById(R.id.textView66);
            // values[0] is the position published before progress++, so the label names the row
            // just moved.
            tv.setText(encryptNames.get(goodInt.get(values[0])));
            TextView tv2 = (TextView) dialogView.findViewById(R.id.textView67);
            double p = Double.valueOf(progress);

            p = p / P.getMax() * 100;

            tv2.setText(Math.round(p) + "%");
            TextView tv3 = (TextView) dialogView.findViewById(R.id.textView68);
            tv3.setText(progress + "/" + P.getMax());
        }

        /**
         * Same dialog setup as FileMoveTask, titled for moving.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            progress = 0;
            new ConfigureApp();
            ConfigureApp.debugEnabled = true;

            inflater = getLayoutInflater();
            dialogView = inflater.inflate(R.layout.pdialog_view, null);
            TextView tv = (TextView) dialogView
                    .findViewById(R.id.textView66);
            tv.setText(getString(R.string.defaultstring));
            progressDialog.setContentView(dialogView);
            Toolbar toolbar = (Toolbar) dialogView.findViewById(R.id.toolbar);
            toolbar.setTitle(getString(R.string.mov_title));
            toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
            toolbar.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));

        }

    }

    /**
     * Recycles the selected files: each row gets recycle 1 and a deleted date, the folder
     * thumbnail is replaced when needed, and the folder count is recomputed; the screen then
     * restarts.
     */
    public class DecryptFilesTask extends AsyncTask<Void, Integer, Void> {
        String currentName = "";

        int count = 0;
        ArrayList<Integer> selected = new ArrayList<Integer>();
        boolean[] checkbol;

        Context context;
        LayoutInflater li;
        View flipView;
        SQLiteDatabase filesDB;
        public DecryptFilesTask(Context context) {
            this.context = context;
            this.checkbol = ((ConfigureApp) getApplicationContext()).getFlags();
            this.filesDB = VaultFileHelper.openDatabaseOrRestart(SubGallery_new.this, getApplicationContext());
            
        }

        @Override
        protected Void doInBackground(Void... params) {

            for (int i = 0; i < checkbol.length; i++) {
                if (checkbol[i]) {
                    count++;
                    selected.add(Integer.valueOf(i));
                }
            }

            final ProgressBar Pbar = (ProgressBar) flipView.findViewById(R.id.progressBar3);
            progressDialog.setMax(count);
            Pbar.setMax(count);

            // The index advances after each item, a failed one included
            while (progress < count) {
                int start = progress;
                try {
                    // Matching by folder and encrypted name marks only this folder's row.
                    if (checkbol[selected.get(progress)]) {
                        ContentValues values = new ContentValues();
                        values.put(VaultFileHelper.columnRecycle, "1");
                        values.put(VaultFileHelper.columnDeletedDate, "" + System.currentTimeMillis());
                        filesDB.update(VaultFileHelper.getFilesTable(), values, VaultFileHelper.columnFolderGroup + " = ?" + "AND encryptname = ?", new String[]{folderGroup, encryptNames.get(selected.get(progress))});
                        values.clear();
                        // Read after the update, since the recycled row keeps its name and vault
                        // path, needed for the progress label and the thumbnail comparison below.
                        Cursor c = filesDB.rawQuery(
                                "select * from " + VaultFileHelper.getFilesTable() + " where foldergroup= ? and encryptname= ?",
                                new String[]{folderGroup, encryptNames.get(selected.get(progress))});
                        String canpath="";
                        if (c.moveToNext()) {
                            currentName = c.getString(1);
                            canpath = c.getString(4);
                        }

                        c.close();


                        // The last remaining file of the folder supplies the new thumbnail
                        Cursor ca = filesDB.rawQuery(
                                "select * from " + VaultFileHelper.getFilesTable() + " where foldergroup= ? and recycle='0'",
                                new String[]{folderGroup});
                        String thmbpath="";
                        String type  = "";
                        while (ca.moveToNext()) {
                            thmbpath = ca.getString(4);
                            type = ca.getString(6);
                            // Mime types starting "im" or "vi" become typeImage or typeVideo; any
                            // other value, null included, is stored as it is.
                            if(type != null && type.startsWith("im")){
                                type = VaultFileHelper.typeImage;
                            }else if(type != null && type.startsWith("vi")){
                                type = VaultFileHelper.typeVideo;
                            }
                        }

                        ca.close();

                        Cursor cu = filesDB.rawQuery(
                                "select * from " + VaultFileHelper.getFakePingTable() + " where foldername= ? and recycle='0'",
                                new String[]{folderGroup});

                        // With column 9 equal to "1" the thumbnail is always replaced by the last
                        // remaining file.
                        if (cu.moveToNext()) {
                            String twrite = cu.getString(9);
                            if(twrite.equals("1")){
                                ContentValues values1 = new ContentValues();
                                values1.put(VaultFileHelper.columnThumbPath, thmbpath);
                                values1.put(VaultFileHelper.columnThumbType, type);
                                filesDB.update(VaultFileHelper.getFakePingTable(), values1,
                                        VaultFileHelper.columnFolderName + " = ?",
                                        new String[]{folderGroup});
                                values1.clear();
                            }else {
                                // Replace the folder thumbnail only if it showed the recycled file
                                String orighumnail = cu.getString(2);
                                if(orighumnail.equals(canpath)){
                                    ContentValues values2 = new ContentValues();
                                    values2.put(VaultFileHelper.columnThumbPath, thmbpath);
                                    values2.put(VaultFileHelper.columnOptions, "1");
                                    values2.put(VaultFileHelper.columnThumbType, type);
                                    filesDB.update(VaultFileHelper.getFakePingTable(), values2,
                                            VaultFileHelper.columnFolderName + " = ?",
                                            new String[]{folderGroup});
                                    values2.clear();
                                }
                            }

                        }
                        cu.close();
                    }


                    publishProgress(progress);
                    progress++;
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.toString();
                    // As in FolderMoveTask, a failure before progress++ still moves to the next
                    // item.
                    if (progress == start) progress++;
                }

            }

            // Store the folder's remaining file count
            Cursor c = filesDB.rawQuery(
                    "select * from " + VaultFileHelper.getFilesTable() + " where foldergroup= ? and recycle='0'    ",
                    new String[]{folderGroup});

            ContentValues values = new ContentValues();
            // A folder whose last file was recycled gets count 0.
            values.put(VaultFileHelper.columnFileCount, "" + c.getCount());
            filesDB.update(VaultFileHelper.getFakePingTable(), values, VaultFileHelper.columnFolderName + " = ?", new String[]{folderGroup});
            c.close();


            return null;
        }



        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            try {
                progressDialog.setMessage(getString(R.string.done));
                progressDialog.dismiss();
            } catch (Exception e) {

            }
            filesDB.close();

            // Restarting with the same title makes the recycled rows disappear from the grid.
            SubGallery_new.this.finish();
            new ConfigureApp();
            ConfigureApp.debugEnabled = false;

            Intent i = new Intent(getApplicationContext(), SubGallery_new.class);
            Bundle extras = getIntent().getExtras();
            i.putExtra("title", extras.getString("title"));
            SubGallery_new.this.startActivity(i);

        }


        @Override
        protected void onProgressUpdate(Integer... whichFolder) {
            super.onProgressUpdate(whichFolder);

            final ProgressBar Pbar = (ProgressBar) flipView.findViewById(R.id.progressBar3);
            Pbar.setProgress(progress);

            TextView txt = (TextView) flipView.findViewById(R.id.textView66);
            txt.setText(currentName);

            TextView p = (TextView) flipView.findViewById(R.id.textView67);
            // Same percent formula as the other tasks: 1 of 4 gives 25%.
            p.setText(Math.round((Double.valueOf(progress) / Pbar.getMax() * 100)) + "%");

            TextView m = (TextView) flipView.findViewById(R.id.textView68);
            m.setText(progress + "/" + Pbar.getMax());

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // progress is reset because FileMoveTask and FolderMoveTask use the same field.
            progressDialog.show();
            progress = 0;
            new ConfigureApp();
            ConfigureApp.debugEnabled = true;

            li = getLayoutInflater();
            flipView = li.inflate(R.layout.pdialog_view, null);
            TextView txt = (TextView) flipView.findViewById(R.id.textView66);
            txt.setText(getString(R.string.defaultstring));

            progressDialog.setContentView(flipView);

            Toolbar mToolbar = (Toolbar) flipView.findViewById(R.id.toolbar);
            mToolbar.setTitle(getString(R.string.action_delete));
            mToolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(),R.color.whitecolor));
            mToolbar.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        }

    }
}
