package fv.foldervault.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.appcompat.widget.SwitchCompat;

import app.vault.util.VaultInitializer;
import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.app.video_player.video_player_setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayerViewingTest {

    private Application app;
    private String video;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Launch.hostSetup(app);
        new VaultInitializer();
        video = hide("clip.mp4");
    }

    /** A video hidden as SubGallery_new hides it: moved into the vault folder under an .ip name, a filesinfo row. */
    private static String hide(String name) throws Exception {
        File end = new File(VaultFileHelper.getStorageDirPath() + "/" + System.nanoTime() + "-12345678_bXA0Rw==.ip");
        try (FileOutputStream out = new FileOutputStream(end)) {
            out.write(new byte[2048]);
        }
        String video = end.getPath();
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("encryptname", end.getName().replace(".ip", ""));
        values.put("path", "/sdcard/DCIM/clip.mp4");
        values.put("encryptpath", video);
        values.put("filetype", "mp4");
        values.put("mimetype", "video/mp4");
        values.put("foldergroup", "Clips");
        values.put("size", "2048");
        values.put("movedate", "" + System.currentTimeMillis());
        values.put("recycle", "0");
        values.put("deleteddate", "" + System.currentTimeMillis());
        values.put("lastposition", "0");
        db.insert("filesinfo", null, values);
        db.close();
        return video;
    }

    private ActivityController<PlayerActivity> play() {
        return play(video);
    }

    /** Starts the player as Preview's play button does. */
    private ActivityController<PlayerActivity> play(String... videos) {
        ArrayList<String> paths = new ArrayList<>(java.util.Arrays.asList(videos));
        Intent intent = new Intent(app, PlayerActivity.class)
                .putExtra(VaultFileHelper.columnAllPaths, paths)
                .putExtra(VaultFileHelper.columnPosition, 0)
                .putExtra("Filepath", videos[0])
                .putExtra("Foldername", "Clips");
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    private static void doubleTapRight(PlayerActivity player) {
        long t = SystemClock.uptimeMillis();
        float x = 900, y = 500;
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t + 120, t + 120, MotionEvent.ACTION_DOWN, x, y, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t + 120, t + 170, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void playsTheHiddenVideoAndSeeksOnDoubleTapOnlyWhenTheSettingIsOn() throws Exception {
        PlayerActivity player = play().get();
        VideoView view = player.findViewById(R.id.player_video);
        ShadowVideoView shadow = shadowOf(view);
        assertEquals(video, shadow.getVideoPath());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        doubleTapRight(player);
        assertEquals(0, view.getCurrentPosition());

        video_player_setting settings = Robolectric.buildActivity(video_player_setting.class).setup().get();
        ((SwitchCompat) settings.findViewById(R.id.switch3)).setChecked(true);
        assertTrue(app.getSharedPreferences("VIDEO", 0).getBoolean("doubletab", false));
        doubleTapRight(player);
        assertEquals(10000, view.getCurrentPosition());
    }

    @Test
    public void opensTheVideoWithAnotherAppChosenFromTheList() throws Exception {
        // another video app on the phone
        ComponentName other = new ComponentName("org.example.videos", "org.example.videos.Play");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, filter);

        PlayerActivity player = play().get();
        player.videopopupshow(player.findViewById(R.id.player_position));
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = null;
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(player.getSystemService(WindowManager.class))).getViews()) {
            menu = root instanceof ViewGroup ? findList((ViewGroup) root) : null;
        }
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView apps = ShadowDialog.getLatestDialog().findViewById(R.id.videoapplist);
        assertEquals(1, apps.getCount());
        apps.getAdapter().getView(0, null, apps).findViewById(R.id.app_name).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("org.example.videos.Play", started.getComponent().getClassName());
        assertEquals(video, started.getData().toString());
    }

    @Test
    public void nextVideoKeepsThePositionOfTheVideoLeft() throws Exception {
        String next = hide("next.mp4");
        ArrayList<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        PlayerActivity player = play(video, next).get();
        ((VideoView) player.findViewById(R.id.player_video)).seekTo(4200);
        player.forward(null);
        for (Runnable r : background) {
            r.run();
        }
        assertEquals("4200", lastPosition(video));
        assertEquals("0", lastPosition(next));
    }

    private static String lastPosition(String path) {
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor c = db.rawQuery("select lastposition from filesinfo where encryptpath=?", new String[]{path});
        c.moveToNext();
        String position = c.getString(0);
        c.close();
        db.close();
        return position;
    }

    private static ListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
            if (child instanceof ViewGroup && findList((ViewGroup) child) != null) {
                return findList((ViewGroup) child);
            }
        }
        return null;
    }

    @Test
    public void resumesTheVideoWhereItWasLeft() throws Exception {
        ActivityController<PlayerActivity> first = play();
        ((VideoView) first.get().findViewById(R.id.player_video)).seekTo(4200);
        first.get().onBackPressed();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor c = db.rawQuery("select lastposition from filesinfo where encryptpath=?", new String[]{video});
        c.moveToNext();
        assertEquals("4200", c.getString(0));
        c.close();
        db.close();
        VideoView again = play().get().findViewById(R.id.player_video);
        assertEquals(4200, again.getCurrentPosition());
    }
}
