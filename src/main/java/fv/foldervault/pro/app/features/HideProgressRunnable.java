package fv.foldervault.pro.app.features;

import android.view.View;

class HideProgressRunnable implements Runnable {
    final DriveSyncTask task;

    HideProgressRunnable(DriveSyncTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.syncProgressLayout.setVisibility(View.GONE);
        task.activity.refreshSyncState();
    }
}
