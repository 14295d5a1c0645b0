package fv.foldervault.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.vault.util.TokenHelper;
import app.vault.util.VaultInitializer;
import app.vaultio.VaultFileHelper;
import crypto.CipherUtil;

/**
 * The launch driver: the host's part only. It starts the manifest's launcher under Robolectric,
 * reads steps (one a line) from the file named by -Dsteps, and after each step prints the resumed
 * activity, a new notification or toast, a showing popup menu or dialog and every visible view with an id. It follows the
 * activities the app starts and finishes. Run: mvn -q test -Dtest=Launch
 * -Dsurefire.failIfNoSpecifiedTests=false -Dsteps=FILE
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private Application app;
    private int toasts;
    private int notices;

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps", "");
        List<String> lines = steps.isEmpty() ? new ArrayList<String>() : Files.readAllLines(new File(steps).toPath());
        app = RuntimeEnvironment.getApplication();
        hostSetup(app);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        ResolveInfo launcher = launchers.get(0);
        main.setClassName(app, launcher.activityInfo.targetActivity != null ? launcher.activityInfo.targetActivity : launcher.activityInfo.name);
        launch(main, -1);
        settle();
        print("start");
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                step(line);
            } catch (Throwable t) {
                report(t);
            }
            settle();
            print(line);
        }
    }

    /** The failure and where in the app it happened. */
    static void report(Throwable t) {
        System.out.println("!! step failed: " + t);
        for (Throwable c = t; c != null; c = c.getCause()) {
            System.out.println("   caused by " + c);
            for (StackTraceElement e : c.getStackTrace()) {
                if (!e.getClassName().startsWith("java") && !e.getClassName().startsWith("org.junit") && !e.getClassName().startsWith("org.robolectric")
                        && !e.getClassName().startsWith("jdk.") && !e.getClassName().startsWith("sun.")) {
                    System.out.println("     at " + e);
                }
            }
        }
    }

    /**
     * What a user and the device do before the app runs: permissions and usage access granted, a front camera, a media index,
     * the native graphics' JNI class cache filled on the main thread.
     */
    public static void hostSetup(Application app) throws Exception {
        // A device's runtime fills that cache (JniConstants) at its start; the host's native graphics fill it at their first
        // use, and when two threads come first at once (Glide's decoders) one fills it through the other's JNIEnv and aborts the JVM.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        AppOpsManager ops = (AppOpsManager) app.getSystemService(AppOpsManager.class);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 2L << 30;
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        Robolectric.buildContentProvider(MediaIndex.class).create("media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        System.out.println("host: all-files access " + Environment.isExternalStorageManager() + ", external storage " + Environment.getExternalStorageDirectory());
    }

    /** For tests: the host set up and a vault as the first run leaves it (fresh database, key, this PIN); returns the key. */
    public static String vaultWithPin(Application app, String pin) throws Exception {
        hostSetup(app);
        new File(VaultFileHelper.databasePath).delete();
        new VaultInitializer();
        TokenHelper t = new TokenHelper();
        String key = t.storeDecodedToken(app, t.buildEncodedToken(app));
        app.getSharedPreferences(app.getString(R.string.pin_preference), 0).edit().putString("pin", CipherUtil.encrypt(key, pin)).commit();
        return key;
    }

    /** For tests: a free port of this machine. */
    public static int freePort() throws Exception {
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    /** For tests: the server stand-in on that port, keeping its data (and its log) in that folder, once it answers. */
    public static Process serverStandIn(int port, File data) throws Exception {
        Process server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "" + port, "--data", data.getPath())
                .redirectErrorStream(true).redirectOutput(new File(data, "server.log")).start();
        for (int i = 0; i < 100; i++) {
            try (java.net.Socket s = new java.net.Socket("localhost", port)) {
                break;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        return server;
    }

    private void step(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        String cmd = w[0];
        String arg = w.length > 1 ? w[1] : "";
        String rest = w.length > 2 ? w[2] : "";
        String all = line.substring(cmd.length()).trim();
        Activity top = top();
        switch (cmd) {
            case "tap": clickable(find(all)).performClick(); break;
            case "longtap": find(all).performLongClick(); break;
            case "type": ((EditText) find(arg)).setText(rest); break;
            case "item": item(find(arg), Integer.parseInt(rest.trim())); break;
            case "option": shadowOf(top).clickMenuItem(id(arg)); break;
            case "dialog": dialogClick(all); break;
            case "back": if (dialog() != null) dialog().onBackPressed(); else top.onBackPressed(); break;
            case "wait": waitIdle(5000); break;
            case "put": {
                File dest = new File(Environment.getExternalStorageDirectory(), rest);
                dest.getParentFile().mkdirs();
                Files.copy(new File(arg).toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
                break;
            }
            case "shot": shot(all); break;
            case "start": launch(intent(all), -1); break;
            case "service": {
                Intent intent = intent(all);
                Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
                break;
            }
            case "notification": notifications().get(Integer.parseInt(all)).contentIntent.send(); break;
            case "popup": popupClick(all); break;
            case "swipe": swipe(find(arg), rest.trim().equals("left")); break;
            case "broadcast": app.sendBroadcast(new Intent(all)); break;
            default: System.out.println("!! unknown step: " + cmd);
        }
    }

    /** CLASS k=v ...: an intent for that component with text extras. */
    private Intent intent(String all) {
        String[] parts = all.split("\\s+(?=[^\\s=]+=)");
        Intent intent = new Intent();
        intent.setClassName(app, parts[0]);
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            intent.putExtra(parts[i].substring(0, eq), parts[i].substring(eq + 1));
        }
        return intent;
    }

    // ---- following the app -------------------------------------------------------------

    /**
     * Starts an activity of the app as Android does for standard launch mode: NEW_TASK with CLEAR_TASK
     * first finishes the whole stack; CLEAR_TOP finishes the activities above the target's instance and
     * that instance too, unless SINGLE_TOP keeps it (as for the same activity on top) and gives it onNewIntent.
     */
    private void launch(Intent intent, int requestCode) {
        int flags = intent.getFlags();
        String name = intent.getComponent().getClassName();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            clear(0);
        }
        for (int i = stack.size() - 1; i >= 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0; i--) {
            if (stack.get(i).get().getClass().getName().equals(name)) {
                clear((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 ? i + 1 : i);
                break;
            }
        }
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> prev = stack.get(stack.size() - 1);
            Stage stage = stage(prev.get());
            if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && prev.get().getClass().getName().equals(name)) {
                System.out.println("-> onNewIntent " + name);
                if (stage == Stage.RESUMED) {
                    prev.pause();
                }
                prev.newIntent(intent);
                if (stage == Stage.STOPPED) {
                    prev.restart();
                }
                prev.resume();
                return;
            }
            if (!prev.get().isFinishing() && stage == Stage.RESUMED) {
                prev.pause().stop();
            }
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.add(c);
            requestCodes.add(requestCode);
            c.setup();
        } catch (ClassNotFoundException e) {
            System.out.println("!! no such activity: " + intent.getComponent());
        }
    }

    /** Starts what the app asked to start, finishes what it finished, until nothing changes. */
    private void settle() {
        for (int round = 0; round < 50; round++) {
            idle();
            boolean changed = false;
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                changed = true;
                int requestCode = -1;
                Activity top = top();
                if (top != null) {
                    ShadowActivity.IntentForResult forResult = shadowOf(top).peekNextStartedActivityForResult();
                    if (forResult != null && forResult.intent == next) {
                        shadowOf(top).getNextStartedActivityForResult();
                        requestCode = forResult.requestCode;
                    }
                }
                ResolveInfo target = next.getComponent() == null ? app.getPackageManager().resolveActivity(next, 0) : null;
                boolean web = Intent.ACTION_VIEW.equals(next.getAction()) && String.valueOf(next.getScheme()).matches("https?");
                if (next.getComponent() == null && (web || target == null || !app.getPackageName().equals(target.activityInfo.packageName))) {
                    System.out.println("-> outside the app: " + next);
                    if (requestCode >= 0) {
                        shadowOf(top).receiveResult(next, Activity.RESULT_CANCELED, null);
                    }
                } else {
                    if (next.getComponent() == null) {
                        next.setClassName(app, target.activityInfo.name);
                    }
                    System.out.println("-> start " + next.getComponent().getClassName());
                    try {
                        launch(next, requestCode);
                    } catch (Throwable t) {
                        report(t);
                    }
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (a.isFinishing() || a.isDestroyed()) {
                    changed = true;
                    finish(i, true);
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    /** Finishes the activities from that place of the stack up, top first; none below comes back. */
    private void clear(int from) {
        while (stack.size() > from) {
            finish(stack.size() - 1, false);
        }
    }

    private static Stage stage(Activity a) {
        return ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(a);
    }

    private void finish(int i, boolean back) {
        ActivityController<? extends Activity> c = stack.remove(i);
        int requestCode = requestCodes.remove(i);
        Activity a = c.get();
        boolean wasTop = i == stack.size();
        if (!a.isDestroyed()) {
            Stage stage = stage(a);
            if (stage == Stage.RESUMED) {
                c.pause();
            }
            if (stage != Stage.STOPPED) {
                c.stop();
            }
            c.destroy();
        }
        System.out.println("<- finish " + a.getClass().getName());
        if (back && wasTop && !stack.isEmpty()) {
            ActivityController<? extends Activity> prev = stack.get(stack.size() - 1);
            if (requestCode >= 0) {
                shadowOf(prev.get()).callOnActivityResult(requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            if (!prev.get().isFinishing()) {
                prev.restart().resume();
            }
        }
    }

    private Activity top() {
        Collection<Activity> resumed = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED);
        if (!resumed.isEmpty()) {
            return resumed.iterator().next();
        }
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper while background work (AsyncTask, threads) posts back to it; the looper's
     * clock moves with the time waited (postDelayed runs) and the screen draws a frame each tick, as a
     * device does (scrolling views move on when drawn).
     */
    private void waitIdle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Bitmap frame = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            View decor = top() == null ? null : top().getWindow().getDecorView();
            if (decor != null && decor.getWidth() > 0 && decor.getHeight() > 0) {
                if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
                    frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                }
                decor.draw(new Canvas(frame));
            }
            Thread.sleep(100);
        }
        idle();
    }

    // ---- reading and touching the screen -----------------------------------------------

    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private View root() {
        Dialog d = dialog();
        if (d != null) {
            return d.getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    private int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
    }

    /** A view by its id name, else by its text, in a showing dialog first, then the activity. */
    private View find(String key) {
        int id = id(key);
        View v = null;
        if (dialog() != null) {
            v = find(dialog().getWindow().getDecorView(), key, id);
        }
        if (v == null) {
            v = find(top().getWindow().getDecorView(), key, id);
        }
        int platform = app.getResources().getIdentifier(key, "id", "android");
        if (v == null && platform != 0 && platform != id) {
            v = find(top().getWindow().getDecorView(), key, platform);
        }
        if (v == null) {
            throw new IllegalArgumentException("no view " + key);
        }
        return v;
    }

    private static View find(View v, String key, int id) {
        if (!v.isShown()) {
            return null;
        }
        if (id != 0 && v.getId() == id) {
            return v;
        }
        if (v instanceof TextView && key.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())) {
            return v;
        }
        if (id == 0 && key.equals(String.valueOf(v.getContentDescription()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), key, id);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static View clickable(View v) {
        View c = v;
        while (c != null && !c.isClickable()) {
            c = c.getParent() instanceof View ? (View) c.getParent() : null;
        }
        return c != null ? c : v;
    }

    private void dialogClick(String text) {
        Dialog d = dialog();
        View v = find(d.getWindow().getDecorView(), text, 0);
        if (v == null) {
            throw new IllegalArgumentException("no dialog text " + text);
        }
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p.getParent();
                int pos = list.getPositionForView(p);
                list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
        clickable(v).performClick();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** The list of a showing popup menu, if one shows. */
    private static AdapterView<?> popupList() {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = w != null && w.isShowing() ? w.getContentView() : null;
        while (content instanceof ViewGroup && !(content instanceof AdapterView) && ((ViewGroup) content).getChildCount() > 0) {
            content = ((ViewGroup) content).getChildAt(0);
        }
        return content instanceof AdapterView ? (AdapterView<?>) content : null;
    }

    /** Picks the popup menu's entry with that title. */
    private static void popupClick(String text) {
        AdapterView<?> list = popupList();
        for (int i = 0; list != null && i < list.getCount(); i++) {
            if (text.equalsIgnoreCase(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new IllegalArgumentException("no popup entry " + text);
    }

    /** A finger drawn across the middle of the view, right to left or left to right. */
    private static void swipe(View v, boolean left) {
        float y = v.getHeight() / 2f, from = v.getWidth() * (left ? 0.9f : 0.1f), to = v.getWidth() * (left ? 0.1f : 0.9f);
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 20; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 20, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, to, y, 0));
    }

    private static void item(View list, int n) {
        if (list instanceof AdapterView) {
            AdapterView<?> a = (AdapterView<?>) list;
            View child = a.getChildAt(n - a.getFirstVisiblePosition());
            View own = child == null ? null : clickTarget(child);
            if (own != null && (own == child || a.getOnItemClickListener() == null)) {
                own.performClick();
            } else {
                a.performItemClick(child, n, a.getItemIdAtPosition(n));
            }
        } else if (list instanceof RecyclerView) {
            RecyclerView r = (RecyclerView) list;
            r.scrollToPosition(n);
            r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            r.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder h = r.findViewHolderForAdapterPosition(n);
            View own = clickTarget(h.itemView);
            (own != null ? own : clickable(h.itemView)).performClick();
        }
    }

    /** The row when it has a click listener of its own, else its first clickable descendant, else null. */
    private static View clickTarget(View row) {
        if (row.hasOnClickListeners()) {
            return row;
        }
        for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
            View c = ((ViewGroup) row).getChildAt(i);
            View own = c.isClickable() ? c : clickTarget(c);
            if (own != null) {
                return own;
            }
        }
        return null;
    }

    private void print(String step) {
        Activity top = top();
        System.out.println("=== " + step + " | activity: " + (top == null ? "none" : top.getClass().getName()));
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Notification> shown = notifications();
        for (int i = notices; i < shown.size(); i++) {
            Notification n = shown.get(i);
            System.out.println("notification " + i + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            if (n.contentView != null) {
                texts(n.contentView.apply(app, null), "  ");
            }
        }
        notices = shown.size();
        AdapterView<?> popup = popupList();
        for (int i = 0; popup != null && i < popup.getCount(); i++) {
            System.out.println("popup: " + popup.getItemAtPosition(i));
        }
        Dialog d = dialog();
        if (d != null) {
            System.out.println("dialog:");
            dump(d.getWindow().getDecorView(), "  ");
        }
        if (top != null) {
            dump(top.getWindow().getDecorView(), "");
        }
    }

    /** The texts of a view not on screen (a notification's own layout). */
    private static void texts(View v, String indent) {
        if (v instanceof TextView) {
            System.out.println(indent + ((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }

    private void dump(View v, String indent) {
        if (!v.isShown()) {
            return;
        }
        String text = null;
        if (v instanceof TextView) {
            text = String.valueOf(((TextView) v).getText());
            if (v instanceof CompoundButton) {
                text += ((CompoundButton) v).isChecked() ? " [on]" : " [off]";
            }
        } else if (v instanceof AdapterView) {
            text = "[" + ((AdapterView<?>) v).getCount() + " items]";
        } else if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            text = "[" + ((RecyclerView) v).getAdapter().getItemCount() + " items]";
        }
        String name = null;
        if (v.getId() != View.NO_ID) {
            try {
                name = v.getResources().getResourcePackageName(v.getId()).equals("android") && text == null ? null : v.getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                name = null;
            }
        }
        if (name != null || (text != null && !text.isEmpty())) {
            System.out.println(indent + (name != null ? name : "-") + ": " + (text != null ? text : "<" + v.getClass().getSimpleName() + ">"));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent);
            }
        }
    }

    private void shot(String file) throws Exception {
        View decor = top().getWindow().getDecorView();
        int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            canvas.save();
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shot: " + file);
    }

    /**
     * The device's media index: lists the files under external storage to the app's MediaStore
     * queries (images, video, audio, files), answered with the app's projection, selection and
     * order from an in-memory table filled on each query.
     */
    public static class MediaIndex extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT, mime_type TEXT, media_type INTEGER,"
                    + " _size INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER, duration INTEGER, bucket_id TEXT, bucket_display_name TEXT,"
                    + " relative_path TEXT, orientation INTEGER, width INTEGER, height INTEGER, album TEXT, artist TEXT, parent INTEGER)");
            return true;
        }

        private void scan(File dir, String kind) {
            File[] list = dir.listFiles();
            if (list == null) {
                return;
            }
            for (File f : list) {
                if (f.isDirectory()) {
                    if (!f.getName().startsWith(".") && !new File(f, ".nomedia").exists()) {
                        scan(f, kind);
                    }
                    continue;
                }
                String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(f).toString()).toLowerCase();
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                String type = mime == null ? "" : mime.substring(0, mime.indexOf('/'));
                if (!kind.equals("files") && !kind.equals(type)) {
                    continue;
                }
                ContentValues v = new ContentValues();
                String name = f.getName();
                v.put("_data", f.getAbsolutePath());
                v.put("_display_name", name);
                v.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
                v.put("mime_type", mime);
                v.put("media_type", type.equals("image") ? 1 : type.equals("audio") ? 2 : type.equals("video") ? 3 : 0);
                v.put("_size", f.length());
                v.put("date_added", f.lastModified() / 1000);
                v.put("date_modified", f.lastModified() / 1000);
                v.put("datetaken", f.lastModified());
                v.put("duration", 0);
                v.put("bucket_id", String.valueOf(f.getParentFile().getAbsolutePath().toLowerCase().hashCode()));
                v.put("bucket_display_name", f.getParentFile().getName());
                v.put("relative_path", f.getParent());
                v.put("parent", 0);
                db.insert("files", null, v);
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            List<String> seg = uri.getPathSegments();
            String kind = seg.contains("images") ? "image" : seg.contains("video") ? "video" : seg.contains("audio") ? "audio" : "files";
            db.delete("files", null, null);
            scan(Environment.getExternalStorageDirectory(), kind);
            SQLiteQueryBuilder q = new SQLiteQueryBuilder();
            q.setTables("files");
            String last = uri.getLastPathSegment();
            if (last != null && last.matches("\\d+")) {
                q.appendWhere("_id=" + last);
            }
            return q.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert("files", null, values);
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return db.delete("files", selection, selectionArgs);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return db.update("files", values, selection, selectionArgs);
        }
    }
}
