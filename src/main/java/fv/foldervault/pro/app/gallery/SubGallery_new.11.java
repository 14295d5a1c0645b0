package fv.foldervault.pro.app.gallery;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.a_2;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.theming.Theme;
import fv.foldervault.pro.util.AutofitRecyclerView;
import java.util.ArrayList;
import listeners.ClickHandler;

// Activity state and a background task that marks the selected gallery items as recycled.
public class SubGallery_new extends AppCompatActivity implements View.OnClickListener, ClickHandler, SensorEventListener {
    String folderGroup;
    AutofitRecyclerView recyclerView;
    public boolean initialized;
    a_2 alertDialog;
    public boolean allSelected, cameraPending;
    public int progress = 0;
    ArrayList<String> encryptNames = new ArrayList<String>();
    public ProgressDialog progressDialog;
    int itemOffset = 0;
    public DecryptFilesTask deleteTask;
    public FolderMoveTask moveTask;
    public class DecryptFilesTask extends AsyncTask<Void, Integer, Void> {
        String currentName = "";

        int count = 0;
        ArrayList<Integer> selected = new ArrayList<Integer>();
        boolean[] checkbol;

        Context context;
        LayoutInflater li;
        View flipView;
        SQLiteDatabase filesDB;
        public DecryptFilesTask(Context context) {
            this.context = context;
            this.checkbol = ((ConfigureApp) getApplicationContext()).getFlags();
            this.filesDB = VaultFileHelper.openDatabaseOrRestart(SubGallery_new.this, getApplicationContext());
            
        }

        @Override
        protected Void doInBackground(Void... params) {

            for (int i = 0; i < checkbol.length; i++) {
                if (checkbol[i]) {
                    count++;
                    selected.add(Integer.valueOf(i));
                }
            }

            final ProgressBar Pbar = (ProgressBar) flipView.findViewById(R.id.progressBar3);
            progressDialog.setMax(count);
            Pbar.setMax(count);

            // The index only advances when an item was processed without an exception
            while (progress < count) {

                try {
                    if (checkbol[selected.get(progress)]) {
                        ContentValues values = new ContentValues();
                        values.put(VaultFileHelper.columnRecycle, "1");
                        values.put(VaultFileHelper.columnDeletedDate, "" + System.currentTimeMillis());
                        filesDB.update(VaultFileHelper.getFilesTable(), values, VaultFileHelper.columnFolderGroup + " = ?" + "AND encryptname = ?", new String[]{folderGroup, encryptNames.get(selected.get(progress))});
                        values.clear();
                        Cursor c = filesDB.rawQuery(
                                "select * from " + VaultFileHelper.getFilesTable() + " where foldergroup= ? and encryptname= ?",
                                new String[]{folderGroup, encryptNames.get(selected.get(progress))});
                        String canpath="";
                        if (c.moveToNext()) {
                            currentName = c.getString(1);
                            canpath = c.getString(4);
                        }

                        c.close();


                        // The last remaining file of the folder supplies the new thumbnail
                        Cursor ca = filesDB.rawQuery(
                                "select * from " + VaultFileHelper.getFilesTable() + " where foldergroup= ? and recycle='0'",
                                new String[]{folderGroup});
                        String thmbpath="";
                        String type  = "";
                        while (ca.moveToNext()) {
                            thmbpath = ca.getString(4);
                            type = ca.getString(6);
                            if(type.startsWith("im")){
                                type = VaultFileHelper.typeImage;
                            }else if(type.startsWith("vi")){
                                type = VaultFileHelper.typeVideo;
                            }
                        }

                        ca.close();

                        Cursor cu = filesDB.rawQuery(
                                "select * from " + VaultFileHelper.getFakePingTable() + " where foldername= ? and recycle='0'",
                                new String[]{folderGroup});

                        if (cu.moveToNext()) {
                            String twrite = cu.getString(9);
                            if(twrite.equals("1")){
                                ContentValues values1 = new ContentValues();
                                values1.put(VaultFileHelper.columnThumbPath, thmbpath);
                                values1.put(VaultFileHelper.columnThumbType, type);
                                filesDB.update(VaultFileHelper.getFakePingTable(), values1,
                                        VaultFileHelper.columnFolderName + " = ?",
                                        new String[]{folderGroup});
                                values1.clear();
                            }else {
                                // Replace the folder thumbnail only if it showed the recycled file
                                String orighumnail = cu.getString(2);
                                if(orighumnail.equals(canpath)){
                                    ContentValues values2 = new ContentValues();
                                    values2.put(VaultFileHelper.columnThumbPath, thmbpath);
                                    values2.put(VaultFileHelper.columnOptions, "1");
                                    values2.put(VaultFileHelper.columnThumbType, type);
                                    filesDB.update(VaultFileHelper.getFakePingTable(), values2,
                                            VaultFileHelper.columnFolderName + " = ?",
                                            new String[]{folderGroup});
                                    values2.clear();
                                }
                            }

                        }
                        cu.close();
                    }


                    publishProgress(progress);
                    progress++;
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.toString();
                }

            }

            // Store the folder's remaining file count
            Cursor c = filesDB.rawQuery(
                    "select * from " + VaultFileHelper.getFilesTable() + " where foldergroup= ? and recycle='0'    ",
                    new String[]{folderGroup});

            ContentValues values = new ContentValues();
            values.put(VaultFileHelper.columnFileCount, "" + c.getCount());
            filesDB.update(VaultFileHelper.getFakePingTable(), values, VaultFileHelper.columnFolderName + " = ?", new String[]{folderGroup});
            c.close();


            return null;
        }



        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            try {
                progressDialog.setMessage(getString(R.string.done));
                progressDialog.dismiss();
            } catch (Exception e) {

            }
            filesDB.close();

            SubGallery_new.this.finish();
            new ConfigureApp();
            ConfigureApp.debugEnabled = false;

            Intent i = new Intent(getApplicationContext(), SubGallery_new.class);
            Bundle extras = getIntent().getExtras();
            i.putExtra("title", extras.getString("title"));
            SubGallery_new.this.startActivity(i);

        }


        @Override
        protected void onProgressUpdate(Integer... whichFolder) {
            super.onProgressUpdate(whichFolder);

            final ProgressBar Pbar = (ProgressBar) flipView.findViewById(R.id.progressBar3);
            Pbar.setProgress(progress);

            TextView txt = (TextView) flipView.findViewById(R.id.textView66);
            txt.setText(currentName);

            TextView p = (TextView) flipView.findViewById(R.id.textView67);
            p.setText(Math.round((Double.valueOf(progress) / Pbar.getMax() * 100)) + "%");

            TextView m = (TextView) flipView.findViewById(R.id.textView68);
            m.setText(progress + "/" + Pbar.getMax());

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.show();
            progress = 0;
            new ConfigureApp();
            ConfigureApp.debugEnabled = true;

            li = getLayoutInflater();
            flipView = li.inflate(R.layout.pdialog_view, null);
            TextView txt = (TextView) flipView.findViewById(R.id.textView66);
            txt.setText(getString(R.string.defaultstring));

            progressDialog.setContentView(flipView);

            Toolbar mToolbar = (Toolbar) flipView.findViewById(R.id.toolbar);
            mToolbar.setTitle(getString(R.string.action_delete));
            mToolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(),R.color.whitecolor));
            mToolbar.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        }

    }
}
