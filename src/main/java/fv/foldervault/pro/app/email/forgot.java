/*
 * Runs a PIN-reset screen for the lock screen. The user enters an email address and requests a
 * numeric code from a server endpoint, then types that code back to unlock a dialog that sets a
 * new PIN. verifymail checks the address against the one stored in the database and posts it with
 * a freshly generated code. When the server answers with status 1 and the user taps OK, it saves
 * that code in the "authcode" preferences. The done button compares the typed code with the saved
 * value and, on a match, opens showChangePinDialog, which writes the new encrypted PIN, clears the
 * saved code and restarts the lock screen.
 */
package fv.foldervault.pro.app.email;

import app.gallery.DeviceVersion;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;

import fv.foldervault.pro.LockScreen;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.common.MyTextView;
import fv.foldervault.pro.app.theming.Theme;

import cz.msebera.android.httpclient.client.methods.HttpPost;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import toast.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.client.HttpClient;

import app.vaultio.VaultFileHelper;
import app.vault.util.TokenHelper;
import app.vault.util.NetworkChecker;
import android.util.Patterns;
import crypto.CipherUtil;

public class forgot extends AppCompatActivity {
    /**
     * Set to the most recently created instance in onCreate; nothing in this file reads it.
     */
    static forgot instance;
    LinearLayout showHideLayout;
    /**
     * Assigned by the background request in verifymail and read in onPostExecute only when the
     * body is non-empty, which means execute() succeeded.
     */
    private HttpResponse response;
    private JSONObject jsonResponse;
    private MyTextView alertText;
    public EditText verifyMailField;
    TextView verifyText;
    TextView emailText;
    private SharedPreferences mailPrefs;
    /**
     * Created in onCreate; supplies the key material used to encrypt the entered email and to
     * decrypt the stored one in isRegisteredMail.
     */
    TokenHelper cipherHelper;
    /**
     * Holds the code made in verifymail's background task; the success dialog's OK click copies it
     * into the "authcode" preferences, and the done button later overwrites it with another value.
     */
    int otpCode = 0;

    /**
     * Opens a database handle that stays open until the PIN is saved or the dialog is cancelled.
     * It decrypts every existing folder and trash password into a list, then accepts only a new
     * PIN that is 4 to 7 characters long and bears no substring relation to any entry in that
     * list.
     */
    public void showChangePinDialog(final int otp) {
        final SQLiteDatabase mydatabase = VaultFileHelper.openDatabase();
        LayoutInflater inflater = getLayoutInflater();

        View the_button_push = inflater.inflate(R.layout.change_pin, null);
        final EditText oldpwd, newpwd, renewpwd;
        oldpwd = the_button_push.findViewById(R.id.password);
        // The old-PIN field is hidden; only the new PIN and its confirmation are read below.
        oldpwd.setVisibility(View.GONE);
        newpwd = the_button_push.findViewById(R.id.updatepassword);
        renewpwd = the_button_push.findViewById(R.id.confirmupdatepassword);
        final CheckBox passwordVal = the_button_push.findViewById(R.id.checked);
        // The box starts checked and both fields start with HideReturnsTransformationMethod, so
        // the PIN shows as plain text until the box is unchecked; the listener keeps both fields
        // in the same mode.
        passwordVal.setChecked(true);

        newpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        renewpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        passwordVal.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                newpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                renewpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                newpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                renewpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });

        // Focus and the soft keyboard are requested in a posted Runnable so they run after the
        // inflated view is attached to the dialog window.
        newpwd.post(new Runnable() {
            @Override
            public void run() {
                newpwd.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(newpwd, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView textview = new TextView(this);

        builder.setView(the_button_push);

        textview.setTextSize(20);
        textview.setText(getString(R.string.change_pin));
        textview.setPadding(40, 20, 40, 20);
        textview.setBackgroundColor(Theme.getActionBarColor(this));
        textview.setTextColor(ContextCompat.getColor(this, R.color.whitecolor));

        builder.setCustomTitle(textview);
        // Both buttons get null listeners here; the real ones are attached after show(), because
        // getButton returns the buttons only once the dialog is shown. A listener set on the
        // button view itself also keeps the dialog open when validation fails.
        builder.setNegativeButton(getString(R.string.cancel), null);

        builder.setPositiveButton(getString(R.string.change), null);
        final AlertDialog dialog = builder.create();

        dialog.show();
        // With cancel disabled, back and outside taps cannot dismiss the dialog, so it closes only
        // through the two buttons, and both of them close mydatabase.
        dialog.setCancelable(false);

        // Each decrypt and encrypt below derives its key from this helper through
        // buildEncodedToken and storeDecodedToken.
        TokenHelper cipherId = new TokenHelper();

        // passwords already used by folders and trash entries
        ArrayList<String> checkpwd = new ArrayList<String>();
        // Column 4 holds an encrypted password. Null, empty and "empty" values are skipped, and a
        // value that fails to decrypt is logged and left out of the list.
        Cursor cursor = mydatabase.rawQuery("select * from foldersinfo", null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(4);
            if (name != null && !name.equals("") && !name.equals("empty")) {
                try {
                    checkpwd.add(CipherUtil.decrypt(cipherId.storeDecodedToken(this, cipherId.buildEncodedToken(this)), name));
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        cursor.close();

        // Same collection as above, for the second folder table and its column 4.
        Cursor images = mydatabase.rawQuery("select * from foldersinfo1", null);
        while (images.moveToNext()) {
            String folderName1 = images.getString(4);
            if (folderName1 != null && !folderName1.equals("") && !folderName1.equals("empty")) {
                try {
                    checkpwd.add(CipherUtil.decrypt(cipherId.storeDecodedToken(this, cipherId.buildEncodedToken(this)), folderName1));
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        images.close();

        // Trash rows keep the encrypted password in column 1.
        Cursor trash = mydatabase.rawQuery("select * from trash", null);
        while (trash.moveToNext()) {
            String tname = trash.getString(1);
            if (tname != null && !tname.equals("") && !tname.equals("empty")) {
                try {
                    checkpwd.add(CipherUtil.decrypt(cipherId.storeDecodedToken(this, cipherId.buildEncodedToken(this)), tname));
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        trash.close();

        // In trash1 the encrypted password is in column 0.
        Cursor trash1 = mydatabase.rawQuery("select * from trash1", null);
        while (trash1.moveToNext()) {
            String tname = trash1.getString(0);
            if (tname != null && !tname.equals("") && !tname.equals("empty")) {
                try {
                    checkpwd.add(CipherUtil.decrypt(cipherId.storeDecodedToken(this, cipherId.buildEncodedToken(this)), tname));
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        trash1.close();

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);

        // Only the first row of the trash table is read. With no rows, pwd stays "" and the update
        // below targets rows whose AB is empty.
        Cursor ImageName = mydatabase.rawQuery("select * from " + VaultFileHelper.getTrashTable(), null);
        String pwd = "";
        if (ImageName.moveToNext()) {
            String INamestr = ImageName.getString(1);
            // the stored (encrypted) value is what the update below matches on
            pwd = INamestr;
            try {
                CipherUtil.decrypt(cipherId.storeDecodedToken(this, cipherId.buildEncodedToken(this)), INamestr);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
        }
        ImageName.close();
        int t = Theme.getActionBarColor(this);
        final String storedPin = pwd;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(t);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.pin_preference), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The checks run in order: empty new PIN, empty confirmation, then mismatch. The
                // final branch runs once both fields hold the same text.
                if (newpwd.getText().toString().equals("")) {
                    newpwd.requestFocus();
                    newpwd.setError(getString(R.string.new_password_empty));
                } else if (renewpwd.getText().toString().equals("")) {
                    renewpwd.requestFocus();
                    renewpwd.setError(getString(R.string.pwd_reenter_your_pin));
                } else if (!newpwd.getText().toString().equals(renewpwd.getText().toString())) {
                    renewpwd.requestFocus();
                    renewpwd.setError(getString(R.string.confirm_not_match));
                } else if (newpwd.getText().toString().equals(renewpwd.getText().toString())) {
                    int length = newpwd.getText().toString().length();
                    // Accepts lengths 4 through 7: "1234" and "1234567" pass, while "123" and
                    // "12345678" get pin_error.
                    if (length > 3 && length < 8) {
                        // the new PIN must neither contain nor be contained in any existing password
                        int count = 0;
                        // A hit resets count to 0 and later entries add to it again, so count ends
                        // equal to the list size only if no entry overlaps. With ["ab12","9999"],
                        // the PIN "1234" gives 2 == 2 and is accepted, while "12" hits "ab12" and
                        // then counts 1 for "9999", so 1 != 2 and it is rejected. An empty list
                        // gives 0 == 0 and is accepted.
                        for (int i = 0; i < checkpwd.size(); i++) {
                            if (checkpwd.get(i).contains(newpwd.getText().toString()) || newpwd.getText().toString().contains(checkpwd.get(i))) {
                                count = 0;
                            } else {
                                count = count + 1;
                            }
                        }
                        if (count == checkpwd.size()) {
                            try {
                                // Dismiss is guarded so a dialog that is already gone does not
                                // stop the save.
                                dialog.dismiss();
                            } catch (Exception e) {
                            }
                            ContentValues set_data = new ContentValues();
                            try {
                                set_data.put("AB", CipherUtil.encrypt(cipherId.storeDecodedToken(getApplicationContext(), cipherId.buildEncodedToken(getApplicationContext())), newpwd.getText().toString()));
                            } catch (GeneralSecurityException e) {
                                e.printStackTrace();
                            }
                            // Rows are matched on the exact ciphertext read earlier into
                            // storedPin, so only rows that still hold that stored value receive
                            // the new encrypted PIN.
                            mydatabase.update(VaultFileHelper.getTrashTable(), set_data, "AB = ?", new String[]{String.valueOf(storedPin)});
                            mydatabase.close();
                            try {
                                // The new PIN is also encrypted and stored under "pin" in the PIN
                                // preferences, next to the database copy.
                                editor.putString("pin", CipherUtil.encrypt(cipherId.storeDecodedToken(getApplicationContext(), cipherId.buildEncodedToken(getApplicationContext())), newpwd.getText().toString()));
                            } catch (GeneralSecurityException e) {
                                e.printStackTrace();
                            }
                            editor.commit();

                            new ToastHelper().show(getString(R.string.pin_changed), getApplicationContext());
                            // Resetting the saved code to 0 makes the done button treat it as
                            // absent, so the same mailed code cannot open this dialog a second
                            // time.
                            getSharedPreferences("authcode", MODE_PRIVATE).edit().putInt("code", 0).commit();
                            // Closes every activity in this task, then asks the lock screen's
                            // static instance to restart.
                            finishAffinity();
                            LockScreen.instance.restartActivity();
                        } else {
                            newpwd.setError("" + getString(R.string.choose_different_pin));
                        }
                    } else {
                        newpwd.setError(getString(R.string.pin_error));
                    }
                }
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(t);
        // Cancel leaves the PIN and the saved code unchanged, dismisses the dialog and closes the
        // handle opened at the start of the method.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                        mydatabase.close();
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == -1) {
                    String mail = data.getStringExtra("authAccount");
                    emailText.setText(mail);
                }
        }
    }

    @Override
    public void onBackPressed() {
        // Returns to LockScreen in a fresh task. setFlags replaces the flags added before it, and
        // the final addFlags puts CLEAR_TOP back together with NO_HISTORY; this activity then
        // finishes.
        startActivity(new Intent(this, LockScreen.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and window flags are applied before super.onCreate so they take effect when
        // the window is created.
        setTheme(R.style.Theme_Document);
        new ConfigureApp();
        String language = ConfigureApp.language;
        VaultFileHelper.readLoadPref(getApplicationContext(), language);
        // Draws system bar backgrounds where supported; otherwise it falls back to the translucent
        // theme on devices that support translucent bars.
        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            setTheme(R.style.Theme_Document_Translucent);
        }

        VaultFileHelper.applyWindowTheme(this, getDelegate());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        cipherHelper = new TokenHelper();
        instance = this;
        mailPrefs = getSharedPreferences(getString(R.string.mail_pref),
                Context.MODE_PRIVATE);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Theme.getActionBarColor(this));
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));

        toolbar.setTitle(getString(R.string.resetlockscreenpassword));
        setSupportActionBar(toolbar);
        DeviceVersion.applyStyle(getDelegate());
        emailText = findViewById(R.id.txtemail);
        verifyMailField = findViewById(R.id.verifymail);
        verifyText = findViewById(R.id.vtext);
        showHideLayout = findViewById(R.id.showhide);
        Button mBtnDone = findViewById(R.id.btndone);
        Button btnVerify = findViewById(R.id.vebutton);
        alertText = findViewById(R.id.alerttext);
        alertText.setVisibility(View.GONE);
        // The alert text is made visible only after a 200 reply in verifymail.
        showHideLayout.setVisibility(View.GONE);

        try {

            // Pre-fills the email from the "flowconfig" preferences, or leaves it empty when
            // nothing is saved under "amail".
            SharedPreferences setting = getSharedPreferences("flowconfig", Context.MODE_PRIVATE);
            String mailiID = setting.getString("amail", "");
            emailText.setText(String.valueOf(mailiID));

        } catch (Exception e) {
            e.printStackTrace();
        }
        mBtnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing happens beyond the field error unless the text matches the platform
                // email pattern.
                if (Patterns.EMAIL_ADDRESS.matcher(emailText.
                        getText().
                        toString()).matches()) {
                    SQLiteDatabase myDatabase = VaultFileHelper.openDatabase();

                    ContentValues editImage = new ContentValues();
                    SharedPreferences abcd = getSharedPreferences("abc", Context.MODE_PRIVATE);
                    // The address is saved in plain text under "xpm" on every valid tap, before
                    // the code is checked.
                    abcd.edit().putString("xpm", "" + emailText.getText().toString()).commit();
                    String password = "";

                    try {
                        password = CipherUtil.encrypt(cipherHelper.storeDecodedToken(getApplicationContext(),
                                cipherHelper.buildEncodedToken(getApplicationContext())), emailText.getText().toString());
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    }

                    // The update touches only rows whose CD is empty, so the first valid address
                    // written sticks in the database. mailPrefs, by contrast, is overwritten on
                    // every tap. If encryption throws, password stays "" and that is what gets
                    // written.
                    editImage.put("CD", password);
                    myDatabase.update(VaultFileHelper.getTrashTable(), editImage, "CD = ''", null);
                    myDatabase.close();

                    SharedPreferences.Editor mailEditor = mailPrefs.edit();
                    mailEditor.putString("mailid", password);
                    mailEditor.commit();

                    boolean cd = new NetworkChecker(getApplicationContext()).isNetworkConnected();

                    // Without network the same invalid_code toast appears as for a wrong code.
                    if (cd) {
                        SharedPreferences getCode = getSharedPreferences("authcode", Context.MODE_PRIVATE);
                        int storedCode = getCode.getInt("code", 0);
                        String n2 = "" + storedCode;

                        // A stored value of 0 means no code: that is both the default and the
                        // value written after a PIN change. Saved 21407 with typed "21407" opens
                        // the dialog; typed "021407" fails because the comparison is on strings.
                        if (storedCode != 0 && verifyMailField.getText().toString().equals(n2)) {

                            Random mRandom = new Random(System.currentTimeMillis());
                            // nextInt(2)+1 is 1 or 2, so the value falls in 10000–29999; for
                            // example, 2*10000+407 gives 20407.
                            otpCode = (mRandom.nextInt(2) + 1) * 10000 + mRandom.nextInt(10000);
                            showChangePinDialog(otpCode);
                        } else {
                            new ToastHelper().show("" + getString(R.string.invalid_code), getApplicationContext());
                        }
                    } else {
                        new ToastHelper().show("" + getString(R.string.invalid_code), getApplicationContext());
                    }

                    myDatabase.close();
                } else {
                    emailText.setError("" + getString(R.string.invalid_mail));
                }

            }
        });

        DeviceVersion.styleButton(mBtnDone);
        DeviceVersion.styleButton(btnVerify);
    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    /**
     * Returns true when no address is stored yet (no row, null or empty CD). Otherwise it compares
     * the given address case-insensitively with the decrypted stored one, and a decryption failure
     * counts as no match. It is called from the background thread in verifymail.
     */
    private boolean isRegisteredMail(String mail) {
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor c = db.rawQuery("select CD from " + VaultFileHelper.getTrashTable(), null);
        String stored = "";
        if (c.moveToNext()) {
            stored = c.getString(0);
        }
        c.close();
        db.close();
        if (stored == null || stored.equals("")) {
            return true;
        }
        try {
            return mail.equalsIgnoreCase(CipherUtil.decrypt(cipherHelper.storeDecodedToken(getApplicationContext(),
                    cipherHelper.buildEncodedToken(getApplicationContext())), stored));
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /**
     * Runs the code request as an AsyncTask: a progress dialog first, then the POST on a worker
     * thread, then a result dialog or toast on the UI thread.
     */
    public void verifymail(View view) {

        if (new NetworkChecker(getApplicationContext()).isNetworkConnected()) {
            new AsyncTask<Void, Void, Void>() {
                ProgressDialog progressDialog;
                // Stays "" when the address is invalid or unregistered, when the request throws,
                // or when there is no entity; each of these ends in the mailerror toast.
                String responseBody = "";

                @Override
                protected Void doInBackground(Void... arg0) {
                    if (Patterns.EMAIL_ADDRESS.matcher(emailText.getText().toString()).matches()
                            && isRegisteredMail(emailText.getText().toString())) {

                        Random mRandom = new SecureRandom();
                        // The same 10000–29999 range as the done button's formula, drawn from
                        // SecureRandom; for example, 1*10000+9999 gives 19999.
                        otpCode = (mRandom.nextInt(2) + 1) * 10000 + mRandom.nextInt(10000);

                        // The address and the code are each Base64-encoded twice with DEFAULT
                        // flags, which add line breaks. The inner result's trailing newline is
                        // part of what the outer pass encodes, and the form entity URL-escapes the
                        // rest.
                        String hashId = Base64.encodeToString(Base64.encodeToString(emailText.getText().toString().getBytes(), Base64.DEFAULT).getBytes(), Base64.DEFAULT);
                        String otp = Base64.encodeToString(Base64.encodeToString(String.valueOf(otpCode).getBytes(), Base64.DEFAULT).getBytes(), Base64.DEFAULT);

                        HttpClient httpClient = HttpClientBuilder.create().build();
                        HttpEntityEnclosingRequestBase httpRequest = new HttpPost(VaultFileHelper.baseUrl + VaultFileHelper.extraPath + "forgot_password.php");
                        try {

                            final List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(2);
                            nameValuePairs.add(new BasicNameValuePair("id", hashId));
                            nameValuePairs.add(new BasicNameValuePair("otp", "" + otp));
                            httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                            // Any exception from execute or from reading is swallowed, and
                            // responseBody is assigned only after the whole stream has been read.
                            response = httpClient.execute(httpRequest);
                            HttpEntity httpEntity = response.getEntity();
                            if (httpEntity != null) {
                                InputStream inputStream = httpEntity.getContent();
                                // The body is decoded as ISO-8859-1 through an 8-char buffer, with
                                // "\n" appended to each line; JSONObject ignores the trailing
                                // whitespace.
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.ISO_8859_1), 8);
                                StringBuilder stringBuilder = new StringBuilder();
                                String line = null;
                                while ((line = bufferedReader.readLine()) != null) {
                                    stringBuilder.append(line + "\n");
                                }
                                responseBody = stringBuilder.toString();
                                bufferedReader.close();
                            }
                        } catch (Exception e) {
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }

                    // An empty body goes to a toast. Otherwise the HTTP status picks between the
                    // JSON-driven dialog and the failure dialog.
                    if (responseBody.equals("")) {
                        new ToastHelper().show("" + getString(R.string.mailerror), getApplicationContext());
                    } else {
                        if (response.getStatusLine().getStatusCode() == 200) { //SUCCESS
                            AlertDialog.Builder builder = new AlertDialog.Builder(forgot.this);
                            alertText.setVisibility(View.VISIBLE);
                            try {
                                jsonResponse = new JSONObject(responseBody);
                                // Status 1 shows mailsent, while any other status or a parse
                                // failure shows mailerror; alertText becomes visible in every 200
                                // case.
                                if (jsonResponse.getInt("status") == 1) {
                                    builder.setMessage("\n" + getString(R.string.mailsent));
                                } else {
                                    builder.setMessage("\n" + getString(R.string.mailerror));
                                }
                            } catch (JSONException e) {
                                jsonResponse = null;
                                builder.setMessage("\n" + getString(R.string.mailerror));
                                e.printStackTrace();
                            }
                            // If parsing failed, json is null, so getInt in the click handler
                            // throws, the catch logs it and no code is saved.
                            final JSONObject json = jsonResponse;
                            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        if (json.getInt("status") == 1) {
                                            // The code is saved only when OK is tapped. Dismissing
                                            // the dialog with back leaves the previous saved value
                                            // in place.
                                            getSharedPreferences("authcode", MODE_PRIVATE).edit().putInt("code", otpCode).commit();
                                        }
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            });
                            Dialog dlg = builder.create();
                            try {
                                dlg.show();
                            } catch (Exception e2) {

                            }
                        } else {//FAILURE
                            // A non-200 reply shows mailerror, and its OK button does nothing
                            // beyond closing the dialog.
                            AlertDialog.Builder builder = new AlertDialog.Builder(forgot.this);
                            builder.setMessage("\n" + getString(R.string.mailerror));
                            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                }
                            });
                            Dialog dlg = builder.create();
                            try {
                                dlg.show();
                            } catch (Exception e2) {

                            }
                        }
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The progress dialog is created and shown on the UI thread before
                    // doInBackground starts; it cannot be cancelled, so it stays up until
                    // onPostExecute dismisses it.
                    progressDialog = new ProgressDialog(forgot.this);
                    progressDialog.setMessage(getString(R.string.loading));
                    progressDialog.setCancelable(false);
                    try {
                        progressDialog.show();
                    } catch (Exception e) {

                    }
                }
            }.execute();
        } else {
            // With no network, no request is made and the stored code is left untouched.
            new ToastHelper().show("" + getString(R.string.no_net), this);
        }
    }
}
