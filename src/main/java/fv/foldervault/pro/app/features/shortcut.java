/*
 * Lists folder rows marked as direct shortcuts and lets the user clear that mark on several at
 * once, next to a switch that flips the "open" flag in the OPEN-ONE preferences. onCreate sets
 * language, theme and status-bar colour, inflates the shortcut layout, and wires the button and
 * the switch. The button runs an AsyncTask: onPreExecute opens the database and a progress dialog,
 * doInBackground scans foldersinfo and foldersinfo1 for rows whose column 12 equals 1, and
 * onPostExecute offers them in a multi-choice dialog. Remove writes direct = 0 back to both
 * tables, and every exit from the dialog closes the database.
 */
package fv.foldervault.pro.app.features;

import app.gallery.StatusBarTinter;
import app.gallery.DeviceVersion;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.theming.Theme;

import java.util.ArrayList;

import toast.ToastHelper;

public class shortcut extends AppCompatActivity {

    /**
     * Public with a View parameter so a layout click attribute can call it; it falls back to the
     * normal back behaviour.
     */
    public void backtosettings(View v) {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ConfigureApp();
        String deviceLanguage = ConfigureApp.language;
        // Runs before setTheme and setContentView so whatever it loads is in place before views
        // are created.
        VaultFileHelper.readLoadPref(getApplicationContext(), deviceLanguage);

        setTheme(R.style.Theme_Document);

        // With system bar backgrounds the window paints the status bar directly; otherwise, on
        // devices supporting translucent bars, the translucent theme is used and StatusBarTinter
        // supplies the colour.
        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            setTheme(R.style.Theme_Document_Translucent);
        }

        // One theme colour is applied to the status bar, the header layout and the button.
        int color = Theme.getActionBarColor(shortcut.this);
        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            getWindow().setStatusBarColor(color);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            StatusBarTinter tintManager = new StatusBarTinter(shortcut.this);

            tintManager.setTintColor(color);
            tintManager.setTintEnabled(true);
        }

        DeviceVersion.applyStyle(getDelegate());
        setContentView(R.layout.shortcut);
        RelativeLayout background = (RelativeLayout) findViewById(R.id.ht);
        background.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        final SwitchCompat openOneSwitch = (SwitchCompat) findViewById(R.id.openoneswitch);
        SharedPreferences sharedPreferences = getSharedPreferences(
                "OPEN-ONE", Context.MODE_PRIVATE);

        // Mirrors the saved flag; the switch is off when the key has never been written.
        if (sharedPreferences.getBoolean("open", false)) {
            openOneSwitch.setChecked(true);
        } else {
            openOneSwitch.setChecked(false);
        }
        final Button viewshortcut = (Button) findViewById(R.id.viewshortcutfolders);
        viewshortcut.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        viewshortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // onPreExecute runs first on the UI thread, so mydatabase is already open when
                // doInBackground queries it.
                new AsyncTask<Void, Void, Void>() {

                    SQLiteDatabase mydatabase = null;
                    // Names from column 0 of qualifying rows in both tables; a folder listed in
                    // both appears twice.
                    ArrayList<String> hold = new ArrayList<>();
                    ProgressDialog progressDialog;

                    @Override
                    protected Void doInBackground(Void... voids) {
                        String deleteQuery = "select * from foldersinfo";
                        Cursor cursor1 = mydatabase.rawQuery(deleteQuery, null);
                        while (cursor1.moveToNext()) {
                            String fileName = cursor1.getString(4);
                            int directShortcut = cursor1.getInt(12);
                            // Only rows whose fifth column holds a real value and whose column 12
                            // equals 1 are listed; a named row with column 12 = 0 is skipped.
                            if (fileName != null && !fileName.equals("") && !fileName.equals("empty") && directShortcut == 1) {
                                try {
                                    String thumbnailData = cursor1.getString(0);
                                    hold.add(thumbnailData);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        cursor1.close();

                        String deleteQuery1 = "select * from foldersinfo1";
                        Cursor cursor11 = mydatabase.rawQuery(deleteQuery1, null);

                        while (cursor11.moveToNext()) {
                            String fileName = cursor11.getString(4);
                            int directShortcut = cursor11.getInt(12);
                            // Same filter for the second table, so shortcuts from either table
                            // show up in a single list.
                            if (fileName != null && !fileName.equals("") && !fileName.equals("empty") && directShortcut == 1) {
                                try {
                                    String thumbnailData = cursor11.getString(0);
                                    hold.add(thumbnailData);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        cursor11.close();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // Back on the UI thread, the loading dialog is dismissed before the choice
                        // dialog is built.
                        progressDialog.dismiss();
                        final CharSequence[] items = new CharSequence[hold.size()];
                        final ArrayList selectedItems = new ArrayList();
                        // Every item starts unchecked, and selectedItems holds the names ticked so
                        // far.
                        boolean[] checks = new boolean[hold.size()];
                        for (int i = 0; i < hold.size(); i++) {
                            items[i] = hold.get(i);
                            checks[i] = false;
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                shortcut.this);
                        builder.setTitle("Shortcut Folder list");
                        builder.setMultiChoiceItems(items, checks,
                                new DialogInterface.OnMultiChoiceClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which, boolean isChecked) {
                                        if (isChecked) {

                                            selectedItems.add(hold.get(which));

                                        } else {
                                            // Unticking removes one equal name, so a name ticked
                                            // twice from duplicate entries needs two unticks to
                                            // leave the list.
                                            selectedItems.remove(hold.get(which));
                                        }

                                    }
                                }).setPositiveButton("Remove", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                // Only the direct column is reset, in both tables, for rows whose
                                // folder-name column matches; other columns are untouched.
                                for (int o = 0; o < selectedItems.size(); o++) {
                                    ContentValues cv = new ContentValues();
                                    Integer number = 0;
                                    cv.put("direct", number);
                                    mydatabase.update("foldersinfo", cv, VaultFileHelper.columnFolderName + " = ?", new String[]{selectedItems.get(o).toString()});
                                    cv.put("direct", number);
                                    mydatabase.update("foldersinfo1", cv, VaultFileHelper.columnFolderName + " = ?", new String[]{selectedItems.get(o).toString()});
                                }

                                new ToastHelper().show("Success", getApplicationContext());
                                // Closed after the loop finishes; this task does not reopen the
                                // handle.
                                mydatabase.close();
                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                mydatabase.close();
                                new ToastHelper().show("Cancelled", getApplicationContext());
                            }
                        });
                        // The cancel listener is attached only when the dialog is shown, since the
                        // else branch closes the handle itself.
                        Dialog dialog = builder.create();
                        if (hold.size() > 0) {
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface d) {
                                    mydatabase.close();
                                }
                            });
                            dialog.show();
                        } else {
                            // With no shortcut rows the dialog is never shown and the handle is
                            // closed here.
                            mydatabase.close();
                            new ToastHelper().show("No folder added!", getApplicationContext());
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Opened on the UI thread; the dialog's button and cancel callbacks are
                        // responsible for closing it.
                        mydatabase = VaultFileHelper.openDatabase();
                        progressDialog = new ProgressDialog(shortcut.this);
                        progressDialog.setMessage(getString(R.string.loading));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }
                }.execute();

            }
        });
        openOneSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences(
                        "OPEN-ONE", Context.MODE_PRIVATE);

                // Each click reads the stored flag, writes its opposite with a synchronous commit,
                // and sets the switch to match.
                if (!sharedPreferences.getBoolean("open", false)) {
                    sharedPreferences.edit().putBoolean("open", true).commit();
                    openOneSwitch.setChecked(true);
                } else {
                    sharedPreferences.edit().putBoolean("open", false).commit();
                    openOneSwitch.setChecked(false);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
