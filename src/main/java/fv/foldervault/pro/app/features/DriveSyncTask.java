package fv.foldervault.pro.app.features;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.util.Collections;
import java.util.List;

import app.vaultio.VaultFileHelper;

class DriveSyncTask extends AsyncTask<Void, Void, Void> {
    final int position;
    final int total;
    final GoogleSignInAccount account;
    final googleSync activity;
    SharedPreferences prefs;
    String status = "0";
    final SQLiteDatabase database;

    DriveSyncTask(googleSync activity, int position, SQLiteDatabase database, GoogleSignInAccount account, int total) {
        this.activity = activity;
        this.position = position;
        this.database = database;
        this.account = account;
        this.total = total;
        prefs = activity.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if ((prefs.getInt("skipfilesabove", 0) != 0) && new File(activity.encryptPaths.get(position)).length() > prefs.getInt("skipfilessize", 0)) {
            ContentValues myContentValues;
            myContentValues = new ContentValues();
            myContentValues.put("ISDIN", 5);
            database.update(VaultFileHelper.getFilesTable(), myContentValues, "encryptpath = ?", new String[]{activity.encryptPaths.get(position)});
            myContentValues.clear();
            activity.runOnUiThread(new IncrementSkipCountRunnable(this));
        } else {
            List<String> uploadParent = Collections.singletonList("appDataFolder");
            com.google.api.services.drive.model.File driveUploadFile = new com.google.api.services.drive.model.File()
                    .setParents(uploadParent)
                    .setMimeType(activity.mimeTypes.get(position))
                    .setName(new File(activity.encryptPaths.get(position)).getName())
                    .setDescription(activity.originalPaths.get(position) + VaultFileHelper.tempText + activity.fileNames.get(position));
            com.google.api.services.drive.Drive googleDriveService = googleSync.driveService(activity.getApplicationContext(), account);

            com.google.api.services.drive.model.FileList result = null;

            try {
                activity.runOnUiThread(new ShowConnectingRunnable(this));
                result = googleDriveService.files().list()
                        .setQ("name = '" + new File(activity.encryptPaths.get(position)).getName().replace("\\", "\\\\").replace("'", "\\'") + "'")
                        .setSpaces("appDataFolder")
                        .setFields("files(id, name,size,createdTime,modifiedTime,starred)")
                        .execute();
            } catch (Exception e) {
                e.printStackTrace();
                activity.runOnUiThread(new ShowErrorRunnable(this, e));
                return null;
            }
            if (result.getFiles().size() == 0) {
                activity.uploadContent = new FileContent(activity.mimeTypes.get(position), new File(activity.encryptPaths.get(position)));
                try {
                    activity.runOnUiThread(new ShowStartedRunnable(this));
                    Drive.Files.Create request = googleDriveService.files().create(driveUploadFile, activity.uploadContent);
                    MediaHttpUploader uploader = request.getMediaHttpUploader();
                    uploader.setDirectUploadEnabled(false);
                    uploader.setChunkSize(10485760);
                    uploader.setProgressListener(progress -> onUploadProgress(database, position, total, progress));
                    request.execute();

                } catch (Exception e) {
                    activity.runOnUiThread(new ShowErrorRunnable(this, e));
                    e.printStackTrace();
                }
            } else {
                activity.runOnUiThread(new ShowAlreadySyncedRunnable(this));
            }
        }
        return null;

    }

    private void onUploadProgress(SQLiteDatabase database, int position, int total, MediaHttpUploader uploader) {
        switch (uploader.getUploadState()) {
            case INITIATION_STARTED:
                activity.runOnUiThread(new ShowIniStartedRunnable(this));
                break;
            case INITIATION_COMPLETE:
                activity.runOnUiThread(new ShowIniCompleteRunnable(this));
                break;
            case MEDIA_IN_PROGRESS:
                activity.runOnUiThread(new UpdateProgressRunnable(this, database, position, total, uploader));
                break;
            case MEDIA_COMPLETE:
                activity.runOnUiThread(new IncrementUploadedRunnable(this));
                break;
        }
    }

    @Override
    protected void onPostExecute(Void s) {
        super.onPostExecute(s);
        if (activity.syncCancelled) {
            activity.syncCancelled = false;
            activity.runOnUiThread(new HideProgressRunnable(this));
            database.close();
            activity.onSyncStopped();
        } else {
            activity.runOnUiThread(new MarkSkippedRunnable(this));
            activity.syncFile(total, (position + 1), account, database);

        }
    }
}
