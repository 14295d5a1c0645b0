/*
 * Builds and runs the settings screen of a file vault. onCreateView inflates the layout, opens the
 * SharedPreferences handles that the other methods share, sets each row's first state and attaches
 * click or change listeners that write preferences, show dialogs, start services or open other
 * activities. onResume reads the same preferences, the vault database and the Google Sign-In
 * account again, so changes made in launched screens show up on return. Slower work, such as the
 * SD-card unhide scan and switching the storage path, runs in AsyncTask subclasses that report
 * back through toasts and dialogs. The PIN dialog reads encrypted values from the vault database
 * and rewrites them. Most methods use fields that onCreateView assigns, so they assume it has
 * already run.
 */
package app.settings;

import app.gallery.DeviceVersion;
import crypto.CipherUtil;
import app.ui.IconGridAdapter;
import toast.ToastHelper;
import app.unlock.VaultBackup;
import app.vault.util.NetworkChecker;
import app.vault.util.TokenHelper;
import app.vaultio.StorageUtils;
import app.vaultio.VaultFileHelper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import fv.foldervault.pro.AccountRegister;
import fv.foldervault.pro.LockScreen;
import fv.foldervault.pro.Purchase.Signin;
import fv.foldervault.pro.Purchase.account_detail;
import fv.foldervault.pro.R;
import fv.foldervault.pro.Services.PanicService;
import fv.foldervault.pro.Services.ScreenOffDetection;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.common.MyTextView;
import fv.foldervault.pro.app.email.Security_Question;
import fv.foldervault.pro.app.features.App_Information;
import fv.foldervault.pro.app.features.Detail_Report;
import fv.foldervault.pro.app.features.Fake_Crash;
import fv.foldervault.pro.app.features.Fake_pin;
import fv.foldervault.pro.app.features.Find_Lost_Files;
import fv.foldervault.pro.app.features.HideIcon;
import fv.foldervault.pro.app.features.Inapppurchase;
import fv.foldervault.pro.app.features.LanguageScreen;
import fv.foldervault.pro.app.features.Outside_Share;
import fv.foldervault.pro.app.features.Random_pin;
import fv.foldervault.pro.app.features.break_in_alert;
import fv.foldervault.pro.app.features.decrypt_files;
import fv.foldervault.pro.app.features.googleSync;
import fv.foldervault.pro.app.features.locked_folder_list;
import fv.foldervault.pro.app.features.shortcut;
import fv.foldervault.pro.app.recyclebin.RecycleBin;
import fv.foldervault.pro.app.recyclebin.Restore_Backup_Browsing;
import fv.foldervault.pro.app.theming.Theme;
import fv.foldervault.pro.app.theming.Theme1;
import fv.foldervault.pro.app.tutorial.SdCard_Tutorial;
import fv.foldervault.pro.app.verify.Verify_Account;
import fv.foldervault.pro.app.video_player.video_player_setting;

import java.io.File;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment {
	public long totalSize;
	TokenHelper cryptoHelper;
	/**
	 * Empty hook, called at the end of onResume and again part way through onCreateView. Because
	 * it is public and not final, a subclass can override it to act after the status labels have
	 * been refreshed.
	 */
	public void onSettingsChanged() {}
    /**
     * Static field, so it holds the most recently inflated settings layout. It is reassigned on
     * every onCreateView.
     */
    public static View rootView; // the fragment's root view
    /**
     * Public static handle that onCreateView points at the fragment that last built its view.
     */
    public static SettingsFragment instance;
    MyTextView panicSwitchText;
    TextView cloudAccountText;
    MyTextView panicSwitchStatus;
    TextView versionText;
    MyTextView viewRecycleText;
    TextView diskSpaceText;
    LinearLayout recycleRow;
    TextView freeSpaceText;
    LinearLayout fakeLayout;
    TextView openOneText;
    LinearLayout breakInLayout;
    TextView openOneStatus;
    LinearLayout lockLayout;
    LinearLayout setQuestionLayout;
    private TextView lockTimeText;
    LinearLayout hideIconLayout;
    private TextView screenOffText;
    LinearLayout videoSettingLayout;
    private TextView totalFilesText;
    LinearLayout otherLayout;
    private TextView appPathText;
    LinearLayout whatsAppLayout;
    private MyTextView languageModeText;
    LinearLayout calcLayout;
    private ImageView currentIconView;
    LinearLayout fingerPrintLayout;
    public VaultBackup.BackupTask backupState;
    SwitchCompat shareSwitch;
    /**
     * Filled in onCreateView from StorageUtils.getSdCardPaths. Element 0 is used as the SD card
     * root by updateStorageSpace, onResume, startBackup, the SD unhide scan and
     * SetStoragePathTask. An empty array means no card was found.
     */
    public String[] storagePaths;
    SwitchCompat openBrowserSwitch;
    private LinearLayout storageLayout;
    SwitchCompat autoHideSwitch;
    private LinearLayout storageSpaceLayout;
    SwitchCompat transSwitch;
    private LinearLayout storageSpaceDupLayout;
    SwitchCompat fingerPrintSwitch;
    MyTextView driveSwitch;
    MyTextView fakePinText;
    MyTextView fingerPrintText;
    TextView cloudHeadText;
    private LinearLayout headerLayout;
    /**
     * Assigned by showChangePinDialog and closed by that dialog's Change or Cancel handler. Other
     * methods open their own local database instead.
     */
    SQLiteDatabase database;
    private TextView detailText;
    private SharedPreferences openOnePrefs;
    SharedPreferences cardPrefs;
    SharedPreferences myPrefsDevice;
    private SharedPreferences sdPrefs;
    SharedPreferences browserPrefs;
    private SharedPreferences screenOffPrefs;
    SharedPreferences recyclePrefs;
    private SharedPreferences fakeGalleryPrefs;
    SharedPreferences fakePinPrefs;
    private TextView proDetailText;
    /**
     * Set to 1 by the panic rows and to 0 by the screen-off rows, just before
     * choosePanicOrScreenOff runs.
     */
    public int panicMode;
    SharedPreferences breakInPrefs;
    private ImageView cloudImage;
    SharedPreferences attemptPrefs;
    private TextView lockScreenOptionsText;
    /**
     * Kept as a field so the choice listener in showRecycleDaysDialog can dismiss the dialog that
     * is created after the listener.
     */
    androidx.appcompat.app.AlertDialog dialog3;
    SharedPreferences securityPrefs;
    private SwitchCompat screenCaptureSwitch;
    MyTextView recycleDaysText;
    SharedPreferences manageSpacePrefs;
    MyTextView recycleText;
    SharedPreferences whatsAppPrefs;
    MyTextView changePinText;
    SharedPreferences panicPrefs;
    MyTextView fakeCrashText;
    SharedPreferences transPrefs;
    MyTextView breakInText;
    SharedPreferences fingerPrintPrefs;
    MyTextView breakInLeftText;
    /**
     * Recycle retention labels, indexed by the stored 'pos': 0 is 60 days, 1 is 30, 2 is 7 and 3
     * is 1 day. Built in onCreateView.
     */
    CharSequence[] dayOptions;
    MyTextView setQuestionText;
    MyTextView securityTabText;
    MyTextView randomPinText;
    MyTextView decryptText;
    MyTextView hideIconText;
    MyTextView hideIconStatus;
    MyTextView randomPinStatus;
    MyTextView videoSettingText;
    SharedPreferences randomPrefs;
    MyTextView screenOffStatus;
    MyTextView findLostFilesText;
    MyTextView otherText;
    TextView removeAdsText;
    MyTextView whatsAppText;
    MyTextView sdStatusText;
    NetworkChecker databaseHelper;
    MyTextView whatsAppStatus;
    ImageView storageIcon;
    MyTextView fakePinLabel;
    ImageView storageIconDup;
    MyTextView fakePinStatus;
    SharedPreferences languagePrefs;
    MyTextView uninstallText;
    MyTextView cloudStorageText;
    MyTextView uninstallStatus;
    public int lastAction = 0;
    /**
     * Written by updateStorageSpace and by the SD unhide scan. onResume and SetStoragePathTask use
     * locals of their own instead.
     */
    String sdCardPath="";
    /**
     * Stays null until showPanicDialog runs. onActivityResult with request code 1 calls setChecked
     * on it.
     */
    SwitchCompat panicSwitch = null;
    String pendingLabel ="";
    public boolean backupSuccess = false;
    public int processedCount = 0;
    public int totalCount=0;
    /**
     * Shows what should happen when the screen turns off: no action, lock again, or go to the
     * device home. Each radio button and each text row applies its choice at once through the
     * matching setScreenOff method, so the OK button only closes the dialog.
     */
    private void showScreenOffOptions() {
        View v= getActivity().getLayoutInflater().inflate(R.layout.screen_off, null);

        androidx.appcompat.app.AlertDialog.Builder builder_3= new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder_3.setView(v);

        MyTextView option1=(MyTextView)v.findViewById(R.id.textView25);
        MyTextView option2=(MyTextView)v.findViewById(R.id.textView26);
        MyTextView option3=(MyTextView)v.findViewById(R.id.textView27);

        final RadioButton radioButton3=(RadioButton)v.findViewById(R.id.radioButton8);
        final RadioButton radioButton4=(RadioButton)v.findViewById(R.id.radioButton9);
        final RadioButton radioButton5=(RadioButton)v.findViewById(R.id.radioButton10);

        // The stored 'option' string picks the first selection. 'three' selects device home and
        // 'two' selects lock again. Anything else, including the empty default, selects no action.
        if(screenOffPrefs.getString("option","").equals("three")) {
            radioButton5.setChecked(true);
        }else if(screenOffPrefs.getString("option","").equals("two")) {
            radioButton4.setChecked(true);
        }else{
            radioButton3.setChecked(true);
        }

        // Each radio listener clears the other two itself, so only one choice stays shown as
        // selected.
        radioButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButton4.setChecked(false);
                radioButton5.setChecked(false);
                setScreenOffNone();
            }
        });

        radioButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButton3.setChecked(false);
                radioButton5.setChecked(false);
                setScreenOffLockAgain();
            }
        });
        radioButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButton4.setChecked(false);
                radioButton3.setChecked(false);

                setScreenOffHomeMode();
            }
        });

        // Tapping a label does the same as tapping its radio button: it checks that radio, clears
        // the other two and applies the setting.
        option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButton3.setChecked(true);
                radioButton4.setChecked(false);
                radioButton5.setChecked(false);
                setScreenOffNone();

            }
        });

        option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButton4.setChecked(true);
                radioButton3.setChecked(false);
                radioButton5.setChecked(false);
                setScreenOffLockAgain();


            }
        });

        option3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButton5.setChecked(true);
                radioButton4.setChecked(false);
                radioButton3.setChecked(false);
                setScreenOffHomeMode();


            }
        });


        TextView title = new TextView(getActivity());
        builder_3.setView(v);
        title.setTextSize(20);
        title.setText(getActivity().getString(R.string.screenoff_action));
        title.setPadding(40, 20, 40, 20);
        title.setBackgroundColor(Theme.getActionBarColor(getActivity()));
        title.setTextColor(ContextCompat.getColor(getActivity() , R.color.whitecolor));
        builder_3.setCustomTitle(title);



        // The null listener is replaced after show(), and that replacement controls the button's
        // click. getButton returns null before the dialog is shown, so the colour and listener can
        // only be set after show().
        builder_3.setPositiveButton(android.R.string.ok, null);

        final androidx.appcompat.app.AlertDialog alert1 = builder_3.create();
        alert1.setCancelable(false);
        alert1.setCanceledOnTouchOutside(false);

        alert1.show();
        Button bu = alert1.getButton(DialogInterface.BUTTON_POSITIVE);
        bu.setTextColor(Theme.getActionBarColor(getActivity()));

        bu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{ alert1.dismiss();}catch(Exception e){}
            }
        });

    }
    /**
     * 'card' backs up to the first SD path. It needs either the saved SD tree grant (the
     * 'permission' flag in the SD prefs) or all-files access. Without either, it shows a toast and
     * opens the SD tutorial. Any other type, for example 'internal', starts InternalBackupTask
     * with no checks.
     */
    private void startBackup(final String type){

        if(type.equals("card")){
            // An empty path list means no removable volume was found, so only the no-SD toast is
            // shown.
            if(storagePaths.length==0){
                new ToastHelper().show(getActivity().getString(R.string.no_sd),getActivity());
            } else {
                boolean lollipopSupport=new ConfigureApp().hasAllFilesAccess();
                if (sdPrefs.getBoolean("permission", false)||lollipopSupport) {
                    new CardBackupTask(this,type).execute();
                } else {
                    new ToastHelper().show(getActivity().getString(R.string.enable_per),getActivity());
                    Intent toTutorialLintent = new Intent(getActivity(), SdCard_Tutorial.class);
                    startActivity(toTutorialLintent);
                }
            }
        }else{
            new InternalBackupTask(this,type).execute();
        }
    }
    /**
     * A non-empty CARD 'path' means the vault is on the SD card, so both sizes are read from
     * storagePaths[0]. If no card is found now, the labels keep their old text. Otherwise the
     * sizes come from VaultFileHelper.getStorageDirPath(). The free figure uses getUsableSpace,
     * which counts only the space this app can write, not the whole free space.
     */
    private void updateStorageSpace() {
        if(!cardPrefs.getString("path", "").equals("")){
            if(storagePaths.length!=0){
                sdCardPath = storagePaths[0];
                diskSpaceText.setText( "SD "+getActivity().getString(R.string.diskspace) + " " + VaultFileHelper.formatFileSize(new java.io.File(sdCardPath).getTotalSpace()));
                freeSpaceText.setText( getActivity().getString(R.string.Freespace) + " " + VaultFileHelper.formatFileSize(new java.io.File(sdCardPath).getUsableSpace()));
            }
        }else{
            diskSpaceText.setText(getActivity().getString(R.string.diskspace) + " " + VaultFileHelper.formatFileSize(new java.io.File(VaultFileHelper.getStorageDirPath()).getTotalSpace()));
            freeSpaceText.setText( getActivity().getString(R.string.Freespace) + " " + VaultFileHelper.formatFileSize(new java.io.File(VaultFileHelper.getStorageDirPath()).getUsableSpace()));
        }
    }

    private void openLanguageChooser(){
        VaultFileHelper.showLanguageDialog(getActivity(),0);
    }

    // a tree URI granted for the root of a removable (non-primary) volume
    @TargetApi(21)
    private static boolean isSdCardRoot(Uri uri) {
        // All three checks must pass: the URI belongs to the external-storage documents provider,
        // its tree ID names a volume root, and that volume is not the primary one.
        if (isExternalStorageUri(uri)) {
            if (isTreeRootUri(uri) && !isPrimaryStorageUri(uri)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isExternalStorageUri(Uri uri) {
        // Compares with the authority used by the platform's external storage documents provider.
        // Other providers give false.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isPrimaryStorageUri(Uri uri) {
        // Tree document IDs of the built-in volume contain 'primary', as in 'primary:DCIM'. A
        // removable volume's ID starts with its own volume ID instead.
        return isExternalStorageUri(uri)
                && DocumentsContract.getTreeDocumentId(uri).contains("primary");
    }
    private static boolean isTreeRootUri(Uri uri) {
        // Tree IDs have the form volume:path. An ID ending in ':' has an empty path and so names
        // the root of a volume. 'primary:' also counts as a root, which is why isSdCardRoot checks
        // isPrimaryStorageUri as well.
        final String docId=DocumentsContract.getTreeDocumentId(uri);

        return docId.endsWith(":");
    }

    /**
     * Shows the app icon choices in a dialog with a one-column grid. IconGridAdapter is given the
     * dialog and the currentIconView preview. The 'iconswitch' flag in the ICON prefs is committed
     * each time the switch inside the dialog changes.
     */
    private void showIconPicker(FragmentActivity activity) {
        FragmentActivity context=getActivity();
        final View v= context.getLayoutInflater().inflate(R.layout.iconsgrid, null);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);

        TextView Title = new TextView(getContext());
        Title.setTextSize(20);
        builder.setView(v);
        Title.setTextSize(20);
        Title.setText(getActivity().getString(R.string.change_app_icon));
        Title.setPadding(20, 20, 20, 20);
        Title.setBackgroundColor(Theme.getActionBarColor(context));
        Title.setTextColor(ContextCompat.getColor(getActivity() , R.color.whitecolor));
        builder.setCustomTitle(Title);

        GridView grid=(GridView)v.findViewById(R.id.thumbnailgrid);
        SwitchCompat switchCompat=(SwitchCompat)v.findViewById(R.id.switch7);
        final SharedPreferences prefs =context.getSharedPreferences("ICON",Context.MODE_PRIVATE);
        // The switch is set before its listener is attached, so showing the saved value does not
        // write it back.
        switchCompat.setChecked(prefs.getBoolean("iconswitch",false));
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                   prefs.edit().putBoolean("iconswitch",true).commit();

                }else{
                    prefs.edit().putBoolean("iconswitch",false).commit();

                }
            }
        });
        grid.setNumColumns(1);

        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        grid.setAdapter(new IconGridAdapter(getActivity(),context ,dialog,currentIconView));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog1) {
                if (dialog.isShowing()) {
                    try{dialog.dismiss();}catch(Exception e){}
                }

            }
        });

        dialog.show();


    }
    /**
     * Runs when the drive label is tapped. With no last signed-in Google account, the label turns
     * to off and the account line becomes a link to googleSync. With an account, the line shows
     * 'name (email)'. In both cases googleSync is opened afterwards.
     */
    private void refreshCloudAccount() {
        GoogleSignInAccount account=GoogleSignIn.getLastSignedInAccount(getActivity());
        if (account == null) {
            driveSwitch.setText(getActivity().getString(R.string.off));
            driveSwitch.setTextColor(ContextCompat.getColor(getActivity() , R.color.foldername));
            cloudAccountText.setTextColor(Color.WHITE);
            cloudAccountText.setText("" + getActivity().getString(R.string.no_ac_linked));
            cloudAccountText.setText(VaultFileHelper.fromHtml(getActivity().getString(R.string.ac)));
            cloudAccountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().startActivity(new Intent(getActivity(), googleSync.class));

                }
            });

        } else {
            driveSwitch.setTextColor(Theme.getActionBarColor(getActivity()));
            driveSwitch.setText("" + getActivity().getString(R.string.on));
            cloudAccountText.setText(account.getDisplayName() + " (" + account.getEmail() + ")");
            cloudAccountText.setTextColor(Color.WHITE);

        }
        Intent googleSync=new Intent(getActivity(), googleSync.class);
        startActivity(googleSync);

    }
    /**
     * Adds up file lengths under f, going into each subfolder, and returns 0 for a path that does
     * not exist. Example: a folder holding a 10-byte file and a subfolder with a 5-byte file gives
     * 15.
     */
    static long getFolderSize(java.io.File f) {
        long size = 0;
        if (f.exists()) {
            java.io.File[] list = f.listFiles();
            for (int j = 0; j < list.length; j++) {
                if (list[j].isDirectory()) {
                    size = size + getFolderSize(list[j]);
                } else {
                    size = size + list[j].length();
                }
            }
        }
        return size;
    }
    /**
     * Stores the page index under 'ARG_PAGE' in the argument Bundle. The framework restores
     * fragment arguments when the fragment is re-created.
     */
    public static SettingsFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", page);
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Asks for confirmation before switching the vault to app storage. OK clears the CARD 'path'
     * and sets 'storage' to 'app_storage_icon'. updateStorageIcons and onResume read that pair as
     * app storage. Cancel changes nothing.
     */
    final void showAttentionDialog() {

        androidx.appcompat.app.AlertDialog.Builder dialog=new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        TextView title = new TextView(getActivity());
        title.setTextSize(20);
        title.setText(getActivity().getString(R.string.attention));
        title.setPadding(40, 20, 40, 20);
        title.setBackgroundColor(Theme.getActionBarColor(getActivity()));
        title.setTextColor(ContextCompat.getColor(getActivity() , R.color.whitecolor));
        dialog.setCustomTitle(title);
        dialog.setMessage(getActivity().getString(R.string.app_storage_hint));
        dialog.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                cardPrefs.edit().putString("path", "").commit();
                cardPrefs.edit().putString("storage", "app_storage_icon").commit();
                updateStorageIcons();
            }
        });
        dialog.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        Dialog dialog2= dialog.create();
        dialog2.show();
        dialog2.setCancelable(true);
    }

    /**
     * The order of the checks matters. A non-empty 'path' wins, so the SD icon shows even if
     * 'storage' still says app storage. Only when 'path' is empty does 'app_storage_icon' pick the
     * app-storage image. Any other state falls back to the phone image. Both storage icon views
     * always get the same image.
     */
    public void updateStorageIcons() {
        if(!cardPrefs.getString("path", "").equals("")){
            storageIcon.setImageResource(R.drawable.sd);
            storageIconDup.setImageResource(R.drawable.sd);
        }else if(cardPrefs.getString("storage", "").equals("app_storage_icon")){
            storageIcon.setImageResource(R.drawable.app_storage_icon);
            storageIconDup.setImageResource(R.drawable.app_storage_icon);
        }else{
            storageIcon.setImageResource(R.drawable.phone);
            storageIconDup.setImageResource(R.drawable.phone);
        }
    }

    /**
     * Lets the user pick how many failed attempts are allowed: 6, 3 or 1. The value is stored as
     * 'attempts' in attemptPrefs, with 6 as the default. A stored value other than 6 or 3
     * preselects the 1 option.
     */
    public void showDisableKeypadDialog(View view){
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.disable_keyboard, null);
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

        dialogBuilder.setView(dialogView);
        // One editor is shared by all three radios. Their puts are saved only when OK commits, so
        // a choice left unconfirmed is never stored.
        final SharedPreferences.Editor editor = attemptPrefs.edit();
        RadioGroup disable_key=(RadioGroup)dialogView.findViewById(R.id.sounds);
        final RadioButton b=(RadioButton)dialogView.findViewById(R.id.radioButton4);
        final RadioButton b2=(RadioButton)dialogView.findViewById(R.id.radioButton6);
        final RadioButton b3=(RadioButton)dialogView.findViewById(R.id.radioButton7);
        if(attemptPrefs.getInt("attempts", 6)==6){
            b.setChecked(true);
        }else if(attemptPrefs.getInt("attempts", 6)==3){
            b2.setChecked(true);
        }else{
            b3.setChecked(true);
        }
        // Checking one radio clears the other two, which fires their listeners with isChecked
        // false. That is why each listener writes only in its checked branch.
        b.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    editor.putInt("attempts",6);
                    b2.setChecked(false);
                    b3.setChecked(false);


                }
            }
        });
        b2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    editor.putInt("attempts",3);
                    b.setChecked(false);
                    b3.setChecked(false);

                }
            }
        });
        b3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    editor.putInt("attempts",1);
                    b2.setChecked(false);
                    b.setChecked(false);
                }
            }
        });

        final TextView Title = new TextView(getActivity());
        dialogBuilder.setView(dialogView);
        Title.setTextSize(20);
        Title.setText(getActivity().getString(R.string.disablekeypad));

        Title.setPadding(40, 20, 40, 20);
        Title.setBackgroundColor(Theme.getActionBarColor(getActivity()));
        Title.setTextColor(ContextCompat.getColor(getActivity() , R.color.whitecolor));
        dialogBuilder.setCustomTitle(Title);

        dialogBuilder.setPositiveButton(android.R.string.ok, null);
        final androidx.appcompat.app.AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        int value=Theme.getActionBarColor(getActivity());
        Button Ok = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Ok.setTextColor(value);
        Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits whichever putInt the radios made last. If the user changed nothing, the
                // stored count stays as it was. The label then shows the R.string.fat text
                // followed by the count, for example ' (3)'.
                editor.commit();
                if(attemptPrefs.getInt("attempts", 6)==1){
                    lockTimeText.setText(getActivity().getString(R.string.fat) + " (" + attemptPrefs.getInt("attempts", 6) + ")");

                }else{
                    lockTimeText.setText(getActivity().getString(R.string.fat) + " (" + attemptPrefs.getInt("attempts", 6) + ")");

                }
                try{alertDialog.dismiss();}catch(Exception e){}
            }
        });
    }
    /**
     * Single-choice list whose index is stored as 'lock' in the 'lock' prefs. The default is 2,
     * the 'None' entry. Ok and Cancel have no listeners, so they only close the list. Any choice
     * except index 1 is saved as soon as it is tapped.
     */
    public void showLockScreenOptions(){
        final SharedPreferences prefs= getActivity().getSharedPreferences("lock",Context.MODE_PRIVATE);
        final CharSequence[] days =  {"App Lock Screen" ,"Account Email","None"};
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setTitle("Lock Screen Options").setPositiveButton("Ok",null).setNeutralButton("Cancel", null).setSingleChoiceItems(days, prefs.getInt("lock", 2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i1) {
                // Index 1, 'Account Email', is saved only when flowconfig 'flow1' is non-empty.
                // Otherwise the list closes without saving and Signin opens.
                if(i1==1){
                    SharedPreferences configPrefs=getActivity().getSharedPreferences("flowconfig",Context.MODE_PRIVATE);
                    if(configPrefs.getString("flow1","").equals("")){
                        dialogInterface.dismiss();
                        Intent intent=new Intent(getActivity(),Signin.class);
                        startActivity(intent);
                    }else {
                        prefs.edit().putInt("lock", i1).commit();
                    }
                }else{
                    prefs.edit().putInt("lock", i1).commit();

                }
            }
        }).show();

    }
    /**
     * Lets the user choose how many days items stay in the recycle bin. The editor is first loaded
     * with pos 2. Every case in the switch overwrites that value before commit, so only the user's
     * own choice is saved. Closing the list without a choice saves nothing.
     */
    public void showRecycleDaysDialog() {
        final SharedPreferences.Editor editor = recyclePrefs.edit();
        editor.putInt("pos",2);
        androidx.appcompat.app.AlertDialog.Builder adb = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        TextView Title = new TextView(getActivity());
        Title.setTextSize(20);
        Title.setText(getActivity().getString(R.string.choose_days));
        Title.setPadding(30, 30, 30, 30);
        Title.setBackgroundColor(Theme.getActionBarColor(getActivity()));
        Title.setTextColor(ContextCompat.getColor(getActivity() , R.color.whitecolor));
        adb.setCustomTitle(Title);
        // The preselected item is the stored 'pos', not the 2 put into the editor above, because
        // the editor is not committed yet.
        adb.setSingleChoiceItems(dayOptions, recyclePrefs.getInt("pos", 0) , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int selectedPosition = which;

                // Index to label, the same as dayOptions: 3 is 1 day, 2 is 7 days, 1 is 30 days
                // and 0 is 60 days. Example: tapping the third entry gives which 2, stores pos 2
                // and shows '7 days'.
                switch (selectedPosition) {
                    case 3: {
                        editor.putInt("pos",3);

                        recycleDaysText.setText("1" + " "+getActivity().getString(R.string.day));

                        break;

                    }
                    case 2: {
                        editor.putInt("pos",2);
                        recycleDaysText.setText("7" + " " + getActivity().getString(R.string.days));
                        break;

                    }
                    case 1: {
                        editor.putInt("pos",1);
                        recycleDaysText.setText("30" + " " + getActivity().getString(R.string.days));

                        break;
                    }
                    case 0: {
                        editor.putInt("pos",0);

                        recycleDaysText.setText("60" + " " + getActivity().getString(R.string.days));

                        break;
                    }
                }
               editor.commit();
                // dialog3 is assigned right after this listener is built and before any tap can
                // reach it, so the field is set by the time this runs.
                try{dialog3.dismiss();}catch(Exception e){}

            }

        });

        dialog3 = adb.create();

        dialog3.show();

    }
    /**
     * Hides the rate, empty and new-folder actions and shows the user action. This depends on
     * setHasOptionsMenu in onCreate. findItem returns null for an id that is not in the menu, so
     * the host menu must contain all four ids.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_rate);
        MenuItem empty = menu.findItem(R.id.empty);
        MenuItem folder = menu.findItem(R.id.newfolder);
        MenuItem menu_user = menu.findItem(R.id.user);
        item.setVisible(false);
        empty.setVisible(false);
        folder.setVisible(false);
        menu_user.setVisible(true);
    }
    /**
     * Edits the panic settings kept in the PANIC prefs: 'status', 'shake_anim' and 'flip', each
     * stored as 'on' or 'off'. OK restarts the app at LockScreen so the user passes the lock
     * again.
     */
    public void showPanicDialog(){
        final View v= getActivity().getLayoutInflater().inflate(R.layout.panic, null);

        androidx.appcompat.app.AlertDialog.Builder builder_3= new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder_3.setView(v);
        panicSwitch=(SwitchCompat)v.findViewById(R.id.switch1);
        final CheckBox checkBox=(CheckBox)v.findViewById(R.id.checkBox);
        final CheckBox checkBox1=(CheckBox)v.findViewById(R.id.checkBox2);

        TextView title = new TextView(getActivity());
        builder_3.setView(v);
        title.setTextSize(20);
        title.setText(getActivity().getString(R.string.panic));
        title.setPadding(40, 20, 40, 20);
        title.setBackgroundColor(Theme.getActionBarColor(getActivity()));
        title.setTextColor(ContextCompat.getColor(getActivity() , R.color.whitecolor));
        builder_3.setCustomTitle(title);



        builder_3.setPositiveButton(android.R.string.ok, null);

        final androidx.appcompat.app.AlertDialog alert1 = builder_3.create();
        alert1.setCancelable(false);
        alert1.setCanceledOnTouchOutside(false);
        alert1.show();
        // These presets run after show() and before the listeners are attached. Showing the saved
        // state therefore neither writes prefs nor starts the service.
        if(panicPrefs.getString("status","").equals("on")){
            panicSwitch.setChecked(true);
        }
        if(panicPrefs.getString("shake_anim","").equals("on")){
            checkBox.setChecked(true);
        }
        if(panicPrefs.getString("flip","").equals("on")){
            checkBox1.setChecked(true);
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                 panicPrefs.edit().putString("shake_anim","on").commit();

                }else{
                    panicPrefs.edit().putString("shake_anim","off").commit();
                }
            }
        });


        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                  panicPrefs.edit().putString("flip","on").commit();

                }else{
                    panicPrefs.edit().putString("flip","off").commit();
                }
            }
        });

        panicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning on starts PanicService. Turning off also stores 'off' for both options,
                // stops the service and clears both checkboxes. Clearing them fires their own
                // listeners, which write 'off' once more.
                if(isChecked){
                   panicPrefs.edit().putString("status","on").commit();
                    getActivity().startService(new Intent(getActivity(), PanicService.class));
                    panicSwitchStatus.setText(getActivity().getString(R.string.on));
                    panicSwitchStatus.setTextColor(Theme.getActionBarColor(getContext()));

                }else {
                    panicPrefs.edit().putString("status","off").commit();
                    panicPrefs.edit().putString("shake_anim","off").commit();
                    panicPrefs.edit().putString("flip","off").commit();
                    getActivity().stopService(new Intent(getActivity(), PanicService.class));
                    checkBox.setChecked(false);
                    checkBox1.setChecked(false);
                    panicSwitchStatus.setText(getActivity().getString(R.string.off));
                    panicSwitchStatus.setTextColor(ContextCompat.getColor(getActivity() , R.color.foldername));

                }
            }
        });
        Button bu = alert1.getButton(DialogInterface.BUTTON_POSITIVE);
        bu.setTextColor(Theme.getActionBarColor(getActivity()));

        bu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{alert1.dismiss();}catch(Exception e){}
                // finishAffinity closes this activity and the ones below it in its task that share
                // its affinity, so the app continues from the new LockScreen.
                Intent intent2=new Intent(getActivity(),LockScreen.class);
                getActivity().startActivity(intent2);
                getActivity().finishAffinity();

            }
        });

    }

    /**
     * Checks free space on the SD card before offering to unhide everything to it. The background
     * step adds up the sizes of vault files that are not in the recycle bin and whose encrypted
     * file sits on primary external storage. It also reads the card's usable space. onPostExecute
     * shows the unhide dialog only when the card has more room than that total.
     */
    public void unhideFromSdCard(){
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progress;
            long value=0;
            boolean permissionFlag= false;
            long usableSpace=0;
            @Override
            protected Void doInBackground(Void... args0) {
                // Calls that touch the UI from the worker thread are posted with runOnUiThread.
                // With no card, permissionFlag stays false and both sizes stay 0, so onPostExecute
                // shows nothing further.
                if(storagePaths.length==0){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new ToastHelper().show(getActivity().getString(R.string.no_sd),getActivity());
                        }
                    });
                }else{
                  boolean lollipopSupport=new ConfigureApp().hasAllFilesAccess();
                    // Needs all-files access or the saved SD tree grant. Without either, it shows
                    // a toast and opens the SD tutorial, and onPostExecute again shows nothing.
                    if (sdPrefs.getBoolean("permission", false)||lollipopSupport) {
                        permissionFlag=true;
                        sdCardPath = storagePaths[0];
                        SQLiteDatabase database= VaultFileHelper.openDatabase();
                        // recycle='0' keeps only files that are not in the recycle bin. Column 4
                        // is read as the encrypted file's path.
                        Cursor ref1 = database.rawQuery("select * from " + VaultFileHelper.getFilesTable()+" where recycle='0'   ", null);
                        if(ref1.getCount()!=0){
                            while (ref1.moveToNext()) {
                                String encryptPath=ref1.getString(4);
                                File encyptedfile = new File(encryptPath);
                                // Sizes are counted only when the SD path differs from primary
                                // external storage, and only for files stored under primary
                                // external storage.
                                if(!Environment.getExternalStorageDirectory().getPath().equals(sdCardPath)&&permissionFlag) {
                                    if(encyptedfile.getPath().contains(new File(Environment.getExternalStorageDirectory().getPath()).toString())) {
                                        value = value + encyptedfile.length();
                                    }
                                }
                            }
                        }
                        ref1.close();
                        database.close();
                        usableSpace=new File(sdCardPath).getUsableSpace();
                    } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new ToastHelper().show(getActivity().getString(R.string.enable_per),getActivity());
                                }
                            });

                        Intent toTutorialLintent = new Intent(getActivity(), SdCard_Tutorial.class);
                        startActivity(toTutorialLintent);
                    }
                }
                return null;
            }
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try{
                progress.dismiss();

                // The test is strictly greater. Example: 2 GB of files and 5 GB usable on the card
                // shows the dialog. 0 against 0, as after a missing card or permission, shows
                // nothing.
                if(usableSpace > value) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = getLayoutInflater();
                    final View dialogView = inflater.inflate(R.layout.unlock_dialog, null);
                    builder.setView(dialogView);
                    builder.setCancelable(true);


                    TextView Title = new TextView(getActivity());
                    Title.setTextSize(20);
                    Title.setText(getActivity().getString(R.string.unhide_to));
                    Title.setPadding(25, 20, 40, 20);
                    Title.setBackgroundColor(Theme.getActionBarColor(getActivity()));
                    Title.setTextColor(ContextCompat.getColor(getActivity() , R.color.whitecolor));
                    builder.setCustomTitle(Title);
                    final TextView pathText = (TextView) dialogView.findViewById(R.id.textView4);
                    TextView textView = (TextView) dialogView.findViewById(R.id.textView6);
                    RadioButton radioButton = (RadioButton) dialogView.findViewById(R.id.radioButton);
                    RadioButton radioButton2 = (RadioButton) dialogView.findViewById(R.id.radioButton2);
                    RelativeLayout relativeLayout = (RelativeLayout) dialogView.findViewById(R.id.linearLayout2);
                    TextView textPathHead = (TextView) dialogView.findViewById(R.id.originalpathtitle);
                    TextView textPathTitle = (TextView) dialogView.findViewById(R.id.defaultpathtitle);
                    TextView textNotes = (TextView) dialogView.findViewById(R.id.notes);
                    LinearLayout sdTitle = (LinearLayout) dialogView.findViewById(R.id.sdhead);

                    sdTitle.setVisibility(View.GONE);
                    textPathHead.setVisibility(View.GONE);
                    textNotes.setVisibility(View.VISIBLE);
                    textNotes.setText(getActivity().getString(R.string.unhidetosdhint));
                    textPathTitle.setText(getActivity().getString(R.string.sdpath));
                    textView.setVisibility(View.GONE);
                    radioButton2.setVisibility(View.GONE);
                    relativeLayout.setVisibility(View.GONE);
                    radioButton.setChecked(true);
                    // Tells the user that the unhidden files go to DCIM/UNHIDE on the first SD
                    // path. UnhideTask receives that SD path.
                    pathText.setText(sdCardPath + "/DCIM/UNHIDE");
                    final androidx.appcompat.app.AlertDialog alert = builder.create();

                    alert.setCanceledOnTouchOutside(true);

                    alert.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try{alert.dismiss();}catch(Exception e){}
                        }
                    });
                    alert.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.unhide), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try{alert.dismiss();}catch(Exception e){}

                            new VaultBackup.UnhideTask(getActivity(),0,sdCardPath,getActivity()).execute();
                        }

                    });
                    alert.show();
                    // -1 is MATCH_PARENT for both width and height, so the dialog fills the
                    // window. Its content is then centred.
                    alert.getWindow().setLayout(-1, -1);
                    alert.getWindow().setGravity(Gravity.CENTER);


                    }else if(permissionFlag) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ToastHelper().show(getActivity().getString(R.string.sdcard_mem_not_enough),getActivity());
                            }
                        });
                    }
                }catch (Exception e){}
            }
            // The progress dialog is created here on the UI thread before the scan starts.
            // onPostExecute dismisses it inside the same try block that builds the result dialog.
            protected void onPreExecute() {
                super.onPreExecute();
                progress = new ProgressDialog(getActivity());
                progress.setMessage(getActivity().getString(R.string.please_wait));
                progress.setCancelable(false);
                try{progress.show();}catch (Exception e){}

            }
        }.execute();
    }
    /**
     * id 0 offers to unhide everything to VaultFileHelper.unhideDirPath and starts UnlockTask on
     * confirm. Any other id shows the export layout with VaultFileHelper.exportDirPath and starts
     * SpaceCheckTask. Both dialogs hide the rows of their layout that do not apply and fill the
     * whole window.
     */
    public void showUnhideOrExportDialog(final int id) {

        if (id == 0) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.unlock_dialog, null);
            builder.setView(dialogView);
            builder.setCancelable(true);
            LinearLayout sdTitle = (LinearLayout) dialogView.findViewById(R.id.sdhead);

            sdTitle.setVisibility(View.GONE);
            TextView Title = new TextView(getActivity());
            Title.setTextSize(20);
            if (id == 0) {
                Title.setText(getActivity().getString(R.string.unhide_to));
            }
            Title.setPadding(25, 20, 40, 20);
            Title.setBackgroundColor(Theme.getActionBarColor(getActivity()));
            Title.setTextColor(ContextCompat.getColor(getActivity() , R.color.whitecolor));
            builder.setCustomTitle(Title);
            final TextView pathText = (TextView) dialogView.findViewById(R.id.textView4);
            TextView textView = (TextView) dialogView.findViewById(R.id.textView6);
            RadioButton radioButton = (RadioButton) dialogView.findViewById(R.id.radioButton);
            RadioButton radioButton2 = (RadioButton) dialogView.findViewById(R.id.radioButton2);
            RelativeLayout relativeLayout = (RelativeLayout) dialogView.findViewById(R.id.linearLayout2);
            TextView textPathHead = (TextView) dialogView.findViewById(R.id.originalpathtitle);
            textPathHead.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            radioButton2.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.GONE);
            radioButton.setChecked(true);
            if (id == 0) {
                pathText.setText(VaultFileHelper.unhideDirPath);
            }
            final androidx.appcompat.app.AlertDialog alert = builder.create();

            alert.setCanceledOnTouchOutside(true);

            alert.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    try{alert.dismiss();}catch(Exception e){}
                }
            });
            alert.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.unhide), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    try{alert.dismiss();}catch(Exception e){}
                    if (id == 0) {
                        new VaultBackup.UnlockTask(getActivity(),0,getActivity()).execute();
                    }
                }

            });
            alert.show();
            alert.getWindow().setLayout(-1, -1);
            alert.getWindow().setGravity(Gravity.CENTER);
        } else {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.export_dialog, null);
            builder.setView(dialogView);
            builder.setCancelable(true);

            TextView Title = new TextView(getActivity());
            Title.setTextSize(20);

            Title.setText(getActivity().getString(R.string.export_to));

            Title.setPadding(25, 20, 40, 20);
            Title.setBackgroundColor(Theme.getActionBarColor(getActivity()));
            Title.setTextColor(ContextCompat.getColor(getActivity() , R.color.whitecolor));
            builder.setCustomTitle(Title);

            TextView textView = (TextView) dialogView.findViewById(R.id.textView6);
            RadioButton radioButton2 = (RadioButton) dialogView.findViewById(R.id.radioButton2);
            RelativeLayout relativeLayout = (RelativeLayout) dialogView.findViewById(R.id.linearLayout2);
            textView.setText(VaultFileHelper.exportDirPath);
            textView.setVisibility(View.VISIBLE);
            radioButton2.setVisibility(View.VISIBLE);
            relativeLayout.setVisibility(View.VISIBLE);
            final androidx.appcompat.app.AlertDialog alert = builder.create();

            alert.setCanceledOnTouchOutside(true);

            alert.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    try{alert.dismiss();}catch(Exception e){}
                }
            });
            alert.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.export), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    try{alert.dismiss();}catch(Exception e){}
                    new VaultBackup.SpaceCheckTask(getActivity()).execute();
                }

            });

            alert.show();
            alert.getWindow().setLayout(-1, -1);
            alert.getWindow().setGravity(Gravity.CENTER);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Counts vault files by the mime type in column 6. Types starting with 'image' or
            // 'video' (any case) are counted apart, and everything else is 'other'. Example:
            // image/jpeg, video/mp4 and application/pdf give 1, 1 and 1. Any failure, such as a
            // null mime type, blanks both labels.
            SQLiteDatabase database = VaultFileHelper.openDatabase();
            int imageLength = 0, videoLength = 0, otherLength = 0;
            Cursor ref5 = database.rawQuery("select * from " + VaultFileHelper.getFilesTable(), null);
            while (ref5.moveToNext()) {
                if (ref5.getString(6).toLowerCase().startsWith("image")) {
                    imageLength++;
                } else if (ref5.getString(6).toLowerCase().startsWith("video")) {
                    videoLength++;
                } else {
                    otherLength++;
                }

            }

            ref5.close();
            database.close();
            totalFilesText.setText(ref5.getCount() + " " + getActivity().getString(R.string.files_locked));
            detailText.setText("(" + imageLength + " images, " + videoLength + " videos, " + otherLength + " others)");

        }
        catch(Exception e){
            totalFilesText.setText("");
            detailText.setText("");
        }



        // This local shadows the field. It stays empty when no card was found or the first entry
        // is null, and then the external label shows only the hidden-folder suffix.
        String sdCardPath = "";
        if( storagePaths.length!=0 && storagePaths[0] != null){
            sdCardPath= storagePaths[0];
        }
        // Same order as updateStorageIcons: a CARD 'path' first, then app storage, then device
        // storage.
        if (!cardPrefs.getString("path", "").equals("")) {
            appPathText.setText(getActivity().getString(R.string.external) + " (" + sdCardPath + VaultFileHelper.hiddenDirSuffix + ")");
        } else if (cardPrefs.getString("storage", "").equals("app_storage_icon")) {
            appPathText.setText(getActivity().getString(R.string.app_storage_title) + " (" + getActivity().getFilesDir().getPath() + ")");
        } else {

            appPathText.setText(getActivity().getString(R.string.internal) + " (" + VaultFileHelper.getStorageDirPath() + ")");
        }
        headerLayout.setBackgroundColor(Theme.getActionBarColor(getActivity()));

        if(openOnePrefs.getBoolean("open",false)){
            openOneStatus.setText(getActivity().getString(R.string.on));
            openOneStatus.setTextColor(Theme.getActionBarColor(getActivity()));

        }else{
            openOneStatus.setText(getActivity().getString(R.string.off));
            openOneStatus.setTextColor(ContextCompat.getColor(getActivity() , R.color.foldername));

        }

         // Same account display as refreshCloudAccount, but googleSync is not opened here.
         GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
        if (account == null) {
            driveSwitch.setText(getString(R.string.off));
            driveSwitch.setTextColor(ContextCompat.getColor(getActivity() , R.color.foldername));
            cloudAccountText.setText("" + getActivity().getString(R.string.no_ac_linked));

            cloudAccountText.setTextColor(Color.WHITE);

            cloudAccountText.setText(VaultFileHelper.fromHtml(getActivity().getString(R.string.ac)));
            cloudAccountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent googleSync=new Intent(getActivity(), googleSync.class);
                    getActivity().startActivity(googleSync);
                }
            });

        } else {
            driveSwitch.setText(getString(R.string.on));
            driveSwitch.setTextColor(Theme.getActionBarColor(getActivity()));
            cloudAccountText.setText(account.getDisplayName() + " (" + account.getEmail() + ")");
            cloudAccountText.setTextColor(Color.WHITE);

        }
        updateStorageIcons();
        refreshIconPreview();
        if(fingerPrintPrefs.getBoolean("status", false)){
            fingerPrintSwitch.setChecked(true);
        }else{
            fingerPrintSwitch.setChecked(false);
        }
        // The SD status reads On when all-files access is available or when onActivityResult has
        // saved the SD tree grant.
        boolean lollipopSupport=new ConfigureApp().hasAllFilesAccess();
        if (lollipopSupport) {
            sdStatusText.setText(getActivity().getString(R.string.on));
            sdStatusText.setTextColor(Theme.getActionBarColor(getActivity()));
        } else if(sdPrefs.getBoolean("permission", false)){
                sdStatusText.setText(getActivity().getString(R.string.on));
                sdStatusText.setTextColor(Theme.getActionBarColor(getActivity()));
            }else{
                sdStatusText.setText(getActivity().getString(R.string.off));
            }
        if(fakePinPrefs.getString("fake","").equals("yes")){
            fakePinText.setText(getActivity().getString(R.string.on));
            fakePinText.setTextColor(Theme.getActionBarColor(getContext()));

        }else{
            fakePinText.setText(getActivity().getString(R.string.off));
            fakePinText.setTextColor(ContextCompat.getColor(getActivity() , R.color.foldername));

        }
        // The break-in pref key is the R.string.breakin text, not a fixed literal, so it follows
        // that resource.
        if(breakInPrefs.getString(getActivity().getString(R.string.breakin),"").equals("yes")){
            breakInText.setText(getActivity().getString(R.string.on));
            breakInText.setTextColor(Theme.getActionBarColor(getActivity()));

        }else{
            breakInText.setText(getActivity().getString(R.string.off));
            breakInText.setTextColor(ContextCompat.getColor(getActivity() , R.color.foldername));

        }
        if(securityPrefs.getBoolean("status",false)==false){
            securityTabText.setText(getActivity().getString(R.string.off));
            securityTabText.setTextColor(ContextCompat.getColor(getActivity() , R.color.foldername));
        }else{
            securityTabText.setText(getActivity().getString(R.string.on));
            securityTabText.setTextColor(Theme.getActionBarColor(getActivity()));

        }
            if(!manageSpacePrefs.getString("status", "").equals("yes")){
                hideIconStatus.setText(getActivity().getString(R.string.off));
                hideIconStatus.setTextColor(ContextCompat.getColor(getActivity() , R.color.foldername));
            }else{
                hideIconStatus.setText(getActivity().getString(R.string.on));
                hideIconStatus.setTextColor(Theme.getActionBarColor(getActivity()));
            }

        if(!fakeGalleryPrefs.getBoolean("on",false)){
            fakePinStatus.setText(getActivity().getString(R.string.off));
            fakePinStatus.setTextColor(ContextCompat.getColor(getActivity() , R.color.foldername));
        }else{
            fakePinStatus.setText(getActivity().getString(R.string.on));
            fakePinStatus.setTextColor(Theme.getActionBarColor(getActivity()));
        }
         if (!whatsAppPrefs.getString("status", "").equals("yes")) {
             whatsAppStatus.setText(getActivity().getString(R.string.off));
             whatsAppStatus.setTextColor(ContextCompat.getColor(getActivity() , R.color.foldername));
         } else {
             whatsAppStatus.setText(getActivity().getString(R.string.on));
             whatsAppStatus.setTextColor(Theme.getActionBarColor(getActivity()));
         }
        if(panicPrefs.getString("status","").equals("on")){
            panicSwitchStatus.setText(getActivity().getString(R.string.on));
            panicSwitchStatus.setTextColor(Theme.getActionBarColor(getContext()));

        }else {
            panicSwitchStatus.setText(getActivity().getString(R.string.off));
            panicSwitchStatus.setTextColor(ContextCompat.getColor(getActivity() , R.color.foldername));

        }
        refreshScreenOffStatus();

        refreshRandomPinStatus();


        // An empty 'status' counts as enabled, so sharing shows on until the user turns it off.
        // setChecked calls the listeners attached in onCreateView only when the state really
        // changes, so these refreshes rewrite prefs only if a value changed somewhere else.
        if(myPrefsDevice.getString("status","").equals("")||myPrefsDevice.getString("status","").equals("yes")){
            shareSwitch.setChecked(true);
        }else{
            shareSwitch.setChecked(false);
        }if(myPrefsDevice.getString("screencapture","").equals("yes")){
            screenCaptureSwitch.setChecked(true);
        }else{
            screenCaptureSwitch.setChecked(false);
        }
        if(transPrefs.getString("status","").equals("yes")){
            transSwitch.setChecked(true);
        }else{
            transSwitch.setChecked(false);
        }

        if(browserPrefs.getString("status","").equals("")||browserPrefs.getString("status","").equals("yes")){
            openBrowserSwitch.setChecked(true);
        }else{
            openBrowserSwitch.setChecked(false);
        }
        if(!fakeGalleryPrefs.getBoolean("on",false)){
            fakePinStatus.setText(R.string.off);
        }else{
            fakePinStatus.setText(R.string.on);
        }
        SharedPreferences prefs = getContext().getSharedPreferences(getActivity().getString(R.string.inapp), Context.MODE_PRIVATE);
        // When the decoded 'ismobile' value is 'yes', the texts and image switch to the pro
        // versions. Otherwise an 'isTablet' value of 'yes' changes only the image.
        if(DeviceVersion.decode(prefs.getString("ismobile", "")).equals("yes")){
            removeAdsText.setText(getActivity().getString(R.string.prouser));
            proDetailText.setText(getString(R.string.pro_user));
            cloudImage.setImageResource(R.drawable.pro_icon);

        }else{
            if(prefs.getString("isTablet","").equals("yes")){
                cloudImage.setImageResource(R.drawable.free_icon);

            }        }
        onSettingsChanged();
        // Run last, so the auto-hide switch matches AUTOHIDE. If the stored value changed
        // elsewhere, this setChecked fires the auto-hide listener, which restarts at LockScreen.
        refreshAutoHide();


    }
    /**
     * Maps the ICON prefs 'pos' from 0 to 5 onto the preview image: 0 app, 1 calc, 2 alarm, 3
     * clock, 4 browser, 5 music. Any other value leaves the current image in place.
     */
    public void refreshIconPreview() {

        SharedPreferences prefs=getActivity().getSharedPreferences("ICON",Context.MODE_PRIVATE);
        if(prefs.getInt("pos",0)==0){
            currentIconView.setImageResource(R.drawable.app);
        }else if(prefs.getInt("pos",0)==1){
            currentIconView.setImageResource(R.drawable.calc);

        }else if(prefs.getInt("pos",0)==2){
        currentIconView.setImageResource(R.drawable.alarm);

    }else if(prefs.getInt("pos",0)==3){
        currentIconView.setImageResource(R.drawable.clock);

    }else if(prefs.getInt("pos",0)==4){
        currentIconView.setImageResource(R.drawable.browser);

    }else if(prefs.getInt("pos",0)==5){
        currentIconView.setImageResource(R.drawable.music);

    }


    }
    /**
     * Warns before a restore. The finish button opens Restore_Backup_Browsing with type
     * 'multiple'. Cancel only closes the dialog.
     */
    public void showRestoreDialog(){

        androidx.appcompat.app.AlertDialog.Builder ad= new androidx.appcompat.app.AlertDialog.Builder(getActivity());


        TextView Title = new TextView(getActivity());
        Title.setTextSize(20);
        Title.setText(getActivity().getString(R.string.attention));
        Title.setPadding(40, 20, 40, 20);
        Title.setBackgroundColor(Theme.getActionBarColor(getActivity()));
        Title.setTextColor(ContextCompat.getColor(getActivity() , R.color.whitecolor));
        ad.setCustomTitle(Title);

        ad.setMessage(R.string.restore_hint);
        ad.setPositiveButton(getActivity().getString(R.string.finish), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent restorebackup_home=new Intent(getActivity(),Restore_Backup_Browsing.class).putExtra("type","multiple");

                startActivity(restorebackup_home);
            }
        });
        ad.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try{dialogInterface.dismiss();}catch(Exception e){

                }
            }
        });
        androidx.appcompat.app.AlertDialog dialog_4=ad.create();
        dialog_4.show();

    }


    /**
     * AUTOHIDE 'on' holds the string 'on' or 'off', and a missing value reads as 'off'.
     * onCreateView calls this before attaching the switch listener, so the first setChecked does
     * not trigger a restart.
     */
    public void refreshAutoHide() {
        SharedPreferences prefs=getContext().getSharedPreferences("AUTOHIDE",Context.MODE_PRIVATE);
        Intent intent=new Intent(getActivity(),LockScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if(prefs.getString("on","off").equals("off")){
            autoHideSwitch.setChecked(false);

        }else{
            autoHideSwitch.setChecked(true);

        }
    }

    /**
     * Stores 'one', the no-action choice, and stops ScreenOffDetection. stopService simply returns
     * false when the service is not running.
     */
    public void setScreenOffNone(){
        SharedPreferences.Editor editor=screenOffPrefs.edit();
        editor.putString("option","one");
        editor.commit();
        screenOffStatus.setText(R.string.no_action);
        Intent intent=new Intent(getActivity(),ScreenOffDetection.class);
        getActivity().stopService(intent);
    }
    /**
     * RANDOM 'on' is a boolean that defaults to false. The text colour changes only in the on
     * branch.
     */
    public void refreshRandomPinStatus(){
        SharedPreferences prefs=getActivity().getSharedPreferences("RANDOM",Context.MODE_PRIVATE);

        if(!prefs.getBoolean("on",false)){
            randomPinStatus.setText(getActivity().getString(R.string.off));

        }else{
            randomPinStatus.setText(getActivity().getString(R.string.on));
            randomPinStatus.setTextColor(Theme.getActionBarColor(getActivity()));

        }



    }

    /**
     * Stores 'three'. 'two' and 'three' start the same ScreenOffDetection service; only the stored
     * option string is different. The start is posted to the main looper, so it runs after the
     * current click has been handled.
     */
    public void setScreenOffHomeMode(){
        final SharedPreferences.Editor editor=screenOffPrefs.edit();
        editor.putString("option","three");
        editor.commit();
        screenOffStatus.setText(getActivity().getString(R.string.device_home));
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                Intent intentservice=new Intent(getActivity(),ScreenOffDetection.class);
                getActivity().startService(intentservice);
            }
        });


    }
    /**
     * Stores 'two' before starting the service. If startService throws, the error is ignored and
     * the stored option and label keep the new choice.
     */
    public void setScreenOffLockAgain(){
        SharedPreferences.Editor editor=screenOffPrefs.edit();
        editor.putString("option","two");
        editor.commit();
        screenOffStatus.setText(""+getActivity().getString(R.string.lock_again));
        try{
            Intent intentservice=new Intent(getActivity(),ScreenOffDetection.class);
            getActivity().startService(intentservice);
        }catch(Exception e){}
    }
    @SuppressLint("WrongConstant")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        // Request 42 with RESULT_OK (-1) brings back a document tree the user picked. Only the
        // root of a removable volume is accepted. The primary volume or a subfolder saves nothing.
        if (requestCode == 42 && resultCode == -1) {
            Uri treeUri = intentData.getData();

            if (isSdCardRoot(treeUri)) {
                // Makes the write grant persistent, so it is still held after the app restarts. It
                // is then recorded as 'permission' true, together with the tree URI string, in the
                // SD prefs that the SD checks read.
                getActivity().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                sdPrefs.edit().putBoolean("permission", true).putString("treeuri", String.valueOf(treeUri)).commit();
            }

        }
        // Request 1 copies its result onto the panic switch: checked on RESULT_OK, unchecked
        // otherwise.
        if(requestCode==1){

               if(resultCode== getActivity().RESULT_OK) {
                   panicSwitch.setChecked(true);

                   } else {
                   panicSwitch.setChecked(false);

                }

            }
    }
    public void openFeature(int val){
        launchFeatureScreen(val);

    }
    /**
     * Both the panic feature and the screen-off feature need usage access, checked through the
     * GET_USAGE_STATS app-op for this uid and package. When it is allowed, val 1 opens the panic
     * dialog and any other val the screen-off dialog. Otherwise a dialog explains what is needed,
     * and its finish button opens the system usage-access settings.
     */
    public void choosePanicOrScreenOff(int val){
        AppOpsManager appOps = (AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE);

        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getContext().getPackageName());

        if (mode == AppOpsManager.MODE_ALLOWED) {

            if(val==1){
                showPanicDialog();
            }else{
                showScreenOffOptions();
            }

        }else{
            final View v= getActivity().getLayoutInflater().inflate(R.layout.screenoff, null);

            androidx.appcompat.app.AlertDialog.Builder builder_3= new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            TextView title = new TextView(getActivity());


            builder_3.setView(v);
            title.setTextSize(20);
            title.setText(getActivity().getString(R.string.permission_required_1));
            title.setPadding(40, 20, 40, 20);
            title.setBackgroundColor(Theme.getActionBarColor(getActivity()));
            title.setTextColor(ContextCompat.getColor(getActivity() , R.color.whitecolor));
            builder_3.setCustomTitle(title);

            builder_3.setNegativeButton(getActivity().getString(R.string.cancel), null);
            builder_3.setPositiveButton(getActivity().getString(R.string.finish), null);
            final androidx.appcompat.app.AlertDialog alertDialog = builder_3.create();
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setIcon(R.drawable.alert_box_icon);
            alertDialog.show();


            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Theme.getActionBarColor(getContext()));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{alertDialog.dismiss();}catch(Exception e){}

                }
            });
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Theme.getActionBarColor(getContext()));
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{alertDialog.dismiss();}catch(Exception e){}

                    try {

                        Intent intent2 = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        // If no activity handles the usage-access settings action,
                        // startActivityForResult throws and a not-supported toast is shown. On
                        // return, onResume runs refreshScreenOffStatus, which checks the access
                        // again.
                        startActivityForResult(intent2, 20);
                    } catch (Exception e) {
                        new ToastHelper().show(getActivity().getString(R.string.not_sup), getActivity());

                    }

                }
            });


        }

    }

    /**
     * 0 opens the icon picker, 1 the recycle bin and 2 the lost-files finder. Any other value does
     * nothing.
     */
    public void launchFeatureScreen(int val){
    if(val==1){
        startActivity(new Intent(getActivity(), RecycleBin.class));
    } else if(val==0){

        showIconPicker(getActivity());

    } else if(val==2){
        startActivity(new Intent(getActivity(), Find_Lost_Files.class));

    }

    }

    /**
     * When usage access is missing, the panic label is shown as off and the screen-off option is
     * reset to 'one', because choosePanicOrScreenOff requires that access for both features. The
     * label is then set from the option: 'three' gives device home, 'two' gives lock again, and
     * anything else gives no action.
     */
    public void refreshScreenOffStatus() {
        AppOpsManager appOps = (AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getContext().getPackageName());
        if (mode != AppOpsManager.MODE_ALLOWED) {
            panicSwitchStatus.setText(getActivity().getString(R.string.off));
            panicSwitchStatus.setTextColor(ContextCompat.getColor(getActivity() , R.color.foldername));
            SharedPreferences.Editor editor = screenOffPrefs.edit();
            editor.putString("option", "one");
            editor.commit();
        }

        if (screenOffPrefs.getString("option", "").equals("three")) {
            screenOffStatus.setText(R.string.device_home);

        } else if (screenOffPrefs.getString("option", "").equals("two")) {
            screenOffStatus.setText(R.string.lock_again);

        } else {
            screenOffStatus.setText(R.string.no_action);

        }

    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the host call onPrepareOptionsMenu for this fragment.
		setHasOptionsMenu(true);
	}

	/**
	 * Inflates the layout, opens the shared preference handles and sets the first state of each
	 * row before attaching its listener, so building the screen writes no preferences. Many rows
	 * check the decoded 'ismobile' value and send users without it to Inapppurchase instead.
	 */
	@SuppressLint("LongLogTag")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

        try{
            // Keeps the display awake while the host window is showing. The try ignores a host
            // that has no window.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }catch(Exception e){}
        final SharedPreferences inapp = getContext().getSharedPreferences(getActivity().getString(R.string.inapp), Context.MODE_PRIVATE);



        databaseHelper=new NetworkChecker(getActivity());


        	rootView = inflater.inflate(
			R.layout.setting, container, false);

        // The order here fixes the 'pos' mapping used by showRecycleDaysDialog and the label set
        // near the end of this method.
        dayOptions = new CharSequence[]{"60 " + getActivity().getString(R.string.days), "30 " + getActivity().getString(R.string.days), "7 " + getActivity().getString(R.string.days), "1 " + getActivity().getString(R.string.day)};

        cryptoHelper=new TokenHelper();
        // The name of this prefs file is computed at runtime by TokenHelper. It holds the share
        // 'status' and 'screencapture' flags.
        myPrefsDevice = getActivity().getSharedPreferences(cryptoHelper.storeDecodedToken(getContext(),cryptoHelper.buildEncodedToken(getContext())), Context.MODE_PRIVATE);
        browserPrefs= getActivity().getSharedPreferences("Browser",Context.MODE_PRIVATE);
        recyclePrefs=getContext().getSharedPreferences(getActivity().getString(R.string.recycle_pref),Context.MODE_PRIVATE);
        fakePinPrefs=getActivity().getSharedPreferences(getActivity().getString(R.string.fake_pre),Context.MODE_PRIVATE);
        breakInPrefs=getActivity().getSharedPreferences(getActivity().getString(R.string.break_pref),Context.MODE_PRIVATE);
        attemptPrefs=getActivity().getSharedPreferences(getActivity().getString(R.string.attempt_pref),Context.MODE_PRIVATE);
        securityPrefs=getActivity().getSharedPreferences(getActivity().getString(R.string.security_pref),Context.MODE_PRIVATE);
        manageSpacePrefs=getActivity().getSharedPreferences("Managespace",Context.MODE_PRIVATE);
        panicPrefs=getContext().getSharedPreferences("PANIC",Context.MODE_PRIVATE);
        transPrefs=getContext().getSharedPreferences("TRANS",Context.MODE_PRIVATE);
        whatsAppPrefs=getActivity().getSharedPreferences("WhatsApp",Context.MODE_PRIVATE);
        randomPrefs=getContext().getSharedPreferences("RANDOM",Context.MODE_PRIVATE);
        openOnePrefs=getActivity().getSharedPreferences("OPEN-ONE",Context.MODE_PRIVATE);
        new ConfigureApp();
        // CARD prefs are opened through the static ConfigureApp.appContext, not through the
        // activity.
        cardPrefs= ConfigureApp.appContext.getSharedPreferences("CARD", Context.MODE_PRIVATE);
        sdPrefs=getActivity().getSharedPreferences("SD", Context.MODE_PRIVATE);
        screenOffPrefs=getActivity().getSharedPreferences("SCREEN",Context.MODE_PRIVATE);
        fakeGalleryPrefs=getContext().getSharedPreferences("FAKEPINGALLERY",Context.MODE_PRIVATE);
        whatsAppLayout=(LinearLayout)rootView.findViewById(R.id.whatsapplayout);
        whatsAppStatus=(MyTextView)rootView.findViewById(R.id.whatsapponoff);
        whatsAppText=(MyTextView)rootView.findViewById(R.id.whatsapptext);
        headerLayout=(LinearLayout)rootView.findViewById(R.id.header);
        totalFilesText = (TextView)rootView.findViewById(R.id.tfiles);
        detailText=(TextView)rootView.findViewById(R.id.detail);
        appPathText=(TextView)rootView.findViewById(R.id.apppath);
        headerLayout.setBackgroundColor(Theme.getActionBarColor(getActivity()));
        TextView fingerprintPro=(TextView)rootView.findViewById(R.id.fingerprintpro);
        TextView panicSwitchPro=(TextView)rootView.findViewById(R.id.panicswitchpro);
        TextView foldershorcutPro=(TextView)rootView.findViewById(R.id.foldershorcutpro);
        TextView folderlockPro=(TextView)rootView.findViewById(R.id.folderlockpro);
        TextView up1Pro=(TextView)rootView.findViewById(R.id.up1);
        cloudImage=(ImageView)rootView.findViewById(R.id.cloudimg);
        lockScreenOptionsText = (TextView)rootView.findViewById(R.id.lockscreenoptions);
        lockScreenOptionsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLockScreenOptions();
            }
        });
        proDetailText=(TextView)rootView.findViewById(R.id.detail1);
        // Pro users get the bold pro text and image, and the up1 label is hidden.
        if(DeviceVersion.decode(inapp.getString("ismobile","")).equals("yes")){
            proDetailText.setText(getString(R.string.pro_user));
            proDetailText.setTypeface(null,Typeface.BOLD);
            up1Pro.setVisibility(View.GONE);
            cloudImage.setImageResource(R.drawable.pro_icon);
        }

        fingerprintPro.setTextColor(Theme.getActionBarColor(getActivity()));
        panicSwitchPro.setTextColor(Theme.getActionBarColor(getActivity()));
        foldershorcutPro.setTextColor(Theme.getActionBarColor(getActivity()));
        folderlockPro.setTextColor(Theme.getActionBarColor(getActivity()));

        appPathText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent appinformation = new Intent(getActivity(), Detail_Report.class);
                startActivity(appinformation);
            }
        });

        TextView basichead=(TextView)rootView.findViewById(R.id.basic);
        TextView safetyhead=(TextView)rootView.findViewById(R.id.safety);
        TextView sequityhead=(TextView)rootView.findViewById(R.id.sequity);
        TextView sdcardhead=(TextView)rootView.findViewById(R.id.sdcard);
        TextView exporthead=(TextView)rootView.findViewById(R.id.export);
        TextView themehead=(TextView)rootView.findViewById(R.id.theme);
        TextView otherhead=(TextView)rootView.findViewById(R.id.other);
        TextView whatsapphead=(TextView)rootView.findViewById(R.id.whatsapphead);
        TextView emergencyhead=(TextView)rootView.findViewById(R.id.emergency);
        TextView unprotectionhead=(TextView)rootView.findViewById(R.id.unprotection);
        TextView calcDesc=(TextView)rootView.findViewById(R.id.calcdesc);
        TextView calctitle=(TextView)rootView.findViewById(R.id.calctitle);
        TextView languagehead=(TextView)rootView.findViewById(R.id.languagee);
        cloudStorageText=(MyTextView)rootView.findViewById(R.id.cloudstoragetxt);

        TextView unhideSdTitle=(TextView)rootView.findViewById(R.id.unhidesdtext);
        TextView backupText=(TextView)rootView.findViewById(R.id.backuptitle);
        TextView iconText=(TextView)rootView.findViewById(R.id.icontxt);
        cloudHeadText = (TextView)rootView.findViewById(R.id.cloudhead);
        TextView filesDetails=(TextView)rootView.findViewById(R.id.filesdetails);
        TextView filesDetailsDup=(TextView)rootView.findViewById(R.id.filesdetailsdup);
        openOneText = (TextView)rootView.findViewById(R.id.openone);
        openOneStatus=(TextView)rootView.findViewById(R.id.openoneswitch);
        screenCaptureSwitch=(SwitchCompat)rootView.findViewById(R.id.screencapture);
        // A tap has already toggled the switch. Enable and Disable store 'yes' or 'no' and restart
        // at LockScreen, unless that value is already stored, in which case they only set the
        // switch back to it. Close flips the switch back, undoing the tap.
        screenCaptureSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SharedPreferences.Editor editor = myPrefsDevice.edit();
                androidx.appcompat.app.AlertDialog.Builder dialog=new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                dialog.setMessage(getString(R.string.screen_capture_tips));
                dialog.setTitle(getString(R.string.vinfo));
                dialog.setCancelable(false);
                dialog.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if(myPrefsDevice.getString("screencapture","").equals("yes")){
                            screenCaptureSwitch.setChecked(true);
                        }else {
                            editor.putString("screencapture", "yes");
                            editor.commit();
                            Intent intent=new Intent(getActivity(),LockScreen.class);
                            startActivity(intent);
                            getActivity().finishAffinity();
                        }
                    }
                });
                dialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        screenCaptureSwitch.setChecked(!screenCaptureSwitch.isChecked());
                    }
                });
                dialog.setNeutralButton("Disable", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if(myPrefsDevice.getString("screencapture","").equals("no")){
                            screenCaptureSwitch.setChecked(false);
                        }else {
                            editor.putString("screencapture", "no");
                            editor.commit();
                            Intent intent=new Intent(getActivity(),LockScreen.class);
                            startActivity(intent);
                            getActivity().finishAffinity();
                        }
                    }
                });
                dialog.create().show();
            }
        });
        TextView folderlockswitch=(TextView)rootView.findViewById(R.id.folderlockswitch);
        TextView devicedefaultpro=(TextView)rootView.findViewById(R.id.devicedefaultpro);
        TextView devicedefaultText=(TextView)rootView.findViewById(R.id.device_default);
        final SwitchCompat device_defaultSwitch=(SwitchCompat)rootView.findViewById(R.id.device_Default_switch);
        final SharedPreferences appPrefs=getActivity().getSharedPreferences("app",Context.MODE_PRIVATE);



        // Pro users open the locked folder list, and everyone else goes to the purchase screen.
        folderlockswitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(DeviceVersion.decode(inapp.getString("ismobile","")).equals("yes")){
                    Intent intent3 = new Intent(getActivity(), locked_folder_list.class);

                    startActivity(intent3);
                }else{

                    Intent intent=new Intent(getActivity(),Inapppurchase.class);
                    startActivity(intent);
                }

            }
        });
        // 'dev_Default' in the 'app' prefs sets the switch here, before any listener reads it.
        if(appPrefs.getBoolean("dev_Default",false)){
            device_defaultSwitch.setChecked(true);
        }else{
            device_defaultSwitch.setChecked(false);

        }

        // For pro users, tapping the label toggles the switch and saves its new value. Others see
        // the switch forced off and are sent to purchase.
        devicedefaultText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(DeviceVersion.decode(inapp.getString("ismobile","")).equals("yes")){
                    if(!device_defaultSwitch.isChecked()){
                        device_defaultSwitch.setChecked(true);
                        appPrefs.edit().putBoolean("dev_Default",true).commit();
                    }else{
                        device_defaultSwitch.setChecked(false);
                        appPrefs.edit().putBoolean("dev_Default",false).commit();
                    }

                }else{
                    device_defaultSwitch.setChecked(false);

                    Intent intent=new Intent(getActivity(),Inapppurchase.class);
                    startActivity(intent);
                }

            }
        });

        // A tap on the switch has already toggled it, so its new state is saved as it is.
        device_defaultSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(DeviceVersion.decode(inapp.getString("ismobile","")).equals("yes")){
                    if(device_defaultSwitch.isChecked()){
                        appPrefs.edit().putBoolean("dev_Default",true).commit();
                    }else{
                        appPrefs.edit().putBoolean("dev_Default",false).commit();
                    }

                }else{
                    device_defaultSwitch.setChecked(false);

                    Intent intent=new Intent(getActivity(),Inapppurchase.class);
                    startActivity(intent);
                }
            }
        });

        openOneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(DeviceVersion.decode(inapp.getString("ismobile","")).equals("yes")){
                    Intent shortcut=new Intent(getActivity(), shortcut.class);
                    startActivity(shortcut);

                }else{

                    Intent intent=new Intent(getActivity(),Inapppurchase.class);
                    startActivity(intent);
                }

            }
        });
        openOneStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(DeviceVersion.decode(inapp.getString("ismobile","")).equals("yes")){
                    Intent shortcut=new Intent(getActivity(), shortcut.class);
                    startActivity(shortcut);

                }else{

                    Intent intent=new Intent(getActivity(),Inapppurchase.class);
                    startActivity(intent);
                }
            }
        });

        MyTextView verifyAccountText=(MyTextView)rootView.findViewById(R.id.verifymail);
        MyTextView myAccountText=(MyTextView)rootView.findViewById(R.id.myaccount);


        // An empty flowconfig 'flow1' sends the user to Signin. Otherwise account_detail opens,
        // and any start failure is ignored.
        myAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences flowconfig=getActivity().getSharedPreferences("flowconfig",Context.MODE_PRIVATE);
                if(flowconfig.getString("flow1","").equals("")){
                    Intent signIn=new Intent(getActivity(),Signin.class);
                    startActivity(signIn);
                }else{

                try {
                    Intent verifyAccount= new Intent(getActivity(),account_detail.class);
                    startActivity(verifyAccount);

                }catch(Exception e) {

                }
            }}
        });
        // An empty flowconfig 'amail' opens AccountRegister. Otherwise Verify_Account opens.
        verifyAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences flowPrefs=getActivity().getSharedPreferences("flowconfig",Context.MODE_PRIVATE);
                if(flowPrefs.getString("amail","").equals("")){
                    Intent intent5=new Intent(getActivity(),AccountRegister.class);
                    startActivity(intent5);
                }else {
                    Intent verifyAccount= new Intent(getActivity(),Verify_Account.class);
                    startActivity(verifyAccount);
                }
            }
        });
        storageSpaceLayout=(LinearLayout)rootView.findViewById(R.id.storagespace);
        storageSpaceDupLayout=(LinearLayout)rootView.findViewById(R.id.storagespacedup);
        TextView appStorageText=(TextView)rootView.findViewById(R.id.appstoragetext);
        // Writes the same pair as showAttentionDialog's OK, but with no confirmation. The icons
        // and the path text pick it up on the next onResume.
        appStorageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardPrefs.edit().putString("path","").commit();
                cardPrefs.edit().putString("storage","app_storage_icon").commit();
            }
        });
        filesDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent appinformation = new Intent(getActivity(), Detail_Report.class);
                startActivity(appinformation);

            }
        });
        filesDetailsDup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent appinformation = new Intent(getActivity(), Detail_Report.class);
                startActivity(appinformation);

            }
        });
        storageSpaceLayout.setVisibility(View.VISIBLE);
        storageSpaceDupLayout.setVisibility(View.VISIBLE);
        final TextView backup = (TextView) rootView.findViewById(R.id.backup);
        final TextView backupInternal=(TextView)rootView.findViewById(R.id.backupinternal);
        TextView recreateThumbnail=(TextView)rootView.findViewById(R.id.recreatethumbnail);
        recreateThumbnail.setVisibility(View.VISIBLE);
        recreateThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SQLiteDatabase database= VaultFileHelper.openDatabase();
                int imageLength=0;
                // Counts image rows whose encryptname ends in '-1'. It checks both the files table
                // and the table with the same name plus '1'.
                Cursor ref5 = database.rawQuery("select * from " + VaultFileHelper.getFilesTable()+" where mimetype like 'ima%' and encryptname like '%-1'", null);
                Cursor ref6 = database.rawQuery("select * from " + VaultFileHelper.getFilesTable()+"1 where mimetype like 'ima%' and encryptname like '%-1' ", null);
                imageLength=ref5.getCount()+ref6.getCount();

                ref5.close();
                ref6.close();
                database.close();
                    // Needs more than 20,000 bytes of free app storage for each counted image
                    // before the 'res' migrate task starts. Example: 50 images need more than
                    // 1,000,000 bytes free, or else the free-up toast is shown.
                    if(getActivity().getFilesDir().getUsableSpace()>imageLength*20000) {
                        new VaultFileHelper.VaultMigrateTask(getActivity(),"res").execute();

                    } else {
                        new ToastHelper().show(getActivity().getString(R.string.free_up),getActivity());
                    }
            }
        });

        final TextView restorebackup=(TextView)rootView.findViewById(R.id.restorebackup);
        final LinearLayout restorebackuphead=(LinearLayout)rootView.findViewById(R.id.restorebackuphead);

        restorebackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRestoreDialog();
            }
        });
        restorebackuphead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRestoreDialog();
            }
        });


        // The two backup rows differ only in the type passed: 'card' runs the SD checks in
        // startBackup, and 'internal' starts at once.
        backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBackup("card");
            }
        });
        backupInternal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBackup("internal");

            }
        });
        instance=this;
        currentIconView=(ImageView)rootView.findViewById(R.id.currenticon);


        refreshIconPreview();
        // Icon changes are refused while Managespace 'status' is 'yes', the same flag that
        // onResume shows as the hide-icon state.
        iconText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!manageSpacePrefs.getString("status","").equals("yes")){
                    openFeature(0);
                }else{
                    new ToastHelper().show(""+ getActivity().getString(R.string.disable_hide),getActivity());
                }


           }
        });
        currentIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if(!manageSpacePrefs.getString("status","").equals("yes")){
                        openFeature(0);
                    }else{
                        new ToastHelper().show(""+ getActivity().getString(R.string.disable_hide),getActivity());
                    }
            }
        });

        fingerPrintPrefs=getContext().getSharedPreferences(getActivity().getString(R.string.finger_print),Context.MODE_PRIVATE);

        fingerPrintText=(MyTextView)rootView.findViewById(R.id.fingerprint_text);
        fingerPrintLayout=(LinearLayout)rootView.findViewById(R.id.fingerprint_layout);
        fingerPrintSwitch=(SwitchCompat)rootView.findViewById(R.id.finger_print_switch);

          // 'no' hides the fingerprint row and 'yes' shows it. An empty value leaves the
          // visibility set in the layout.
          if(fingerPrintPrefs.getString("fsupport","").equals("no")){
              fingerPrintLayout.setVisibility(View.GONE);
          }else if(fingerPrintPrefs.getString("fsupport","").equals("yes")){
              fingerPrintLayout.setVisibility(View.VISIBLE);

          }
        if(fingerPrintPrefs.getBoolean("status", false)){
            fingerPrintSwitch.setChecked(true);

        }else{
            fingerPrintSwitch.setChecked(false);

        }


        MyTextView unhideSdText=(MyTextView)rootView.findViewById(R.id.unhidesd);
        unhideSdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                unhideFromSdCard();

            }
        });



        // The toggle is allowed only when busyFlag on a new VaultFileHelper is true, and then only
        // for pro users. It flips the switch and saves the result as 'status'. When busyFlag is
        // false, the note toast is shown instead.
        fingerPrintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VaultFileHelper vaultFileHelper=new VaultFileHelper();
                if(vaultFileHelper.busyFlag ){
                    if(DeviceVersion.decode(inapp.getString("ismobile", "")).equals("yes")){

                        if(fingerPrintSwitch.isChecked()){
                            fingerPrintSwitch.setChecked(false);
                        }else{
                            fingerPrintSwitch.setChecked(true);

                        }
                        fingerPrintPrefs.edit().putBoolean("status",fingerPrintSwitch.isChecked()).commit();
                    }else{
                        Intent intent5=new Intent(getActivity(),Inapppurchase.class);
                        startActivity(intent5);
                    }

                }else{
                    new ToastHelper().show(getActivity().getString(R.string.note),getActivity());

                }

            }
        });

        fingerPrintSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap has already flipped the switch, so the if/else sets the same state again
                // before it is saved. When busyFlag is false, the switch is forced back off.
                boolean isChecked = fingerPrintSwitch.isChecked();
                VaultFileHelper vaultFileHelper=new VaultFileHelper();
                if(vaultFileHelper.busyFlag){
                    if(DeviceVersion.decode(inapp.getString("ismobile", "")).equals("yes")){

                        if(!isChecked){
                            fingerPrintSwitch.setChecked(false);
                        }else{
                            fingerPrintSwitch.setChecked(true);

                        }
                        fingerPrintPrefs.edit().putBoolean("status",fingerPrintSwitch.isChecked()).commit();
                    }else{
                        Intent intent5=new Intent(getActivity(),Inapppurchase.class);
                        startActivity(intent5);
                    }

                }else{
                    fingerPrintSwitch.setChecked(false);
                    new ToastHelper().show(getActivity().getString(R.string.note),getActivity());

                }

            }
        });

        MyTextView sdCardPermission=(MyTextView)rootView.findViewById(R.id.sdcardper);
        final MyTextView changeStorage = (MyTextView)rootView.findViewById(R.id.changestorage);
        LinearLayout sddLayout= (LinearLayout)rootView.findViewById(R.id.sdd);
        storageLayout = (LinearLayout)rootView.findViewById(R.id.storagelayout);
        LinearLayout unhideSdHead=(LinearLayout)rootView.findViewById(R.id.unhidesdhead);
        storageIcon = (ImageView)rootView.findViewById(R.id.storageicon);
        storageIconDup = (ImageView)rootView.findViewById(R.id.storageicondup);



            String sdPath;
            boolean sdevent = true;

            // sdevent becomes false when no path is found or the first entry is null, and sdPath
            // then stays empty. sdevent decides which list the change-storage dialog offers.
            storagePaths=StorageUtils.getSdCardPaths(getActivity());
            if (storagePaths.length == 0) {
                sdPath ="";
                sdevent=false;
            } else {
                sdPath = storagePaths[0];
                if(sdPath==null){
                    sdevent=false;
                    sdPath="";
                }

            }

            // Only one of the two arrays gets items. ChangeStorageClickListener receives both
            // arrays and sdevent, and uses sdevent to choose.
            CharSequence[] items1 = new CharSequence[0];
            CharSequence[] items2 = new CharSequence[0];
            if(sdevent) {
                items1 = new CharSequence[]{"DEVICE (Internal)", "SD CARD (External)" ,"APP STORAGE"};
            } else {
                items2 = new CharSequence[]{"DEVICE (Internal)" , "APP STORAGE"};
            }

            changeStorage.setOnClickListener(new ChangeStorageClickListener(this, sdevent, items1, items2));

        updateStorageIcons();
           unhideSdHead.setVisibility(View.VISIBLE);
            storageLayout.setVisibility(View.VISIBLE);
            // The SD unhide header and sddLayout are hidden when there is no card, or when the
            // first path is simply primary external storage.
            if (new java.io.File(Environment.getExternalStorageDirectory() + "/").getPath().equals(sdPath) || !sdevent) {
                unhideSdHead.setVisibility(View.GONE);
                sddLayout.setVisibility(View.GONE);
            }


        sdStatusText=(MyTextView) rootView.findViewById(R.id.sdstatus);
        // Opens the SD tutorial only when neither all-files access nor the saved SD grant is
        // present. Otherwise the tap does nothing.
        sdStatusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean lollipopSupport=new ConfigureApp().hasAllFilesAccess();
                if (!lollipopSupport) {
                    if (!sdPrefs.getBoolean("permission", false)) {
                        Intent toTutorialLintent = new Intent(getActivity(), SdCard_Tutorial.class);
                        startActivity(toTutorialLintent);
                    }
                    }

            }
        });

        sdCardPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean lollipopSupport=new ConfigureApp().hasAllFilesAccess();
                if (!lollipopSupport) {
                    if (!sdPrefs.getBoolean("permission", false)) {
                        Intent toTutorialLintent = new Intent(getActivity(), SdCard_Tutorial.class);
                        startActivity(toTutorialLintent);
                    }
                }

            }
        });
        LinearLayout unhideAllHead=(LinearLayout)rootView.findViewById(R.id.unhideallhead);

        TextView unhideAllText=(TextView)rootView.findViewById(R.id.unhideall);
        TextView device=(TextView)rootView.findViewById(R.id.drive);
        // The header and the label both call showUnhideOrExportDialog with 0, the unhide-all mode.
        unhideAllHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showUnhideOrExportDialog(0);
            }
        });
        unhideAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showUnhideOrExportDialog(0);
            }
        });

        device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent googleSync=new Intent(getActivity(), googleSync.class);
                startActivity(googleSync);
            }
        });


        LinearLayout exportAllHead=(LinearLayout)rootView.findViewById(R.id.exportallhead);

        TextView exportAllText=(TextView)rootView.findViewById(R.id.exportall);

        // Any id other than 0 selects the export layout. Both export rows pass 1.
        exportAllHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUnhideOrExportDialog(1);
            }
        });
        exportAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showUnhideOrExportDialog(1);
            }
        });


        cloudStorageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent googleSync=new Intent(getActivity(), googleSync.class);
                startActivity(googleSync);
            }
        });



        devicedefaultpro.setTextColor(Theme.getActionBarColor(getActivity()));
        removeAdsText=(TextView)rootView.findViewById(R.id.removeads);
        TextView removeAdsCompletely=(TextView)rootView.findViewById(R.id.removeadcompletely);
        // For users without the pro value whose 'isTablet' is 'yes', the stored 'subsdetails' JSON
        // sets the label. An empty productId gives the yearly-subscription text, and any other id
        // gives the thank-you text. Missing or invalid JSON, or a missing productId key, throws
        // JSONException and leaves the label as laid out.
        if(DeviceVersion.decode(inapp.getString("ismobile", ""))
                .equals("yes")){
            removeAdsText.setText(getActivity().getString(R.string.prouser));
        }else{
            if(inapp.getString("isTablet","").equals("yes")){
                JSONObject json1 = null;
                try {
                    json1 = new JSONObject(inapp.getString("subsdetails",""));
                    String productId = json1.getString("productId");
                    if(productId.equals("")){
                        removeAdsText.setText(getActivity().getString(R.string.yearly_subscription_user));
                    }else{
                        removeAdsText.setText(getActivity().getString(R.string.thankyouandsubuser));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }
        versionText = (TextView)rootView.findViewById(R.id.version);
        String versionName = "";
        try {
            // Shows the version string followed by the installed versionName. If the package
            // lookup fails, the label stays unset.
            versionName = getActivity().getString(R.string.version) + " " +getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            versionText.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        diskSpaceText = (TextView)rootView.findViewById(R.id.diskspace);
        freeSpaceText=(TextView)rootView.findViewById(R.id.freespace);
        // Must run after both labels above are found, because it writes into them.
        updateStorageSpace();

        basichead.setTextColor(Theme.getActionBarColor(getActivity()));
        safetyhead.setTextColor(Theme.getActionBarColor(getActivity()));
        cloudHeadText.setTextColor(Theme.getActionBarColor(getActivity()));
        otherhead.setTextColor(Theme.getActionBarColor(getActivity()));
        whatsapphead.setTextColor(Theme.getActionBarColor(getActivity()));
        emergencyhead.setTextColor(Theme.getActionBarColor(getActivity()));
        sequityhead.setTextColor(Theme.getActionBarColor(getActivity()));
        sdcardhead.setTextColor(Theme.getActionBarColor(getActivity()));
        exporthead.setTextColor(Theme.getActionBarColor(getActivity()));
        themehead.setTextColor(Theme.getActionBarColor(getActivity()));
        unprotectionhead.setTextColor(Theme.getActionBarColor(getActivity()));
        calctitle.setTextColor(Theme.getActionBarColor(getActivity()));
        removeAdsText.setTextColor(Theme.getActionBarColor(getActivity()));
        languagehead.setTextColor(Theme.getActionBarColor(getActivity()));
        unhideSdTitle.setTextColor(Theme.getActionBarColor(getActivity()));
        backupText.setTextColor(Theme.getActionBarColor(getActivity()));
        ImageView imageView=(ImageView)rootView.findViewById(R.id.app);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), App_Information.class);
                startActivity(intent);
            }
        });

        LinearLayout localilayout=(LinearLayout)rootView.findViewById(R.id.localilayout);
        MyTextView locali=(MyTextView)rootView.findViewById(R.id.locali);
        locali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), LanguageScreen.class);
                startActivity(intent);
            }
        });
        localilayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), LanguageScreen.class);
                startActivity(intent);
            }
        });
        TextView themecolor=(TextView)rootView.findViewById(R.id.themecolor);
        themecolor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only schedules the close, so the fragment is still attached when
                // startActivity runs right after it.
                getActivity().finish();
                Intent intent=new Intent(getActivity(), Theme.class);
                startActivity(intent);
            }
        });
        TextView themecolor1=(TextView)rootView.findViewById(R.id.themecolor1);
        themecolor1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                Intent intent=new Intent(getActivity(), Theme1.class);
                startActivity(intent);
            }
        });
        removeAdsCompletely.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),Inapppurchase.class);
                startActivity(intent);
            }
        });
        randomPinText=(MyTextView)rootView.findViewById(R.id.randompintext);
        randomPinStatus=(MyTextView)rootView.findViewById(R.id.randomonoff);

        decryptText=(MyTextView)rootView.findViewById(R.id.decryptid);
        decryptText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), decrypt_files.class);
                startActivity(intent);
            }
        });

        // Runs after randomPinStatus is found, since it writes that label.
        refreshRandomPinStatus();

        randomPinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), Random_pin.class);
                startActivity(intent);
            }
        });
        randomPinStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), Random_pin.class);
                startActivity(intent);
            }
        });
        findLostFilesText=(MyTextView)rootView.findViewById(R.id.find_lostfiles);
        findLostFilesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFeature(2);
           }
        });


        languageModeText=(MyTextView)rootView.findViewById(R.id.languagemode);
        languagePrefs = getContext().getSharedPreferences("MODE",Context.MODE_PRIVATE);
        // Shows MODE 'val' as it is stored, with 'English' when nothing has been saved.
        languageModeText.setText(languagePrefs.getString("val","English"));
        LinearLayout changeLanguage=(LinearLayout)rootView.findViewById(R.id.changeLanguage);
        languageModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLanguageChooser();
            }
        });
        changeLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLanguageChooser();
            }
        });

        viewRecycleText=(MyTextView)rootView.findViewById(R.id.viewrecycletext);
        viewRecycleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFeature(1);
            }
        });
        recycleDaysText=(MyTextView)rootView.findViewById(R.id.recyclebindays);
        recycleText=(MyTextView)rootView.findViewById(R.id.recycletext);
        recycleRow=(LinearLayout)rootView.findViewById(R.id.recyclerow);


        recycleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecycleDaysDialog();
            }
        });
        recycleRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecycleDaysDialog();
            }
        });
        recycleDaysText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showRecycleDaysDialog();
            }
        });
        // The stored pos must be 0 to 3, the indexes of dayOptions. With nothing saved, it shows
        // the first entry, 60 days.
        recycleDaysText.setText(dayOptions[recyclePrefs.getInt("pos", 0)]);

        changePinText=(MyTextView)rootView.findViewById(R.id.changepintext);
        changePinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showChangePinDialog();

            }
        });

        shareSwitch=(SwitchCompat)rootView.findViewById(R.id.share);
        driveSwitch=(MyTextView)rootView.findViewById(R.id.driveswitch);
        transSwitch=(SwitchCompat)rootView.findViewById(R.id.itrans);
        openBrowserSwitch=(SwitchCompat)rootView.findViewById(R.id.openbrowser);

        // These switches are set from prefs before their listeners are attached further down. The
        // share and browser switches treat an empty 'status' as on.
        if(transPrefs.getString("status","").equals("yes")){
            transSwitch.setChecked(true);
        }else{
            transSwitch.setChecked(false);
        }

        if(myPrefsDevice.getString("status","").equals("")||myPrefsDevice.getString("status","").equals("yes")){
            shareSwitch.setChecked(true);
        }else{
            shareSwitch.setChecked(false);
        }

        if(browserPrefs.getString("status","").equals("")||browserPrefs.getString("status","").equals("yes")){
            openBrowserSwitch.setChecked(true);
        }else{
            openBrowserSwitch.setChecked(false);
        }
        if(!whatsAppPrefs.getString("status","").equals("yes")){
            whatsAppStatus.setText(getActivity().getString(R.string.off));
            whatsAppStatus.setTextColor(ContextCompat.getColor(getContext() , R.color.foldername));
        }else{
            whatsAppStatus.setText(getActivity().getString(R.string.on));
            whatsAppStatus.setTextColor(Theme.getActionBarColor(getActivity()));
        }

        autoHideSwitch=(SwitchCompat)rootView.findViewById(R.id.autohide) ;
        refreshAutoHide();
        // Either direction stores the new string, restarts at LockScreen with CLEAR_TOP and
        // finishes this activity, so the user goes back through the lock screen.
        autoHideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor autoHideEditor;
                SharedPreferences prefs=getContext().getSharedPreferences("AUTOHIDE",Context.MODE_PRIVATE);
                Intent intent=new Intent(getActivity(),LockScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                if(isChecked){
                    autoHideEditor=prefs.edit();
                    autoHideEditor.putString("on","on");
                    autoHideEditor.commit();
                    startActivity(intent);
                    getActivity().finish();
                }else{
                    autoHideEditor=prefs.edit();
                    autoHideEditor.putString("on","off");
                    autoHideEditor.commit();
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });

        // The switch is saved as 'yes' or 'no' in TRANS 'status', which onResume reads back.
        transSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor=transPrefs.edit();
                if(isChecked){
                    editor.putString("status","yes");
                    editor.commit();
                }else{
                    editor.putString("status","no");
                    editor.commit();
                }
            }
        });


        cloudAccountText=(TextView)rootView.findViewById(R.id.caccount);
        // Tapping the drive label runs refreshCloudAccount, which updates the account display and
        // then opens googleSync.
        driveSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshCloudAccount();
            }
        });

        // Also turns the Outside_Share component on or off through PackageManager, which adds or
        // removes it from the system. DONT_KILL_APP keeps the process running while the change is
        // made.
        shareSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor=myPrefsDevice.edit();
                if(isChecked){
                    editor.putString("status","yes");
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(getActivity(),Outside_Share.class),PackageManager.COMPONENT_ENABLED_STATE_ENABLED  , PackageManager.DONT_KILL_APP);

                }else{
                    editor.putString("status","no");

                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(getActivity(),Outside_Share.class),PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);

                }
                editor.commit();
            }
        });


            fakeCrashText = (MyTextView)rootView.findViewById(R.id.fakecrash);
            fakePinText = (MyTextView)rootView.findViewById(R.id.fakepin);
            fakeLayout=(LinearLayout)rootView.findViewById(R.id.fakelayout);
            // Fake 'fake' = 'yes' shows On in the accent colour. The label and the layout both
            // open Fake_Crash.
            if(fakePinPrefs.getString("fake","").equals("yes")){
                fakePinText.setText(getActivity().getString(R.string.on));
                fakePinText.setTextColor(Theme.getActionBarColor(getContext()));

            }else{
                fakePinText.setText(getActivity().getString(R.string.off));
                fakePinText.setTextColor(ContextCompat.getColor(getContext() , R.color.foldername));

            }
            fakeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(),Fake_Crash.class);
                    startActivity(intent);
                }
            });
            fakePinText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(),Fake_Crash.class);
                    startActivity(intent);
                }
            });

            breakInText=(MyTextView)rootView.findViewById(R.id.breakin);
            breakInLeftText=(MyTextView)rootView.findViewById(R.id.breakinletftext);
            breakInLayout=(LinearLayout)rootView.findViewById(R.id.breakinlayout);

            // Only the on state is set here. The off text is applied by onResume.
            if(breakInPrefs.getString(getActivity().getString(R.string.breakin),"").equals("yes")){
                breakInText.setText(getActivity().getString(R.string.on));
                breakInText.setTextColor(Theme.getActionBarColor(getActivity()));
            }
            breakInLeftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(),break_in_alert.class);
                    startActivity(intent);
                }
            });
            breakInLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(),break_in_alert.class);
                    startActivity(intent);
                }
            });
            breakInText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(),break_in_alert.class);
                    startActivity(intent);
                }
            });





        videoSettingLayout=(LinearLayout)rootView.findViewById(R.id.videosettinglayer);
        videoSettingText=(MyTextView)rootView.findViewById(R.id.videosettingtext);
        videoSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), video_player_setting.class);
                startActivity(intent);
            }
        });
        videoSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), video_player_setting.class);
                startActivity(intent);
            }
        });



        lockLayout=(LinearLayout)rootView.findViewById(R.id.locklayout);
        lockTimeText=(TextView)rootView.findViewById(R.id.locktime);
        // Adds the attempt count to the label's layout text, for example ' (6)' when nothing has
        // been saved. showDisableKeypadDialog later rewrites the label from the string resource.
        lockTimeText.setText(""+lockTimeText.getText().toString()+" ("+attemptPrefs.getInt("attempts",6)+")");

        lockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisableKeypadDialog(null);
            }
        });

            setQuestionText=(MyTextView)rootView.findViewById(R.id.setquestion);
            setQuestionLayout=(LinearLayout)rootView.findViewById(R.id.setquestionlayout);
            securityTabText=(MyTextView)rootView.findViewById(R.id.security_tab);
            // securityPrefs 'status' false, the default, shows Off. All three question rows open
            // Security_Question.
            if(securityPrefs.getBoolean("status",false)==false){
                securityTabText.setText(getActivity().getString(R.string.off));
                securityTabText.setTextColor(ContextCompat.getColor(getContext() , R.color.foldername));
            }else{
                securityTabText.setText(getActivity().getString(R.string.on));
                securityTabText.setTextColor(Theme.getActionBarColor(getActivity()));

            }


            calcLayout=(LinearLayout)rootView.findViewById(R.id.calclayout);
            calcLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            calcDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            securityTabText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSecurityQuestion();
                }
            });
            setQuestionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   openSecurityQuestion();
                }
            });
            setQuestionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSecurityQuestion();

                }
            });


        uninstallStatus=(MyTextView)rootView.findViewById(R.id.uninstallonoff);
        uninstallText=(MyTextView)rootView.findViewById(R.id.uninstalltext);
        onSettingsChanged();
        uninstallStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUninstallDialog();
            }
        });
        uninstallText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUninstallDialog();

            }
        });
        panicSwitchStatus=(MyTextView)rootView.findViewById(R.id.panicswitchonoff);
        panicSwitchText=(MyTextView)rootView.findViewById(R.id.panicswitchtext);

        // Pro users set panicMode 1 and go through the usage-access check. Everyone else goes to
        // purchase.
        panicSwitchStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(DeviceVersion.decode(inapp.getString("ismobile", "")).equals("yes")){
                    panicMode=1;
                    choosePanicOrScreenOff(1);
                }else{
                    Intent intent=new Intent(getActivity(),Inapppurchase.class);
                    startActivity(intent);
                }

            }
        });
        panicSwitchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if(DeviceVersion.decode(inapp.getString("ismobile", "")).equals("yes")){
                  panicMode=1;
                  choosePanicOrScreenOff(1);
              }else{
                  Intent intent=new Intent(getActivity(),Inapppurchase.class);
                  startActivity(intent);
              }
            }
        });

            fakePinLabel=(MyTextView)rootView.findViewById(R.id.fakepintext);
            fakePinStatus=(MyTextView)rootView.findViewById(R.id.fakeonoff);

            // FAKEPINGALLERY 'on' sets the fake-PIN label. Both the status and the label open
            // Fake_pin.
            if(!fakeGalleryPrefs.getBoolean("on",false)){
                fakePinStatus.setText(getActivity().getString(R.string.off));
                fakePinStatus.setTextColor(ContextCompat.getColor(getActivity() , R.color.foldername));
            }else{
                fakePinStatus.setText(getActivity().getString(R.string.on));
                fakePinStatus.setTextColor(Theme.getActionBarColor(getActivity()));
            }

            fakePinStatus.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(),Fake_pin.class);
                    startActivity(intent);
                }
            });
            fakePinLabel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(),Fake_pin.class);
                    startActivity(intent);
                }
            });
            hideIconText=(MyTextView)rootView.findViewById(R.id.hideicontext);
            hideIconLayout=(LinearLayout)rootView.findViewById(R.id.hideiconlayout);
            hideIconStatus=(MyTextView)rootView.findViewById(R.id.hideiccononoff);
            // Managespace 'status' 'yes' shows the hide-icon row as On. Each of its three views
            // opens showHideIconDialog.
            if(!manageSpacePrefs.getString("status", "").equals("yes")){
                hideIconStatus.setText(getActivity().getString(R.string.off));
                hideIconStatus.setTextColor(ContextCompat.getColor(getActivity() , R.color.foldername));
            }else{
                hideIconStatus.setText(getActivity().getString(R.string.on));
                hideIconStatus.setTextColor(Theme.getActionBarColor(getActivity()));
            }


            hideIconText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHideIconDialog();

                }
            });
            hideIconLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHideIconDialog();

                }
            });
            hideIconStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHideIconDialog();

                }
            });


            otherLayout=(LinearLayout)rootView.findViewById(R.id.otherlayout);
            otherText=(MyTextView)rootView.findViewById(R.id.otherlayouttext);

            otherText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAppInformation();
                }
            });
            otherLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAppInformation();

                }
            });


            whatsAppLayout=(LinearLayout)rootView.findViewById(R.id.whatsapplayout);
            whatsAppStatus=(MyTextView)rootView.findViewById(R.id.whatsapponoff);
            whatsAppText=(MyTextView)rootView.findViewById(R.id.whatsapptext);

            screenOffStatus=(MyTextView)rootView.findViewById(R.id.scroff);
            screenOffText=(TextView)rootView.findViewById(R.id.screenofftext);
            // Runs after panicSwitchStatus and screenOffStatus are both found, because it may
            // write to either one.
            refreshScreenOffStatus();


        if(!whatsAppPrefs.getString("status","").equals("yes")){
            whatsAppStatus.setText(getActivity().getString(R.string.off));
            whatsAppStatus.setTextColor(ContextCompat.getColor(getActivity() , R.color.foldername));
        }else{
            whatsAppStatus.setText(getActivity().getString(R.string.on));
            whatsAppStatus.setTextColor(Theme.getActionBarColor(getActivity()));
        }

            // Sets panicMode 0, so choosePanicOrScreenOff opens the screen-off choices once access
            // is granted.
            screenOffStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    panicMode=0;
                    choosePanicOrScreenOff(0);
                }
            });

            screenOffText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    panicMode=0;
                    choosePanicOrScreenOff(0);
                }
            });

		return rootView;
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroying this fragment also finishes its activity. The try ignores a host that is
		// already gone.
		try{getActivity().finish();}catch(Exception e){}
	}
	/**
	 * Only shows the temporarily-disabled message. Its OK button has no action.
	 */
	public void showUninstallDialog(){
		androidx.appcompat.app.AlertDialog.Builder builder_3= new androidx.appcompat.app.AlertDialog.Builder(getActivity());
		TextView title = new TextView(getActivity());
		title.setTextSize(20);
		title.setText(getActivity().getString(R.string.temporary_disabled));
		title.setPadding(40, 20, 40, 20);
		title.setBackgroundColor(Theme.getActionBarColor(getActivity()));
		title.setTextColor(ContextCompat.getColor(getActivity() , R.color.whitecolor));
		builder_3.setCustomTitle(title); 

		builder_3.setMessage(getActivity().getString(R.string.custom_msg));
		builder_3.setPositiveButton(getActivity().getString(R.string.ok), null);
		Dialog dialog5= builder_3.create();

		dialog5.show();	
		dialog5.setCancelable(true);
    }
	/**
	 * Uses the platform AlertDialog, where most other dialogs here use the AppCompat one. Positive
	 * closes and opens the icon picker, and negative closes and opens HideIcon. The handlers are
	 * set after show() so that each one dismisses the dialog itself.
	 */
	public void showHideIconDialog() {


		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		TextView myMsg = new TextView(getContext());
		myMsg.setTextSize(20);
		myMsg.setText(R.string.attention);
		myMsg.setPadding(40, 20, 40, 20);
		myMsg.setBackgroundColor(Theme.getActionBarColor(getContext()));
		myMsg.setTextColor(ContextCompat.getColor(getActivity() , R.color.whitecolor));
		builder.setCustomTitle(myMsg);
		builder.setMessage(R.string.hide_icon_suggestion);

		builder.setNegativeButton(getActivity().getString(R.string.still_use), null);
		builder.setPositiveButton(getActivity().getString(R.string.use_icon_disguise), null);
		final AlertDialog alert = builder.create();
		alert.show();
		int value=Theme.getActionBarColor(getContext());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(value);
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(value);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                try{alert.dismiss();}catch(Exception e){}
				showIconPicker(getActivity());


			}
		});

		alert.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                try{alert.dismiss();}catch(Exception e){}
				Intent intent4 = new Intent(getActivity(), HideIcon.class);
				startActivity(intent4);

			}
		});
	}
    public void openAppInformation() {
        Intent appinformation = new Intent(getActivity(), App_Information.class);
        startActivity(appinformation);
    }
    public void openSecurityQuestion() {
        // The 'answerquestion' extra is set to 'no' whenever the question screen is opened from
        // settings.
        Intent on = new Intent(getActivity(),Security_Question.class).putExtra("answerquestion", "no");
       startActivity(on);
    }
    /**
     * Opens the vault database into the shared field and builds the change-PIN dialog. It then
     * collects decrypted folder and trash names and the decrypted current value, which the Change
     * handler checks against. The database stays open until Change succeeds or Cancel is pressed.
     */
    public void showChangePinDialog(){
        database = VaultFileHelper.openDatabase();

        final View dialogView1 = getActivity().getLayoutInflater().inflate(R.layout.change_pin,

                null);
        final EditText old_pwd=(EditText)dialogView1.findViewById(R.id.password);
        final EditText new_pwd=(EditText)dialogView1.findViewById(R.id.updatepassword);
        final EditText confirm_pwd=(EditText)dialogView1.findViewById(R.id.confirmupdatepassword);
        final CheckBox checkBox=(CheckBox)dialogView1.findViewById(R.id.checked);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The show-PIN checkbox affects only the new and confirm fields. The old-PIN field
                // stays masked.
                if(!isChecked){
                    new_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirm_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else{
                    new_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirm_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                }
            }
        });




        // Posted so that focus and the keyboard request run after the field is attached to the
        // dialog window.
        old_pwd.post(new Runnable() {
            @Override
            public void run() {
                old_pwd.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(old_pwd, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

        final TextView Title = new TextView(getActivity());

        builder.setView(dialogView1);
        Title.setTextSize(20);
        Title.setText(getActivity().getString(R.string.change_pin));
        Title.setPadding(40, 20, 40, 20);
        Title.setBackgroundColor(Theme.getActionBarColor(getActivity()));
        Title.setTextColor(ContextCompat.getColor(getActivity() , R.color.whitecolor));
        builder.setCustomTitle(Title);

        builder.setNegativeButton(getActivity().getString(R.string.cancel), null);
        builder.setPositiveButton(getActivity().getString(R.string.change), null);



        final androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
        alert.setCancelable(false);



        final TokenHelper cryptoHelper=new TokenHelper();



        // decrypted folder and trash names; the new PIN must not overlap any of them
        final ArrayList<String> encryptfolderName=new ArrayList<String>();
        Cursor ref= database.rawQuery(
                "select * from " + "foldersinfo", null);
        while (ref.moveToNext()) {
            String encryptName=ref.getString(4);
            // Skips null, empty and 'empty' entries. A name that fails to decrypt is logged and
            // left out, so it cannot block a new PIN.
            if(encryptName!=null&&!encryptName.equals("")&&!encryptName.equals("empty")) {
                try {


                    // foldersinfo and foldersinfo1 keep the encrypted name in column 4, trash in
                    // column 1 and trash1 in column 0. All of them are decrypted with the value
                    // TokenHelper returns.
                    String txt = CipherUtil.decrypt(cryptoHelper.storeDecodedToken(getActivity(), cryptoHelper.buildEncodedToken(getActivity())),
                            encryptName);
                    encryptfolderName.add(txt);
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        ref.close();
        Cursor ref_2= database.rawQuery(
                "select * from " + "foldersinfo1", null);
        while (ref_2.moveToNext()) {

            String encryptName=ref_2.getString(4);
            if(encryptName!=null&&!encryptName.equals("")&&!encryptName.equals("empty")) {
                try {


                    String txt = CipherUtil.decrypt(cryptoHelper.storeDecodedToken(getActivity(), cryptoHelper.buildEncodedToken(getActivity())),
                            encryptName);
                    encryptfolderName.add(txt);
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }

        }
        ref_2.close();
        Cursor ref_3= database.rawQuery(
                "select * from " + "trash", null);
        while (ref_3.moveToNext()) {

            String encryptName=ref_3.getString(1);
            if(encryptName!=null&&!encryptName.equals("")&&!encryptName.equals("empty")) {
                try {


                    String txt = CipherUtil.decrypt(cryptoHelper.storeDecodedToken(getActivity(), cryptoHelper.buildEncodedToken(getActivity())),
                            encryptName);
                    encryptfolderName.add(txt);
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }





        }

        ref_3.close();
        Cursor ref_4= database.rawQuery(
                "select * from " + "trash1", null);
        while (ref_4.moveToNext()) {

            String encryptName=ref_4.getString(0);
            if(encryptName!=null&&!encryptName.equals("")&&!encryptName.equals("empty")) {
                try {


                    String txt = CipherUtil.decrypt(cryptoHelper.storeDecodedToken(getActivity(), cryptoHelper.buildEncodedToken(getActivity())),
                            encryptName);
                    encryptfolderName.add(txt);
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }




        }
        ref_4.close();
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);

        String encryptedPassword="";
        String password="";
        Cursor ref_5=database.rawQuery("select * from "+VaultFileHelper.getTrashTable(), null);
        // Only the first row is read. If decryption fails, the raw stored value is compared as the
        // current PIN. With no row at all, the current PIN is empty.
        if(ref_5.moveToNext()){
            encryptedPassword=ref_5.getString(1);
            try {
                password = CipherUtil.decrypt(cryptoHelper.storeDecodedToken(getContext(),cryptoHelper.buildEncodedToken(getContext())),encryptedPassword);
            } catch (GeneralSecurityException e1) {
                e1.printStackTrace();
                password = encryptedPassword;
            }
        }
        ref_5.close();

        int value=Theme.getActionBarColor(getActivity());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(value);

        final String encryptedPassword2=encryptedPassword;


        final String password2=password;

        alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                SharedPreferences PINPreferences = getActivity().getSharedPreferences(getActivity().getString(R.string.pin_preference), Context.MODE_PRIVATE);
                SharedPreferences.Editor pin_editor = PINPreferences.edit();


                // Checks run in order and stop at the first failure. A PIN made only of letters is
                // rejected, so 'abc' fails but 'a1b2' passes. The wrong-PIN test comes before the
                // empty test, so an empty old PIN shows 'wrong' unless the stored value is empty
                // too.
                if(old_pwd.getText().toString().matches("[a-zA-Z]+")){
                    old_pwd.requestFocus();
                    old_pwd.setError(getActivity().getString(R.string.only_contians));

                } else if(new_pwd.getText().toString().matches("[a-zA-Z]+")){
                    new_pwd.requestFocus();
                    new_pwd.setError(getActivity().getString(R.string.only_contians));

                }else if(!password2.equals(old_pwd.getText().toString())){

                    old_pwd.requestFocus();
                    old_pwd.setError(getActivity().getString(R.string.pin_is_wrong));

                }else if(old_pwd.getText().toString().equals("")){
                    old_pwd.requestFocus();
                    old_pwd.setError(getActivity().getString(R.string.pin_is_empty));

                } else if(new_pwd.getText().toString().equals("")){
                    new_pwd.requestFocus();
                    new_pwd.setError(getActivity().getString(R.string.new_password_empty));

                } else if(confirm_pwd.getText().toString().equals("")){
                    confirm_pwd.requestFocus();
                    confirm_pwd.setError(getActivity().getString(R.string.pwd_reenter_your_pin));

                } else if(!new_pwd.getText().toString().equals(confirm_pwd.getText().toString())){
                    confirm_pwd.requestFocus();
                    confirm_pwd.setError(getActivity().getString(R.string.confirm_not_match));

                }

                else if(new_pwd.getText().toString().equals(confirm_pwd.getText().toString())){
                    // The new PIN must be 4 to 7 characters long. For example, '123' and
                    // '12345678' both get the pin_error message.
                    if(new_pwd.getText().toString().length()>3&&new_pwd.getText().toString().length()<8){

                        int length=0;




                        // length counts names that neither contain the new PIN nor are contained
                        // in it, and goes back to 0 on a match. So it reaches the list size only
                        // when no name overlaps. Example: names ['photos', '12'] with PIN '1234'
                        // end at 0, not 2, and the PIN is rejected. An empty list is accepted.
                        for(int i=0;i<encryptfolderName.size();i++){

                            if(encryptfolderName.get(i).contains(new_pwd.getText().toString())||new_pwd.getText().toString().contains(encryptfolderName.get(i))){
                                length=0;
                            }else{
                                length++;
                            }

                        }

                        if(length==encryptfolderName.size()){
                            try{alert.dismiss();}catch(Exception e){}
                            ContentValues values=new ContentValues();
                            try {
                                values.put("AB",CipherUtil.encrypt(cryptoHelper.storeDecodedToken(getContext(),cryptoHelper.buildEncodedToken(getContext())),new_pwd.getText().toString()));
                            } catch (GeneralSecurityException ex) {
                                ex.printStackTrace();
                            }
                            // Updates only the rows whose AB value equals the encrypted value read
                            // earlier. The database is then closed, as Cancel also does.
                            database.update(VaultFileHelper.getTrashTable(), values, "AB = ?", new String[]{encryptedPassword2});
                            database.close();



                            try {
                                // The same new PIN, encrypted by the same call, is also stored
                                // under 'pin' in the PIN preferences.
                                pin_editor.putString("pin", CipherUtil.encrypt(cryptoHelper.storeDecodedToken(getContext(),cryptoHelper.buildEncodedToken(getContext())),new_pwd.getText().toString()));
                            } catch (GeneralSecurityException e) {
                                e.printStackTrace();
                            }
                            pin_editor.commit();


                            new ToastHelper().show(getActivity().getString(R.string.pin_changed),getActivity());
                        }else{
                            new_pwd.setError(""+getActivity().getString(R.string.choose_different_pin));
                        }

                    }else{
                        new_pwd.setError(getActivity().getString(R.string.pin_error));
                    }
                }


            }
        });
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(value);

        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try{alert.dismiss();}catch(Exception e){}
                database.close();

            }
        });

    }
    /**
     * Confirms moving the vault path to the SD card. It goes ahead only when the SD tree grant is
     * saved in the SD prefs; all-files access alone is not checked here.
     */
    public void showChangePathDialog(){
        androidx.appcompat.app.AlertDialog.Builder dialog=new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        TextView title = new TextView(getActivity());

        title.setTextSize(20);
        title.setText(getActivity().getString(R.string.attention));
        title.setPadding(40, 20, 40, 20);
        title.setBackgroundColor(Theme.getActionBarColor(getActivity()));
        title.setTextColor(ContextCompat.getColor(getActivity() , R.color.whitecolor));
        dialog.setCustomTitle(title);
        dialog.setMessage(getActivity().getString(R.string.change_app_path_des));
        dialog.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(sdPrefs.getBoolean("permission", false)){

                    new SetStoragePathTask().execute();
                }else{
                    new ToastHelper().show(getActivity().getString(R.string.enable_per),getActivity());
                    Intent toTutorialLintent = new Intent(getActivity(), SdCard_Tutorial.class);
                    startActivity(toTutorialLintent);
                }
            }
        });
        dialog.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        Dialog dialog1= dialog.create();

        dialog1.show();

        dialog1.setCancelable(true);


    }
    /**
     * OK clears 'path', 'mode' and 'storage' in the CARD prefs, which updateStorageIcons and
     * onResume read as device storage.
     */
    public void showSdToDeviceDialog(){
        androidx.appcompat.app.AlertDialog.Builder dialog=new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        TextView title = new TextView(getActivity());

        title.setTextSize(20);
        title.setText(getActivity().getString(R.string.attention));
        title.setPadding(40, 20, 40, 20);
        title.setBackgroundColor(Theme.getActionBarColor(getActivity()));
        title.setTextColor(ContextCompat.getColor(getActivity() , R.color.whitecolor));
        dialog.setCustomTitle(title);
        dialog.setMessage(getActivity().getString(R.string.sdtodev));
        dialog.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                cardPrefs.edit().putString("path", "").commit();
                cardPrefs.edit().putString("mode", "").commit();
                cardPrefs.edit().putString("storage", "").commit();
                updateStorageIcons();

            }
        });
        dialog.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        Dialog dialog1= dialog.create();

        dialog1.show();

        dialog1.setCancelable(true);


    }
    /**
     * Writes storagePaths[0] to CARD 'path' and 'mode' on a worker thread while a spinner shows.
     * flag 1 means no usable SD path was found.
     */
    private class SetStoragePathTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progress;
        int flag=0;

        @Override
        protected Void doInBackground(Void...arg0) {
            String sdCardPath2 = "";

            if(storagePaths.length == 0) {
                sdCardPath2 = "";
            } else {
                sdCardPath2 = storagePaths[0];
            }
            // A null or empty first path sets flag, and the CARD prefs stay as they were.
            if(sdCardPath2!=null&&!sdCardPath2.equals("")) {

                try {
                    cardPrefs.edit().putString("path", storagePaths[0]).commit();
                    cardPrefs.edit().putString("mode", storagePaths[0]).commit();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }else{
                flag=1;

            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try{progress.dismiss();}catch(Exception e){}

            // The space labels are refreshed in both cases. When no card was found, 'path' is
            // unchanged, so they keep showing the storage that was already in use.
            updateStorageSpace();
            if(flag==1){
                new ToastHelper().show(getActivity().getString(R.string.no_sd),getActivity());
            }else{
                updateStorageIcons();
            }
        }
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(getActivity());
            progress.setMessage(getActivity().getString(R.string.moving));
            progress.setIndeterminate(false);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setCancelable(true);
            progress.show();
        }
    }

}
