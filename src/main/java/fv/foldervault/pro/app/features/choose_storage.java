/*
 * Lets the user pick where vault files go (the app's private files folder, a hidden folder on
 * shared external storage, or the first detected SD card path), then moves on in the setup flow.
 * The choice is kept in the "CARD" preferences: a non-empty "path" means SD card, "storage" equal
 * to "app_storage_icon" means app storage, and anything else means internal storage. Each storage
 * button opens a confirmation dialog whose OK button writes those keys and calls
 * updateStorageButtons to restyle the three cards. onCreate reads the same keys to set the
 * starting state and fills the size labels from an AsyncTask. Continue or back marks the step
 * finished and opens the next screen.
 */
package fv.foldervault.pro.app.features;

import app.gallery.DeviceVersion;
import app.gallery.StatusBarTinter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.vaultio.StorageUtils;
import app.vaultio.VaultFileHelper;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.email.CreatePassword;
import fv.foldervault.pro.app.theming.Theme;
import fv.foldervault.pro.app.tutorial.SdCard_Tutorial;
import fv.foldervault.pro.app.tutorial.Tutorial;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import toast.ToastHelper;

public class choose_storage extends AppCompatActivity {

    Button continueButton;
    Button menuButton;
    TextView sdStatusText;

    TextView internalStatusText;

    TextView appStatusText;
    TextView scLabel;
    TextView smLabel;
    TextView saLabel;
    TextView sfLabel;
    String savedPath="";
    boolean finishedFlag=false;
    ArrayList<String> storagePaths = new ArrayList<>();
    ArrayList<String> storageLabels = new ArrayList<>();
    /**
     * Restyles the three storage cards from the "CARD" preferences. The selected card gets the
     * done icon, a grey background, a disabled button and the "selected" label. The other two are
     * re-enabled with the "set storage" label. The checks run in priority order, so a non-empty
     * "path" wins even when "storage" still holds "app_storage_icon".
     */
    private void updateStorageButtons() {
        if (!cardPrefs.getString("path", "").equals("")) {
            internalStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            appStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            sdStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.donefilled, 0);
            sdStatusText.setCompoundDrawablePadding(10);
            sdCardButton.setEnabled(false);
            sdCardButton.setText(getString(R.string.selected));
            internalButton.setText(getString(R.string.set_storage));
            appStorageButton.setText(getString(R.string.set_storage));
            internalButton.setEnabled(true);
            appStorageButton.setEnabled(true);
            sdCardButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
            internalButton.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
            appStorageButton.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        } else if (cardPrefs.getString("storage", "").equals("app_storage_icon")) {
            sdStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            internalStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            appStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.donefilled, 0);
            appStorageButton.setEnabled(false);
            internalButton.setEnabled(true);
            sdCardButton.setEnabled(true);
            appStorageButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
            sdCardButton.setBackgroundColor(getColor(R.color.colorPrimaryDark));
            internalButton.setBackgroundColor(getColor(R.color.colorPrimaryDark));
            appStorageButton.setText(getString(R.string.selected));
            internalButton.setText(getString(R.string.set_storage));
            sdCardButton.setText(getString(R.string.set_storage));
        } else if (cardPrefs.getString("path", "").equals("")) {
            sdStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            appStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            internalStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.donefilled, 0);
            internalStatusText.setCompoundDrawablePadding(10);
            internalButton.setEnabled(false);
            sdCardButton.setEnabled(true);
            appStorageButton.setEnabled(true);
            internalButton.setText(getString(R.string.selected));
            appStorageButton.setText(getString(R.string.set_storage));
            sdCardButton.setText(getString(R.string.set_storage));
            internalButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
            sdCardButton.setBackgroundColor(getColor(R.color.colorPrimaryDark));
            appStorageButton.setBackgroundColor(getColor(R.color.colorPrimaryDark));
        }
    }
    /**
     * Click handler for the app storage button. It shows the target folder under getFilesDir() and
     * records the choice only after the user confirms.
     */
    public void app(View view){
        AlertDialog.Builder alertdialog1 = new AlertDialog.Builder(this);
        TextView tA = new TextView(this);
        tA.setTextSize(20);
        tA.setText(getString(R.string.attention));
        tA.setPadding(40, 20, 40, 20);
        tA.setBackgroundColor(Theme.getActionBarColor(this));
        tA.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.whitecolor));

        alertdialog1.setCustomTitle(tA);
        alertdialog1.setMessage(VaultFileHelper.fromHtml(getString(R.string.upcomming_files_loc)+" "+ getString(R.string.app_storage_title)+" (<font color=#40bd40> "+new File(getFilesDir()+"" +
                "/"+VaultFileHelper.userFolderName).getPath()+"</font>) "));
        alertdialog1.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "path" must be cleared first, otherwise updateStorageButtons would still take
                // its SD card branch. Each key is written with its own synchronous commit before
                // the restyle reads them back.
                cardPrefs.edit().putString("path","").commit();
                cardPrefs.edit().putString("storage", "app_storage_icon").commit();
                updateStorageButtons();
            }
        });
        alertdialog1.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        final Dialog ad1=alertdialog1.create();
        ad1.show();
        ad1.setCancelable(true);
    }
    /**
     * Marks the storage step as done in "MyPREFERENCES" and picks the next screen. The view
     * argument is not used, so onBackPressed can pass null.
     */
    public void continueclick(View view){
        SharedPreferences.Editor ed = getSharedPreferences("MyPREFERENCES", MODE_PRIVATE).edit();
        ed.putString("choosestorage", "finished");
        ed.commit();
        SharedPreferences s = getSharedPreferences("APPFIRST", MODE_PRIVATE);
        String c = s.getString("isit", "");
        // An empty "isit" flag in "APPFIRST" means the tutorial has not run yet. In that case the
        // tutorial starts after a 100 ms delay; otherwise the password screen opens at once.
        // Either way this activity finishes.
        if(c.equals("")){
            Handler handler= new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(getApplicationContext(), Tutorial.class));
                    finish();

                }
            },100);

        }else {
            startActivity(new Intent(getApplicationContext(), CreatePassword.class));
              finish();




        }
    }
    InputStream iconStream;
    byte [] iconBytes;
    TextView recoveredCountText;
    TextView recoveredSizeText;
    TextView recoveredTotalSizeText;
    TextView externalTotalText;
    TextView externalFreeText;
    TextView fileCountText;
    TextView appTotalSpaceText;
    TextView appFreeSpaceText;
    Button appStorageButton;
    Button sdCardButton;
    Button internalButton;
    TextView internalPathText;
    TextView sdPathText;
    TextView appPathText;

    private SharedPreferences cardPrefs;

    ArrayList<String> pendingItems = new ArrayList<>();
    ArrayList<String> pendingNames = new ArrayList<>();

    /**
     * Click handler for the SD card button. Without all-files access and the stored "permission"
     * flag in the "SD" preferences, it shows a toast and opens the SD card tutorial instead of
     * asking for confirmation.
     */
    public void external(View view) {


            SharedPreferences sharedPreferences = getSharedPreferences("SD", MODE_PRIVATE);

            if (!new ConfigureApp().hasAllFilesAccess()&&!sharedPreferences.getBoolean("permission", false)) {
                new ToastHelper().show(getString(R.string.enable_per), getApplicationContext());
                startActivity(new Intent(this, SdCard_Tutorial.class));
            } else {
                // Only the first reported SD card path is used. When none is found, the empty
                // string leads to the branch below that does nothing.
                final String[] storagePath = StorageUtils.getSdCardPaths(this);
                String sdPath = storagePath.length == 0 ? "" : storagePath[0];

                if (sdPath == null || sdPath.equals("")) {

                } else {

                    AlertDialog.Builder alertdialog1 = new AlertDialog.Builder(this);
                    TextView tA = new TextView(this);
                    tA.setTextSize(20);
                    tA.setText(getString(R.string.attention));
                    tA.setPadding(40, 20, 40, 20);
                    tA.setBackgroundColor(Theme.getActionBarColor(this));
                    tA.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));

                    alertdialog1.setCustomTitle(tA);
                    alertdialog1.setMessage(VaultFileHelper.fromHtml(getString(R.string.upcomming_files_loc) + " " + getString(R.string.sdcard) + " (<font color=#40bd40> " + new File(sdPath + "/" + VaultFileHelper.hiddenDirName).getPath() + "</font>) "));
                    alertdialog1.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // "path" and "mode" both receive the card root. "storage" is left
                                // alone because a non-empty "path" already takes priority in
                                // updateStorageButtons. Any exception is printed and the buttons
                                // keep their current state.
                                cardPrefs.edit().putString("path", storagePath[0]).commit();
                                cardPrefs.edit().putString("mode", storagePath[0]).commit();

                                updateStorageButtons();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    alertdialog1.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    final Dialog ad1 = alertdialog1.create();
                    ad1.show();
                    ad1.setCancelable(true);


                }
            }
    }

    /**
     * Click handler for the internal storage button. It shows the hidden folder under the external
     * storage root as the destination.
     */
    public void internal(View view) {

        AlertDialog.Builder alertdialog1 = new AlertDialog.Builder(this);
        TextView tA = new TextView(this);
        tA.setTextSize(20);
        tA.setText(getString(R.string.attention));
        tA.setPadding(40, 20, 40, 20);
        tA.setBackgroundColor(Theme.getActionBarColor(this));
        tA.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.whitecolor));

        alertdialog1.setCustomTitle(tA);
        alertdialog1.setMessage(VaultFileHelper.fromHtml(getString(R.string.upcomming_files_loc)+" "+ getString(R.string.internal)+" (<font color=#40bd40> "+new File(Environment.getExternalStorageDirectory()+"/"+VaultFileHelper.hiddenDirName).getPath()+"</font>) "));
        alertdialog1.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing both "path" and "storage" makes updateStorageButtons skip its first two
                // branches and select internal storage.
                cardPrefs.edit().putString("path","").commit();
                cardPrefs.edit().putString("storage", "").commit();

                updateStorageButtons();

            }
        });
        alertdialog1.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        final Dialog ad1=alertdialog1.create();
        ad1.show();
        ad1.setCancelable(true);
    }

    /**
     * Back does not simply close the screen: it runs the same path as the continue button, so the
     * step is marked finished and the next screen opens.
     */
    @Override
    public void onBackPressed() {
        continueclick(null);
    }
    CardView cardInternal,cardSd,cardApp;
    /**
     * Inflates the layout and binds the views. It then derives the starting selection from "CARD",
     * tints the bars and fills the storage size labels.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_storage);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.storage_space));
        toolbar.setBackgroundColor(Theme.getActionBarColor(this));
        setSupportActionBar(toolbar);

        continueButton=findViewById(R.id.continueclick);
        continueButton.setBackgroundColor(Theme.getActionBarColor(this));

        sdStatusText=findViewById(R.id.ss);
        internalStatusText=findViewById(R.id.ds);
        appStatusText=findViewById(R.id.as);


        cardInternal = findViewById(R.id.c1);
        cardSd = findViewById(R.id.c2);
        cardApp = findViewById(R.id.c3);
        internalButton = findViewById(R.id.in);
        sdCardButton = findViewById(R.id.ex);
        appStorageButton = findViewById(R.id.de);

        internalPathText = findViewById(R.id.inloc);
        sdPathText = findViewById(R.id.sdloc);
        appPathText = findViewById(R.id.apploc);




        // Reads the enc_icon drawable resource into iconBytes, with the buffer sized from
        // available(). Any failure is printed and leaves iconBytes unset.
        try {
            Uri myUri = Uri.parse("android.resource://fv.foldervault.pro/drawable/enc_icon");
            iconStream = getContentResolver().openInputStream(myUri);
            iconBytes = new byte[iconStream.available()];
            new DataInputStream(iconStream).readFully(iconBytes);
            iconStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        appPathText.setText(new File(getFilesDir() + "/" + VaultFileHelper.userFolderName + "/").getPath());



        // The "CARD" preferences come from the ConfigureApp instance rather than this activity.
        // The next line writes "storage" back with a default of "app_storage_icon", so on first
        // launch app storage shows as selected.
        cardPrefs = new ConfigureApp().getInstance().getSharedPreferences("CARD", 0);
        cardPrefs.edit().putString("storage", cardPrefs.getString("storage", "app_storage_icon")).commit();

        // Uses the same priority order as updateStorageButtons, but only marks the selected button
        // here. The done icons are not set until a later dialog confirmation calls
        // updateStorageButtons.
        if (!cardPrefs.getString("path", "").equals("")) {
            internalStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            appStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            sdCardButton.setEnabled(false);
            sdCardButton.setText(getString(R.string.selected));
            sdCardButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
        } else if (cardPrefs.getString("storage", "").equals("app_storage_icon")) {
            sdStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            internalStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            appStorageButton.setEnabled(false);
            appStorageButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
            appStorageButton.setText(getString(R.string.selected));
        } else if (cardPrefs.getString("path", "").equals("")) {
            sdStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            appStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            internalButton.setEnabled(false);
            internalButton.setText(getString(R.string.selected));
            internalButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
        }



        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        int color = Theme.getActionBarColor(this);
        // Newer systems color the status bar directly; older ones that only support translucent
        // bars get a tint view instead.
        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            getWindow().setStatusBarColor(color);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            StatusBarTinter tinter = new StatusBarTinter(this);
            tinter.setTintColor(color);
            tinter.setTintEnabled(true);
        }


        DeviceVersion.applyStyle(getDelegate());

        menuButton = findViewById(R.id.m1);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));

        recoveredCountText = findViewById(R.id.dc);
        recoveredSizeText = findViewById(R.id.dm);
        externalTotalText = findViewById(R.id.da);
        scLabel = findViewById(R.id.sc);
        smLabel = findViewById(R.id.sm);
        saLabel = findViewById(R.id.sa);
        externalFreeText = findViewById(R.id.df);
        sfLabel = findViewById(R.id.sf);
        fileCountText = findViewById(R.id.ac);
        appTotalSpaceText = findViewById(R.id.aa);
        appFreeSpaceText = findViewById(R.id.af);
        recoveredTotalSizeText = findViewById(R.id.am);





        RelativeLayout s = findViewById(R.id.sd);
        // onPreExecute shows a non-cancelable progress dialog. doInBackground returns at once, and
        // onPostExecute dismisses the dialog and fills the labels on the UI thread. count and
        // folderSize are never changed here, so their labels show zero.
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog p;
            File[] f;
            int count = 0;
            long totalSize = 0, folderSize = 0;
            final String title = "Recovered Files";

            @Override
            protected Void doInBackground(Void... voids) {

                return null;

            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The dialog may not exist if showing it failed in onPreExecute, so dismiss errors
                // are ignored.
                try {
                    p.dismiss();

                } catch (Exception e) { }
                // Sums file lengths into totalSize and shows how many files f holds. If f is null
                // or a length call throws, the catch shows "0" instead, and totalSize keeps
                // whatever was added before the failure.
                try{
                    for(int i=0;i<f.length;i++){
                        totalSize += f[i].length();
                    }

                    fileCountText.setText("" + f.length);

                }catch (Exception e){
                    fileCountText.setText("" + "0");
                }



                // The internal card's path label is set here, after loading. The app path label
                // was already set directly in onCreate.
                internalPathText.setText(
                        new File(Environment.getExternalStorageDirectory() + "/" + VaultFileHelper.hiddenDirName).getPath()
                );

                recoveredCountText.setText("" + count);
                recoveredSizeText.setText("" + VaultFileHelper.formatFileSize(folderSize));
                recoveredTotalSizeText.setText("" + VaultFileHelper.formatFileSize(totalSize));

                // Both the external and app space labels read total and usable space from the
                // external storage root, formatted by VaultFileHelper.formatFileSize.
                externalTotalText.setText("" + VaultFileHelper.formatFileSize(
                        new File(Environment.getExternalStorageDirectory().getPath()).getTotalSpace())
                );
                externalFreeText.setText("" + VaultFileHelper.formatFileSize(
                        new File(Environment.getExternalStorageDirectory().getPath()).getUsableSpace())
                );
                appTotalSpaceText.setText("" + VaultFileHelper.formatFileSize(
                        new File(Environment.getExternalStorageDirectory().getPath()).getTotalSpace())
                );
                appFreeSpaceText.setText("" + VaultFileHelper.formatFileSize(
                        new File(Environment.getExternalStorageDirectory().getPath()).getUsableSpace())
                );

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    p=new ProgressDialog(choose_storage.this);
                    p.setMessage(""+getString(R.string.please_wait));
                    p.setCancelable(false);
                    p.show();

                } catch (Exception e) { }
            }
        }.execute();
    }

    /**
     * Only the toolbar home arrow does anything: it finishes without going through continueclick,
     * so the "choosestorage" flag is not written on this path. Every item is reported as handled
     * by returning true.
     */
    @Override
        public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish(); // Go back to previous activity
        }

        return true;
    }

}
