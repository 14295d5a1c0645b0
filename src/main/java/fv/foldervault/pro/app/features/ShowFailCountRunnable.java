/*
 * Shows the activity's current failed count on the UI thread without changing it.
 */
package fv.foldervault.pro.app.features;

class ShowFailCountRunnable implements Runnable {
 final DriveDownloadTask task;
ShowFailCountRunnable(DriveDownloadTask driveDownloadTask) {
task = driveDownloadTask;
}
@Override
public void run() {
                    task.activity.failedCountText.setText(""+task.activity.failedCount);
				}

}
