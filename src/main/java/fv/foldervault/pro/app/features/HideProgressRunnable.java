package fv.foldervault.pro.app.features;

import android.view.View;

class HideProgressRunnable implements Runnable {
    final DriveSyncTask task;
    final UploadTask uploadTask;

    HideProgressRunnable(DriveSyncTask task) {
        this.task = task;
        this.uploadTask = null;
    }

    HideProgressRunnable(UploadTask uploadTask) {
        this.task = null;
        this.uploadTask = uploadTask;
    }

    @Override
    public void run() {
        if (uploadTask != null) {
            uploadTask.owner.progressLayout.setVisibility(View.GONE);
            uploadTask.owner.onSyncStopped();
            return;
        }
        task.activity.syncProgressLayout.setVisibility(View.GONE);
        task.activity.refreshSyncState();
    }
}
