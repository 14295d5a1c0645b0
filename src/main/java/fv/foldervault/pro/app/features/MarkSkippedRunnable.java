package fv.foldervault.pro.app.features;

import android.content.ContentValues;

import java.io.File;

import app.vaultio.VaultFileHelper;

class MarkSkippedRunnable implements Runnable {
    final DriveSyncTask task;

    MarkSkippedRunnable(DriveSyncTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if ((task.prefs.getInt("skipfilesabove", 0) == 0) || (!(new File(task.activity.encryptPaths.get(task.position)).length() > task.prefs.getInt("skipfilessize", 0)))) {
            if (task.status.equals("0")) {
                ContentValues myContentValues;
                myContentValues = new ContentValues();

                myContentValues.put("ISDIN", 2);

                task.database.update(VaultFileHelper.getFilesTable(), myContentValues, "encryptpath = ?", new String[]{task.activity.encryptPaths.get(task.position)});
                myContentValues.clear();
            }
        }
    }
}
