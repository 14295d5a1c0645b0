/*
 * Runs the first-launch welcome screen of the vault: it shows the app name, a language picker, a
 * privacy-policy link and a start button, then routes the user by stored state and storage
 * permissions. Tapping start (or a stored PIN at creation) walks storage checks that depend on the
 * API level, looks for an existing vault database, offers to restore or discard it, and hands off
 * to choose_storage, CreatePassword, showTips or LockScreen. Routing reads flags kept in several
 * SharedPreferences files ("MyPREFERENCES", "APPFIRST", the PIN and mail preferences,
 * "flowconfig"), so onCreate must assign those fields before any routing method runs. When an
 * account email is stored, a background sync refreshes membership and verification state before
 * the lock screen opens.
 */
package fv.foldervault.pro.app.email;

import app.gallery.DeviceVersion;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cz.msebera.android.httpclient.HttpEntity;

import com.google.android.gms.auth.api.credentials.Credential;

import cz.msebera.android.httpclient.client.HttpClient;

import fv.foldervault.pro.LockScreen;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.features.choose_storage;
import fv.foldervault.pro.app.theming.Theme;
import fv.foldervault.pro.showTips;

import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import vault.StorageModeCheck;
import app.vaultio.VaultFileHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

import androidx.core.app.ActivityCompat;

import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import toast.ToastHelper;
import app.vault.util.TokenHelper;
import fileops.FileOps;
import crypto.CipherUtil;

public class Privacy_Policy extends AppCompatActivity {
    /**
     * The "MyPREFERENCES" file, assigned in onCreate; it holds "privacystatus", "choosestorage"
     * and "legacy", which steer the start flow.
     */
    public SharedPreferences mainPrefs;
    FrameLayout myFrame;
    private boolean permissionGranted;
    boolean permissionChecked = false;
    CheckBox checkBox;
    public SharedPreferences startPrefs;
    /**
     * Points at the most recently created instance; onCreate overwrites it each time.
     */
    public static Privacy_Policy instance;
    public SharedPreferences pinPrefs, mailPrefs;
    /**
     * The "APPFIRST" file, whose "isit" key records setup progress: empty when never written,
     * "over" after markSetupOver, and "no" is also tested by checkPrivacyStatus.
     */
    private SharedPreferences appFirstPrefs;
    private TextView languageText;
    private TextView appNameText, subtitleText, languageTitleText, startButton, linkText, permissionHintText;
    /**
     * Request code checked in onActivityResult for a credential hint; the same number is also used
     * as a permission request code, which is answered in onRequestPermissionsResult instead.
     */
    private static final int RESOLVE_HINT = 101;
    private boolean pendingStart = false;

    /**
     * Matches the authority of the system external-storage documents provider, so URIs from other
     * providers return false.
     */
    public static boolean isExternalStorageUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Tree document ids for the primary shared volume take the form "primary:" followed by a path,
     * so a contains check separates them from removable volumes.
     */
    public static boolean isPrimaryStorageUri(Uri uri) {
        return isExternalStorageUri(uri) && DocumentsContract.getTreeDocumentId(uri).contains("primary");
    }

    /**
     * A volume root's tree id ends with the colon, e.g. "primary:" passes while "primary:DCIM"
     * does not.
     */
    private static boolean isTreeRootUri(Uri uri) {
        return DocumentsContract.getTreeDocumentId(uri).endsWith(":");
    }

    /**
     * True only when the user picked the top folder of primary shared storage; onActivityResult
     * uses this to accept or reject the request 200 result.
     */
    private static boolean isInternalTreeUri(Uri uri) {
        return isTreeRootUri(uri) && isPrimaryStorageUri(uri);
    }

    /**
     * On API 30 and above, only all-files access counts, and the next step depends on whether a
     * vault database already exists. Below 30, both read and write permission must be held before
     * checkInternalTree runs.
     */
    public void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 30) {
            if (hasAllFilesAccess()) {
                if (Build.VERSION.SDK_INT >= 30) {
                    // A database left from an earlier install is handled first, so the user can
                    // choose to restore it before any setup screen opens.
                    File dbFile = new File(VaultFileHelper.databasePath);
                    if (dbFile.exists()) {
                        handleExistingDatabase(dbFile);
                    } else {
                        // Anything other than "over" means storage setup has not been completed,
                        // so the user is sent to pick storage.
                        if (!appFirstPrefs.getString("isit", "").equals("over")) {
                            startActivity(new Intent(getApplicationContext(), choose_storage.class));
                            finish();
                        } else {
                            // An empty stored PIN means setup is done but no password exists yet;
                            // overridePendingTransition(0, 0) removes the switch animation.
                            if (pinPrefs.getString("pin", "").equals("")) {
                                startActivity(new Intent(getApplicationContext(), CreatePassword.class));
                                overridePendingTransition(0, 0);
                                finish();
                            } else {
                                verifyAccount();
                            }
                        }
                    }
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                }
            } else {
                requestAllFilesAccess();
            }
        } else {
            // checkSelfPermission returns PERMISSION_GRANTED or PERMISSION_DENIED, and both checks
            // must be granted to continue.
            int permissionStateCount = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionStateCount == PackageManager.PERMISSION_GRANTED && permissionState == PackageManager.PERMISSION_GRANTED) {
                checkInternalTree();
            } else {
                // Request code 100 is answered in onRequestPermissionsResult, which looks only at
                // the first result, the write permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
            }
        }
    }

    /**
     * Used after legacy permissions are in place. A finished privacy step goes straight to storage
     * selection, password creation or account verification; otherwise proceedToStorage runs the
     * database and permission checks.
     */
    public void checkPrivacyStatus() {
        if (mainPrefs.getString("privacystatus", "").equals("finished")) {
            // Only the exact value "no" selects storage here; an empty or "over" value falls
            // through to the PIN check.
            if (appFirstPrefs.getString("isit", "").equals("no")) {
                startActivity(new Intent(getApplicationContext(), choose_storage.class));
                finish();
            } else {
                if (pinPrefs.getString("pin", "").equals("")) {
                    startActivity(new Intent(getApplicationContext(), CreatePassword.class));
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    verifyAccount();
                }
            }
        } else {
            proceedToStorage();
        }
    }

    /**
     * Environment.isExternalStorageManager exists only from API 30, so every caller here sits
     * behind an API 30 check.
     */
    public boolean hasAllFilesAccess() {
        return Environment.isExternalStorageManager();
    }

    /**
     * Decides between the restore prompt and the normal first-run path by looking for saved
     * records in an existing database; the dbFile argument is only passed on to the dialog so it
     * can delete the file.
     */
    public void handleExistingDatabase(File dbFile) {
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        // sqlite_master lists every table, so this query yields one row when a table named trash
        // exists and none otherwise.
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'trash'", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                // A non-empty trash table means an earlier install left data worth restoring; an
                // empty or missing table continues as a fresh install.
                Cursor cursor1 = db.rawQuery("select * from " + "trash", null);
                if (cursor1.getCount() > 0) {
                    showDatabaseFoundDialog(dbFile);
                } else {
                    finishPrivacy();
                }
                cursor1.close();
            } else {
                finishPrivacy();
            }
            cursor.close();
        }
        // The database is closed here in every branch, after the dialog or navigation has been
        // triggered.
        db.close();
    }

    /**
     * Called when the privacy step is not yet finished. Missing storage permission sends the flow
     * back through checkStoragePermission; with permission, an existing database gets the restore
     * check and otherwise setup continues.
     */
    public void proceedToStorage() {
        if (!new StorageModeCheck().hasStoragePermission()) {
            checkStoragePermission();
        } else {
            File dbFile = new File(VaultFileHelper.databasePath);
            if (dbFile.exists()) {
                handleExistingDatabase(dbFile);
            } else {
                finishPrivacy();
            }
        }
    }

    /**
     * Records the privacy step as finished with a synchronous commit before navigating, so
     * checkPrivacyStatus sees it on the next start.
     */
    public void finishPrivacy() {
        SharedPreferences.Editor editor = getSharedPreferences("MyPREFERENCES", 0).edit();
        editor.putString("privacystatus", "finished");
        editor.commit();
        // An empty "isit" means storage was never chosen; the move to choose_storage is posted 100
        // ms later on the current thread's looper rather than run at once.
        if (appFirstPrefs.getString("isit", "").equals("")) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(getApplicationContext(), choose_storage.class));
                    finish();
                }
            }, 100);
        } else {

            // Any other "isit" value skips storage selection and goes straight to creating a
            // password.
            startActivity(new Intent(getApplicationContext(), CreatePassword.class));
            finish();
        }
    }

    /**
     * Asks whether to restore the found database or start fresh. Both buttons get null builder
     * listeners and are wired after show(), which keeps the dialog open until the handlers dismiss
     * it.
     */
    public void showDatabaseFoundDialog(File dbFile) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        TextView title = new TextView(this);
        title.setTextSize(20);
        title.setText(R.string.db_found);
        title.setPadding(40, 20, 40, 20);
        title.setBackgroundColor(Theme.getActionBarColor(this));
        title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        alertDialogBuilder.setCustomTitle(title);
        alertDialogBuilder.setMessage(R.string.db_found_msg);
        alertDialogBuilder.setIcon(R.drawable.alert_box_icon);
        alertDialogBuilder.setNegativeButton(getString(R.string.Restore), null);
        alertDialogBuilder.setPositiveButton(getString(R.string.new_install), null);

        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.setCancelable(false);
        // getButton returns the dialog buttons only after show(), so the colouring and listeners
        // below must follow this call.
        dialog.show();

        int btnColor = Theme.getActionBarColor(getApplicationContext());
        Button pos = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        pos.setTextColor(btnColor);
        Button neg = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        neg.setTextColor(btnColor);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New install path: marks privacy and setup as finished, deletes the database
                // file, then sends the user to choose storage.
                SharedPreferences.Editor editor = getSharedPreferences("MyPREFERENCES", 0).edit();
                editor.putString("privacystatus", "finished");
                editor.commit();
                markSetupOver();
                dbFile.delete();
                dialog.dismiss();
                startActivity(new Intent(getApplicationContext(), choose_storage.class));
                finish();
            }
        });

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restore path. If the stored schema version differs from
                // VaultFileHelper.retryCount, the version is raised, tables are created and a row
                // with the version and current time is inserted. For example, with 3 on disk and
                // retryCount 4, the version becomes 4 and the row ('4', now) is added.
                SQLiteDatabase myDatabase = VaultFileHelper.openDatabase();
                int previousVersion = myDatabase.getVersion();
                if (VaultFileHelper.retryCount != previousVersion) {
                    myDatabase.setVersion(VaultFileHelper.retryCount);
                    VaultFileHelper.createTables();
                    myDatabase.execSQL("INSERT INTO " + VaultFileHelper.infoTableName + "1 VALUES('" + VaultFileHelper.retryCount + "','" + System.currentTimeMillis() + "' )");
                }

                SharedPreferences.Editor editor = getSharedPreferences("MyPREFERENCES", 0).edit();
                editor.putString("privacystatus", "finished");
                editor.commit();
                dialog.dismiss();

                // Each row holds the encrypted PIN in column 1 and the encrypted email in column
                // 2. Both are decrypted with the TokenHelper key and re-encrypted into the PIN and
                // mail preferences. With several rows, the last row's values are the ones left.
                Cursor cursor = myDatabase.rawQuery("select * from " + VaultFileHelper.getTrashTable(), null);
                while (cursor.moveToNext()) {
                    String encryptedPin = cursor.getString(1);
                    String encryptedEmail = cursor.getString(2);
                    try {
                        TokenHelper tokenHelper = new TokenHelper();
                        // The same key, built from buildEncodedToken and passed through
                        // storeDecodedToken, is used for decrypting here and for re-encrypting
                        // below, so the values written stay readable with that key.
                        String decodedpin = CipherUtil.decrypt(tokenHelper.storeDecodedToken(getApplicationContext(), tokenHelper.buildEncodedToken(getApplicationContext())), encryptedPin);
                        String decodedmail = CipherUtil.decrypt(tokenHelper.storeDecodedToken(getApplicationContext(), tokenHelper.buildEncodedToken(getApplicationContext())), encryptedEmail);

                        SharedPreferences.Editor editor1 = getApplicationContext().getSharedPreferences(getString(R.string.mail_pref), 0).edit();

                        // An empty email is stored as an empty string rather than encrypted, so an
                        // empty "mailid" keeps meaning no email.
                        if (decodedmail.equals("")) {
                            editor1.putString("mailid", "");
                        } else {
                            editor1.putString("mailid", (CipherUtil.encrypt(tokenHelper.storeDecodedToken(getApplicationContext(), tokenHelper.buildEncodedToken(getApplicationContext())), decodedmail)));
                        }
                        editor1.commit();


                        SharedPreferences.Editor edit = getApplicationContext().getSharedPreferences(getApplicationContext().getString(R.string.pin_preference), 0).edit();
                        edit.putString("pin", (CipherUtil.encrypt(tokenHelper.storeDecodedToken(getApplicationContext(), tokenHelper.buildEncodedToken(getApplicationContext())), decodedpin)));
                        edit.commit();


                        // The "on" flag in FAKEPINGALLERY is true only when the trashTableName
                        // table has rows, and false when it is empty or the query throws.
                        SharedPreferences.Editor fakeEditor = getSharedPreferences("FAKEPINGALLERY", 0).edit();
                        try {
                            Cursor trashCursor = myDatabase.rawQuery("select * from " + VaultFileHelper.trashTableName, null);
                            if (trashCursor.getCount() == 0) {
                                fakeEditor.putBoolean("on", false);
                                fakeEditor.commit();
                            } else {
                                fakeEditor.putBoolean("on", true);
                                fakeEditor.commit();
                            }
                            trashCursor.close();
                        } catch (Exception ex) {
                            fakeEditor.putBoolean("on", false);
                            fakeEditor.commit();

                        }


                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    }
                }
                cursor.close();

                // Setup is marked over before migration, so later launches do not return to
                // storage selection.
                markSetupOver();
                // Counts image rows whose encrypted name ends in "-1" in the files table and in
                // the same table name with a "1" suffix; their sum sizes the space check.
                Cursor cursor11 = myDatabase.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where mimetype like 'ima%' and encryptname like '%-1'", null);
                Cursor cursor22 = myDatabase.rawQuery("select * from " + VaultFileHelper.getFilesTable() + "1 where mimetype like 'ima%' and encryptname like '%-1' ", null);
                int count = cursor11.getCount() + cursor22.getCount();
                cursor11.close();
                cursor22.close();
                long checkStorage = getFilesDir().getUsableSpace();
                // Assumes 20000 bytes per counted image; 50 images need more than 1,000,000 usable
                // bytes in the files directory before VaultMigrateTask starts with the "res" mode,
                // otherwise a toast asks to free space and the screen closes.
                long compare = 20000 * count;
                if (checkStorage > compare) {
                    (new VaultFileHelper.VaultMigrateTask(Privacy_Policy.this, "res")).execute();
                } else {
                    new ToastHelper().show(getString(R.string.free_up), Privacy_Policy.this);
                    finish();
                }
                // The database is closed right after execute() returns, while the migration task
                // runs on its own.
                myDatabase.close();
            }
        });

    }

    /**
     * Posts to the UI thread because it is also called from AsyncTask callbacks. A "lock" value of
     * 1 adds the "security" extra; 0, the default 2 and any other value open the plain lock
     * screen. This activity finishes before the next one starts.
     */
    public void openLockScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences pref = getSharedPreferences("lock", 0);
                    if (pref.getInt("lock", 2) == 0) {
                        finish();
                        startActivity(new Intent(getApplicationContext(), LockScreen.class));
                        overridePendingTransition(0, 0);
                    } else if (pref.getInt("lock", 2) == 1) {
                        finish();
                        startActivity(new Intent(getApplicationContext(), LockScreen.class).putExtra("security", true));
                        overridePendingTransition(0, 0);
                    } else {
                        finish();
                        startActivity(new Intent(getApplicationContext(), LockScreen.class));
                        overridePendingTransition(0, 0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Refreshes account state in the background, then opens the lock screen. The four requests run
     * in order, each in its own try block, so one failure does not stop the rest. Later requests
     * read values stored by earlier ones: "membership" from the first and "userID" from the second
     * build the third URL.
     */
    private void syncAccount() {
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog;

            @Override
            protected Void doInBackground(Void... voids) {
                // Lifts StrictMode thread restrictions for the worker thread running
                // doInBackground.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                SharedPreferences settings = getSharedPreferences("flowconfig", 0);
                SharedPreferences inappPrefs = getSharedPreferences(getString(R.string.inapp), 0);
                HttpClient client = HttpClientBuilder.create().setSSLSocketFactory(null).build();

                // The body is read as ISO-8859-1 lines joined with newlines, which Base64.DEFAULT
                // decoding skips; the "membership_code" of the "code" object is stored as
                // "membership".
                HttpGet request = new HttpGet(VaultFileHelper.usersApiUrl);
                try {
                    HttpEntity httpEntity = client.execute(request).getEntity();
                    if (httpEntity != null) {
                        try (InputStream inputStream = httpEntity.getContent();
                             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.ISO_8859_1), 8)) {
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = bufferedReader.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                        String result = sb.toString();

                        // The response body is Base64-encoded twice
                        byte[] resultbyt = Base64.decode(result, Base64.DEFAULT);
                        String response2 = new String(resultbyt, StandardCharsets.UTF_8);
                        byte[] response3 = Base64.decode(response2, Base64.DEFAULT);
                        response2 = new String(response3, StandardCharsets.UTF_8);
                        JSONObject jobj = new JSONObject(response2);
                        JSONObject cvdata = jobj.getJSONObject("code");
                        settings.edit().putString("membership", "" + cvdata.getString("membership_code")).commit();
                        bufferedReader.close();
                        inputStream.close();
                        }
                    }
                } catch (Exception e) {

                }

                // The stored "jwt" is appended to the validation URL; data.user.ID from the reply
                // becomes "userID", and an empty jwt still sends the request.
                request = new HttpGet(VaultFileHelper.jwtValidateUrl + settings.getString("jwt", ""));
                try {
                    HttpEntity httpEntity = client.execute(request).getEntity();
                    if (httpEntity != null) {
                        try (InputStream inputStream = httpEntity.getContent();
                             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.ISO_8859_1), 8)) {
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = bufferedReader.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                        String result = sb.toString();
                        JSONObject jObj = new JSONObject(result);
                        JSONObject data = jObj.getJSONObject("data");
                        JSONObject user = data.getJSONObject("user");
                        settings.edit().putString("userID", "" + user.getString("ID")).commit();
                        bufferedReader.close();
                        inputStream.close();
                        }
                    }
                } catch (Exception e) {

                }
                // Fetches the user's levels with the stored membership and userID; the raw JSON is
                // re-serialized and saved Base64-encoded as "presponse" before it is parsed for
                // purchase state.
                request = new HttpGet(VaultFileHelper.apiGateUrl + settings.getString("membership", "") + "&" + "action=get_user_levels" + "&uid=" + settings.getString("userID", ""));
                try {
                    HttpEntity httpEntity = client.execute(request).getEntity();
                    if (httpEntity != null) {
                        try (InputStream inputStream = httpEntity.getContent();
                             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.ISO_8859_1), 8)) {
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = bufferedReader.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                        String result = sb.toString();
                        JSONObject jobj = new JSONObject(result);
                        byte[] data = jobj.toString().getBytes();
                        settings.edit().putString("presponse", "" + Base64.encodeToString(data, Base64.DEFAULT)).commit();

                        new StringBuilder().append("").append(sb.toString());
                        final String data12 = result;

                        // Parsed on the UI thread. An empty "response" array clears the purchase
                        // marker, writes MODE "mode" 0 and calls resetAppState, which then writes
                        // 1, so "mode" ends at 1. A non-empty array changes nothing.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jObj = new JSONObject(data12);
                                    JSONArray jsonArray1 = jObj.getJSONArray("response");
                                    if (jsonArray1.length() == 0) {
                                        inappPrefs.edit().putString("ismobile", "").commit();
                                        getSharedPreferences("MODE", Context.MODE_PRIVATE).edit().putInt("mode", 0).commit();
                                        resetAppState();
                                    }
                                } catch (JSONException e1) {
                                    // "response" is an object keyed by payment id rather than an array
                                    try {
                                        // Reads from jobj, parsed from the same text as data12.
                                        // Any entry with status "1" that is not expired sets the
                                        // fixed "ismobile" marker; if none qualifies, b stays true
                                        // and the state is cleared as in the empty-array case.
                                        JSONObject response = jobj.getJSONObject("response");
                                        Iterator<String> iterator = response.keys();
                                        boolean b = true;
                                        while (iterator.hasNext()) {
                                            String payment_id = iterator.next();
                                            // optJSONObject returns null for a value that is not
                                            // an object; the resulting exception lands in the
                                            // catch below, which also clears the purchase state.
                                            JSONObject data = response.optJSONObject(payment_id);
                                            if (data.getString("status").equals("1")) {
                                                if (!data.getBoolean("is_expired")) {
                                                    inappPrefs.edit().putString("ismobile", "ZVdWeg==").commit();
                                                    b = false;
                                                }
                                            }
                                        }
                                        if (b == true) {
                                            inappPrefs.edit().putString("ismobile", "").commit();
                                            getSharedPreferences("MODE", Context.MODE_PRIVATE).edit().putInt("mode", 0).commit();
                                            resetAppState();
                                        }
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                        inappPrefs.edit().putString("ismobile", "").commit();
                                        getSharedPreferences("MODE", Context.MODE_PRIVATE).edit().putInt("mode", 0).commit();
                                        resetAppState();
                                    }
                                }
                            }
                        });
                        bufferedReader.close();
                        inputStream.close();
                        }
                    }
                } catch (Exception e) {

                }
                // Sends the stored account email, Base64-encoded twice with DEFAULT flags (each
                // pass appends a newline), as the form field "id".
                HttpPost httppost = new HttpPost(VaultFileHelper.verificationUrl);
                httppost.addHeader("content-type", "application/x-www-form-urlencoded");
                httppost.addHeader("accept", "application/x-www-form-urlencoded");
                try {
                    String encoded = Base64.encodeToString(settings.getString("amail", "").getBytes(), Base64.DEFAULT);
                    encoded = Base64.encodeToString(encoded.getBytes(), Base64.DEFAULT);
                    ArrayList nameValuePairs = new ArrayList<>(2);
                    nameValuePairs.add(new BasicNameValuePair("id", encoded));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Response lines are joined without separators before DeviceVersion.decode
                    // turns them into the JSON text parsed on the UI thread.
                    try (InputStream is = client.execute(httppost).getEntity().getContent();

                    BufferedReader b = new BufferedReader(
                            new InputStreamReader(is))) {

                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    while ((line = b.readLine()) != null) {
                        sb.append(line);
                    }
                    String hop = DeviceVersion.decode(sb.toString());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(hop);

                                SharedPreferences mSharedPref = getSharedPreferences(getString(R.string.mail_pref), MODE_PRIVATE);

                                // A user_status of "0" wipes every stored account key in
                                // flowconfig, marks the mail unverified, drops the purchase marker
                                // and resets app state. Any other status stores email_verified as
                                // "verified"; both branches write the same value.
                                if (jsonObject.getString("user_status").equals("0")) {
                                    settings.edit().putString("flow1", "").commit();
                                    mSharedPref.edit().putBoolean("verified", false).commit();
                                    settings.edit().putString("userID", "").commit();
                                    settings.edit().putString("membership", "").commit();
                                    settings.edit().putString("presponse", "").commit();
                                    settings.edit().putString("jwt", "").commit();
                                    settings.edit().putString("amail", "").commit();
                                    inappPrefs.edit().putString("ismobile", "").commit();
                                    resetAppState();
                                } else {
                                    if (!jsonObject.getBoolean("email_verified")) {
                                        mSharedPref.edit().putBoolean("verified", jsonObject.getBoolean("email_verified")).commit();

                                    } else {
                                        mSharedPref.edit().putBoolean("verified", jsonObject.getBoolean("email_verified")).commit();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    }
                } catch (Exception e) {
                }


                // Stamps "access_token" with the Base64 form of the current time in milliseconds,
                // written whether or not the requests succeeded.
                settings.edit().putString("access_token", String.valueOf(Base64.encodeToString(String.valueOf(System.currentTimeMillis()).getBytes(), Base64.DEFAULT))).commit();
                return null;
            }

            // Runs on the main thread after doInBackground returns, so it is queued behind the
            // runnables posted above. The lock screen opens even if every request failed.
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try {
                    progressDialog.dismiss();
                } catch (Exception cde) {
                }
                openLockScreen();
            }

            // The progress dialog cannot be cancelled, and show() is guarded so a window that
            // cannot be shown does not crash the task.
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(Privacy_Policy.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.loading));
                try {
                    progressDialog.show();
                } catch (Exception cfd) {
                }

            }
        }.execute();
    }

    /**
     * Parses the saved "internaltree" string, default empty; a null result opens the tips screen
     * and any other result continues to checkPrivacyStatus.
     */
    public void checkInternalTree() {
        Uri internalTreeUri = Uri.parse(getSharedPreferences("MyPREFERENCES", 0).getString("internaltree", ""));
        if (internalTreeUri == null) {
            openTips();
        } else {
            checkPrivacyStatus();
        }
    }

    /**
     * With no account email in "flowconfig", the lock screen opens directly; otherwise syncAccount
     * runs first and opens it when it ends.
     */
    public void verifyAccount() {
        SharedPreferences pref = getSharedPreferences("flowconfig", 0);
        String email = pref.getString("amail", "");
        if (email.equals("")) {
            openLockScreen();
        } else {
            syncAccount();
        }
    }

    /**
     * Turns off the "open" flag in OPEN-ONE, "dev_Default" and fingerprint "status", and sets MODE
     * "mode" to 1; each write is committed synchronously.
     */
    public void resetAppState() {
        SharedPreferences finger = getSharedPreferences(getString(R.string.finger_print), 0);
        SharedPreferences app = getSharedPreferences("app", 0);
        SharedPreferences mode = getSharedPreferences("MODE", 0);
        SharedPreferences open = getSharedPreferences("OPEN-ONE", 0);
        open.edit().putBoolean("open", false).commit();
        app.edit().putBoolean("dev_Default", false).commit();
        finger.edit().putBoolean("status", false).commit();
        SharedPreferences.Editor editor = mode.edit();
        editor.putInt("mode", 1);
        editor.commit();
        new StringBuilder().append("").append(mode.getInt("mode", 0));
    }

    /**
     * Takes a View so it can serve as a click handler; passing 0 tells the language dialog it was
     * opened from this screen and not from settings.
     */
    public void chooselanguage(View v) {
        int fromSettings = 0;
        VaultFileHelper.showLanguageDialog(this, fromSettings);
    }

    /**
     * Shows the tips screen and finishes this one, so back does not return here.
     */
    public void openTips() {
        startActivity(new Intent(getApplicationContext(), showTips.class));
        finish();
    }

    /**
     * When the system says a rationale should be shown, the explanation dialog is used instead of
     * asking again; otherwise the read permission is requested under code 101.
     */
    private void requestReadStorage() {
        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (shouldProvideRationale) {
            showPermissionRequired();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
        }
    }

    /**
     * On API 30 and above, all-files access can only be granted in system settings, so a hint
     * dialog leads there; below, a runtime request under code 101 is made.
     */
    private void requestAllFilesAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            showAllFilesAccessHint();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.MANAGE_EXTERNAL_STORAGE}, 101);
        }
    }

    /**
     * The "got it" button tries the app-specific all-files settings page, then the general
     * all-files list, and last a runtime write request under code 100. The settings pages report
     * back under request 2296.
     */
    public void showAllFilesAccessHint() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Hint");
        builder.setMessage(getString(R.string.per_hint));
        builder.setPositiveButton(getString(R.string.got_it), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setData(Uri.parse("package:fv.foldervault.pro"));
                    startActivityForResult(intent, 2296);
                } catch (Exception ex) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                        startActivityForResult(intent, 2296);
                    } catch (Exception ex1) {
                        ActivityCompat.requestPermissions(Privacy_Policy.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    }
                }
            }
        });

        AlertDialog dialog = builder.create();

        dialog.setCancelable(false);


        dialog.show();
    }

    /**
     * Non-cancelable dialog: "fix" opens this app's system details page, and "ok" closes the
     * screen. Both buttons finish the activity, so the flow starts again on the next launch.
     */
    private void showPermissionRequired() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        TextView title = new TextView(this);
        title.setTextSize(20);
        title.setText(R.string.permission_required);
        title.setPadding(40, 20, 40, 20);
        title.setBackgroundColor(Theme.getActionBarColor(this));
        title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        alertDialogBuilder.setCustomTitle(title);
        alertDialogBuilder.setMessage(R.string.phone_state_permission);
        alertDialogBuilder.setIcon(R.drawable.alert_box_icon);
        alertDialogBuilder.setNegativeButton(getString(R.string.ok), null);
        alertDialogBuilder.setPositiveButton(getString(R.string.fix), null);
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.setCancelable(false);
        dialog.show();
        int btnColor = Theme.getActionBarColor(getApplicationContext());
        Button pos = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        pos.setTextColor(btnColor);
        Button neg = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        neg.setTextColor(btnColor);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                finish();
            }
        });
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });

    }

    /**
     * Code 100 uses only the first result; an empty result array keeps the previous
     * permissionGranted value. A grant continues to checkInternalTree, and a denial goes to
     * requestReadStorage.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            if (grantResults.length > 0) {
                permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            }
            if (permissionGranted) {
                checkInternalTree();
                permissionChecked = true;
            } else {
                requestReadStorage();
                permissionChecked = true;
            }
        } else if (requestCode == 102) {
            permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            checkInternalTree();
        }

        // A separate if rather than else-if, but the codes differ, so at most one branch handles a
        // given result; code 101 needs exactly one granted result.
        if (requestCode == 101) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
                checkInternalTree();
            } else {
                showPermissionRequired();
            }
        }
    }

    /**
     * Reassigns the field before writing, so this instance's later reads of "isit" see "over";
     * that value makes the permission and result handlers skip storage selection.
     */
    public void markSetupOver() {
        appFirstPrefs = getSharedPreferences("APPFIRST", 0);

        SharedPreferences.Editor editor = appFirstPrefs.edit();
        editor.putString("isit", "over");
        editor.commit();
    }

    /**
     * Applies the language code stored under MODE "load" (default "en") to the default locale and
     * the base resources, then refreshes the labels. A code outside the listed ones leaves the
     * language label unchanged. It also rebinds the privacy link dialog with open, cancel and copy
     * actions.
     */
    public void setupLanguageUi() {
        SharedPreferences pref = getSharedPreferences("MODE", 0);
        String lang = pref.getString("load", "en");
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        if (lang.equals("nl")) {
            languageText.setText(getString(R.string.chi));
        } else if (lang.equals("en")) {
            languageText.setText(getString(R.string.eng));
        } else if (lang.equals("ta")) {
            languageText.setText(getString(R.string.tamil));
        } else if (lang.equals("zh")) {
            languageText.setText(getString(R.string.chinesh));
        } else if (lang.equals("bn")) {
            languageText.setText(getString(R.string.bengali));
        } else if (lang.equals("hi")) {
            languageText.setText(getString(R.string.hindi));
        } else if (lang.equals("in")) {
            languageText.setText(getString(R.string.indonesian));
        } else if (lang.equals("cs")) {
            languageText.setText(getString(R.string.czech));
        } else if (lang.equals("pt")) {
            languageText.setText(getString(R.string.portugal));
        }
        appNameText.setText(R.string.app_name);
        subtitleText.setText(R.string.all_in);
        languageTitleText.setText(R.string.language);
        startButton.setText(R.string.start);
        linkText.setText(VaultFileHelper.fromHtml(getString(R.string.link_group)));
        linkText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Privacy_Policy.this);
                builder.setMessage(getString(R.string.privacy_link));
                builder.setTitle(getString(R.string.vinfo));
                builder.setCancelable(true);
                builder.setPositiveButton(getString(R.string.action_open),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                                try {
                                    String url = VaultFileHelper.baseUrl + "privacy/";
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    startActivity(intent);
                                } catch (Exception w) {
                                    (new ToastHelper()).show(getString(R.string.please_install), getApplicationContext());
                                }
                            }
                        });
                builder.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                            }
                        });
                builder.setNeutralButton(getString(R.string.action_copy),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();


                                try {
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("label", VaultFileHelper.baseUrl + "privacy/");
                                    clipboard.setPrimaryClip(clip);
                                    (new ToastHelper()).show(getString(R.string.message_link_copied), getApplicationContext());
                                } catch (Exception f) {
                                    (new ToastHelper()).show(getString(R.string.please_install), getApplicationContext());

                                }

                            }
                        });
                AlertDialog alert11 = builder.create();
                alert11.show();

            }
        });


    }

    /**
     * Reapplies the stored language each time the screen returns to the foreground, but refreshes
     * only the language label; other texts keep what onCreate set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences pref = getSharedPreferences("MODE", 0);
        String lang = pref.getString("load", "en");
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        if (lang.equals("nl")) {
            languageText.setText(getString(R.string.chi));
        } else if (lang.equals("en")) {
            languageText.setText(getString(R.string.eng));
        } else if (lang.equals("ta")) {
            languageText.setText(getString(R.string.tamil));
        } else if (lang.equals("zh")) {
            languageText.setText(getString(R.string.chinesh));
        } else if (lang.equals("bn")) {
            languageText.setText(getString(R.string.bengali));
        } else if (lang.equals("hi")) {
            languageText.setText(getString(R.string.hindi));
        } else if (lang.equals("in")) {
            languageText.setText(getString(R.string.indonesian));
        } else if (lang.equals("cs")) {
            languageText.setText(getString(R.string.czech));
        } else if (lang.equals("pt")) {
            languageText.setText(getString(R.string.portugal));
        }
    }

    /**
     * Handles results from the credential hint (101), the folder picker (200), and the settings
     * pages for all-files access (3000 and 2296).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESOLVE_HINT) {
            if (resultCode == RESULT_OK) {
                // Play services returns the chosen credential under this extra key; a missing
                // extra leaves credential null.
                Credential credential = (Credential) data.getParcelableExtra("com.google.android.gms.credentials.Credential");

                if (credential != null) {
                    String id = credential.getId();

                    new StringBuilder().append("--->>>").append(id);

                }
            }
        } else if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                // Only the root of primary storage is accepted. Accepting it stores "legacy" as
                // "true", which startnow on API 29 checks before going to checkStoragePermission.
                Uri treeUri = data.getData();
                if (isInternalTreeUri(treeUri)) {
                    SharedPreferences pref = getSharedPreferences("MyPREFERENCES", 0);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("legacy", "true");
                    editor.commit();
                    checkStoragePermission();
                } else {
                    new ToastHelper().show("Please select internal base folder", this);
                }
            }
        } else if (requestCode == 3000) {
            // Result from a settings page: with access granted, account verification starts;
            // without it, a toast appears and the screen closes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (hasAllFilesAccess()) {
                    verifyAccount();
                } else {
                    Toast.makeText(this, "Allow permission for storage access!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        } else if (requestCode == 2296) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (hasAllFilesAccess()) {
                    // The double negation reads as a plain equality test. Finished setup verifies
                    // the account after a 100 ms delay; otherwise an existing database gets the
                    // restore check and a missing one leads to storage selection.
                    if (!!appFirstPrefs.getString("isit", "").equals("over")) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                verifyAccount();
                            }
                        }, 100);
                    } else {
                        File dbFile = new File(VaultFileHelper.databasePath);
                        if (dbFile.exists()) {
                            handleExistingDatabase(dbFile);
                        } else {
                            if (!appFirstPrefs.getString("isit", "").equals("over")) {
                                startActivity(new Intent(getApplicationContext(), choose_storage.class));
                                finish();
                            } else {
                                if (pinPrefs.getString("pin", "").equals("")) {
                                    startActivity(new Intent(getApplicationContext(), CreatePassword.class));
                                    overridePendingTransition(0, 0);
                                    finish();
                                }
                            }
                        }
                    }
                } else {
                    // Access was not granted, so the screen stays open for another tap on start.
                    Toast.makeText(this, "Allow permission for storage access!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * super closes this activity, and the home-screen intent then sends the user to the launcher
     * rather than to an earlier screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * Themes must be set before super.onCreate and setContentView to take effect. The translucent
     * theme is used only when system bar backgrounds are unsupported but translucent bars are
     * supported.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Document);
        instance = this;
        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            setTheme(R.style.Theme_Document_Translucent);
        }

        VaultFileHelper.applyWindowTheme(this, getDelegate());
        new ConfigureApp();
        String currentlanguage = ConfigureApp.language;
        // The language from ConfigureApp is applied to the resources right after the layout is
        // set, so the texts bound below resolve in that language.
        VaultFileHelper.readLoadPref(getApplicationContext(), currentlanguage);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy);
        Locale locale = new Locale(currentlanguage);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration,
                getResources().getDisplayMetrics());
        startPrefs = getSharedPreferences("STARTPREFERENCE", 0);
        // Any value other than "finished" is reset to empty, so a fresh screen's first start tap
        // takes the branch that writes "finished".
        if (!startPrefs.getString("start", "").equals("finished")) {
            startPrefs.edit().putString("start", "").commit();
        }
        // mButton and startButton refer to the same btnStart view; mButton is only used to hide it
        // for returning users.
        Button mButton = (Button) findViewById(R.id.btnStart);
        languageText = (TextView) findViewById(R.id.sellan);
        permissionHintText = (TextView) findViewById(R.id.permission_hint);
        appNameText = (TextView) findViewById(R.id.appname);
        appNameText.setText(R.string.app_name);
        subtitleText = (TextView) findViewById(R.id.subtitle);
        subtitleText.setText(R.string.all_in);
        languageTitleText = (TextView) findViewById(R.id.sellantitle);
        languageTitleText.setText(R.string.language);
        startButton = (TextView) findViewById(R.id.btnStart);
        startButton.setText(R.string.start);
        languageText = (TextView) findViewById(R.id.sellan);
        // The all-files-access hint is shown only on API 30 and above, where that access is
        // needed.
        if (Build.VERSION.SDK_INT >= 30) {
            permissionHintText.setVisibility(View.VISIBLE);
        } else {
            permissionHintText.setVisibility(View.GONE);
        }
        languageText.setPaintFlags(languageText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        myFrame = (FrameLayout) findViewById(R.id.myframe);
        myFrame.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        mainPrefs = getSharedPreferences("MyPREFERENCES", 0);
        pinPrefs = getSharedPreferences(getString(R.string.pin_preference), 0);
        mailPrefs = getSharedPreferences(getString(R.string.mail_pref), 0);
        appFirstPrefs = getSharedPreferences("APPFIRST", 0);


        checkBox = (CheckBox) findViewById(R.id.chekbox);
        // When storage was chosen and a PIN exists, the frame covers the screen and the start
        // button is hidden, because the checks at the end of onCreate route onward without a tap.
        if (mainPrefs.getString("choosestorage", "").equals("finished")) {
            if (!pinPrefs.getString("pin", "").equals("")) {
                myFrame.setVisibility(View.VISIBLE);
                mButton.setVisibility(View.INVISIBLE);
            }
        }
        linkText = (TextView) findViewById(R.id.link);
        linkText.setText(VaultFileHelper.fromHtml(getString(R.string.link_group)));
        // Privacy link dialog: "open" launches a browser view of the privacy page, "copy" puts its
        // address on the clipboard, and a failure of either shows a toast.
        linkText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Privacy_Policy.this);
                builder.setMessage(getString(R.string.privacy_link));
                builder.setTitle(getString(R.string.vinfo));
                builder.setCancelable(true);
                builder.setPositiveButton(getString(R.string.action_open),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    dialog.cancel();
                                    String url = VaultFileHelper.baseUrl + "/privacy/";
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    startActivity(i);
                                } catch (Exception w) {
                                    (new ToastHelper()).show(getString(R.string.please_install), getApplicationContext());
                                }
                            }
                        });
                builder.setNeutralButton(getString(R.string.action_copy),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();


                                try {
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("label", VaultFileHelper.baseUrl + "privacy/");
                                    clipboard.setPrimaryClip(clip);
                                    (new ToastHelper()).show(getString(R.string.message_link_copied), getApplicationContext());
                                } catch (Exception f) {
                                    (new ToastHelper()).show(getString(R.string.please_install), getApplicationContext());

                                }

                            }
                        });
                builder.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                androidx.appcompat.app.AlertDialog alert11 = builder.create();
                alert11.show();

            }
        });
        // Move the database files from the old external location into the app's files directory
        String oldLocation = Environment.getExternalStorageDirectory() + VaultFileHelper.hiddenDirSuffix;
        // Copies the named database file and its journal from the old location into the same
        // relative path under the files directory; the old files are left in place. The first copy
        // has its own catch, so the journal copy is still tried when it fails.
        try {
            final File file = new File(oldLocation);
            boolean exists = file.exists();
            if (exists) {
                try {
                    final File on = new File(Environment.getExternalStorageDirectory() + VaultFileHelper.hiddenDirSuffix + "/" + ".WaYdF");
                    new ConfigureApp();
                    final File nh = new File(ConfigureApp.appContext.getFilesDir() + "/" + VaultFileHelper.hiddenDirSuffix + "/" + ".WaYdF");
                    FileOps.copyFile(on, nh);
                } catch (Exception askdj) {
                }


                final File on = new File(Environment.getExternalStorageDirectory() + VaultFileHelper.hiddenDirSuffix + "/" + ".WaYdF-journal");
                new ConfigureApp();
                final File nh = new File(ConfigureApp.appContext.getFilesDir() + "/" + VaultFileHelper.hiddenDirSuffix + "/" + ".WaYdF-journal");
                FileOps.copyFile(on, nh);

            }
        } catch (Exception sqsd) {

        }


        // A stored PIN marks a returning user. With the required storage access, verification
        // starts at once; without it, the matching permission prompt for the API level appears.
        String pref = getSharedPreferences(getString(R.string.pin_preference), 0).getString("pin", "");
        if (!pref.equals("")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (hasAllFilesAccess()) {
                    verifyAccount();
                } else {
                    showAllFilesAccessHint();
                }
            } else {
                if (new StorageModeCheck().hasStoragePermission()) {
                    verifyAccount();
                } else {
                    showPermissionRequired();
                }
            }
        }
    }


    /**
     * Start button handler. On API 29, the flow continues only after the primary root folder was
     * picked ("legacy" is "true"); otherwise the tips screen opens. On other versions, the first
     * tap of a fresh screen writes "start" as "finished", and every path then leads to
     * checkStoragePermission or proceedToStorage.
     */
    public void startnow(View view) {

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            if (mainPrefs.getString("legacy", "").equals("true")) {
                checkStoragePermission();
            } else {
                openTips();
            }
        } else {
            // Both "start" and "privacystatus" must be unfinished to enter this branch. Because
            // onCreate leaves "start" empty or "finished", an empty value here marks it finished
            // before the permission check.
            if (!startPrefs.getString("start", "").equals("finished") && !mainPrefs.getString("privacystatus", "").equals("finished")) {
                if (!startPrefs.getString("start", "").equals("")) {
                    proceedToStorage();
                } else {
                    startPrefs.edit().putString("start", "finished").commit();
                    checkStoragePermission();
                }
            } else {
                checkStoragePermission();
            }
        }
    }
}
