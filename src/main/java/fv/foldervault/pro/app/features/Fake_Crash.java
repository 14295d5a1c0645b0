/*
 * Settings screen for a fake-crash option kept as "fake" in the fake_pre preferences. The switch
 * stays on only when the mail_pref "verified" flag is true and "faketried" equals "tried";
 * otherwise it is forced back off and a verification or try dialog appears. onResume re-syncs the
 * switch and the status row from preferences. tryfakecrash records "fakee" as "try" before opening
 * LockScreen.
 */
package fv.foldervault.pro.app.features;

import app.gallery.DeviceVersion;
import app.gallery.StatusBarTinter;
import app.vaultio.VaultFileHelper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import fv.foldervault.pro.LockScreen;
import fv.foldervault.pro.Purchase.Signin;
import fv.foldervault.pro.Purchase.account_detail;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.theming.Theme;

public class Fake_Crash extends AppCompatActivity  {
    Button tryButton;
    /**
     * Checked exactly when "fake" equals "yes" whenever onCreate or onResume sync it.
     */
    private SwitchCompat fakeCrashSwitch;
    private SharedPreferences prefs;
    /**
     * One editor is created for the whole screen; values put through it are stored only when
     * commit runs.
     */
    private SharedPreferences.Editor prefsEditor;
    private LinearLayout triedLayout;
    private ImageView statusIcon;
    TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigureApp configureApp = new ConfigureApp();
        String language = ConfigureApp.language;

        VaultFileHelper.readLoadPref(getApplicationContext(), language);
        setContentView(R.layout.fake_crash);

        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        } else if (DeviceVersion.supportsTranslucentBars()) {

            setTheme(R.style.Theme_Document_Translucent);
        }
        VaultFileHelper.applyWindowTheme(this, getDelegate());

        RelativeLayout barLayout = findViewById(R.id.barlayout);
        triedLayout = findViewById(R.id.tried);
        statusIcon = findViewById(R.id.imageView13);
        statusText = findViewById(R.id.textView17);
        // The status row starts as not tried; onResume switches it to done once "faketried" is
        // "tried".
        statusIcon.setImageResource(R.drawable.not_yet_icon);
        statusText.setText("" + getString(R.string.ntried));
        int colorCode = Theme.getActionBarColor(getApplicationContext());
        barLayout.setBackgroundColor(colorCode);


        tryButton = findViewById(R.id.trybutton);
        fakeCrashSwitch = findViewById(R.id.switch1);
        prefs = getSharedPreferences(getString(R.string.fake_pre), MODE_PRIVATE);
        prefsEditor = prefs.edit();


        int color = Theme.getActionBarColor(Fake_Crash.this);


        //status bar color
        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            getWindow().setStatusBarColor(color);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            StatusBarTinter tintManager = new StatusBarTinter(Fake_Crash.this);
            tintManager.setTintColor(color);
            tintManager.setTintEnabled(true);
        }


        ImageView backButton = findViewById(R.id.imageView5);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Set before the listener is attached, so this initial state does not run the checks
        // below.
        if (prefs.getString("fake", "").equals("yes"))
            fakeCrashSwitch.setChecked(true);
        else
            fakeCrashSwitch.setChecked(false);

        fakeCrashSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {


                // Unverified users cannot enable the option, and turning it off while unverified
                // leaves "fake" unchanged.
                if (!getSharedPreferences(getString(R.string.mail_pref), MODE_PRIVATE).getBoolean("verified", false)) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Fake_Crash.this);

                    builder.setMessage(getString(R.string.vhint));
                    builder.setTitle(getString(R.string.vinfo));
                    builder.setCancelable(true);
                    // Turning on while unverified flips the switch back and returns;
                    // setChecked(false) re-enters this listener with isChecked false, and that
                    // nested call is what builds and shows the verification dialog.
                    if (isChecked) {
                        fakeCrashSwitch.setChecked(false);
                        return;
                    }

                    builder.setPositiveButton("" + getString(R.string.verify_button), new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // An empty or missing "flow1" in flowconfig opens Signin, any other
                            // value opens account_detail.
                            if (getSharedPreferences("flowconfig", MODE_PRIVATE).getString("flow1", "").equals(""))
                                startActivity(new Intent(getApplicationContext(), Signin.class));
                            else
                                startActivity(new Intent(getApplicationContext(), account_detail.class));

                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    androidx.appcompat.app.AlertDialog alert = builder.create();
                    alert.show();

                } else {


                    // Verified users can enable only after "faketried" equals "tried".
                    if (prefs.getString("faketried", "").equals("tried")) {
                        if (isChecked) {

                            // Each branch below, whatever ismobile or isTablet hold, ends by
                            // checking the switch and committing "fake" as "yes".
                            SharedPreferences preferences = getSharedPreferences(getString(R.string.inapp), MODE_PRIVATE);

                            if (preferences.getString("ismobile", "").equals("yes")) {
                                if (isChecked) {


                                    fakeCrashSwitch.setChecked(true);
                                    prefs.edit().putString("fake", "yes").commit();

                                } else {

                                    fakeCrashSwitch.setChecked(false);
                                }


                            } else if (preferences.getString("isTablet", "").equals("yes")) {

                                if (isChecked) {

                                    fakeCrashSwitch.setChecked(true);
                                    prefs.edit().putString("fake", "yes").commit();

                                } else {

                                    fakeCrashSwitch.setChecked(false);
                                }


                            } else {


                                if (isChecked) {


                                    fakeCrashSwitch.setChecked(true);
                                    prefs.edit().putString("fake", "yes").commit();


                                } else {
                                    fakeCrashSwitch.setChecked(false);
                                }

                            }

                        } else {


                            // Switching off stores "fake" as "no" through the shared editor; the
                            // commit right after writes it.
                            fakeCrashSwitch.setChecked(false);
                            prefsEditor.putString("fake", "no");

                        }
                        prefsEditor.commit();
                    } else {
                        // Before the first try, turning on flips back, and the nested callback
                        // with isChecked false reaches showTryDialog.
                        if (isChecked) {
                            fakeCrashSwitch.setChecked(false);
                            return;
                        }
                        showTryDialog();

                    }
                }
            }
        });
    }

    /**
     * Shows a non-cancelable dialog with a TextView title in the action bar colour and a single OK
     * button.
     */
    private void showTryDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(Fake_Crash.this);


        builder.setCancelable(false);

        TextView tv = new TextView(getApplicationContext());
        tv.setTextSize(20);
        tv.setText(R.string.attention);
        tv.setPadding(40, 20, 40, 20);
        tv.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        builder.setCustomTitle(tv);

        builder.setMessage(R.string.tryfakecrash);

        builder.setPositiveButton(getString(R.string.ok), null);
        final AlertDialog d = builder.create();
        d.setCancelable(false);
        d.show();
        int colorCode = Theme.getActionBarColor(getApplicationContext());
        // Buttons exist only after show(), so colouring and the listener are set afterwards.
        d.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colorCode);

        d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                d.dismiss();
            }
        });


    }


    /**
     * Re-reads preferences after returning, for example from LockScreen; setChecked fires the
     * switch listener only when the state actually changes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (prefs.getString("fake", "").equals("yes")) {
            fakeCrashSwitch.setChecked(true);
        } else {
            fakeCrashSwitch.setChecked(false);

        }
        // The status row only ever moves to tried here; it is not reset when "faketried" is
        // absent.
        if (prefs.getString("faketried", "").equals("tried")) {

            statusIcon.setImageResource(R.drawable.done_green);
            statusText.setText("" + getString(R.string.already_tried));

        }

    }

    public void tryfakecrash(View view) {

        // Committed before LockScreen starts so the "fakee" value is already stored when it opens.
        prefsEditor.putString("fakee", "try").commit();
        startActivity(new Intent(Fake_Crash.this, LockScreen.class));

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


}
