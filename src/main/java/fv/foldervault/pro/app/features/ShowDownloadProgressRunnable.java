/*
 * Shows live download progress on the UI thread. It shows the current file index against the total
 * count, and the bytes of finished files plus the current file's bytes so far against the overall
 * size.
 */
package fv.foldervault.pro.app.features;

import android.text.format.Formatter;

import com.google.api.client.googleapis.media.MediaHttpDownloader;

class ShowDownloadProgressRunnable implements Runnable {
 final DriveDownloadTask.DownloadProgressListener listener;
final MediaHttpDownloader downloader;
 ShowDownloadProgressRunnable(DriveDownloadTask.DownloadProgressListener progressListener, MediaHttpDownloader mediaDownloader) {
listener = progressListener;
downloader=mediaDownloader;
 }
@Override
public void run() {
                // The total is the text of totalText before its last "(", so that text must
                // contain one. For "12 (3 MB)" this gives "12 ".
                listener.task.activity.countText.setText(""+listener.fileIndex+"/"+listener.task.activity.totalText.getText().toString().substring(0,listener.task.activity.totalText.getText().toString().lastIndexOf("(")));
                // With 4 MB of finished files and 1 MB of the current file downloaded, 5 MB is
                // shown.
                listener.task.activity.progressText.setText(Formatter.formatFileSize(listener.task.activity.getApplicationContext(),listener.task.totalDownloadedBytes+downloader.getNumBytesDownloaded())+
                        "/"+Formatter.formatFileSize(listener.task.activity.getApplicationContext(),listener.task.activity.totalSize));
			}

}
