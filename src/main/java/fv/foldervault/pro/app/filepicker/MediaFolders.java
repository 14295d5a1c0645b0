package fv.foldervault.pro.app.filepicker;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.util.ArrayList;

import app.vaultio.StorageUtils;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.theming.Theme;

/**
 * Lists the device's folders that hold one kind of file (from the media store), newest first, in
 * a grid; a tap on a folder opens it to pick the files to hide. Audios and Documents give the
 * kind: the media store table, which of its files count, the title and the grid's adapter.
 */
public abstract class MediaFolders extends AppCompatActivity {

    GridView gridView;
    FrameLayout emptyFrame;

    /** The media store table listed. */
    abstract Uri contentUri();

    /** Whether a file of the table is of this kind. */
    boolean keeps(String data) {
        return true;
    }

    abstract int title();

    /** The grid's adapter: folder names, "yes" when the folder is on the SD card, the newest file of each folder. */
    abstract BaseAdapter adapter(ArrayList<String> names, ArrayList<String> onSdCard, ArrayList<String> paths);

    private class LoadFoldersTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        Context context;
        // folder names, the newest file of each folder, "yes" when the folder is on the SD card
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> paths = new ArrayList<String>();
        ArrayList<String> onSdCard = new ArrayList<String>();

        public LoadFoldersTask(Context context) {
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
            Cursor cursor = context.getContentResolver().query(contentUri(),
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, "date_modified DESC");
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                String data = cursor.getString(0);
                if (data == null || !keeps(data)) {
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
                gridView.setAdapter(adapter(names, onSdCard, paths));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Document);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image);
        gridView = (GridView) findViewById(R.id.imagebuckets);
        emptyFrame = (FrameLayout) findViewById(R.id.imageframe);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        toolbar.setBackgroundColor(Theme.getActionBarColor(this));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(title()));
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        gridView.setNumColumns((int) ((displayMetrics.widthPixels / displayMetrics.density) / 155.0f));
        new LoadFoldersTask(this).execute();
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
