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
                    task.owner.countText.setText(""+(page*100+position+1)+"/"+task.owner.totalText.getText().toString().substring(0,task.owner.totalText.getText().toString().indexOf(" (")));
					task.owner.fileNameText.setText(fileList.getFiles().get(position).getName());
				}

}
