/*
 * Shows a single switch for the random pin option and keeps its state as the boolean "on" in the
 * "RANDOM" preferences file. The switch can only be turned on once a "verified" flag is set in a
 * separate mail preferences file. Otherwise it is flipped back off and a dialog offers to open the
 * Signin screen. The top bar and button take the theme's action bar color, and upgrade opens the
 * in-app purchase screen.
 */
package fv.foldervault.pro.app.features;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import fv.foldervault.pro.Purchase.Signin;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.theming.Theme;
import app.vaultio.VaultFileHelper;

/**
 * Screen for turning the random pin option on and off
 */
public class Random_pin extends AppCompatActivity {
	//declaration of UI components
	SwitchCompat sw1,fakedialer;
	Button num1;
	RelativeLayout mainBar;

	//going back to the settings page
	public void backtosettings(View view) {
		// Ends this screen so the user returns to the activity that opened it, normally the
		// settings page.
		finish();
		onBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		ConfigureApp cc=new ConfigureApp();
		VaultFileHelper.readLoadPref(getApplicationContext(),cc.language);
		setContentView(R.layout.random_pin);
		VaultFileHelper.applyWindowTheme(this,getDelegate());
		sw1=(SwitchCompat)findViewById(R.id.switch1);
		fakedialer=(SwitchCompat)findViewById(R.id.fakedialerenable);
		
		num1=(Button)findViewById(R.id.imageView9);
		mainBar=(RelativeLayout) findViewById(R.id.barlayout);
		mainBar.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
		num1.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
		// Mode 0 is private to the app; "on" defaults to false, so on first launch the switch
		// starts off.
		final SharedPreferences sp=getSharedPreferences("RANDOM", 0);
		//restoring the saved random-pin switch state
		if(!sp.getBoolean("on",false)){
			sw1.setChecked(false);
		}else{
			sw1.setChecked(true);
		}
		//random-pin switch ON and OFF listener
		sw1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// This local shadows the outer "RANDOM" preferences; the verification flag lives
				// in a different file, named by a string resource, and a missing flag counts as
				// unverified.
				SharedPreferences sp= getSharedPreferences(getString(R.string.mail_pref), 0);
				//verify this user with the mail id
				if(!sp.getBoolean("verified", false)){
					AlertDialog.Builder builder=new AlertDialog.Builder(Random_pin.this);
					builder.setMessage(getString(R.string.vhint));
					builder.setTitle(getString(R.string.vinfo));
					builder.setCancelable(true);
					// Forces the switch back off while unverified; nothing is written to "RANDOM"
					// on this path, so the stored value stays as it was.
					buttonView.setOnCheckedChangeListener(null);
					sw1.setChecked(false);
					buttonView.setOnCheckedChangeListener(this);
					builder.setPositiveButton("Verify", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.cancel();
							// Sends the user to Signin to complete verification; toggling again
							// afterwards re-runs this check.
							startActivity(new Intent(getApplicationContext(), Signin.class));
						}
					});
	
					builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.cancel();
							
						}
					});
	
					AlertDialog dialog=builder.create();
					dialog.show();
				}
				else if(isChecked){
					SharedPreferences sp1=getSharedPreferences("RANDOM", 0);
					SharedPreferences.Editor e=sp1.edit();
					// commit writes synchronously, so the stored value is in place before the
					// listener returns; setChecked(true) matches the current state and raises no
					// new change event.
					e.putBoolean("on",true);
					e.commit();
					sw1.setChecked(true);
				}else{
					SharedPreferences sp1=getSharedPreferences("RANDOM", 0);
					SharedPreferences.Editor e=sp1.edit();
					// Same as the on branch, but stores false.
					e.putBoolean("on",false);
					e.commit();
					sw1.setChecked(false);
				}
			}
		});
		
	
		
	}
	/**
	 * The public method taking a View has the signature Android needs for an android:onClick
	 * handler declared in a layout.
	 */
	public void upgrade(View view){
		startActivity(new Intent(Random_pin.this, Inapppurchase.class));
	}
}
