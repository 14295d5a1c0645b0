package fv.foldervault.pro.app.gallery;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.theming.Theme;
import fv.foldervault.pro.app.tutorial.SdCard_Tutorial;
import fv.foldervault.pro.util.AutofitRecyclerView;
import java.util.ArrayList;

import helpers.ToastHelper;
import listeners.ClickHandler;
import app.vaultio.VaultFileHelper;

public class SubGallery_new extends AppCompatActivity implements
        View.OnClickListener, ClickHandler, SensorEventListener {
    public static String sdCardPath;
    public ProgressDialog progressDialog;
    public int progress = 0;
    public DecryptFilesTask deleteTask;
    public FolderMoveTask moveTask;
    public boolean cameraPending;
    public boolean initialized;
    AutofitRecyclerView recyclerView;
    AlertDialog alertDialog;
    String folderGroup;
    private boolean hasFiles;
    ArrayList<String> encryptNames = new ArrayList<>();

    private class FileMoveTask extends AsyncTask<Void, Integer, Void> {
        SQLiteDatabase database;
        Context context;
        boolean selected[];
        int moveMode;
        LayoutInflater inflater;
        View dialogView;
        String currentName = "";
        ArrayList<String> failedNames = new ArrayList<>();

        ArrayList<String> missingFiles = new ArrayList<>();
        ArrayList<String> allFiles = new ArrayList<>();

        ArrayList<String> failedSourcePaths = new ArrayList<>();

        ArrayList<String> failedTargetPaths = new ArrayList<>();


        int totalCount = 0;

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                progressDialog.dismiss();
                database.close();

                new ConfigureApp();
                ConfigureApp.debugEnabled = false;

                AlertDialog.Builder e = new AlertDialog.Builder(
                        SubGallery_new.this);
                View f = SubGallery_new.this.getLayoutInflater()
                        .inflate(
                                R.layout.cant_delete_unlock,
                                null);
                e.setView(f);
                e.setCancelable(true);
                final TextView decryptid = f
                        .findViewById(R.id.decryptid);
                final TextView coutndecrypt = f
                        .findViewById(R.id.missingid);
                final TextView missingfilesinfo = f
                        .findViewById(R.id.missingfilesinfo);

                final TextView norightstitle = f
                        .findViewById(R.id.norightstitle);
                final TextView norightsfiles = f
                        .findViewById(R.id.norightsfiles);
                final TextView norightssuggestion = f
                        .findViewById(R.id.norightssuggestion);
                Button fmissingfilesinfo = f
                        .findViewById(R.id.button2);
                Button fnorightsfiles = f
                        .findViewById(R.id.button3);
                fmissingfilesinfo
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                if (missingfilesinfo
                                        .getVisibility() == View.VISIBLE) {
                                    missingfilesinfo.setVisibility(View.GONE);
                                } else {
                                    missingfilesinfo.setVisibility(View.VISIBLE);
                                }
                            }

                        });

                fnorightsfiles
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                if (norightsfiles
                                        .getVisibility() == View.VISIBLE) {
                                    norightsfiles.setVisibility(View.GONE);
                                } else {
                                    norightsfiles.setVisibility(View.VISIBLE);
                                }

                            }

                        });

                int moveCount = totalCount - missingFiles.size() - failedNames.size();


                decryptid.setVisibility(View.GONE);
                if (moveCount > 0) {
                    decryptid.setText(VaultFileHelper.fromHtml(
                            "<font color=#40bd40> " + moveCount + "</font> " + getString(R.string.fildec)));
                    decryptid.setVisibility(View.VISIBLE);
                }


                TextView title = new TextView(SubGallery_new.this);
                title.setTextSize(20);
                title.setText(getString(R.string.unhide_to));
                title.setPadding(30, 30, 30, 30);
                title.setBackgroundColor(Theme.getActionBarColor(SubGallery_new.this));
                title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));

                coutndecrypt.setVisibility(View.GONE);
                missingfilesinfo.setVisibility(View.GONE);
                fmissingfilesinfo.setVisibility(View.GONE);
                if (missingFiles.size() > 0) {
                    coutndecrypt.setVisibility(View.VISIBLE);
                    fmissingfilesinfo.setVisibility(View.VISIBLE);
                    coutndecrypt.setText(
                            VaultFileHelper
                                    .fromHtml("<font color=#ff548c><strong>"
                                            + getString(R.string.missingfilestitle)
                                            + "("
                                            + missingFiles.size()
                                            + ")</strong></font>"));
                    String p = "";
                    for (int i = 0; i < missingFiles.size(); i++) {
                        p = p + (i + 1) + ") " + missingFiles.get(i)
                                + "<br />";
                    }
                    missingfilesinfo.setText(VaultFileHelper.fromHtml(p));
                }

                norightstitle.setVisibility(View.GONE);
                norightsfiles.setVisibility(View.GONE);
                fnorightsfiles.setVisibility(View.GONE);
                norightssuggestion.setVisibility(View.GONE);
                if (allFiles.size() > 0) {

                    e.setPositiveButton(getString(R.string.ok),
                            null);

                    e.setNegativeButton(getString(R.string.cancel),
                            null);
                    if (hasFiles) {
                        if (sdCardPath != null
                                && !sdCardPath.equals("")) {
                            e.setNeutralButton(getString(R.string.fix),
                                    null);
                        }
                    }

                    norightstitle.setVisibility(View.VISIBLE);
                    norightstitle.setTypeface(Typeface.DEFAULT_BOLD);
                    fnorightsfiles.setVisibility(View.VISIBLE);
                    norightssuggestion.setVisibility(View.VISIBLE);
                    norightssuggestion.setText(VaultFileHelper.fromHtml(norightssuggestion
                            .getText().toString() + "<br/>" + "<font color=#0011500>"
                            + VaultFileHelper.unhideDirPath + "</font>"));
                    norightstitle.setText(
                            norightstitle
                                    .getText()
                                    .toString()
                                    + " ("
                                    + failedNames
                                    .size()
                                    + ")");
                    String q = "";
                    for (int i = 0; i < failedNames.size(); i++) {
                        q = q + "  " + (i + 1) + ") "
                                + failedNames.get(i)
                                + "<br />";
                    }
                    norightsfiles
                            .setText(VaultFileHelper.fromHtml(q));

                } else {
                    e.setPositiveButton(R.string.ok, null);
                }
                e.setCancelable(false);

                final AlertDialog d = e.create();
                d.setCustomTitle(title);

                try {
                    d.show();
                } catch (Exception e4) {
                }
                d.getButton(
                        -2)
                        .setOnClickListener(
                                new View.OnClickListener() {
                                    public void onClick(
                                            View v1) {
                                        try {
                                            d.dismiss();
                                        } catch (Exception e) {
                                        }
                                        Intent N = new Intent(
                                                getApplicationContext(),
                                                SubGallery_new.class);

                                        N.putExtra("title",
                                                getIntent().getExtras().getString("title"));

                                        startActivity(N);
                                        SubGallery_new.this.finish();
                                        new ConfigureApp();
                                        ConfigureApp.debugEnabled = false;

                                    }
                                });
                d.getButton(
                        -3)
                        .setOnClickListener(
                                new View.OnClickListener() {
                                    public void onClick(
                                            View v1) {
                                        try {
                                            d.dismiss();
                                        } catch (Exception e) {
                                        }
                                        SubGallery_new.this.finish();
                                        if (sdCardPath != null && hasFiles) {
                                            Intent K = new Intent(
                                                    getApplicationContext(),
                                                    SdCard_Tutorial.class);
                                            startActivity(K);

                                            new ConfigureApp();
                                            ConfigureApp.debugEnabled = false;
                                        } else {
                                            new ConfigureApp();
                                            ConfigureApp.debugEnabled = false;
                                            new ToastHelper
                                                    ().show(
                                                            getString(R.string.no_sd),
                                                            SubGallery_new.this);

                                        }

                                    }
                                });
                d.getButton(
                        -1)
                        .setOnClickListener(
                                new View.OnClickListener() {
                                    public void onClick(
                                            View v1) {
                                        try {
                                            d.dismiss();
                                        } catch (Exception e) {
                                        }
                                        Intent O = new Intent(
                                                getApplicationContext(),
                                                SubGallery_new.class);

                                        O.putExtra("title",
                                                getIntent().getExtras().getString("title"));

                                        startActivity(O);
                                        SubGallery_new.this.finish();
                                        new ConfigureApp();
                                        ConfigureApp.debugEnabled = false;

                                    }
                                });
            } catch (Exception e) {

            }
        }

        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setMessage(currentName + "\n");
            ProgressBar P = (ProgressBar) dialogView
                    .findViewById(R.id.progressBar3);

            P.setProgress(progress);
            TextView tv = (TextView) dialogView
                    .findViewById(R.id.textView66);
            tv.setText(currentName);
            TextView tv2 = (TextView) dialogView
                    .findViewById(R.id.textView67);
            double p = Double.valueOf(progress);
            p = p / totalCount * 100;

            tv2.setText(Math.round(p) + "%");
            TextView tv3 = (TextView) dialogView
                    .findViewById(R.id.textView68);
            tv3.setText(progress + "/" + P.getMax());
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            new ConfigureApp();
            ConfigureApp.debugEnabled = true;
            inflater = getLayoutInflater();
            dialogView = inflater.inflate(
                    R.layout.pdialog_view, null);
            TextView tv = (TextView) dialogView
                    .findViewById(R.id.textView66);
            tv.setText(getString(R.string.defaultstring));
            progressDialog.setContentView(dialogView);

            Toolbar toolbar = (Toolbar) dialogView
                    .findViewById(R.id.toolbar);
            toolbar.setTitle(getString(R.string.unlock));
            toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
            toolbar.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));

            progress = 0;
        }

        protected Void doInBackground(Void... params) {

            try {

                int moveCount = selected.length;
                for (progress = 0; progress < moveCount; progress++) {
                    if (selected[progress]) {
                        currentName = encryptNames.get(progress);
                        publishProgress(progress);

                        Thread.sleep(100);

                    }
                }

            } catch (Exception e) {

            }

            return null;
        }

    }

    public class FolderMoveTask extends AsyncTask<Void, Integer, Void> {
        SQLiteDatabase database;
        Context context;
        boolean selected[];
        String newFolderName;

        LayoutInflater inflater;
        View dialogView;
        int total = 0;
        ArrayList<Integer> goodInt = new ArrayList<>();


        public FolderMoveTask(Context context, String name) {
            this.context = context;

            ConfigureApp globalVariable = (ConfigureApp) getApplicationContext();
            selected = globalVariable.getFlags();

            database = VaultFileHelper.openDatabaseOrRestart(SubGallery_new.this, getApplicationContext());
            newFolderName = name;
        }

        protected Void doInBackground(Void... params) {
            int l = 0;
            for (int k = 0; k < selected.length; k++) {
                if (selected[k]) {
                    l++;
                    goodInt.add(k);
                }
            }

            progressDialog.setMax(l);

            ProgressBar P = (ProgressBar) dialogView.findViewById(R.id.progressBar3);

            P.setMax(l);
            // a failed entry is retried, since progress only advances after a successful step
            while (progress < l) {
                try {
                    if (selected[goodInt.get(progress)]) {
                        ContentValues cd = new ContentValues();
                        cd.put(VaultFileHelper.columnFolderGroup,
                                newFolderName);
                        database.update(
                                VaultFileHelper.getFilesTable(),
                                cd,
                                VaultFileHelper.columnFolderGroup
                                        + " = ?" + "AND encryptname = ?",
                                new String[]{folderGroup, encryptNames.get(goodInt.get(progress))});
                        cd.clear();
                    }
                    publishProgress(progress);
                    progress++;
                    Thread.sleep(100);
                } catch (Exception p) {
                    p.toString();
                }

            }

            Cursor f = database
                    .rawQuery(
                            "select * from "
                                    + VaultFileHelper.getFilesTable()
                                    + " where foldergroup= ? and recycle='0'    ",
                            new String[]{folderGroup});

            ContentValues cs = new ContentValues();

            Cursor f2 = database
                    .rawQuery(
                            "select * from "
                                    + VaultFileHelper.getFilesTable()
                                    + " where foldergroup= ? and recycle='0'    ",
                            new String[]{newFolderName});

            int newDir = f2.getCount();
            ContentValues cd = new ContentValues();

            cd.put(VaultFileHelper.columnFileCount, ""
                    + newDir);

            Cursor f3 = database
                    .rawQuery(
                            "select * from "
                                    + VaultFileHelper.getFakePingTable()
                                    + " where foldername= ? and recycle='0'    ",
                            new String[]{newFolderName});
            while (f3.moveToNext()) {
                if (f3.getString(9).equals("1")) {
                    Cursor f4 = database
                            .rawQuery(
                                    "select * from "
                                            + VaultFileHelper.getFilesTable()
                                            + " where foldergroup= ? and recycle='0'    ",
                                    new String[]{newFolderName});

                    while (f4.moveToNext()) {
                        cd.put(VaultFileHelper.columnThumbPath,
                                "" + f4.getString(4));
                        cd.put(VaultFileHelper.columnThumbType,
                                "" + f4.getString(6));
                    }
                    f4.close();
                }
            }
            f3.close();

            Cursor f3s = database
                    .rawQuery(
                            "select * from "
                                    + VaultFileHelper.getFakePingTable()
                                    + " where foldername= ? and recycle='0'    ",
                            new String[]{folderGroup});
            while (f3s.moveToNext()) {

                String encPath = f3s.getString(2);

                Cursor f4s = database
                        .rawQuery(
                                "select * from "
                                        + VaultFileHelper.getFilesTable()
                                        + " where foldergroup=? and encryptpath=?    ",
                                new String[]{folderGroup, encPath});

                if (f4s.getCount() != 1) {
                    Cursor f4 = database
                            .rawQuery(
                                    "select * from "
                                            + VaultFileHelper.getFilesTable()
                                            + " where foldergroup=? and recycle='0'    ",
                                    new String[]{folderGroup});

                    while (f4.moveToNext()) {
                        cs.put(VaultFileHelper.columnThumbPath,
                                "" + f4.getString(4));
                        cs.put(VaultFileHelper.columnThumbType,
                                "" + f4.getString(6));
                        cs.put(VaultFileHelper.columnOptions,
                                "" + "1");
                    }
                    f4.close();
                }

                f4s.close();
            }
            f3s.close();
            database.update(VaultFileHelper.getFakePingTable(), cd,
                    VaultFileHelper.columnFolderName + " = ?",
                    new String[]{newFolderName});
            f2.close();
            cd.clear();

            cs.put(VaultFileHelper.columnFileCount, ""
                    + f.getCount());
            database.update(VaultFileHelper.getFakePingTable(), cs,
                    VaultFileHelper.columnFolderName + " = ?",
                    new String[]{folderGroup});
            cs.clear();
            f.close();
            database.close();
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                progressDialog.setMessage(getString(R.string.done));
                progressDialog.dismiss();
            } catch (Exception e) {

            }
            SubGallery_new.this.finish();
            new ConfigureApp();
            ConfigureApp.debugEnabled = false;

            Intent people = new Intent(getApplicationContext(),
                    SubGallery_new.class);

            people.putExtra("title",
                    getIntent().getExtras().getString("title"));
            startActivity(people);

        }

        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            ProgressBar P = (ProgressBar) dialogView.findViewById(R.id.progressBar3);

            P.setProgress(progress);
            TextView tv = (TextView) dialogView
                    .findViewById(R.id.textView66);
            tv.setText(encryptNames.get(goodInt.get(values[0])));
            TextView tv2 = (TextView) dialogView.findViewById(R.id.textView67);
            double p = Double.valueOf(progress);

            p = p / P.getMax() * 100;

            tv2.setText(Math.round(p) + "%");
            TextView tv3 = (TextView) dialogView.findViewById(R.id.textView68);
            tv3.setText(progress + "/" + P.getMax());
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            progress = 0;
            new ConfigureApp();
            ConfigureApp.debugEnabled = true;

            inflater = getLayoutInflater();
            dialogView = inflater.inflate(R.layout.pdialog_view, null);
            TextView tv = (TextView) dialogView
                    .findViewById(R.id.textView66);
            tv.setText(getString(R.string.defaultstring));
            progressDialog.setContentView(dialogView);
            Toolbar toolbar = (Toolbar) dialogView.findViewById(R.id.toolbar);
            toolbar.setTitle(getString(R.string.mov_title));
            toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
            toolbar.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));

        }

    }

}
