/*
 * Shows one row per folder with a thumbnail, a name, a count text and an optional badge, and opens
 * subvideo for the tapped folder. The five lists are read at the same position, so they must be
 * the same length, and names sets the row count. getView inflates or reuses a row, loads the
 * thumbnail with Glide, applies the "mode" background and sets touch and click listeners on the
 * thumbnail. lastClickTime is shared by all rows and spaces out folder opens.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.filepicker.subvideo;

import java.io.File;
import java.util.ArrayList;

public class ImageBucketAdapter extends BaseAdapter {
    /**
     * Elapsed realtime of the last folder open, shared across all rows; it starts at 0.
     */
    long lastClickTime;

    private final Context context;
    ArrayList<String> names;
    /**
     * Static, so it holds the list from the most recent constructor call, and every instance reads
     * that one.
     */
    static ArrayList<String> paths;
    ArrayList<String> roots;
    ArrayList<String> counts;
    ArrayList<String> flags;

    SharedPreferences prefs;

    public ImageBucketAdapter(Context context, ArrayList<String> names, ArrayList<String> paths, ArrayList<String> roots, ArrayList<String> counts, ArrayList<String> flags) {
        this.context = context;
        this.names = names;
        this.paths = paths;
        this.roots = roots;
        this.counts = counts;
        this.flags = flags;
        // The "mode" key of these "MODE" preferences picks the row background in getView.
        prefs = context.getSharedPreferences("MODE", Context.MODE_PRIVATE);

    }

    @Override
    public int getCount() {
        return this.names.size();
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

        final BucketViewHolder viewHolder;
        View rootView = convertView;

        if (convertView == null) {
            viewHolder = new BucketViewHolder();
            LayoutInflater inflater;
            inflater = LayoutInflater.from(context);
            rootView = inflater.inflate(R.layout.image_buckets, viewGroup, false);

            viewHolder.thumb = (ImageView) rootView
                    .findViewById(R.id.thumb);
            viewHolder.nameText = (TextView) rootView
                    .findViewById(R.id.buckername);
            viewHolder.countText = (TextView) rootView
                    .findViewById(R.id.subbucketcount);
            viewHolder.badge = (ImageView) rootView.findViewById(R.id.sd);
            rootView.setTag(viewHolder);
        } else {
            viewHolder = (BucketViewHolder) convertView.getTag();
        }

        viewHolder.nameText.setText(names.get(position));
        viewHolder.countText.setText(counts.get(position));

        try {
            // Loads the path as a file Uri with a 200 ms cross-fade, showing default_image while
            // loading and tt_video on failure. Any exception is dropped so that the text and badge
            // still get bound.
            com.bumptech.glide.Glide .with(context).asDrawable().load(Uri.fromFile(new File(paths.get(position))))
                    .error(R.drawable.tt_video)
                    .placeholder(R.drawable.default_image)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(200))
                    .into(viewHolder.thumb);
        } catch (Exception e) {
        }

        // A value of 1 sets the light selector and 2 sets the dark one; any other value sets no
        // background.
        if (prefs.getInt("mode", 0) == 1) {
            rootView.setBackgroundResource(R.drawable.row_new_light_selector);
        } else if (prefs.getInt("mode", 0) == 2) {
            rootView.setBackgroundResource(R.drawable.row_dray_selector);
        }

        // Only the exact string "yes" shows the badge. Any other value hides it, which also clears
        // a badge left on a recycled row.
        if (flags.get(position).equals("yes")) {
            viewHolder.badge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.badge.setVisibility(View.GONE);
        }

        final BucketViewHolder finalViewHolder = viewHolder;

        viewHolder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps within 1000 ms of the last open are ignored. For example, with the last
                // open at 5000 ms, a tap at 5600 ms returns here. The time is stored only after an
                // open succeeds in being requested.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                Intent intent = new Intent(context, subvideo.class);
                intent.putExtra("root", roots.get(position));
                // Read from the row when it is clicked; it holds names.get(position), set during
                // this same binding.
                intent.putExtra("folder", finalViewHolder.nameText.getText().toString());
                context.startActivity(intent);
                lastClickTime = SystemClock.elapsedRealtime();
            }
        });

        final View finalRootView = rootView;
        viewHolder.thumb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    Animation blink = AnimationUtils.loadAnimation(context,
                            R.anim.regain_anim);

                    finalRootView.startAnimation(blink);

                }
                // Returning false leaves the event unconsumed, so the click listener still runs
                // after the blink starts.
                return false;
            }
        });
        return rootView;
    }

    public static class BucketViewHolder {
        public TextView nameText;
        public TextView countText;
        ImageView thumb;
        ImageView badge;
    }
}
