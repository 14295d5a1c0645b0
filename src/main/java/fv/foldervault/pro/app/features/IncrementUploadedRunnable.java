package fv.foldervault.pro.app.features;

class IncrementUploadedRunnable implements Runnable {
    final DriveSyncTask task;

    IncrementUploadedRunnable(DriveSyncTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.uploadedCount++;
        task.activity.uploadedCountText.setText("" + task.activity.uploadedCount);
    }
}
