package fv.foldervault.pro.app.features;

import fv.foldervault.pro.R;

class ShowStartedRunnable implements Runnable {
    final DriveSyncTask task;

    ShowStartedRunnable(DriveSyncTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.syncStatusText.setText(task.activity.getString(R.string.sync_started));
        task.activity.fileIndexText.setText((task.position + 1) + "/" + task.total);
        task.activity.currentFileText.setText(task.activity.fileNames.get(task.position));
        task.activity.connectionStatusText.setText("");
        task.activity.uploadProgressText.setText("");
    }
}
