/*
 * A storage picker. It scans the device's storage roots and shows up to two non-empty ones as
 * cards, each with used/total space and a percentage bar. Choosing a card, or the fixed
 * internalfiles/externalfiles handlers, opens Folder_lock with the chosen path, a storage label
 * and the incoming "type" extra. The scan runs in an AsyncTask behind a non-cancelable progress
 * dialog. The view building is posted back to the UI thread and records devicepath and cardpath
 * for the fixed handlers. A static current field points at the live instance.
 */
package fv.foldervault.pro.app.features;

import app.gallery.DeviceVersion;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.vaultio.StorageUtils;
import app.vaultio.VaultFileHelper;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.theming.Theme;

import java.io.File;

import toast.ToastHelper;

public class Choose_directory_4 extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy only while it still refers to this instance, so an
     * older instance being destroyed cannot clear a newer one.
     */
    public static Choose_directory_4 current;
    RelativeLayout childLayout,barLayout;
    LinearLayout headLayout;
    ProgressBar pbProcessing,pbProcessingcard;
    TextView devmemory,cardmemory;
    RelativeLayout sdhead;
    /**
     * Both start empty and are filled only by the scan. externalfiles treats an empty cardpath as
     * having no SD card.
     */
    String devicepath = "",cardpath="";

    public void back(View view)
    {
        onBackPressed();
    }

    public void externalfiles(View view)
    {

        // Until the scan records a second non-empty root, cardpath stays "", and the user sees the
        // no-SD-card message instead of the folder screen.
        if(cardpath.equals(""))
        {
            new ToastHelper().show(getString(R.string.download_no_sdcard_dlg_title), this);
        }
        else{
            Intent intent = new Intent(Choose_directory_4.this, Folder_lock.class);
            // Concatenating with "" makes the extra a String; the storage label here is a fixed
            // English text, not a resource.
            intent.putExtra("path", ""+cardpath);
            intent.putExtra("Storage", "External (SD Card)");
            // Forwards this activity's own "type" extra; it is null when the launching intent had
            // none.
            intent.putExtra("type", getIntent().getStringExtra("type"));
            startActivity(intent);
        }


    }
    public void internalfiles(View view)
    {


        // Sends devicepath without checking it, so it is "" if the scan has not recorded the first
        // root yet.
        Intent intent = new Intent(Choose_directory_4.this, Folder_lock.class);
        intent.putExtra("path", ""+devicepath);
        intent.putExtra("Storage", "Internal (Phone Storage)");
        intent.putExtra("type", getIntent().getStringExtra("type"));
        startActivity(intent);

    }

    @Override
    protected void onDestroy() {
        // Compares identity, so only the instance currently published in current clears it.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_Document);

        new ConfigureApp();
        String language= ConfigureApp.language;
        VaultFileHelper.readLoadPref(getApplicationContext(),language);

        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            setTheme(R.style.Theme_Document_Translucent);
        }
        VaultFileHelper.applyWindowTheme(Choose_directory_4.this,getDelegate());

        setContentView(R.layout.choose_directory);

        // Published after setContentView, so other code reading current sees an instance whose
        // layout exists.
        current=this;
        devmemory=findViewById(R.id.devicememory);
        cardmemory=findViewById(R.id.cardmemory);
        sdhead=findViewById(R.id.sdhead);


        barLayout = (RelativeLayout) findViewById(R.id.barlayout);
        barLayout.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));

        headLayout = (LinearLayout) findViewById(R.id.headlayout);
        headLayout.setVisibility(View.VISIBLE);
        childLayout = (RelativeLayout) findViewById(R.id.child);
        childLayout.setVisibility(View.GONE);

        pbProcessingcard = (ProgressBar) this.findViewById(R.id.pbProcessingcard);
        pbProcessing = (ProgressBar) this.findViewById(R.id.pbProcessing);

        // Clears any children the layout declared, so headLayout holds only the cards inflated
        // below and their indexes match count.
        headLayout.removeAllViews();

        new AsyncTask<Void, Void, Void>() {

            String[] storageDirectories;
            ProgressDialog dialog;
            @Override
            protected Void doInBackground(Void... voids) {

                // Only the directory lookup runs in the background; everything that touches views
                // is posted to the UI thread.
                storageDirectories = StorageUtils.getAllStorageDirectories(getApplicationContext());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // count counts non-empty roots and also indexes headLayout's children,
                        // because each card is appended in order. getChildAt(count) therefore
                        // returns the card just added.
                        int count = 0;
                        for (int i = 0; i < storageDirectories.length; i++) {
                            boolean availableOfSDCard = true;
                            final File dir = new File(storageDirectories[i]);

                            try {
                                // listFiles returns null for a missing or unreadable root, and the
                                // resulting exception is caught as unavailable. An empty directory
                                // is also treated as unavailable.
                                if(dir.listFiles().length>0){
                                    availableOfSDCard = true;
                                }else {
                                    availableOfSDCard = false;

                                }
                            }
                            catch (Exception e){
                                availableOfSDCard = false;

                            }

                            if (availableOfSDCard == true) {
                                try {
                                    // Caps the list at two cards. Later non-empty roots still
                                    // raise count but get no card.
                                    if(count<=1) {


                                        View newLayout = getLayoutInflater().inflate(R.layout.new_v4, null);
                                        headLayout.addView(newLayout);

                                        final TextView title = headLayout.getChildAt(count).findViewById(R.id.title);
                                        final LinearLayout click = headLayout.getChildAt(count).findViewById(R.id.clickk);

                                        final ImageView imageView = headLayout.getChildAt(count).findViewById(R.id.image);


                                        final TextView processing = headLayout.getChildAt(count).findViewById(R.id.devicememory);
                                        final ProgressBar pbProcessing = headLayout.getChildAt(count).findViewById(R.id.pbProcessing);

                                        // The title depends on the array index, not on count. If
                                        // root 0 is empty and root 1 is not, that first card still
                                        // reads external and shows the SD card icon.
                                        if (i == 0) {
                                            title.setText(""+getString(R.string.internal));
                                        }
                                        else {
                                            title.setText(""+getString(R.string.external));
                                            imageView.setImageResource(R.drawable.sd_card);


                                        }

                                        // The listener captures this card's dir and title, so each
                                        // card opens Folder_lock with its own path and displayed
                                        // label.
                                        click.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent intent = new Intent(getApplicationContext(), Folder_lock.class);
                                                intent.putExtra("path", ""+dir.getPath());
                                                intent.putExtra("Storage", title.getText().toString());
                                                intent.putExtra("type", getIntent().getStringExtra("type"));
                                                startActivity(intent);


                                            }
                                        });


                                        // Index 0 becomes devicepath and any other shown root
                                        // becomes cardpath, which is what the fixed handlers use.
                                        if (i == 0) devicepath = dir.getPath(); else cardpath = dir.getPath();

                                        // Used space is total minus usable, shown as used/total
                                        // through formatFileSize.
                                        processing.setText(VaultFileHelper.formatFileSize((dir.getTotalSpace() - dir.getUsableSpace())) + "/" + VaultFileHelper.formatFileSize(dir.getTotalSpace()));
                                        pbProcessing.setMax(100);
                                        Double x = Double.valueOf(dir.getTotalSpace() - dir.getUsableSpace());
                                        Double y = Double.valueOf(dir.getTotalSpace());
                                        // For example, 64 GB total and 16 GB usable gives
                                        // 48/64*100 = 75. A zero total gives 0/0 = NaN, which
                                        // casts to 0.
                                        int value = (int) (x / y * 100.0);


                                        pbProcessing.setProgress(value);


                                    }
                                } catch (Exception e) {

                                }
                                // Runs even when building the card threw, so the cap and the child
                                // indexes still count that root.
                                count = count + 1;

                            }

                        }



                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try {
                    // Dismissal errors are swallowed, for example when the dialog was never shown.
                    dialog.dismiss();
                }
                catch (Exception ignored)
                {

                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Made non-cancelable so the user cannot dismiss it while the scan runs. A failing
                // show is ignored, and onPostExecute then tolerates the dismiss failing too.
                dialog = new ProgressDialog(Choose_directory_4.this);
                dialog.setMessage("Loading");
                dialog.setCancelable(false);
                try {
                    dialog.show();
                }
                catch (Exception ignored){
                }

            }
        }.execute();





    }


}
