package fv.foldervault.pro.app.features;

import fv.foldervault.pro.R;

class ShowStartedRunnable implements Runnable {
 final UploadTask task;
ShowStartedRunnable(UploadTask uploadTask) {
task = uploadTask;
}
@Override
public void run() {
                task.owner.statusText.setText(task.owner.getString(R.string.sync_started));
				task.owner.countText.setText(task.index+1 + "/" + task.total);
				task.owner.fileNameText.setText(task.owner.originalNames.get(task.index));
				task.owner.resultText.setText("");
				task.owner.progressText.setText("");
			}

}
