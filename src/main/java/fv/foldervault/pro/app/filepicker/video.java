/*
 * Lists the device's video folders (MediaStore buckets) in a grid, with menu items that limit the
 * list to all storage, phone storage or the first SD card path. onCreate sets up the theme, banner
 * ad, grid and toolbar, then starts a background load. The loader rebuilds five parallel lists
 * held in activity fields (paths, names, bucket ids, counts, SD flags) and, on the main thread,
 * hands them to ImageBucketAdapter. The loading flag stops a filter switch while a load runs. The
 * cursor field is opened in the background step and closed in onPostExecute, so those two steps
 * must run in that order.
 */
package fv.foldervault.pro.app.filepicker;

import app.adapters.ImageBucketAdapter;
import app.gallery.DeviceVersion;
import app.vaultio.StorageUtils;
import app.vaultio.VaultFileHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.StaleDataException;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.theming.Theme;

import java.io.File;
import java.util.ArrayList;

public class video extends AppCompatActivity {

    /**
     * Static reference to the latest instance, set in onCreate and cleared in onDestroy.
     */
    public static Activity currentActivity = null;
    private AdView av;

    /**
     * True from the start of a load until onPostExecute; the filter menu items do nothing while it
     * is set.
     */
    private boolean loading = false;

    private FrameLayout emptyView;
    String[] noSelectionArgs;
    /**
     * These five lists are index-aligned: entry i of each describes the same bucket, so every
     * branch that adds to one must add to all of them before the next row.
     */
    private ArrayList<String> bucketIds;
    private ArrayList<String> displayNames;
    private ArrayList<String> filePaths;
    private ArrayList<String> itemCounts;
    Uri videoUri;
    String[] selectionArgs;
    private ArrayList<String> sdFlags;
    GridView gridView;
    Cursor cursor;
    String selection;
    /**
     * First SD card path found by StorageUtils during a load; it stays empty, and hasStoragePath
     * stays false, when none is found.
     */
    String storagePath = "";
    boolean hasStoragePath = false;
    /**
     * Kept from onCreateOptionsMenu so item titles can be changed when the filter changes.
     */
    Menu menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String dividerText = "";
        ConfigureApp x = new ConfigureApp();

        VaultFileHelper.readLoadPref(getApplicationContext(),x.language);
        currentActivity = this;
        noSelectionArgs = new String[0];

        // The theme is set before setContentView so it applies to the inflated layout; the
        // translucent variant is used only when system-bar backgrounds are unsupported but
        // translucent bars are supported.
        this.setTheme(R.style.Theme_Document);
        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            this.setTheme(R.style.Theme_Document_Translucent);
        }
        VaultFileHelper.applyWindowTheme(this, getDelegate());

        setContentView(R.layout.video);
        // The banner id is built by joining an empty prefix with a VaultFileHelper value; the view
        // is added to the layout's banner container whether or not an ad is requested.
        av = new AdView(this, dividerText+VaultFileHelper.spareText7, com.facebook.ads.AdSize.BANNER_320_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(av);


        // Every callback is empty, so ad errors, loads and clicks have no effect on the screen.
        AdListener listener = new AdListener() {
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
        SharedPreferences inapps = getSharedPreferences(getString(R.string.inapp),0);
        String viewvl = inapps.getString("ismobile","");
        
        // The stored preference is passed through DeviceVersion.decode, and only a decoded value
        // equal to yes skips the ad request.
        String lop = DeviceVersion.decode(viewvl);
        if(!lop.equals("yes")) {
            av.loadAd(av.buildLoadAdConfig().withAdListener(listener).build());
        }

        gridView = (GridView) findViewById(R.id.imagebuckets);
        emptyView = (FrameLayout) findViewById(R.id.imageframe);


        // Column count is the screen width in dp divided by 155, truncated; for example, 1080 px
        // at density 3.0 is 360 dp, which gives 2 columns.
        DisplayMetrics outMetrics = getApplicationContext().getResources().getDisplayMetrics();
        float density = outMetrics.density;
        float dpWidth = outMetrics.widthPixels / density;
        int columns = (int) (dpWidth / 155);

        gridView.setNumColumns(columns);


        Toolbar toolbar = findViewById(R.id.toolbar1);
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        toolbar.setBackgroundColor(Theme.getActionBarColor(this));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
        setTitle(getString(R.string.videos));
        // The first load uses source mode 0, the same mode the All menu item starts, which matches
        // the marker onCreateOptionsMenu puts on All.
        new VideoLoader(this,0).execute(new Void[0]);


    }


    /**
     * Background loader: the constructor resets the shared lists on the calling thread,
     * doInBackground queries MediaStore and fills them, and onPostExecute sets visibility and
     * attaches the adapter. sourceMode 0 keeps every bucket, 1 keeps paths containing the external
     * storage path, and 2 keeps paths containing the first SD card path.
     */
    private class VideoLoader extends AsyncTask<Void, Void, Void> {
        Context context;

          int rowCount;
        int sourceMode = 0;
        ProgressDialog progressDialog;
        /**
         * Replaces all five shared lists with new empty ones and sets loading; the passed context
         * is not stored, and the application context is used instead.
         */
        public VideoLoader(Context c,int sourceMode) {

            loading = true;
            context = getApplicationContext();
            this.sourceMode = sourceMode;
            filePaths = new ArrayList<>();
            displayNames = new ArrayList<>();
            bucketIds = new ArrayList<>();
            itemCounts = new ArrayList<>();
            sdFlags = new ArrayList<>();
            filePaths.clear();
            displayNames.clear();
            bucketIds.clear();
            itemCounts.clear();
            sdFlags.clear();

        }



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog uses the application context and cannot be cancelled by the user; any
            // exception from show is caught, so the load still goes ahead without a dialog.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.prep));
            progressDialog.setCancelable(false);
            try {
                progressDialog.show();
            }catch (Exception e){

            }


        }

        @Override
        protected Void doInBackground(Void... arg0) {

            videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // The scan request is asynchronous and has empty callbacks; the query below does not
            // wait for it to finish.
            MediaScannerConnection.scanFile(
                    getApplicationContext(),
                    new String[]{String.valueOf(videoUri)},
                    new String[]{"*/*", "*/*"},
                    new MediaScannerConnection.MediaScannerConnectionClient() {
                        public void onMediaScannerConnected() {

                        }

                        public void onScanCompleted(String path, Uri uri) {

                        }
                    }
            );
            // Column order matters: projection[0], [1] and [2] are read by index below as bucket
            // name, file path and bucket id.
            String[] projection = {
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.Media.DATA


                    , MediaStore.Video.Media.BUCKET_ID

            };


            // Rows come newest first by modification date, so the first row seen for each bucket
            // is its most recently modified video, and that path becomes the bucket's entry in
            // filePaths.
            cursor = context.getContentResolver().query(videoUri, projection, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            try {

                if (cursor != null){
                    rowCount = cursor.getCount();

                    // Only the first SD card path is used; when there is none, every SD flag
                    // recorded below is no.
                    String[] stPaths = StorageUtils.getSdCardPaths(getApplicationContext());
                    if(stPaths.length == 0){
                        hasStoragePath = false;
                    }else{
                        hasStoragePath = true;
                        storagePath = stPaths[0];
                    }

                }else{

                    // A null cursor ends the load with the lists empty; onPostExecute then shows
                    // the empty view.
                    return null;
                }

            }catch (StaleDataException staleEx){
                return null;
            }

            try {
                while (cursor.moveToNext()) {

                    // Each row is handled in its own try, so a row whose columns cannot be read is
                    // dropped without ending the loop; the outer try ends the whole load on
                    // StaleDataException.
                    try {
                        String bucket = cursor.getString(cursor.getColumnIndex(projection[0]));
                        String fullPath = cursor.getString(cursor.getColumnIndex(projection[1]));
                        
                        String bucketId = cursor.getString(cursor.getColumnIndex(projection[2]));

                        // one entry per bucket
                        if (bucketIds.contains(bucketId))
                            continue;



                        // A bucket whose first row fails the mode's path test adds no id, so a
                        // later row of the same bucket is tested again and can still add the
                        // bucket.
                        if(sourceMode == 2){
                            if(hasStoragePath){
                                // The literal string null is rejected as well as a null reference.
                                if(storagePath != null && !storagePath.equals("null"))
                                {
                                    File f = new File(fullPath);

                                    // This is a substring test, not a prefix test: a path that
                                    // contains the SD path anywhere matches.
                                    if (f.getPath().contains(storagePath)) {
                                        filePaths.add(fullPath);
                                        displayNames.add(bucket);
                                        bucketIds.add(bucketId);
                                        selection = MediaStore.Video.Media.BUCKET_ID + " = ?";
                                        selectionArgs = new String[]{bucketId};
                                        // Counts every video in this bucket across the whole
                                        // collection, not only the rows that pass the storage
                                        // filter; a bucket holding 12 videos is stored as "12".
                                        Cursor countcursor = context.getContentResolver().query(videoUri, projection, selection, selectionArgs, null);
                                        int count = countcursor.getCount();
                                        itemCounts.add("" + count);
                                        countcursor.close();

                                        // The outer test already required the path to contain
                                        // storagePath, so this branch records yes.
                                        if (!hasStoragePath) {
                                            sdFlags.add("no");
                                        } else {
                                            try {
                                                File file = new File(fullPath);
                                                String ppp = file.getPath();
                                                if (ppp.contains(storagePath)) {
                                                    sdFlags.add("yes");
                                                } else {
                                                    sdFlags.add("no");
                                                }
                                            } catch (Exception e) {
                                                sdFlags.add("no");
                                            }

                                        }


                                    }




                                }
                            }


                        }else if(sourceMode == 1){

                            // Matches any path that contains the external storage directory path
                            // as a substring; the SD flag is still worked out separately below.
                            File phoneDir = new File(Environment.getExternalStorageDirectory() + "/");
                            File f = new File(fullPath);

                            if (f.getPath().contains(phoneDir.getPath())){
                                filePaths.add(fullPath);
                                displayNames.add(bucket);


                                bucketIds.add(bucketId);


                                selection = MediaStore.Video.Media.BUCKET_ID + " = ?";
                                selectionArgs = new String[]{bucketId};
                                // Same per-bucket count query as in the other modes; the count
                                // cursor is closed right after it is read.
                                Cursor countcursor = context.getContentResolver().query(videoUri, projection, selection, selectionArgs, null);


                                int count = countcursor.getCount();

                                itemCounts.add(""+count);
                                countcursor.close();

                                if(!hasStoragePath){
                                    sdFlags.add("no");
                                }else{
                                    try{
                                        File file = new File(fullPath);
                                        String ppp = file.getPath();
                                        if( ppp.contains(storagePath))
                                        {
                                            sdFlags.add("yes");
                                        }else{
                                            sdFlags.add("no");
                                        }

                                    }catch (Exception e){
                                        sdFlags.add("no");
                                    }

                                }





                            }
                        }else{

                            // Mode 0 has no path test, so the first (newest) row of every bucket
                            // is kept.
                            filePaths.add(fullPath);
                            displayNames.add(bucket);



                            bucketIds.add(bucketId);


                            selection = MediaStore.Video.Media.BUCKET_ID + " = ?";
                            selectionArgs = new String[]{bucketId};
                            Cursor countcursor = context.getContentResolver().query(videoUri, projection, selection, selectionArgs, null);


                            int count = countcursor.getCount();

                            itemCounts.add(""+count);
                            countcursor.close();

                            // The SD flag is yes when the path contains the first SD card path,
                            // and no otherwise or when building the File throws.
                            if(!hasStoragePath){
                                sdFlags.add("no");
                            }else{
                                try{
                                    File file = new File(fullPath);
                                    String ppp = file.getPath();
                                    if( ppp.contains(storagePath))
                                    {
                                        sdFlags.add("yes");
                                    }else{
                                        sdFlags.add("no");
                                    }

                                }catch (Exception e){
                                    sdFlags.add("no");
                                }

                            }





                        }
                    }catch (Exception e){
                        // skip entries that cannot be read
                    }


                }
            }catch (StaleDataException staleEx){
                // A stale cursor ends the load early; the lists keep the rows added before it, and
                // onPostExecute shows them.
                return null;
            }




            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

                    // The visibility chosen here from the cursor's row count is overridden below
                    // by the size of displayNames. Closing here releases the cursor that
                    // doInBackground left open; with a null cursor the close throws and the catch
                    // absorbs it.
                    try {
                        if (cursor != null) {
                            int count = cursor.getCount();
                            if (count == 0) {

                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }

                        cursor.close();

                    }catch(Exception e){

                    }
            try {

                // Holds the main thread for one second before the dialog is dismissed.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            try{

                progressDialog.dismiss();

            }catch (Exception e){

            }


            try {
                loading = false;
                // The empty view and the grid are shown one at a time, chosen by how many buckets
                // were kept.
                if (displayNames.size() == 0) {

                    emptyView.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                } else {


                    emptyView.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                }
// An empty result leaves any adapter from an earlier load on the grid, which is hidden above.
if(filePaths.size()==0)
{

}else{
    // The adapter receives the five parallel lists, so they must all be the same length here.
    ImageBucketAdapter adapter = new ImageBucketAdapter(video.this, displayNames, filePaths, bucketIds, itemCounts, sdFlags);

    gridView.setAdapter(adapter);
}







                // Second dismiss of the same dialog; any exception is ignored.
                progressDialog.dismiss();
            }catch(Exception e){

            }





        }



    }





    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.phonesd, menu);

        this.menu = menu;
        MenuItem n = menu.findItem(R.id.phonesd);
        n.setTitle(getString(R.string.all) + " "+VaultFileHelper.fromHtml("&#10004;") );
        return true;
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before the activity itself.
        if (av != null) {
            av.destroy();
        }
        if (currentActivity == this) {
            currentActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each filter item starts a loader with its mode (sd 2, phone 1, All 0) only when no load
        // is running. It then moves the fromHtml marker to its own title and clears it from the
        // others.
        switch (item.getItemId()) {

            case R.id.sd:


                if(loading!=true)
                {
                    loading = true;
                    VideoLoader imageLoader = new VideoLoader(this, 2);
                    imageLoader.execute();
                    MenuItem n = menu.findItem(R.id.phonesd);
                    n.setTitle(getString(R.string.all));
                    MenuItem p = menu.findItem(R.id.phone);
                    p.setTitle(getString(R.string.phone));
                    MenuItem s = menu.findItem(R.id.sd);
                    s.setTitle(getString(R.string.sdcard)+ " "+VaultFileHelper.fromHtml("&#10004;"));
                }





                return true;
            case R.id.phone:

                if(loading!=true)
                {
                    loading = true;
                    VideoLoader imageLoader = new VideoLoader(this,1);
                    imageLoader.execute();
                    MenuItem n = menu.findItem(R.id.phonesd);
                    n.setTitle(getString(R.string.all));
                    MenuItem p = menu.findItem(R.id.phone);
                    p.setTitle(getString(R.string.phone)+ " "+VaultFileHelper.fromHtml("&#10004;"));
                    MenuItem s = menu.findItem(R.id.sd);
                    s.setTitle(getString(R.string.sdcard));
                }





                return true;
            case R.id.phonesd:

                if(loading!=true)
                {
                    loading = true;
                    VideoLoader imageLoader = new VideoLoader(this,0);
                    imageLoader.execute();
                    MenuItem n = menu.findItem(R.id.phonesd);
                    n.setTitle(getString(R.string.all) + " "+VaultFileHelper.fromHtml("&#10004;"));
                    MenuItem p = menu.findItem(R.id.phone);
                    p.setTitle(getString(R.string.phone));
                    MenuItem s = menu.findItem(R.id.sd);
                    s.setTitle(getString(R.string.sdcard));
                }





                return true;
            case R.id.reload:


                // Reload starts a mode-0 load only when no load is running, as the filter items
                // do, and leaves the menu titles unchanged, so the marker can stay on another
                // item.
                if(loading!=true)
                {
                    VideoLoader imageLoader = new VideoLoader(this,0);
                    imageLoader.execute();
                }


                return true;
            // The toolbar's home button acts as Back.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



    /**
     * Both lifecycle overrides only call the superclass.
     */
    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
