/*
 * Backs up, restores and exports the vault's files, with each long job run as an AsyncTask behind
 * a progress dialog. backupFiles zips every file listed in a copy of the vault database, rewrites
 * the copy's stored paths, and then adds the copy itself as the last zip entry. BackupTask runs it
 * off the UI thread and judges the result from backupSuccess, processedCount and totalCount on
 * SettingsFragment.instance. SpaceCheckTask compares the hidden folder's size with free external
 * space before it starts an UnlockTask in mode 1. UnhideTask and UnlockTask walk the non-recycled
 * rows of the files table, move or copy each file to a unique name under a per-group folder, and
 * list missing or skipped files in a closing dialog.
 */
package app.unlock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.theming.Theme;
import app.settings.SettingsFragment;
import toast.ToastHelper;
import app.vaultio.VaultFileHelper;
import fileops.FileOps;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Holds the static zip routine plus the four task classes; the tasks share no state except the
 * SettingsFragment.instance fields and the vault database.
 */
public class VaultBackup {
    /**
     * Picks the output stream first and writes the zip only if a file exists at outpath
     * afterwards. A plain FileOutputStream is used when all-files access is granted or sharedpath
     * is "internal"; any other sharedpath goes through VaultFileHelper.openOutputStream. Failures
     * in the zip body set backupSuccess to false; success is flagged once any single entry is
     * written.
     */
    public static void backupFiles(final Activity activity, String zipname,View dialogview, ProgressDialog progressDialog, String
            sharedpath , String srcpath, String outpath){
        FileInputStream fi;
        ZipOutputStream zipOutputStream;
        OutputStream fileToBackup=null;
        // Resets the count from any earlier run, because BackupTask.onPostExecute compares
        // processedCount with totalCount to decide whether the backup was complete.
        SettingsFragment.instance.processedCount=0;
        if(new ConfigureApp().hasAllFilesAccess()) {
            try {
                File file = new File(outpath);
                // If outpath has no parent directory, getParentFile returns null; the exception is
                // caught and printed, and fileToBackup stays null.
                file.getParentFile().mkdirs();
                file.createNewFile();
                fileToBackup=new FileOutputStream(outpath);

            }catch (Exception e){e.printStackTrace();}
        }else {
            if (!sharedpath.equals("internal")) {
                // shared storage target is written through the helper's stream
                fileToBackup = VaultFileHelper.openOutputStream(activity, outpath);
            } else {
                try {
                    File file=new File(outpath);
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    fileToBackup=new FileOutputStream(outpath);

                }catch (Exception e){e.printStackTrace();}
            }
        }
        // This checks the path on disk, not the stream, so a stream from the helper is only used
        // if outpath also exists as a File here.
        if(new File(outpath).exists()) {
            zipOutputStream = new ZipOutputStream((fileToBackup));
            try {
                // Deleting first means the copy below starts from a fresh file; the path updates
                // later in the loop then change only this copy, not the live database at
                // VaultFileHelper.databasePath.
                new File(Environment.getExternalStorageDirectory().getPath() + "/.WaYdF").delete();
                File file=new File(Environment.getExternalStorageDirectory().getPath() + "/.WaYdF");
                // The outer `file` here is the database copy, and it is deleted again after it is
                // stored in the zip.
                FileOps.copyFile(new File(VaultFileHelper.databasePath)
                        ,file);
                // Flags 0 is SQLiteDatabase.OPEN_READWRITE, which the update calls in the loop
                // need.
                SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(new File(Environment.getExternalStorageDirectory().getPath() + "/.WaYdF").getPath(), null, 0);
                // Column 4 holds each row's stored file path; it is the same value the update
                // below matches against columnEncryptPath.
                Cursor query = sqLiteDatabase.rawQuery("select * from filesinfo", null);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // The maximum is the full row count, rows with missing files included, because
                // progress is reported once for every row that gets that far.
                progressDialog.setMax(query.getCount());
                ((ProgressBar)dialogview.findViewById(R.id.progressBar3)).setMax(query.getCount());
                // Starts at 1 so the report after the first row reads 1 of N rather than 0 of N.
                int pathdcount=1;
          while (query.moveToNext()) {
                int length;
                    String path = query.getString(4);
                    if (new File(path).exists()) {
                        try {
                            // The entry name is only the last path segment, so "/a/b/x.jpg" is
                            // stored as "x.jpg". ZipOutputStream throws a ZipException for a
                            // duplicate entry name, so a second file with the same name from
                            // another folder lands in the catch.
                            zipOutputStream.putNextEntry(new ZipEntry(
                                    path.substring(path.lastIndexOf("/") + 1)));
                            fi = new FileInputStream(path);
                            byte[] buff = new byte[1024];
                            // Copies in 1024-byte chunks; read returns -1 at end of file, which
                            // ends the loop.
                            while ((length = fi.read(buff)) > 0) {
                                zipOutputStream.write(buff, 0, length);
                            }
                            zipOutputStream.closeEntry();
                            fi.close();
                            // Set after any one file is stored, so a later failure in another row
                            // does not clear it.
                            SettingsFragment.instance.backupSuccess = true;
                        }catch (Exception e){continue;}
                        // the copied database points at the location the files get restored to
                        ContentValues contentValues = new ContentValues();
                        // Builds the new path from the fixed folder under the external storage
                        // root plus the file's own name. For example, "/x/y/a.jpg" becomes that
                        // folder followed by "/a.jpg".
                        contentValues.put(VaultFileHelper.columnEncryptPath,
                                new File(Environment.getExternalStorageDirectory() + "/.Fv-DoNot-Delete").getPath()
                                        + "/" + path.substring(path.lastIndexOf("/") + 1));
                        // The WHERE clause matches the old path exactly, so every row holding that
                        // path in the copy is rewritten; the live database is untouched.
                        sqLiteDatabase.update("filesinfo", contentValues, VaultFileHelper
                                .columnEncryptPath + " = ?", new String[]{path});
                        contentValues.clear();
                    }

                    // Reached for every row, including rows whose file does not exist. A row whose
                    // write threw skips this report through the continue above, and so does not
                    // raise processedCount.
                    SettingsFragment.instance.backupState.updateProgress(activity.getString(R.string.backup_hint)+path
                            , pathdcount, query.getCount());

                    pathdcount++;

            }
          // The query and the database must be closed before the file is read back, so that every
          // update is in the bytes placed in the zip.
          query.close();
          sqLiteDatabase.close();
                // The database copy is always the last entry, under the name WaYdF, after all the
                // data files.
                zipOutputStream.putNextEntry(new ZipEntry("WaYdF"));
                fi = new FileInputStream(new File(Environment.getExternalStorageDirectory() + "/.WaYdF"));
                byte[] buff = new byte[1024];
                int length;
                while ((length = fi.read(buff)) > 0) {
                    zipOutputStream.write(buff, 0, length);
                }
                zipOutputStream.closeEntry();
                fi.close();
                // Closing the zip stream writes the central directory; without it the archive
                // cannot be read.
                zipOutputStream.close();
                file.delete();
            } catch (Exception exception) {
                // Any exception from the database copy, the query or the final entry lands here
                // and marks the run failed; the zip file itself is judged again in
                // BackupTask.onPostExecute.
                SettingsFragment.instance.backupSuccess = false;
            }
        }

    }

    /**
     * Runs backupFiles on a worker thread; onPreExecute builds the dialog and dialogView that
     * doInBackground passes in, and updateProgress feeds onProgressUpdate.
     */
    public static class BackupTask extends AsyncTask<Void, Integer, Void> {

        Activity activity;
        String storageType;
        String zipPath;
        String name;
        ProgressDialog progressDialog;
        View dialogView;
        String progressText;

        /**
         * The name is passed to backupFiles as zipname, and zipPath becomes its outpath.
         * storageType becomes sharedpath, which decides how the output stream is opened.
         */
        public BackupTask(String name,String storageType ,String zipPath,        Activity activity) {
            this.storageType=storageType;
            this.zipPath=zipPath;
            this.name=name;
            this.activity=activity;
            // Storage is rescanned here on the creating thread and again at the start of
            // doInBackground.
            VaultFileHelper.rescanStorage();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Stores the start time in milliseconds in totalSize.
                SettingsFragment.instance.totalSize = java.lang.System.currentTimeMillis();
                VaultFileHelper.rescanStorage();
                // The storage directory path goes in as srcpath and zipPath as outpath. dialogView
                // and progressDialog are already set here, because onPreExecute runs on the UI
                // thread before this method.
                backupFiles(activity,name,dialogView,progressDialog,storageType,new File(VaultFileHelper.getStorageDirPath()).getPath(),new File(zipPath).getPath());

            }catch (Exception e){e.printStackTrace();}
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
          // Clears the flag that onPreExecute set while the dialog was up.
          new ConfigureApp().debugEnabled = false;
            try {
                progressDialog.dismiss();
            }catch (Exception e){}
            // The outcome is checked in order: the zip file exists, then backupSuccess, then
            // processedCount; no zip at all always gives the failure toast.
            if (new File(zipPath).exists()) {
                if (SettingsFragment.instance.backupSuccess) {
                    try {
                        AlertDialog.Builder build = new AlertDialog.Builder(activity);
                        TextView textView = new TextView(activity);
                        textView.setTextSize(20);
                        textView.setText(activity.getString(R.string.attention));
                        textView.setPadding(40, 20, 40, 20);
                        textView.setBackgroundColor(Theme.getActionBarColor(activity));
                        textView.setTextColor(ContextCompat.getColor(activity,R.color.whitecolor));
                        build.setCustomTitle((View) textView);
                        // Complete only when every row reported progress; for example, 10 of 10
                        // shows success, while 9 of 10 deletes the zip and shows the failure
                        // message.
                        if (SettingsFragment.instance.processedCount==SettingsFragment.instance.totalCount) {
                            build.setMessage(VaultFileHelper.fromHtml(activity.getString(R.string.total_files)+":"+SettingsFragment.instance
                                    .processedCount
                                    +  "<br><br>"+
                                    activity.getString(R.string.backup_success) + "<br><br>" +
                                    activity.getString(R.string.file_saved_at) + "<br><font color=#008000><strong> "
                                    + new File(zipPath).getPath() + "</strong></font>"));
                            build.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                    }catch (Exception e){}
                                    // Cleared so the next backup starts out as not yet successful.
                                    SettingsFragment.instance.backupSuccess=false;
                                }
                            });
                        } else {
                            // A zip that skipped rows is removed so that only complete backups
                            // stay on disk.
                            new File(zipPath).delete();
                            build.setMessage(activity.getString(R.string.backup_failed_title) + "\n" +
                                    activity.getString(R.string.mimimize_app));

                            build.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                    }catch (Exception e){}
                                    SettingsFragment.instance.backupSuccess=false;
                                }
                            });
                        }
                        AlertDialog dialog1 = build.create();
                        dialog1.show();
                        // Set after show, so the dialog can only be left through its OK button.
                        dialog1.setCancelable(false);
                    }catch (Exception e){}
                } else if (SettingsFragment.instance.processedCount==0) {
                    new ToastHelper().showMessage(activity.getString(R.string.no_files_found),activity);
                } else {
                    new ToastHelper().showMessage(activity.getString(R.string.backup_fail),activity);
                }
            }else {
                SettingsFragment.instance.backupSuccess=false;
                new ToastHelper().showMessage(activity.getString(R.string.backup_fail),activity);
            }
        }


        /**
         * Called from the worker thread for each row. It raises processedCount, stores the row
         * total as totalCount, and posts the numbers to onProgressUpdate on the UI thread; the
         * path text travels through the progressText field instead.
         */
        public void updateProgress(String currentPath, int progress, int totalFiles) {

            SettingsFragment.instance.processedCount++;
            progressText = currentPath;
            SettingsFragment.instance.totalCount = totalFiles;
            publishProgress(progress, totalFiles);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.show();
           // The custom layout is set as the dialog content after show. Its progress bar is the
           // view whose maximum backupFiles sets from the row count.
           dialogView = activity.getLayoutInflater().inflate(R.layout.pdialog_view, null);
          progressDialog.setContentView(dialogView);
            progressDialog.setCanceledOnTouchOutside(false);
            Toolbar toolbar = (Toolbar) dialogView.findViewById(R.id.toolbar);
            toolbar.setTitle(activity.getString(R.string.backup));
            toolbar.setTitleTextColor(ContextCompat.getColor(activity,R.color.whitecolor));
            toolbar.setBackgroundColor(Theme.getActionBarColor(activity));
            // Set true for the duration of the backup; onPostExecute sets it back to false.
            new ConfigureApp().debugEnabled = true;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            ProgressBar progressBar = dialogView.findViewById(R.id.progressBar3);
            // values[0] is the 1-based row counter from backupFiles. The percentage is values[0] /
            // values[1] * 100, rounded; for example, 3 of 8 gives 37.5, shown as 38%.
            progressBar.setProgress(values[0]);
            TextView t=dialogView.findViewById(R.id.textView66);
            t.setText(progressText);
            ((TextView)dialogView.findViewById(R.id.textView67)).setText(
                    Math.round(    Double.valueOf(Double.valueOf(values[0])/ values[1] * 100)) + "%");
            ((TextView)dialogView.findViewById(R.id.textView68)).setText(values[0]+"/"+progressBar.getMax());
        }
    }

 /**
  * Measures the hidden folder on a worker thread while a spinner is shown, then starts an
  * export-mode UnlockTask only if there is room for it.
  */
 public static class SpaceCheckTask extends AsyncTask<Void, Void, Long> {
 ProgressDialog progressDialog;
  Activity activity;
  public SpaceCheckTask(Activity activity){
      this.activity = activity;
  }
  @Override
  protected Long doInBackground(Void... voids) {
      // The result is the total size reported by folderSize for defaultHiddenDir, which
      // onPostExecute compares with free space.
      return VaultFileHelper.folderSize(new File(VaultFileHelper.defaultHiddenDir));
  }

  @Override
  protected void onPostExecute(Long size) {
      super.onPostExecute(size);

      try {
          progressDialog.dismiss();
      } catch (Exception ignored) {}
      File file=new File(Environment.getExternalStorageDirectory() + "/");
      // The comparison is strict, so free space exactly equal to the folder size counts as not
      // enough and shows the low-memory toast.
      if (file.getUsableSpace() > size) {
          // The activity is passed as both context and activity. Mode 1 gives the export title and
          // the copy branch in UnlockTask.
          new UnlockTask(activity, 1, activity).execute();
      }else{
          new ToastHelper().showMessage(""+activity.getString(R.string.dev_mem_not_enough), activity);
      }

  }
  @Override
  protected void onPreExecute() {
      super.onPreExecute();
      progressDialog = new ProgressDialog(activity);
      progressDialog.setCancelable(false);
      progressDialog.setTitle(activity.getString(R.string.unloc_fol_with_fil));
      progressDialog.setMessage(activity.getString(R.string.loading));
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.show();
  }

 }
 /**
  * Restores every non-recycled file into destRoot/DCIM/UNHIDE/<group>/ and deletes each restored
  * file's row. How a file is moved depends on all-files access, on whether it is in the vault
  * path, and on the stored "permission" flag.
  */
 public static class UnhideTask extends AsyncTask<Void, Integer, Void> {

  SQLiteDatabase database;
  int totalCount = 0, skippedCount = 0;
  Context context;
  ProgressDialog progressDialog;
  int mode;
  Activity activity;
  String fileName;
  String destRoot;
  private final View dialogView;
  private final LayoutInflater inflater;
  private int progress = 0;
  ArrayList<String> missingFiles = new ArrayList<>();

  ArrayList<String> noLongerAvailable = new ArrayList<>();
  private final SharedPreferences prefs;
  /**
   * The constructor opens the database and shows the progress dialog itself, so it must run on the
   * UI thread; the database is closed later in onPostExecute or by the OK button.
   */
  public UnhideTask(Context context, int mode,                  String destRoot,Activity activity) {

   this.context = context;
   this.mode = mode;
   database = VaultFileHelper.openDatabase();
   this.activity=activity;
   progressDialog = new ProgressDialog(activity);
   progressDialog.setCancelable(false);
   progressDialog.setTitle(activity.getString(R.string.unloc_fol_with_fil));
   progressDialog.setMessage(activity.getString(R.string.un_ini));
   progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
   progressDialog.show();
   new ConfigureApp().debugEnabled = true;
   this.destRoot = destRoot;
   inflater = activity.getLayoutInflater();
   dialogView = inflater.inflate(R.layout.pdialog_view, null);
   TextView textView = dialogView.findViewById(R.id.textView66);
   textView.setText(activity.getString(R.string.defaultstring));
   progressDialog.setContentView(dialogView);
   Toolbar toolbar = dialogView.findViewById(R.id.toolbar);
   if (this.mode == 0) {
    toolbar.setTitle(activity.getString(R.string.unlock));
   } else {
    toolbar.setTitle(activity.getString(R.string.export));
   }
   toolbar.setTitleTextColor(ContextCompat.getColor(activity,R.color.whitecolor));
   toolbar.setBackgroundColor(Theme.getActionBarColor(activity));
   // Reads the "permission" boolean from the "SD" preferences; files that need it but lack it are
   // skipped and listed.
   prefs=activity.getSharedPreferences("SD",Context.MODE_PRIVATE);
  }

  @Override
  protected void onPreExecute() {
   super.onPreExecute();
   progress = 0;
  }

  @Override
  protected Void doInBackground(Void... voids) {
   // Only rows with recycle='0' are processed; totalCount is the count of those rows and is the
   // base of every percentage and summary figure.
   Cursor cursor = database.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where recycle='0'   ", null);
   totalCount = cursor.getCount();
   if (totalCount != 0) {
    ProgressBar progressBar=((ProgressBar) dialogView.findViewById(R.id.progressBar3));
    progressBar.setMax(totalCount);
    while (cursor.moveToNext()) {
     try {
      // Columns used: 1 is the display file name, 4 the stored path, 6 the type string checked for
      // "ima", and 7 the group id that names the target subfolder.
      fileName = cursor.getString(1);
      File p = new File(cursor.getString(4));
      String extension = cursor.getString(6);
      String groupId = cursor.getString(7);
      File cache = new File(destRoot + "/DCIM/UNHIDE" + "/" + groupId + "/" + fileName);

      // A row whose stored file is gone is only listed; its row stays in the table.
      if (!p.exists()) {
       missingFiles.add(fileName);
      } else {
       String name = null, ext = null;
       try {
        // Splits at the last dot, so "photo.jpg" gives "photo" and ".jpg". With no dot,
        // lastIndexOf returns -1 and substring(0, -1) throws, so the catch uses the whole name and
        // an empty extension.
        name = fileName.substring(0, fileName.lastIndexOf("."));
        ext = fileName.substring(fileName.lastIndexOf("."));
       } catch (Exception ignored) {
        name = fileName;
        ext = "";

       }
       int count = 1;
       // Probes numbered names until one is free; if photo.jpg and photo_1.jpg exist, the file is
       // written as photo_2.jpg.
       while (cache.exists()) {
        cache = new File(destRoot + "/DCIM/UNHIDE" + "/" + groupId + "/" + name + ("_") + count + ext);
        count++;
       }
        try {
         // With all-files access the file is moved directly and its row deleted; header removal
         // runs afterwards on the new copy, and only for types starting with "ima".
         if (new ConfigureApp().hasAllFilesAccess()) {
          FileOps.moveFile(p,cache);
          database.execSQL("DELETE FROM " + VaultFileHelper.getFilesTable() + " WHERE encryptpath=? and foldergroup=?",
                  new String[]{p.getPath(), groupId});
          try {
           if (extension.startsWith("ima")) {
            new VaultFileHelper().removeEncryptionHeader(context, cache, p.getName(), 0);
            }
           }catch (Exception e){}
          }else if(!VaultFileHelper.isInVaultPath(p.getPath())){
           if (prefs.getBoolean("permission",false)) {
           VaultFileHelper.encryptAndMove(activity,p.getPath(),cache.getPath(),extension);
           if (extension.startsWith("ima")) {
            new VaultFileHelper().removeEncryptionHeader(context, cache, p.getName(), 0);
           }
            database.execSQL("DELETE FROM " + VaultFileHelper.getFilesTable() + " WHERE encryptpath=? and foldergroup=?",
                    new String[]{p.getPath(), groupId});
            VaultFileHelper.finalizeFile(activity,p.getPath());
           }else {
            // skippedCount and noLongerAvailable always grow together here, and the summary
            // subtracts skippedCount from the total.
            skippedCount++;
            noLongerAvailable.add(fileName);
           }
          }else{
            // Files inside the vault path are decrypted to the target, then their row is deleted,
            // again only when the permission flag is set.
            if (prefs.getBoolean("permission",false)) {
             VaultFileHelper.decryptAndMove(context,p.getPath(),cache.getPath(),extension);
             database.execSQL("DELETE FROM " + VaultFileHelper.getFilesTable() + " WHERE encryptpath=? and foldergroup=?",
                     new String[]{p.getPath(), groupId});
             try {
              if (extension.startsWith("ima")) {
               new VaultFileHelper().removeEncryptionHeader(context, cache, p.getName(), 0);
              }
             }catch (Exception e){}
            }else {
             skippedCount++;
             noLongerAvailable.add(fileName);
            }
          }
        } catch (Exception e) {
         e.printStackTrace();
        }
        // Both the new and the old path are scanned, so the media index picks up the new file and
        // drops the old one.
        MediaScannerConnection.scanFile(activity, new String[]{cache.toString()}, null, null);
          MediaScannerConnection.scanFile(activity, new String[]{p.toString()}, null, null);
                    }
      // Posts the count before it is raised, but onProgressUpdate reads the progress field
      // directly rather than the posted value.
      publishProgress(progress);
      progress++;
      try {
       // Each row waits 100 ms, so 50 files take at least five seconds.
       Thread.sleep(100);
      } catch (InterruptedException ex) {
       ex.printStackTrace();
      }
      // For mode 0, the group's remaining row count is written to the fake-ping table, and its
      // thumbnail fields are cleared, keyed by folder name equal to the group id.
      if (mode == 0) {
       Cursor c1 = database.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where foldergroup=? and recycle='0'    ", new String[]{groupId});
       ContentValues contentValues = new ContentValues();
       contentValues.put(VaultFileHelper.columnFileCount, "" + c1.getCount());
       contentValues.put(VaultFileHelper.columnThumbPath, "");
       contentValues.put(VaultFileHelper.columnThumbType, "");
       contentValues.put(VaultFileHelper.columnOptions, "1");
       database.update(VaultFileHelper.getFakePingTable(), contentValues, VaultFileHelper.columnFolderName + " = ?", new String[]    {groupId});
       c1.close();
      }
     } catch (Exception e) {
      // Any exception ends work on the current row, including the count update, and the loop moves
      // on to the next row.
      e.toString();
     }
    }
    cursor.close();
   }

   return null;
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
   super.onProgressUpdate(values);

   ProgressBar progressBar = dialogView.findViewById(R.id.progressBar3);
   // The bar and the "n/max" text use the progress field; for example, with 4 of 16 done the
   // percentage shows 25%.
   progressBar.setProgress(progress);
   TextView t=dialogView.findViewById(R.id.textView66);
   t.setText(fileName);
   ((TextView)dialogView.findViewById(R.id.textView67)).setText(
           Math.round(    Double.valueOf(Double.valueOf(progress) / totalCount * 100)) + "%");
   ((TextView)dialogView.findViewById(R.id.textView68)).setText(progress+"/"+progressBar.getMax());
  }

  @Override
  protected void onPostExecute(Void v) {
   super.onPostExecute(v);
   try {
    progressDialog.dismiss();
   } catch (Exception e){}
   new ConfigureApp().debugEnabled = false;
   String message = "";
   // With no rows the database is closed here; otherwise it is closed by the OK button, or in the
   // catch if show fails.
   if (totalCount == 0) {
    database.close();
    new ToastHelper().showMessage(""+activity.getString(R.string.no_files_found) ,activity);
   } else {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // Files restored is the total minus missing minus skipped; for example, 10 rows with 2 missing
    // and 1 skipped gives 7.
    int filesunlocked = totalCount - missingFiles.size() - skippedCount;
    if (mode == 0) {
     // Only mode 0 opens with the count and destination; other modes start from an empty message.
     message = "<font color=#40bd40> " + filesunlocked + "</font> " + activity.getString(R.string.decand) + " <font color=#40bd40>" + "<strong>" + destRoot + "/DCIM/UNHIDE</strong>" + "</font>" + "<br /><br/>";
    }
    TextView titleView = new TextView(activity);
    titleView.setTextSize(20);
    titleView.setText(activity.getString(R.string.unhide_to));
    titleView.setPadding(40, 20, 40, 20);
    titleView.setBackgroundColor(Theme.getActionBarColor(activity));
    titleView.setTextColor(ContextCompat.getColor(activity,R.color.whitecolor));

    // Each missing name is appended on its own line under a counted heading; skipped names follow
    // under their own heading.
    if(missingFiles.size()>0){
     message+="<font color=#ff548c><strong> "+activity.getString(R.string.missingfilestitle)+"("+missingFiles.size()+")"+"</strong></font><br />";
     for (int i = 0; i < missingFiles.size(); i++){
      message+=missingFiles.get(i)+"<br />";
     }

    }
    if(noLongerAvailable.size()>0){
     message+="<br/><font color=#ff548c><strong> "+activity.getString(R.string.no_longer_availbale)+"("+noLongerAvailable.size()+")"+"</strong></font><br />";
     for (int i = 0; i < noLongerAvailable.size(); i++){
      message+=noLongerAvailable.get(i)+"<br />";
     }
    }
    builder.setMessage(VaultFileHelper.fromHtml(message));
    builder.setCancelable(false);
    builder.setPositiveButton(R.string.ok, null);
    AlertDialog alertDialog = builder.create();
    alertDialog.setCustomTitle(titleView);

    try {
     alertDialog.show();

    } catch (Exception ignored) {
     database.close();
    }
    // The button is fetched after show, and its listener replaces the default one, so that
    // pressing OK both dismisses the dialog and closes the database.
    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
     @Override
     public void onClick(View view) {

      try {
       alertDialog.dismiss();
      } catch (Exception ignored) {
      }
      database.close();
     }

    });
   }

  }
 }
 /**
  * Mode 0 moves every non-recycled file into unhideDirPath/<group>/ and deletes its row; other
  * modes copy into exportDirPath and keep both the original and the row. A free-space check over
  * the summed file sizes runs before any file is touched.
  */
 public static class UnlockTask extends AsyncTask<Void, Integer, Void> {

  SQLiteDatabase database;
   int totalCount = 0;
   Context context;
  String targetDir;
  ProgressDialog progressDialog;
  int mode;
  Activity activity;
  String fileName;
  private final View dialogView;
  private final LayoutInflater inflater;
  private int progress = 0;
  boolean noSpace=false;
  ArrayList<String> missingFiles = new ArrayList<>();
  ArrayList<String> noLongerAvailable=new ArrayList<>();
  private final SharedPreferences prefs;
  /**
   * As with UnhideTask, the constructor opens the database and shows the dialog, so it must be
   * called on the UI thread.
   */
  public UnlockTask(Context context, int mode, Activity activity) {
   this.context = context;
   this.mode = mode;
   database = VaultFileHelper.openDatabase();
   progressDialog = new ProgressDialog(activity);
   progressDialog.setCancelable(false);
   progressDialog.setTitle(activity.getString(R.string.unloc_fol_with_fil));
   progressDialog.setMessage(activity.getString(R.string.un_ini));
   progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
   progressDialog.show();
   new ConfigureApp().debugEnabled = true;
   this.activity = activity;
   inflater = activity.getLayoutInflater();
   dialogView = inflater.inflate(R.layout.pdialog_view, null);
   TextView textView = dialogView.findViewById(R.id.textView66);
   textView.setText(activity.getString(R.string.defaultstring));
   progressDialog.setContentView(dialogView);
   Toolbar toolbar = dialogView.findViewById(R.id.toolbar);
   if (this.mode == 0) {
    toolbar.setTitle(activity.getString(R.string.unlock));
   } else {
    toolbar.setTitle(activity.getString(R.string.export));
   }
   toolbar.setTitleTextColor(ContextCompat.getColor(activity,R.color.whitecolor));
   toolbar.setBackgroundColor(Theme.getActionBarColor(activity));
   prefs=activity.getSharedPreferences("SD",Context.MODE_PRIVATE);
  }

  @Override
  protected void onPreExecute() {
   super.onPreExecute();

   progress = 0;
  }

  @Override
  protected Void doInBackground(Void... voids) {
   String sdpath="";
   long size=0;
   boolean availablesd=false;
   // The first entry of storagePaths, if it is non-null, is taken as the SD path and marks SD
   // storage as available.
   if(SettingsFragment.instance.storagePaths.length!=0){
    if( SettingsFragment.instance.storagePaths[0]!=null){
     sdpath=SettingsFragment.instance.storagePaths[0];
     availablesd=true;
    }}

   // The first pass over the rows only sums the sizes; a second query below does the actual work.
   Cursor cursor = database.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where recycle='0'   ", null);
   totalCount = cursor.getCount();
   if (totalCount != 0) {
    // sum up the size of everything that has to be written out
    while (cursor.moveToNext()) {
     String fileName = cursor.getString(4);

     File filee = new File(fileName);
     // In mode 0, files whose path contains the external storage root path are left out of the
     // sum; other modes add every file.
     if(mode==0) {
      File sdroot=new File(Environment.getExternalStorageDirectory().getPath());
      if(sdroot.equals(sdpath) && availablesd){
       continue;
      }
      File externalStorage=new File(Environment.getExternalStorageDirectory().getPath());
      if(filee.getPath().contains(externalStorage.toString())){
       continue;
      }
      // File.length returns 0 for a missing file, so missing files add nothing to the required
      // space.
      size += filee.length();
     }else{
      size +=  filee.length();
     }
    }
    cursor.close();

    File w=new File(Environment.getExternalStorageDirectory().getPath());
    // The check is strict; if usable space does not exceed the sum, noSpace is set and no file is
    // processed.
    if(w.getUsableSpace()>size) {

     // The cursor from the sizing pass is closed, so a fresh query is run and totalCount is read
     // again.
     cursor = database.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where recycle='0'   ", null);
     totalCount = cursor.getCount();
     if(totalCount!=0) {
      if (mode == 0) {
       // The target root is chosen once for the whole run from the mode.
       targetDir = VaultFileHelper.unhideDirPath;
      } else {
       targetDir = VaultFileHelper.exportDirPath;
      }
      ((ProgressBar) dialogView.findViewById(R.id.progressBar3)).setMax(totalCount);

      while (cursor.moveToNext()) {
       try {
        fileName = cursor.getString(1);
        File p = new File(cursor.getString(4));
        String extension = cursor.getString(6);
        String groupId = cursor.getString(7);
        // Rows whose file is gone are listed as missing, and their rows are left in place.
        File cache = new File(targetDir + "/" + groupId + "/" + fileName);

        if (!p.exists()) {
         missingFiles.add(fileName);
        } else {
         String name = null, ext = null;
         try {
          name = fileName.substring(0, fileName.lastIndexOf("."));
          ext = fileName.substring(fileName.lastIndexOf("."));
         } catch (Exception ignored) {
          name = fileName;
          ext = "";

         }
         // Same numbering as in UnhideTask: an existing "a.txt" leads to "a_1.txt", then
         // "a_2.txt".
         int count = 1;
         while (cache.exists()) {
          cache = new File(targetDir + "/" + groupId + "/" + name + ("_") + count + ext);
          count++;
         }
            try {
             // Mode 0 moves the file, strips the header on "ima" types, then deletes the row; both
             // access branches do the same steps.
             if (mode == 0) {
              try {
               if (new ConfigureApp().hasAllFilesAccess()) {
                FileOps.moveFile(p, cache);
                if (extension.startsWith("ima")) {
                 new VaultFileHelper().removeEncryptionHeader(activity, cache, p.getName(), 0);
                }
                database.execSQL("DELETE FROM " + VaultFileHelper.getFilesTable() + " " +
                        "WHERE encryptpath=? and foldergroup=?"
                        , new String[]{p.getPath(), groupId});
               } else {
                FileOps.moveFile(p, cache);
                if (extension.startsWith("ima")) {
                 new VaultFileHelper().removeEncryptionHeader(activity, cache, p.getName(), 0);
                }
                database.execSQL("DELETE FROM " + VaultFileHelper.getFilesTable() + " " +
                        "WHERE encryptpath=? and foldergroup=?"
                        , new String[]{p.getPath(), groupId});
               }
              } catch (Exception moveFailed) {
               // moving failed: retry depending on where the file lives and the stored permission
               if(VaultFileHelper.isInVaultPath(p.getPath())){
                // A file inside the vault path is moved once more. If that move throws too, an
                // IOException reaches the catch below and any other exception reaches the per-row
                // catch.
                FileOps.moveFile(p, cache);
                if (extension.startsWith("ima")) {
                 new VaultFileHelper().removeEncryptionHeader(activity, cache, p.getName(), 0);
                }
                database.execSQL("DELETE FROM " + VaultFileHelper.getFilesTable() + " " +
                        "WHERE encryptpath=? and foldergroup=?"
                        , new String[]{p.getPath(), groupId});
               }else if( prefs.getBoolean("permission",false) ){
                // Outside the vault with the permission flag set, the file is copied, finalizeFile
                // is called on the original path, and then the row is deleted.
                FileOps.copyFile(p, cache);
                if (extension.startsWith("ima")) {
                 new VaultFileHelper().removeEncryptionHeader(activity, cache, p.getName(), 0);
                }
                VaultFileHelper.finalizeFile(activity,p.getPath());
                database.execSQL("DELETE FROM " + VaultFileHelper.getFilesTable() + " " +
                        "WHERE encryptpath=? and foldergroup=?"
                        , new String[]{p.getPath(), groupId});
               }else{
                // Without the flag, the file and its row stay, and the name is listed as no longer
                // available.
                noLongerAvailable.add(fileName);
               }
              }
             } else {
              // Export modes copy and keep the original file and its row, and pass the mode rather
              // than 0 to header removal.
              FileOps.copyFile(p, cache);
              try {
               if (extension.startsWith("ima")) {
                new VaultFileHelper().removeEncryptionHeader(activity, cache, p.getName(), mode);
               }
              } catch (Exception ignored) {}
             }
            }catch (IOException u){
             u.printStackTrace();
          }
         // Both paths are scanned so the media index sees the new file, and also the original if
         // it was moved.
         MediaScannerConnection.scanFile(activity, new String[]{cache.toString()}, null, null);
         MediaScannerConnection.scanFile(activity, new String[]{p.toString()}, null, null);

        }
        // Progress, the 100 ms pause and the group count update work as in UnhideTask.
        publishProgress(progress);
        progress++;
        try {
         Thread.sleep(100);
        } catch (InterruptedException ex) {
         ex.printStackTrace();
        }
        // Mode 0 refreshes the group's file count and clears its thumbnail fields in the fake-ping
        // table after each row.
        if (mode == 0) {
         Cursor c1 = database.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where foldergroup=? and recycle='0'    ", new String[]{groupId});
         ContentValues contentValues = new ContentValues();
         contentValues.put(VaultFileHelper.columnFileCount, "" + c1.getCount());
         contentValues.put(VaultFileHelper.columnThumbPath, "");
         contentValues.put(VaultFileHelper.columnThumbType, "");
         contentValues.put(VaultFileHelper.columnOptions, "1");
         database.update(VaultFileHelper.getFakePingTable(), contentValues, VaultFileHelper.columnFolderName + " = ? ", new String[]{groupId});
         c1.close();
        }

       } catch (Exception e) {
        e.toString();
       }
      }
      cursor.close();
     }
    }else{
     noSpace=true;
    }
   }

   return null;
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
   super.onProgressUpdate(values);

   ProgressBar progressBar = dialogView.findViewById(R.id.progressBar3);
   // Uses the progress field; for example, 9 of 12 shows 75% and "9/12".
   progressBar.setProgress(progress);
   TextView t=dialogView.findViewById(R.id.textView66);
   t.setText(fileName);
   ((TextView)dialogView.findViewById(R.id.textView67)).setText(
           Math.round(    Double.valueOf(Double.valueOf(progress) / totalCount * 100)) + "%");
   ((TextView)dialogView.findViewById(R.id.textView68)).setText(progress+"/"+progressBar.getMax());
  }

  @Override
  protected void onPostExecute(Void v) {
   super.onPostExecute(v);

   try {
    progressDialog.dismiss();
    // The database is always closed here, whatever the outcome.
    database.close();
   } catch (Exception e){}
     new ConfigureApp().debugEnabled = false;
   // totalCount is checked before noSpace, so an empty table gives "no files found" even though
   // the space check never ran.
   if (totalCount == 0) {
    new ToastHelper().showMessage(""+activity.getString(R.string.no_files_found) ,activity.getApplicationContext());
   }else if(noSpace){
    new ToastHelper().showMessage(""+activity.getString(R.string.free_up) ,activity.getApplicationContext());
   } else {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // Files done is the total minus missing minus not available; for example, 12 rows with 1
    // missing and 2 unavailable gives 9.
    int filesunlocked = totalCount - missingFiles.size()    -noLongerAvailable.size();
    String message = "";
    // Mode 0 uses the "decand" text, while other modes use "fildec"; both messages name targetDir.
    if (mode == 0) {
     message = "<font color=#40bd40> " + filesunlocked + "</font> " + activity.getString(R.string.decand) + " <font color=#40bd40>"  + "<strong>" + targetDir + "</strong>" + "</font>" + "<br /><br/>";
    }
     else
     message = "<font color=#40bd40> " + filesunlocked + "</font> " + activity.getString(R.string.fildec) + " <font color=#40bd40>"  + "<strong>" + targetDir + "</strong>" + "</font>" + "<br /><br/>";
    // Missing and unavailable names are appended one per line under counted headings.
    if(missingFiles.size()>0){
     message+="<font color=#ff548c><strong> "+activity.getString(R.string.missingfilestitle)+"("+missingFiles.size()+")"+"</strong></font><br />";
     for (int i = 0; i < missingFiles.size(); i++){
      message+=missingFiles.get(i)+"<br />";
     }

    }
    if(noLongerAvailable.size()>0){
     message+="<br/><font color=#ff548c><strong> "+activity.getString(R.string.no_longer_availbale)+"("+noLongerAvailable.size()+")"+"</strong></font><br />";
     for (int i = 0; i < noLongerAvailable.size(); i++){
      message+=noLongerAvailable.get(i)+"<br />";
     }
    }


    builder.setMessage(VaultFileHelper.fromHtml(message));
    builder.setCancelable(false);
    builder.setPositiveButton(R.string.ok, null);
    AlertDialog alertDialog = builder.create();

    try {
     alertDialog.show();

    } catch (Exception ignored) {}
    // The button is fetched after show, and its listener only dismisses the dialog, because the
    // database was already closed above.
    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
     @Override
     public void onClick(View view) {

      try {
       alertDialog.dismiss();
      } catch (Exception ignored) {}
     }

    });
   }

  }
 }


}
