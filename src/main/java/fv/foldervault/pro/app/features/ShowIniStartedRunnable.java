package fv.foldervault.pro.app.features;

import fv.foldervault.pro.R;

class ShowIniStartedRunnable implements Runnable {
    final DriveSyncTask task;

    ShowIniStartedRunnable(DriveSyncTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.uploadProgressText.setText("" + task.activity.getString(R.string.ini_started));
    }
}
