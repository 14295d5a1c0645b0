/*
 * Shows, on the UI thread, a file's one-based overall position and its name from the given page of
 * a listing.
 */
package fv.foldervault.pro.app.features;

import com.google.api.services.drive.model.FileList;

class ShowFileNameRunnable implements Runnable {
 final DriveDownloadTask task;
 final FileList fileList;
 final int page;
final int position;
ShowFileNameRunnable(DriveDownloadTask driveDownloadTask, int pageIndex, int pos, FileList list) {
task = driveDownloadTask;
page=pageIndex;
position = pos;
fileList = list;
}
@Override
public void run() {
                    // The position is page*100+position+1, so page 2, position 5 gives 206. The
                    // total is totalText cut at its first " (", so "12 (3 MB)" gives "12".
                    task.activity.countText.setText(""+(page*100+position+1)+"/"+task.activity.totalText.getText().toString().substring(0,task.activity.totalText.getText().toString().indexOf(" (")));
					task.activity.fileNameText.setText(fileList.getFiles().get(position).getName());
				}

}
