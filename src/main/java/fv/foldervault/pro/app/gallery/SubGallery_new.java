package fv.foldervault.pro.app.gallery;

import app.gallery.FolderItem;
import app.gallery.GalleryAdapter;
import app.gallery.SubGalleryAdapter;
import app.vaultio.VaultFileHelper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.theming.Theme;
import fv.foldervault.pro.util.AutofitRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import messages.ToastHelper;
import callbacks.ClickHandler;

public class SubGallery_new extends AppCompatActivity implements View.OnClickListener,
        ClickHandler, SensorEventListener {
    /**
     * The Recycler view.
     */
    AutofitRecyclerView recyclerView;
    Menu optionsMenu;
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
    ArrayList<String> encryptNames = new ArrayList<>();
    ArrayList<String> filePaths = new ArrayList<>();
    ArrayList<String> fileNameList = new ArrayList<>();
    ArrayList<String> fileDates = new ArrayList<>();
    /**
     * The constant file paths 3.
     */
    public static ArrayList<String> filePaths3 = new ArrayList<>();
    private SharedPreferences loggedinprefs;
    private boolean cameraPending;
    public boolean hasFiles, accessGranted;
    /**
     * The Progress.
     */
    public int progress = 0;
    FrameLayout frameLayout;
    /**
     * The Empty view.
     */
    LinearLayout emptyView;
    int viewMode;
    /**
     * The Item offset.
     */
    int itemOffset = 0;
    /**
     * The Default span.
     */
    int defaultSpan = 12;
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
    private Uri pendingUri;
    Toolbar toolbar;
    /**
     * The Collapsing toolbar.
     */
    CollapsingToolbarLayout collapsingToolbar;
    private String currentFolder;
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
    BottomSheetDialog bottomSheet;
    private androidx.recyclerview.widget.f_2 itemDecoration;
    private int selectedIndex;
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

    private void hideToolbars() {
        toolbar.animate().translationY(-toolbar.getHeight()).setInterpolator(new AccelerateInterpolator(2));
        getSupportActionBar().hide();
        fab.animate().translationY(fab.getHeight() + 150).setInterpolator(new AccelerateInterpolator(2)).start();
    }

    private void deleteFromDrive(final ArrayList<String> absolutePaths,
                                 final ArrayList<String> encAbsolutePaths,
                                 final ArrayList<String> encNames, final String currentTitle) {

        if (GoogleSignIn.getLastSignedInAccount(getApplicationContext()) == null) {
            new ToastHelper().showToast(getString(R.string.connect_drive), this);
            return;
        }

        new AsyncTask<Void, Void, Void>() {

            SQLiteDatabase db;

            ProgressDialog progressDialog;

            @Override
            protected Void doInBackground(Void... voids) {
                try {

                    GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(getApplicationContext());
                    GoogleAccountCredential credential =
                            GoogleAccountCredential.usingOAuth2(
                                    getApplicationContext(), Collections.singleton(DriveScopes.DRIVE_APPDATA));
                    credential.setSelectedAccount(signInAccount.getAccount());
                    Drive googleDriveService;
                    googleDriveService =
                            new com.google.api.services.drive.Drive.Builder(
                                    AndroidHttp.newCompatibleTransport(),
                                    new GsonFactory(),
                                    credential)
                                    .setApplicationName("Folder Vault")
                                    .build();


                    for (int i = 0; i < absolutePaths.size(); i++) {
                        File f = new File(absolutePaths.get(i));
                        // Quotes and backslashes must be escaped inside a Drive query literal
                        String escapedName = f.getName().replace("\\", "\\\\").replace("'", "\\'");
                        FileList list = googleDriveService.files().list()
                                .setQ("name = '" + escapedName + "'")
                                .setSpaces("appDataFolder")
                                .setFields("files(id, name,size,createdTime,modifiedTime,starred)")
                                .execute();
                        for (int j = 0; j < list.getFiles().size(); j++) {
                            progressDialog.setMessage(getString(R.string.remo_file) + " (" + (i + 1) + "/" + absolutePaths.size() + ")");
                            googleDriveService.files().delete(list.getFiles().get(j).getId()).execute();
                            ContentValues values = new ContentValues();
                            values.put("ISDIN", 1);
                            String name = list.getFiles().get(j).getName();
                            db.update(VaultFileHelper.getTableName(), values, "encryptname = ?",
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
                progressDialog.dismiss();
                onBackPressed();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(SubGallery_new.this);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();
                db = VaultFileHelper.openDatabase(SubGallery_new.this, getApplicationContext());
            }
        }.execute();

    }

    private void showToolbars() {
        toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
        getSupportActionBar().show();
        fab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
    }

    /**
     * Show permission dialog.
     */
    public void showPermissionDialog() {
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
            optionsMenu.findItem(R.id.select).setIcon(getResources().getDrawable(R.drawable.uncheck));
        } catch (Exception e) {

        }
    }

    void refreshList() {
        encryptNames.clear();
        filePaths.clear();
        filePaths3.clear();
        fileDates.clear();
        dates.clear();
        selectedNames.clear();
        idList.clear();
        loadGalleryItems();
        String v = prefs.getString("subgallery_view", "");
        if (v.equals("list")) {
            GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new GalleryAdapter(this, encryptNames,
                    getIntent().getExtras().getString("title"), false, filePaths, fileDates, selectedNames, dates, filePaths3, idList));
        } else if (v.equals("grid")) {
            DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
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
        SharedPreferences sp = getSharedPreferences("CustomSort", 0);
        final SharedPreferences.Editor editor = sp.edit();

        final CharSequence[] items = {getString(R.string.namestr) + " " + getString(R.string.Ascending), getString(R.string.namestr) + " " + getString(R.string.descending),
                getString(R.string.sizestr) + " " + getString(R.string.Ascending), getString(R.string.sizestr) + " " + getString(R.string.descending),
                getString(R.string.da) + " " + getString(R.string.Ascending), getString(R.string.da) + " " + getString(R.string.descending)};

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(SubGallery_new.this);
        builder.setTitle(getString(R.string.sort));
        int selection = sp.getInt("pos", 5);

        builder.setSingleChoiceItems(items, selection,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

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

                        editor.commit();
                        refreshList();
                        try {
                            alertDialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                });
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
        EncryptTask encryptTask = new EncryptTask(filePath, encryptFiles, encryptPath, fileName, subPath);
        encryptTask.execute();
    }

    /**
     * Show file mode.
     */
    public void showFileMode() {
        frameLayout.setVisibility(View.VISIBLE);
        fab.setVisibility(View.GONE);
        defaultSpan = 13;
        selectionMode = 1;
        actionMode = 1;
        String v = prefs.getString("subgallery_view", "");
        if (v.equals("list")) {
            GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new GalleryAdapter(this, encryptNames,
                    getIntent().getExtras().getString("title"), false, getSupportActionBar(), filePaths, fileDates, selectedNames, dates, filePaths3));
        } else {
            DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
            float dpi = metrics.widthPixels / metrics.density;
            int scalingFactor = columnWidthDp;
            int colCount = (int) (dpi / scalingFactor);
            GridLayoutManager layoutManager = new GridLayoutManager(this, colCount);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new SubGalleryAdapter(this, encryptNames,
                    getIntent().getExtras().getString("title"), false, getSupportActionBar(), filePaths, filePaths3, selectedNames, dates, idList));
        }
        recyclerView.invalidate();
        try {
            emptyView = findViewById(R.id.linear_gridview_empty);
            if (encryptNames.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
        invalidateOptionsMenu();
    }

}
