/*
 * Lets the user rotate, flip and crop an image from the vault, then either overwrite the original
 * or save the crop as a new vault entry. onCreate copies the image named by the "uri" extra into
 * the edit directory and loads it into cropView. Encrypted images have a leading block stripped
 * first. The crop menu item opens show_crop_dialog. Its replace button writes the crop back over
 * outputFile, and its save-copy button runs SaveCopyTask, which names, stores, indexes and counts
 * the new file. Every path ends by clearing the EDIT folder and marking SubGallery_new for reload.
 */
package fv.foldervault.pro.app.features;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.theartofdev.edmodo.cropper.CropImageView;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.gallery.SubGallery_new;
import fv.foldervault.pro.app.theming.Theme;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import fileops.FileOps;
import helpers.MediaIndexer;
import toast.ToastHelper;
import app.vault.util.FileExtensions;
import app.vaultio.StorageUtils;
import app.vaultio.VaultFileHelper;

/**
 * Crops are read synchronously through cropView.getCroppedImage in each task's onPreExecute, so
 * the listener callback below has no work to do.
 */
public class CropActivity extends AppCompatActivity implements CropImageView.OnCropImageCompleteListener {


    /**
     * The cropper widget from R.layout.crop; it holds the rotation, flips and crop rectangle that
     * getCroppedImage applies.
     */
    private CropImageView cropView;
    /**
     * File from the "uri" extra, read-only here; the replace and save flows take its name and test
     * it for the encryption marker.
     */
    private File sourceFile;
    /**
     * Same path as sourceFile and the one the replace flow overwrites; a separate field so the
     * destination can differ from the file read.
     */
    private File outputFile;
    /**
     * Cumulative rotation passed to setRotatedDegrees; starts from the view's own getRotation
     * value after loading.
     */
    private float rotationDegrees;
    /**
     * Folder name from the "foldername" extra; SaveCopyTask uses it for the new database row and
     * for recounting that folder's files.
     */
    private String folderName;
    /**
     * Attempt counter shared with SaveCopyTask; the task resets it to 0, and any value of 1 or
     * more ends its save loop.
     */
    private int failCount=0;

    //show confirmation dialog
    private void show_crop_dialog(){
        // Builds the three-way choice shown after the crop menu item: cancel, replace the
        // original, or save a copy.
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(CropActivity.this);
        TextView tv = new TextView(getApplicationContext());
        tv.setTextSize(20);
        tv.setText(getString(R.string.attention));
        tv.setPadding(40, 20, 40, 20);
        tv.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        aBuilder.setCustomTitle(tv);
        aBuilder.setMessage("\n"+getString(R.string.croptext));
        // Cancel only closes the dialog; the activity and its edit-directory copy stay in place,
        // so the user can keep editing.
        aBuilder.setNeutralButton(getString(R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
            }
        });
        // Replace: the name without its extension decides the path. A name ending in encMarker
        // takes the encrypted write path, anything else the plain copy path.
        aBuilder.setNegativeButton(getString(R.string.replace), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {



                // lastIndexOf(".") must find a dot; a name with none gives -1 and substring throws
                // on the click thread.
                if(sourceFile.getName().substring(0,(sourceFile.getName().lastIndexOf("."))).endsWith(VaultFileHelper.encMarker)){
                    // Encrypted replace: crop to a temporary JPEG, encrypt it into outputFile,
                    // refresh the internal copy, then report the result in a dialog.
                    new AsyncTask<Void,Void,Void>(){

                        Bitmap croppedBitmap;
                        ProgressDialog progressDialog;
                        // Set in the background when the write can't go ahead for lack of SD
                        // permission or a path outside the first storage root; the result dialog
                        // reads it.
                        boolean needsPermission = false;
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            progressDialog = new ProgressDialog(CropActivity.this);
                            progressDialog.setCancelable(false);
                            progressDialog.setMessage(getString(R.string.prep));

                            try {
                                progressDialog.show();
                            }catch (Exception ignored){}
                            // The crop is taken here on the UI thread, before the background work
                            // starts, so doInBackground only handles a finished Bitmap.
                            croppedBitmap = cropView.getCroppedImage();
                        }


                        @Override
                        protected Void doInBackground(Void... param) {

                            // The temporary file is named "CROP_" plus the source name, for
                            // example CROP_IMG_1.jpg, and any stale copy is deleted first.
                            File temp = new File(VaultFileHelper.editDirPath+"CROP_"+sourceFile.getName());
                            temp.delete();

                            try {
                                try (FileOutputStream outputStream = new FileOutputStream(temp)) {
                                    // JPEG at quality 90 into the temporary file; the encryption steps
                                    // below read from this file, not from the Bitmap.
                                    croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }



                            // Paths inside the vault are encrypted directly with a thumbnail;
                            // other paths go through the SD-card permission check.
                            if(VaultFileHelper.isInVaultPath(outputFile.getPath())){
                                new VaultFileHelper().encryptWithThumbnail(getApplicationContext(), temp, outputFile);
                                temp.delete();
                            }else {
                                SharedPreferences cardPref = getSharedPreferences("SD",0);

                                // Only the first storage root is checked. With no roots, otgPath
                                // stays "", and contains("") is always true, so any path passes
                                // the test below.
                                String[] otgPaths = StorageUtils.getSdCardPaths(getApplicationContext());
                                String otgPath = "";

                                if(otgPaths.length != 0){
                                    if(otgPaths[0] != null){
                                        otgPath = otgPaths[0];
                                    }
                                }

                                // Both the "permission" flag in the "SD" preferences and a path
                                // under that root are needed; failing either marks the replace as
                                // failed.
                                if(cardPref.getBoolean("permission",false)){
                                    if(outputFile.getPath().contains(otgPath)){


                                        // The last argument is true here and false in the
                                        // plain-image branch; that flag is the only difference
                                        // between the two writeEncryptedStream calls.
                                        new VaultFileHelper().writeEncryptedStream(getApplicationContext(),outputFile.getPath(),temp,true);

                                    }
                                    else {
                                        needsPermission = true;
                                    }
                                }
                                else {
                                    needsPermission = true;
                                }
                            }


                            try {
                                // Clears the EDIT folder under defaultHiddenDir whatever the
                                // outcome, removing the working copies made by onCreate.
                                FileOps.deleteRecursively(new File(VaultFileHelper.defaultHiddenDir + "/EDIT/"));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Only after a write that went ahead is the copy under
                            // getFilesDir()/encDirName replaced, with the same name and the crop
                            // at quality 80.
                            if(!needsPermission){
                                try {

                                    // The old file is deleted first so the stream below starts
                                    // from an empty file.
                                    File internalFile = new File(getFilesDir() + "/" + VaultFileHelper.encDirName + "/" + sourceFile.getName());
                                    internalFile.delete();

                                    try (FileOutputStream outputStream = new FileOutputStream(getFilesDir() + "/" + VaultFileHelper.encDirName + "/" + sourceFile.getName())) {
                                        croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                                    }
                                } catch (Exception ignored) {
                                }
                            }

                            return null;
                        }



                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);

                            try {
                                // Clearing initialized makes the gallery rebuild when it returns;
                                // inside the try, because instance may not be set.
                                SubGallery_new.instance.initialized = false;

                                progressDialog.dismiss();
                            }catch (Exception ignored){}


                            AlertDialog.Builder finalDig = new AlertDialog.Builder(CropActivity.this);
                            TextView tv = new TextView(getApplicationContext());
                            tv.setTextSize(20);
                            tv.setText(getString(R.string.attention));
                            tv.setPadding(40, 20, 40, 20);
                            tv.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
                            tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
                            finalDig.setCustomTitle(tv);


                            // On failure, a path outside external storage gets the enable_per hint
                            // in addition to replace_fail.
                            if(needsPermission){
                                // The root is passed through File to normalise it, dropping the
                                // trailing "/" before startsWith compares the two paths.
                                if (!outputFile.getPath().startsWith(new File(Environment.getExternalStorageDirectory() + "/").getPath())) {
                                    finalDig.setMessage(getString(R.string.replace_fail) + "\n" + getString(R.string.enable_per));
                                }else {
                                    finalDig.setMessage("\n"+getString(R.string.replace_fail));
                                }
                            }
                            else {
                                finalDig.setMessage("\n"+getString(R.string.replace_success));
                            }


                            finalDig.setCancelable(false);
                            // The dialog can't be cancelled, so OK is the only way out; it repeats
                            // the failure as a toast and always finishes the activity.
                            finalDig.setPositiveButton(getString(R.string.ok), new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(needsPermission){
                                        new ToastHelper().show(getString(R.string.replace_fail), CropActivity.this);
                                    }

                                    finish();

                                }
                            });
                            finalDig.show();


                        }
                    }.execute();
                }else {
                    // Plain replace: same steps as the encrypted branch, but inside the vault the
                    // crop is copied over outputFile unencrypted, and the internal copy isn't
                    // refreshed.
                    new AsyncTask<Void, Void, Void>() {

                        ProgressDialog progressDialog;
                        Bitmap croppedBitmap;
                        boolean needsPermission = false;
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            progressDialog = new ProgressDialog(CropActivity.this);
                            progressDialog.setCancelable(false);
                            progressDialog.setMessage(getString(R.string.prep));
                            progressDialog.show();
                            // Unlike the encrypted branch, show() isn't wrapped here, so a failure
                            // to show the dialog throws out of onPreExecute.
                            croppedBitmap = cropView.getCroppedImage();
                        }

                        @Override
                        protected Void doInBackground(Void... arg0) {


                            try {
                                File temp = new File(VaultFileHelper.editDirPath + "CROP_" + sourceFile.getName());
                                temp.delete();

                                try {
                                    try (FileOutputStream outputStream = new FileOutputStream(temp)) {
                                        croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }


                                // outputFile is removed at the start of each write path below, so
                                // the destination never mixes old and new bytes.


                                // The whole write runs in one try; any exception is printed and
                                // the task still goes on to the cleanup and the result dialog.
                                if(VaultFileHelper.isInVaultPath(outputFile.getPath())){
                                    // Inside the vault the plain JPEG is copied into place and the
                                    // temporary file deleted; no encryption is applied in this
                                    // branch.
                                    FileOps.deleteFile(outputFile);
                                    FileOps.copyFile(temp,outputFile);
                                    temp.delete();
                                }else{
                                    SharedPreferences cardPref = getSharedPreferences("SD",0);

                                    String[] otgPaths = StorageUtils.getSdCardPaths(getApplicationContext());
                                    String otgPath = "";

                                    if(otgPaths.length != 0){
                                        if(otgPaths[0] != null){
                                            otgPath = otgPaths[0];
                                        }
                                    }

                                    if(cardPref.getBoolean("permission",false)){
                                        if(outputFile.getPath().contains(otgPath)){
                                            // Outside the vault, writeEncryptedStream is called
                                            // with false for this unencrypted source, under the
                                            // same root and permission check as above.
                                            FileOps.deleteFile(outputFile);
                                            new VaultFileHelper().writeEncryptedStream(getApplicationContext(),outputFile.getPath(),temp,false);
                                        }
                                        else {
                                            needsPermission = true;
                                        }
                                    }
                                    else {
                                        needsPermission = true;
                                    }
                                }

                            } catch (Exception e) {

                                e.printStackTrace();
                            }



                            try {
                                // Same EDIT-folder cleanup as the encrypted branch, with any
                                // exception caught.
                                FileOps.deleteRecursively(new File(VaultFileHelper.defaultHiddenDir + "/EDIT/"));
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);

                            try {
                                SubGallery_new.instance.initialized = false;
                                progressDialog.dismiss();
                            }catch (Exception ignored){}


                            AlertDialog.Builder finalDig = new AlertDialog.Builder(CropActivity.this);
                            TextView tv = new TextView(getApplicationContext());
                            tv.setTextSize(20);
                            tv.setText(getString(R.string.attention));
                            tv.setPadding(40, 20, 40, 20);
                            tv.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
                            tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
                            finalDig.setCustomTitle(tv);


                            // Same message choice as the encrypted branch: a path outside external
                            // storage also gets the enable_per hint.
                            if(needsPermission){
                                if (!outputFile.getPath().startsWith(new File(Environment.getExternalStorageDirectory() + "/").getPath())) {
                                    finalDig.setMessage(getString(R.string.replace_fail) + "\n" + getString(R.string.enable_per));
                                }else {
                                    finalDig.setMessage("\n"+getString(R.string.replace_fail));
                                }
                            }
                            else {
                                finalDig.setMessage("\n"+getString(R.string.replace_success));
                            }



                            finalDig.setCancelable(false);
                            finalDig.setPositiveButton(getString(R.string.ok) + "", new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(needsPermission){
                                        new ToastHelper().show(getString(R.string.replace_fail) + "", CropActivity.this);
                                    }

                                    finish();

                                }
                            });
                            finalDig.show();
                        }
                    }.execute();
                }
            }
        });
        // Save copy leaves the original untouched and adds the crop as a new vault entry through
        // SaveCopyTask.
        aBuilder.setPositiveButton(getString(R.string.savecopy), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The task's constructor runs here on the UI thread, so its database is opened and
                // its dialog built before execute.
                new SaveCopyTask().execute();
            }
        });
        // show() is guarded so a failure to display the dialog doesn't crash the menu handler.
        Dialog dialog = aBuilder.create();
        try {
            dialog.show();
        }catch (Exception ignored){}

    }


    /**
     * Left empty because the tasks read crops directly with getCroppedImage.
     */
    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {

    }

    /**
     * Saves the crop as a new file. It picks a free display name, writes a JPEG, moves or decrypts
     * it into the storage directory, inserts a files-table row, indexes it, may encrypt it, and
     * updates the folder's count and thumbnail. onPostExecute then closes the database and reports
     * the result.
     */
    public class SaveCopyTask extends AsyncTask<Void, Integer, Void> {

        /**
         * This sourceFile shadows the activity field; it is later pointed at the temporary JPEG,
         * which is why the name lookup uses CropActivity.this.sourceFile.
         */
        File targetFile, folder, sourceFile;

        String baseName;
        StringBuilder nameSuffix;
        int savedCount = 0;
        Bitmap croppedBitmap;
        /**
         * Paths whose copy worked but whose source couldn't be finalised without SD permission.
         */
        ArrayList<String> failedPaths = new ArrayList<>();
        /**
         * Opened in the constructor and owned by this task; onPostExecute always closes it, early
         * returns included.
         */
        SQLiteDatabase database;
        /**
         * Gates the media scan, the database insert and the success toast.
         */
        boolean savedNewFile=false;
        boolean needsPermission = false;

        /**
         * Created with the task, shown in onPreExecute and dismissed in onPostExecute.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(CropActivity.this);

        public SaveCopyTask(){

            progressDialog.setCancelable(false);
            // Opened on the calling thread so doInBackground can query right away.
            database = VaultFileHelper.openDatabaseOrRestart(CropActivity.this, getApplicationContext());

            TextView title = new TextView(CropActivity.this);
            title.setText(getString(R.string.locking));
            title.setTextSize(20);
            title.setPadding(30,30,30,30);
            title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
            title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));

            progressDialog.setCustomTitle(title);
            progressDialog.setMessage(getString(R.string.pro));
        }

        @Override
        protected Void doInBackground(Void... files) {

            // A failed getCroppedImage in onPreExecute leaves this null; returning skips all
            // storage work, and onPostExecute shows bitmap_error.
            if(croppedBitmap == null){
                return null;
            }


            try {
                //for serial number
                try {
                    // Without a dot, substring throws and the whole name is used as the base name.
                    baseName = CropActivity.this.sourceFile.getName().substring(0, (CropActivity.this.sourceFile.getName().lastIndexOf(".")));
                } catch (Exception e) {
                    baseName = CropActivity.this.sourceFile.getName();
                }
                // If a row's encryptname matches the base name, its column 1 value replaces it, so
                // duplicate checks use that stored name.
                Cursor idName = database.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where encryptname=?", new String[]{baseName});
                if (idName.moveToNext()) {
                    baseName = idName.getString(1);
                }
                idName.close();


                // Rows whose name already equals the base name; any match starts the numbering
                // loop.
                Cursor idName2 = database.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where name=?", new String[]{baseName});
                int folderCount = idName2.getCount();
                idName2.close();

                int i = 0;
                // Each pass strips through the last ")" and prefixes "(i)". For example, "cat"
                // taken becomes "(0)cat"; if that is taken too, the next pass gives "(1)cat". A
                // name already holding ")" loses everything up to it on the first pass.
                while (folderCount >= 1) {
                    baseName = baseName.substring(baseName.lastIndexOf(")") + 1);
                    baseName = "(" + i + ")" + baseName;


                    Cursor idName3 = database.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where name=?", new String[]{baseName});
                    folderCount = idName3.getCount();
                    idName3.close();


                    i++;
                }

                // The free base name becomes the temporary file in the edit directory, with no
                // extension added.
                File temp = new File(VaultFileHelper.editDirPath+baseName);
                temp.delete();

                try (FileOutputStream outputStream = new FileOutputStream(temp)) {
                    croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Ensures the hidden directory exists before anything is moved or copied.
                folder = new File(VaultFileHelper.defaultHiddenDir);

                // From here on sourceFile means the temporary JPEG, which the rest of the loop
                // moves, copies, scans and records.
                sourceFile = temp;

                if (!folder.exists()) {
                    folder.mkdirs();
                }
                progressDialog.setMax(1);

                // Reset to 0 so the loop below runs once; every path through it either returns or
                // raises failCount to 1, and the next check breaks.
                failCount = 0;
                // Any exception in the body nulls croppedBitmap and returns, so onPostExecute
                // treats it as a bitmap error.
                while (true) {
                    try {
                        if (failCount >= 1) {
                            break;
                        }

                        Date date = new Date();
                        // Time in whole seconds; it becomes the first part of the stored file
                        // name.
                        long timeMilli = date.getTime() / 1000L;
                        String timestamp = String.valueOf(timeMilli);

                        char[] chars = "123456789".toCharArray();
                        nameSuffix = new StringBuilder();
                        Random random = new Random();

                        // Eight digits from 1 to 9, so the suffix never contains 0, for example
                        // "48213957".
                        for (int i1 = 0; i1 < 8; i1++) {
                            char c = chars[random.nextInt(chars.length)];
                            nameSuffix.append(c);
                        }

                        // Under maxEncryptSize, not a gif, and with enough RAM, currentFolderPath
                        // is appended to the suffix, and so it also ends up in the file name and
                        // the database row.
                        if (sourceFile.length() < VaultFileHelper.maxEncryptSize && !sourceFile.getName().endsWith("gif") && VaultFileHelper.hasEnoughRam(getApplicationContext())) {
                            nameSuffix.append(VaultFileHelper.encMarker);
                        }

                        //storage dir/timestamp-digits + extension
                        FileExtensions fileExtensions = new FileExtensions();
                        String extension = fileExtensions.getImageExtension(sourceFile);
                        // Target is the storage dir plus timestamp, "-", the suffix and the
                        // extension from getImageExtension, for example "12345-48213957" plus that
                        // extension.
                        targetFile = new File(VaultFileHelper.getStorageDirPath() + "/" + timestamp + "-" + nameSuffix + extension);

                        String mimeType = "";

                        try {
                            // The path is URL-encoded before the extension is taken; if encoding
                            // fails, mimeType stays "" and the stored type becomes "image/".
                            mimeType = FileExtensions.getExtension(URLEncoder.encode(sourceFile.getPath(), "utf-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }


                        //Read the stored card path
                        ConfigureApp current = new ConfigureApp();
                        SharedPreferences cardPref = ConfigureApp.appContext.getSharedPreferences("CARD", 0);
                        // A non-empty "path" in the "CARD" preferences selects the card branch; an
                        // empty one selects local move or copy.
                        String internalCardPath = cardPref.getString("path", "");

                        // The card branch writes only with the "SD" permission flag; without it
                        // nothing is stored and savedNewFile stays false.
                        if (!internalCardPath.equals("")) {

                            SharedPreferences cardPref2 = getSharedPreferences("SD", 0);

                            if(cardPref2.getBoolean("permission",false)){
                                // Moves the temporary file to the target by way of decryptAndMove;
                                // an unwritable source is finalised afterwards.
                                VaultFileHelper.decryptAndMove(getApplicationContext(),sourceFile.getPath(),targetFile.getPath(),"image/"+mimeType);

                                try {
                                    if (!sourceFile.canWrite()) {
                                        VaultFileHelper.finalizeFile(getApplicationContext(), sourceFile.getPath());
                                    }
                                }catch (Exception ignored){}

                                savedNewFile = true;
                            }
                            else {
                                needsPermission = true;

                            }
                        } else {

                            try {
                                // Creates the target; when the source is writable it is deleted
                                // again just before the move.
                                targetFile.createNewFile();

                                if (sourceFile.canWrite()) {
                                    targetFile.delete();
                                    try {
                                        // A failed move falls back to copying. The source then
                                        // goes on failedPaths without SD permission, or is
                                        // finalised with it.
                                        FileOps.moveFile(sourceFile, targetFile);
                                    } catch (Exception move) {

                                        // The target is recreated because the failed move may have
                                        // left it missing.
                                        targetFile.createNewFile();
                                        FileOps.copyFile(sourceFile, targetFile);

                                        SharedPreferences cardPref2 = getSharedPreferences("SD", 0);

                                        // Same permission split as the move fallback, for a source
                                        // that couldn't be written.
                                        if(!cardPref2.getBoolean("permission",false)){
                                            failedPaths.add(sourceFile.getPath());
                                        }
                                        else {
                                            VaultFileHelper.finalizeFile(getApplicationContext(), sourceFile.getPath());
                                        }
                                    }
                                }else {

                                    FileOps.copyFile(sourceFile, targetFile);

                                    SharedPreferences cardPref2 = getSharedPreferences("SD", 0);

                                    if(!cardPref2.getBoolean("permission",false)){
                                        failedPaths.add(sourceFile.getPath());
                                    }
                                    else {
                                        VaultFileHelper.finalizeFile(getApplicationContext(), sourceFile.getPath());
                                    }
                                }
                            } catch (Exception copy) {
                                // An exception while creating or copying counts as the one
                                // attempt, then pauses for 100 ms.
                                failCount++;
                                publishProgress(failCount);
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }


                            // Set in this branch once the block above completed, so the scan and
                            // insert below still run.
                            savedNewFile = true;

                        }

                        //Scan media after file is save
                        if (savedNewFile) {

                            // Both the temporary file and the target are scanned.
                            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{sourceFile.toString()}, null, null);


                            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{targetFile.toString()}, null, null);

                            // null fills the first column, and thirteen values follow. The two
                            // timestamp values use the current time in milliseconds, and the size
                            // is the target's length as text.
                            database.execSQL("INSERT INTO " + VaultFileHelper.getFilesTable() + " VALUES(null,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                    new Object[]{
                                            sourceFile.getName(),
                                            timestamp + "-" + nameSuffix,
                                            sourceFile.getPath(),
                                            targetFile.getPath(),
                                            mimeType,
                                            "image/" + mimeType,
                                            folderName,
                                            targetFile.length() + "",
                                            System.currentTimeMillis() + "",
                                            "0",
                                            System.currentTimeMillis() + "",
                                            "0",
                                            "1"
                                    });

                            //index media
                            new MediaIndexer().index("image/" + mimeType, targetFile.getPath(), getApplicationContext(), database);

                            //encrypt if possible
                            if(!sourceFile.getName().endsWith("gif")){
                                // Not gif and enough RAM leads to in-place encryption of the
                                // target after indexing, so the indexer sees the file before it is
                                // encrypted.
                                if(VaultFileHelper.hasEnoughRam(getApplicationContext())) {
                                    new VaultFileHelper().encryptFileInPlace(getApplicationContext(), targetFile);
                                }
                            }



                            //***************** Add total count to database**********************
                            String q = "select * from " + VaultFileHelper.getFilesTable() + " where foldergroup=?";
                            String q1 = "select * from " + VaultFileHelper.getFakePingTable() + " where foldername= ? and options='1'";

                            // The folder's file count is recounted from the files table after the
                            // insert, so the new row is included.
                            Cursor cur = database.rawQuery(q, new String[]{folderName});
                            savedCount = cur.getCount();
                            cur.close();

                            Cursor cur2 = database.rawQuery(q1, new String[]{folderName});
                            ContentValues rawValues = new ContentValues();

                            // With exactly one fake-ping row for the folder whose options is '1',
                            // the new file also becomes the folder thumbnail.
                            if (cur2.getCount() == 1) {
                                rawValues.put(VaultFileHelper.columnThumbPath, targetFile.getPath());
                                rawValues.put(VaultFileHelper.columnThumbType, VaultFileHelper.typeImage);
                            }
                            cur2.close();


                            // The count is always written; the thumbnail values only when the
                            // check above set them.
                            rawValues.put(VaultFileHelper.columnFileCount, savedCount + "");
                            database.update(VaultFileHelper.getFakePingTable(), rawValues, VaultFileHelper.columnFolderName + " =  ?", new String[]{folderName});


                            //Update Status
                            failCount++;
                            publishProgress(failCount);
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            return null;
                        }

                        // Reached only in the card branch without permission: counts the attempt
                        // so the next pass breaks.
                        failCount++;
                        publishProgress(failCount);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        // Any failure in the attempt nulls the bitmap, so onPostExecute shows
                        // bitmap_error and keeps the activity open.
                        croppedBitmap = null;
                        return null;
                    }
                }


            } catch (Exception m) {
                croppedBitmap = null;

                return null;
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The done message is set just before the dialog is dismissed below.
            progressDialog.setMessage(getString(R.string.done));

            ConfigureApp current = new ConfigureApp();
            // Reverses the true set in onPreExecute, so the flag is true only while the task runs.
            ConfigureApp.debugEnabled = false;



            try {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }catch (Exception ignored){}

            // Closed here whatever happened in doInBackground, since the task owns the connection.
            database.close();

            // A non-null bitmap finishes the activity, marks the gallery for reload, clears EDIT
            // and toasts the outcome from savedNewFile. A null bitmap only toasts bitmap_error.
            if(croppedBitmap!= null) {

                finish();

                try {
                    SubGallery_new.instance.initialized = false;
                    FileOps.deleteRecursively(new File(VaultFileHelper.defaultHiddenDir + "/EDIT/"));
                    if(savedNewFile){
                        new ToastHelper().show(getString(R.string.saved_new_file)+"", getApplicationContext());
                    }
                    else {
                        new ToastHelper().show(getString(R.string.replace_fail), getApplicationContext());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                // The activity stays open, so the user can adjust the crop and try again.
                new ToastHelper().show(getString(R.string.bitmap_error)+"", CropActivity.this);
            }

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // failCount is published after each attempt, but this override adds nothing to the
            // default.
            super.onProgressUpdate(progress);

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            progressDialog.show();
            ConfigureApp current = new ConfigureApp();
            // Paired with the reset in onPostExecute.
            ConfigureApp.debugEnabled = true;

            try {
                // Read on the UI thread; a failure here is reported as bitmap_too_large and leaves
                // the bitmap null for doInBackground.
                croppedBitmap = cropView.getCroppedImage();
            }catch (Exception e){
                new ToastHelper().show(getString(R.string.bitmap_too_large)+"", CropActivity.this);
                croppedBitmap = null;
            }

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the theme applies before the layout is inflated.
        VaultFileHelper.applyWindowTheme(this,getDelegate());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop);

         Toolbar toolbar =  findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Theme.getActionBarColor(this));


        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(0xFFFFFFFF);
        getSupportActionBar().setTitle(getString(R.string.edit));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_menu);

        // Makes sure the edit directory exists; all working copies and crop outputs are written
        // there.
        new File(VaultFileHelper.editDirPath).mkdirs();

        cropView = findViewById(R.id.cropImageView);


        // Both the read source and the replace target come from the same "uri" extra; a missing
        // extra gives a null path and the File constructor throws.
        sourceFile = new File(getIntent().getStringExtra("uri"));
        outputFile = new File(getIntent().getStringExtra("uri"));
        folderName = getIntent().getStringExtra("foldername");



        // Starts as the original file's URI; the loader replaces it with the edit-directory copy
        // when that copy succeeds.
        final Uri[] uris = {Uri.fromFile(new File(getIntent().getStringExtra("uri")))};
        new AsyncTask<Void,Void,Void>(){

            ProgressDialog progressDialog;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(CropActivity.this);
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.setCancelable(false);

                try {
                    progressDialog.show();
                }catch (Exception ignored){}
            }

            @Override
            protected Void doInBackground(Void... voids) {




                // Needs more than 5,000,000 bytes plus twice the file size free. For example, a
                // 3,000,000-byte image needs over 11,000,000 usable bytes; otherwise only the
                // free_up toast is shown.
                if((new File(Environment.getExternalStorageDirectory().getPath())).getUsableSpace() > ((5000000)+ sourceFile.length() *2)){

                    // Same marker test as the replace flow: a marked name is loaded with a leading
                    // block removed, other files are copied as-is.
                    if(sourceFile.getName().substring(0,(sourceFile.getName().lastIndexOf("."))).endsWith(VaultFileHelper.encMarker)){
                        try {
                            // The whole encrypted file is read into memory through a 1 KB buffer.
                            FileInputStream inputStream = new FileInputStream(sourceFile);

                            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                            byte[] buffer = new byte[1024];

                            int len = 0;
                            while ((len = inputStream.read(buffer)) != -1) {
                                byteBuffer.write(buffer, 0, len);
                            }
                            inputStream.close();
                            // aa holds every byte of the encrypted file.
                            byte[] aa = byteBuffer.toByteArray();


                            // The enc_icon drawable resource is read; its byte length, from
                            // available(), sets how many leading bytes are dropped.
                            Uri myUri = Uri.parse("android.resource://fv.foldervault.pro/drawable/enc_icon");
                            InputStream iStream =   getContentResolver().openInputStream(myUri);
                            byte[] inputData = new byte[iStream.available()];
                            new DataInputStream(iStream).readFully(inputData);
                            iStream.close();
                            byte[] encSting2 = inputData;


                            // The end index reduces to aa.length, so the copy keeps everything
                            // after the first resource-length bytes. For example, a 10,000-byte
                            // file and a 2,000-byte resource leave bytes 2000 to 9999.
                            byte[] ab = Arrays.copyOfRange(aa,
                                    encSting2.length,
                                    (aa.length - encSting2.length + encSting2.length));

                            (new File(VaultFileHelper.editDirPath+sourceFile.getName())).delete();
                            // The stripped bytes are written under the original name in the edit
                            // directory, replacing any earlier copy.
                            FileOutputStream fos = new FileOutputStream(VaultFileHelper.editDirPath+sourceFile.getName());
                            fos.write(ab);
                            fos.flush();
                            fos.close();

                            // Any exception above is swallowed, and uris[0] then keeps the
                            // original file's URI.
                            uris[0] = Uri.fromFile(new File(VaultFileHelper.editDirPath + sourceFile.getName()));
                        }catch (Exception ignored){
                        }

                    }else {
                        try {
                            (new File(VaultFileHelper.editDirPath+sourceFile.getName())).delete();
                            // Plain images are copied unchanged, so cropping always works on a
                            // copy rather than the original.
                            FileOps.copyFile(sourceFile,new File(VaultFileHelper.editDirPath+sourceFile.getName()));

                            uris[0] = Uri.fromFile(new File(VaultFileHelper.editDirPath + sourceFile.getName()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // View calls are posted to the UI thread because doInBackground runs off it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cropView.setImageUriAsync(uris[0]);
                            // Seeds the cumulative rotation from the view's own rotation, so the
                            // menu adds 90 to that starting value.
                            rotationDegrees = cropView.getRotation();

                            // Left equals right and top equals bottom, so this rectangle has zero
                            // width and height.
                            cropView.setCropRect(new Rect(1000, 1000, 1000, 1000));

                        }
                    });

                }
                else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new ToastHelper().show(getString(R.string.free_up), CropActivity.this);
                        }
                    });
                }



                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try {
                    progressDialog.dismiss();
                }catch (Exception ignored){}
            }
        }.execute();



    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates R.menu.cropp, whose rotate, flip and crop items are handled below.
        getMenuInflater().inflate(R.menu.cropp, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                CropActivity.this.finish();
                return true;
            case R.id.crop_image_menu_rotate_right:
                // Rotation adds up rather than wrapping: three taps from 0 give 270, a fourth
                // gives 360, and that value is cast to int for the view.
                rotationDegrees = rotationDegrees + 90;
                cropView.setRotatedDegrees((int) (rotationDegrees));
                return true;
            case R.id.crop_image_menu_flip_vertically:
                cropView.flipImageVertically();
                return true;
            case R.id.crop_image_menu_flip_horizontally:
                cropView.flipImageHorizontally();
                return true;
            case R.id.crop_image_menu_crop:
                // Cropping asks first; nothing is written until a dialog button is pressed.
                show_crop_dialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        // Adds nothing to the default.
        return super.onPrepareOptionsMenu(menu);
    }
}
