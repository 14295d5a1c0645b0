/*
 * Onboarding screen that decides, from stored preferences, storage permissions and whether an old
 * vault database exists, where the user goes next: storage choice, password creation, the lock
 * screen or a restore-or-new-install dialog. A click on startnow begins the flow and leads into
 * checkStoragePermissionAndProceed, pickInternalFolder or checkExistingData. Permission and picker
 * results return through onRequestPermissionsResult and onActivityResult, which repeat the same
 * routing. All routing reads the preference handles that onCreate loads, so none of it may run
 * before onCreate. The "isit" key in APPFIRST set to "over" means first run is done, and
 * "privacystatus" set to "finished" in MyPREFERENCES means the intro step is done.
 */
package fv.foldervault.pro;

import app.gallery.DeviceVersion;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.vault.util.TokenHelper;
import app.vaultio.VaultFileHelper;

import fv.foldervault.pro.app.email.CreatePassword;
import fv.foldervault.pro.app.features.choose_storage;
import fv.foldervault.pro.app.theming.Theme;

import java.io.File;
import java.security.GeneralSecurityException;

import vault.StorageModeCheck;

import toast.ToastHelper;

import crypto.CipherUtil;

import androidx.core.app.ActivityCompat;

public class showTips extends AppCompatActivity {
    /**
     * Preference handles assigned in onCreate and read by every routing method; markFirstRunDone
     * also reassigns appFirstPrefs after writing to it.
     */
    public SharedPreferences appFirstPrefs;
    public SharedPreferences mailPrefs;
    public SharedPreferences mainPrefs;
    public SharedPreferences pinPrefs;
    public SharedPreferences startPrefs;

    /**
     * True only for the root of primary shared storage chosen in the folder picker. For example,
     * tree id "primary:" passes, while "primary:DCIM" fails the root test because it does not end
     * with a colon.
     */
    private static boolean isPrimaryStorageTree(Uri uri) {
        return isStorageTreeRoot(uri) && isPrimaryExternalStorageUri(uri);
    }

    /**
     * Compares the URI authority with the system external-storage documents provider, so trees
     * from any other provider return false.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * This is a substring test on the tree id, so any id that contains "primary" anywhere
     * satisfies this half.
     */
    public static boolean isPrimaryExternalStorageUri(Uri uri) {
        return isExternalStorageDocument(uri) && DocumentsContract.getTreeDocumentId(uri).contains("primary");
    }

    private static boolean isStorageTreeRoot(Uri uri) {
        return DocumentsContract.getTreeDocumentId(uri).endsWith(":");
    }

    /**
     * On API 30 and above, access is requested through the hint dialog, which opens system
     * settings and reports back under request code 2296. Below 30, a runtime request is made under
     * code 101.
     */
    private void requestAllFilesAccess() {
        if (Build.VERSION.SDK_INT >= 30) {
            showAllFilesAccessHint();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.MANAGE_EXTERNAL_STORAGE"}, 101);
        }
    }

    /**
     * Central permission gate. On API 30 and above it requires all-files access, and on lower
     * versions it requires both the read and write runtime grants before moving on to the folder
     * check.
     */
    public void checkStoragePermissionAndProceed() {
        if (Build.VERSION.SDK_INT >= 30) {
            if (hasAllFilesAccess()) {
                if (Build.VERSION.SDK_INT >= 30) {
                    // Order matters: an existing database wins and may lead to the restore dialog.
                    // Next, a first-run flag other than "over" sends the user to storage choice,
                    // then an empty pin sends them to password creation, and otherwise the lock
                    // screen opens.
                    File databaseFile = new File(VaultFileHelper.databasePath);
                    if (databaseFile.exists()) {
                        checkTrashAndProceed(databaseFile);
                    } else if (!appFirstPrefs.getString("isit", "").equals("over")) {
                        Intent i = new Intent(getApplicationContext(), choose_storage.class);
                        startActivity(i);
                        finish();
                    } else if (pinPrefs.getString("pin", "").equals("")) {
                        Intent i1 = new Intent(getApplicationContext(), CreatePassword.class);
                        startActivity(i1);
                        overridePendingTransition(0, 0);
                        finish();
                    } else {
                        // The lock screen opens after a 100 ms delay; openLockScreen itself also
                        // posts to the UI thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showTips.this.openLockScreen();
                            }
                        }, 100);
                    }
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 100);
                }
            } else {
                requestAllFilesAccess();
            }
        } else {
            // 0 is the granted value; if either permission is missing, both are requested under
            // code 100, which onRequestPermissionsResult handles.
            int readCheck = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
            int writeCheck = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            if (!(readCheck == 0 && writeCheck == 0)) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 100);
            } else {
                ensureInternalTreeSelected();
            }
        }
    }

    /**
     * Runs the routing only once the intro step is marked finished; otherwise it falls back to
     * checkExistingData. Here "isit" is compared with "no", so an unset flag ("") skips storage
     * choice. For example, with isit "" and pin "", the user goes to CreatePassword.
     */
    public void proceedAfterPrivacyCheck() {
        if (mainPrefs.getString("privacystatus", "").equals("finished")) {
            if (appFirstPrefs.getString("isit", "").equals("no")) {
                Intent i = new Intent(getApplicationContext(), choose_storage.class);
                startActivity(i);
                finish();
            } else if (pinPrefs.getString("pin", "").equals("")) {
                Intent i1 = new Intent(getApplicationContext(), CreatePassword.class);
                startActivity(i1);
                overridePendingTransition(0, 0);
                finish();
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTips.this.openLockScreen();
                    }
                }, 100);
            }
        } else {
            checkExistingData();
        }
    }

    /**
     * Environment.isExternalStorageManager exists only from API 30; every caller in this class
     * checks SDK_INT >= 30 first.
     */
    public boolean hasAllFilesAccess() {
        return Environment.isExternalStorageManager();
    }

    /**
     * Looks up a table named trash in sqlite_master. If it exists and holds at least one row, the
     * restore dialog is shown; otherwise openNextScreen runs. The connection is closed on return,
     * so the dialog's handlers open their own.
     */
    public void checkTrashAndProceed(File databaseFile) {
        SQLiteDatabase sqLiteDatabase = VaultFileHelper.openDatabase();
        Cursor trash_table_info = sqLiteDatabase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'trash'", null);
        if (trash_table_info != null) {
            if (trash_table_info.getCount() > 0) {
                trash_table_info.close();
                // The rows themselves are not read; only the count decides between the dialog and
                // the next screen.
                Cursor cursor_t = sqLiteDatabase.rawQuery("select * from trash", null);
                if (cursor_t.getCount() > 0) {
                    showDatabaseFoundDialog(databaseFile);
                } else {
                    openNextScreen();
                }
                cursor_t.close();
            } else {
                openNextScreen();
            }
            trash_table_info.close();
        }
        sqLiteDatabase.close();
    }

    /**
     * Without storage permission, this hands off to the permission gate, which re-enters routing
     * itself. With permission, the presence of the database file chooses between the trash check
     * and openNextScreen.
     */
    public void checkExistingData() {
        if (!new StorageModeCheck().hasStoragePermission()) {
            checkStoragePermissionAndProceed();
            return;
        }
        File databaseFile = new File(VaultFileHelper.databasePath);
        if (databaseFile.exists()) {
            checkTrashAndProceed(databaseFile);
        } else {
            openNextScreen();
        }
    }

    /**
     * Writes "finished" to the same MyPREFERENCES file that mainPrefs reads, using commit so the
     * value is on disk before navigation. An empty "isit" leads to storage choice after 100 ms;
     * any other value, including "over", leads to CreatePassword.
     */
    public void openNextScreen() {
        SharedPreferences.Editor editor = getSharedPreferences("MyPREFERENCES", 0).edit();
        editor.putString("privacystatus", "finished");
        editor.commit();
        if (appFirstPrefs.getString("isit", "").equals("")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTips.this.startActivity(new Intent(showTips.this.getApplicationContext(), choose_storage.class));
                    showTips.this.finish();
                }
            }, 100);
            return;
        }
        startActivity(new Intent(getApplicationContext(), CreatePassword.class));
        finish();
    }

    /**
     * Non-cancelable dialog offering to restore the old vault or start fresh. The click listeners
     * are installed on the shown buttons instead of through the builder, which replaces the
     * automatic dismiss, so each handler closes the dialog itself.
     */
    public void showDatabaseFoundDialog(final File databaseFile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        TextView title = new TextView(this);
        title.setTextSize(20.0f);
        title.setText(R.string.db_found);
        title.setPadding(40, 20, 40, 20);
        title.setBackgroundColor(Theme.getActionBarColor(this));
        title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        builder.setCustomTitle(title);
        builder.setMessage(R.string.db_found_msg);
        builder.setIcon(R.drawable.alert_box_icon);
        builder.setNegativeButton(getString(R.string.Restore), null);
        builder.setPositiveButton(getString(R.string.new_install), null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        // -1 and -2 are the positive and negative button ids; getButton returns them only after
        // show(), which is why styling comes after it.
        int themeColor = Theme.getActionBarColor(getApplicationContext());
        alertDialog.getButton(-1).setTextColor(themeColor);
        alertDialog.getButton(-2).setTextColor(themeColor);
        // New-install button: marks the intro and first run as done, then deletes the old database
        // file so later routing no longer finds it, and goes to storage choice.
        alertDialog.getButton(-1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = showTips.this.getSharedPreferences("MyPREFERENCES", 0).edit();
                editor.putString("privacystatus", "finished");
                editor.commit();
                showTips.this.markFirstRunDone();
                databaseFile.delete();
                alertDialog.dismiss();
                showTips.this.startActivity(new Intent(showTips.this.getApplicationContext(), choose_storage.class));
                showTips.this.finish();
            }
        });
        alertDialog.getButton(-2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin;
                String email;
                // Restore button: the connection opened in checkTrashAndProceed was already
                // closed, so a new one is opened here.
                SQLiteDatabase sqLiteDatabase = VaultFileHelper.openDatabase();
                // When the stored user version differs from retryCount, the version is updated,
                // the tables are created, and a row holding retryCount and the current time in
                // milliseconds is written to the info table whose name ends in "1".
                int current_r_count = sqLiteDatabase.getVersion();
                if (VaultFileHelper.retryCount != current_r_count) {
                    sqLiteDatabase.setVersion(VaultFileHelper.retryCount);
                    VaultFileHelper.createTables();
                    sqLiteDatabase.execSQL("INSERT INTO " + VaultFileHelper.infoTableName + "1 VALUES('" + VaultFileHelper.retryCount + "','" + System.currentTimeMillis() + "' )");
                }
                SharedPreferences.Editor editor = showTips.this.getSharedPreferences("MyPREFERENCES", 0).edit();
                editor.putString("privacystatus", "finished");
                editor.commit();
                alertDialog.dismiss();
                // In each row, column 1 holds the encrypted pin and column 2 the encrypted mail.
                // Both are decrypted with the key built by TokenHelper and then re-encrypted into
                // preferences. With several rows, each pass overwrites the last, so the final
                // row's values remain.
                Cursor password_cursor = sqLiteDatabase.rawQuery("select * from " + VaultFileHelper.getTrashTable(), null);
                while (password_cursor.moveToNext()) {
                    String pname = password_cursor.getString(1);
                    String mail = password_cursor.getString(2);
                    try {
                        TokenHelper tokenHelper = new TokenHelper();
                        String decrypt_pin2 = CipherUtil.decrypt(tokenHelper.storeDecodedToken(showTips.this.getApplicationContext(), tokenHelper.buildEncodedToken(showTips.this.getApplicationContext())), pname);
                        String decrypt_mail = CipherUtil.decrypt(tokenHelper.storeDecodedToken(showTips.this.getApplicationContext(), tokenHelper.buildEncodedToken(showTips.this.getApplicationContext())), mail);
                        SharedPreferences.Editor EE = showTips.this.getApplicationContext().getSharedPreferences(showTips.this.getString(R.string.mail_pref), 0).edit();
                        // An empty decrypted mail is stored as a plain empty string; any other
                        // mail is stored encrypted.
                        if (decrypt_mail.equals("")) {
                            email = "";
                            EE.putString("mailid", "");
                        } else {
                            email = decrypt_mail;
                            EE.putString("mailid", CipherUtil.encrypt(tokenHelper.storeDecodedToken(showTips.this.getApplicationContext(), tokenHelper.buildEncodedToken(showTips.this.getApplicationContext())), email));
                        }
                        EE.commit();
                        SharedPreferences pin_pref = showTips.this.getSharedPreferences(showTips.this.getString(R.string.pin_preference), 0);
                        SharedPreferences.Editor pin_editor = pin_pref.edit();
                        pin = CipherUtil.encrypt(tokenHelper.storeDecodedToken(showTips.this.getApplicationContext(), tokenHelper.buildEncodedToken(showTips.this.getApplicationContext())), decrypt_pin2);
                        pin_editor.putString("pin", pin);
                        pin_editor.commit();
                        // "on" in FAKEPINGALLERY becomes true only if the trashTableName query
                        // returns rows; an empty result or any exception from the query stores
                        // false.
                        SharedPreferences.Editor e = showTips.this.getSharedPreferences("FAKEPINGALLERY", 0).edit();
                        try {
                            Cursor cp = sqLiteDatabase.rawQuery("select * from " + VaultFileHelper.trashTableName, null);
                            if (cp.getCount() == 0) {
                                e.putBoolean("on", false);
                                e.commit();
                            } else {
                                e.putBoolean("on", true);
                                e.commit();
                            }
                            cp.close();
                        } catch (Exception ecp) {
                            e.putBoolean("on", false);
                            e.commit();
                        }
                    } catch (GeneralSecurityException e2) {
                        e2.printStackTrace();
                        password_cursor.close();
                        sqLiteDatabase.close();
                        new ToastHelper().show("Restore failed", showTips.this);
                        return;
                    }
                }
                password_cursor.close();
                showTips.this.markFirstRunDone();
                // Counts image rows whose encryptname ends in "-1", both in the files table and in
                // the table with the same name plus "1".
                Cursor testc = sqLiteDatabase.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where mimetype like 'ima%' and encryptname like '%-1'", null);
                Cursor test1 = sqLiteDatabase.rawQuery("select * from " + VaultFileHelper.getFilesTable() + "1 where mimetype like 'ima%' and encryptname like '%-1' ", null);
                int vidcount = testc.getCount() + test1.getCount();
                testc.close();
                test1.close();
                // Needs more than 20000 bytes of usable space per counted row. For example, 50
                // rows require over 1,000,000 bytes in the app's files directory; otherwise a
                // toast is shown and the activity finishes.
                long available = showTips.this.getFilesDir().getUsableSpace();
                if (available > vidcount * 20000) {
                    // Starts the migration task in "res" mode; the database handle is closed on
                    // this thread right after the task is launched.
                    new VaultFileHelper.VaultMigrateTask(showTips.this, "res").execute(new Void[0]);
                } else {
                    new ToastHelper().show(showTips.this.getString(R.string.free_up), showTips.this);
                    showTips.this.finish();
                }
                sqLiteDatabase.close();
            }
        });
    }

    /**
     * Opens the folder picker if parsing the stored "internaltree" value yields null; otherwise
     * continues with the intro-status routing.
     */
    public void ensureInternalTreeSelected() {
        if (Uri.parse(getSharedPreferences("MyPREFERENCES", 0).getString("internaltree", "")) == null) {
            pickInternalFolder();
        } else {
            proceedAfterPrivacyCheck();
        }
    }

    /**
     * The chosen tree comes back to onActivityResult under request code 200.
     */
    public void pickInternalFolder() {
        startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 200);
    }

    /**
     * A stored lock value of 1 opens LockScreen with the "security" extra set to true. A value of
     * 0, an unset value (default 2) or any other value opens it without the extra. Any exception
     * is only printed, which leaves this screen showing.
     */
    public void openLockScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences sharedPreferences = showTips.this.getSharedPreferences("lock", 0);
                    if (sharedPreferences.getInt("lock", 2) == 0) {
                        showTips.this.finish();
                        showTips.this.startActivity(new Intent(showTips.this.getApplicationContext(), LockScreen.class));
                        showTips.this.overridePendingTransition(0, 0);
                    } else if (sharedPreferences.getInt("lock", 2) == 1) {
                        showTips.this.finish();
                        Intent i = new Intent(showTips.this.getApplicationContext(), LockScreen.class);
                        i.putExtra("security", true);
                        showTips.this.startActivity(i);
                        showTips.this.overridePendingTransition(0, 0);
                    } else {
                        showTips.this.finish();
                        showTips.this.startActivity(new Intent(showTips.this.getApplicationContext(), LockScreen.class));
                        showTips.this.overridePendingTransition(0, 0);
                    }
                } catch (Exception e7) {
                    e7.printStackTrace();
                }
            }
        });
    }

    /**
     * The dialog cannot be dismissed by tapping outside, so the user must press the button. It
     * first tries this package's own all-files settings page and falls back to the general
     * all-files settings page if that launch throws; both report back under request code 2296.
     */
    public void showAllFilesAccessHint() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Hint");
        builder.setMessage(getString(R.string.per_hint));
        builder.setPositiveButton(getString(R.string.got_it), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setData(Uri.parse("package:fv.foldervault.pro"));
                    showTips.this.startActivityForResult(intent, 2296);
                } catch (Exception e) {
                    Intent intent2 = new Intent();
                    intent2.setAction("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
                    showTips.this.startActivityForResult(intent2, 2296);
                }
            }
        });
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Sets "isit" to "over" and commits it synchronously; several routes check this value to skip
     * storage choice and go straight toward the lock screen.
     */
    public void markFirstRunDone() {
        this.appFirstPrefs = getSharedPreferences("APPFIRST", 0);
        SharedPreferences.Editor appFirstEditor = this.appFirstPrefs.edit();
        appFirstEditor.putString("isit", "over");
        appFirstEditor.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            // -1 is the OK result. Only a primary-storage root stores "legacy" as "true", which is
            // what startnow checks on API 29, and then re-runs the permission gate. Any other
            // folder gets a toast and the user stays here; a cancelled picker does nothing.
            if (resultCode == -1) {
                if (isPrimaryStorageTree(data.getData())) {
                    SharedPreferences.Editor initialEditor = getSharedPreferences("MyPREFERENCES", 0).edit();
                    initialEditor.putString("legacy", "true");
                    initialEditor.commit();
                    checkStoragePermissionAndProceed();
                    return;
                }
                new ToastHelper().show("Please select internal base folder", this);
            }
        } else if (requestCode == 3000) {
            // After request 3000 on API 30 and above, granted access opens the lock screen;
            // without it the user sees a toast and the activity finishes.
            if (Build.VERSION.SDK_INT >= 30) {
                if (hasAllFilesAccess()) {
                    openLockScreen();
                } else {
                    Toast.makeText(this, "Allow permission for storage access!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        } else if (requestCode == 2296 && Build.VERSION.SDK_INT >= 30) {
            // If first run is already done, the lock screen opens. Otherwise "isit" is known not
            // to be "over" here, so when no database exists the user always goes to storage
            // choice.
            if (hasAllFilesAccess()) {
                if (appFirstPrefs.getString("isit", "").equals("over")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showTips.this.openLockScreen();
                        }
                    }, 100);
                } else {
                    File databaseFile = new File(VaultFileHelper.databasePath);
                    if (databaseFile.exists()) {
                        checkTrashAndProceed(databaseFile);
                    } else if (!appFirstPrefs.getString("isit", "").equals("over")) {
                        Intent i = new Intent(getApplicationContext(), choose_storage.class);
                        startActivity(i);
                        finish();
                    } else if (pinPrefs.getString("pin", "").equals("")) {
                        Intent i1 = new Intent(getApplicationContext(), CreatePassword.class);
                        startActivity(i1);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                }
            } else {
                Toast.makeText(this, "Allow permission for storage access!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Back relaunches a fresh instance of this screen and finishes the current one instead of
     * leaving it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, showTips.class));
        finish();
    }

    /**
     * The theme calls must come before super.onCreate and setContentView to take effect, and the
     * preference handles must be loaded before any routing method runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Document);
        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            getWindow().addFlags(Integer.MIN_VALUE);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            setTheme(R.style.Theme_Document_Translucent);
        }
        VaultFileHelper.applyWindowTheme(this, getDelegate());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storege_view);
        this.mainPrefs = getSharedPreferences("MyPREFERENCES", 0);
        this.pinPrefs = getSharedPreferences(getString(R.string.pin_preference), 0);
        this.mailPrefs = getSharedPreferences(getString(R.string.mail_pref), 0);
        this.appFirstPrefs = getSharedPreferences("APPFIRST", 0);
        this.startPrefs = getSharedPreferences("STARTPREFERENCE", 0);
    }

    /**
     * Only request code 100 is handled here. Just the first grant result, which is for write
     * access, is checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            if (grantResults.length <= 0 || grantResults[0] != 0) {
                // On denial, a non-cancelable dialog appears: the positive button opens this app's
                // system settings page and the negative button only dismisses it, leaving the user
                // on this screen.
                AlertDialog.Builder Ad = new AlertDialog.Builder(this);
                Ad.setCancelable(false);
                TextView tvTitle = new TextView(this);
                tvTitle.setTextSize(20.0f);
                tvTitle.setText(getString(R.string.permission_required));
                tvTitle.setPadding(40, 20, 40, 20);
                tvTitle.setBackgroundColor(Theme.getActionBarColor(this));
                tvTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
                Ad.setCustomTitle(tvTitle);
                Ad.setMessage(R.string.check);
                Ad.setIcon(R.drawable.alert_box_icon);
                Ad.setNegativeButton(getString(R.string.ok), null);
                Ad.setPositiveButton(getString(R.string.fix), null);
                final AlertDialog alert = Ad.create();
                alert.setCancelable(false);
                alert.show();
                int themeColor = Theme.getActionBarColor(getApplicationContext());
                alert.getButton(-1).setTextColor(themeColor);
                alert.getButton(-2).setTextColor(themeColor);
                alert.getButton(-1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTips.this.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", showTips.this.getPackageName(), null)));
                        try {
                            alert.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });
                alert.getButton(-2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            alert.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                // On a grant, the routing matches the API 30 path of
                // checkStoragePermissionAndProceed, except that the lock screen opens without the
                // 100 ms delay.
                File databaseFile = new File(VaultFileHelper.databasePath);
                if (databaseFile.exists()) {
                    checkTrashAndProceed(databaseFile);
                } else if (!appFirstPrefs.getString("isit", "").equals("over")) {
                    Intent i = new Intent(getApplicationContext(), choose_storage.class);
                    startActivity(i);
                    finish();
                } else if (pinPrefs.getString("pin", "").equals("")) {
                    Intent i1 = new Intent(getApplicationContext(), CreatePassword.class);
                    startActivity(i1);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    openLockScreen();
                }
            }
        }
    }

    /**
     * Start button handler. On API 29, the "legacy" flag set after picking the primary root
     * chooses between the permission gate and the folder picker. On other versions, an earlier
     * start or a finished intro goes straight to the gate. An empty start value is first set to
     * "finished" and then goes to the gate; any other start value goes to checkExistingData.
     */
    public void startnow(View view) {
        if (Build.VERSION.SDK_INT == 29) {
            if (this.mainPrefs.getString("legacy", "").equals("true")) {
                checkStoragePermissionAndProceed();
            } else {
                pickInternalFolder();
            }
        } else if (this.startPrefs.getString("start", "").equals("finished") || this.mainPrefs.getString("privacystatus", "").equals("finished")) {
            checkStoragePermissionAndProceed();
        } else if (this.startPrefs.getString("start", "").equals("")) {
            this.startPrefs.edit().putString("start", "finished").commit();
            checkStoragePermissionAndProceed();
        } else {
            checkExistingData();
        }
    }
}
