/*
 * Shows a toast on the UI thread combining the caught exception's text with the cant_open_fol
 * string; FolderLoadTask posts it when building the folder adapter throws.
 */
package fv.foldervault.pro.app.features;

import fv.foldervault.pro.R;

import toast.ToastHelper;

class FolderErrorRunnable implements Runnable {

    final FolderLoadTask task;
    final Exception error;

    FolderErrorRunnable(FolderLoadTask task, Exception error) {

        this.task = task;
        this.error = error;
    }

    @Override
    public void run() {
        ToastHelper toast = new ToastHelper();
        toast.show(error + " " + this.task.folderLock.getString(R.string.cant_open_fol), Folder_lock.instance);
    }
}
