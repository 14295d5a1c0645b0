package fv.foldervault.pro.app.gallery;

import app.gallery.GalleryAdapter;
import app.gallery.SubGalleryAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import callbacks.ClickHandler;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.theming.Theme;
import fv.foldervault.pro.util.AutofitRecyclerView;
import java.util.ArrayList;

import helpers.ToastHelper;
import permissions.PermissionCompat;

public class SubGallery_new extends AppCompatActivity implements View.OnClickListener, ClickHandler, SensorEventListener {
	AutofitRecyclerView recyclerView;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 101;
    public ProgressDialog progressDialog;
    
    ArrayList<String> encryptNames = new ArrayList<String>();
    ArrayList<String> fileNameList = new ArrayList<String>();
    ArrayList<String> fileDates = new ArrayList<String>();
    FloatingActionButton fab;
    String folderGroup;
    private int columnWidthDp;
    private float density = 0f;
    
    public boolean cameraPending;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    public static String sdCardPath;
    int defaultSpan = 12;
    int actionMode = 2;
    public static ArrayList<String> filePaths3 = new ArrayList<String>();
    public static ArrayList<String> selectedNames = new ArrayList<String>();
    public static ArrayList<String> dates = new ArrayList<String>();
    public static ArrayList<Integer> idList = new ArrayList<Integer>();
	private SharedPreferences prefs2;
	 int viewMode;
	 public static Context appContext;

    public static int selectionMode = 0;
    public boolean initialized;
    
    FrameLayout contentFrame;
	LinearLayout emptyView;
	public static SubGallery_new instance = null;
	public FileImportTask deleteTask;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        fab.setVisibility(View.VISIBLE);
        switch (item.getItemId()) {

            case android.R.id.closeButton:
                SubGallery_new.this.finish();
                return true;

            case R.id.select:
                System.out.println("Flag--"+selectionMode);
                if(selectionMode == 1)
                {
                    System.out.println("Flag1--"+selectionMode);
                    invalidateOptionsMenu();
                    selectionMode = 2;
                    if (prefs.getString("subgallery_view", "").equals("list")) {
                        GridLayoutManager manager = new GridLayoutManager(this, 1);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(manager);
                        recyclerView.setAdapter(new GalleryAdapter(SubGallery_new.this, encryptNames, getIntent().getExtras().getString("title"),true, getSupportActionBar(), fileNameList, fileDates, selectedNames, dates, filePaths3));
                        try {

                            emptyView = (LinearLayout) findViewById(R.id.linear_gridview_empty);
                            if (encryptNames.size() == 0)
                                emptyView.setVisibility(View.VISIBLE);

                        } catch (Exception ignored) {
                        }
                    } else {
                        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
                        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
                        int columnCount = (int) (dpWidth / columnWidthDp);
                        GridLayoutManager manager = new GridLayoutManager(this, columnCount);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(manager);
                        recyclerView.setAdapter(new SubGalleryAdapter(SubGallery_new.this, encryptNames, getIntent().getExtras().getString("title"), true, getSupportActionBar(), fileNameList, filePaths3, selectedNames, dates, idList));
                        try {
                            emptyView = (LinearLayout) findViewById(R.id.linear_gridview_empty);
                            if (encryptNames.size() == 0)
                                emptyView.setVisibility(View.VISIBLE);

                        } catch (Exception ignored) {
                        }
                    }

                }else if(selectionMode == 2) {
                    System.out.println("Flag2--"+selectionMode);
                    selectionMode = 3;
                    if (prefs.getString("subgallery_view", "").equals("list")) {
                        GridLayoutManager manager = new GridLayoutManager(this, 1);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(manager);
                        recyclerView.setAdapter(new GalleryAdapter(SubGallery_new.this, encryptNames, getIntent().getExtras().getString("title"), false, getSupportActionBar(), fileNameList, fileDates, selectedNames, dates, filePaths3));
                    } else {
                        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
                        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
                        int columnCount = (int) (dpWidth / columnWidthDp);
                        GridLayoutManager manager = new GridLayoutManager(this, columnCount);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(manager);
                        recyclerView.setAdapter(new SubGalleryAdapter(SubGallery_new.this, encryptNames, getIntent().getExtras().getString("title"), false, getSupportActionBar(), fileNameList, filePaths3, selectedNames, dates, idList));
                    }
                    try {
                        emptyView = (LinearLayout) findViewById(R.id.linear_gridview_empty);
                        if (encryptNames.size() == 0)
                            emptyView.setVisibility(View.VISIBLE);

                    } catch (Exception ignored) {
                    }
                    invalidateOptionsMenu();
                }else if(selectionMode == 3){
                    System.out.println("Flag3--"+selectionMode);
                    selectionMode = 2;
                    if (prefs.getString("subgallery_view", "").equals("list")) {
                        GridLayoutManager manager = new GridLayoutManager(this, 1);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(manager);
                        recyclerView.setAdapter(new GalleryAdapter(SubGallery_new.this, encryptNames, getIntent().getExtras().getString("title"), true, getSupportActionBar(), fileNameList, fileDates, selectedNames, dates, filePaths3));
                    } else {
                        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
                        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
                        int columnCount = (int) (dpWidth / columnWidthDp);
                        GridLayoutManager manager = new GridLayoutManager(this, columnCount);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(manager);
                        recyclerView.setAdapter(new SubGalleryAdapter(SubGallery_new.this, encryptNames, getIntent().getExtras().getString("title"), true, getSupportActionBar(), fileNameList, filePaths3, selectedNames, dates, idList));
                    }
                    try {
                        emptyView = (LinearLayout) findViewById(R.id.linear_gridview_empty);
                        if (encryptNames.size() == 0)
                            emptyView.setVisibility(View.VISIBLE);

                    } catch (Exception ignored) {
                    }
                    invalidateOptionsMenu();
                }

                recyclerView.invalidate();
                return true;

            case android.R.id.home: {
                System.out.println("home---"+actionMode);
                if (actionMode == 0) {
                    invalidateOptionsMenu();
                    getSupportActionBar().w(R.drawable.back_menu);
                    contentFrame.setVisibility(View.GONE);
                    fab.setVisibility(View.VISIBLE);
                    actionMode = 2;
                    defaultSpan = 12;
                    if (prefs.getString("subgallery_view", "").equals("list")) {

                        GridLayoutManager manager = new GridLayoutManager(this, 1);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(manager);
                        recyclerView.setAdapter(new GalleryAdapter(SubGallery_new.this, encryptNames, getIntent().getExtras().getString("title"),false, fileNameList, fileDates, selectedNames, dates, filePaths3, idList));
                        try {

                            emptyView = (LinearLayout) findViewById(R.id.linear_gridview_empty);
                            if (encryptNames.size() == 0)
                                emptyView.setVisibility(View.VISIBLE);

                        } catch (Exception ignored) {
                        }
                    } else {

                        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
                        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
                        int columnCount = (int) (dpWidth / columnWidthDp);
                        GridLayoutManager manager = new GridLayoutManager(this, columnCount);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(manager);
                        recyclerView.setAdapter(new SubGalleryAdapter(SubGallery_new.this, encryptNames, getIntent().getExtras().getString("title"), false, filePaths3, selectedNames, dates, idList));
                        try {
                            emptyView = (LinearLayout) findViewById(R.id.linear_gridview_empty);
                            if (encryptNames.size() == 0)
                                emptyView.setVisibility(View.VISIBLE);

                        } catch (Exception ignored) {
                        }
                    }
                    recyclerView.invalidate();
                    getSupportActionBar().z(folderGroup);
                } else if (actionMode == 1) {
                    getSupportActionBar().w(R.drawable.close);
                    actionMode = 0;
                } else if (actionMode == 2) {
                    SubGallery_new.this.finish();
                }
                return true;
            }

            case R.id.edit:
                if (encryptNames.size() > 0) {
                    showFileMode();
                    item.setVisible(false);
                } else {
                    new ToastHelper().show(getString(R.string.no_files_to_edit), this);
                }
                return true;

            case R.id.grid: {
                prefsEditor = prefs.edit();
                prefsEditor.putString("subgallery_view", "grid").commit();
                invalidateOptionsMenu();
                viewMode = 0;
                DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
                float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
                int columnCount = (int) (dpWidth / columnWidthDp);
                GridLayoutManager manager = new GridLayoutManager(this, columnCount);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(manager);
                recyclerView.setAdapter(new SubGalleryAdapter(SubGallery_new.this, encryptNames, getIntent().getExtras().getString("title"), false, filePaths3, selectedNames, dates, idList));
                recyclerView.invalidate();
                item.setVisible(false);
                fab.setVisibility(View.VISIBLE);
                try {
                    emptyView = (LinearLayout) findViewById(R.id.linear_gridview_empty);
                    if (encryptNames.size() == 0)
                        emptyView.setVisibility(View.VISIBLE);

                } catch (Exception ignored) {
                }
                return true;
            }

            case R.id.list: {
                prefsEditor = prefs.edit();
                prefsEditor.putString("subgallery_view", "list").commit();
                invalidateOptionsMenu();
                viewMode = 1;
                GridLayoutManager manager = new GridLayoutManager(this, 1);
                recyclerView.setLayoutManager(manager);
                recyclerView.setAdapter(new GalleryAdapter(SubGallery_new.this, encryptNames, getIntent().getExtras().getString("title"), false, fileNameList, fileDates, selectedNames, dates, filePaths3, idList));
                recyclerView.invalidate();
                item.setVisible(false);
                fab.setVisibility(View.VISIBLE);
                try {
                    if (encryptNames.size() == 0)
                        emptyView.setVisibility(View.VISIBLE);

                } catch (Exception ignored) {
                }
                return true;
            }

            case R.id.sort:
                showSortDialog();
                return true;

            default:
                getSupportActionBar().u(true);

                return true;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        initialized = true;
    }
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {

			if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			if (cameraPending)
			capturePhoto();
			else startVideoCapture(0);}


		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		instance = this;}
    @Override
    public void onSensorChanged(SensorEvent event) {

    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    public void showDeleteDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(
                SubGallery_new.this);
        TextView title = new TextView(SubGallery_new.this);
        title.setText(getString(R.string.delete_title));
        title.setTextSize(20);
        title.setPadding(40, 20, 40, 20);
        title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        alert.c(title);
        alert.g(getString(R.string.delete_multiple_msg));
         alert.i(getString(R.string.cancel),null);
		alert.n(getString(R.string.action_delete), null);
        final AlertDialog dialog = alert.create();
        dialog.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        int color = Theme.getActionBarColor(getApplicationContext());
        System.out.println("Color-----"+color);
		dialog.f(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
dialog.f(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

		
		@Override
		public void onClick(View v) {
            deleteTask = new FileImportTask(getApplicationContext());
            deleteTask.execute();
            try{
		dialog.dismiss();}catch(Exception e){

            }}
			});
		
		dialog.f(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
dialog.f(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

		
		@Override
		public void onClick(View v) {
			try{
				dialog.dismiss();}catch(Exception e){
			}
			new ToastHelper().show(getString(R.string.action_Cancelled),SubGallery_new.this);
			}
			});
    }

	public void clearAll() {
		encryptNames.clear();
fileNameList.clear();
filePaths3.clear();
fileDates.clear();
dates.clear();
selectedNames.clear();
idList.clear();
		loadGalleryItems();
		getSupportActionBar().z(folderGroup+" ("+encryptNames.size()+")");
	}
	public void startVideoCapture(int p1){
				Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				if (i.resolveActivity(getPackageManager()) != null){
					startActivityForResult(i,2);}
					
		}
public void requestCameraPermission(){
	if ((PermissionCompat.shouldShowRationale(SubGallery_new.this,
																 android.Manifest.permission.CAMERA))) {

		showPermissionDialog();
	} else {

		// We can directly ask for the permission.
		PermissionCompat.requestPermissions(SubGallery_new.this,
												  new String[]{
													  android.Manifest.permission.CAMERA},
												  CAMERA_PERMISSION_REQUEST_CODE);
	}
}
    public void sharehere(View view) {
		
		try {
			final boolean flags[] = ((ConfigureApp)this.getApplicationContext()).getFlags();
			
			int selectedCount = 0;
			boolean isSelected = false;
			for (boolean flag:flags) {
				if (flag == true) {
					isSelected = flag;
					selectedCount++;

				}
				

			}
			if (selectedCount > 20)
				{
				new ToastHelper().show(getString(R.string.cant_lock_more_than_twenty),this);

				}
			
			else if (isSelected) {

			lockFiles(flags);}
			else
			{
new ToastHelper().show(getString(R.string.no_file_selected),this);

			}} catch (Exception e) {
			new ToastHelper().show(getString(R.string.no_file_selected),this);
		}
	}

	public void lockFiles(boolean[] flags) {
		new ShareFilesTask(flags).execute(new Void[0]);
	}

}
