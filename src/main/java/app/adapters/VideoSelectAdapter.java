/*
 * Shows video files in a RecyclerView where tapping a thumbnail toggles that file's selection,
 * using a boolean array parallel to paths. Each tap flips one flag, shows or hides the row's
 * overlay and recounts all flags to set the action bar title. It then updates the lock button and
 * check icon on subvideo.instance and hands the array to ConfigureApp through setFlags. Both
 * constructors set the initial title and call setFlags. Every position is reported as its own view
 * type, so each row gets its own holder.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.filepicker.subvideo;

import java.io.File;
import java.util.ArrayList;

import me.panpf.sketch.SketchImageView;

public class VideoSelectAdapter extends RecyclerView.Adapter<VideoSelectAdapter.VideoViewHolder> {
    private final Context context;
    /**
     * Static, so it holds the list from the most recent constructor call, and every instance reads
     * that one.
     */
    static ArrayList<String> paths;
    boolean[] selected;
    ActionBar actionBar;
    String title, defaultTitle;
    Menu menu;
    ConfigureApp configureApp;
    SharedPreferences prefs;

    /**
     * Starts with nothing selected. The title is set on the bar and read back into title and
     * defaultTitle.
     */
    public VideoSelectAdapter(Context context, ArrayList<String> paths, ActionBar actionBar, Menu menu, String title) {
        this.context = context;
        this.paths = paths;
        this.selected = new boolean[paths.size()];
        this.actionBar = actionBar;
        this.actionBar.setTitle(title);
        this.defaultTitle = this.title = this.actionBar.getTitle().toString();
        this.menu = menu;
        prefs = context.getSharedPreferences("MODE", Context.MODE_PRIVATE);

        configureApp = (ConfigureApp) context.getApplicationContext();
        configureApp.setFlags(selected);

    }

    /**
     * With selectAll, at most the first 300 entries are marked. For example, 80 videos give
     * "80/80" and 500 give "300/500", each followed by the selected string resource. Without
     * selectAll, the title is defaultTitle.
     */
    public VideoSelectAdapter(Context context, ArrayList<String> paths, ActionBar actionBar, boolean selectAll, Menu menu, String title) {
        this.context = context;
        this.paths = paths;
        this.selected = new boolean[paths.size()];
        this.actionBar = actionBar;
        this.menu = menu;
        this.defaultTitle = title;
        this.prefs = context.getSharedPreferences("MODE", Context.MODE_PRIVATE);

        // Select-all marks at most the first 300 items
        for (int i = 0; i < this.selected.length; i++) {
            if (selectAll) {
                for (int k = 0; k < selected.length; k++) {
                    if (i < 300) {
                        this.selected[i] = true;
                    } else {
                        this.selected[i] = false;
                    }
                }
            } else {
                this.selected[i] = selectAll;
            }
        }

        if (selectAll) {
            if (this.selected.length < 301) {
                this.actionBar.setTitle(this.selected.length + "/" + this.selected.length + " " + this.context.getString(R.string.selected));
            } else {
                this.actionBar.setTitle("300/" + this.selected.length + " " + this.context.getString(R.string.selected));
            }
        } else {
            this.actionBar.setTitle(this.defaultTitle);
        }

        configureApp = (ConfigureApp) this.context.getApplicationContext();
        configureApp.setFlags(this.selected);

    }

    @Override
    public int getItemCount() {
        return this.paths.size();
    }

    @Override
    public long getItemId(int i) {
        // The position itself is the id, so ids are unique but follow positions rather than files.
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // Returning the position makes every row a distinct view type. RecyclerView reuses holders
        // only within a type, so a holder is never handed to another position.
        return i;
    }

    @Override
    public void onBindViewHolder(final VideoSelectAdapter.VideoViewHolder holder, final int position) {
        try {
            // Loads the video file's thumbnail through Glide with a 200 ms cross-fade, showing
            // default_image while loading and tt_video on failure. Exceptions are dropped so the
            // rest of the row still binds.
            com.bumptech.glide.Glide .with(context).asDrawable().load(Uri.fromFile(new File(paths.get(position))))
                    .error(R.drawable.tt_video)
                    .placeholder(R.drawable.default_image)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(200))
                    .into(holder.thumb);
        } catch (Exception e) {
        }

        // A value of 1 sets the light header and 2 sets the dark one; any other value sets none.
        if (prefs.getInt("mode", 0) == 1) {
            holder.heads.setBackgroundResource(R.drawable.filelight);
        } else if (prefs.getInt("mode", 0) == 2) {
            holder.heads.setBackgroundResource(R.drawable.filedark);
        }

        holder.nameText.setText(new File(paths.get(position)).getName() + "");

        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On deselect, the flag, overlay, subvideo.checked and check icon are all reset.
                // On select, only the flag and overlay change.
                if (selected[position]) {
                    selected[position] = false;
                    holder.layer.setVisibility(View.GONE);
                    subvideo.checked = false;
                    subvideo.instance.resetCheckIcon();
                } else {
                    selected[position] = true;
                    holder.layer.setVisibility(View.VISIBLE);
                }

                // The count is taken over the whole array on every tap. For example, 2 of 5
                // flagged gives "2/5" plus the selected string, while 0 restores defaultTitle and
                // disables the lock button.
                int totalChecked = 0;
                for (boolean isChecked : selected) {
                    if (isChecked) {
                        totalChecked += 1;
                    }
                }

                if (totalChecked == 0) {
                    actionBar.setTitle(defaultTitle);
                    subvideo.instance.disableLockButton();
                } else {
                    actionBar.setTitle(totalChecked + "/" + selected.length + " " + context.getString(R.string.selected));
                    subvideo.instance.enableLockButton();
                }

                configureApp.setFlags(selected);
                // If the count matches the length of the array ConfigureApp returns,
                // updateCheckIcon gets 0; otherwise it gets 1.
                if (totalChecked == configureApp.getFlags().length) {
                    subvideo.instance.updateCheckIcon(0);
                } else {
                    subvideo.instance.updateCheckIcon(1);
                }

            }
        });

        // The overlay follows the flag on every bind, so the row always matches selected.
        if (selected[position]) {
            holder.layer.setVisibility(View.VISIBLE);
        } else {
            holder.layer.setVisibility(android.view.View.GONE);
        }

    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // The type argument is not used; every row inflates the same layout.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.subimage_buckets, viewGroup, false);
        return new VideoViewHolder(v);
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        SketchImageView thumb;
        public TextView nameText;
        FrameLayout layer;
        RelativeLayout heads;

        public VideoViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused on each bind.
            this.thumb = (SketchImageView) itemView.findViewById(R.id.thumb);
            this.nameText = (TextView) itemView.findViewById(R.id.buckername);
            this.layer = (FrameLayout) itemView.findViewById(R.id.layer);
            this.heads = (RelativeLayout) itemView.findViewById(R.id.heads);
        }
    }
}
