package fv.foldervault.pro.app.features;

import android.view.View;

class HideProgressRunnable implements Runnable {
 final UploadTask task;
HideProgressRunnable(UploadTask uploadTask) {
task = uploadTask;
}
@Override
public void run() {
					task.owner.progressLayout.setVisibility(View.GONE);
					task.owner.onSyncStopped();
	}

}
