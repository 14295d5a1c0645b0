package fv.foldervault.pro.app.gallery;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.SensorEventListener;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import callbacks.ClickHandler;
import fileutil.FileOps;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.theming.Theme;
import fv.foldervault.pro.app.tutorial.SdCard_Tutorial;
import fv.foldervault.pro.util.AutofitRecyclerView;
import helpers.MediaIndexer;
import helpers.ToastHelper;
import mime.MimeDetector;
import app.vaultio.VaultFileHelper;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Random;

public class SubGallery_new extends AppCompatActivity implements View.OnClickListener, ClickHandler, SensorEventListener
{

    FloatingActionButton fab;
    public boolean initialized;
    AutofitRecyclerView recyclerView;
    public ProgressDialog progressDialog;
    public static String sdCardPath;
    public static Context appContext;
    public int progress=0;
    private Integer encryptedCount=0;
    private boolean hasFiles;
    AlertDialog alertDialog;
    private String currentFolder;


    private class FileMoveTask extends AsyncTask<Void, Integer, Void>
    {


        LayoutInflater inflater;
        String currentName = "";
        View dialogView;

    }

    public class EncryptTask extends AsyncTask<Void, Integer, Void>  {

        String tempPath;
        File file;
        String fileExtension;
        String foldergroup;
        String originalName;
        int attempts=0;


        @Override
        protected Void doInBackground(Void... voids)
        {



            progressDialog.setMax(1);
            progress = 0;
            while (progress < 1) {


                String encryptName;
                String encryptPath;

                String newdata = new Date().getTime() / 1000 + "";

                char[] chars = "123456789".toCharArray();
                StringBuilder sb = new StringBuilder();
                Random random = new Random();





                for (int i = 0; i < 8; i++) {
                    char c = chars[random.nextInt(chars.length)];
                    sb.append(c);
                }

                String ext = ".oo";

                try {

                    if (fileExtension.equalsIgnoreCase("png")) {


                        ext = ".lp";


                    } else if (fileExtension.equalsIgnoreCase("jpg")) {


                        ext = ".lj";


                    } else if (fileExtension.equalsIgnoreCase("jpeg")) {


                        ext = ".lj";


                } else if (fileExtension.equalsIgnoreCase("gif")) {


                    ext = ".lg";


                } else if (fileExtension.equalsIgnoreCase("svg")) {


                    ext = ".ls";


                } else if (fileExtension.equalsIgnoreCase("tif")) {


                    ext = ".lt";


                } else if (fileExtension.equalsIgnoreCase("bmp")) {


                    ext = ".lb";


                } else if (fileExtension.equalsIgnoreCase("webp")) {


                    ext = ".lw";


                } else if (fileExtension.equalsIgnoreCase("mp4")) {


                    ext = ".ip";


                } else if (fileExtension.equalsIgnoreCase("mov")) {


                    ext = ".io";


                } else if (fileExtension.equalsIgnoreCase("avi")) {


                    ext = ".ii";


                } else if (fileExtension.equalsIgnoreCase("webm")) {


                    ext = ".iw";


                } else if (fileExtension.equalsIgnoreCase("divx")) {


                    ext = ".ix";


                } else if (fileExtension.equalsIgnoreCase("3gp")) {


                    ext = ".i2";


                } else if (fileExtension.equalsIgnoreCase("3gp2")) {


                    ext = ".i3";


                } else if (fileExtension.equalsIgnoreCase("m4v")) {


                    ext = ".iv";


                } else if (fileExtension.equalsIgnoreCase("flv")) {


                    ext = ".il";


                } else if (fileExtension.equalsIgnoreCase("mkv")) {

                    ext = ".ik";

                } else if (fileExtension.equalsIgnoreCase("mpg")) {

                    ext = ".im";


                } else if (fileExtension.equalsIgnoreCase("m2v")) {


                    ext = ".im";


                } else if (fileExtension.equalsIgnoreCase("ogv")) {


                    ext = ".ig";


                } else if (fileExtension.equalsIgnoreCase("vob")) {


                    ext = ".ib";


                } else if (fileExtension.equalsIgnoreCase("mp3")) {


                    ext = ".a3";

                } else if (fileExtension.equalsIgnoreCase("oog")) {


                    ext = ".ag";


                } else if (fileExtension.equalsIgnoreCase("m4a")) {


                    ext = ".a4";


                } else if (fileExtension.equalsIgnoreCase("wav")) {


                    ext = ".av";


                } else if (fileExtension.equalsIgnoreCase("aiff")) {


                    ext = ".af";


                } else if (fileExtension.equalsIgnoreCase("au")) {


                    ext = ".at";


                } else if (fileExtension.equalsIgnoreCase("aa")) {


                    ext = ".aq";


                } else if (fileExtension.equalsIgnoreCase("aac")) {


                    ext = ".ac";


                } else if (fileExtension.equalsIgnoreCase("aax")) {


                    ext = ".ax";


                } else if (fileExtension.equalsIgnoreCase("audioplayer")) {


                    ext = ".am";


                } else if (fileExtension.equalsIgnoreCase("wma")) {


                    ext = ".ay";


                } else if (fileExtension.equalsIgnoreCase("ra")) {


                    ext = ".ar";


                } else if (fileExtension.equalsIgnoreCase("rm")) {


                    ext = ".as";


                } else if (fileExtension.equalsIgnoreCase("raw")) {


                    ext = ".aw";


                } else if (fileExtension.equalsIgnoreCase("txt_icon")) {


                    ext = ".ot";


                } else if (fileExtension.equalsIgnoreCase("rtf")) {


                    ext = ".or";

                } else if (fileExtension.equalsIgnoreCase("pdf")) {


                    ext = ".of";


                } else if (fileExtension.equalsIgnoreCase("doc_icon")) {


                    ext = ".od";


                } else if (fileExtension.equalsIgnoreCase("docx")) {


                    ext = ".ox";


                } else if (fileExtension.equalsIgnoreCase("ppt")) {


                    ext = ".op";


                } else if (fileExtension.equalsIgnoreCase("pptx")) {


                    ext = ".oy";


                } else if (fileExtension.equalsIgnoreCase("xls")) {


                    ext = ".ol";


                } else if (fileExtension.equalsIgnoreCase("xlsx")) {


                    ext = ".os";


                } else if (fileExtension.equalsIgnoreCase("html")) {


                    ext = ".oh";


                } else if (fileExtension.equalsIgnoreCase("htm")) {


                    ext = ".ov";


                } else if (fileExtension.equalsIgnoreCase("xml")) {


                    ext = ".oz";


                } else if (fileExtension.equalsIgnoreCase("csv")) {


                    ext = ".oc";

                } else if (fileExtension.equalsIgnoreCase("apk")) {


                    ext = ".oa";
                }


            } catch (Exception e) {
                ext = ".oo";

            }



            String goup = fileExtension;

            if (fileExtension!= null) {
                goup = goup + "G";

            }
            else
            {

                fileExtension = "";
                goup="G";

            }


            byte[] data = goup.getBytes();

            String base64 = Base64.encodeToString(data, Base64.DEFAULT);




            base64 = base64.trim();

            sb.append("_" + base64);

            String mime="null";
            try {

                if (fileExtension.equals("")) {

                    MimeDetector mimet = new MimeDetector();
                    try {

                        mime = mimet.detectMime(file);


                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                } else {

                   mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
                }

            } catch (Exception e) {
                                                mime = "null";
                                                ext = ".oo";
                                            }


                                            if ((mime != null && !mime.equals(null))  && (!mime.equals("null"))) {

                                                if (mime.startsWith("ima")) {

                                                    if (!ext.equals(".lg") && file.length() < VaultFileHelper.maxEncryptSize && VaultFileHelper.hasEnoughRam(getApplicationContext())) {

                                                        sb.append(VaultFileHelper.currentFolderPath);

                                                    }

                                                }


                                            }
                                            else
                                            {

                                                ext = ".oo";
                                            }

            encryptName = newdata + "-" + sb.toString();

            encryptName = encryptName + ext;

            File end = new File(VaultFileHelper.getStorageDirPath() + "/" + encryptName);
            encryptPath = end.getPath();

            int exist = 0;

            SubGallery_new sm = SubGallery_new.this;

            SQLiteDatabase db = VaultFileHelper.openDatabaseOrRestart(sm,getApplicationContext());

            if (file.exists()) {

                exist = 1;
            }


            if (!file.getPath().contains(VaultFileHelper.defaultHiddenDir)) {

                if (file.length() != 0) {

                    ConfigureApp mProvider = new ConfigureApp();
                    Context context = mProvider.getInstance();
                    SharedPreferences pref = context.getSharedPreferences("CARD", 0);

                    String path = pref.getString("path", "");

                    if (!path.equals("")) {


                                VaultFileHelper.decryptAndMove(getApplicationContext(), file.getPath(), encryptPath,mime);

                                try {

                                    if (!file.canWrite()) {

                                        VaultFileHelper.finalizeFile(getApplicationContext(), file.getPath());

                                    }
                                } catch (Exception e) {

                                }

                                ContentValues values = new ContentValues();
                                values.put("name", file.getName());
                                values.put("encryptname", newdata + "-" + sb.toString());
                                values.put("path", file.getPath());
                                values.put("encryptpath", new File(encryptPath).getPath());
                                values.put("filetype", fileExtension);
                                values.put("mimetype", "video/" + mime);
                                values.put("foldergroup", foldergroup);
                                values.put("size", "" + end.length());
                                values.put("movedate", "" + System.currentTimeMillis());
                                values.put("recycle", "0");
                                values.put("deleteddate", "" + System.currentTimeMillis());
                                values.put("lastposition", "0");
                                values.put("ISDIN", "1");

                                db.insert("filesinfo", null, values);

                                MediaIndexer mediaIndexer = new MediaIndexer();

                                mediaIndexer.indexFile(mime, end.getPath(), getApplicationContext(), db);
                                if (mime != null && !mime.equals(null)) {
                                    if (!mime.equals("null")) {

                                        if (mime.startsWith("ima")) {

                                            if (!ext.equals(".lg") && file.length() < VaultFileHelper.maxEncryptSize && VaultFileHelper.hasEnoughRam(getApplicationContext())) {
                                                new VaultFileHelper().encryptFileInPlace(getApplicationContext(), end);
                                            }

                                        }


                                    }
                                }

                                encryptedCount = 1;

                        } else {
                        if (file.canWrite()) {

                                try
                                {

                                    FileOps.moveFile(new File(tempPath), end);


                                ContentValues values = new ContentValues();
                                values.put("name", file.getName());
                                values.put("encryptname", newdata + "-" + sb.toString());
                                values.put("path", file.getPath());
                                values.put("encryptpath", new File(encryptPath).getPath());
                                values.put("filetype", fileExtension);
                                values.put("mimetype", "video/" + mime);
                                values.put("foldergroup", foldergroup);
                                values.put("size", "" + end.length());
                                values.put("movedate", "" + System.currentTimeMillis());
                                values.put("recycle", "0");
                                values.put("deleteddate", "" + System.currentTimeMillis());
                                values.put("lastposition", "0");
                                values.put("ISDIN", "1");

                                db.insert("filesinfo", null, values);

                                MediaIndexer mediaIndexer = new MediaIndexer();

                                mediaIndexer.indexFile(mime, end.getPath(), getApplicationContext(), db);

                                if (mime != null && !mime.equals(null)) {
                                    if (!mime.equals("null")) {

                                        if (mime.startsWith("ima")) {

                                            if (!ext.equals(".lg") && file.length() < VaultFileHelper.maxEncryptSize && VaultFileHelper.hasEnoughRam(getApplicationContext())) {
                                                new VaultFileHelper().encryptFileInPlace(getApplicationContext(), end);
                                            }

                                        }


                                    }
                                }

                                encryptedCount = 1;
                                }
                                catch (Exception e)
                                {

                                    // moving failed: fall back to copying the original file
                                    try {


                                        end.createNewFile();

                                        FileOps.copyFile(file, end);

                                        ContentValues values = new ContentValues();
                                        values.put("name", file.getName());
                                        values.put("encryptname", newdata + "-" + sb.toString());
                                        values.put("path", file.getPath());
                                        values.put("encryptpath", new File(encryptPath).getPath());
                                        values.put("filetype", fileExtension);
                                        values.put("mimetype", "video/" + mime);
                                        values.put("foldergroup", foldergroup);
                                        values.put("size", "" + end.length());
                                        values.put("movedate", "" + System.currentTimeMillis());
                                        values.put("recycle", "0");
                                        values.put("deleteddate", "" + System.currentTimeMillis());
                                        values.put("lastposition", "0");
                                        values.put("ISDIN", "1");

                                        db.insert("filesinfo", null, values);

                                        MediaIndexer mediaIndexer = new MediaIndexer();

                                        mediaIndexer.indexFile(mime, end.getPath(), getApplicationContext(), db);

                                        if (mime != null && !mime.equals(null)) {
                                            if (!mime.equals("null")) {

                                                if (mime.startsWith("ima")) {

                                                    if (!ext.equals(".lg") && file.length() < VaultFileHelper.maxEncryptSize && VaultFileHelper.hasEnoughRam(getApplicationContext())) {
                                                        new VaultFileHelper().encryptFileInPlace(getApplicationContext(), end);
                                                    }

                                                }


                                            }
                                        }

                                        encryptedCount = 1;

                                        SharedPreferences prefs =getSharedPreferences("SD", 0);
                                        boolean bolls = prefs.getBoolean("permission",false);

                                        if (bolls == false) {

                                            attempts=1;


                                        }
                                        else
                                        {
                                            VaultFileHelper.finalizeFile(getApplicationContext(), file.getPath());


                                        }

                                    }catch (Exception e2)
                                    {

                                        end.delete();

                                    }

                                    e.printStackTrace();

                                }
                        } else {


                            try {


                                    end.createNewFile();

                                FileOps.copyFile(file, end);

                                ContentValues values = new ContentValues();
                                values.put("name", file.getName());
                                values.put("encryptname", newdata + "-" + sb.toString());
                                values.put("path", file.getPath());
                                values.put("encryptpath", new File(encryptPath).getPath());
                                values.put("filetype", fileExtension);
                                values.put("mimetype", "video/" + mime);
                                values.put("foldergroup", foldergroup);
                                values.put("size", "" + end.length());
                                values.put("movedate", "" + System.currentTimeMillis());
                                values.put("recycle", "0");
                                values.put("deleteddate", "" + System.currentTimeMillis());
                                values.put("lastposition", "0");
                                values.put("ISDIN", "1");

                                db.insert("filesinfo", null, values);

                                MediaIndexer mediaIndexer = new MediaIndexer();

                                mediaIndexer.indexFile(mime, end.getPath(), getApplicationContext(), db);

                                if (mime != null && !mime.equals(null)) {
                                    if (!mime.equals("null")) {

                                        if (mime.startsWith("ima")) {

                                            if (!ext.equals(".lg") && file.length() < VaultFileHelper.maxEncryptSize && VaultFileHelper.hasEnoughRam(getApplicationContext())) {
                                                new VaultFileHelper().encryptFileInPlace(getApplicationContext(), end);
                                            }

                                        }


                                    }
                                }



                                encryptedCount = 1;

                                SharedPreferences prefs =getSharedPreferences("SD", 0);
                                boolean bolls = prefs.getBoolean("permission",false);

                                if (bolls == false) {

                                    attempts=1;


                                }
                                else
                                {
                                    VaultFileHelper.finalizeFile(getApplicationContext(), file.getPath());


                                }

                            }catch (Exception e2)
                            {

                                e2.printStackTrace();
                                end.delete();

                            }

                        }
                    }



                if (exist == 1) {
                    Cursor cursor = db.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername= ? and options='1'", new String[]{foldergroup});
                    int filecount = 0;
                    while (cursor.moveToNext()) {
                        filecount = Integer.valueOf(cursor.getString(5));

                    }

                    ContentValues values2 = new ContentValues();

                    if (cursor.getCount() > 0) {

                        values2.put(VaultFileHelper.columnThumbPath, end.getPath());

                        values2.put(VaultFileHelper.columnThumbType, mime + "");

                    }
                    values2.put(VaultFileHelper.columnFileCount, (filecount + 1) + "");
                    db.update(VaultFileHelper.getFakePingTable(), values2, VaultFileHelper.columnFolderName + " = ?", new String[]{foldergroup});

                    cursor.close();
                    values2.clear();
                    db.close();
                } else {
                    db.close();
                }
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.toString()},
                        new String[]{file.getName()}, null);

                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{end.toString()},
                        new String[]{end.getName()}, null);

                }
            }
            publishProgress(++progress);

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();

            }

        }


            return null;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setMessage(file.getName() + "\n");
            progressDialog.setProgress(progress);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();





            TextView title = new TextView(SubGallery_new.this);
            title.setText(getString(R.string.pro));
            title.setTextSize(20);
            title.setPadding(30, 30, 30, 30);
            title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
            title.setTextColor(ContextCompat.c(getApplicationContext(), R.color.whitecolor));
            progressDialog.setCustomTitle(title);


            progressDialog.setMessage(getString(R.string.loc_ini));


            progressDialog.show();
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            try {
                progressDialog.setMessage(getString(R.string.done));

                progressDialog.dismiss();

            } catch (Exception e) {

            }


            AlertDialog.Builder builder = new AlertDialog.Builder(SubGallery_new.this);

            TextView title8 = new TextView(getApplicationContext());
            title8.setText(getString(R.string.locking));
            title8.setTextSize(20);
            title8.setPadding(40, 20, 40, 20);
            title8.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
            title8.setTextColor(ContextCompat.c(getApplicationContext(), R.color.whitecolor));
            builder.c(title8);
            String message="";


            builder.n(getString(R.string.ok), null);

            if (attempts == 1) {
                builder.i(getString(R.string.fix), null);


            }
            builder.b(false);


            if (encryptedCount==1) {

                message = "<font color=#40bd40> 1</font> "+getString(R.string.filenc);


            }

            if (encryptedCount==0) {

                message = "<font color=#40bd40> 0</font> "+getString(R.string.filenc);


            }


            if (attempts == 1) {

                message = message + "<br/><br/><font color=#FF0000> "+getString(R.string.delema)+"</font>";

            }

            builder.g(VaultFileHelper.fromHtml(message));


            AlertDialog dialog = builder.create();


            dialog.show();

            int buttonColor = Theme.getActionBarColor(getApplicationContext());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(buttonColor);

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }

                    Intent in = new Intent(getApplicationContext(), SubGallery_new.class);
                    in.putExtra("title", foldergroup);
                    startActivity(in);
                    finish();

                }
            });


            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }


                    if (sdCardPath !=null && hasFiles==true) {
                        Intent in = new Intent(getApplicationContext(), SdCard_Tutorial.class);
                        startActivity(in);

                        finish();



                    } else {

                        ToastHelper toast7 = new ToastHelper();

                        toast7.show(getString(R.string.no_sd), SubGallery_new.this);
                    }


                }
            });







            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);






        }



    }




    public FileImportTask deleteTask;











}
