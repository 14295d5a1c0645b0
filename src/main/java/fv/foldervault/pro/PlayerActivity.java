package fv.foldervault.pro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import app.adapters.AppChooserAdapter;
import app.vaultio.VaultFileHelper;

import androidx.core.graphics.drawable.DrawableCompat;

import fv.foldervault.pro.app.video_player.video_player_setting;
import fv.foldervault.pro.app.theming.Theme;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import toast.ToastHelper;

import fileops.FileOps;

public class PlayerActivity extends Activity {


	public static int fromMenuAction=0;
	public String currentFileName;
	public File currentFile;
	public ArrayList<String> videoPaths;
	public int currentIndex;

	public static void tintMenuIcon(Context context, MenuItem item, int color) {
        Drawable normalDrawable = DrawableCompat.wrap(item.getIcon());
		DrawableCompat.setTint(normalDrawable, context.getResources().getColor(color));
        if(context.getSharedPreferences("MODE",0).getInt("mode",0)==2){
			DrawableCompat.setTint(normalDrawable, context.getResources().getColor(android.R.color.white));
		}
        item.setIcon(normalDrawable);
    }
	// 0 = repeat the list, 1 = repeat the current video
	public static int repeatMode;

	SharedPreferences preferences=null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		videoView = (VideoView) findViewById(R.id.player_video);
		controlsLayout = (RelativeLayout) findViewById(R.id.player_controls);
		positionText = (TextView) findViewById(R.id.player_position);
		lockButton = (ImageView) findViewById(R.id.player_lock);
		repeatButton = (ImageView) findViewById(R.id.player_repeat);
		repeatButton.setImageResource(repeatMode == 1 ? R.drawable.repeat_one_icon : R.drawable.repeat_icon);
		lockButton.setImageResource(R.drawable.lock_off);
		videoView.setMediaController(new MediaController(this));
		// video_player_setting's "Double tap to seek": a double tap on the left half goes back
		// 10 seconds, on the right half forward 10 seconds.
		preferences = getSharedPreferences("VIDEO", 0);
		seekDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (!preferences.getBoolean("doubletab", false)) {
					return false;
				}
				int step = e.getX() < videoView.getWidth() / 2f ? -10000 : 10000;
				videoView.seekTo(Math.max(0, videoView.getCurrentPosition() + step));
				return true;
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// repeatMode 1 plays the same video again; 0 goes on through the list and wraps
				int previousIndex = currentIndex;
				if (repeatMode == 0) {
					currentIndex = (currentIndex + 1) % videoPaths.size();
				}
				onPositionChanged();
				if (currentIndex == previousIndex) {
					videoView.seekTo(0);
				}
			}
		});

		// Preview sends every path of the folder, the position of the one tapped and the folder
		// name; the folder name with the path identifies the row lastposition is saved to.
		videoPaths = getIntent().getStringArrayListExtra(VaultFileHelper.columnAllPaths);
		currentIndex = getIntent().getIntExtra(VaultFileHelper.columnPosition, 0);
		currentFileName = getIntent().getStringExtra("Foldername");
		if (videoPaths == null) {
			videoPaths = new ArrayList<>();
			videoPaths.add(getIntent().getStringExtra("Filepath"));
			currentIndex = 0;
		}
		onPositionChanged();
	}

	private VideoView videoView;
	private GestureDetector seekDetector;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		seekDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}


	public void backward(View view)
	{
		saveLastPosition();
		currentIndex=currentIndex-1;
		onPositionChanged();
		if(currentIndex<0)
		{
			new ToastHelper().show(""+getString(R.string.no_videos), PlayerActivity.this);
			finish();
		}
		else
		{
				currentFile=new File(videoPaths.get(currentIndex));
		}

	}

	public void forward(View view)
	{
		saveLastPosition();
		currentIndex=currentIndex+1;
		onPositionChanged();
		try
	  	{
			if (currentIndex < videoPaths.size()) {
				positionText.setText((currentIndex + 1) + " / " + videoPaths.size());

				currentFile = new File(videoPaths.get(currentIndex));
			} else {
				new ToastHelper().show(getString(R.string.no_videos), PlayerActivity.this);
				finish();
			}
		}

		 	catch(Exception e)
		{

			new ToastHelper().show(getString(R.string.sorry_video), PlayerActivity.this);
		}
	}

	public void saveLastPosition() {
		lastPosition = videoView.getCurrentPosition();
		final String savedPath = currentFile.getPath();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Void result) {

				super.onPostExecute(result);
			}

			@Override
			protected Void doInBackground(Void... params) {

				try {

					ContentValues dataToInsert = new ContentValues();
					dataToInsert.put("lastposition", "" + lastPosition);
					SQLiteDatabase db = VaultFileHelper.openDatabaseOrRestart(PlayerActivity.this,getApplicationContext());
					db.update(VaultFileHelper.getFilesTable(), dataToInsert, VaultFileHelper.columnFolderGroup + " = ? AND encryptpath = ?", new String[]{String.valueOf(currentFileName), savedPath});
					dataToInsert.clear();
					db.close();

				} catch (Exception e) {
				}


				return null;
			}
		}.execute();




	}

	public void repeat(View view)
	{
		if(repeatMode == 0) {
			repeatMode = 1;

			repeatButton.setImageResource(R.drawable.repeat_one_icon);
			new ToastHelper().show(getString(R.string.r_c_video), PlayerActivity.this);
		}




			else  {
			repeatMode = 0;
			repeatButton.setImageResource(R.drawable.repeat_icon);
			new ToastHelper().show(""+getString(R.string.r_c_list), PlayerActivity.this);

		}

	}



	public void pausevideo(View view)
	{
	
			if(lockState.equals("show"))
			{
				lockState="hide";
				controlsVisibility="show";
				lockButton.setImageResource(R.drawable.lock_on);
				controlsLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				lockButton.setImageResource(R.drawable.lock_off);
				lockState="show";
				controlsVisibility="hide";
				controlsLayout.setVisibility(View.GONE);
			}
		
		
		
	}

	public void releaselock(View view)
	{
		controlsLayout.setVisibility(View.GONE);
		lockButton.setImageResource(R.drawable.lock_off);
		lockState="show";
		controlsVisibility="hide";

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	public void opensettingpage(View view)
	{

		Intent settings = new Intent(this,video_player_setting.class);
		this.startActivity(settings);
	}


	@Override
	public void onBackPressed()
	{
		saveLastPosition();
		super.onBackPressed();
		finish();
	}
	
	public void onbackpressed(View view)
	{
		saveLastPosition();
		super.onBackPressed();
		finish();
	}

	public void detailsscreen(View v)
	{
        LayoutInflater inflater = getLayoutInflater();
        View filedetails = inflater.inflate(R.layout.file_info,null);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(PlayerActivity.this);
        dialog.setView(filedetails);
        dialog.setCancelable(true);
        final AlertDialog alert = dialog.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alert.setCanceledOnTouchOutside(true);
        RelativeLayout relative = (RelativeLayout) filedetails.findViewById(R.id.root);
        relative.setOnTouchListener(new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            alert.dismiss();
            return true;
        }
    });
        TextView name = (TextView) filedetails.findViewById(R.id.Name);
        TextView path = (TextView) filedetails.findViewById(R.id.Path);
        TextView opath = (TextView) filedetails.findViewById(R.id.originalpath);
        TextView size = (TextView) filedetails.findViewById(R.id.size);

        TextView addeddate = (TextView) filedetails.findViewById(R.id.addeddate);
        LinearLayout dimLayout = (LinearLayout)filedetails.findViewById(R.id.dimensionlayout);

        dimLayout.setVisibility(View.GONE);
        alert.setCanceledOnTouchOutside(true);
        SQLiteDatabase db = VaultFileHelper.openDatabaseOrRestart(PlayerActivity.this,getApplicationContext());
        Cursor c=db.rawQuery("select * from "+ VaultFileHelper.getFilesTable()+" where encryptpath=?", new String[]{videoPaths.get(currentIndex)});
        if(c.moveToNext()){
            name.setText(c.getString(1));
            path.setText(c.getString(4));
            opath.setText(c.getString(3));
			currentFile=new File(videoPaths.get(currentIndex));
			try
			{
				String currentfileSize=FileOps.formatSize(Integer.valueOf(c.getString(8)));
				size.setText(""+currentfileSize);
			}
			catch(Exception e)
			{
				size.setText("?");
			}

            File file2=new File(videoPaths.get(currentIndex));

            String unicode =c.getString(9);
            DateFormat simple = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
            long d = Long.parseLong(unicode);
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(d);
            addeddate.setText("" + simple.format(date.getTime()));
        }
        c.close();
        db.close();
        alert.show();
        alert.getWindow().setLayout(-1, -1);
        Window wd=alert.getWindow();
        wd.setLayout(-1, -1);
        wd.setGravity(Gravity.FILL);

	}

	RelativeLayout controlsLayout;
	public String controlsVisibility="show";

	public String lockState="show";
	int lastPosition;
	private TextView positionText;
	private ImageView lockButton;
	private ImageView repeatButton;

	public void changeorientation(View v) {
		if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@SuppressLint("RestrictedApi")
	public void videopopupshow(View view)
	{
		PopupMenu lPopup = new PopupMenu(PlayerActivity.this, view);
		Menu lMenu = lPopup.getMenu();

		lPopup.getMenuInflater().inflate(R.menu.videopopup, lPopup.getMenu());
		MenuItem item= lMenu.findItem(R.id.openwith);
		if(item!=null){
			tintMenuIcon(PlayerActivity.this,item,android.R.color.black);
		}
		item= lMenu.findItem(R.id.videosetting);
		if(item!=null){
			tintMenuIcon(PlayerActivity.this,item,android.R.color.black);
		}
		item= lMenu.findItem(R.id.details);
		if(item!=null){
			tintMenuIcon(PlayerActivity.this,item,android.R.color.black);
		}



		lPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				if (item.getItemId() == R.id.videosetting) {
					fromMenuAction=1;
					opensettingpage(null);
				}

				if (item.getItemId() == R.id.openwith) {
					fromMenuAction=1;
					Intent openWith1 = new Intent(Intent.ACTION_VIEW,Uri.parse(videoPaths.get(currentIndex)));




					openWith1.setDataAndType(Uri.parse(videoPaths.get(currentIndex)), "*/*");
					List<ResolveInfo> packInfoList = getPackageManager().queryIntentActivities(openWith1,0);

					LayoutInflater inflater = getLayoutInflater();
					View dialoglayout = inflater.inflate(R.layout.video_intent, null);
					AlertDialog.Builder dialog = new AlertDialog.Builder(PlayerActivity.this);

					TextView title = new TextView(getApplicationContext());
					dialog.setView(dialoglayout);
					title.setTextSize(20);
					title.setText(getString(R.string.vopenwith));

					title.setPadding(40, 20, 40, 20);
					title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
					title.setTextColor(getResources().getColor(R.color.whitecolor));
					dialog.setCustomTitle(title);
					AlertDialog dialog2 = dialog.create();



					dialog2.show();

					TextView appOpen = (TextView) dialoglayout.findViewById(R.id.texthint);

					appOpen.setText(getString(R.string.open_with_text));

					ListView list = (ListView) dialoglayout.findViewById(R.id.videoapplist);
					AppChooserAdapter adapter = new AppChooserAdapter(getApplicationContext(),packInfoList,openWith1,dialog2);

					list.setAdapter(adapter);

					Theme.getActionBarColor(getApplicationContext());

				} else if (item.getItemId() == R.id.details) {
					fromMenuAction=1;
					detailsscreen(null);
				}

				return true;
			}
		});

		// Force the popup menu to show its item icons
		try {
			Field field = PopupMenu.class.getDeclaredField("mPopup");
			field.setAccessible(true);
			((MenuPopupHelper) field.get(lPopup)).setForceShowIcon(true);
		} catch (Exception e) {

		}

		lPopup.show();
	}


        

	
		/** Plays the video at currentIndex, from where it was last left. */
		public void onPositionChanged() {
			if (currentIndex < 0 || currentIndex >= videoPaths.size()) {
				return;
			}
			currentFile = new File(videoPaths.get(currentIndex));
			positionText.setText((currentIndex + 1) + " / " + videoPaths.size());
			int resumeAt = 0;
			try {
				SQLiteDatabase db = VaultFileHelper.openDatabaseOrRestart(PlayerActivity.this, getApplicationContext());
				Cursor c = db.rawQuery("select lastposition from " + VaultFileHelper.getFilesTable() + " where encryptpath = ?", new String[]{currentFile.getPath()});
				if (c.moveToNext() && c.getString(0) != null) {
					resumeAt = Integer.parseInt(c.getString(0));
				}
				c.close();
				db.close();
			} catch (Exception e) {
			}
			videoView.setVideoPath(currentFile.getPath());
			videoView.seekTo(resumeAt);
			videoView.start();
		}


	}
