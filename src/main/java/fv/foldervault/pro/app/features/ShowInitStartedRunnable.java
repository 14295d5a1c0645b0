/*
 * Runs when an upload's initiation starts. It cancels the task if cancelRequested is set, then
 * shows the ini_started message.
 */
package fv.foldervault.pro.app.features;

import fv.foldervault.pro.R;

class ShowInitStartedRunnable implements Runnable {
 final UploadTask task;
ShowInitStartedRunnable(UploadTask uploadTask) {
task = uploadTask;
}
@Override
public void run() {
				if (task.owner.cancelRequested == true)
				{
					task.cancel(true);
				}
				task.owner.progressText.setText(task.owner.getString(R.string.ini_started));
			}

}
