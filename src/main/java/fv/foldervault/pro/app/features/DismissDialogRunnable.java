package fv.foldervault.pro.app.features;

class DismissDialogRunnable implements Runnable {
    final RemoteListTask task;

    DismissDialogRunnable(RemoteListTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.progressDialog.dismiss();
        } catch (Exception e) {
        }
    }
}
