/*
 * Lets the user pick videos from one media folder and move them into the vault, recording each one
 * in the vault database. onCreate queries the video media store for the bucket id passed in the
 * "root" extra, fills paths, and shows them in a grid whose adapter tracks selection. locknow
 * either opens a vault-folder chooser or goes straight to lockSelected, which checks the count
 * limit and free space and then starts CopyVideosTask. The task moves or copies each selected
 * file, inserts a files-table row, updates the folder's count in the database and in prefs, and
 * finally shows a success dialog or a list of sources it could not delete. The paths list and the
 * flag array from the application object must stay in the same order, because every step indexes
 * them with the same position.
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
import android.graphics.Bitmap;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import androidx.core.graphics.drawable.DrawableCompat;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.gallery.SubGallery_new;
import fv.foldervault.pro.app.theming.Theme;
import fv.foldervault.pro.app.tutorial.SdCard_Tutorial;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import helpers.MediaIndexer;
import toast.ToastHelper;

import app.vaultio.StorageUtils;
import app.vaultio.VaultFileHelper;

import app.adapters.VideoSelectAdapter;

import app.vault.util.FileExtensions;

import fileops.FileOps;

import androidx.core.app.NavUtils;

public class subvideo extends AppCompatActivity {
	/**
	 * Shared select-all state: true once every item has been selected from the menu; reloads,
	 * configuration changes and onCreate clear it.
	 */
	public static boolean checked;
	/**
	 * Set in onCreate so other code, and this activity's own menu handler, can reach the live
	 * activity.
	 */
	public static subvideo instance;
	/**
	 * Set true by onBackPressed and cleared again in onCreate.
	 */
	public static boolean leaving;
	/**
	 * Allocated with one slot per entry of paths each time the list is loaded.
	 */
	public static Bitmap[] thumbnails;
	public SharedPreferences prefs;
	public ProgressDialog progressDialog;
	/**
	 * Position tapped in the vault-folder chooser; the chooser's OK handler uses it as an index
	 * into the folder names.
	 */
	public int selectedIndex;
	public RecyclerView recyclerView;
	public VideoSelectAdapter adapter;
	public String[] projection;
	public String selection;
	/**
	 * onCreate replaces this array with the bucket id before the first query, so every query runs
	 * with that single argument for "bucket_id = ?".
	 */
	public String[] selectionArgs = {"bucket_id", "bucket_display_name", "datetaken", "_data", "_size", "_display_name"};
	Menu menu;
	private AdView adView;
	AlertDialog sortDialog;
	Intent intent;
	/**
	 * Index of the next file CopyVideosTask handles; the task both reads and advances it, and the
	 * progress views show it.
	 */
	public int progress = 0;
	/**
	 * Number of selected files that still existed when locking began; showSuccessDialog puts it in
	 * its message.
	 */
	public int lockedCount;
	/**
	 * ORDER BY clause picked in the sort dialog and used only by reloadVideos.
	 */
	String sortOrder;
	Toolbar toolbar;
	/**
	 * Absolute file paths from the "_data" column, in query order; the adapter and the selection
	 * flags index into this list.
	 */
	ArrayList<String> paths = new ArrayList<String>();
	ArrayList<String> folderNames = new ArrayList<>();

	private Button lockButton;


	/**
	 * Wraps the item's icon so it can be tinted, tints it with the color resource, and puts it
	 * back; onCreateOptionsMenu uses it to make the sort icon white.
	 */
	public static void tintMenuIcon(Context context, MenuItem item, int colorRes) {
		Drawable drawable = DrawableCompat.wrap(item.getIcon());
		DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes));
		item.setIcon(drawable);
	}

	/**
	 * Shows six sort choices with the saved "pos" from the "Sort" prefs preselected, so the dialog
	 * opens on the last choice.
	 */
	public void showSortDialog() {
		SharedPreferences sp = getSharedPreferences("Sort", 0);
		final SharedPreferences.Editor editor = sp.edit();
		final CharSequence[] sortOptions = new CharSequence[]{getString(R.string.da) + " " + this.getString(R.string.descending), getString(R.string.da) + " " + getString(R.string.Ascending), getString(R.string.namestr) + " " + getString(R.string.Ascending), getString(R.string.namestr) + " " + getString(R.string.descending), getString(R.string.sizestr) + " " + getString(R.string.Ascending), getString(R.string.sizestr) + " " + getString(R.string.descending)};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.sort));
		// Each choice stores its position and an ORDER BY string, then reloads the list at once,
		// so a single tap both sorts and closes the dialog.
		builder.setSingleChoiceItems(sortOptions, sp.getInt("pos", 0), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				switch (which) {
					case 0:
						subvideo.this.sortOrder = "datetaken DESC";
						editor.putInt("pos", 0);
						break;
					case 1:
						subvideo.this.sortOrder = "datetaken ASC";
						editor.putInt("pos", 1);
						break;
					case 2:
						subvideo.this.sortOrder = "_display_name ASC";
						editor.putInt("pos", 2);
						break;
					case 3:
						subvideo.this.sortOrder = "_display_name DESC";
						editor.putInt("pos", 3);
						break;
					case 4:
						subvideo.this.sortOrder = "_size ASC";
						editor.putInt("pos", 4);
						break;
					default:
						switch (which) {
							case 5:
								subvideo.this.sortOrder = "_size DESC";
								editor.putInt("pos", 5);
								break;
							default:
								break;
						}
				}

				// Commits before the reload so the saved position is already persisted when the
				// dialog is next opened.
				editor.commit();
				subvideo.this.reloadVideos();

				try {
					subvideo.this.sortDialog.dismiss();
				} catch (Exception ex) {
				}

			}
		});
		this.sortDialog = builder.create();
		this.sortDialog.show();
	}


	/**
	 * Clears the ConfigureApp flag that CopyVideosTask set in onPreExecute, then tells the user
	 * how many files were locked.
	 */
	public void showSuccessDialog() {
		(new ConfigureApp()).keepAlive = false;
		(new ConfigureApp()).screenOrient = (new ConfigureApp()).screenMode;

		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			TextView title = new TextView(this);
			title.setTextSize(20.0F);
			title.setText(R.string.success_text);
			title.setPadding(40, 20, 40, 20);
			title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
			title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
			builder.setCustomTitle(title);
			builder.setMessage(this.lockedCount + " " + getString(R.string.inofs));
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int which) {
					Intent galleryIntent = new Intent(subvideo.this.getApplicationContext(), SubGallery_new.class);
					// Opens the gallery for the folder the files were just moved into, read from
					// the same prefs key that the chooser and CopyVideosTask use.
					galleryIntent.putExtra("title", subvideo.this.prefs.getString(VaultFileHelper.columnFolderName, ""));
					galleryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					subvideo.this.startActivity(galleryIntent);
					subvideo.this.finish();

					try {
						// Also closes the activity held in video.currentActivity; the exception is
						// swallowed in case it is null or already finished.
						video.currentActivity.finish();
					} catch (Exception ex) {
					}

				}
			});
			builder.show();
		} catch (Exception ex) {
		}

	}

	/**
	 * Menu index 1 is treated as the select-all item, the same item that onOptionsItemSelected
	 * toggles.
	 */
	public void resetCheckIcon() {
		this.menu.getItem(1).setIcon(this.getResources().getDrawable(R.drawable.uncheck));
	}

	/**
	 * A state of 1 shows the unchecked icon and clears checked; any other value shows the checked
	 * icon and sets checked.
	 */
	public void updateCheckIcon(int state) {
		if (state == 1) {
			this.menu.getItem(1).setIcon(this.getResources().getDrawable(R.drawable.uncheck));
			checked = false;
		} else {
			this.menu.getItem(1).setIcon(this.getResources().getDrawable(R.drawable.check_menu));
			checked = true;
		}

	}


	/**
	 * Re-queries the bucket with the sort order from VaultFileHelper.normalizeSortPosition and
	 * builds a new adapter right away, passing selectAll so that every row starts selected or
	 * every row starts cleared.
	 */
	public void loadVideos(boolean selectAll) {
		paths = new ArrayList<String>();
		folderNames = new ArrayList<>();
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, VaultFileHelper.normalizeSortPosition(getApplicationContext()));
		// Every path is appended in cursor order, which keeps paths in step with the adapter
		// positions and the selection flags.
		for (int position = 0; position < cursor.getCount(); ++position) {
			cursor.moveToPosition(position);
			int columnIndex = cursor.getColumnIndex("bucket_display_name");
			String folderName = cursor.getString(columnIndex);
			folderNames.add(folderName);
			columnIndex = cursor.getColumnIndex("_data");
			paths.add(cursor.getString(columnIndex));
		}

		cursor.close();
		adapter = new VideoSelectAdapter(this, paths, getSupportActionBar(), selectAll, menu, intent.getStringExtra("folder"));
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Lists vault folders that are not in the recycle bin, using the first column of each row as
	 * the name, and lets the user pick which one receives the locked videos.
	 */
	public void showFolderChooser() {
		final ArrayList<String> names = new ArrayList();
		final SQLiteDatabase db = VaultFileHelper.openDatabaseOrRestart(this, getApplicationContext());

		Cursor cursor;
		// Empty-bodied loop: the update part adds the first column of each row until moveToNext
		// returns false.
		for (cursor = db.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where recycle='0'", null); cursor.moveToNext(); names.add(cursor.getString(0)))
			;

		cursor.close();
		CharSequence[] folderItems = (CharSequence[]) names.toArray(new CharSequence[names.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextView title = new TextView(getApplicationContext());
		title.setTextSize(20.0F);
		title.setText(R.string.choose_existing_folder);
		title.setPadding(40, 20, 40, 20);
		title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
		title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
		builder.setCustomTitle(title);
		builder.setCancelable(true);
		subvideo.this.selectedIndex = 0;
		builder.setSingleChoiceItems(folderItems, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				subvideo.this.selectedIndex = which;
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), null);
		builder.setPositiveButton(getString(R.string.ok), null);
		final AlertDialog dialog = builder.create();
		// With no folders the database is closed and the user is told to create a folder first.
		if (names.size() == 0) {
			db.close();
			new ToastHelper().show(subvideo.this.getString(R.string.cre_new_fol), getApplicationContext());
			// the dialog is never shown, so it has no buttons to wire up
			return;
		} else {
			dialog.show();
		}

		// The button listeners are attached after show(), because an AlertDialog has no buttons to
		// return before it is shown; setting a listener directly on the button also keeps the
		// dialog open until the handler dismisses it.
		dialog.getButton(-1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Looks up the chosen folder's row and takes column 5 as its current item count;
				// if several rows match, the last one wins.
				Cursor c = db.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername= ?  ", new String[]{(String) names.get(subvideo.this.selectedIndex)});
				int itemCount = 0;
				while (c.moveToNext()) {
					itemCount = Integer.valueOf(c.getString(5));
				}
				c.close();
				// Saves the chosen folder and its count so CopyVideosTask files every video under
				// this folder and continues the count from here.
				SharedPreferences.Editor ed = prefs.edit();
				ed.putString(VaultFileHelper.columnFolderName, (String) names.get(selectedIndex));
				ed.putInt("itemcount", itemCount);
				ed.commit();

				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
				db.close();

				// Locking starts only after the choice has been committed to prefs, because the
				// copy task reads those prefs for each file.
				subvideo.this.lockSelected();
			}
		});
		dialog.getButton(-2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try {
					db.close();
					dialog.dismiss();
				} catch (Exception ex) {
				}

			}
		});
		// Any dismissal sets "choosefolder" to "yes", so the next locknow call opens this chooser
		// again instead of locking straight away.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialogInterface) {
				db.close();
				SharedPreferences prefs = getSharedPreferences("viagallery", 0);
				SharedPreferences.Editor ed = prefs.edit();
				ed.putString("choosefolder", "yes");
				ed.commit();
			}
		});
	}

	/**
	 * Re-queries with the sortOrder picked in the sort dialog, then rebuilds the grid behind a
	 * please-wait dialog.
	 */
	public void reloadVideos() {
		paths = new ArrayList<String>();
		folderNames = new ArrayList<>();
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
		for (int position = 0; position < cursor.getCount(); ++position) {
			cursor.moveToPosition(position);
			int columnIndex = cursor.getColumnIndex("bucket_display_name");
			String folderName = cursor.getString(columnIndex);
			folderNames.add(folderName);
			columnIndex = cursor.getColumnIndex("_data");
			paths.add(cursor.getString(columnIndex));

		}
		cursor.close();
		(new AsyncTask<Void, Void, Void>() {

			ProgressDialog dialog;

			// The background step only sizes the thumbnail array; the grid itself is built on the
			// UI thread in onPostExecute.
			protected Void doInBackground(Void... voids) {
				thumbnails = new Bitmap[paths.size()];
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				dialog.dismiss();
				DisplayMetrics metrics = subvideo.this.getApplicationContext().getResources().getDisplayMetrics();
				float density = metrics.density;
				// The grid gets one column per 115 dp of screen width: for example 1080 px at
				// density 2.75 is about 392.7 dp, divided by 115 gives 3.41, which truncates to 3
				// columns.
				int spanCount = (int) ((float) metrics.widthPixels / density / (float) 115);
				GridLayoutManager layoutManager = new GridLayoutManager(subvideo.this.getApplicationContext(), spanCount);
				subvideo.this.recyclerView.setHasFixedSize(true);
				subvideo.this.recyclerView.setLayoutManager(layoutManager);
				VideoSelectAdapter videoAdapter = new VideoSelectAdapter(subvideo.this, subvideo.this.paths, subvideo.this.getSupportActionBar(), subvideo.this.menu, subvideo.this.intent.getStringExtra("folder"));
				subvideo.this.recyclerView.setAdapter(videoAdapter);
			}

			protected void onPreExecute() {
				super.onPreExecute();
				dialog = new ProgressDialog(subvideo.this);
				dialog.setMessage("" + subvideo.this.getString(R.string.please_wait));
				dialog.setCancelable(false);
				dialog.show();
			}
		}).execute(new Void[0]);
		// The new adapter starts with nothing selected, so the select-all icon, the checked flag
		// and the lock button are reset to match.
		resetCheckIcon();
		checked = false;
		disableLockButton();
	}

	public void disableLockButton() {
		lockButton.setEnabled(false);
		lockButton.setBackgroundColor(-7829368);
	}

	public void enableLockButton() {
		lockButton.setEnabled(true);
		lockButton.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
	}


	/**
	 * Shows the total size of the selection and the free space that was measured, both formatted
	 * by FileOps.formatSize; the dialog can only be closed with its OK button.
	 */
	public void showNoSpaceDialog(long selectedSize, long availableSpace) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);

		TextView title = new TextView(this);
		title.setTextSize(20.0F);
		title.setText(getString(R.string.no_sp));
		title.setPadding(40, 20, 40, 20);
		title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
		title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
		builder.setCustomTitle(title);
		String message = this.getResources().getString(R.string.memory_not_sufficient_lock) + " \n\n" + this.getResources().getString(R.string.selected_file_size) + " " + FileOps.formatSize(selectedSize) + "\n\n" + this.getResources().getString(R.string.get_available_sapce) + " " + FileOps.formatSize(availableSpace);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				(new ToastHelper()).show(subvideo.this.getString(R.string.no_file), subvideo.this.getApplicationContext());
			}
		});
		builder.show();
	}

	/**
	 * Checks the selection against the count limit and free space before starting CopyVideosTask,
	 * choosing the space rules by whether any selected file sits under the primary external
	 * storage directory and whether a card path is saved in the "CARD" prefs.
	 */
	public void lockSelected() {
		// The flag array comes from the application object and is indexed in step with paths, so
		// flag i refers to paths.get(i).
		final boolean[] selected = ((ConfigureApp) getApplicationContext()).getFlags();
		File storageRoot = new File(Environment.getExternalStorageDirectory() + "/");
		// Free space on the primary external storage, reported in the no-space dialog whichever
		// branch fails.
		long usableSpace = storageRoot.getUsableSpace();

		int anySelected = 0;
		long totalSize = 0L;
		int selectedCount = 0;
		int onInternalStorage = 0;

		boolean hasCardPath;
		for (int index = 0; index < selected.length; ++index) {
			if (selected[index]) {
				++selectedCount;
				// One selected file under the primary external storage path is enough to send the
				// whole batch through the internal-storage rules below.
				if ((new File((String) paths.get(index))).getPath().contains(Environment.getExternalStorageDirectory().getPath())) {
					onInternalStorage = 1;
				}

				totalSize += (new File((String) paths.get(index))).length();
				anySelected = 1;
			}
		}
		// Nothing selected: only a toast is shown and nothing is copied.
		if (anySelected == 0) {
			new ToastHelper().show(getString(R.string.no_file_selected_to_lock), this);
		} else if (onInternalStorage == 1) {
			if (selectedCount <= VaultFileHelper.maxLockCount) {

				// A non-empty "path" in the "CARD" prefs means a card location has been stored.
				boolean hasCard = !((new ConfigureApp()).getInstance().getSharedPreferences("CARD", 0).getString("path", "").equals(""));
				if (hasCard) {
					String[] cardPaths = StorageUtils.getSdCardPaths(getApplicationContext());
					String cardPath;
					// The first path returned by StorageUtils is used as the card root, or an
					// empty string when none is returned.
					if (cardPaths.length == 0) {
						cardPath = "";
					} else {
						cardPath = cardPaths[0];
					}

					if (!cardPath.equals("")) {
						try {
							cardPath = cardPaths[0];
						} catch (Exception ex) {
						}
					}

					long cardSpace = (new File(cardPath)).getUsableSpace();
					// Needs more free card space than the total size of the selection, and more
					// than 20000 bytes per file in the app files directory; for example, 5 files
					// need over 100000 bytes free there.
					if (cardSpace > totalSize && getFilesDir().getUsableSpace() > selectedCount * 20000) {
						(new CopyVideosTask(selected)).execute();
					} else {
						(new ToastHelper()).show("" + this.getString(R.string.no_sp), this.getApplicationContext());
						this.showNoSpaceDialog(totalSize, usableSpace);
					}
				} else if (getFilesDir().getUsableSpace() > selectedCount * 20000) {
					(new CopyVideosTask(selected)).execute();
				} else {
					(new ToastHelper()).show(getString(R.string.free_up), this);
					showNoSpaceDialog(totalSize, usableSpace);
				}
			} else {
				(new ToastHelper()).show(getString(R.string.cant_lock_more_than) + VaultFileHelper.maxLockCount + " " + getString(R.string.files_analytics), this);
			}


		} else if (selectedCount <= VaultFileHelper.maxLockCount) {
			// Here no selected file is under the primary external storage path; with a stored card
			// path, only the per-file space in the app files directory is checked.
			hasCardPath = !((new ConfigureApp()).getInstance().getSharedPreferences("CARD", 0).getString("path", "").equals(""));
			if (hasCardPath) {
				if (getFilesDir().getUsableSpace() > selectedCount * 20000) {
					(new CopyVideosTask(selected)).execute();
				} else {
					(new ToastHelper()).show(getString(R.string.free_up), this);
					showNoSpaceDialog(totalSize, usableSpace);
				}
			} else if (getFilesDir().getUsableSpace() > selectedCount * 20000 && usableSpace > totalSize) {
				(new CopyVideosTask(selected)).execute();
			} else {
				(new ToastHelper()).show(getString(R.string.free_up), this);
				showNoSpaceDialog(totalSize, usableSpace);
			}
		} else {
			(new ToastHelper()).show(getString(R.string.cant_lock_more_than) + VaultFileHelper.maxLockCount + " " + getString(R.string.files_analytics), this);
		}
	}

	/**
	 * The "choosefolder" flag, set to "yes" when the chooser is dismissed, decides whether a
	 * folder must be picked before locking.
	 */
	public void locknow(View view) {
		SharedPreferences prefs = getSharedPreferences("viagallery", 0);
		if (prefs.getString("choosefolder", "").equals("yes")) {
			showFolderChooser();
		} else {
			lockSelected();
		}

	}

	public void onBackPressed() {
		leaving = true;
		super.onBackPressed();
	}

	/**
	 * Rebuilds the grid for the new width using the same 115 dp per column rule, with a fresh
	 * adapter that has nothing selected, so the menu is refreshed and the lock button disabled.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		float density = metrics.density;
		int spanCount = (int) ((float) metrics.widthPixels / density / (float) 115);
		GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new VideoSelectAdapter(this, paths, getSupportActionBar(), menu, intent.getStringExtra("folder"));
		recyclerView.setAdapter(adapter);
		invalidateOptionsMenu();
		checked = false;
		disableLockButton();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Applies the language setting before the theme and layout are set, so the screen is built
		// with that setting.
		String language = new ConfigureApp().language;
		VaultFileHelper.readLoadPref(getApplicationContext(), language);
		leaving = false;
		setTheme(R.style.Theme_Document);
		if (DeviceVersion.supportsSystemBarBackgrounds()) {
			Window window = this.getWindow();
			window.addFlags(Integer.MIN_VALUE);
		} else if (DeviceVersion.supportsTranslucentBars()) {
			setTheme(R.style.Theme_Document_Translucent);
		}
		VaultFileHelper.applyWindowTheme(this, getDelegate());
		setContentView(R.layout.subvideo);

		AdListener adListener = new AdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {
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
		adView = new AdView(this, "" + VaultFileHelper.spareText8, AdSize.BANNER_320_50);
		// Find the Ad Container
		LinearLayout adContainer = findViewById(R.id.banner_container);

		// Add the ad view to your activity layout
		adContainer.addView(adView);
		// No ad is requested when the decoded "ismobile" value from the inapp prefs equals "yes";
		// the banner view is still added to the layout.
		if (!DeviceVersion.decode(getSharedPreferences(getString(R.string.inapp), Context.MODE_PRIVATE).getString("ismobile", "")).equals("yes")) {
			// Request an ad
			adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
		}

		// Created once here and reused by CopyVideosTask, which shows it and swaps in its own
		// content view.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setTitle(R.string.locking);
		progressDialog.setMessage(getString(R.string.please_wait));
		progressDialog.setProgressStyle(1);
		prefs = getSharedPreferences(getString(R.string.dash_preference), 0);
		checked = false;
		instance = this;
		lockButton = (Button) findViewById(R.id.imageButton);
		toolbar = (Toolbar) findViewById(R.id.toolbar1);
		toolbar.setBackgroundColor(Theme.getActionBarColor(this));
		setSupportActionBar(toolbar);
		((Button) findViewById(R.id.imageButton)).setBackgroundColor(Theme.getActionBarColor(this));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		intent = getIntent();

		String bucketId = this.intent.getStringExtra("root");
		this.setTitle(this.intent.getStringExtra("folder"));
		this.recyclerView = (RecyclerView) this.findViewById(R.id.imagebuckets);
		// Limits every later query to the bucket passed in the "root" extra; with a null
		// projection the media store returns all columns.
		this.selection = "bucket_id = ?";
		this.selectionArgs = new String[]{bucketId};
		Cursor cursor = this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, this.projection, this.selection, this.selectionArgs, VaultFileHelper.normalizeSortPosition(getApplicationContext()));
		if (cursor != null) {
			int columnIndex;
			String folderName;
			// The for-update adds the "_data" value after the body has switched columnIndex to
			// that column, so every row contributes one folder name and one path.
			for (; cursor.moveToNext(); this.paths.add(cursor.getString(columnIndex))) {
				columnIndex = cursor.getColumnIndex("bucket_display_name");
				folderName = cursor.getString(columnIndex);
				this.folderNames.add(folderName);
				columnIndex = cursor.getColumnIndex("_data");
			}

			cursor.close();
			// An empty bucket builds no adapter, and the lock button stays disabled.
			if (this.paths.size() > 0) {
				(new AsyncTask<Void, Void, Void>() {
					ProgressDialog dialog;

					protected Void doInBackground(Void... voids) {
						subvideo.thumbnails = new Bitmap[paths.size()];
						return null;
					}

					protected void onPostExecute(Void result) {
						super.onPostExecute(result);

						try {
							// Dismissing is wrapped in a try block so a dialog that is no longer
							// attached cannot end the grid setup.
							dialog.dismiss();
						} catch (Exception ex) {
						}

						DisplayMetrics metrics = subvideo.this.getApplicationContext().getResources().getDisplayMetrics();
						float density = metrics.density;
						int spanCount = (int) ((float) metrics.widthPixels / density / (float) 115);
						GridLayoutManager layoutManager = new GridLayoutManager(subvideo.this.getApplicationContext(), spanCount);
						subvideo.this.recyclerView.setHasFixedSize(true);
						subvideo.this.recyclerView.setLayoutManager(layoutManager);
						subvideo.this.adapter = new VideoSelectAdapter(subvideo.this, subvideo.this.paths, subvideo.this.getSupportActionBar(), subvideo.this.menu, subvideo.this.intent.getStringExtra("folder"));
						subvideo.this.recyclerView.setAdapter(subvideo.this.adapter);

					}

					protected void onPreExecute() {
						super.onPreExecute();
						dialog = new ProgressDialog(subvideo.this);
						dialog.setMessage("" + subvideo.this.getString(R.string.please_wait));
						dialog.setCancelable(false);
						dialog.show();
					}
				}).execute(new Void[0]);
			}
		}
		// Nothing is selected on first display, so locking starts disabled.
		disableLockButton();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.lock, menu);
		tintMenuIcon(this, menu.findItem(R.id.subsort), android.R.color.white);
		// Kept so other methods can reach menu item 1; until this runs, menu is null.
		this.menu = menu;
		return true;
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// 16908332 is android.R.id.home
		if (itemId != 16908332) {
			if (itemId != R.id.subcheck) {
				if (itemId != R.id.subsort) {
					return super.onOptionsItemSelected(item);
				}

				this.showSortDialog();
				return true;
			}

			boolean selectAll = true;
			item.setChecked(checked);
			if (this.menu.getItem(1).isChecked()) {
				item.setChecked(false);
				checked = false;
				item.setIcon(this.getResources().getDrawable(R.drawable.uncheck));
				selectAll = false;
			} else {
				item.setChecked(true);
				checked = true;
				item.setIcon(this.getResources().getDrawable(R.drawable.check_menu));
			}
			// Rebuilding the adapter with selectAll is how the whole list becomes selected or
			// cleared at once.
			this.loadVideos(selectAll);
			if (!selectAll) {
				instance.disableLockButton();
			} else {
				instance.enableLockButton();
			}

			return true;
		} else {
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
	}

	protected void onPause() {
		super.onPause();
	}


	/**
	 * Runs the lock in the background: one loop pass per selected file that still exists, driven
	 * by the activity's progress field, which the UI-thread callbacks read for display.
	 */
	public class CopyVideosTask extends AsyncTask<Void, Integer, Void> {
		File destFile;
		StringBuilder randomName;
		File sourceFile;
		LayoutInflater inflater;
		SQLiteDatabase db;
		View progressView;
		int unusedCount;
		ArrayList<String> cantDeletePaths;
		File folder;
		String folderGroup;
		boolean[] selected;
		int count;

		/**
		 * Opens the vault database for the whole run; onPostExecute or one of its dialog buttons
		 * closes it, and the hidden vault directory is created if it is missing.
		 */
		public CopyVideosTask(boolean[] selectedFlags) {
			this.db = VaultFileHelper.openDatabaseOrRestart(subvideo.this, subvideo.this.getApplicationContext());
			this.unusedCount = 0;
			this.cantDeletePaths = new ArrayList();
			this.folderGroup = "";
			this.count = 0;
			this.selected = selectedFlags;
			this.folder = new File(VaultFileHelper.defaultHiddenDir);
			if (!this.folder.exists()) {
				this.folder.mkdirs();
			}

		}

		/**
		 * Counts only the selected files that still exist, so a file deleted since it was listed
		 * neither stalls the loop nor appears in the total.
		 */
		protected Void doInBackground(Void... args) {
			// indices of the selected files that still exist on disk
			ArrayList selectedAndExists = new ArrayList();
			int index = 0;

			int existingCount;
			for (existingCount = 0; index < this.selected.length; ++index) {
				boolean currentSelected = this.selected[index];
				if (currentSelected && (new File(subvideo.this.paths.get(index))).exists()) {
					++existingCount;
					selectedAndExists.add(index);
				}
			}

			// Sets the progress maximum before any file is moved, so the percentage shown in
			// onProgressUpdate uses the final count.
			subvideo.this.lockedCount = existingCount;
			subvideo.this.progressDialog.setMax(existingCount);
			((ProgressBar) this.progressView.findViewById(R.id.progressBar3)).setMax(existingCount);
			// The loop starts at the current value of progress and stops once it reaches the
			// existing-file count; on a fresh activity progress begins at 0.
			do {
				int current = subvideo.this.progress;
				if (current >= existingCount) {
					return null;
				}
				try {
					if (this.selected[(int) ((Integer) selectedAndExists.get(current))]) {
						this.sourceFile = new File((String) subvideo.this.paths.get((Integer) selectedAndExists.get(subvideo.this.progress)));
						// The vault name is seconds since the epoch, a dash, and eight random
						// digits from 1 to 9, such as 1234567890-52819374, followed by the
						// extension that FileExtensions derives from the source.
						String timestamp = String.valueOf((new Date()).getTime() / (long) 1000);
						char[] map = "123456789".toCharArray();
						this.randomName = new StringBuilder();
						Random rnd = new Random();

						for (int n = 0; n < 8; ++n) {
							char digit = map[rnd.nextInt(map.length)];
							this.randomName.append(digit);
						}

						FileExtensions fileExtensions = new FileExtensions();
						this.destFile = new File(VaultFileHelper.getStorageDirPath() + "/" + timestamp + "-" + this.randomName + fileExtensions.getVideoExtension(this.sourceFile));
						String fileExtension = "";

						try {
							// The extension is taken from the URL-encoded path and reused for both
							// the filetype and the "video/" MIME type.
							fileExtension = FileExtensions.getExtension(URLEncoder.encode(this.sourceFile.getPath(), "utf-8"));
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}

						SharedPreferences prefs = (new ConfigureApp()).getInstance().getSharedPreferences("CARD", 0);

						boolean canPermit = ((new ConfigureApp()).hasAllFilesAccess());
						// When ConfigureApp reports all-files access the file is simply moved, and
						// an error from the move skips the file through the catch below.
						if (canPermit) {
							FileOps.moveFile(this.sourceFile, this.destFile);
						} else if (!prefs.getString("path", "").equals("")) {

							// With a stored card path the file goes through
							// VaultFileHelper.decryptAndMove, and finalizeFile runs on the source
							// when it cannot be written to.
							VaultFileHelper.decryptAndMove(subvideo.this.getApplicationContext(), this.sourceFile.getPath(), this.destFile.getPath(), "video/" + fileExtension);

							try {
								if (!this.sourceFile.canWrite()) {
									VaultFileHelper.finalizeFile(subvideo.this.getApplicationContext(), this.sourceFile.getPath());
								}
							} catch (Exception finalizeError) {
							}
						} else if (this.sourceFile.canWrite()) {
							// Any existing file at the destination is deleted first; if the move
							// then fails, the file is copied instead and the source is handled by
							// the "SD" permission rule.
							this.destFile.delete();

							try {
								FileOps.moveFile(this.sourceFile, this.destFile);
							} catch (Exception moveError) {
								this.destFile.createNewFile();
								FileOps.copyFile(this.sourceFile, this.destFile);


								// Without the saved "SD" permission the source is only recorded so
								// the user can delete it by hand; with it, finalizeFile runs on
								// the source.
								boolean cantdelPermit = (subvideo.this.getSharedPreferences("SD", 0).getBoolean("permission", false));

								if (!cantdelPermit) {
									this.cantDeletePaths.add(this.sourceFile.getPath());
								} else {
									VaultFileHelper.finalizeFile(subvideo.this.getApplicationContext(), this.sourceFile.getPath());
								}
							}
						} else {
							// A source that cannot be written to is copied rather than moved, and
							// the same "SD" permission rule decides what happens to it.
							FileOps.copyFile(this.sourceFile, this.destFile);

							boolean cantdelPermit = (subvideo.this.getSharedPreferences("SD", 0).getBoolean("permission", false));
							if (!cantdelPermit) {
								this.cantDeletePaths.add(this.sourceFile.getPath());
							} else {
								VaultFileHelper.finalizeFile(subvideo.this.getApplicationContext(), this.sourceFile.getPath());
							}
						}

						// Both the old and the new path are scanned so the media store reflects
						// the file leaving its old location and arriving in the vault.
						MediaScannerConnection.scanFile(subvideo.this.getApplicationContext(), new String[]{this.sourceFile.toString()}, null, null);
						MediaScannerConnection.scanFile(subvideo.this.getApplicationContext(), new String[]{this.destFile.toString()}, null, null);

						Calendar insertContentvideo = Calendar.getInstance();
						SharedPreferences.Editor editor = subvideo.this.prefs.edit();
						this.folderGroup = subvideo.this.prefs.getString(VaultFileHelper.columnFolderName, "");
						// The count is read fresh from prefs on each pass and written back after a
						// successful insert; for example, a stored 4 becomes 5 in both the folder
						// row and prefs.
						this.count = subvideo.this.prefs.getInt("itemcount", 0);
						++this.count;
						// Only a destination that exists on disk gets a files-table row and a
						// count update; a failed move or copy still advances progress.
						if (this.destFile.exists()) {
							ContentValues values = new ContentValues();
							values.put("name", this.sourceFile.getName());
							values.put("encryptname", timestamp + "-" + this.randomName);
							values.put("path", this.sourceFile.getPath());
							values.put("encryptpath", this.destFile.getPath());
							values.put("filetype", fileExtension);
							values.put("mimetype", "video/" + fileExtension);
							values.put("foldergroup", this.folderGroup);
							values.put("size", this.destFile.length() + "");
							values.put("movedate", insertContentvideo.getTimeInMillis() + "");
							values.put("recycle", "0");
							values.put("deleteddate", System.currentTimeMillis() + "");
							values.put("lastposition", "0");
							values.put("ISDIN", "1");
							this.db.insert(VaultFileHelper.getFilesTable(), null, values);
							String[] Args = new String[]{this.folderGroup};
							Cursor folderValues = this.db.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername= ? and options='1'", Args);
							ContentValues ccc = new ContentValues();
							// When exactly one row matches the folder with options='1', the new
							// video also becomes that folder's thumbnail.
							if (folderValues.getCount() == 1) {
								ccc.put(VaultFileHelper.columnThumbPath, this.destFile.getPath());
								ccc.put(VaultFileHelper.columnThumbType, "video");
							}

							folderValues.close();
							ccc.put(VaultFileHelper.columnFileCount, "" + this.count);
							this.db.update(VaultFileHelper.getFakePingTable(), ccc, VaultFileHelper.columnFolderName + " = ?", new String[]{this.folderGroup});
							editor.putInt("itemcount", this.count);
							editor.commit();
						} else {
							--subvideo.this.lockedCount;
						}

						// progress is advanced before publishing, so the callback shows the number
						// of files done, and the index moves on to the next file.
						++subvideo.this.progress;
						this.publishProgress(new Integer[]{subvideo.this.progress});
						(new MediaIndexer()).index("video/" + fileExtension, this.destFile.getPath(), subvideo.this.getApplicationContext(), this.db);

						try {
							Thread.sleep(100L);
						} catch (InterruptedException interrupted) {
							interrupted.printStackTrace();
						}
					}
				} catch (Exception ex) {
					// Any exception still advances progress, so one bad file is skipped and the
					// loop can still reach its end.
					--subvideo.this.lockedCount;
					++subvideo.this.progress;
					publishProgress(new Integer[]{subvideo.this.progress});

					try {
						Thread.sleep((long) 100);
					} catch (InterruptedException interrupted) {
						interrupted.printStackTrace();
					}
				}
			} while (true);
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				// Closes the progress dialog and the activity in video.currentActivity; both are
				// wrapped so that failures do not stop the result dialogs below.
				if ((subvideo.this.progressDialog != null) || (subvideo.this.progressDialog.isShowing())) {
					try {
						subvideo.this.progressDialog.dismiss();
					} catch (Exception localException1) {

					}
					video.currentActivity.finish();
				}
			} catch (Exception localException) {
				//ignore
			}
			// Sources that could not be removed are listed, numbered and in HTML, in a collapsible
			// view the user can open with the show button.
			if (this.cantDeletePaths.size() > 0) {
				AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(subvideo.this);
				LayoutInflater messageView = subvideo.this.getLayoutInflater();
				View messageText = messageView.inflate(R.layout.cant_delete, null);
				errorDialogBuilder.setView(messageText);
				errorDialogBuilder.setCancelable(true);
				TextView messageTitle = (TextView) messageText.findViewById(R.id.messageid);
				TextView info = (TextView) messageText.findViewById(R.id.fileinfo);
				Button showbtn = (Button) messageText.findViewById(R.id.showbutton);
				info.setVisibility(View.GONE);
				showbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (info.getVisibility() == View.GONE) {
							info.setVisibility(View.VISIBLE);
						} else {
							info.setVisibility(View.GONE);
						}
					}
				});

				TextView title = new TextView(subvideo.this);
				title.setText(subvideo.this.getString(R.string.deletemanually));
				title.setTextSize(20);
				title.setPadding(30, 30, 30, 30);
				title.setBackgroundColor(Theme.getActionBarColor(subvideo.this.getApplicationContext()));
				title.setTextColor(ContextCompat.getColor(subvideo.this.getApplicationContext(), R.color.whitecolor));
				errorDialogBuilder.setCustomTitle(title);
				String errorText = subvideo.this.getString(R.string.m) + "<font color=#FF0000><strong>" + subvideo.this.getString(R.string.delema) + "<br/></strong></font>";
				String message = "";
				int i;
				for (i = 0; i < this.cantDeletePaths.size(); ++i) {
					message = message + (i + 1) + ". " + (String) this.cantDeletePaths.get(i) + "<br/>";
				}
				messageTitle.setText(VaultFileHelper.fromHtml(errorText));
				info.setText(VaultFileHelper.fromHtml(message));
				errorDialogBuilder.setCancelable(false);
				errorDialogBuilder.setPositiveButton(subvideo.this.getString(R.string.got_it), null);
				errorDialogBuilder.setNegativeButton(subvideo.this.getString(R.string.HELPP), null);
				errorDialogBuilder.setNeutralButton(subvideo.this.getString(R.string.fix), null);
				final AlertDialog errorDialog = errorDialogBuilder.create();
				try {
					errorDialog.show();
				} catch (Exception ex) {
				}
				// Buttons are looked up after show(); -1 is DialogInterface.BUTTON_POSITIVE and -2
				// is BUTTON_NEGATIVE, and each one closes the database before it leaves the
				// screen.
				i = Theme.getActionBarColor(subvideo.this);
				Button positiveButton = errorDialog.getButton(-1);
				positiveButton.setTextColor(i);
				Button helpButton = errorDialog.getButton(-2);
				helpButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							errorDialog.dismiss();
						} catch (Exception ex) {
						}
						subvideo.this.finish();
						db.close();
						(new ConfigureApp()).keepAlive = false;
						// This button opens the help page built from androidApiBase and helpPath
						// in an external viewer and closes this screen.
						String url = VaultFileHelper.androidApiBase + VaultFileHelper.helpPath;
						Intent i = null;
						try {
							i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							subvideo.this.startActivity(i);
						} catch (Exception e) {
						}
						try {
							video.currentActivity.finish();
						} catch (Exception localException1) {
							//ignore
						}
					}
				});


				Button gotItButton = errorDialog.getButton(-1);
				gotItButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							errorDialog.dismiss();
						} catch (Exception ex) {
						}
						db.close();
						(new ConfigureApp()).keepAlive = false;
						// This button shows the usual success dialog once the list has been
						// acknowledged.
						subvideo.this.showSuccessDialog();
					}
				});
				Button fixButton = errorDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
				fixButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							errorDialog.dismiss();
						} catch (Exception ex) {
						}
						db.close();
						(new ConfigureApp()).keepAlive = false;
						// This button opens the gallery for the target folder, closes both picker
						// screens, and then starts the SD card tutorial on top.
						Intent i = new Intent(subvideo.this.getApplicationContext(), SubGallery_new.class);
						i.putExtra("title", subvideo.this.prefs.getString(VaultFileHelper.columnFolderName, ""));
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						subvideo.this.startActivity(i);
						try {
							video.currentActivity.finish();
						} catch (Exception localException2) {
						}
						subvideo.this.finish();
						Intent tutorialIntent = new Intent(subvideo.this.getApplicationContext(), SdCard_Tutorial.class);
						subvideo.this.startActivity(tutorialIntent);
					}
				});

			} else {
				// When every source was removed, the database is closed here and the success
				// dialog is shown.
				db.close();
				subvideo.this.showSuccessDialog();
			}
		}

		/**
		 * Runs on the UI thread before any file is handled: shows the shared progress dialog with
		 * the custom pdialog_view layout and sets the ConfigureApp flag that showSuccessDialog
		 * later clears.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			subvideo.this.progressDialog.show();
			this.inflater = subvideo.this.getLayoutInflater();
			this.progressView = this.inflater.inflate(R.layout.pdialog_view, null);
			((TextView) this.progressView.findViewById(R.id.textView66)).setText(subvideo.this.getString(R.string.defaultstring));
			subvideo.this.progressDialog.setContentView(this.progressView);
			Toolbar progressToolbar = (Toolbar) this.progressView.findViewById(R.id.toolbar);
			progressToolbar.setTitle(subvideo.this.getString(R.string.loc_vid));
			progressToolbar.setTitleTextColor(ContextCompat.getColor(subvideo.this.getApplicationContext(), R.color.whitecolor));
			progressToolbar.setBackgroundColor(Theme.getActionBarColor(subvideo.this.getApplicationContext()));
			(new ConfigureApp()).keepAlive = true;
		}

		/**
		 * Shows the name of the file just handled, the percentage, and a done/total count; for
		 * example, progress 3 of 8 gives 37.5, rounded to 38%, and "3/8".
		 */
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			ProgressBar progressBar = (ProgressBar) this.progressView.findViewById(R.id.progressBar3);
			progressBar.setProgress(subvideo.this.progress);
			((TextView) this.progressView.findViewById(R.id.textView66)).setText(this.sourceFile.getName());
			((TextView) this.progressView.findViewById(R.id.textView67)).setText(Math.round(Double.valueOf(Double.valueOf((double) subvideo.this.progress) / (double) progressBar.getMax() * 100.0D)) + "%");
			((TextView) this.progressView.findViewById(R.id.textView68)).setText(subvideo.this.progress + "/" + progressBar.getMax());
		}
	}




}
