package app.gallery;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.ViewCompat;

import fv.foldervault.pro.app.theming.Theme;

import java.nio.charset.StandardCharsets;

/**
 * Android version checks for the window setup of the screens (system bar backgrounds from
 * Lollipop, translucent bars from KitKat), the styling of bars, buttons and fields in the
 * user's action bar color, and the decoding of the Base64-wrapped account server replies.
 */
public class DeviceVersion {

    /** Lollipop (API 21) and later draw the system bar backgrounds, so the bar color can be set. */
    public static boolean supportsSystemBarBackgrounds() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** KitKat (API 19) and later can show translucent system bars. */
    public static boolean supportsTranslucentBars() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Colors the delegate's action bar, when it has one, with the user's action bar color. */
    public static void applyStyle(AppCompatDelegate delegate) {
        if (delegate != null) {
            styleActionBar(delegate.getSupportActionBar());
        }
    }

    public static void styleActionBar(ActionBar actionBar) {
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Theme.getActionBarColor(actionBar.getThemedContext())));
        }
    }

    public static void styleButton(Button button) {
        button.setBackgroundColor(Theme.getActionBarColor(button.getContext()));
    }

    public static void styleIcon(ImageView icon) {
        icon.setColorFilter(Theme.getActionBarColor(icon.getContext()));
    }

    public static void styleEditText(EditText editText) {
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(Theme.getActionBarColor(editText.getContext())));
    }

    /**
     * Undoes the double Base64 wrapping the app uses for its account traffic (requests wrap the
     * id the same way before posting it). Returns "" for an empty or undecodable value.
     */
    public static String decode(String value) {
        if (value == null || value.trim().isEmpty()) {
            return "";
        }
        try {
            byte[] once = Base64.decode(value.trim(), Base64.DEFAULT);
            byte[] twice = Base64.decode(once, Base64.DEFAULT);
            return new String(twice, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
