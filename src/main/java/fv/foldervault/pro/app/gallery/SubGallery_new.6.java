package fv.foldervault.pro.app.gallery;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.theming.Theme;
import fv.foldervault.pro.util.AutofitRecyclerView;

import java.io.File;
import java.util.ArrayList;

import listeners.ClickHandler;
import messages.ToastHelper;
import app.vaultio.VaultFileHelper;

public class SubGallery_new extends AppCompatActivity implements View.OnClickListener, ClickHandler, SensorEventListener {
	public static String lastTitle = "";
	public static String sdCardPath;
	AlertDialog alertDialog;
	AutofitRecyclerView recyclerView;
	private boolean hasFiles;
	public ProgressDialog progressDialog;
	ArrayList<String> encryptNames = new ArrayList<String>();

	public void unlockselected(View v) {
		SubGallery_new.lastTitle = "yes";

		ConfigureApp appConfig = (ConfigureApp) getApplicationContext();
		final boolean[] selected = appConfig.getFlags();
		if (selected != null && selected.length != 0) {


			new AsyncTask<Void, Void, Void>() {
				ProgressDialog progressDialog;
				boolean[] selected;
				ConfigureApp appConfig = (ConfigureApp) getApplicationContext();
				// total sizes of the selected files, split by VaultFileHelper.isInVaultPath of their source path
				long vaultBytes = 0;
				long otherBytes = 0;
				String parentfolderpath = "";

				private void unlockTo(AlertDialog dialog, RadioButton internalbtn, long otherSize, RadioButton sdbtn, long vaultSize, DialogInterface dialogInterface, int which) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
					}

					TextView info = new TextView(SubGallery_new.this);
					info.setText(getString(R.string.unlocking));
					info.setTextSize(20);
					info.setPadding(30, 30, 30, 30);
					info.setBackgroundColor(Theme.getActionBarColor(SubGallery_new.this.getApplicationContext()));
					info.setTextColor(Color.parseColor("#ffffff"));
					if (internalbtn.isChecked()) {


						SubGallery_new.this.progressDialog.setCustomTitle(info);
						SubGallery_new.this.progressDialog.setMessage(getString(R.string.un_ini));

						if (hasFiles && new File(Environment.getExternalStorageDirectory().getPath()).equals(new File(sdCardPath))) {
							new FileMoveTask(getApplicationContext(), 0, "").execute();
						} else if ((new File(Environment.getExternalStorageDirectory().getPath())).getUsableSpace() > otherSize) {
							new FileMoveTask(getApplicationContext(), 0, "").execute();
						} else {

							new ToastHelper().show(getString(R.string.dev_mem_not_enough), getApplicationContext());

						}
					} else if (sdbtn.isChecked()) {


						if ((new File(sdCardPath)).getUsableSpace() > otherSize) {
							new FileMoveTask(getApplicationContext(), 1, "SD").execute();
						} else {


							new ToastHelper().show(getString(R.string.sdcard_mem_not_enough), getApplicationContext());
						}
					} else if (!hasFiles) {
						File sizefile = new File(Environment.getExternalStorageDirectory().getPath());

						if (sizefile.getUsableSpace() > vaultSize) {
							new FileMoveTask(getApplicationContext(), 1, "").execute();
						} else {
							new ToastHelper().show(getString(R.string.dev_mem_not_enough), getApplicationContext());

						}
					} else {
						if ((new File(sdCardPath)).getUsableSpace() > otherSize && (new File(Environment.getExternalStorageDirectory().getPath())).getUsableSpace() > vaultSize) {
							new FileMoveTask(getApplicationContext(), 1, "").execute();
						} else {
							new ToastHelper().show(getString(R.string.sdcard_mem_not_enough) + "\n" + getString(R.string.dev_mem_not_enough), getApplicationContext());

						}
					}
				}


				@Override

				protected Void doInBackground(Void... params) {

					SubGallery_new.this.getSharedPreferences("Sort", 0).edit().putInt("unlockpos", 0);
					selected = appConfig.getFlags();
					File temp1;
					File temp2;
					ArrayList<String> paths = new ArrayList<>();
					Cursor myCursor;
					SQLiteDatabase myDataBase = VaultFileHelper.openDatabaseOrRestart(SubGallery_new.this, getApplicationContext());
					for (int k = 0; k < selected.length; k++) {

						if (selected[k]) {
							myCursor = myDataBase.rawQuery("SELECT * FROM " + VaultFileHelper.getFilesTable() + " where encryptname = ? and foldergroup= ?", new String[]{encryptNames.get(k), getIntent().getExtras().getString("title")});

							while (myCursor.moveToNext()) {
								temp1 = new File(myCursor.getString(3));
								temp2 = new File(myCursor.getString(4));
								if (!paths.contains(temp1.getParent())) {
									paths.add(temp1.getParent());

									parentfolderpath += temp1.getParent() + "\n";

								}
								if (VaultFileHelper.isInVaultPath(temp1.getPath()))

									vaultBytes += temp2.length();
								else
									otherBytes += temp2.length();
							}
							myCursor.close();
						}
					}

					myDataBase.close();
					return null;

				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);


					try {
						progressDialog.dismiss();
						final AlertDialog.Builder dialog = new AlertDialog.Builder(SubGallery_new.this);

						LayoutInflater inflater = SubGallery_new.this.getLayoutInflater();
						final View view = inflater.inflate(R.layout.unlock_dialog, null);
						dialog.setView(view);

						dialog.setCancelable(true);

						TextView info = new TextView(SubGallery_new.this);
						info.setTextSize(20);

						info.setText(getString(R.string.unhide_to));
						info.setPadding(25, 20, 40, 20);
						info.setBackgroundColor(Theme.getActionBarColor(SubGallery_new.this));
						info.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
						dialog.setCustomTitle(info);

						final TextView internal = (TextView) view.findViewById(R.id.textView4);
						final TextView folder = (TextView) view.findViewById(R.id.textView6);
						final RadioButton internalbtn = (RadioButton) view.findViewById(R.id.radioButton);
						final RadioButton folderbtn = (RadioButton) view.findViewById(R.id.radioButton2);
						final RadioButton sdbtn = (RadioButton) view.findViewById(R.id.sdradio);
						final RelativeLayout internallayout = (RelativeLayout) view.findViewById(R.id.linearLayout);
						final RelativeLayout folderlayout = (RelativeLayout) view.findViewById(R.id.linearLayout2);
						final TextView sdpath = (TextView) view.findViewById(R.id.sdpath);
						final LinearLayout sdLayout = (LinearLayout) view.findViewById(R.id.sdhead);

						if (hasFiles) {
							sdLayout.setVisibility(View.VISIBLE);
							sdpath.setText(sdCardPath + "/DCIM/UNHIDE");
						} else sdLayout.setVisibility(View.GONE);


						internalbtn.setChecked(true);
						internal.setText(VaultFileHelper.unhideDirPath);
						folder.setText(this.parentfolderpath);


						internal.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (internalbtn.isChecked()) {
									internalbtn.setChecked(true);
									sdbtn.setChecked(false);
									folderbtn.setChecked(false);
								} else {
									folderbtn.setChecked(false);
									internalbtn.setChecked(true);
									sdbtn.setChecked(false);

								}
							}
						});
						folder.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (folderbtn.isChecked()) {
									folderbtn.setChecked(true);
									internalbtn.setChecked(false);
									sdbtn.setChecked(false);
								} else {
									folderbtn.setChecked(true);
									internalbtn.setChecked(false);
									sdbtn.setChecked(false);
								}
							}
						});

						internallayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (internalbtn.isChecked()) {
									internalbtn.setChecked(true);
									folderbtn.setChecked(false);
									sdbtn.setChecked(false);
								} else {
									folderbtn.setChecked(false);
									internalbtn.setChecked(true);
									sdbtn.setChecked(false);
								}
							}
						});
						folderlayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								if (folderbtn.isChecked()) {
									folderbtn.setChecked(true);
									internalbtn.setChecked(false);
									sdbtn.setChecked(false);
								} else {
									folderbtn.setChecked(true);
									internalbtn.setChecked(false);
									sdbtn.setChecked(false);
								}
							}
						});

						internalbtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (internalbtn.isChecked()) {
									internalbtn.setChecked(true);
									folderbtn.setChecked(false);
									sdbtn.setChecked(false);

								}
								if (!internalbtn.isChecked()) {
									folderbtn.setChecked(true);
									internalbtn.setChecked(false);
									sdbtn.setChecked(false);
								}
							}
						});
						folderbtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (folderbtn.isChecked()) {
									folderbtn.setChecked(true);
									internalbtn.setChecked(false);
									sdbtn.setChecked(false);

								}
								if (!folderbtn.isChecked()) {
									internalbtn.setChecked(true);
									folderbtn.setChecked(false);
									sdbtn.setChecked(false);
								}

							}
						});


						sdbtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								internalbtn.setChecked(false);
								folderbtn.setChecked(false);

							}
						});
						sdpath.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								internalbtn.setChecked(false);
								folderbtn.setChecked(false);
								sdbtn.setChecked(true);

							}
						});

						final AlertDialog dialog2 = dialog.create();
						dialog2.getWindow().setLayout(-1, -1);
						dialog2.getWindow().setGravity(17);
						dialog2.setCanceledOnTouchOutside(true);
						dialog.setNegativeButton(SubGallery_new.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									dialog2.dismiss();
								} catch (Exception e) {

								}
							}
						});


						dialog.setPositiveButton(SubGallery_new.this.getString(R.string.unhide), (dialog1, which) -> unlockTo(dialog2, internalbtn, otherBytes, sdbtn, vaultBytes, dialog1, which));
						boolean noflag = true;
						for (boolean b : selected) {
							if (b) {
								noflag = false;
								break;
							}
						}
						if (!noflag) {
							dialog.show();
						} else {

							new ToastHelper().show("" + getString(R.string.no_file_sel_to_un), SubGallery_new.this);
						}
					} catch (Exception e) {
					}
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					progressDialog = new ProgressDialog(SubGallery_new.this);
					progressDialog.setCancelable(false);
					progressDialog.setMessage("" + getString(R.string.please_wait));
					progressDialog.show();
				}


			}.execute();

		} else {
			Toast.makeText(getApplicationContext(), "No files selected!", Toast.LENGTH_SHORT).show();
		}

	}

	public void shareFiles(Context context, String subject, String text, ArrayList<Uri> imageUrisoriginal) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND_MULTIPLE);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUrisoriginal);
			intent.setType("*/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
		} catch (Exception e) {
		}
	}
}
