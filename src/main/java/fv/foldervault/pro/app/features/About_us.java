/*
 * An about screen that applies the saved language and the themed window, then shows a privacy
 * link, the installed version name and three buttons tinted with the action bar color. Tapping the
 * privacy text, or calling visitweb, opens a three-button dialog. Its buttons open a URL built
 * from VaultFileHelper.baseUrl in a viewer, copy that URL to the clipboard, or close the dialog.
 * ratenow, sharenow and visitweb are public methods taking a View, the shape that layout onClick
 * attributes require, and no listener in this class calls them.
 */
package fv.foldervault.pro.app.features;

import app.gallery.DeviceVersion;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.vaultio.VaultFileHelper;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.theming.Theme;

import toast.ToastHelper;

import rating.RateHelper;

public class About_us  extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        new ConfigureApp();
        String language= ConfigureApp.language;
        // The language preference is loaded before setTheme and setContentView, so it is in place
        // before any layout is inflated.
        VaultFileHelper.readLoadPref(getApplicationContext(),language);

        // Setting theme.
        setTheme(R.style.Theme_Document);


        // When system bar backgrounds are supported, the window is flagged to draw them.
        // Otherwise, where only translucent bars exist, the translucent theme replaces the one
        // just set. On devices with neither, Theme_Document stays.
        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            setTheme(R.style.Theme_Document_Translucent);
        }
        // Runs after the theme is chosen and before setContentView, with the AppCompat delegate,
        // so the window styling is settled before inflation.
        VaultFileHelper.applyWindowTheme(About_us.this,getDelegate());


        setContentView(R.layout.about_us);

        TextView link = (TextView) findViewById(R.id.link);
        // The privacy string is parsed as HTML, so markup in the resource shows as styling, and
        // the whole TextView is the click target.
        link.setText(VaultFileHelper.fromHtml(getString(R.string.privacy)));
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(About_us.this);

                dialogBuilder.setMessage((getString(R.string.helpdoc)));
                dialogBuilder.setTitle(getString(R.string.vinfo));
                dialogBuilder.setCancelable(true);

                // Click open button.
                dialogBuilder.setPositiveButton(getString(R.string.action_open), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is cancelled first, so it is already gone when the viewer
                        // starts or the error toast appears.
                        dialog.cancel();

                        try {
                            // The privacy page is baseUrl with "privacy/" appended; the copy
                            // button below builds the same string.
                            String path = VaultFileHelper.baseUrl + "privacy/";
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(path));

                            startActivity(i);
                        }catch (Exception e){
                            // Reached when startActivity throws, for example when no installed app
                            // handles ACTION_VIEW for this URI.
                            new ToastHelper().show(getString(R.string.please_install), getApplicationContext());
                        }

                    }
                });


                // Click copy button.
                dialogBuilder.setNeutralButton(getString(R.string.action_copy), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        try {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            // "label" is only the clip's description; the copied text is the URL
                            // itself.
                            ClipData clip = ClipData.newPlainText("label", VaultFileHelper.baseUrl + "privacy/");
                            clipboard.setPrimaryClip(clip);

                            new ToastHelper().show(getString(R.string.message_link_copied), getApplicationContext());
                        }catch (Exception e){
                            // Any failure reaching or writing the clipboard reuses the
                            // please_install message.
                            new ToastHelper().show(getString(R.string.please_install), getApplicationContext());
                        }


                    }
                });

                // Click cancel.
                dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                AlertDialog b = dialogBuilder.create();

                b.show();
            }
        });






        // The version label is read from this app's own package info. A NameNotFoundException is
        // only logged, and the view keeps its layout text.
        TextView versionText = (TextView)findViewById(R.id.textView87);
        // Getting current version.
        try {
            String versionName = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;

            // For a versionName of 1.4, the text is the versionn string, a space, then 1.4.
            versionText.setText(getString(R.string.versionn) + " " +versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // These buttons are looked up only to tint them; no click listeners are attached here.
        final Button rate = (Button) findViewById(R.id.button5);
        final Button helpWeb = (Button) findViewById(R.id.button6);
        final Button share = (Button) findViewById(R.id.button8);



        // Tint the buttons with the current theme color.
        rate.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        helpWeb.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        share.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));


    }

    /**
     * Builds a RateHelper on this activity and shows it. Any exception is not rethrown; its
     * toString is shown as a toast instead.
     */
    public void ratenow(View view)
    {
        try {
            RateHelper rater = new RateHelper(About_us.this);
            rater.show();
        } catch (Exception e) {
            new ToastHelper().show(e.toString()+ "", About_us.this);
        }
    }


    /**
     * Sends a plain-text ACTION_SEND with the app name as the subject and the sharetext string as
     * the body.
     */
    public void sharenow(View v){
        String appName= getResources().getString(R.string.app_name);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        // Share with subject
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, appName);

        // Share with text
        getApplicationContext().getPackageName();
        sendIntent.putExtra(Intent.EXTRA_TEXT, (getResources().getString(R.string.sharetext)));

        // createChooser always shows the app picker, titled with setting_share, rather than using
        // a remembered default.
        startActivity(Intent.createChooser(sendIntent, getString(R.string.setting_share)));
    }


    /**
     * The same Open/Copy/Cancel dialog as the privacy link, except that both actions use baseUrl
     * with nothing appended.
     */
    public void visitweb(View view)
    {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(About_us.this);

        dialogBuilder.setMessage((getString(R.string.helpdoc)));
        dialogBuilder.setTitle(getString(R.string.vinfo));
        dialogBuilder.setCancelable(true);

        // Click open button.
        dialogBuilder.setPositiveButton(getString(R.string.action_open), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                try {
                    // The unmodified base URL, with no "privacy/" suffix.
                    String path = VaultFileHelper.baseUrl;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(path));

                    startActivity(i);
                }catch (Exception e){
                    new ToastHelper().show(getString(R.string.please_install), getApplicationContext());
                }

            }
        });


        // Click copy button.
        dialogBuilder.setNeutralButton(getString(R.string.action_copy), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The copied text is also the bare base URL, matching the Open button.
                    ClipData clip = ClipData.newPlainText("label", VaultFileHelper.baseUrl);
                    clipboard.setPrimaryClip(clip);

                    new ToastHelper().show(getString(R.string.message_link_copied), getApplicationContext());
                }catch (Exception e){
                    new ToastHelper().show(getString(R.string.please_install), getApplicationContext());
                }


            }
        });

        // Click cancel.
        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        // The dialog is cancelable, so tapping outside it or pressing back closes it just as
        // Cancel does.
        AlertDialog b = dialogBuilder.create();

        b.show();

    }

}
