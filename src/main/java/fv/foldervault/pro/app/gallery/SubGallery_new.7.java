package fv.foldervault.pro.app.gallery;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.filepicker.Audios;
import fv.foldervault.pro.app.filepicker.Documents;
import fv.foldervault.pro.app.filepicker.image;
import fv.foldervault.pro.app.filepicker.video;
import fv.foldervault.pro.app.theming.Theme;
import fv.foldervault.pro.util.AutofitRecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.adapters.AppListAdapter;
import app.gallery.FolderAdapter;
import app.gallery.FolderItem;
import listeners.ClickHandler;
import toasts.ToastHelper;
import app.vaultio.VaultFileHelper;

public class SubGallery_new extends AppCompatActivity implements View.OnClickListener, ClickHandler, SensorEventListener {

    private int columnWidthDp;
    BottomSheetDialog bottomSheet;
    AutofitRecyclerView gridView;
    FloatingActionButton fab;
    public static ArrayList<String> selectedNames = new ArrayList<String>();
    String folderGroup;
    public boolean initialized;
    private SharedPreferences prefs2;
    public static Context appContext;
    public static String lastTitle = "";
    FrameLayout contentFrame;
    ArrayList<String> encryptNames = new ArrayList<String>();
    private Integer encryptedCount = 0;
    public boolean cameraPending;
    public boolean allSelected;
        public void showBottomSheet() {

        bottomSheet = new BottomSheetDialog(this);


        final View view = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        ImageView menu_close = (ImageView) view.findViewById(R.id.menu_close);
        menu_close.setColorFilter(Theme.getActionBarColor(getApplicationContext()), PorterDuff.Mode.MULTIPLY);
        menu_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (bottomSheet != null || bottomSheet.isShowing())
                        bottomSheet.dismiss();
                } catch (final Exception vp) {
                }

            }
        });

        RecyclerView recyclerView = (RecyclerView) view
                .findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        }


        FolderAdapter adapter = new FolderAdapter(this, getMenuItems(), new FolderAdapter.OnFolderClickListener() {
            @Override
            public void onFolderClick(FolderItem folder) {

                final SharedPreferences pref11 = getSharedPreferences(getString(R.string.dash_preference), MODE_PRIVATE);
                final SharedPreferences prefs = getSharedPreferences("viagallery",
                        MODE_PRIVATE);
                Editor editor11 = pref11.edit();
                if (folder.getLabel().equals(getString(R.string.images))) {
                    Editor editor = prefs.edit();
                    editor.putString("choosefolder", "no");
                    editor.commit();
                    Intent i = new Intent(SubGallery_new.this,
                            image.class);
                    editor11.putString(VaultFileHelper.columnFolderName, folderGroup);
                    editor11.putInt("itemcount", encryptNames.size());
                    editor11.commit();
                    startActivity(i);

                } else if (folder.getLabel().equals(getString(R.string.videos))) {
                    Editor editor = prefs.edit();
                    editor.putString("choosefolder", "no");
                    editor.commit();
                    Intent i = new Intent(SubGallery_new.this,
                            video.class);
                    editor11.putString(VaultFileHelper.columnFolderName, folderGroup);
                    editor11.putInt("itemcount", encryptNames.size());
                    editor11.commit();
                    startActivity(i);

                } else if (folder.getLabel().equals(getString(R.string.takephoto))) {
                    Editor editor = prefs.edit();
                    editor.putString("choosefolder", "no");
                    editor.commit();

                    editor11.putString(VaultFileHelper.columnFolderName, folderGroup);
                    editor11.putInt("itemcount", encryptNames.size());
                    editor11.commit();

                    cameraPending = true;
                    checkAccessThenOpen(encryptedCount);

                } else if (folder.getLabel().equals(getString(R.string.takevideo))) {
                    Editor editor = prefs.edit();
                    editor.putString("choosefolder", "no");
                    editor.commit();

                    editor11.putString(VaultFileHelper.columnFolderName, folderGroup);
                    editor11.putInt("itemcount", encryptNames.size());
                    editor11.commit();

                    cameraPending = false;
                    checkAccessThenOpen(encryptedCount);

                } else if (folder.getLabel().equals(getString(R.string.audios))) {
                    Editor editor = prefs.edit();
                    editor.putString("choosefolder", "no");
                    editor.commit();
                    Intent i = new Intent(SubGallery_new.this,
                            Audios.class);
                    editor11.putString(VaultFileHelper.columnFolderName, folderGroup);
                    editor11.putInt("itemcount", encryptNames.size());
                    editor11.commit();
                    appContext.startActivity(i);

                } else if (folder.getLabel().equals(getString(R.string.documents))) {
                    Editor editor = prefs.edit();
                    editor.putString("choosefolder", "no");
                    editor.commit();
                    Intent i = new Intent(SubGallery_new.this,
                            Documents.class);
                    editor11.putString(VaultFileHelper.columnFolderName, folderGroup);
                    editor11.putInt("itemcount", encryptNames.size());
                    editor11.commit();
                    appContext.startActivity(i);
                } else if(folder.getLabel().equals(getString(R.string.files))){
                    Editor editor = prefs.edit();
                    editor.putString("choosefolder","no");
                    editor.commit();

                    editor11.putString(VaultFileHelper.columnFolderName, folderGroup);
                    editor11.putInt("itemcount", encryptNames.size());
                    editor11.commit();

                    Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT, null);
                    intent1.setType("file/*");
                    final List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent1, 0);
                    View customInflter = getLayoutInflater().inflate(R.layout.video_intent, null);
                    AlertDialog.Builder listBuilder = new AlertDialog.Builder(SubGallery_new.this);
                    TextView title = new TextView(getApplicationContext());
                    listBuilder.setView(customInflter);
                    title.setTextSize(20);
                    title.setText(getApplicationContext().getString(R.string.select_file_from));
                    title.setPadding(40, 20, 40, 20);
                    title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
                    title.setTextColor(ContextCompat.c(getApplicationContext(), R.color.whitecolor));
                    listBuilder.c(title);
                    final AlertDialog listdialog = listBuilder.create();
                    listdialog.show();

                    ListView listView = (ListView) customInflter.findViewById(R.id.videoapplist);
                    listView.setAdapter(new AppListAdapter(getApplicationContext(), list, intent1, listdialog, "files"));
                }
                if (bottomSheet != null) {
                    try {
                        bottomSheet.dismiss();
                    } catch (Exception jp) {
                    }
                }


            }
        });


        recyclerView.setAdapter(adapter);
        bottomSheet.setContentView(view);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            BottomSheetBehavior<View> behavior11 = BottomSheetBehavior.from((View) view.getParent());
            behavior11.g0(-1);
            behavior11.g0(1000);
        }

        bottomSheet.show();
        bottomSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                bottomSheet = null;
                fab.setVisibility(View.VISIBLE);
                fab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
            }
        });
    }

    class ShareFilesTask extends AsyncTask<Void, Void, Void> {
        SQLiteDatabase mydb;
        boolean[] selectedPositions;
        ArrayList<Uri> uris = new ArrayList<>();
        ProgressDialog dialog;
        int empty = 0;

        public ShareFilesTask(boolean[] selectedPositions) {
            this.selectedPositions = selectedPositions;
        }

        @Override
        protected Void doInBackground(Void... params) {
            mydb = VaultFileHelper.openDatabase();
            for (int i = 0; i < selectedPositions.length; i++) {
                if (selectedPositions[i]) {
                    Cursor c = mydb.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where foldergroup= ? and encryptname= ?", new String[]{getIntent().getExtras().getString("title"), String.valueOf(encryptNames.get(i))});

                    if (c.moveToNext()) {
                        String actualfilename = c.getString(1);
                        String encryptfilename = c.getString(2);
                        String encyptfilepath = c.getString(4);
                        String mimeType = c.getString(6);

                        File file = new File(encyptfilepath);
                        File file1 = null;
                        File encryptfile = new File(encyptfilepath);
                        File outputwithExtn = new File(file.getParent(), actualfilename);

                        if(!outputwithExtn.exists()) {

                            if (encryptfile.exists()) {
                                // Copy to a temp file that can be shared; images also lose their encryption header
                                try {
                                    file1 = new File(Environment.getExternalStorageDirectory() + "/.temp/");
                                    file1.mkdirs();
                                    File tempDir = file1;
                                    file1 = new File(Environment.getExternalStorageDirectory() + "/.temp/" + actualfilename);
                                    if (!isInsideFolder(tempDir, file1))
                                        throw new IOException("Invalid file name: " + actualfilename);
                                    InputStream in = new FileInputStream(encryptfile);
                                    OutputStream outs = new FileOutputStream(file1);
                                    byte[] buffer = new byte[1024];
                                    int length;
                                    while ((length = in.read(buffer)) != -1) {
                                        outs.write(buffer, 0, length);
                                    }
                                    outs.close();
                                    in.close();
                                    if (mimeType.startsWith("ima") && encryptfilename.endsWith(VaultFileHelper.encMarker))
                                        new VaultFileHelper().removeEncryptionHeader(getApplicationContext(), file1, "", 1);

                                    try {
                                        Uri uri = FileProvider.getUriForFile(
                                                appContext,
                                                SubGallery_new.this.getPackageName() + ".provider",
                                                file1);
                                        uris.add(uri);
                                    } catch (Exception rt) {

                                    }
                                } catch (Exception e) {
                                    empty = 1;
                                }

                            }
                        }
                    }
                    c.close();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mydb.close();
            try {
                if (dialog != null || dialog.isShowing())
                    dialog.dismiss();
            } catch (final Exception c) {
                Toast.makeText(SubGallery_new.this, "" + c.toString(), Toast.LENGTH_SHORT).show();
            }
            if (empty == 1) {
                ToastHelper st = new ToastHelper();
                st.show(getString(R.string.dup), getApplicationContext());
            }
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            shareFiles(appContext, getApplicationContext().getPackageName(), "Share", uris);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = new ProgressDialog(SubGallery_new.this);
                dialog.setMessage(getString(R.string.prep));
                dialog.setCancelable(false);
                dialog.show();
            } catch (final Exception e) {
            }

        }
    }

    public void showLockedDialog(final String title) {
        AlertDialog.Builder b = new AlertDialog.Builder(
                SubGallery_new.this);

        final TextView title11 = new TextView(getApplicationContext());
        title11.setText(getString(R.string.locking));
        title11.setTextSize(20);
        title11.setPadding(40, 20, 40, 20);
        title11.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        title11.setTextColor(ContextCompat.c(
                getApplicationContext(), R.color.whitecolor));
        b.c(title11);

        b.n(getString(R.string.ok), null);
        String locmessage = "<font color=#40bd40> 1</font> " + getString(R.string.filenc) + "" + "<br/><br/>"
                + "<font color=#FF0000> " + getString(R.string.coulde) + "</font>";

        b.g(VaultFileHelper.fromHtml(locmessage));

        final AlertDialog lockedalert = b.create();
        lockedalert.show();
        lockedalert.setCancelable(false);
        final int c = Theme.getActionBarColor(getApplicationContext());
        Button btn = lockedalert
                .f(AlertDialog.BUTTON1);

        btn.setTextColor(c);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    lockedalert.dismiss();
                } catch (Exception mn) {
                }
                SubGallery_new.this.finish();
                Intent intent = new Intent(getApplicationContext(), SubGallery_new.class);
                intent.putExtra("title", title);
                SubGallery_new.this.startActivity(intent);

            }
        });
    }

    public class EncryptTask extends AsyncTask<Void, Integer, Void> {
        File actualFile;
        String temppath;
        String foldergroup;
        String encryptfilename;
        String extension;
        int flags = 0;

        public EncryptTask(File actualFile, String temppath, String foldergroup, String encryptfilename, String extension) {
            this.actualFile = actualFile;
            this.temppath = temppath;
            this.foldergroup = foldergroup;
            this.encryptfilename = encryptfilename;
            this.extension = extension;

        }
    }

    public void openWithApp(String filepath) {
        VaultFileHelper.showInfoDialog(filepath, getApplicationContext(), this);
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base + File.separator);
    }


}
