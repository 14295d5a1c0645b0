/*
 * Writes an upload's outcome into the vault files table after the upload task ends, matching the
 * row by the file's encryptpath.
 */
package fv.foldervault.pro.app.features;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import app.vaultio.VaultFileHelper;

class UpdateFileStatusRunnable implements Runnable {
 final UploadTask task;
UpdateFileStatusRunnable(UploadTask uploadTask) {
task = uploadTask;
}
@Override
public void run() {
				// With skipfilesabove non-zero, a file longer than skipfilessize gets ISDIN 5
				// whatever skipped says. For example, with skipfilessize 1000, a 1500-byte file
				// gets 5.
				if(task.preferences.getInt("skipfilesabove",0)!=0) {
                    if (new File(task.owner.encryptedPaths.get(task.index)).length() > task.preferences.getInt("skipfilessize", 0)) {
                        ContentValues contentValues =new ContentValues();
                        contentValues.put("ISDIN", 5);
                        task.database.update(VaultFileHelper.getFilesTable(), contentValues, "encryptpath = ?", new String[]{task.owner.encryptedPaths.get(task.index)});

                        contentValues.clear();
                    } else if (!task.skipped) {
                        ContentValues contentValues =new ContentValues();
                        contentValues.put("ISDIN", 2);
                        task.database.update(VaultFileHelper.getFilesTable(), contentValues, "encryptpath = ?", new String[]{task.owner.encryptedPaths.get(task.index)});
                        contentValues.clear();
                    }

                } else if (!task.skipped) {
                    ContentValues contentValues =new ContentValues();
                    contentValues.put("ISDIN", 2);
                    task.database.update(VaultFileHelper.getFilesTable(), contentValues, "encryptpath = ?", new String[]{task.owner.encryptedPaths.get(task.index)});
					contentValues.clear();
                }
			}

}
