/*
 * Handles a finished upload on the UI thread by adding one to the owner's synced count, showing
 * it, and showing the sync_completed message.
 */
package fv.foldervault.pro.app.features;

import fv.foldervault.pro.R;

class IncrementSyncedRunnable implements Runnable {
 final UploadTask task;
IncrementSyncedRunnable(UploadTask uploadTask) {
task = uploadTask;
}
@Override
public void run() {
                    task.owner.syncedCount = task.owner.syncedCount + 1;
                    task.owner.syncedCountText.setText("" + task.owner.syncedCount);
                    task.owner.progressText.setText(task.owner.getString(R.string.sync_completed));
	}

}
