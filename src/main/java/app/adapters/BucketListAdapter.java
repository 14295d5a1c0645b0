/*
 * Backs a grid or list of media buckets with five parallel string lists, one row per index of
 * bucketNames. getView recycles rows through a holder, fills in the name, sub-count and sd icon,
 * picks a background from the MODE preference and loads the thumbnail with Glide. Tapping a
 * thumbnail plays a press animation and, at most once per second, opens Subimage with that
 * bucket's root and name.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.filepicker.Subimage;

import java.io.File;
import java.util.ArrayList;

import me.panpf.sketch.SketchImageView;

public class BucketListAdapter extends BaseAdapter
{

	/**
	 * Parallel lists where index i of each describes the same bucket; getView reads all five at
	 * the same position, so each must be at least as long as bucketNames.
	 */
	ArrayList<String> bucketNames,thumbPaths,subCounts,roots,sdFlags;

	private final Context context;

	public BucketListAdapter(Context context,ArrayList<String> bucketNames,ArrayList<String> thumbPaths,ArrayList<String> roots,
							 ArrayList<String> subCounts,ArrayList<String> sdFlags)
	{
		this.context = context;
		this.bucketNames = bucketNames;
		this.thumbPaths = thumbPaths;
		this.roots = roots;
		this.subCounts = subCounts;
		this.sdFlags = sdFlags;

	}

	public int getCount()
	{
		return bucketNames.size();
	}

	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return 0;
	}
	/**
	 * Time of the last accepted tap in elapsedRealtime milliseconds; one field for the whole
	 * adapter, so a tap on another row within a second is also ignored.
	 */
	long lastClickTime;

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		BucketViewHolder viewHolder;
		View v;
		if (convertView == null)
		{
			viewHolder = new BucketViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.image_buckets,
					parent, false);
			viewHolder.thumb = convertView.findViewById(R.id.thumb);
			viewHolder.bucketName = convertView.findViewById(R.id.buckername);
			viewHolder.subCount = convertView.findViewById(R.id.subbucketcount);
			viewHolder.sdIcon = convertView.findViewById(R.id.sd);
			convertView.setTag(viewHolder);

		} else
			{
			viewHolder = (BucketViewHolder)convertView.getTag();
		}

		v = convertView;

		viewHolder.bucketName.setText(bucketNames.get(position));
		viewHolder.subCount.setText(subCounts.get(position));

		// Only the exact string "yes" shows the icon; GONE on every other value also resets a
		// recycled row that showed it.
		if (sdFlags.get(position).equals("yes"))
		{
			viewHolder.sdIcon.setVisibility(View.VISIBLE);
		} else
			{
			viewHolder.sdIcon.setVisibility(View.GONE);
		}


		SharedPreferences sp = context.getSharedPreferences("MODE", 0);
		sp.edit();

		// Modes 1 and 2 set a background; any other value, including the default 0, leaves the
		// row's current background as it is.
		if (sp.getInt("mode", 0) == 1)
		{
			v.setBackgroundResource(R.drawable.backgroundforbuckets);
		} else if (sp.getInt("mode", 0) == 2) {
			v.setBackgroundResource(R.drawable.blackbuckets);
		}


		Glide.with(context)
				.asDrawable()
				.load(new File(thumbPaths.get(position)))
				.error(R.drawable.tt_image)
				.placeholder(R.drawable.default_image)
				.transition(DrawableTransitionOptions.withCrossFade(200))
				.into(viewHolder.thumb);

		final BucketViewHolder bucketHolder = viewHolder;

		viewHolder.thumb.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				// Ignore taps that follow the previous one within a second
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
					return;
				}
				// lastClickTime moves only on an accepted tap: accepted at 5000 ms, a tap at 5600
				// is ignored and one at 6100 goes through.
				Intent in = new Intent(context, Subimage.class);
				in.putExtra("root", roots.get(position));
				in.putExtra("folder", bucketHolder.bucketName.getText().toString());
				context.startActivity(in);
				lastClickTime = SystemClock.elapsedRealtime();
			}
		});

		final View temptemp = v;


		viewHolder.thumb.setOnTouchListener(new View.OnTouchListener()
		{

			// Returning false leaves the event unconsumed, so the click listener on the thumbnail
			// still fires after the ACTION_DOWN animation.
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					Animation animscale = AnimationUtils.loadAnimation(context, R.anim.regain_anim);
					temptemp.startAnimation(animscale);
				}
				else {
					event.getAction();
				}
				return false;
			}
		});

		return v;
	}

	public static class BucketViewHolder
	{
		SketchImageView thumb;
		TextView bucketName;
		TextView subCount;
		ImageView sdIcon;

	}


}
