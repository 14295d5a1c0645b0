/*
 * Marks one downloaded file as done on the UI thread. It raises doneCount, shows the file's
 * position and name, and adds the file's listed size to the task's byte total before showing that
 * total against the overall size.
 */
package fv.foldervault.pro.app.features;

import android.text.format.Formatter;

import com.google.api.services.drive.model.FileList;

class ShowFileProgressRunnable implements Runnable {
 final DriveDownloadTask task;
final FileList fileList;
final int page;
final int position;
ShowFileProgressRunnable(DriveDownloadTask driveDownloadTask, int pageIndex, int pos, FileList list) {
task = driveDownloadTask;
page=pageIndex;
position = pos;
fileList = list;
}
@Override
public void run() {

                    task.activity.doneCount=task.activity.doneCount+1;

                    // This cuts totalText at its last "(", which keeps the space before it, unlike
                    // ShowFileNameRunnable.
                    task.activity.countText.setText((page*100+position+1)+"/"+task.activity.totalText.getText().toString().substring(0,task.activity.totalText.getText().toString().lastIndexOf("(")));
                    task.activity.fileNameText.setText(fileList.getFiles().get(position).getName());
                    task.activity.syncedCountText.setText(""+task.activity.doneCount);
                    // Each run adds the size again, so this must run once per file.
                    task.totalDownloadedBytes=task.totalDownloadedBytes+fileList.getFiles().get(position).getSize();
					task.activity.progressText.setText(Formatter.formatFileSize(task.activity.getApplicationContext(),task.totalDownloadedBytes)+"/"+Formatter.formatFileSize(task.activity.getApplicationContext(),task.activity.totalSize));

			}

}
