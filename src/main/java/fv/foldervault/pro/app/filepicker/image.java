/*
 * Lists the device's image folders (MediaStore buckets) in a grid so the user can pick one, and
 * can filter them to all storage, phone storage only or SD card only. LoadImagesTask runs the
 * MediaStore query off the main thread and fills five parallel lists: bucket name, newest image
 * path, bucket id, image count and an on-SD-card flag. Its onPostExecute hands those lists to
 * BucketListAdapter. The menu items start a new task with the chosen mode and move the mark in the
 * menu titles to the active filter. The loading flag keeps a second filtered load from starting
 * while one is running.
 */
package fv.foldervault.pro.app.filepicker;

import app.gallery.DeviceVersion;
import app.vaultio.StorageUtils;
import app.vaultio.VaultFileHelper;
import app.adapters.BucketListAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.theming.Theme;

import java.io.File;
import java.util.ArrayList;

public class image extends AppCompatActivity {
    /**
     * Set to the running activity in onCreate and cleared in onDestroy, so other classes can reach
     * the current picker through this static field.
     */
    public static Activity currentActivity;

    GridView gridView;

    Uri imagesUri;

    Cursor imageCursor;

    String selection;

    String[] selectionArgs;

    FrameLayout emptyFrame;

    Menu optionsMenu;

    /**
     * True from task construction until onPostExecute finishes. The menu filter items check it so
     * that only one filtered load runs at a time.
     */
    private boolean loading = false;

    /**
     * Filled from the first storage root that StorageUtils returns. Modes 1 and 2 and the on-SD
     * flag test image paths against this value by substring.
     */
    String sdCardPath = "";

    boolean hasSdCard = false;

    String[] storagePaths = new String[0];
    private AdView adView;
    /**
     * These five lists are rebuilt by every LoadImagesTask and kept index-aligned. Entry i of each
     * list describes the same bucket.
     */
    private ArrayList<String> bucketNames;
    private ArrayList<String> imagePaths;
    private ArrayList<String> imageCounts;
    private ArrayList<String> bucketIds;
    private ArrayList<String> onSdCard;

    /**
     * mode selects the filter. count holds the total number of image rows that the main query
     * returned.
     */
    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        // 0 = all storage, 1 = phone storage only, 2 = SD card only
        int mode = 0;

        Context context;
        int count;

        /**
         * Replaces all five lists with new empty ones before the task runs, so a reload never adds
         * to the previous result.
         */
        public LoadImagesTask(Context context, int mode) {
            image.this.loading = true;
            this.context = context;
            this.mode = mode;
            image.this.bucketNames = new ArrayList();
            image.this.imagePaths = new ArrayList();
            image.this.imageCounts = new ArrayList();
            image.this.bucketIds = new ArrayList();
            image.this.onSdCard = new ArrayList();
            image.this.bucketNames.clear();
            image.this.imagePaths.clear();
            image.this.imageCounts.clear();
            image.this.bucketIds.clear();
            image.this.onSdCard.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            image activity = image.this;
            activity.imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Asks the media scanner to scan the content URI string itself. Both callbacks are
            // empty, and the query below does not wait for the scan to finish.
            MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{String.valueOf(image.this.imagesUri)}, new String[]{"*/*", "*/*"}, new MediaScannerConnection.MediaScannerConnectionClient() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }

                @Override
                public void onMediaScannerConnected() {
                }
            });
            // Holds the column names bucket_display_name, _data and bucket_id. The same projection
            // is reused for the count query of each bucket.
            String[] projection = {"bucket_display_name", "_data", "bucket_id"};
            image.this.imageCursor = this.context.getContentResolver().query(image.this.imagesUri, projection, null, null, "date_modified DESC");
            try {
                this.count = image.this.imageCursor.getCount();
                image activity2 = image.this;
                if (activity2.imageCursor == null) {
                    return null;
                }
                // An empty array means no SD card. Otherwise only element 0 is used as the card's
                // path.
                String[] storageDirectories = StorageUtils.getSdCardPaths(activity2.getApplicationContext());
                if (storageDirectories.length == 0) {
                    image.this.hasSdCard = false;
                } else {
                    image.this.hasSdCard = true;
                    image.this.sdCardPath = storageDirectories[0];
                }
                // One entry per bucket: its newest image, its image count and whether it lies on the SD card
                while (image.this.imageCursor.moveToNext()) {
                    try {
                        String bucket = image.this.imageCursor.getString(image.this.imageCursor.getColumnIndex(projection[0]));
                        String data = image.this.imageCursor.getString(image.this.imageCursor.getColumnIndex(projection[1]));
                        String bucketid = image.this.imageCursor.getString(image.this.imageCursor.getColumnIndex(projection[2]));
                        // bucketIds works as a set of seen buckets. A later row from the same
                        // bucket is skipped, so each bucket's newest image is kept.
                        if (!image.this.bucketIds.contains(bucketid)) {
                            int currentMode = this.mode;
                            if (currentMode == 2) {
                                // Mode 2 keeps a bucket only when an SD card was found and its
                                // path is not null or the literal string "null". The image path
                                // must also contain that card path, for example
                                // "/storage/1234-ABCD/DCIM/a.jpg" against "/storage/1234-ABCD".
                                if (image.this.hasSdCard && image.this.sdCardPath != null && !image.this.sdCardPath.equals("null") && new File(data).getPath().contains(image.this.sdCardPath)) {
                                    image.this.imagePaths.add(data);
                                    image.this.bucketNames.add(bucket);
                                    image.this.bucketIds.add(bucketid);
                                    image activity4 = image.this;
                                    activity4.selection = "bucket_id = ?";
                                    activity4.selectionArgs = new String[]{bucketid};
                                    // A second query for each new bucket counts all of its images
                                    // through the bucket_id selection. The count is stored as a
                                    // string, and the cursor is closed at once.
                                    Cursor picturecursor = this.context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, image.this.selection, image.this.selectionArgs, null);
                                    image.this.imageCounts.add("" + picturecursor.getCount());
                                    picturecursor.close();
                                    if (!image.this.hasSdCard) {
                                        image.this.onSdCard.add("no");
                                    } else {
                                        try {
                                            if (new File(data).getPath().contains(image.this.sdCardPath)) {
                                                image.this.onSdCard.add("yes");
                                            } else {
                                                image.this.onSdCard.add("no");
                                            }
                                        } catch (Exception e2) {
                                            image.this.onSdCard.add("no");
                                        }
                                    }
                                }
                            } else if (currentMode == 1) {
                                // Mode 1 keeps buckets whose path contains the primary external
                                // storage directory. new File(dir + "/").getPath() drops the
                                // trailing slash, so "/storage/emulated/0/DCIM/a.jpg" matches
                                // "/storage/emulated/0".
                                if (new File(data).getPath().contains(new File(Environment.getExternalStorageDirectory() + "/").getPath())) {
                                    image.this.imagePaths.add(data);
                                    image.this.bucketNames.add(bucket);
                                    image.this.bucketIds.add(bucketid);
                                    image activity5 = image.this;
                                    activity5.selection = "bucket_id = ?";
                                    activity5.selectionArgs = new String[]{bucketid};
                                    Cursor picturecursor2 = this.context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, image.this.selection, image.this.selectionArgs, null);
                                    image.this.imageCounts.add("" + picturecursor2.getCount());
                                    picturecursor2.close();
                                    if (!image.this.hasSdCard) {
                                        image.this.onSdCard.add("no");
                                    } else {
                                        try {
                                            if (new File(data).getPath().contains(image.this.sdCardPath)) {
                                                image.this.onSdCard.add("yes");
                                            } else {
                                                image.this.onSdCard.add("no");
                                            }
                                        } catch (Exception e3) {
                                            image.this.onSdCard.add("no");
                                        }
                                    }
                                }
                            } else {
                                // Mode 0 keeps every bucket. The on-SD flag is still worked out
                                // from sdCardPath.
                                image.this.imagePaths.add(data);
                                image.this.bucketNames.add(bucket);
                                image.this.bucketIds.add(bucketid);
                                image activity6 = image.this;
                                activity6.selection = "bucket_id = ?";
                                activity6.selectionArgs = new String[]{bucketid};
                                Cursor picturecursor3 = this.context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, image.this.selection, image.this.selectionArgs, null);
                                image.this.imageCounts.add("" + picturecursor3.getCount());
                                picturecursor3.close();
                                if (!image.this.hasSdCard) {
                                    image.this.onSdCard.add("no");
                                } else {
                                    try {
                                        if (new File(data).getPath().contains(image.this.sdCardPath)) {
                                            image.this.onSdCard.add("yes");
                                        } else {
                                            image.this.onSdCard.add("no");
                                        }
                                    } catch (Exception e4) {
                                        image.this.onSdCard.add("no");
                                    }
                                }
                            }
                        }
                    } catch (Exception e5) {
                    }
                }
                return null;
            } catch (Exception e6) {
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialog progressDialog = new ProgressDialog(this.context);
            this.progressDialog = progressDialog;
            progressDialog.setMessage(image.this.getString(R.string.prep));
            this.progressDialog.setCancelable(false);
            try {
                this.progressDialog.show();
            } catch (Exception e2) {
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // This first visibility choice uses the row count of the main cursor. The block
                // below overrides it using the bucket list, which can be empty even when images
                // exist in a filtered mode.
                if (image.this.imageCursor != null && image.this.imageCursor.getCount() == 0) {
                    image.this.emptyFrame.setVisibility(View.VISIBLE);
                } else {
                    image.this.emptyFrame.setVisibility(View.GONE);
                }
                image.this.imageCursor.close();
            } catch (Exception e2) {
            }
            try {
                // Pauses the main thread for one second before the dialog is dismissed.
                Thread.sleep(1000L);
            } catch (InterruptedException e3) {
                e3.printStackTrace();
            }
            try {
                this.progressDialog.dismiss();
            } catch (Exception e4) {
            }
            try {
                image.this.loading = false;
                if (image.this.bucketNames.size() == 0) {
                    image.this.emptyFrame.setVisibility(View.VISIBLE);
                    image.this.gridView.setVisibility(View.GONE);
                } else {
                    image.this.emptyFrame.setVisibility(View.GONE);
                    image.this.gridView.setVisibility(View.VISIBLE);
                }
                // The adapter is replaced only when buckets were found. With an empty result, the
                // old adapter stays set but the grid is hidden.
                if (image.this.imagePaths.size() != 0) {
                    BucketListAdapter bucketListAdapter = new BucketListAdapter(image.this, image.this.bucketNames, image.this.imagePaths, image.this.bucketIds, image.this.imageCounts, image.this.onSdCard);
                    image.this.gridView.setAdapter(bucketListAdapter);
                }
            } catch (Exception e5) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ConfigureApp();
        VaultFileHelper.readLoadPref(getApplicationContext(), ConfigureApp.language);
        currentActivity = this;
        setTheme(R.style.Theme_Document);
        // On devices that support system bar backgrounds, the window draws its own bar
        // backgrounds. Otherwise, where translucent bars are supported, the translucent theme
        // variant is applied.
        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            getWindow().addFlags(Integer.MIN_VALUE);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            setTheme(R.style.Theme_Document_Translucent);
        }
        VaultFileHelper.applyWindowTheme(this, getDelegate());
        setContentView(R.layout.image);
        // The banner is added to the layout even when no ad is loaded. Its placement id comes from
        // VaultFileHelper.spareText5.
        this.adView = new AdView(this, "" + VaultFileHelper.spareText5, AdSize.BANNER_320_50);
        ((LinearLayout) findViewById(R.id.banner_container)).addView(this.adView);
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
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
        // An ad is requested unless the decoded "ismobile" value in the inapp preferences equals
        // "yes". The listener callbacks do nothing.
        if (!DeviceVersion.decode(getSharedPreferences(getString(R.string.inapp), 0).getString("ismobile", "")).equals("yes")) {
            AdView adView = this.adView;
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
        }
        this.gridView = (GridView) findViewById(R.id.imagebuckets);
        this.emptyFrame = (FrameLayout) findViewById(R.id.imageframe);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        toolbar.setBackgroundColor(Theme.getActionBarColor(this));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.images));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        // Column count is the screen width in dp divided by 155, cut down to a whole number. For
        // example, 1080 px at density 3.0 is 360 dp, and 360 / 155 = 2.32, which gives 2 columns.
        float columns = (displayMetrics.widthPixels / displayMetrics.density) / 155.0f;
        this.gridView.setNumColumns((int) columns);
        // The first load uses mode 0, which matches the marked "all" title set in
        // onCreateOptionsMenu.
        new LoadImagesTask(this, 0).execute(new Void[0]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.phonesd, menu);
        this.optionsMenu = menu;
        menu.findItem(R.id.phonesd).setTitle(getString(R.string.all) + " " + VaultFileHelper.fromHtml("&#10004;"));
        return true;
    }

    @Override
    protected void onDestroy() {
        AdView adView = this.adView;
        if (adView != null) {
            adView.destroy();
        }
        if (currentActivity == this) {
            currentActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Reload uses mode 0 and, as the filter items do, starts only when no load is running.
            // It leaves the menu titles unchanged, so a mark on the phone or SD item stays after
            // reloading all buckets.
            case R.id.reload:
                if (!this.loading) {
                    new LoadImagesTask(this, 0).execute(new Void[0]);
                }
                return true;
            case R.id.sd:
                // A tap made while a load is running is consumed but does nothing. The titles are
                // left as they were.
                if (!this.loading) {
                    this.loading = true;
                    new LoadImagesTask(this, 2).execute(new Void[0]);
                    this.optionsMenu.findItem(R.id.phonesd).setTitle(getString(R.string.all));
                    this.optionsMenu.findItem(R.id.phone).setTitle(getString(R.string.phone));
                    this.optionsMenu.findItem(R.id.sd).setTitle(getString(R.string.sdcard) + " " + VaultFileHelper.fromHtml("&#10004;"));
                }
                return true;
            case R.id.phonesd:
                if (!this.loading) {
                    this.loading = true;
                    new LoadImagesTask(this, 0).execute(new Void[0]);
                    this.optionsMenu.findItem(R.id.phonesd).setTitle(getString(R.string.all) + " " + VaultFileHelper.fromHtml("&#10004;"));
                    this.optionsMenu.findItem(R.id.phone).setTitle(getString(R.string.phone));
                    this.optionsMenu.findItem(R.id.sd).setTitle(getString(R.string.sdcard));
                }
                return true;
            case R.id.phone:
                if (!this.loading) {
                    this.loading = true;
                    new LoadImagesTask(this, 1).execute(new Void[0]);
                    this.optionsMenu.findItem(R.id.phonesd).setTitle(getString(R.string.all));
                    this.optionsMenu.findItem(R.id.phone).setTitle(getString(R.string.phone) + " " + VaultFileHelper.fromHtml("&#10004;"));
                    this.optionsMenu.findItem(R.id.sd).setTitle(getString(R.string.sdcard));
                }
                return true;
            case android.R.id.home:
                // The toolbar home arrow acts the same as the back button.
                onBackPressed();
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
    }
}
