/*
 * Restores one vaulted file from the preview pager to ordinary storage on a background thread,
 * then updates the database and the UI. It reads the copy-mode radio choice from the
 * StartDecryptListener that launched it and queries rows matching the current folder and the
 * encrypted path at the listener's index. Each row's stored file then goes either into the unhide
 * directory or back to its recorded original path, under a non-clashing name. After a restore it
 * deletes the row, rewrites the folder's file count, requests media scans and posts runners to the
 * UI thread: RemoveItemRunner for the unhide-folder mode, ResultDialogRunner for the
 * original-location mode. A modal progress dialog covers the work from onPreExecute to
 * onPostExecute.
 */
package fv.foldervault.pro.app.features;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;

import app.vaultio.VaultFileHelper;

import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.gallery.SubGallery_new;

import java.io.File;

import fileops.FileOps;

class DecryptTask extends AsyncTask<Void, Void, Void> {
    final StartDecryptListener listener;
    /**
     * Created in onPreExecute and dismissed in onPostExecute; the dismiss is wrapped in a catch
     * that ignores any exception.
     */
    ProgressDialog progressDialog;
    /**
     * Set only in the original-location branch, to the final and possibly renamed destination;
     * ResultDialogRunner puts it in its success message, and it stays empty in unhide-folder mode.
     */
    String decryptedPath = "";
    // 0: restore into the unhide folder, 1: restore to the original location
    int copyMode;

    DecryptTask(StartDecryptListener listener) {
        this.listener = listener;
    }


    protected Void doInBackground(Void... arrayOfVoid) {
        // The mode is read once from the dialog's radio button before any file is touched, so
        // changing the selection afterwards does not affect this run.
        if (listener.copyRadio.isChecked()) {
            copyMode = 0;
        } else {
            copyMode = 1;
        }
        try {
            // Columns are read by position below: 1 is used as the display name, 3 as the original
            // location, 4 as the stored vault file and 6 as the type, so reordering the table's
            // columns would change what every branch reads.
            Cursor temp = listener.database.rawQuery("select * from "
                    + VaultFileHelper.getFilesTable() + " where foldergroup= ? and encryptpath= ?",
                    new String[]{Preview.folderName, String.valueOf(Preview.filePaths.get(listener.index))});
            while (temp.moveToNext()) {
                File originalFile = new File(temp.getString(3));
                File outFile = new File(temp.getString(4));
                String file_name = temp.getString(1);
                String filetype = temp.getString(6);


                // name and ext start as the whole name and an empty extension, so a name without a
                // dot makes substring throw, the catch keeps these defaults, and numbering gives
                // e.g. notes_1.
                String name = file_name, ext = "";
                File tempFile;

                // A row whose stored file is gone is skipped after a toast on the UI thread; its
                // database row is left untouched.
                if (!outFile.exists()) {
                    listener.preview.runOnUiThread(new MissingFileRunner(this));
                    continue;
                }

                if (copyMode == 0) {
                    if (!new File(VaultFileHelper.unhideDirPath).exists()) {
                        new File(VaultFileHelper.unhideDirPath).mkdirs();
                    }
                    try {
                        // Splitting at the last dot keeps multi-dot names whole: a.b.jpg gives
                        // name a.b and ext .jpg.
                        name = file_name.substring(0, file_name.lastIndexOf("."));
                        ext = file_name.substring(file_name.lastIndexOf("."));
                    } catch (Exception e) {
                    }


                    // Probes name_1, name_2 and so on until a free name is found; if photo.jpg and
                    // photo_1.jpg already exist, the copy goes to photo_2.jpg.
                    int i = 1;
                    tempFile = new File(VaultFileHelper.unhideDirPath + "/" + file_name);
                    while (tempFile.exists()) {
                        file_name = name + "_" + i + ext;
                        tempFile = new File(VaultFileHelper.unhideDirPath + "/" + file_name);
                        i++;
                    }
                    try {

                        ConfigureApp p = new ConfigureApp();
                        // With all-files access the vault file is copied and left in place;
                        // without it, a source inside the vault path is copied, and any other
                        // source is moved, deleted and finalized.
                        if (p.hasAllFilesAccess()) {
                            FileOps.copyFile(outFile, tempFile);
                            // removeEncryptionHeader runs only for types starting with ima, always
                            // on the restored file, and is passed the vault file's name.
                            if (filetype.startsWith("ima")) {
                                VaultFileHelper vaultFileHelper = new VaultFileHelper();
                                vaultFileHelper.removeEncryptionHeader(listener.preview.getApplicationContext(), tempFile, outFile.getName(), 0);
                            }
                        } else {
                            if (VaultFileHelper.isInVaultPath(outFile.getPath())) {
                                FileOps.copyFile(outFile, tempFile);
                                if (filetype.startsWith("ima")) {
                                    VaultFileHelper vaultFileHelper = new VaultFileHelper();
                                    vaultFileHelper.removeEncryptionHeader(listener.preview.getApplicationContext(), tempFile, outFile.getName(), 0);
                                }
                            } else {
                                FileOps.moveFile(outFile, tempFile);
                                if (filetype.startsWith("ima")) {
                                    VaultFileHelper vaultFileHelper = new VaultFileHelper();
                                    vaultFileHelper.removeEncryptionHeader(listener.preview.getApplicationContext(), tempFile, outFile.getName(), 0);
                                }
                                outFile.delete();
                                try {
                                    // Failures from finalizeFile are ignored so that the database
                                    // cleanup below still runs.
                                    VaultFileHelper.finalizeFile(listener.preview.getApplicationContext(), outFile.getPath());
                                } catch (Exception e) {

                                }

                            }
                        }
                        // Clearing the gallery's initialized flag here assumes
                        // SubGallery_new.instance is set; if it is null, the catch below skips all
                        // the remaining cleanup.
                        SubGallery_new.instance.initialized = false;

                        // The original, vault and restored paths are each passed to the media
                        // scanner so that the media store reflects both the old and the new
                        // locations.
                        MediaScannerConnection.scanFile(listener.preview.getApplicationContext(), new String[]{originalFile.toString()}, null, null);
                        MediaScannerConnection.scanFile(listener.preview.getApplicationContext(), new String[]{outFile.toString()}, null, null);
                        MediaScannerConnection.scanFile(listener.preview.getApplicationContext(), new String[]{tempFile.toString()}, null, null);

                        // The row is deleted by folder and encrypted path, then the folder's
                        // non-recycled rows are counted again and the count is written to the
                        // folder row with the same name.
                        listener.database.execSQL("delete from " + VaultFileHelper.getFilesTable() + " where foldergroup= ? and encryptpath= ? ", new String[]{Preview.folderName, String.valueOf(Preview.filePaths.get(listener.index))});
                        Cursor cursor = listener.database.rawQuery("select * from "
                                + VaultFileHelper.getFilesTable() + " where foldergroup= ? and recycle='0'    ", new String[]{Preview.folderName});
                        ContentValues values = new ContentValues();
                        values.put(VaultFileHelper.columnFileCount, cursor.getCount() + "");
                        listener.database.update(VaultFileHelper.getFakePingTable(), values, VaultFileHelper.columnFolderName + " = ?", new String[]{Preview.folderName});
                        values.clear();
                        cursor.close();

                        listener.preview.pendingInt = 0;

                        // The database is closed before the UI runner is posted; RemoveItemRunner
                        // then drops the current pager item on the UI thread.
                        listener.database.close();
                        listener.preview.updateFolderCover(Preview.filePaths.get(listener.index));
                        listener.preview.runOnUiThread(new RemoveItemRunner(this));

                    } catch (Exception e) {
                        // On any failure in this branch the database is closed and the item stays
                        // in the pager.
                        listener.database.close();
                    }
                } else {

                    // Becomes true only when a branch actually placed the file; it gates the
                    // database cleanup and picks the result dialog's text.
                    boolean status = false;

                    try {

                        name = file_name.substring(0, file_name.lastIndexOf("."));
                        ext = file_name.substring(file_name.lastIndexOf("."));
                    } catch (Exception e) {

                    }


                    int i = 1;
                    // Name clashes are resolved in the original file's own directory with the same
                    // numbering, so an existing /DCIM/a.jpg leads to /DCIM/a_1.jpg; if the
                    // original path is free, it is used as is.
                    String dirPath = originalFile.getPath().substring(0, originalFile.getPath().lastIndexOf("/"));
                    new ConfigureApp().logMessage("Original Path", "" + originalFile);
                    while (originalFile.exists()) {
                        new ConfigureApp().logMessage("Original Path Exists", "true");
                        file_name = name + "_" + i + ext;
                        originalFile = new File(dirPath + "/" + file_name);
                        i++;
                    }
                    decryptedPath = originalFile.getPath();
                    try {
                        // A vault-path source going under the external storage root is copied.
                        // Other destinations need all-files access, or the SD permission flag
                        // together with an SD path match, or nothing is restored and status stays
                        // false.
                        if (VaultFileHelper.isInVaultPath(outFile.getPath())) {
                            //We need to move it out.
                            if (originalFile.getPath().startsWith(new File(Environment.getExternalStorageDirectory().getPath()).toString())) {
                                // The destination lies under the external storage root, so a plain
                                // copy is made and the vault file remains.
                                new ConfigureApp().logMessage("2222", "(Internal - Internal)");

                                FileOps.copyFile(outFile, originalFile);
                                if (filetype.startsWith("ima")) {
                                    VaultFileHelper vaultFileHelper = new VaultFileHelper();
                                    vaultFileHelper.removeEncryptionHeader(listener.preview.getApplicationContext(), originalFile, outFile.getName(), 0);
                                }
                                status = true;

                            } else {

                                new ConfigureApp().logMessage("2222", "(Internal - External)");
                                try {
                                    // Without all-files access, this path restores only when the
                                    // SD permission flag is set, the destination contains
                                    // sdCardPath and a card is present; decryptAndMove then
                                    // receives both paths and the type.
                                    if (outFile.exists()) {

                                        ConfigureApp p1 = new ConfigureApp();
                                        if (p1.hasAllFilesAccess()) {
                                            FileOps.copyFile(outFile, originalFile);
                                            if (filetype.startsWith("ima")) {
                                                VaultFileHelper vaultFileHelper = new VaultFileHelper();
                                                vaultFileHelper.removeEncryptionHeader(listener.preview.getApplicationContext(), originalFile, outFile.getName(), 0);
                                            }
                                            status = true;
                                        } else if (listener.preview.sdPrefs.getBoolean("permission", false) &&
                                                originalFile.getPath().contains(listener.preview.sdCardPath) && listener.preview.hasSdCard) {

                                            VaultFileHelper.decryptAndMove(listener.preview.getApplicationContext(), outFile.getPath(), originalFile.getPath(), filetype);
                                            if (filetype.startsWith("ima")) {
                                                VaultFileHelper vaultFileHelper = new VaultFileHelper();
                                                vaultFileHelper.removeEncryptionHeader(listener.preview.getApplicationContext(), originalFile, outFile.getName(), 0);
                                            }
                                            status = true;
                                        }
                                    }
                                } catch (Exception e) {
                                    new ConfigureApp().logMessage("Exception raised", "" + e.toString());
                                }


                            }
                        } else {
                            // A source outside the vault path is copied with all-files access, or
                            // else handled only when the SD permission flag is set.
                            if (outFile.exists()) {
                                ConfigureApp p = new ConfigureApp();
                                if (p.hasAllFilesAccess()) {
                                    FileOps.copyFile(outFile, originalFile);
                                    if (filetype.startsWith("ima")) {
                                        VaultFileHelper vaultFileHelper = new VaultFileHelper();
                                        vaultFileHelper.removeEncryptionHeader(listener.preview.getApplicationContext(), originalFile, outFile.getName(), 0);
                                    }
                                    status = true;
                                } else if (listener.preview.sdPrefs.getBoolean("permission", false)) {
                                    // A destination under the external storage root is moved and
                                    // the source finalized; elsewhere it is copied with all-files
                                    // access, or sent through encryptAndMove when the path matches
                                    // a present SD card.
                                    if (originalFile.getPath().startsWith(new File(Environment.getExternalStorageDirectory().getPath()).toString())) {

                                        FileOps.moveFile(outFile, originalFile);
                                        if (filetype.startsWith("ima")) {
                                            VaultFileHelper vaultFileHelper = new VaultFileHelper();
                                            vaultFileHelper.removeEncryptionHeader(listener.preview.getApplicationContext(), originalFile, outFile.getName(), 0);
                                        }
                                        VaultFileHelper.finalizeFile(listener.preview.getApplicationContext(), outFile.getPath());
                                        status = true;
                                    } else {
                                        p = new ConfigureApp();
                                        if (p.hasAllFilesAccess()) {
                                            FileOps.copyFile(outFile, originalFile);
                                            if (filetype.startsWith("ima")) {
                                                VaultFileHelper vaultFileHelper = new VaultFileHelper();
                                                vaultFileHelper.removeEncryptionHeader(listener.preview.getApplicationContext(), originalFile, outFile.getName(), 0);
                                            }
                                            status = true;
                                        } else if (originalFile.getPath().contains(listener.preview.sdCardPath) && listener.preview.hasSdCard) {
                                            VaultFileHelper.encryptAndMove(listener.preview.getApplicationContext(), outFile.getPath(), originalFile.getPath(), filetype);
                                            if (filetype.startsWith("ima")) {
                                                VaultFileHelper vaultFileHelper = new VaultFileHelper();
                                                vaultFileHelper.removeEncryptionHeader(listener.preview.getApplicationContext(), originalFile, outFile.getName(), 0);
                                            }
                                            VaultFileHelper.finalizeFile(listener.preview.getApplicationContext(), outFile.getPath());
                                            status = true;

                                        }

                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // An exception thrown before status is set leaves it false, so the row is
                        // kept and the failure dialog is shown.
                        new ConfigureApp().logMessage("Exception raised", "" + e.toString());
                    }
                    try {
                        if (status) {
                            SubGallery_new.instance.initialized = false;
                            MediaScannerConnection.scanFile(listener.preview.getApplicationContext(), new String[]{originalFile.toString()}, null, null);
                            MediaScannerConnection.scanFile(listener.preview.getApplicationContext(), new String[]{outFile.toString()}, null, null);

                            listener.database.execSQL("delete from " + VaultFileHelper.getFilesTable() + " where foldergroup= ? and encryptpath= ? ", new String[]{Preview.folderName, String.valueOf(Preview.filePaths.get(listener.index))});
                            Cursor cursor = listener.database.rawQuery("select * from "
                                    + VaultFileHelper.getFilesTable() + " where foldergroup= ? and recycle='0'    ", new String[]{Preview.folderName});
                            ContentValues values = new ContentValues();
                            values.put(VaultFileHelper.columnFileCount, cursor.getCount() + "");
                            listener.database.update(VaultFileHelper.getFakePingTable(), values, VaultFileHelper.columnFolderName + " = ?", new String[]{Preview.folderName});
                            values.clear();
                            cursor.close();
                        }
                        // The database is closed whether or not the restore succeeded.
                        listener.database.close();
                    } catch (Exception e) {
                        new ConfigureApp().logMessage("Exception raised", "" + e.toString());
                    }

                    temp.close();

                    // The launching confirmation dialog is closed before the result dialog is
                    // posted with the outcome.
                    listener.dialog.dismiss();

                    listener.preview.runOnUiThread(new ResultDialogRunner(this, status));
                }

            }
            temp.close();
            listener.database.close();
        } catch (Exception e) {
            // Any exception from the query or the loop closes the database, and the task still
            // returns null normally.
            listener.database.close();
        }
        return null;
    }

    protected void onPostExecute(Void paramVoid) {
        super.onPostExecute(paramVoid);
        try {
            progressDialog.dismiss();

        } catch (Exception e) {

        }
    }

    /**
     * The progress dialog is not cancelable, so the user waits until onPostExecute dismisses it.
     */
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(listener.preview);
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
