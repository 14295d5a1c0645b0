/*
 * Shows the signed-in user's account screen: the stored email, plan status and email-verification
 * badge, filled in from a chain of HTTP requests. onCreate puts default values on screen and, if a
 * network is available, starts loadAccountInfo. That task runs four requests in a fixed order on
 * one background client, and each request passes its results to the next through the "flowconfig"
 * preferences: membership code, then user ID, then plan levels, then verification status. UI
 * changes are posted back with runOnUiThread. Signing out, or a server reply of user_status "0",
 * clears the stored account keys and restarts at LockScreen.
 */
package fv.foldervault.pro.Purchase;

import app.gallery.DeviceVersion;
import app.gallery.StatusBarTinter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.vault.util.NetworkChecker;
import app.vaultio.VaultFileHelper;

import cz.msebera.android.httpclient.HttpEntity;

import cz.msebera.android.httpclient.client.HttpClient;

import fv.foldervault.pro.LockScreen;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.features.Inapppurchase;
import fv.foldervault.pro.app.theming.Theme;

import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpPost;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.conn.ssl.NoopHostnameVerifier;
import cz.msebera.android.httpclient.conn.ssl.TrustSelfSignedStrategy;

import messages.AlertHelper;
import toast.ToastHelper;

import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;
import cz.msebera.android.httpclient.ssl.SSLContexts;
import cz.msebera.android.httpclient.message.AbstractHttpMessage;

/**
 * View fields are bound in onCreate and changed later from the background tasks' UI-thread
 * runnables, so those tasks must not start before setContentView.
 */
public class account_detail extends AppCompatActivity {

    TextView planValidityText;
    /**
     * Shows either the active plan's label or "Free".
     */
    private TextView planIdText;
    ImageView iconView;
    private TextView verifyText;
    /**
     * Visible only while an active plan is shown; every free path hides it again.
     */
    private CardView hintCard;
    private TextView descriptionText;
    private TextView titleText;
    /**
     * The underlined "View Features" link; it is visible only for an active plan.
     */
    private TextView viewPlanText;

    /**
     * The "flowconfig" file, assigned in onCreate; sendPlanEmail and loadwebsite read "amail" from
     * it, so they need onCreate to have run first.
     */
    private SharedPreferences preferences;

    private String placeholder = "";
    /**
     * Runs four blocking requests in sequence behind a modal progress dialog. The order matters:
     * the plan-level request is built from the "membership" and "userID" values that the first two
     * requests commit. When an earlier request fails, its catch leaves whatever value was stored
     * before, which may be empty, and the later request uses that value.
     */
    private void loadAccountInfo(){

        new AsyncTask<Void, Void, Void>() {

            ProgressDialog progressDialog;
            @Override
            protected Void doInBackground(final Void... params)
            {
                // Relaxes StrictMode for this worker thread so the blocking network and disk calls
                // below are not flagged.
                StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(threadPolicy);
                // Shared store for this task: it reads "jwt" and "amail" and writes "membership",
                // "userID", "presponse" and "access_token".
                final SharedPreferences config = getSharedPreferences("flowconfig", MODE_PRIVATE);

                // Holds the "ismobile" flag that the plan result below sets or clears.
                final SharedPreferences inapp = getSharedPreferences(getString(R.string.inapp), MODE_PRIVATE);

                    try {
                        new SSLConnectionSocketFactory(

                                SSLContexts.custom()
                                        .loadTrustMaterial(null, new TrustSelfSignedStrategy()).build(), NoopHostnameVerifier.INSTANCE);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (KeyManagementException e) {
                        e.printStackTrace();
                    } catch (KeyStoreException e) {
                        e.printStackTrace();
                    }

                // One client serves all four requests and is closed once after the last one.
                HttpClient httpclient = HttpClientBuilder
                        .create()
                        .setSSLSocketFactory(null)
                        .build();

                // First request: the body is expected to be Base64 text, which decodes to Base64
                // again, which decodes to JSON of the form {"code":{"membership_code":...}}.
                HttpGet m = new HttpGet(VaultFileHelper.usersApiUrl);
                try {
                    HttpEntity entity = httpclient.execute(m).getEntity();
                    if (entity != null) {
                        InputStream inputStream = entity.getContent();
                        // The body is read line by line and each line is joined back with a "\n"
                        // separator, so the full text reaches the decoder.
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.ISO_8859_1), 8);
                        StringBuilder result = new StringBuilder();
                        String line = "0";
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line + "\n");
                        }


                        // Flag 0 is Base64.DEFAULT. There are two decode rounds: the UTF-8 text
                        // from the first round is decoded again before the JSON is parsed.
                        byte[] decode = Base64.decode(result.toString(), 0);
                        byte[] decode_2 = Base64.decode(new String(decode, StandardCharsets.UTF_8), 0);
                        String res = new String(decode_2, StandardCharsets.UTF_8);

                        JSONObject mainObject = new JSONObject(res);
                        JSONObject error = mainObject.getJSONObject("code");

                        // commit() updates the preferences before it returns, so the plan-level
                        // request below already sees this membership value.
                        config.edit().putString("membership", "" + error.getString("membership_code")).commit();

                        bufferedReader.close();
                        inputStream.close();
                    }


                } catch (Exception e) {
                }

                // fetching user id

                HttpGet httpGet = new HttpGet(VaultFileHelper.jwtValidateUrl + config.getString("jwt", ""));

                try {
                    HttpEntity entity = httpclient.execute(httpGet).getEntity();
                    if (entity != null) {
                        InputStream inputStream = entity.getContent();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.ISO_8859_1), 8);
                        StringBuilder result = new StringBuilder();
                        String line = "0";
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line + "\n");
                        }

                        String res = result.toString();
                        JSONObject mainObject = new JSONObject(res);
                        // Expects {"data":{"user":{"ID":...}}}. A missing key throws and is caught
                        // below, so the old "userID" stays stored.
                        JSONObject error = mainObject.getJSONObject("data");
                        JSONObject user = error.getJSONObject("user");

                        config.edit().putString("userID", "" + user.getString("ID")).commit();


                        bufferedReader.close();
                        inputStream.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Third request: both query values come from the two steps above, so a failed step
                // leaves a stale or empty id in this URL.
                HttpGet getRequest = new HttpGet(VaultFileHelper.apiGateUrl + config.getString("membership", "") + "&action=get_user_levels&uid=" + config.getString("userID", ""));

                try {

                    HttpEntity entity = httpclient.execute(getRequest).getEntity();
                    if (entity != null) {
                        InputStream inputStream = entity.getContent();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.ISO_8859_1), 8);
                        StringBuilder result = new StringBuilder();
                        String line = "0";
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line + "\n");
                        }


                        final String resu = result.toString();
                        JSONObject mainObject = new JSONObject(resu);
                        // Caches the whole plan response as DEFAULT Base64 text under "presponse".
                        config.edit().putString("presponse", "" + Base64.encodeToString(mainObject.toString().getBytes(), 0)).commit();
                        // The views may only be touched on the main thread. The runnable re-parses
                        // the captured text instead of sharing JSON objects across threads.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    JSONObject object = new JSONObject(resu);
                                    // "response" can arrive either as an array or as an object
                                    // keyed by level. Only the array form is tried here, and when
                                    // it is an object getJSONArray throws JSONException, which
                                    // leads into the catch branch.
                                    JSONArray levels = object.getJSONArray("response");

                                    // An empty array means no levels, so the screen shows Free. A
                                    // non-empty array changes nothing and leaves the defaults from
                                    // onCreate on screen.
                                    if(levels.length() ==0){
                                        planIdText.setText("Free");
                                        iconView.setImageResource(R.drawable.free_icon);
                                        hintCard.setVisibility(View.GONE);
                                        inapp.edit().putString("ismobile","").commit();

                                    }


                                } catch (JSONException e) {

                                    // Object form: mainObject is the JSON parsed on the worker
                                    // thread and captured here.
                                    try {
                                        JSONObject object = mainObject.getJSONObject("response");

                                        Iterator<String> keys = object.keys();

                                        // Stays true unless at least one entry is active. If
                                        // several entries are active, each one overwrites the
                                        // texts, so the last key in iteration order is what stays
                                        // on screen.
                                        boolean isFree = true;
                                        while (keys.hasNext()) {

                                            String ky = keys.next();
                                            // optJSONObject returns null for a value that is not
                                            // an object, and getString then throws a
                                            // NullPointerException, which falls into the e1 catch
                                            // and shows the Free state.
                                            JSONObject item_2 = object.optJSONObject(ky);

                                            String status = item_2.getString("status");
                                            boolean isExpired = item_2.getBoolean("is_expired");

                                            // An entry counts as active only when status is the
                                            // string "1" and is_expired is false. For example,
                                            // status "1" with is_expired true stays free.
                                            if (status.equals("1") && !isExpired) {


                                                verifyText.setTextColor(Color.parseColor("#008000"));
                                                iconView.setImageResource(R.drawable.pro_icon);
                                                titleText.setText("Started at: " + item_2.getString("start_time"));
                                                descriptionText.setText("Ends at: " + item_2.getString("expire_time"));
                                                hintCard.setVisibility(View.VISIBLE);
                                                // Stores a fixed non-empty marker in "ismobile".
                                                // Every free path in this class stores an empty
                                                // string instead.
                                                inapp.edit().putString("ismobile", "ZVdWeg==").commit();
                                                viewPlanText.setVisibility(View.VISIBLE);

                                                // If "label" is missing, the texts from the lines
                                                // above remain and the description stays visible.
                                                try {
                                                    planIdText.setText("" + item_2.getString("label"));
                                                    titleText.setText("Your " + item_2.getString("label") + " plan started at " + item_2.getString("start_time") + " and will be ended at " + item_2.getString("expire_time"));
                                                    descriptionText.setVisibility(View.GONE);
                                                } catch (Exception e2) {
                                                    e2.printStackTrace();
                                                }


                                                isFree = false;
                                            }

                                        }

                                        // No active entry was found, so the screen and the
                                        // "ismobile" flag are reset to the free state.
                                        if (isFree == true) {
                                            planIdText.setText("Free");
                                            iconView.setImageResource(R.drawable.free_icon);
                                            hintCard.setVisibility(View.GONE);
                                            inapp.edit().putString("ismobile", "").commit();
                                            viewPlanText.setVisibility(View.GONE);
                                        }


                                    } catch (Exception e1) {
                                        // Any other failure, such as a missing status or
                                        // is_expired, or "response" being neither form, also falls
                                        // back to Free.
                                        e1.printStackTrace();
                                        planIdText.setText("Free");
                                        iconView.setImageResource(R.drawable.free_icon);
                                        hintCard.setVisibility(View.GONE);
                                        inapp.edit().putString("ismobile", "").commit();
                                        viewPlanText.setVisibility(View.GONE);

                                    }
                                }

                            }
                        });


                        bufferedReader.close();
                        inputStream.close();
                    }


                } catch (Exception e) {
                }

                // check verification status
                HttpPost req = new HttpPost(VaultFileHelper.verificationUrl);
                // Fourth request: a form-encoded POST that checks account and email status.
                req.addHeader("content-type", "application/x-www-form-urlencoded");
                req.addHeader("accept", "application/x-www-form-urlencoded");

                try {

                    String id = "" + Base64.encodeToString(Base64.encodeToString(config.getString("amail", "").getBytes(), 0).getBytes(), 0);

                    ArrayList nvps = new ArrayList<>(2);

                    nvps.add(new BasicNameValuePair("id", id));

                    // If building the entity fails, the exception is printed and the request still
                    // goes out below without a body.
                    req.setEntity(new UrlEncodedFormEntity(nvps));
                } catch (Exception e) {
                    e.printStackTrace();

                }


                try {
                    // Here the entity is used without a null check. Any failure in this block,
                    // including the NullPointerException a missing entity would cause, lands in
                    // the empty catch and leaves the badge from onCreate.
                    InputStream inputStream = httpclient.execute(req).getEntity().getContent();
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    StringBuilder sb = new StringBuilder();

                    String str = null;
                    while ((str = bufferedReader.readLine()) != null) {
                        sb.append(str);
                    }

                    // The raw body goes through DeviceVersion.decode before it is parsed as JSON
                    // on the UI thread.
                    final String s1 = DeviceVersion.decode(sb.toString());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                JSONObject sub = new JSONObject(s1);
                                SharedPreferences mail_pref = getSharedPreferences(getString(R.string.mail_pref), Context.MODE_PRIVATE);


                                // user_status "0" clears the same account keys as the Logout
                                // button does, except "MODE", and returns to LockScreen. finish()
                                // closes this screen, and finishAffinity() also closes the
                                // activities below it in the task.
                                if(sub.getString("user_status").equals("0")){
                                    config.edit().putString("flow1", "").commit();
                                    mail_pref.edit().putBoolean("verified", false).commit();
                                    config.edit().putString("userID", "").commit();
                                    config.edit().putString("membership", "").commit();
                                    config.edit().putString("presponse", "").commit();
                                    config.edit().putString("jwt", "").commit();
                                    config.edit().putString("amail", "").commit();
                                    inapp.edit().putString("ismobile", "").commit();
                                    finish();
                                    Intent intent = new Intent(getApplicationContext(), LockScreen.class);
                                    startActivity(intent);
                                    finishAffinity();

                                }else{

                                    // The server's email_verified value is cached in mail_pref
                                    // "verified" in both branches. The badge turns red when it is
                                    // false and white when it is true.
                                    boolean verified = sub.getBoolean("email_verified");
                                    if (!verified) {

                                        // The cast needs the background set just below to inflate
                                        // as a GradientDrawable. Only JSONException is caught in
                                        // this runnable.
                                        mail_pref.edit().putBoolean("verified", sub.getBoolean("email_verified")).commit();
                                        verifyText.setText("Email not verified");
                                        verifyText.setTextColor(Color.parseColor("#ffffff"));
                                        verifyText.setBackgroundResource(R.drawable.tags_rounded_corners);
                                        verifyText.setPadding(20, 20, 20, 20);
                                        ((GradientDrawable) verifyText.getBackground()).setColor(Color.RED);
                                    } else {

                                        verifyText.setText("Email Verified");
                                        mail_pref.edit().putBoolean("verified", sub.getBoolean("email_verified")).commit();
                                        verifyText.setTextColor(Color.parseColor("#008000"));
                                        verifyText.setBackgroundResource(R.drawable.tags_rounded_corners);
                                        verifyText.setPadding(20, 20, 20, 20);
                                        ((GradientDrawable) verifyText.getBackground()).setColor(Color.WHITE);

                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (Exception e1) {

                }

                // Closes the shared client after the last request. The cast holds because
                // HttpClientBuilder.build() returns a CloseableHttpClient.
                try {
                    ((CloseableHttpClient) httpclient).close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Written at the end of every run, even if every request failed: the current time
                // in milliseconds as decimal text, Base64-encoded with DEFAULT.
                config.edit().putString("access_token", "" + String.valueOf(Base64.encodeToString(String.valueOf(System.currentTimeMillis()).getBytes(), 0))).commit();


                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid)
            {
                // Dismissing is guarded because the dialog may not have shown, or the window may
                // already be gone, for example after the user_status "0" path finished the
                // activity.
                super.onPostExecute(aVoid);
                try {
                    progressDialog.dismiss();
                }catch(Exception e){

                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The dialog cannot be cancelled, so it blocks the screen until all four requests
                // have returned or failed.
                progressDialog = new ProgressDialog(account_detail.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.loading));
                try {
                    progressDialog.show();
                } catch (Exception e) {

                }

            }}.execute();

    }

    /**
     * Posts the double-encoded "amail" id to send_plan.php in the background and reads the reply
     * through to the end without using it. Errors are swallowed, so callers get no result or
     * signal back.
     */
    public  void sendPlanEmail(final String code){

        new AsyncTask<Void, Void, Void>() {

            ProgressDialog progressDialog;
            @Override
            protected Void doInBackground(final Void... params)
            {


                HttpEntityEnclosingRequestBase req = null;

                try {
                    req = new HttpPost(VaultFileHelper.androidApiBase + "send_plan.php");


                    // The id is built the same way as in the verification request of
                    // loadAccountInfo.
                    String id = "" + Base64.encodeToString(Base64.encodeToString(preferences.getString("amail", "").getBytes(), 0).getBytes(), 0);


                    ArrayList nvps = new ArrayList<>(2);

                    nvps.add(new BasicNameValuePair("id", id));

                    req.setEntity(new UrlEncodedFormEntity(nvps));

                }catch(Exception e){
                    e.printStackTrace();
                }

                // The policy is set on the worker thread before execute, which is the call that
                // does network I/O.
                StrictMode.ThreadPolicy policy = new
                        StrictMode.ThreadPolicy.Builder().permitAll()
                        .build();
                StrictMode.setThreadPolicy(policy);

                HttpClient httpclient = null;

                httpclient = HttpClientBuilder
                        .create()
                        .setSSLSocketFactory(null).build();
                try {
                    // If building the request failed above, req is still null here, and the
                    // exception is swallowed with the rest.
                    InputStream inputStream = httpclient.execute(req).getEntity().getContent();
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    // Drains the body and discards it; no field of the reply is read.
                    while (bufferedReader.readLine() != null) {
                    }

                }catch(Exception e){

                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);
                try {
                    progressDialog.dismiss();
                }catch(Exception e){

                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Same modal dialog pattern as loadAccountInfo; it is dismissed in onPostExecute.
                progressDialog = new ProgressDialog(account_detail.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.loading));
                try {
                    progressDialog.show();
                } catch (Exception e) {

                }

            }}.execute();
    }

    /**
     * Click handler (it takes a View). It explains that upgrades happen on the website and offers
     * to copy the account page address.
     */
    public void loadwebsite(View btn){

        AlertDialog.Builder dialog = new AlertDialog.Builder(account_detail.this);
        dialog.setMessage(getString(R.string.upgrade_web));
        dialog.setTitle(getString(R.string.vinfo));
        dialog.setCancelable(true);
        dialog.setNeutralButton(getString(R.string.action_copy), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The dialog is closed first, so a failure in the copy steps below cannot leave it
                // open. Those failures are swallowed.
                dialog.cancel();
                try {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(account_detail.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("label", "https://app-host.example/my-account/");
                    // Puts a fixed account page address on the clipboard, then shows a toast
                    // confirming the copy.
                    clipboard.setPrimaryClip(clip);

                    new ToastHelper().showToast(getString(R.string.message_link_copied), getApplicationContext());

                    String id_1 = "" + Base64.encodeToString(Base64.encodeToString(preferences.getString("amail", "").getBytes(), 0).getBytes(), 0);
                    AbstractHttpMessage req = new HttpPost(VaultFileHelper.androidApiBase + "send_plan.php");
                    req.addHeader("content-type", "application/x-www-form-urlencoded");
                    req.addHeader("accept", "application/x-www-form-urlencoded");
                    // After copying, this sends the same send_plan.php request that viewplan
                    // sends.
                    sendPlanEmail(id_1);
                }catch (Exception e){

                }
            }});
        dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }});
        dialog.create().show();
    }

    @Override
    public void onBackPressed() {
            // Always finishes this screen, and onOptionsItemSelected and the no-network alert
            // reuse it for the same exit.
            finish();
    }

    /**
     * Lifecycle order matters here: the theme must be chosen before super.onCreate, and the views
     * must be bound before loadAccountInfo can update them.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        // Newer devices draw their own bar backgrounds; devices that only support translucent bars
        // switch to the translucent theme variant instead.
        this.setTheme(R.style.Theme_Document);

        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            setTheme(R.style.Theme_Document_Translucent);
        }

        super.onCreate(bundle);

        final int color = Theme.getActionBarColor(this);

        // The status bar is tinted to the action-bar colour, either directly or through
        // StatusBarTinter on translucent-bar devices.
        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            getWindow().setStatusBarColor(color);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            final StatusBarTinter statusBarTinter = new StatusBarTinter(this);
            statusBarTinter.setTintColor(color);
            statusBarTinter.setTintEnabled(true);
        }

        DeviceVersion.applyStyle(getDelegate());
        setContentView(R.layout.activity_account_detail);
        viewPlanText = (TextView)findViewById(R.id.viewplan);
        viewPlanText.setTextColor(Theme.getSavedActionBarColor());

        // Html.fromHtml turns the <u> tag into an underline span on the link text.
        String underlinedTitle = "<u>View Features</u>";
        viewPlanText.setText(Html.fromHtml(underlinedTitle), TextView.BufferType.SPANNABLE);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        hintCard = (CardView)findViewById(R.id.hint);
        titleText = (TextView)findViewById(R.id.titles);
        descriptionText = (TextView)findViewById(R.id.description);

        setSupportActionBar(toolbar);

        // The toolbar and the card around it get the same action-bar colour.
        final View toolbarContainer = (CardView) findViewById(R.id.card);
        toolbar.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        toolbarContainer.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));

        getSupportActionBar().setTitle(getString(R.string.myaccount));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        TextView mailText = (TextView)findViewById(R.id.mailtext);
         planValidityText = (TextView)findViewById(R.id.planvalidity);
         planIdText = (TextView)findViewById(R.id.planid);
         verifyText = (TextView)findViewById(R.id.verify);
         iconView = (ImageView) findViewById(R.id.icon);

        // Must be assigned here, before any click handler or sendPlanEmail reads "amail".
        preferences = getSharedPreferences("flowconfig", MODE_PRIVATE);
        try {
            // Shows the email stored under "amail", or an empty string if none is stored.
            mailText.setText(String.valueOf(preferences.getString("amail", "")));

        }catch(Exception e){
            e.printStackTrace();
        }
        // These default values, a green "Email Verified" badge and plan "Free", stay on screen
        // unless the responses in loadAccountInfo change them.
        verifyText.setText("Email Verified");
        SharedPreferences mail_pref = getSharedPreferences(getString(R.string.mail_pref), Context.MODE_PRIVATE);
        verifyText.setTextColor(Color.parseColor("#008000"));
        planIdText.setText("Free");
        verifyText.setBackgroundResource(R.drawable.tags_rounded_corners);
        verifyText.setPadding(20, 20, 20, 20);
        ((GradientDrawable) verifyText.getBackground()).setColor(Color.WHITE);

        // Offline, nothing is loaded; the alert's callback calls onBackPressed, which closes the
        // screen.
        if(new NetworkChecker(getApplicationContext()).isNetworkConnected()) {
            loadAccountInfo();
        }else{

            new AlertHelper().showAlert(this, "" + getString(R.string.vinfo), getString(R.string.no_net),
                    new Runnable() {
                        @Override
                        public void run() {
                            onBackPressed();
                        }
                    }
            );
        }



    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflates the menu that holds the sign-out item.
        getMenuInflater().inflate(R.menu.signout, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar's up arrow behaves the same as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.signout:

                // Logging out needs confirmation; Cancel only dismisses the dialog.
                final AlertDialog alertDialog = new AlertDialog.Builder(account_detail.this).create();
                alertDialog.setTitle("Info");
                alertDialog.setMessage("Are you sure, you want to logout?");
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        alertDialog.dismiss();
                    }
                });

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Logout", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        alertDialog.dismiss();

                        // Clears the same keys as the user_status "0" path and also resets "mode"
                        // in the "MODE" preferences to 0.
                        SharedPreferences config = getSharedPreferences("flowconfig", MODE_PRIVATE);
                        SharedPreferences inapp = getSharedPreferences(getString(R.string.inapp), MODE_PRIVATE);


                        try {
                           config.edit().putString("flow1","").commit();
                           getSharedPreferences(getString(R.string.mail_pref), Context.MODE_PRIVATE).edit().putBoolean("verified",false).commit();
                           config.edit().putString("userID","").commit();
                           config.edit().putString("membership","").commit();
                           config.edit().putString("presponse","").commit();
                           config.edit().putString("jwt","").commit();
                           config.edit().putString("amail","").commit();
                           inapp.edit().putString("ismobile","").commit();
                           getSharedPreferences("MODE", Context.MODE_PRIVATE).edit().putInt("mode",0).commit();

                            // Closes this screen, opens LockScreen, then finishAffinity removes
                            // the remaining activities of this task, so back cannot return to an
                            // account screen.
                            finish();
                           Intent intent2 = new Intent(getApplicationContext(), LockScreen.class);
                           startActivity(intent2);
                           finishAffinity();
                        } catch (Exception e) {
                           e.printStackTrace();
                        }
                    }
                });
                alertDialog.show();




                return true;
            default:
                break;
        }
        // Items not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Click handler. It fires the send_plan.php request and opens the purchase screen straight
     * away, without waiting for that request. The "hide" extra is set to the string "true".
     */
    public void viewplan(View btn){

        sendPlanEmail("ABC");
        startActivity(new Intent(this, Inapppurchase.class).putExtra("hide","true"));
    }
}
