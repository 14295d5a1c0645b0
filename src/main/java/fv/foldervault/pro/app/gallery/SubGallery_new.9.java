package fv.foldervault.pro.app.gallery;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.SensorEventListener;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.a_2;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import files.FileTransfer;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.util.AutofitRecyclerView;
import listener.ClickHandler;
import mime.MimeTypeDetector;
import app.vaultio.VaultFileHelper;

import java.io.File;
import java.util.ArrayList;

public class SubGallery_new extends AppCompatActivity implements View.OnClickListener, ClickHandler, SensorEventListener {
    public static String sdCardPath = null;

    AutofitRecyclerView recyclerView;
    FloatingActionButton fab;


    String folderGroup;

    public boolean allSelected;
    ArrayList<String> encryptNames = new ArrayList<>();
    a_2 alertDialog;

    private SharedPreferences prefs2;
    private boolean hasFiles;
    public ProgressDialog progressDialog;
    public HideTask moveTask;
    public EncryptTaskRunner deleteTask;
    public boolean initialized;
    public int progress = 0;
    int itemOffset = 0;



    private class FileMoveTask extends AsyncTask<Void, Integer, Void> {
        int moveMode;
        Context context;
        ArrayList<Integer> selectListedItems = new ArrayList<Integer>();
        SQLiteDatabase database;
        boolean[] selectedItems;
        String currentName ="";
        ArrayList<String> misFiles = new ArrayList<String>();
        ArrayList<String> completeList = new ArrayList<String>();
        ArrayList<String> failedlist = new ArrayList<String>();
        ArrayList<String> failedListSource = new ArrayList<String>();
        ArrayList<String> failedlistTarget = new ArrayList<String>();
        int selected =0;
        int done=0;
        String operation ="";
        View view;

        public FileMoveTask(Context baseContext, int moveMode, String operation) {
            context = baseContext;
            this.moveMode = moveMode;
            selectedItems = ((ConfigureApp) getApplicationContext()).getFlags();
            this.operation= operation;
            database = VaultFileHelper.openDatabaseOrRestart(SubGallery_new.this, getApplicationContext());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for(int y = 0; y<selectedItems.length; y++){
                if(selectedItems[y]){
                    selected ++;
                    selectListedItems.add(y);
                }

            }
            progressDialog.setMax(selected);
            ProgressBar progressBar = view.findViewById(R.id.progressBar3);
            progressBar.setMax(selected);
            // progress only advances once a file row has been handled
            while (progress < selected) {
                Cursor cursor;
                try {
                    if(!selectedItems[selectListedItems.get(progress)]){
                        continue;
                    }
                    cursor = database.rawQuery("SELECT * FROM " + VaultFileHelper.getFilesTable() + " where encryptname = ? and foldergroup= ?", new String[]{encryptNames.get(selectListedItems.get(progress)), folderGroup});
                } catch (Exception e) {
                    continue;
                }
                try {
                    while (cursor.moveToNext()){
                        File originalFile = new File(cursor.getString(3));
                        String encrypt = cursor.getString(4);
                        String filetype = cursor.getString(6);
                        currentName = cursor.getString(1);

                        File encryptFile = new File(encrypt);
                        if(!encryptFile.exists()){
                            misFiles.add(currentName);
                            publishProgress(progress);
                            progress=progress+1;
                            Thread.sleep(100);
                            continue;
                        }
                        new ConfigureApp().logMessage("File exists", "true");
                        String currentExtension;
                        String currentRealName;
                        try {
                            currentRealName = currentName.substring(0, currentName.lastIndexOf("."));
                            currentExtension = currentName.substring(currentName.lastIndexOf("."));
                        }catch (Exception e){
                            currentRealName = currentName;
                            MimeTypeDetector mimeTypeDetector = new MimeTypeDetector();
                            String currentType;
                            try {
                                currentType = mimeTypeDetector.detect(encryptFile);
                                currentExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(currentType) != null && currentType != null ?
                                        "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(currentType) : "";
                            }catch (Exception e1){
                                currentExtension = "";
                                e.printStackTrace();
                            }
                        }
                        File origFile = new File(originalFile.getPath());
                        String originalPath = origFile.getPath().substring(0, origFile.getPath().lastIndexOf("/"));
                        new ConfigureApp().logMessage("Original Path", "" + origFile);
                        int n = 1;
                        while (origFile.exists()) {
                            String newName = currentRealName + "_" + n + currentExtension;
                            origFile = new File(originalPath + "/" + newName);
                            ++n;
                        }
                        if(operation.equals("SD")){
                            origFile = new File(sdCardPath+"/DCIM/UNHIDE/"+currentName);
                        }
                        File trash = new File(VaultFileHelper.unhideDirPath+"/"+currentName);
                        new ConfigureApp().logMessage("Paths", encryptFile + " "+ trash.getPath() + " " + origFile);

                        new ConfigureApp().logMessage("Unhide value", moveMode +" " + currentExtension + " "+ currentRealName);
                        if(new ConfigureApp().hasAllFilesAccess()){
                            if(encryptFile.exists()){
                                try {
                                    if(moveMode== 0){
                                        int i = 0;
                                        while (trash.exists()) {
                                            String newName = trash.getPath().substring(0, trash.getPath().lastIndexOf("/")) + "/" + currentRealName + "_" + i + currentExtension;
                                            trash = new File(newName);
                                            ++i;
                                        }
                                        FileTransfer.moveFile(encryptFile, trash);
                                    }else if(moveMode ==1){
                                        FileTransfer.moveFile(encryptFile, origFile);
                                    }
                                    if (filetype.startsWith("ima")) {
                                        if(moveMode ==0){
                                            VaultFileHelper customCrypto = new VaultFileHelper();
                                            customCrypto.removeEncryptionHeader(getApplicationContext(), trash, encryptFile.getName(), 0);
                                        }else{
                                            VaultFileHelper customCrypto = new VaultFileHelper();
                                            customCrypto.removeEncryptionHeader(getApplicationContext(), origFile, encryptFile.getName(), 0);
                                        }
                                    }
                                    database.execSQL("DELETE FROM " + VaultFileHelper.getFilesTable() + " WHERE encryptname = ? and foldergroup= ?", new String[]{encryptNames.get(selectListedItems.get(progress)), folderGroup});
                                }catch (Exception ee){
                                    failedlist.add(currentName);
                                    failedListSource.add(encryptFile.getPath());
                                    failedlistTarget.add(origFile.getPath());
                                }
                            }else{
                                misFiles.add(currentName);
                            }
                        }else if(moveMode ==0){
                            try {
                                if(encryptFile.exists()){
                                    int i = 0;
                                    while (trash.exists()) {
                                        String newName = trash.getPath().substring(0, trash.getPath().lastIndexOf("/")) + "/" +currentRealName + "_" + i + currentExtension;
                                        trash = new File(newName);
                                        ++i;
                                    }

                                    FileTransfer.moveFile(encryptFile, trash);

                                    if (filetype.startsWith("ima")) {
                                        VaultFileHelper customCrypto = new VaultFileHelper();
                                        customCrypto.removeEncryptionHeader(getApplicationContext(), trash, encryptFile.getName(), 0);
                                    }
                                    database.execSQL("DELETE FROM " + VaultFileHelper.getFilesTable() + " WHERE encryptname=? and foldergroup= ?", new String[]{encryptNames.get(selectListedItems.get(progress)), folderGroup});
                                }else{
                                    misFiles.add(currentName);
                                }
                            }catch (Exception e){
                                // plain move failed: retry depending on where the encrypted file lives
                                if (encryptFile.exists()) {
                                    if (VaultFileHelper.isInVaultPath(encryptFile.getPath())) {
                                        int i = 0;
                                        while (trash.exists()) {
                                            new ConfigureApp().logMessage("Original Path Exists", "true");
                                            String newName = trash.getPath().substring(0, trash.getPath().lastIndexOf("/")) + "/" + currentRealName + "_" + i + currentExtension;
                                            trash = new File(newName);
                                            ++i;
                                        }
                                        FileTransfer.moveFile(encryptFile, trash);
                                        if (filetype.startsWith("ima")) {
                                            VaultFileHelper customCrypto = new VaultFileHelper();
                                            customCrypto.removeEncryptionHeader(getApplicationContext(), trash, encryptFile.getName(), 0);
                                        }
                                        database.execSQL("DELETE FROM " + VaultFileHelper.getFilesTable() + " WHERE encryptname=? and foldergroup= ? ", new String[]{encryptNames.get(selectListedItems.get(progress)), folderGroup});
                                    } else if (prefs2.getBoolean("permission", false)) {
                                        int i = 0;
                                        while (trash.exists()) {
                                            new ConfigureApp().logMessage("Original Path Exists", "true");
                                            String newName = trash.getPath().substring(0, trash.getPath().lastIndexOf("/")) + "/" + currentRealName + "_" + i + currentExtension;
                                            trash = new File(newName);
                                            ++i;
                                        }
                                        FileTransfer.copyFile(encryptFile, trash);
                                        if (filetype.startsWith("ima")) {
                                            VaultFileHelper customCrypto = new VaultFileHelper();
                                            customCrypto.removeEncryptionHeader(getApplicationContext(), trash, encryptFile.getName(), 0);
                                        }
                                        VaultFileHelper.finalizeFile(getApplicationContext(), encryptFile.getPath());
                                        database.execSQL("DELETE FROM " + VaultFileHelper.getFilesTable() + " WHERE encryptname=? and foldergroup= ?", new String[]{encryptNames.get(selectListedItems.get(progress)), folderGroup});
                                    } else {
                                        failedlist.add(currentName);
                                        failedListSource.add(encryptFile.getPath());
                                        failedlistTarget.add(origFile.getPath());
                                    }
                                } else {
                                    misFiles.add(currentName);
                                }
                            }
                        }else if(moveMode ==1){
                            try {
                                if(encryptFile.exists()){
                                    FileTransfer.moveFile(encryptFile, origFile);
                                    if (filetype.startsWith("ima")) {
                                        VaultFileHelper customCrypto = new VaultFileHelper();
                                        customCrypto.removeEncryptionHeader(getApplicationContext(), origFile, encryptFile.getName(), 0);
                                    }
                                    database.execSQL("DELETE FROM " + VaultFileHelper.getFilesTable() + " WHERE encryptname=? and foldergroup= ? ", new String[]{encryptNames.get(selectListedItems.get(progress)), folderGroup});
                                }else{
                                    misFiles.add(currentName);
                                }
                            }catch (Exception e){
                                // plain move failed: retry depending on source and target storage
                                if (VaultFileHelper.isInVaultPath(encryptFile.getPath())) {
                                    if (origFile.getPath().startsWith(new File(Environment.getExternalStorageDirectory().getPath()).toString())) {
                                        new ConfigureApp().logMessage("2222", "(Internal - Internal)");
                                        if (encryptFile.exists()) {
                                            FileTransfer.moveFile(encryptFile, origFile);
                                            if (filetype.startsWith("ima")) {
                                                VaultFileHelper customCrypto = new VaultFileHelper();
                                                customCrypto.removeEncryptionHeader(getApplicationContext(), origFile, encryptFile.getName(), 0);
                                            }
                                            database.execSQL("DELETE FROM " + VaultFileHelper.getFilesTable() + " WHERE encryptname=? and foldergroup= ? ", new String[]{encryptNames.get(selectListedItems.get(progress)), folderGroup});
                                        } else {
                                            misFiles.add(currentName);
                                        }
                                    } else {
                                        new ConfigureApp().logMessage("2222", "(Internal - External)");
                                        if (encryptFile.exists()) {
                                            if (prefs2.getBoolean("permission", false)) {
                                                if (origFile.getPath().contains(sdCardPath) && hasFiles)

                                                {

                                                    VaultFileHelper.decryptAndMove(getApplicationContext(), encryptFile.getPath(), origFile.getPath(), filetype);
                                                    if (filetype.startsWith("ima")) {
                                                        VaultFileHelper customCrypto = new VaultFileHelper();
                                                        customCrypto.removeEncryptionHeader(getApplicationContext(), origFile, encryptFile.getName(), 0);
                                                    }
                                                    database.execSQL("DELETE FROM " + VaultFileHelper.getFilesTable() + " WHERE encryptname=? and foldergroup=?", new String[]{encryptNames.get(selectListedItems.get(progress)), folderGroup});
                                                } else {
                                                    failedlist.add(currentName);
                                                    failedListSource.add(encryptFile.getPath());
                                                    failedlistTarget.add(origFile.getPath());
                                                }
                                            } else {
                                                failedlist.add(currentName);
                                                failedListSource.add(encryptFile.getPath());
                                                failedlistTarget.add(origFile.getPath());
                                            }
                                        } else {
                                            misFiles.add(currentName);
                                        }
                                    }

                                }else{
                                    if(!origFile.getPath().startsWith(new File(Environment.getExternalStorageDirectory().getPath()).toString())){
                                        if (encryptFile.exists()) {
                                            new ConfigureApp().logMessage("2222", "(External - External)" + sdCardPath + " " + hasFiles);

                                            if (prefs2.getBoolean("permission", false)) {
                                                if (origFile.getPath().contains(sdCardPath) && hasFiles) {
                                                    VaultFileHelper.encryptAndMove(getApplicationContext(), encryptFile.getPath(), origFile.getPath(), filetype);
                                                    VaultFileHelper.finalizeFile(getApplicationContext(), encryptFile.getPath());
                                                    database.execSQL("DELETE FROM " + VaultFileHelper.getFilesTable() + " WHERE encryptname=? and foldergroup= ? ", new String[]{encryptNames.get(selectListedItems.get(progress)), folderGroup});
                                                } else {
                                                    failedlist.add(currentName);
                                                    failedListSource.add(encryptFile.getPath());
                                                    failedlistTarget.add(origFile.getPath());
                                                }
                                            } else {
                                                failedlist.add(currentName);
                                                failedListSource.add(encryptFile.getPath());
                                                failedlistTarget.add(origFile.getPath());
                                            }
                                        } else {
                                            misFiles.add(currentName);
                                        }
                                    }else{
                                        //External to Internal
                                        new ConfigureApp().logMessage("2222", "(External - Internal)");
                                        if (encryptFile.exists()) {
                                            if (prefs2.getBoolean("permission", false)) {
                                                FileTransfer.copyFile(encryptFile, origFile);
                                                if (filetype.startsWith("ima")) {
                                                    VaultFileHelper customCrypto = new VaultFileHelper();
                                                    customCrypto.removeEncryptionHeader(getApplicationContext(), origFile, encryptFile.getName(), 0);
                                                }
                                                VaultFileHelper.finalizeFile(getApplicationContext(), encryptFile.getPath());
                                                database.execSQL("DELETE FROM " + VaultFileHelper.getFilesTable() + " WHERE encryptname=? and foldergroup= ? ", new String[]{encryptNames.get(selectListedItems.get(progress)), folderGroup});
                                            } else {
                                                failedlist.add(currentName);
                                                failedListSource.add(encryptFile.getPath());
                                                failedlistTarget.add(origFile.getPath());
                                            }
                                        } else {
                                            misFiles.add(currentName);
                                        }
                                    }
                                }
                            }
                        }
                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{trash.toString()}, new String[]{trash.getName()}, null);
                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{origFile.toString()}, new String[]{origFile.getName()}, null);
                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{encryptFile.toString()}, new String[]{encryptFile.getName()}, null);


                        publishProgress(progress);
                        progress=progress+1;
                        Thread.sleep(100);
                    }
                    cursor.close();
                    // refresh the folder's item count
                    Cursor countCursor = database.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where foldergroup= ? and recycle='0'    ", new String[]{folderGroup});
                    ContentValues values = new ContentValues();
                    values.put(VaultFileHelper.folderCountColumn, "" + countCursor.getCount());
                    values.put(VaultFileHelper.folderCoverColumn, "empty");
                    values.put(VaultFileHelper.folderModifiedColumn, VaultFileHelper.modifiedValue);
                    values.put(VaultFileHelper.folderUpdatedColumn, "1");
                    database.update(VaultFileHelper.getFoldersTable(), values, VaultFileHelper.folderGroupColumn + " = ?", new String[]{folderGroup});
                    values.clear();
                    countCursor.close();
                } catch (Exception e) {
                    // the current item is queried again
                }
            }
            return null;
        }




    }



}
