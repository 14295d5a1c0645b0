/*
 * An information screen that shows where the vault keeps its data and what kind of storage that
 * is, plus two warning lines with a red bold word. onCreate reads the "CARD" preferences. A
 * non-empty "path" means the SD-card description, a "storage" of "app_storage_icon" means the
 * app's private files directory, and anything else means external storage plus the
 * hidden-directory suffix. help opens a dialog that opens or copies androidApiBase plus helpPath,
 * and likebackbutton acts as the system back key.
 */
package fv.foldervault.pro.app.features;

import app.gallery.DeviceVersion;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.vaultio.StorageUtils;
import app.vaultio.VaultFileHelper;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.theming.Theme;

import java.io.File;

import toast.ToastHelper;

public class App_Information extends AppCompatActivity {
    /**
     * View references, filled by findViewById in onCreate after setContentView; they are null
     * before that.
     */
    TextView deleteFolderText, cleanFilesText, pathText, storageText;
    Button needHelpButton;
    RelativeLayout barLayout;


    /**
     * Builds a cancelable dialog whose Copy and Open actions both use androidApiBase followed by
     * helpPath.
     */
    public void help(View view)
    {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setMessage((getString(R.string.helpdoc)));
        dialogBuilder.setTitle(getString(R.string.vinfo));
        dialogBuilder.setCancelable(true);


        // Click copy button.
        dialogBuilder.setNeutralButton(getString(R.string.action_copy), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Same URL as the Open action below, joined by plain string concatenation.
                    ClipData clip = ClipData.newPlainText("label", VaultFileHelper.androidApiBase + VaultFileHelper.helpPath);
                    clipboard.setPrimaryClip(clip);

                    new ToastHelper().show(getString(R.string.message_link_copied), getApplicationContext());
                }catch (Exception e){
                    // A clipboard failure reports the please_install message through ToastHelper,
                    // not through Toast as the Open branch does.
                    new ToastHelper().show(getString(R.string.please_install), getApplicationContext());

                }


            }
        });



        // Click open button.
        dialogBuilder.setPositiveButton(getString(R.string.action_open), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                try {

                    String path = VaultFileHelper.androidApiBase + VaultFileHelper.helpPath;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(path));

                    // Throws when nothing can handle ACTION_VIEW for the URI; the catch turns that
                    // into a short toast.
                    startActivity(i);
                }catch (Exception e){
                    Toast.makeText(App_Information.this,  "" + getString(R.string.please_install), Toast.LENGTH_SHORT).show();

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
    public void likebackbutton(View view)
    {
        // Leaves through the normal back handling, the same as the system back key.
        onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        new ConfigureApp();
        String language= ConfigureApp.language;
        // The language preference is loaded before setContentView, so the inflated layout's
        // strings use it.
        VaultFileHelper.readLoadPref(getApplicationContext(),language);

        // Must come before every findViewById below, or those lookups return null.
        setContentView(R.layout.app_information);


        pathText = (TextView) this.findViewById(R.id.textView41);
        deleteFolderText = (TextView) this.findViewById(R.id.textView42);
        cleanFilesText = (TextView) this.findViewById(R.id.textView44);
        storageText = (TextView) this.findViewById(R.id.devicestorage);
        needHelpButton = (Button) this.findViewById(R.id.needhelp);
        needHelpButton.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        // Get all storage paths.
        String[] storageDirectories = StorageUtils.getAllStorageDirectories(App_Information.this);
        // Stays empty when no storage directories are returned, so the SD-card branch would then
        // show only the suffix after the line break.
        String internalStoragePath = "";

        // The first entry is taken as internal storage, and both an empty array and a null first
        // entry are guarded.
        if (storageDirectories.length > 0 && storageDirectories[0] != null) {
            internalStoragePath = storageDirectories[0];
        }


        // Description for storage used by app.
        new ConfigureApp();
        // A missing "path" key falls back to "", which sends control to the else branch.
        SharedPreferences preferencesForDate = ConfigureApp.getInstance().getSharedPreferences("CARD", MODE_PRIVATE);
        String path = preferencesForDate.getString("path", "");
        if (!path.equals("")) {
            // Two lines: the default hidden directory, then the internal storage path joined
            // directly to hiddenDirSuffix.
            pathText.setText(VaultFileHelper.defaultHiddenDir + "\n" + internalStoragePath + VaultFileHelper.hiddenDirSuffix);
            storageText.setText("" + getString(R.string.ti_1));
        } else {
            // A missing "storage" key yields "", which falls through to the device storage case.
            String storagePreference = preferencesForDate.getString("storage", "");
            // App's private storage
            if (storagePreference.equals("app_storage_icon")) {
                pathText.setText(getFilesDir().getPath());
                storageText.setText("" + getString(R.string.ti_2));
            }
            // Device storage
            else {
                // The external storage directory's path string is concatenated with the suffix, so
                // the suffix must supply its own leading separator.
                File f = new File(android.os.Environment.getExternalStorageDirectory() + VaultFileHelper.hiddenDirSuffix);
                pathText.setText(f.getPath());
                storageText.setText("" + getString(R.string.deviceorinternal));
            }
        }

        // Text with star
        String s = getString(R.string.stardo) + " " + "<font color=#FF0000><strong>" + getString(R.string.not) + " </strong></font>" + getString(R.string.delete_folder_help);
        // The message is built as HTML: the stardo text, then "not" in red bold, then the help
        // text. fromHtml turns the font and strong tags into styling.
        deleteFolderText.setText(VaultFileHelper.fromHtml(s));

        s = getString(R.string.stardo) + " " + "<font color=#FF0000><strong>" + getString(R.string.not) + " </strong></font>" + getString(R.string.clean_files_help);
        // Same layout as the line above, but ending with the clean-files help text.
        cleanFilesText.setText(VaultFileHelper.fromHtml(s));


        // Setting theme.
        setTheme(R.style.Theme_Document);


        // Bar background flag or translucent theme, chosen by device support, as on the other
        // screens; this block runs after setContentView.
        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            setTheme(R.style.Theme_Document_Translucent);
        }
        VaultFileHelper.applyWindowTheme(App_Information.this,getDelegate());


        barLayout = (RelativeLayout) findViewById(R.id.barlayout);
        // The bar uses the same action bar color as the help button, so both follow the current
        // theme.
        barLayout.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));

        // The storage description is made visible only after its text has been set in one of the
        // branches above.
        storageText.setVisibility(View.VISIBLE);
    }




}
