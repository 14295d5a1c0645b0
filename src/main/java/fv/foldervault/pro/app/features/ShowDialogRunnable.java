package fv.foldervault.pro.app.features;

import android.app.ProgressDialog;

import fv.foldervault.pro.R;

class ShowDialogRunnable implements Runnable {
    final RemoteListTask task;

    ShowDialogRunnable(RemoteListTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.progressDialog = new ProgressDialog(task.activity);
        task.progressDialog.setCancelable(false);
        task.progressDialog.setMessage(task.activity.getString(R.string.please_wait));
        try {
            task.progressDialog.show();
        } catch (Exception e) {
        }
    }
}
