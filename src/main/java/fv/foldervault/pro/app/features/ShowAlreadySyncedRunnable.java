package fv.foldervault.pro.app.features;

import fv.foldervault.pro.R;

class ShowAlreadySyncedRunnable implements Runnable {
    final DriveSyncTask task;

    ShowAlreadySyncedRunnable(DriveSyncTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.syncStatusText.setText(task.activity.getString(R.string.already_synced));
        task.activity.fileIndexText.setText((task.position + 1) + "/" + task.total);
        task.activity.connectionStatusText.setText(task.activity.getString(R.string.finished));
        task.activity.uploadedCount++;
        task.activity.uploadedCountText.setText("" + task.activity.uploadedCount);
        task.activity.currentFileText.setText("" + task.activity.fileNames.get(task.position));
    }
}
