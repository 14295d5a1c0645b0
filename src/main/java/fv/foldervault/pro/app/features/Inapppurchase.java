package fv.foldervault.pro.app.features;

import app.vaultio.VaultFileHelper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import fv.foldervault.pro.Purchase.Signin;
import fv.foldervault.pro.Purchase.account_detail;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.theming.Theme;

public class Inapppurchase extends AppCompatActivity {


    public void activatenow(View view) {
        SharedPreferences loginPrefs1 = getSharedPreferences("flowconfig", MODE_PRIVATE);

        if (loginPrefs1.getString("flow1", "").equals("")) {
            startActivity(new Intent(getApplicationContext(), Signin.class));
            finish();
        } else {
            try {
                startActivity(new Intent(getApplicationContext(), account_detail.class));
                finish();
            } catch(Exception e){
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inapp);
        VaultFileHelper.applyWindowTheme(this, getDelegate());
        RelativeLayout barLayout = (RelativeLayout)findViewById(R.id.head);
        int color = Theme.getActionBarColor(getApplicationContext());
        barLayout.setBackgroundColor(color);
        try{
            if(getIntent().getStringExtra("hide").equals("true")){
                findViewById(R.id.restore).setVisibility(View.GONE);
            }
        } catch (Exception e){

        }
    }
}
