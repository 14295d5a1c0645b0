/*
 * Uploads one encrypted vault file to the Drive app data folder in the background, then chains to
 * the next index through googleSync.uploadNext, so a sync is a sequence of these tasks. Oversized
 * files are skipped, and a file whose name already exists there counts as already synced. Any
 * other file is sent as a chunked upload whose states become UI updates. All screen changes are
 * posted as small Runnables that share this task's skipped flag, index, total and database.
 */
package fv.foldervault.pro.app.features;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.FileList;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import app.vaultio.VaultFileHelper;

class UploadTask extends AsyncTask<Void, Void, Void> {
    Drive driveService;
    /**
     * Set true for oversized or failed files and false for uploaded or already-present ones.
     * UpdateFileStatusRunnable reads it to choose the row's status.
     */
    boolean skipped = false;
    final int index;
    final GoogleSignInAccount account;
    final int total;
    /**
     * Passed on to uploadNext for the next file and closed when a cancel is handled.
     */
    final SQLiteDatabase database;
final googleSync owner;
final SharedPreferences preferences;

	UploadTask(googleSync createShareActivity, SharedPreferences sharedPrefs, int i1, GoogleSignInAccount googleSignInAccount, int i2, SQLiteDatabase sqLiteDatabase) {
        super();
		owner = createShareActivity;
		preferences=sharedPrefs;
		index = i1;
		account = googleSignInAccount;
		total = i2;
		database = sqLiteDatabase;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

    // Escapes a value for use inside a quoted Drive query string
    private static String escapeQueryValue(String value) {
        // Backslashes are doubled before quotes are escaped, so the added backslashes are not
        // doubled again. For example, a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Called by the uploader's progress listener on each state change. It maps the four listed
     * states to UI Runnables and ignores any other state.
     */
    private void handleUploadState(FileContent content, SQLiteDatabase database, int i1, int i2, MediaHttpUploader uploader) {
        switch (uploader.getUploadState()) {
            case INITIATION_STARTED:
                owner.runOnUiThread(new ShowInitStartedRunnable(this));
                break;
            case INITIATION_COMPLETE:
                owner.runOnUiThread(new ShowInitCompleteRunnable(this));
                break;
            case MEDIA_IN_PROGRESS:
                owner.runOnUiThread(new UploadProgressRunnable(this, content, database, i1, i2, uploader));
                break;
            case MEDIA_COMPLETE:
                owner.runOnUiThread(new IncrementSyncedRunnable(this));
                break;
            default:
                break;
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
				// With skipfilesabove non-zero, a file longer than skipfilessize bytes is never
				// uploaded. For example, with a limit of 1000, a 1500-byte file is only counted as
				// skipped.
				if(preferences.getInt("skipfilesabove",0)!=0
                        && new File(owner.encryptedPaths.get(index)).length() > preferences.getInt("skipfilessize", 0)) {
                        skipped = true;
                        owner.skippedCount = owner.skippedCount + 1;
                        owner.runOnUiThread(() -> {
                            owner.failedCountText.setText("" + owner.failedCount);
                            owner.skippedCountText.setText("" + owner.skippedCount);
                        });
                    } else {
						//upload
						List<String> folderId = Collections.singletonList("appDataFolder");
                        // The Drive name is the encrypted file's name, which the search below
                        // matches. The description joins the original folder,
                        // VaultFileHelper.tempText and the original name.
                        com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File().setParents((List<String>) folderId).setName(new File(owner.encryptedPaths.get(index)).getName()).setDescription(owner.originalFolders.get(index) + VaultFileHelper.tempText + owner.originalNames.get(index));
                        driveService = googleSync.driveService(owner.getApplicationContext(), account);
                        try {
                            owner.runOnUiThread(new ShowConnectingRunnable(this));

                            // Only a file of the same name in appDataFolder counts as already
                            // uploaded, and the name is escaped for the quoted query.
                            FileList search = driveService.files().list().setQ("name = '" + escapeQueryValue(new File(owner.encryptedPaths.get(index)).getName()) + "'").setSpaces("appDataFolder").setFields("files(id, name,size,createdTime,modifiedTime,starred,mimeType)").execute();
                            search.getFiles().size();


                            // An empty result is queried once more. If that retry throws, the
                            // empty result stands.
                            if (search.getFiles().size() == 0) {
                                try {
                                    // listing
                                    FileList list = driveService.files().list().setQ("name = '" + escapeQueryValue(new File(owner.encryptedPaths.get(index)).getName()) + "'").setSpaces("appDataFolder").setFields("files(id, name,size,createdTime,modifiedTime,starred,mimeType)").execute();
                                    search = list;


                                } catch (IOException e15) {
                                    e15.printStackTrace();
                                }
                            }
                            if (search.getFiles().size() == 0) {
                                FileContent mediaContent = new FileContent(owner.mimeTypes.get(index), new File(owner.encryptedPaths.get(index)));

                                try {
                                    skipped = false;
                                    owner.runOnUiThread(new ShowStartedRunnable(this));
                                    AbstractGoogleClientRequest<com.google.api.services.drive.model.File> request =driveService.files().create(fileMetadata, mediaContent);


                                    MediaHttpUploader uploader = request.getMediaHttpUploader();

                                    // With direct upload off, the request uploads in chunks and
                                    // reports the initiation and progress states handled above.
                                    // Each chunk is 10 MiB, or 10,485,760 bytes.
                                    uploader.setDirectUploadEnabled(false);
                                    uploader.setChunkSize(10 * 1024 * 1024);

                                    uploader.setProgressListener(progressUploader ->
                                            handleUploadState(mediaContent, database, index, total, progressUploader)
                                    );

                                    request.execute();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    owner.runOnUiThread(new IncrementFailedRunnable(this));

                                }
                            } else {
                                owner.runOnUiThread(new MarkAlreadySyncedRunnable(this));
                            }

                            try {
                                // The free space is refreshed after an upload, a caught upload
                                // failure, or the already-synced case.
                                About about = driveService.about().get().setFields("storageQuota").execute();
                                owner.runOnUiThread(new ShowStorageQuotaRunnable(this, about));
                            } catch (IOException e_1) {
                                e_1.printStackTrace();
                            }

                        } catch (Exception e14) {
                            e14.printStackTrace();
                            // An error in the search or the service setup counts as a failure.
                            owner.runOnUiThread(new IncrementFailedRunnable(this));
                        }


                    }
                    return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // If a cancel was requested, the flag is cleared, progress is hidden, the database is
        // closed and updateSyncState(1) is called, which ends the chain. Otherwise the file's
        // status is recorded and uploadNext starts the task for index + 1.
        if(owner.cancelRequested==true)
        {
            owner.cancelRequested=false;
            owner.runOnUiThread(new HideProgressRunnable(this));

            database.close();
			owner.updateSyncState(1);
        }
        else {
            owner.runOnUiThread(new UpdateFileStatusRunnable(this));
            owner.uploadNext(total,index + 1,account,database);
        }
    }
}
