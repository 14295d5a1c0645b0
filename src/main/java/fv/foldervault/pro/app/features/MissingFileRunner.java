/*
 * Shows the missing-file toast on the UI thread when DecryptTask finds a row whose stored file no
 * longer exists.
 */
package fv.foldervault.pro.app.features;

import fv.foldervault.pro.R;

import toast.ToastHelper;

class MissingFileRunner implements Runnable {
    final DecryptTask task;

    MissingFileRunner(DecryptTask task) {
        this.task = task;
    }

    public void run() {
        new ToastHelper().show(task.listener.preview.getString(R.string.file_is_missing_to_unlock), task.listener.preview);
    }
}
