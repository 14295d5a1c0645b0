/*
 * Lets the user turn a secondary fake PIN on or off, and set or change it. The on/off state is
 * kept under the "on" key of the FAKEPINGALLERY preferences, and the encrypted PIN is kept in the
 * VaultFileHelper.trashTableName table. Turning the switch on requires the "verified" flag in the
 * mail preferences; without it the switch is reverted and a dialog offers to send the user to
 * sign-in or account details. When the table has no row yet, showPinDialog collects a PIN, checks
 * its length and its overlap with other stored passwords, and inserts it; changepassword runs
 * similar checks and overwrites the stored value. Every stored value passes through CipherUtil
 * with a key built by TokenHelper.
 */
package fv.foldervault.pro.app.features;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import crypto.CipherUtil;
import app.vaultio.VaultFileHelper;
import toast.ToastHelper;
import app.vault.util.TokenHelper;

import fv.foldervault.pro.Purchase.Signin;
import fv.foldervault.pro.Purchase.account_detail;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.theming.Theme;

import java.security.GeneralSecurityException;
import java.util.ArrayList;

public class Fake_pin extends AppCompatActivity {
    RelativeLayout barLayout;
    Button fakeButton;
    /**
     * lockSwitch mirrors the "on" preference and drives the PIN setup flow; fakeDialerSwitch is
     * only set from the "fakedialer" preference when the screen opens.
     */
    SwitchCompat fakeDialerSwitch, lockSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fake_pin);
        VaultFileHelper.applyWindowTheme(this, getDelegate());

        lockSwitch = (SwitchCompat) findViewById(R.id.switch1);
        fakeDialerSwitch = (SwitchCompat) findViewById(R.id.fakedialerenable);
        fakeButton = (Button) findViewById(R.id.imageView9);
        barLayout = (RelativeLayout) findViewById(R.id.barlayout);

        barLayout.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        fakeButton.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        // Mode 0 is Context.MODE_PRIVATE; the same FAKEPINGALLERY file is rewritten by the
        // listeners and dialogs below, so the "on" key read here is the one they update.
        SharedPreferences prefs = getSharedPreferences("FAKEPINGALLERY", 0);
        Boolean fakeDialerOn = prefs.getBoolean("fakedialer", false);

        // The switches are set before their listeners are attached, so restoring the saved state
        // here does not run the verification or PIN logic.
        if (fakeDialerOn == true) {
            fakeDialerSwitch.setChecked(true);
        } else {
            fakeDialerSwitch.setChecked(false);
        }
        if (prefs.getBoolean("on", false) == false) {
            lockSwitch.setChecked(false);
        } else {
            lockSwitch.setChecked(true);
        }
        // The edit button is shown only while the fake PIN is on, matching what the switch
        // listener and the PIN dialog do when they change "on".
        if (prefs.getBoolean("on", false) == false) {
            fakeButton.setVisibility(View.GONE);
        } else {
            fakeButton.setVisibility(View.VISIBLE);
        }

        fakeDialerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Enabling or disabling is blocked until the account is verified; the check runs
                // for both directions of the toggle.
                final SharedPreferences mailPrefs = getSharedPreferences(getString(R.string.mail_pref), 0);
                Boolean verified = mailPrefs.getBoolean("verified", false);
                if (verified == false) {
                    // The listener is detached while the switch is unchecked so this handler is
                    // not re-entered for the reverted state, then reattached so later taps are
                    // handled again.
                    lockSwitch.setOnCheckedChangeListener(null);
                    lockSwitch.setChecked(false);
                    lockSwitch.setOnCheckedChangeListener(this);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(Fake_pin.this);
                    builder.setMessage(getString(R.string.vhint));
                    builder.setTitle(getString(R.string.vinfo));
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(R.string.verify_button), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // An empty "flow1" value in flowconfig routes to Signin; any other
                            // value routes to account_detail.
                            SharedPreferences flowPrefs = getSharedPreferences("flowconfig", 0);
                            String flow = flowPrefs.getString("flow1", "");
                            if (flow.equals("")) {
                                startActivity(new Intent(getApplicationContext(), Signin.class));
                            } else {
                                startActivity(new Intent(getApplicationContext(), account_detail.class));
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    if (isChecked) {
                        // The handle is closed on both branches below before any dialog or
                        // preference work, so showPinDialog opens its own connection.
                        SQLiteDatabase database = VaultFileHelper.openDatabaseOrRestart(Fake_pin.this, getApplicationContext());
                        try {
                            // Creating the table on demand keeps the count query below from
                            // failing on first use; an error here is ignored because the table may
                            // already exist.
                            database.execSQL("CREATE TABLE IF NOT EXISTS " + VaultFileHelper.trashTableName + " ( AA TEXT)");
                        } catch (Exception e) {

                        }
                        Cursor readOnlyTrashCursor = database.rawQuery("select * from " + VaultFileHelper.trashTableName, null);
                        // No stored row means no fake PIN has been chosen yet, so the dialog is
                        // shown and "on" is written only after it succeeds; the switch stays
                        // checked meanwhile.
                        if (readOnlyTrashCursor.getCount() == 0) {
                            readOnlyTrashCursor.close();
                            database.close();
                            showPinDialog();
                        } else {
                            readOnlyTrashCursor.close();
                            database.close();
                            SharedPreferences prefs = getSharedPreferences("FAKEPINGALLERY", 0);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("on", true);
                            editor.commit();
                            lockSwitch.setChecked(true);
                            fakeButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Turning off only clears the flag and hides the button; the stored PIN
                        // row is left in place, so re-enabling later takes the branch above.
                        SharedPreferences prefs = getSharedPreferences("FAKEPINGALLERY", 0);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("on", false);
                        editor.commit();
                        lockSwitch.setChecked(false);
                        fakeButton.setVisibility(View.GONE);
                    }
                }
            }
        });

    }


    /**
     * Shows a non-cancelable dialog with a PIN field and a confirmation field; on success it
     * stores the encrypted PIN, seeds a 'My Files' row if needed, sets "on" and shows the edit
     * button.
     */
    public void showPinDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.fakepin_alert, null);
        final EditText pinField = (EditText) dialogLayout.findViewById(R.id.txtrename);
        final EditText confirmField = (EditText) dialogLayout.findViewById(R.id.txtrename1);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setView(dialogLayout);
        TextView title = new TextView(this);
        title.setTextSize(20);
        title.setText(getString(R.string.fakepin));
        title.setPadding(40, 20, 40, 20);
        title.setBackgroundColor(Theme.getActionBarColor(this));
        title.setTextColor(ContextCompat.getColor(getApplicationContext(), (R.color.whitecolor)));
        builder.setCustomTitle(title);
        // Null listeners here, with real ones attached after show(), keep the dialog open when
        // validation fails; a builder listener would dismiss it on every click.
        builder.setNegativeButton("" + getString(R.string.cancel), null);
        builder.setPositiveButton("" + getString(R.string.ok), null);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        // Opens the soft keyboard as soon as the dialog appears so the PIN can be typed
        // immediately.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // getButton only returns the buttons after show(), so the listeners below must be attached
        // after this call.
        dialog.show();

        (dialog.getButton(AlertDialog.BUTTON_NEGATIVE)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking fires the lockSwitch listener, which writes "on" = false and hides
                // the edit button before the dialog closes.
                lockSwitch.setChecked(false);
                dialog.dismiss();
            }
        });

        (dialog.getButton(AlertDialog.BUTTON_POSITIVE)).setOnClickListener(new View.OnClickListener() {
            // Read when the listener is created, before anything is typed; onClick replaces it
            // with the encrypted PIN when CipherUtil.encrypt succeeds.
            String encryptedpin = pinField.getText().toString();

            @SuppressLint("LongLogTag")
            @Override
            public void onClick(View v) {
                // An empty PIN is reported on the confirmation field, while length and overlap
                // errors further down are reported on the PIN field.
                if (pinField.getText().toString().equals("")) {
                    confirmField.setError("" + getString(R.string.fake_empty));
                } else if (pinField.getText().toString().equals(confirmField.getText().toString())) {
                    try {
                        TokenHelper tokenHelper = new TokenHelper();
                        // The key comes from TokenHelper: buildEncodedToken output is passed to
                        // storeDecodedToken, and the result is used as the CipherUtil key, the
                        // same way as every decrypt in this class.
                        encryptedpin = CipherUtil.encrypt(tokenHelper.storeDecodedToken(getApplicationContext(), tokenHelper.buildEncodedToken(getApplicationContext())), pinField.getText().toString());
                    } catch (GeneralSecurityException e) {
                    }
                    SQLiteDatabase database = VaultFileHelper.openDatabaseOrRestart(Fake_pin.this, getApplicationContext());
                    // Column 1 of each trash row is decrypted in turn, so decryptvalue ends up
                    // holding the value from the last row; rows that fail to decrypt leave the
                    // earlier value in place.
                    Cursor getfakepinclm = database.rawQuery("select * from trash", null);
                    String decryptvalue = null;
                    while (getfakepinclm.moveToNext()) {
                        String pinStr = getfakepinclm.getString(1);
                        try {
                            TokenHelper tokenHelper = new TokenHelper();
                            decryptvalue = CipherUtil.decrypt(tokenHelper.storeDecodedToken(getApplicationContext(), tokenHelper.buildEncodedToken(getApplicationContext())), pinStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    getfakepinclm.close();
                    try {
                        database.execSQL("CREATE TABLE IF NOT EXISTS " + VaultFileHelper.trashTableName + " ( AA TEXT)");
                    } catch (Exception e) {

                    }
                    Cursor selectQuery = database.rawQuery("select * from " + VaultFileHelper.trashTableName, null);
                    // Only an empty table accepts a new PIN; otherwise the else branch just closes
                    // the database and the dialog stays on screen.
                    if (selectQuery.getCount() == 0) {
                        TokenHelper tokenHelper = new TokenHelper();
                        // Collects the decrypted passwords from four tables (column 4 of
                        // foldersinfo and foldersinfo1, column 1 of trash, column 0 of trash1) so
                        // the new PIN can be compared against them.
                        final ArrayList<String> pinArray = new ArrayList<String>();
                        Cursor fol1cursor = database.rawQuery("select * from foldersinfo", null);
                        while (fol1cursor.moveToNext()) {
                            String passwords = fol1cursor.getString(4);
                            // Null, empty and the literal "empty" mark rows with no password and
                            // are skipped rather than decrypted.
                            if (passwords == null || passwords.equals("") || passwords.equals("empty")) {
                            } else {
                                try {
                                    pinArray.add(CipherUtil.decrypt(tokenHelper.storeDecodedToken(getApplicationContext(), tokenHelper.buildEncodedToken(getApplicationContext())), passwords));
                                } catch (GeneralSecurityException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        fol1cursor.close();

                        Cursor fol1cursor1 = database.rawQuery("select * from foldersinfo1", null);
                        while (fol1cursor1.moveToNext()) {
                            String passwords = fol1cursor1.getString(4);
                            if (passwords == null || passwords.equals("") || passwords.equals("empty")) {
                            } else {
                                try {
                                    pinArray.add(CipherUtil.decrypt(tokenHelper.storeDecodedToken(getApplicationContext(), tokenHelper.buildEncodedToken(getApplicationContext())), passwords));
                                } catch (GeneralSecurityException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        fol1cursor1.close();

                        Cursor getmainpindata = database.rawQuery("select * from trash", null);
                        while (getmainpindata.moveToNext()) {
                            String passwords = getmainpindata.getString(1);
                            if (passwords == null || passwords.equals("") || passwords.equals("empty")) {
                            } else {
                                try {
                                    pinArray.add(CipherUtil.decrypt(tokenHelper.storeDecodedToken(getApplicationContext(), tokenHelper.buildEncodedToken(getApplicationContext())), passwords));
                                } catch (GeneralSecurityException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        getmainpindata.close();
                        Cursor getmainpindata1 = database.rawQuery("select * from trash1", null);
                        while (getmainpindata1.moveToNext()) {
                            String passwords = getmainpindata1.getString(0);
                            if (passwords == null || passwords.equals("") || passwords.equals("empty")) {
                            } else {
                                try {
                                    pinArray.add(CipherUtil.decrypt(tokenHelper.storeDecodedToken(getApplicationContext(), tokenHelper.buildEncodedToken(getApplicationContext())), passwords));
                                } catch (GeneralSecurityException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        getmainpindata1.close();

                        // Checks run in order: length 4 to 8, then overlap with decryptvalue. For
                        // a value "25801234", "123" fails on length, "123456789" fails on length
                        // (9 > 8), "2580" is contained in the value, and "7777" reaches the loop
                        // below.
                        if (pinField.getText().toString().length() < 4) {
                            pinField.setError(getString(R.string.pwd_error_atleast4char));
                            database.close();
                        } else if (pinField.getText().toString().length() > 8) {
                            pinField.setError("" + getString(R.string.pas_txt_er));
                            database.close();
                        } else if (pinField.getText().toString().contains(decryptvalue)) {
                            pinField.setError(getString(R.string.choose_different_pin));
                            database.close();
                        } else if (decryptvalue.contains(pinField.getText().toString())) {
                            pinField.setError(getString(R.string.choose_different_pin));
                            database.close();
                        } else if (pinField.getText().toString().equals(decryptvalue)) {
                            pinField.setError(getString(R.string.choose_different_pin));
                            database.close();
                        } else {
                            // Counts the trailing stored passwords that neither contain nor are contained in the new PIN
                            int distinctCount = 0;
                            // With stored passwords ["1111", "4321"] and PIN "5678", neither
                            // overlaps and the count goes 1, 2; with PIN "43210", "4321" is
                            // contained in it, so the count resets to 0 and ends at 0.
                            for (int i = 0; i < pinArray.size(); i++) {
                                if (pinArray.get(i).contains(pinField.getText().toString()) || pinField.getText().toString().contains(pinArray.get(i))) {
                                    distinctCount = 0;
                                } else {
                                    distinctCount = distinctCount + 1;
                                }
                            }
                            // Any overlap resets the count, and each later entry adds at most one,
                            // so the count reaches pinArray.size() only when no entry overlaps; an
                            // empty list gives 0 == 0 and is accepted.
                            if (distinctCount == pinArray.size()) {
                                // The encrypted PIN is bound as a parameter, so its characters are
                                // never parsed as SQL.
                                database.execSQL("INSERT INTO " + VaultFileHelper.trashTableName + " VALUES(?)", new Object[]{encryptedpin});
                                ToastHelper toast = new ToastHelper();
                                toast.show(getString(R.string.fakepin_created), Fake_pin.this);
                                // A 'My Files' folder row is added to foldersinfo1 only when the
                                // table from getFakePingTable has none; an insert error is
                                // ignored.
                                Cursor selectQuery0 = database.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername='My Files'  ", null);
                                {
                                    if (selectQuery0.getCount() == 0) {
                                        try {
                                            database.execSQL("INSERT INTO foldersinfo1 VALUES('My Files','111111', 'empty','empty','empty',"
                                                    + "'0','none','0','empty','1',"
                                                    + "'0','MAIN', '0')");
                                        } catch (Exception e) {
                                        }

                                    }
                                }
                                selectQuery0.close();
                                database.close();
                                dialog.dismiss();
                                database.close();
                                dialog.dismiss();
                                // "on" is written only after the insert, so the switch state and
                                // the stored PIN are set together.
                                SharedPreferences prefs = getSharedPreferences("FAKEPINGALLERY", 0);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("on", true);
                                editor.commit();
                                fakeButton.setVisibility(View.VISIBLE);
                            } else {
                                pinField.setError(""+getString(R.string.choose_diff_password));
                                database.close();
                            }
                        }
                        selectQuery.close();
                    } else {
                        database.close();
                    }
                } else {
                    // Mismatched entries leave the dialog open, with the error on the confirmation
                    // field.
                    confirmField.setError(getString(R.string.pin_does_not_match));
                }
            }
        });
    }

    /**
     * Bound as an onClick handler from the layout; finish() marks the activity to close and
     * onBackPressed runs the normal back handling.
     */
    public void backtosettings(View view) {
        finish();
        onBackPressed();
    }

    /**
     * Shows a dialog to replace the stored fake PIN and overwrites it only when the new PIN passes
     * the checks. The comparison list is built from the four tables once, when the dialog opens.
     */
    public void changepassword(View view) {
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.fakepin_alert, null);
        final EditText pinField = (EditText) dialogLayout.findViewById(R.id.txtrename);
        pinField.setHint("" + getString(R.string.enter_fake_pin));
        final EditText confirmField = (EditText) dialogLayout.findViewById(R.id.txtrename1);
        confirmField.setHint("" + getString(R.string.reenter_fake_pin));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setView(dialogLayout);
        TextView title = new TextView(this);
        title.setTextSize(20);
        title.setText(getString(R.string.changefakepin));
        title.setPadding(40, 20, 40, 20);
        title.setBackgroundColor(Theme.getActionBarColor(this));
        title.setTextColor(ContextCompat.getColor(getApplicationContext(), (R.color.whitecolor)));
        builder.setCustomTitle(title);
        builder.setNegativeButton("" + getString(R.string.cancel), null);
        builder.setPositiveButton("" + getString(R.string.ok), null);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setCancelable(false);
        dialog.show();
        // This connection stays open for the life of the dialog: the cancel button closes it, a
        // successful change closes it, and failed validation keeps it open for another attempt.
        final SQLiteDatabase database = VaultFileHelper.openDatabaseOrRestart(this, getApplicationContext());
        TokenHelper tokenHelper = new TokenHelper();
        // Built once before any input, so every OK click in this dialog compares against the same
        // snapshot of stored passwords.
        final ArrayList<String> pinArray = new ArrayList<String>();
        Cursor fol1cursor = database.rawQuery("select * from foldersinfo", null);
        while (fol1cursor.moveToNext()) {
            String passwords = fol1cursor.getString(4);
            if (passwords == null || passwords.equals("") || passwords.equals("empty")) {
            } else {
                try {
                    passwords = CipherUtil.decrypt(tokenHelper.storeDecodedToken(getApplicationContext(), tokenHelper.buildEncodedToken(getApplicationContext())), passwords);
                    pinArray.add(passwords);
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        fol1cursor.close();
        Cursor fol1cursor1 = database.rawQuery("select * from foldersinfo1", null);
        while (fol1cursor1.moveToNext()) {
            String passwords = fol1cursor1.getString(4);
            if (passwords == null || passwords.equals("") || passwords.equals("empty")) {
            } else {
                try {
                    passwords = CipherUtil.decrypt(tokenHelper.storeDecodedToken(getApplicationContext(), tokenHelper.buildEncodedToken(getApplicationContext())), passwords);
                    pinArray.add(passwords);
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        fol1cursor1.close();
        Cursor getmainpindata = database.rawQuery("select * from trash", null);
        while (getmainpindata.moveToNext()) {
            String passwords = getmainpindata.getString(1);
            if (passwords == null || passwords.equals("") || passwords.equals("empty")) {
            } else {
                try {
                    passwords = CipherUtil.decrypt(tokenHelper.storeDecodedToken(getApplicationContext(), tokenHelper.buildEncodedToken(getApplicationContext())), passwords);
                    pinArray.add(passwords);
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        getmainpindata.close();
        Cursor getmainpindata1 = database.rawQuery("select * from trash1", null);
        while (getmainpindata1.moveToNext()) {
            String passwords = getmainpindata1.getString(0);
            if (passwords == null || passwords.equals("") || passwords.equals("empty")) {
            } else {
                try {
                    passwords = CipherUtil.decrypt(tokenHelper.storeDecodedToken(getApplicationContext(), tokenHelper.buildEncodedToken(getApplicationContext())), passwords);
                    pinArray.add(passwords);
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        getmainpindata1.close();

        (dialog.getButton(AlertDialog.BUTTON_NEGATIVE)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss call is wrapped in a try so that a failing dismiss cannot raise an
                // exception from the click handler after the database is closed.
                database.close();
                try {
                    dialog.dismiss();
                } catch (Exception e) {

                }
            }
        });

        (dialog.getButton(AlertDialog.BUTTON_POSITIVE)).setOnClickListener(new View.OnClickListener() {
            // Read when the listener is created, before anything is typed; onClick replaces it
            // with the encrypted PIN when encryption succeeds.
            String encryptedpin = pinField.getText().toString();

            @Override
            public void onClick(View v) {
                try {
                    if (pinField.getText().toString().equals("")) {
                        confirmField.requestFocus();
                        confirmField.setError("" + getString(R.string.fake_empty));
                    } else if (pinField.getText().toString().equals(confirmField.getText().toString())) {
                        try {
                            TokenHelper tokenHelper = new TokenHelper();
                            encryptedpin = CipherUtil.encrypt(tokenHelper.storeDecodedToken(getApplicationContext(), tokenHelper.buildEncodedToken(getApplicationContext())), pinField.getText().toString());
                        } catch (GeneralSecurityException e) {
                        }
                        // As in showPinDialog, decryptvalue ends up with the decrypted column 1 of
                        // the last trash row.
                        Cursor getfakepinclm = database.rawQuery("select * from trash", null);
                        String decryptvalue = null;
                        while (getfakepinclm.moveToNext()) {
                            String pinStr = getfakepinclm.getString(1);
                            try {
                                TokenHelper tokenHelper = new TokenHelper();
                                decryptvalue = CipherUtil.decrypt(tokenHelper.storeDecodedToken(getApplicationContext(), tokenHelper.buildEncodedToken(getApplicationContext())), pinStr);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        getfakepinclm.close();
                        // Same order as in showPinDialog: length 4 to 8, then the PIN must not
                        // contain decryptvalue or equal it; requestFocus moves the cursor to the
                        // field that shows the error.
                        if (pinField.getText().toString().length() < 4) {
                            pinField.requestFocus();
                            pinField.setError(getString(R.string.pwd_error_atleast4char));
                        } else if (pinField.getText().toString().length() > 8) {
                            pinField.requestFocus();
                            pinField.setError(getString(R.string.pas_txt_er));
                        } else if (pinField.getText().toString().contains(decryptvalue)) {
                            pinField.requestFocus();
                            pinField.setError(getString(R.string.choose_different_pin));
                        } else if (pinField.getText().toString().equals(decryptvalue)) {
                            pinField.requestFocus();
                            pinField.setError(getString(R.string.choose_different_pin));
                        } else {
                            // Counts the trailing stored passwords that neither contain nor are contained in the new PIN
                            int distinctCount = 0;
                            // The count ends equal to pinArray.size() only when no stored password
                            // contains the PIN or is contained in it, since any overlap resets it
                            // to 0.
                            for (int i = 0; i < pinArray.size(); i++) {
                                if (pinArray.get(i).contains(pinField.getText().toString()) || pinField.getText().toString().contains(pinArray.get(i))) {
                                    distinctCount = 0;
                                } else {
                                    distinctCount = distinctCount + 1;
                                }
                            }
                            if (distinctCount == pinArray.size()) {
                                // Passing null as the where clause updates the tableColumnName
                                // column in every row of the table, replacing the stored encrypted
                                // PIN.
                                ContentValues cv = new ContentValues();
                                cv.put(VaultFileHelper.tableColumnName, encryptedpin);
                                database.update(VaultFileHelper.trashTableName, cv, null, null);
                                cv.clear();
                                ToastHelper toast = new ToastHelper();
                                toast.show(getString(R.string.fake_pin_change), Fake_pin.this);
                                database.close();
                                dialog.dismiss();
                            } else {
                                pinField.setError(getString(R.string.choose_different_pin));
                            }
                        }
                    } else {
                        confirmField.requestFocus();
                        confirmField.setError(getString(R.string.pin_does_not_match));
                    }
                } catch (Exception e) {
                    ToastHelper toast = new ToastHelper();
                    toast.show("" + getString(R.string.try_after), getApplicationContext());
                }


            }
        });
    }


}
