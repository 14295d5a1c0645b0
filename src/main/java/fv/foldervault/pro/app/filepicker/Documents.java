package fv.foldervault.pro.app.filepicker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.util.ArrayList;

import app.adapters.FileAdapter;
import app.vault.util.FileExtensions;
import app.vaultio.StorageUtils;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.theming.Theme;

/**
 * Lists the device's folders that hold documents (files of the media store that are not
 * pictures, videos or audio, as SubDocument filters them), newest first, in a grid; a tap opens
 * the folder in SubDocument to pick the files to hide. SubDocument closes this screen through
 * instance when the files are locked.
 */
public class Documents extends AppCompatActivity {

    public static Activity instance;

    GridView gridView;
    FrameLayout emptyFrame;

    private class LoadDocumentFoldersTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        Context context;
        // folder names, the newest document of each folder, "yes" when the folder is on the SD card
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> paths = new ArrayList<String>();
        ArrayList<String> onSdCard = new ArrayList<String>();

        public LoadDocumentFoldersTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.prep));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String[] roots = StorageUtils.getSdCardPaths(context);
            String sdCardPath = roots.length == 0 ? null : roots[0];
            ArrayList<String> folders = new ArrayList<String>();
            Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.Files.FileColumns.DATA}, null, null, "date_modified DESC");
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                String data = cursor.getString(0);
                if (data == null || new File(data).isDirectory()) {
                    continue;
                }
                String ext = FileExtensions.getExtension(data);
                String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
                if (type != null && (type.startsWith("ima") || type.startsWith("vid") || type.startsWith("aud"))) {
                    continue;
                }
                String folder = new File(data).getParent();
                if (!folders.contains(folder)) {
                    folders.add(folder);
                    names.add(new File(folder).getName());
                    paths.add(data);
                    onSdCard.add(sdCardPath != null && data.contains(sdCardPath) ? "yes" : "no");
                }
            }
            cursor.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            if (names.size() == 0) {
                emptyFrame.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            } else {
                emptyFrame.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                gridView.setAdapter(new FileAdapter(Documents.this, names, onSdCard, paths));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Document);
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.image);
        gridView = (GridView) findViewById(R.id.imagebuckets);
        emptyFrame = (FrameLayout) findViewById(R.id.imageframe);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        toolbar.setBackgroundColor(Theme.getActionBarColor(this));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.documents));
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        gridView.setNumColumns((int) ((displayMetrics.widthPixels / displayMetrics.density) / 155.0f));
        new LoadDocumentFoldersTask(this).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
