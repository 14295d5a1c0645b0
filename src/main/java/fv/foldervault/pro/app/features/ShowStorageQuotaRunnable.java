/*
 * Shows the remaining Drive space on the UI thread as the quota limit minus usage, formatted for
 * display. For example, a 15 GB limit with 6 GB used shows 9 GB.
 */
package fv.foldervault.pro.app.features;

import android.text.format.Formatter;

import com.google.api.services.drive.model.About;

class ShowStorageQuotaRunnable implements Runnable {
 final UploadTask task;
 final About about;
ShowStorageQuotaRunnable(UploadTask uploadTask, About storageAbout) {
task = uploadTask;
about=storageAbout;
}

@Override
public void run() {
                    task.owner.freeSpaceText.setText(Formatter.formatFileSize(task.owner.getApplicationContext(), about.getStorageQuota().getLimit() - about.getStorageQuota().getUsage()));
	}

}
