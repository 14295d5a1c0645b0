/*
 * Shows the no_disk_spa string as a toast through ToastHelper, using the download task's activity
 * for the string and the context.
 */
package fv.foldervault.pro.app.features;

import fv.foldervault.pro.R;

import toast.ToastHelper;

class ShowNoSpaceRunnable implements Runnable {
 final DriveDownloadTask task;
ShowNoSpaceRunnable(DriveDownloadTask driveDownloadTask) {
task = driveDownloadTask;
}
@Override
public void run() {
				ToastHelper toastHelper=new ToastHelper();
				toastHelper.showMessage(""+task.activity.getString(R.string.no_disk_spa), task.activity.getApplicationContext());
			}

}
