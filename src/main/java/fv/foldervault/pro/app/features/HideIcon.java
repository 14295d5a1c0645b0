package fv.foldervault.pro.app.features;

import app.gallery.DeviceVersion;
import app.vaultio.VaultFileHelper;
import toast.ToastHelper;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import fv.foldervault.pro.Purchase.Signin;
import fv.foldervault.pro.Purchase.account_detail;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.theming.Theme;

public class HideIcon extends AppCompatActivity{
    SharedPreferences managePrefs;
    SharedPreferences browserPrefs;

    ImageView triedImage, statusImage;
    TextView triedText, statusText, managedText, dialerHintButton;
    public Button ignoreButton, settingsButton, openUrlButton;
    private ImageView managedImage;
    SwitchCompat hideIconSwitch;
    SharedPreferences hideIconPrefs;
    RelativeLayout barLayout;
    private void showHiddenConfirmation() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final AlertDialog alertDialog;
        alert.setCancelable(false);
        TextView myMsg = new TextView(getApplicationContext());
        myMsg.setTextSize(20);
        myMsg.setText(R.string.attention);
        myMsg.setPadding(40, 20, 40, 20);
        myMsg.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        myMsg.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        alert.setCustomTitle(myMsg);
        alert.setMessage(R.string.off_success);
        alert.setPositiveButton(getString(R.string.ok), null);
        alertDialog = alert.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        int color = Theme.getActionBarColor(getApplicationContext());
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

    }

    public void disablePrivacyPolicyAlias() {
        Context context = getApplicationContext();
        final android.content.SharedPreferences prefs = getSharedPreferences("ICON", Context.MODE_PRIVATE);
        int loadedPosition = prefs.getInt("pos", 0);
        if (loadedPosition == 0) {
            PackageManager pm = context.getPackageManager();
            ComponentName privacyPolicy = new ComponentName(context, fv.foldervault.pro.app.email.Privacy_Policy.class);
            pm.setComponentEnabledSetting(privacyPolicy,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

    // Enables only the launcher entry that matches the saved icon position
    public void applyLauncherIcon() {
        Context context = getApplicationContext();
        final android.content.SharedPreferences prefs = getSharedPreferences("ICON", Context.MODE_PRIVATE);
        int loadedPosition = prefs.getInt("pos", 0);

        if (loadedPosition == 0) {
            PackageManager pm = context.getPackageManager();
            ComponentName default0 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity1");
            ComponentName default1 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity2");
            ComponentName default2 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity3");
            ComponentName default3 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity4");
            ComponentName default4 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity5");
            ComponentName default5 = new ComponentName(context, fv.foldervault.pro.app.email.Privacy_Policy.class);
            pm.setComponentEnabledSetting(default0,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default1,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default2,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default3,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default4,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default5,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        } else if (loadedPosition == 1) {
            PackageManager pm = context.getPackageManager();
            ComponentName default0 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity1");
            ComponentName default1 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity2");
            ComponentName default2 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity3");
            ComponentName default3 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity4");
            ComponentName default4 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity5");
            ComponentName default5 = new ComponentName(context, fv.foldervault.pro.app.email.Privacy_Policy.class);
            pm.setComponentEnabledSetting(default0,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default1,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default2,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default3,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default4,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default5,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        } else if (loadedPosition == 2) {
            PackageManager pm = context.getPackageManager();
            ComponentName default0 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity1");
            ComponentName default1 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity2");
            ComponentName default2 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity3");
            ComponentName default3 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity4");
            ComponentName default4 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity5");
            ComponentName default5 = new ComponentName(context, fv.foldervault.pro.app.email.Privacy_Policy.class);

            pm.setComponentEnabledSetting(default0,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default1,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default2,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default3,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default4,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default5,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        } else if (loadedPosition == 3) {
            PackageManager pm = context.getPackageManager();
            ComponentName default0 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity1");
            ComponentName default1 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity2");
            ComponentName default2 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity3");
            ComponentName default3 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity4");
            ComponentName default4 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity5");
            ComponentName default5 = new ComponentName(context, fv.foldervault.pro.app.email.Privacy_Policy.class);

            pm.setComponentEnabledSetting(default0,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default1,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default2,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default3,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default4,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default5,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        } else if (loadedPosition == 4) {
            PackageManager pm = context.getPackageManager();
            ComponentName default0 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity1");
            ComponentName default1 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity2");
            ComponentName default2 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity3");
            ComponentName default3 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity4");
            ComponentName default4 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity5");
            ComponentName default5 = new ComponentName(context, fv.foldervault.pro.app.email.Privacy_Policy.class);

            pm.setComponentEnabledSetting(default0,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default1,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default2,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default3,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default4,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default5,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } else if (loadedPosition == 5) {
            PackageManager pm = context.getPackageManager();
            ComponentName default0 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity1");
            ComponentName default1 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity2");
            ComponentName default2 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity3");
            ComponentName default3 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity4");
            ComponentName default4 = new ComponentName(
                    "fv.foldervault.pro",
                    "fv.foldervault.pro.MainActivity5");
            ComponentName default5 = new ComponentName(context, fv.foldervault.pro.app.email.Privacy_Policy.class);

            pm.setComponentEnabledSetting(default0,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default1,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default2,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default3,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default4,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(default5,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

    public void showTutorialDialog() {
        final androidx.appcompat.app.AlertDialog.Builder builder;
        final Button button;
        final androidx.appcompat.app.AlertDialog alertDialog1;
        getLayoutInflater();


        builder = new androidx.appcompat.app.AlertDialog.Builder(
                HideIcon.this);
        TextView myMsg = new TextView(getApplicationContext());
        myMsg.setTextSize(20);
        myMsg.setText(getString(R.string.attention));
        myMsg.setPadding(40, 20, 40, 20);
        myMsg.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        myMsg.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        builder.setCustomTitle(myMsg);
        builder.setPositiveButton(android.R.string.ok,
                null);
        alertDialog1 = builder.create();
        alertDialog1.setCancelable(false);
        alertDialog1.setCanceledOnTouchOutside(false);

        alertDialog1.setMessage(getString(R.string.tuto1));
        alertDialog1.show();


        button = alertDialog1.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setTextColor(Theme.getActionBarColor(getApplicationContext()));

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                alertDialog1.dismiss();

            }
        });



    }
    public void backtosettings(View view){
        finish();
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Document);
        if (DeviceVersion.supportsSystemBarBackgrounds()) getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        else if (DeviceVersion.supportsTranslucentBars()) setTheme(R.style.Theme_Document_Translucent);
        VaultFileHelper.applyWindowTheme(this, getDelegate());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hideicon);
        managePrefs = getSharedPreferences("Managespace", MODE_PRIVATE);
        hideIconPrefs = getSharedPreferences(getString(fv.foldervault.pro.R.string.hideicon_pref), MODE_PRIVATE);
        browserPrefs = getSharedPreferences(getString(fv.foldervault.pro.R.string.browserpref), MODE_PRIVATE);
        triedImage = (ImageView) findViewById(fv.foldervault.pro.R.id.imageView13);
        statusImage = (ImageView) findViewById(fv.foldervault.pro.R.id.imageView15);
        managedImage = (ImageView) findViewById(fv.foldervault.pro.R.id.imageView16);
        triedText = (TextView) findViewById(fv.foldervault.pro.R.id.textView17);
        statusText = (TextView) findViewById(fv.foldervault.pro.R.id.textView32);
        managedText = (TextView) findViewById(fv.foldervault.pro.R.id.textView33);
        dialerHintButton = (TextView) findViewById(fv.foldervault.pro.R.id.dialer_hint_button);
        dialerHintButton.setTextColor(Theme.getActionBarColor(getApplicationContext()));
        ignoreButton = (Button) findViewById(fv.foldervault.pro.R.id.button4);
        openUrlButton = (Button) findViewById(fv.foldervault.pro.R.id.openurl);
        settingsButton = (Button) findViewById(fv.foldervault.pro.R.id.button5);
        hideIconSwitch = (SwitchCompat) findViewById(fv.foldervault.pro.R.id.switch1);
        barLayout = (RelativeLayout) findViewById(fv.foldervault.pro.R.id.barlayout);

        openUrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(HideIcon.this);
                alert.setMessage(getString(R.string.open_link));
                alert.setTitle(getString(R.string.vinfo));
                alert.setCancelable(true);
                alert.setNeutralButton((getString(R.string.action_copy)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        try {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("label", VaultFileHelper.androidApiBase +"open.php");

                            clipboard.setPrimaryClip(clip);
                            ToastHelper t = new ToastHelper();
                            t.show(getString(R.string.message_link_copied), getApplicationContext());

                        } catch (Exception e) {
                            ToastHelper t = new ToastHelper();
                            t.show(getString(R.string.please_install), getApplicationContext());
                        }

                    }
                });

                alert.setPositiveButton((getString(R.string.action_open)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        try{
                            String url = VaultFileHelper.androidApiBase + "open.php";
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivityForResult(i, 5);
                        } catch (Exception e) {
                            ToastHelper t = new ToastHelper();
                            t.show(getString(R.string.no_found), HideIcon.this);
                        }

                    }
                });
                alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                alert.create().show();
            }
        });

        if (!browserPrefs.getBoolean("status", false)) {
            statusImage.setImageResource(R.drawable.not_yet_icon);
            statusText.setText(getString(R.string.ntried));
        } else {
            statusImage.setImageResource(R.drawable.done_green);
            statusText.setText(getString(R.string.already_tried));
        }

        int color = Theme.getActionBarColor(HideIcon.this);
        barLayout.setBackgroundColor(color);

        if (!managePrefs.getString("status", "").equals("yes")) {
            hideIconSwitch.setChecked(false);
        } else {
            hideIconSwitch.setChecked(true);
        }


        if (!managePrefs.getString("managetest", "").equals("yes")) {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.tried);

        } else {
            triedImage.setImageResource(R.drawable.not_yet_icon);
            triedText.setText(getString(R.string.ntried));
        }




        if (managePrefs.getString("managetest", "").equals("yes")) {
            managedText.setText(getString(R.string.already_tried));
            managedImage.setImageResource(R.drawable.done_green);
        } else {
            managedImage.setImageResource(R.drawable.not_yet_icon);
            managedText.setText(getString(R.string.ntried));
        }

        hideIconSwitch.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                final android.content.SharedPreferences mailPrefs = getSharedPreferences(getString(R.string.mail_pref), Context.MODE_PRIVATE);
                boolean verified = mailPrefs.getBoolean("verified", false);

                if (!verified) {
                    final androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(HideIcon.this);
                    alert.setMessage(getString(R.string.vhint));
                    alert.setTitle(getString(R.string.vinfo));
                    alert.setCancelable(true);
                    hideIconSwitch.setChecked(false);
                    alert.setPositiveButton((getString(R.string.verify_button)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                            final android.content.SharedPreferences loginPrefs = getSharedPreferences("flowconfig", Context.MODE_PRIVATE);
                            if (loginPrefs.getString("flow1", "").equals("")) {
                                Intent i = new Intent(getApplicationContext(), Signin.class);
                                startActivity(i);
                            } else if (!loginPrefs.getString("flow1", "").equals("")) {

                                Intent i = new Intent(getApplicationContext(), account_detail.class);
                                startActivity(i);
                            }
                        }

                    });
                    alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
                    alert.create().show();

                } else if (managePrefs.getString("managetest", "").equals("yes") && browserPrefs.getBoolean("status", false)) {
                    if (hideIconSwitch.isChecked()) {
                        final android.content.SharedPreferences prefs = getSharedPreferences("ICON", Context.MODE_PRIVATE);
                        int loadedPosition = prefs.getInt("pos", 0);
                        // Hiding is only allowed while the default icon is in use
                        if (loadedPosition == 0) {
                            hideIconSwitch.setChecked(true);

                            SharedPreferences.Editor editor = managePrefs.edit();
                            editor.putString("status", "yes");
                            editor.commit();
                            PackageManager p = getPackageManager();
                            disablePrivacyPolicyAlias();
                            ComponentName componentName = new ComponentName(getApplicationContext(), ExternalBrowser.class);
                            p.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        } else {
                            hideIconSwitch.setChecked(false);
                            ToastHelper t = new ToastHelper();
                            t.show(getString(R.string.hide_icon_disguised), HideIcon.this);
                        }
                    } else {
                        SharedPreferences.Editor editor = managePrefs.edit();
                        editor.putString("status", "no");
                        editor.commit();

                        hideIconSwitch.setChecked(false);
                        applyLauncherIcon();
                        showHiddenConfirmation();

                    }

                } else {
                    showTutorialDialog();
                    hideIconSwitch.setChecked(false);
                }
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_SETTINGS);
                startActivity(intent);


            }
        });

        ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!browserPrefs.getBoolean("status", false)) {
            statusImage.setImageResource(R.drawable.not_yet_icon);
            statusText.setText(getString(R.string.ntried));
        } else {
            statusImage.setImageResource(R.drawable.done_green);
            statusText.setText(getString(R.string.already_tried));
        }
        if (hideIconPrefs.getString("count", "").equals("1")) {
            triedText.setText(getString(R.string.already_tried));
            triedImage.setImageResource(R.drawable.done_green);
        } else {
            triedImage.setImageResource(R.drawable.not_yet_icon);
            triedText.setText(getString(R.string.ntried));
        }
        if (managePrefs.getString("managetest", "").equals("yes")) {
            managedText.setText(getString(R.string.already_tried));
            managedImage.setImageResource(R.drawable.done_green);
        } else {
            managedImage.setImageResource(R.drawable.not_yet_icon);
            managedText.setText(getString(R.string.ntried));
        }
        if (!managePrefs.getString("status", "").equals("yes")) {
            hideIconSwitch.setChecked(false);
        } else {
            hideIconSwitch.setChecked(true);
        }

    }
}
