/*
 * Records an upload failure on the UI thread. It adds one to the failed count, shows it, and marks
 * the task skipped so UpdateFileStatusRunnable writes no ISDIN 2 for the file.
 */
package fv.foldervault.pro.app.features;

class IncrementFailedRunnable implements Runnable {
 final UploadTask task;
IncrementFailedRunnable(UploadTask uploadTask) {
task = uploadTask;
}
@Override
public void run() {
                    task.skipped = true;
                    task.owner.failedCount= task.owner.failedCount + 1;
					task.owner.failedCountText.setText(""+task.owner.failedCount);
			}

}
