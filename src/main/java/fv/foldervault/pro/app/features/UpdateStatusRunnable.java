package fv.foldervault.pro.app.features;

import androidx.core.content.ContextCompat;

import fv.foldervault.pro.R;

class UpdateStatusRunnable implements Runnable {
    final RemoteListTask task;

    UpdateStatusRunnable(RemoteListTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.totalFilesText.setText(task.activity.firstTypeCount + task.activity.secondTypeCount + task.activity.thirdTypeCount + " (" + android.text.format.Formatter.formatFileSize(task.activity.getApplicationContext(), task.activity.totalFileSize) + ")");
        task.activity.firstTypeCountText.setText("" + task.activity.firstTypeCount);
        task.activity.secondTypeCountText.setText("" + task.activity.secondTypeCount);
        task.activity.thirdTypeCountText.setText("" + task.activity.thirdTypeCount);
        if (task.activity.syncCompleted) {
            task.activity.syncTitleText.setText(task.activity.getString(R.string.sync_completed));
            task.activity.syncDescriptionText.setText("" + task.activity.getString(R.string.sync_complete_des));
        } else if ((task.activity.pendingCount == 0) && (task.activity.firstTypeCount + task.activity.secondTypeCount + task.activity.thirdTypeCount == 0)) {
            task.activity.syncTitleText.setText(task.activity.getString(R.string.drive_connected));
            task.activity.syncDescriptionText.setText(task.activity.getString(R.string.lock_files));
            task.activity.cloudIcon.setImageDrawable(task.activity.getDrawable(R.drawable.cloud_done));
            task.activity.cloudIcon.setColorFilter(ContextCompat.getColor(task.activity.getApplicationContext(), R.color.green));
        } else if ((task.activity.pendingCount == 0) && (task.activity.firstTypeCount + task.activity.secondTypeCount + task.activity.thirdTypeCount != 0)) {
            task.activity.syncTitleText.setText(task.activity.getString(R.string.filesavailable));
            task.activity.syncDescriptionText.setText(task.activity.getString(R.string.cloudavailable));
            task.activity.cloudIcon.setImageDrawable(task.activity.getDrawable(R.drawable.cloud_download));
            task.activity.cloudIcon.setColorFilter(ContextCompat.getColor(task.activity.getApplicationContext(), R.color.orange));
        } else {
            task.activity.syncTitleText.setText(task.activity.getString(R.string.pending_sync));
            task.activity.syncDescriptionText.setText(task.activity.getString(R.string.pending_sync_des));
        }
    }
}
