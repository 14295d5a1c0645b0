package fv.foldervault.pro.app.gallery;

import app.gallery.GalleryAdapter;
import app.gallery.SubGalleryAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.f_2;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.settings.FeatureGate;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.features.googleSync;
import fv.foldervault.pro.app.theming.Theme;
import fv.foldervault.pro.util.AutofitRecyclerView;
import java.util.ArrayList;
import java.util.List;
import listeners.ClickHandler;
import messages.ToastHelper;
import app.vault.util.NetworkChecker;
import app.vaultio.VaultFileHelper;

public class SubGallery_new extends AppCompatActivity implements View.OnClickListener, ClickHandler, SensorEventListener {
	Menu optionsMenu;
	private String[] pathArray;
	ArrayList<String> encryptNames = new ArrayList<>();
	SharedPreferences prefs;
	ArrayList<String> fileNameList = new ArrayList<>();
	ArrayList<String> fileDates = new ArrayList<>();
	private int columnWidthDp, selectedIndex;
	public static Context appContext;
	public static String folderName = "";
	int actionMode = 2;
	int defaultSpan = 12;
	public static ArrayList<String> filePaths3 = new ArrayList<>(), selectedNames = new ArrayList<>(), dates = new ArrayList<>();
	public static ArrayList<Integer> idList = new ArrayList<>();
	public static int selectionMode = 0;
	public static int lastPosition = 0;
	public boolean cameraPending;
	public boolean accessGranted;
	private boolean refreshPending;
	androidx.appcompat.app.AlertDialog dialog;
	String folderGroup;
	AutofitRecyclerView recyclerView;
	FrameLayout contentFrame;
	FloatingActionButton fab;
	LinearLayout emptyView;
	public ProgressDialog progressDialog;
	public FolderMoveTask moveTask;
	private f_2 itemDecoration;
	@Override
	public void onStartDrag(RecyclerView.b0_2 viewHolder) {
		itemDecoration.H(viewHolder);
	}
	public void openFileChooser(List<ResolveInfo> resInfo, Intent galleryintent, androidx.appcompat.app.AlertDialog AlertDialog, String selectedAppPackageName, String selectedAppName) {
		// Intent to pick files
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("file/*");
		intent.setPackage(selectedAppPackageName);
		try {
			startActivityForResult(intent, 0);
		} catch (Exception e) {
			new ToastHelper().show(getString(R.string.unable_to_open), SubGallery_new.this);
		}
	}	public String getFilePathFromUri(Context context, Uri uri) {
		Cursor cursor = null;
		try {
			String[] projection = {MediaStore.Images.Media.DATA};
			cursor = context.getContentResolver().query(uri, projection, null, null, null);
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(columnIndex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	public void gotocloud(View view) {
		ConfigureApp configureApp = (ConfigureApp) getApplicationContext();
		boolean[] selectedFiles = configureApp.getFlags();
		int selectedCount = 0;
		for (boolean selected : selectedFiles) {
			if (selected) {
				selectedCount++;
			}
		}
		if (selectedCount == 0) {
			Toast.makeText(getApplicationContext(), "No files selected!", Toast.LENGTH_SHORT).show();
		} else {
			String dummy_status;
			SharedPreferences sharedPreference2 = getSharedPreferences("lastmode", Context.MODE_PRIVATE);
			dummy_status = sharedPreference2.getString("lastmode", "");
			if (dummy_status.equals("dub")) {
				return;
			}
			NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
			boolean isNetworkAvailable = networkChecker.isNetworkConnected();
			if (isNetworkAvailable) {
				androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(appContext);
				builder.setTitle(getString(R.string.cloud_backup_title) + "");

				CharSequence[] items = {
					getString(R.string.skip_upload),
					getString(R.string.add_to_queue),
					getString(R.string.upload_now),
					getString(R.string.del_from_cloud)
				};

				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ConfigureApp configureApp = (ConfigureApp) getApplicationContext();
						boolean[] selectedFlags = configureApp.getFlags();
						SQLiteDatabase currentUserDatabase = VaultFileHelper.openDatabaseOrRestart(SubGallery_new.this, getApplicationContext());
						ArrayList<String> filePaths = new ArrayList<>();
                        ArrayList<String> fileDatalist=new ArrayList<>();
                        ArrayList<String> mimetypes = new ArrayList<>();
                        ArrayList<String> fileNameList = new ArrayList<>();
                        switch (which) {
							case 0: // Skip upload
								ConfigureApp config = (ConfigureApp) getApplicationContext();
								boolean[] flags = config.getFlags();
								for (boolean flag : flags) {
								}
								for (int i = 0; i < flags.length; i++) {
									if (flags[i]) {
										ContentValues values = new ContentValues();
										values.put("ISDIN", 5);
										currentUserDatabase.update(VaultFileHelper.getFilesTable(), values, "encryptname = ? and ISDIN ='1'  and foldergroup= ? ",
												new String[]{encryptNames.get(i), getIntent().getExtras().getString("title")});
										values.clear();
									}
								}
								currentUserDatabase.close();
								onBackPressed();
								break;
							case 1: // Add to upload queue
								boolean[] selection2 = configureApp.getFlags();
								for (boolean b : selection2) {
								}
								for (int i = 0; i < selection2.length; i++) {
									if (selection2[i]) {
										ContentValues values = new ContentValues();
										values.put("ISDIN", 1);
										currentUserDatabase.update(VaultFileHelper.getFilesTable(), values, "encryptname = ? and ISDIN ='5' and foldergroup=? ",
												new String[]{encryptNames.get(i), getIntent().getExtras().getString("title")});
										values.clear();
									}

								}

								currentUserDatabase.close();
								onBackPressed();
								break;
							case 2: // Upload now
								boolean[] selection = configureApp.getFlags();
								for (boolean b : selection) {
								}
								long totalsize = 0;
								for (int i = 0; i < selection.length; i++) {
									if (selection[i]) {
										Cursor c = currentUserDatabase.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where encryptname=? and foldergroup= ?", new String[]{encryptNames.get(i), getIntent().getExtras().getString("title")});
										while (c.moveToNext()) {
											filePaths.add(c.getString(4));
                                            fileDatalist.add(c.getString(7));
                                            if (c.getString(6) == null || c.getString(6).equals("null")) {
												mimetypes.add("application/octet-stream");
											} else {
												mimetypes.add(c.getString(6));
											}
                                            fileNameList.add(c.getString(1));
                                            totalsize += c.getLong(8);
                                        }
										c.close();
									}
								}
								final AlertDialog.Builder alert = new AlertDialog.Builder(SubGallery_new.this);
								AlertDialog alertDialog = alert.create();
								alertDialog.setTitle(getString(R.string.sync));
								alertDialog.setMessage(getString(R.string.sync_files));
								alertDialog.setCancelable(true);
								final long totalsize1 = totalsize;
								alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.sync), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										SharedPreferences sharedPreference3 = getSharedPreferences("lastsynctime", Context.MODE_PRIVATE);
										long d = sharedPreference3.getLong("lastsync", 0);
										Long diff = System.currentTimeMillis() - d;
										if (diff < 0) {
											new ToastHelper().show(getString(R.string.defaultstring) + "", getApplicationContext());
										} else {
                                            Intent cloudIntent = new Intent(getApplicationContext(), googleSync.class)
                                                    .putExtra("mode", "1")
                                                    .putStringArrayListExtra("filepath", filePaths)
                                                    .putStringArrayListExtra("filemimetype", mimetypes)
                                                    .putStringArrayListExtra("folders", fileDatalist)
                                                    .putExtra("filesize", totalsize1)
                                                    .putStringArrayListExtra("filenames", fileNameList);
                                            startActivity(cloudIntent);
                                        }
									}
								});
								alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										onBackPressed();
									}
								});
								alertDialog.show();
								currentUserDatabase.close();

								break;
							case 3: // Delete from cloud
								final boolean[] selection3 = configureApp.getFlags();
								final AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(SubGallery_new.this);
								AlertDialog alertDialog3 = alertDialog2.create();
								alertDialog3.setTitle(getString(R.string.vinfo));
								alertDialog3.setMessage(getString(R.string.delete_files_from_cloud));
								alertDialog3.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								alertDialog3.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.action_delete), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										for (boolean b : selection3) {
										}
										for (int i = 0; i < selection3.length; i++) {
											if (selection3[i]) {
												Cursor c = currentUserDatabase.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where encryptname=? and foldergroup= ?", new String[]{encryptNames.get(i), getIntent().getExtras().getString("title")});
												while (c.moveToNext()) {
													filePaths.add(c.getString(4));
                                                    fileDatalist.add(c.getString(7));
                                                    if (c.getString(6) == null || c.getString(6).equals("null")) {
														mimetypes.add("application/octet-stream");
													} else {
														mimetypes.add(c.getString(6));
													}
                                                    fileNameList.add(c.getString(1));
                                                }
												c.close();
											}
										}

										deleteFromDrive(filePaths, mimetypes, fileNameList, getIntent().getExtras().getString("title"));
										currentUserDatabase.close();
									}
								});

								alertDialog3.show();
								break;
						}

					}

				});
				androidx.appcompat.app.AlertDialog alert = builder.create();
				alert.show();
			} else {
				new ToastHelper().show("" + getString(R.string.no_net), SubGallery_new.this);
			}

		}
	}	public void loadGalleryItems() {
		SQLiteDatabase currentUserDatabase = VaultFileHelper.openDatabaseOrRestart(SubGallery_new.this, getApplicationContext());
		SharedPreferences preferences = getSharedPreferences("CustomSort", Context.MODE_PRIVATE);
		Cursor c;
		if (preferences.getInt("pos", 5) == 0) {
			c = currentUserDatabase.rawQuery("SELECT * FROM " + VaultFileHelper.getFilesTable() + " WHERE foldergroup = ?"
					+ " and recycle= 0 " + "ORDER BY name COLLATE NOCASE ASC ",
					new String[]{getIntent().getExtras().getString("title")});
		} else if (preferences.getInt("pos", 5) == 1) {
			c = currentUserDatabase.rawQuery("SELECT * FROM " + VaultFileHelper.getFilesTable()
							+ " WHERE foldergroup = ?" + " and recycle= 0 "
							+ "ORDER BY name COLLATE NOCASE DESC ",
					new String[]{getIntent().getExtras().getString("title")});
		} else if (preferences.getInt("pos", 5) == 2) {
			c = currentUserDatabase.rawQuery("SELECT * FROM " + VaultFileHelper.getFilesTable() + " WHERE foldergroup = ?"
					+ " and recycle= 0 " + "ORDER BY (size)*1 ASC", new String[]{getIntent().getExtras().getString("title")});
		} else if (preferences.getInt("pos", 5) == 3) {
			c = currentUserDatabase.rawQuery("SELECT * FROM " + VaultFileHelper.getFilesTable() + " WHERE foldergroup = ?"
					+ " and recycle= 0 " + "ORDER BY (size)*1 DESC", new String[]{getIntent().getExtras().getString("title")});
		} else if (preferences.getInt("pos", 5) == 4) {
			c = currentUserDatabase.rawQuery("SELECT * FROM " + VaultFileHelper.getFilesTable() + " WHERE foldergroup = ?"
					+ " and recycle= 0 " + "ORDER BY (movedate)*1 ASC", new String[]{getIntent().getExtras().getString("title")});
		} else if (preferences.getInt("pos", 5) == 5) {
			c = currentUserDatabase.rawQuery("SELECT * FROM " + VaultFileHelper.getFilesTable() + " WHERE foldergroup = ?"
					+ " and recycle= 0 " + "ORDER BY (movedate)*1 DESC", new String[]{getIntent().getExtras().getString("title")});
		} else {
			c = null;
		}
		encryptNames.clear();
		fileNameList.clear();
		filePaths3.clear();
		fileDates.clear();
		dates.clear();
		selectedNames.clear();
		SubGallery_new.idList.clear();
		while (c.moveToNext()) {
			fileNameList.add(c.getString(1));
			encryptNames.add(c.getString(2));
			filePaths3.add(c.getString(4));
			fileDates.add(c.getString(9));
			idList.add(c.getInt(13));
			try {
				if (c.getString(6) != null && !c.getString(6).isEmpty()) {
					dates.add(c.getString(6));
				} else {
					VaultFileHelper.markMimetypeUnknown(c.getString(4));
					dates.add("null");
				}
			} catch (Exception e) {
			}
			try {
				if (c.getString(5) != null && !c.getString(5).isEmpty()) {
					selectedNames.add(c.getString(5));
				} else {
					VaultFileHelper.markFiletypeUnknown(c.getString(4));
					selectedNames.add("null");
				}
			} catch (Exception e) {
			}

		}
		if (encryptNames.size() == 0) {
			try {
				emptyView.setVisibility(View.VISIBLE);
				contentFrame.setVisibility(View.GONE);

			} catch (Exception e) {
			}
		} else {
			if (getIntent().getBooleanExtra("hide", false)) {
				contentFrame.setVisibility(View.GONE);
			} else {
				contentFrame.setVisibility(View.GONE);
			}
		}
		c.close();
		currentUserDatabase.close();
		if (folderGroup != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					F().z(folderGroup + " (" + encryptNames.size() + ")");
				}
			});
		}
	}
	public void setupRecyclerView() {
		final GridLayoutManager[] layoutManager = new GridLayoutManager[1];
		if (prefs.getString("subgallery_view", "").equals("list")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					layoutManager[0] = new GridLayoutManager(SubGallery_new.this, 1);
					recyclerView.setHasFixedSize(true);
					recyclerView.setLayoutManager(layoutManager[0]);
					recyclerView.setAdapter(new GalleryAdapter(SubGallery_new.this, encryptNames, getIntent().getExtras().getString("title"), false, fileNameList, fileDates, selectedNames, dates, filePaths3, idList));
				}
			});

		} else if (prefs.getString("subgallery_view", "").equals("grid")) {
			final DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
			final int noOfColumns = (int) ((displayMetrics.widthPixels / displayMetrics.density) / columnWidthDp);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					layoutManager[0] = new GridLayoutManager(SubGallery_new.this, noOfColumns);
					recyclerView.setHasFixedSize(true);
					recyclerView.setLayoutManager(layoutManager[0]);
					recyclerView.setAdapter(new SubGalleryAdapter(SubGallery_new.this,encryptNames, getIntent().getExtras().getString("title"), false, filePaths3, selectedNames, dates, idList));
				}
			});

		}
	}
	public void enterSelectionMode(int position, int count) {
		contentFrame.setVisibility(View.VISIBLE);
		fab.setVisibility(View.GONE);
		defaultSpan = 13;
		SubGallery_new.selectionMode = 1;
		actionMode = 1;
		if (prefs.getString("subgallery_view", "").equals("list")) {
			GalleryAdapter.sharedActionBar = F();
		} else {
			SubGalleryAdapter.sharedActionBar = F();
		}
		invalidateOptionsMenu();
	}
	public void moveselected(View view) {
		ConfigureApp configureApp = (ConfigureApp) getApplicationContext();
		boolean[] selectedFiles = configureApp.getFlags();
		if (selectedFiles != null && selectedFiles.length != 0) {
			SQLiteDatabase currentUserDatabase = VaultFileHelper.openDatabaseOrRestart(SubGallery_new.this, getApplicationContext());
			Cursor cursor = currentUserDatabase.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername!= ?" + " and recycle='0'", new String[]{getIntent().getExtras().getString("title")});
			final ArrayList<String> folders = new ArrayList<>();
			while (cursor.moveToNext()) {
				folders.add(cursor.getString(0));
			}
			cursor.close();
			currentUserDatabase.close();
			CharSequence[] options = folders.toArray(new CharSequence[folders.size()]);
			androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(SubGallery_new.this);
			TextView title = new TextView(SubGallery_new.this);
			title.setTextSize(20);
			title.setText(getString(R.string.moveto));
			title.setPadding(25, 20, 40, 20);
			title.setBackgroundColor(Theme.getActionBarColor(SubGallery_new.this));
			title.setTextColor(ContextCompat.c(getApplicationContext(), R.color.whitecolor));
			builder.c(title);
			builder.setSingleChoiceItems(options, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					selectedIndex = i;

				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {

				}
			});
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					TextView title = new TextView(SubGallery_new.this);
					title.setText(getString(R.string.move));
					title.setTextSize(20);
					title.setPadding(30, 30, 30, 30);
					title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
					title.setTextColor(ContextCompat.c(getApplicationContext(), R.color.whitecolor));
					progressDialog.setCustomTitle(title);
					progressDialog.setMessage(getString(R.string.mov_ini));
					moveTask = new FolderMoveTask(getApplicationContext(), options[selectedIndex].toString());
					moveTask.execute();

				}
			});
			Dialog alertDialog = builder.create();
			boolean anySelected = false;
			for (boolean selected : selectedFiles) {
				if (selected) {
					anySelected = true;
					break;
				}
			}
			if (folders.size() == 0) {
				new ToastHelper().show(getString(R.string.cre_new_fol), getApplicationContext());
			} else if (anySelected) {
				alertDialog.show();
			} else {
				new ToastHelper().show(getString(R.string.no_file_sel_to_move), getApplicationContext());
			}
		} else {
			Toast.makeText(getApplicationContext(), "No files selected", Toast.LENGTH_SHORT).show();
		}
	}	public void checkAccessThenOpen(int position) {
		FeatureGate featureGate = new FeatureGate();
		accessGranted = featureGate.isUnlocked();
		if (accessGranted) {
			if (cameraPending) {
				capturePhoto();
			} else {
				startVideoCapture(0);
			}
		} else {
			requestCameraPermission();
		}
	}
}
