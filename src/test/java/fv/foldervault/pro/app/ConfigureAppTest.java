package fv.foldervault.pro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigureAppTest {

    @Test
    public void startsAsTheManifestsApplicationAndReadsTheSavedLanguage() {
        ConfigureApp app = (ConfigureApp) RuntimeEnvironment.getApplication();
        assertSame(app, ConfigureApp.getInstance());
        assertTrue(ConfigureApp.initialized);
        assertEquals(1000, ConfigureApp.limit);
        assertEquals("en", ConfigureApp.language);

        app.getSharedPreferences("MODE", Context.MODE_PRIVATE).edit().putString("load", "fr").commit();
        app.onCreate();
        assertEquals("fr", ConfigureApp.language);
    }
}
