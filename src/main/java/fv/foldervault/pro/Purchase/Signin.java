/*
 * Signs a user in through three HTTP requests made in one background task. LoginNow checks the
 * e-mail and that the password is not empty. The task then fetches a doubly Base64-encoded JSON
 * from usersApiUrl and stores its auth code under "token" in the "auth" preferences. Next it posts
 * the e-mail, the password and the stored token to jwtAuthUrl. If that reply reports success, it
 * posts the doubly encoded e-mail to verificationUrl and runs the reply through
 * DeviceVersion.decode. Only when "email_verified" is not "false" does it write "flow1", "jwt" and
 * "amail" to the "flowconfig" preferences and open account_detail. The "security" intent extra
 * hides a layout section, changes the forgot-password target and makes the home arrow simply
 * finish.
 */
package fv.foldervault.pro.Purchase;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import cz.msebera.android.httpclient.HttpEntity;

import app.gallery.DeviceVersion;
import app.gallery.StatusBarTinter;

import fv.foldervault.pro.AccountRegister;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.email.forgot;
import fv.foldervault.pro.app.theming.Theme;

import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpPost;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import messages.AlertHelper;
import toast.ToastHelper;

import app.vault.util.NetworkChecker;

import org.json.JSONException;
import org.json.JSONObject;

import app.vaultio.VaultFileHelper;

import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.HttpClient;

public class Signin extends AppCompatActivity {
    /**
     * Bound in onCreate and read from the background thread when the login forms are built.
     */
    EditText emailField , passwordField;

    /**
     * The checks run in order, and the first failure flags its field, moves focus there and
     * returns before any network work.
     */
    public void LoginNow(View v){
        NetworkChecker nc = new NetworkChecker(getApplicationContext());

        // Without a connection, only the no-network alert is shown.
        if(nc.isNetworkConnected()){
            if(!isValidEmail(emailField.getText())){
                emailField.setError("Required valid Mail-ID");
                emailField.requestFocus();
                return;

            } else if(passwordField.getText().toString().equals("")){
                // Only an empty password is rejected here; there is no minimum length.
                passwordField.setError("Required Password");

                passwordField.requestFocus();
                return;

            } else {

                // onPreExecute shows the progress dialog, doInBackground runs the three requests,
                // and onPostExecute dismisses the dialog. Results reach the UI only through
                // runOnUiThread.
                new AsyncTask<Void, Void, Void>() {

                    // Both showing and dismissing are wrapped in try blocks, so a failure with the
                    // dialog never stops the task.
                    ProgressDialog progressDialog;
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Sets a permissive thread policy for the worker thread before it does
                        // network I/O.
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);

                        // The first request writes "token" here, and the login form reads it back.
                        SharedPreferences sharedPreferences = getSharedPreferences("auth",0);

                        HttpClient client = HttpClientBuilder.create()
                                .build();

                        HttpGet request = new HttpGet(VaultFileHelper.usersApiUrl);

                        try {
                            // Failures in this stage are swallowed. In that case "token" keeps
                            // whatever was stored earlier, or the default used below if nothing
                            // was stored.
                            HttpEntity entity = client.execute(request).getEntity();
                            if (entity != null) {
                                InputStream instream = entity.getContent();
                                try {

                                BufferedReader reader = null;
                                // The first body is read as ISO-8859-1, with each line re-joined
                                // with a newline before decoding.
                                reader = new BufferedReader(
                                        new InputStreamReader(
                                                instream, StandardCharsets.ISO_8859_1), 8);

                                StringBuilder sb = new StringBuilder();

                                String line = null;
                                while ((line = reader.readLine()) != null) {
                                    sb.append(line + "\n");
                                }

                                // The response is Base64-encoded twice
                                byte[] data = Base64.decode(sb.toString(), Base64.DEFAULT);
                                String text = new String(data, StandardCharsets.UTF_8);

                                // The second decode produces the JSON text parsed next.
                                byte[] datas = Base64.decode(text, Base64.DEFAULT);
                                String decodeTexign = new String(datas, StandardCharsets.UTF_8);

                                // Expects an object "code" with a string "auth_code". A missing
                                // key throws and skips the token write.
                                JSONObject jsonObject = new JSONObject(decodeTexign);
                                jsonObject = jsonObject.getJSONObject("code");

                                // commit() writes synchronously, so the value can be read back
                                // immediately when the login form is built.
                                sharedPreferences.edit().putString("token", jsonObject.getString("auth_code") + "").commit() ;

                                // The reader is closed inside the try, and the stream is closed in
                                // finally even when parsing throws.
                                reader.close();
                                } finally {
                                    instream.close();
                                }
                            }

                        } catch (Exception ex) {

                        }
                        // A new client is built for the login POST.
                        client = HttpClientBuilder.create().build();
                        HttpEntityEnclosingRequestBase request2 = new HttpPost(VaultFileHelper.jwtAuthUrl);

                        try {

                            // The capacity of 2 only presizes the list; it grows for the third
                            // pair.
                            List<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>(2);// e-mail, password and the stored token

                            params1.add(new BasicNameValuePair("email", emailField.getText().toString()));
                            params1.add(new BasicNameValuePair("password", passwordField.getText().toString() + ""));
                            // The stored token is used as both the field name and its value.
                            // getString falls back to "" when nothing was stored.
                            params1.add(new BasicNameValuePair(sharedPreferences.getString("token", ""), sharedPreferences.getString("token", "") + ""));

                            UrlEncodedFormEntity f = new UrlEncodedFormEntity(params1);
                            request2.setEntity(f);

                            // The login reply is read as UTF-8, one line at a time, with newlines
                            // added back.
                            HttpEntity entity = client.execute(request2).getEntity();
                            if (entity != null) {
                                InputStream instream = entity.getContent();
                                try {

                                BufferedReader reader = null;

                                reader = new BufferedReader(
                                        new InputStreamReader(
                                                instream,
                                                StandardCharsets.UTF_8), 8);

                                StringBuilder sb = new StringBuilder();

                                String line = null;
                                while ((line = reader.readLine()) != null) {
                                    sb.append(line + "\n");
                                }
                                // Declared final so the Runnables below can capture it.
                                final String returns = sb.toString();

                                try{
                                    // A reply that is not JSON, or that lacks a boolean "success",
                                    // throws JSONException. That exception is only printed, so no
                                    // message reaches the user.
                                    final JSONObject json = new JSONObject(returns.toString());
                                    // On a failed login, the server's data.message is shown on the
                                    // e-mail field and as a toast.
                                    if(!json.getBoolean("success")){
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    emailField.setError("" + json.getJSONObject("data").getString("message"));
                                                    emailField.requestFocus();
                                                    Toast.makeText(getApplicationContext(),""+json.getJSONObject("data").get("message"), Toast.LENGTH_LONG).show();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                    } else {
                                        // The verification POST reuses the same client as the
                                        // login request.
                                        HttpPost request3 = new HttpPost(VaultFileHelper.verificationUrl);

                                        // Both headers declare form encoding, which matches the
                                        // UrlEncodedFormEntity set below.
                                        request3.addHeader("content-type", "application/x-www-form-urlencoded");
                                        request3.addHeader("accept", "application/x-www-form-urlencoded");

                                        try{
                                            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(2);

                                            // The e-mail is sent Base64-encoded twice
                                            byte[] des = Base64.encode(emailField.getText().toString().getBytes(), Base64.DEFAULT);
                                            // The second encoding works on the bytes from the
                                            // first. Base64.DEFAULT line-wraps and adds a trailing
                                            // newline, and the form encoding escapes those
                                            // characters.
                                            String encript = Base64.encodeToString(des, Base64.DEFAULT);

                                            // The encoded e-mail goes in the only field, "id".
                                            nameValuePairs.add(new BasicNameValuePair("id", encript));

                                            request3.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                                        } catch (Exception e){
                                            e.printStackTrace();
                                        }

                                        try {
                                            // Any network or stream error here goes to
                                            // showSigninError.
                                            InputStream content = client.execute(request3).getEntity().getContent();

                                            // This body is read with the platform default charset,
                                            // and its lines are joined without separators, unlike
                                            // the two earlier reads.
                                            BufferedReader in = new BufferedReader(new InputStreamReader(content));
                                            StringBuffer decodedData = new StringBuffer();

                                            try {
                                            while ((line = in.readLine()) != null) {
                                                decodedData.append(line);
                                            }
                                            } finally {
                                                in.close();
                                            }
                                            // The reply is run through DeviceVersion.decode, and
                                            // the result is parsed as JSON on the UI thread.
                                            final String out = DeviceVersion.decode(decodedData.toString());
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        JSONObject verifyUser = null;

                                                        verifyUser = new JSONObject(out);

                                                        // getString also turns a JSON boolean false into
                                                        // "false", so both forms block sign-in. Any other
                                                        // value counts as verified.
                                                        if(verifyUser.getString("email_verified").equals("false")){
                                                            emailField.setError(""+getString(R.string.verifyerror));
                                                            emailField.requestFocus();
                                                        } else {
                                                            Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_LONG).show();
                                                            // This local shadows the outer preferences and
                                                            // points to a different file, "flowconfig".
                                                            SharedPreferences sharedPreferences = getSharedPreferences("flowconfig",0);
                                                            sharedPreferences.edit().putString("flow1", "success").commit();
                                                            // The jwt comes from data.jwt in the login reply
                                                            // captured earlier, not from the verification reply.
                                                            sharedPreferences.edit().putString("jwt", ""+json.getJSONObject("data").getString("jwt")).commit();
                                                            sharedPreferences.edit().putString("amail",""+emailField.getText().toString()).commit();
                                                            // Finishes this screen before opening
                                                            // account_detail, so back does not return to the
                                                            // sign-in form.
                                                            finish();
                                                            startActivity(new Intent(getApplicationContext(), account_detail.class));
                                                        }
                                                    } catch (Exception e){
                                                        // Any parse error, or a missing "email_verified" or
                                                        // data.jwt, falls back to the generic failure toast.
                                                        showSigninError();
                                                    }
                                                }
                                            });

                                        } catch (Exception e) {
                                            showSigninError();
                                        }
                                    }
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }

                                reader.close();
                                } finally {
                                    instream.close();
                                }
                            }

                        }catch(Exception ex){
                            // Catches errors from the login request itself, including a failure to
                            // build its form.
                            showSigninError();
                        }                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        try{
                            progressDialog.dismiss();
                        } catch (Exception e){

                        }

                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        try {
                            progressDialog = new ProgressDialog(Signin.this);
                            progressDialog.setMessage(getString(R.string.loading));
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                        } catch (Exception e){

                        }
                    }
                }.execute();
            }
        } else {
            AlertHelper alertHelper = new AlertHelper();

            alertHelper.showAlert(this, "" + getString(R.string.vinfo), getString(R.string.no_net), new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    /**
     * Posts the toast to the UI thread, so it can be called from the worker thread.
     */
    private void showSigninError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "Sign in failed", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Matches the whole text against the platform e-mail pattern; an empty field fails.
     */
    boolean isValidEmail (CharSequence text){
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * With the "security" extra, the forgot screen opens; otherwise the forget screen opens. This
     * screen finishes in both cases.
     */
    public void forget(View view){
        if(getIntent().getBooleanExtra("security",false)){
            startActivity(new Intent(this, forgot.class));
        } else {
            startActivity(new Intent(this, forget.class));
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the window being created.
        setTheme(R.style.Theme_Document);
        // Uses drawn system bar backgrounds when supported, and otherwise falls back to a
        // translucent theme when that is supported.
        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            setTheme(R.style.Theme_Document_Translucent);
        }
        super.onCreate(savedInstanceState);
        // A single action-bar color tints the status bar, the toolbar, the sign-up and forgot
        // texts, and the sign-in button.
        int color = Theme.getActionBarColor(this);
        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            getWindow().setStatusBarColor(color);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            StatusBarTinter tintManager = new StatusBarTinter(this);
            tintManager.setTintColor(color);
            tintManager.setTintEnabled(true);
        }

        DeviceVersion.applyStyle(getDelegate());

        setContentView(R.layout.activity_signin);
        LinearLayout linearLayout = findViewById(R.id.hidenow);
        // The "hidenow" section is hidden when the "security" extra is set.
        if (getIntent().getBooleanExtra("security", false)) {
            linearLayout.setVisibility(View.GONE);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar must come before getSupportActionBar, which would otherwise return
        // null below.
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));

        // support action bar //
        getSupportActionBar().setTitle("Sign In");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        emailField = findViewById(R.id.email);
        passwordField = findViewById(R.id.password);

        TextView signup = findViewById(R.id.signup);
        TextView forget = findViewById(R.id.forgettext);

        // The link text is built from an HTML string resource through VaultFileHelper.fromHtml.
        TextView pdfLink = findViewById(R.id.link);

        pdfLink.setText(VaultFileHelper.fromHtml(getString(R.string.link_group)));

        // Opens a dialog that can open the privacy URL, copy it, or cancel.
        pdfLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder alert = new AlertDialog.Builder(Signin.this);

                alert.setMessage(getString(R.string.privacy_link));

                // Setting Dialog Title
                alert.setTitle(getString(R.string.vinfo));
                alert.setCancelable(true);
                alert.setPositiveButton(getString(R.string.action_open), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // If no app can handle the view intent, startActivity throws, and the
                        // please_install toast is shown instead.
                        try {
                            dialog.cancel();

                            // The privacy URL is baseUrl followed by "privacy/".
                            String url = VaultFileHelper.baseUrl + "privacy/";
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        } catch (Exception ignored) {
                            ToastHelper toast_helper = new ToastHelper();
                            toast_helper.show(getString(R.string.please_install), getApplicationContext());
                        }

                    }
                });

                alert.setNeutralButton(getString(R.string.action_copy), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        try{
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            // Copies the same baseUrl + "privacy/" address that the open button
                            // uses.
                            ClipData clip = ClipData.newPlainText("label", VaultFileHelper.baseUrl  + "privacy/");
                            clipboard.setPrimaryClip(clip);

                            ToastHelper toast_helper = new ToastHelper();
                            toast_helper.show(getString(R.string.message_link_copied), getApplicationContext());

                        } catch (Exception e){
                            ToastHelper toast_helper = new ToastHelper();
                            toast_helper.show(getString(R.string.please_install), getApplicationContext());
                        }
                    }
                });
                alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                    }

                });
                alert.create().show();
            }

        });
        // The sign-up and forgot texts use the same color as the toolbar.
        signup.setTextColor(Theme.getActionBarColor(getApplicationContext()));
        forget.setTextColor(Theme.getActionBarColor(getApplicationContext()));

        ((Button)findViewById(R.id.sign_button)).setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // With the "security" extra, the home arrow just finishes this screen; otherwise it
            // acts like the back button.
            if(getIntent().getBooleanExtra("security",false)){
                finish();
            } else {
                onBackPressed();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Opens AccountRegister and finishes this screen, so back does not return here.
     */
    public void signup(View view){
        startActivity(new Intent(this, AccountRegister.class));
        finish();
    }
}
