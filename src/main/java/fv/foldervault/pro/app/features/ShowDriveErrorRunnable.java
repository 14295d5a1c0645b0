package fv.foldervault.pro.app.features;

import fv.foldervault.pro.R;

import toast.ToastHelper;

class ShowDriveErrorRunnable implements Runnable {
    final RemoteListTask task;

    ShowDriveErrorRunnable(RemoteListTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.resetStorageInfo();
        task.activity.totalFilesText.setText(task.activity.getString(R.string.zero_byte));
        new ToastHelper().showToast("" + task.activity.getString(R.string.drive_error), task.activity.getApplicationContext());
        task.activity.onBackPressed();
    }
}
