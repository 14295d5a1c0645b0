/*
 * Shows the vault's folders as rows in a RecyclerView and handles the actions on each folder.
 * Per-folder data comes in as parallel lists indexed by adapter position; onBindViewHolder picks a
 * thumbnail, counts, size and date from them. A long press opens a menu of actions; a locked
 * folder in mobile mode must first pass showOpenFolderPinDialog. Each action opens a database
 * through VaultFileHelper.openDatabase, updates rows keyed by folder name, then restarts Gallery
 * with no transition so the list reloads. Locking, unlocking and PIN recovery share one key
 * expression from TokenHelper passed to CipherUtil. The constructor may also request an
 * interstitial ad, throttled by a timestamp in preferences, whose dismiss callback opens a folder.
 */
package app.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import app.adapters.ThumbnailAdapter;
import app.vault.util.NetworkChecker;
import app.vault.util.TokenHelper;
import app.vaultio.VaultFileHelper;
import crypto.CipherUtil;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import fileops.FileOps;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.common.MyTextView;
import fv.foldervault.pro.app.features.Inapppurchase;
import fv.foldervault.pro.app.features.shortcut;
import fv.foldervault.pro.app.gallery.Gallery;
import fv.foldervault.pro.app.gallery.SubGallery_new;
import fv.foldervault.pro.app.theming.Theme;
import mail.EmailSender;
import toast.ToastHelper;

import java.io.File;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * All the parallel lists are read at the same adapter position, and getItemCount uses only titles,
 * so each list must have at least as many entries as titles or binding will read past its end.
 */
public class FolderAdapter3 extends RecyclerView.Adapter<FolderViewHolder> {

    RecyclerView recyclerView;
    public Context context;
    ArrayList<String> titles;
    ArrayList<String> itemCounts;
    NetworkChecker networkChecker;
    SQLiteDatabase database;
    /**
     * Read by the interstitial dismiss callback to choose which title to open; the position
     * parameters of the methods below shadow it and never write to it.
     */
    int position;
    /**
     * Holds the view most recently inflated by onCreateViewHolder; each new holder overwrites it.
     */
    View itemView;
    /**
     * Index chosen in the move dialog; reset to 0 each time that dialog is built, so the first
     * folder is the target unless the user picks another.
     */
    private int selectedIndex;

    /**
     * Called from the ad-dismiss callback after the folder screen has been started; its body is
     * empty, so overriding it is the way to react to that moment.
     */
    public void onAdFinished(int position) {
    }

    /**
     * Stores the lists by reference, and the parameter order is the field mapping: ctyps becomes
     * itemCounts, grps groups, fids folderIds, fkeys keys, pos tags, mt mimeTypes, thumbfiles
     * files, tiles sizes, fileslocations dates and stitle subtitles. Field initializers declared
     * later in the class, including adListener, run before this body, so the list fields start
     * empty and are then replaced here.
     */
    public FolderAdapter3(RecyclerView recyclerView, Context context, ArrayList<String> titles, ArrayList<String> ctyps, ArrayList<String> grps,
                          ArrayList<String> fids, ArrayList<String> fkeys, ArrayList<String> pos, ArrayList<String> mt,
                          ArrayList<File> thumbfiles, ArrayList<String> tiles, ArrayList<String> fileslocations, ArrayList<String> stitle) {
        this.recyclerView = recyclerView;
        this.context = context;
        this.titles = titles;
        itemCounts = ctyps;
        groups = grps;
        folderIds = fids;
        keys = fkeys;
        tags = pos;
        mimeTypes = mt;
        files = thumbfiles;
        sizes = tiles;
        dates = fileslocations;
        subtitles = stitle;


        // The ad request is throttled by a timestamp in the "adstime" preferences; its default of
        // 0 means the first run always passes the time test.
        final SharedPreferences prefs1 = context.getSharedPreferences("adstime", Context.MODE_PRIVATE);
        long timeads = prefs1.getLong("adstime", 0);

        // Loads only when more than 1000 ms have passed since the stored time and mobile mode is
        // off. Example: stored 10,000 and now 10,500 gives 500, so no ad is requested and
        // interstitialAd stays null.
        if (System.currentTimeMillis() - timeads > 1000L && !VaultFileHelper.isMobileMode(context)) {
            // adListener is already set here because field initializers run before the constructor
            // body; loading is asynchronous, and its result arrives through that listener.
            interstitialAd = new InterstitialAd(context, VaultFileHelper.spareText12);
            // Load a new interstitial ad
            interstitialAd.loadAd(
                    interstitialAd.buildLoadAdConfig()
                            .withAdListener(adListener)
                            .build());


            // The timestamp is written as soon as the load is requested, not when an ad shows, and
            // commit writes it synchronously before the constructor returns.
            prefs1.edit().putLong("adstime", System.currentTimeMillis()).commit();
        }

    }

    /**
     * Only defers to RecyclerView's defaults, so items have no stable ids and every row has the
     * same view type.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    /**
     * Builds the long-press action menu for one folder. Entries are hidden or shown by item count,
     * lock state and the "lastmode" preference, and each handler dismisses this menu before
     * starting its own dialog or call. itemscount and position must describe the same row that
     * title names.
     */
    public void showLongPressMenu(final String title, final int itemscount, final int position) {
        final AlertDialog folderxpress = new AlertDialog.Builder(context).create();
        LayoutInflater injr = ((Activity) context).getLayoutInflater();
        View longview = injr.inflate(R.layout.gallery_longpress_alert, null);
        folderxpress.setView(longview);

        TextView txtTitle = new TextView(context);
        txtTitle.setPadding(40, 20, 40, 20);
        txtTitle.setText(title);
        txtTitle.setGravity(Gravity.CENTER_VERTICAL);
        txtTitle.setTextSize(20);
        txtTitle.setBackgroundColor(Theme.getActionBarColor(context));
        txtTitle.setTextColor(ContextCompat.getColor(context, R.color.whitecolor));
        folderxpress.setCustomTitle(txtTitle);


        final MyTextView delete = (MyTextView) longview.findViewById(R.id.delete);

        final MyTextView unhide = (MyTextView) longview.findViewById(R.id.unhide);
        final MyTextView export = (MyTextView) longview.findViewById(R.id.export);
        final MyTextView move = (MyTextView) longview.findViewById(R.id.move);
        final MyTextView setas = (MyTextView) longview.findViewById(R.id.setcover);
        final MyTextView rename = (MyTextView) longview.findViewById(R.id.rename);
        final MyTextView addshortcut = (MyTextView) longview.findViewById(R.id.pin);
        final MyTextView editshortcut = (MyTextView) longview.findViewById(R.id.editpin);
        final MyTextView originalexport = (MyTextView) longview.findViewById(R.id.originalexport);
        final MyTextView googlesync = (MyTextView) longview.findViewById(R.id.googlesync);

        // An empty folder has nothing to sync or pin; further entries for empty folders are hidden
        // near the end of this method.
        if (itemscount == 0) {
            googlesync.setVisibility(View.GONE);
            addshortcut.setVisibility(View.GONE);
        }

        // The "lastmode" value read here is checked twice: "dub" hides sync now, and any value
        // other than "original" later hides the add-PIN entry.
        final SharedPreferences prefcheck = context.getSharedPreferences("lastmode", Context.MODE_PRIVATE);
        final String choicel = prefcheck.getString("lastmode", "");
        if (choicel.equals("dub")) {
            googlesync.setVisibility(View.GONE);
        }

        // For these fixed titles the rename entry is disabled but stays visible.
        if (title.equals("By Share") || title.equals("From Whatsapp") || title.equals("From Whatsapp")) {
            rename.setEnabled(false);
        }
        // Delete is offered only while more than one folder is listed, so the only remaining
        // folder cannot be deleted from this menu.
        if (titles.size() > 1) {
            delete.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
        }

        googlesync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gallery.instance.syncFolder(title);
            }
        });

        // groups holds each row's lock status; a locked row gets only the edit-PIN entry, and only
        // in mobile mode.
        if (groups.get(position).equals(VaultFileHelper.getLockedValue())) {
            if (VaultFileHelper.isMobileMode(context)) {
                addshortcut.setVisibility(View.GONE);
                editshortcut.setVisibility(View.VISIBLE);
            } else {
                addshortcut.setVisibility(View.GONE);
                editshortcut.setVisibility(View.GONE);
            }

        } else {
            if (itemscount != 0) {
                addshortcut.setVisibility(View.VISIBLE);

            }
            editshortcut.setVisibility(View.GONE);
        }

        // This runs after the lock branch and overrides it: unless the mode is "original", adding
        // a PIN is hidden even for an unlocked, non-empty folder.
        if (!prefcheck.getString("lastmode", "").equals("original"))
            addshortcut.setVisibility(View.GONE);


        // The in-app preferences are read later by the add-PIN handler to decide between the PIN
        // dialog and the purchase screen.
        final SharedPreferences inapppclicks = context.getSharedPreferences(context.getString(R.string.inapp), Context.MODE_PRIVATE);

        // Deleting is refused for a locked folder with a toast; otherwise a confirmation dialog is
        // shown before anything is written.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderxpress.dismiss();
                if (!groups.get(position).equals(VaultFileHelper.getLockedValue())) {
                    AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
                    TextView txtTitle = new TextView(context);
                    txtTitle.setText(context.getString(R.string.delete_title));
                    txtTitle.setTextSize(20);
                    txtTitle.setPadding(40, 20, 40, 20);
                    txtTitle.setBackgroundColor(Theme.getActionBarColor(context));
                    txtTitle.setTextColor(ContextCompat.getColor(context, R.color.whitecolor));
                    alertbox.setCustomTitle(txtTitle);
                    alertbox.setMessage(context.getString(R.string.delete_multiple_msg));
                    alertbox.setNegativeButton(context.getString(R.string.cancel), null);
                    alertbox.setPositiveButton(context.getString(R.string.action_delete), null);
                    final AlertDialog s = alertbox.create();
                    s.show();

                    s.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    );


                    // Buttons exist only after show(), so the colour is set here; the
                    // OnShowListener below colours both buttons as well.
                    int toggid = Theme.getActionBarColor(context);
                    s.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(toggid);

                    // Replacing the positive listener after show() means the dialog is not
                    // dismissed automatically, which is why the handler dismisses it first.
                    s.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            s.dismiss();
                            try {
                                // Deletion is soft: files whose folder group equals the title get
                                // the recycle flag "1" and the current time in milliseconds as
                                // deleted date, and tempt receives how many rows changed.
                                SQLiteDatabase tempdatabase = VaultFileHelper.openDatabase();
                                String[] values = new String[1];
                                ContentValues contentValues = new ContentValues();
                                contentValues.put(VaultFileHelper.columnRecycle, "1");
                                contentValues.put(VaultFileHelper.columnDeletedDate, System.currentTimeMillis() + "");
                                values[0] = title;
                                int tempt = tempdatabase.update(VaultFileHelper.getFilesTable(), contentValues, VaultFileHelper.columnFolderGroup + " = ?", values);
                                contentValues.clear();

                                // The folder's own row is then flagged recycled and reset to a
                                // count of 0 with an empty thumbnail and options "1", so it no
                                // longer shows a cover.
                                contentValues.put(VaultFileHelper.columnRecycle, "1");
                                contentValues.put(VaultFileHelper.columnFileCount, "0");
                                contentValues.put(VaultFileHelper.columnThumbPath, "");
                                contentValues.put(VaultFileHelper.columnThumbType, "");
                                contentValues.put(VaultFileHelper.columnOptions, "1");
                                tempdatabase.update(VaultFileHelper.getFakePingTable(), contentValues, VaultFileHelper.columnFolderName + " = ?", new String[]{title});
                                contentValues.clear();
                                // The toast shows the number of files moved, for example "7 "
                                // followed by the hint text when seven rows were updated.
                                new ToastHelper().show(tempt + " " + context.getString(R.string.movehint), context);

                                // After closing the database Gallery is started again and this
                                // activity finished with no animation, so the list is rebuilt from
                                // the updated tables.
                                tempdatabase.close();
                                Intent rintent = new Intent(context, Gallery.class);
                                context.startActivity(rintent);
                                ((Activity) context).finish();
                                ((Activity) context).overridePendingTransition(0, 0);

                            } catch (Exception e) {
                                // Any failure in the updates or the restart ends here with a
                                // generic retry toast.
                                new ToastHelper().show("" + context.getString(R.string.sorry_try_again), context);

                            }
                        }


                    });

                    s.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            int toggid = Theme.getActionBarColor(context);
                            s.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(toggid);
                            s.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(toggid);
                        }
                    });


                } else {
                    new ToastHelper().show(context.getString(R.string.remove_folder_lock_first), context);
                }
            }
        });

        addshortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderxpress.dismiss();

                // The stored "ismobile" value is decoded and must equal "yes" for the PIN setup
                // dialog to open; any other value, including the empty default, opens the purchase
                // screen.
                if (DeviceVersion.decode(inapppclicks.getString("ismobile", "")).equals("yes")) {
                    showPinSetupDialog(title);
                } else {
                    context.startActivity(new Intent(context, Inapppurchase.class));
                }

            }
        });


        editshortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderxpress.dismiss();
                showUpdatePinDialog(title);
            }
        });

        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                folderxpress.dismiss();
                showRenameDialog(title);
            }
        });


        // Moves every non-recycled file of this folder into another folder chosen from a
        // single-choice list. The database opened here stays open while the dialog is up and is
        // closed by Cancel, OK, or the empty-list branch.
        move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderxpress.dismiss();
                final ArrayList<String> tempList = new ArrayList<String>();
                final SQLiteDatabase tempdatabase = VaultFileHelper.openDatabase();
                String[] values = new String[1];
                values[0] = title;
                // Column 0 of each non-recycled folder row other than this one becomes a choice;
                // the list order is the query's row order.
                Cursor tempt = tempdatabase.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername!= ? and recycle='0'", values);
                while (tempt.moveToNext()) {
                    tempList.add(tempt.getString(0));
                }

                tempt.close();
                final CharSequence[] sels = tempList.toArray(new CharSequence[0]);
                selectedIndex = 0;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.moveto));
                // The list starts with item 0 checked, matching the reset of selectedIndex above.
                builder.setSingleChoiceItems(sels, 0,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectedIndex = which;

                            }
                        });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        tempdatabase.close();
                    }
                });

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        // Column 2 and column 6 of this folder's row are carried to the target as
                        // its thumbnail path and type; when several rows match, the last one wins.
                        Cursor value = tempdatabase.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername=?", new String[]{title});
                        String tempthumbpath = "";
                        String tempthumbt = "";
                        while (value.moveToNext()) {
                            tempthumbpath = value.getString(2);
                            tempthumbt = value.getString(6);

                        }
                        value.close();

                        ContentValues contentValues = new ContentValues();
                        // Only non-recycled files are reassigned, so recycled files keep the old
                        // group name and can still be found by it.
                        contentValues.put(VaultFileHelper.columnFolderGroup, sels[selectedIndex].toString());
                        tempdatabase.update(VaultFileHelper.getFilesTable(), contentValues, VaultFileHelper.columnFolderGroup + " = ? and recycle='0' ", new String[]{title});
                        ContentValues dval = new ContentValues();
                        // The source row is emptied of count and thumbnail, the same reset used by
                        // delete.
                        dval.put(VaultFileHelper.columnFileCount, "0");
                        dval.put(VaultFileHelper.columnThumbPath, "");
                        dval.put(VaultFileHelper.columnThumbType, "");
                        dval.put(VaultFileHelper.columnOptions, "1");
                        tempdatabase.update(VaultFileHelper.getFakePingTable(), dval, VaultFileHelper.columnFolderName + " = ?", new String[]{title});
                        // The target's count is taken after the move, so it includes the moved
                        // files. Example: target with 3 files and source with 5 gives 8 rows and a
                        // stored count of "8".
                        Cursor value1 = tempdatabase.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where foldergroup= ? and recycle='0'   ", new String[]{sels[selectedIndex].toString()});

                        ContentValues values = new ContentValues();
                        values.put(VaultFileHelper.columnFileCount, "" + value1.getCount());
                        values.put(VaultFileHelper.columnThumbPath, tempthumbpath);
                        values.put(VaultFileHelper.columnThumbType, tempthumbt);
                        tempdatabase.update(VaultFileHelper.getFakePingTable(), values, VaultFileHelper.columnFolderName + " = ?", new String[]{sels[selectedIndex].toString()});

                        value1.close();


                        tempdatabase.close();
                        Intent rintent = new Intent(context, Gallery.class);
                        context.startActivity(rintent);
                        ((Activity) context).finish();
                        ((Activity) context).overridePendingTransition(0, 0);


                    }
                });

                Dialog dialog = builder.create();

                // With no other folder to move into, the database is closed and a hint to create a
                // folder is shown instead of the dialog.
                if (tempList.size() == 0) {
                    tempdatabase.close();
                    new ToastHelper().show(context.getString(R.string.cre_new_fol), context);
                } else {
                    dialog.show();
                }


            }
        });


        setas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderxpress.dismiss();
                showSetCoverDialog(context, title);
            }
        });


        originalexport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderxpress.dismiss();
                // The folder is stored on the shared Gallery instance first, because the export
                // call takes no argument naming it.
                Gallery.instance.selectedFolder = title;
                Gallery.instance.exportOriginal();
            }
        });


        export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderxpress.dismiss();
                Gallery.instance.selectedFolder = title;
                Gallery.instance.exportFolder();
            }
        });

        // Content actions make no sense for an empty folder, so they are hidden together here.
        if (itemscount == 0) {
            unhide.setVisibility(View.GONE);
            export.setVisibility(View.GONE);
            setas.setVisibility(View.GONE);
            move.setVisibility(View.GONE);
            originalexport.setVisibility(View.GONE);
        }


        // Shown only if not already on screen, so a repeated call does not show the same dialog
        // twice.
        if (!folderxpress.isShowing())
            folderxpress.show();


    }

    /**
     * Locks a folder with a PIN. It first gathers every decryptable stored secret into exi, then
     * on OK checks length, presence, hint and confirmation, rejects a PIN that overlaps any entry
     * of exi, and writes the encrypted PIN, hint, locked status and shortcut flag. The database
     * opened for the lookups is closed when the dialog is dismissed.
     */
    public void showPinSetupDialog(final String title) {
        View vewdialog = ((Activity) context).getLayoutInflater().inflate(R.layout.folder_pin, null);
        final EditText pin = (EditText) vewdialog.findViewById(R.id.password);
        final EditText repin = (EditText) vewdialog.findViewById(R.id.reenterpassword);
        final EditText hint = (EditText) vewdialog.findViewById(R.id.hint);
        RelativeLayout shortcutlay = (RelativeLayout) vewdialog.findViewById(R.id.h);
        final SwitchCompat shortcuta = (SwitchCompat) vewdialog.findViewById(R.id.shortcut);
        final SharedPreferences openprefs = context.getSharedPreferences("OPEN-ONE", Context.MODE_PRIVATE);

        final CheckBox checkbox = (CheckBox) vewdialog.findViewById(R.id.checked);

        // Posting delays focus and keyboard until the field is attached to the window; requesting
        // them earlier has no effect.
        pin.post(new Runnable() {
            @Override
            public void run() {
                pin.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(pin, InputMethodManager.SHOW_IMPLICIT);
                inputMethodManager.showSoftInput(repin, InputMethodManager.SHOW_IMPLICIT);
            }
        });


        // When the box is checked both fields show plain text; unchecked masks them again.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (!isChecked) {

                    pin.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    repin.setTransformationMethod(PasswordTransformationMethod.getInstance());

                } else {

                    pin.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    repin.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }

            }
        });
        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        TextView txtTitle = new TextView(context);
        alertbox.setView(vewdialog);
        txtTitle.setTextSize(20);
        txtTitle.setText(title);
        txtTitle.setPadding(40, 20, 40, 20);
        txtTitle.setBackgroundColor(Theme.getActionBarColor(context));
        txtTitle.setTextColor(ContextCompat.getColor(context, R.color.whitecolor));
        alertbox.setCustomTitle(txtTitle);


        alertbox.setNegativeButton(context.getString(R.string.cancel), null);

        alertbox.setPositiveButton(context.getString(R.string.ok), null);

        // show() must run before any getButton call below, since the buttons are created on show.
        final AlertDialog s = alertbox.create();
        s.show();
        // Every encrypt and decrypt in this class passes the key from storeDecodedToken(context,
        // buildEncodedToken(context)), so stored values round-trip only while that expression
        // yields the same key.
        final TokenHelper paddingHelper = new TokenHelper();

        final SQLiteDatabase database = VaultFileHelper.openDatabase();
        // When the "OPEN-ONE" preference is false, the switch is cleared and the user is sent to
        // the shortcut screen, closing this dialog and its database first. When true, the switch
        // keeps the state it was toggled to.
        shortcuta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (openprefs.getBoolean("open", false)) {

                    if (VaultFileHelper.isMobileMode(context)) {
                        if (!shortcuta.isChecked())
                            shortcuta.setChecked(false);
                        else
                            shortcuta.setChecked(true);
                    }

                } else {

                    shortcuta.setChecked(false);


                    database.close();
                    s.dismiss();
                    context.startActivity(new Intent(context, shortcut.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                }


            }
        });


        // exi collects every existing secret so a new PIN can be compared with all of them;
        // entries that are null, empty or the literal "empty" are skipped.
        final ArrayList<String> exi = new ArrayList<String>();
        //existing decode
        Cursor indb = database.rawQuery("select * from foldersinfo", null);
        while (indb.moveToNext()) {
            String dbr = indb.getString(4);

            if ((dbr != null) && (!dbr.equals("")) && (!dbr.equals("empty"))) {
                try {
                    // A value that fails to decrypt is logged and left out of exi, so it takes no
                    // part in the overlap check.
                    dbr = CipherUtil.decrypt(paddingHelper.storeDecodedToken(context, paddingHelper.buildEncodedToken(context)), dbr);
                    exi.add(dbr);
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }

            }
        }

        Cursor indb1 = database.rawQuery("select * from foldersinfo1", null);
        while (indb1.moveToNext()) {
            String dbr1 = indb1.getString(4);

            if ((dbr1 != null) && (!dbr1.equals("")) && (!dbr1.equals("empty"))) {
                try {
                    dbr1 = CipherUtil.decrypt(paddingHelper.storeDecodedToken(context, paddingHelper.buildEncodedToken(context)), dbr1);
                    exi.add(dbr1);
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }

            }
        }


        // In the trash table the secret is read from column 1, and in trash1 below from column 0,
        // unlike column 4 in the two folder-info tables.
        Cursor indb2 = database.rawQuery("select * from trash", null);
        while (indb2.moveToNext()) {
            String dbr2 = indb2.getString(1);

            if ((dbr2 != null) && (!dbr2.equals("")) && (!dbr2.equals("empty"))) {
                try {
                    dbr2 = CipherUtil.decrypt(paddingHelper.storeDecodedToken(context, paddingHelper.buildEncodedToken(context)), dbr2);
                    exi.add(dbr2);
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }

            }
        }

        Cursor indb3 = database.rawQuery("select * from trash1", null);
        while (indb3.moveToNext()) {
            String dbr3 = indb3.getString(0);

            if ((dbr3 != null) && (!dbr3.equals("")) && (!dbr3.equals("empty"))) {
                try {
                    dbr3 = CipherUtil.decrypt(paddingHelper.storeDecodedToken(context, paddingHelper.buildEncodedToken(context)), dbr3);
                    exi.add(dbr3);
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }

            }
        }

        // All four cursors are closed together only after every loop has finished.
        indb.close();
        indb1.close();
        indb2.close();
        indb3.close();

        int toggid = Theme.getActionBarColor(context);


        // Every path that dismisses the dialog closes the database opened above.
        s.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                database.close();
            }
        });

        s.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(toggid);
        s.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A separate database is opened for each OK press and closed on every branch
                // before returning.
                SQLiteDatabase tempdatabase = VaultFileHelper.openDatabase();

                // PINs must be 3 to 8 characters: "12" and "123456789" are both rejected with the
                // same message, and the PIN is checked before the confirmation.
                if ((pin.getText().toString().length() < 3) || (pin.getText().length() > 8)) {

                    tempdatabase.close();
                    pin.setError("" + context.getString(R.string.pas_txt_er));

                } else if ((repin.getText().toString().length() < 3) || (repin.getText().length() > 8)) {

                    tempdatabase.close();
                    repin.setError("" + context.getString(R.string.pas_txt_er));

                } else if ((pin.getText().toString().equals("")) || (repin.getText().toString().equals("")) || (hint.getText().toString().equals(""))
                        || !(pin.getText().toString().equals(repin.getText().toString()))) {

                    // Only the first failing condition gets an error, in order: empty PIN, empty
                    // confirmation, missing hint, mismatch.
                    tempdatabase.close();
                    if (pin.getText().toString().equals("")) {
                        pin.setError(context.getString(R.string.pin_is_empty));
                    } else if (repin.getText().toString().equals("")) {
                        repin.setError(context.getString(R.string.pin_is_empty));
                    } else if (hint.getText().toString().equals("")) {
                        hint.setError(context.getString(R.string.hint_is_mandatory));
                    } else if (!pin.getText().toString().equals(repin.getText().toString())) {
                        repin.setError(context.getString(R.string.confirm_not_match) + "");
                    }
                } else {
                    // The counter resets to 0 on any overlap and otherwise counts up, so it
                    // reaches exi.size() only if no entry overlaps. Example: existing "1234" and
                    // new "123" overlap because "1234" contains "123", so the lock is refused;
                    // with exi empty, 0 equals 0 and the lock proceeds.
                    int howmanyfound = 0;
                    for (int i = 0; i < exi.size(); i++) {
                        if ((exi.get(i).contains(pin.getText().toString())) || (pin.getText().toString().contains(exi.get(i)))) {
                            howmanyfound = 0;
                        } else {
                            howmanyfound++;
                        }

                    }
                    if (howmanyfound == exi.size()) {

                        try {
                            ContentValues values = new ContentValues();
                            values.put(VaultFileHelper.columnHint, hint.getText().toString().trim());
                            values.put(VaultFileHelper.columnLockedStatus, VaultFileHelper.getLockedValue());

                            // The PIN and hint are trimmed before being stored, while the length
                            // checks above used the untrimmed text.
                            values.put(VaultFileHelper.tempValue, CipherUtil.encrypt(paddingHelper.storeDecodedToken(context, paddingHelper.buildEncodedToken(context)), pin.getText().toString().trim()));
                            // The switch state is saved in the "direct" column as 1 or 0.
                            if (shortcuta.isChecked()) {
                                values.put("direct", 1);
                            } else {
                                values.put("direct", 0);
                            }

                            tempdatabase.update(VaultFileHelper.getFakePingTable(), values, VaultFileHelper.columnFolderName + " = ?", new String[]{title});
                            tempdatabase.close();


                        } catch (Exception e) {
                        }
                        // These steps run after the try even if the update threw, so the dialog
                        // closes and Gallery is restarted either way.
                        s.dismiss();
                        new ToastHelper().show("" + context.getString(R.string.locksuccess), context);

                        Intent rintent = new Intent(context, Gallery.class);
                        context.startActivity(rintent);
                        ((Activity) context).finish();
                        ((Activity) context).overridePendingTransition(0, 0);


                    } else {
                        // An overlapping PIN leaves the dialog open with an error on the PIN field
                        // so another can be entered.
                        tempdatabase.close();
                        new ToastHelper().show("" + context.getString(R.string.use_different), context);
                        pin.setError(context.getString(R.string.use_different));
                    }

                }

            }
        });


        s.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(toggid);
        s.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                s.dismiss();
            }
        });

    }

    /**
     * Changes or removes a folder's PIN. Two radio buttons switch modes, swapping which input
     * fields are visible and whether Update or Remove is the visible button; Cancel uses the
     * default dismiss. Both buttons pass their current field text to handlePinAction, which does
     * all checks and writes.
     */
    public void showUpdatePinDialog(final String title) {
        View vewdialog = ((Activity) context).getLayoutInflater().inflate(R.layout.folder_pin_with_update, null);
        final EditText epassword = (EditText) vewdialog.findViewById(R.id.password);
        final EditText eupdate = (EditText) vewdialog.findViewById(R.id.updatepassword);
        final EditText econfirm = (EditText) vewdialog.findViewById(R.id.confirmupdatepassword);
        final EditText uhint = (EditText) vewdialog.findViewById(R.id.updatehint);

        final RadioButton presremove = (RadioButton) vewdialog.findViewById(R.id.remove);
        final RadioButton pupdate = (RadioButton) vewdialog.findViewById(R.id.update);
        pupdate.setChecked(true);

        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        TextView txtTitle = new TextView(context);
        alertbox.setView(vewdialog);
        txtTitle.setTextSize(20);
        txtTitle.setText(title);

        txtTitle.setPadding(40, 20, 40, 20);
        txtTitle.setBackgroundColor(Theme.getActionBarColor(context));
        txtTitle.setTextColor(ContextCompat.getColor(context, R.color.whitecolor));
        alertbox.setCustomTitle(txtTitle);


        alertbox.setNegativeButton("" + context.getString(R.string.remove), null);

        alertbox.setPositiveButton("" + context.getString(R.string.update), null);


        alertbox.setNeutralButton(context.getString(R.string.cancel), null);
        final AlertDialog s = alertbox.create();
        s.show();
        // Update is the starting mode, so after show() the Remove button is hidden to match the
        // checked update radio.
        s.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
        s.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);

        // Removing needs only the current PIN, so the new-PIN, confirm and hint fields are hidden.
        presremove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                presremove.setChecked(true);
                pupdate.setChecked(false);
                epassword.setVisibility(View.VISIBLE);
                eupdate.setVisibility(View.GONE);
                econfirm.setVisibility(View.GONE);
                uhint.setVisibility(View.GONE);
                s.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                s.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
            }
        });
        pupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pupdate.setChecked(true);
                presremove.setChecked(false);
                epassword.setVisibility(View.VISIBLE);
                eupdate.setVisibility(View.VISIBLE);
                econfirm.setVisibility(View.VISIBLE);
                uhint.setVisibility(View.VISIBLE);
                s.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                s.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);

            }
        });


        int tintColor = Theme.getActionBarColor(context);

        s.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(tintColor);
        s.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                handlePinAction(s, epassword, eupdate, econfirm, uhint,
                        epassword.getText().toString(),
                        eupdate.getText().toString(),
                        econfirm.getText().toString(),
                        uhint.getText().toString(),
                        title, "update");
                // This closes the class field database, not the one that handlePinAction opens and
                // closes for itself.
                if (database != null) database.close();
            }
        });


        s.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(tintColor);
        s.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //remove pin

                handlePinAction(s, epassword, eupdate, econfirm, uhint,
                        epassword.getText().toString(),
                        eupdate.getText().toString(),
                        econfirm.getText().toString(),
                        uhint.getText().toString(),
                        title, "delete");
                if (database != null) database.close();

            }
        });


    }

    /**
     * Checks the entered current PIN against the folder's stored one and, with action "delete",
     * clears the lock, or with "update", replaces the PIN and hint. It gathers exi exactly as
     * showPinSetupDialog does so the new PIN can be checked for overlaps. On success it closes the
     * dialog and restarts Gallery; on failure it sets an error on a field and leaves the dialog
     * open.
     */
    public void handlePinAction(final AlertDialog s,
                                final EditText epassword,
                                final EditText eupdate,
                                final EditText econfirm,
                                final EditText uhint,
                                final String pinText,
                                final String updateText,
                                final String confirmText,
                                final String hintText,
                                final String title,
                                final String action) {

        final SQLiteDatabase database = VaultFileHelper.openDatabase();
        final TokenHelper paddingHelper = new TokenHelper();

        final ArrayList<String> exi = new ArrayList<String>();
        //existing decode
        Cursor indb = database.rawQuery("select * from foldersinfo", null);
        while (indb.moveToNext()) {
            String dbr = indb.getString(4);

            if ((dbr != null) && (!dbr.equals("")) && (!dbr.equals("empty"))) {
                try {
                    dbr = CipherUtil.decrypt(paddingHelper.storeDecodedToken(context, paddingHelper.buildEncodedToken(context)), dbr);
                    exi.add(dbr);
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }

            }
        }

        Cursor indb1 = database.rawQuery("select * from foldersinfo1", null);
        while (indb1.moveToNext()) {
            String dbr1 = indb1.getString(4);

            if ((dbr1 != null) && (!dbr1.equals("")) && (!dbr1.equals("empty"))) {
                try {
                    dbr1 = CipherUtil.decrypt(paddingHelper.storeDecodedToken(context, paddingHelper.buildEncodedToken(context)), dbr1);
                    exi.add(dbr1);
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }

            }
        }


        Cursor indb2 = database.rawQuery("select * from trash", null);
        while (indb2.moveToNext()) {
            String dbr2 = indb2.getString(1);

            if ((dbr2 != null) && (!dbr2.equals("")) && (!dbr2.equals("empty"))) {
                try {
                    dbr2 = CipherUtil.decrypt(paddingHelper.storeDecodedToken(context, paddingHelper.buildEncodedToken(context)), dbr2);
                    exi.add(dbr2);
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }

            }
        }

        Cursor indb3 = database.rawQuery("select * from trash1", null);
        while (indb3.moveToNext()) {

            String dbr3 = indb3.getString(0);

            if ((dbr3 != null) && (!dbr3.equals("")) && (!dbr3.equals("empty"))) {
                try {
                    dbr3 = CipherUtil.decrypt(paddingHelper.storeDecodedToken(context, paddingHelper.buildEncodedToken(context)), dbr3);
                    exi.add(dbr3);
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }

            }
        }


        indb.close();
        indb1.close();
        indb2.close();
        indb3.close();

        // The stored PIN is read from column 4 of the row named by title; with several rows the
        // last one wins, and with none it stays empty.
        Cursor value = database.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername=?", new String[]{title});
        String tempvalue = "";
        int tempsize = 0;
        while (value.moveToNext()) {

            tempvalue = value.getString(4);

        }

        // tempsize counts the matching rows, and only exactly one row allows any change below.
        tempsize = value.getCount();
        value.close();


        try {

            // If decryption fails, tempvalue keeps the raw stored text, so a typed PIN can only
            // match a value that decrypted.
            tempvalue = CipherUtil.decrypt(paddingHelper.storeDecodedToken(context, paddingHelper.buildEncodedToken(context)), tempvalue);
        } catch (Exception e) {

        }

        if (tempsize == 1) {


            if (action.equals("delete")) {
                if (tempvalue.equals(epassword.getText().toString())) {
                    ContentValues contentValues = new ContentValues();

                    // Removal writes the literal "empty" into lock status, secret and hint, the
                    // same marker the collection loops skip.
                    contentValues.put(VaultFileHelper.columnLockedStatus, "empty");
                    contentValues.put(VaultFileHelper.tempValue, "empty");
                    contentValues.put(VaultFileHelper.columnHint, "empty");
                    database.update(VaultFileHelper.getFakePingTable(), contentValues, VaultFileHelper.columnFolderName + " = ?", new String[]{title});
                    new ToastHelper().show("" + context.getString(R.string.del_suc), context);

                    s.dismiss();
                    database.close();
                    Intent rintent = new Intent(context, Gallery.class);
                    context.startActivity(rintent);
                    ((Activity) context).finish();
                    ((Activity) context).overridePendingTransition(0, 0);
                } else {
                    epassword.setError("" + context.getString(R.string.wrong_pin));
                }
            }


            // Update checks run in this order, each stopping at the first error: empty current,
            // new, confirmation or hint, then new and confirmation lengths of 4 to 8, then
            // equality. A new PIN of "123" passes setup's 3-character minimum but fails here.
            if (action.equals("update")) {
                if (epassword.getText().toString().equals("")) {

                    epassword.requestFocus();
                    epassword.setError(context.getString(R.string.pin_is_empty));

                } else if (eupdate.getText().toString().equals("")) {
                    eupdate.requestFocus();
                    eupdate.setError("" + context.getString(R.string.new_password_empty));
                } else if (econfirm.getText().toString().equals("")) {
                    econfirm.requestFocus();
                    econfirm.setError("" + context.getString(R.string.confirm_new_password));
                } else if (uhint.getText().toString().equals("")) {
                    uhint.requestFocus();
                    uhint.setError(context.getString(R.string.hint_is_mandatory));
                } else if ((eupdate.getText().length() < 4) || (eupdate.getText().length() > 8)) {
                    eupdate.requestFocus();
                    eupdate.setError(context.getText(R.string.pin_error));
                } else if ((econfirm.getText().length() < 4) || (econfirm.getText().length() > 8)) {
                    econfirm.requestFocus();
                    econfirm.setError(context.getText(R.string.pin_error));
                } else if (!(eupdate.getText().toString().equals(econfirm.getText().toString()))) {
                    econfirm.requestFocus();
                    econfirm.setError("" + context.getString(R.string.mismatch));
                } else if (!(epassword.getText().toString().equals("")) && !(eupdate.getText().toString().equals("")) && !(econfirm.getText().toString().equals(""))
                        && !(uhint.getText().toString().equals("")) && (eupdate.getText().toString().equals(econfirm.getText().toString()))) {
                    try {


                        // The current PIN must match before the overlap check runs, so a wrong PIN
                        // never reveals whether the new one would clash.
                        if (tempvalue.equals(epassword.getText().toString())) {


                            // Same overlap rule as in setup: the new PIN is accepted only if no
                            // entry of exi contains it or is contained in it.
                            int howmanyfound = 0;
                            for (int i = 0; i < exi.size(); i++) {
                                if ((exi.get(i).contains(eupdate.getText().toString())) || (eupdate.getText().toString().contains(exi.get(i)))) {
                                    howmanyfound = 0;
                                } else {
                                    howmanyfound++;
                                }

                            }
                            if (howmanyfound == exi.size()) {


                                ContentValues contentValues = new ContentValues();

                                contentValues.put(VaultFileHelper.columnLockedStatus, VaultFileHelper.getLockedValue());


                                // The stored new PIN and hint are the texts passed in as
                                // updateText and hintText, not trimmed.
                                contentValues.put(VaultFileHelper.tempValue, CipherUtil.encrypt(paddingHelper.storeDecodedToken(context, paddingHelper.buildEncodedToken(context)), updateText));
                                contentValues.put(VaultFileHelper.columnHint, hintText);
                                database.update(VaultFileHelper.getFakePingTable(), contentValues, VaultFileHelper.columnFolderName + " = ?", new String[]{title});
                                new ToastHelper().show(context.getString(R.string.up_suc), context);
                                s.dismiss();
                                database.close();
                                Intent rintent = new Intent(context, Gallery.class);
                                context.startActivity(rintent);
                                ((Activity) context).finish();
                                ((Activity) context).overridePendingTransition(0, 0);


                            } else {
                                eupdate.setError("" + context.getString(R.string.use_different));
                            }

                        } else {
                            epassword.setError("" + context.getString(R.string.wrong_pin));
                        }

                    } catch (Exception e) {
                    }
                }

            }
        } else {

            // With no single matching row, nothing is written; these branches only set an error
            // explaining why the PIN cannot be checked.
            if (action.equals("delete")) {
                epassword.requestFocus();
                if (epassword.getText().toString().equals("")) {
                    epassword.setError(context.getString(R.string.pin_is_empty));
                } else {
                    epassword.setError("" + context.getString(R.string.pin_does_not_match));
                }

            } else {
                if (epassword.getText().toString().equals("")) {
                    epassword.requestFocus();
                    epassword.setError(context.getString(R.string.pin_is_empty));

                } else if (eupdate.getText().toString().equals("")) {
                    eupdate.requestFocus();
                    eupdate.setError("" + context.getString(R.string.new_password_empty));
                } else if (econfirm.getText().toString().equals("")) {
                    econfirm.requestFocus();
                    econfirm.setError(context.getString(R.string.confirm_new_password));
                } else if (uhint.getText().toString().equals("")) {
                    uhint.requestFocus();
                    uhint.setError(context.getString(R.string.hint_is_mandatory));
                }
                // This runs after the empty-field chain, so it can replace the error that chain
                // set on the confirmation field, or set a wrong-PIN error on the current field.
                if (!(eupdate.getText().toString().equals(econfirm.getText().toString()))) {
                    econfirm.requestFocus();
                    econfirm.setError("" + context.getString(R.string.confirm_not_match));
                } else {
                    epassword.requestFocus();
                    epassword.setError(context.getString(R.string.pin_is_wrong));
                }
            }
        }
        // The success paths have already closed the database, so it is closed here only if still
        // open.
        if (database.isOpen()) {
            database.close();
        }
    }


    boolean pending = false;
    /**
     * Stays 0 until the ad listener fires, then 1 after a load or 2 after an error.
     */
    int adState;
    /**
     * Remains null when the constructor's throttle or mobile mode skips loading.
     */
    InterstitialAd interstitialAd = null;
    /**
     * Created as a field initializer, which runs before the constructor body, so it exists when
     * the constructor passes it to the ad load.
     */
    InterstitialAdListener adListener = new InterstitialAdListener() {

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            // Interstitial ad displayed callback
        }

        // After the ad closes, it is destroyed and the folder titled at the position field is
        // opened in SubGallery_new; any exception, such as an index outside titles, is dropped
        // silently.
        @Override
        public void onInterstitialDismissed(Ad ad) {
            // Interstitial dismissed callback
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }


            try {

                Intent rintent = new Intent(context, SubGallery_new.class);
                rintent.putExtra("title", titles.get(position));
                context.startActivity(rintent);
                onAdFinished(position);

            } catch (Exception e) {

            }


        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Ad error callback
            adState = 2;
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Interstitial ad is loaded and ready to be displayed
            adState = 1;
        }

        @Override
        public void onAdClicked(Ad ad) {
            // Ad clicked callback
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Ad impression logged callback
        }
    };


    /**
     * Renames a folder through a dialog prefilled with the current name and fully selected. On OK
     * it rejects duplicates, filename characters and blank names, then renames the folder row and
     * regroups its files. Each rejection closes the database it opened and keeps the dialog open
     * with an error.
     */
    public void showRenameDialog(final String title) {
        View vewdialog = ((Activity) context).getLayoutInflater().inflate(R.layout.newfolder_alert, null);
        final EditText input = (EditText) vewdialog.findViewById(R.id.txtrename);
        input.setHint(title);
        input.setText(title);
        input.setSelection(0, input.getText().length());
        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        TextView txtTitle = new TextView(context);
        txtTitle.setText(title);
        alertbox.setView(vewdialog);
        txtTitle.setTextSize(20);
        txtTitle.setPadding(40, 20, 40, 20);
        txtTitle.setBackgroundColor(Theme.getActionBarColor(context));
        txtTitle.setTextColor(ContextCompat.getColor(context, R.color.whitecolor));
        alertbox.setCustomTitle(txtTitle);


        alertbox.setNegativeButton(context.getString(R.string.cancel), null);

        alertbox.setPositiveButton(context.getString(R.string.ok), null);

        final AlertDialog s = alertbox.create();
        s.show();
        int toggid = Theme.getActionBarColor(context);
        s.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(toggid);
        s.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An unchanged name just closes the dialog; this compare is exact, so a change of
                // case or spacing goes on to the checks.
                if (input.getText().toString().equals("" + title)) {
                    s.dismiss();
                } else {

                    try {
                        final SQLiteDatabase tempdatabase = VaultFileHelper.openDatabase();
                        Cursor tempt = tempdatabase.rawQuery("select * from " + VaultFileHelper.getFakePingTable(), null);
                        int tempvalue = 0;
                        while (tempt.moveToNext()) {

                            // Names are compared case-insensitively after trimming against column
                            // 0 of every folder row, including this folder's own. Example:
                            // renaming "Photos" to "photos" matches its own row and is reported as
                            // already existing.
                            if ((input.getText().toString().trim().equalsIgnoreCase(tempt.getString(0)))) {

                                tempvalue = 1;
                            }
                        }
                        if (tempvalue == 0) {
                            // Any of the characters backslash, slash, colon, asterisk, question
                            // mark, apostrophe, double quote, less-than, greater-than or bar makes
                            // the name invalid.
                            final Pattern
                                    FILENAME_REGEX_CHARS =
                                    Pattern.compile("[\\\\/:*?\'\"<>|]");

                            if (FILENAME_REGEX_CHARS.matcher(input.getText().toString().trim()).find()) {
                                input.setError("" + context.getString(R.string.txtname_error));
                                tempt.close();
                                tempdatabase.close();
                            } else {

                                if ((input.getText().toString().trim()).equals("")) {
                                    input.setError(context.getString(R.string.cant_rename_hint) + "");
                                    tempt.close();
                                    tempdatabase.close();
                                } else {

                                    ContentValues values = new ContentValues();
                                    // The folder row is renamed first, then every file row with
                                    // the old group, including recycled ones, gets the new group
                                    // so the files follow the folder.
                                    values.put(VaultFileHelper.columnFolderName, input.getText().toString().trim());
                                    tempdatabase.update(VaultFileHelper.getFakePingTable(), values, VaultFileHelper.columnFolderName + " = ?", new String[]{title});

                                    values = new ContentValues();
                                    values.put(VaultFileHelper.columnFolderGroup, input.getText().toString().trim());
                                    tempdatabase.update(VaultFileHelper.getFilesTable(), values, VaultFileHelper.columnFolderGroup + " = ?", new String[]{title});


                                    tempt.close();
                                    tempdatabase.close();
                                    s.dismiss();
                                    new ToastHelper().show(context.getString(R.string.folder_renamed), context);

                                    s.dismiss();
                                    Intent rintent = new Intent(context, Gallery.class);
                                    context.startActivity(rintent);
                                    ((Activity) context).finish();
                                    ((Activity) context).overridePendingTransition(0, 0);
                                }
                            }


                        } else {
                            input.setError(context.getString(R.string.folder_name_already_exists));
                            tempt.close();
                            tempdatabase.close();
                        }
                    } catch (Exception e) {


                        new ToastHelper().show(context.getString(R.string.sorry_try_again), context);

                    }

                }


            }
        });

        s.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(toggid);
        // Keeps the keyboard up while the dialog is shown so the prefilled name can be edited
        // right away.
        s.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        );
        s.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                s.dismiss();
            }
        });


    }


    /**
     * Lets the user pick a folder cover from a grid of its items, reset it with the negative
     * button, or use the last image with the neutral one. The context parameter shadows the field,
     * so layout, title colour and dialog use this.context while strings, the grid adapter and the
     * restart use the parameter. Each button writes the folder row's thumbnail path, type and
     * options, then restarts Gallery.
     */
    public void showSetCoverDialog(final Context context, final String title) {
        View vewdialog = ((Activity) this.context).getLayoutInflater().inflate(R.layout.setcover_grid, null);

        AlertDialog.Builder alertbox = new AlertDialog.Builder(this.context);
        TextView txtTitle = new TextView(this.context);
        alertbox.setView(vewdialog);
        txtTitle.setTextSize(20);
        txtTitle.setText(context.getString(R.string.setcover) + " (" + title + ")");
        txtTitle.setPadding(40, 20, 40, 20);
        txtTitle.setBackgroundColor(Theme.getActionBarColor(this.context));
        txtTitle.setTextColor(ContextCompat.getColor(context, R.color.whitecolor));
        alertbox.setCustomTitle(txtTitle);


        alertbox.setNegativeButton(context.getString(R.string.setdefault), null);
        alertbox.setPositiveButton(R.string.ok, null);
        alertbox.setNeutralButton(context.getString(R.string.set_last_image), null);

        GridView gridView = (GridView) vewdialog.findViewById(R.id.thumbnailgrid);

        // The grid's selection is not read from the grid itself but from static fields of
        // ThumbnailAdapter when a button is pressed.
        gridView.setAdapter(new ThumbnailAdapter(context, title));

        final AlertDialog s = alertbox.create();
        s.show();

        int toggid = Theme.getActionBarColor(this.context);
        s.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(toggid);
        s.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                SQLiteDatabase tempdatabase = VaultFileHelper.openDatabase();
                // With no selected path nothing is written, but the toast and restart below still
                // happen.
                if (!ThumbnailAdapter.selectedPath.equals("")) {
                    ContentValues values = new ContentValues();
                    values.put(VaultFileHelper.columnThumbPath, ThumbnailAdapter.selectedPath);
                    // The selected type is mapped by prefix, so "image/png" becomes the image type
                    // constant; a type with none of the three prefixes is stored unchanged.
                    if ((ThumbnailAdapter.selectedType.startsWith("ima"))) {
                        values.put(VaultFileHelper.columnThumbType, VaultFileHelper.typeImage);
                    } else if ((ThumbnailAdapter.selectedType.startsWith("vid"))) {
                        values.put(VaultFileHelper.columnThumbType, VaultFileHelper.typeVideo);
                    } else if ((ThumbnailAdapter.selectedType.startsWith("aud"))) {
                        values.put(VaultFileHelper.columnThumbType, VaultFileHelper.typeAudio);
                    } else {
                        values.put(VaultFileHelper.columnThumbType, ThumbnailAdapter.selectedType);
                    }
                    // Each button stores a different options code: "0" for a picked cover here,
                    // "2" for the negative button and "1" for the neutral one.
                    values.put(VaultFileHelper.columnOptions, "0");
                    tempdatabase.update(VaultFileHelper.getFakePingTable(), values, VaultFileHelper.columnFolderName + " = ?", new String[]{title});
                }
                tempdatabase.close();
                s.dismiss();
                new ToastHelper().show("" + context.getString(R.string.album_changed), context.getApplicationContext());

                Intent rintent = new Intent(context, Gallery.class);
                context.startActivity(rintent);
                ((Activity) context).finish();
                ((Activity) context).overridePendingTransition(0, 0);
            }
        });
        s.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(toggid);
        s.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                s.dismiss();

                SQLiteDatabase tempdatabase = VaultFileHelper.openDatabase();

                ContentValues values = new ContentValues();
                values.put(VaultFileHelper.columnOptions, "2");
                // Passing lastName through File normalizes its separators before storing it as the
                // thumbnail path.
                values.put(VaultFileHelper.columnThumbPath, new File(ThumbnailAdapter.lastName).getPath());
                values.put(VaultFileHelper.columnThumbType, ThumbnailAdapter.lastType);


                tempdatabase.update(VaultFileHelper.getFakePingTable(), values, VaultFileHelper.columnFolderName + " = ?", new String[]{title});

                tempdatabase.close();

                Intent rintent = new Intent(context, Gallery.class);
                context.startActivity(rintent);
                ((Activity) context).finish();
                ((Activity) context).overridePendingTransition(0, 0);
            }
        });
        s.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.RED);
        s.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SQLiteDatabase tempdatabase = VaultFileHelper.openDatabase();

                ContentValues values = new ContentValues();
                values.put(VaultFileHelper.columnOptions, "1");

                // A missing type, whether null or the text "null", is stored as the text "null" so
                // the column never holds SQL null.
                if (ThumbnailAdapter.lastType == null || ThumbnailAdapter.lastType.equals("null")) {
                    values.put(VaultFileHelper.columnThumbPath, new File(ThumbnailAdapter.lastName).getPath());
                    values.put(VaultFileHelper.columnThumbType, "null");
                } else {
                    values.put(VaultFileHelper.columnThumbPath, new File(ThumbnailAdapter.lastName).getPath());
                    values.put(VaultFileHelper.columnThumbType, ThumbnailAdapter.lastType);
                }


                tempdatabase.update(VaultFileHelper.getFakePingTable(), values, VaultFileHelper.columnFolderName + " = ?", new String[]{title});

                tempdatabase.close();
                s.dismiss();


                Intent rintent = new Intent(context, Gallery.class);
                context.startActivity(rintent);
                ((Activity) context).finish();
                ((Activity) context).overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Sends the folder's PIN by email when the network is up. The stored value in column 4 of the
     * folder row is decrypted, and the dialog is dismissed before sending. Without a network, only
     * a toast is shown and the dialog stays open.
     */
    public void sendPinRecoveryEmail(AlertDialog s, int position, String title) {
        networkChecker = new NetworkChecker(context.getApplicationContext());
        hasNetwork = networkChecker.isNetworkConnected();
        if (hasNetwork) {
            SQLiteDatabase tempdatabase = VaultFileHelper.openDatabase();
            Cursor tempt = tempdatabase.rawQuery("select * from " + VaultFileHelper.getTrashTable(), null);
            while (tempt.moveToNext()) {
                try {
                    TokenHelper paddingHelper = new TokenHelper();
                    CipherUtil.decrypt(paddingHelper.storeDecodedToken(context, paddingHelper.buildEncodedToken(context)), tempt.getString(2));
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
            tempt.close();
            Cursor value = tempdatabase.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername= ? ", new String[]{title});
            String tempvalue = "";
            while (value.moveToNext()) {
                try {
                    TokenHelper paddingHelper = new TokenHelper();
                    // A row that fails to decrypt leaves tempvalue at its previous value, so the
                    // empty string is sent if no row decrypts.
                    tempvalue = CipherUtil.decrypt(paddingHelper.storeDecodedToken(context, paddingHelper.buildEncodedToken(context)), value.getString(4));
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
            value.close();
            tempdatabase.close();
            s.dismiss();
            SharedPreferences flowprefs = context.getSharedPreferences("flowconfig", Context.MODE_PRIVATE);
            // The recipient is the "amail" entry of the "flowconfig" preferences; when it is
            // empty, nothing is sent.
            if (flowprefs.getString("amail", "").equals("")) {
                new ToastHelper().show("No account Email found.", context);
            } else {
                new EmailSender().send(flowprefs.getString("amail", ""), tempvalue, title, context);
            }
        } else {
            new ToastHelper().show("" + context.getString(R.string.no_net), context);
        }
    }

    /**
     * Guards a locked folder: the entered PIN must match the decrypted stored one before
     * showLongPressMenu opens for the same title, count and position. The database opened here
     * serves the shortcut switch and the PIN check and is closed on dismiss; the third button asks
     * for PIN recovery by email instead.
     */
    public void showOpenFolderPinDialog(final String title, final int itemscount, final int position) {
        View vewdialog = ((Activity) context).getLayoutInflater().inflate(R.layout.open_folder_pin, null);
        final EditText checkpin = (EditText) vewdialog.findViewById(R.id.pincheck);
        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        alertbox.setView(vewdialog);
        TextView hint = (TextView) vewdialog.findViewById(R.id.hinttext);
        // The entry of keys at this row's position is shown after the hint label.
        hint.setText(context.getString(R.string.hintt) + " " + keys.get(position));

        TextView txtTitle = new TextView(context);

        alertbox.setView(vewdialog);
        txtTitle.setTextSize(20);
        txtTitle.setText(title);
        txtTitle.setPadding(40, 20, 40, 20);
        txtTitle.setBackgroundColor(Theme.getActionBarColor(context));
        txtTitle.setTextColor(ContextCompat.getColor(context, R.color.whitecolor));
        alertbox.setCustomTitle(txtTitle);


        alertbox.setPositiveButton(android.R.string.ok, null);
        alertbox.setNegativeButton(android.R.string.cancel, null);
        alertbox.setNeutralButton(context.getString(R.string.forget_only), null);

        final AlertDialog s = alertbox.create();
        s.show();

        final RelativeLayout shortcutlay = (RelativeLayout) vewdialog.findViewById(R.id.h);
        final SwitchCompat shortcuta = (SwitchCompat) vewdialog.findViewById(R.id.shortcut);
        final SharedPreferences prefs = context.getSharedPreferences("OPEN-ONE", Context.MODE_PRIVATE);


        if (!prefs.getBoolean("open", false)) {
            shortcutlay.setVisibility(View.VISIBLE);
        } else {
            shortcutlay.setVisibility(View.VISIBLE);
        }

        // This final line wins over the branch above, so the shortcut row ends up hidden whatever
        // the preference holds.
        shortcutlay.setVisibility(View.GONE);


        final SQLiteDatabase database = VaultFileHelper.openDatabase();

        s.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                database.close();
            }
        });

        Cursor value = database.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where " + VaultFileHelper.columnFolderName + " = ?", new String[]{title});
        if (value.moveToNext()) {
            // Column 12 equal to 1 starts the switch checked, matching the "direct" flag written
            // by the switch handler.
            if ((value.getInt(12) == 1)) {
                shortcuta.setChecked(true);
            } else {
                shortcuta.setChecked(false);
            }

        }
        value.close();

        shortcuta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (prefs.getBoolean("open", false)) {

                    try {

                        ContentValues values = new ContentValues();

                        if (shortcuta.isChecked()) {

                            // Outside mobile mode any number of folders can be marked direct; in
                            // mobile mode the flag is set only if no row has it yet, otherwise the
                            // purchase screen opens and this dialog closes.
                            if (!VaultFileHelper.isMobileMode(context)) {

                                values.put("direct", 1);

                                database.update(VaultFileHelper.getFakePingTable(), values, VaultFileHelper.columnFolderName + " = ?", new String[]{title});
                                values.clear();
                            } else {

                                Cursor cursor = database.rawQuery("Select * from " + VaultFileHelper.getFakePingTable() + " Where direct='1'", null);
                                int directCount = cursor.getCount();
                                cursor.close();
                                if (directCount != 0) {

                                    s.dismiss();
                                    database.close();
                                    context.startActivity(new Intent(context, Inapppurchase.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                                } else {
                                    values.put("direct", 1);
                                    database.update(VaultFileHelper.getFakePingTable(), values, VaultFileHelper.columnFolderName + " = ? ", new String[]{title});
                                    values.clear();
                                }

                            }


                        } else {
                            values.put("direct", 0);
                            database.update(VaultFileHelper.getFakePingTable(), values, VaultFileHelper.columnFolderName + " = ? ", new String[]{title});
                            values.clear();
                        }
                    } catch (Exception e) {

                    }
                } else {

                    // With the "OPEN-ONE" preference off, the dialog and database are closed and
                    // the user is sent to the shortcut screen instead.
                    s.dismiss();
                    database.close();
                    shortcuta.setChecked(false);
                    context.startActivity(new Intent(context, shortcut.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));


                }


            }
        });
        Button positive_ = s.getButton(DialogInterface.BUTTON_POSITIVE);
        positive_.setTextColor(Theme.getActionBarColor(context));

        // This is the dialog's negative, Cancel, button.
        Button neutral_ = s.getButton(DialogInterface.BUTTON_NEGATIVE);
        neutral_.setTextColor(Theme.getActionBarColor(context));

        Button button3 = s.getButton(DialogInterface.BUTTON_NEUTRAL);
        button3.setTextColor(Theme.getActionBarColor(context));

        // The database is closed before recovery because sendPinRecoveryEmail opens its own and
        // dismisses this dialog itself.
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                database.close();
                sendPinRecoveryEmail(s, position, title);


            }
        });

        neutral_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                database.close();
                s.dismiss();

            }
        });


        positive_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cursor value = database.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername= ?", new String[]{title});
                String tempvalue = "";

                while (value.moveToNext()) {
                    tempvalue = value.getString(4);

                }
                value.close();
                try {
                    final TokenHelper paddingHelper = new TokenHelper();
                    tempvalue = CipherUtil.decrypt(paddingHelper.storeDecodedToken(context, paddingHelper.buildEncodedToken(context)), tempvalue);
                } catch (Exception e) {
                }
                // The typed PIN is trimmed before comparing; if decryption failed, tempvalue still
                // holds the stored text and will not match normal input.
                if (checkpin.getText().toString().trim().equals(tempvalue)) {
                    s.dismiss();
                    database.close();

                    showLongPressMenu(title, itemscount, position);


                } else {
                    checkpin.setError(context.getString(R.string.wrong_pin));
                }
            }
        });
    }

    long timestamp = 0;

    ArrayList<String> groups = new ArrayList<String>();
    ArrayList<String> sizes = new ArrayList<String>();
    ArrayList<String> subtitles = new ArrayList<String>();
    ArrayList<String> dates = new ArrayList<String>();
    ArrayList<String> keys = new ArrayList<String>();
    ArrayList<String> tags = new ArrayList<String>();

    Boolean hasNetwork = false;
    ArrayList<String> folderIds = new ArrayList<String>();
    private ArrayList<String> mimeTypes = new ArrayList<String>();
    private ArrayList<File> files = new ArrayList<File>();


    // Create new views (invoked by the layout manager)
    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        // create a new view
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.galleryitem_list, parent, false);

        // Each holder gets the adapter's context, not the parent's.
        FolderViewHolder folderViewHolder = new FolderViewHolder(itemView, context);

        return folderViewHolder;
    }

    private TokenHelper cipher = new TokenHelper();


    /**
     * Fills one row from the parallel lists. Count text, trash line, size, date and a thumbnail
     * are chosen by the entry in mimeTypes. Every lookup inside the try is guarded only by the
     * catch-all, so a bad entry leaves the row partly filled without an error.
     */
    @Override
    public void onBindViewHolder(final FolderViewHolder holder, final int position) {
        // - get element from dataset at this position
        // - replace the contents of the view with that element


        holder.setIsRecyclable(false);
        final String title = titles.get(position);
        // The count is parsed outside the try, so a non-numeric entry is not caught by the catch
        // below.
        final int counttt = Integer.parseInt(itemCounts.get(position));


        try {
            holder.titleText.setText(title);
            holder.thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);


            // A subtitle of "0" hides the trash line and icon; any other value is shown as text
            // with the icon.
            if (subtitles.get(position).equals("0")) {
                holder.trashText.setText("");
                holder.deleteIcon.setVisibility(View.GONE);

            } else {

                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.trashText.setVisibility(View.VISIBLE);
                holder.trashText.setText("" + subtitles.get(position));
            }


            DateFormat formatter;
            // dates holds milliseconds since the epoch; for example, 0 formats as "01/Jan/70
            // 00:00:00" in an English locale and the UTC zone.
            formatter = new SimpleDateFormat("dd/MMM/yy HH:mm:ss");
            formatter.setTimeZone(TimeZone.getDefault());
            long zd = Long.parseLong(dates.get(position));
            Date dateer = new Date(zd);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(zd);


            // The size and date are shown only when the formatted size does not start with "0";
            // otherwise the size reads "0 KB" and the date is left unset.
            if (!FileOps.formatSize(Long.parseLong(sizes.get(position))).startsWith("0")) {
                holder.sizeText.setText(VaultFileHelper.formatFileSize(Long.parseLong(sizes.get(position))));
                holder.dateText.setText("" + formatter.format(dateer));
            } else {
                holder.sizeText.setText("0 KB");
            }


            if (counttt == 0) {

                holder.fileIcon.setVisibility(View.GONE);
                holder.imageCountText.setText("");

            } else {

                holder.imageCountText.setText(counttt + "");
                holder.fileIcon.setVisibility(View.VISIBLE);


            }


            // For an empty folder this block runs after the one above, so the final state is the
            // default thumbnail, a visible file icon and the count text "0".
            if (counttt == 0) {

                holder.thumbnailImage.setImageResource(R.drawable.default_image);

                if (counttt == 0) {
                    holder.fileIcon.setVisibility(View.VISIBLE);
                    holder.imageCountText.setText("0");


                } else {
                    holder.imageCountText.setText(counttt + "");
                    holder.fileIcon.setVisibility(View.VISIBLE);

                }
            } else if (mimeTypes.get(position).equals("0")) {
                holder.thumbnailImage.setImageResource(R.drawable.default_image);
            } else if (mimeTypes.get(position).equals("1") && (VaultFileHelper.isMobileMode(context))) {


                holder.thumbnailImage.setImageResource(R.drawable.tt_lock);


            } else if (mimeTypes.get(position).equals("2")) {


                holder.thumbnailImage.setImageResource(R.drawable.notfound);


            } else if (mimeTypes.get(position).startsWith(VaultFileHelper.typeVideo)) {

                // Video thumbnails load asynchronously, with the default image while loading, the
                // video icon on failure, and a 200 ms cross-fade.
                Glide.with(context).asDrawable().load(Uri.fromFile(files.get(position))).error(R.drawable.tt_video).placeholder(R.drawable.default_image).transition(DrawableTransitionOptions.withCrossFade(200)).into(holder.thumbnailImage);

            } else if (mimeTypes.get(position).startsWith(VaultFileHelper.typeImage)) {
                if ((files.get(position) != null) && (files.get(position).exists())) {

                    holder.thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // For marked names the image is loaded from the app's files directory under
                    // the encDirPrefix name, and only if that file exists; otherwise the thumbnail
                    // is left as inflated.
                    if (VaultFileHelper.isMarked(files.get(position).getName())) {

                        if (new File(context.getFilesDir() + "/" + VaultFileHelper.encDirPrefix + files.get(position).getName()).exists()) {

                            Glide.with(context).load(new File(context.getFilesDir() + "/" + VaultFileHelper.encDirPrefix + files.get(position).getName()).getPath()).placeholder(R.drawable.default_image).into(holder.thumbnailImage);

                        }

                    } else {

                        Glide.with(context).load(files.get(position).getPath()).placeholder(R.drawable.default_image).into(holder.thumbnailImage);

                    }
                } else {

                    holder.thumbnailImage.setImageResource(R.drawable.default_image);

                }


            } else if ((mimeTypes.get(position).startsWith("text/")) || (mimeTypes.get(position).startsWith("text/html")) ||
                    (mimeTypes.get(position).startsWith("text/xml")) || (mimeTypes.get(position).startsWith("text/rtf")) ||
                    (mimeTypes.get(position).startsWith("text/comma-seperated-values"))) {

                holder.thumbnailImage.setImageResource(R.drawable.txt_icon);

            } else if ((mimeTypes.get(position).startsWith("audio")) || (mimeTypes.get(position).startsWith("application/ogg")
            )) {

                holder.thumbnailImage.setImageResource(R.drawable.tt_audio);


            } else if (mimeTypes.get(position).startsWith("application/msword")) {

                holder.thumbnailImage.setImageResource(R.drawable.tt_word);


            } else if (mimeTypes.get(position).startsWith("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {

                holder.thumbnailImage.setImageResource(R.drawable.tt_word);


            } else if (mimeTypes.get(position).startsWith("application/pdf")) {

                holder.thumbnailImage.setImageResource(R.drawable.tt_pdf);


            } else if (mimeTypes.get(position).startsWith("application/vnd.ms-excel")) {

                holder.thumbnailImage.setImageResource(R.drawable.excel);
            } else if (mimeTypes.get(position).startsWith(VaultFileHelper.mimeApk)) {

                try {
                    // The archive's application info is pointed at the APK file so loadIcon can
                    // read the icon from it; a null info or any failure falls back to the default
                    // APK icon.
                    String APKFilePath = files.get(position).getPath();
                    PackageManager pm = context.getPackageManager();
                    PackageInfo info = pm.getPackageArchiveInfo(files.get(position).getPath(), 0);
                    info.applicationInfo.sourceDir = APKFilePath;
                    info.applicationInfo.publicSourceDir = APKFilePath;
                    Drawable icon = info.applicationInfo.loadIcon(pm);
                    holder.thumbnailImage.setImageDrawable(icon);
                } catch (Exception e) {
                    holder.thumbnailImage.setImageResource(R.drawable.apkdefault_icon);
                }

            } else if (mimeTypes.get(position).startsWith("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {

                holder.thumbnailImage.setImageResource(R.drawable.excel);
            } else if (mimeTypes.get(position).startsWith("application/vnd.ms-powerpoint")) {

                holder.thumbnailImage.setImageResource(R.drawable.tt_powerpoint);

            } else if (mimeTypes.get(position).startsWith("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {

                holder.thumbnailImage.setImageResource(R.drawable.tt_powerpoint);


            } else if ((mimeTypes.get(position).startsWith("Files")) || (mimeTypes.get(position).startsWith("*"))) {
                holder.thumbnailImage.setImageResource(R.drawable.notfound);

            } else if (mimeTypes.get(position).startsWith("application/zip")) {
                holder.thumbnailImage.setImageResource(R.drawable.tt_zip);
            } else {
                // For an unrecognized type, only a missing file changes the thumbnail; an existing
                // file keeps whatever the layout shows.
                if ((files.get(position) != null) && (!files.get(position).exists())) {
                    holder.thumbnailImage.setImageResource(R.drawable.missing);
                }

            }


        } catch (Exception e) {
        }
        // A plain click is handled by AltFolderItemClick with this adapter, the row position and
        // the title.
        holder.rootView.setOnClickListener(new AltFolderItemClick(this, position, title));
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A locked folder in mobile mode goes through the PIN dialog, which opens the same
                // menu only after a correct PIN. Returning true consumes the long press, so no
                // plain click follows it.
                if ((groups.get(position).equals(VaultFileHelper.getLockedValue())) && (VaultFileHelper.isMobileMode(context))) {
                    showOpenFolderPinDialog(title, counttt, position);

                } else {
                    showLongPressMenu(title, counttt, position);
                }
                return true;
            }
        });
    }


    @Override

    public int getItemCount() {
        // The row count comes from titles alone; the other lists are only indexed.
        return titles.size();
    }

}
