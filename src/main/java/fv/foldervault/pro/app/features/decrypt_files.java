package fv.foldervault.pro.app.features;

import app.gallery.DeviceVersion;
import app.vaultio.StorageUtils;
import app.vaultio.VaultFileHelper;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.features.Decrypt_Folder_lock;
import fv.foldervault.pro.app.theming.Theme;

import java.io.File;

import toast.ToastHelper;

public class decrypt_files extends AppCompatActivity {
	public static decrypt_files instance = null;
	RelativeLayout sdHeadLayout,childLayout;
	LinearLayout headLayout;
	RelativeLayout barLayout;
	String internalPath="";
	String externalPath="";

	public void back(View view)
	{
		onBackPressed();
	}

	public void externalfiles(View view)
	{
		if(externalPath.equals("")){
			new ToastHelper().showMessage(getString(R.string.download_no_sdcard_dlg_title), this);
		
		}else{
			startActivity(new Intent(this, Decrypt_Folder_lock.class)
			.putExtra("path", ""+externalPath)
			.putExtra("Storage", "External (SD Card)")
			.putExtra("type","single"));		
		}		
	}

	public void internalfiles(View view)
	{		
		startActivity(new Intent(this, Decrypt_Folder_lock.class)
		.putExtra("path", ""+internalPath)
		.putExtra("Storage", "Internal (Phone Storage)")
		.putExtra("type","single"));		
	}

	TextView deviceMemoryText,cardMemoryText;
	ProgressBar externalProgressBar,internalProgressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Document);
		new ConfigureApp();
		String  language = ConfigureApp.language;
		VaultFileHelper.readLoadPref(getApplicationContext(), language);
		if(DeviceVersion.supportsSystemBarBackgrounds()){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		} else if(DeviceVersion.supportsTranslucentBars()){
			setTheme(R.style.Theme_Document_Translucent);
		}

		VaultFileHelper.applyWindowTheme(this, getDelegate());
		setContentView(R.layout.choose_directory);
		instance=this;
		
		deviceMemoryText=(TextView)findViewById(R.id.devicememory);
		cardMemoryText=(TextView)findViewById(R.id.cardmemory);
		sdHeadLayout=(RelativeLayout)findViewById(R.id.sdhead);
		barLayout=(RelativeLayout)findViewById(R.id.barlayout);
		barLayout.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
		headLayout=(LinearLayout)findViewById(R.id.headlayout);
		headLayout.setVisibility(View.VISIBLE);
		childLayout=(RelativeLayout)findViewById(R.id.child);
		childLayout.setVisibility(View.GONE);
		externalProgressBar=(ProgressBar)findViewById(R.id.pbProcessingcard);
		internalProgressBar=(ProgressBar)findViewById(R.id.pbProcessing);
		headLayout.removeAllViews();

		new AsyncTask<Void, Void, Void>()
		{
			String[] folderPaths;
			ProgressDialog progressDialog;
			@Override
			protected Void doInBackground(Void... params)
			{
				folderPaths = StorageUtils.getAllStorageDirectories(getApplicationContext());
				runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						boolean flag;
						int i1=0;
						// Adds a storage row for each non-empty root, at most two rows
						for (int i = 0; i < folderPaths.length; i++) 
						{
							final File folder = new File(folderPaths[i]);
							try
							{
								if (folder.listFiles().length > 0)
								{
									flag = true;
								} 
								else
								{
									flag = false;
								}
							}
							catch(Exception e)
							{
								flag = false;
							}

							if (flag == true) 
							{
								if(i1 <=1)
								{
									try{
										View xx = getLayoutInflater().inflate(R.layout.new_v4, null);
										headLayout.addView(xx);

										final TextView deviceMemoryText  = (TextView) headLayout.getChildAt(i1).findViewById(R.id.devicememory);
										final TextView storageNameText=(TextView)headLayout.getChildAt(i1).findViewById(R.id.title);
										final ProgressBar internalProgressBar  = (ProgressBar) headLayout.getChildAt(i1).findViewById(R.id.pbProcessing);
										LinearLayout linearLayout = (LinearLayout) headLayout.getChildAt(i1).findViewById(R.id.clickk);
										ImageView memoryImage = (ImageView) headLayout.getChildAt(i1).findViewById(R.id.image);
										if (i == 0) 
										{
											storageNameText.setText(getString(R.string.internal));
										} 
										else
										{
											storageNameText.setText(getString(R.string.external));
											memoryImage.setImageResource(R.drawable.sd_card);
										}

										linearLayout.setOnClickListener(new View.OnClickListener() 
										{
											@Override
											public void onClick(View v) {
												startActivity(new Intent(getApplicationContext(), Decrypt_Folder_lock.class)
												.putExtra("path", ""+folder.getPath())
												.putExtra("Storage", storageNameText.getText().toString())
												.putExtra("type","single"));
											}
										});
										
										if (i == 0) internalPath=folder.getPath(); else externalPath=folder.getPath();
										deviceMemoryText.setText(VaultFileHelper.formatFileSize(folder.getTotalSpace()-folder.getUsableSpace())+"/"+VaultFileHelper.formatFileSize(folder.getTotalSpace()));
										internalProgressBar.setMax(100);

										final Double dousedSpace = (double) (folder.getTotalSpace()-folder.getUsableSpace());
										final Double dtotalSpace = (double) folder.getTotalSpace();
										final Double dpercentSpace = (dousedSpace / dtotalSpace);
										int beforeDotSpace = (int) (dpercentSpace * 100);
										internalProgressBar.setProgress(beforeDotSpace);
							
									} catch (Exception e) {
									}
								}								
								i1=i1+1;
							}
						}
					}
				});
				return null;
			}
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				progressDialog = new ProgressDialog(decrypt_files.this);
				progressDialog.setMessage("Loading");
				progressDialog.setCancelable(false);
				try{progressDialog.show();}catch(Exception e){};				
			}
			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				try{progressDialog.dismiss();}catch(Exception e){}				
			}
		}.execute();
	}
}
