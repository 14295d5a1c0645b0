/*
 * Runs the screen for both saving a security question and recovering a forgotten PIN, chosen by
 * the "answerquestion" intent extra. In setup mode the done button encrypts the first chosen
 * question and its answer into columns EF and GH of every row in the
 * VaultFileHelper.getTrashTable() table, then sets the "status" flag in securityPrefs. In recovery
 * mode onCreate preselects and locks the stored questions. The done button then looks for a row
 * whose GH equals the encrypted typed answer, and a match opens showChangePinDialog. That dialog
 * rejects PINs that overlap any decrypted folder name, writes the new encrypted PIN to column AB
 * and to the pin preferences, and restarts LockScreen. The "status" flag ties these together: it
 * decides titles, the done button label and whether the clear-answers menu item shows.
 */
package fv.foldervault.pro.app.email;

import app.gallery.DeviceVersion;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.vault.util.TokenHelper;
import app.vaultio.VaultFileHelper;

import fv.foldervault.pro.LockScreen;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.theming.Theme;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import toast.ToastHelper;
import crypto.CipherUtil;

public class forgot_security_question extends AppCompatActivity {

    /**
     * Its label and click behaviour depend on the mode: save, update or receive PIN.
     */
    Button doneButton;
    Toolbar toolbar;

    /**
     * Spinner N pairs with edit field N, but only spinnerOne and editQuestionOne are ever saved or
     * checked.
     */
    Spinner spinnerOne, spinnerTwo, spinnerThree;
    EditText editQuestionOne, editQuestionTwo, editQuestionThree;

    /**
     * Created in onCreate; every encrypt and decrypt call rebuilds its key through
     * storeDecodedToken(buildEncodedToken(...)).
     */
    private TokenHelper cryptoHelper;
    /**
     * Holds the "status" flag, true once answers have been saved and false after
     * clearSecurityAnswers.
     */
    SharedPreferences securityPrefs;
    /**
     * Written into cleared columns, used as the fallback match value for the PIN update, and
     * compared against by the duplicate-answer watchers.
     */
    private String placeholder = "";

    /**
     * Leaves for LockScreen in a fresh task rather than returning to whatever launched this
     * screen.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(forgot_security_question.this, LockScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags replaces the flag added just above, which is why CLEAR_TOP is added again on
        // the next line.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Finishing on every pause means that leaving the app makes the user start again from the lock
     * screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    /**
     * Every launching intent must carry the "answerquestion" extra, because its value is read and
     * compared with equals here and in onCreate. The first menu item, which clears answers, is
     * hidden in recovery mode and whenever no answers are saved.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.security_menu, menu);

        if (getIntent().getStringExtra("answerquestion").equals("yes")) {
            menu.getItem(0).setVisible(false);
        } else {
            if (!securityPrefs.getBoolean("status", false)) {
                menu.getItem(0).setVisible(false);
            }
        }


        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar up arrow takes the same route as the back key, back to LockScreen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return false;
    }

    /**
     * Asks for confirmation before wiping the saved answers. If the user confirms, it clears them,
     * closes this screen and restarts LockScreen as a new task.
     */
    public void clearsecurity(MenuItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView view = new TextView(getApplicationContext());
        view.setTextSize(20);
        view.setText(getString(R.string.clear_security));
        view.setPadding(40, 20, 40, 20);
        view.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        view.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        builder.setCustomTitle(view);

        builder.setPositiveButton(R.string.action_delete, null);
        builder.setNegativeButton(android.R.string.cancel, null);
        final AlertDialog buildDialog = builder.create();
        buildDialog.setCancelable(false);
        buildDialog.setCanceledOnTouchOutside(false);
        buildDialog.setMessage(getString(R.string.security_content));
        buildDialog.show();
        // Dialog buttons exist only after show(), so their colour and listeners are set here.
        // Replacing the positive listener also replaces the default close-on-click, which is why
        // each handler dismisses the dialog itself.
        final Button okbutton = buildDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okbutton.setTextColor(Theme.getActionBarColor(getApplicationContext()));
        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buildDialog.dismiss();
                clearSecurityAnswers();

                finish();
                Intent intent = new Intent(getApplicationContext(), LockScreen.class);
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });
        final Button cancelbutton = buildDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelbutton.setTextColor(Theme.getActionBarColor(getApplicationContext()));
        cancelbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                buildDialog.dismiss();
            }
        });
    }

    /**
     * Overwrites the six EF to OP columns with placeholder, turns the status flag off and shows a
     * confirmation toast.
     */
    public void clearSecurityAnswers() {

        SQLiteDatabase sql = VaultFileHelper.openDatabase();
        ContentValues v1 = new ContentValues();

        try {

            v1.put("EF", placeholder);
            v1.put("GH", placeholder);
            v1.put("IJ", placeholder);
            v1.put("KL", placeholder);
            v1.put("MN", placeholder);
            v1.put("OP", placeholder);

        } catch (Exception e) {
            // do nothing
        }

        // A null where clause updates every row of the table, not only the first.
        sql.update(VaultFileHelper.getTrashTable(), v1, null, null);
        sql.close();

        SharedPreferences.Editor editor = securityPrefs.edit();
        // With status false, the next visit shows the setup title and hides the clear item in the
        // menu.
        editor.putBoolean("status", false);
        editor.commit();

        v1.clear();

        ToastHelper s = new ToastHelper();
        s.show("" + getString(R.string.sec_rem), getApplicationContext());
    }



    /**
     * Builds the new-PIN dialog for recovery mode. The database handle opened here is shared by
     * both button handlers and is closed either on a successful change or on cancel.
     */
    public void showChangePinDialog(int value) {

        final SQLiteDatabase s = VaultFileHelper.openDatabase();

        LayoutInflater inflater = getLayoutInflater();

        View layout = inflater.inflate(R.layout.change_pin, null);
        final EditText text = (EditText) layout.findViewById(R.id.password);
        // The old-password field is hidden because the correct security answer stands in for it.
        text.setVisibility(View.GONE);
        final EditText updatepassword = (EditText) layout.findViewById(R.id.updatepassword);
        final EditText confirmupdatepassword = (EditText) layout
                .findViewById(R.id.confirmupdatepassword);
        final CheckBox dialogCheckBox;
        dialogCheckBox = (CheckBox) layout.findViewById(R.id.checked);
        // The box starts checked, and HideReturnsTransformationMethod shows the typed PIN in plain
        // text. Unchecking switches both fields to masked dots.
        dialogCheckBox.setChecked(true);
        updatepassword.setTransformationMethod(HideReturnsTransformationMethod
                .getInstance());
        confirmupdatepassword
                .setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());

        dialogCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean b) {
                if (!b) {
                    updatepassword
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    confirmupdatepassword
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                } else {
                    updatepassword
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    confirmupdatepassword
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                }
            }
        });

        // Posting defers the focus and keyboard request until the dialog view is attached; an
        // immediate request could find no window to show the keyboard in.
        text.post(new Runnable() {
            public void run() {
                updatepassword.requestFocus();
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(updatepassword, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final TextView view = new TextView(this);
        builder.setView(layout);
        view.setTextSize(20);
        view.setText(getString(R.string.change_pin));
        view.setPadding(40, 20, 40, 20);
        view.setBackgroundColor(Theme.getActionBarColor(forgot_security_question.this));
        view.setTextColor(ContextCompat.getColor(forgot_security_question.this, R.color.whitecolor));
        builder.setCustomTitle(view);
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.change), null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // setCancelable(false) still takes effect after show(), so back presses and outside taps
        // leave the dialog open.
        dialog.setCancelable(false);

        final TokenHelper c = new TokenHelper();

        // Collects decrypted folder names so the new PIN can be checked against them. The name is
        // read from column index 4 of foldersinfo and foldersinfo1, index 1 of trash and index 0
        // of trash1. Null, empty and "empty" values are skipped, and a value that fails to decrypt
        // is left out of the list.
        final List<String> foldernameencList = new ArrayList<>();
        String foldernameenc = "";
        Cursor foldername = s.rawQuery("select * from foldersinfo", null);
        while (foldername.moveToNext()) {
            foldernameenc = foldername.getString(4);
            if (foldernameenc != null && !foldernameenc.equals("") && !foldernameenc.equals("empty")) {
                try {
                    foldernameencList.add(CipherUtil.decrypt(c
                            .storeDecodedToken(this, c.buildEncodedToken(this)),
                            foldernameenc));
                } catch (GeneralSecurityException e1) {
                    e1.printStackTrace();
                }
            }
        }
        foldername.close();

        Cursor subfoldername = s.rawQuery("select * from foldersinfo1", null);
        while (subfoldername.moveToNext()) {
            foldernameenc = subfoldername.getString(4);
            if (foldernameenc != null && !foldernameenc.equals("") && !foldernameenc.equals("empty")) {
                try {
                    foldernameencList.add(CipherUtil.decrypt(c
                            .storeDecodedToken(this, c.buildEncodedToken(this)),
                            foldernameenc));
                } catch (GeneralSecurityException e1) {
                    e1.printStackTrace();
                }
            }
        }
        subfoldername.close();

        Cursor trashfoldername = s.rawQuery("select * from trash", null);
        while (trashfoldername.moveToNext()) {
            foldernameenc = trashfoldername.getString(1);
            if (foldernameenc != null && !foldernameenc.equals("") && !foldernameenc.equals("empty")) {
                try {
                    foldernameencList.add(CipherUtil.decrypt(c
                            .storeDecodedToken(this, c.buildEncodedToken(this)),
                            foldernameenc));
                } catch (GeneralSecurityException e1) {
                    e1.printStackTrace();
                }
            }
        }
        trashfoldername.close();

        final Cursor subtrashfoldername = s.rawQuery("select * from trash1", null);
        while (subtrashfoldername.moveToNext()) {
            foldernameenc = subtrashfoldername.getString(0);
            if (foldernameenc != null && !foldernameenc.equals("") && !foldernameenc.equals("empty")) {
                try {
                    foldernameencList.add(CipherUtil.decrypt(c
                            .storeDecodedToken(this, c.buildEncodedToken(this)),
                            foldernameenc));
                } catch (GeneralSecurityException e1) {
                    e1.printStackTrace();
                }
            }
        }
        subtrashfoldername.close();

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);

        // Reads the encrypted password from column index 1 of the first row; it is later used to
        // find the row to update. If the table has no rows, placeholder becomes the match value
        // instead.
        final Cursor pass = s.rawQuery("select * from " + VaultFileHelper.getTrashTable(), null);
        String encTrashPass;
        int trashPass = 1;
        if (pass.moveToNext()) {
            // The stored value stays encrypted; it is matched as-is in the update below
            encTrashPass = pass.getString(trashPass);
            try {
                CipherUtil.decrypt(c.storeDecodedToken(this, c.buildEncodedToken(this)), encTrashPass);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
        } else {
            encTrashPass = placeholder;
        }
        pass.close();

        // A final copy is needed so the anonymous click listener can capture it.
        final String storedTrashPass = encTrashPass;
        final int color = Theme.getActionBarColor(this);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        // The same encrypted PIN is stored here as well as in the database, so
                        // both stores stay in step.
                        final SharedPreferences main_pin = getSharedPreferences(
                                getString(R.string.pin_preference), 0);
                        SharedPreferences.Editor mainPIN = main_pin.edit();

                        // Checks run in this order: new PIN empty, confirmation empty, mismatch,
                        // then length and overlap. Each failure sets an error on one field and
                        // returns with the dialog still open.
                        if (updatepassword.getText().toString().equals("")) {
                            updatepassword.requestFocus();
                            updatepassword.setError(getString(R.string.new_password_empty));
                        } else if (confirmupdatepassword.getText().toString().equals("")) {
                            confirmupdatepassword.requestFocus();
                            confirmupdatepassword.setError(getString(R.string.pwd_reenter_your_pin));
                        } else if (!updatepassword.getText().toString()
                                .equals(confirmupdatepassword.getText().toString())) {
                            confirmupdatepassword.requestFocus();
                            confirmupdatepassword.setError(getString(R.string.confirm_not_match));
                        } else if (updatepassword.getText().toString()
                                .equals(confirmupdatepassword.getText().toString())) {
                            // Only lengths 4 to 7 are accepted: "1234" passes, while "123" and
                            // "12345678" fall through to pin_error.
                            if (updatepassword.getText().toString().length() > 3 && updatepassword.getText().toString().length() < 8) {


                                // value counts the names that do not overlap the PIN and resets to
                                // 0 on any overlap, so the PIN is accepted only if no name
                                // overlaps it. Example: names ["photos","2580"] with PIN "2580"
                                // gives 1, then 0, and 0 != 2 rejects it. Overlap counts in both
                                // directions, so a short name "12" rejects PIN "1234". An empty
                                // list gives 0 == 0 and accepts.
                                String breakerInst = updatepassword.getText().toString();
                                int value = 0;
                                for (int i=0; i<foldernameencList.size(); i++) {
                                    if (foldernameencList.get(i).contains(breakerInst) || breakerInst.contains(foldernameencList.get(i))) {
                                        value = 0;
                                    }else{
                                        value++;
                                    }
                                }
                                if (value == (foldernameencList.size())) {


                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        // do nothing
                                    }
                                    // The encrypted new PIN replaces column AB only in rows whose
                                    // AB still equals the value read when the dialog opened.
                                    ContentValues v1 = new ContentValues();
                                    try {
                                        v1.put("AB", CipherUtil.encrypt(c
                                                .storeDecodedToken(getApplicationContext(),
                                                        c.buildEncodedToken(getApplicationContext())),
                                                updatepassword.getText().toString()));
                                    } catch (GeneralSecurityException e) {
                                        e.printStackTrace();
                                    }
                                    s.update(VaultFileHelper.getTrashTable(),
                                            v1, "AB = ?", new String[]{String.valueOf(storedTrashPass)});

                                    // The shared handle is closed here on success; the cancel
                                    // handler closes it on the other path.
                                    s.close();

                                    try {
                                        mainPIN.putString("pin", CipherUtil.encrypt(c
                                                .storeDecodedToken(getApplicationContext(),
                                                        c.buildEncodedToken(getApplicationContext())),
                                                updatepassword.getText().toString()));
                                    } catch (GeneralSecurityException e) {
                                        e.printStackTrace();
                                    }
                                    mainPIN.commit();


                                    ToastHelper s = new ToastHelper();
                                    s.show(getString(R.string.pin_changed), getApplicationContext());

                                    // Resets the stored "code" in the authcode preferences to 0
                                    // after a successful change.
                                    getSharedPreferences("authcode", 0).edit().putInt("code", 0).commit();

                                    // finishAffinity closes this task's activities before
                                    // LockScreen restarts. This requires LockScreen.instance to
                                    // have been set earlier in the process.
                                    finishAffinity();
                                    LockScreen.instance.restartActivity();

                                } else {
                                    // Shown when the PIN matches or contains a folder name, or is
                                    // contained in one.
                                    updatepassword.setError(""
                                            + getString(R.string.choose_different_pin));
                                }
                            } else {
                                updatepassword.setError(getString(R.string.pin_error));
                            }
                        }

                    }
                });



        // Cancel dismisses the dialog and closes the handle opened for it, leaving the stored PIN
        // unchanged.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(color);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            // do nothing
                        }
                        s.close();

                    }
                });
    }

    /**
     * Sets up the screen in three steps: load the language, apply the theme, then inflate the
     * layout. Theme calls must come before setContentView to affect the inflated views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String languageToLoad = new ConfigureApp().language;
        VaultFileHelper.readLoadPref(getApplicationContext(), languageToLoad);

        setTheme(R.style.Theme_Document);


        // Devices that draw system bar backgrounds get the flag, and otherwise devices with
        // translucent bars get the translucent theme variant.
        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        else if (DeviceVersion.supportsTranslucentBars()) {

            setTheme(R.style.Theme_Document_Translucent);
        }
        VaultFileHelper.applyWindowTheme(forgot_security_question.this, getDelegate());

        setContentView(R.layout.forgot_security);

        cryptoHelper = new TokenHelper();

        // MODE_PRIVATE keeps this preference file readable only by this app.
        securityPrefs = getSharedPreferences(getString(R.string.security_pref), Context.MODE_PRIVATE);

        // Three fixed lists of four questions feed the three spinners. Recovery mode finds stored
        // questions with indexOf on these lists, so a stored text that does not match a current
        // string gives -1.
        List<String> categories = new ArrayList<>();
        categories.add(getString(R.string.question_one));
        categories.add(getString(R.string.question_two));
        categories.add(getString(R.string.question_three));
        categories.add(getString(R.string.question_seven));

        List<String> categories1 = new ArrayList<>();
        categories1.add(getString(R.string.question_four));
        categories1.add(getString(R.string.question_five));
        categories1.add(getString(R.string.question_six));
        categories1.add(getString(R.string.question_eight));

        List<String> categories2 = new ArrayList<>();
        categories2.add(getString(R.string.question_nine));
        categories2.add(getString(R.string.question_ten));
        categories2.add(getString(R.string.question_eleven));
        categories2.add(getString(R.string.question_twelve));

        spinnerOne = (Spinner) findViewById(R.id.spinner_one);
        spinnerTwo = (Spinner) findViewById(R.id.spinner_two);
        spinnerThree = (Spinner) findViewById(R.id.spinner_three);

        editQuestionOne = (EditText) findViewById(R.id.edit_question_one);
        editQuestionTwo = (EditText) findViewById(R.id.edit_question_two);
        editQuestionThree = (EditText) findViewById(R.id.edit_question_three);

        // Marks answer one with an error while it equals answer two or three. The check runs only
        // when the field differs from placeholder and only outside recovery mode. Only the edited
        // field gets the error: typing "rex" into one while two already holds "rex" marks one.
        editQuestionOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if ((editQuestionOne.getText().toString().equals(editQuestionTwo.getText().toString()) ||
                        editQuestionOne.getText().toString().equals(editQuestionThree.getText().toString())) && !editQuestionOne.getText().toString().equals(placeholder)) {
                    if (!getIntent().getStringExtra("answerquestion").equals("yes")) {
                        editQuestionOne.setError(getString(R.string.choose_different));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The same duplicate check for answer two against answers one and three.
        editQuestionTwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if ((editQuestionOne.getText().toString().equals(editQuestionTwo.getText().toString()) ||
                        editQuestionTwo.getText().toString().equals(editQuestionThree.getText().toString())) && !editQuestionTwo.getText().toString().equals(placeholder)) {
                    if (!getIntent().getStringExtra("answerquestion").equals("yes")) {
                        editQuestionTwo.setError(getString(R.string.choose_different));
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The same duplicate check for answer three against answers one and two.
        editQuestionThree.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if ((editQuestionOne.getText().toString().equals(editQuestionThree.getText().toString()) ||
                        editQuestionTwo.getText().toString().equals(editQuestionThree.getText().toString())) && !editQuestionThree.getText().toString().equals(placeholder)) {
                    if (!getIntent().getStringExtra("answerquestion").equals("yes")) {
                        editQuestionThree.setError(getString(R.string.choose_different));
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        doneButton = (Button) findViewById(R.id.button_done);


        doneButton = (Button) findViewById(R.id.button_done);
        // Takes the same action bar colour as the toolbar and dialogs.
        doneButton.setBackgroundColor(Theme.getActionBarColor(forgot_security_question.this));

        toolbar = (Toolbar) findViewById(R.id.toolbar1);
        toolbar.setBackgroundColor(Theme.getActionBarColor(forgot_security_question.this));

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Picks the title and button text from whether answers are already saved.
        if (securityPrefs.getBoolean("status", false)) {
            forgot_security_question.this.setTitle(getString(R.string.security_question_update));
            doneButton.setText(R.string.update);
        } else {
            forgot_security_question.this.setTitle(getString(R.string.security_question));
        }

        // Recovery mode runs after the status check, so its title and button text override the
        // ones just set.
        if (getIntent().getStringExtra("answerquestion").equals("yes")) {
            doneButton.setText(R.string.receive_pin);
            forgot_security_question.this.setTitle(getString(R.string.pin_recover_title));
        }


        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_item, categories);

        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_item, categories1);

        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_item, categories2);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerOne.setAdapter(dataAdapter);
        spinnerTwo.setAdapter(dataAdapter1);
        spinnerThree.setAdapter(dataAdapter2);

        // Recovery mode hides the failed-attempts text and spacer. It preselects the stored
        // questions from column indices 3, 5 and 7, decrypted, and disables the spinners so the
        // user must answer the saved question. If there are several rows, the last one sets the
        // selections. A decryption failure stops the selections for that row at the point it
        // occurs.
        if (getIntent().getStringExtra("answerquestion").equals("yes")) {
            TextView failedattemps = (TextView) findViewById(R.id.textView4);
            failedattemps.setVisibility(View.GONE);
            View emptyView = findViewById(R.id.emptyview);
            emptyView.setVisibility(View.GONE);

            SQLiteDatabase sql = VaultFileHelper.openDatabase();
            Cursor content2 = sql.rawQuery("select * from "
                    + VaultFileHelper.getTrashTable(), null);
            while (content2.moveToNext()) {
                try {
                    spinnerOne.setSelection(categories.indexOf(CipherUtil.decrypt(cryptoHelper
                            .storeDecodedToken(getApplicationContext(), cryptoHelper.buildEncodedToken(getApplicationContext())), content2.getString(3))));
                    spinnerTwo.setSelection(categories1.indexOf(CipherUtil.decrypt(cryptoHelper
                            .storeDecodedToken(getApplicationContext(), cryptoHelper.buildEncodedToken(getApplicationContext())), content2.getString(5))));
                    spinnerThree.setSelection(categories2.indexOf(CipherUtil.decrypt(cryptoHelper
                            .storeDecodedToken(getApplicationContext(), cryptoHelper.buildEncodedToken(getApplicationContext())), content2.getString(7))));

                    spinnerOne.setEnabled(false);
                    spinnerTwo.setEnabled(false);
                    spinnerThree.setEnabled(false);

                } catch (GeneralSecurityException e) {
                    // do nothing
                }
            }
            content2.close();
            sql.close();
        }

        // Only answer one is required. The emptiness check trims spaces, but the untrimmed text is
        // what gets stored or compared, so " rex" passes and keeps its leading space.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (editQuestionOne.getText().toString().trim().isEmpty()) {
                    ToastHelper s = new ToastHelper();
                    s.show(getString(R.string.type_answer_one), getApplicationContext());
                } else {
                    String questionOne = spinnerOne.getSelectedItem().toString();
                    String answerone = editQuestionOne.getText().toString();

                    // Verifies the answer by encrypting it and querying for an equal GH value. A
                    // match requires the new ciphertext to equal the stored text exactly, so any
                    // extra space or letter-case difference gives wrong_answer.
                    if (getIntent().getStringExtra("answerquestion").equals("yes")) {
                        SQLiteDatabase sql = VaultFileHelper.openDatabase();
                        Cursor content2 = null;
                        try {
                            content2 = sql.rawQuery("select * from " + VaultFileHelper.getTrashTable()
                                    + " where GH=?",
                                    new String[]{CipherUtil.encrypt(cryptoHelper
                                    .storeDecodedToken(getApplicationContext(), cryptoHelper.buildEncodedToken(getApplicationContext())), answerone)});
                        } catch (GeneralSecurityException e) {
                            e.printStackTrace();
                        }
                        if (content2.getCount() == 0) {
                            ToastHelper s = new ToastHelper();
                            s.show(getString(R.string.wrong_answer), getApplicationContext());
                        } else {

                            // Builds a number from 10000 to 29999: nextInt(2)+1 gives 1 or 2,
                            // times 10000 gives 10000 or 20000, plus nextInt(10000) gives 0 to
                            // 9999. For example 20000 + 437 = 20437.
                            final Random numberGen = new Random(System.currentTimeMillis());

                            final int modulus = 10000;
                            final int randomPrepend = (numberGen.nextInt(2)+1)*modulus;
                            final int randomNumber = numberGen.nextInt(modulus);
                            final int randomInt = randomPrepend+randomNumber;


                            showChangePinDialog(randomInt);
                        }
                        // The dialog opened above has its own database handle, so closing this
                        // cursor and handle does not end the PIN change.
                        content2.close();
                        sql.close();

                    } else {
                        // Setup or update mode encrypts question one's text into EF and answer one
                        // into GH. The update has no where clause, so it applies to every row.
                        SQLiteDatabase s = VaultFileHelper.openDatabase();
                        ContentValues v1 = new ContentValues();
                        try {
                            v1.put("EF", CipherUtil.encrypt(cryptoHelper
                                            .storeDecodedToken(getApplicationContext(), cryptoHelper.buildEncodedToken(getApplicationContext())),
                                    questionOne));
                            v1.put("GH", CipherUtil.encrypt(cryptoHelper
                                            .storeDecodedToken(getApplicationContext(), cryptoHelper.buildEncodedToken(getApplicationContext())),
                                    answerone));
                        } catch (GeneralSecurityException e) {
                            e.printStackTrace();
                        }

                        s.update(VaultFileHelper.getTrashTable(), v1, null, null);

                        s.close();
                        v1.clear();

                        // Turning status on shows the clear menu item and the update labels on the
                        // next visit.
                        SharedPreferences.Editor editor = securityPrefs.edit();
                        editor.putBoolean("status", true);
                        editor.commit();

                        ToastHelper z = new ToastHelper();
                        z.show("" + getString(R.string.sec_saved), getApplicationContext());

                        // finish() closes this screen, and onBackPressed then launches LockScreen
                        // as a new task.
                        finish();
                        onBackPressed();
                    }
                }

            }
        });

    }

}
