/*
 * Handles a file whose name is already on Drive by counting it as synced on the UI thread and
 * showing its status, position and original name.
 */
package fv.foldervault.pro.app.features;

import fv.foldervault.pro.R;

class MarkAlreadySyncedRunnable implements Runnable {
 final UploadTask task;
MarkAlreadySyncedRunnable(UploadTask uploadTask) {
task = uploadTask;
}
@Override
public void run() {
				// Clearing skipped lets UpdateFileStatusRunnable write ISDIN 2 for this file
				// afterwards.
				task.skipped = false;
                task.owner.statusText.setText(task.owner.getString(R.string.already_synced));
				// The position is one-based: index 0 of 5 shows 1/5.
				task.owner.countText.setText(task.index+1 + "/" + task.total);
				task.owner.resultText.setText(task.owner.getString(R.string.finished));
                task.owner.syncedCount = task.owner.syncedCount + 1;
				task.owner.syncedCountText.setText(""+task.owner.syncedCount);
				task.owner.fileNameText.setText(""+task.owner.originalNames.get(task.index));
			}

}
