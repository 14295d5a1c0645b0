/*
 * Counts one downloaded file on the UI thread. It shows the done count, adds the listener's file
 * size to the task's running byte total, and shows that total against the overall size.
 */
package fv.foldervault.pro.app.features;

import android.text.format.Formatter;

class AddDownloadedBytesRunnable implements Runnable {
 final DriveDownloadTask.DownloadProgressListener listener;
AddDownloadedBytesRunnable(DriveDownloadTask.DownloadProgressListener progressListener) {
listener = progressListener;
}
@Override
public void run() {
            listener.task.activity.syncedCountText.setText("" + listener.task.activity.doneCount);
            try {
                // Each run adds the file size again, so this must run once per file.
                listener.task.totalDownloadedBytes=listener.task.totalDownloadedBytes+listener.fileSize;
                listener.task.activity.progressText.setText(Formatter.formatFileSize(listener.task.activity.getApplicationContext(),listener.task.totalDownloadedBytes)+"/"+Formatter.formatFileSize(listener.task.activity.getApplicationContext(),listener.task.activity.totalSize));
            }catch(Exception ex)
            {
            }
					}

}
