/*
 * Shows a grid of audio files from a path list, each cell with its file name and embedded album
 * art, and supports multi-selection. Selection lives in a boolean array parallel to the path list,
 * and after every click that array is stored in the application's ConfigureApp. The action bar
 * title and the Subaudio instance's lock button and check icon are updated in step with it. Album
 * art comes from a bitmap cache keyed by path and name; on a miss an AsyncTask reads the embedded
 * picture on a background thread and sets it on the UI thread.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.filepicker.Subaudio;

import l8.BitmapCacheManager;

import java.io.File;
import java.util.ArrayList;

import me.panpf.sketch.SketchImageView;

public class AudioBucketAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The caller's list; positions index both this list and selected, so it must not change size
     * while the adapter is in use.
     */
    ArrayList<String> filePaths;
    /**
     * Sized once from filePaths at construction; true means the cell is selected and shows its
     * overlay layer.
     */
    boolean[] selected;

    ActionBar actionBar;
    /**
     * Title restored when the selection count drops back to zero.
     */
    String defaultTitle;
    Menu menu;
    String initialTitle;
    ConfigureApp appConfig;


    /**
     * Starts with nothing selected, sets the folder name as title and then reads the title back as
     * the default.
     */
    public AudioBucketAdapter(Context context, ArrayList<String> filePaths,
                              ActionBar actionBar, Menu menu, final String folderNmame) {
        this.context = context;
        this.filePaths = filePaths;
        this.selected = new boolean[filePaths.size()];
        this.actionBar = actionBar;
        this.actionBar.setTitle(folderNmame);
        this.defaultTitle = this.initialTitle = this.actionBar.getTitle().toString();
        this.menu = menu;
        this.appConfig = (ConfigureApp) context.getApplicationContext();
        // The shared flags start as this all-false array, so other code reading ConfigureApp sees
        // an empty selection.
        this.appConfig.setFlags(this.selected);
    }

    /**
     * Variant that can preselect: with the flag true, positions below 300 are selected and the
     * rest stay clear; with false, every flag is false.
     */
    public AudioBucketAdapter(Context context, ArrayList<String> filePaths,
                              ActionBar actionBar, boolean initialize_selected_flags,
                              Menu menu, final String folderNmame) {
        this.context = context;
        this.filePaths = filePaths;
        this.selected = new boolean[filePaths.size()];
        this.actionBar = actionBar;
        this.menu = menu;
        this.defaultTitle = folderNmame;
        // Example with 450 files and the flag true: indices 0 to 299 become true and 300 to 449
        // false, and the title reads "300/450" followed by the selected string.
        for (int i = 0; i < this.selected.length; i++) {
            if (initialize_selected_flags == true) {
                for (int j = 0; j < selected.length; j++) {
                    selected[i] = i < 300;
                }
            } else {
                this.selected[i] = initialize_selected_flags;
            }
        }
        if (initialize_selected_flags == true) {
            // At most 300 files means all of them were selected, so both numbers of the title
            // equal the length.
            if (this.selected.length < 301) {
                actionBar.setTitle(this.selected.length + "/" + this.selected.length + " " + this.context.getString(R.string.selected));
            } else {
                actionBar.setTitle("300/" + this.selected.length + " " + this.context.getString(R.string.selected));
            }
        }
        // means the flag passed is false
        else {
            actionBar.setTitle(folderNmame);

        }
        this.appConfig = (ConfigureApp) context.getApplicationContext();
        this.appConfig.setFlags(this.selected);
    }

    @Override
    public int getCount() {
        return filePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View rowView, final ViewGroup parent) {
        final BucketHolder holder;
        if (rowView == null) {
            holder = new BucketHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.subimage_buckets, parent, false);
            holder.thumb = (SketchImageView) rowView.findViewById(R.id.thumb);
            holder.nameLabel = (TextView) rowView.findViewById(R.id.buckername);
            holder.layer = (FrameLayout) rowView.findViewById(R.id.layer);
            holder.headsLayout =  (RelativeLayout) rowView.findViewById(R.id.heads);

            rowView.setTag(holder);
        } else {
            holder = (BucketHolder) rowView.getTag();
        }
        // Theme mode 1 gives the header the light background and mode 2 the dark one; any other
        // value leaves the background unchanged.
        SharedPreferences prefs= context.getSharedPreferences("MODE", Context.MODE_PRIVATE);
        prefs.edit();
        if (prefs.getInt("mode",0)==1){
            holder.headsLayout.setBackgroundResource(R.drawable.filelight);
        } else if (prefs.getInt("mode",0)==2) {
            holder.headsLayout.setBackgroundResource(R.drawable.filedark);
        }

        // Shows only the last path segment, for example "song.mp3" for "/music/song.mp3".
        holder.position = position;
        holder.nameLabel.setText("" + new File(filePaths.get(position)).getName());
        me.panpf.sketch.request.DisplayOptions io = holder.thumb.getOptions();
        int width = holder.thumb.getLayoutParams().width;
        int height = holder.thumb.getLayoutParams().height;
        // The size fallback below fires only when the thumbnail's layout params give a zero width
        // or height.
        if (width == 0 || height == 0) {
            io.setResize(70, 70);
            io.setMaxSize(100, 100);
        }
        io.setLowQualityImage(true);

        if(new File(filePaths.get(position)).exists()){
        File af = new File(filePaths.get(position));
        // Cache key is the path, a space, then the file name, for example "/music/song.mp3
        // song.mp3".
        Bitmap abm = (Bitmap) BitmapCacheManager.getInstance().getCache().get((af.getPath() + " " + af.getName()));
        if (abm == null) {
            // On a cache miss the position is handed to AlbumArtTask, which sets the image later
            // when the background read finishes.
            new AlbumArtTask(rowView, holder.thumb, context).execute(position);
        } else {
            holder.thumb.setImageBitmap(abm);
        }
        }else{
            // A path that no longer exists shows the missing-file drawable and starts no task.
            holder.thumb.setImageResource(R.drawable.missing);
        }
        holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);


        final View animatedView = rowView;
        holder.thumb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.regain_anim);
                    animatedView.startAnimation(anim);
                } else if (event.getAction() == MotionEvent.ACTION_UP)
                    ;
                // Returning false keeps the event unconsumed, so the click listener still fires
                // after the press animation.
                return false;
            }
        });
        final BucketHolder finalHolder = holder;
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes Subaudio.currentInstance is set, because every toggle calls into it.
                if (selected[position]) {
                    selected[position] = false;
                    finalHolder.layer.setVisibility(View.GONE);
                    // Any deselection means the list is no longer fully selected, so the
                    // select-all flag and icon are cleared.
                    Subaudio.allSelected = false;
                    Subaudio.currentInstance.setUncheckedIcon();
                } else {
                    selected[position] = true;
                    finalHolder.layer.setVisibility(View.VISIBLE);
                }
                // Counts by scanning the whole array, so the title stays right however many flags
                // earlier clicks changed.
                int selection_count = 0;
                for (boolean s : selected) {
                    if (s)
                        selection_count++;
                }
                if (selection_count == 0) {
                    actionBar.setTitle(defaultTitle);
                    Subaudio.currentInstance.disableLockButton();
                } else {
                    // Example: 3 of 10 files selected gives "3/10" followed by the selected
                    // string.
                    actionBar.setTitle(selection_count + "/" + selected.length + " " + context.getString(R.string.selected));
                    Subaudio.currentInstance.enableLockButton();
                }

                // Stores the updated array so code outside this adapter sees the new selection.
                appConfig.setFlags(selected);


                // Check icon state 0 when the count equals the length of the flags array held by
                // appConfig, otherwise 1.
                if (selection_count == appConfig.getFlags().length)
                    Subaudio.currentInstance.updateCheckIcon(0);
                else
                    Subaudio.currentInstance.updateCheckIcon(1);
            }
        });

        // Runs on every bind so a recycled view shows its layer only when its own position is
        // selected.
        if (selected[position]) {
            holder.layer.setVisibility(View.VISIBLE);
        } else {
            holder.layer.setVisibility(View.GONE);
        }

        return rowView;
    }


    /**
     * Reads embedded art for one position off the UI thread; it uses the outer adapter's
     * filePaths, so the position must still be valid when it runs.
     */
    class AlbumArtTask extends AsyncTask<Integer, Void, Void> {
        SketchImageView thumbnail;
        View itemView;
        byte[] pictureData;
        int position;
        Context context;

        public AlbumArtTask(View itemView, SketchImageView imageView, Context cont) {
            this.itemView = itemView;
            this.thumbnail = imageView;
            this.context = cont;
        }


        @Override
        protected Void doInBackground(Integer... params) {
            try {
                position = params[0];
                // Failures such as an unreadable file are swallowed, leaving pictureData null so
                // the generic audio icon is shown.
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(filePaths.get(params[0]));
                    pictureData = mmr.getEmbeddedPicture();
                } finally {
                    mmr.release();
                }
            } catch (Exception f) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void r) {
            super.onPostExecute(r);
            if (((BucketHolder) itemView.getTag()).position != position) {
                return;
            }
            // Runs on the UI thread; missing art or a decode exception falls back to the audio
            // drawable.
            if (pictureData != null) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length);
                    thumbnail.setImageBitmap(bitmap);
                } catch (Exception m) {
                    thumbnail.setImageResource(R.drawable.aud);
                }
            } else {
                thumbnail.setImageResource(R.drawable.aud);

            }
        }
    }


    /**
     * Caches the looked-up child views in the cell's tag so recycled cells skip findViewById.
     */
    public static class BucketHolder {
        SketchImageView thumb;
        public TextView nameLabel;
        FrameLayout layer;
        RelativeLayout headsLayout;
        int position;

    }
}
