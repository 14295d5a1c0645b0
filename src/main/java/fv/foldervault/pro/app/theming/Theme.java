/*
 * Builds a theme settings screen on AppCompatPreferenceActivity. onCreate inserts a toolbar above
 * the preference list, then loads pref_theme and shows either the themeStyle choice or a "dummy"
 * entry that opens Inapppurchase, depending on a decoded flag in the in-app preferences. Changing
 * themeStyle recolors the bars, copies the new value as an int into the "MODE" preferences, then
 * opens LockScreen, finishes the task's activities and recreates this one. applyActionBarColor
 * crossfades from the last background it set, and every startActivity call here goes through
 * startActivityForResult with request code 99.
 */
package fv.foldervault.pro.app.theming;

import app.gallery.StatusBarTinter;
import app.gallery.DeviceVersion;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.google.android.material.appbar.AppBarLayout;

import fv.foldervault.pro.LockScreen;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.features.Inapppurchase;
import fv.foldervault.pro.app.gallery.Gallery;
import fv.foldervault.pro.util.AppCompatPreferenceActivity;

/**
 * A {@link AppCompatPreferenceActivity} that presents a set of application Theme settings.
 */
public class Theme extends AppCompatPreferenceActivity {
    /**
     * Bound to the thread that constructs the activity; drawableCallback posts and removes
     * drawable frames on it.
     */
    private final Handler handler=new Handler();
    private boolean recreating = false;
    /**
     * Holds the last background set by applyActionBarColor. It stays null until the first call,
     * and that decides between setting the background directly and crossfading.
     */
    private Drawable actionBarDrawable;
    // common functions
    public static int getSavedActionBarColor(){
        // Action Bar color
        int defaultVal=ConfigureApp.getInstance().getBaseContext().getResources().getColor(R.color.defaultColor);
        // Uses the same key and default as getActionBarColor but reads through the application
        // singleton, so callers need no Context. The color resource is returned when nothing was
        // stored.
        SharedPreferences actionBarStoredColor= PreferenceManager.getDefaultSharedPreferences(ConfigureApp.getInstance().getBaseContext());
        int valColor= actionBarStoredColor.getInt("actionBarColor", defaultVal);
        return valColor;
    }
    public static int getActionBarColor(Context context){
        // Action Bar color
        int defaultVal=context.getResources().getColor(R.color.defaultColor);
        SharedPreferences actionBarStoredColor=PreferenceManager.getDefaultSharedPreferences(context);
        int valColor= actionBarStoredColor.getInt("actionBarColor", defaultVal);
        return valColor;
    }
    public static String getThemeStyle(){
        SharedPreferences themeStyle= PreferenceManager.getDefaultSharedPreferences(ConfigureApp.getInstance().getBaseContext());
        // The style is stored as a string; "1" is returned when nothing is saved.
        String style= themeStyle.getString("themeStyle", "1");
        return style;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Integer.valueOf throws NumberFormatException if the stored style is not numeric, and
        // that would stop onCreate here.
        int style=Integer.valueOf(getThemeStyle());

        // setupToolbar needs the android.R.id.list view to exist already, because it climbs from
        // that view to the root layout.
        setupToolbar();
        // Load the preferences from an XML resource
        setupPreferences();

    }
    @Override
    public void recreate() {
        System.out.println("recreate");
        recreating=true;
        super.recreate();
    }



    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Every fragment name passes this check.
        return true;
    }
    private void setupPreferences() {
        addPreferencesFromResource(R.xml.pref_theme);
        PreferenceGroup preferenceScreen=getPreferenceScreen();
        Preference themeStylePreference = (Preference) findPreference("themeStyle");
        final Preference dummyadd=(Preference)findPreference("dummy");
        SharedPreferences sp= null;
        sp = getSharedPreferences(getString(R.string.inapp), 0);

        // The style entry starts hidden and the dummy entry shown. The check below swaps them only
        // when the decoded "ismobile" value equals "yes".
        preferenceScreen.removePreference(themeStylePreference);
        preferenceScreen.addPreference(dummyadd);


        if(DeviceVersion.decode(sp.getString("ismobile","")).equals("yes")) {
            preferenceScreen.addPreference(themeStylePreference);
            preferenceScreen.removePreference(dummyadd);
        }else {
            preferenceScreen.removePreference(themeStylePreference);
            preferenceScreen.addPreference(dummyadd);

        }

        dummyadd.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // The overridden startActivity turns this into startActivityForResult with code
                // 99.
                startActivity(new Intent(getApplicationContext(),Inapppurchase.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }
        });




        themeStylePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                System.out.println(Integer.valueOf(newValue.toString())+"---Event---"+newValue.toString());
                // The stored color is reread and reapplied, so the bars crossfade from the
                // previous background to the same saved color.
                applyActionBarColor(getActionBarColor(Theme.this));
                SharedPreferences pinPreference=getSharedPreferences("MODE",0);
                SharedPreferences.Editor editor=pinPreference.edit();
                // Stores the chosen style as an int, for example "2" becomes 2; a non-numeric
                // value throws before anything is written. commit writes synchronously, so the
                // value is saved before LockScreen starts.
                editor.putInt("mode",Integer.valueOf(newValue.toString().toString()));
                editor.commit();
                String keyString=preference.getKey();

                if(keyString.contains("themeStyle")){
                    // Posting the work lets onPreferenceChange return true first, so the
                    // preference saves the new style before LockScreen opens, the task's
                    // activities finish and this one is recreated.
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            startActivity(new Intent(Theme.this, LockScreen.class));
                            try {
                                    finishAffinity();

                            }catch(Exception ex){}
                            Theme.this.recreate();
                        }
                    }, 1);
                }
                return true;
            }
        });
    }
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        System.out.println("onrestore");
        // onSaveInstanceState always writes recreate=true, so any restore from saved state reports
        // result code 1.
        if(state.getBoolean("recreate")){
            setResult(1);
        }}

    @Override
    public void onResume() {
        System.out.println("onresume");
        super.onResume();
        // Passing 0 makes applyActionBarColor fall back to the stored color.
        applyActionBarColor(0);

    }
    public void applyActionBarColor(int value){
        System.out.println("change action color"+value);
        // 0 also means "use the stored color", so fully transparent black (0x00000000) is never
        // applied directly.
        if(value==0){
            value=getActionBarColor(Theme.this);
        }
        ColorDrawable color=new ColorDrawable(value);
        // Wrapping the color in a two-layer LayerDrawable gives a fresh drawable to keep as
        // actionBarDrawable for the next transition.
        Drawable fg=new LayerDrawable(new Drawable[]{color,color});
        if(actionBarDrawable==null){
            getSupportActionBar().setBackgroundDrawable(fg);
        }else{
            // After the first call, the old and new backgrounds crossfade over 200 ms.
            TransitionDrawable transitionDrawable=new TransitionDrawable(new Drawable[]{actionBarDrawable,fg});
            getSupportActionBar().setBackgroundDrawable(transitionDrawable);
            transitionDrawable.startTransition(200);
        }
        actionBarDrawable=fg;
        applyStatusBarColor(value);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }
    @Override
    public void startActivity(Intent intent){
        System.out.println("start activity");
        // Every start from this activity, including those in the listeners and the back handling,
        // expects a result under code 99; onActivityResult only passes it to the superclass.
        super.startActivityForResult(intent,99);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void applyStatusBarColor(int action_bar_color) {
        // Newer devices set the window status bar color, and devices with only translucent bars
        // get a tint from StatusBarTinter. On other devices the status bar is left unchanged.
        if(DeviceVersion.supportsSystemBarBackgrounds()) {
            getWindow().setStatusBarColor(action_bar_color);
        }else if (DeviceVersion.supportsTranslucentBars()) {
            StatusBarTinter tintManager=new StatusBarTinter(this);
            tintManager.setTintColor(action_bar_color);
            tintManager.setTintEnabled(true);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back finishes this screen and opens Gallery with starttab "theme".
        finish();
        Intent i=new Intent(Theme.this,Gallery.class);
        i.putExtra("starttab","theme");
        startActivity(i);
    }
    public void setupToolbar(){

        // Climbs three parents from the preference list to the root LinearLayout; the cast throws
        // if that view is not a LinearLayout.
        ViewGroup rootView = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        AppBarLayout appBarLayout = (AppBarLayout) LayoutInflater.from(this).inflate(R.layout.toolbar_theme,rootView,false);
        // Index 0 places the app bar above the list.
        rootView.addView(appBarLayout,0);

        // The toolbar is taken as the first child of the inflated app bar.
        Toolbar mToolbar = (Toolbar) appBarLayout.getChildAt(0);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent i=new Intent(Theme.this,Gallery.class);
                i.putExtra("starttab","theme");
                startActivity(i);
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:

                finish();
                // Unlike back and the navigation icon, this path opens Gallery without the
                // starttab extra.
                startActivity(new Intent(Theme.this,Gallery.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private Drawable.Callback drawableCallback=new Drawable.Callback(){
        @Override
        public void invalidateDrawable(Drawable who) {

            getSupportActionBar().setBackgroundDrawable(who);
            System.out.println("drawable call");
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            // In the Drawable.Callback contract, when is an uptime timestamp, which is what
            // postAtTime expects.
            handler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            handler.removeCallbacks(what);
        }
    };


    @Override
    protected void onSaveInstanceState(Bundle outBundle){
        System.out.println("onsave");
        // Set on every save, so onRestoreInstanceState sees it after any recreation.
        outBundle.putBoolean("recreate",true);
        super.onSaveInstanceState(outBundle);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

}
