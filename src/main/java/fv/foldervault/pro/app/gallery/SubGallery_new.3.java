package fv.foldervault.pro.app.gallery;

import app.gallery.GalleryAdapter;
import app.gallery.SubGalleryAdapter;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.a_2;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import callbacks.ClickHandler;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.vault.util.FileExtensions;
import fileops.FileOps;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.theming.Theme;
import fv.foldervault.pro.util.AutofitRecyclerView;

import helpers.MediaIndexer;
import helpers.ToastHelper;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import app.vaultio.VaultFileHelper;

// Gallery screen of one vault folder: taking a photo with the camera, importing picked files,
// photos and videos into the vault, and the toolbar and grid updates on back press and
// configuration change.
public class SubGallery_new extends AppCompatActivity implements SensorEventListener, View.OnClickListener, ClickHandler {

    public static SubGallery_new instance;
    public static ArrayList<String> filePaths3 = new ArrayList<>();
    public static ArrayList<String> selectedNames = new ArrayList<>();
    public static ArrayList<String> dates = new ArrayList<>();
    public static ArrayList<Integer> idList = new ArrayList<>();
    public static String lastTitle = "";
    ArrayList<String> fileNameList = new ArrayList<>();
    ArrayList<String> fileDates = new ArrayList<>();
    public ProgressDialog progressDialog;
    public int progress = 0;
    public boolean initialized;
    public boolean allSelected;
    public FileImportTask deleteTask;
    public static Context appContext;
    ArrayList<String> encryptNames = new ArrayList<>();
    String folderGroup;
    AutofitRecyclerView recyclerView;
    private String[] filePaths2;
    LinearLayout emptyView;
    FloatingActionButton fab;
    int defaultSpan = 12;
    SharedPreferences prefs;
    a_2 alertDialog;

    int actionMode = 2;
    FrameLayout contentFrame;
    private float density = 0;
    private int columnWidthDp;
    private int sensorCount = 0;
    private String currentFolder;
    private Uri pendingUri;

    public void capturePhoto() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            SharedPreferences prefMatrix = getSharedPreferences("fname", Context.MODE_PRIVATE);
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
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    SharedPreferences prefs = getSharedPreferences("fname", Context.MODE_PRIVATE);
                    currentFolder = "IMG_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + ".jpg";
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("fname", currentFolder).commit();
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

        switch (requestCode) {
            case 0:
                try {
                    final Uri uri = data.getData();
                    String originalFilePath = Gallery.current.getPathFromUri(getApplicationContext(), uri);
                    String extension = FileExtensions.getExtension(URLEncoder.encode(originalFilePath, "utf-8"));
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                    if (!originalFilePath.contains(VaultFileHelper.defaultHiddenDir) && mimeType != null) {
                        try {
                            File f = new File(originalFilePath);
                            if (f.getPath().contains(Environment.getExternalStorageDirectory().getPath())) {
                                runFileTask(f, originalFilePath, folderGroup, mimeType, extension);
                            } else {
                                if (f.length() < new File(Environment.getExternalStorageDirectory() + "/").getUsableSpace()) {
                                    runFileTask(f, originalFilePath, folderGroup, mimeType, extension);
                                } else {
                                    new ToastHelper().show(getString(R.string.mem_not_enough), this);
                                }
                            }
                        } catch (Exception e) {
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

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            String imageName;
                            imageName = "" + prefs.getString("fname", "");
                            filePath = new File(Environment.getExternalStorageDirectory(), imageName).getPath();
                        } else {
                            Uri selectedImageUri = pendingUri;
                            filePath = Gallery.current.getPathFromUri(getApplicationContext(), selectedImageUri);
                        }
                        File f = new File(filePath);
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

                            random_name.append(VaultFileHelper.currentFolderPath);
                        }
                        File f2 = new File(VaultFileHelper.getStorageDirPath() + "/" + time_stamp + "-" + random_name + ".lj");

                        boolean imageImported = false;
                        long size_file = f.length();
                        new ConfigureApp();
                        SharedPreferences preferences1 = ConfigureApp.getInstance().getSharedPreferences("CARD", MODE_PRIVATE);
                        if (new ConfigureApp().hasAllFilesAccess()) {
                            try {
                                FileOps.moveFile(f, f2);
                                imageImported = true;
                                if (f2.length() < VaultFileHelper.maxEncryptSize && VaultFileHelper.hasEnoughRam(getApplicationContext())) {
                                    VaultFileHelper vaultFileHelper0 = new VaultFileHelper();
                                    vaultFileHelper0.encryptFileInPlace(getApplicationContext(), f2);
                                }
                            } catch (Exception e) {
                                imageImported = false;
                            }
                        } else {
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
                            SQLiteDatabase mydatabase = VaultFileHelper.openDatabaseOrRestart(this, getApplicationContext());
                            String mimeType = "jpeg";
                            String type = "image/jpeg";
                            Cursor cr = mydatabase.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where foldergroup= ? and recycle='0'  ", new String[]{folderGroup});
                            mydatabase.execSQL("INSERT INTO " + VaultFileHelper.getFilesTable() + " VALUES(null,?,?,?,?,?,?,?,?,?,'0',?,'0','1' )",
                                    new Object[]{f.getName(), time_stamp + "-" + random_name, f.getPath(),
                                            f2.getPath(), mimeType, type,
                                            folderGroup, String.valueOf(size_file), String.valueOf(System.currentTimeMillis()),
                                            String.valueOf(System.currentTimeMillis())});
                            Cursor cursor = mydatabase.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername= ? and options='1'", new String[]{folderGroup});
                            ContentValues values = new ContentValues();

                            if (cursor.getCount() == 1) {
                                values.put(VaultFileHelper.columnThumbPath, f2.getPath());
                                values.put(VaultFileHelper.columnThumbType, VaultFileHelper.typeImage);
                            }
                            cursor.close();
                            values.put(VaultFileHelper.columnFileCount, cr.getCount() + "");
                            mydatabase.update(VaultFileHelper.getFakePingTable(), values, VaultFileHelper.columnFolderName + " = ?", new String[]{folderGroup});

                            values.clear();
                            mydatabase.close();
                            cr.close();
                        }

                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{f.toString()}, new String[]{f.getName()}, null);
                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{f2.toString()}, new String[]{f2.getName()}, null);


                        Intent intent = new Intent(this, SubGallery_new.class);
                        intent.putExtra("title", folderGroup);
                        finish();

                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Failed!", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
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

                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.toString()}, new String[]{file.getName()}, null);
                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{f2.toString()}, new String[]{f2.getName()}, null);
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
        if (allSelected == true) {
            allSelected = false;
            instance = this;
            clearAll();
            setupRecyclerView();

            invalidateOptionsMenu();
            F().w(R.drawable.back_menu);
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
        fab.setVisibility(View.GONE);
        fab.animate().translationY(fab.getHeight() + 16).setInterpolator(new AccelerateInterpolator(2)).start();

        showBottomSheet();

    }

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
        F().w(R.drawable.back_menu);
        contentFrame.setVisibility(View.GONE);
        fab.setVisibility(View.VISIBLE);
        actionMode = 2;
        defaultSpan = 12;

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Theme.getActionBarColor(this));
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        M(toolbar);

        folderGroup = getIntent().getExtras().getString("title");
        F().u(true);
        if (folderGroup != null) {

            F().z((folderGroup + " (" + encryptNames.size() + ")"));

        }

    }

}
