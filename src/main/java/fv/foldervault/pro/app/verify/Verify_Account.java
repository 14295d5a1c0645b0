/*
 * Runs the account email verification screen: the user enters an email, asks for a code, then
 * submits the code to mark the account verified. verifymail makes a five-digit code, posts it with
 * the email to registration.php, and saves the code in the "authcode" preferences only when the
 * server answers status 1 and the user taps OK. The done button checks the email format, encrypts
 * the email into the database and preferences, compares the typed code with the saved one, and on
 * a match posts to verify_account.php. A server status of 1 plus an OK tap sets "verified" to true
 * and closes the screen.
 */
package fv.foldervault.pro.app.verify;

import app.gallery.DeviceVersion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.vault.util.NetworkChecker;
import app.vault.util.TokenHelper;

import app.vaultio.VaultFileHelper;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;

import cz.msebera.android.httpclient.client.HttpClient;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.theming.Theme;

import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;

import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpPost;

import cz.msebera.android.httpclient.ssl.SSLContexts;

import toast.ToastHelper;

import cz.msebera.android.httpclient.conn.ssl.AllowAllHostnameVerifier;
import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;
import ssl.HttpRequestConfig;

import android.util.Patterns;

import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

import crypto.CipherUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds UI references and the state that the two background requests share. Requests must run in
 * order: verifymail has to save a code before the done button's check can pass.
 */
public class Verify_Account extends AppCompatActivity {
    /**
     * mailEdit is the email being verified, and both requests read it. codeEdit is the code the
     * user types, compared as text against the saved integer.
     */
    public EditText mailEdit,codeEdit;
    TextView verifyText;

    /**
     * Set on the background thread of verifymail, then read in the main-thread OK listener when
     * the code is saved. It stays 0 until a code has been generated.
     */
    int otpCode = 0;
    /**
     * Static pointer to the live screen, set in onCreate and cleared in onDestroy.
     */
    static Verify_Account instance;

    LinearLayout showHideLayout;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK is handled, and the "authAccount" extra then
        // replaces the typed email.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {

            String name = data.getStringExtra("authAccount");
            mailEdit.setText(name);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly, without saving anything.
        Verify_Account.this.finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the static pointer only if it still refers to this object, so a newer screen
        // created before this one is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Themes are set before super.onCreate and setContentView so that the inflated views use
        // them. The translucent theme below replaces this one only on devices without system bar
        // background support.
        setTheme(R.style.Theme_Document);
        // The ConfigureApp instance is discarded. Only the static language value read next is
        // used, to load language preferences before any text is shown.
        new ConfigureApp();
        String language;
        language = ConfigureApp.language;
        VaultFileHelper.readLoadPref(getApplicationContext(), language);

        // The "flowconfig" file supplies the email shown first, through its "amail" key.
        SharedPreferences prefs123 = getSharedPreferences("flowconfig",
                android.content.Context.MODE_PRIVATE);


        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            setTheme(R.style.Theme_Document_Translucent);
        }

        // Applies the window theme after the system bar flags above are set and before the layout
        // is inflated.
        VaultFileHelper.applyWindowTheme(this, getDelegate());

        super.onCreate(savedInstanceState);


        setContentView(R.layout.verify_accout);
        final Button button23 = (Button)findViewById(R.id.changemail);


        // This listener only shows a toast. It changes no email or preference.
        button23.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(Verify_Account.this, "Change Mail Clicked", Toast.LENGTH_SHORT).show();
            }
        });

        // Must be set before the done button is tapped, because the click handler uses it to build
        // the encryption key.
        cryptoHelper=new TokenHelper();

        // Published before the views are found, so any code that uses the static pointer during
        // the rest of onCreate sees this screen.
        instance = this;
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Theme.getActionBarColor(this));
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor) );
        toolbar.setTitle(getString(R.string.verfiying_Account));
        setSupportActionBar(toolbar);
        DeviceVersion.applyStyle(getDelegate());
        mailEdit  = (EditText) findViewById(R.id.txtemail);
        codeEdit= (EditText)findViewById(R.id.verifymail);
        verifyText = (TextView)findViewById(R.id.vtext);
        showHideLayout = (LinearLayout)findViewById(R.id.showhide);

        Button doneButton = (Button) findViewById(R.id.btndone);
        Button changeMail = (Button) findViewById(R.id.vebutton);




        // The empty-string default fills the field with "" when no email is saved, which triggers
        // the hint set just below.
        mailEdit.setText(""+prefs123.getString("amail", ""));


        prefs = getSharedPreferences(getString(R.string.mail_pref),
                MODE_PRIVATE);
        // An unset "verified" flag counts as false. In that case the code entry area and done
        // button are shown; once verified, both are hidden and the status turns green.
        if(!prefs.getBoolean("verified",false)){
            verifyText.setText(getString(R.string.not_verified));
            verifyText.setTextColor(Color.RED);
            showHideLayout.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.VISIBLE);
        }else{
            showHideLayout.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
            verifyText.setText(""+getString(R.string.verified));
            verifyText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
        }
        if(mailEdit.getText().toString().equals("")){
            mailEdit.setHint(getString(R.string.mail_configuare));
        }

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // An email that fails the platform address pattern only sets a field error. No
              // database, preference or network work happens.
              if(Patterns.EMAIL_ADDRESS.matcher(mailEdit.getText().toString()).matches()){

                  SQLiteDatabase edb = VaultFileHelper.openDatabase();
                  ContentValues data = new ContentValues();

                  String ecrMail="";

                  // The plain email is committed to the "abc" file under "xpm" before encryption
                  // is tried, so it is saved even if encryption fails.
                  SharedPreferences pref = getSharedPreferences("abc", Context.MODE_PRIVATE);
                  SharedPreferences.Editor mailStore = pref.edit();
                  mailStore.putString("xpm",""+mailEdit.getText().toString()).commit();


                  try {
                      // The key is derived from a token that TokenHelper builds and stores for
                      // this app context. The email text is encrypted with that key.
                      ecrMail= CipherUtil.encrypt(cryptoHelper.storeDecodedToken(getApplicationContext(),cryptoHelper.buildEncodedToken(Verify_Account.this.getApplicationContext())),mailEdit.getText().toString());
                  } catch (GeneralSecurityException e) {
                      e.printStackTrace();
                      // On an encryption failure the database is closed and the handler returns,
                      // so "mailid" is not written and no request is sent.
                      edb.close();
                      return;
                  }

                  data.put("CD", ecrMail);
                  // Fills CD only in rows where it is still an empty string. Rows that already
                  // hold a value keep it, so a later email does not overwrite them.
                  edb.update(VaultFileHelper.getTrashTable(), data, "CD = ''", null);
                  edb.close();


                  SharedPreferences.Editor editor = prefs.edit();

                  // The encrypted email is committed before the connectivity and code checks, so
                  // it is saved even when the typed code turns out to be wrong.
                  editor.putString("mailid",ecrMail);
                  editor.commit();

                  // With no network a toast is shown. The encrypted email has already been saved
                  // above.
                  NetworkChecker nsu = new NetworkChecker(getApplicationContext());
                  boolean isConnected     = nsu.isNetworkConnected();
                  // isConnected ? true : false   if connected to Internet
                  if(!isConnected) {
                      new ToastHelper().showToast(getString(R.string.no_net), Verify_Account.this);
                  }else {
                      SharedPreferences ckcd =  getSharedPreferences("authcode",
                              Context.MODE_PRIVATE);
                      // Both a saved code and an exact text match are required. For example, a
                      // saved 20347 matches the typed "20347" but not " 20347"; codes run
                      // 10000..29999, so there is never a leading zero to lose.
                      if(ckcd.contains("code") && codeEdit.getText().toString().equals(""+ckcd.getInt("code",0))){
                      new AsyncTask<Void, Void, Void>() {
                          String result = "";

                          ProgressDialog dialog;

                          @Override
                          protected Void doInBackground(Void... voids) {

                              // The email is Base64-encoded twice. Base64.DEFAULT ends its output
                              // with a newline, so the inner newline is part of what the outer
                              // pass encodes.
                              String mail = Base64.encodeToString(Base64.encodeToString(mailEdit.getText().toString().getBytes(), Base64.DEFAULT).getBytes(), Base64.DEFAULT);

                              SSLConnectionSocketFactory pptr = null;
                              try {
                                  // The SSL context trusts whatever the HttpRequestConfig strategy
                                  // accepts. Any of the three checked exceptions leaves pptr null
                                  // for the builder below.
                                  pptr = new SSLConnectionSocketFactory(SSLContexts.custom().loadTrustMaterial(null, new HttpRequestConfig()).build(), SSLConnectionSocketFactory.getDefaultHostnameVerifier());
                              } catch (NoSuchAlgorithmException e) {
                                  e.printStackTrace();
                              } catch (KeyManagementException e) {
                                  e.printStackTrace();
                              } catch (KeyStoreException e) {
                                  e.printStackTrace();
                              }
                              // A new client is built for each request, so no connection state
                              // carries over between taps.
                              HttpClient httpClient = HttpClientBuilder.create().setSSLSocketFactory(pptr).build();


                              // Only the encoded email is sent, under "id". The code check has
                              // already been done on the device.
                              HttpEntityEnclosingRequestBase post = new HttpPost(VaultFileHelper.baseUrl+VaultFileHelper.extraPath+"verify_account.php");
                              HttpEntity e;
                              try {
                                  List<NameValuePair> list = new ArrayList<>(2);
                                  list.add(new BasicNameValuePair("id", mail));

                                  UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list);
                                  post.setEntity(entity);
                                  // The response is stored in the shared field before the body is
                                  // read. A nonempty result therefore means response is set when
                                  // onPostExecute reads its status.
                                  response = httpClient.execute(post);
                                  e = response.getEntity();
                                  if (e != null) {
                                      InputStream inputstream = e.getContent();
                                      // The body is decoded as ISO-8859-1 with an 8-character
                                      // buffer, and each line is rebuilt with a trailing newline.
                                      BufferedReader input = new BufferedReader(
                                              new InputStreamReader(inputstream, StandardCharsets.ISO_8859_1), 8);
                                      StringBuilder stringbuilder = new StringBuilder();
                                      String currentline = null;
                                      while ((currentline = input.readLine()) != null)
                                          stringbuilder.append(currentline + "\n");
                                      // Any exception in the block is absorbed and leaves result
                                      // as "", which onPostExecute reports with the failverified
                                      // toast.
                                      result = stringbuilder.toString();
                                      input.close();
                                  }
                              } catch (Exception e1) {

                              }


                              return null;
                          }

                          @Override
                          protected void onPostExecute(Void aVoid) {
                              super.onPostExecute(aVoid);
                              try {
                                  // Dismissal is wrapped so that a dialog that is already gone
                                  // does not stop the result handling.
                                  dialog.dismiss();
                              } catch (Exception e) {

                              }
                              // An empty body covers both a failed request and a response without
                              // an entity.
                              if (!result.equals("")) {
                                  // A non-200 status shows the mailerror message here, even though
                                  // this is the verification request.
                                  if (response.getStatusLine().getStatusCode() == 200) {
                                      AlertDialog.Builder dialog = new AlertDialog.Builder(Verify_Account.this);

                                      try {
                                          // The parsed object goes into the statusJson field, and
                                          // a "status" value other than 1 shows failverified.
                                          statusJson = new JSONObject(result);
                                          if (statusJson.getInt("status") == 1) {
                                              dialog.setMessage("\n" + getString(R.string.accountverified));
                                          } else {
                                              dialog.setMessage("\n" + getString(R.string.failverified));
                                          }
                                      } catch (JSONException e) {
                                          e.printStackTrace();
                                          // A parse failure leaves statusJson null. The OK
                                          // listener's getInt call then throws, the catch there
                                          // absorbs it, and the flag is not set.
                                          statusJson = null;
                                          dialog.setMessage("\n" + getString(R.string.failverified));
                                      }
                                      // A final copy is needed because the anonymous listener
                                      // reads it after onPostExecute returns.
                                      final JSONObject json = statusJson;
                                      dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                                          public void onClick(DialogInterface dialog, int which) {
                                              try {

                                                  // The "verified" flag is written and the screen
                                                  // closed only from the OK button when status is 1.
                                                  // Any other status just closes the dialog.
                                                  if(json.getInt("status") == 1){
                                                      prefs.edit().putBoolean("verified",true).commit();
                                                      Verify_Account.this.finish();
                                                  }
                                              } catch (Exception e) {
                                                  e.printStackTrace();
                                              }

                                          }

                                      });

                                      AlertDialog alert_width = dialog.create();
                                      alert_width.show();

                                  } else {


                                      // The OK button of this dialog does nothing, so the user
                                      // stays on the screen and can try again.
                                      AlertDialog.Builder dialog = new AlertDialog.Builder(Verify_Account.this);
                                      dialog.setMessage("\n"+getString(R.string.mailerror));


                                      dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                                          public void onClick(DialogInterface dialog, int which) {
                                          }

                                      });

                                      AlertDialog alert_width = dialog.create();
                                      alert_width.show();
                                  }
                              } else {
                                  // Reached on a network exception or an empty body.
                                  new ToastHelper().showToast(getString(R.string.failverified), Verify_Account.this);
                              }
                          }

                          @Override
                          protected void onPreExecute() {
                              super.onPreExecute();

                              // The progress dialog cannot be cancelled, which blocks input until
                              // onPostExecute dismisses it.
                              dialog = new ProgressDialog(Verify_Account.this);
                              dialog.setMessage(getString(R.string.verfiying_Account));
                              dialog.setCancelable(false);
                              dialog.show();
                          }
                      }.execute();
                  }else{
                          ToastHelper toastHelper = new ToastHelper();
                          toastHelper.showToast(""+getString(R.string.invalid_code),Verify_Account.this);
                      }
                  }
                }else{
                  mailEdit.setError(getString(R.string.invalid_mail));
              }
            }
        });

        // Styling runs after the listeners are attached, and changeMail is only styled here, with
        // no listener of its own.
        DeviceVersion.styleButton(doneButton);
        DeviceVersion.styleButton(changeMail);
        DeviceVersion.styleEditText(mailEdit);
    }

    /**
     * Set in onCreate and used only by the done button to get the encryption key.
     */
    TokenHelper cryptoHelper;
    /**
     * Shared by both background requests, so whichever finished last is the one held.
     */
    private HttpResponse response;
    /**
     * The file named by the mail_pref resource, which holds "verified" and "mailid".
     */
    private SharedPreferences prefs;
    /**
     * Holds the verification reply for the OK listener. verifymail uses its own local variable of
     * the same name.
     */
    private JSONObject statusJson;

    /**
     * Checks connectivity, then sends a new code request in the background, and each call makes a
     * fresh code.
     */
    public void verifymail(View view) {


        NetworkChecker nsu = new NetworkChecker(getApplicationContext());
        boolean isConnected     = nsu.isNetworkConnected();
        // isConnected ? true : false   if connected to Internet
        if(!isConnected){
            new ToastHelper().showToast(""+getString(R.string.no_net), Verify_Account.this);
        }else{
            new AsyncTask<Void, Void, Void>() {
                String result = "";

                ProgressDialog dialog;

                @Override
                protected Void doInBackground(Void... voids) {

                    // The email is checked on the background thread. An invalid address sends
                    // nothing, leaves result empty, and ends with the mailerror toast.
                    if(Patterns.EMAIL_ADDRESS.matcher(mailEdit.getText().toString()).matches()){

                        // five-digit code in the range 10000..29999
                        Random r = new SecureRandom();
                        // For example, nextInt(2) = 1 and nextInt(10000) = 347 give (1 + 1) *
                        // 10000 + 347 = 20347.
                        otpCode = ( (1 + r.nextInt(2)) * 10000 + r.nextInt(10000));

                        // The email gets the same double Base64 encoding as in the verification
                        // request, so the server receives the same "id" value for one address.
                        String mail = Base64.encodeToString(Base64.encodeToString(mailEdit.getText().toString().getBytes(), Base64.DEFAULT).getBytes(), Base64.DEFAULT);
                        // The code is sent double-encoded as "otp", and the saved copy stays the
                        // plain integer in otpCode.
                        String otp = Base64.encodeToString(Base64.encodeToString(String.valueOf(otpCode).getBytes(), Base64.DEFAULT).getBytes(), Base64.DEFAULT);

                        SSLConnectionSocketFactory pptr = null;
                        try {
                            // Built the same way as in the done handler, and failures are handled
                            // the same way.
                            pptr = new SSLConnectionSocketFactory(SSLContexts.custom().loadTrustMaterial(null, new HttpRequestConfig()).build(), SSLConnectionSocketFactory.getDefaultHostnameVerifier());
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (KeyManagementException e) {
                            e.printStackTrace();
                        } catch (KeyStoreException e) {
                            e.printStackTrace();
                        }
                        HttpClient httpClient = HttpClientBuilder.create().setSSLSocketFactory(pptr).build();


                        // Sends "id" and "otp". The reply decides whether the code is kept on the
                        // device.
                        HttpEntityEnclosingRequestBase post = new HttpPost(VaultFileHelper.baseUrl+VaultFileHelper.extraPath+"registration.php");
                        HttpEntity e;
                        try {
                            List<NameValuePair> list = new ArrayList<>(2);
                            list.add(new BasicNameValuePair("id", mail));
                            // otp is already a String, so the "" prefix does not change its value.
                            list.add(new BasicNameValuePair("otp", ""+otp));


                            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list);
                            post.setEntity(entity);



                            // Writes the shared response field that onPostExecute reads for the
                            // status code.
                            response = httpClient.execute(post);
                            e = response.getEntity();
                            if (e != null) {
                                InputStream inputstream = e.getContent();
                                BufferedReader input = new BufferedReader(
                                        new InputStreamReader(inputstream, StandardCharsets.ISO_8859_1), 8);
                                StringBuilder stringbuilder = new StringBuilder();
                                String currentline = null;
                                while ((currentline = input.readLine()) != null)
                                    stringbuilder.append(currentline + "\n");
                                // Each line gets a trailing newline, so a one-line JSON body
                                // becomes one line plus "\n", which JSONObject still parses.
                                result = stringbuilder.toString();
                                input.close();
                            }
                        } catch (Exception e1) {

                        }
                    }


                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {

                    }
                    // An empty result covers an invalid email, a network exception or a response
                    // without an entity, and all of them give the same toast.
                    if (!result.equals("")) {
                        if (response.getStatusLine().getStatusCode() == 200) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(Verify_Account.this);

                            // The local object hides the field of the same name, so this request
                            // does not change what the done handler's listener reads.
                            JSONObject statusJson = null;
                            try {
                                statusJson = new JSONObject(result);
                                if (statusJson.getInt("status") == 1) {
                                    dialog.setMessage("\n" + getString(R.string.mailsent));
                                } else {
                                    dialog.setMessage("\n" + getString(R.string.mailerror));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                dialog.setMessage("\n" + getString(R.string.mailerror));
                            }
                            // Copied into a final variable so the OK listener can see the parse
                            // result. It stays null after a parse failure.
                            final JSONObject json = statusJson;
                            dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    try {

                                        // The code is saved only when OK is tapped after a status
                                        // of 1. Closing the dialog any other way keeps the old
                                        // code, or no code.
                                        if(json.getInt("status") == 1){
                                            SharedPreferences ckcd =  getSharedPreferences("authcode",
                                                    Context.MODE_PRIVATE);
                                           // Overwrites any earlier code, so only the most
                                           // recently confirmed code passes the done button's
                                           // check.
                                           ckcd.edit().putInt("code", otpCode).commit();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                            });

                            AlertDialog alert_width = dialog.create();
                            alert_width.show();

                        } else {


                            // A non-200 reply shows a message with a no-op button, and no code is
                            // saved.
                            AlertDialog.Builder dialog = new AlertDialog.Builder(Verify_Account.this);
                            dialog.setMessage("\n"+getString(R.string.mailerror));


                            dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                }

                            });

                            AlertDialog alert_width = dialog.create();
                            alert_width.show();
                        }
                    } else {
                        // Any earlier saved code is left in place, so it can still match in the
                        // done handler.
                        new ToastHelper().showToast(getString(R.string.mailerror), Verify_Account.this);
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    // Shown before doInBackground starts and dismissed in onPostExecute. It cannot
                    // be cancelled, so the user cannot start a second request while one is
                    // running.
                    dialog = new ProgressDialog(Verify_Account.this);
                    dialog.setMessage(getString(R.string.loading));
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }.execute();
        }
    }
}
