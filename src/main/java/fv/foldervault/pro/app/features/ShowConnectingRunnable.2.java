package fv.foldervault.pro.app.features;

import fv.foldervault.pro.R;

class ShowConnectingRunnable implements Runnable {
 final UploadTask task;
ShowConnectingRunnable(UploadTask uploadTask) {
task = uploadTask;
}
@Override
public void run() {
                    task.owner.statusText.setText(task.owner.getString(R.string.connecting));
				}

}
