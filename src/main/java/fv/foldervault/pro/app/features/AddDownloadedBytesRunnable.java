package fv.foldervault.pro.app.features;

import android.text.format.Formatter;

class AddDownloadedBytesRunnable implements Runnable {
 final DownloadProgressListener listener;
AddDownloadedBytesRunnable(DownloadProgressListener progressListener) {
listener = progressListener;
}
@Override
public void run() {
            listener.task.owner.syncedCountText.setText("" + listener.task.owner.downloadedCount);
            try {
                listener.task.bytesDone=listener.task.bytesDone+listener.fileSize;
                listener.task.owner.progressText.setText(Formatter.formatFileSize(listener.task.owner.getApplicationContext(),listener.task.bytesDone)+"/"+Formatter.formatFileSize(listener.task.owner.getApplicationContext(),listener.task.owner.totalBytes));
            }catch(Exception ex)
            {
            }
					}

}
