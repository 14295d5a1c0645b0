/*
 * Registration screen. onCreate applies the theme and status bar colour, binds the email, password
 * and confirm fields, and sets up a dialog for the privacy link. RegisterMe checks connectivity,
 * validates the fields in a fixed order, and then starts an AsyncTask. The task first GETs
 * usersApiUrl and Base64-decodes the body twice into JSON holding code.auth_code. It saves that
 * code under "token" in the "auth" preferences, POSTs a form with the email, password and code to
 * jwtUsersUrl, and reads the JSON reply on the UI thread. The reply opens a dialog whose button
 * finishes this screen and opens Signin. Pressing back, or the home button, asks the user before
 * skipping registration.
 */
package fv.foldervault.pro;

import app.gallery.DeviceVersion;
import app.gallery.StatusBarTinter;
import messages.AlertHelper;
import toast.ToastHelper;
import app.vault.util.NetworkChecker;
import app.vaultio.VaultFileHelper;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cz.msebera.android.httpclient.HttpEntity;

import fv.foldervault.pro.Purchase.Signin;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;


import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.HttpClient;

public class AccountRegister extends AppCompatActivity {

    /**
     * Bound in onCreate and read by RegisterMe and the background task, so those handlers depend
     * on onCreate having run.
     */
    TextView signinText;
    EditText emailField, passwordField, confirmField;


    /**
     * matches() requires the whole text to fit the platform email pattern, so text with a stray
     * trailing space is rejected.
     */
    boolean isValidEmail(CharSequence target) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();

    }

    /**
     * Takes a View so it can act as a click handler. Only the first failed check shows an error
     * and takes focus. For example, with a valid email and password "abc", only the length error
     * appears and no request is sent.
     */
    public void RegisterMe(View view) {
        NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());

        if (networkChecker.isNetworkConnected()) {

            if (!isValidEmail(emailField.getText())) {
                emailField.setError("Enter valid mailID");
                emailField.requestFocus();
            } else if (passwordField.getText().toString().length() < 6) {
                passwordField.setError("Password should not be atleast six character");
                passwordField.requestFocus();
            } else if (passwordField.getText().toString().equals("")) {
                passwordField.setError("Password should not be empty");
                passwordField.requestFocus();
            } else if (!passwordField.getText().toString().equals(confirmField.getText().toString())) {
                passwordField.setError("Password mismatch");
                passwordField.requestFocus();
            } else {


                // onPreExecute shows the progress dialog on the UI thread before doInBackground
                // runs both requests in sequence off the UI thread. onPostExecute then dismisses
                // the dialog.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... voids) {

                        // Relaxes StrictMode for the worker thread that runs this task.
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

                        StrictMode.setThreadPolicy(policy);

                        CloseableHttpClient httpClients = HttpClientBuilder.create().build();
                        HttpGet getRequest = new HttpGet(VaultFileHelper.usersApiUrl);
                        // If the GET fails, its exception is swallowed and keyString keeps its
                        // initial value. The JSON parse in the POST block then throws, and the
                        // outer catch shows the error in a toast.
                        String keyString = "";
                        try {
                            HttpEntity entity = httpClients.execute(getRequest).getEntity();
                            if (entity != null) {
                                InputStream instream = entity.getContent();
                                // Reads the body as ISO-8859-1 lines and joins them with newlines
                                // before decoding.
                                BufferedReader reader = new BufferedReader(new InputStreamReader(instream, StandardCharsets.ISO_8859_1), 8);
                                try {

                                StringBuilder sb = new StringBuilder();
                                String line = null;
                                while ((line = reader.readLine()) != null) {
                                    sb.append(line + "\n");
                                }
                                keyString = sb.toString();
                                // The response body is Base64-encoded twice
                                byte[] data = Base64.decode(keyString, Base64.DEFAULT);
                                // The first decode yields Base64 text, which is decoded again to
                                // give the JSON string.
                                byte[] data1 = Base64.decode(new String(data, StandardCharsets.UTF_8), Base64.DEFAULT);

                                keyString = new String(data1, StandardCharsets.UTF_8);

                                } finally {
                                    // Closes the reader and stream even if a decode throws.
                                    reader.close();
                                    instream.close();
                                }
                            }
                        } catch (Exception e) {
                        } finally {
                            try {
                                // Closes the GET client whether the request succeeded or not; a
                                // failure while closing is ignored.
                                httpClients.close();
                            } catch (Exception ignored) {
                            }
                        }


                        // A second client is built for the POST because the first one is already
                        // closed.
                        CloseableHttpClient postClient = HttpClientBuilder.create().build();
                        String postURL = VaultFileHelper.jwtUsersUrl;
                        HttpEntityEnclosingRequestBase httpPost = new HttpPost(postURL);
                        try {
                            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(2);


                            // Expects an object under "code" with a string "auth_code". A missing
                            // key throws a JSONException, which the outer catch reports.
                            JSONObject jj = new JSONObject(keyString);
                            JSONObject jObject = jj.getJSONObject("code");


                            params.add(new BasicNameValuePair("email", emailField.getText().toString()));
                            params.add(new BasicNameValuePair("password", passwordField.getText().toString() + ""));
                            // The third form field uses the auth_code value as both its name and
                            // its value.
                            params.add(new BasicNameValuePair(jObject.getString("auth_code"), jObject.getString("auth_code") + ""));
                            httpPost.setEntity(new UrlEncodedFormEntity(params));
                            SharedPreferences prefs = getSharedPreferences("auth", 0);
                            // commit() writes synchronously before the POST, so the token stays
                            // saved even if the POST then fails.
                            prefs.edit().putString("token", jObject.getString("auth_code") + "").commit();

                            HttpEntity entity = postClient.execute(httpPost).getEntity();


                            if (entity != null) {
                                InputStream instream = entity.getContent();
                                BufferedReader reader = new BufferedReader(new InputStreamReader(instream, StandardCharsets.UTF_8), 8);

                                StringBuilder sb = new StringBuilder();
                                String line = null;
                                while ((line = reader.readLine()) != null) {
                                    sb.append(line + "\n");
                                }
                                String jsonString = sb.toString();

                                // Parsing the reply and showing dialogs are posted to the UI
                                // thread; the runnable captures only the response string.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject jjj = new JSONObject(jsonString.toString());
                                            // The boolean "success" chooses the path. Success
                                            // shows the email followed by reg_success; failure
                                            // shows data.message as a toast and again in a dialog.
                                            // Either dialog's button opens Signin.
                                            if (jjj.getBoolean("success")) {
                                                try {
                                                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(AccountRegister.this).create();
                                                    alertDialog.setTitle("Info");
                                                    alertDialog.setCancelable(false);

                                                    alertDialog.setMessage(emailField.getText().toString() + " " + getString(R.string.reg_success));


                                                    alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Continue",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {

                                                                    dialog.dismiss();
                                                                    // Finishes this screen before starting Signin, so
                                                                    // back from Signin does not return here.
                                                                    finish();
                                                                    startActivity(new Intent(getApplicationContext(), Signin.class));
                                                                }
                                                            });

                                                    alertDialog.show();
                                                } catch (Exception e) {

                                                }
                                            } else {
                                                android.widget.Toast.makeText(getApplicationContext(), "" + jjj.getJSONObject("data").get("message"), android.widget.Toast.LENGTH_LONG).show();
                                                try {
                                                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(AccountRegister.this).create();
                                                    alertDialog.setTitle("Info");
                                                    alertDialog.setCancelable(false);

                                                    alertDialog.setMessage(jjj.getJSONObject("data").get("message").toString());


                                                    alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Ok",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {

                                                                    dialog.dismiss();
                                                                    finish();
                                                                    startActivity(new Intent(getApplicationContext(), Signin.class));
                                                                }
                                                            });

                                                    alertDialog.show();
                                                } catch (Exception e) {

                                                }
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(getApplicationContext(), "" + e.toString(), Toast.LENGTH_LONG).show();
                                        }

                                    }
                                });
                                // Closing here is safe for the runnable, because it already holds
                                // the full string.
                                reader.close();

                            }
                        } catch (final Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Toast.makeText(getApplicationContext(), "" + e.toString(), Toast.LENGTH_LONG).show();

                                }
                            });
                        } finally {
                            try {
                                postClient.close();
                            } catch (Exception ignored) {
                            }
                        }

                        return null;
                    }


                    ProgressDialog progress;

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        try {
                            // progress is set in onPreExecute, which runs before this method; any
                            // exception from dismiss is ignored.
                            progress.dismiss();
                        } catch (Exception e) {

                        }

                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progress = new ProgressDialog(AccountRegister.this);
                        progress.setMessage(getString(R.string.loading));
                        progress.setCancelable(false);
                        progress.show();

                    }
                }.execute();
            }
        } else {
            // With no network, only an alert is shown, and its runnable does nothing.
            final AlertHelper ah = new AlertHelper();
            ah.showAlert(
                    this, "" + getString(R.string.vinfo),
                    getString(R.string.no_net), new Runnable() {
                        public void run() {
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // The only handling is a toast when request code 0 returns anything other than RESULT_OK.
        if (requestCode == 0) {
            if (resultCode != RESULT_OK) {
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
            }
        }


    }

    /**
     * Back does not close the screen directly. Skip finishes it, and Cancel only closes the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);

        android.app.AlertDialog dialog = alertDialog.create();
        dialog.setTitle(getString(R.string.vinfo));
        dialog.setMessage(getString(R.string.skip_reg));


        dialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Skip",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        finish();

                    }
                });

        dialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE,  getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });


        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the window uses it. Devices without
        // bar-background support but with translucent bars get the translucent variant instead.
        setTheme(R.style.Theme_Document);
        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            setTheme(R.style.Theme_Document_Translucent);
        }


        super.onCreate(savedInstanceState);


        // The same action-bar colour is used for the status bar here and for the sign-in text and
        // register button below.
        final int statusColor = Theme.getActionBarColor(this);
        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            getWindow().setStatusBarColor(statusColor);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            StatusBarTinter t = new StatusBarTinter(this);
            t.setTintColor(statusColor);
            t.setTintEnabled(true);
        }
        DeviceVersion.applyStyle(getDelegate());
        setContentView(R.layout.activity_account_register);

        Button signbtn = (Button) findViewById(R.id.reg_button);
        signinText = (TextView) findViewById(R.id.signin);
        signinText.setTextColor(Theme.getActionBarColor(getApplicationContext()));
        signbtn.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));

        emailField = (EditText) findViewById(R.id.email);

        passwordField = (EditText) findViewById(R.id.password);

        confirmField = (EditText) findViewById(R.id.cpassword);


        // Tapping the link opens a dialog that can open baseUrl + "privacy/" in a viewer, copy
        // that address, or cancel.
        TextView linkname = (TextView) findViewById(R.id.link);

        linkname.setText(VaultFileHelper.fromHtml(getString(R.string.link_group)));

        linkname.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AccountRegister.this);

                        // Setting Dialog Message
                        alertDialog.setMessage(getString(R.string.privacy_link));
                        // Setting Dialog Title
                        alertDialog.setTitle(getString(R.string.vinfo));

                        alertDialog.setCancelable(true);

                        alertDialog.setPositiveButton(getString(R.string.action_open), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // If startActivity throws, for example because no app handles the
                                // view intent, the please_install toast is shown instead.
                                try {
                                    dialog.cancel();
                                    String url = VaultFileHelper.baseUrl + "privacy/";
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    startActivity(i);
                                } catch (Exception e) {
                                    ToastHelper t = new ToastHelper();
                                    t.show(getString(R.string.please_install), getApplicationContext());
                                }

                            }
                        });

                        alertDialog.setNeutralButton( getString(R.string.action_copy), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                try {
                                    // Copies the same privacy address as plain text; any failure
                                    // falls back to the please_install toast.
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("label", VaultFileHelper.baseUrl + "privacy/");
                                    clipboard.setPrimaryClip(clip);
                                    ToastHelper t = new ToastHelper();
                                    t.show(getString(R.string.message_link_copied), getApplicationContext());
                                } catch (Exception e) {
                                    ToastHelper t = new ToastHelper();
                                    t.show(getString(R.string.please_install), getApplicationContext());
                                }
                            }
                        });

                        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        alertDialog.create().show();

                    }
                });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // The home/up button goes through onBackPressed, so it shows the same skip dialog.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens Signin and closes this screen.
     */
    public void registerpage(View view) {
        startActivity(new Intent(this, Signin.class));
        finish();
    }

    public void showme(View view) {
    }
}
