/*
 * Runs when an upload's initiation completes. It cancels the task if cancelRequested is set, then
 * shows the ini_complete message.
 */
package fv.foldervault.pro.app.features;

import fv.foldervault.pro.R;

class ShowInitCompleteRunnable implements Runnable {
 final UploadTask task;
ShowInitCompleteRunnable(UploadTask uploadTask) {
task = uploadTask;
}
@Override
public void run() {
				if (task.owner.cancelRequested == true)
				{
					task.cancel(true);
				}
				task.owner.progressText.setText(task.owner.getString(R.string.ini_complete));
			}

}
