/*
 * Lists the audio files that sit directly in the folder passed as the "folder" intent extra, lets
 * the user tick some, and moves the ticked files into the vault's storage directory, recording
 * each one in the vault database. onCreate queries MediaStore and builds audioPaths, which an
 * AudioBucketAdapter displays. locknow either opens a folder chooser or goes straight to
 * lockSelectedFiles, which checks the count and free space and then starts LockTask. LockTask
 * moves each file, updates the files and folder tables, and ends with a success dialog or a list
 * of originals to delete by hand. Selection flags come from ConfigureApp.getFlags() and share
 * their indices with audioPaths, while prefs carry the target folder name and the running
 * "itemcount".
 */
package fv.foldervault.pro.app.filepicker;

import app.gallery.DeviceVersion;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import androidx.core.graphics.drawable.DrawableCompat;

import app.vaultio.VaultFileHelper;
import app.vaultio.StorageUtils;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.gallery.SubGallery_new;
import fv.foldervault.pro.app.theming.Theme;
import fv.foldervault.pro.app.tutorial.SdCard_Tutorial;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import toast.ToastHelper;
import helpers.MediaIndexer;

import app.adapters.AudioBucketAdapter;

import app.vault.util.FileExtensions;

import fileops.FileOps;

public class Subaudio extends AppCompatActivity {

	/**
	 * Set in onCreate to the newest instance so other classes can reach this activity; nothing in
	 * this class clears it.
	 */
	public static Subaudio currentInstance;
	Toolbar toolbar;
	/**
	 * Assigned in onCreateOptionsMenu; the code treats the item at index 1 as the select-all
	 * toggle whenever it calls getItem(1).
	 */
	Menu optionsMenu;

	private GridView gridView;
	private AudioBucketAdapter adapter;
	private String folderPath;
	private Cursor cursor;
	/**
	 * Set by LockTask to the number of selected files that still exist, then lowered by one for
	 * each file whose move throws, so showSuccessDialog reports only the files that went through.
	 */
	int totalCount = 0;
	private Button lockButton;

	/**
	 * Built once in onCreate and reused by reloadAudioGrid so both queries match the same rows.
	 */
	private String[] projection;
	private String selection;
	private String[] selectionArgs;
	private SharedPreferences prefs;

	public ProgressDialog progressDialog;
	/**
	 * Serves as LockTask's position in its list of selected indices and as the value it publishes
	 * as progress.
	 */
	public int processedCount = 0;
	/**
	 * Index into the folder names of the chooser dialog; the OK handler reads it to pick the
	 * folder.
	 */
	private int selectedIndex;

	/**
	 * Mirrors whether the select-all menu item is in its checked state.
	 */
	public static boolean allSelected;

	ArrayList<String> selectedPaths = new ArrayList<>();
	/**
	 * Order matters: entry i pairs with flag i of ConfigureApp.getFlags(), and lockSelectedFiles
	 * and LockTask index both with the same i. The list must not change between selecting and
	 * locking.
	 */
	private ArrayList<String> audioPaths = new ArrayList<>();
	Intent intent;

	/**
	 * Wraps the icon with DrawableCompat so the tint also applies on older platform versions;
	 * color is a color resource id resolved through ContextCompat.
	 */
	public static void tintMenuIcon(Context context, MenuItem item, int color) {
		Drawable normalDrawable = item.getIcon();
		Drawable wrapDrawable = DrawableCompat.wrap(normalDrawable);
		DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(context, color));
		item.setIcon(wrapDrawable);
	}

	/**
	 * Non-cancellable, so OK is the only way out. OK reopens SubGallery_new for the folder name
	 * stored in prefs with CLEAR_TOP, then finishes this screen and Audios.currentInstance,
	 * ignoring any exception from the latter. Any exception from show is also ignored.
	 */
	public void showSuccessDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		TextView title = new TextView(this);
		title.setTextSize(20);
		title.setText(R.string.success_text);
		title.setPadding(40, 20, 40, 20);
		title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
		title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
		builder.setCustomTitle(title);
		builder.setMessage(totalCount + " " + getString(R.string.inofs));

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent2 = new Intent(getApplicationContext(), SubGallery_new.class);
				String fileName = prefs.getString(VaultFileHelper.columnFolderName, "");
				intent2.putExtra("title", fileName);
				intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent2);
				finish();
				try { Audios.currentInstance.finish(); } catch (Exception e) { }
			}
		});

		try { builder.show(); } catch (Exception ignored) { }
	}

	public void setUncheckedIcon() {
		optionsMenu.getItem(1).setIcon(getResources().getDrawable(R.drawable.uncheck));
	}

	/**
	 * Takes 1 to mean "unchecked": the icon becomes uncheck and allSelected false. Any other
	 * value, for example 0, sets the check_menu icon and allSelected true.
	 */
	public void updateCheckIcon(int num) {
		if (num == 1) {
			optionsMenu.getItem(1).setIcon(getResources().getDrawable(R.drawable.uncheck));
			allSelected = false;
		} else {
			optionsMenu.getItem(1).setIcon(getResources().getDrawable(R.drawable.check_menu));
			allSelected = true;
		}
	}

	/**
	 * Reruns the MediaStore query, rebuilds audioPaths with the same parent-folder filter as
	 * onCreate, and installs a new adapter that receives isChecked, so every item starts ticked or
	 * unticked. If the cursor is null, the old adapter stays in place.
	 */
	public void reloadAudioGrid(boolean isChecked) {
		cursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
		selectedPaths = new ArrayList<>();
		selectedPaths = new ArrayList<>();
		selectedPaths = new ArrayList<>();

		audioPaths = new ArrayList<>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				File tmpFile = new File(cursor.getString(0));
				// Keeps only files whose parent is exactly the folder; see the worked example in
				// onCreate.
				if (tmpFile.getParent().equals(getIntent().getStringExtra("folder"))) {
					audioPaths.add(cursor.getString(0));
				}
			}
			adapter = new AudioBucketAdapter(this, audioPaths, getSupportActionBar(), isChecked, optionsMenu, new File(getIntent().getStringExtra("folder")).getName());
			gridView.setAdapter(adapter);
		}
	}

	/**
	 * Reads the names of folders with recycle='0' from column 0 of the folder table and offers
	 * them in a single-choice dialog. On OK it reads that folder's item count from column 5, saves
	 * the name and count to prefs, and locks into it. The database opened here stays open while
	 * the dialog shows and is closed on every path that ends it.
	 */
	public void showChooseFolderDialog() {
		final ArrayList<String> folderNames = new ArrayList<>();
		final SQLiteDatabase db = VaultFileHelper.openDatabaseOrRestart(Subaudio.this, Subaudio.this.getApplicationContext());
		Cursor c = db.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where recycle='0'", null);
		while (c.moveToNext()) {
			String folder_name = c.getString(0);
			folderNames.add(folder_name);
		}
		c.close();

		CharSequence[] foldersNamesArray = folderNames.toArray(new CharSequence[folderNames.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(Subaudio.this);
		TextView title = new TextView(getApplicationContext());
		title.setTextSize(20);
		title.setText(getString(R.string.choose_existing_folder));
		title.setPadding(40, 20, 40, 20);
		title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
		title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
		builder.setCustomTitle(title);

		builder.setCancelable(true);
		// Reset to 0 to agree with the item preselected below; otherwise a choice from an earlier
		// dialog would be used while the list shows the first folder as chosen.
		selectedIndex = 0;
		builder.setSingleChoiceItems(foldersNamesArray, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedIndex = which;
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), null);
		builder.setPositiveButton(getString(R.string.ok), null);

		final AlertDialog dialog = builder.create();
		// With no folders there is nothing to pick, so the database is closed and the user is told
		// to create a folder.
		if (folderNames.size() == 0) {
			db.close();
			new ToastHelper().show(getString(R.string.cre_new_fol), getApplicationContext());
			// the dialog was never shown, so it has no buttons to wire up
			return;
		} else {
			dialog.show();
		}

		// -1 is BUTTON_POSITIVE. A listener set on the Button itself replaces the dialog's
		// automatic dismissal, which is why the handler dismisses explicitly once it has saved the
		// choice.
		dialog.getButton(-1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When several rows share the name, the last row's count wins. A non-numeric value
				// in column 5 makes Integer.valueOf throw NumberFormatException out of this
				// handler.
				Cursor cursor1 = db.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername= ? ", new String[]{folderNames.get(selectedIndex)});
				int itemCount = 0;
				while (cursor1.moveToNext()) {
					String item_count = cursor1.getString(5);
					itemCount = Integer.valueOf(item_count);
				}
				cursor1.close();
				db.close();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(VaultFileHelper.columnFolderName, folderNames.get(selectedIndex));
				// Seeds the counter that LockTask raises by one for each locked file.
				editor.putInt("itemcount", itemCount);
				editor.commit();
				dialog.dismiss();
				Subaudio.this.lockSelectedFiles();
			}
		});

		// -2 is BUTTON_NEGATIVE; it only closes the database and dismisses.
		dialog.getButton(-2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				db.close();
				dialog.dismiss();
			}
		});

		// Runs on every dismissal, whether by OK, Cancel or outside touch. It sets choosefolder to
		// "yes", so later calls to locknow show this chooser again, and it also closes the
		// database.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				db.close();
				SharedPreferences overFlowPrefs = getSharedPreferences("viagallery", MODE_PRIVATE);
				SharedPreferences.Editor editor = overFlowPrefs.edit();
				editor.putString("choosefolder", "yes");
				editor.commit();
			}
		});
	}

	/**
	 * Called from onCreate and after a configuration change, so nothing can be locked until
	 * something enables the button again.
	 */
	public void disableLockButton() {
		lockButton.setEnabled(false);
		lockButton.setBackgroundColor(Color.GRAY);
	}

	public void enableLockButton() {
		lockButton.setEnabled(true);
		lockButton.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
	}

	/**
	 * Shows the total selected size against the primary storage's usable space, both formatted by
	 * FileOps.formatSize. OK only shows a toast; nothing is locked from here.
	 */
	public void showInsufficientSpaceDialog(long selectedAudioFiles, long externalMemory) {
		AlertDialog.Builder noSpaceBuilder = new AlertDialog.Builder(this);
		noSpaceBuilder.setCancelable(false);
		TextView tv = new TextView(this);
		tv.setTextSize(20);
		tv.setText(getString(R.string.no_sp));
		tv.setPadding(40, 20, 40, 20);
		tv.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
		tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
		noSpaceBuilder.setCustomTitle(tv);
		String message = getResources().getString(R.string.memory_not_sufficient_lock) + " \n\n" +
				getResources().getString(R.string.selected_file_size) + " " + FileOps.formatSize(selectedAudioFiles) + "\n\n" +
				getResources().getString(R.string.get_available_sapce) + " " + FileOps.formatSize(externalMemory);
		noSpaceBuilder.setMessage(message);
		noSpaceBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new ToastHelper().show(getString(R.string.no_file), getApplicationContext());
			}
		});
		noSpaceBuilder.show();
	}

	/**
	 * Walks the shared flag array: each true flag i counts as one selected file, adds the length
	 * of audioPaths.get(i) to the total size, and records whether the path lies under primary
	 * external storage. If nothing is selected or the count exceeds VaultFileHelper.maxLockCount,
	 * a toast is shown. Otherwise free space is checked in a way that depends on that flag and on
	 * whether a card path is stored under "CARD"/"path", and LockTask starts only when the check
	 * passes. A flag array longer than audioPaths makes get(i) throw.
	 */
	public void lockSelectedFiles() {
		ConfigureApp app = ((ConfigureApp) getApplicationContext());
		boolean[] selectedArray = app.getFlags();
		File file = new File(Environment.getExternalStorageDirectory() + "/");
		long externalMemory = file.getUsableSpace();
		long selectedAudioFiles = 0;
		boolean fileSelected = false;
		boolean sdCardAvailable = false;
		int selectedLength = 0;

		for (int i = 0; i < selectedArray.length; i++) {
			if (selectedArray[i]) {
				selectedLength++;
				File audioFile = new File(audioPaths.get(i));
				String path = audioFile.getPath();
				String sdCardPath = Environment.getExternalStorageDirectory().getPath();
				// Sets sdCardAvailable when the path contains the primary storage path; for
				// example, "/storage/emulated/0/Music/a.mp3" contains "/storage/emulated/0".
				if (path.contains(sdCardPath)) {
					sdCardAvailable = true;
				}
				audioFile = new File(audioPaths.get(i));
				selectedAudioFiles += audioFile.length();
				fileSelected = true;
			}
		}

		// every file also needs 20000 bytes of free space in the app's internal storage
		if (!fileSelected) {
			new ToastHelper().show(getString(R.string.no_file_selected_to_lock), Subaudio.this);
		} else {
			if (sdCardAvailable == true) {
				if (selectedLength <= VaultFileHelper.maxLockCount) {
					new ConfigureApp();
					String cardPath = ConfigureApp.getInstance().getSharedPreferences("CARD", MODE_PRIVATE).getString("path", "");
					if (cardPath.equals("")) {
						// Needs 20000 bytes per file in internal storage; for 3 files,
						// getFilesDir() must report more than 60000 usable bytes.
						if (getFilesDir().getUsableSpace() > (selectedLength * 20000)) {
							new LockTask(selectedArray).execute();
						} else {
							new ToastHelper().show(getString(R.string.free_up), Subaudio.this);
							showInsufficientSpaceDialog(selectedAudioFiles, externalMemory);
						}
					} else {
						// Takes the first path reported by StorageUtils. The card must have more
						// usable space than the total selected size, and the internal
						// 20000-per-file margin must also hold.
						String[] all_sd = StorageUtils.getSdCardPaths(Subaudio.this.getApplicationContext());
						String kk = all_sd.length == 0 ? "" : all_sd[0];
						if (!kk.equals("")) {
							try { kk = all_sd[0]; } catch (Exception ignored) { }
						}
						if (!(new File(kk).getUsableSpace() > selectedAudioFiles)) {
							new ToastHelper().show("No space on sd-card", getApplicationContext());
							showInsufficientSpaceDialog(selectedAudioFiles, externalMemory);
						} else if (getFilesDir().getUsableSpace() > (selectedLength * 20000)) {
							new LockTask(selectedArray).execute();
						} else {
							new ToastHelper().show("No space on sd-card", getApplicationContext());
							showInsufficientSpaceDialog(selectedAudioFiles, externalMemory);
						}
					}
				} else {
					new ToastHelper().show(getString(R.string.cant_lock_more_than) + VaultFileHelper.maxLockCount + " files", Subaudio.this);
				}
			} else {
				// Reached when no selected path lies under primary storage. Without a stored card
				// path, both the internal margin and primary storage space above the total size
				// are required; with one, only the internal margin is checked.
				if (selectedLength <= VaultFileHelper.maxLockCount) {
					new ConfigureApp();
					String cardPath = ConfigureApp.getInstance().getSharedPreferences("CARD", MODE_PRIVATE).getString("path", "");
					if (cardPath.equals("")) {
						if (getFilesDir().getUsableSpace() > (selectedLength * 20000) && externalMemory > selectedAudioFiles) {
							new LockTask(selectedArray).execute();
						} else {
							new ToastHelper().show(getString(R.string.free_up), Subaudio.this);
							showInsufficientSpaceDialog(selectedAudioFiles, externalMemory);
						}
					} else {
						if (getFilesDir().getUsableSpace() > (selectedLength * 20000)) {
							new LockTask(selectedArray).execute();
						} else {
							new ToastHelper().show(getString(R.string.free_up), Subaudio.this);
							showInsufficientSpaceDialog(selectedAudioFiles, externalMemory);
						}
					}
				} else {
					new ToastHelper().show(getString(R.string.cant_lock_more_than) + VaultFileHelper.maxLockCount + " files", Subaudio.this);
				}
			}
		}
	}

	/**
	 * Receives a View as a click handler does. When the "choosefolder" preference is "yes", the
	 * chooser decides the target folder; otherwise files lock into whatever folder name prefs
	 * already hold.
	 */
	public void locknow(View view) {
		SharedPreferences overFlowPrefs = getSharedPreferences("viagallery", MODE_PRIVATE);
		String choosefolder_val = overFlowPrefs.getString("choosefolder", "");
		if (choosefolder_val.equals("yes")) {
			showChooseFolderDialog();
		} else {
			lockSelectedFiles();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics displaymetrics = getApplicationContext().getResources().getDisplayMetrics();
		int nColums = (int) ((displaymetrics.widthPixels / displaymetrics.density) / 115);
		gridView.setNumColumns(nColums);
		adapter = new AudioBucketAdapter(this, audioPaths, getSupportActionBar(), optionsMenu, new File(getIntent().getStringExtra("folder")).getName());
		gridView.setAdapter(adapter);
		this.invalidateOptionsMenu();
		allSelected = false;
		disableLockButton();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Document);
		new ConfigureApp();
		String lang = ConfigureApp.language;

		VaultFileHelper.readLoadPref(getApplicationContext(), lang);
		if (DeviceVersion.supportsSystemBarBackgrounds()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		} else if (DeviceVersion.supportsTranslucentBars()) {
			setTheme(R.style.Theme_Document_Translucent);
		}

		VaultFileHelper.applyWindowTheme(this, getDelegate());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subimage);

		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		TextView title = new TextView(this);
		title.setText(getString(R.string.locking));
		title.setTextSize(20);
		title.setPadding(30, 30, 30, 30);
		title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
		title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
		progressDialog.setCustomTitle(title);
		progressDialog.setMessage(getString(R.string.lo_pl_wa));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIcon(R.drawable.lock_on);

		prefs = getSharedPreferences(getString(R.string.dash_preference), MODE_PRIVATE);
		allSelected = false;
		currentInstance = this;

		toolbar = (Toolbar) findViewById(R.id.toolbar1);
		toolbar.setBackgroundColor(Theme.getActionBarColor(this));
		// Local variable that hides the field; the field itself is assigned a few lines below from
		// the same view id.
		Button lockButton = (Button) findViewById(R.id.imageButton);
		lockButton.setBackgroundColor(Theme.getActionBarColor(this));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		intent = getIntent();
		intent.getStringExtra("root");
		String folderName = intent.getStringExtra("folder");
		setTitle(folderName);
		this.lockButton = (Button) findViewById(R.id.imageButton);
		gridView = (GridView) findViewById(R.id.imagebuckets);
		// one column per 115dp of screen width
		DisplayMetrics displaymetrics = getApplicationContext().getResources().getDisplayMetrics();
		int nColums = (int) ((displaymetrics.widthPixels / displaymetrics.density) / 115);
		gridView.setNumColumns(nColums);

		folderPath = getIntent().getStringExtra("folder");
		// The LIKE pattern is the folder path followed by "%"; for "/x/Music" it becomes
		// "/x/Music%", which also matches subfolders and folders like "/x/Music2".
		selection = MediaStore.Audio.Media.DATA + " like ?";
		projection = new String[]{MediaStore.Audio.Media.DATA};
		selectionArgs = new String[]{folderPath + "%"};
		cursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);

		audioPaths = new ArrayList<>();
		selectedPaths = new ArrayList<>();

		if (cursor != null) {
			while (cursor.moveToNext()) {
				File tmpFile = new File(cursor.getString(0));
				// Removes the extra LIKE matches: "/x/Music/a.mp3" is kept, while
				// "/x/Music/Live/b.mp3" (parent /x/Music/Live) and "/x/Music2/c.mp3" are dropped.
				if (tmpFile.getParent().equals(getIntent().getStringExtra("folder"))) {
					cursor.getString(0);
					audioPaths.add(cursor.getString(0));
				}
			}
			adapter = new AudioBucketAdapter(this, audioPaths, getSupportActionBar(), optionsMenu, new File(getIntent().getStringExtra("folder")).getName());
			gridView.setAdapter(adapter);
		}
		disableLockButton();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.lock, menu);
		optionsMenu = menu;
		MenuItem sort = menu.findItem(R.id.subsort);
		sort.setVisible(false);
		Subaudio.tintMenuIcon(this, sort, android.R.color.white);
		this.optionsMenu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.subsort:
				return true;

			case R.id.subcheck:

				item.setChecked(allSelected);
				boolean checked = false;

				if (optionsMenu.getItem(1).isChecked()) {
					item.setChecked(false);
					checked = false;
					allSelected = false;
					item.setIcon(getResources().getDrawable(R.drawable.uncheck));
				} else {
					item.setChecked(true);
					checked = true;
					allSelected = true;
					item.setIcon(getResources().getDrawable(R.drawable.check_menu));
				}

				reloadAudioGrid(checked);

				if (checked == true) {
					enableLockButton();
				} else {
					disableLockButton();
				}

				return true;

			case android.R.id.home:
				onBackPressed();
				return true;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Constructed by lockSelectedFiles on the UI thread with the flag array. The constructor opens
	 * the vault database and creates defaultHiddenDir if it is missing. onPreExecute builds the
	 * progress view v, doInBackground moves files and writes rows, and onPostExecute closes the
	 * database or leaves it open until a button of the manual-delete dialog closes it.
	 */
	public class LockTask extends AsyncTask<Void, Integer, Void> {
		boolean[] selectedArray;
		File file = new File(VaultFileHelper.defaultHiddenDir);
		ArrayList<Integer> selectedIndexArray = new ArrayList<>();
		SQLiteDatabase db = VaultFileHelper.openDatabaseOrRestart(Subaudio.this, Subaudio.this.getApplicationContext());
		LayoutInflater inflater;
		/**
		 * Progress view inflated in onPreExecute; AsyncTask runs that before doInBackground, so v
		 * is set by the time the background code and onProgressUpdate read it.
		 */
		View v;
		/**
		 * Written by the background loop and read by onProgressUpdate to show the current file
		 * name.
		 */
		File fileToLock;
		File encryptFile;
		StringBuilder generateName;
		/**
		 * Originals that were copied but could not be removed; a non-empty list switches
		 * onPostExecute to the manual-delete dialog.
		 */
		ArrayList<String> deleteFailedList = new ArrayList<>();

		public LockTask(boolean[] selectedArray) {
			this.selectedArray = selectedArray;
			if (!file.exists()) {
				file.mkdirs();
			}
		}

		@Override
		protected Void doInBackground(Void... voidz) {

			int selectedCount = 0;

			// Collects only selected paths that still exist; for flags [T,F,T,T] with the file at
			// index 2 missing, selectedIndexArray is [0,3] and selectedCount is 2.
			for (int i = 0; i < selectedArray.length; i++) {
				if (selectedArray[i]) {
					File fille = new File(audioPaths.get(i));
					if (fille.exists()) {
						selectedCount++;
						selectedIndexArray.add(i);
					}
				}
			}

			totalCount = selectedCount;
			progressDialog.setMax(selectedCount);
			ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar3);
			progressBar.setMax(selectedCount);
			// Both the success path and the catch block raise processedCount, so each collected
			// index is visited once and the loop ends at selectedCount.
			while (processedCount < selectedCount) {
				if (selectedArray[selectedIndexArray.get(processedCount)]) {
					fileToLock = new File(audioPaths.get(selectedIndexArray.get(processedCount)));
					// stored name: seconds since epoch, a dash and eight random digits
					long time = new Date().getTime() / 1000;
					generateName = new StringBuilder();
					char[] chars;
					chars = "123456789".toCharArray();
					Random random = new Random();

					for (int j = 0; j < 8; j++) {
						char c = chars[random.nextInt(chars.length)];
						generateName.append(c);
					}

					FileExtensions exObject = new FileExtensions();
					// The audio extension is appended to the generated name so the stored file
					// keeps its type.
					String extension = exObject.getAudioExtension(fileToLock);
					encryptFile = new File(VaultFileHelper.getStorageDirPath() + "/" + time + "-" + generateName + extension);
					String filePath = "";
					String mimeType = "";
					String fileType = "";

					try {
						// The extension is read from the URL-encoded path; URLEncoder leaves '.'
						// unencoded, so the last dot survives and mimeType becomes "audio/" plus
						// that extension.
						filePath = URLEncoder.encode(fileToLock.getPath(), "utf-8");
						fileType = FileExtensions.getExtension(filePath);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					mimeType = "audio/" + fileType;

					try {
						new ConfigureApp();
						SharedPreferences sp = ConfigureApp.getInstance().getSharedPreferences("CARD", MODE_PRIVATE);
						// Three strategies. With all-files access, the file is moved and any
						// failure is rethrown to the outer catch. With a stored card path,
						// decryptAndMove handles it and finalizeFile runs on an unwritable
						// original. Otherwise the code moves or copies; after a copy, the "SD"
						// "permission" flag decides between finalizeFile and adding the original
						// to deleteFailedList.
						if (new ConfigureApp().hasAllFilesAccess()) {
							try {
								FileOps.moveFile(fileToLock, encryptFile);
							} catch (Exception e) {
								throw e;
							}
						} else {
							String cardPath = sp.getString("path", "");
							if (!cardPath.equals("")) {
								VaultFileHelper.decryptAndMove(Subaudio.this.getApplicationContext(), fileToLock.getPath(), encryptFile.getPath(), "audio/" + fileType);
								try {
									if (!fileToLock.canWrite()) {
										VaultFileHelper.finalizeFile(Subaudio.this.getApplicationContext(), fileToLock.getPath());
									}
								} catch (Exception e) {
								}
							} else {
								// createNewFile throws IOException when the target cannot be
								// created there, which sends this file to the outer catch before
								// anything is moved or copied.
								encryptFile.createNewFile();
								if (fileToLock.canWrite()) {
									encryptFile.delete();
									try {
										FileOps.moveFile(fileToLock, encryptFile);
									} catch (Exception e) {
										encryptFile.createNewFile();
										FileOps.copyFile(fileToLock, encryptFile);
										if (!getSharedPreferences("SD", MODE_PRIVATE).getBoolean("permission", false)) {
											deleteFailedList.add(fileToLock.getPath());
										} else {
											VaultFileHelper.finalizeFile(Subaudio.this.getApplicationContext(), fileToLock.getPath());
										}
									}
								} else {
									FileOps.copyFile(fileToLock, encryptFile);
									if (!getSharedPreferences("SD", MODE_PRIVATE).getBoolean("permission", false)) {
										deleteFailedList.add(fileToLock.getPath());
									} else {
										VaultFileHelper.finalizeFile(Subaudio.this.getApplicationContext(), fileToLock.getPath());
									}
								}
							}
						}

						// Rescans both paths so MediaStore updates its entries for the old and the
						// new location.
						MediaScannerConnection.scanFile(getApplicationContext(),
								new String[]{fileToLock.toString()}, null, null);
						MediaScannerConnection.scanFile(getApplicationContext(),
								new String[]{encryptFile.toString()}, null, null);

						SharedPreferences.Editor editor = prefs.edit();
						String folderName = prefs.getString(VaultFileHelper.columnFolderName, "");
						// Counts up from the seeded value; a seed of 10 and three files write 11,
						// 12 and 13 to both the folder row and prefs.
						int itemCount = prefs.getInt("itemcount", 0);
						itemCount = itemCount + 1;
						String originalPath = fileToLock.getPath();
						// One files-table row per locked file, keeping the original name and path
						// plus the stored name without extension, the stored path and the new
						// file's size.
						ContentValues cv = new ContentValues();
						cv.put("name", fileToLock.getName());
						cv.put("encryptname", time + "-" + generateName);
						cv.put("path", originalPath);
						cv.put("encryptpath", encryptFile.getPath());
						cv.put("filetype", fileType);
						cv.put("mimetype", mimeType);
						cv.put("foldergroup", folderName);
						cv.put("size", "" + encryptFile.length());
						cv.put("movedate", "" + System.currentTimeMillis());
						cv.put("recycle", "0");
						cv.put("deleteddate", System.currentTimeMillis() + "");
						cv.put("lastposition", "0");
						cv.put("ISDIN", "1");

						db.insert(VaultFileHelper.getFilesTable(), null, cv);

						Cursor cursor = db.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername= ? and options='1'", new String[]{folderName});
						ContentValues img = new ContentValues();
						// The folder thumbnail switches to this file only when exactly one row has
						// this name and options='1'.
						if (cursor.getCount() == 1) {
							img.put(VaultFileHelper.columnThumbPath, encryptFile.getPath());
							img.put(VaultFileHelper.columnThumbType, VaultFileHelper.typeAudio);
						}

						cursor.close();
						img.put(VaultFileHelper.columnFileCount, itemCount + "");

						db.update(VaultFileHelper.getFakePingTable(), img,
								VaultFileHelper.columnFolderName + " = ? ",
								new String[]{folderName});

						editor.putInt("itemcount", itemCount);
						editor.commit();
						processedCount++;
						// Published after the increment, so the bar shows files finished rather
						// than the file in progress.
						publishProgress(processedCount);

						new MediaIndexer().index(mimeType, encryptFile.getPath(), getApplicationContext(), db);

						try {
							Thread.sleep(100);
						} catch (InterruptedException e2) {
							e2.printStackTrace();
						}
					} catch (Exception e) {
						totalCount--;
						processedCount++;
						publishProgress(processedCount);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e2) {
							e2.printStackTrace();
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void voidd) {
			super.onPostExecute(voidd);
			progressDialog.setMessage(getString(R.string.done));
			ConfigureApp configureApp = new ConfigureApp();
			configureApp.debugEnabled = false;

			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				Audios.currentInstance.finish();
			} catch (Exception e) {
			}
			if (deleteFailedList.size() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Subaudio.this);
				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.cant_delete, null);
				builder.setView(view);
				builder.setCancelable(true);
				final TextView message = (TextView) view.findViewById(R.id.messageid);
				final TextView detailsTextView = (TextView) view.findViewById(R.id.fileinfo);
				final Button detailsButton = (Button) view.findViewById(R.id.showbutton);
				detailsTextView.setVisibility(View.GONE);
				detailsButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (detailsTextView.getVisibility() == View.GONE) {
							detailsTextView.setVisibility(View.VISIBLE);
						} else {
							detailsTextView.setVisibility(View.GONE);
						}
					}
				});
				TextView tv1 = new TextView(Subaudio.this);
				tv1.setText(getString(R.string.deletemanually));
				tv1.setTextSize(20);
				tv1.setPadding(30, 30, 30, 30);
				tv1.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
				tv1.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
				builder.setCustomTitle(tv1);
				// Builds a numbered HTML list; two failures give "1. /a/x.mp3<br/>2.
				// /a/y.mp3<br/>".
				int i = 0, position = 1;
				String m = getString(R.string.m) + "<br/><br/>" + "<font color=#FF0000><strong>" + getString(R.string.delema) + ".<br/>" + "</strong></font>";
				String fileName = "";
				while (i < deleteFailedList.size()) {
					fileName += position + ". " + deleteFailedList.get(i) + "<br/>";
					i++;
					position += 1;
				}
				message.setText(VaultFileHelper.fromHtml(m));
				detailsTextView.setText(VaultFileHelper.fromHtml(fileName));
				// Replaces the earlier cancelable setting, so the user must choose one of the
				// three buttons, and each button closes the database.
				builder.setCancelable(false);
				builder.setPositiveButton(getString(R.string.got_it), null);
				builder.setNegativeButton(getString(R.string.HELPP), null);
				builder.setNeutralButton(getString(R.string.fix), null);
				final AlertDialog dialog = builder.create();
				dialog.show();
				// Buttons exist only after show, so styling and listeners are applied after it.
				int accent = Theme.getActionBarColor(Subaudio.this);
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(accent);
				// Closes both screens and opens the help URL in a viewer; a failure to start the
				// viewer is ignored.
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						db.close();
						Subaudio.this.finish();
						try {
							Audios.currentInstance.finish();
						} catch (Exception e) {
						}
						String url = VaultFileHelper.androidApiBase + VaultFileHelper.helpPath;
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} catch (Exception e) {
						}
					}
				});

				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						db.close();
						showSuccessDialog();
					}
				});

				// Opens the folder's gallery and then SdCard_Tutorial on top of it.
				dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						db.close();
						ConfigureApp configureApp = new ConfigureApp();
						configureApp.debugEnabled = false;
						try {
							Audios.currentInstance.finish();
						} catch (Exception e) {
						}
						Intent intent = new Intent(getApplicationContext(), SubGallery_new.class);
						String folderName = prefs.getString(VaultFileHelper.columnFolderName, "");
						intent.putExtra("title", folderName);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
						startActivity(new Intent(getApplicationContext(), SdCard_Tutorial.class));
					}
				});
			} else {
				db.close();
				showSuccessDialog();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar3);
			progressBar.setProgress(processedCount);
			TextView progressText = (TextView) v.findViewById(R.id.textView66);
			String fileToLockName = fileToLock.getName();
			progressText.setText(fileToLockName);
			double temp = (double) processedCount / progressBar.getMax();
			temp = temp * 100;
			TextView percentage = (TextView) v.findViewById(R.id.textView67);
			percentage.setText(Math.round(temp) + "%");
			TextView progressCount = (TextView) v.findViewById(R.id.textView68);
			String progressStr = (processedCount) + "/" + progressBar.getMax();
			progressCount.setText(progressStr);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
			inflater = getLayoutInflater();
			v = inflater.inflate(R.layout.pdialog_view, null);
			TextView progressText = (TextView) v.findViewById(R.id.textView66);
			progressText.setText(getString(R.string.defaultstring));
			progressDialog.setContentView(v);

			Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
			toolbar.setTitle(getString(R.string.locking));
			toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
			toolbar.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
			ConfigureApp configureApp = new ConfigureApp();
			configureApp.debugEnabled = true;
		}
	}
}
