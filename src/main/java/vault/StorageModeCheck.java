package vault;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import fv.foldervault.pro.app.ConfigureApp;

/**
 * Whether the app may read and write shared storage: all-files access on Android 11 and later,
 * the runtime storage permission before that.
 */
public class StorageModeCheck {

    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        return ContextCompat.checkSelfPermission(ConfigureApp.getInstance(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
