/*
 * Shows a storage picker for restoring backups. onCreate asks StorageUtils for every storage root
 * and builds a header row for each of the first two roots that list at least one file; each row
 * shows used/total space and a percentage bar. Tapping a row, or calling
 * internalfiles/externalfiles from the layout, opens Restore_Backup with the chosen path, a
 * storage label and the "type" extra copied from this activity's own intent. internalPath and
 * externalPath are filled only while those rows are built, so the two click handlers depend on
 * onCreate having found the roots.
 */
package fv.foldervault.pro.app.recyclebin;

import app.gallery.DeviceVersion;

import android.content.Intent;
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

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.features.Restore_Backup;
import fv.foldervault.pro.app.theming.Theme;

import java.io.File;

import toast.ToastHelper;

import app.vaultio.StorageUtils;
import app.vaultio.VaultFileHelper;

public class Restore_Backup_Browsing extends AppCompatActivity {
    RelativeLayout childLayout;
    ProgressBar processingBar,cardProcessingBar;
    TextView deviceMemoryText,cardMemoryText;
    String internalPath = "", externalPath = "";
    RelativeLayout sdHeader,barLayout;
    LinearLayout headerLayout;
    public static Restore_Backup_Browsing instance;

    public void back(View v){
        onBackPressed();
    }
    /**
     * Opens Restore_Backup for the second storage root. externalPath stays empty when no root
     * after index 0 got a header row, and then only a toast is shown.
     */
    public void externalfiles(View v){
        /**** external storage ****/
        if(externalPath.equals("")){
            new ToastHelper().showMessage(getString(R.string.no_sd).toString()+"",this);
        }
        else{
            Intent in=new Intent(Restore_Backup_Browsing.this,Restore_Backup.class);
            in.putExtra("path", "" + externalPath);
            in.putExtra("Storage", "External (SD Card)");
            in.putExtra("type",getIntent().getStringExtra("type"));
            startActivity(in);
        }
    }

    public void internalfiles(View v){
        /**** internal storage ****/
        Intent in=new Intent(Restore_Backup_Browsing.this,Restore_Backup.class);
        in.putExtra("path", "" + internalPath);
        in.putExtra("Storage", "Internal (Phone Storage)");
        in.putExtra("type",getIntent().getStringExtra("type"));
        startActivity(in);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.Theme_Document);
        // Devices that draw their own system bar backgrounds get that window flag; older devices
        // with translucent bars get the translucent theme instead. Both happen before
        // setContentView, so the layout inflates with them.
        if(DeviceVersion.supportsSystemBarBackgrounds()) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }else if (DeviceVersion.supportsTranslucentBars()) {
            setTheme(R.style.Theme_Document_Translucent);
        }
        VaultFileHelper.applyWindowTheme(Restore_Backup_Browsing.this,getDelegate());

        setContentView(R.layout.choose_directory);
        instance=this;
        TextView a = (TextView) findViewById(R.id.textView7);
        a.setText(""+getString(R.string.backup_select));
        deviceMemoryText=(TextView)findViewById(R.id.devicememory) ;
        cardMemoryText=(TextView)findViewById(R.id.cardmemory);
        sdHeader=(RelativeLayout)findViewById(R.id.sdhead);

        barLayout=(RelativeLayout)findViewById(R.id.barlayout);
        barLayout.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        headerLayout= (LinearLayout) findViewById(R.id.headlayout);
        headerLayout.setVisibility(View.VISIBLE);
        childLayout=(RelativeLayout)findViewById(R.id.child);
        childLayout.setVisibility(View.GONE);

        cardProcessingBar=(ProgressBar)findViewById(R.id.pbProcessingcard);
        processingBar=(ProgressBar)findViewById(R.id.pbProcessing) ;
        String locations[] = StorageUtils.getAllStorageDirectories(getApplicationContext());
        // Clearing the container keeps each new child's index equal to countStorage, which the
        // getChildAt lookups below rely on.
        headerLayout.removeAllViews();

        // At most two non-empty storage roots get a header row
        int countStorage=0;
        for(int i=0;i<locations.length;i++){
            final File folder = new File(locations[i]);
            boolean success;
            try {
                // listFiles returns null for a path that is not a readable directory. The
                // resulting NullPointerException lands in the catch and marks the root as empty,
                // the same as a directory with no entries.
                success = folder.listFiles().length > 0;
            } catch (Exception ex) {
                success = false;
            }
            if (success == true) {

                if(countStorage<=1){
                    // A failure while building a row leaves that row partly filled, and the loop
                    // carries on with the next root.
                    try {
                        final View view = getLayoutInflater().inflate(R.layout.new_v4, null);
                        headerLayout.addView(view);
                        final TextView deviceMemory = (TextView) headerLayout.getChildAt(countStorage).findViewById(R.id.devicememory);
                        final TextView title = (TextView) headerLayout.getChildAt(countStorage).findViewById(R.id.title);
                        final ProgressBar progress = (ProgressBar) headerLayout.getChildAt(countStorage).findViewById(R.id.pbProcessing);
                        final LinearLayout clickProgress = (LinearLayout) headerLayout.getChildAt(countStorage).findViewById(R.id.clickk);
                        final ImageView headImg = (ImageView) headerLayout.getChildAt(countStorage).findViewById(R.id.image);
                        // The label follows the root's index in the array, not the row's position.
                        // If root 0 is empty, the first row shown is titled external and carries
                        // the SD card icon.
                        if (i == 0) {
                            title.setText(getString(R.string.internal).toString() + "");
                        } else {
                            title.setText(getString(R.string.external).toString() + "");
                            headImg.setImageResource(R.drawable.sd_card);
                        }

                        // Each row captures its own folder and title, so a tap sends that root's
                        // path and label, plus the caller's "type" extra, to Restore_Backup.
                        clickProgress.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(getApplicationContext(), Restore_Backup.class).putExtra("path", "" + folder.getPath()).putExtra("Storage", title.getText().toString() + "").putExtra("type",getIntent().getStringExtra("type")));
                            }
                        });
                        // Only the root at index 0 becomes internalPath; any later root that gets
                        // a row overwrites externalPath.
                        if (i == 0) internalPath = folder.getPath(); else externalPath = folder.getPath();
                        // Used space is total minus usable space, shown as used/total.
                        deviceMemory.setText(VaultFileHelper.formatFileSize(folder.getTotalSpace() - folder.getUsableSpace()) + "" +
                                "/" + VaultFileHelper.formatFileSize(folder.getTotalSpace()));

                        progress.setMax(100);
                        Double d = (double) (folder.getTotalSpace() - folder.getUsableSpace());
                        Double t = (double) (folder.getTotalSpace());

                        // Example: a total of 64 GB with 16 GB usable gives 48/64 = 0.75, so the
                        // bar shows 75 of 100. A root reporting 0 total gives 0/0 = NaN, and
                        // intValue of NaN is 0.
                        progress.setProgress((new Double(new Double(d / t) * 100).intValue()));
                    }catch(Exception ex){}
                }
                countStorage++;
            }

        }
    }

    @Override
    protected void onDestroy() {
        // The static reference is cleared only while it still points here, so destroying an older
        // instance does not clear a newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
