/*
 * Runs the lock screen's unlock path and the chores around it. It builds a shuffled keypad,
 * appends digits to the PIN held on LockScreen.instance, and checks that PIN against shortcut
 * PINs, the fake PIN and the real PIN. A match opens the gallery in "ori" or "dub" mode, and the
 * last mode is recorded in preferences. Background jobs fetch remote update and news text into
 * SharedPreferences, check the SD-card tree permission, purge expired recycle-bin rows, export a
 * diagnostic log for a support mail, and move or copy every non-recycled vault file back out.
 * State is shared through the static LockScreen.instance, static ConfigureApp and VaultFileHelper
 * flags, and many named preference files, so the PIN methods need a live LockScreen.
 */
package app.unlock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.InputType;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cz.msebera.android.httpclient.HttpEntity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import cz.msebera.android.httpclient.client.HttpClient;

import fv.foldervault.pro.AccountRegister;
import fv.foldervault.pro.LockScreen;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.email.forgot;
import fv.foldervault.pro.app.email.forgot_security_question;
import fv.foldervault.pro.app.gallery.Gallery;
import fv.foldervault.pro.app.gallery.SubGallery_new;
import fv.foldervault.pro.app.theming.Theme;

import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;

import cz.msebera.android.httpclient.ssl.SSLContexts;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import toast.ToastHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import cz.msebera.android.httpclient.conn.ssl.NoopHostnameVerifier;
import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;
import ssl.HttpRequestConfig;

import app.vault.util.NetworkChecker;
import app.vault.util.TokenHelper;
import app.vault.util.VaultInitializer;

import app.vaultio.StorageUtils;
import app.vaultio.VaultFileHelper;

import fileops.FileOps;

import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

import crypto.CipherUtil;

public class UnlockFlow {
    String s = "";
    private String text = "";

    /**
     * Generates a unique random digit (0-9) and sets corresponding image on the button.
     * If digit is already used, increments until finding an unused one.
     *
     * @param iv            the ImageView to set drawable on
     * @param randomButtons ArrayList of integers used to track assigned values
     * @return the assigned digit
     */
    public int assignRandomDigitImage(ImageView iv, ArrayList<Integer> randomButtons) {
        // Math.random() is below 1.0, so the product truncates to a digit from 0 to 9 inclusive.
        int value = (int) (Math.random() * 10);

        // Probes upward and wraps from 9 to 0 until it finds an unused digit. For example, if the
        // list holds 3 and 4 and the draw is 3, the loop yields 5. The caller must start a new
        // list before ten digits are taken, because with all ten present no value ever passes this
        // check.
        while (randomButtons.contains(value)) {
            if (++value > 9) {
                value = 0;
            }
        }

        // Recording the digit here is what makes later calls that share the same list skip it, so
        // one list per keypad layout keeps the ten buttons distinct.
        randomButtons.add(value);

        // Picks the drawable that matches the chosen digit, so the button's picture and the
        // returned value always agree.
        if (value == 0) iv.setImageResource(R.drawable.button_0);
        else if (value == 1) iv.setImageResource(R.drawable.button_1);
        else if (value == 2) iv.setImageResource(R.drawable.button_2);
        else if (value == 3) iv.setImageResource(R.drawable.button_3);
        else if (value == 4) iv.setImageResource(R.drawable.button_4);
        else if (value == 5) iv.setImageResource(R.drawable.button_5);
        else if (value == 6) iv.setImageResource(R.drawable.button_6);
        else if (value == 7) iv.setImageResource(R.drawable.button_7);
        else if (value == 8) iv.setImageResource(R.drawable.button_8);
        else if (value == 9) iv.setImageResource(R.drawable.button_9);

        // Returns the digit so the caller can remember which value this button now enters.
        return value;
    }

    /**
     * Checks for a remote update notification.
     * If network is available and it's been >6h since last check, fetches the news.php endpoint.
     * Otherwise uses locally stored update content.
     *
     * @param activity the host activity
     */
    public void refreshUpdateContent(final Activity activity) {
        try {
            // The connectivity result decides between a possible remote fetch and replaying the
            // cached update text.
            boolean isNetConnected = new NetworkChecker(activity).isNetworkConnected();
            // "GETLAST" holds the last check time under "checkupdate" and the cached decoded
            // update text under "updatecontent".
            final SharedPreferences lastp = activity.getSharedPreferences("GETLAST", 0);

            if (isNetConnected) {
                // Elapsed milliseconds since the last check. A missing key reads as 0, so on first
                // run the difference is the whole epoch time and a fetch always happens.
                long diff = System.currentTimeMillis() - lastp.getLong("checkupdate", 0);
                long seconds = diff / 1000;
                // Integer division floors each step, so a fetch needs at least seven whole hours.
                // For example, 6 h 59 min is 25,140,000 ms, which gives 25,140 s and then 6 hours,
                // and 6 > 6 is false.
                long hours = seconds / 3600;

                if (hours > 6) {
                    AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                        private String strResponse;
                        String url1;

                        @Override
                        protected String doInBackground(Void... voids) {
                            // Both timestamps are stamped before the request is made, so a failing
                            // request still delays the next attempt by the same window.
                            lastp.edit().putLong("checkupdate", System.currentTimeMillis()).commit();
                            lastp.edit().putLong("updatelocal", System.currentTimeMillis()).commit();

                            SSLConnectionSocketFactory executor = null;
                            try {
                                // If building the SSL context throws any of the three caught
                                // exceptions, executor stays null and is handed to the builder as
                                // is.
                                executor = new SSLConnectionSocketFactory(SSLContexts.custom().loadTrustMaterial(null, new HttpRequestConfig()).build(), SSLConnectionSocketFactory.getDefaultHostnameVerifier());
                            } catch (NoSuchAlgorithmException e) {
                                e.printStackTrace();
                            } catch (KeyManagementException e) {
                                e.printStackTrace();
                            } catch (KeyStoreException e) {
                                e.printStackTrace();
                            }

                            HttpClient client = HttpClientBuilder.create().setSSLSocketFactory(executor).build();
                            // The request goes to VaultFileHelper.baseUrl plus extraPath plus
                            // "news.php".
                            HttpPost httpReq = new HttpPost(VaultFileHelper.baseUrl + VaultFileHelper.extraPath + "news.php");
                            BufferedReader reader1 = null;

                            try {
                                HttpEntity r_entity = client.execute(httpReq).getEntity();
                                if (r_entity != null) {
                                    InputStream contentStream = r_entity.getContent();
                                    // Reads the body line by line as ISO-8859-1 and rejoins the
                                    // lines with "\n", which keeps ASCII base64 text byte for
                                    // byte.
                                    reader1 = new BufferedReader(new InputStreamReader(contentStream, StandardCharsets.ISO_8859_1), 8);
                                    StringBuilder sb = new StringBuilder();
                                    String line = null;
                                    while ((line = reader1.readLine()) != null) {
                                        sb.append(line + "\n");
                                    }
                                    strResponse = sb.toString();
                                    reader1.close();
                                }
                            } catch (Exception e) {
                            } finally {
                                try {
                                    if (reader1 != null) {
                                        reader1.close();
                                    }
                                } catch (IOException e) {
                                }
                                try {
                                    ((CloseableHttpClient) client).close();
                                } catch (IOException e) {
                                }
                            }
                            return strResponse;
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            String st1 = "";
                            try {
                                // The body is decoded twice: base64 to a UTF-8 string, then that
                                // string is base64-decoded again into the JSON text. A null or
                                // undecodable body lands in the catch and leaves st1 as "".
                                byte[] data = Base64.decode(s, Base64.DEFAULT);
                                st1 = new String(data, StandardCharsets.UTF_8);
                                byte[] data1 = Base64.decode(st1, Base64.DEFAULT);
                                st1 = new String(data1, StandardCharsets.UTF_8);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Only a non-null response changes stored state, so a failed fetch
                            // keeps the previously cached update text.
                            if (s != null) {
                                try {
                                    JSONObject obj = new JSONObject(st1);

                                    // Expects a top-level "home" array and reads the "content"
                                    // string of its first element.
                                    JSONArray ja = obj.getJSONArray("home");

                                    SharedPreferences sp = activity.getSharedPreferences("Content", 0);
                                    // The "show" flag is raised only when the new content differs
                                    // from the stored one. The stored default is "", so the first
                                    // non-empty content always raises it. The content itself is
                                    // stored either way.
                                    if (!sp.getString("content", "").equals(ja.getJSONObject(0).getString("content"))) {
                                        sp.edit().putBoolean("show", true).commit();
                                    }
                                    sp.edit().putString("content", ja.getJSONObject(0).getString("content")).commit();


                                } catch (Exception e) {
                                }


                                try {
                                    // st1 is cached even when the JSON parse above failed. It is
                                    // then read back and parsed, so bad text fails here too and is
                                    // only logged.
                                    lastp.edit().putString("updatecontent", st1).commit();
                                    String jsonString = lastp.getString("updatecontent", "");
                                    try {
                                        JSONObject obj = new JSONObject(jsonString);

                                        // LockScreen.instance must be non-null when the task
                                        // finishes on the main thread. Otherwise the call throws
                                        // and the exception is only printed.
                                        LockScreen.instance.checkForUpdate(obj);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } catch (Exception e) {
                                }
                            }

                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            url1 = VaultFileHelper.androidApiBase+"news.php";
                        }
                    };

                    // AsyncTask.execute has to be called from the main thread, so
                    // refreshUpdateContent must be called there too.
                    task.execute();
                } else {
                    // Inside the seven-hour window the cached text is reused. An empty cache makes
                    // the JSONObject constructor throw, and the outer catch silently ends the
                    // method.
                    String jsonString = lastp.getString("updatecontent", "");
                    JSONObject obj = new JSONObject(jsonString);

                    LockScreen.instance.checkForUpdate(obj);


                }
            } else {
                // When offline the cache is replayed the same way, but a parse failure is printed
                // instead of passing silently.
                String jsonString = lastp.getString("updatecontent", "");
                try {
                    JSONObject obj = new JSONObject(jsonString);

                    LockScreen.instance.checkForUpdate(obj);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Verifies that stored SD card persisted URI permission still has write access.
     * If lost, resets "permission" preference to false.
     *
     * @param activity the host activity
     */
    public void checkSdPermission(final Activity activity) {
        // The preference check runs on its own thread, and its only effect is preference writes.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                SharedPreferences sp = activity.getSharedPreferences("SD", Context.MODE_PRIVATE);

                List<UriPermission> persistedUriPermissions = activity.getContentResolver().getPersistedUriPermissions();

                // With no persisted grants at all, the "permission" flag is cleared, and the loop
                // below does nothing.
                if (persistedUriPermissions.size() == 0) {

                    sp.edit().putBoolean("permission", false).commit();
                }

                // Only the grant whose URI string equals the saved "treeuri" is examined, and the
                // flag is cleared if that grant lacks write access. The flag is never set to true
                // here. If the saved URI is missing while other grants exist, the flag is left
                // unchanged.
                for (int i = 0; i < persistedUriPermissions.size(); i++) {
                    UriPermission uriPermission = persistedUriPermissions.get(i);
                    String perUri = uriPermission.getUri().toString();
                    String savedUri = sp.getString("treeuri", "");
                    if (perUri.equals(savedUri)) {
                        if (!uriPermission.isWritePermission()) {
                            sp.edit().putBoolean("permission", false).commit();
                        }
                    }
                }
            }
        });
        thread.start();
    }


    /**
     * Fetches "data.php" in background when the network is connected and stores the response
     * and the check time in SharedPreferences ("time").
     *
     * @param activity context
     */
    public void fetchNewsData(final Activity activity) {
        // A one-element array lets the anonymous task assign the response while the local stays
        // effectively final. It starts as "", so a failed request yields "".
        final String[] strr = {""};
        try {
            NetworkChecker checker = new NetworkChecker(activity);
            // When offline nothing is scheduled, and the "time" preferences keep their previous
            // values.
            if (checker.isNetworkConnected()) {

                AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                    String url;

                    @Override
                    protected String doInBackground(Void... voids) {
                        SSLConnectionSocketFactory executor = null;
                        try {
                            executor = new SSLConnectionSocketFactory(SSLContexts.custom().loadTrustMaterial(null, new HttpRequestConfig()).build(), SSLConnectionSocketFactory.getDefaultHostnameVerifier());
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (KeyManagementException e) {
                            e.printStackTrace();
                        } catch (KeyStoreException e) {
                            e.printStackTrace();
                        }

                        HttpClient client = HttpClientBuilder.create().setSSLSocketFactory(executor).build();
                        // url is assigned in onPreExecute, which AsyncTask always runs before
                        // doInBackground, so it is set by the time it is read here.
                        HttpGet httpReq = new HttpGet(url);

                        try {
                            HttpEntity r_entity = client.execute(httpReq).getEntity();
                            if (r_entity != null) {
                                InputStream contentStream = r_entity.getContent();
                                BufferedReader reader1 = new BufferedReader(new InputStreamReader(contentStream, StandardCharsets.ISO_8859_1), 8);
                                StringBuilder sb = new StringBuilder();
                                String line = null;
                                while ((line = reader1.readLine()) != null) {
                                    sb.append(line + "\n");
                                }
                                // The stored text has every line followed by "\n", including the
                                // last one.
                                strr[0] = sb.toString();
                                reader1.close();
                                contentStream.close();
                            }

                        } catch (Exception e) {
                            // Failures are swallowed, and strr[0] keeps "" because it is only
                            // assigned after the read loop completes.
                            String error = "" + e.toString();
                        }
                        return strr[0];

                    }

                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        // The check time and the text are written even when the fetch failed, so
                        // "checktime" advances and "checknews" becomes "" on failure.
                        SharedPreferences spin = activity.getSharedPreferences("time", 0);
                        spin.edit().putLong("checktime", System.currentTimeMillis()).commit();
                        spin.edit().putString("checknews", result.toString()).commit();
                    }

                    @Override
                    protected void onPreExecute() {
                        try {
                            super.onPreExecute();
                            // The request goes to VaultFileHelper.androidApiBase plus "data.php".
                            url = VaultFileHelper.androidApiBase+"data.php";
                        } catch (Exception e) {
                        }
                    }
                };

                task.execute();

            }
        } catch (Exception e) {

        }
    }

    /**
     * Resets security state: turns the security question status off, inserts a fresh trash record
     * holding the PIN and mail, adds an info row and turns off the fake-PIN gallery mode.
     *
     * @param activity context
     */
    public void resetSecurityState(final Activity activity) {
        // Setting "status" to false in the security preference file marks the security question as
        // not configured. showForgotPasswordDialog reads a "status" flag from the preferences it
        // is given.
        SharedPreferences security = activity.getSharedPreferences(activity.getString(R.string.security_pref), Context.MODE_PRIVATE);
        security.edit().putBoolean("status", false).commit();
        new VaultInitializer();
        SharedPreferences pin = activity.getSharedPreferences(activity.getString(R.string.pin_preference), Context.MODE_PRIVATE);
        SharedPreferences email = activity.getSharedPreferences(activity.getString(R.string.mail_pref), Context.MODE_PRIVATE);
        // openDatabaseOrRestart takes both the activity and the application context.
        SQLiteDatabase db = VaultFileHelper.openDatabaseOrRestart(activity, activity.getApplicationContext());

        // Inserts a row whose first column is null and whose eight remaining columns are empty
        // strings, ready to be filled by the update below.
        db.execSQL("INSERT INTO " + VaultFileHelper.getTrashTable() + " VALUES(null,'','','','','','','','')");
        // The info table's name has "1" appended. The new row holds the current retryCount and the
        // current time in milliseconds.
        db.execSQL("INSERT INTO " + VaultFileHelper.infoTableName + "1 VALUES('" + VaultFileHelper.retryCount + "','" + System.currentTimeMillis() + "' )");
        ContentValues cv = new ContentValues();
        cv.put("AB", pin.getString("pin", ""));
        cv.put("CD", email.getString("mailid", ""));
        // The where clause is null, so AB and CD, holding the PIN and mail preferences, are
        // written into every row of the trash table and not only the new one.
        db.update(VaultFileHelper.getTrashTable(), cv, null, null);
        cv.clear();
        db.close();
        // turn off the fake-PIN gallery mode
        SharedPreferences sharepref = activity.getSharedPreferences("FAKEPINGALLERY", Context.MODE_PRIVATE);
        sharepref.edit().putBoolean("on", false).commit();
    }

    /**
     * If the stored PIN in memory is empty, rebuilds the trash record from the PIN and mail
     * preferences, decrypts the stored PIN into memory and clears the current input.
     *
     * @param activity context
     */
    public void resetVaultState(final Activity activity) {
        // TokenHelper supplies the key and secret used below to decrypt the PIN.
        TokenHelper tokenHelper = new TokenHelper();
        // The method does its work only when the in-memory PIN is null or empty. Once it is
        // loaded, later calls, such as the one from every handlePinEntry, do nothing.
        String s = LockScreen.instance.storedPin;
        if (s == null || s.isEmpty()) {
            SQLiteDatabase db = VaultFileHelper.openDatabaseOrRestart(activity, activity.getApplicationContext());
            // A new row joins the kept ones (the recovery question and answer stay in theirs);
            // the update below writes the PIN and mail into every row.
            db.execSQL("INSERT INTO " + VaultFileHelper.getTrashTable() + " VALUES(null,'','','','','','','','')");
            SharedPreferences pin = activity.getSharedPreferences(activity.getString(R.string.pin_preference), Context.MODE_PRIVATE);
            SharedPreferences email = activity.getSharedPreferences(activity.getString(R.string.mail_pref), Context.MODE_PRIVATE);
            ContentValues cv = new ContentValues();
            cv.put("AB", pin.getString("pin", ""));
            cv.put("CD", email.getString("mailid", ""));
            db.update(VaultFileHelper.getTrashTable(), cv, null, null);
            cv.clear();
            Cursor c = db.rawQuery("select * from trash", null);
            while (c.moveToNext()) {
                // Column index 1 of the row is taken as the encrypted PIN.
                String encryptedPIn = c.getString(1);
                try {
                    // The secret comes from buildEncodedToken and then storeDecodedToken on the application context.
                    // If decryption fails, storedPin keeps its old empty value and the trace is
                    // printed.
                    LockScreen.instance.storedPin = CipherUtil.decrypt(tokenHelper.storeDecodedToken(activity.getApplicationContext(), tokenHelper.buildEncodedToken(activity.getApplicationContext())), encryptedPIn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            c.close();
            LockScreen lockScreen = LockScreen.instance;
            // Clears any partially typed PIN and its display so entry restarts with the freshly
            // loaded PIN.
            lockScreen.currentPin = "";
            lockScreen.inputView.setText("");
            db.close();
        }
    }

    /**
     * Shows dialog with security-question and email recovery options for forgotten password.
     *
     * @param activity host activity
     * @param prefs    SharedPreferences with security status
     */
    public void showForgotPasswordDialog(final Activity activity, final SharedPreferences prefs) {
        // A custom TextView styled with the action-bar colour serves as the dialog's title view.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        TextView title = new TextView(activity);
        title.setTextSize(20);
        title.setText(R.string.Help);
        title.setPadding(40, 20, 40, 20);
        title.setBackgroundColor(Theme.getActionBarColor(activity));
        title.setTextColor(ContextCompat.getColor(activity, R.color.whitecolor));

        builder.setCustomTitle(title);
        // The listeners passed here are null. Real click handlers are attached after show(), so a
        // press runs only the code below.
        builder.setPositiveButton(R.string.emailnew_positive_button, null);
        builder.setNegativeButton(activity.getString(R.string.a_q), null);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);

        // Both back and outside taps can close the dialog, and neither path opens a recovery
        // screen.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setMessage(activity.getString(R.string.forgot_password_string));

        dialog.show();


        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        // getButton returns the buttons only once the dialog has been shown, so the colouring and
        // listeners have to come after dialog.show().
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(Theme.getActionBarColor(activity));
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(Theme.getActionBarColor(activity));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "amail" key in "flowconfig" decides whether mail recovery is possible. Empty
                // means no account is configured.
                SharedPreferences flow_prefs = activity.getSharedPreferences("flowconfig", 0);
                String accName = flow_prefs.getString("amail", "");

                if (accName.equals("")) {
                    Toast.makeText(activity, "" + activity.getString(R.string.mail_configuare), Toast.LENGTH_SHORT).show();

                    // With no account, the user is sent to AccountRegister, and CLEAR_TOP plus
                    // CLEAR_TASK drop the lock screen from the back stack.
                    activity.startActivity(new Intent(activity, AccountRegister.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));

                } else {
                    // With an account, the mail recovery screen opens and the current activity is
                    // finished. A failure while finishing is ignored.
                    activity.startActivity(new Intent(activity, forgot.class));
                    try {
                        activity.finish();
                    } catch (Exception ex) {
                    }
                }
                dialog.dismiss();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // prefs "status" false means no security question exists, so only a toast is
                // shown. Otherwise the question screen opens with extra "answerquestion" set to
                // "yes".
                if (!prefs.getBoolean("status", false)) {
                    new ToastHelper().show(activity.getString(R.string.no_Security), activity);
                } else {
                    activity.startActivity(new Intent(activity, forgot_security_question.class).putExtra("answerquestion", "yes"));
                }
            }
        });
    }

    /**
     * Appends a digit to the entered PIN and opens a shortcut folder, the fake gallery or the
     * real gallery when the PIN matches; PINs longer than eight digits are rejected.
     */
    public void handlePinEntry(int value, Activity activity, String photoPath, TextView inputView, ArrayList<String> shortcutnames, int overrideCount, ArrayList<String> folderTitles, SharedPreferences sp2, int failedAttempts, SharedPreferences email, String sp3, String sp4) {
        // Loads the stored PIN into LockScreen.instance first, so the comparisons below use a PIN
        // that has been read.
        resetVaultState(activity);
        inputView.setTextSize(30);
        inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        LockScreen lockScreen = LockScreen.instance;
        // Appends the digit as text. For example, "12" followed by value 3 becomes "123".
        lockScreen.currentPin = lockScreen.currentPin + value;
        inputView.setText(LockScreen.instance.currentPin);
        SharedPreferences sharepref = activity.getSharedPreferences("OPEN-ONE", 0);
        // Shortcut PINs are matched only while "open" in "OPEN-ONE" is true.
        if (sharepref.getBoolean("open", false)) {
            // shortcutnames and folderTitles are indexed together, so they must be parallel lists
            // of the same length. The first equal entry wins.
            for (int i = 0; i < shortcutnames.size(); i++) {
                if (LockScreen.instance.currentPin.equals(shortcutnames.get(i))) {
                    // indexOf gives the first match, which is i here. Entries at or past
                    // overrideCount set mode "sho", earlier ones "ori". For example, with
                    // overrideCount 2, a match at index 3 gives "sho".
                    if (shortcutnames.indexOf(LockScreen.instance.currentPin) >= overrideCount) {
                        new ConfigureApp();
                        ConfigureApp.screenMode = "sho";

                    } else {
                        new ConfigureApp();
                        ConfigureApp.screenMode = "ori";

                    }
                    // Clears the shown digits before leaving for the folder screen.
                    inputView.setText("");
                    Intent intent = new Intent(activity, SubGallery_new.class);
                    // The folder screen receives the matched folder title and hide=true.
                    intent.putExtra("title", folderTitles.get(i));
                    intent.putExtra("hide", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The lock screen is finished and the folder screen started.
                    activity.finish();
                    activity.startActivity(intent);
                    // Returning here stops the fake and real PIN checks from also opening a
                    // gallery on the same digit.
                    return;
                }
            }

        } else {
            new ConfigureApp().logMessage("Shortcut", "Disabled");
        }

        // The fake PIN is checked only while "on" in "FAKEPINGALLERY" is true. resetSecurityState
        // clears that flag.
        if (activity.getSharedPreferences("FAKEPINGALLERY", Context.MODE_PRIVATE).getBoolean("on", false)) {
            if (LockScreen.instance.currentPin.equals(sp3)) {
                // A match with sp3 opens the gallery in "dub" mode, with failedAttempts used as
                // the startingNewact value.
                openGalleryForMode("dub", sp2, activity, failedAttempts);
            } else if (LockScreen.instance.currentPin.length() > 8) {

                LockScreen.instance.captureIntruder(LockScreen.instance.currentPin);

                LockScreen.instance.showWrongPin();

                new ToastHelper().show(activity.getString(R.string.not_more_than_eight), activity);
            }
        }
        // sp4 is compared on every digit whether or not fake mode is on, and a match opens the
        // gallery in "ori" mode.
        if (LockScreen.instance.currentPin.equals(sp4)) {
            new UnlockFlow().openGalleryForMode("ori", sp2, activity, failedAttempts);

        } else if (LockScreen.instance.currentPin.length() > sp4.length() && LockScreen.instance.currentPin.length() < 8) {
            String s = email.getString("fake", "");
            if (s.equals("yes")) {
                LockScreen.instance.takePicture(LockScreen.instance.currentPin);
            }

        } else if (LockScreen.instance.currentPin.length() > 8) {
            LockScreen.instance.captureIntruder(LockScreen.instance.currentPin);
            LockScreen.instance.showWrongPin();
            new ToastHelper().show(activity.getString(R.string.not_more_than_eight), activity);
        }
    }

    /**
     * Public entry point for a digit. Passes index when the RANDOM keypad preference is on,
     * otherwise value2, to handlePinEntry.
     */
    public void dispatchPinDigit(Activity activity, String photoPath, TextView inputView, ArrayList<String> shortcutnames, int overrideCount, ArrayList<String> folderTitles, SharedPreferences sp2, int failedAttempts, SharedPreferences email, String sp3, String sp4, int index, int value2) {
        try {
            SharedPreferences sharepref = activity.getSharedPreferences("RANDOM", Context.MODE_PRIVATE);
            // With the random keypad on, the button's index is the digit entered. Otherwise value2
            // is entered.
            if (sharepref.getBoolean("on", false)) {
                handlePinEntry(index, activity, photoPath, inputView, shortcutnames, overrideCount, folderTitles, sp2, failedAttempts, email, sp3, sp4);
                return;

            } else {
                handlePinEntry(value2, activity, photoPath, inputView, shortcutnames, overrideCount, folderTitles, sp2, failedAttempts, email, sp3, sp4);
                return;

            }
        } catch (NullPointerException e) {
            // Only a NullPointerException is caught, for example when LockScreen.instance is null,
            // and it produces a restart toast.
            new ToastHelper().show(activity.getString(R.string.restart), activity);

        }
    }

    /**
     * Launches target gallery screen for the provided mode ("ori" vs dub/fake).
     * Also manages mode preference and runs ModeSwitchTask while files are being restored.
     *
     * @param mode           comparison value ("ori" means original, else dub)
     * @param pin            secondary SharedPreferences for PIN state
     * @param activity       host activity
     * @param startingNewact value 1 opens the gallery directly
     */
    public void openGalleryForMode(String mode, SharedPreferences pin, Activity activity, Integer startingNewact) {

        // debugFlag is set to true on every call, before any branch is chosen.
        VaultFileHelper.debugFlag = true;

        SharedPreferences.Editor ed3 = pin.edit();
        // "initiate" is set to "no" and "life" to 0 in the given PIN preferences, committed before
        // the gallery is chosen.
        ed3.putString("initiate", "no");
        ed3.putInt("life", 0);
        ed3.commit();
        final SharedPreferences lastMode = activity.getSharedPreferences("lastmode", Context.MODE_PRIVATE);
        try {
            // restartFlag is consumed once: it is cleared first, so only the next call after it
            // was set takes this path. Any mode other than "ori" is treated as dub here.
            if (VaultFileHelper.restartFlag) {
                VaultFileHelper.restartFlag = false;
                if (mode.equals("ori")) {

                    SharedPreferences.Editor editor = lastMode.edit();
                    editor.putString("lastmode", "original");
                    editor.commit();
                    new ConfigureApp();
                    ConfigureApp.screenMode = "ori";

                } else {

                    SharedPreferences.Editor editor = lastMode.edit();
                    editor.putString("lastmode", "dub");
                    editor.commit();
                    new ConfigureApp();
                    ConfigureApp.screenMode = "dub";

                }
                new ToastHelper().show(activity.getString(R.string.loading), activity.getApplicationContext());
                try {
                    // Camera release failures are ignored so the gallery still opens.
                    LockScreen.instance.releaseCamera();
                } catch (Exception e) {

                }
                Intent intent1 = new Intent(activity, Gallery.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The NEW_TASK and CLEAR_TASK flags start the gallery in a fresh task.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent1);
                activity.finish();
            } else if (startingNewact == 1) {

                try {
                    LockScreen.instance.releaseCamera();
                } catch (Exception e) {

                }
                new ToastHelper().show(activity.getString(R.string.loading), activity.getApplicationContext());
                activity.startActivity(new Intent(activity, Gallery.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                activity.finish();

            } else if (mode.equals("dub")) {

                final String lstMode = lastMode.getString("lastmode", "");
                // A dub request after an original session is a real switch. When
                // ConfigureApp.debugEnabled is true, the switch runs through ModeSwitchTask
                // "oritodub". FileRestoreTask holds that flag true from its constructor until its
                // onPostExecute.
                if (lstMode.equals("original")) {

                    SharedPreferences.Editor editor = lastMode.edit();
                    editor.putString("lastmode", "dub");
                    // "fakepintried" is recorded as "yes" on every dub unlock, in both dub
                    // branches.
                    editor.putString("fakepintried", "yes");
                    editor.commit();
                    new ConfigureApp();
                    if (ConfigureApp.debugEnabled) {
                        new ModeSwitchTask("oritodub", activity).execute();
                    } else {
                        new ConfigureApp();
                        ConfigureApp.screenMode = "dub";
                        try {
                            LockScreen.instance.releaseCamera();
                        } catch (Exception e) {

                        }
                        new ToastHelper().show(activity.getString(R.string.loading), activity.getApplicationContext());

                        activity.startActivity(new Intent(activity, Gallery.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        activity.finish();
                    }
                } else {

                    SharedPreferences.Editor editor = lastMode.edit();
                    editor.putString("lastmode", "dub");
                    editor.putString("fakepintried", "yes");
                    editor.commit();
                    new ConfigureApp();
                    ConfigureApp.screenMode = "dub";
                    new ConfigureApp();
                    if (ConfigureApp.debugEnabled) {
                        new ModeSwitchTask("dubtodub", activity).execute();
                    } else {
                        try {
                            LockScreen.instance.releaseCamera();
                        } catch (Exception e) {

                        }
                        new ToastHelper().show(activity.getString(R.string.loading), activity.getApplicationContext());
                        activity.startActivity(new Intent(activity.getApplicationContext(), Gallery.class));
                        activity.finish();
                    }
                }
            } else {
                // For example, lastmode "dub" with debugEnabled false writes "original", sets mode
                // "ori" and opens the gallery in a cleared task.
                final String lstMode = lastMode.getString("lastmode", "");
                if (lstMode.equals("dub")) {

                    SharedPreferences.Editor editor = lastMode.edit();
                    editor.putString("lastmode", "original");
                    editor.commit();
                    new ConfigureApp();
                    if (ConfigureApp.debugEnabled) {
                        new ModeSwitchTask("dubtoori", activity).execute();
                    } else {
                        try {
                            LockScreen.instance.releaseCamera();
                        } catch (Exception e) {

                        }
                        new ConfigureApp();
                        ConfigureApp.screenMode = "ori";

                        new ToastHelper().show(activity.getString(R.string.loading), activity.getApplicationContext());
                        Intent intent1 = new Intent(activity, Gallery.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent1);
                        activity.finish();
                    }
                } else {
                    new ConfigureApp();
                    // Here keepAlive, not debugEnabled, picks the task. In the task branch,
                    // "lastmode" is not rewritten by this method.
                    if (ConfigureApp.keepAlive) {
                        new ModeSwitchTask("oritoori", activity).execute();
                    } else {
                        SharedPreferences.Editor editor = lastMode.edit();
                        editor.putString("lastmode", "original");
                        editor.commit();
                        try {
                            LockScreen.instance.releaseCamera();
                        } catch (Exception e) {

                        }
                        new ConfigureApp();
                        ConfigureApp.screenMode = "ori";
                        new ToastHelper().show(activity.getString(R.string.loading), activity.getApplicationContext());
                        activity.startActivity(new Intent(activity, Gallery.class));
                        activity.finish();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is only printed, and the lock screen stays open.
            e.printStackTrace();
        }

    }


    /**
     * An inner class, so each task holds a reference to its UnlockFlow. Its background step only
     * constructs ConfigureApp, and the screen change happens in onPostExecute on the main thread.
     */
    class ModeSwitchTask extends AsyncTask<Void, Integer, Void> {

        String mode;
        Activity activity;

        ProgressDialog pDialog;

        /**
         * mode must be one of "dubtodub", "dubtoori", "oritodub" or "oritoori". Any other string
         * only dismisses the dialog and restores rotation.
         */
        public ModeSwitchTask(String mode, Activity activity) {
            this.mode = mode;
            this.activity = activity;

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            new ConfigureApp();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // pDialog is null if its creation in onPreExecute failed, and the resulting
                // exception is ignored here.
                pDialog.dismiss();
            } catch (Exception e) {
            }

            // Restores sensor rotation after onPreExecute locked the orientation for the duration
            // of the task.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            if (mode.equals("dubtodub")) {
                try {
                    // A new LockScreen is constructed before releaseCamera is called on the static
                    // instance. Any failure is ignored.
                    new LockScreen();
                    LockScreen.instance.releaseCamera();
                } catch (Exception e) {

                }
                new ToastHelper().show(activity.getString(R.string.loading), activity.getApplicationContext());
                // The dubtodub path leaves ConfigureApp.screenMode unchanged, because openGalleryForMode
                // already set "dub".
                activity.startActivity(new Intent(activity, Gallery.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                activity.finish();

            } else if (mode.equals("dubtoori")) {
                try {
                    new LockScreen();
                    LockScreen.instance.releaseCamera();
                } catch (Exception e) {

                }
                new ConfigureApp();
                // Switching to original sets the mode only now, after the background step, just
                // before the gallery starts in a cleared task.
                ConfigureApp.screenMode = "ori";

                new ToastHelper().show(activity.getString(R.string.loading), activity.getApplicationContext());
                Intent intent1 = new Intent(activity, Gallery.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent1);
                activity.finish();

            } else if (mode.equals("oritodub")) {
                try {
                    new LockScreen();
                    LockScreen.instance.releaseCamera();
                } catch (Exception e) {

                }
                new ConfigureApp();
                // Switching to dub sets the mode here. This path passes only CLEAR_TOP to the
                // gallery intent.
                ConfigureApp.screenMode = "dub";

                new ToastHelper().show(activity.getString(R.string.loading), activity.getApplicationContext());
                Intent intent1 = new Intent(activity, Gallery.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent1);
                activity.finish();


            } else if (mode.equals("oritoori")) {
                try {
                    new LockScreen();
                    LockScreen.instance.releaseCamera();
                } catch (Exception e) {

                }
                new ConfigureApp();
                ConfigureApp.screenMode = "ori";

                new ToastHelper().show(activity.getString(R.string.loading), activity.getApplicationContext());
                Intent intent1 = new Intent(activity, Gallery.class);
                activity.startActivity(intent1);
                activity.finish();

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Locks the current orientation while the non-cancelable progress dialog is shown.
            // onPostExecute unlocks it.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            try {
                pDialog = new ProgressDialog(activity);
                pDialog.setTitle(activity.getString(R.string.vinfo));
                pDialog.setMessage(activity.getString(R.string.defaultstring));
                pDialog.setCancelable(false);
                pDialog.setCanceledOnTouchOutside(false);
                pDialog.show();
            } catch (Exception e) {
            }
        }
    }


    /**
     * A static task that writes a plain-text report to log.txt at the external storage root and
     * then offers it through a chooser. The report has three sections: all database rows, rows
     * whose stored file is gone, and vault files on disk with no row.
     */
    public static class LogExportTask extends AsyncTask<Void, Void, Void> {
        String fname;
        final Intent sendMailExplicit;
        final int version;
        ProgressDialog mprogressDialog;
        Activity activity;

        /**
         * fname "yes" attaches the log file to sendIntent, and any other value sends only the body
         * text. ver and model become the OS and model lines of that text.
         */
        public LogExportTask(String fname, int ver, String model, Intent sendIntent, Activity activity) {
            this.fname = fname;
            sendMailExplicit = sendIntent;
            version = ver;
            modeldata = model;
            this.activity = activity;
        }

        final String modeldata;
        private File[] filesInFolder;
        private PrintWriter pw;

        @Override
        protected Void doInBackground(Void... arg0) {
            // The logs folder under defaultHiddenDir is created first, because the empty zip file
            // made near the end is placed there.
            String backupPath = VaultFileHelper.defaultHiddenDir + "/logs/";
            File dir = new File(backupPath);
            dir.mkdirs();
            File logfile = new File(Environment.getExternalStorageDirectory() + "/log.txt");
            try {
                logfile.createNewFile();
                // A PrintWriter opened on a File truncates any existing log.txt, so each export
                // starts from an empty file.
                pw = new PrintWriter(logfile, "UTF-8");

            } catch (Exception e) {
                return null;
            }
            SQLiteDatabase unhide_db = VaultFileHelper.openDatabase();
            // Section one lists every filesinfo row by column 1, numbered from 0.
            Cursor c = unhide_db.rawQuery("Select * from filesinfo", null);
            int count = 0;
            pw.println("---------------------------------------------");
            pw.println("DB Entry");
            pw.println("---------------------------------------------");
            while (c.moveToNext()) {
                pw.println(count + ". " + c.getString(1));
                count++;
            }
            c.close();
            pw.println("---------------------------------------------");
            pw.println("FIlES CORRUPTED OR DELETED");
            pw.println("---------------------------------------------");
            // Section two walks the same rows again and lists those whose column 4 path no longer
            // exists on disk.
            Cursor c2 = unhide_db.rawQuery("Select * from filesinfo", null);
            count = 0;
            while (c2.moveToNext()) {
                String pat = c2.getString(4);
                File encr = new File(pat);
                boolean b = encr.exists();
                if (!b) {
                    pw.println(count + ". " + c2.getString(1));
                    count++;
                }
            }
            c2.close();
            pw.println("---------------------------------------------");
            pw.println("MISSING FILES");
            pw.println("---------------------------------------------");
            // Section three keeps its own numbering, starting at 1.
            int counter = 0;
            SharedPreferences sp = activity.getSharedPreferences("SD", 0);
            // The SD-card folder is scanned only with all-files access or the stored SD
            // "permission" flag.
            if (new ConfigureApp().hasAllFilesAccess() || sp.getBoolean("permission", false)) {
                String[] storageDirectories = StorageUtils.getSdCardPaths(activity);
                String sdPath = "";
                boolean f1 = false;
                // The first storage root is taken as the SD path. With no roots, the SD scan is
                // skipped.
                if (storageDirectories.length != 0 && storageDirectories[0] != null) {
                    sdPath = storageDirectories[0];
                    f1 = true;
                }

                if (f1 == true) {
                    File sdFolder = new File(sdPath + "/" + VaultFileHelper.hiddenDirSuffix);
                    filesInFolder = sdFolder.listFiles();
                    for (int x = 0; filesInFolder != null && x < filesInFolder.length; x++) {
                        if (filesInFolder[x].isFile()) {
                            String sdCardFileName = "";
                            try {
                                // Strips the last extension to get the name used for lookup. For
                                // example, "abc.dat" becomes "abc". A name without a dot makes
                                // lastIndexOf return -1, so substring throws and the full name is
                                // used.
                                sdCardFileName = new File(filesInFolder[x].toString()).getName().substring(0, new File(filesInFolder[x].toString()).getName().lastIndexOf("."));
                            } catch (Exception e) {
                                sdCardFileName = new File(filesInFolder[x].toString()).getName();
                            }
                            try {

                                // A file counts as known if its stripped name appears as
                                // encryptname in either filesinfo or filesinfo1. Only files found
                                // in neither are reported.
                                Cursor cursor_one = unhide_db.rawQuery("select * from filesinfo where encryptname=?", new String[]{sdCardFileName});
                                Cursor cursor_two = unhide_db.rawQuery("select * from filesinfo1 where encryptname=?", new String[]{sdCardFileName});
                                boolean isFileExist = false;
                                if (cursor_one.moveToNext()) {
                                    isFileExist = true;
                                }
                                if (!isFileExist && cursor_two.moveToNext()) {
                                    isFileExist = true;
                                }
                                if (!isFileExist) {
                                    counter++;
                                    try {
                                        // The extension is added back and the line is tagged
                                        // "(SD-CARD)" to tell it apart from the internal-folder
                                        // lines below.
                                        pw.println("" + counter + ". " + sdCardFileName + new File(filesInFolder[x].toString()).getName().substring(new File(filesInFolder[x].toString()).getName().lastIndexOf(".")) + " (SD-CARD)");
                                    } catch (Exception e) {
                                        pw.println(counter + ". " + sdCardFileName + " (SD-CARD)");
                                    }
                                }
                                cursor_one.close();
                                cursor_two.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
            // listFiles returns null when the internal hidden folder is absent, and then the
            // internal scan is skipped.
            File[] internalFiles = new File(Environment.getExternalStorageDirectory() + "/.Fv-DoNot-Delete/").listFiles();
            if (internalFiles != null) {
                for (int x = 0; x < internalFiles.length; x++) {
                    try {
                        String neededFile = new File(internalFiles[x].toString()).getName();
                        // A fixed list of bookkeeping names, plus "Dont_Delete" below, is never
                        // reported as missing.
                        if (neededFile.equals(".WaYdF") || neededFile.equals(".WaYdF-wal") || neededFile.equals(".WaYdF-shm") || neededFile.equals("ir") || neededFile.equals(".WaYdF-journal") || neededFile.equals(".Backup") || neededFile.equals(".nomedia") || neededFile.equals("logs")) {
                            continue;
                        }
                        if (neededFile.equals("Dont_Delete")) {
                            continue;
                        }

                        String sdCardFileName = "";
                        try {
                            sdCardFileName = new File(internalFiles[x].toString()).getName().substring(0, new File(internalFiles[x].toString()).getName().lastIndexOf("."));
                        } catch (Exception e) {
                            sdCardFileName = new File(internalFiles[x].toString()).getName();
                        }
                        try {
                            Cursor cursor_one = unhide_db.rawQuery("select * from filesinfo where encryptname=?", new String[]{sdCardFileName});
                            Cursor cursor_two = unhide_db.rawQuery("select * from filesinfo1 where encryptname=?", new String[]{sdCardFileName});
                            boolean isFileExist = false;
                            if (cursor_one.moveToNext()) {
                                isFileExist = true;
                            }
                            if (!isFileExist && cursor_two.moveToNext()) {
                                isFileExist = true;
                            }
                            if (!isFileExist) {
                                counter++;

                                try {
                                    pw.println("" + counter + ". " + sdCardFileName + new File(internalFiles[x].toString()).getName().substring(new File(internalFiles[x].toString()).getName().lastIndexOf(".")) + "");

                                } catch (Exception e) {
                                    pw.println(counter + ". " + sdCardFileName + "");
                                }
                            }
                            cursor_one.close();
                            cursor_two.close();
                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                        // An unexpected error on one entry stops the scan of every remaining
                        // internal file.
                        break;
                    }
                }
            }
            // An empty file named from the current time in milliseconds, such as "<millis>.zip",
            // is created in the logs folder.
            String zipFileName = System.currentTimeMillis() + ".zip";
            try {

                new File(VaultFileHelper.defaultHiddenDir + "/logs/" + zipFileName).createNewFile();

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                unhide_db.close();
                // Closing the writer flushes it, so log.txt holds every line before it is
                // attached.
                pw.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            ArrayList<Uri> uris = new ArrayList<Uri>();
            uris.add(Uri.fromFile(logfile));

            // A last signed-in Google account adds a "-G" line to the body. Without one, the line
            // is empty.
            GoogleSignInAccount gAcc = GoogleSignIn.getLastSignedInAccount(activity.getApplicationContext());
            if (fname.equals("yes")) {
                // Only when fname is "yes" is the log file added as EXTRA_STREAM. Both branches
                // set the same body text.
                sendMailExplicit.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(logfile));


                try {
                    sendMailExplicit.putExtra(android.content.Intent.EXTRA_TEXT,
                            "OS Version: " + version + "\nModel: " + modeldata + "\nApp Version: " + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName + "\nApp Name " + activity.getString(R.string.app_name) + "\n" + ((gAcc != null) ? "-G" : "")
                    );
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {
                try {
                    sendMailExplicit.putExtra(android.content.Intent.EXTRA_TEXT,
                            "OS Version: " + version + "\nModel: " + modeldata + "\nApp Version: " + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName + "\nApp Name " + activity.getString(R.string.app_name) + "\n" + ((gAcc != null) ? "-G" : "")
                    );
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // The progress dialog shown in onPreExecute is closed before the chooser opens.
                // Failures in either step are ignored.
                mprogressDialog.dismiss();
            } catch (Exception e) {
            }
            try {

                activity.startActivity(Intent.createChooser(sendMailExplicit, activity.getString(R.string.contactsupport)));


            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable progress dialog blocks the screen until the report has been
            // written.
            mprogressDialog = new ProgressDialog(activity);
            mprogressDialog.setMessage(activity.getString(R.string.prep));
            mprogressDialog.setCancelable(false);

            mprogressDialog.show();
        }
    }

    /**
     * Takes every non-recycled vault file out. action 0 moves it to unhideDirPath and deletes its
     * row. Any other action copies it to exportDirPath and keeps the row. Results are summarised
     * in a dialog.
     */
    public static class FileRestoreTask extends AsyncTask<Void, Integer, Void> {
        final private LayoutInflater inflater;
        Activity activity;
        ProgressDialog mPDialog;
        String currentFileName;
        private View zv;
        SQLiteDatabase sqldatabase;
        int count;
        ArrayList<String> missingFiles = new ArrayList<>();
        ArrayList<String> inaccessibleLocations = new ArrayList<String>();
        String newpath;
        Context context;
        int totalFiles = 0;
        int action;
        boolean notEnoughSpace = false;

        /**
         * Must be constructed on the main thread because it shows the progress dialog. The
         * database opened here stays open until an early exit or the summary's OK button closes it.
         */
        public FileRestoreTask(Context context, int action, Activity activity) {
            this.context = context;
            this.action = action;
            sqldatabase = VaultFileHelper.openDatabase();
            this.activity = activity;
            mPDialog = new ProgressDialog(activity);
            mPDialog.setCancelable(false);
            mPDialog.setTitle(activity.getString(R.string.unloc_fol_with_fil));

            mPDialog.setMessage(activity.getString(R.string.un_ini));
            mPDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mPDialog.show();
            new ConfigureApp();
            // debugEnabled stays true until onPostExecute, so openGalleryForMode sends mode
            // switches through ModeSwitchTask while this task runs.
            ConfigureApp.debugEnabled = true;
            inflater = activity.getLayoutInflater();
            zv = inflater.inflate(R.layout.pdialog_view, null);

            TextView titel = (TextView) zv.findViewById(R.id.textView66);
            titel.setText(activity.getString(R.string.defaultstring));
            // The inflated layout replaces the dialog's content and holds the bar, the file name
            // and the counters updated in onProgressUpdate.
            mPDialog.setContentView(zv);
            Toolbar toolbar = (Toolbar) zv.findViewById(R.id.toolbar);
            if (action == 0) {
                toolbar.setTitle(activity.getString(R.string.unlock));
            } else {
                toolbar.setTitle(activity.getString(R.string.export));
            }

            toolbar.setTitleTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.whitecolor));
            toolbar.setBackgroundColor(Theme.getActionBarColor(activity.getApplicationContext()));
        }

        protected Void doInBackground(Void... unused) {
            String sd_card_path = "";
            boolean sdFound = false;

            // The first storage root is treated as the SD-card path.
            String[] storageDirectories = StorageUtils.getSdCardPaths(context);
            if (storageDirectories.length != 0 && storageDirectories[0] != null) {
                sd_card_path = storageDirectories[0];
                sdFound = true;
            }

            // Only rows with recycle '0' are included. Zero rows returns at once, and
            // onPostExecute then shows "no files found".
            Cursor cursor = sqldatabase.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where recycle='0'   ", null);
            totalFiles = cursor.getCount();
            if (totalFiles == 0) {
                cursor.close();
                sqldatabase.close();
                return null;
            }
            // Estimates the bytes that need new space. Export counts every file. Unlock skips
            // files whose path contains the primary storage path and counts only the rest.
            long requiredSpace = 0;
            while (cursor.moveToNext()) {
                String encrypted_path = cursor.getString(4);
                File encrypted_file = new File(encrypted_path);
                if (action == 0) {
                    String internalStorage = (Environment.getExternalStorageDirectory()).getPath();

                    String externalStorage = (new File(internalStorage)).getPath();

                    if ((new File(internalStorage)).equals(sd_card_path) && sdFound == true)
                        continue;
                    if (encrypted_file.getPath().contains((new File(externalStorage)).toString()) == true) {
                        continue;

                    } else {
                        requiredSpace += encrypted_file.length();
                    }
                } else {
                    requiredSpace += encrypted_file.length();
                }
            }
            cursor.close();
            long freeSpace = (new File((Environment.getExternalStorageDirectory()).getPath())).getUsableSpace();
            // Proceeds only with strictly more usable bytes than required. For example, when every
            // file is already on primary storage, the requirement is 0 and any positive free space
            // passes.
            if (freeSpace > requiredSpace) {
                // The rows are queried again because the first cursor was used up by the size
                // pass.
                Cursor cursor2 = sqldatabase.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where recycle='0'   ", null);
                totalFiles = cursor2.getCount();
                if (totalFiles == 0) {
                    cursor2.close();
                    sqldatabase.close();
                    return null;
                }


                if (action == 0) {
                    newpath = VaultFileHelper.unhideDirPath;
                } else {
                    newpath = VaultFileHelper.exportDirPath;
                }
                final ProgressBar mProgress = (ProgressBar) zv.findViewById(R.id.progressBar3);
                mProgress.setMax(totalFiles);
                while (cursor2.moveToNext()) {
                    try {
                        currentFileName = cursor2.getString(1);

                        String encrypted_path = cursor2.getString(4);

                        File encrypted_file = new File(encrypted_path);


                        String category = cursor2.getString(6);
                        String filegroup = cursor2.getString(7);


                        // The target is newpath/foldergroup/name, with column 1 as the name,
                        // column 4 as the stored path, column 6 as the category and column 7 as
                        // the folder group.
                        String old_location_path = newpath + "/" + filegroup + "/" + currentFileName;
                        File old_location_file = new File(old_location_path);
                        if (encrypted_file.exists()) {
                            // pick a free target name by appending _1, _2, ... before the extension
                            String baseName = "";
                            String extension = "";
                            try {
                                baseName = currentFileName.substring(0, currentFileName.lastIndexOf("."));
                                extension = currentFileName.substring(currentFileName.lastIndexOf("."));
                            } catch (Exception e) {
                                baseName = currentFileName;
                                extension = "";
                            }
                            int suffix = 1;

                            // Avoids overwriting an existing file. For example, if "a.jpg" and
                            // "a_1.jpg" both exist, the file becomes "a_2.jpg". A dotless name "a"
                            // becomes "a_1".
                            while (old_location_file.exists()) {
                                String newFileName = baseName + "_" + suffix + extension;
                                old_location_path = newpath + "/" + filegroup + "/" + newFileName;
                                old_location_file = new File(old_location_path);
                                suffix++;
                            }

                            try {
                                if (action == 0) {
                                    try {
                                        // Unlock moves the file first. Only categories starting
                                        // with "ima" then have removeEncryptionHeader called. The
                                        // row is deleted by name and folder group once the move
                                        // succeeds, and a header error is ignored.
                                        FileOps.moveFile(encrypted_file, old_location_file);

                                        if (category.startsWith("ima")) {
                                            try {
                                                new VaultFileHelper().removeEncryptionHeader(activity.getApplicationContext(), old_location_file, encrypted_file.getName(), 0);
                                            } catch (Exception e) {
                                            }
                                        }

                                        sqldatabase.execSQL("DELETE FROM " + VaultFileHelper.getFilesTable() + " WHERE name=? and foldergroup=?   ", new Object[]{currentFileName, filegroup});
                                    } catch (Exception e) {

                                        // If the move throws, a source inside the vault path is
                                        // moved again. A source elsewhere is copied only when the
                                        // SD "permission" flag is set, then finalized through
                                        // finalizeFile and its row deleted. Otherwise the name is
                                        // listed as inaccessible and the row stays.
                                        if (VaultFileHelper.isInVaultPath(encrypted_file.getPath())) {
                                            FileOps.moveFile(encrypted_file, old_location_file);
                                            if (category.startsWith("ima")) {
                                                new VaultFileHelper().removeEncryptionHeader(activity.getApplicationContext(), old_location_file, encrypted_file.getName(), 0);
                                            }

                                            sqldatabase.execSQL("DELETE FROM " + VaultFileHelper.getFilesTable() + " WHERE name=? and foldergroup=?   ", new Object[]{currentFileName, filegroup});

                                        } else {
                                            if (activity.getApplicationContext().getSharedPreferences("SD", Context.MODE_PRIVATE).getBoolean("permission", false)) {
                                                FileOps.copyFile(encrypted_file, old_location_file);
                                                if (category.startsWith("ima")) {
                                                    new VaultFileHelper().removeEncryptionHeader(activity.getApplicationContext(), old_location_file, encrypted_file.getName(), 0);
                                                }

                                                VaultFileHelper.finalizeFile(activity.getApplicationContext(), encrypted_file.getPath());
                                                sqldatabase.execSQL("DELETE FROM " + VaultFileHelper.getFilesTable() + " WHERE name=? and foldergroup=?   ", new Object[]{currentFileName, filegroup});

                                            } else {
                                                inaccessibleLocations.add(currentFileName);
                                            }


                                        }

                                    }
                                } else {
                                    // Export always copies and never deletes the row. Header
                                    // errors are ignored, and action is passed on to
                                    // removeEncryptionHeader.
                                    FileOps.copyFile(encrypted_file, old_location_file);
                                    try {
                                        if (category.startsWith("ima")) {
                                            new VaultFileHelper().removeEncryptionHeader(activity.getApplicationContext(), old_location_file, encrypted_file.getName(), action);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (IOException e) {
                                // An IOException from the fallback or the copy is printed, and
                                // the file is listed as inaccessible in the summary.
                                e.printStackTrace();
                                inaccessibleLocations.add(currentFileName);
                            }

                            // Both the target and the old path are sent to the media scanner, so
                            // media indexes see the new file and the old location.
                            MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{old_location_file.toString()}, null, null);
                            MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{encrypted_file.toString()}, null, null);
                        } else {
                            //DB ENTRY EXISTS BUT FILE CANNOT BE LOCATED ON DISK.
                            missingFiles.add(currentFileName);
                        }

                        // The value published is ignored. onProgressUpdate reads the count field,
                        // which at that moment may already be one higher.
                        Integer[] aswerwe = new Integer[1];
                        aswerwe[0] = count;
                        publishProgress(aswerwe);
                        count++;
                        try {
                            // Each file is followed by a 100 ms pause, so 50 files take at least
                            // five seconds.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {

                            e.printStackTrace();
                        }

                        // After each unlock, the folder's remaining non-recycled files are counted
                        // and written to its row in the fake-ping table, with the thumbnail
                        // cleared and options set to "1".
                        if (action == 0) {
                            Cursor c4 = sqldatabase.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where foldergroup=? and recycle='0'    ", new String[]{filegroup});


                            ContentValues updated_row_values = new ContentValues();
                            updated_row_values.put(VaultFileHelper.columnFileCount, "" + c4.getCount());
                            updated_row_values.put(VaultFileHelper.columnThumbPath, "");
                            updated_row_values.put(VaultFileHelper.columnThumbType, "");
                            updated_row_values.put(VaultFileHelper.columnOptions, "1");

                            sqldatabase.update(VaultFileHelper.getFakePingTable(), updated_row_values, VaultFileHelper.columnFolderName + " = ?", new String[]{filegroup});

                            c4.close();
                        }
                    } catch (Exception e) {
                        // Per-file errors are swallowed so the loop goes on with the next row.
                        e.toString();
                    }
                }
                cursor2.close();
            } else {
                notEnoughSpace = true;
                sqldatabase.close();
            }
            return null;
        }

        protected void onPostExecute(Void unused) {

            super.onPostExecute(unused);
            mPDialog.dismiss();
            new ConfigureApp();
            // Clears debugEnabled again, so openGalleryForMode stops routing mode switches through
            // ModeSwitchTask.
            ConfigureApp.debugEnabled = false;
            // Zero rows and lack of space each end with a toast and finish the activity, without
            // showing a summary.
            if (totalFiles == 0) {

                new ToastHelper().show("" + activity.getString(R.string.no_files_found), activity.getApplicationContext());

                activity.finish();
            } else if (notEnoughSpace) {
                new ToastHelper().show("" + activity.getString(R.string.free_up), activity.getApplicationContext());
                activity.finish();
            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Handled count is total minus missing minus inaccessible. For example, 10 rows
                // with 2 missing and 1 inaccessible gives 7.
                int dec = (totalFiles - missingFiles.size() - inaccessibleLocations.size());
                String notice;
                if (action == 0) {
                    // The notice is HTML: green counts and path, with optional pink sections
                    // listing missing and inaccessible names, rendered by
                    // VaultFileHelper.fromHtml.
                    notice = "<font color=#40bd40> " + dec + "</font> " + activity.getString(R.string.decand) + " <font color=#40bd40><strong>" + newpath + "</strong></font><br /><br/>";

                } else {
                    notice = "<font color=#40bd40> " + dec + "</font> " + activity.getString(R.string.fildec) + " <font color=#40bd40><strong>" + newpath + "</strong></font><br /><br/>";
                }
                TextView title = new TextView(activity);
                title.setTextSize(20);
                title.setText(activity.getString(R.string.unhide_to));
                title.setPadding(40, 20, 40, 20);
                title.setBackgroundColor(Theme.getActionBarColor(activity.getApplicationContext()));
                title.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.whitecolor));

                if (missingFiles.size() > 0) {
                    notice += "<font color=#ff548c><strong> " + activity.getString(R.string.missingfilestitle) + "(" + missingFiles.size() + ")</strong></font><br />";
                    for (int i = 0; i < missingFiles.size(); i++) {
                        notice += missingFiles.get(i) + "<br />";
                    }
                }
                if (inaccessibleLocations.size() > 0) {
                    notice += "<br/><font color=#ff548c><strong> Path No longer writable/not exist(" + inaccessibleLocations.size() + ")</strong></font><br />";
                    for (int i = 0; i < inaccessibleLocations.size(); i++) {
                        notice += inaccessibleLocations.get(i) + "<br />";
                    }
                }

                builder.setMessage(VaultFileHelper.fromHtml(notice));
                builder.setCancelable(false);

                builder.setPositiveButton(R.string.ok, null);
                final AlertDialog dialog = builder.create();
                dialog.setCustomTitle(title);


                try {
                    dialog.show();
                } catch (Exception ex) {
                }
                // The OK handler is set after show() so it can close the database and finish the
                // activity before leaving.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        sqldatabase.close();
                        activity.finish();
                    }
                });
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Resets the counter so progress starts from 0 each time the task runs.
            count = 0;
        }

        @Override
        protected void onProgressUpdate(Integer... sValues) {
            super.onProgressUpdate(sValues);
            ProgressBar mProgress = (ProgressBar) zv.findViewById(R.id.progressBar3);
            mProgress.setProgress(count);
            TextView _ffName = (TextView) zv.findViewById(R.id.textView66);
            _ffName.setText(currentFileName);
            TextView _ffPer = (TextView) zv.findViewById(R.id.textView67);
            // Percentage of rows handled. For example, count 3 of 8 is 0.375, which rounds to 38.
            long progress1 = Math.round((double) (Double.valueOf(count) / (double) totalFiles) * 100);
            _ffPer.setText(progress1 + "%");
            TextView _ffTotal = (TextView) zv.findViewById(R.id.textView68);
            // Shows "done/total", with the total taken from the bar's max, which doInBackground
            // set to totalFiles.
            _ffTotal.setText(count + "/" + mProgress.getMax());
        }

    }

    public void showDestroyWarning(int type, Activity activity) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        TextView title = new TextView(activity);
        title.setText(activity.getString(R.string.attention));
        title.setTextSize(20);
        title.setPadding(40, 20, 40, 20);
        title.setBackgroundColor(Theme.getActionBarColor(activity));
        title.setTextColor(ContextCompat.getColor(activity, R.color.whitecolor));

        alertDialogBuilder.setCustomTitle(title);
        alertDialogBuilder.setCancelable(false);
        // Pins the screen to its current orientation while the warning is shown.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // type 1 shows the base_destroy text, and any other value shows db_destroy.
        if (type == 1) {
            alertDialogBuilder.setMessage(activity.getString(R.string.base_destroy));
        } else {
            alertDialogBuilder.setMessage(activity.getString(R.string.db_destroy));
        }

        alertDialogBuilder
                .setPositiveButton(R.string.ok, null);
        alertDialogBuilder.setNegativeButton(R.string.HELPP, null);

        final AlertDialog alert = alertDialogBuilder.create();

        alert.show();
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


        int themeColor = Theme.getActionBarColor(activity);
        Button btnOne = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        btnOne.setTextColor(themeColor);
        Button btnTwo = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnTwo.setTextColor(themeColor);

        // Every dismissal, through OK or Help, sets "openlost" to true in "MODE".
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                SharedPreferences getSharedPreference = activity.getSharedPreferences("MODE", Context.MODE_PRIVATE);
                getSharedPreference.edit().putBoolean("openlost", true).commit();
            }
        });
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alert.dismiss();
            }
        });
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Help dismisses the warning and opens androidApiBase plus helpPath in a viewer.
                alert.dismiss();

                try {
                    String url = VaultFileHelper.androidApiBase+VaultFileHelper.helpPath;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    activity.startActivity(i);

                } catch (Exception ex) {
                    new ToastHelper().show(activity.getString(R.string.please_install), activity.getApplicationContext());
                }
            }
        });
    }

    public void showSdCardWarning(Activity activity) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                activity);
        alertDialogBuilder.setCancelable(false);
        TextView title = new TextView(activity);
        title.setTextSize(20);
        title.setText(activity.getString(R.string.attention));
        title.setPadding(40, 20, 40, 20);
        title.setBackgroundColor(Theme.getActionBarColor(activity));
        title.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.whitecolor));

        alertDialogBuilder.setCustomTitle(title);
        alertDialogBuilder.setPositiveButton(activity.getString(R.string.ok), null);
        alertDialogBuilder.setNegativeButton(activity.getString(R.string.nooo), null);
        final AlertDialog alert = alertDialogBuilder.create();

        alert.setCancelable(false);
        SharedPreferences sharedPref = activity.getSharedPreferences("CARD", Context.MODE_PRIVATE);

        // "cardfound" equal to "found" selects the sdhint text, and anything else selects sdhint1.
        String cardfound = sharedPref.getString("cardfound", "");
        if (cardfound.equals("found")) {

            alert.setMessage(activity.getString(R.string.sdhint));
        } else {

            alert.setMessage(activity.getString(R.string.sdhint1));
        }
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        alert.setCanceledOnTouchOutside(false);
        try {
            alert.show();
        } catch (Exception ex) {
        }
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK dismisses the dialog and finishes the activity.
                alert.dismiss();
                activity.finish();
            }
        });
        Button negativeButton = (Button) alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPref = activity.getSharedPreferences("CARD", Context.MODE_PRIVATE);
                // The negative button clears the stored "path" in "CARD" and only closes the
                // dialog.
                sharedPref.edit().putString("path", "").commit();
                alert.dismiss();
            }
        });
    }

    public void showLowDiskWarning(Activity activity) {

        File seeDisk = new File((Environment.getExternalStorageDirectory()) + "/");
        long freeSpace = seeDisk.getUsableSpace();
        // Converts to kilobytes. The warning appears below 1536 KB, which is 1.5 MB. For example,
        // 1,000,000 free bytes is 976 KB and triggers it.
        long freeSpaceTemp = freeSpace / 1024;
        if (freeSpaceTemp < 1536) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setCancelable(false);
            TextView title = new TextView(activity);
            title.setTextSize(20);
            title.setText(activity.getString(R.string.no_disk_spa));
            title.setPadding(40, 20, 40, 20);
            title.setBackgroundColor(Theme.getActionBarColor(activity));
            title.setTextColor(ContextCompat.getColor(activity, R.color.whitecolor));

            alertDialogBuilder.setCustomTitle(title);
            alertDialogBuilder.setPositiveButton(activity.getString(R.string.ok), null);
            final AlertDialog alert = alertDialogBuilder.create();

            alert.setCancelable(false);

            alert.setMessage(activity.getString(R.string.free_up));
            alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            alert.setCanceledOnTouchOutside(false);
            alert.show();
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The only button finishes the activity, so the user cannot continue past the
                    // warning.
                    activity.finish();
                }
            });
        }
    }


    public void showSupportDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.upgrade_web1));

        builder.setTitle(activity.getString(R.string.vinfo));
        builder.setCancelable(true);

        // The copy button puts a fixed link on the clipboard under the label "label" and confirms
        // with a toast. Failures are ignored.
        builder.setNeutralButton(activity.getString(R.string.action_copy), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {

                dialogInterface.cancel();
                try {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", "https://support.example/");
                    clipboard.setPrimaryClip(clip);
                    new ToastHelper().show(activity.getString(R.string.message_link_copied), activity);
                } catch (Exception ex) {
                }
            }
        });
        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                dialogInterface.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    public void purgeExpiredRecycleBin(final Activity activity, final SharedPreferences sp) {
        // "pos" is read once on the caller's thread. It selects the retention period: 0 gives 61
        // days, 1 gives 31, 2 gives 8 and 3 gives 2. Any other value adds nothing.
        final int posi = sp.getInt("pos", 0);
        new Thread() {
            @Override
            public void run() {

                try {
                    final SQLiteDatabase sqldatabase = VaultFileHelper.openDatabaseOrRestart(activity, activity.getApplicationContext());
                    Cursor cursor = sqldatabase.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where recycle='1'", null);

                    while (cursor.moveToNext()) {
                        // Column 9 is the move date and column 11 the stored date. Rows where the
                        // two are equal are skipped.
                        String moveddate = cursor.getString(9);
                        String dbDate = cursor.getString(11);
                        if (dbDate.equals(moveddate)) {
                        } else {
                            // The stored date is parsed as epoch milliseconds. A non-numeric value
                            // throws into the outer catch and ends the whole purge.
                            long dateTime = Long.parseLong(dbDate);

                            Calendar aDateCal = Calendar.getInstance();
                            aDateCal.setTimeInMillis(dateTime);

                            Date today = new Date();
                            today.setTime(new Date().getTime());
                            if (posi == 0) {

                                aDateCal.add(Calendar.DATE, 61);
                            } else if (posi == 1) {

                                aDateCal.add(Calendar.DATE, 31);
                            } else if (posi == 2) {

                                aDateCal.add(Calendar.DATE, 8);
                            } else if (posi == 3) {

                                aDateCal.add(Calendar.DATE, 2);
                            }
                            long newDate = Long.parseLong(String.valueOf(aDateCal.getTimeInMillis()));
                            aDateCal.setTimeInMillis(newDate);
                            Date dateNew = new Date();
                            dateNew.setTime(newDate);
                            long diff = dateNew.getTime() - today.getTime();
                            // Integer division truncates toward zero. With pos 3 and a stored date
                            // 1.5 days ago, the expiry is 0.5 days ahead, giving 0, so the row is
                            // deleted. With a stored date 1 day ago, the result is 1 and the row
                            // is kept.
                            long daysNo = (diff / (1000 * 60 * 60 * 24));
                            if (daysNo <= 0) {
                                // Deletes every recycled row sharing this move date, then the file
                                // at column 4. A failed file delete is ignored.
                                sqldatabase.execSQL("DELETE FROM " + VaultFileHelper.getFilesTable() + " WHERE movedate='" + moveddate + "'");
                                try {
                                    new File(cursor.getString(4)).delete();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }

                    sqldatabase.close();

                    cursor.close();
                } catch (Exception e) {
                }
                try {
                    // Runs after the purge whether or not it failed, so temporary files are
                    // cleared on every call.
                    VaultFileHelper.cleanTempFolder();
                } catch (Exception e) {
                }
            }
        }.start();
    }

}
