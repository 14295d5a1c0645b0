/*
 * Shows the fake_crash_window layout after applying the shared window theme; it holds no state and
 * handles no input.
 */
package fv.foldervault.pro;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.vaultio.VaultFileHelper;

public class FakeScreen extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VaultFileHelper.applyWindowTheme(this, getDelegate());
        setContentView(R.layout.fake_crash_window);
    }
}
