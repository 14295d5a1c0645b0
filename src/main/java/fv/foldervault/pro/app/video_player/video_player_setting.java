/*
 * Shows a video player settings screen with a single switch and keeps its state as the "doubletab"
 * boolean in the "VIDEO" preferences. onCreate applies the theme before inflating the layout,
 * tints the bar, restores the switch from storage, then attaches a listener that saves each
 * change.
 */
package fv.foldervault.pro.app.video_player;

import app.gallery.DeviceVersion;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import app.vaultio.VaultFileHelper;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.theming.Theme;

public class video_player_setting extends AppCompatActivity
{
	SharedPreferences preferences;
	RelativeLayout barLayout;
	SwitchCompat doubleTabSwitch;
	TextView titleText;

	/**
	 * Takes a View so a layout click handler can call it; it only runs the normal back navigation.
	 */
	public void likebackbutton(View view)
	{
		onBackPressed();
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// The theme is set before setContentView so the layout inflates with it.
		setTheme(R.style.Theme_Document);
		if (DeviceVersion.supportsSystemBarBackgrounds()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		} else if (DeviceVersion.supportsTranslucentBars()) {
			setTheme(R.style.Theme_Document_Translucent);
		}

		VaultFileHelper.applyWindowTheme(this, getDelegate());
		setContentView(R.layout.videoplayer_setting);
		// Mode 0 is private mode.
		preferences=getSharedPreferences("VIDEO",0);
		 barLayout = (RelativeLayout)findViewById(R.id.barlayout);
		 doubleTabSwitch = (SwitchCompat)findViewById(R.id.switch3);
		 titleText = (TextView)findViewById(R.id.textView20);

			barLayout.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
			// The stored value is restored before the listener exists, so this setChecked writes
			// nothing back.
			if (preferences.getBoolean("doubletab", false)) {
				doubleTabSwitch.setChecked(true);
			}
			doubleTabSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Each branch stores isChecked, and commit writes it synchronously.
					SharedPreferences.Editor edit=preferences.edit();
					if (isChecked) {
						edit.putBoolean("doubletab", true);
						edit.commit();
						// The toggle is enabled
					} else {
						// The toggle is disabled
						edit.putBoolean("doubletab", false);
						edit.commit();
					}
				}
			});
	}
}
