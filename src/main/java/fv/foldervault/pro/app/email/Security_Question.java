/*
 * Lets the user save a security question and answer, recover the PIN by answering that question,
 * set a new PIN after a correct answer, or clear the saved answers. The launching intent's
 * "answerquestion" extra picks the mode: "yes" means recovery, where the stored questions are
 * shown locked and the typed answer is checked, and anything else means setup or update, which
 * encrypts and saves the chosen question and answer. The boolean "status" in the security
 * preferences records whether answers are saved, and it drives the title, the button text and the
 * menu. Every stored value goes through CipherUtil with an argument built by TokenHelper, and it
 * is written to the table named by VaultFileHelper.getTrashTable(). A successful PIN change writes
 * the new PIN to that table and to the PIN preferences, then schedules LockScreen and ends the
 * process.
 */
package fv.foldervault.pro.app.email;

import app.gallery.DeviceVersion;
import app.vault.util.TokenHelper;
import app.vaultio.VaultFileHelper;

import android.app.AlarmManager;
import android.app.PendingIntent;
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
import android.view.Menu;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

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

/**
 * The screen works in two modes, and every lifecycle and menu method reads
 * getStringExtra("answerquestion") and calls equals on it directly, so each launch must carry that
 * extra or those calls throw a NullPointerException.
 */
public class Security_Question extends AppCompatActivity {
    /**
     * Created in onCreate. It supplies the first argument to each CipherUtil call in onCreate and
     * the done handler, so values written here can be read back with the same call chain.
     */
    private TokenHelper cryptoHelper;
    Spinner spinner_one, spinner_two, spinner_three;
    EditText edit_question_one, edit_question_two, edit_question_three;
    Toolbar toolbar;
    Button doneButton;
    /**
     * Opened in onCreate from the security_pref file. Its "status" flag is true once answers have
     * been saved, so clearSecurityAnswers can only run after onCreate has set it.
     */
    SharedPreferences preferences;
    private String defaultText = "";

    /**
     * Clears all six columns, EF through OP, to empty strings, then sets "status" to false so the
     * title, button and menu go back to first-time setup.
     */
    public void clearSecurityAnswers() {
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        ContentValues values = new ContentValues();
        try {
            values.put("EF", "");
            values.put("GH", "");
            values.put("IJ", "");
            values.put("KL", "");
            values.put("MN", "");
            values.put("OP", "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A null where clause updates every row of the table, not just the first one.
        db.update(VaultFileHelper.getTrashTable(), values, null, null);
        db.close();
        // commit writes the flag synchronously. The caller finishes the activity right after this,
        // so the flag is already on disk when LockScreen starts.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("status", false);
        editor.commit();
        new ToastHelper().show("" + getString(R.string.sec_rem), this);
    }

    /**
     * Shows a dialog for entering a new PIN twice. It loads the decrypted passwords from four
     * tables so it can reject overlaps, and on success it stores the new PIN and restarts at
     * LockScreen. The database opened here stays open while the dialog is up. It is closed on a
     * successful change or on Cancel, but not when validation fails, so the user can retry.
     */
    public void showChangePinDialog(int pin) {
        final SQLiteDatabase db = VaultFileHelper.openDatabase();
        final View dialoglayout = getLayoutInflater().inflate(R.layout.change_pin, null);
        final EditText editcurrent = dialoglayout
                .findViewById(R.id.password);
        // The shared change_pin layout also has a current-password field. It is hidden because the
        // user has just proved who they are by answering the security question.
        editcurrent.setVisibility(View.GONE);
        final EditText editnewpassword = dialoglayout
                .findViewById(R.id.updatepassword);
        final EditText editConfirm = dialoglayout
                .findViewById(R.id.confirmupdatepassword);
        CheckBox checkBox = dialoglayout.findViewById(R.id.checked);
        // Checked shows both PIN fields in plain text and unchecked masks them again. The two
        // fields always switch together.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    editnewpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    editConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    editnewpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    editConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

        // Posting delays the focus and soft-keyboard request until the view is attached and laid
        // out. A direct call before the dialog shows would have no window to focus.
        editcurrent.post(new Runnable() {
            @Override
            public void run() {
                editnewpassword.requestFocus();
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(editnewpassword, InputMethodManager.SHOW_IMPLICIT);
            }
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final TextView tView = new TextView(this);
        builder.setView(dialoglayout);
        tView.setTextSize(20);
        tView.setText(getString(R.string.change_pin));
        tView.setPadding(40, 20, 40, 20);
        tView.setBackgroundColor(Theme.getActionBarColor(this));
        tView.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.whitecolor));
        builder.setCustomTitle(tView);
        // Both buttons get null listeners here. The real listeners are set through getButton after
        // show(), which keeps the dialog open when validation fails instead of letting the default
        // handler dismiss it.
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.change), null);
        final AlertDialog alert = builder.create();
        alert.show();
        alert.setCancelable(false);
        final TokenHelper ftcrypt = new TokenHelper();
        // Collects every existing password in plain text. The Change handler then rejects a new
        // PIN that overlaps any of them.
        final ArrayList<String> listitems = new ArrayList<String>();
        // Each source table keeps its password in a different column: index 4 in foldersinfo and
        // foldersinfo1, 1 in trash, and 0 in trash1. Rows that are null, empty or hold the literal
        // "empty" are skipped. Rows that fail to decrypt are left out of the list and only logged.
        Cursor cur = db.rawQuery("select * from foldersinfo", null);
        String pwd = "";
        while (cur.moveToNext()) {
            pwd = cur.getString(4);
            if (pwd != null && !pwd.equals("") && !pwd.equals("empty")) {
                try {
                    listitems.add(CipherUtil.decrypt(ftcrypt.storeDecodedToken(this,
                            ftcrypt.buildEncodedToken(this)), pwd));
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        cur.close();
        cur = db.rawQuery("select * from foldersinfo1", null);

        while (cur.moveToNext()) {
            pwd = cur.getString(4);

            if (pwd != null && !(pwd.equals("")) && !pwd.equals("empty")) {
                try {
                    listitems.add(CipherUtil.decrypt(ftcrypt.storeDecodedToken(this,
                            ftcrypt.buildEncodedToken(this)), pwd));
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        cur.close();
        cur = db.rawQuery("select * from trash", null);
        while (cur.moveToNext()) {
            pwd = cur.getString(1);
            if (pwd != null && !(pwd.equals("")) && !pwd.equals("empty")) {
                try {
                    listitems.add(CipherUtil.decrypt(ftcrypt.storeDecodedToken(this,
                            ftcrypt.buildEncodedToken(this)), pwd));
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        cur.close();
        cur = db.rawQuery("select * from trash1", null);
        while (cur.moveToNext()) {
            pwd = cur.getString(0);
            if (pwd != null && !(pwd.equals("")) && !pwd.equals("empty")) {
                try {
                    listitems.add(CipherUtil.decrypt(ftcrypt.storeDecodedToken(this,
                            ftcrypt.buildEncodedToken(this)), pwd));
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        cur.close();
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        final String oldpwd;
        // Reads column 1 of the first row only and keeps the string exactly as stored. That value
        // is used in the where clause of the later update, so it has to match the column's
        // contents byte for byte.
        cur = db.rawQuery("select * from " + VaultFileHelper.getTrashTable(), null);
        String reset = "";
        if (cur.moveToNext()) {
            reset = cur.getString(1);
            try {
                CipherUtil.decrypt(ftcrypt.storeDecodedToken(this,
                        ftcrypt.buildEncodedToken(this)), reset);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
        }
        oldpwd = reset;
        cur.close();
        int color = Theme.getActionBarColor(this);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
        // Runs these checks in order and stops at the first one that fails: new PIN empty, confirm
        // empty, the two differ, length outside 4 to 7, or overlap with a stored password. Each
        // failure sets an error on the field concerned and leaves the dialog open.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getSharedPreferences(getString(R.string.pin_preference), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                if (editnewpassword.getText().toString().equals("")) {
                    editnewpassword.requestFocus();
                    editnewpassword.setError(getString(R.string.new_password_empty));
                } else if (editConfirm.getText().toString().equals("")) {
                    editConfirm.requestFocus();
                    editConfirm.setError(getString(R.string.pwd_reenter_your_pin));
                } else if (!(editnewpassword.getText().toString().equals(editConfirm
                        .getText().toString()))) {

                    editConfirm.requestFocus();
                    editConfirm
                            .setError(getString(R.string.confirm_not_match));
                } else if (editnewpassword.getText().toString()
                        .equals(editConfirm.getText().toString())) {

                    // Only lengths 4, 5, 6 and 7 pass, because the bounds are exclusive. For
                    // example, "123" and "12345678" both get pin_error.
                    if (editnewpassword.getText().toString().length() > 3 && editnewpassword.getText().toString().length() < 8) {
                        // checking for already used password
                        int count = 0;
                        // A match in either direction resets count to 0, and a non-match adds 1.
                        // So count equals the list size only if no item overlaps the new PIN. For
                        // example, with ["1234","9999"] and the new PIN "123": "1234" contains
                        // "123", so count becomes 0, then "9999" raises it to 1, and 1 ≠ 2 means
                        // the PIN is rejected. An empty list gives 0 == 0 and is accepted.
                        for (int i = 0; i < listitems.size(); i++) {
                            if (listitems.get(i).contains(
                                    editnewpassword.getText().toString())
                                    || editnewpassword.getText().toString()
                                    .contains(listitems.get(i))) {

                                count = 0;
                            } else {
                                count++;
                            }
                        }
                        // The dismiss is wrapped so that a failure while closing the dialog cannot
                        // stop the save below.
                        if (count == listitems.size()) {
                            try {
                                alert.dismiss();
                            } catch (Exception e) {
                            }

                            // If encryption throws, cv is left without "AB" and the update has
                            // nothing to write.
                            ContentValues cv = new ContentValues();
                            try {
                                cv.put("AB", CipherUtil.encrypt(ftcrypt.storeDecodedToken(getApplicationContext(),
                                        ftcrypt.buildEncodedToken(getApplicationContext())),
                                        editnewpassword.getText().toString()));
                            } catch (GeneralSecurityException e) {
                                e.printStackTrace();
                            }
                            // Only rows whose AB still equals the value read when the dialog
                            // opened are rewritten with the new encrypted PIN.
                            db.update(VaultFileHelper.getTrashTable(), cv, "AB = ?", new String[]{oldpwd});
                            db.close();
                            try {
                                // The same encrypted PIN is also saved under "pin" in the
                                // pin_preference file. This keeps the preference in step with the
                                // table.
                                editor.putString("pin", CipherUtil.encrypt(ftcrypt.storeDecodedToken(getApplicationContext(),
                                        ftcrypt.buildEncodedToken(getApplicationContext())),
                                        editnewpassword.getText().toString()));
                            } catch (GeneralSecurityException e) {
                                e.printStackTrace();
                            }
                            editor.commit();
                            new ToastHelper().show(getString(R.string.pin_changed), getApplicationContext());
                            // restart the app at the lock screen shortly after exiting
                            Intent mStartActivity = new Intent(getApplicationContext(), LockScreen.class);
                            // FLAG_CANCEL_CURRENT replaces any pending intent already registered
                            // with request code 123, so only one restart is queued.
                            PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 123, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                            AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                            // RTC uses wall-clock time and does not wake the device. The alarm
                            // fires about 100 ms after now and brings up LockScreen in a new
                            // process.
                            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                            // Ends the process right away. All in-memory state is dropped, and the
                            // app comes back only through the alarm set above.
                            System.exit(0);
                        } else {
                            editnewpassword.setError("" + getString(R.string.choose_different_pin));
                        }
                    } else {
                        editnewpassword.setError(getString(R.string.pin_error));
                    }
                }
            }
        });
        final AlertDialog finalalert = alert;
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
        // Cancel closes the database because the dialog owns it. The dismiss is wrapped, so a
        // failure there still reaches db.close().
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            finalalert.dismiss();
                        } catch (Exception e) {
                        }
                        db.close();
                    }
                });
    }

    /**
     * The MenuItem parameter is not read. This asks for confirmation before clearing the saved
     * answers. The Delete and Cancel listeners are set after show() so that they replace the
     * builder's default dismiss handlers.
     */
    public void clearsecurity(MenuItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final TextView tView = new TextView(getApplicationContext());
        tView.setTextSize(20);
        tView.setText(getString(R.string.clear_security));
        tView.setPadding(40, 20, 40, 20);
        tView.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        tView.setTextColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        builder.setCustomTitle(tView);
        builder.setPositiveButton(R.string.action_delete,
                null);
        builder.setNegativeButton(android.R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        // The dialog can only be closed with one of its two buttons. Back and touches outside it
        // are ignored.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(
                getString(R.string.security_content));
        dialog.show();

        Button deleteButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        deleteButton.setTextColor(Theme.getActionBarColor(getApplicationContext()));
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The answers are cleared before this screen finishes, so LockScreen starts with
                // "status" already false.
                clearSecurityAnswers();
                finish();
                // setFlags replaces the CLEAR_TOP added just before it, and the final addFlags
                // adds CLEAR_TOP back. The result is SINGLE_TOP, NEW_TASK, CLEAR_TASK, NO_HISTORY
                // and CLEAR_TOP, which starts LockScreen in a fresh task with the old stack
                // cleared.
                startActivity(new Intent(getApplicationContext(), LockScreen.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }

        });
        Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelButton.setTextColor(Theme.getActionBarColor(getApplicationContext()));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The language preference is loaded before setContentView, so the strings inflated and
        // fetched below use the chosen locale.
        ConfigureApp pref = new ConfigureApp();
        String doclang = pref.language;
        VaultFileHelper.readLoadPref(getApplicationContext(), doclang);

        setTheme(R.style.Theme_Document);
        // Devices that can draw system bar backgrounds get that window flag. Older devices that
        // support translucent bars switch to the translucent theme instead, and devices with
        // neither keep the base theme.
        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            setTheme(R.style.Theme_Document_Translucent);
        }
        VaultFileHelper.applyWindowTheme(this, getDelegate());
        setContentView(R.layout.forgot_security);
        cryptoHelper = new TokenHelper();
        preferences = getSharedPreferences(getString(R.string.security_pref), Context.MODE_PRIVATE);
        // The three question lists each hold four fixed entries. In recovery mode each spinner is
        // matched to its stored question with indexOf, so stored question text must equal one of
        // these strings in the current locale.
        List<String> questions_one = new ArrayList<>();
        questions_one.add(getString(R.string.question_one));
        questions_one.add(getString(R.string.question_two));
        questions_one.add(getString(R.string.question_three));
        questions_one.add(getString(R.string.question_seven));

        List<String> questions_two = new ArrayList<>();
        questions_two.add(getString(R.string.question_four));
        questions_two.add(getString(R.string.question_five));
        questions_two.add(getString(R.string.question_six));
        questions_two.add(getString(R.string.question_eight));

        List<String> questions_three = new ArrayList<>();
        questions_three.add(getString(R.string.question_nine));
        questions_three.add(getString(R.string.question_ten));
        questions_three.add(getString(R.string.question_eleven));
        questions_three.add(getString(R.string.question_twelve));

        spinner_one = (Spinner) findViewById(R.id.spinner_one);
        spinner_two = (Spinner) findViewById(R.id.spinner_two);
        spinner_three = (Spinner) findViewById(R.id.spinner_three);

        edit_question_one = (EditText) findViewById(R.id.edit_question_one);
        edit_question_two = (EditText) findViewById(R.id.edit_question_two);
        edit_question_three = (EditText) findViewById(R.id.edit_question_three);

        // In setup mode this warns when answer one is non-empty and equal to answer two or answer
        // three. It only sets an error on the field, so saving is not blocked.
        edit_question_one.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (((edit_question_one.getText().toString().equals(edit_question_two.getText().toString())) || (edit_question_one.getText().toString().equals(edit_question_three.getText().toString()))) && (!edit_question_one.getText().toString().equals(""))) {
                    if (!getIntent().getStringExtra("answerquestion").equals("yes")) {
                        edit_question_one.setError(getString(R.string.choose_different));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        doneButton = findViewById(R.id.button_done);

        Button donebutton = findViewById(R.id.button_done);
        donebutton.setBackgroundColor(Theme.getActionBarColor(this));

        toolbar = (Toolbar) findViewById(R.id.toolbar1);
        toolbar.setBackgroundColor(Theme.getActionBarColor(this));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A true "status" means answers already exist, so the screen is shown as an update. The
        // recovery check below runs after this one and overrides both the title and the button
        // text.
        if (preferences.getBoolean("status", false)) {
            setTitle(getString(R.string.security_question_update));
            donebutton.setText(R.string.update);

        } else {
            setTitle(getString(R.string.security_question));
        }
        if (getIntent().getStringExtra("answerquestion").equals("yes")) {
            donebutton.setText(R.string.receive_pin);
            setTitle(getString(R.string.pin_recover_title));
        }

        ArrayAdapter<String> adapter_one = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, questions_one);
        ArrayAdapter<String> adapter_two = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, questions_two);
        ArrayAdapter<String> adapter_three = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, questions_three);

        adapter_one.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter_two.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter_three.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_one.setAdapter(adapter_one);
        spinner_two.setAdapter(adapter_two);
        spinner_three.setAdapter(adapter_three);
        // Recovery mode hides the setup prompt and fills each spinner with its stored question.
        // The spinners are then disabled, so the user can only answer the questions chosen
        // earlier.
        if (getIntent().getStringExtra("answerquestion").equals("yes")) {
            TextView write = (TextView) findViewById(R.id.textView4);
            write.setVisibility(View.GONE);
            findViewById(R.id.emptyview).setVisibility(View.GONE);
            SQLiteDatabase db = VaultFileHelper.openDatabase();
            Cursor cur = db.rawQuery("select * from " + VaultFileHelper.getTrashTable(), null);
            // Columns 3, 5 and 7 hold the encrypted questions for spinners one, two and three. If
            // the table has more than one row, each row overwrites the selection and the last row
            // wins. If a decrypt fails, the spinners for that row stay enabled.
            while (cur.moveToNext()) {
                try {
                    spinner_one.setSelection(questions_one.indexOf(CipherUtil.decrypt(cryptoHelper.storeDecodedToken(getApplicationContext(),
                            cryptoHelper.buildEncodedToken(getApplicationContext())), cur.getString(3))));
                    spinner_two.setSelection(questions_two.indexOf(CipherUtil.decrypt(cryptoHelper.storeDecodedToken(getApplicationContext(),
                            cryptoHelper.buildEncodedToken(getApplicationContext())), cur.getString(5))));
                    spinner_three.setSelection(questions_three.indexOf(CipherUtil.decrypt(cryptoHelper.storeDecodedToken(getApplicationContext(),
                            cryptoHelper.buildEncodedToken(getApplicationContext())), cur.getString(7))));
                    spinner_one.setEnabled(false);
                    spinner_two.setEnabled(false);
                    spinner_three.setEnabled(false);
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }

            }
            cur.close();
            db.close();
        }
        // First checks that answer one is not blank after trimming. Recovery mode then compares
        // the answer with the stored one, and setup mode saves it.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edit_question_one.getText().toString().trim().isEmpty()) {
                    new ToastHelper().show(getString(R.string.type_answer_one), getApplicationContext());
                } else {
                    SQLiteDatabase db = VaultFileHelper.openDatabase();
                    String questionone = spinner_one.getSelectedItem().toString();
                    String question = edit_question_one.getText().toString();
                    // The database opened above is closed in both branches, after the cursor in
                    // recovery mode and after the update in setup mode.
                    if (getIntent().getStringExtra("answerquestion").equals("yes")) {
                        Cursor cur = db.rawQuery("select * from " + VaultFileHelper.getTrashTable() + " ", null);
                        boolean matched = false;
                        // The answer is checked against the GH column of every row, and one match
                        // is enough. The comparison is exact and case-sensitive and uses the
                        // untrimmed text, so "Blue " does not match "Blue". Empty or undecryptable
                        // values never match.
                        while (cur.moveToNext()) {
                            String stored = cur.getString(cur.getColumnIndex("GH"));
                            if (stored != null && !stored.isEmpty()) {
                                try {
                                    String answer = CipherUtil.decrypt(cryptoHelper.storeDecodedToken(getApplicationContext(),
                                            cryptoHelper.buildEncodedToken(getApplicationContext())), stored);
                                    if (answer != null && answer.equals(question)) {
                                        matched = true;
                                    }
                                } catch (GeneralSecurityException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        if (!matched) {
                            new ToastHelper().show(getString(R.string.wrong_answer), Security_Question.this);

                        } else {
                            // Builds a five-digit number from 10000 to 29999. nextInt(2)+1 gives 1
                            // or 2, which is multiplied by 10000, and then 0 to 9999 is added. For
                            // example, 1 and 4321 give 14321. The cursor and database are closed
                            // only after this call, while the dialog opens its own connection.
                            Random rand = new Random(System.currentTimeMillis());
                            int random = rand.nextInt(2)+1;
                            random = random * 10000;
                            random += rand.nextInt(10000);
                            showChangePinDialog(random);

                        }
                        cur.close();
                        db.close();
                    } else {
                        // Setup stores only the first spinner's question in EF and the first
                        // answer in GH, each one encrypted. If encryption fails, that key is
                        // missing from cv and its column is left as it was.
                        ContentValues cv = new ContentValues();
                        try {
                            cv.put("EF", CipherUtil.encrypt(cryptoHelper.storeDecodedToken(getApplicationContext(),
                                    cryptoHelper.buildEncodedToken(getApplicationContext())), questionone));
                            cv.put("GH", CipherUtil.encrypt(cryptoHelper.storeDecodedToken(getApplicationContext(),
                                    cryptoHelper.buildEncodedToken(getApplicationContext())), question));
                        } catch (GeneralSecurityException e) {
                            e.printStackTrace();
                        }
                        // With no where clause the update hits every row, matching the way
                        // clearSecurityAnswers wipes the same columns.
                        db.update(VaultFileHelper.getTrashTable(), cv, null, null);
                        db.close();
                        // "status" is set only after the table write, so the title, button and
                        // menu switch to update mode from the next launch on.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("status", true);
                        editor.commit();
                        new ToastHelper().show("" + getString(R.string.sec_saved), Security_Question.this);
                        finish();
                        onBackPressed();
                    }
                }
            }
        });
    }

    /**
     * Item 0 is shown only outside recovery mode and only when "status" is true. So it appears
     * only when saved answers exist and the user is not recovering the PIN.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.security_menu, menu);
        if (getIntent().getStringExtra("answerquestion").equals("yes")) {
            menu.getItem(0).setVisible(false);
        } else {
            if (!preferences.getBoolean("status", false)) {
                menu.getItem(0).setVisible(false);
            }
        }
        return true;
    }

    /**
     * Only the toolbar's Up arrow, android.R.id.home, is handled here. It acts like Back and
     * reports the event as consumed. Every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;

    }
}
