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

                    task.owner.downloadedCount=task.owner.downloadedCount+1;

                    task.owner.countText.setText((page*100+position+1)+"/"+task.owner.totalText.getText().toString().substring(0,task.owner.totalText.getText().toString().lastIndexOf("(")));
                    task.owner.fileNameText.setText(fileList.getFiles().get(position).getName());
                    task.owner.syncedCountText.setText(""+task.owner.downloadedCount);
                    task.bytesDone=task.bytesDone+fileList.getFiles().get(position).getSize();
					task.owner.progressText.setText(Formatter.formatFileSize(task.owner.getApplicationContext(),task.bytesDone)+"/"+Formatter.formatFileSize(task.owner.getApplicationContext(),task.owner.totalBytes));

			}

}
