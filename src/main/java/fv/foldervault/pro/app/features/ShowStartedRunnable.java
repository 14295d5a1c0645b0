package fv.foldervault.pro.app.features;

import fv.foldervault.pro.R;

class ShowStartedRunnable implements Runnable {
    final DriveSyncTask task;
    final UploadTask uploadTask;

    ShowStartedRunnable(DriveSyncTask task) {
        this.task = task;
        this.uploadTask = null;
    }

    ShowStartedRunnable(UploadTask uploadTask) {
        this.task = null;
        this.uploadTask = uploadTask;
    }

    @Override
    public void run() {
        if (uploadTask != null) {
            uploadTask.owner.statusText.setText(uploadTask.owner.getString(R.string.sync_started));
            uploadTask.owner.countText.setText(uploadTask.index + 1 + "/" + uploadTask.total);
            uploadTask.owner.fileNameText.setText(uploadTask.owner.originalNames.get(uploadTask.index));
            uploadTask.owner.resultText.setText("");
            uploadTask.owner.progressText.setText("");
            return;
        }
        task.activity.syncStatusText.setText(task.activity.getString(R.string.sync_started));
        task.activity.fileIndexText.setText((task.position + 1) + "/" + task.total);
        task.activity.currentFileText.setText(task.activity.fileNames.get(task.position));
        task.activity.connectionStatusText.setText("");
        task.activity.uploadProgressText.setText("");
    }
}
