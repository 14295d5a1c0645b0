/*
 * Runs on the UI thread after FolderLoadTask builds its adapter, switching the Folder_lock screen
 * to the opened folder: it sets the empty view, stores the path in static Folder_lock.currentPath,
 * marks the screen as inside a subfolder, sets the title and lock-button text from the folder
 * name, and installs the adapter.
 */
package fv.foldervault.pro.app.features;

import android.view.View;

import fv.foldervault.pro.R;

import app.adapters.FolderListAdapter;

import java.io.File;

class FolderLoadRunnable implements Runnable {

    final FolderLoadTask task;

    FolderLoadRunnable(FolderLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            // listFiles returns null when the path is not a readable directory, so that case shows
            // the empty view just like a folder with no entries.
            File[] files = new File(this.task.path).listFiles();
            if (files == null || files.length == 0) {
                this.task.folderLock.emptyView.setVisibility(View.VISIBLE);
            } else {
                this.task.folderLock.emptyView.setVisibility(View.GONE);
            }
            Folder_lock.currentPath = this.task.path;
            this.task.folderLock.inSubfolder = true;
            this.task.folderLock.titleView.setText("" + new File(Folder_lock.currentPath).getName());
            this.task.folderLock.lockButton.setText(this.task.folderLock.getString(R.string.lock) + " " + "\"" + new File(Folder_lock.currentPath).getName() + "\" " + this.task.folderLock.getString(R.string.folders));
            FolderListAdapter adapter = this.task.adapter;
            this.task.folderLock.folderView.setAdapter(adapter);

        } catch (Exception e) {

        }
    }
}
