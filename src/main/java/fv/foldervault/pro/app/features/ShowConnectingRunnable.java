package fv.foldervault.pro.app.features;

import fv.foldervault.pro.R;

class ShowConnectingRunnable implements Runnable {
    final DriveSyncTask task;
    final UploadTask uploadTask;

    ShowConnectingRunnable(DriveSyncTask task) {
        this.task = task;
        this.uploadTask = null;
    }

    ShowConnectingRunnable(UploadTask uploadTask) {
        this.task = null;
        this.uploadTask = uploadTask;
    }

    @Override
    public void run() {
        if (uploadTask != null) {
            uploadTask.owner.statusText.setText(uploadTask.owner.getString(R.string.connecting));
            return;
        }
        task.activity.syncStatusText.setText(task.activity.getString(R.string.connecting));
    }
}
