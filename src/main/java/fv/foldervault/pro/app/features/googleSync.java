/*
 * The Google Drive sync screen. It shows the signed-in account, the Drive quota and what the
 * vault's app-data folder on Drive holds (RemoteListTask), uploads the files another screen sent
 * with mode "1" (one UploadTask per file, chained through uploadNext), and on "Sync now" downloads
 * what is missing (DriveDownloadTask), puts it back into its folders (placeDownloads) and then
 * uploads every file queued for the cloud (ISDIN 1, one DriveSyncTask per file, chained through
 * syncFile). After a run the Drive is listed again.
 *
 * The tasks and their runnables were written against two sets of names for the same screen
 * (e.g. statusText / syncStatusText, progressLayout / syncProgressLayout, countText /
 * fileIndexText); where two names mean the same view they point at the same view, and the lists
 * each upload chain reads are filled for that chain.
 */
package fv.foldervault.pro.app.features;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import app.vault.util.FileExtensions;
import app.vaultio.VaultFileHelper;
import fileops.FileOps;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.common.googleSynchelp;
import fv.foldervault.pro.app.theming.Theme;

public class googleSync extends AppCompatActivity {

    private static final int SIGN_IN_REQUEST = 400;

    // files the DriveSyncTask chain uploads (queued rows)
    ArrayList<String> encryptPaths = new ArrayList<>();
    ArrayList<String> originalPaths = new ArrayList<>();
    ArrayList<String> fileNames = new ArrayList<>();
    // files the UploadTask chain uploads (sent with mode "1")
    ArrayList<String> encryptedPaths = new ArrayList<>();
    ArrayList<String> originalFolders = new ArrayList<>();
    ArrayList<String> originalNames = new ArrayList<>();
    // mime types of whichever chain runs
    ArrayList<String> mimeTypes = new ArrayList<>();
    // names of the vault files on this device, which the download skips
    ArrayList<String> existingFileNames = new ArrayList<>();
    FileContent uploadContent;

    boolean syncCancelled, cancelRequested, syncCompleted;
    int uploadedCount, syncedCount, failedCount, skippedCount;
    int doneCount, downloadedCount, downloadFailedCount;
    int fileCount, folderCount, pageCount, pendingCount;
    int firstTypeCount, secondTypeCount, thirdTypeCount;
    long totalBytes, totalSize, totalFileSize, freeSpace;

    TextView accountEmailText, connectionStatusText, resultText, freeSpaceText, totalFilesText, fileCountText, totalText;
    TextView firstTypeCountText, secondTypeCountText, thirdTypeCountText;
    TextView syncTitleText, statusTitle, syncDescriptionText, statusDescription;
    TextView syncStatusText, statusText, syncStateText;
    TextView fileIndexText, countText, countProgressText, currentFileText, fileNameText;
    TextView uploadProgressText, progressText, sizeProgressText;
    TextView uploadedCountText, syncedCountText, doneCountText, failedCountText, skippedCountText;
    TextView pendingText;
    ImageView cloudIcon, statusIcon;
    View signedInLayout, syncProgressLayout, progressLayout, progressPanel;
    private Button signInButton, syncButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_sync);
        findViewById(R.id.gs_header).setBackgroundColor(Theme.getActionBarColor(this));

        accountEmailText = (TextView) findViewById(R.id.gs_account);
        connectionStatusText = resultText = (TextView) findViewById(R.id.gs_result);
        freeSpaceText = (TextView) findViewById(R.id.gs_free_space);
        totalFilesText = fileCountText = totalText = (TextView) findViewById(R.id.gs_total_files);
        firstTypeCountText = (TextView) findViewById(R.id.gs_images);
        secondTypeCountText = (TextView) findViewById(R.id.gs_videos);
        thirdTypeCountText = (TextView) findViewById(R.id.gs_others);
        syncTitleText = statusTitle = (TextView) findViewById(R.id.titlex);
        syncDescriptionText = statusDescription = (TextView) findViewById(R.id.gs_description);
        syncStatusText = statusText = syncStateText = (TextView) findViewById(R.id.gs_status);
        fileIndexText = countText = countProgressText = (TextView) findViewById(R.id.gs_count);
        currentFileText = fileNameText = (TextView) findViewById(R.id.gs_file_name);
        uploadProgressText = progressText = sizeProgressText = (TextView) findViewById(R.id.gs_progress);
        uploadedCountText = syncedCountText = doneCountText = (TextView) findViewById(R.id.gs_done_count);
        failedCountText = (TextView) findViewById(R.id.gs_failed_count);
        skippedCountText = (TextView) findViewById(R.id.gs_skipped_count);
        pendingText = (TextView) findViewById(R.id.gs_pending);
        cloudIcon = statusIcon = (ImageView) findViewById(R.id.logo);
        signedInLayout = findViewById(R.id.gs_signed_in);
        syncProgressLayout = progressLayout = progressPanel = findViewById(R.id.gs_progress_panel);
        signInButton = (Button) findViewById(R.id.gs_sign_in);
        syncButton = (Button) findViewById(R.id.gs_sync_now);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail().requestScopes(new Scope(DriveScopes.DRIVE_APPDATA)).build();
                startActivityForResult(GoogleSignIn.getClient(googleSync.this, options).getSignInIntent(), SIGN_IN_REQUEST);
            }
        });
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DriveDownloadTask(googleSync.this).execute();
            }
        });
        findViewById(R.id.gs_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncCancelled = true;
                cancelRequested = true;
            }
        });
        findViewById(R.id.gs_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(googleSync.this, googleSynchelp.class));
            }
        });

        refreshSyncState();
        new RemoteListTask(this).execute();

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getApplicationContext());
        Intent intent = getIntent();
        if (account != null && "1".equals(intent.getStringExtra("mode")) && intent.getStringArrayListExtra("filepath") != null) {
            // files sent from a folder or a selection: upload them now
            encryptedPaths = intent.getStringArrayListExtra("filepath");
            mimeTypes = intent.getStringArrayListExtra("filemimetype");
            originalFolders = intent.getStringArrayListExtra("folders");
            originalNames = intent.getStringArrayListExtra("filenames");
            prepareSync();
            progressLayout.setVisibility(View.VISIBLE);
            statusText.setText(getString(R.string.sync_started));
            progressText.setText(Formatter.formatFileSize(this, intent.getLongExtra("filesize", 0)));
            uploadNext(encryptedPaths.size(), 0, account, VaultFileHelper.openDatabaseOrRestart(this, getApplicationContext()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SIGN_IN_REQUEST && GoogleSignIn.getLastSignedInAccount(getApplicationContext()) != null) {
            new RemoteListTask(this).execute();
        }
    }

    /** Counts the files of one listing page by kind and size, then reads the following pages. */
    void listRemoteFiles(FileList list, String pageToken, TextView progressView, int page, Drive drive) throws IOException {
        if (page == 0) {
            firstTypeCount = secondTypeCount = thirdTypeCount = 0;
        }
        pageCount = page + 1;
        for (com.google.api.services.drive.model.File file : list.getFiles()) {
            String mime = file.getMimeType() == null ? "" : file.getMimeType();
            if (mime.equals("application/vnd.google-apps.folder")) {
                folderCount++;
                continue;
            }
            fileCount++;
            if (file.getSize() != null) {
                totalBytes += file.getSize();
            }
            if (mime.startsWith("image/")) {
                firstTypeCount++;
            } else if (mime.startsWith("video/")) {
                secondTypeCount++;
            } else {
                thirdTypeCount++;
            }
        }
        totalFileSize = totalSize = totalBytes;
        if (list.getNextPageToken() != null && !list.getNextPageToken().equals(pageToken)) {
            FileList next = drive.files().list().setSpaces("appDataFolder")
                    .setFields("files(id, name,size,createdTime,modifiedTime,starred,mimeType,description),nextPageToken")
                    .setPageSize(100).setPageToken(list.getNextPageToken()).execute();
            listRemoteFiles(next, list.getNextPageToken(), progressView, page + 1, drive);
        }
    }

    /** Before a download: the device's vault file names and fresh counters. */
    void prepareSync() {
        syncCancelled = false;
        cancelRequested = false;
        syncCompleted = false;
        uploadedCount = syncedCount = failedCount = skippedCount = 0;
        doneCount = downloadedCount = downloadFailedCount = 0;
        uploadedCountText.setText("0");
        failedCountText.setText("0");
        skippedCountText.setText("0");
        existingFileNames.clear();
        SQLiteDatabase db = VaultFileHelper.openDatabaseOrRestart(this, getApplicationContext());
        Cursor c = db.rawQuery("select encryptpath from " + VaultFileHelper.getFilesTable(), null);
        while (c.moveToNext()) {
            File file = new File(c.getString(0));
            if (file.exists()) {
                existingFileNames.add(file.getName());
            }
        }
        c.close();
        db.close();
    }

    /** Uploads the queued file at position with a DriveSyncTask, or ends the run after the last. */
    void syncFile(int total, int position, GoogleSignInAccount account, SQLiteDatabase database) {
        if (position < total) {
            new DriveSyncTask(this, position, database, account, total).execute();
        } else {
            database.close();
            finishRun();
        }
    }

    /** Uploads the sent file at index with an UploadTask, or ends the run after the last. */
    void uploadNext(int total, int index, GoogleSignInAccount account, SQLiteDatabase database) {
        if (index < total) {
            new fv.foldervault.pro.app.features.UploadTask(this, getSharedPreferences("app", Context.MODE_PRIVATE), index, account, total, database).execute();
        } else {
            database.close();
            finishRun();
        }
    }

    private void finishRun() {
        syncCompleted = failedCount == 0;
        getSharedPreferences("lastsynctime", Context.MODE_PRIVATE).edit().putLong("lastsync", System.currentTimeMillis()).commit();
        updateSyncState(0);
        // lists the Drive again: UpdateStatusRunnable shows syncCompleted, ShowDriveErrorRunnable a Drive gone
        new RemoteListTask(this).execute();
    }

    /** 0: the run finished (its counts stay shown); 1: the user stopped it (the caller hid the progress). */
    void updateSyncState(int state) {
        if (state == 0) {
            statusText.setText(getString(R.string.sync_completed));
            syncTitleText.setText(getString(R.string.sync_completed));
            syncDescriptionText.setText(getString(R.string.sync_complete_des));
        } else {
            statusText.setText(getString(R.string.act_sync_stopped));
        }
        refreshSyncState();
    }

    void onSyncStopped() {
        updateSyncState(1);
    }

    /** Counts the files still queued for the cloud. */
    void refreshSyncState() {
        SQLiteDatabase db = VaultFileHelper.openDatabaseOrRestart(this, getApplicationContext());
        Cursor c = db.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where ISDIN = ? and recycle = ?", new String[]{"1", "0"});
        pendingCount = c.getCount();
        c.close();
        db.close();
        pendingText.setText(getString(R.string.act_pending_count, pendingCount));
    }

    void onDriveConnected() {
        signedInLayout.setVisibility(View.VISIBLE);
        signInButton.setVisibility(View.GONE);
        syncButton.setEnabled(true);
    }

    void onSignedOut() {
        accountEmailText.setText("");
        signedInLayout.setVisibility(View.GONE);
        signInButton.setVisibility(View.VISIBLE);
        syncButton.setEnabled(false);
    }

    void resetStorageInfo() {
        freeSpace = 0;
        totalBytes = totalSize = totalFileSize = 0;
        fileCount = folderCount = pageCount = 0;
        firstTypeCount = secondTypeCount = thirdTypeCount = 0;
        freeSpaceText.setText(getString(R.string.zero_byte));
        firstTypeCountText.setText("0");
        secondTypeCountText.setText("0");
        thirdTypeCountText.setText("0");
    }

    /**
     * After a download: each file DriveDownloadTask saved in fvgoogledrive as "(folder|name)stored
     * name" (the Drive file's description and name the upload gave it) goes into the vault under its
     * stored name and is registered in its folder, made when missing, as already synced (ISDIN 2).
     */
    void placeDownloads(SQLiteDatabase database) {
        File[] downloads = new File(getFilesDir() + "/fvgoogledrive").listFiles();
        for (int i = 0; downloads != null && i < downloads.length; i++) {
            String download = downloads[i].getName();
            int bar = download.indexOf(VaultFileHelper.tempText), end = download.lastIndexOf(")");
            File target = new File(VaultFileHelper.getStorageDirPath(), download.substring(end + 1));
            if (!download.startsWith("(") || bar < 0 || end < bar || target.exists()) {
                continue;
            }
            try {
                FileOps.moveFile(downloads[i], target);
            } catch (IOException e) {
                continue;
            }
            String folder = download.substring(1, bar), name = download.substring(bar + 1, end);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileExtensions.getExtension(name).toLowerCase());
            Cursor c = database.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername = ?", new String[]{folder});
            if (c.getCount() == 0) {
                Cursor all = database.rawQuery("select * from " + VaultFileHelper.getFakePingTable(), null);
                database.execSQL("INSERT INTO " + VaultFileHelper.getFakePingTable() + " VALUES(?,?,'empty','empty','empty','0','none','0','empty','1',?,'MAIN','0')",
                        new Object[]{folder, String.valueOf(10000000 + new java.util.Random().nextInt(90000000)), all.getCount()});
                all.close();
            }
            c.close();
            String now = String.valueOf(System.currentTimeMillis());
            database.execSQL("INSERT INTO " + VaultFileHelper.getFilesTable() + " VALUES(null,?,?,?,?,?,?,?,?,?,'0',?,'0',2)",
                    new Object[]{name, target.getName().substring(0, target.getName().lastIndexOf(".")), Environment.getExternalStorageDirectory() + "/DCIM/" + name,
                            target.getPath(), FileExtensions.getExtension(name), mime == null ? "application/octet-stream" : mime, folder, String.valueOf(target.length()), now, now});
            database.execSQL("UPDATE " + VaultFileHelper.getFakePingTable() + " SET " + VaultFileHelper.columnFileCount + " = (select count(*) from "
                    + VaultFileHelper.getFilesTable() + " where foldergroup = ? and recycle = '0') WHERE " + VaultFileHelper.columnFolderName + " = ?", new Object[]{folder, folder});
        }
    }

    /** The account's Drive, on the address the server setting gives (VaultFileHelper.baseUrl). */
    public static Drive driveService(Context context, GoogleSignInAccount account) {
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, Collections.singleton(DriveScopes.DRIVE_APPDATA));
        credential.setSelectedAccount(account.getAccount());
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                .setApplicationName(VaultFileHelper.appTitle).setRootUrl(VaultFileHelper.baseUrl).build();
    }

    /** The copies of a vault file, by its file name, in the Drive's app-data folder. */
    public static FileList driveCopies(Drive drive, String fileName) throws IOException {
        // Quotes and backslashes must be escaped inside a Drive query literal
        String escapedName = fileName.replace("\\", "\\\\").replace("'", "\\'");
        return drive.files().list()
                .setQ("name = '" + escapedName + "'")
                .setSpaces("appDataFolder")
                .setFields("files(id, name,size,createdTime,modifiedTime,starred)")
                .execute();
    }

    /** After a download: places the downloads, then uploads every vault file queued for the cloud, one DriveSyncTask each. */
    class UploadTask extends AsyncTask<Void, Void, Void> {
        final SQLiteDatabase database;
        GoogleSignInAccount account;

        UploadTask(SQLiteDatabase database) {
            this.database = database;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            placeDownloads(database);
            account = GoogleSignIn.getLastSignedInAccount(getApplicationContext());
            encryptPaths = new ArrayList<>();
            originalPaths = new ArrayList<>();
            fileNames = new ArrayList<>();
            mimeTypes = new ArrayList<>();
            Cursor c = database.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where ISDIN = ? and recycle = ?", new String[]{"1", "0"});
            while (c.moveToNext()) {
                encryptPaths.add(c.getString(4));
                originalPaths.add(c.getString(7));
                fileNames.add(c.getString(1));
                String mime = c.getString(6);
                mimeTypes.add(mime == null || mime.equals("null") ? "application/octet-stream" : mime);
            }
            c.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (account == null || encryptPaths.isEmpty()) {
                database.close();
                finishRun();
                return;
            }
            syncProgressLayout.setVisibility(View.VISIBLE);
            syncStatusText.setText(getString(R.string.sync_started));
            syncFile(encryptPaths.size(), 0, account, database);
        }
    }
}
