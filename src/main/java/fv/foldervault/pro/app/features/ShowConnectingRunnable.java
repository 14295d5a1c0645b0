package fv.foldervault.pro.app.features;

import fv.foldervault.pro.R;

class ShowConnectingRunnable implements Runnable {
    final DriveSyncTask task;

    ShowConnectingRunnable(DriveSyncTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.syncStatusText.setText(task.activity.getString(R.string.connecting));
    }
}
