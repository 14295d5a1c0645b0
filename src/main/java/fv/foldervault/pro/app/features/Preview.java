/*
 * Full-screen pager that shows the files of one vault folder, one per page, and acts on the page
 * in view. The background task in onCreate looks up an SD card path. Back on the UI thread it
 * reads the vault header marker and loads the folder's non-recycled rows in the saved sort order.
 * It keeps the rows whose MIME type shares its first three letters with the opened file's type,
 * then installs a PreviewPagerAdapter with one extra last page that holds a native ad. The button
 * handlers find the current row through pager.getCurrentItem() and the static filePaths list,
 * querying by folder group and stored path. Handlers that change the list rebuild the adapter and
 * reselect a page; the slideshow runs on a static Timer that touches, back presses and tap toggles
 * cancel.
 */
package fv.foldervault.pro.app.features;

import animation.SlideshowController;
import animation.ViewVisibility;
import toast.ToastHelper;
import app.vault.util.FixedDurationScroller;
import app.vault.util.ZoomPageTransformer;
import app.vaultio.StorageUtils;
import app.vaultio.VaultFileHelper;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import fv.foldervault.pro.PlayerActivity;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.gallery.SubGallery_new;
import fv.foldervault.pro.app.theming.Theme;
import fv.foldervault.pro.customzoom;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.panpf.sketch.SketchImageView;

public class Preview extends AppCompatActivity {

    /**
     * Holds the action the next tap on an image will perform. "hide" means the toolbars are
     * visible and the next tap hides them; "show" means they are hidden and the next tap brings
     * them back. Starting a slideshow hides the toolbars itself, so it also sets "show".
     */
    public static String viewMode = "hide";
    /**
     * Written by onPageScrolled with the page index reported during scrolling. It is public and
     * static, so it can be read outside this activity.
     */
    public static int currentPosition;
    public static String folderName;
    static LinearLayout detailNumberLayout;
    static LinearLayout detailToolbarLayout;
    static LinearLayout backLayout;
    static LinearLayout menuDetailLayout;
    static SlideshowController slideshowController;
    static ImageView shareButton;
    static ImageView applyWallpaperButton;
    static ImageView playButton;
    static ImageView saveButton;
    static ImageView rotateButton;
    /**
     * Each instantiateItem call overwrites these two static views. Because the pager also builds
     * neighbouring pages, they point at the most recently created page, which is not always the
     * one on screen.
     */
    static SketchImageView imagePreview;
    /**
     * The marker read from the enc_icon resource in onCreate. A file whose first bytes equal this
     * array is decoded from the bytes that follow it; other files are decoded whole.
     */
    static byte[] headerBytes;
    static SketchImageView loadingImage;
    /**
     * A cancelled java.util.Timer cannot schedule new tasks, so each slideshow start replaces this
     * field with a new Timer. Everything that stops the slideshow only calls cancel and clears
     * slideshowRunning.
     */
    public static Timer slideTimer = new Timer();
    public static boolean slideshowRunning = false;
    /**
     * Stored (encryptpath) paths of the pages, in pager order. They are the key used to find each
     * row in the files table. deleteCurrentItem and showpopup index this list, fileFlags and
     * rotations by the same current page number.
     */
    static ArrayList<String> filePaths = new ArrayList<>();
    static ArrayList<Integer> rotations = new ArrayList<>();
    static ArrayList<String> fileFlags = new ArrayList<>();
    /**
     * Accumulated rotation per stored path. It is static and is only ever added to here, so a
     * rotation survives reopening the activity, while the rotations list is cleared in onCreate.
     */
    static HashMap<String, Integer> rotationByPath = new HashMap<>();
    static String initialFilePath = "";
    /**
     * Receives the column 5 value of each row that passes the MIME filter in onCreate.
     */
    static ArrayList<String> secondaryPaths = new ArrayList<>();
    static ArrayList<String> filteredPaths = new ArrayList<>();
    /**
     * MIME type passed by the launching intent. It picks the rendering branch for every page, the
     * filter prefix for the folder rows, and whether autoplay opens the player or the slideshow
     * dialog.
     */
    static String mimeType = "";
    String incomingPath;
    int startIndex;
    ImageView popupButton;
    String fileName;
    String originalPath;
    String fileExtension;
    int pendingInt = 0;
    SharedPreferences prefs = null;
    int pageChangeCount = 1;
    InputStream imageStream = null;
    Bitmap rotatedBitmap;
    File editFile;
    File cropFile;
    private int imageWidth;
    private int imageHeight;
    /**
     * Set by the background step of onCreate. It is the empty string, with hasSdCard false, when
     * no card path is found or the lookup throws.
     */
    String sdCardPath;
    boolean hasSdCard;
    private Menu popupMenu;
    ViewPager pager;
    PreviewPagerAdapter pagerAdapter;
    TextView counterText;
    /**
     * Title of the item chosen in the order menu. Only the exact value "Shuffle" changes how the
     * slideshow picks the next page.
     */
    public String sortOrder = "Sequence";
    /**
     * Title of the item chosen in the time menu. showSlideshowDialog turns it into milliseconds by
     * looking at the digits it contains.
     */
    public String slideInterval = "1 seconds";
    SharedPreferences sdPrefs;
    int initialPosition;
    private Integer pendingCount = 0;

    // Replaces the pager's private scroller so slideshow page changes use a custom duration.
    private void setPagerScroller() {
        // Any reflection failure is swallowed, and the pager keeps its default scroller and
        // page-change speed.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(pager.getContext());
            mScroller.set(pager, scroller);
        } catch (Exception e) {
        }
    }

    /**
     * Handler for the delete confirmation's positive button. It deletes the current item before it
     * closes the dialog.
     */
    private void confirmDelete(DialogInterface dialog, int id) {
        deleteCurrentItem();
        dialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Popup anchored on the order label. The chosen item's title becomes both sortOrder and the
     * label text, so a menu title must equal "Shuffle" for random order to take effect.
     */
    private void showSlideOrderMenu(final TextView anchor) {
        PopupMenu popup = new PopupMenu(Preview.this, anchor);
        popup.getMenuInflater().inflate(R.menu.slidesequence, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                sortOrder = item.getTitle().toString();
                anchor.setText(sortOrder);
                return true;
            }
        });
        popup.show();
    }

    /**
     * The chosen item's title becomes slideInterval; the trailing spaces only pad the label. The
     * digits in the title decide the slide duration when the slideshow starts.
     */
    private void showSlideTimeMenu(final TextView anchor) {
        PopupMenu popup = new PopupMenu(Preview.this, anchor);
        popup.getMenuInflater().inflate(R.menu.slidetime, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                slideInterval = item.getTitle().toString();
                anchor.setText(slideInterval + "     ");
                return true;
            }
        });
        popup.show();
    }

    /**
     * Wraps the item's icon so it can be tinted and applies the requested colour. When the "MODE"
     * preference "mode" equals 2, the tint is replaced with white. Any exception leaves the item's
     * icon as it was.
     */
    public static void tintMenuIcon(Context context, MenuItem item, int color) {
        try {
            Drawable normalDrawable = item.getIcon();
            Drawable wrapDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(normalDrawable);
            androidx.core.graphics.drawable.DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(context, color));
            SharedPreferences mode = context.getSharedPreferences("MODE", 0);
            try {
                int code = mode.getInt("mode", 0);
                if (code == 2) {
                    androidx.core.graphics.drawable.DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(context, android.R.color.white));
                }
            } catch (Exception e) {
            }
            item.setIcon(wrapDrawable);
        } catch (Exception e) {
        }
    }

    /**
     * Video and audio folders open PlayerActivity with the whole path list, the current index, the
     * current path and the folder name. Every other type opens the slideshow settings dialog. The
     * choice uses the activity-wide mimeType, not the current file's own type.
     */
    public void autoplay(View v) {
        String mode = mimeType;
        if (mode.startsWith("vid") || mode.startsWith("aud")) {
            try {
                Intent i = new Intent(getApplicationContext(), PlayerActivity.class);
                i.putExtra(VaultFileHelper.columnAllPaths, filePaths);
                i.putExtra(VaultFileHelper.columnPosition, pager.getCurrentItem());
                i.putExtra("Filepath", filePaths.get(pager.getCurrentItem()));
                i.putExtra("Foldername", folderName);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } catch (Exception e) {
                Toast.makeText(this, "Failed to open, Pleae restart the app", Toast.LENGTH_SHORT).show();
            }
        } else {
            showSlideshowDialog();
        }
    }

    public void backtoprevious(View v) {
        onBackPressed();
    }

    /**
     * Confirmation dialog with a themed custom title. Only the Delete button calls
     * deleteCurrentItem, which marks the row as recycled instead of deleting the file from disk.
     */
    public void delitems(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Preview.this);
        builder.setMessage(getString(R.string.delete_multiple_msg));
        TextView msg = new TextView(getApplicationContext());
        msg.setTextSize(20);
        msg.setText(getString(R.string.delete_title));
        msg.setPadding(40, 20, 40, 20);
        msg.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        msg.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        builder.setCustomTitle(msg);
        builder.setPositiveButton(getString(R.string.action_delete), (dialog, which) -> confirmDelete(dialog, which));
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dismissDialog(dialog, which));
        builder.create().show();
    }

    public void detailsscreen(View v) {
        // The page index is captured on the UI thread before the task starts. A swipe made while
        // the data loads therefore does not change which row is described.
        final int position = pager.getCurrentItem();
        new AsyncTask<Void, Void, Void>() {
            TextView Name_tv, Path_tv, Size_tv, Dimension_tv, incognPath, date_tv;
            AlertDialog alert;
            ProgressDialog progressDialog;
            String date, dims;
            String name, path, incognitoPath;
            String size = "";
            boolean isvalid = false;

            // Shows the dialog stretched to full screen, fills in the strings gathered in the
            // background, then dismisses the progress dialog. When no row matched, the fields stay
            // null and the views show empty text.
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                try {
                    alert.setCanceledOnTouchOutside(true);
                    alert.show();
                    alert.getWindow().setLayout(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    Window dialogWindow = alert.getWindow();
                    dialogWindow.setLayout(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    dialogWindow.setGravity(Gravity.CENTER);
                    Name_tv.setText(name);
                    Path_tv.setText(path);
                    incognPath.setText(incognitoPath);
                    Size_tv.setText(size);
                    Dimension_tv.setText(dims);
                    date_tv.setText(date);
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(Preview.this);
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.setCancelable(false);
                progressDialog.show();
                View dialogView = getLayoutInflater().inflate(R.layout.file_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Preview.this);
                builder.setView(dialogView);
                builder.setCancelable(true);
                alert = builder.create();
                // A transparent window background lets the layout draw its own backdrop. The touch
                // listener below makes a touch anywhere on the root close the dialog.
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                alert.setCanceledOnTouchOutside(true);
                RelativeLayout root = dialogView.findViewById(R.id.root);
                root.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        alert.dismiss();
                        return true;
                    }
                });
                Name_tv = dialogView.findViewById(R.id.Name);
                Path_tv = dialogView.findViewById(R.id.Path);
                incognPath = dialogView.findViewById(R.id.originalpath);
                Size_tv = dialogView.findViewById(R.id.size);
                Dimension_tv = dialogView.findViewById(R.id.dimension);
                date_tv = dialogView.findViewById(R.id.addeddate);
            }

            @Override
            protected Void doInBackground(Void... params) {
                SQLiteDatabase db = VaultFileHelper.openDatabaseOrRestart(Preview.this, getApplicationContext());
                // The row is matched by folder group and stored path. The reads below use column 1
                // as the display name, 4 as the stored path, 3 as the original path, 9 as the
                // added date and 6 as the MIME type.
                Cursor filesCursor = db.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where foldergroup= ? " + " and encryptpath= ?" + "    ", new String[]{folderName, filePaths.get(position)});
                if (filesCursor.moveToNext()) {
                    name = filesCursor.getString(1);
                    path = filesCursor.getString(4);
                    incognitoPath = filesCursor.getString(3);
                    File file = new File(filePaths.get(position));
                    try {
                        // The size comes from the file on disk, not from the database, and is
                        // formatted by formatFileSize.
                        size = VaultFileHelper.formatFileSize(file.length());
                    } catch (Exception e) {
                    }
                    // Column 9 holds milliseconds since the epoch and is shown in the device's
                    // time zone; for example, 86400000 is one day after the epoch.
                    String dateString = filesCursor.getString(9);
                    DateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
                    long dateLong = Long.parseLong(dateString);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(dateLong);
                    Date file_date = calendar.getTime();
                    date = "" + sdf.format(file_date);
                    try {
                        // Dimensions depend on the MIME prefix, in either letter case. Audio gets
                        // "N/A", video is measured by a MediaPlayer, and images are measured by
                        // decoding.
                        if (filesCursor.getString(6).startsWith("Aud") || filesCursor.getString(6).startsWith("aud")) {
                            dims = "N/A";
                        } else if (filesCursor.getString(6).startsWith("vid") || filesCursor.getString(6).startsWith("Vid")) {
                            // The player is prepared synchronously only to read the video width
                            // and height. If preparing fails, dims stays null.
                            MediaPlayer mp = new MediaPlayer();
                            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            try {
                                mp.setDataSource(file.getPath());
                                mp.prepare();
                                dims = mp.getVideoWidth() + " X " + mp.getVideoHeight();
                            } catch (Exception e) {
                            }
                        } else if (filesCursor.getString(6).startsWith("Ima") || filesCursor.getString(6).startsWith("ima")) {
                            // Reads the whole file into memory so the marker at offset 0 can be
                            // compared and the payload after it decoded.
                            try {
                                String filePath = file.getPath();
                                int BUFFER_SIZE = 1024;
                                FileInputStream fis = new FileInputStream(new File(filePath));
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                byte[] byteChunk = new byte[BUFFER_SIZE];
                                int n;
                                while ((n = fis.read(byteChunk)) != -1) {
                                    stream.write(byteChunk, 0, n);
                                }
                                byte[] imagePageBytes = stream.toByteArray();
                                isvalid = new VaultFileHelper().matchesHeader(imagePageBytes, 0, headerBytes);
                                // Copies from the marker's length to the end of the file, which is
                                // the payload after the marker. For example, a 64-byte marker and
                                // a 10,064-byte file give 10,000 bytes. A file shorter than the
                                // marker makes the copy throw, and the catch below handles it.
                                byte[] imageBytes = Arrays.copyOfRange(imagePageBytes, headerBytes.length, headerBytes.length + (imagePageBytes.length - headerBytes.length));
                                fis.close();
                                if (isvalid) {
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                                    dims = bitmap.getWidth() + " x " + bitmap.getHeight();
                                } else {
                                    dims = getString(R.string.loading);
                                    InputStream in = new FileInputStream(file.getPath());
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inSampleSize = 6;
                                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                                    Bitmap dummy = BitmapFactory.decodeStream(in, null, options);
                                    in.close();
                                    imageWidth = dummy.getWidth();
                                    imageHeight = dummy.getHeight();
                                    dims = imageWidth * 6 + " x " + imageHeight * 6;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    filesCursor.close();
                    db.close();
                }
                return null;
            }
        }.execute();
    }

    /**
     * A RuntimeException thrown anywhere in touch dispatch is logged and the event is reported as
     * consumed. The exception does not propagate out of the activity.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        try {
            handled = super.dispatchTouchEvent(ev);
        } catch (RuntimeException e) {
            e.printStackTrace();
            handled = true;
        }
        return handled;
    }

    /**
     * Soft delete. It sets the recycle flag and deletion time on the row for this folder and path,
     * refreshes the folder's file count, and replaces the folder cover if no live row still uses
     * this path.
     */
    public void moveToRecycle(String path, String foldergroup) {
        SQLiteDatabase db12 = VaultFileHelper.openDatabaseOrRestart(Preview.this, getApplicationContext());
        ContentValues cv1 = new ContentValues();
        cv1.put(VaultFileHelper.columnRecycle, "1");
        cv1.put(VaultFileHelper.columnDeletedDate, System.currentTimeMillis() + "");
        db12.update(VaultFileHelper.getFilesTable(), cv1, VaultFileHelper.columnFolderGroup + " = ?" + "AND encryptpath = ?", new String[]{foldergroup, path});
        cv1.clear();
        // Clears the gallery's initialized flag after the row changes.
        SubGallery_new.instance.initialized = false;
        // Counts the folder's rows that are still live and writes that count to the folder table.
        // For example, 8 live files with one recycled gives "7".
        Cursor cursor = db12.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where foldergroup= ? and recycle='0'" + "    ", new String[]{foldergroup});
        cv1.put(VaultFileHelper.columnFileCount, cursor.getCount() + "");
        db12.update(VaultFileHelper.getFakePingTable(), cv1, VaultFileHelper.columnFolderName + " = ?", new String[]{foldergroup});
        cv1.clear();
        cursor.close();
        // This check has no folder filter, so the cover is replaced only when no folder still has
        // a live row with this path. The loop keeps the last live row of the folder. With rows A,
        // B and C the cover becomes C; with none left it becomes empty strings.
        Cursor cursor2 = db12.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where " + "encryptpath = ? and recycle='0'  ", new String[]{path});
        if (cursor2.getCount() == 0) {
            String thumbnailpath = "";
            String thumbnailType = "";
            Cursor cursor3 = db12.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where foldergroup= ? and recycle='0'", new String[]{foldergroup});
            while (cursor3.moveToNext()) {
                thumbnailpath = cursor3.getString(4);
                thumbnailType = cursor3.getString(6);
            }
            cursor3.close();
            ContentValues cv = new ContentValues();
            cv.put(VaultFileHelper.columnThumbPath, thumbnailpath);
            cv.put(VaultFileHelper.columnThumbType, thumbnailType);
            cv.put(VaultFileHelper.columnOptions, "1");
            db12.update(VaultFileHelper.getFakePingTable(), cv, VaultFileHelper.columnFolderName + " =  ?", new String[]{foldergroup});
            cv.clear();
            cursor2.close();
        } else {
            cursor2.close();
        }
        db12.close();
    }

    /**
     * Editing is allowed only for the ".lp" and ".lj" extensions. prepareEditFile runs before the
     * size check. Files of 10,000,000 bytes or more show a hint instead of opening CropActivity.
     */
    public void edititem(View v) {
        String mime = filePaths.get(pager.getCurrentItem());
        if (mime.endsWith(".lp") || mime.endsWith(".lj") || mime.endsWith(".lj")) {
            VaultFileHelper.prepareEditFile(getApplicationContext(), filePaths.get(pager.getCurrentItem()));
            File idir = new File(getFilesDir() + "/" + VaultFileHelper.encDirName + "/edit");
            editFile = new File(filePaths.get(pager.getCurrentItem()));
            cropFile = new File(filePaths.get(pager.getCurrentItem()));
            if (cropFile.length() < 10000000) {
                Intent i = new Intent(this, CropActivity.class).putExtra("foldername", folderName).putExtra("uri", filePaths.get(pager.getCurrentItem()));
                startActivity(i);
            } else {
                new ToastHelper().show(getString(R.string.edit_image_hint), Preview.this);
            }
        } else {
            new ToastHelper().show("" + getString(R.string.edit_deny), Preview.this);
        }
    }

    /**
     * Recycles the current row, then removes the same index from filePaths, fileFlags and
     * rotations. An emptied list leaves the activity. Otherwise the adapter is rebuilt, because a
     * PagerAdapter's default getItemPosition keeps existing pages in place. The same position is
     * then reselected, or the new last item. For example, with 5 files, deleting index 4 selects
     * index 3, while deleting index 2 stays on 2 and shows the next file.
     */
    public void deleteCurrentItem() {
        try {
            int position = pager.getCurrentItem();
            moveToRecycle(filePaths.get(position), folderName);
            filePaths.remove(pager.getCurrentItem());
            fileFlags.remove(pager.getCurrentItem());
            rotations.remove(pager.getCurrentItem());
            if (filePaths.size() == 0) {
                pagerAdapter.notifyDataSetChanged();
                onBackPressed();
            } else {
                pagerAdapter.notifyDataSetChanged();
                pagerAdapter = new PreviewPagerAdapter(filePaths, Preview.this);
                pager.setAdapter(pagerAdapter);
                if (position != filePaths.size()) {
                    pager.setCurrentItem(position);
                } else {
                    pager.setCurrentItem(filePaths.size() - 1);
                }
            }
        } catch (Exception e) {
            Toast.makeText(Preview.this, getString(R.string.try_after), Toast.LENGTH_SHORT).show();
        }
    }

    // Drops the "-1" suffix from the stored encrypted name and renames the file on disk to match.
    public void restoreFileName() {
        try {
            final int position = pager.getCurrentItem();
            String fileName = "";
            SQLiteDatabase db = VaultFileHelper.openDatabaseOrRestart(Preview.this, getApplicationContext());
            // Columns used below: 1 is the display name, 2 the encrypted name and 4 the stored
            // path.
            Cursor cursor = db.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where foldergroup= ? and encryptpath= ? ", new String[]{folderName, filePaths.get(position)});
            if (cursor.moveToNext()) {
                fileName = cursor.getString(1);
                try {
                    ContentValues values = new ContentValues();
                    String fName = cursor.getString(1);
                    // Cuts the encrypted name at the last "-1". For example, "abc-1" becomes "abc"
                    // and "/v/abc-1" becomes "/v/abc". A name without "-1" gives index -1, so
                    // substring throws and the failure toast is shown.
                    int index = cursor.getString(2).lastIndexOf("-1");
                    String name = cursor.getString(2).substring(0, index);
                    values.put("encryptname", name);
                    values.put("encryptpath", cursor.getString(4).replace(cursor.getString(2), name));
                    // The update finds the row by display name and folder, not by path.
                    db.update(VaultFileHelper.getFilesTable(), values, "name = ? and foldergroup= ? ", new String[]{fName, folderName});
                    pagerAdapter.notifyDataSetChanged();
                    pagerAdapter = new PreviewPagerAdapter(filePaths, getApplicationContext());
                    pager.setAdapter(pagerAdapter);
                    pager.setCurrentItem(position);
                    // The file on disk is renamed only after the database row and the pager have
                    // been updated, using the old column 4 path from the cursor.
                    File from = new File(cursor.getString(4));
                    from.renameTo(new File(cursor.getString(4).replace(cursor.getString(2), name)));
                } catch (Exception e) {
                    new ToastHelper().show(getString(R.string.failed), Preview.this);
                }
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Failed to rename the file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both buttons get null builder listeners and are wired after show() through getButton.
     * Tapping them runs only these handlers, and each handler dismisses the dialog itself.
     */
    public void showSlideshowDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.slide_show, null);
        builder.setView(dialogView);
        final TextView slidetime = dialogView.findViewById(R.id.slidetime);
        final TextView slideorder = dialogView.findViewById(R.id.slideorder);
        slidetime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSlideTimeMenu(slidetime);
            }
        });
        slideorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSlideOrderMenu(slideorder);
            }
        });
        TextView slideshow = new TextView(this);
        slideshow.setTextSize(20);
        slideshow.setText(getString(R.string.Slideshow));
        slideshow.setPadding(40, 20, 40, 20);
        slideshow.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        slideshow.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        builder.setCustomTitle(slideshow);
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.ok), null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(true);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        int color = Theme.getActionBarColor(Preview.this);
        System.out.println("Color-----" + color);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the toolbars and buttons and sets viewMode to "show", so the next tap on
                // an image restores them.
                dialog.dismiss();
                slideshowRunning = true;
                slideshowController.setButtonsVisible(false);
                ViewVisibility.hide(detailNumberLayout);
                ViewVisibility.hide(detailToolbarLayout);
                ViewVisibility.hide(backLayout);
                ViewVisibility.hide(menuDetailLayout);
                viewMode = "show";
                int DURATION = 0;
                // "10 seconds" is tested first because it also contains "1" and would otherwise
                // give 1000. For example, "1 seconds" gives 1000 and "5 seconds" gives 5000. A
                // title with no digit from 1 to 9 leaves the duration at 0.
                if (slideInterval.equals("10 seconds")) {
                    DURATION = 10000;
                } else if (slideInterval.contains("1")) {
                    DURATION = 1000;
                } else if (slideInterval.contains("2")) {
                    DURATION = 2000;
                } else if (slideInterval.contains("3")) {
                    DURATION = 3000;
                } else if (slideInterval.contains("4")) {
                    DURATION = 4000;
                } else if (slideInterval.contains("5")) {
                    DURATION = 5000;
                } else if (slideInterval.contains("6")) {
                    DURATION = 6000;
                } else if (slideInterval.contains("7")) {
                    DURATION = 7000;
                } else if (slideInterval.contains("8")) {
                    DURATION = 8000;
                } else if (slideInterval.contains("9")) {
                    DURATION = 9000;
                }
                final int finalDuration = DURATION;
                // The custom scroller is installed before the first advance. The screen is kept on
                // while the window shows. The countdown delays the first tick by one interval, and
                // its onTick does nothing.
                setPagerScroller();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                new CountDownTimer(finalDuration, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        try {
                            // A new Timer is needed because any earlier one may have been
                            // cancelled. The first advance runs 500 ms after the countdown ends,
                            // then once every interval.
                            slideTimer = new Timer();
                            slideTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Page changes are posted to the UI thread because the
                                            // pager must not be touched from the timer thread. The
                                            // wrap test runs before the shuffle test, so the last
                                            // file always leads to page 0 in either order. For
                                            // example, with 5 files, page 4 computes next = 5 and
                                            // jumps to 0. Shuffle picks uniformly from 0 to size
                                            // minus 1, and sequential order moves one page on.
                                            // Neither ever reaches the ad page at index size.
                                            int next = pager.getCurrentItem() + 1;
                                            if (next == filePaths.size()) {
                                                pager.setCurrentItem(0, true);
                                            } else if (sortOrder.equals("Shuffle")) {
                                                Random random = new Random();
                                                int randomI = random.nextInt(filePaths.size());
                                                pager.setCurrentItem(randomI, true);
                                            } else {
                                                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                                            }
                                        }
                                    });
                                }
                            }, 500, finalDuration);
                        } catch (Exception e) {
                        }
                    }
                }.start();
            }
        });

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Recomputes the cover of the current folder when no live row uses the given path. It chooses
     * the last live row of the folder as the cover, as moveToRecycle does, and sets the folder's
     * options column to "1".
     */
    public void updateFolderCover(String path) {
        SQLiteDatabase db1 = VaultFileHelper.openDatabaseOrRestart(Preview.this, getApplicationContext());
        Cursor cursor = db1.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where " + "encryptpath = ? and recycle='0'  ", new String[]{path});
        if (cursor.getCount() == 0) {
            String thumbnailpath = "";
            String thumbnailType = "";
            Cursor cursor3 = db1.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where foldergroup= ? and recycle='0'", new String[]{folderName});
            while (cursor3.moveToNext()) {
                thumbnailpath = cursor3.getString(4);
                thumbnailType = cursor3.getString(6);
            }
            cursor3.close();
            ContentValues cv2 = new ContentValues();
            cv2.put(VaultFileHelper.columnThumbPath, thumbnailpath);
            cv2.put(VaultFileHelper.columnThumbType, thumbnailType);
            cv2.put(VaultFileHelper.columnOptions, "1");
            db1.update(VaultFileHelper.getFakePingTable(), cv2, VaultFileHelper.columnFolderName + " = ?", new String[]{folderName});
            cv2.clear();
            cursor.close();
            db1.close();
        } else {
            cursor.close();
        }
    }

    @Override
    public void onBackPressed() {
        if (slideshowRunning) {
            slideTimer.cancel();
            slideshowRunning = false;
        } else {
            Intent intent = new Intent(getApplicationContext(), SubGallery_new.class);
            intent.putExtra("title", folderName);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Document);
        super.onCreate(savedInstanceState);
        // Fullscreen and the window theme are applied before setContentView, then language
        // preferences are loaded for the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        VaultFileHelper.applyWindowTheme(Preview.this, getDelegate());
        ConfigureApp app_lock = new ConfigureApp();
        String lang = ConfigureApp.language;
        VaultFileHelper.readLoadPref(getApplicationContext(), lang);
        setContentView(R.layout.subgallery_empty);
        try {
            // Finishes the gallery's live instance. onBackPressed starts a fresh one, and any
            // failure here is ignored.
            SubGallery_new.instance.finish();
        } catch (Exception e) {
        }
        try {
            getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        } catch (Exception e) {
        }
        counterText = findViewById(R.id.totalfiles);
        // Until the background task replaces it in onPostExecute, filePaths is the gallery's list.
        filePaths = SubGallery_new.filePaths3;
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                sdPrefs = getSharedPreferences("SD", 0);
                // Marker bytes that prefix files stored by the vault.
                try {
                    // The marker is the raw bytes of the enc_icon drawable, sized by available().
                    // If reading fails, headerBytes keeps whatever value it had before.
                    Uri uri1 = Uri.parse("android.resource://fv.foldervault.pro/drawable/enc_icon");
                    imageStream = Preview.this.getContentResolver().openInputStream(uri1);
                    headerBytes = new byte[imageStream.available()];
                    new DataInputStream(imageStream).readFully(headerBytes);
                    imageStream.close();
                } catch (Exception e) {
                }
                pager = findViewById(R.id.container);
                detailNumberLayout = findViewById(R.id.layout_detail_number);
                detailToolbarLayout = findViewById(R.id.layout_detail_toolbar);
                backLayout = findViewById(R.id.back);
                menuDetailLayout = findViewById(R.id.menudetail);
                popupButton = findViewById(R.id.popupbutton);
                shareButton = findViewById(R.id.button_detail_share);
                applyWallpaperButton = findViewById(R.id.button_detail_applyWallpaper);
                playButton = findViewById(R.id.button_detail_play);
                saveButton = findViewById(R.id.button_detail_save);
                rotateButton = findViewById(R.id.rotate);
                // Intent extras give the start position, the MIME type that drives filtering and
                // rendering, the folder name, and the incoming path used to find the start page.
                initialPosition = getIntent().getIntExtra(VaultFileHelper.columnPosition, 0);
                mimeType = getIntent().getStringExtra("mimetype");
                initialFilePath = getIntent().getStringExtra(VaultFileHelper.columnExtension);
                folderName = getIntent().getStringExtra(VaultFileHelper.columnFolderName);

                incomingPath = getIntent().getStringExtra("incomingpath");

                ArrayList<String> specifiedPaths = new ArrayList<>();
                ArrayList<String> extensions = new ArrayList<>();
                filteredPaths.clear();
                filePaths = new ArrayList<>();
                fileFlags = new ArrayList<>();
                ArrayList<String> mimetypes = new ArrayList<>();
                ArrayList<String> thumbPaths = new ArrayList<>();
                filePaths.clear();
                mimetypes.clear();
                thumbPaths.clear();
                fileFlags.clear();
                SQLiteDatabase db = VaultFileHelper.openDatabaseOrRestart(Preview.this, getApplicationContext());
                SharedPreferences customSortPrefs = getSharedPreferences("CustomSort", Context.MODE_PRIVATE);
                Cursor cursor;
                // The "CustomSort" preference "pos" selects the query; without a saved value it
                // defaults to 5. The values are 0 name A-Z, 1 name Z-A, 2 and 3 size ascending and
                // descending, 4 and 5 move date ascending and descending. "*1" makes SQLite
                // compare text values as numbers, so "900" sorts before "10000".
                if (customSortPrefs.getInt("pos", 5) == 0) {
                    cursor = db.rawQuery("SELECT * FROM " + VaultFileHelper.getFilesTable() + " WHERE foldergroup = ? and recycle= 0 ORDER BY name COLLATE NOCASE ASC ", new String[]{folderName});
                } else if (customSortPrefs.getInt("pos", 5) == 1) {
                    cursor = db.rawQuery("SELECT * FROM " + VaultFileHelper.getFilesTable() + " WHERE foldergroup = ? and recycle= 0 ORDER BY name COLLATE NOCASE DESC ", new String[]{folderName});
                } else if (customSortPrefs.getInt("pos", 5) == 2) {
                    cursor = db.rawQuery("SELECT * FROM " + VaultFileHelper.getFilesTable() + " WHERE foldergroup = ? and recycle= 0 ORDER BY (size)*1 ASC", new String[]{folderName});
                } else if (customSortPrefs.getInt("pos", 5) == 3) {
                    cursor = db.rawQuery("SELECT * FROM " + VaultFileHelper.getFilesTable() + " WHERE foldergroup = ? and recycle= 0 ORDER BY (size)*1 DESC", new String[]{folderName});
                } else if (customSortPrefs.getInt("pos", 5) == 4) {
                    cursor = db.rawQuery("SELECT * FROM " + VaultFileHelper.getFilesTable() + " WHERE foldergroup = ? and recycle= 0 ORDER BY (movedate)*1 ASC", new String[]{folderName});
                } else if (customSortPrefs.getInt("pos", 5) == 5) {
                    cursor = db.rawQuery("SELECT * FROM " + VaultFileHelper.getFilesTable() + " WHERE foldergroup = ? and recycle= 0 ORDER BY (movedate)*1 DESC", new String[]{folderName});
                } else {
                    cursor = null;
                }
                // For each row it keeps column 4 as the path and column 13 as the flag. A null or
                // empty column 6 or column 5 is reported to VaultFileHelper and stored as "null",
                // so the MIME and thumb lists keep one entry per row.
                while (cursor.moveToNext()) {
                    filePaths.add(cursor.getString(4));
                    fileFlags.add(cursor.getString(13));
                    try {
                        if (cursor.getString(6) == null || cursor.getString(6).isEmpty()) {
                            VaultFileHelper.markMimeUnknown(cursor.getString(4));
                            mimetypes.add("null");
                        } else {
                            mimetypes.add(cursor.getString(6));
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (cursor.getString(5) == null || cursor.getString(5).isEmpty()) {
                            VaultFileHelper.markFiletypeUnknown(cursor.getString(4));
                            thumbPaths.add("null");
                        } else {
                            thumbPaths.add(cursor.getString(5));
                        }
                    } catch (Exception e) {
                    }
                }
                cursor.close();
                db.close();
                rotations.clear();
                // A row is kept when its MIME type starts with the first three letters of the
                // intent's type. For example, "image/jpeg" keeps "image/png" and drops
                // "video/mp4". rotations gets a fresh 0 for each kept row.
                for (int i = 0; i < filePaths.size(); i++) {
                    if (mimetypes.get(i).startsWith(mimeType.substring(0, 3))) {
                        filteredPaths.add(filePaths.get(i));
                        secondaryPaths.add(thumbPaths.get(i));
                        rotations.add(0);
                        // Only paths not already present are seeded, so a rotation from an earlier
                        // opening is kept.
                        if (rotationByPath.get(filePaths.get(i)) == null) {
                            rotationByPath.put(filePaths.get(i), 0);
                        }

                    }
                }
                // indexOf gives -1 when the incoming path was filtered out or is absent, and
                // ViewPager clamps a negative index to the first page.
                startIndex = filteredPaths.indexOf(incomingPath);
                filePaths = filteredPaths;
                pagerAdapter = new PreviewPagerAdapter(filePaths, Preview.this);
                pager.setAdapter(pagerAdapter);
                pager.setCurrentItem(startIndex);
                // Page transitions use ZoomPageTransformer, drawn in reverse order as the first
                // argument requests.
                pager.setPageTransformer(true, new ZoomPageTransformer());
                pager.setClipToPadding(true);
                slideshowController = new SlideshowController(Preview.this, R.anim.show_action, R.anim.hidden_anim, 0, shareButton, applyWallpaperButton, playButton, saveButton, rotateButton);
                // The button order passed here is the set slideshowController shows or hides
                // together.
                counterText.setText(startIndex + "/" + filePaths.size());
                pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // Shows a 1-based counter, so position 0 of 12 reads "1/12". During a drag
                        // the position is the left-most visible page.
                        counterText.setText((position  + 1)  + "/" + filePaths.size());
                        currentPosition = position;
                        // Reaching the ad page, whose index equals the file count, hides every
                        // toolbar.
                        if (position == filePaths.size()) {
                            ViewVisibility.hide(detailNumberLayout);
                            ViewVisibility.hide(detailToolbarLayout);
                            ViewVisibility.hide(backLayout);
                            ViewVisibility.hide(menuDetailLayout);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        pageChangeCount++;
                    }
                });
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    progressDialog = new ProgressDialog(Preview.this);
                    progressDialog.setMessage("" + getString(R.string.please_wait));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                } catch (Exception e) {
                }
            }

            // Runs off the UI thread. It takes the first path returned by getSdCardPaths, and
            // treats an empty array, a null first entry or any exception as no card.
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String[] paths = StorageUtils.getSdCardPaths(getApplicationContext());
                    if (paths.length == 0) {
                        hasSdCard = false;
                        sdCardPath = "";
                    } else {
                        hasSdCard = true;
                        sdCardPath = paths[0];
                        if (sdCardPath == null) {
                            sdCardPath = "";
                            hasSdCard = false;
                        }
                    }
                } catch (Exception e) {
                    sdCardPath = "";
                    hasSdCard = false;
                }
                return null;
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes directly, without starting the gallery as onBackPressed does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Deletes every file in editDirPath each time the activity resumes, then cleans the temp
        // folder. A missing directory makes listFiles return null, and the catch absorbs the
        // resulting exception.
        try {
            File dli = new File(VaultFileHelper.editDirPath);
            File[] files = dli.listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        } catch (Exception e) {
        }
        VaultFileHelper.cleanTempFolder();
    }

    /**
     * Renames the display name only. The row's name and original path change to the new name, and
     * no file on disk is touched.
     */
    public void rename(View view) {
        try {
            final int position = pager.getCurrentItem();
            String fileName = "";
            View dialogView = getLayoutInflater().inflate(R.layout.alert_image_preview, null);
            final EditText foldername = dialogView.findViewById(R.id.txtrename);
            foldername.setSelection(0, foldername.length());
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            TextView textView = new TextView(getApplicationContext());
            builder.setView(dialogView);
            textView.setText(getString(R.string.rename));
            textView.setTextSize(20);
            textView.setPadding(40, 20, 40, 20);
            textView.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
            textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
            builder.setCustomTitle(textView);

            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.setPositiveButton(getString(R.string.ok), null);
            final AlertDialog dialog = builder.create();
            final SQLiteDatabase db = VaultFileHelper.openDatabaseOrRestart(Preview.this, getApplicationContext());
            // The row is found by folder and stored path; column 1 is the display name and column
            // 3 the original path.
            Cursor cursor = db.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where foldergroup= ? and encryptpath= ? ", new String[]{folderName, filePaths.get(position)});
            if (cursor.moveToNext()) {
                fileName = cursor.getString(1);
                try {
                    // The edit box shows the name without its extension, and the extension is kept
                    // for the new name. A name with no "." makes substring throw
                    // StringIndexOutOfBoundsException, which closes the dialog with the
                    // cant_rename toast.
                    foldername.setText(fileName.substring(0, fileName.lastIndexOf(".")));
                    fileExtension = fileName.substring(fileName.lastIndexOf("."));
                    this.fileName = cursor.getString(1);
                    originalPath = cursor.getString(3);
                    dialog.show();
                    int color = Theme.getActionBarColor(getApplicationContext());
                    System.out.println("Color-----" + color);
                    // Forces the keyboard open as soon as the dialog appears.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
                    // Set after show(), so failed validation only marks the field with an error
                    // and leaves the dialog open.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Checks for a duplicate by building the full candidate name. For
                                // example, input "b" with extension ".jpg" looks for "b.jpg" in
                                // the same folder, and exactly one match counts as taken.
                                Cursor ncursor = db.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where foldergroup= ? and name= ?" + "    ", new String[]{folderName, foldername.getText().toString().trim() + fileExtension});
                                if (ncursor.getCount() == 1) {
                                    foldername.setError("" + getString(R.string.name_exists));
                                } else {

                                    // Rejects names containing any of \ / : * ? ' " < > |.
                                    Pattern pattern = Pattern.compile("[\\\\/:*?'\"<>|]");
                                    Matcher matcher = pattern.matcher(foldername.getText().toString().trim());
                                    boolean matchFound = matcher.find();
                                    if (matchFound) {
                                        foldername.setError(getString(R.string.shouldnotcontain) + " \"[/:*?\\'\\\"<>|]\" ");
                                    } else {
                                        if (foldername.getText().toString().trim().equals("")) {
                                            foldername.setError("" + getString(R.string.renamedeny));
                                        } else {
                                            // Keeps the original directory and swaps the file
                                            // name. For example, "/sdcard/DCIM/a.jpg" with input
                                            // "b" becomes "/sdcard/DCIM/b.jpg". The row is matched
                                            // by the old display name held in this.fileName.
                                            String path = originalPath;
                                            String to = path.substring(0, path.lastIndexOf("/"));
                                            ContentValues values = new ContentValues();
                                            values.put("name", foldername.getText().toString() + fileExtension);
                                            values.put("path", to + "/" + foldername.getText().toString() + fileExtension);
                                            db.update(VaultFileHelper.getFilesTable(), values, "name = ? and foldergroup= ? ", new String[]{Preview.this.fileName, folderName});
                                            pagerAdapter.notifyDataSetChanged();

                                            // The adapter is rebuilt so the pages are created
                                            // again, and the same position is selected afterwards.
                                            pagerAdapter = new PreviewPagerAdapter(filePaths, getApplicationContext());
                                            pager.setAdapter(pagerAdapter);
                                            pager.setCurrentItem(position);
                                            new ToastHelper().show(getString(R.string.file_name_changed), Preview.this);
                                            dialog.dismiss();
                                            db.close();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                new StringBuilder().append("").append(e.toString());
                                Toast.makeText(getApplicationContext(), "Failed to rename the file", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } catch (StringIndexOutOfBoundsException e) {
                    dialog.dismiss();
                    new ToastHelper().show(getString(R.string.cant_rename), Preview.this);
                }
            }
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Failed to rename the file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rotates the current file's on-screen image by 90 degrees each call; nothing is written back
     * to the file. Once the stored angle reaches 360, the next call sets 90, so the angle runs 90,
     * 180, 270, 360, then 90 again.
     */
    public void rotatenow(View v) {
        int rotation = rotationByPath.get(filePaths.get(pager.getCurrentItem())) ;
        if (rotation == 360) {
            rotations.set(pager.getCurrentItem(), 90);
            rotationByPath.put(filePaths.get(pager.getCurrentItem()), 90);
        } else {
            rotations.set(pager.getCurrentItem(), rotations.get(pager.getCurrentItem()) + 90);
            rotationByPath.put(filePaths.get(pager.getCurrentItem()), rotationByPath.get(filePaths.get(pager.getCurrentItem())) + 90);
        }
        // The matrix uses the per-path angle from rotationByPath, not the rotations list.
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationByPath.get(filePaths.get(pager.getCurrentItem())));
        try {
            FileInputStream fis;
            fis = new FileInputStream(new File(filePaths.get(pager.getCurrentItem())));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int bufferSize = 1024;

            byte[] buffer = new byte[bufferSize];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            // As in the other readers, a file that starts with the marker is decoded from the
            // bytes after it and any other file is decoded whole. inSampleSize 2 halves each side
            // to save memory.
            byte[] imagePageBytes = baos.toByteArray();
            boolean isvalid = new VaultFileHelper().matchesHeader(imagePageBytes, 0, headerBytes);
            byte[] imageBytes = Arrays.copyOfRange(imagePageBytes, headerBytes.length, headerBytes.length + (imagePageBytes.length - headerBytes.length));
            fis.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            if (isvalid){
                rotatedBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length,options);
            } else {
                rotatedBitmap = BitmapFactory.decodeByteArray(imagePageBytes, 0, imagePageBytes.length, options);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The rotated bitmap goes into the view whose tag equals the current index;
        // instantiateItem sets each page's tag to its position.
        Bitmap rotated = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), matrix, false);
        ((SketchImageView) pager.findViewWithTag(pager.getCurrentItem())).setImageBitmap(rotated);
    }

    /**
     * Shares the current file as a plain copy. The background step copies the stored file to a
     * temp folder under its display name and removes the vault header from marked images. The UI
     * step then sends the copy's content URI to a chooser-less ACTION_SEND_MULTIPLE intent.
     */
    public void sharefiles(View view) {
        new AsyncTask<Void, Void, Void>() {
            private ProgressDialog progressDialog;
            ArrayList<Uri> uris = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(Preview.this);
                progressDialog.setMessage("" + getString(R.string.prep));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                final int position = pager.getCurrentItem();

                String path = null;
                SQLiteDatabase db = VaultFileHelper.openDatabaseOrRestart(Preview.this, getApplicationContext());
                Cursor cursor = db.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where encryptpath= ? and foldergroup= ?", new String[]{filePaths.get(position), folderName});
                if (cursor.moveToNext()) {
                    String name = cursor.getString(1);
                    String nameE = cursor.getString(2);
                    path = cursor.getString(4);
                    String mimetype = cursor.getString(6);
                    File checker1 = new File(path);
                    File source = new File(path);
                    File destination = new File(checker1.getParent(), name);
                    try {
                        if (source.exists()) {
                            // The copy goes to ".temp" on external storage under the display name,
                            // so the receiving app sees the original file name. The header is
                            // stripped only from the copy, so the vault file is untouched.
                            new File(Environment.getExternalStorageDirectory() + "/.temp/").mkdirs();
                            FileInputStream fis = new FileInputStream(source);
                            File outFile = new File(Environment.getExternalStorageDirectory() + "/.temp/" + name);
                            FileOutputStream fos = new FileOutputStream(outFile);
                            byte[] buf = new byte[1024];
                            int i;
                            while ((i = fis.read(buf)) != -1) {
                                fos.write(buf, 0, i);
                            }
                            fos.close();
                            fis.close();
                            // Only image rows whose encrypted name ends with encMarker have the
                            // header removed.
                            if (mimetype.startsWith("ima") && nameE.endsWith(VaultFileHelper.encMarker)) {
                                new VaultFileHelper().removeEncryptionHeader(getApplicationContext(), outFile, "", 1);
                            }
                            try {
                                // The URI uses the authority package name plus ".provider". If
                                // building it fails, nothing is added, and the intent is still
                                // sent with whatever the list holds.
                                uris.add(FileProvider.getUriForFile(getApplicationContext(),
                                        getPackageName() + ".provider", outFile));
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ToastHelper().show(getString(R.string.some_file_is_missing), Preview.this);
                            }
                        });
                    }
                }
                cursor.close();
                db.close();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                try {

                    progressDialog.dismiss();
                    // Replaces the process's VM policy with an empty one before the intent is
                    // launched.
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    shareIntent.setType("*/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(shareIntent);
                } catch (Exception e) {
                    new ToastHelper().show(getString(R.string.sorry_try_again) + "\n" + e.toString(), getApplicationContext());
                }
            }
        }.execute();
    }

    @SuppressLint("RestrictedApi")
    public void showpopup(android.view.View v) {
        PopupMenu popup = new PopupMenu(Preview.this, v);
        popupMenu = popup.getMenu();
        popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
        final MenuItem info = popupMenu.findItem(R.id.info);
        if (info != null) {
            tintMenuIcon(this, info, android.R.color.black);
        }
        final MenuItem rotate = popupMenu.findItem(R.id.rotate);
        if (rotate != null) {
            tintMenuIcon(this, rotate, android.R.color.black);
        }
        final MenuItem rename = popupMenu.findItem(R.id.rename);
        final MenuItem remove = popupMenu.findItem(R.id.remove);

        if (rename != null) {
            tintMenuIcon(this, rename, android.R.color.black);
        }
        if (remove != null) {
            tintMenuIcon(this, remove, android.R.color.black);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Items are told apart by comparing titles with string resources. "Zoom" is a
                // literal title, and every unmatched item falls through to the cloud-removal
                // branch.
                if (item.getTitle().equals(getString(R.string.vinfo))) {
                    detailsscreen(null);
                }
                else if (item.getTitle().equals(getString(R.string.vrotate))) {
                    rotatenow(null);
                } else if (item.getTitle().equals(getString(R.string.rename))) {
                    rename(null);
                } else if (item.getTitle().equals("Zoom")) {
                    new StringBuilder().append("").append(mimeType);
                    // Zoom is refused when the folder's MIME type starts with "video" or "Video".
                    // Otherwise customzoom opens with the current stored path.
                    if (mimeType.startsWith("video") || mimeType.startsWith("Video")) {
                        new ToastHelper().show("Not supported", getApplicationContext());
                    } else {
                        try {
                            int pos = pager.getCurrentItem();
                            Intent intent = new Intent(getApplicationContext(), customzoom.class)
                                    .putExtra("path", filePaths.get(pos));
                            startActivity(intent);
                        } catch (Exception e) {

                        }
                    }
                } else {
                    // A flag of "2" for the current page starts the Drive removal. Any other value
                    // only shows a toast, chosen by whether a Google account is signed in.
                    if (fileFlags.get(pager.getCurrentItem()).equals("2")) {
                        onHideNotified();
                    } else {
                        if (GoogleSignIn.getLastSignedInAccount(getApplicationContext()) == null) {
                            new ToastHelper().show(getString(R.string.connect_drive), getApplicationContext());
                        } else {
                            new ToastHelper().show("" + getString(R.string.not_found_in_cloud), getApplicationContext());
                        }
                    }
                }
                return true;
            }
        });
        // Makes the popup menu show the item icons.
        try {
            Field field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            ((MenuPopupHelper) field.get(popup)).setForceShowIcon(true);
        } catch (Exception ignored) {
        }
        popup.show();
    }

    /**
     * Asks where to unhide the current file. The first radio (deviceCheck) sits beside
     * unhideDirPath and the second (sdCheck) beside the file's original folder. The choice is
     * handed to StartDecryptListener when the positive button is pressed.
     */
    public void unlockfiles(View v) {
        int position = pager.getCurrentItem();
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.unlock_dialog, null);
        builderSingle.setView(dialogView);
        builderSingle.setCancelable(true);
        TextView textView = new TextView(this);
        textView.setTextSize(20);
        textView.setText(getString(R.string.unhide_to));
        textView.setPadding(40, 20, 40, 20);
        textView.setBackgroundColor(Theme.getActionBarColor(this));
        textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        builderSingle.setCustomTitle(textView);
        TextView changeStorage = dialogView.findViewById(R.id.textView4);
        TextView finalPath = dialogView.findViewById(R.id.textView6);
        final RadioButton deviceCheck = dialogView.findViewById(R.id.radioButton);
        final RadioButton sdCheck = dialogView.findViewById(R.id.radioButton2);
        RelativeLayout decryptFolder = dialogView.findViewById(R.id.linearLayout);
        RelativeLayout decryptSd = dialogView.findViewById(R.id.linearLayout2);
        LinearLayout mode = dialogView.findViewById(R.id.sdhead);
        mode.setVisibility(View.GONE);
        SharedPreferences grid = getSharedPreferences("Sort", 0);
        SharedPreferences.Editor editor = grid.edit();
        // Resets "unlockpos" in the "Sort" preferences to 0 every time the dialog opens, matching
        // the first radio being checked by default.
        editor.putInt("unlockpos", 0).apply();
        ConfigureApp app_lock = (ConfigureApp) getApplicationContext();
        deviceCheck.setChecked(true);
        String sloc = VaultFileHelper.unhideDirPath;
        changeStorage.setText(sloc);
        String currentPath = "";
        SQLiteDatabase db = VaultFileHelper.openDatabaseOrRestart(Preview.this, getApplicationContext());
        // Shows the parent folder of column 3, the original path; if several rows match, the last
        // one wins.
        Cursor cursor = db.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where foldergroup= ? and encryptpath= ?", new String[]{folderName, filePaths.get(position)});
        while (cursor.moveToNext()) {
            currentPath = new File(cursor.getString(3)).getParent();
        }
        cursor.close();
        finalPath.setText(currentPath);
        // The two radios are kept mutually exclusive by hand. A click on the first radio, on its
        // row or on its path text selects the first radio. A click on sdCheck, on its row or on
        // finalPath selects sdCheck.
        changeStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceCheck.isChecked()) {
                    deviceCheck.setChecked(true);
                    sdCheck.setChecked(false);
                } else {
                    sdCheck.setChecked(false);
                    deviceCheck.setChecked(true);

                }
            }
        });

        finalPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sdCheck.isChecked()) {
                    sdCheck.setChecked(true);
                    deviceCheck.setChecked(false);
                } else {
                    sdCheck.setChecked(true);
                    deviceCheck.setChecked(false);

                }
            }
        });
        decryptFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceCheck.isChecked()) {
                    deviceCheck.setChecked(true);
                    sdCheck.setChecked(false);
                } else {
                    sdCheck.setChecked(false);
                    deviceCheck.setChecked(true);

                }
            }
        });

        decryptSd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sdCheck.isChecked()) {
                    sdCheck.setChecked(true);
                    deviceCheck.setChecked(false);
                } else {
                    sdCheck.setChecked(true);
                    deviceCheck.setChecked(false);

                }
            }
        });


        deviceCheck.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click has already toggled the radio, so the two checks here settle
                        // both radios into opposite states.
                        if (deviceCheck.isChecked()) {
                            deviceCheck.setChecked(true);
                            sdCheck.setChecked(false);
                        }
                        if (!deviceCheck.isChecked()) {
                            sdCheck.setChecked(true);
                            deviceCheck.setChecked(false);

                        }
                    }
                });
        sdCheck.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sdCheck.isChecked()) {
                            sdCheck.setChecked(true);
                            deviceCheck.setChecked(false);
                        }
                        if (!sdCheck.isChecked()) {
                            deviceCheck.setChecked(true);
                            sdCheck.setChecked(false);
                        }
                    }
                });
        final AlertDialog dialog = builderSingle.create();
        // The window is sized to match its parent and centred.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(true);
        builderSingle.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                });
        // The listener receives the first radio, the still-open database, the page index and the
        // dialog.
        builderSingle.setPositiveButton(getString(R.string.unhide), new StartDecryptListener(Preview.this, deviceCheck, db, position, dialog));
        builderSingle.show();
    }

    // "Remove from cloud" on a synced file: deletes its Drive copy (named like the vault file) and queues it again, as SubGallery_new does
    private void onHideNotified() {
        final int position = pager.getCurrentItem();
        final String path = filePaths.get(position);
        new AsyncTask<Void, Void, Boolean>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(Preview.this);
                progressDialog.setMessage(getString(R.string.remo_file));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    // Builds a Drive client for the last signed-in account and lists the Drive
                    // files that share the stored file's name.
                    Drive drive = googleSync.driveService(getApplicationContext(), GoogleSignIn.getLastSignedInAccount(getApplicationContext()));
                    FileList list = googleSync.driveCopies(drive, new File(path).getName());
                    // Deletes every Drive file returned for that name, not only the first.
                    for (int i = 0; i < list.getFiles().size(); i++) {
                        drive.files().delete(list.getFiles().get(i).getId()).execute();
                    }
                    // Sets ISDIN to 1 for every row with this stored path, in any folder. This
                    // uses openDatabase rather than the variant that takes the activity.
                    SQLiteDatabase db = VaultFileHelper.openDatabase();
                    ContentValues values = new ContentValues();
                    values.put("ISDIN", 1);
                    db.update(VaultFileHelper.getFilesTable(), values, "encryptpath = ?", new String[]{path});
                    db.close();
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean removed) {
                progressDialog.dismiss();
                if (removed) {
                    // On success the in-memory flag becomes "1", so the next use of this menu item
                    // shows the toast branch instead of starting a removal.
                    fileFlags.set(position, "1");
                }
                new ToastHelper().show(getString(removed ? R.string.removee : R.string.drive_error), Preview.this);
            }
        }.execute();
    }

    /**
     * Builds one page per entry in filePaths plus a trailing native ad page. Pages are
     * RelativeLayout roots; each file page is tagged with its position and starts the media
     * rendering suited to the activity's MIME type.
     */
    public class PreviewPagerAdapter extends PagerAdapter {
        Context context;
        ViewPager pager;
        int position;
        TextView counterView;
        String currentPath;

        /**
         * Construction has a side effect: it selects the intent's start position on the activity's
         * pager. Callers that set the adapter later call setCurrentItem again to override it.
         */
        public PreviewPagerAdapter(ArrayList<String> uuid, Context context) {
            this.context = context;
            Preview.this.pager.setCurrentItem(getIntent().getIntExtra(VaultFileHelper.columnPosition, 0));
            this.position = getIntent().getIntExtra(VaultFileHelper.columnPosition, 0);
            this.pager = Preview.this.pager;
            this.counterView = Preview.this.counterText;
        }

        /**
         * Called on a tap on an image. It stops any slideshow and restores the transformer, then
         * hides the toolbars and enters immersive fullscreen, or shows them and keeps only the
         * layout flags, as viewMode directs.
         */
        private void toggleSystemUi() {
            pager.setPageTransformer(true, new ZoomPageTransformer());
            if (slideshowRunning) {
                slideTimer.cancel();
                slideshowRunning = false;
            }
            if (viewMode.equals("hide")) {
                slideshowController.setButtonsVisible(false);
                ViewVisibility.hide(detailNumberLayout);
                ViewVisibility.hide(detailToolbarLayout);
                ViewVisibility.hide(backLayout);
                ViewVisibility.hide(menuDetailLayout);
                viewMode = "show";
                try {
                    Preview.this.getWindow().getDecorView().setSystemUiVisibility(
                            (View.SYSTEM_UI_FLAG_IMMERSIVE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
                } catch (Exception e) {

                }
            } else {
                slideshowController.setButtonsVisible(true);
                ViewVisibility.show(detailNumberLayout);
                ViewVisibility.show(detailToolbarLayout);
                ViewVisibility.show(backLayout);
                ViewVisibility.show(menuDetailLayout);
                Preview.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                viewMode = "hide";
            }
        }

        /**
         * One page more than there are files. For example, 12 files give 13 pages, and index 12 is
         * the ad page.
         */
        @Override
        public int getCount() {
            return filePaths.size() + 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Both page layouts must have a RelativeLayout root, because this cast and
            // destroyItem's cast rely on it.
            return view == ((RelativeLayout) object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final View view;
            // The last page hides all toolbars and goes immersive. Its text button returns to page
            // 0 and its image button acts like back. A fresh native ad is requested every time
            // this page is created.
            if (position == filePaths.size()) {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                view = layoutInflater.inflate(R.layout.native_ad_head_full, container, false);
                ViewVisibility.hide(detailNumberLayout);
                ViewVisibility.hide(detailToolbarLayout);
                ViewVisibility.hide(backLayout);
                ViewVisibility.hide(menuDetailLayout);
                try {
                    Preview.this.getWindow().getDecorView().setSystemUiVisibility(
                            (View.SYSTEM_UI_FLAG_IMMERSIVE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
                } catch (Exception e) {

                }
                final NativeAdLayout adContainer = view.findViewById(R.id.native_ad_container);
                TextView back = view.findViewById(R.id.backtofirst);
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pager.setCurrentItem(0);
                    }
                });
                ImageView image = view.findViewById(R.id.backpress);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                final NativeAd nativeAd = new NativeAd(context,VaultFileHelper.spareText1);
                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        new StringBuilder().append("").append(adError.getErrorMessage());
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Ignores load callbacks for any ad other than the one created for this
                        // page.
                        if (nativeAd == null || nativeAd != ad) {
                            return;
                        }
                        NativeAdViewAttributes attributes = new NativeAdViewAttributes()
                                .setBackgroundColor(Color.BLACK)
                                .setTitleTextColor(Color.WHITE)
                                .setDescriptionTextColor(Color.LTGRAY)
                                .setButtonColor(Color.WHITE)
                                .setButtonTextColor(Color.BLACK);
                        View adView = NativeAdView.render(context, nativeAd, attributes);
                        // The rendered ad is added to the container at full width and a fixed
                        // height of 800 pixels.
                        adContainer.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 800));
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };
                NativeAd.NativeLoadAdConfig loadAdConfig = nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build();
                nativeAd.loadAd(loadAdConfig);
                Objects.requireNonNull(container).addView(view);
                return view;
            } else {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                view = layoutInflater.inflate(R.layout.preview, container, false);

                // Assigns the shared static views for this page; see the notes on their fields.
                imagePreview = view.findViewById(R.id.imagepreview);
                final ImageView video = (ImageView) view.findViewById(R.id.videoicon);
                loadingImage = view.findViewById(R.id.loadid);
                currentPath = filePaths.get(position);
                // The play icon hides the toolbars and opens PlayerActivity with the full list,
                // this page's position, the adapter's currentPath and the folder.
                video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        slideshowController.setButtonsVisible(false);
                        ViewVisibility.hide(detailNumberLayout);
                        ViewVisibility.hide(detailToolbarLayout);
                        ViewVisibility.hide(backLayout);
                        ViewVisibility.hide(menuDetailLayout);
                        viewMode = "show";
                        Intent i = new Intent(context, PlayerActivity.class);
                        i.putExtra(VaultFileHelper.columnAllPaths, filePaths);
                        i.putExtra(VaultFileHelper.columnPosition, position);
                        i.putExtra("Filepath", currentPath);
                        i.putExtra("Foldername", folderName);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                });
                // A null path finishes the activity, but this call still goes on to build the
                // page.
                if (currentPath == null) {
                    Preview.this.finish();
                }
                try {
                    if (new File(currentPath).exists()) {
                        // Names ending in ".lg" are shown by Sketch with GIF decoding enabled,
                        // whatever the MIME type.
                        if (new File(currentPath).getName().endsWith(".lg")) {
                            imagePreview.getOptions().setDecodeGifImage(true);
                            imagePreview.setZoomEnabled(true);
                            imagePreview.displayImage(currentPath);
                            imagePreview.setTag(position);
                        } else if (mimeType.startsWith("ima")) {
                            loadingImage.setVisibility(View.VISIBLE);
                            File funnypath = new File(currentPath);
                            String name = funnypath.getName().substring(0, funnypath.getName().lastIndexOf("."));
                            // The name is checked without its extension. A name ending in
                            // encMarker is loaded asynchronously so the marker can be stripped;
                            // other images load straight from the path through Glide.
                            if (name.endsWith(VaultFileHelper.encMarker)) {
                                loadImageAsync(currentPath, context, imagePreview, "ima", loadingImage, mimeType);
                            } else {
                                loadingImage.setVisibility(View.GONE);
                                Glide.with(context).load("" + currentPath).placeholder(R.drawable.default_image).into(imagePreview);
                            }
                            imagePreview.setZoomEnabled(true);
                            // Starts the image at the zoomer's full-zoom scale.
                            imagePreview.getZoomer().zoom(imagePreview.getZoomer().getFullZoomScale(), true);
                            imagePreview.setZoomEnabled(true);
                            imagePreview.setTag(position);
                            SharedPreferences transparent = context.getSharedPreferences("TRANS", 0);
                            String texture = transparent.getString("status", "");
                            // When the "TRANS" preference "status" is "yes", Sketch uses a fade-in
                            // display, skips the memory cache and prefers quality.
                            if (texture.equals("yes")) {
                                me.panpf.sketch.request.DisplayOptions josnOptions = imagePreview.getOptions();
                                josnOptions.setDisplayer(new me.panpf.sketch.display.FadeInImageDisplayer());
                                josnOptions.setCacheInMemoryDisabled(true);
                                josnOptions.setInPreferQualityOverSpeed(true);
                            }

                        } else if (mimeType.startsWith("vid")) {
                            video.setVisibility(View.VISIBLE);
                            Glide.with(context).asDrawable().load(Uri.fromFile((new File(currentPath)))).error(R.drawable.tt_video).placeholder(R.drawable.default_image).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(200)).into(imagePreview);
                            imagePreview.setZoomEnabled(false);
                            imagePreview.setTag(position);
                        } else if (mimeType.startsWith("audio")) {
                            video.setVisibility(View.VISIBLE);
                            imagePreview.setImageResource(R.drawable.tt_audio);
                            imagePreview.setZoomEnabled(false);
                            imagePreview.setTag(position);
                        }
                    } else {
                        // A missing file shows a placeholder and disables the shared share, save
                        // and play buttons. These are static toolbar views, so the change applies
                        // to the whole screen, not just this page.
                        imagePreview.displayResourceImage(R.drawable.missing);
                        shareButton.setEnabled(false);
                        saveButton.setEnabled(false);
                        playButton.setEnabled(false);
                    }
                } catch (Exception e) {
                }
                // Any touch stops a running slideshow and restores the transformer. Returning
                // false lets the click and zoom handlers still receive the event.
                imagePreview.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        pager.setPageTransformer(true, new ZoomPageTransformer());
                        if (slideshowRunning) {
                            slideTimer.cancel();
                            slideshowRunning = false;
                        }
                        return false;
                    }
                });
                imagePreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSystemUi();
                    }
                });
                Objects.requireNonNull(container).addView(view);
                return view;
            }
        }

        /**
         * Reads the file off the UI thread and compares its start with headerBytes. It then either
         * hands the bytes after the marker to Glide or falls back to loading the path directly.
         */
        public void loadImageAsync(final String urlToImage, final Context ctx,
                                   final SketchImageView imageView, final String chosenMedia, final SketchImageView loadingImage, final String mimeType) {
            new AsyncTask<Void, Void, byte[]>() {

                byte[] imageBytes;
                InputStream inputStream = null;
                int status = 0;

                boolean isvalid = false;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Shows the default image with a fade in the loading view while the file is
                    // read.
                    Glide.with(ctx).asDrawable().load(R.drawable.default_image).transition(new GenericTransitionOptions<>().transition(R.anim.fade_anim)).into(loadingImage);
                }

                @Override
                protected byte[] doInBackground(Void... voids) {
                    try {
                        if (!new File(urlToImage).getPath().startsWith(new File(Environment.getExternalStorageDirectory().getPath()).toString())) {
                            inputStream = new FileInputStream(new File(urlToImage));
                        } else {
                            inputStream = new FileInputStream(new File(urlToImage));
                        }

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int bufferSize = 1024;

                        byte[] buffer = new byte[bufferSize];
                        int len;
                        while ((len = inputStream.read(buffer)) != -1) {
                            baos.write(buffer, 0, len);
                        }
                        // Same marker test and copy as the other readers. imageBytes always holds
                        // the data after the marker's length, even when the marker did not match.
                        byte[] imagePageBytes = baos.toByteArray();
                        isvalid = new VaultFileHelper().matchesHeader(imagePageBytes, 0, headerBytes);
                        imageBytes = Arrays.copyOfRange(imagePageBytes, headerBytes.length, headerBytes.length + (imagePageBytes.length - headerBytes.length));
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The result is delivered at least 200 ms after the read finishes.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return imageBytes;
                }

                @Override
                protected void onPostExecute(byte[] imageBytes) {
                    super.onPostExecute(imageBytes);

                    File checker = new File(urlToImage);
                    // Bytes are shown when the marker matched, when the file is at least
                    // maxEncryptSize, or when the name ends in ".lg". Any other file is loaded
                    // from its path, and restoreFileName is called afterwards.
                    if (isvalid || checker.length() >= VaultFileHelper.maxEncryptSize || checker.getName().endsWith(".lg")) {
                        if (status == 1) {
                            Glide.with(ctx).load(R.drawable.missing).into(imageView);
                            if (new File(urlToImage).exists()) {
                                new ToastHelper().show(getString(R.string.enable_per), ctx);
                            }
                        } else {
                            // Logs the length of the byte array about to be displayed.
                            new ConfigureApp().logMessage("Got byte array here:", "yes " + imageBytes.length);
                            SharedPreferences transparent = ctx.getSharedPreferences("TRANS", 0);
                            String texture = transparent.getString("status", "");
                            boolean trans = false;
                            if (texture.equals("yes")) {
                                trans = true;
                            }
                            try {
                                if (trans) {
                                    // A MIME type ending in "/gif" or "/GIF" is decoded as an
                                    // animated GIF. For other images the transparency preference
                                    // only decides whether Glide plays the fade transition.
                                    if (mimeType.endsWith("/gif") || mimeType.endsWith("/GIF")) {
                                        Glide.with(ctx).asGif().load(imageBytes).into(imageView);
                                        loadingImage.setVisibility(View.GONE);
                                    } else {
                                        Glide.with(ctx).asDrawable().load(imageBytes).into(imageView);
                                        loadingImage.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (mimeType.endsWith("/gif") || mimeType.endsWith("/GIF")) {
                                        Glide.with(ctx).asGif().load(imageBytes).into(imageView);
                                        loadingImage.setVisibility(View.GONE);
                                    } else {
                                        Glide.with(ctx).asDrawable().load(imageBytes).transition(new GenericTransitionOptions<>().transition(R.anim.fade_anim)).into(imageView);
                                        loadingImage.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // The loading view is shown and then hidden around restoreFileName, which
                        // renames the stored file to drop its "-1" suffix.
                        Glide.with(ctx).load(urlToImage).into(imageView);
                        loadingImage.setVisibility(View.VISIBLE);
                        restoreFileName();
                        loadingImage.setVisibility(View.GONE);
                    }
                }
            }.execute();
        }

    }
}
