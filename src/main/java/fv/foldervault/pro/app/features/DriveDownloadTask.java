/*
 * Downloads the files listed in the signed-in account's Google Drive app-data space into an
 * fvgoogledrive folder under the app's internal files directory, as the first half of a sync that
 * ends by starting the activity's UploadTask. onPreExecute shows the progress panel and calls
 * prepareSync. doInBackground lists the first page and hands it to downloadPage, which walks each
 * page and recurses on nextPageToken. Counters and lists on the googleSync activity (failedCount,
 * doneCount, existingFileNames, syncCancelled) are read and updated from the worker thread, while
 * view work is posted through runOnUiThread. onPostExecute decides whether to show the success
 * status and then launches the upload.
 */
package fv.foldervault.pro.app.features;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;

import java.io.FileOutputStream;
import java.io.IOException;

import me.panpf.sketch.SketchImageView;

class DriveDownloadTask extends AsyncTask<Void, Void, Void> {
    final googleSync activity;
    /**
     * Incremented once per MEDIA_COMPLETE callback; onPostExecute reports success only when it
     * equals totalFileCount.
     */
    int completed_number = 0;
    FileList fileList;
    long totalDownloadedBytes = 0;
    /**
     * Sum of file counts over every page handed to downloadPage, so it covers all fetched pages,
     * not just the first.
     */
    int totalFileCount = 0;
    /**
     * Set when fetching a later page throws, which blocks the success status even if every counted
     * file finished.
     */
    boolean pageFetchFailed = false;

    DriveDownloadTask(googleSync activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        new ConfigureApp();
        // The debug flag stays on for the whole download and is switched off again in
        // onPostExecute before the upload starts.
        ConfigureApp.debugEnabled = true;

        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(activity.getApplicationContext());
        Drive googleDriveService = googleSync.driveService(activity.getApplicationContext(), acct);

        try {
            // Only the app-data space is listed, and the field mask includes nextPageToken so
            // downloadPage can follow further pages. If this call throws, fileList stays null and
            // onPostExecute will not show the success status.
            fileList = googleDriveService.files().list().setSpaces("appDataFolder")
                    .setFields("files(id, name,size,createdTime,modifiedTime,starred,description),nextPageToken")
                    .execute();


            try {
                // The target folder is created before any file is written, since FileOutputStream
                // does not create missing parent directories.
                java.io.File direct__ = new java.io.File(activity.getApplicationContext().getFilesDir() + "/fvgoogledrive");
                if (!direct__.exists()) {
                    direct__.mkdirs();
                }
            } catch (Exception e) {
            }
            downloadPage(googleDriveService, fileList, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void downloadPage(Drive googleDriveService, FileList page, int currentPage) {
        // Added before the loop, so the total already includes this page when the next page is
        // fetched recursively.
        totalFileCount += page.getFiles().size();
        for (int T = 0; T < page.getFiles().size(); T++) {
            // Once cancelled, every remaining iteration only calls cancel(true) again, so no
            // further downloads start on this page.
            if (activity.syncCancelled) {
                cancel(true);
            } else {

                for (int t = 0; t < activity.existingFileNames.size(); t++) {

                }

                FileOutputStream fileOutputStream = null;
                Drive.Files.Get download = null;
                java.io.File outFile = null;
                try {

                    // A name already recorded in existingFileNames is not downloaded; only the
                    // file progress runnable is posted.
                    if (activity.existingFileNames.contains(page.getFiles().get(T).getName())) {
                        activity.runOnUiThread(new ShowFileProgressRunnable(this, currentPage, T, page));
                    } else {
                        String fileDes = "";
                        if (page.getFiles().get(T).getDescription() != null) {
                            // A Drive description becomes a parenthesised prefix, e.g. description
                            // "a" and name "b.jpg" give the local name "(a)b.jpg".
                            fileDes = "(" + page.getFiles().get(T).getDescription() + ")";
                        }
                        java.io.File baseDir = new java.io.File(activity.getApplicationContext().getFilesDir() + "/fvgoogledrive");
                        java.io.File direct__ = new java.io.File(activity.getApplicationContext().getFilesDir() + "/fvgoogledrive" + "/" + fileDes + page.getFiles().get(T).getName());
                        // Rejects names that resolve outside the base folder, such as "../x" with
                        // no description; the IOException lands in the catch below and counts as a
                        // failure.
                        if (!isInsideFolder(baseDir, direct__)) {
                            throw new IOException("Invalid file name: " + page.getFiles().get(T).getName());
                        }
                        // A zero-length local copy is treated as an earlier failed download and
                        // removed, so the exists check below lets it be fetched again.
                        if (direct__.length() == 0) {
                            direct__.delete();
                        }
                        if (direct__.exists()) {
                            activity.runOnUiThread(new ShowFileProgressRunnable(this, currentPage, T, page));
                        } else {
                            long usableSpace = baseDir.getUsableSpace();
                            Long fileSize = page.getFiles().get(T).getSize();
                            // When Drive reports no size the space check is skipped; a file that
                            // does not fit is reported through ShowNoSpaceRunnable and is not
                            // added to failedCount.
                            if (fileSize != null && usableSpace <= fileSize) {
                                activity.runOnUiThread(new ShowNoSpaceRunnable(this));

                            } else {
                                outFile = direct__;
                                // Opening the stream creates the local file now; if the download
                                // call below fails, outFile is deleted so no partial file remains.
                                fileOutputStream = new FileOutputStream(direct__);
                                download = googleDriveService.files().get(page.getFiles().get(T).getId());
                                // The chunk size is 10 * 1024 * 1024 = 10485760 bytes, so the
                                // media downloader fetches and reports progress in ranges of that
                                // size.
                                download.getMediaHttpDownloader()
                                        .setProgressListener(new DownloadProgressListener(page.getFiles().get(T).getSize(), T, page.getFiles().size(), download)).setChunkSize(10 * 1024 * 1024);
                            }

                        }

                    }
                } catch (Exception e) {
                    // Any failure while preparing the file (bad name, stream or request creation)
                    // counts as one failure, and continue skips the download step for this file.
                    closeQuietly(fileOutputStream);
                    activity.failedCount++;
                    activity.runOnUiThread(new ShowFailCountRunnable(this));
                    continue;
                }
                // download stays null for skipped, already present and no-space files, so only a
                // prepared request reaches this step.
                if (download != null) {
                    try {
                        activity.runOnUiThread(new ShowFileNameRunnable(this, currentPage, T, page));
                        // Blocks until the whole file is written; DownloadProgressListener is
                        // called during this call and bumps the completion counters.
                        download.executeMediaAndDownloadTo(fileOutputStream);
                    } catch (Exception e) {
                        closeQuietly(fileOutputStream);
                        if (outFile != null) {
                            // Removes the partial file so a later sync does not treat it as
                            // already downloaded.
                            outFile.delete();
                        }
                        activity.failedCount++;
                        activity.runOnUiThread(new ShowFailCountRunnable(this));
                    } finally {
                        // Runs on success too; closing a stream that the catch already closed has
                        // no further effect.
                        closeQuietly(fileOutputStream);
                    }
                }
            }
        }
        // Each further page is fetched with the same space and fields plus the page token and
        // handled by a recursive call, so call depth grows by one per page.
        if (page.getNextPageToken() != null) {
            try {
                downloadPage(googleDriveService,
                        googleDriveService.files().list().setSpaces("appDataFolder")
                                .setFields("files(id, name,size,createdTime,modifiedTime,starred,description),nextPageToken")
                                .setPageToken(page.getNextPageToken()).execute(), currentPage + 1);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed page fetch stops paging here; files on later pages are neither counted
                // nor downloaded.
                pageFetchFailed = true;
                activity.failedCount++;
                activity.runOnUiThread(new ShowFailCountRunnable(this));
            }
        }
    }

    private static void closeQuietly(FileOutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links; appending the separator stops a sibling
     * such as "fvgoogledrive2/x" from matching the base "fvgoogledrive".
     */
    private static boolean isInsideFolder(java.io.File base, java.io.File file) throws IOException {
        String basePath = base.getCanonicalPath() + java.io.File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        SketchImageView imageviewmedia = (SketchImageView) activity.findViewById(R.id.logo);
        TextView folderno = (TextView) activity.findViewById(R.id.titlex);
        imageviewmedia.setImageDrawable(activity.getDrawable(R.drawable.cloud_upload));
        imageviewmedia.setColorFilter(ContextCompat.getColor(activity.getApplicationContext(), R.color.orange));
        folderno.setText(activity.getString(R.string.uploading) + "");
        // Success needs the first listing to have worked, no later page fetch to have failed, and
        // one MEDIA_COMPLETE per counted file; otherwise the status views are left unchanged here.
        if (fileList != null && !pageFetchFailed && completed_number == totalFileCount) {
            activity.statusIcon.setImageDrawable(activity.getDrawable(R.drawable.cloud_success));
            activity.statusIcon.setColorFilter(ContextCompat.getColor(activity.getApplicationContext(), R.color.green));
            activity.statusTitle.setText(activity.getString(R.string.sync_completed));
            activity.statusDescription.setText(activity.getString(R.string.sync_complete_des) + "");
        }
        activity.progressPanel.setVisibility(View.GONE);

        // The debug flag is cleared and a database handle is opened for UploadTask, which starts
        // only after the download pass has finished.
        new ConfigureApp();
        ConfigureApp.debugEnabled = false;
        SQLiteDatabase mydatabase = VaultFileHelper.openDatabaseOrRestart(activity, activity.getApplicationContext());
        activity.new UploadTask(mydatabase).execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        activity.progressPanel.setVisibility(View.VISIBLE);
        activity.syncStateText.setText(activity.getString(R.string.sync_started) + "");
        // prepareSync runs on the UI thread before doInBackground starts.
        activity.prepareSync();

    }


    /**
     * Receives progress for one file and updates the outer task's counters and the activity
     * through the implicit outer reference.
     */
    class DownloadProgressListener implements MediaHttpDownloaderProgressListener {
        final DriveDownloadTask task = DriveDownloadTask.this;

        long fileSize = 0;
        int fileIndex = 0;
        int currentpageno = 0;

        public DownloadProgressListener(Long fileSize, int fileIndex, int currentpage, Drive.Files.Get download) {
            this.fileSize = fileSize;
            this.fileIndex = fileIndex;
            this.currentpageno = currentpage;

        }

        @Override
        public void progressChanged(MediaHttpDownloader downloader) {
            switch (downloader.getDownloadState()) {
                case MEDIA_IN_PROGRESS:
                    if (activity.syncCancelled) {
                        // Checking syncCancelled here means cancellation is noticed between chunks
                        // of a file, not only between files.
                        cancel(true);
                    } else {
                        activity.runOnUiThread(new ShowDownloadProgressRunnable(this, downloader));
                    }
                    break;
                case MEDIA_COMPLETE:
                    // These increments happen on the download thread; the follow-up view work is
                    // posted to the UI thread through AddDownloadedBytesRunnable.
                    completed_number++;
                    activity.doneCount++;
                    activity.runOnUiThread(new AddDownloadedBytesRunnable(this));
            }
        }
    }
}
