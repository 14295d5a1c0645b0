package fv.foldervault.pro.app.features;

import fv.foldervault.pro.R;

import ui.ToastHelper;

class ShowNoSpaceRunnable implements Runnable {
 final DriveDownloadTask task;
ShowNoSpaceRunnable(DriveDownloadTask driveDownloadTask) {
task = driveDownloadTask;
}
@Override
public void run() {
				ToastHelper toastHelper=new ToastHelper();
				toastHelper.showMessage(""+task.owner.getString(R.string.no_disk_spa), task.owner.getApplicationContext());
			}

}
