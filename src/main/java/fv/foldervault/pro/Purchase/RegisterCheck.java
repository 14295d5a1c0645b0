/*
 * Collects an e-mail, a password and its confirmation, checks them on the device, and registers
 * the account over HTTP. RegisterMe is the layout's click entry point. It checks connectivity,
 * then runs the field checks in order, then starts a background task. That task fetches a doubly
 * Base64-encoded JSON document from usersApiUrl to get an auth code, stores the code under "token"
 * in the "auth" preferences, and posts the form to jwtUsersUrl. The reply's "success" flag picks
 * the dialog shown on the UI thread, and both dialogs close this screen and open Signin. onCreate
 * binds the three fields, so it must run before RegisterMe, and back navigation asks before
 * leaving.
 */
package fv.foldervault.pro.Purchase;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cz.msebera.android.httpclient.HttpEntity;

import fv.foldervault.pro.R;

import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpPost;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import messages.AlertHelper;

import app.vault.util.NetworkChecker;

import org.json.JSONException;
import org.json.JSONObject;

import app.vaultio.VaultFileHelper;

import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.HttpClient;

public class RegisterCheck extends AppCompatActivity {

    /**
     * Bound in onCreate and read later from the background thread when the form is built, and from
     * the result dialog when the message is composed.
     */
    EditText emailField , passwordField , confirmPasswordField;

    /**
     * Matches the whole text against the platform e-mail pattern, so an empty field fails and is
     * rejected by the first check.
     */
    boolean isValidEmail (CharSequence text){
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * Each check that fails sets an error on its field, moves focus there and returns before any
     * network call. Only input that passes every check reaches the background task.
     */
    public void RegisterMe(View v){

        NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());

        // Without a connection, no field is checked and only the no-network alert is shown.
        if(networkChecker.isNetworkConnected()){

            if(!isValidEmail(emailField.getText())){

                emailField.setError("Enter valid mailID");
                emailField.requestFocus();
                return;

            }

            else if(passwordField.getText().toString().length() < 6){

                // Stops any password shorter than six characters; for example, a five-character
                // password is flagged here.
                passwordField.setError("Password should not be atleast six character");
                passwordField.requestFocus();
                return;

            } else if(passwordField.getText().toString().equals("")){

                passwordField.setError("Password should not be empty");
                passwordField.requestFocus();
                return;

            } else if(!passwordField.getText().toString().equals(confirmPasswordField.getText().toString())){

                // The strings must match exactly, so a difference in letter case or a trailing
                // space counts as a mismatch.
                passwordField.setError("Password mismatch");
                passwordField.requestFocus();
                return;

            }

            else {
                // onPreExecute and onPostExecute run on the UI thread around doInBackground, which
                // does both requests. Any UI work inside doInBackground is posted through
                // runOnUiThread.
                new AsyncTask<Void, Void, Void>() {


                    // Shown in onPreExecute and dismissed in onPostExecute, so it stays up while
                    // both requests run.
                    ProgressDialog progressDialog;

                    @Override
                    protected Void doInBackground(Void... params) {

                        // Sets a permissive thread policy for the worker thread before it does any
                        // network I/O.
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);

                        CloseableHttpClient client = HttpClientBuilder.create()
                                .build();

                        HttpGet request = new HttpGet(VaultFileHelper.usersApiUrl);

                        // Holds the first response. If the GET fails, it stays empty, the
                        // JSONObject constructor below throws, and the outer catch shows the
                        // exception as a toast.
                        String s = "";
                        try {
                            HttpEntity entity = client.execute(request).getEntity();
                            if (entity != null) {
                                InputStream instream = entity.getContent();

                                BufferedReader reader = null;
                                // The first body is read as ISO-8859-1, with each line re-joined
                                // with a newline.
                                reader = new BufferedReader(
                                        new InputStreamReader(
                                                instream, StandardCharsets.ISO_8859_1), 8);
                                try {

                                StringBuilder sb = new StringBuilder();

                                String line = null;
                                while ((line = reader.readLine()) != null) {
                                    sb.append(line + "\n");
                                }
                                // The raw body is stored first, so if either decode throws, s
                                // keeps this undecoded text.
                                s = sb.toString();

                                // The response is Base64-encoded twice
                                byte[] data = Base64.decode(sb.toString(), Base64.DEFAULT);
                                String text = new String(data, StandardCharsets.UTF_8);

                                // The second decode turns the text from the first pass into the
                                // JSON string that replaces s.
                                byte[] datas = Base64.decode(text, Base64.DEFAULT);
                                String decodeTexign = new String(datas, StandardCharsets.UTF_8);

                                s = decodeTexign;

                                } finally {
                                    // Both the reader and the underlying stream are closed, even
                                    // if decoding threw.
                                    reader.close();
                                    instream.close();
                                }
                            }

                        } catch (Exception ex) {

                        } finally {
                            try {
                                // The first client is closed whether or not the GET succeeded.
                                // Errors from closing are ignored because a new client is built
                                // next.
                                client.close();
                            } catch (Exception ignored) {
                            }
                        }

                        // A fresh client is needed because the previous one was closed above.
                        client = HttpClientBuilder.create().build();
                        HttpEntityEnclosingRequestBase request2 = new HttpPost(VaultFileHelper.jwtUsersUrl);

                        try {
                            // The capacity of 2 only presizes the list; ArrayList grows to hold
                            // the third pair.
                            List<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>(2);// e-mail, password and the auth code
                            // Expects an object "code" holding a string "auth_code". A missing key
                            // throws JSONException, which the outer catch reports as a toast.
                            JSONObject json = new JSONObject(s);
                            json = json.getJSONObject("code");
                            params1.add(new BasicNameValuePair( "email", emailField.getText().toString()));
                            params1.add(new BasicNameValuePair("password",  passwordField.getText().toString() + ""));
                            // The auth code is sent as both the field name and its value.
                            params1.add(new BasicNameValuePair(json.getString("auth_code"), json.getString("auth_code")+ ""));

                            UrlEncodedFormEntity f = new UrlEncodedFormEntity(params1);
                            request2.setEntity(f);

                            // The token is saved before the POST, so it persists even if
                            // registration fails. commit() writes synchronously, which is
                            // acceptable on this worker thread.
                            getSharedPreferences("auth",0).edit().putString("token", json.getString("auth_code") + "").commit();

                            HttpEntity entity = client.execute(request2).getEntity();
                            if (entity != null) {
                                InputStream instream = entity.getContent();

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
                                // Kept in a local that is not reassigned, so the Runnable below
                                // can capture it.
                                String returns = sb.toString();

                                // Dialogs must be built and shown on the UI thread, so the result
                                // is handled in a posted Runnable.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            JSONObject json = new JSONObject(returns.toString());
                                            // "success" must be a JSON boolean. A missing key
                                            // throws JSONException, which is caught below and
                                            // shown as a toast.
                                            if (json.getBoolean("success")) {
                                                AlertDialog alertDialog = new AlertDialog.Builder(
                                                        RegisterCheck.this).create();

                                                // Setting Dialog Title
                                                alertDialog.setTitle("Info");

                                                // Setting Dialog Message
                                                alertDialog.setCancelable(false);
                                                // The message starts with the e-mail as entered,
                                                // followed by the reg_success string.
                                                alertDialog.setMessage(emailField.getText().toString() + " " + getString(R.string.reg_success));

                                                // Setting OK Button
                                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Continue", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        dialog.dismiss();
                                                        // The dialog cannot be cancelled, so Continue is the
                                                        // only way out, and it always leads to Signin.
                                                        finish();
                                                        startActivity(new Intent(getApplicationContext(), Signin.class));

                                                    }
                                                });

                                                // Showing Alert Message
                                                alertDialog.show();
                                            } else {
                                                // On failure, the server's data.message is shown
                                                // both as a toast and in a dialog. That dialog's Ok
                                                // button also leads to Signin.
                                                Toast.makeText(getApplicationContext(), "" + json.getJSONObject("data").get("message"), Toast.LENGTH_LONG).show();
                                                AlertDialog alertDialog = new AlertDialog.Builder(
                                                        RegisterCheck.this).create();

                                                // Setting Dialog Title
                                                alertDialog.setTitle("Info");
                                                alertDialog.setCancelable(false);
                                                // Setting Dialog Message
                                                alertDialog.setMessage(json.getJSONObject("data").get("message") +"");

                                                // Setting OK Button
                                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        finish();
                                                        startActivity(new Intent(getApplicationContext(), Signin.class));
                                                    }
                                                });

                                                // Showing Alert Message
                                                alertDialog.show();
                                            }
                                        }catch (JSONException e){
                                            e.printStackTrace();
                                            Toast.makeText(getApplicationContext(), "" + e.toString(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });

                                // The reader is closed after the Runnable is posted; this is
                                // harmless because the Runnable uses only the string already
                                // built.
                                reader.close();
                            }

                        }catch (final Exception ex){
                            // Any exception in the second stage, including a bad first response,
                            // ends up here and is shown as a toast on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(),""+ex.toString(), Toast.LENGTH_LONG).show();
                                }
                            });

                        } finally {
                            try {
                                client.close();
                            } catch (Exception ignored) {
                            }
                        }

                        // The result is unused; onPostExecute only dismisses the progress dialog.
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        progressDialog.dismiss();
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressDialog = new ProgressDialog(RegisterCheck.this);
                        progressDialog.setMessage(getString(R.string.loading));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }
                }.execute();
            }
        } else {
            AlertHelper alertHelper = new AlertHelper();

            // The Runnable is empty, so nothing happens after the alert is closed.
            alertHelper.showAlert(this, "" + getString(R.string.vinfo), getString(R.string.no_net), new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only request code 0 is checked; any result other than RESULT_OK shows a generic "Error"
        // toast.
        if (requestCode == 0 && resultCode != RESULT_OK) {
            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so leaving happens only through Skip; Cancel just
        // closes the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(
                RegisterCheck.this).create();

        // Setting Dialog Title
        alertDialog.setTitle(getString(R.string.vinfo));

        // Setting Dialog Message
        alertDialog.setMessage(getString(R.string.skip_reg));


        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Skip", new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, int which) {

                // Closes this screen without opening another one.
                finish();

            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The fields are looked up only after the layout is set; otherwise findViewById would
        // return null.
        setContentView(R.layout.activity_new_register);
        emailField = (EditText) findViewById(R.id.email);
        passwordField = (EditText) findViewById(R.id.password);
        confirmPasswordField = (EditText) findViewById(R.id.cpassword);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's home arrow goes through the same skip prompt as the back button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * This click handler has an empty body, so clicking the view does nothing.
     */
    public void showme(View view) {
    }
    /**
     * Opens Signin and finishes this screen, so back does not return here.
     */
    public void registerpage(View view){
        startActivity(new Intent(this, Signin.class));
        finish();
    }
}
