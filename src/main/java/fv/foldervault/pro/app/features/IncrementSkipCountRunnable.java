package fv.foldervault.pro.app.features;

class IncrementSkipCountRunnable implements Runnable {
    final DriveSyncTask task;

    IncrementSkipCountRunnable(DriveSyncTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.skippedCount++;
        task.activity.skippedCountText.setText("" + String.valueOf(task.activity.skippedCount));
    }
}
