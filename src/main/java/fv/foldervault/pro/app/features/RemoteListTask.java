/*
 * Loads the signed-in account's Drive state in the background for googleSync. A dialog is shown
 * first, then the storage quota and the first page of app-data files are fetched, and that page is
 * handed to the activity's listRemoteFiles. Every screen change is posted through runOnUiThread as
 * a small Runnable. onPostExecute dismisses the dialog whatever the outcome.
 */
package fv.foldervault.pro.app.features;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.FileList;


import app.vaultio.VaultFileHelper;

class RemoteListTask extends AsyncTask<Void, Void, Void> {
 ProgressDialog progressDialog;
final googleSync activity;

	RemoteListTask(googleSync createShareActivity) {
        super();
		activity = createShareActivity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.runOnUiThread(new ShowDialogRunnable(this));
	}

    @Override
    protected Void doInBackground(Void... params) {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(activity.getApplicationContext());

		// Without a signed-in account no Drive call is made, and only the cloud-off view is shown.
		if(googleSignInAccount == null)
		{
					activity.runOnUiThread(new ShowCloudOffRunnable(this));
		}
		else
		{
				activity.runOnUiThread(new ShowAccountRunnable(this,googleSignInAccount));

				Drive googleDriveService = googleSync.driveService(activity.getApplicationContext(), googleSignInAccount);
				// A quota failure is only logged, so the listing below still runs.
				try {
                    About about = googleDriveService.about().get().setFields("storageQuota").execute();

								activity.runOnUiThread(new UpdateQuotaRunnable(this,about));

				} catch (Exception e3) {
					e3.printStackTrace();
				}
				// listing
				try {
					FileList list = googleDriveService.files().list().setSpaces("appDataFolder").setFields("files(id, name,size,createdTime,modifiedTime,starred,mimeType,description),nextPageToken").setPageSize(100).execute();
                    // The counters are reset to zero before listRemoteFiles gets the page. The
                    // page holds up to 100 entries and includes nextPageToken so that further
                    // pages can be fetched.
                    activity.fileCount = 0;
					activity.folderCount = 0;
					activity.pageCount = 0;
					activity.totalBytes = 0L;
					activity.listRemoteFiles(list,"", activity.countText,0,googleDriveService);

					activity.runOnUiThread(new UpdateStatusRunnable(this));
				} catch (Exception e4) {
					e4.printStackTrace();
					// A listing failure shows the Drive error view instead of the status update.
					activity.runOnUiThread(new ShowDriveErrorRunnable(this));
				}
		}
		return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        activity.runOnUiThread(new DismissDialogRunnable(this));
    }

}
