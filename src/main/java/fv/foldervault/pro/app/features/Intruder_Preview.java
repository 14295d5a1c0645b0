package fv.foldervault.pro.app.features;

import app.gallery.DeviceVersion;
import app.vaultio.VaultFileHelper;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.theming.Theme;

import me.panpf.sketch.SketchImageView;

public class Intruder_Preview extends AppCompatActivity {
    SketchImageView previewImage;
    String imagePath;
    public void closepreview(View view){
        onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_Document);
        if (DeviceVersion.supportsSystemBarBackgrounds()) getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        else if (DeviceVersion.supportsTranslucentBars()) setTheme(R.style.Theme_Document_Translucent);
        VaultFileHelper.applyWindowTheme(this, getDelegate());
        setContentView(R.layout.intruder_preview);
        previewImage = (SketchImageView) findViewById(R.id.previewhacker);

        RelativeLayout barLayout = (RelativeLayout)findViewById(R.id.barlayout);
        int color = Theme.getActionBarColor(getApplicationContext());
        barLayout.setBackgroundColor(color);
        imagePath = getIntent().getStringExtra("path");
        previewImage.displayImage(imagePath);
        previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
        previewImage.setZoomEnabled(true);
    }
}
