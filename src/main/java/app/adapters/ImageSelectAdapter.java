/*
 * Shows image files in a grid where tapping a thumbnail toggles that file's selection. The boolean
 * array selected runs parallel to files. Each toggle updates the row's overlay, recounts the array
 * and rewrites the action bar title, then drives the lock button and check icon of
 * Subimage.instance. It then passes the array to the application's ConfigureApp through setFlags.
 * Both constructors also call setFlags, so the application gets the starting selection before any
 * row is shown.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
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
import fv.foldervault.pro.app.filepicker.Subimage;

import java.io.File;
import java.util.ArrayList;

import me.panpf.sketch.SketchImageView;

public class ImageSelectAdapter extends BaseAdapter {
    private final Context context;
    ArrayList<String> files;

    /**
     * Holds one flag per file and is sized once from files, so files must keep its length for
     * positions to index this array.
     */
    boolean[] selected;
    ActionBar actionBar;
    String title, defaultTitle;
    Menu menu;
    ConfigureApp configureApp;

    /**
     * Starts with nothing selected. The given title is set on the action bar and then read back,
     * so title and defaultTitle hold exactly what the bar shows.
     */
    public ImageSelectAdapter(Context context, ArrayList<String> files, ActionBar actionBar, Menu menu, String title) {
        this.context = context;
        this.files = files;
        this.selected = new boolean[files.size()];
        this.actionBar = actionBar;
        this.actionBar.setTitle(title);
        this.defaultTitle = this.title = this.actionBar.getTitle().toString();
        this.menu = menu;

        configureApp = (ConfigureApp) context.getApplicationContext();
        configureApp.setFlags(selected);

    }
    /**
     * With selectAll, at most the first 300 entries are marked and the title shows that count out
     * of the total. Without it, nothing is marked and the given title is shown.
     */
    public ImageSelectAdapter(Context context, ArrayList<String> files, ActionBar actionBar, boolean selectAll, Menu menu, String title) {
        this.context = context;
        this.files = files;
        this.selected = new boolean[files.size()];
        this.actionBar = actionBar;
        this.menu = menu;
        this.defaultTitle = title;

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
            // Up to 300 items all fit. For example, 120 items give "120/120" and 450 give
            // "300/450", each followed by the selected string resource.
            if (this.selected.length < 301) {
                this.actionBar.setTitle(this.selected.length + "/" + this.selected.length + " " + this.context.getString(R.string.selected));
            } else {
                this.actionBar.setTitle("300/" + this.selected.length + " " + this.context.getString(R.string.selected));
            }
        } else {
            this.actionBar.setTitle(title);
        }

        configureApp = (ConfigureApp) this.context.getApplicationContext();
        configureApp.setFlags(this.selected);

    }

    @Override
    public int getCount() {
        return this.files.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        final ImageViewHolder viewHolder;
        View rootView = convertView;

        if (convertView == null) {
            viewHolder = new ImageViewHolder();
            LayoutInflater inflater;
            inflater = LayoutInflater.from(context);
            rootView = inflater.inflate(R.layout.subimage_buckets, viewGroup, false);

            viewHolder.thumb = (SketchImageView) rootView
                    .findViewById(R.id.thumb);
            viewHolder.nameText = (TextView) rootView
                    .findViewById(R.id.buckername);

            viewHolder.layer = (FrameLayout) rootView.findViewById(R.id.layer);

            viewHolder.heads = (RelativeLayout) rootView.findViewById(R.id.heads);
            rootView.setTag(viewHolder);
        } else {
            viewHolder = (ImageViewHolder) convertView.getTag();
        }
        // Read on each bind. A value of 1 sets the light header background, 2 sets the dark one,
        // and any other value sets none.
        SharedPreferences pref1 = context.getSharedPreferences("MODE", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit1 = pref1.edit();

        if (pref1.getInt("mode", 0) == 1) {
            viewHolder.heads.setBackgroundResource(R.drawable.filelight);
        } else if (pref1.getInt("mode", 0) == 2) {
            viewHolder.heads.setBackgroundResource(R.drawable.filedark);
        }

        viewHolder.nameText.setText(new File(files.get(position)).getName() + "");

        me.panpf.sketch.request.DisplayOptions displayOptions = viewHolder.thumb.getOptions();

        // If the layout params report a width or height of 0, the Sketch display options get a
        // fixed 70 by 70 resize capped at 100 by 100. Low quality is turned on in every case.
        int thumbWidth = viewHolder.thumb.getLayoutParams().width;
        int thumbHeight = viewHolder.thumb.getLayoutParams().height;
        if (thumbWidth == 0 || thumbHeight == 0) {
            displayOptions.setResize(70, 70);
            displayOptions.setMaxSize(100, 100);
        }
        displayOptions.setLowQualityImage(true);

        // A file that no longer exists gets the missing image and no Glide load.
        if (new File(files.get(position)).exists()) {
            com.bumptech.glide.Glide
                    .with(context)
                    .load(
                            new File(files.get(position))
                                    .getPath())
                    .placeholder(R.drawable.default_image)
                    .into(viewHolder.thumb);
        } else {
            viewHolder.thumb.setImageResource(R.drawable.missing);
        }
        viewHolder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);

        final View finalRootView = rootView;
        viewHolder.thumb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    Animation blink = AnimationUtils.loadAnimation(context,
                            R.anim.regain_anim);

                    finalRootView.startAnimation(blink);

                }
                // Returning false lets the click listener handle the same tap after the press
                // animation starts.
                return false;
            }
        });

        final ImageViewHolder finalViewHolder = viewHolder;
        viewHolder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On deselect, the flag, overlay, Subimage.checked and menu icon are all reset. On
                // select, only the flag and overlay change.
                if (selected[position]) {
                    selected[position] = false;
                    finalViewHolder.layer.setVisibility(View.GONE);
                    Subimage.checked = false;
                    Subimage.instance.uncheckMenuIcon();
                } else {
                    selected[position] = true;
                    finalViewHolder.layer.setVisibility(View.VISIBLE);
                }

                // The count is taken over the whole array on every tap rather than kept as a
                // running total. For example, flags true, false, true give 2 and a title of "2/3"
                // followed by the selected string.
                int totalChecked = 0;
                for (boolean isChecked : selected) {
                    if (isChecked) {
                        totalChecked += 1;
                    }
                }

                // With nothing selected, the original title returns and the lock button is
                // disabled; otherwise the lock button is enabled.
                if (totalChecked == 0) {
                    actionBar.setTitle(defaultTitle);
                    Subimage.instance.disableLockButton();
                } else {
                    actionBar.setTitle(totalChecked + "/" + selected.length + " " + context.getString(R.string.selected));
                    Subimage.instance.enableLockButton();
                }

                configureApp.setFlags(selected);
                // If the count equals the length of the array ConfigureApp returns,
                // updateCheckIcon gets 0; otherwise it gets 1.
                if (totalChecked == configureApp.getFlags().length) {
                    Subimage.instance.updateCheckIcon(0);
                } else {
                    Subimage.instance.updateCheckIcon(1);
                }
            }
        });

        // The overlay is set from the flag on every bind, so a recycled row never keeps the
        // previous item's selection look.
        if (selected[position]) {
            viewHolder.layer.setVisibility(View.VISIBLE);
        } else {
            viewHolder.layer.setVisibility(android.view.View.GONE);
        }

        return rootView;
    }

    public static class ImageViewHolder {
        public TextView nameText;
        SketchImageView thumb;
        FrameLayout layer;
        RelativeLayout heads;
    }
}
