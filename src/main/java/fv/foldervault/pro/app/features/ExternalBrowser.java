/*
 * On creation, stores "status" as true in the browserpref preferences, then starts LockScreen with
 * CLEAR_TOP and NEW_TASK and finishes, so this screen never stays open.
 */
package fv.foldervault.pro.app.features;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import fv.foldervault.pro.LockScreen;
import fv.foldervault.pro.R;

public class ExternalBrowser extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.external_browser);
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.browserpref), 0);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putBoolean("status", true);
        // commit writes synchronously, so the flag is stored before LockScreen starts.
        editor.commit();

        startActivity(new Intent(ExternalBrowser.this, LockScreen.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }
}
