package app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.vault.util.VaultInitializer;
import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.Launch;
import fv.foldervault.pro.LockScreen;
import fv.foldervault.pro.Purchase.Signin;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.features.ExternalBrowser;
import fv.foldervault.pro.app.features.Random_pin;
import fv.foldervault.pro.app.features.googleSync;
import fv.foldervault.pro.app.gallery.Gallery;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The browser tab of Gallery: search, bookmarks and feature cards open their screens. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTabTest {

    private static final String BROWSER = "acr.browser.lightning.MainActivity";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Launch.hostSetup(app);
        new File(VaultFileHelper.databasePath).delete();
        new VaultInitializer();
        ConfigureApp.screenMode = "ori";
    }

    private static void waitFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Gallery browserTab() {
        Gallery g = Robolectric.buildActivity(Gallery.class).setup().get();
        ((BottomNavigationView) g.findViewById(R.id.gallery_navigation)).setSelectedItemId(R.id.gallery_tab_browser);
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedActivity() != null) { }
        return g;
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static void tapItem(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void searchAndBookmarksOpenTheBrowserOnTheirAddress() throws Exception {
        Gallery g = browserTab();
        EditText search = (EditText) g.findViewById(R.id.txtsearch);
        search.setText("cat pictures");
        String address = "https://www.google.com/search?q=cat%20pictures";

        search.onEditorAction(EditorInfo.IME_ACTION_GO);
        Intent go = next();
        assertEquals(BROWSER, go.getComponent().getClassName());
        assertEquals(address, go.getDataString());
        g.findViewById(R.id.imgsearch).performClick();
        assertEquals(address, next().getDataString());
        long now = SystemClock.uptimeMillis();
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, search.getRight() - 1, 5, 0));
        assertEquals(address, next().getDataString());

        tapItem((RecyclerView) g.findViewById(R.id.right_drawer_list), 1);
        Intent bookmark = next();
        assertEquals(BROWSER, bookmark.getComponent().getClassName());
        assertEquals("www.facebook.com", bookmark.getDataString());
    }

    @Test
    public void externalBrowserEntryMarksTheBrowserAndOpensTheLockScreen() {
        ExternalBrowser entry = Robolectric.buildActivity(ExternalBrowser.class).setup().get();
        assertTrue(app.getSharedPreferences(app.getString(R.string.browserpref), 0).getBoolean("status", false));
        assertEquals(LockScreen.class.getName(), next().getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void newsFromTheServerBecomesTheFirstCardAndOpensTheBrowser() throws Exception {
        Robolectric.buildActivity(LockScreen.class).setup();
        waitFor(3000);
        JSONObject news = new JSONObject(app.getSharedPreferences("time", Context.MODE_PRIVATE).getString("checknews", ""));
        String link = news.getJSONArray("data").getJSONObject(0).getString("link");
        assertTrue(link.startsWith(VaultFileHelper.baseUrl));

        Gallery g = browserTab();
        tapItem((RecyclerView) g.findViewById(R.id.featurelist), 0);
        Intent card = next();
        assertEquals(BROWSER, card.getComponent().getClassName());
        assertEquals(link, card.getDataString());
    }

    @Test
    public void featureCardsFollowTheSettingsAndOpenTheirScreens() throws Exception {
        app.getSharedPreferences("time", Context.MODE_PRIVATE).edit().putString("checknews",
                "{\"data\":[{\"status\":0,\"title\":\"Old\",\"link\":\"http://localhost/old\",\"icon\":\"\",\"description\":\"\"}]}").commit();
        app.getSharedPreferences(app.getString(R.string.break_pref), Context.MODE_PRIVATE).edit().putString(app.getString(R.string.breakin), "yes").commit();
        app.getSharedPreferences(app.getString(R.string.mail_pref), Context.MODE_PRIVATE).edit().putBoolean("verified", true).commit();
        Gallery g = browserTab();
        RecyclerView cards = (RecyclerView) g.findViewById(R.id.featurelist);
        // cloud backup, fake crash, fake PIN, random PIN: the hidden news item, the verified mail and break-in already on are left out
        assertEquals(4, cards.getAdapter().getItemCount());

        tapItem(cards, 3);
        assertEquals(Random_pin.class.getName(), next().getComponent().getClassName());
        tapItem(cards, 0);
        assertEquals(googleSync.class.getName(), next().getComponent().getClassName());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapItem(cards, 0);
        assertEquals(app.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
        assertEquals(null, next());

        app.getSharedPreferences(app.getString(R.string.mail_pref), Context.MODE_PRIVATE).edit().putBoolean("verified", false).commit();
        g = browserTab();
        tapItem((RecyclerView) g.findViewById(R.id.featurelist), 1);
        assertEquals(Signin.class.getName(), next().getComponent().getClassName());
    }
}
