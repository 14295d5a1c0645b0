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
import androidx.appcompat.app.a_2;
import androidx.appcompat.widget.Toolbar;

import c7.k_2;

import app.gallery.DeviceVersion;
import app.gallery.StatusBarTinter;

import fv.foldervault.pro.AccountRegister;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.email.forgot;
import fv.foldervault.pro.app.theming.Theme;

import h7.d_2;
import h7.h_2;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import messages.AlertHelper;
import messages.ToastHelper;

import app.vault.util.NetworkChecker;

import org.json.JSONException;
import org.json.JSONObject;

import app.vaultio.VaultFileHelper;

import x7.m_2;

public class Signin extends AppCompatActivity {
    EditText emailField , passwordField;

    public void LoginNow(View v){
        NetworkChecker nc = new NetworkChecker(getApplicationContext());

        if(nc.isNetworkConnected()){
            if(!isValidEmail(emailField.getText())){
                emailField.setError("Required valid Mail-ID");
                emailField.requestFocus();
                return;

            } else if(passwordField.getText().toString().equals("")){
                passwordField.setError("Required Password");

                passwordField.requestFocus();
                return;

            } else {

                new AsyncTask<Void, Void, Void>() {

                    ProgressDialog progressDialog;
                    @Override
                    protected Void doInBackground(Void... params) {
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);

                        SharedPreferences sharedPreferences = getSharedPreferences("auth",0);

                        e7.g_2 client = m_2.a()
                                .a();

                        h7.f_2 request = new h7.f_2(VaultFileHelper.usersApiUrl);

                        try {
                            k_2 entity = client.b(request).getEntity();
                            if (entity != null) {
                                InputStream instream = entity.getContent();

                                BufferedReader reader = null;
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

                                byte[] datas = Base64.decode(text, Base64.DEFAULT);
                                String decodeTexign = new String(datas, StandardCharsets.UTF_8);

                                JSONObject jsonObject = new JSONObject(decodeTexign);
                                jsonObject = jsonObject.getJSONObject("code");

                                sharedPreferences.edit().putString("token", jsonObject.getString("auth_code") + "").commit() ;

                                reader.close();
                                instream.close();
                            }

                        } catch (Exception ex) {

                        }
                        client = m_2.a().a();
                        d_2 request2 = new h_2(VaultFileHelper.jwtAuthUrl);

                        try {

                            List<e8.m_2> params1 = new ArrayList<e8.m_2>(2);// e-mail, password and the stored token

                            params1.add(new e8.m_2("email", emailField.getText().toString()));
                            params1.add(new e8.m_2("password", passwordField.getText().toString() + ""));
                            params1.add(new e8.m_2(sharedPreferences.getString("token", ""), sharedPreferences.getString("token", "") + ""));

                            g7.g_2 f = new g7.g_2(params1);
                            request2.b(f);

                            k_2 entity = client.b(request2).getEntity();
                            if (entity != null) {
                                InputStream instream = entity.getContent();

                                BufferedReader reader = null;

                                reader = new BufferedReader(
                                        new InputStreamReader(
                                                instream,
                                                StandardCharsets.ISO_8859_1), 8);

                                StringBuilder sb = new StringBuilder();

                                String line = null;
                                while ((line = reader.readLine()) != null) {
                                    sb.append(line + "\n");
                                }
                                final String returns = sb.toString();

                                try{
                                    final JSONObject json = new JSONObject(returns.toString());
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
                                        h_2 request3 = new h_2(VaultFileHelper.verificationUrl);

                                        request3.addHeader("content-type", "application/x-www-form-urlencoded");
                                        request3.addHeader("accept", "application/x-www-form-urlencoded");

                                        try{
                                            List<e8.m_2> nameValuePairs = new ArrayList<e8.m_2>(2);

                                            // The e-mail is sent Base64-encoded twice
                                            byte[] des = Base64.encode(emailField.getText().toString().getBytes(), Base64.DEFAULT);
                                            String encript = Base64.encodeToString(des, Base64.DEFAULT);

                                            nameValuePairs.add(new e8.m_2("id", encript));

                                            request3.b(new g7.g_2(nameValuePairs));

                                        } catch (Exception e){
                                            e.printStackTrace();
                                        }

                                        try {
                                            InputStream content = client.b(request3).getEntity().getContent();

                                            BufferedReader in = new BufferedReader(new InputStreamReader(content));
                                            StringBuffer decodedData = new StringBuffer();

                                            while ((line = in.readLine()) != null) {
                                                decodedData.append(line);
                                            }
                                            final String out = DeviceVersion.decode(decodedData.toString());
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        JSONObject verifyUser = null;

                                                        verifyUser = new JSONObject(out);

                                                        if(verifyUser.getString("email_verified").equals("false")){
                                                            emailField.setError(""+getString(R.string.verifyerror));
                                                            emailField.requestFocus();
                                                        } else {
                                                            Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_LONG).show();
                                                            SharedPreferences sharedPreferences = getSharedPreferences("flowconfig",0);
                                                            sharedPreferences.edit().putString("flow1", "success").commit();
                                                            sharedPreferences.edit().putString("jwt", ""+json.getJSONObject("data").getString("jwt")).commit();
                                                            sharedPreferences.edit().putString("amail",""+emailField.getText().toString()).commit();
                                                            finish();
                                                            startActivity(new Intent(getApplicationContext(), account_detail.class));
                                                        }
                                                    } catch (Exception e){

                                                    }
                                                }
                                            });

                                        } catch (Exception e) {

                                        }
                                    }
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }

                                reader.close();
                            }

                        }catch(Exception ex){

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

    boolean isValidEmail (CharSequence text){
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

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
        setTheme(R.style.Theme_Document);
        if (DeviceVersion.supportsStatusBarColor()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            setTheme(R.style.Theme_Document_Translucent);
        }
        super.onCreate(savedInstanceState);
        int color = Theme.getActionBarColor(this);
        if (DeviceVersion.supportsStatusBarColor()) {
            getWindow().setStatusBarColor(color);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            StatusBarTinter tintManager = new StatusBarTinter(this);
            tintManager.setTintColor(color);
            tintManager.setTintEnabled(true);
        }

        DeviceVersion.setup(E());

        setContentView(R.layout.activity_signin);
        LinearLayout linearLayout = findViewById(R.id.hidenow);
        if (getIntent().getBooleanExtra("security", false)) {
            linearLayout.setVisibility(View.GONE);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));

        // support action bar //
        F().z("Sign In");
        F().u(true);


        emailField = findViewById(R.id.email);
        passwordField = findViewById(R.id.password);

        TextView signup = findViewById(R.id.signup);
        TextView forget = findViewById(R.id.forgettext);

        TextView pdfLink = findViewById(R.id.link);

        pdfLink.setText(VaultFileHelper.fromHtml(getString(R.string.link_group)));

        pdfLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                a_2.a_3 alert = new a_2.a_3(Signin.this);

                alert.g(getString(R.string.privacy_link));

                // Setting Dialog Title
                alert.setTitle(getString(R.string.vinfo));
                alert.b(true);
                alert.n(getString(R.string.action_open), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            dialog.cancel();

                            String url = VaultFileHelper.baseUrl + "/privacy/";
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        } catch (Exception ignored) {

                        }

                    }
                });

                alert.k(getString(R.string.action_copy), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        try{
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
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
                alert.i(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                    }

                });
                alert.create().show();
            }

        });
        signup.setTextColor(Theme.getActionBarColor(getApplicationContext()));
        forget.setTextColor(Theme.getActionBarColor(getApplicationContext()));

        ((Button)findViewById(R.id.sign_button)).setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            if(getIntent().getBooleanExtra("security",false)){
                finish();
            } else {
                onBackPressed();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    public void signup(View view){
        startActivity(new Intent(this, AccountRegister.class));
        finish();
    }
}
