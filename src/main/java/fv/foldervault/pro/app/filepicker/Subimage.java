/*
 * Lists the images of one media-store bucket in a grid, lets the user pick some, and moves the
 * picked files into the app's hidden storage folder. onCreate queries the bucket named by the
 * "root" extra and fills filePaths, whose positions match the grid positions and the app-wide
 * boolean flags array from ConfigureApp. The sort dialog and the select-all menu item both
 * re-query and rebuild the adapter. The lock button calls locknow, which may first show a folder
 * chooser, then startLocking, which checks the selection, the count limit and free space before
 * running LockTask. LockTask moves each file, records it in the files table, bumps the folder's
 * count in prefs and in the database, and ends with a success dialog or a list of files the user
 * must delete by hand.
 */
package fv.foldervault.pro.app.filepicker;

import app.adapters.ImageSelectAdapter;
import androidx.core.graphics.drawable.DrawableCompat;
import app.gallery.DeviceVersion;
import fileops.FileOps;
import helpers.MediaIndexer;
import toast.ToastHelper;
import androidx.core.app.NavUtils;
import app.vault.util.FileExtensions;
import app.vaultio.StorageUtils;
import app.vaultio.VaultFileHelper;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.gallery.SubGallery_new;
import fv.foldervault.pro.app.theming.Theme;
import fv.foldervault.pro.app.tutorial.SdCard_Tutorial;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class Subimage extends AppCompatActivity {



	/**
	 * Grid of thumbnails. Its column count comes from the screen width in dp divided by 115, both
	 * in onCreate and on configuration changes.
	 */
	private GridView bucketGrid;
	private ImageSelectAdapter bucketAdapter;
	/**
	 * Set to the running activity in onCreate, as is lockInstance, so other classes can reach it
	 * without a reference.
	 */
	public static Subimage instance;
	/**
	 * Select-all state behind the check menu item. It is reset to false whenever the adapter is
	 * rebuilt without a selection (reloadImages, configuration change).
	 */
	public static boolean checked;
	public static Subimage lockInstance;
	private SharedPreferences sdPrefs;
	/**
	 * Left null, so every query asks for all columns, which is what makes the DATA and
	 * BUCKET_DISPLAY_NAME lookups below succeed.
	 */
	private String[] columns;
	private String selection;
	/**
	 * onCreate replaces this array with the single bucket ID before the first query, to match the
	 * one placeholder in selection ("BUCKET_ID = ?").
	 */
	private String[] Selectionargs=new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), MediaStore.Images.Media.DISPLAY_NAME};

	/**
	 * Set by LockTask to the number of selected files that still existed on disk, and shown in the
	 * success dialog.
	 */
	int selectedCount=0;
	/**
	 * Built once in onCreate. LockTask shows it and swaps its content view for the pdialog_view
	 * layout.
	 */
	public ProgressDialog progressDialog;
	// number of files already handled by the lock task
	public int progress=0;

	/**
	 * Absolute paths from the DATA column. Index i here is grid position i and index i of the
	 * ConfigureApp flags array, so the order must not change between display and locking.
	 */
	ArrayList<String> filePaths=new ArrayList<String>();
	ArrayList<String> bucketNames=new ArrayList<String>();
	Intent intent;
	SharedPreferences prefs;
	Button lockButton;
	/**
	 * Only set by the sort dialog, just before reloadImages reads it. Other queries use
	 * VaultFileHelper.getSortOrder instead.
	 */
	String sortOrder;
	/**
	 * Starts at 0, which matches the item the folder chooser preselects, so pressing OK without
	 * tapping picks the first folder.
	 */
	private int selectedIndex;
	/**
	 * Captured in onCreateOptionsMenu and handed to every adapter. onOptionsItemSelected also
	 * reads item 1 of it.
	 */
	Menu menu;
	AlertDialog sortDialog;
	Toolbar toolbar;
	private AdView adView;
	private byte[] iconBytes;
	private MenuItem sortMenuItem;
	private MenuItem checkMenuItem;
	/**
	 * Wraps the item's current icon with DrawableCompat, tints the wrapper with the given colour
	 * resource, and puts the wrapper back on the item so the menu shows the tinted copy.
	 */
	public static void tintMenuIcon(Context context, MenuItem item, int color) {
		Drawable normalDrawable = item.getIcon();
		Drawable wrapDrawable = DrawableCompat.wrap(normalDrawable);
		DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(context, color));

		item.setIcon(wrapDrawable);
	}
	/**
	 * Offers six orders. The chosen index is saved as "pos" in the "Sort" prefs and becomes the
	 * preselected row the next time. For example, tapping the fourth row (index 3) sets sortOrder
	 * to "DISPLAY_NAME DESC" and stores 3.
	 */
	public void showSortDialog() {
		final	SharedPreferences prefs1=getSharedPreferences("Sort", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs1.edit();
		// The order of these labels must match the switch cases below, because the tapped index
		// selects both the stored position and the SQL order.
		CharSequence[] items={getString(R.string.da)+" "+ getString(R.string.descending),getString(R.string.da)+" "+ getString(R.string.Ascending),getString(R.string.namestr)+" "+ getString(R.string.Ascending),getString(R.string.namestr)+" "+ getString(R.string.descending),getString(R.string.sizestr)+" "+ getString(R.string.Ascending),getString(R.string.sizestr)+" "+ getString(R.string.descending)};
		AlertDialog.Builder builder = new AlertDialog.Builder(Subimage.this);
		builder.setTitle(getString(R.string.sort));

		builder.setSingleChoiceItems(items, prefs1.getInt("pos", 0),new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch(item)
				{
					case 0:
						sortOrder=MediaStore.Images.Media.DATE_TAKEN+" DESC";
						editor.putInt("pos", 0);
						break;
					case 1:
						sortOrder=MediaStore.Images.Media.DATE_TAKEN+" ASC";
						editor.putInt("pos", 1);
						break;
					case 2:
						sortOrder=MediaStore.Images.Media.DISPLAY_NAME+" ASC";
						editor.putInt("pos", 2);
						break;
					case 3:
						sortOrder=MediaStore.Images.Media.DISPLAY_NAME+" DESC";
						editor.putInt("pos", 3);
						break;
					case 4:
						sortOrder=MediaStore.Images.ImageColumns.SIZE+" ASC";
						editor.putInt("pos", 4);
						break;
					case 5:
						sortOrder=MediaStore.Images.ImageColumns.SIZE+" DESC";
						editor.putInt("pos", 5);
						break;
				}

				// commit writes synchronously, so the new position is saved before the grid
				// reloads.
				editor.commit();
				// Re-queries with the new sortOrder. This also clears the selection state and
				// disables the lock button.
				reloadImages();

				try{if (sortDialog != null)
				{
					sortDialog.dismiss();
                }
                }catch(final Exception e)
				{
				}
			}
		});

		// Kept in a field so the click listener above can dismiss it after a choice.
		sortDialog = builder.create();
		sortDialog.show();

	}


	/**
	 * Reports how many files were locked. OK opens SubGallery_new on the folder whose name is
	 * saved in prefs, clearing activities above it, then finishes this activity and
	 * image.currentActivity if it is set.
	 */
	public void showSuccessDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(Subimage.this);

		// Not cancelable, so the only way out is OK, which always navigates to the folder view.
		builder.setCancelable(false);
		TextView title = new TextView(this);
		title.setTextSize(20);
		title.setText(R.string.success_text);
		title.setPadding(40,20,40,20);
		title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
		title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
		builder.setCustomTitle(title);
		builder.setMessage(selectedCount+" "+getString(R.string.inofs));
		builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener(){


			public void onClick(DialogInterface dialog, int which) {
				Intent i=new Intent(getApplicationContext(), SubGallery_new.class);
				i.putExtra("title", prefs.getString(VaultFileHelper.columnFolderName,""));
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				try {
					if (image.currentActivity != null) {
						image.currentActivity.finish();
					}
				}catch(Exception e){}
			}


		});
		try {
			builder.show();
		}catch (Exception e){}

	}


	public void uncheckMenuIcon(){
		checkMenuItem.setIcon(R.drawable.uncheck);
	}
	/**
	 * A flag of 1 shows the empty-check icon and clears checked. Any other value shows the checked
	 * icon and sets checked.
	 */
	public void updateCheckIcon(int flag){
		if(flag==1){
			checkMenuItem.setIcon(R.drawable.uncheck);
			checked=false;
		}else{
			checkMenuItem.setIcon(R.drawable.check_menu);
			checked=true;
		}
	}
	/**
	 * Re-queries the same bucket with the saved sort order and rebuilds both lists. It then
	 * creates the adapter through the overload that takes flag, which the select-all toggle passes
	 * as true to select everything or false to clear.
	 */
	public void reloadBuckets(boolean flag){
		filePaths=new ArrayList<String>();
		bucketNames=new ArrayList<String>();
		Cursor cursor = getContentResolver()
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						columns, selection, Selectionargs,
						VaultFileHelper.getSortOrder(getApplicationContext()));



		// Walks by position over getCount, so an empty bucket yields empty lists and an adapter
		// with no items.
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			String bucketName = cursor
					.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
			bucketNames.add(bucketName);


			int dataColumnIndex = cursor
					.getColumnIndex(MediaStore.MediaColumns.DATA);
			filePaths.add(cursor.getString(dataColumnIndex));
		}






		cursor.close();

		// New list objects were created above, so the adapter gets fresh lists rather than the
		// ones held by the old adapter.
		bucketAdapter = new ImageSelectAdapter(Subimage.this, filePaths,getSupportActionBar(),flag,menu,intent.getStringExtra("folder"));
		bucketGrid.setAdapter(bucketAdapter);
	}




	
	/**
	 * Lists the names of non-recycled folders (column 0 of the folder table) and lets the user
	 * pick one to lock into. The database opened here has to be closed on every exit path: no
	 * folders, OK, Cancel and dismissal. OK stores the chosen folder and its item count in prefs
	 * and then starts locking.
	 */
	public void showLockFolderDialog() {

		final ArrayList<String> folderNames =new ArrayList<String>();
		final SQLiteDatabase database=VaultFileHelper.openDatabaseOrRestart(Subimage.this, getApplicationContext());
		// Only rows whose recycle column is '0' are offered. Column 0 of each row is taken as the
		// folder name.
		Cursor c=database.rawQuery("select * from "+VaultFileHelper.getFakePingTable()+" where recycle='0'", null);
		while (c.moveToNext()) {

			folderNames.add(c.getString(0));


		}
		c.close();


        String[] foldernames= folderNames.toArray(new String[folderNames.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(Subimage.this);

		TextView title = new TextView(getApplicationContext());
		title.setTextSize(20);
		title.setText(getString(R.string.choose_existing_folder));
		title.setPadding(40,20,40,20);
		title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
		title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
		builder.setCustomTitle(title);
		builder.setCancelable(true);

		selectedIndex=0;
		builder.setSingleChoiceItems(foldernames,0,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				// Only records the choice. Nothing happens until OK is pressed.
				selectedIndex=item;



			}
		});
		builder.setNegativeButton(getString(R.string.cancel),null);
        builder.setPositiveButton(getString(R.string.ok), null);

        final AlertDialog dialog=builder.create();

		// With no folders the dialog is never shown, so the database is closed here and the user
		// is asked by toast to create a folder first.
		if(folderNames.size()==0){
			database.close();
			new ToastHelper().show(getString(R.string.cre_new_fol), getApplicationContext());
			// the dialog was never shown, so it has no buttons to wire up
			return;
        }else
			dialog.show();




        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If several rows share the name, the count from the last row wins. If none match
                // it stays 0. Column 5 must hold a number, or Integer.valueOf throws inside the
                // click handler.
                int imagecount = 0;

                Cursor cursor3 = database.rawQuery("select * from "+VaultFileHelper.getFakePingTable()+" where foldername=?  ", new String[]{folderNames.get(selectedIndex)});
                while (cursor3.moveToNext()) {
                    imagecount = Integer.valueOf(cursor3.getString(5));
                }
                cursor3.close();
                database.close();
                SharedPreferences.Editor editor2 = prefs.edit();
                editor2.putString(VaultFileHelper.columnFolderName, folderNames.get(selectedIndex));
			// This becomes the base value that LockTask increments once per locked file.
			editor2.putInt("itemcount", imagecount);
			editor2.commit();

			try {
				if (dialog != null) {
					dialog.dismiss();
                }
            } catch (final Exception e) {
            }
            // Runs only after the commit above, so LockTask reads the folder the user just picked.
            startLocking();
        }
    });
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					database.close();
					if (dialog != null) {
						dialog.dismiss();
					}
				}catch(Exception e){}
			}
		});
		// Runs on every dismissal, including after OK or Cancel. Once the chooser has been shown,
		// "choosefolder" stays "yes" and locknow shows the chooser again next time.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				database.close();
				SharedPreferences s = getSharedPreferences("viagallery", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor1 = s.edit();
				editor1.putString("choosefolder", "yes");
				editor1.commit();
			}
		});
	}


	/**
	 * Same query and list rebuild as reloadBuckets, but ordered by the sortOrder chosen in the
	 * sort dialog and using the adapter constructor without a select flag. It then resets the
	 * check icon, the lock button and checked to match a grid with nothing selected.
	 */
	public void reloadImages(){
		filePaths=new ArrayList<String>();
		bucketNames=new ArrayList<String>();
		Cursor cursor = getContentResolver()
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						columns, selection, Selectionargs,sortOrder);



		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			String bucketName = cursor
					.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
			bucketNames.add(bucketName);


			int dataColumnIndex = cursor
					.getColumnIndex(MediaStore.MediaColumns.DATA);
			filePaths.add(cursor.getString(dataColumnIndex));
		}






		cursor.close();

		ImageSelectAdapter imageAdapter = new ImageSelectAdapter(Subimage.this, filePaths,getSupportActionBar(),menu,intent.getStringExtra("folder"));
		bucketGrid.setAdapter(imageAdapter);
		uncheckMenuIcon();
		disableLockButton();
		checked=false;
	}

	/**
	 * Gray and disabled until something is selected. enableLockButton restores the theme's
	 * action-bar colour.
	 */
	public void disableLockButton(){
		lockButton.setEnabled(false);
		lockButton.setBackgroundColor(Color.GRAY);
	}
	public void enableLockButton(){
		lockButton.setEnabled(true);
		lockButton.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));

	}

	/**
	 * The first argument is shown as the selected file size and the second as the available space.
	 * The callers pass the total size of the selection and the usable space of primary external
	 * storage. OK only shows a toast. Nothing is locked.
	 */
	public void showInsufficientSpaceDialog(long usedSapce,long filesize){
		AlertDialog.Builder builder = new AlertDialog.Builder(Subimage.this);
		builder.setCancelable(false);
		TextView title = new TextView(this);
		title.setTextSize(20);
		title.setText(getString(R.string.no_sp));
		title.setPadding(40,20,40,20);
		title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
		title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
		builder.setCustomTitle(title);
		builder.setMessage(getResources().getString(R.string.memory_not_sufficient_lock)+" \n\n"+getResources().getString(R.string.selected_file_size)+" "+ FileOps.formatSize(usedSapce)+"\n\n"+getResources().getString(R.string.get_available_sapce)+" "+FileOps.formatSize(filesize));
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {


			public void onClick(DialogInterface dialog, int which) {

				new ToastHelper().show(getString(R.string.no_file), getApplicationContext());


			}
		});
		builder.show();
	}
	
	/**
	 * Sums the selection from the shared flags, then picks a space check based on where the files
	 * live and whether an SD card path is saved in the "CARD" prefs. Every accepted path starts
	 * LockTask. Internal storage must have more than 20000 bytes per file, e.g. three selected
	 * files need over 60000 bytes free in getFilesDir.
	 */
	public void startLocking() {
		boolean x=false;
		boolean anySelected=false;
		boolean[] flags = ((ConfigureApp)getApplicationContext()).getFlags();

		final long size4;
		final long size3;
		// Root of primary external storage. Its usable space (size1) is compared with the total
		// selection size (size2) in the branch below.
		File files=new File(Environment.getExternalStorageDirectory()+"/");
		long size1 = files.getUsableSpace();

		long size2=0;

		int trackposition=0;
		// trackposition counts the selected files, size2 adds up their lengths, and x becomes true
		// if any selected path contains the primary external storage path.
		for (int i = 0; i < flags.length; i++) {
			if(flags[i])
			{
				trackposition++;
				if(new File(filePaths.get(i)).getPath().contains(Environment.getExternalStorageDirectory().getPath()))
					x=true;
				size2 += new File(filePaths.get(i)).length();
				anySelected=true;

			}

		}


		size3=size1;
		size4=size2;
		// Checked first, so an empty selection never reaches the count or space checks.
		if (!anySelected) {

			new ToastHelper().show(getString(R.string.no_file_selected_to_lock), this);

		}
		else if (x) {

			// Selections larger than VaultFileHelper.maxLockCount are refused with a toast before
			// any space is checked.
			if(trackposition<=VaultFileHelper.maxLockCount) {
                new ConfigureApp();
                SharedPreferences sfz = ConfigureApp.getInstance().getSharedPreferences("CARD", MODE_PRIVATE);
				// A non-empty saved "path" means an SD card is configured, so the destination card
				// must also have more usable space than the whole selection.
				if (!sfz.getString("path", "").equals("")) {
					String[] cards=StorageUtils.getSdCardPaths(getApplicationContext());
					String banner=null;
					// banner holds the first path reported by StorageUtils.getSdCardPaths, or an
					// empty string when the list is empty.
					if(cards.length==0){
						banner="";
					}else{
						banner=cards[0];
					}

					if(!banner.equals("")) {

						try{
							banner=cards[0];
						}catch(Exception e){

						}
					}

					File f = new File(banner);

					if(f.getUsableSpace()>size4 && getFilesDir().getUsableSpace() > trackposition * 20000)

						new LockTask(flags).execute();

					else
					{
						new ToastHelper().show(getString(R.string.no_sp), getApplicationContext());
						showInsufficientSpaceDialog(size4, size3);
					}
				} else if (getFilesDir().getUsableSpace() > trackposition * 20000)

					new LockTask(flags).execute();

				else {
					new ToastHelper().show(getString(R.string.free_up), this);
					showInsufficientSpaceDialog(size4, size3);
				}

			} else {
				new ToastHelper().show(getString(R.string.cant_lock_more_than) + VaultFileHelper.maxLockCount + " " + getString(R.string.files_analytics), this);
			}
        }
		else{
			// None of the selected files are under primary external storage. Without a saved card
			// path, both internal space and primary usable space must suffice. With a saved card
			// path, only the internal check is made.
			if(trackposition<=VaultFileHelper.maxLockCount)

            {
                new ConfigureApp();

                SharedPreferences sfz1 = ConfigureApp.getInstance().getSharedPreferences("CARD", MODE_PRIVATE);
                if (sfz1.getString("path", "").equals("")) {
                    if ((getFilesDir().getUsableSpace() > trackposition * 20000) && size1 > size2)
                        new LockTask(flags).execute();


                    else {
                        new ToastHelper().show(getString(R.string.free_up), this);
                        showInsufficientSpaceDialog(size4, size3);
                    }

                } else {

                    if ((getFilesDir().getUsableSpace() > trackposition * 20000))
                        new LockTask(flags).execute();
                    else {
                        new ToastHelper().show(getString(R.string.free_up), this);
                        showInsufficientSpaceDialog(size4, size3);
                    }
            }
            } else {
                new ToastHelper().show(getString(R.string.cant_lock_more_than) + VaultFileHelper.maxLockCount + " " + getString(R.string.files_analytics), this);
            }
        }


	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}
	/**
	 * Releases the banner ad view along with the activity.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}

	/**
	 * Decides whether to ask for a target folder first. Only the stored "choosefolder" value "yes"
	 * shows the chooser. Otherwise locking goes straight into the folder already saved in prefs.
	 */
	public void locknow(View v) {


		SharedPreferences s = getSharedPreferences("viagallery", Context.MODE_PRIVATE);
		String value = s.getString("choosefolder", "");
		if (value.equals("yes")) {
			showLockFolderDialog();

		} else {
			startLocking();
		}
	}
	/**
	 * Moves the selected files in the background while updating the progress dialog, then reports
	 * the outcome. The database is opened when the task is constructed and is closed by
	 * onPostExecute or by the button the user picks in the result dialog.
	 */
	public class LockTask extends AsyncTask<Void, Integer, Void> {
		LayoutInflater inflater;
		View layout;
		File destFile;
		File imageFile;
		boolean[] pos;
		/**
		 * Count of selected files that still exist when the task starts. It is the loop bound and
		 * the progress maximum.
		 */
		int finalprogress = 0;
		String foldername = "";
		int imagecount = 0;
		SQLiteDatabase database=VaultFileHelper.openDatabaseOrRestart(Subimage.this, getApplicationContext());

		/**
		 * Indices into filePaths of the files counted in finalprogress. The field progress walks
		 * through this list.
		 */
		ArrayList<Integer> posnew = new ArrayList<Integer>();
		StringBuilder linkappender;
		File f;
		/**
		 * Source paths that were copied but not removed, listed to the user at the end.
		 */
		ArrayList<String> cantdelete=new ArrayList<String>();
		public LockTask(boolean[] flags) {

			// The hidden directory is created before any file is moved into it.
			f = new File(VaultFileHelper.defaultHiddenDir);
			if (!f.exists()) {
				f.mkdirs();
			}

			// Keeps the shared flags array itself, so the indices stay aligned with filePaths.
			pos = flags;

		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// First pass: keep only selected files that still exist. A file deleted since it
				// was shown is skipped and not counted.
				for (int i = 0; i < pos.length; i++)
					if (pos[i])
						if(new File(filePaths.get(i)).exists()){
							finalprogress++;
							posnew.add(i);

						}
				selectedCount=finalprogress;
				progressDialog.setMax(finalprogress);
				ProgressBar p=(ProgressBar)layout.findViewById(R.id.progressBar3);
				p.setMax(finalprogress);
                while (progress < finalprogress) {
				if (pos[posnew.get(progress)]) {

					imageFile = new File(
							filePaths.get(posnew.get(progress)));


					// The stored name is epoch seconds, a dash and eight random digits from 1 to
					// 9, e.g. "1000000000-48273915". The destination file adds the image extension
					// to that name.
					String uniquenumber1 = String.valueOf(new Date()
							.getTime() / 1000);
					char[] chars = "123456789".toCharArray();
					linkappender = new StringBuilder();
					Random random = new Random();
					for (int i = 0; i < 8; i++) {
						char c = chars[random.nextInt(chars.length)];
						linkappender.append(c);
					}
					// Only files under maxEncryptSize that are not GIFs, and only when
					// VaultFileHelper.hasEnoughRam agrees, get currentFolderPath appended to the
					// random part of the name.
					if (imageFile.length() < VaultFileHelper.maxEncryptSize&&!imageFile.getName().endsWith("gif")&&VaultFileHelper.hasEnoughRam(getApplicationContext())) {

						linkappender.append(VaultFileHelper.encMarker);

					}
					FileExtensions ae = new FileExtensions();
					destFile = new File(
							VaultFileHelper.getStorageDirPath()
									+ "/"
									+ uniquenumber1
									+ "-"
									+ linkappender
									+ ae.getImageExtension(imageFile));

					// The extension is taken from the URL-encoded path and later forms the MIME
					// type "image/<ext>" and the filetype column. If encoding fails, both stay
					// empty.
					String encodepath = "";
					String fileextension = "";
					try {
						encodepath = URLEncoder.encode(imageFile.getPath(),
								"utf-8");
						fileextension = FileExtensions
								.getExtension(encodepath);

					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}

					File filepath = getFilesDir();
					if (!filepath.exists()) {
						filepath.mkdirs();

					}
					try {
						final File f2 = new File(Environment
								.getExternalStorageDirectory()+ "/Android/media/fv.foldervault.pro/.Calc-DoNot-Delete/");

						f2.mkdirs();

					} catch (final Exception fff) {

					}

					// Three ways to move a file. With all-files access, a plain move. With a saved
					// SD card path, decryptAndMove, then finalizeFile if the source cannot be
					// written. Otherwise a move, or a copy when the source is read-only or the
					// move throws, after which the source is either finalized or, without the "SD"
					// permission flag, added to cantdelete.
					try {

                                new ConfigureApp();
				SharedPreferences sfz = ConfigureApp.getInstance().getSharedPreferences("CARD", MODE_PRIVATE);
						if (new ConfigureApp().hasAllFilesAccess()) {
							try {
								FileOps.moveFile(imageFile,destFile);
							} catch (Exception e) {
							}
						} else if (!sfz.getString("path", "").equals("")) {

							VaultFileHelper.decryptAndMove(getApplicationContext(), imageFile.getPath(), destFile.getPath(), "image/" + fileextension);

							try{
								if(!imageFile.canWrite()){
									VaultFileHelper.finalizeFile(getApplicationContext(), imageFile.getPath());
								}
							}catch(Exception e){}

                                } else {


                                    if (!imageFile.canWrite()) {

                                        destFile.createNewFile();
                                        FileOps.copyFile(imageFile, destFile);
                                        if(!getSharedPreferences("SD",MODE_PRIVATE).getBoolean("permission",false)) {
                                            cantdelete.add(imageFile.getPath());
                                        }else{
                                            VaultFileHelper.finalizeFile(getApplicationContext(), imageFile.getPath());
                                        }

                                    } else {
                                        try {
                                            FileOps.moveFile(imageFile,destFile);
                                        } catch (Exception e) {
                                            destFile.createNewFile();
                                            FileOps.copyFile(imageFile, destFile);
                                            if(!getSharedPreferences("SD",MODE_PRIVATE).getBoolean("permission",false)) {
                                                cantdelete.add(imageFile.getPath());
                                            }else{
                                                VaultFileHelper.finalizeFile(getApplicationContext(), imageFile.getPath());
                                            }

                                        }
                                    }

                                }


						// Asks the media scanner to scan both the source and the destination path
						// on a separate thread, so the task does not wait for it.
						final File scanSource = imageFile;
						final File scanTarget = destFile;
						new Thread(new Runnable() {

							@Override
							public void run() {
								MediaScannerConnection.scanFile(
										getApplicationContext(),
										new String[]{scanSource.toString()},
										null,
										null
								);
								MediaScannerConnection.scanFile(
										getApplicationContext(),
										new String[]{scanTarget.toString()},
										null,
										null
								);

							}
						}).start();

						SharedPreferences.Editor editor = prefs.edit();
						foldername = prefs.getString(
								VaultFileHelper.columnFolderName, "");
						// Read back from prefs for every file, so the count grows by one per file.
						// A folder holding 10 items becomes 11, then 12, and so on.
						imagecount = prefs.getInt("itemcount", 0) + 1;


						// A database row is written only when the destination file exists. A
						// failed move still counts toward progress but leaves no record.
						if (destFile.exists()) {





							// Keeps the original name and path next to the stored name and path,
							// so each vault entry can be traced back to where it came from. It
							// starts with recycle "0" and lastposition "0".
							ContentValues contentValues = new ContentValues();
							contentValues.put("name",
									imageFile.getName());


							contentValues
									.put("encryptname",
											uniquenumber1 + "-" + linkappender);
							contentValues.put("path",
									imageFile.getPath());
							contentValues.put("encryptpath",
									destFile.getPath());
							contentValues.put("filetype",
									fileextension);
							contentValues.put("mimetype", "image/" + fileextension);
							contentValues.put("foldergroup",
									foldername);
							contentValues.put("size",
									destFile.length() + "");
							contentValues.put("movedate",
									System.currentTimeMillis() + "");
							contentValues.put("recycle", "0");
							contentValues.put("deleteddate", System.currentTimeMillis()+"");
							contentValues.put("lastposition", "0");
							contentValues.put("ISDIN", "1");

							database.insert(VaultFileHelper.getFilesTable(), null,
									contentValues);

							// The same GIF and RAM test as the naming rule, without the size
							// limit, decides whether the stored copy is encrypted in place.
							if(!imageFile.getName().endsWith("gif")&&VaultFileHelper.hasEnoughRam(getApplicationContext())){
								VaultFileHelper vaultFileHelper = new VaultFileHelper();
								vaultFileHelper.encryptFileInPlace(getApplicationContext(), destFile);
							}
							// When exactly one folder row matches the name with options '1', its
							// thumbnail is pointed at this file, so the last file locked becomes
							// the folder thumbnail.
							Cursor cursor=database.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername= ? and options='1'", new String[]{foldername});

							ContentValues contentValues1=new ContentValues();
							if(cursor.getCount()==1){

								contentValues1.put(VaultFileHelper.columnThumbPath, destFile.getPath());
								contentValues1.put(VaultFileHelper.columnThumbType, VaultFileHelper.typeImage);
							}
							cursor.close();
							// The folder's file count in the database is updated after every file,
							// matching the itemcount written to prefs just below.
							contentValues1.put(VaultFileHelper.columnFileCount, imagecount+"");
							database.update(VaultFileHelper.getFakePingTable(), contentValues1, VaultFileHelper.columnFolderName+" = ?",new String[] {foldername});

							editor.putInt("itemcount", imagecount);

							editor.commit();



						} else {
							selectedCount--;
						}

						// progress is advanced in both this path and the catch below, so a file
						// that throws does not stall the loop.
						publishProgress(++progress);

						new MediaIndexer().index("image/" + fileextension, destFile.getPath(), getApplicationContext(), database);



                    } catch (final Exception fdfdfdff) {

                        selectedCount--;
                        publishProgress(++progress);

                    }
					try {
						// Pauses 10 ms between files.
						Thread.sleep(10);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}



				}
			}
			}catch(Exception e){

			}
			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

            // Undoes the debugEnabled flag that onPreExecute set, so it is true only while the
            // task runs.
            new ConfigureApp();
			ConfigureApp.debugEnabled=false;
			try {
				progressDialog.setMessage(getString(R.string.done));
				if (progressDialog.isShowing())
					progressDialog.dismiss();

				if(image.currentActivity!=null)
					image.currentActivity.finish();
			} catch (final Exception px) {

			}

			// When some sources could not be removed, shows their numbered paths behind a toggle.
			// Got it leads to the success dialog, Help opens a help page, and Fix opens the folder
			// view followed by the SD card tutorial.
			if(cantdelete.size()>0) {
				final AlertDialog.Builder alerdialog = new AlertDialog.Builder(Subimage.this);
				LayoutInflater inflater = getLayoutInflater();
				final View dialoglayout = inflater.inflate(R.layout.cant_delete, null);
				alerdialog.setView(dialoglayout);
				alerdialog.setCancelable(true);

				final TextView messageid = (TextView) dialoglayout.findViewById(R.id.messageid);
				final TextView fileinfo = (TextView) dialoglayout.findViewById(R.id.fileinfo);
				final Button showbutton = (Button) dialoglayout.findViewById(R.id.showbutton);

				fileinfo.setVisibility(View.GONE);
				showbutton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (fileinfo.getVisibility() == View.GONE) {
							fileinfo.setVisibility(View.VISIBLE);
						} else {
							fileinfo.setVisibility(View.GONE);
						}

					}
				});

				TextView title = new TextView(Subimage.this);
				title.setText(getString(R.string.deletemanually));
				title.setTextSize(20);
				title.setPadding(30, 30, 30, 30);
				title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
				title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
				alerdialog.setCustomTitle(title);

				// Built as HTML and turned into styled text with VaultFileHelper.fromHtml, so the
				// warning line shows in bold red.
				String deletefiles = getString(R.string.m) + "<br/><br/>"
						+ "<font color=#FF0000><strong>" + getString(R.string.delema) + "." + "<br/>"
						+ "</strong></font>";
				int counter = 0;
				String errof = "";
				for (int i = 0; i < cantdelete.size(); i++) {
					// Each path gets its own numbered line, e.g. two paths give "1. /a<br/>2.
					// /b<br/>".
					errof += ++counter + ". " + cantdelete.get(i) + "<br/>";
				}
				CharSequence dd = VaultFileHelper.fromHtml(deletefiles);
				CharSequence dd3 = VaultFileHelper.fromHtml(errof);
				messageid.setText(dd);
				fileinfo.setText(dd3);

				alerdialog.setCancelable(false);
				alerdialog.setPositiveButton(getString(R.string.got_it), null);
				alerdialog.setNegativeButton(getString(R.string.HELPP), null);
				alerdialog.setNeutralButton(getString(R.string.fix), null);

				final AlertDialog dialog = alerdialog.create();
				dialog.show();

				int color = Theme.getActionBarColor(Subimage.this);
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
				// Help: closes the database and this screen, then opens
				// VaultFileHelper.androidApiBase plus helpPath with an ACTION_VIEW intent.
				// Failures to open it are ignored.
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							dialog.dismiss();
						}catch(Exception e){
						}
						database.close();
						finish();
						try {
							if (image.currentActivity != null) {
								image.currentActivity.finish();
							}
						}catch(Exception e){}
						String uri = VaultFileHelper.androidApiBase + VaultFileHelper.helpPath;
						try {
							Intent callingIntent = new Intent(Intent.ACTION_VIEW);
							callingIntent.setData(Uri.parse(uri));
							callingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(callingIntent);
						}catch(Exception e){

						}

					}
				});
				// Got it: closes the database and continues with the usual success dialog.
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							dialog.dismiss();
						}catch(Exception e){
						}

						database.close();
						showSuccessDialog();

					}
				});
				// Fix: opens the folder view like the success dialog does, then starts
				// SdCard_Tutorial on top of it.
				dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							dialog.dismiss();
						}catch(Exception e){
						}

						database.close();
						new ConfigureApp();
						ConfigureApp.debugEnabled=false;
						Intent i=new Intent(getApplicationContext(), SubGallery_new.class);
						i.putExtra("title", prefs.getString(VaultFileHelper.columnFolderName,""));
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish();
						try {
							if (image.currentActivity != null) {
								image.currentActivity.finish();
							}
						}catch(Exception e){}
						startActivity(new Intent(getApplicationContext(),SdCard_Tutorial.class));
					}
				});

			}else {
				// Nothing needs manual deletion, so the database is closed and the success dialog
				// is shown directly.
				database.close();
				showSuccessDialog();
			}

		}

		/**
		 * Uses the field progress rather than the published value. The percentage is rounded, e.g.
		 * 3 of 8 gives 37.5, shown as 38%, with "3/8" beside it. The name shown is whichever file
		 * the task is handling at that moment.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			ProgressBar p=(ProgressBar)layout.findViewById(R.id.progressBar3);
			TextView t66=(TextView)layout.findViewById(R.id.textView66);
			TextView t67 = (TextView) layout.findViewById(R.id.textView67);
			TextView textView68 = (TextView) layout.findViewById(R.id.textView68);
			p.setProgress(progress);
			t66.setText(imageFile.getName());
			t67.setText(Math.round(Double.valueOf(progress) / p.getMax() * 100) + "%");
			textView68.setText(progress + "/" + p.getMax());


		}

		/**
		 * Shows the dialog and replaces its content with pdialog_view. The inflated layout is kept
		 * in a field because doInBackground and onProgressUpdate look up progressBar3 in it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{progressDialog.show();}catch(Exception e){}

			inflater = getLayoutInflater();
			layout=inflater.inflate(R.layout.pdialog_view, null);
			((TextView) layout.findViewById(R.id.textView66)).setText(getString(R.string.defaultstring));

			progressDialog.setContentView(layout);
			Toolbar toolbar =(Toolbar)layout.findViewById(R.id.toolbar);
			toolbar.setTitle(getString(R.string.loc_im));
			toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
			toolbar.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
            new ConfigureApp();
			ConfigureApp.debugEnabled=true;



		}



	}




	/**
	 * Recomputes the column count, e.g. 1080 px at density 3 is 360 dp, giving 3 columns. It then
	 * rebuilds the adapter without a selection, so checked, the menu and the lock button are reset
	 * to match.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics displayMetrics = this.getApplicationContext().getResources().getDisplayMetrics();
		int width = displayMetrics.widthPixels;
		float dp = width / displayMetrics.density;
		int number=(int)(dp/115);
		bucketGrid.setNumColumns(number);  // Setup your Grid View

		bucketAdapter = new ImageSelectAdapter(this, filePaths,getSupportActionBar(),menu,intent.getStringExtra("folder"));
		bucketGrid.setAdapter(bucketAdapter);
		invalidateOptionsMenu();
		checked=false;
		disableLockButton();
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate, because a theme has to be in place before the
		// window creates its views.
		setTheme(R.style.Theme_Document);
        new ConfigureApp();

        String lang = ConfigureApp.language;
		// Applies the language stored in ConfigureApp before any strings are loaded.
		VaultFileHelper.readLoadPref(getApplicationContext(), lang);
		if (DeviceVersion.supportsSystemBarBackgrounds()) {
			final Window window=getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
		else if (DeviceVersion.supportsTranslucentBars()) {
			setTheme(R.style.Theme_Document_Translucent);
		}

		VaultFileHelper.applyWindowTheme(this, getDelegate());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subimage);
		try {

			Uri path = Uri
					.parse("android.resource://fv.foldervault.pro/drawable/enc_icon");
			InputStream iStream = getContentResolver().openInputStream(
					path);
			iconBytes = new byte[iStream.available()];
			new DataInputStream(iStream).readFully(iconBytes);
			iStream.close();
		} catch (Exception e2) {

		}

		// The banner is added to the layout in every case. Ads load only when the "ismobile" value
		// from the inapp prefs, passed through DeviceVersion.decode, is not "yes".
		adView = new AdView(this, ""+VaultFileHelper.spareText6, AdSize.BANNER_320_50);
		LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
		adContainer.addView(adView);
		AdListener adListener = new AdListener() {
			@Override
			public void onError(Ad ad, AdError error) {
				// Ad error callback
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Ad loaded callback
			}

			@Override
			public void onAdClicked(Ad ad) {
				// Ad clicked callback
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				// Ad impression logged callback
			}
		};
		String ismobileString =getSharedPreferences(getString(R.string.inapp),MODE_PRIVATE).getString("ismobile", "");

		if(!DeviceVersion.decode(ismobileString)
				.equals("yes"))
		{
			adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
		}
		sdPrefs=getSharedPreferences("SD",Context.MODE_PRIVATE);
		lockInstance = this;
		lockButton = (Button) findViewById(R.id.imageButton);
		// Locking progress dialog: not cancelable, horizontal style, with a themed custom title.
		// LockTask later replaces its content view.
		progressDialog = new ProgressDialog(Subimage.this);
		progressDialog.setCancelable(false);
		TextView title = new TextView(Subimage.this);
		title.setText(getString(R.string.locking));
		title.setTextSize(20);
		title.setPadding(30, 30, 30, 30);
		title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
		title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
		progressDialog.setCustomTitle(title);
		progressDialog.setMessage(getString(R.string.lo_pl_wa));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIcon(R.drawable.lock_on);
		// These prefs carry the target folder name and its itemcount from the folder chooser to
		// LockTask.
		prefs=getSharedPreferences(getString(R.string.dash_preference),Context.MODE_PRIVATE);
		checked = false;
		instance = this;
		toolbar=(Toolbar)findViewById(R.id.toolbar1);
		toolbar.setBackgroundColor(Theme.getActionBarColor(this));
		Button button=(Button)findViewById(R.id.imageButton);
		button.setBackgroundColor(Theme.getActionBarColor(this));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		
		intent=getIntent();
		// "root" is the media-store bucket ID to list, and "folder" is its display name, used as
		// the title and passed to every adapter.
		String bucketId  = intent.getStringExtra("root");
		String title2 =  intent.getStringExtra("folder");
		setTitle(title2);
		
		bucketGrid = (GridView) findViewById(R.id.imagebuckets);

		DisplayMetrics displayMetrics = this.getApplicationContext().getResources().getDisplayMetrics();
		int width = displayMetrics.widthPixels;
		float dp = width / displayMetrics.density;
		int number=(int)(dp/115);
		bucketGrid.setNumColumns(number);  // Setup your Grid View
		selection=MediaStore.Images.Media.BUCKET_ID+" = ?";
		// Replaces the placeholder array so the query binds exactly the one bucket ID.
		Selectionargs=new String[]{bucketId};
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, Selectionargs,VaultFileHelper.getSortOrder(getApplicationContext()));
		// A null cursor or an empty bucket leaves the grid with no adapter.
		if(cursor!=null) {
			while (cursor.moveToNext()) {
				String bucketName = cursor
						.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
				bucketNames.add(bucketName);


				int dataColumnIndex = cursor
						.getColumnIndex(MediaStore.MediaColumns.DATA);
				filePaths.add(cursor.getString(dataColumnIndex));
			}
			cursor.close();
			if ( filePaths.size() > 0) {


				bucketAdapter = new ImageSelectAdapter(Subimage.this, filePaths, getSupportActionBar(), menu, intent.getStringExtra("folder"));
				bucketGrid.setAdapter(bucketAdapter);

			}
		}
		// Starts disabled because nothing is selected yet.
		disableLockButton();
	}
	
	/**
	 * Keeps the menu and its sort and check items. checkMenuItem must be set before reloadImages
	 * or updateCheckIcon run, because both change its icon.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.lock, menu);


		sortMenuItem = menu.findItem(R.id.subsort);
		checkMenuItem = menu.findItem(R.id.subcheck);
		tintMenuIcon(this, sortMenuItem, android.R.color.white);
		this.menu = menu;
		return true;
	}
	/**
	 * Home navigates up, sort opens the sort dialog, and the check item toggles select-all by
	 * rebuilding the grid with the new state and enabling or disabling the lock button to match.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch(id) {
			case android.R.id.home:

				NavUtils.navigateUpFromSameTask(this);
				break;

			case R.id.subsort:
				showSortDialog();
				break;

			case R.id.subcheck:


				boolean f=false;
				// Syncs the item with the static checked field, which updateCheckIcon may have
				// changed. The test below reads menu item 1, taking it to be this same check item.
				item.setChecked(checked);
				if(menu.getItem(1).isChecked()){
					f=false;
					item.setChecked(false);
					checked = false;
					item.setIcon(getResources().getDrawable(R.drawable.uncheck));
				}else{
					item.setChecked(true);
					checked = true;
					item.setIcon(getResources().getDrawable(R.drawable.check_menu));
					f=true;
				}
				reloadBuckets(f);

				if(f==true)
					enableLockButton();
				else
					disableLockButton();
				break;

			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}
}
