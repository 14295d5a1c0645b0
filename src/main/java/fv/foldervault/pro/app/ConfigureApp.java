/*
 * Holds process-wide state in static fields and keeps a reference to the running Application
 * object for getInstance. attachBaseContext installs multidex before onCreate runs. onCreate
 * records the instance and context, sets limit to 1000, loads the saved language, turns on
 * Crashlytics collection, initialises Audience Network ads and wraps the default crash handler.
 * CardMountReceiver also builds plain instances with new just to call logMessage. Those instances
 * are never the registered Application that getInstance returns.
 */
package fv.foldervault.pro.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;

import androidx.appcompat.app.AppCompatDelegate;

import com.facebook.ads.AudienceNetworkAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import androidx.multidex.MultiDex;

public class ConfigureApp extends Application {

    static {
        // The static block runs when the class loads, which is before attachBaseContext or
        // onCreate.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Stays null until the system calls onCreate, so getInstance returns null before that.
     */
    private static ConfigureApp instance;
    public ArrayList<String> items = new ArrayList<>();
    public static boolean initialized = false;
    public static Context appContext = null;

    public static String screenMode = "ori";
    public static boolean locked = false;
    public static String passcode = "";
    public static String adFlag = "no";
    public static String language;
    public static int limit;
    public static boolean keepAlive = false;
    public static boolean debugEnabled = false;
    public static String screenOrient = "ori";
    public static boolean firstLaunch = true;
    public static String pendingPath = "";
    /**
     * flags is static even though getFlags and setFlags use this, so every instance shares one
     * array, which is null until setFlags is called.
     */
    public static boolean[] flags;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate so that classes in secondary dex files can be loaded during
        // startup.
        MultiDex.install(this);
    }

    public static synchronized ConfigureApp getInstance() {
        return instance;
    }

    public boolean[] getFlags() {
        return this.flags;
    }

    public void setFlags(boolean[] flags) {
        this.flags = flags;
    }

    public boolean hasAllFilesAccess() {
        // Returns true only on Android 11 or later with all-files access granted; on earlier
        // versions it is always false.
        boolean isRunningR = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
        boolean ret = false;
        if (isRunningR) {
            boolean isExtStor = Environment.isExternalStorageManager();
            ret = ((isExtStor) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R));
        }
        return ret;
    }

    public void logMessage(String tag, String textToWrite) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance and context are stored first, so later steps and other classes can reach
        // them while startup continues.
        instance = this;
        initialized = true;
        appContext = getApplicationContext();
        limit = 1000;
        SharedPreferences cpref = getSharedPreferences("MODE", MODE_PRIVATE);
        // Falls back to "en" when no language has been saved under the "load" key.
        language = cpref.getString("load", "en");

        //FireBase Crash Activate
        FirebaseApp.initializeApp(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        //FaceBook
        AudienceNetworkAds.initialize(this);
        // The previous handler is saved before it is replaced, so crashes still reach it after the
        // new handler is installed.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // Exceptions thrown by the previous handler are swallowed. When no previous
                // handler existed, the process exits with status 0.
                if (defaultHandler != null) {
                    try {
                        defaultHandler.uncaughtException(t, e);
                    } catch (Exception a) {

                    }
                } else {
                    System.exit(0);
                }
            }
        });
    }

    public void setItems(List<String> items_a2) {
        // The list is copied, so later changes to the caller's list do not change items.
        this.items = new ArrayList<>(items_a2);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
