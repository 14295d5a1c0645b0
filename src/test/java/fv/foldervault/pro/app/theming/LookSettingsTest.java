package fv.foldervault.pro.app.theming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.ui.IconGridAdapter;
import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.Launch;
import fv.foldervault.pro.LockScreen;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.email.Privacy_Policy;
import fv.foldervault.pro.app.features.About_us;
import fv.foldervault.pro.app.features.Inapppurchase;
import fv.foldervault.pro.app.features.decrypt_files;
import fv.foldervault.pro.app.features.locked_folder_list;
import fv.foldervault.pro.app.features.LanguageScreen;
import fv.foldervault.pro.app.video_player.video_player_setting;

/** The look entries of the settings: language, theme screens, video player setting, app icon grid. */
@RunWith(RobolectricTestRunner.class)
public class LookSettingsTest {

    @Test
    public void languageChoiceIsStoredAndReadAtStart() {
        LanguageScreen screen = Robolectric.buildActivity(LanguageScreen.class).setup().get();
        assertEquals(4, ((ListView) screen.findViewById(R.id.folderview)).getAdapter().getCount());
        VaultFileHelper.showLanguageDialog(screen, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        list.performItemClick(list.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        ConfigureApp app = (ConfigureApp) RuntimeEnvironment.getApplication();
        assertEquals("ta", app.getSharedPreferences("MODE", Context.MODE_PRIVATE).getString("load", ""));
        assertEquals("Tamil", app.getSharedPreferences("MODE", Context.MODE_PRIVATE).getString("val", ""));
        ConfigureApp.language = "en";
        app.onCreate();
        assertEquals("ta", ConfigureApp.language);
        Privacy_Policy start = Robolectric.buildActivity(Privacy_Policy.class).setup().get();
        assertEquals("Tamil", ((android.widget.TextView) start.findViewById(R.id.sellan)).getText().toString());
    }

    @Test
    public void themeScreensUseTheStoredColourAndKeepThePurchaseGate() {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("actionBarColor", 0xff112233).commit();
        assertEquals(0xff112233, Theme.getActionBarColor(app));

        Theme theme = Robolectric.buildActivity(Theme.class).setup().get();
        assertNull(theme.findPreference("themeStyle"));
        android.preference.Preference dummy = theme.findPreference("dummy");
        dummy.getOnPreferenceClickListener().onPreferenceClick(dummy);
        assertEquals(Inapppurchase.class.getName(), shadowOf(theme).getNextStartedActivity().getComponent().getClassName());

        Theme1 theme1 = Robolectric.buildActivity(Theme1.class).setup().get();
        android.preference.Preference colour = theme1.findPreference("actionBarColor");
        colour.getOnPreferenceChangeListener().onPreferenceChange(colour, String.valueOf(0xff445566));
        ((android.preference.ListPreference) colour).setValue(String.valueOf(0xff445566));
        assertEquals(LockScreen.class.getName(), shadowOf(theme1).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0xff445566, Theme.getActionBarColor(app));
    }

    @Test
    public void videoPlayerSwitchIsStored() {
        video_player_setting screen = Robolectric.buildActivity(video_player_setting.class).setup().get();
        SwitchCompat doubleTap = screen.findViewById(R.id.switch3);
        doubleTap.performClick();
        assertTrue(screen.getSharedPreferences("VIDEO", 0).getBoolean("doubletab", false));
        doubleTap.performClick();
        assertFalse(screen.getSharedPreferences("VIDEO", 0).getBoolean("doubletab", true));
    }

    @Test
    public void iconTapSavesPositionAndEnablesItsLauncherAlias() {
        video_player_setting activity = Robolectric.buildActivity(video_player_setting.class).setup().get();
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        IconGridAdapter adapter = new IconGridAdapter(activity, activity, dialog, new ImageView(activity));
        adapter.getView(2, null, new FrameLayout(activity)).performClick();
        assertEquals(2, activity.getSharedPreferences("ICON", Context.MODE_PRIVATE).getInt("pos", 0));
        PackageManager pm = activity.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName("fv.foldervault.pro", "fv.foldervault.pro.MainActivity2")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(activity, Privacy_Policy.class)));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aboutLockedFolderAndDecryptScreensOpen() throws Exception {
        Launch.hostSetup(RuntimeEnvironment.getApplication());
        assertFalse(Robolectric.buildActivity(About_us.class).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(locked_folder_list.class).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(decrypt_files.class).setup().get().isFinishing());
    }
}
