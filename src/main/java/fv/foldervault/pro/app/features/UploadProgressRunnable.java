/*
 * Handles each MEDIA_IN_PROGRESS report of an upload on the UI thread. It either stops the sync
 * when a cancel was requested, or shows the file's position and the bytes uploaded against the
 * file's size.
 */
package fv.foldervault.pro.app.features;

import android.database.sqlite.SQLiteDatabase;
import android.text.format.Formatter;
import android.view.View;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.http.FileContent;

import fv.foldervault.pro.R;

import java.io.File;

class UploadProgressRunnable implements Runnable {
 final UploadTask task;
final  FileContent content;
final  SQLiteDatabase database;
final  int index;
final  int count;
final  MediaHttpUploader uploader;
UploadProgressRunnable(UploadTask uploadTask, FileContent fileContent, SQLiteDatabase sqlDatabase, int i1, int i2, MediaHttpUploader mediaUploader) {
task = uploadTask;
content = fileContent;
database = sqlDatabase;
index = i1;
count = i2;
uploader = mediaUploader;
}
@Override
public void run() {
       // On cancel, this cancels the task, sets the content to close its input stream, and hides
       // the progress layout. It also tells the owner the sync stopped and closes the database
       // given to the task.
       if(task.owner.cancelRequested==true)
	   {
						task.cancel(true);

						try {

							content.getCloseInputStream();
							content.setCloseInputStream(true);
						} catch (Exception e6) {
							e6.printStackTrace();
						}

                        task.owner.progressLayout.setVisibility(View.GONE);
                        task.owner.onSyncStopped();
						database.close();
	   }
                    else {
                        task.owner.statusText.setText(task.owner.getString(R.string.syncing));
                        // The position is one-based, so index 2 of 10 shows 3/10. The byte total
                        // is the encrypted file's length on disk.
                        task.owner.countText.setText(index + 1 + "/" + count);
                        task.owner.resultText.setText("");
                        task.owner.progressText.setText(Formatter.formatFileSize(task.owner.getApplicationContext(), (long) uploader.getNumBytesUploaded()) + "/" + Formatter.formatFileSize(task.owner.getApplicationContext(), new File(task.owner.encryptedPaths.get(index)).length()));
					}
				}

}
