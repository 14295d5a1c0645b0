package fv.foldervault.pro.app.features;

import android.database.sqlite.SQLiteDatabase;
import android.text.format.Formatter;
import android.view.View;

import com.google.api.client.googleapis.media.MediaHttpUploader;

import fv.foldervault.pro.R;

import java.io.File;

class UpdateProgressRunnable implements Runnable {
    final DriveSyncTask task;
    final SQLiteDatabase database;
    final int position;
    final int total;
    final MediaHttpUploader uploader;

    UpdateProgressRunnable(DriveSyncTask task, SQLiteDatabase database, int position, int total, MediaHttpUploader uploader) {
        this.task = task;
        this.database = database;
        this.position = position;
        this.total = total;
        this.uploader = uploader;
    }

    @Override
    public void run() {
        if (task.activity.syncCancelled) {
            // The user stopped the sync: end the task and let the upload close its input stream
            database.close();
            task.cancel(true);
            try {
                task.activity.uploadContent.getCloseInputStream();
                task.activity.uploadContent.setCloseInputStream(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            task.activity.syncProgressLayout.setVisibility(View.GONE);
            task.activity.refreshSyncState();


        } else {
            task.activity.syncStatusText.setText(task.activity.getString(R.string.syncing));
            task.activity.fileIndexText.setText((position + 1) + "/" + total);
            task.activity.connectionStatusText.setText("");

            task.activity.uploadProgressText.setText(android.text.format.Formatter.formatFileSize(task.activity.getApplicationContext(), uploader.getNumBytesUploaded()) + "/" + Formatter.formatFileSize(task.activity.getApplicationContext(), new File(task.activity.encryptPaths.get(position)).length()));
        }
    }
}
