package app.settings;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import fv.foldervault.pro.app.ConfigureApp;

/**
 * Gate of the camera features (intruder photo in break_in_alert, photo and video capture in a
 * vault folder). isUnlocked: the user granted the camera permission. isAvailable: the permission
 * is granted and the device has a camera. The callers ask for the permission when the gate is shut.
 */
public class FeatureGate {

    private final Context context = ConfigureApp.getInstance();

    public boolean isUnlocked() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isAvailable() {
        return isUnlocked() && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
