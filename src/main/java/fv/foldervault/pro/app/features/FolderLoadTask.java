/*
 * Loads a folder's contents for Folder_lock off the main thread. onPreExecute shows a
 * non-cancelable loading dialog, doInBackground builds a FolderListAdapter for the path and posts
 * FolderLoadRunnable to the UI thread, or FolderErrorRunnable if construction throws, and
 * onPostExecute dismisses the dialog. The adapter field carries the result from the background
 * step to the runnable.
 */
package fv.foldervault.pro.app.features;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import fv.foldervault.pro.R;

import app.adapters.FolderListAdapter;

class FolderLoadTask extends AsyncTask<Void, Void, Void> {

    final Folder_lock folderLock;
    final String path;
    FolderListAdapter adapter = null;
    ProgressDialog progressDialog;


    FolderLoadTask(Folder_lock folderLock, String path) {
        this.folderLock = folderLock;
        this.path = path;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // The progress dialog created in onPreExecute is handed to the adapter; AsyncTask runs
            // onPreExecute first, so the dialog exists by this point.
            this.adapter = new FolderListAdapter(this.folderLock.getApplicationContext(), this.path, this.progressDialog);
            this.folderLock.runOnUiThread(new FolderLoadRunnable(this));
        } catch (Exception e) {
            this.folderLock.runOnUiThread(new FolderErrorRunnable(this, e));

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Dismissal is wrapped in a try because the dialog may no longer be attached to a window
        // by the time the task finishes.
        try {
            this.progressDialog.dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.progressDialog = new ProgressDialog(this.folderLock);
        progressDialog.setMessage("" + this.folderLock.getString(R.string.loading));
        (this.progressDialog).setCancelable(false);
        try {
            (this.progressDialog).show();
        } catch (Exception e) {

        }


    }
}
