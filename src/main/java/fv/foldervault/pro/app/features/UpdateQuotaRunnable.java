package fv.foldervault.pro.app.features;

import android.text.format.Formatter;

class UpdateQuotaRunnable implements Runnable {
    final RemoteListTask task;
    final com.google.api.services.drive.model.About about;

    UpdateQuotaRunnable(RemoteListTask task, com.google.api.services.drive.model.About about) {
        this.task = task;
        this.about = about;
    }

    @Override
    public void run() {
        task.activity.freeSpace = (about.getStorageQuota().getLimit() - about.getStorageQuota().getUsage());
        task.activity.freeSpaceText.setText(Formatter.formatFileSize(task.activity.getApplicationContext(), ((about.getStorageQuota().getLimit()) - (about.getStorageQuota().getUsage()))) + "/" + Formatter.formatFileSize(task.activity.getApplicationContext(), (about.getStorageQuota().getLimit())));
    }
}
