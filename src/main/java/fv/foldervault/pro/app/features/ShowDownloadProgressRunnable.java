package fv.foldervault.pro.app.features;

import android.text.format.Formatter;

import com.google.api.client.googleapis.media.MediaHttpDownloader;

class ShowDownloadProgressRunnable implements Runnable {
 final DownloadProgressListener listener;
final MediaHttpDownloader downloader;
 ShowDownloadProgressRunnable(DownloadProgressListener progressListener, MediaHttpDownloader mediaDownloader) {
listener = progressListener;
downloader=mediaDownloader;
 }
@Override
public void run() {
                listener.task.owner.countText.setText(""+listener.fileIndex+"/"+listener.task.owner.totalText.getText().toString().substring(0,listener.task.owner.totalText.getText().toString().lastIndexOf("(")));
                listener.task.owner.progressText.setText(Formatter.formatFileSize(listener.task.owner.getApplicationContext(),listener.task.bytesDone+downloader.getNumBytesDownloaded())+
                        "/"+Formatter.formatFileSize(listener.task.owner.getApplicationContext(),listener.task.owner.totalBytes));
			}

}
