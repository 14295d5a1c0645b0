/*
 * The PIN screen. It owns the keypad and the PIN display and hands every digit to UnlockFlow,
 * which checks it against the shortcut, fake and real PINs through LockScreen.instance. Wrong
 * PINs are shown here, counted against the "attempts" setting (the keypad then waits 30 seconds)
 * and, when break_in_alert turned capture on, recorded in the Intruder table with a photo from the
 * front camera (the path "null" when no camera opens) and the chosen alarm sound.
 */
package fv.foldervault.pro;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.unlock.UnlockFlow;
import app.vault.util.TokenHelper;
import app.vaultio.VaultFileHelper;
import crypto.CipherUtil;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.theming.Theme;
import intruder.IntruderAlertManager;
import intruder.IntruderLogStore;
import intruder.IntruderStore;
import toast.ToastHelper;

public class LockScreen extends AppCompatActivity {

    /** The screen on show; UnlockFlow reads and writes the PIN through it. */
    public static LockScreen instance;
    /** Digits typed so far. */
    public String currentPin = "";
    /** The real PIN, decrypted by UnlockFlow.resetVaultState. */
    public String storedPin = "";
    public TextView inputView;

    private static final int[] KEY_IDS = {R.id.lock_key_0, R.id.lock_key_1, R.id.lock_key_2, R.id.lock_key_3, R.id.lock_key_4,
            R.id.lock_key_5, R.id.lock_key_6, R.id.lock_key_7, R.id.lock_key_8, R.id.lock_key_9};
    private static final int[] DIGIT_IMAGES = {R.drawable.button_0, R.drawable.button_1, R.drawable.button_2, R.drawable.button_3, R.drawable.button_4,
            R.drawable.button_5, R.drawable.button_6, R.drawable.button_7, R.drawable.button_8, R.drawable.button_9};

    private final UnlockFlow unlockFlow = new UnlockFlow();
    /** Digit drawn on each key; key i shows i unless the RANDOM keypad is on. */
    private final int[] keyDigits = new int[10];
    private final ArrayList<String> shortcutNames = new ArrayList<>();
    private final ArrayList<String> folderTitles = new ArrayList<>();
    /** Shortcuts of the original folders come first; those at or past this index are fake ones. */
    private int originalShortcutCount;
    private SharedPreferences pinPrefs, fakePrefs, securityPrefs;
    private String fakePin = "";
    private TextView timerText;
    private View keypad;
    private int wrongCount;
    private Camera camera;
    private IntruderAlertManager alarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        VaultFileHelper.readLoadPref(getApplicationContext(), ConfigureApp.language);
        setContentView(R.layout.activity_lock_screen);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        getWindow().setStatusBarColor(Theme.getActionBarColor(this));
        findViewById(R.id.lock_header).setBackgroundColor(Theme.getActionBarColor(this));

        pinPrefs = getSharedPreferences(getString(R.string.pin_preference), Context.MODE_PRIVATE);
        fakePrefs = getSharedPreferences(getString(R.string.fake_pre), Context.MODE_PRIVATE);
        securityPrefs = getSharedPreferences(getString(R.string.security_pref), Context.MODE_PRIVATE);
        inputView = (TextView) findViewById(R.id.lock_pin_display);
        timerText = (TextView) findViewById(R.id.lock_timer);
        keypad = findViewById(R.id.lock_keypad);

        boolean random = getSharedPreferences("RANDOM", Context.MODE_PRIVATE).getBoolean("on", false);
        ArrayList<Integer> randomButtons = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            ImageView key = (ImageView) findViewById(KEY_IDS[i]);
            if (random) {
                keyDigits[i] = unlockFlow.assignRandomDigitImage(key, randomButtons);
            } else {
                keyDigits[i] = i;
                key.setImageResource(DIGIT_IMAGES[i]);
            }
            key.setContentDescription(String.valueOf(keyDigits[i]));
            final int position = i;
            key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unlockFlow.dispatchPinDigit(LockScreen.this, intruderDir().getPath(), inputView, shortcutNames, originalShortcutCount,
                            folderTitles, pinPrefs, 0, fakePrefs, fakePin, storedPin, keyDigits[position], position);
                }
            });
        }
        findViewById(R.id.lock_key_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPin.length() > 0) {
                    currentPin = currentPin.substring(0, currentPin.length() - 1);
                    inputView.setText(currentPin);
                }
            }
        });
        findViewById(R.id.lock_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unlockFlow.showForgotPasswordDialog(LockScreen.this, securityPrefs);
            }
        });

        // The PIN is kept but the vault database is gone: make it again with the PIN and mail, and warn.
        if (!new File(VaultFileHelper.databasePath).exists()) {
            unlockFlow.resetSecurityState(this);
            unlockFlow.showDestroyWarning(0, this);
        }
        unlockFlow.resetVaultState(this);
        loadShortcutsAndFakePin();
        unlockFlow.checkSdPermission(this);
        unlockFlow.purgeExpiredRecycleBin(this, getSharedPreferences(getString(R.string.recycle_pref), Context.MODE_PRIVATE));
        unlockFlow.refreshUpdateContent(this);
        unlockFlow.fetchNewsData(this);
        unlockFlow.showLowDiskWarning(this);

        if (breakInOn() || fakePrefs.getString("fake", "").equals("yes")) {
            openCamera();
        }
        if (fakePrefs.getString("fake", "").equals("yes") || fakePrefs.getString("fakee", "").equals("try")) {
            showFakeCrash();
        }
    }

    /** Reads the folder shortcut PINs (locked folders marked direct) and the fake PIN. */
    private void loadShortcutsAndFakePin() {
        TokenHelper token = new TokenHelper();
        String key = token.storeDecodedToken(getApplicationContext(), token.buildEncodedToken(getApplicationContext()));
        SQLiteDatabase db = VaultFileHelper.openDatabaseOrRestart(this, getApplicationContext());
        String[] tables = {"foldersinfo", "foldersinfo1"};
        for (int t = 0; t < tables.length; t++) {
            try {
                Cursor c = db.rawQuery("select * from " + tables[t] + " where direct = ?", new String[]{"1"});
                while (c.moveToNext()) {
                    String lockPin = c.getString(4);
                    if (lockPin != null && !lockPin.equals("") && !lockPin.equals("empty")) {
                        try {
                            shortcutNames.add(CipherUtil.decrypt(key, lockPin));
                            folderTitles.add(c.getString(0));
                        } catch (Exception e) {
                            Log.e("LockScreen", "shortcut pin", e);
                        }
                    }
                }
                c.close();
            } catch (Exception e) {
                Log.e("LockScreen", "shortcuts", e);
            }
            if (t == 0) {
                originalShortcutCount = shortcutNames.size();
            }
        }
        try {
            Cursor c = db.rawQuery("select * from " + VaultFileHelper.trashTableName, null);
            while (c.moveToNext()) {
                String encrypted = c.getString(0);
                if (encrypted != null && !encrypted.equals("") && !encrypted.equals("empty")) {
                    fakePin = CipherUtil.decrypt(key, encrypted);
                }
            }
            c.close();
        } catch (Exception e) {
            Log.e("LockScreen", "fake pin", e);
        }
        db.close();
    }

    /** Shows the stand-in crash message; a long press on it reveals the keypad. */
    private void showFakeCrash() {
        keypad.setVisibility(View.INVISIBLE);
        TextView message = new TextView(this);
        message.setText(getString(R.string.act_fake_crash, getString(R.string.app_name)));
        message.setPadding(60, 50, 60, 30);
        message.setTextSize(16);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .create();
        message.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dialog.dismiss();
                keypad.setVisibility(View.VISIBLE);
                if (fakePrefs.getString("fakee", "").equals("try")) {
                    fakePrefs.edit().putString("fakee", "").putString("faketried", "tried").commit();
                }
                return true;
            }
        });
        dialog.show();
    }

    private boolean breakInOn() {
        return new IntruderLogStore(this).isEnabled();
    }

    private File intruderDir() {
        return new File(getFilesDir(), "intruder");
    }

    private void openCamera() {
        if (camera != null || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            int id = -1;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (id == -1 || info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    id = i;
                }
            }
            if (id != -1) {
                camera = Camera.open(id);
                camera.setPreviewTexture(new SurfaceTexture(0));
                camera.startPreview();
            }
        } catch (Exception e) {
            Log.e("LockScreen", "camera", e);
            releaseCamera();
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
            }
            camera.release();
            camera = null;
        }
    }

    /** A wrong PIN: records the intruder when break-in capture is on. */
    public void captureIntruder(String pin) {
        if (breakInOn()) {
            takePicture(pin);
        }
    }

    /** Takes the intruder photo when a camera opens and records the attempt with the PIN tried. */
    public void takePicture(final String pin) {
        final long time = System.currentTimeMillis();
        openCamera();
        if (camera == null) {
            recordIntruder("null", pin, time);
            return;
        }
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    String path = "null";
                    try {
                        File dir = intruderDir();
                        dir.mkdirs();
                        File photo = new File(dir, "IMG_" + time + ".jpg");
                        FileOutputStream out = new FileOutputStream(photo);
                        try {
                            out.write(data);
                        } finally {
                            out.close();
                        }
                        path = photo.getPath();
                    } catch (Exception e) {
                        Log.e("LockScreen", "photo", e);
                    }
                    recordIntruder(path, pin, time);
                    try {
                        cam.startPreview();
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
            Log.e("LockScreen", "takePicture", e);
            recordIntruder("null", pin, time);
        }
    }

    private void recordIntruder(String path, String pin, long time) {
        new IntruderStore(getApplicationContext()).add(path, pin, time);
        if (alarm == null) {
            alarm = new IntruderAlertManager(getApplicationContext());
        }
        alarm.playAlarm();
    }

    /** Clears the typed PIN; after the set number of failures the keypad waits 30 seconds. */
    public void showWrongPin() {
        currentPin = "";
        inputView.setText("");
        new ToastHelper().show(getString(R.string.wrong_pin), this);
        wrongCount++;
        int attempts = getSharedPreferences(getString(R.string.attempt_pref), Context.MODE_PRIVATE).getInt("attempts", 6);
        if (wrongCount >= attempts) {
            wrongCount = 0;
            keypad.setVisibility(View.INVISIBLE);
            timerText.setVisibility(View.VISIBLE);
            new CountDownTimer(30000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    timerText.setText(getString(R.string.act_wait_seconds, (int) (millisUntilFinished / 1000) + 1));
                }

                @Override
                public void onFinish() {
                    timerText.setVisibility(View.GONE);
                    keypad.setVisibility(View.VISIBLE);
                }
            }.start();
        }
    }

    /**
     * Starts the lock screen again in a new task, e.g. after the PIN was changed; callers reach
     * it through instance after this screen has finished, hence the application context.
     */
    public void restartActivity() {
        releaseCamera();
        getApplicationContext().startActivity(new Intent(getApplicationContext(), LockScreen.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    /**
     * Offers an update when the fetched content names a newer version than the installed one:
     * {"update": {"version": N, "message": "...", "url": "..."}}.
     */
    public void checkForUpdate(JSONObject obj) {
        final JSONObject update = obj.optJSONObject("update");
        if (update == null || isFinishing()) {
            return;
        }
        int installed = 0;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            installed = info.versionCode;
        } catch (Exception e) {
        }
        if (update.optInt("version", 0) <= installed) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.act_update_title)
                .setMessage(update.optString("message"))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String url = update.optString("url");
                        if (!url.equals("")) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (Exception e) {
                                new ToastHelper().show(getString(R.string.please_install), getApplicationContext());
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (breakInOn() || fakePrefs.getString("fake", "").equals("yes")) {
            openCamera();
        }
    }

    @Override
    protected void onStop() {
        releaseCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        if (alarm != null) {
            alarm.stopAlarm();
        }
        super.onDestroy();
    }
}
