/*
 * Receives files shared from other apps through SEND and SEND_MULTIPLE intents, moves or copies
 * each into the vault storage directory under a generated name, and records it in the filesinfo
 * table under the folder group "By Share". onCreate and onNewIntent check storage access, then
 * handleIntent resolves the shared URIs to file paths through resolveFilePath, checks free space
 * and starts SingleLockTask or MultiLockTask. Both tasks open the database in onPreExecute, do the
 * file transfers and database writes in doInBackground, and show a summary dialog in
 * onPostExecute. The tasks share the outer progress and successCount fields with their UI
 * callbacks. They read the shared URIs through getIntent(), so the current intent must be set
 * before a task starts.
 */
package fv.foldervault.pro.app.features;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.gallery.SubGallery_new;
import fv.foldervault.pro.app.theming.Theme;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import fileops.FileOps;
import app.vault.util.FileExtensions;
import helpers.MediaIndexer;
import toast.ToastHelper;
import mime.MimeDetector;
import app.vaultio.StorageUtils;
import app.vaultio.VaultFileHelper;

public class Outside_Share extends AppCompatActivity {

    /**
     * URI from EXTRA_STREAM of a single-item SEND; SingleLockTask reads the extra from the intent
     * again instead of using this field.
     */
    private Uri sharedUri;
    String action;
    /**
     * Index of the next item to process, shared by both tasks; doInBackground advances it, and
     * onProgressUpdate reads this field directly rather than the published values. Each task
     * resets it to 0 when its work begins.
     */
    public int progress = 0;
    /**
     * Configured in handleIntent for SEND; SingleLockTask shows it in onPreExecute, updates it per
     * item and dismisses it in onPostExecute.
     */
    public ProgressDialog singleProgressDialog;
    /**
     * Configured in handleIntent for SEND_MULTIPLE; MultiLockTask replaces its content with the
     * share_pdialog_view layout and drives progress through that layout's views.
     */
    public ProgressDialog multiProgressDialog;
    /**
     * Number of files stored by the running task. SingleLockTask sets it to 1 on success;
     * MultiLockTask resets it to 0 in onPreExecute and adds one per stored file. onPostExecute
     * turns it into the summary text.
     */
    int successCount = 0;
    /**
     * Bytes the shared files need on primary external storage; compared against freeSpace in
     * handleIntent before any task is started.
     */
    public long totalSize;
    /**
     * Usable bytes on the primary external storage root, measured in handleIntent just before the
     * size checks.
     */
    public long freeSpace;

    /**
     * Posts the generic lock-failure toast through runOnUiThread, so resolveFilePath can call it
     * even while it runs inside a task's doInBackground.
     */
    public void showLockError() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new ToastHelper().show(getString(R.string.cantlocksel), Outside_Share.this);
                }
            });
    }

    /**
     * Maps a content URI from the media provider matched in resolveFilePath to a file under
     * primary external storage by looking up the row's name in a fixed list of media folders. If
     * the query throws or returns no cursor, the URI's own path is returned. If there is no first
     * row, the name is not a plain file name, or no folder holds the file, the result is null.
     */
    public String resolveWhatsAppPath(Uri uri) {

    Cursor cursor;
    String result = null;
        // A provider that refuses the query throws here; that case is treated the same as a null
        // cursor.
        try {
        cursor = getContentResolver().query(uri, null, null, null, null);
    } catch (Exception ex) {
        cursor = null;
        ex.printStackTrace();
    }
        if (cursor == null) {
        result = uri.getPath();
    }else {
        // Column 0 of the first row is taken as the file name; isPlainFileName stops names with
        // separators or dot segments from steering the lookup outside the media folders.
        if (cursor.moveToFirst() && isPlainFileName(cursor.getString(0))) {
        final String filename = cursor.getString(0);
        // Subfolders are probed in a fixed order and the first existing match wins, so a name
        // present in both an images folder and a video folder resolves to the images folder.
        if (new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Images/" + filename).exists()) {
            result = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Images/" + filename).getPath();
        }else  if (new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Images/Sent/" + filename).exists()) {
            result = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Images/Sent/" + filename).getPath();
        }else if (new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Video/Sent/" + filename).exists()) {
            result = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Video/Sent/" + filename).getPath();
        }else if (new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Video/" + filename).exists()) {
            result = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Video/" + filename).getPath();
        }else if (new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Animated Gifs/Sent/" + filename).exists()) {
            result = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Animated Gifs/Sent/" + filename).getPath();
        }else if (new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Animated Gifs/" + filename).exists()) {
            result = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Animated Gifs/" + filename).getPath();
        }else if (new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Documents/Sent/" + filename).exists()) {
            result = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Documents/Sent/" + filename).getPath();
        }else if (new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Documents/" + filename).exists()) {
            result = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Documents/" + filename).getPath();
        }
        }
        // Closed on every path that obtained a cursor, including when no folder matched.
        cursor.close();
    }
    return result;
}

    /**
     * Accepts a bare file name only. new File(name).getName() keeps the last path component, so
     * "a/b.jpg" yields "b.jpg", which differs from the input and is rejected, while "b.jpg"
     * passes. Null, empty, "." and ".." are rejected before that comparison.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.equals(new File(name).getName());
    }

    /**
     * Returns path unchanged unless, after canonicalisation, it is the app's data directory or
     * lies inside it, in which case a SecurityException is thrown. A null path passes through as
     * null. Canonical paths resolve ".." segments and symbolic links, so an indirect route into
     * the data directory is caught as well.
     */
    private static String requireOutsideAppData(Context context, String path) {
        if (path == null) {
            return null;
        }
        try {
            String canonical = new File(path).getCanonicalPath();
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            // The separator is appended before the prefix test: with a data directory of /d/app,
            // the path /d/app/x is rejected but /d/apple is not.
            if (canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator)) {
                throw new SecurityException(path);
            }
        } catch (IOException e) {
            // When either path cannot be canonicalised the error surfaces as
            // IllegalArgumentException; handleIntent and both tasks catch it as a generic
            // resolution failure.
            throw new IllegalArgumentException(path, e);
        }
        return path;
    }

    /**
     * Turns a shared URI into a filesystem path, trying in order: the provider's "_data" column, a
     * direct file: URI conversion, and two hard-coded provider prefixes. The result passes through
     * requireOutsideAppData, except for the second prefix, which returns early. Callers wrap the
     * result in new File, so a null result makes them throw and the item is treated as
     * unresolvable.
     */
    public String resolveFilePath(final Context context, final Uri uri) {
        File file = null;
        String filePathUri = null;
        Cursor cursor = null;
        try {
            final String column = "_data";
            final String[] projection = {column};
            // A null cursor or a missing "_data" column throws here and drops into the fallbacks;
            // an empty cursor makes getString throw after moveToFirst returns false.
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            final int column_index = cursor.getColumnIndexOrThrow(column);
            cursor.moveToFirst();
            filePathUri =  cursor.getString(column_index);
    } catch (Exception ex) {
        try {
            // java.net.URI parses any scheme, but new File(URI) only accepts absolute hierarchical
            // file: URIs, so content: URIs fail here and reach the provider checks.
            file = new File(new URI(uri.toString()));
        } catch (Exception ex2) {
            try {
                // resolveWhatsAppPath may return null, and new File(null) then throws, so a
                // provider row matching no media folder ends in the lock-error toast with file
                // left null.
                if (uri.toString().contains("content://com.whatsapp.provider.media/")) {
                    try {
                        file = new File(resolveWhatsAppPath(uri));
                    } catch (Exception ex3) {
                        ex2.printStackTrace();
                        showLockError();
                    }
                } else if (uri.toString().startsWith("content://com.facebook.katana.securefileprovider/")) {
                    // The URI's last segment, including the leading slash found by lastIndexOf, is
                    // appended to a fixed temp folder under external storage: a URI ending in
                    // /abc.jpg gives that folder plus /abc.jpg. Whether the file exists is not
                    // checked here.
                    String path = Environment.getExternalStorageDirectory() + "/com.facebook.katana/fb_temp/" + uri.toString().substring(uri.toString().lastIndexOf("/"));
                    // Returning inside the try still runs the finally block, so a cursor is
                    // closed, but this path is not passed through requireOutsideAppData.
                    return path;
                } else {
                    showLockError();
                }
            } catch (Exception ex4) {
                showLockError();
            }
        }
        // file is still null when nothing could be resolved, so this throws to the caller
        filePathUri = file.getPath();
    } finally {
            // Runs whether the column lookup succeeded or the fallbacks ran.
            if (cursor != null) {
                cursor.close();
            }
    }
        // A null "_data" value from the first lookup also comes back as null from here.
        return requireOutsideAppData(context, filePathUri);
}


    /**
     * Looks up the stored file suffix for a source extension, ignoring case. Unknown extensions
     * give ".oo", and so does a null fileType, whose equalsIgnoreCase call throws and is
     * swallowed. Several extensions share a suffix: "jpg" and "JPEG" both give ".lj", and "mpg"
     * and "m2v" both give ".im".
     */
    public String mapEncryptedExtension(String fileType, String fallback) {
        // Preset so that an exception anywhere in the chain still returns the default suffix.
        String answer = ".oo";
        try {
            if (fileType.equalsIgnoreCase("png"))
                answer = ".lp";
            else if (fileType.equalsIgnoreCase("jpg"))
                answer = ".lj";
            else if (fileType.equalsIgnoreCase("jpeg"))
                answer = ".lj";
            else if (fileType.equalsIgnoreCase("gif"))
                answer = ".lg";
            else if (fileType.equalsIgnoreCase("svg"))
                answer = ".ls";
            else if (fileType.equalsIgnoreCase("tif"))
                answer = ".lt";
            else if (fileType.equalsIgnoreCase("bmp"))
                answer = ".lb";
            else if (fileType.equalsIgnoreCase("webp"))
                answer = ".lw";
            else if (fileType.equalsIgnoreCase("mp4"))
                answer = ".ip";
            else if (fileType.equalsIgnoreCase("mov"))
                answer = ".io";
            else if (fileType.equalsIgnoreCase("avi"))
                answer = ".ii";
            else if (fileType.equalsIgnoreCase("webm"))
                answer = ".iw";
            else if (fileType.equalsIgnoreCase("divx"))
                answer = ".ix";
            else if (fileType.equalsIgnoreCase("3gp"))
                answer = ".i2";
            else if (fileType.equalsIgnoreCase("3gp2"))
                answer = ".i3";
            else if (fileType.equalsIgnoreCase("m4v"))
                answer = ".iv";
            else if (fileType.equalsIgnoreCase("flv"))
                answer = ".il";
            else if (fileType.equalsIgnoreCase("mkv"))
                answer = ".ik";
            else if (fileType.equalsIgnoreCase("mpg"))
                answer = ".im";
            else if (fileType.equalsIgnoreCase("m2v"))
                answer = ".im";
            else if (fileType.equalsIgnoreCase("ogv"))
                answer = ".ig";
            else if (fileType.equalsIgnoreCase("vob"))
                answer = ".ib";
            else if (fileType.equalsIgnoreCase("mp3"))
                answer = ".a3";
            else if (fileType.equalsIgnoreCase("ogg"))
                answer = ".ag";
            else if (fileType.equalsIgnoreCase("m4a"))
                answer = ".a4";
            else if (fileType.equalsIgnoreCase("wav"))
                answer = ".av";
            else if (fileType.equalsIgnoreCase("aiff"))
                answer = ".af";
            else if (fileType.equalsIgnoreCase("au"))
                answer = ".at";
            else if (fileType.equalsIgnoreCase("aa"))
                answer = ".aq";
            else if (fileType.equalsIgnoreCase("aac"))
                answer = ".ac";
            else if (fileType.equalsIgnoreCase("aax"))
                answer = ".ax";
            else if (fileType.equalsIgnoreCase("audioplayer"))
                answer = ".am";
            else if (fileType.equalsIgnoreCase("wma"))
                answer = ".ay";
            else if (fileType.equalsIgnoreCase("ra"))
                answer = ".ar";
            else if (fileType.equalsIgnoreCase("rm"))
                answer = ".as";
            else if (fileType.equalsIgnoreCase("raw"))
                answer = ".aw";
            else if (fileType.equalsIgnoreCase("txt"))
                answer = ".ot";
            else if (fileType.equalsIgnoreCase("rtf"))
                answer = ".or";
            else if (fileType.equalsIgnoreCase("pdf"))
                answer = ".of";
            else if (fileType.equalsIgnoreCase("doc"))
                answer = ".od";
            else if (fileType.equalsIgnoreCase("docx"))
                answer = ".ox";
            else if (fileType.equalsIgnoreCase("ppt"))
                answer = ".op";
            else if (fileType.equalsIgnoreCase("pptx"))
                answer = ".oy";
            else if (fileType.equalsIgnoreCase("xls"))
                answer = ".ol";
            else if (fileType.equalsIgnoreCase("xlsx"))
                answer = ".os";
            else if (fileType.equalsIgnoreCase("html"))
                answer = ".oh";
            else if (fileType.equalsIgnoreCase("htm"))
                answer = ".ov";
            else if (fileType.equalsIgnoreCase("xml"))
                answer = ".oz";
            else if (fileType.equalsIgnoreCase("csv"))
                answer = ".oc";
            else if (fileType.equalsIgnoreCase("apk"))
                answer = ".oa";
            else {
                answer = ".oo";
            }
        } catch (Exception ex) {
        }
        return answer;
    }

    /**
     * Dispatches on the intent action: SEND resolves the single EXTRA_STREAM URI and starts
     * SingleLockTask, SEND_MULTIPLE sizes every EXTRA_STREAM entry and starts MultiLockTask. The
     * extras are read from getIntent(), not from the parameter, which is why onNewIntent calls
     * setIntent first. Any exception escaping the inner handlers, such as a null action or a
     * missing extra, is swallowed by the outer catch with no message.
     */
    public void handleIntent(Intent intent){
        // Clears the initialized flag on the static SubGallery_new instance, when one exists,
        // before any file is moved; errors here are ignored.
        try {if(SubGallery_new.instance != null){
            SubGallery_new.instance.initialized = false;
        }} catch (Exception ignored) {}

        try {
            action = intent.getAction();
            // The literal strings equal Intent.ACTION_SEND and Intent.ACTION_SEND_MULTIPLE; a null
            // action throws at this call and ends in the outer catch.
            if (action.equals("android.intent.action.SEND")) {
                // The dialog is only configured here; SingleLockTask.onPreExecute is what shows
                // it.
                singleProgressDialog = new ProgressDialog(Outside_Share.this);
                singleProgressDialog.setCancelable(false);
                singleProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                TextView title = new TextView(Outside_Share.this);
                title.setText(getString(R.string.locking));
                title.setTextSize(20);
                title.setPadding(30, 30, 30, 30);
                // Custom title in the theme's action bar colour with white text; the SEND_MULTIPLE
                // dialog and both summary dialogs repeat the same styling.
                title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
                title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
                singleProgressDialog.setCanceledOnTouchOutside(false);
                singleProgressDialog.setCustomTitle(title);
                singleProgressDialog.setMessage(getString(R.string.lo_pl_wa));
                singleProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                singleProgressDialog.setIcon(R.drawable.lock_on);
                // The extra is cast to Uri outside the inner try, so a SEND without extras or a
                // stream throws into the outer catch rather than showing the error toast.
                sharedUri = (Uri) getIntent().getExtras().get(Intent.EXTRA_STREAM);
                try {
                    File f = new File(resolveFilePath(getApplicationContext(), sharedUri));
                    // Sources whose path contains the primary external storage path skip the space
                    // check; any other source must be smaller than the usable space there.
                    // Example: a 50 MB file with 40 MB free gets the mem_not_enough toast and no
                    // task is started.
                    if (f.getPath().contains(Environment.getExternalStorageDirectory().getPath())) {
                        new Outside_Share.SingleLockTask().execute();
                    } else {
                        // length() is 0 for a file that does not exist, so such a source always
                        // passes this comparison.
                        totalSize = f.length();
                        freeSpace = new File(Environment.getExternalStorageDirectory() + "/").getUsableSpace();
                        if(totalSize < freeSpace) {
                            new Outside_Share.SingleLockTask().execute();
                        }else {
                            new ToastHelper().show(getString(R.string.mem_not_enough), getApplicationContext());
                        }
                    }
                } catch (Exception ex) {
                    {
                        showLockError();
                        finish();
                    }
                }
            }
            if (action.equals("android.intent.action.SEND_MULTIPLE")) {
                multiProgressDialog = new ProgressDialog(Outside_Share.this);
                multiProgressDialog.setCancelable(false);
                multiProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                TextView title = new TextView(Outside_Share.this);
                title.setText(getString(R.string.locking));
                title.setTextSize(20);
                title.setPadding(30, 30, 30, 30);
                title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
                title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
                multiProgressDialog.setCanceledOnTouchOutside(false);
                multiProgressDialog.setCustomTitle(title);
                multiProgressDialog.setMessage(getString(R.string.lo_pl_wa));
                multiProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                multiProgressDialog.setIcon(R.drawable.lock_on);
                // Unlike the SEND branch, resolution failures here are counted rather than
                // aborting, so the batch goes ahead as long as at least one URI resolves.
                ArrayList<Parcelable> sharedUris = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                // The two totals split the batch by the CARD "path" preference: with a saved path,
                // only existing files under primary external storage add to totalSize; with none
                // saved, every existing file adds to externalSize.
                long externalSize = 0;
                totalSize=0;
                freeSpace = new File(Environment.getExternalStorageDirectory() + "/").getUsableSpace();
                // When StorageUtils returns at least one root, the first one is the volume whose
                // usable space externalSize is checked against below.
                String[] storageRoots = StorageUtils.getSdCardPaths(getApplicationContext());
                boolean extSD= storageRoots.length != 0;
                String sdpath = "";
                if(extSD) {
                    sdpath = storageRoots[0];
                }
                // Counts URIs whose resolution threw; files that resolve but do not exist are
                // neither counted here nor sized.
                int hasFailed = 0;
                for (int i = 0; i < sharedUris.size(); i++) {
                    Uri sharedUri = (Uri) sharedUris.get(i);
                    try {
                        File f = new File(resolveFilePath(getApplicationContext(), sharedUri));
                        ConfigureApp conf = new ConfigureApp();
                        // The CARD preference is read again through ConfigureApp.getInstance() on
                        // every iteration.
                        if(!conf.getInstance().getSharedPreferences("CARD",0).getString("path","").equals("")) {
                            if (f.getPath().contains(Environment.getExternalStorageDirectory().getPath())) {
                                if(f.exists()) {
                                    totalSize = totalSize + f.length();
                                }
                            }
                         }else {
                            if(f.exists()) {
                                externalSize = externalSize + f.length();
                            }
                        }
                    } catch (Exception ex) {
                        hasFailed = hasFailed + 1;
                    }
                }

                // The batch is abandoned only when every URI failed: 3 URIs with 3 failures closes
                // the activity, 3 with 2 failures continues with the checks below.
                if (hasFailed == sharedUris.size()) {
                    showLockError();
                    finish();
                } else {
                     // Batches of at most 300 items are accepted; larger ones get the cantshare300
                     // toast and nothing is moved.
                     if (sharedUris.size() < 301) {
                        if(extSD) {
                          // With an SD card root present, totalSize must fit in primary storage
                          // and externalSize in the first SD root's usable space.
                          if (totalSize < freeSpace && externalSize < new File(storageRoots[0]).getUsableSpace()) {
                            // Requires more than 20000 bytes free in the app's files directory per
                            // shared item, so 300 items need more than 6,000,000 bytes. The count
                            // is capped at 300 above, which keeps the int product far from
                            // overflow.
                            if (getFilesDir().getUsableSpace() > sharedUris.size() * 20000) {
                                        new MultiLockTask().execute();
                            } else {
                                new ToastHelper().show(getString(R.string.free_up), getApplicationContext());
                            }
                            }else {
                           new ToastHelper().show(getString(R.string.mem_not_enough), Outside_Share.this );
                           }

                      } else {
                      // Without an SD card root only totalSize is compared; externalSize plays no
                      // part in this branch.
                      if(totalSize < freeSpace) {
                         if (getFilesDir().getUsableSpace() > sharedUris.size() * 20000) {
                            new MultiLockTask().execute();
                            } else {
                            new ToastHelper().show(getString(R.string.free_up), getApplicationContext());
                            }
                        }else {
                       new ToastHelper().show(getString(R.string.mem_not_enough), Outside_Share.this);
                           }
                           }

                }else {
                    new ToastHelper().show(getString(R.string.cantshare300), Outside_Share.this);
                     }

                }

            }

        } catch (Exception ignored) {

        }
    }

    /**
     * Refreshes the "permission" flag in the SD preferences from the persisted URI grants, then
     * checks storage access before passing the launching intent to handleIntent. This method only
     * clears the flag and never sets it; the tasks later read it to decide whether a copied source
     * is passed to VaultFileHelper.finalizeFile.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outside_share);
        boolean isExternalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        SharedPreferences sharedPreferences1 = getSharedPreferences("SD", 0);
        List<UriPermission> uriPermissions = getContentResolver().getPersistedUriPermissions();
        // With no persisted grants at all, the flag is cleared.
        if(uriPermissions.size() == 0){
            sharedPreferences1.edit().putBoolean("permission",false).commit();
        }
        for(int i=0; i < uriPermissions.size(); i++){
            // Only the grant whose URI equals the saved "treeuri" is considered; it clears the
            // flag when it lacks write permission, and a writable grant leaves the flag as it was.
            if(uriPermissions.get(i).getUri().toString().equals(sharedPreferences1.getString("treeuri",""))){
                if(!uriPermissions.get(i).isWritePermission()){
                    sharedPreferences1.edit().putBoolean("permission",false).commit();
                }
            }
        }
        // On API 30 and later, ConfigureApp.hasAllFilesAccess must be true; on earlier versions
        // primary external storage must be mounted instead. Either failure shows a toast and
        // leaves the activity open without processing the intent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
        if(!new ConfigureApp().hasAllFilesAccess()) {
            new ToastHelper().show(getString(R.string.phone_state_permission), Outside_Share.this);
        }else {
            handleIntent(getIntent());
          }
        }else {
            if (!isExternalStorageAvailable) {
                new ToastHelper().show(getString(R.string.no_sd), Outside_Share.this);
            } else {
               handleIntent(getIntent());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent runs before handleIntent because handleIntent and both tasks read the shared
        // URIs through getIntent(). Only the mounted-storage check is applied here, on every API
        // level.
        super.onNewIntent(intent);
        setIntent(intent);
        boolean isExternalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (!isExternalStorageAvailable) {
            new ToastHelper().show(getString(R.string.no_sd), getApplicationContext());
        } else {
            handleIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Moves the one shared file into the vault directory on a background thread, records it in
     * filesinfo, updates the "By Share" folder row, then shows a one-line summary. The database is
     * opened in onPreExecute; if that gives null, the work is skipped and failed is set.
     */
    public class SingleLockTask extends AsyncTask<Void, Integer, Void> {
        File f;
        SQLiteDatabase database;
        /**
         * Set to 1 when a source was copied rather than moved while the SD "permission" flag was
         * false, so finalizeFile was not called on the original; adds the delema line to the
         * summary.
         */
        int any_error=0;
        /**
         * 1 when no database was available; onPostExecute then shows the cantlock toast instead of
         * the summary dialog.
         */
        int failed = 0;

        @Override
        protected Void doInBackground(final Void... param) {
        if(database != null) {
            singleProgressDialog.setMax(1);
            progress = 0;
            boolean sourceExists = false;

            // The loop body runs at most once: progress starts at 0 and becomes 1 after the single
            // item, and any exception breaks out before that increment.
            while(progress < 1) {
                try {
                    String fileType;
                    // Re-reads the URI from the current intent instead of the outer sharedUri
                    // field, so it sees whatever intent setIntent last installed.
                    Uri sharedUri = (Uri) getIntent().getExtras().get(Intent.EXTRA_STREAM);
                    File sourceFile = new File(resolveFilePath(getApplicationContext(), sharedUri));
                    f = sourceFile;

                    String folder_group = "By Share";

                    // The stored name combines seconds since the epoch, eight random digits from 1
                    // to 9 and a Base64 tag of the source extension. For photo.jpg with digits
                    // 48213957: tag Base64("jpgG") = "anBnRw==", suffix ".lj", giving
                    // <seconds>-48213957_anBnRw==.lj, with VaultFileHelper.encMarker inserted
                    // before the suffix for eligible images.
                    String timeStamp = String.valueOf(new Date().getTime() / 1000);
                    String ALLOWED_CHARACTERS = "123456789";
                    char[] characters = ALLOWED_CHARACTERS.toCharArray();
                    StringBuilder sb = new StringBuilder();
                    Random random = new Random();
                    // The digits vary the name, so two shares within the same second can still get
                    // different names.
                    for (int i = 0; i < 8; i++) {
                        char c = characters[random.nextInt(characters.length)];
                        sb.append(c);
                    }
                    String name_sb = sb.toString();
                    String fileextension = "";
                    try {
                        // The path is URL-encoded before FileExtensions.getExtension extracts the
                        // extension from it.
                        String file = URLEncoder.encode(f.getPath(), "utf-8");
                        fileextension = FileExtensions.getExtension(file);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Suffix from the extension as found; recomputed below when the extension is
                    // empty and the MIME type has to be detected.
                    String encryptedext = mapEncryptedExtension(fileextension, ".jpg");
                         String encrypted_name_ext_sb = "G";
                         // A null extension leaves the tag as "G" alone and normalises
                         // fileextension to the empty string, so the equals check below cannot
                         // throw.
                         if (fileextension != null)
                         encrypted_name_ext_sb = fileextension + encrypted_name_ext_sb;
                         else
                         fileextension = "";
                    byte[] data_filename_encrypting = encrypted_name_ext_sb.getBytes();
                    // Base64.DEFAULT ends its output with a newline, which trim removes before the
                    // tag becomes part of the file name.
                    String encrypted_base64_encrypted_name_ext_sb = Base64.encodeToString(data_filename_encrypting, Base64.DEFAULT);
                    encrypted_base64_encrypted_name_ext_sb = encrypted_base64_encrypted_name_ext_sb.trim();
                    name_sb = name_sb + "_" + encrypted_base64_encrypted_name_ext_sb;
                    try {
                        // Without an extension, MimeDetector inspects the file and its MIME type
                        // is mapped back to an extension for the database row and the suffix. The
                        // name tag built above keeps the empty extension, i.e. Base64("G") =
                        // "Rw==".
                        if (fileextension.equals("")) {
                            MimeDetector detector = new MimeDetector();
                            // The string "null" marks an unknown type; the later checks test for
                            // it alongside a real null.
                            fileType = "null";
                            try {
                                fileType = detector.detect(f);
                                fileextension = MimeTypeMap.getSingleton().getExtensionFromMimeType(fileType);
                                encryptedext = mapEncryptedExtension(fileextension, encryptedext);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // MimeTypeMap returns null for an extension it does not know; fileType
                            // is then null and the image checks below are skipped.
                            fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileextension.toLowerCase());
                        }
                    } catch (Exception ex) {
                        fileType = "null";
                        encryptedext = ".oo";
                    }
                    // Images (MIME type starting with "ima") whose suffix is not ".lg", smaller
                    // than maxEncryptSize and with enough free RAM get encMarker in the name. The
                    // same conditions, without the size limit, later decide whether
                    // encryptFileInPlace runs on the stored file.
                    if(fileType != null) {
                        if (!fileType.equals(null) && !fileType.equals("null") && fileType.startsWith("ima")) {
                             if (!encryptedext.equals(".lg") && f.length() < VaultFileHelper.maxEncryptSize && VaultFileHelper.hasEnoughRam(getApplicationContext())) {
                                name_sb = name_sb + VaultFileHelper.encMarker;
                            }
                        }
                    }

                    // Destination in the vault storage directory; it is created by the move or
                    // copy below.
                    File file = new File(VaultFileHelper.getStorageDirPath() + "/" + timeStamp + "-" + name_sb + encryptedext);
                    // Creates the "By Share" folder row on first use so the count update after the
                    // transfer has a row to change.
                    String query = "select * from foldersinfo where foldername='By Share'  ";
                    Cursor cursor1;
                    cursor1 = database.rawQuery(query, null);
                    if (cursor1.getCount() == 0) {
                        // The values are positional, so they must follow the foldersinfo column
                        // order.
                        String query1 = "INSERT INTO foldersinfo VALUES('By Share','111111', 'empty','empty','empty','0','none','0','empty','1','0','MAIN', '0')";
                        database.execSQL(query1);
                    }
                    cursor1.close();

                    if (f.exists()) {
                        sourceExists = true;
                    }
                    // files already inside the vault or empty ones are not moved
                    if (f.getPath().contains(VaultFileHelper.defaultHiddenDir) || f.length() == 0) {
                        // Nothing is recorded for such a source; successCount stays 0, so the
                        // summary reports a failure.
                        database.close();
                    } else {
                                    // Three storage paths follow. With all-files access the file
                                    // is moved. Otherwise, with no saved CARD path, a writable
                                    // source is moved with a copy as fallback and a non-writable
                                    // one is copied; with a saved path,
                                    // VaultFileHelper.decryptAndMove transfers it.
                                    SharedPreferences sharedPreferences = new ConfigureApp().getInstance().getSharedPreferences("CARD", 0);
                                    if (new ConfigureApp().hasAllFilesAccess()) {
                                                    try{
                                                        FileOps.moveFile(f, file);
                                                        // Every storage path writes the same filesinfo
                                                        // columns; "size" is read from the destination after
                                                        // the transfer, and "deleteddate" is set to the
                                                        // current time along with "movedate".
                                                        ContentValues values = new ContentValues();
                                                        values.put("name",f.getName());
                                                        values.put("encryptname", timeStamp + "-" + name_sb);
                                                        values.put("path",f.getPath());
                                                        values.put("encryptpath",file.getPath());
                                                        values.put("filetype",fileextension);
                                                        // Concatenating with "" stores the text "null" when
                                                        // fileType is null.
                                                        values.put("mimetype", fileType + "");
                                                        values.put("foldergroup", folder_group);
                                                        values.put("size", file.length() + "");
                                                        values.put("movedate",  System.currentTimeMillis() + "");
                                                        values.put("recycle","0");
                                                        values.put("deleteddate", System.currentTimeMillis() + "");
                                                        values.put("lastposition","0");
                                                        values.put("ISDIN","1");
                                                        database.insert("filesinfo", null, values);
                                                        // MediaIndexer gets the MIME type, the destination
                                                        // path and the same open database.
                                                        new MediaIndexer().index(fileType, file.getPath(), getApplicationContext(), database);

                                                        if (fileType != null) {
                                                            if(!fileType.equals(null) && !fileType.equals("null")) {
                                                                if(fileType.startsWith("ima")) {
                                                                    if (!encryptedext.equals(".lg") && VaultFileHelper.hasEnoughRam(getApplicationContext())) {
                                                                        VaultFileHelper vaultFileHelper = new VaultFileHelper();
                                                                        vaultFileHelper.encryptFileInPlace(getApplicationContext(), file);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                            // Reached only when the move, insert, indexing and
                                                            // optional encryption all completed; an exception
                                                            // anywhere above leaves successCount at 0.
                                                            successCount = 1;
                                                    }catch (Exception ex) {
                                                    }

                                    } else {

                                            // No saved CARD path: sources that pass canWrite are
                                            // moved, and those that fail it are copied instead.
                                            if (sharedPreferences.getString("path", "").equals("")) {
                                                if (f.canWrite()) {


                                                    try {

                                                        FileOps.moveFile(f, file);
                                                        ContentValues values = new ContentValues();
                                                        values.put("name", f.getName());
                                                        values.put("encryptname", timeStamp + "-" + name_sb);
                                                        values.put("path", f.getPath());
                                                        values.put("encryptpath", file.getPath());
                                                        values.put("filetype", fileextension);
                                                        values.put("mimetype", fileType + "");
                                                        values.put("foldergroup", folder_group);
                                                        values.put("size", file.length() + "");
                                                        values.put("movedate", System.currentTimeMillis() + "");
                                                        values.put("recycle", "0");
                                                        values.put("deleteddate", System.currentTimeMillis() + "");
                                                        values.put("lastposition", "0");
                                                        values.put("ISDIN", "1");
                                                        database.insert("filesinfo", null, values);
                                                        new MediaIndexer().index(fileType, file.getPath(), getApplicationContext(), database);

                                                        if (fileType != null) {
                                                            if (!fileType.equals(null) && !fileType.equals("null")) {
                                                                if (fileType.startsWith("ima")) {
                                                                    if (!encryptedext.equals(".lg") && VaultFileHelper.hasEnoughRam(getApplicationContext())) {
                                                                        VaultFileHelper vaultFileHelper = new VaultFileHelper();
                                                                        vaultFileHelper.encryptFileInPlace(getApplicationContext(), file);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        successCount = 1;
                                                    } catch (Exception ex5) {

                                                        // Fallback when the move throws: the destination is
                                                        // created and the source copied to it, then recorded
                                                        // and indexed like a moved file. If any of these
                                                        // steps throws, the destination is deleted and
                                                        // successCount stays 0.
                                                        try {
                                                            file.createNewFile();
                                                            FileOps.copyFile(f, file);
                                                            String realPath = f.getPath();
                                                            URLEncoder.encode(realPath, "UTF-8");
                                                            ContentValues values = new ContentValues();
                                                            values.put("name", f.getName());
                                                            values.put("encryptname", timeStamp + "-" + name_sb);
                                                            values.put("path", f.getPath());
                                                            values.put("encryptpath", file.getPath());
                                                            values.put("filetype", fileextension);
                                                            values.put("mimetype", fileType + "");
                                                            values.put("foldergroup", folder_group);
                                                            values.put("size", file.length() + "");
                                                            values.put("movedate", System.currentTimeMillis() + "");
                                                            values.put("recycle", "0");
                                                            values.put("deleteddate", System.currentTimeMillis() + "");
                                                            values.put("lastposition", "0");
                                                            values.put("ISDIN", "1");
                                                            database.insert("filesinfo", null, values);
                                                            new MediaIndexer().index(fileType, file.getPath(), getApplicationContext(), database);

                                                            if (fileType != null) {
                                                                if (!fileType.equals(null) && !fileType.equals("null")) {
                                                                    if (fileType.startsWith("ima")) {
                                                                        if (!encryptedext.equals(".lg") && VaultFileHelper.hasEnoughRam(getApplicationContext())) {
                                                                            VaultFileHelper vaultFileHelper1 = new VaultFileHelper();
                                                                            vaultFileHelper1.encryptFileInPlace(getApplicationContext(), file);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            // The original is passed to
                                                            // VaultFileHelper.finalizeFile only when the SD
                                                            // "permission" flag is true; otherwise any_error
                                                            // adds the delema line to the summary.
                                                            if(!getSharedPreferences("SD",0).getBoolean("permission", false)){
                                                                any_error = 1;
                                                            }else {
                                                                VaultFileHelper.finalizeFile(getApplicationContext(), f.getPath());
                                                            }
                                                            successCount = 1;
                                                        } catch (Exception ex1) {
                                                            file.delete();
                                                        }
                                                        ex5.printStackTrace();
                                                    }


                                                } else {

                                                    // Non-writable source: always copied, then finalized
                                                    // or flagged exactly like the copy fallback above.
                                                    try {
                                                        file.createNewFile();
                                                        FileOps.copyFile(f, file);
                                                        ContentValues values = new ContentValues();
                                                        values.put("name", f.getName());
                                                        values.put("encryptname", timeStamp + "-" + name_sb);
                                                        values.put("path", f.getPath());
                                                        values.put("encryptpath", file.getPath());
                                                        values.put("filetype", fileextension);
                                                        values.put("mimetype", fileType + "");
                                                        values.put("foldergroup", folder_group);
                                                        values.put("size", file.length() + "");
                                                        values.put("movedate", System.currentTimeMillis() + "");
                                                        values.put("recycle", "0");
                                                        values.put("deleteddate", System.currentTimeMillis() + "");
                                                        values.put("lastposition", "0");
                                                        values.put("ISDIN", "1");
                                                        database.insert("filesinfo", null, values);
                                                        new MediaIndexer().index(fileType, file.getPath(), getApplicationContext(), database);
                                                        // Encryption errors in this branch are ignored, so
                                                        // the copy still counts as a success.
                                                        try {
                                                            if (fileType != null) {
                                                                if (!fileType.equals(null) && !fileType.equals("null")) {
                                                                    if (fileType.startsWith("ima")) {
                                                                        if (!encryptedext.equals(".lg") && VaultFileHelper.hasEnoughRam(getApplicationContext())) {
                                                                            VaultFileHelper vaultFileHelper1 = new VaultFileHelper();
                                                                            vaultFileHelper1.encryptFileInPlace(getApplicationContext(), file);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        } catch (Exception ignored) {
                                                        }
                                                        if (!getSharedPreferences("SD", 0).getBoolean("permission", false)) {
                                                            any_error = 1;
                                                        } else {
                                                            VaultFileHelper.finalizeFile(getApplicationContext(), f.getPath());
                                                        }
                                                        successCount = 1;
                                                    } catch (Exception ex1) {
                                                        ex1.printStackTrace();
                                                        file.delete();
                                                    }
                                                }

                                            } else {

                                                    // With a saved CARD path, decryptAndMove transfers
                                                    // the file with the MIME argument "null". These
                                                    // calls have no local try, so an exception here ends
                                                    // the loop through the outer catch with successCount
                                                    // still 0.
                                                    VaultFileHelper.decryptAndMove(getApplicationContext(), f.getPath(), file.getPath(), "null");
                                                    ContentValues values = new ContentValues();
                                                    values.put("name", f.getName());
                                                    values.put("encryptname", timeStamp + "-" + name_sb);
                                                    values.put("path", f.getPath());
                                                    values.put("encryptpath", file.getPath());
                                                    values.put("filetype", fileextension);
                                                    values.put("mimetype", fileType + "");
                                                    values.put("foldergroup", folder_group);
                                                    values.put("size", file.length() + "");
                                                    values.put("movedate", System.currentTimeMillis() + "");
                                                    values.put("recycle", "0");
                                                    values.put("deleteddate", System.currentTimeMillis() + "");
                                                    values.put("lastposition", "0");
                                                    values.put("ISDIN", "1");
                                                    database.insert("filesinfo", null, values);
                                                    new MediaIndexer().index(fileType, file.getPath(), getApplicationContext(), database);
                                                    if (fileType != null) {
                                                        if (!fileType.equals(null) && !fileType.equals("null")) {
                                                            if (fileType.startsWith("ima")) {
                                                                if (!encryptedext.equals(".lg") && VaultFileHelper.hasEnoughRam(getApplicationContext())) {
                                                                    VaultFileHelper vaultFileHelper1 = new VaultFileHelper();
                                                                    vaultFileHelper1.encryptFileInPlace(getApplicationContext(), file);
                                                                }
                                                            }
                                                        }
                                                    }
                                                    successCount = 1;
                                                    // finalizeFile is called only for a source that is
                                                    // not writable after the transfer; its errors are
                                                    // ignored.
                                                    try {
                                                        if (!f.canWrite()) {
                                                            VaultFileHelper.finalizeFile(getApplicationContext(), f.getPath());
                                                        }
                                                    } catch (Exception ex1) {
                                                    }
                                            }

                                    }
                                    // Both the old and the new paths are handed to the media
                                    // scanner so its index follows the transfer.
                                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{f.toString()}, null, null);
                                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.toString()}, null, null);
                                    // Only when the source existed: the folder's file count is set
                                    // from the number of non-recycled "By Share" rows, and when
                                    // the table named by getFakePingTable holds exactly one
                                    // matching row with options '1', the thumbnail columns are
                                    // pointed at the new file. Example: four such rows store a
                                    // count of "4".
                                    if (sourceExists) {
                                        String query2 = "select * from filesinfo where foldergroup='By Share' and recycle='0' ";
                                        Cursor cursor = database.rawQuery(query2, null);
                                        String queryfake = "select * from " + VaultFileHelper.getFakePingTable() + " where foldername='By Share' and options='1'";
                                        Cursor cursorfake = database.rawQuery(queryfake, null);
                                        ContentValues cv = new ContentValues();
                                        if (cursorfake.getCount() == 1) {
                                            cv.put(VaultFileHelper.columnThumbPath,file.getPath());
                                            cv.put(VaultFileHelper.columnThumbType,fileType + "");
                                            cv.put(VaultFileHelper.columnRecycle,"0");
                                        }
                                        // The count is stored as text, like the other numeric
                                        // columns written in this file.
                                        cv.put(VaultFileHelper.columnFileCount, cursor.getCount() + "");
                                        String queryc = VaultFileHelper.columnFolderName + " = ?";
                                        database.update("foldersinfo", cv, queryc, new String[]{"By Share"});
                                        cursor.close();
                                        cursorfake.close();
                                        database.close();
                                    }
                    }

                    // progress becomes 1, which ends the loop; publishProgress schedules
                    // onProgressUpdate on the UI thread.
                    progress = ++progress;
                    publishProgress(progress);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (Exception ex) {
                    break;
                }
            }
        }else {
            failed = 1;
        }

            return null;
        }

        /**
         * Runs on the UI thread before doInBackground: shows the dialog, opens the database (a
         * null result leads to failed = 1) and sets debugEnabled and keepAlive through new
         * ConfigureApp objects. onPostExecute or the OK button sets both back to false.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            singleProgressDialog.setMessage(getString(R.string.defaultstring));
            singleProgressDialog.show();
            database = VaultFileHelper.openDatabaseOrRestart(Outside_Share.this,getApplicationContext());
            ConfigureApp conf = new ConfigureApp();
            conf.debugEnabled = true;
            ConfigureApp conf2 = new ConfigureApp();
            conf2.keepAlive = true;
        }

        /**
         * Dismisses the progress dialog, then shows either the cantlock toast or a non-cancelable
         * summary dialog whose OK button closes the activity.
         */
        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);

            try{
                if(singleProgressDialog != null && singleProgressDialog.isShowing()){
                    singleProgressDialog.setMessage(getString(R.string.done));
                    singleProgressDialog.dismiss();
                }
            }catch(Exception exception){}


            if (failed == 1) {
                new ToastHelper().show(getString(R.string.cantlock), Outside_Share.this);
                ConfigureApp conf = new ConfigureApp();
                conf.debugEnabled = false;
                ConfigureApp conf2 = new ConfigureApp();
                conf2.keepAlive = false;
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(Outside_Share.this);
                TextView title = new TextView(getApplicationContext());
                title.setText(getString(R.string.locking));
                title.setTextSize(20);
                title.setPadding(40, 20, 40, 20);
                title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
                title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
                alert.setCustomTitle(title);
                alert.setPositiveButton(getString(R.string.ok), null);
                alert.setCancelable(false);
                // successCount 1 gives the green one-file line, 0 gives the red sharefailed line;
                // any_error then appends the delema line.
                int success_files = successCount;
                String artlineFixi = "";
                    if(success_files == 1){
                        artlineFixi ="<font color=#40bd40> 1</font> " + getString(R.string.filenc);
                    }
                    if(success_files == 0){
                        artlineFixi ="<font color=#FF0000> " + getString(R.string.sharefailed);
                        }
                if(any_error == 1){
                    artlineFixi = artlineFixi + "<br/><br/><font color=#FF0000> "+ getString(R.string.delema) + "</font>";
                }

                // The HTML-style text goes through VaultFileHelper.fromHtml and is trimmed before
                // display.
                alert.setMessage(VaultFileHelper.fromHtml(artlineFixi).toString().trim());
                try {
                    final AlertDialog dialog = alert.create();
                    dialog.show();
                    final int positiveButtonColor2 = Theme.getActionBarColor(getApplicationContext());
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(positiveButtonColor2);
                    // Replacing the positive listener means a click dismisses the dialog, finishes
                    // the activity and resets both ConfigureApp flags.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                dialog.dismiss();
                            } catch (Exception ex) {
                            }

                            finish();
                            ConfigureApp conf = new ConfigureApp();
                            conf.debugEnabled = false;
                            ConfigureApp conf2 = new ConfigureApp();
                            conf2.keepAlive = false;
                        }
                    });
                }catch(Exception ex){
                    // If the dialog cannot be built or shown, the flags are reset but the activity
                    // stays open.
                    ConfigureApp conf = new ConfigureApp();
                    conf.debugEnabled = false;
                    ConfigureApp conf2 = new ConfigureApp();
                    conf2.keepAlive = false;
                }
            }

        }

        /**
         * Shows the current file name and the outer progress value; f was assigned in
         * doInBackground before publishProgress ran.
         */
        @Override
        protected void onProgressUpdate(final Integer... values) {
            super.onProgressUpdate(values);

            singleProgressDialog.setMessage(f.getName() + "\n");
            singleProgressDialog.setProgress(progress);

        }

    }

    /**
     * Processes every URI of a SEND_MULTIPLE share in order, with the same naming, storage paths
     * and database writes as SingleLockTask, and reports per-file progress through a custom dialog
     * layout. A URI that cannot be resolved is skipped and counts as a failure in the summary. The
     * database stays open across files and is closed in onPostExecute.
     */
    public class MultiLockTask extends AsyncTask<Void, Integer, Void> {
        File f;
        SQLiteDatabase database;
        /**
         * Inflater and view are set in onPreExecute; doInBackground and onProgressUpdate read
         * progressBar3 and the text views from dialogView.
         */
        private LayoutInflater inflater;
        private View dialogView;
        /**
         * One flag for the whole batch: set when any copied source skipped finalizeFile because
         * the SD "permission" flag was false.
         */
        int any_error = 0;
        /**
         * Read from getIntent() when the task object is constructed, which handleIntent does just
         * before execute.
         */
        ArrayList<Parcelable> sharedUris = (ArrayList<Parcelable>) getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        int failed = 0;

        @Override
        protected Void doInBackground(Void... voidArr) {
            // progress serves both as the index into sharedUris and as the count of items
            // processed; both progress maxima are set to the number of URIs.
            multiProgressDialog.setMax(sharedUris.size());
            progress = 0;
            ((ProgressBar) dialogView.findViewById(R.id.progressBar3)).setMax(sharedUris.size());
        // A null database skips all work and sets failed.
        if(database != null) {
            boolean sourceExists = false;

            // Each pass handles sharedUris.get(progress) and increments progress exactly once in
            // either branch, so every URI is visited.
            while (progress < sharedUris.size()) {
                Uri uri = (Uri) sharedUris.get(progress);
                try {
                    // Any resolution failure, including the SecurityException from
                    // requireOutsideAppData, leaves f null and the URI is skipped.
                    f = new File(resolveFilePath(Outside_Share.this.getApplicationContext(), uri));
                } catch (Exception ex) {
                    f = null;
                }
                if (f != null) {

                        String ALLOWED_CHARACTERS = "123456789";
                    String timeStamp = String.valueOf(new Date().getTime() / 1000);
                    char[] characters = ALLOWED_CHARACTERS.toCharArray();
                    StringBuilder sb = new StringBuilder();
                    Random random = new Random();
                    for (int i = 0; i < 8; i++) {
                        sb.append(characters[random.nextInt(characters.length)]);
                    }
                    String key2 = sb.toString();
                    String str2;
                    try {
                        // Same extension extraction as the single task; a null result is handled
                        // after the suffix lookup.
                        str2 = FileExtensions.getExtension(URLEncoder.encode(f.getPath(), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        str2 = "";
                    }
                    String encExt;
                    try {
                        // Inline copy of the mapEncryptedExtension table. A null str2 throws at
                        // the first equalsIgnoreCase and falls to ".oo" in the catch.
                        encExt = str2.equalsIgnoreCase("png") ? ".lp" : str2.equalsIgnoreCase("jpg") ? ".lj" : str2.equalsIgnoreCase("jpeg") ? ".lj" : str2.equalsIgnoreCase("gif") ? ".lg" : str2.equalsIgnoreCase("svg") ? ".ls" : str2.equalsIgnoreCase("tif") ? ".lt" : str2.equalsIgnoreCase("bmp") ? ".lb" : str2.equalsIgnoreCase("webp") ? ".lw" : str2.equalsIgnoreCase("mp4") ? ".ip" : str2.equalsIgnoreCase("mov") ? ".io" : str2.equalsIgnoreCase("avi") ? ".ii" : str2.equalsIgnoreCase("webm") ? ".iw" : str2.equalsIgnoreCase("divx") ? ".ix" : str2.equalsIgnoreCase("3gp") ? ".i2" : str2.equalsIgnoreCase("3gp2") ? ".i3" : str2.equalsIgnoreCase("m4v") ? ".iv" : str2.equalsIgnoreCase("flv") ? ".il" : str2.equalsIgnoreCase("mkv") ? ".ik" : str2.equalsIgnoreCase("mpg") ? ".im" : str2.equalsIgnoreCase("m2v") ? ".im" : str2.equalsIgnoreCase("ogv") ? ".ig" : str2.equalsIgnoreCase("vob") ? ".ib" : str2.equalsIgnoreCase("mp3") ? ".a3" : str2.equalsIgnoreCase("ogg") ? ".ag" : str2.equalsIgnoreCase("m4a") ? ".a4" : str2.equalsIgnoreCase("wav") ? ".av" : str2.equalsIgnoreCase("aiff") ? ".af" : str2.equalsIgnoreCase("au") ? ".at" : str2.equalsIgnoreCase("aa") ? ".aq" : str2.equalsIgnoreCase("aac") ? ".ac" : str2.equalsIgnoreCase("aax") ? ".ax" : str2.equalsIgnoreCase("audioplayer") ? ".am" : str2.equalsIgnoreCase("wma") ? ".ay" : str2.equalsIgnoreCase("ra") ? ".ar" : str2.equalsIgnoreCase("rm") ? ".as" : str2.equalsIgnoreCase("raw") ? ".aw" : str2.equalsIgnoreCase("txt") ? ".ot" : str2.equalsIgnoreCase("rtf") ? ".or" : str2.equalsIgnoreCase("pdf") ? ".of" : str2.equalsIgnoreCase("doc") ? ".od" : str2.equalsIgnoreCase("docx") ? ".ox" : str2.equalsIgnoreCase("ppt") ? ".op" : str2.equalsIgnoreCase("pptx") ? ".oy" : str2.equalsIgnoreCase("xls") ? ".ol" : str2.equalsIgnoreCase("xlsx") ? ".os" : str2.equalsIgnoreCase("html") ? ".oh" : str2.equalsIgnoreCase("htm") ? ".ov" : str2.equalsIgnoreCase("xml") ? ".oz" : str2.equalsIgnoreCase("csv") ? ".oc" : str2.equalsIgnoreCase("apk") ? ".oa" : ".oo";
                    } catch (Exception unused2) {
                        encExt = ".oo";
                    }
                    String encryptedext = encExt;
                    String fileextension;
                    // Builds the tag text: "pdf" becomes "pdfG", and no extension becomes "G" with
                    // str2 normalised to the empty string. Flag 0 is Base64.DEFAULT, whose
                    // trailing newline trim removes.
                    if (str2 != null) {
                        fileextension = str2 + "G";
                    } else {
                        fileextension = "G";
                        str2 = "";
                    }
                    String str4 = key2 + "_" + Base64.encodeToString(fileextension.getBytes(), 0).trim();

                    String mimeType = "null";
                    try {
                        // With no extension, the type is detected from the file and the suffix
                        // recomputed from the detected extension; if detection throws, mimeType
                        // stays "null" and the suffix stays ".oo".
                        if (str2.equals("")) {
                            try {
                                String mimeType2 = new MimeDetector().detect(f);
                                mimeType = mimeType2;
                                str2 = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType2);
                                encryptedext = mapEncryptedExtension(str2, encExt);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(str2.toLowerCase());
                        }
                    } catch (Exception unused3) {
                        mimeType = "null";
                        encryptedext = ".oo";
                    }
                    // Same image-marker rule as the single task: image MIME type, suffix not
                    // ".lg", size below maxEncryptSize and enough free RAM.
                    if (mimeType != null && !mimeType.equals(null) && !mimeType.equals("null") && mimeType.startsWith("ima") && !encryptedext.equals(".lg") && f.length() < VaultFileHelper.maxEncryptSize && VaultFileHelper.hasEnoughRam(Outside_Share.this.getApplicationContext())) {
                        str4 = str4 + VaultFileHelper.encMarker;
                    }

                    File file3 = new File(VaultFileHelper.getStorageDirPath() + "/" + timeStamp + "-" + str4 + encryptedext);
                    // Creates the "By Share" folder row if missing; the check runs again for every
                    // file.
                    Cursor rawQuery = database.rawQuery("select * from foldersinfo where foldername='By Share'  ", null);
                    if (rawQuery.getCount() == 0) {
                        database.execSQL("INSERT INTO foldersinfo VALUES('By Share','111111', 'empty','empty','empty','0','none','0','empty','1','0','MAIN','0')");
                    }
                    rawQuery.close();
                    if (f.exists()) {
                        sourceExists = true;
                    }
                    // files already inside the vault or empty ones are not moved
                    if (!f.getPath().contains(VaultFileHelper.defaultHiddenDir) && f.length() != 0) {
                                    // Files inside the vault directory or of size zero skip this
                                    // whole block; they still advance progress but add nothing to
                                    // successCount, so the summary counts them as failed.
                                    SharedPreferences sharedPreferences = new ConfigureApp().getInstance().getSharedPreferences("CARD", 0);
                                                // Same storage choice as the single task: all-files
                                                // access moves the file, a saved CARD path uses
                                                // decryptAndMove, and otherwise writable sources are
                                                // moved with a copy fallback and non-writable ones
                                                // copied.
                                                if (new ConfigureApp().hasAllFilesAccess()) {
                                                    try{
                                                        FileOps.moveFile(f, file3);
                                                        ContentValues values = new ContentValues();
                                                        values.put("name",f.getName());
                                                        values.put("encryptname", timeStamp + "-" + str4);
                                                        values.put("path",f.getPath());
                                                        values.put("encryptpath",file3.getPath());
                                                        // filetype holds the extension as found, or the one
                                                        // derived from the detected MIME type.
                                                        values.put("filetype",str2);
                                                        values.put("mimetype", mimeType + "");
                                                        values.put("foldergroup", "By Share");
                                                        values.put("size", file3.length() + "");
                                                        values.put("movedate",  System.currentTimeMillis() + "");
                                                        values.put("recycle","0");
                                                        values.put("deleteddate", System.currentTimeMillis() + "");
                                                        values.put("lastposition","0");
                                                        values.put("ISDIN","1");
                                                        database.insert("filesinfo", null, values);
                                                        new MediaIndexer().index(mimeType, file3.getPath(), getApplicationContext(), database);

                                                        if (mimeType != null) {
                                                            if(!mimeType.equals(null) && !mimeType.equals("null")) {
                                                                if(mimeType.startsWith("ima")) {
                                                                    if (!encryptedext.equals(".lg") && VaultFileHelper.hasEnoughRam(getApplicationContext())) {
                                                                        VaultFileHelper vaultFileHelper = new VaultFileHelper();
                                                                        vaultFileHelper.encryptFileInPlace(getApplicationContext(), file3);
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        // successCount is shared with the outer class and
                                                        // grows by one per stored file in whichever branch
                                                        // succeeds.
                                                        successCount = successCount + 1;
                                                    }catch (Exception ex) {
                                                    }
                                                } else {
                                                    // With a saved CARD path, the known MIME type, or
                                                    // "null" when unknown, is passed to decryptAndMove,
                                                    // and encryptFileInPlace runs on the stored file
                                                    // whatever its type, unlike the image-only rule in
                                                    // the other branches.
                                                    if (!sharedPreferences.getString("path", "").equals("")) {
                                                            if (mimeType != null && !mimeType.equals(null) && !mimeType.equals("null")) {
                                                                VaultFileHelper.decryptAndMove(getApplicationContext(), f.getPath(), file3.getPath(), mimeType);
                                                                ContentValues values = new ContentValues();
                                                                values.put("name",f.getName());
                                                                values.put("encryptname", timeStamp + "-" + str4);
                                                                values.put("path",f.getPath());
                                                                values.put("encryptpath",file3.getPath());
                                                                values.put("filetype",str2);
                                                                values.put("mimetype", mimeType + "");
                                                                values.put("foldergroup", "By Share");
                                                                values.put("size", file3.length() + "");
                                                                values.put("movedate",  System.currentTimeMillis() + "");
                                                                values.put("recycle","0");
                                                                values.put("deleteddate", System.currentTimeMillis() + "");
                                                                values.put("lastposition","0");
                                                                values.put("ISDIN","1");
                                                                database.insert("filesinfo", null, values);
                                                                new MediaIndexer().index(mimeType, file3.getPath(), getApplicationContext(), database);
                                                                VaultFileHelper vaultFileHelper111 = new VaultFileHelper();
                                                                vaultFileHelper111.encryptFileInPlace(getApplicationContext(), file3);
                                                                successCount = successCount + 1;
                                                            } else {

                                                                VaultFileHelper.decryptAndMove(getApplicationContext(), f.getPath(), file3.getPath(), "null");

                                                                ContentValues values = new ContentValues();
                                                                values.put("name",f.getName());
                                                                values.put("encryptname", timeStamp + "-" + str4);
                                                                values.put("path",f.getPath());
                                                                values.put("encryptpath",file3.getPath());
                                                                values.put("filetype",str2);
                                                                values.put("mimetype", mimeType + "");
                                                                values.put("foldergroup", "By Share");
                                                                values.put("size", file3.length() + "");
                                                                values.put("movedate",  System.currentTimeMillis() + "");
                                                                values.put("recycle","0");
                                                                values.put("deleteddate", System.currentTimeMillis() + "");
                                                                values.put("lastposition","0");
                                                                values.put("ISDIN","1");
                                                                database.insert("filesinfo", null, values);
                                                                new MediaIndexer().index(mimeType, file3.getPath(), getApplicationContext(), database);

                                                                VaultFileHelper vaultFileHelper112 = new VaultFileHelper();
                                                                vaultFileHelper112.encryptFileInPlace(getApplicationContext(), file3);
                                                                successCount = successCount + 1;
                                                            }

                                                            // The source is finalized only if it is not writable
                                                            // after the transfer; errors from that call are
                                                            // ignored.
                                                            try {
                                                                if(!f.canWrite()){
                                                                    VaultFileHelper.finalizeFile(getApplicationContext(), f.getPath());
                                                                }
                                                            } catch (Exception ex) {
                                                            }
                                                    } else {
                                                        if (f.canWrite()) {

                                                            try{
                                                                FileOps.moveFile(f, file3);
                                                                ContentValues values = new ContentValues();
                                                                values.put("name",f.getName());
                                                                values.put("encryptname", timeStamp + "-" + str4);
                                                                values.put("path",f.getPath());
                                                                values.put("encryptpath",file3.getPath());
                                                                values.put("filetype",str2);
                                                                values.put("mimetype", mimeType + "");
                                                                values.put("foldergroup", "By Share");
                                                                values.put("size", file3.length() + "");
                                                                values.put("movedate",  System.currentTimeMillis() + "");
                                                                values.put("recycle","0");
                                                                values.put("deleteddate", System.currentTimeMillis() + "");
                                                                values.put("lastposition","0");
                                                                values.put("ISDIN","1");
                                                                database.insert("filesinfo", null, values);
                                                                new MediaIndexer().index(mimeType, file3.getPath(), getApplicationContext(), database);

                                                                if (mimeType != null) {
                                                                    if(!mimeType.equals(null) && !mimeType.equals("null")) {
                                                                        if(mimeType.startsWith("ima")) {
                                                                            if (!encryptedext.equals(".lg") && VaultFileHelper.hasEnoughRam(getApplicationContext())) {
                                                                                VaultFileHelper vaultFileHelper = new VaultFileHelper();
                                                                                vaultFileHelper.encryptFileInPlace(getApplicationContext(), file3);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                successCount = successCount + 1;
                                                            }catch (Exception ex5) {

                                                                // When the move throws, the file is copied instead;
                                                                // a failure anywhere in the copy path deletes the
                                                                // destination and the item counts as failed.
                                                                ex5.printStackTrace();
                                                                try{
                                                                file3.createNewFile();
                                                                    FileOps.copyFile(f, file3);
                                                                    ContentValues values = new ContentValues();
                                                                    values.put("name",f.getName());
                                                                    values.put("encryptname", timeStamp + "-" + str4);
                                                                    values.put("path",f.getPath());
                                                                    values.put("encryptpath",file3.getPath());
                                                                    values.put("filetype",str2);
                                                                    values.put("mimetype", mimeType + "");
                                                                    values.put("foldergroup", "By Share");
                                                                    values.put("size", file3.length() + "");
                                                                    values.put("movedate",  System.currentTimeMillis() + "");
                                                                    values.put("recycle","0");
                                                                    values.put("deleteddate", System.currentTimeMillis() + "");
                                                                    values.put("lastposition","0");
                                                                    values.put("ISDIN","1");
                                                                    database.insert("filesinfo", null, values);
                                                                    new MediaIndexer().index(mimeType, file3.getPath(), getApplicationContext(), database);

                                                                    if (mimeType != null) {
                                                                        if(!mimeType.equals(null) && !mimeType.equals("null")) {
                                                                            if(mimeType.startsWith("ima")) {
                                                                                if (!encryptedext.equals(".lg") && VaultFileHelper.hasEnoughRam(getApplicationContext())) {
                                                                                    VaultFileHelper vaultFileHelper = new VaultFileHelper();
                                                                                    vaultFileHelper.encryptFileInPlace(getApplicationContext(), file3);
                                                                                }
                                                                            }
                                                                        }
                                                                    }

                                                                    // finalizeFile runs on the source only with the SD
                                                                    // "permission" flag set; otherwise any_error adds
                                                                    // the delema line for the whole batch.
                                                                    if(!getSharedPreferences("SD",0).getBoolean("permission", false)){
                                                                        any_error = 1;
                                                                    }else {
                                                                        VaultFileHelper.finalizeFile(getApplicationContext(), f.getPath());
                                                                    }
                                                                    successCount = successCount + 1;
                                                                }catch (Exception ex1) {
                                                                    file3.delete();
                                                                }
                                                            }

                                                        } else {

                                                            // Non-writable sources are always copied, then
                                                            // finalized or flagged like the copy fallback.
                                                            try {
                                                                file3.createNewFile();
                                                                FileOps.copyFile(f, file3);
                                                                ContentValues values = new ContentValues();
                                                                values.put("name",f.getName());
                                                                values.put("encryptname", timeStamp + "-" + str4);
                                                                values.put("path",f.getPath());
                                                                values.put("encryptpath",file3.getPath());
                                                                values.put("filetype",str2);
                                                                values.put("mimetype", mimeType + "");
                                                                values.put("foldergroup", "By Share");
                                                                values.put("size", file3.length() + "");
                                                                values.put("movedate",  System.currentTimeMillis() + "");
                                                                values.put("recycle","0");
                                                                values.put("deleteddate", System.currentTimeMillis() + "");
                                                                values.put("lastposition","0");
                                                                values.put("ISDIN","1");
                                                                database.insert("filesinfo", null, values);
                                                                new MediaIndexer().index(mimeType, file3.getPath(), getApplicationContext(), database);
                                                                if (mimeType != null) {
                                                                    if(!mimeType.equals(null) && !mimeType.equals("null")) {
                                                                        if(mimeType.startsWith("ima")) {
                                                                            if (!encryptedext.equals(".lg") && VaultFileHelper.hasEnoughRam(getApplicationContext())) {
                                                                                VaultFileHelper vaultFileHelper = new VaultFileHelper();
                                                                                vaultFileHelper.encryptFileInPlace(getApplicationContext(), file3);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                if(!getSharedPreferences("SD",0).getBoolean("permission", false)){
                                                                    any_error = 1;
                                                                }else {
                                                                    VaultFileHelper.finalizeFile(getApplicationContext(), f.getPath());
                                                                }
                                                                successCount = successCount + 1;
                                                            } catch (Exception ex1) {
                                                                file3.delete();
                                                            }
                                                        }
                                                    }

                                                }

                                    // Rescans the source and destination paths for each processed
                                    // file.
                                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{f.toString()}, null, null);
                                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file3.toString()}, null, null);
                                    // Recounts the "By Share" rows after each file, so the
                                    // folder's count and thumbnail follow the latest stored file;
                                    // failures in this update are ignored.
                                    if (sourceExists) {
                                        Cursor cursor = database.rawQuery("select * from filesinfo where foldergroup='By Share' and recycle='0' ", null);
                                        Cursor cursorfake = database.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername='By Share' and options='1'", null);
                                        ContentValues cv = new ContentValues();
                                        try{
                                            if (cursorfake.getCount() == 1) {
                                                cv.put(VaultFileHelper.columnThumbPath, file3.getPath());
                                                cv.put(VaultFileHelper.columnThumbType, mimeType + "");
                                                cv.put(VaultFileHelper.columnRecycle, "0");
                                            }
                                            cv.put(VaultFileHelper.columnFileCount, cursor.getCount() + "");
                                            String queryc = VaultFileHelper.columnFolderName + " = ?";
                                            database.update("foldersinfo", cv, queryc, new String[]{"By Share"});
                                            cursor.close();
                                            cursorfake.close();
                                        }catch (Exception ex) {

                                        }
                                    }
                    }
                    // Advances the index and reports it; onProgressUpdate reads the outer progress
                    // field rather than this argument.
                    publishProgress(++progress);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Unresolved URI: only the index moves on, with a shorter pause before the
                    // next item.
                    publishProgress(++progress);
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }else {
            failed = 1;
        }
            return null;
        }

        /**
         * Dismisses the progress dialog and, when the database was available, closes it and shows
         * a summary of stored versus failed items.
         */
        @Override
        protected void onPostExecute(Void voidR) {
            super.onPostExecute((Void) null);

            try{
                if(multiProgressDialog !=null && multiProgressDialog.isShowing() ){
                    multiProgressDialog.setMessage(getString(R.string.done));
                    multiProgressDialog.dismiss();
                }
            }catch(Exception exception){

            }

                if (failed == 1) {
                    new ToastHelper().show(getString(R.string.cantlock), Outside_Share.this);
                    ConfigureApp configureApp = new ConfigureApp();
                    configureApp.keepAlive = false;
                    ConfigureApp configureApp2 = new ConfigureApp();
                    configureApp2.debugEnabled = false;
                } else {
                    // Closed only here, after every item; the failed branch never had a database.
                    database.close();
                    AlertDialog.Builder alert = new AlertDialog.Builder(Outside_Share.this);
                    TextView title3 = new TextView(getApplicationContext());
                    title3.setText(getString(R.string.locking));
                    title3.setTextSize(20);
                    title3.setPadding(40, 20, 40, 20);
                    title3.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
                    title3.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
                    alert.setCustomTitle(title3);
                    alert.setCancelable(false);
                    alert.setPositiveButton(getString(R.string.ok), null);
                    // lastSize is the number of URIs not stored. Example: 5 shared and 3 stored
                    // gives lastSize 2, so the text shows 3 filenc and 2 sharefailed; 5 shared and
                    // 0 stored shows only the sharefailed line with 5; all 5 stored shows only the
                    // success line with 5.
                    int lastSize = sharedUris.size() - successCount;
                    String artlineFixi ="";

                    if(lastSize != 0){
                        if(sharedUris.size() - lastSize != 0){
                            artlineFixi ="<font color=#40bd40> " + (sharedUris.size() - lastSize) + "</font> " + getString(R.string.filenc);
                        }
                        if(lastSize > 0){
                            artlineFixi = artlineFixi + "<br/><br/><font color=#FF0000> "+ lastSize + " " + getString(R.string.sharefailed);
                        }
                    }else{
                        artlineFixi ="<font color=#40bd40> " + successCount + "</font> " + getString(R.string.filenc);
                    }

                    if(any_error == 1){
                        artlineFixi = artlineFixi + "<br/><br/><font color=#FF0000> "+ getString(R.string.delema) + "</font>";
                    }

                    alert.setMessage(VaultFileHelper.fromHtml(artlineFixi).toString().trim());
                    try {
                        final AlertDialog dialog = alert.create();

                    dialog.show();
                        final int positiveButtonColor2 = Theme.getActionBarColor(getApplicationContext());
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(positiveButtonColor2);
                    // The OK listener dismisses the dialog, finishes the activity and resets
                    // keepAlive and debugEnabled.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                dialog.dismiss();
                            } catch (Exception ex) {
                            }

                            finish();
                            ConfigureApp conf = new ConfigureApp();
                            conf.keepAlive = false;
                            ConfigureApp conf2 = new ConfigureApp();
                            conf2.debugEnabled = false;
                        }
                    });
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                dialog.dismiss();
                            } catch (Exception ex) {
                            }

                            finish();
                            ConfigureApp conf = new ConfigureApp();
                            conf.keepAlive = false;
                            ConfigureApp conf2 = new ConfigureApp();
                            conf2.debugEnabled = false;
                        }
                    });
                    }catch (Exception ex){
                        // If building or wiring the dialog throws, the file_locked_successfully
                        // toast is shown instead and both flags are reset, while the activity
                        // stays open.
                        new ToastHelper().show(getString(R.string.file_locked_successfully), getApplicationContext());
                        ConfigureApp conf = new ConfigureApp();
                        conf.keepAlive = false;
                        ConfigureApp conf2 = new ConfigureApp();
                        conf2.debugEnabled = false;
                    }
                }

        }

        /**
         * Resets successCount for the batch, shows the dialog and sets the share_pdialog_view
         * layout as its content, whose toolbar, progress bar and text views carry the progress.
         * The database is opened here on the UI thread; a null result makes doInBackground set
         * failed.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            successCount = 0 ;
            try{
                multiProgressDialog.show();
            }catch(Exception exception){

            }

            inflater = getLayoutInflater();
            dialogView = inflater.inflate( R.layout.share_pdialog_view,null );
            multiProgressDialog.setContentView( dialogView );
            database = VaultFileHelper.openDatabaseOrRestart(Outside_Share.this,getApplicationContext());
            Toolbar toolBarTitle = (Toolbar) dialogView.findViewById(R.id.toolbar);
            toolBarTitle.setTitle(getString(R.string.locking));
            try {
            toolBarTitle.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        } catch(Exception e) {
        }
            toolBarTitle.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
            ((TextView) dialogView.findViewById(R.id.textView66)).setText(getString(R.string.defaultstring));

            // Both flags stay true for the duration of the task; onPostExecute or the OK button
            // sets them false again.
            ConfigureApp conf = new ConfigureApp();
            conf.debugEnabled = true;
            ConfigureApp conf2 = new ConfigureApp();
            conf2.keepAlive = true;
        }

        /**
         * Updates the custom layout from the outer progress field. The percentage is progress /
         * max * 100 rounded: 2 of 3 gives 66.67, shown as 67%, and the counter shows 2/3. When the
         * current URI was skipped, f is null, getName throws, and the percentage and counter are
         * not updated for that call.
         */
        @Override
        protected void onProgressUpdate(Integer... numArr) {
            super.onProgressUpdate(numArr);
            try {
                ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar3);
                progressBar.setProgress( progress);
                ((TextView) dialogView.findViewById(R.id.textView66)).setText(f.getName());
                ((TextView) dialogView.findViewById(R.id.textView67)).setText(Math.round(Double.valueOf(Double.valueOf((double) progress).doubleValue() / Double.valueOf((double) progressBar.getMax()).doubleValue() * 100.0d).doubleValue()) + "%");
                ((TextView) dialogView.findViewById(R.id.textView68)).setText(progress+ "/" + progressBar.getMax() );
            } catch (Exception ignored) {
            }
        }
    }

}
