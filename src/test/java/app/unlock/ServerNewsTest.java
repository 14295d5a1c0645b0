package app.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fv.foldervault.pro.LockScreen;

/** The lock screen's news/update check against the server stand-in (CI starts it on VaultFileHelper.baseUrl). */
@RunWith(RobolectricTestRunner.class)
public class ServerNewsTest {

    @Test
    public void lockScreenKeepsTheServersNewsAndUpdate() throws Exception {
        new app.vault.util.VaultInitializer();
        LockScreen lock = Robolectric.buildActivity(LockScreen.class).setup().get();
        SharedPreferences content = lock.getSharedPreferences("Content", 0);
        SharedPreferences last = lock.getSharedPreferences("GETLAST", 0);
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && last.getString("updatecontent", "").isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject news = new JSONObject(last.getString("updatecontent", ""));
        assertEquals(news.getJSONArray("home").getJSONObject(0).getString("content"), content.getString("content", ""));
        assertTrue(content.getBoolean("show", false));
        assertTrue(news.getJSONObject("update").has("version"));
        assertTrue(last.getLong("checkupdate", 0) > 0);
    }
}
