/*
 * Shows audio folders as rows, each with a name, a fixed audio icon and a badge. The rows come
 * from three parallel lists read at the same position: names, "yes"/other selection flags, and one
 * file path per folder. getView reuses rows through a ViewHolder kept in the row tag and sets the
 * background from the "mode" value in the MODE preferences. Pressing the thumbnail plays an
 * animation on the row, and clicking it opens Subaudio on the folder that holds that row's file.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import fv.foldervault.pro.app.filepicker.Subaudio;

import java.io.File;
import java.util.ArrayList;

import me.panpf.sketch.SketchImageView;

public class AudioBucketAdapter2 extends BaseAdapter {

    ArrayList<String> bucketNames;
    ArrayList<String> paths;

    private final Context context;
    ArrayList<String> selected;

    public AudioBucketAdapter2(Context context, ArrayList<String> bucketIDs, ArrayList<String> selected, ArrayList<String> images) {
        this.context = context;
        // The constructor stores its bucketIDs list as the row names. getCount follows this list,
        // so selected and paths must be at least as long, because getView reads both at every
        // position.
        this.bucketNames = bucketIDs;
        this.selected = selected;
        this.paths = images;
    }

    public static class ViewHolder {
        SketchImageView thumb;
        TextView name, count;
        ImageView badge;
    }

    @Override
    public int getCount() {
        return bucketNames.size();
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
        ViewHolder holder;
        final View rowView;
        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.image_buckets, viewGroup, false);
            holder.thumb =  rowView.findViewById(R.id.thumb);
            holder.name =  rowView.findViewById(R.id.buckername);
            holder.count =  rowView.findViewById(R.id.subbucketcount);
            holder.badge =  rowView.findViewById(R.id.sd);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }
        holder.name.setText(bucketNames.get(position));


        // The count label is always hidden, and the thumbnail is always the same audio drawable,
        // whatever the folder holds.
        holder.count.setVisibility(View.GONE);
        holder.thumb.setImageDrawable(context.getDrawable(R.drawable.tt_audio));

        SharedPreferences modepref = context.getSharedPreferences("MODE", 0);

        // Modes 1 and 2 each choose a selector background. Any other value, including the default
        // 0, leaves the row's background as it was.
        if (modepref.getInt("mode", 0) == 1) {
            rowView.setBackgroundResource(R.drawable.row_new_light_selector);
        } else if (modepref.getInt("mode", 0) == 2) {
            rowView.setBackgroundResource(R.drawable.row_dray_selector);
        }
        // Only the exact string "yes" shows the badge; any other value hides it.
        if (selected.get(position).equals("yes")) {
            holder.badge.setVisibility(View.VISIBLE);

        } else {
            holder.badge.setVisibility(View.GONE);
        }

        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent t = new Intent(context, Subaudio.class);
                // The extra is the parent directory of this row's file: for example,
                // "/sdcard/Music/a.mp3" gives "/sdcard/Music".
                t.putExtra("folder", new File(paths.get(position)).getParent());
                context.startActivity(t);
            }
        });

        final View finalRowView = rowView;
        holder.thumb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Animation shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.regain_anim);
                    finalRowView.startAnimation(shakeAnimation);

                }
                // Returning false leaves the touch unconsumed, so the click listener still runs
                // after the press animation.
                return false;
            }
        });

        return rowView;
    }
}
