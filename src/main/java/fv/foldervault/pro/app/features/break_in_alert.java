/*
 * Manages intruder capture on a failed unlock and lists the captured records. The capture switch
 * stores "yes" or "no" under a resource-named key in the break-in preferences. The email switch
 * stores the boolean "Mailser", but only when capture is on and the inapp preferences mark the
 * install as mobile or tablet. Turning capture on is allowed only when FeatureGate reports
 * availability; otherwise a camera permission flow starts, and its result (request code 101)
 * toggles the switch again. A sound dialog stores the chosen alarm (1 to 3) and an enable flag,
 * and plays previews through one shared MediaPlayer. Clearing the log deletes each record's file
 * and its row, then restarts the screen.
 */
package fv.foldervault.pro.app.features;

import app.gallery.StatusBarTinter;
import app.gallery.DeviceVersion;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.theming.Theme;

import java.io.File;

import app.adapters.IntruderAdapter;
import app.settings.FeatureGate;
import app.vaultio.VaultFileHelper;
import intruder.IntruderAlertManager;
import intruder.IntruderStore;
import intruder.IntruderLogStore;
import intruder.IntruderMailStore;
import androidx.core.app.ActivityCompat;
import toast.ToastHelper;

/**
 * Screen for the break-in alert settings and the intruder log
 */
public class break_in_alert extends AppCompatActivity{
	/**
	 * breakpref holds the capture flag and "Mailser"; soundpref holds the "sound" index and the
	 * sound enable flag.
	 */
	private SharedPreferences breakpref,soundpref;
	ImageView breakinimage;
	 RelativeLayout barlayout,background;
	private IntruderAlertManager ic;
	ListView breaklist;
	IntruderAdapter ia;
	SwitchCompat sw,emailswitch;
	IntruderStore intruderStore;
	IntruderLogStore intruderLogStore;
	IntruderMailStore intruderMailStore;
	
	/**
	 * Only one preview player exists at a time: each preview releases the previous one before
	 * creating a new one.
	 */
	private MediaPlayer alarmSound;
	 /**
     * function to remove all the wrong password attempted logs
     */
	private void intruderClear(){
		 
		
			// Column 0 of each Intruder row is its ID and column 1 is the path of the captured
			// file; the file is deleted before its row.
			SQLiteDatabase db = VaultFileHelper.openDatabase();
			Cursor cur2 = db.rawQuery("select * from Intruder ", null);
		 while(cur2.moveToNext()){
			 String fileClear=cur2.getString(1);
			 int ID=cur2.getInt(0);
			 // An exception on one row is swallowed, so the remaining rows are still processed.
			 try{
				 File deleteFile=new File(fileClear);
				 deleteFile.delete();
				 db.execSQL("delete from Intruder where ID='"+ID+"'");
				

			 }catch(Exception e){}
				
		 }
		 // Cursor and database are closed only after the loop, because the loop still uses both.
		 cur2.close();
		  db.close();
		 /** Reloading activity with out animation */
	     overridePendingTransition(0, 0);
	     // Restarting the activity rebuilds the list from the now empty table;
	     // overridePendingTransition(0, 0) before and after suppresses the transition animations.
	     startActivity(new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
	     finish();  
	     overridePendingTransition(0, 0);
	}
	
	/**
	 * Called when capture could not be enabled. If the camera permission is already held, the
	 * settings dialog is shown. If not, the runtime request is sent, and its answer arrives in
	 * onRequestPermissionsResult with code 101.
	 */
	public void request(){
		if(ContextCompat.checkSelfPermission(break_in_alert.this,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
			break_in_alert.this.showSettingsDailog();
		}else{
            ActivityCompat.requestPermissions(break_in_alert.this, new String[]{Manifest.permission.CAMERA}, 101);
        }
	}
	/**
     * function show setting dialog for camera permission
     */
	public void showSettingsDailog(){

		// The buttons get null listeners here and real ones after show(), because getButton
		// returns the button views only once the dialog is shown. The override also lets each
		// handler control dismissal itself.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		TextView title2 = new TextView(this);
		title2.setTextSize(20);
		title2.setText(fv.foldervault.pro.R.string.permission_required);
		title2.setPadding(40, 20, 40, 20);
		title2.setBackgroundColor(Theme.getActionBarColor(this));
		title2.setTextColor(ContextCompat.getColor(getApplicationContext(), fv.foldervault.pro.R.color.whitecolor));
		builder.setCustomTitle(title2);
		builder.setMessage(fv.foldervault.pro.R.string.camera_permission);
		builder.setIcon(R.drawable.alert_box_icon);
		builder.setNegativeButton(getString(fv.foldervault.pro.R.string.ok),null);
		builder.setPositiveButton(getString(fv.foldervault.pro.R.string.fix), null);
		final AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
		int color=Theme.getActionBarColor(getApplicationContext());
		// -1 and -2 are the framework values of BUTTON_POSITIVE and BUTTON_NEGATIVE.
		dialog.getButton(-1).setTextColor(color);
		dialog.getButton(-2).setTextColor(color);
		dialog.getButton(-1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the system app details page for this package, where the user can change
				// permissions by hand.
				Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
				startActivity(myAppSettings);
				dialog.dismiss();

			}
		});
		dialog.getButton(-2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void backtosettings(View view){
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConfigureApp cc = new ConfigureApp();
		VaultFileHelper.readLoadPref(getApplicationContext(), cc.language);
		// Themes must be set before setContentView, or the inflated views would not use them.
		setTheme(fv.foldervault.pro.R.style.Theme_Document);
		// Newer devices draw the system bar backgrounds so the status bar color can be set below;
		// older devices that can only tint use a translucent theme instead.
		if (DeviceVersion.supportsSystemBarBackgrounds()) {
		/** drawing the system bar backgrounds */
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		} else if (DeviceVersion.supportsTranslucentBars()) {
			setTheme(fv.foldervault.pro.R.style.Theme_Document_Translucent);
		}
		setContentView(fv.foldervault.pro.R.layout.break_in_alert);
		alarmSound = new MediaPlayer();
		SharedPreferences sp = getSharedPreferences(getString(fv.foldervault.pro.R.string.intru), 0);
		SharedPreferences.Editor es = sp.edit();
		// "showaction" is reset to "no" each time this screen is created, and again in onResume.
		es.putString("showaction", "no");
		es.commit();
		ic = new IntruderAlertManager(getApplicationContext());
		intruderStore=new IntruderStore(getApplicationContext());
		intruderLogStore=new IntruderLogStore(getApplicationContext());
		intruderMailStore=new IntruderMailStore(getApplicationContext());
		//setting status bar colors by theme
		int actionbar_color = Theme.getActionBarColor(this);
		if (DeviceVersion.supportsSystemBarBackgrounds()) {
			/** STATUS BAR color set */
			Window window = getWindow();
			window.setStatusBarColor(actionbar_color);

		} else if (DeviceVersion.supportsTranslucentBars()) {
			/** tinting the STATUS BAR color */
			StatusBarTinter tintManager = new StatusBarTinter(this);
			tintManager.setTintColor(actionbar_color);
			tintManager.setTintEnabled(true);
		}
		DeviceVersion.applyStyle(getDelegate());
		
		
		breakpref=getSharedPreferences(getString(fv.foldervault.pro.R.string.break_pref), 0);
        soundpref=getSharedPreferences(getString(fv.foldervault.pro.R.string.sound_pref), 0);
		//initializing all the ui components
		breakinimage=(ImageView)findViewById(fv.foldervault.pro.R.id.breakinimage);
		breaklist=(ListView)findViewById(fv.foldervault.pro.R.id.breaklist);
		ia=new IntruderAdapter(getApplicationContext());
		
		breaklist.setAdapter(ia);
		sw = (SwitchCompat) findViewById(fv.foldervault.pro.R.id.switch1);
		emailswitch = (SwitchCompat) findViewById(fv.foldervault.pro.R.id.emailswitch);
		//checking if break-in image capture is enabled
		if(!breakpref.getString(getString(fv.foldervault.pro.R.string.breakin), "").equals("yes")){
			breakinimage.setVisibility(View.VISIBLE);
		}else{
			sw.setChecked(true);
			breakinimage.setVisibility(View.GONE);
		}
		final FeatureGate fa=new FeatureGate();
		fa.isAvailable();
	//enabling the send mail option 
		emailswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
				SharedPreferences sp=breakpref;
				//checking if the break in image is enables
				 if(sp.getString(getString(fv.foldervault.pro.R.string.breakin), "").equals("yes")){
					 SharedPreferences sp4=getSharedPreferences(getString(fv.foldervault.pro.R.string.inapp), 0);
					 if(sp4.getString("ismobile", "").equals("yes")){
						 // Setting the switch to the value it already has raises no new change
						 // event.
						 emailswitch.setChecked(isChecked);
					 }else if(sp4.getString("isTablet", "").equals("yes")){
						 emailswitch.setChecked(isChecked);
					 }else{
						 //upgrade to pro 
						 emailswitch.setChecked(false);
						  startActivity(new Intent(getApplicationContext(),Inapppurchase.class));
					 }
					 
					 SharedPreferences.Editor spa=sp.edit();
					 spa.putBoolean("Mailser",isChecked);
					 spa.commit(); 
				 }else{
					 emailswitch.setChecked(false);
					 //a message to the user to enable the intruder image capture
					new ToastHelper().show(getString(fv.foldervault.pro.R.string.act_bre), break_in_alert.this);
				 }
										
				}

			});
		//enabling the break-in image capture 
		sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences sp=breakpref;
				SharedPreferences.Editor spa=sp.edit();
				// Turning capture on stores "yes" and hides the image only when the gate allows
				// it. Otherwise setChecked(false) re-enters this listener with isChecked false,
				// which stores "no" and shows the image. The outer commit then has nothing left to
				// write.
				if (isChecked) {
					if(!fa.isAvailable()){
						sw.setChecked(false);
						request();
					}else{
					spa.putString(getString(fv.foldervault.pro.R.string.breakin), "yes");
					breakinimage.setVisibility(View.GONE);
					}
				}
				else{
					breakinimage.setVisibility(View.VISIBLE);
					spa.putString(getString(fv.foldervault.pro.R.string.breakin), "no");
				}
				// One commit covers both branches.
				spa.commit();
			}
		});
		
		barlayout=(RelativeLayout) findViewById(fv.foldervault.pro.R.id.barlayout);
		background=(RelativeLayout)findViewById(fv.foldervault.pro.R.id.imagebackground);
		barlayout.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
	}
@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    /** result of the camera permission request */
    if (requestCode == 101) {
        // An empty grantResults (a cancelled request) counts as denied. On a grant,
        // setChecked(true) runs the switch listener again, and that listener still checks the gate
        // before storing "yes".
        if ((grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        	sw.setChecked(true);
        } else {
        	sw.setChecked(false);
        }
    }
}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp=getSharedPreferences(getString(fv.foldervault.pro.R.string.intru), 0);
		SharedPreferences.Editor es=sp.edit();
		es.putString("showaction","no");
		es.commit();
		//loading the adapter
		ia=new IntruderAdapter(getApplicationContext());
		breaklist.setAdapter(ia);
		FeatureGate fa=new FeatureGate();
		//checking if intruder image capture is enabled
		if(fa.isAvailable()){
		// The switch is only turned on here, never off. If it is already checked, no change event
		// fires; if not, the listener rewrites "yes".
		if(breakpref.getString(getString(fv.foldervault.pro.R.string.breakin), "").equals("yes")){
			sw.setChecked(true);
			breakinimage.setVisibility(View.GONE);
		}
		}
	}
	
	/**
	 * clearing log dialog for intruder image capture
	 * @param view
	 */
	public void removeallhackers(View view){
		// Confirmation dialog; Clear dismisses it first and then runs intruderClear, which
		// restarts the activity.
		androidx.appcompat.app.AlertDialog.Builder builder=new androidx.appcompat.app.AlertDialog.Builder(this);
		TextView title=new TextView(getApplicationContext());
		title.setTextSize(20);
		title.setText(getString(R.string.clear_logs));
		title.setPadding(40, 20, 40, 20);
		title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
		title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
		builder.setCustomTitle(title);
		builder.setNegativeButton(getString(fv.foldervault.pro.R.string.cancel),null);
		builder.setPositiveButton(getString(fv.foldervault.pro.R.string.clear), null);
		builder.setMessage(getString(R.string.clear_log_content));
		final androidx.appcompat.app.AlertDialog dialog=builder.create();
		dialog.show();
		dialog.setCancelable(true);
		// Button views exist only after show(), so their look and listeners are set afterwards.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
	 	 dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
	 	 int color=Theme.getActionBarColor(getApplicationContext());
		 dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
		 dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				intruderClear();
			}
			});
		 dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
		 dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
				});
		
	}

	
	/**
	 * showing the alarm sound settings dialog
	 * @param view
	 */
	public void showmenuforbreakalerts(View view){
		// This local sw shadows the capture switch field, so the listener below touches only the
		// dialog's sound switch.
		View dailog = getLayoutInflater().inflate(fv.foldervault.pro.R.layout.change_sound,null);
		final EditText pin = (EditText) dailog.findViewById(fv.foldervault.pro.R.id.pincheck);
		androidx.appcompat.app.AlertDialog.Builder builder=new androidx.appcompat.app.AlertDialog.Builder(this);
		builder.setView(dailog);
		  final SwitchCompat sw=(SwitchCompat) dailog.findViewById(fv.foldervault.pro.R.id.offon);
		 final RadioGroup soundgroup=(RadioGroup) dailog.findViewById(fv.foldervault.pro.R.id.sounds);
		 // Mapping kept throughout: radioButton3 is sound 1 (warring01), radioButton1 is sound 2
		 // (alarm2), radioButton5 is sound 3 (alarm3).
		 final RadioButton sound1=(RadioButton) dailog.findViewById(fv.foldervault.pro.R.id.radioButton3);
		 final RadioButton sound2=(RadioButton) dailog.findViewById(fv.foldervault.pro.R.id.radioButton1);
		 final RadioButton sound3=(RadioButton) dailog.findViewById(fv.foldervault.pro.R.id.radioButton5);
		 sound1.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Resetting and releasing the previous player first means tapping another
					// sound stops the current preview instead of overlapping it.
					if (alarmSound != null) {

						alarmSound.reset();
						alarmSound.release();
						alarmSound = null;

					}

					alarmSound = MediaPlayer.create(getApplicationContext(),
							fv.foldervault.pro.R.raw.warring01);
					alarmSound.start();
				}
				
			});
		 
		 // Selecting a sound saves its index right away. Unchecking a button writes nothing,
		 // because the newly checked button saves its own index.
		 sound1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			 public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
        SharedPreferences.Editor spaa=soundpref.edit();
			 if(isChecked){
   spaa.putInt("sound",1);           
   spaa.commit();	 
			 }
				 
			 }
		 });
		 
		
		 sound2.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if (alarmSound != null) {

						alarmSound.reset();
						alarmSound.release();
						alarmSound = null;

					}

					alarmSound = MediaPlayer.create(getApplicationContext(),
							fv.foldervault.pro.R.raw.alarm2);
					alarmSound.start();
				}
				
			});
		 
		 sound2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			 public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
        SharedPreferences.Editor spaa=soundpref.edit();
			 if(isChecked){
   spaa.putInt("sound",2);           
   spaa.commit();	 
			 }
				 
			 }
		 });
		 
		
		 sound3.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if (alarmSound != null) {

						alarmSound.reset();
						alarmSound.release();
						alarmSound = null;

					}

					alarmSound = MediaPlayer.create(getApplicationContext(),
							fv.foldervault.pro.R.raw.alarm3);
					alarmSound.start();
				}
				
			});
		 
		 sound3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			 public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
 SharedPreferences.Editor spaa=soundpref.edit();		
			 if(isChecked){
  spaa.putInt("sound",3);
  spaa.commit();
			 }
				 
			 }
		 });
		
		 TextView title=new TextView(getApplicationContext());
			builder.setView(dailog);
			title.setTextSize(20);
			title.setText(getString(R.string.alse));
			title.setPadding(40, 20, 40, 20);
			title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
			title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
			builder.setCustomTitle(title);
			builder.setPositiveButton(android.R.string.ok, null);
			final androidx.appcompat.app.AlertDialog dialog = builder.create();
			
			// The dialog cannot be cancelled by back or an outside touch, so OK is the only way to
			// close it.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			
			
// A missing or empty enable flag counts as enabled, so the sound switch starts on. The state is
// set before the listener is attached, so restoring it writes nothing.
if(soundpref.getString(getString(fv.foldervault.pro.R.string.soundenable), "").equals("")||soundpref.getString(getString(fv.foldervault.pro.R.string.soundenable), "").equals("yes")){
	   sw.setChecked(true);
   }else{
	   sw.setChecked(false);
   }
sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		 public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
     SharedPreferences.Editor spaa=soundpref.edit();
			 if(isChecked){
 spaa.putString(getString(fv.foldervault.pro.R.string.soundenable), "yes");
 spaa.commit();

			 }else{
 spaa.putString(getString(fv.foldervault.pro.R.string.soundenable), "no");
 spaa.commit();
			 }	 
		 }
	 });
			final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			positiveButton.setTextColor(Theme.getActionBarColor(getApplicationContext()));
			 // A stored 0 (never saved) or 1 checks sound1, which fires its checked listener and
			 // stores 1. For example, a first open turns 0 into 1. Values outside 0 to 3 leave no
			 // button checked.
			 if(soundpref.getInt("sound", 0)==0||soundpref.getInt("sound", 0)==1 ){
				sound1.setChecked(true); 
		     }else if(soundpref.getInt("sound", 0)==2){
			   sound2.setChecked(true); 
		     }else if(soundpref.getInt("sound", 0)==3){
		           sound3.setChecked(true);   }
			// OK saves the selection again, checking buttons in order; if none is checked, the
			// else branch stores 3.
			positiveButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 SharedPreferences.Editor spaa=soundpref.edit();					
					if(sound1.isChecked()){
	      spaa.putInt("sound",1);
			 }else if(sound2.isChecked()){
				 spaa.putInt("sound",2);
			 }else{
				 spaa.putInt("sound",3);
			 }
					spaa.commit();
					if (alarmSound != null) {
						alarmSound.release();
						alarmSound = null;
					}
						dialog.dismiss();
				}
			});
	}

	@Override
	protected void onDestroy() {
		if (alarmSound != null) {
			alarmSound.release();
			alarmSound = null;
		}
		super.onDestroy();
	}

}
