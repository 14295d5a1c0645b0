/*
 * Backs a RecyclerView of vault folders: it binds one row per folder from parallel lists indexed
 * by position, and turns taps and long presses into dialogs that change the folder's database
 * rows. Tapping a locked folder in mobile mode first asks for its PIN through
 * showOpenFolderPinDialog; a correct PIN, or any other folder, leads to showFolderOptions, whose
 * actions open the PIN, rename, cover, move and delete dialogs. Those dialogs each open their own
 * database handle through VaultFileHelper, write through ContentValues, and on success restart the
 * Gallery activity without animation. PINs are stored encrypted with a key built by TokenHelper
 * and are decrypted whenever they are compared. The constructor may also start loading an
 * interstitial ad; dismissing that ad opens the sub-gallery of the folder at clickedPosition.
 */
package app.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.util.DisplayMetrics;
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
import crypto.CipherUtil;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import mail.EmailSender;
import toast.ToastHelper;
import app.vault.util.NetworkChecker;
import app.vault.util.TokenHelper;
import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.common.MyTextView;
import fv.foldervault.pro.app.features.Inapppurchase;
import fv.foldervault.pro.app.features.shortcut;
import fv.foldervault.pro.app.gallery.Gallery;
import fv.foldervault.pro.app.gallery.SubGallery_new;
import fv.foldervault.pro.app.theming.Theme;

import java.io.File;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FolderAdapter2 extends RecyclerView.Adapter<FolderViewHolder> {

    /**
     * The lists are stored by reference, not copied, so changes the caller makes to them later are
     * seen here. Every list is read with the same position index, so each must have at least
     * folderNames.size() entries.
     */
    public FolderAdapter2(RecyclerView recyclerView, Context context, ArrayList<String> folderNames, ArrayList<String> counts,ArrayList<String> folderGroups,ArrayList<String> status,ArrayList<String> hints, ArrayList<String> passwords,ArrayList<String> exts,ArrayList<File> files) {
        displayMetrics = context.getResources().getDisplayMetrics();
        this.recyclerView = recyclerView;
        this.context = context;
        this.folderNames = folderNames;
        this.counts = counts;
        this.folderGroups = folderGroups;
        this.status = status;
        this.hints = hints;
        this.passwords = passwords;
        this.exts=exts;
        this.files=files;
        // The adstime preference records when an interstitial load last started, and it throttles
        // loads across adapter instances.
        SharedPreferences adslayout = context.getSharedPreferences("adstime", Context.MODE_PRIVATE);

        long last=adslayout.getLong("adstime", 0l);
        long cur=System.currentTimeMillis();
        long finaldiff=cur-last;
        // A load happens only when more than 1000 ms have passed. For example, last=0 on first use
        // gives a very large difference and loads, while an adapter rebuilt 400 ms after the
        // previous load skips it. The timestamp is written only when a load actually starts, so in
        // mobile mode this constructor never updates it.
        if (finaldiff>1000)
        {
            if(!VaultFileHelper.isMobileMode(context)) {

                // adListener is attached through the load config, and it is already set here
                // because instance field initializers run before the constructor body.
                interstitialAd = new InterstitialAd(context,VaultFileHelper.spareText12);
                interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(adListener).build());
                // commit() writes synchronously, so an adapter built right after this one already
                // sees the new time.
                adslayout.edit().putLong("adstime", System.currentTimeMillis()).commit();
            }
        }
        else
        {
            String loadTime = String.valueOf(System.currentTimeMillis() - adslayout.getLong("adstime", 0l));
        }

    }

    long lastClickTime = 0;
    public Context context;
    /**
     * These are the row titles. The list size is the item count, and the entries are the folder
     * keys used in every database update below.
     */
    ArrayList<String> folderNames;
    /**
     * File counts kept as strings; each one is trimmed and parsed when its row is bound.
     */
    ArrayList<String> counts;
    /**
     * Per-folder values compared against VaultFileHelper.getLockedValue(). This initializer list,
     * like those on the next lists, is replaced by the constructor argument.
     */
    ArrayList<String> folderGroups = new ArrayList<String>();
    ArrayList<String> status = new ArrayList<String>();
    ArrayList<String> hints =new ArrayList<String>();
    ArrayList<String> passwords=new ArrayList<String>();
    ArrayList<String> exts=new ArrayList<String>();
    ArrayList<File> files=new ArrayList<File>();
    /**
     * The index picked in the move dialog's single-choice list.
     */
    int selectedIndex;
    RecyclerView recyclerView;
    /**
     * Read when the interstitial is dismissed, to choose which folder's sub-gallery opens.
     */
    int clickedPosition;
    DisplayMetrics displayMetrics;
    /**
     * Starts at 0, becomes 1 when the interstitial loads and 2 when it reports an error.
     */
    int adLoadState;
    /**
     * Holds the row view inflated most recently by onCreateViewHolder.
     */
    View itemView;
    InterstitialAd interstitialAd = null;
    /**
     * Both network fields are filled each time sendPinRecoveryEmail runs.
     */
    NetworkChecker networkChecker;
    Boolean hasNetwork = false;


    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * The row count depends on folderNames alone. If a parallel list is shorter, its rows throw
     * during binding and the catch in onBindViewHolder leaves them unbound.
     */
    @Override
    public int getItemCount() {
        return folderNames.size();
    }

    /**
     * Handles interstitial events. Only load, error and dismiss change any state; the other
     * callbacks are empty.
     */
    InterstitialAdListener adListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
            // Interstitial ad displayed callback

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            // Interstitial dismissed callback
            if(interstitialAd!=null)
            {
                // The ad is released before navigating and is not reloaded here.
                interstitialAd.destroy(); 
            }
            // Any failure, such as clickedPosition falling outside folderNames, is swallowed, and
            // the sub-gallery simply does not open.
            try {
                
                Intent intent = new Intent(context, SubGallery_new.class);
                // The sub-gallery gets the folder name under the title extra.
                intent.putExtra("title", folderNames.get(clickedPosition));
                context.startActivity(intent);
                onAdFinished(clickedPosition);
            }
            catch (Exception s){

            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Ad error callback
            String msg="";
            msg=msg+adError.getErrorMessage();
            adLoadState=2;
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Interstitial ad is loaded and ready to be displayed
            adLoadState=1;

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
     * Called from the ad dismissal after the sub-gallery starts; its body is empty in this class.
     */
    public void onAdFinished(int position) {

    }

    /**
     * Builds the long-press options dialog for one folder. Which actions appear depends on count,
     * lock state, the number of folders and the lastmode preference. Every action that has a
     * listener dismisses this dialog before it starts its own work.
     */
    public void showFolderOptions(final String name, final int count, final int position) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // The context is cast to Activity here and in the finish() calls below, so the adapter
        // must be created with an Activity context.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View layout = inflater.inflate(R.layout.gallery_longpress_alert, null);
        dialog.setView(layout);
        TextView title=new TextView(context);
        title.setPadding(40, 20, 40, 20);
        title.setText(name);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setTextSize(20);
        title.setBackgroundColor(Theme.getActionBarColor(context));
        title.setTextColor(ContextCompat.getColor(context, R.color.whitecolor));
        dialog.setCustomTitle(title);
        MyTextView delete, unhide,edit,move,setcover,rename,pin,editpin,exportoriginal,synctodrive;
        delete=(MyTextView)layout.findViewById(R.id.delete);
        unhide=(MyTextView)layout.findViewById(R.id.unhide);
        exportoriginal=(MyTextView)layout.findViewById(R.id.originalexport);
        move=(MyTextView)layout.findViewById(R.id.move);
        setcover=(MyTextView)layout.findViewById(R.id.setcover);
        rename=(MyTextView)layout.findViewById(R.id.rename);
        pin=(MyTextView)layout.findViewById(R.id.pin);
        editpin=(MyTextView)layout.findViewById(R.id.editpin);
        edit=(MyTextView)layout.findViewById(R.id.export);
        synctodrive=(MyTextView)layout.findViewById(R.id.googlesync);
        // The lastmode string drives two visibility rules below: dub hides sync, and any value
        // other than original hides pin.
        SharedPreferences lastmode=context.getSharedPreferences("lastmode",Context.MODE_PRIVATE);

        // For an empty folder, sync and pin are hidden here; five more actions are hidden at the
        // end of the method.
        if(count==0)
        {
            synctodrive.setVisibility(View.GONE);
            pin.setVisibility(View.GONE);

        }

        if(lastmode.getString("lastmode","").equals("dub"))
        {
            synctodrive.setVisibility(View.GONE);

        }
        synctodrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                dialog.dismiss();
                // The folder is stored on the shared Gallery instance before syncFolder, which
                // also receives the name.
                Gallery.instance.selectedFolder=name;
                Gallery.instance.syncFolder(name);

            }
        });







        // These three folder names cannot be renamed. The action stays visible but is disabled.
        if(name.equals("By Share")||name.equals("From Whatsapp")||name.equals("Missing Files"))
        {
            rename.setEnabled(false);
        }

        // A locked folder never shows set-PIN; it shows edit-PIN only in mobile mode. An unlocked
        // folder shows set-PIN only when it is non-empty. Example: an unlocked folder with count 3
        // shows pin and hides editpin, and the lastmode rule below can still hide pin.
        if (folderGroups.get(position).equals(VaultFileHelper.getLockedValue())) {
            if(VaultFileHelper.isMobileMode(context)) {
                pin.setVisibility(View.GONE);
                editpin.setVisibility(View.VISIBLE);
            }else{
                pin.setVisibility(View.GONE);
                editpin.setVisibility(View.GONE);
            }
        } else {
            if(count!=0)
            pin.setVisibility(View.VISIBLE);
            editpin.setVisibility(View.GONE);
        }

        // Delete is hidden when only one folder is listed, so the last remaining folder cannot be
        // deleted from this dialog.
        if (folderNames.size() > 1) {
            delete.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
        }

        // This runs after every other pin rule and overrides them: outside original mode, pin
        // stays hidden even for an unlocked, non-empty folder.
        if(!lastmode.getString("lastmode","").equals("original"))
        pin.setVisibility(View.GONE);

        delete.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick (View v){
                dialog.dismiss();
                // Only unlocked folders can be deleted; a locked folder gets a toast instead.
                if (!folderGroups.get(position).equals(VaultFileHelper.getLockedValue())) {

                    // setup the alert builder
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    TextView mTitleView = new TextView(context);
                    mTitleView.setText(context.getString(R.string.delete_title));
                    mTitleView.setTextSize(20);
                    mTitleView.setPadding(40, 20, 40, 20);
                    mTitleView.setBackgroundColor(Theme.getActionBarColor(context));
                    mTitleView.setTextColor(ContextCompat.getColor(context, R.color.whitecolor));
                    builder.setCustomTitle(mTitleView);
                    builder.setMessage(context.getString(R.string.delete_multiple_msg));

                    // add the buttons
                    builder.setNegativeButton(context.getString(R.string.cancel), null);

                    // The buttons get null listeners here and the real listener is attached after
                    // show(). getButton returns null before show(). A listener attached through
                    // getButton replaces the default auto-dismiss, so a failed delete keeps the
                    // dialog open.
                    builder.setPositiveButton(context.getString(R.string.action_delete), null);

                    // create and show the alert dialog
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    dialog.getWindow().setSoftInputMode(5);
                    int c = Theme.getActionBarColor(context);
                    Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    positive.setTextColor(c);
                    positive.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            try{
                            // Deletion is soft. File rows move to the recycle state with a
                            // timestamp, and the folder row is reset instead of being removed.
                            SQLiteDatabase database = VaultFileHelper.openDatabase();
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(VaultFileHelper.columnRecycle, "1");
                            contentValues.put(VaultFileHelper.columnDeletedDate,""+System.currentTimeMillis());
                                // Every file row whose group equals the folder name matches,
                                // whatever its recycle value. The returned row count is shown in
                                // the toast, for example 4 followed by the move-to-recycle text.
                                int folder=database.update(VaultFileHelper.getFilesTable(), contentValues, VaultFileHelper.columnFolderGroup + " = ?", new String[]{name});
                                contentValues.clear();
                                ContentValues cv=new ContentValues();
                                cv.put(VaultFileHelper.columnRecycle,"1");
                                cv.put(VaultFileHelper.columnFileCount,"0");
                                cv.put(VaultFileHelper.columnThumbPath,"");
                                cv.put(VaultFileHelper.columnThumbType,"");
                                cv.put(VaultFileHelper.columnOptions,"1");
                                // The folder row is marked recycled, its count set to 0, its
                                // thumbnail path and type cleared, and its options set to 1.
                                database.update(VaultFileHelper.getFakePingTable(), cv, VaultFileHelper.columnFolderName + " = ?", new String[]{name});
                                cv.clear();
                            new ToastHelper().show(folder + " " + context.getString(R.string.move_to_recycle), context);
                            database.close();
                            dialog.dismiss();
                            // This replaces the current screen with a fresh Gallery instance and
                            // finishes the current one, with no transition animation.
                            Intent myIntent = new Intent(context, Gallery.class);
                            context.startActivity(myIntent);
                            ((Activity) context).finish();
                            ((Activity) context).overridePendingTransition(0, 0);
                        }
                        catch (Exception s){
                                // Any exception shows a retry toast and leaves this dialog open.
                                new ToastHelper().show("Please try again later..", context);
                            }
                    }
                });
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow (DialogInterface arg0){
                        int c = Theme.getActionBarColor(context);
                        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        positive.setTextColor(c);
                        Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        negative.setTextColor(c);
                    }
                });
            }
            else

            {
                new ToastHelper().show(context.getString(R.string.removee), context);
            }

        }
    });
        pin.setOnClickListener(new View.OnClickListener()

    {
        @Override
        public void onClick (View v){
        dialog.dismiss();
        // Setting a PIN requires the decoded ismobile value from the inapp preferences to equal
        // yes; otherwise the purchase screen opens.
        if (DeviceVersion.decode(context.getSharedPreferences(context.getString(R.string.inapp),Context.MODE_PRIVATE).getString("ismobile","")).equals("yes")) {
            showSetPinDialog(name);
        }else{

            context.startActivity(new Intent(context, Inapppurchase.class));
        }
    }
    });

        editpin.setOnClickListener(new View.OnClickListener()

    {
        @Override
        public void onClick (View v){
        dialog.dismiss();
        showUpdatePinDialog(name);
    }
    });
        rename.setOnClickListener(new View.OnClickListener()

    {
        @Override
        public void onClick (View v){
        dialog.dismiss();
        showRenameDialog(name);

    }
    });
        move.setOnClickListener(new View.OnClickListener()

    {
        @Override
        public void onClick (View v){
        dialog.dismiss();
        // The move targets are all non-recycled folders except this one, named by column 0 of the
        // folder table.
        final List < CharSequence > list = new ArrayList < CharSequence > ();
        // Reset so an earlier choice does not carry over; 0 matches the item the list starts
        // checked on.
        selectedIndex = 0;
        // This handle stays open while the dialog is shown. It is closed by cancel, by the
        // negative button, at the end of the positive button, or at once when there is no target.
        SQLiteDatabase database=VaultFileHelper.openDatabase();
        Cursor cursor=database.rawQuery("select * from "+VaultFileHelper.getFakePingTable()+" where foldername!=? and recycle='0'",new String[]{name});
        while(cursor.moveToNext())
        {
            list.add(cursor.getString(0));

        }
        cursor.close();
        final CharSequence[] folders = list.toArray(new CharSequence[list.size()]);

        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.moveto));

        // Checking an item only records its index; the move itself happens on OK.
        builder.setSingleChoiceItems(folders, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // user checked an item
                selectedIndex = which;
            }


        });
        // Back presses and outside touches close the database through this cancel listener.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                database.close();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                database.close();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Reads the source folder's thumbnail path and type, from columns 2 and 6, before
                // the row is reset. If several rows match, the last one wins.
                Cursor cursor1=database.rawQuery("select * from "+VaultFileHelper.getFakePingTable()+" where foldername=?",new String[]{name});
                String path="",type="";
                while(cursor1.moveToNext())
                {
                    path=cursor1.getString(2);
                    type=cursor1.getString(6);
                }
                cursor1.close();
                ContentValues cv=new ContentValues();
                // folders keeps the order of the earlier query, so selectedIndex picks the name
                // the user saw.
                cv.put(VaultFileHelper.columnFolderGroup,folders[selectedIndex].toString());
                // Only non-recycled files are moved; recycled files keep the old group.
                database.update(VaultFileHelper.getFilesTable(),cv,VaultFileHelper.columnFolderGroup+" = ? and recycle='0' ",new String[]{name});
                cv.clear();
                // Resets the source folder's row to a count of 0 with no thumbnail and options 1.
                cv.put(VaultFileHelper.columnFileCount,"0");
                cv.put(VaultFileHelper.columnThumbPath,"");
                cv.put(VaultFileHelper.columnThumbType,"");
                cv.put(VaultFileHelper.columnOptions,"1");
                database.update(VaultFileHelper.getFakePingTable(),cv,VaultFileHelper.columnFolderName+" = ?",new String[]{name});
                // The count is taken after the move, so it includes the moved files: a target with
                // 2 files that receives 3 gets 5. The target also takes over the source's
                // thumbnail path and type.
                Cursor cursor=database.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where foldergroup=? and recycle='0'   ", new String[]{  folders[selectedIndex].toString()});
                cv=new ContentValues();
                cv.put(VaultFileHelper.columnFileCount,""+cursor.getCount());
                cv.put(VaultFileHelper.columnThumbPath,path);
                cv.put(VaultFileHelper.columnThumbType,type);
                database.update(VaultFileHelper.getFakePingTable(),cv,VaultFileHelper.columnFolderName+" = ?",new String[]{folders[selectedIndex].toString()});
                cursor.close();
                database.close();
                Intent myIntent = new Intent(context, Gallery.class);
                context.startActivity(myIntent);
                ((Activity)context).finish();
                ((Activity)context).overridePendingTransition(0,0);

            }
        });
        AlertDialog dialog=builder.create();
        // With no other folder, the dialog is never shown; a toast asks the user to create a
        // folder, and the handle is closed.
        if(list.size()==0)
        {
            new ToastHelper().show(context.getString(R.string.cre_new_fol), context);
            database.close();
        }
        else
        {
            dialog.show();
        }



    }
    });
        setcover.setOnClickListener(new View.OnClickListener()

    {
        @Override
        public void onClick (View v){
        dialog.dismiss();
        showSetCoverDialog(context, name);
    }
    });
        edit.setOnClickListener(new View.OnClickListener()

    {
        @Override
        public void onClick (View v){
        dialog.dismiss();

        // The export calls take no argument, so the folder is passed through
        // Gallery.instance.selectedFolder first.
        Gallery.instance.selectedFolder = name;
        Gallery.instance.exportFolder();
    }
    });
        exportoriginal.setOnClickListener(new View.OnClickListener()

    {
        @Override
        public void onClick (View v){
        dialog.dismiss();
        Gallery.instance.selectedFolder = name;

        Gallery.instance.exportOriginal();
    }
    });
        // Empty folders also lose these five actions, which leaves at most rename, delete and
        // edit-PIN.
        if(count==0)
        {
            unhide.setVisibility(View.GONE);
            edit.setVisibility(View.GONE);
            setcover.setVisibility(View.GONE);
            move.setVisibility(View.GONE);
            exportoriginal.setVisibility(View.GONE);

        }
        // Shows the options dialog unless it is already on screen.
        if (!dialog.isShowing()) {
                dialog.show();
        }

    }

    /**
     * Locks an unlocked folder with a new PIN and a hint. The PIN is first checked against every
     * PIN stored in four tables. The database handle opened below serves the shortcut switch and
     * the OK button and is closed when the dialog is dismissed.
     */
    public void showSetPinDialog(final String name){
        // Create an alert builder
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View popupView=inflater.inflate(R.layout.folder_pin, null);
        final EditText editText = (EditText) popupView.findViewById(R.id.password);
        final EditText editText2 = (EditText) popupView.findViewById(R.id.reenterpassword);
        final EditText editText3 = (EditText) popupView.findViewById(R.id.hint);
        final RelativeLayout h = (RelativeLayout) popupView.findViewById(R.id.h);
        final SwitchCompat shortcut = (SwitchCompat) popupView.findViewById(R.id.shortcut);
        final CheckBox checkBox=(CheckBox)popupView.findViewById(R.id.checked);
        // Focus and the soft keyboard are requested in a posted runnable so they run after the
        // view is attached to a window.
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                // The actual call to the soft keyboard
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                imm.showSoftInput(editText2,InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // The checkbox switches both PIN fields between masked and plain text; unchecked means
        // masked.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(!b)
                {
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    editText2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                else {
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    editText2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });


    h.setVisibility(View.VISIBLE);
    final SQLiteDatabase database = VaultFileHelper.openDatabase();
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    TextView mTitleView = new TextView(context);
    builder.setView(popupView);
    mTitleView.setTextSize(20);
    mTitleView.setText(name);
    mTitleView.setPadding(40, 20, 40, 20);
    mTitleView.setBackgroundColor(Theme.getActionBarColor(context));
    mTitleView.setTextColor(ContextCompat.getColor(context, R.color.whitecolor));
    builder.setCustomTitle(mTitleView);
    builder.setNegativeButton((String) context.getString(R.string.cancel), null);
    builder.setPositiveButton((String) context.getString(R.string.ok), null);

    // The dialog is created and shown before the buttons are fetched, because getButton returns
    // them only after show().
    final AlertDialog dialog=builder.create();

    dialog.show();

        // The open flag in OPEN-ONE decides whether the shortcut switch can be used. When it is
        // false, touching the switch unchecks it, closes the database and this dialog, and opens
        // the shortcut screen.
        final SharedPreferences ifOpen = context.getSharedPreferences("OPEN-ONE", Context.MODE_PRIVATE);

        shortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!ifOpen.getBoolean("open", false)) {
                    shortcut.setChecked(false);
                    database.close();
                    dialog.dismiss();
                    context.startActivity(new Intent(context, shortcut.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                }
                else {
                    if (VaultFileHelper.isMobileMode(context)) {
                        if (shortcut.isChecked()) {
                            shortcut.setChecked(true);
                        } else {
                            shortcut.setChecked(false);
                        }
                    }

                }
            }
        });

        TokenHelper tokenhelper = new TokenHelper();

        // Decrypted PINs of all folders and trash entries, used to reject similar PINs
        final List<String> list = new ArrayList<String>();
        // Values are decrypted from column 4 of foldersinfo and foldersinfo1, column 1 of trash
        // and column 0 of trash1.
        Cursor cursor = database.rawQuery("select * from foldersinfo", null);
        while (cursor.moveToNext()) {
            String data = cursor.getString(4);
            // Null, empty and literal empty values are skipped. A value that fails to decrypt is
            // logged and left out of the list.
            if (data != null && !data.equals("") && !data.equals("empty")) {
                try {
                    // The key is rebuilt through TokenHelper for every row; new PINs below are
                    // encrypted with a key built the same way.
                    list.add(CipherUtil.decrypt(tokenhelper.storeDecodedToken(context, tokenhelper.buildEncodedToken(context)), data));

                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        cursor.close();
        Cursor cursor4 = database.rawQuery("select * from foldersinfo1", null);
        while (cursor4.moveToNext()) {
            String data = cursor4.getString(4);
            if (data != null && !data.equals("") && !data.equals("empty")) {
                try {
                    list.add(CipherUtil.decrypt(tokenhelper.storeDecodedToken(context, tokenhelper.buildEncodedToken(context)), data));
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
        }


        cursor4.close();
        Cursor cursor2 = database.rawQuery("select * from trash", null);
        while (cursor2.moveToNext()) {
            String data = cursor2.getString(1);
            if (data != null && !data.equals("") && !data.equals("empty")) {
                try {
                    list.add(CipherUtil.decrypt(tokenhelper.storeDecodedToken(context, tokenhelper.buildEncodedToken(context)), data));
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        cursor2.close();
        Cursor cursor3 = database.rawQuery("select * from trash1", null);
        while (cursor3.moveToNext()) {
            String data = cursor3.getString(0);
            if (data != null && !data.equals("") && !data.equals("empty")) {
                try {
                    list.add(CipherUtil.decrypt(tokenhelper.storeDecodedToken(context, tokenhelper.buildEncodedToken(context)), data));
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
        }


    cursor3.close();
    int c = Theme.getActionBarColor(context);

    // Every way the dialog can close, including back and outside touches, runs this listener and
    // closes the handle.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            database.close();
        }
    });
    Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    positive.setTextColor(c);
    positive.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The PIN and its confirmation must each be 3 to 8 characters long. For example, 12
            // and 123456789 are both rejected on the PIN field with the length message.
            if (editText.getText().toString().length()>=3&&  editText.getText().length()<=8) {
                if (editText2.getText().toString().length() >= 3&&  editText2.getText().length()<=8) {
                    // Both PINs already passed the length checks, so only an empty hint can fail
                    // this test.
                    if ((!editText.getText().toString().equals("")) &&
                            (!editText2.getText().toString().equals("")) && (!editText3.getText().toString().equals(""))) {
                        if (editText.getText().toString().equals(editText2.getText().toString())) {
                            int count = 0;
                            ContentValues contentValues = new ContentValues();
                            // Counts stored PINs that neither contain the new PIN nor lie inside
                            // it; any hit resets the count. So count equals the list size only
                            // when no stored PIN is related. Example: with stored 1234, new 123 is
                            // rejected because 1234 contains it. New 5678 against [1234, 90] gives
                            // count 2 and is accepted. With no stored PINs, 0 equals 0 and any PIN
                            // passes.
                            for (int i = 0; i < list.size(); i++) {
                                if (!list.get(i).contains(editText.getText().toString()) && !editText.getText().toString().contains(list.get(i))) {
                                    count++;
                                } else {
                                    count = 0;
                                }

                            }
                            if (count == list.size()) {
                                TokenHelper tokenHelper = new TokenHelper();
                                try {
                                // The hint and PIN are trimmed before storing. The folder row gets
                                // the locked status, the encrypted PIN and a direct value of 1 or
                                // 0 from the shortcut switch.
                                contentValues.put(VaultFileHelper.columnHint, editText3.getText().toString().trim());
                                contentValues.put(VaultFileHelper.columnLockedStatus, VaultFileHelper.getLockedValue());
                                contentValues.put(VaultFileHelper.tempValue, CipherUtil.encrypt(tokenHelper.storeDecodedToken(context, tokenHelper.buildEncodedToken(context)), editText.getText().toString().trim()));
                                if(shortcut.isChecked())
                                    contentValues.put("direct", 1);
                                else
                                    contentValues.put("direct", 0);
                                    try {
                                    database.update(VaultFileHelper.getFakePingTable(), contentValues, VaultFileHelper.columnFolderName + " = ?", new String[]{name});
                                    database.close();
                                } catch (Exception s) {

                                }
                                }catch (GeneralSecurityException gse){
                                    gse.printStackTrace();
                                }

                                dialog.dismiss();
                                new ToastHelper().show(context.getString(R.string.locksuccess), context);
                                Intent myIntent = new Intent(context, Gallery.class);
                                context.startActivity(myIntent);
                                ((Activity) context).finish();
                                ((Activity) context).overridePendingTransition(0, 0);


                            } else {
                                // A PIN that is too close to an existing one keeps the dialog open
                                // and marks the PIN field.
                                new ToastHelper().show("" +  context.getString(R.string.use_different), context);
                                editText.setError("" +  context.getString(R.string.use_different));
                            }
                        } else {

                            // This branch is reached only when the two PINs differ, so of these
                            // checks only the last can match, and it marks the confirmation field.
                            if (editText.getText().toString().equals(""))
                                editText.setError(context.getString(R.string.pin_is_empty));
                            else if (editText2.getText().toString().equals(""))
                                editText2.setError("Confirm " +  context.getString(R.string.pin_is_empty));
                            else if (editText3.getText().toString().equals(""))
                                editText3.setError(context.getString(R.string.hint_is_mandatory));
                            else if (!editText.getText().toString().equals(editText2.getText().toString()))
                                editText2.setError("" +  context.getString(R.string.confirm_not_match));
                        }
                    } else {

                        // Both PINs already passed the length checks, so this branch is reached
                        // only with an empty hint, and it marks the hint field.
                        if (editText.getText().toString().equals(""))
                            editText.setError(context.getString(R.string.pin_is_empty));
                        else if (editText2.getText().toString().equals(""))
                            editText2.setError("Confirm " + context.getString(R.string.pin_is_empty));
                        else if (editText3.getText().toString().equals(""))
                            editText3.setError(context.getString(R.string.hint_is_mandatory));
                        else if (!editText.getText().toString().equals(editText2.getText().toString()))
                            editText2.setError("" +  context.getString(R.string.confirm_not_match));
                    }
                }
                else {
                    // The confirmation is outside 3 to 8 characters.
                    editText2.setError(context.getString(R.string.pas_txt_er));
                }

            }
                else {
                    // The PIN is outside 3 to 8 characters.
                    editText.setError(context.getString(R.string.pas_txt_er));
                }
            }
    });
    Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    negative.setTextColor(c);
    negative.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            dialog.dismiss();
        }
    });


}

    /**
     * Shows one dialog with two modes chosen by radio buttons. Update asks for the old PIN, new
     * PIN, confirmation and hint; remove asks only for the old PIN. The positive and negative
     * buttons swap visibility with the mode, and both pass every field to applyPinChange with the
     * matching mode string.
     */
    public void showUpdatePinDialog(final String name){
        // Create an alert builder
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View popupView=inflater.inflate(R.layout.folder_pin_with_update, null);
        final EditText editText = (EditText) popupView.findViewById(R.id.password);
        final EditText editText2 = (EditText) popupView.findViewById(R.id.updatepassword);
        final EditText editText3 = (EditText) popupView.findViewById(R.id.confirmupdatepassword);
        final EditText editText4 = (EditText) popupView.findViewById(R.id.updatehint);
        final RadioButton remove = (RadioButton) popupView.findViewById(R.id.remove);
        final RadioButton update= (RadioButton) popupView.findViewById(R.id.update);
        // The dialog starts in update mode, so after show only the update button is visible.
        update.setChecked(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        TextView mTitleView = new TextView(context);
        builder.setView(popupView);
        mTitleView.setTextSize(20);
        mTitleView.setText(name);
        mTitleView.setPadding(40, 20, 40, 20);
        mTitleView.setBackgroundColor(Theme.getActionBarColor(context));
        mTitleView.setTextColor(ContextCompat.getColor(context, R.color.whitecolor));
        builder.setCustomTitle(mTitleView);
        builder.setNegativeButton((String) context.getString(R.string.remove), null);
        builder.setPositiveButton((String) context.getString(R.string.update), null);
        // Cancel keeps the default dismiss because no listener replaces it.
        builder.setNeutralButton((String) context.getString(R.string.cancel), null);
        final AlertDialog dialog=builder.create();
        dialog.show();

        // These visibility changes must come after show(), because getButton returns null before
        // it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remove.setChecked(true);
                update.setChecked(false);
                editText.setVisibility(View.VISIBLE);
                editText2.setVisibility(View.GONE);
                editText3.setVisibility(View.GONE);
                editText4.setVisibility(View.GONE);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);

            }
        });

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                update.setChecked(true);
                remove.setChecked(false);
                editText.setVisibility(View.VISIBLE);
                editText2.setVisibility(View.VISIBLE);
                editText3.setVisibility(View.VISIBLE);
                editText4.setVisibility(View.VISIBLE);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
            }
        });




        int c = Theme.getActionBarColor(context);
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setTextColor(c);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field texts are read when the button is clicked; the views are passed as
                // well so errors can be set on them.
                applyPinChange(dialog, editText,editText2, editText3, editText4, editText.getText().toString(),editText2.getText().toString(),editText3.getText().toString(), editText4.getText().toString(),name,"update");
            }
        });
        Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negative.setTextColor(c);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyPinChange(dialog, editText,editText2, editText3, editText4, editText.getText().toString(),editText2.getText().toString(),editText3.getText().toString(), editText4.getText().toString(),name,"delete");
            }
        });

    }

    /**
     * Renames a folder in the folder table and in the file rows that point to it. It rejects
     * duplicates, reserved characters and blank input first; an unchanged name just closes the
     * dialog.
     */
    public void showRenameDialog(final String name){
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View popupView=inflater.inflate(R.layout.newfolder_alert, null);
        final EditText editText = (EditText) popupView.findViewById(R.id.txtrename);
        editText.setHint("Folder name(1-15)");
        editText.setText(name);
        // The whole current name is preselected, so typing replaces it.
        editText.setSelection(0, editText.length());
        editText.requestFocus();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        TextView mTitleView = new TextView(context);
        mTitleView.setText(name);
        builder.setView(popupView);
        mTitleView.setTextSize(20);

        mTitleView.setPadding(40, 20, 40, 20);
        mTitleView.setBackgroundColor(Theme.getActionBarColor(context));
        mTitleView.setTextColor(ContextCompat.getColor(context, R.color.whitecolor));
        builder.setCustomTitle(mTitleView);
        builder.setNegativeButton((String) context.getString(R.string.cancel), null);

        builder.setPositiveButton((String) context.getString(R.string.ok), null);
        final AlertDialog dialog=builder.create();
        dialog.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        int c = Theme.getActionBarColor(context);
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setTextColor(c);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An unchanged name, compared without trimming, just closes the dialog and leaves
                // the database alone.
                if(editText.getText().toString().equals(""+name))
                {
                    dialog.dismiss();
                }
                else {
                    try {
                        SQLiteDatabase database = VaultFileHelper.openDatabase();


                        // Every folder row is compared case-insensitively with the trimmed input,
                        // including the row being renamed. So renaming Photos to photos counts as
                        // a duplicate of itself.
                        Cursor cursor2 = database.rawQuery("select * from " + VaultFileHelper.getFakePingTable(), null);
                        boolean duplicate = false;
                        while (cursor2.moveToNext()) {
                            if (editText.getText().toString().trim().equalsIgnoreCase(cursor2.getString(0))) {
                                duplicate = true;
                            }

                        }

                        if (!duplicate) {
                            // Rejects a name that contains any of backslash, slash, colon,
                            // asterisk, question mark, apostrophe, double quote, less-than,
                            // greater-than or pipe. find() flags one such character anywhere, so
                            // a/b fails.
                            String expression = "[\\\\/:*?'\"<>|]";
                            Pattern pattern = Pattern.compile(expression);
                            String ss = editText.getText().toString().trim();
                            Matcher matcher = pattern.matcher(ss);
                            boolean error = matcher.find();
                            if (error) {
                                editText.setError("" + context.getString(R.string.txtname_error));
                                cursor2.close();
                                database.close();
                                return;
                            } else if (editText.getText().toString().trim().equals("")) {
                                editText.setError("" +  context.getString(R.string.cant_rename_hint));
                                cursor2.close();
                                database.close();
                                return;
                            } else {
                                ContentValues values = new ContentValues();
                                // The folder row is renamed first, then every file row whose group
                                // equals the old name, so the files follow the folder.
                                values.put(VaultFileHelper.columnFolderName, editText.getText().toString().trim());
                                database.update(VaultFileHelper.getFakePingTable(), values, VaultFileHelper.columnFolderName + " = ?", new String[]{name});
                                ContentValues cv = new ContentValues();
                                cv.put(VaultFileHelper.columnFolderGroup, editText.getText().toString().trim());
                                database.update(VaultFileHelper.getFilesTable(), cv, VaultFileHelper.columnFolderGroup + " = ?", new String[]{name});
                            }

                            cursor2.close();
                            database.close();
                            dialog.dismiss();
                            new ToastHelper().show(context.getString(R.string.folder_renamed), context);
                            dialog.dismiss();
                            Intent myIntent = new Intent(context, Gallery.class);
                            context.startActivity(myIntent);
                            ((Activity) context).finish();
                            ((Activity) context).overridePendingTransition(0, 0);
                        } else {
                            editText.setError(context.getString(R.string.folder_name_already_exists));
                            cursor2.close();
                            database.close();
                        }


                    } catch (Exception s) {
                        new ToastHelper().show("Please try again later..", context);
                    }
                }
            }
        });

        Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negative.setTextColor(c);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });




    }


    /**
     * Lets the user pick a folder cover from a grid filled by ThumbnailAdapter, whose static
     * fields hold the selection and the folder's last item. Each of the three buttons restarts
     * Gallery. They differ in which thumbnail and options value they write.
     */
    public void showSetCoverDialog(final Context ctx,final String name){
        // The inflater, dialog and theme color come from the adapter's context, while the title
        // strings and navigation use ctx.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View popupView=inflater.inflate(R.layout.setcover_grid, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        TextView mTitleView = new TextView(context);
        builder.setView(popupView);
        mTitleView.setTextSize(20);
        mTitleView.setText(ctx.getString(R.string.setcover) + " (" + name + ")");
        mTitleView.setPadding(40, 20, 40, 20);
        mTitleView.setBackgroundColor(Theme.getActionBarColor(context));
        mTitleView.setTextColor(ContextCompat.getColor(ctx, R.color.whitecolor));
        builder.setCustomTitle(mTitleView);
        builder.setNegativeButton((String) ctx.getString(R.string.setdefault), null);
        builder.setPositiveButton(R.string.ok, null);
        builder.setNeutralButton((String) ctx.getString(R.string.set_last_image), null);
        GridView thumbnailGrid=(GridView)popupView.findViewById(R.id.thumbnailgrid);
        ThumbnailAdapter thumbnailAdapter=new ThumbnailAdapter(ctx,name);
        thumbnailGrid.setAdapter(thumbnailAdapter);
        final AlertDialog dialog=builder.create();
        dialog.show();
        int c = Theme.getActionBarColor(context);
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setTextColor(c);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SQLiteDatabase database = VaultFileHelper.openDatabase();
                // Nothing is written when selectedPath is empty, but the dialog still closes, the
                // toast shows and Gallery restarts.
                if(!ThumbnailAdapter.selectedPath.equals("")) {

                    ContentValues contentValues = new ContentValues();
                    contentValues.put(VaultFileHelper.columnThumbPath, ThumbnailAdapter.selectedPath);
                    // Types are matched by prefix. A value starting with ima, vid or aud maps to
                    // the helper's image, video or audio constant, so video/mp4 becomes typeVideo;
                    // any other type is stored as given.
                    if (ThumbnailAdapter.selectedType.startsWith("ima"))
                        contentValues.put(VaultFileHelper.columnThumbType, VaultFileHelper.typeImage);
                    else if (ThumbnailAdapter.selectedType.startsWith("vid"))
                        contentValues.put(VaultFileHelper.columnThumbType, VaultFileHelper.typeVideo);
                    else if (ThumbnailAdapter.selectedType.startsWith("aud"))
                        contentValues.put(VaultFileHelper.columnThumbType, VaultFileHelper.typeAudio);
                    else
                        contentValues.put(VaultFileHelper.columnThumbType, ThumbnailAdapter.selectedType);
                    // A picked cover writes options 0; the negative and neutral buttons write 2
                    // and 1.
                    contentValues.put(VaultFileHelper.columnOptions, "0");
                    database.update(VaultFileHelper.getFakePingTable(), contentValues, VaultFileHelper.columnFolderName + " = ?", new String[]{name});
                    contentValues.clear();
                }
                database.close();
                dialog.dismiss();
                new ToastHelper().show(""+ctx.getString(R.string.al_co_cha), ctx);
                Intent myIntent = new Intent(ctx, Gallery.class);
                ctx.startActivity(myIntent);
                ((Activity) ctx).finish();
                ((Activity) ctx).overridePendingTransition(0, 0);
            }
        });
        Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negative.setTextColor(c);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                 SQLiteDatabase database = VaultFileHelper.openDatabase();
                 ContentValues contentValues = new ContentValues();
                contentValues.put(VaultFileHelper.columnOptions, "2");
                // The path is ThumbnailAdapter.lastName passed through File.getPath(), and
                // lastType is stored unchanged.
                contentValues.put(VaultFileHelper.columnThumbPath,new File(ThumbnailAdapter.lastName).getPath());
                contentValues.put(VaultFileHelper.columnThumbType, ThumbnailAdapter.lastType);

                 database.update(VaultFileHelper.getFakePingTable(), contentValues, VaultFileHelper.columnFolderName + " = ?", new String[]{name});
                 database.close();
                Intent myIntent = new Intent(ctx, Gallery.class);
                ctx.startActivity(myIntent);
                ((Activity) ctx).finish();
                ((Activity) ctx).overridePendingTransition(0, 0);
            }
        });
        Button neutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        neutral.setTextColor(Color.RED);
        neutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SQLiteDatabase database = VaultFileHelper.openDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put(VaultFileHelper.columnOptions, "1");
                // A null type, or the literal string null, is stored as the string null, so this
                // button never writes SQL NULL to the type column.
                if(ThumbnailAdapter.lastType!=null && !ThumbnailAdapter.lastType.equals("null")) {
                    contentValues.put(VaultFileHelper.columnThumbPath, new File(ThumbnailAdapter.lastName).getPath());
                    contentValues.put(VaultFileHelper.columnThumbType, ThumbnailAdapter.lastType);
                }
                else
                {
                    contentValues.put(VaultFileHelper.columnThumbPath, new File(ThumbnailAdapter.lastName).getPath());
                    contentValues.put(VaultFileHelper.columnThumbType, "null");
                }
                database.update(VaultFileHelper.getFakePingTable(), contentValues, VaultFileHelper.columnFolderName + " = ?", new String[]{name});
                database.close();
                contentValues.clear();
                dialog.dismiss();
                Intent myIntent = new Intent(ctx, Gallery.class);
                ctx.startActivity(myIntent);
                ((Activity) ctx).finish();
                ((Activity) ctx).overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * When the network is up, emails a folder's decrypted PIN to the account address kept in the
     * flowconfig preferences. With no network, only a toast is shown and the caller's dialog stays
     * open.
     */
    public void sendPinRecoveryEmail(final AlertDialog dialog, final int position, final String name)
    {
        networkChecker = new NetworkChecker(context.getApplicationContext());
        hasNetwork = networkChecker.isNetworkConnected();
        if (hasNetwork) {
        SQLiteDatabase database = VaultFileHelper.openDatabase();
        // pin ends up as the last value decrypted. Each trash row overwrites it, and a folder row
        // with this name, read afterwards, overwrites those.
        Cursor cursor2 = database.rawQuery("select * from " + VaultFileHelper.getTrashTable(), null);
        String pin = "";
        while (cursor2.moveToNext()) {
            try {
                TokenHelper tokenhelper = new TokenHelper();
                CipherUtil.decrypt(tokenhelper.storeDecodedToken(context, tokenhelper.buildEncodedToken(context)),cursor2.getString(2));//hint
                pin = (CipherUtil.decrypt(tokenhelper.storeDecodedToken(context, tokenhelper.buildEncodedToken(context)) ,cursor2.getString(1)));//pin

            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }


        }
        cursor2.close();
        Cursor cursor3 = database.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername=? ", new String[]{name});
        while (cursor3.moveToNext()) {
            try {
                    TokenHelper tokenHelper = new TokenHelper();
                pin = (CipherUtil.decrypt(tokenHelper.storeDecodedToken(context, tokenHelper.buildEncodedToken(context)), cursor3.getString(4)));//pin

            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
        }
        cursor3.close();

        database.close();
        // The caller's dialog is dismissed before the address check, so it closes even when no
        // address is stored.
        dialog.dismiss();

        SharedPreferences emaill = context.getSharedPreferences("flowconfig", Context.MODE_PRIVATE);
        // An empty amail value means no address is stored, and a toast shows instead of sending.
        if (emaill.getString("amail", "").equals(""))
            new ToastHelper().show("No account Email found.", context);
        else
            new EmailSender().send(emaill.getString("amail", ""), pin, name, context);

    } else {
        new ToastHelper().show(context.getString(R.string.no_net), context);
    }
    }

    /**
     * Asks for a locked folder's PIN before showing its options. The dialog also holds the
     * shortcut switch and the forgot-PIN action. One database handle serves the switch and the OK
     * button, and it is closed on dismissal if still open.
     */
    public void showOpenFolderPinDialog(final String name,final int count,final int position){
        // Create an alert builder
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View popupView=inflater.inflate(R.layout.open_folder_pin,null);
        final EditText editText=popupView.findViewById(R.id.pincheck);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(popupView);
        TextView hintxt=(TextView) popupView.findViewById(R.id.hinttext);
        // hints is read by position, so it must line up with folderNames.
        hintxt.setText(context.getString(R.string.hintt)+" "+hints.get(position));

        TextView mTitleView = new TextView(context);
        builder.setView(popupView);
        mTitleView.setTextSize(20);
        mTitleView.setText(name);
        mTitleView.setPadding(40, 20, 40, 20);
        mTitleView.setBackgroundColor(Theme.getActionBarColor(context));
        mTitleView.setTextColor(ContextCompat.getColor(context, R.color.whitecolor));
        builder.setCustomTitle(mTitleView);

        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(android.R.string.cancel, null);
        // The neutral button sends the recovery email through sendPinRecoveryEmail.
        builder.setNeutralButton((String) context.getString(R.string.forget_only), null);



        AlertDialog dialog = builder.create();

        dialog.show();

        final RelativeLayout h = (RelativeLayout) popupView.findViewById(R.id.h);


        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setTextColor(Theme.getActionBarColor(context));
        Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negative.setTextColor(Theme.getActionBarColor(context));
        Button neutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        neutral.setTextColor(Theme.getActionBarColor(context));
        neutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPinRecoveryEmail(dialog,position,name);
            }
        });

        final SharedPreferences ifOpen = context.getSharedPreferences("OPEN-ONE", Context.MODE_PRIVATE);

        final SwitchCompat shortcut = (SwitchCompat) popupView.findViewById(R.id.shortcut);
        if(!ifOpen.getBoolean("open", false)) {
            h.setVisibility(View.VISIBLE);

        } else {
            h.setVisibility(View.VISIBLE);
        }
        h.setVisibility(View.GONE);

        // The dismiss listener checks isOpen() because a button handler may already have closed
        // this handle.
        final SQLiteDatabase database = VaultFileHelper.openDatabase();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (database.isOpen()) {
                    database.close();
                }
            }
        });

        Cursor cursor = database.rawQuery("select * from " + VaultFileHelper.getFakePingTable()+" where "+VaultFileHelper.columnFolderName+" = ?", new String[]{name});
        if (cursor.moveToNext()) {

            // The switch starts checked when column 12 of the folder row holds 1.
            if(cursor.getInt(12)==1)
                shortcut.setChecked(true);

            else
                shortcut.setChecked(false);

        }
        cursor.close();

        shortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the OPEN-ONE flag set, the switch writes the direct column. Otherwise it is
                // unchecked, the dialog and database close, and the shortcut screen opens.
                if(ifOpen.getBoolean("open", false)) {

                    try {
                        ContentValues c = new ContentValues();
                        if (shortcut.isChecked()) {
                            if (!VaultFileHelper.isMobileMode(context))
                                c.put("direct", 1);

                            else {
                                // In mobile mode, checking the switch while any row already has
                                // direct='1' does not mark this folder. The dialog closes and the
                                // purchase screen opens instead.
                                Cursor cursor = database.rawQuery("Select * from " + VaultFileHelper.getFakePingTable() + " Where direct='1'", null);

                                if (cursor.getCount() != 0) {
                                    dialog.dismiss();
                                    database.close();
                                    context.startActivity(new Intent(context, Inapppurchase.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                                } else {
                                    c.put("direct", 1);

                                }

                            }

                            database.update(VaultFileHelper.getFakePingTable(), c, VaultFileHelper.columnFolderName + " = ?", new String[]{name});
                            c.clear();
                        } else {
                            c.put("direct", 0);
                            database.update(VaultFileHelper.getFakePingTable(), c, VaultFileHelper.columnFolderName + " = ?", new String[]{name});
                            c.clear();
                        }
                    }catch (Exception e){
                    }
                }
                else {
                    dialog.dismiss();
                    database.close();
                    shortcut.setChecked(false);
                    context.startActivity(new Intent(context, shortcut.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));


                }
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                database.close();
            }
        });
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored PIN is read again from column 4 on each press. If decryption fails,
                // the raw stored value is compared instead.
                Cursor cursor5 = database.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername=?", new String[]{name});
                String correctPass = "";
                while (cursor5.moveToNext()) {
                    correctPass = cursor5.getString(4);
                }
                cursor5.close();
                try{
                    TokenHelper tokenHelper = new TokenHelper();
                    correctPass = CipherUtil.decrypt(tokenHelper.storeDecodedToken(context, tokenHelper.buildEncodedToken(context)), correctPass);
                }catch (Exception e){}
                // The input is trimmed before comparing. A match closes this dialog and opens the
                // options dialog for the same folder; a miss marks the field wrong.
                if (editText.getText().toString().trim().equals(correctPass)) {
                    dialog.dismiss();
                    database.close();
                    showFolderOptions(name, count, position);
                } else {
                    editText.setError(context.getString(R.string.wrong_pin));
                }
            }
        });


    }

    /**
     * Binds the title, count and thumbnail of one folder and attaches its click handlers. Any
     * exception, such as a count that is not a number, silently stops binding that row.
     */
    @Override
    public void onBindViewHolder(final FolderViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Holders are marked non-recyclable, so the RecyclerView does not reuse this row's views
        // for other positions.
        holder.setIsRecyclable(false);
        try {
            final String name = folderNames.get(position);
            // The count is trimmed and parsed, so " 12 " becomes 12. A non-number throws, and the
            // catch below leaves the row with only its title set.
            final int count = Integer.parseInt(counts.get(position).trim());
            holder.titleText.setText(name);
            holder.imageCountText.setText(""+count);

            // The exts values 0, 1 and 2 select fixed drawables, and 1 selects the lock drawable
            // only in mobile mode. Any other value is matched by type prefix, in order, and the
            // first match wins.
            if (exts.get(position).equals("0"))
                holder.thumbnailImage.setImageResource(R.drawable.default_image);
            else if (exts.get(position).equals("1") && VaultFileHelper.isMobileMode(context))
                holder.thumbnailImage.setImageResource(R.drawable.tt_lock);
            else if (exts.get(position).equals("2"))
                holder.thumbnailImage.setImageResource(R.drawable.notfound);
            else if (exts.get(position).startsWith(VaultFileHelper.typeVideo)) {
                // Glide loads video thumbnails from the file URI, shows the default image while
                // loading, uses the video drawable on error and cross-fades over 200 ms.
                Glide.with(context)
                        .asDrawable()
                        .load(Uri.fromFile(files.get(position)))
                        .error(R.drawable.tt_video)
                        .placeholder(R.drawable.default_image)
                        .transition(DrawableTransitionOptions.withCrossFade(200)).into(holder.thumbnailImage);
            }
            else if (exts.get(position).startsWith(VaultFileHelper.typeImage)) {
                // A null or missing file shows the default image.
                if(files.get(position)!=null&&files.get(position).exists()) {
                    holder.thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // For names that VaultFileHelper.isMarked accepts, Glide loads the same-named
                    // file with encDirPrefix under the app's files directory. When that file is
                    // absent, nothing is loaded.
                    if(VaultFileHelper.isMarked(files.get(position).getName()))
                    {
                        if(new File(context.getFilesDir()+"/"+VaultFileHelper.encDirPrefix+files.get(position).getName()).exists()) {

                            Glide.with(context)
                                    .asDrawable()
                                    .load((new File(context.getFilesDir() + "/" + VaultFileHelper.encDirPrefix + files.get(position).getName()).getPath()))
                                    .error(R.drawable.tt_image)
                                    .placeholder(R.drawable.default_image)
                                    .transition(DrawableTransitionOptions.withCrossFade(200)).into(holder.thumbnailImage);
                        }
                    }
                    else {
                        Glide.with(context)
                                .asDrawable()
                                .load((files.get(position)).getPath())
                                .error(R.drawable.tt_image)
                                .placeholder(R.drawable.default_image)
                                .transition(DrawableTransitionOptions.withCrossFade(200)).into(holder.thumbnailImage);


                    }
                }
                else
                    holder.thumbnailImage.setImageResource(R.drawable.default_image);
            }

            else if (exts.get(position).startsWith("text/") || exts.get(position).startsWith("text/html") || exts.get(position).startsWith("text/xml") || exts.get(position).startsWith("text/rtf") || exts.get(position).startsWith("text/comma-seperated-values")) {
                // Reached for any type starting with text/.
                holder.thumbnailImage.setImageResource(R.drawable.txt_icon);
            }
            else if (exts.get(position).startsWith("audio") ||exts.get(position).startsWith("application/ogg")) {
                // Audio types and application/ogg share the audio icon.
                holder.thumbnailImage.setImageResource(R.drawable.tt_audio);
            }

            else if (exts.get(position).startsWith("application/msword")) {
                holder.thumbnailImage.setImageResource(R.drawable.tt_word);
            } else if (exts.get(position).startsWith("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                holder.thumbnailImage.setImageResource(R.drawable.tt_word);

            } else if (exts.get(position).startsWith("application/pdf")) {
                holder.thumbnailImage.setImageResource(R.drawable.tt_pdf);

            } else if (exts.get(position).startsWith("application/vnd.ms-excel")) {
                holder.thumbnailImage.setImageResource(R.drawable.excel);

            }else if (exts.get(position).startsWith(VaultFileHelper.mimeApk)) {
                try {
                    // The icon is read from the APK archive itself. sourceDir and publicSourceDir
                    // are pointed at the file so loadIcon can find its resources. A null package
                    // info, or any other failure, falls back to the default APK icon.
                    String filePath =files.get(position).getPath();
                    PackageManager pm = context.getPackageManager();
                    PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, 0);
                    packageInfo.applicationInfo.sourceDir = filePath;
                    packageInfo.applicationInfo.publicSourceDir = filePath;
                    Drawable myapp_icon = packageInfo.applicationInfo.loadIcon(pm);
                    holder.thumbnailImage.setImageDrawable(myapp_icon);
                }catch (Exception e){
                    holder.thumbnailImage.setImageResource(R.drawable.apkdefault_icon);
                }

            }

            else if (exts.get(position).startsWith("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                holder.thumbnailImage.setImageResource(R.drawable.excel);

            } else if (exts.get(position).startsWith("application/vnd.ms-powerpoint")) {
                holder.thumbnailImage.setImageResource(R.drawable.tt_powerpoint);

            } else if (exts.get(position).startsWith("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                holder.thumbnailImage.setImageResource(R.drawable.tt_powerpoint);

            } else if (exts.get(position).startsWith("Files") || exts.get(position).startsWith("*")) {
                // Types starting with Files or * show the not-found drawable.
                holder.thumbnailImage.setImageResource(R.drawable.notfound);

            } else if (exts.get(position).startsWith("application/zip")) {
                holder.thumbnailImage.setImageResource(R.drawable.tt_zip);


            }


            // Tapping the rl view opens the PIN prompt for a locked folder in mobile mode, and the
            // options dialog otherwise; the long press below follows the same rule.
            holder.rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (folderGroups.get(position).equals(VaultFileHelper.getLockedValue())) {
                        if(VaultFileHelper.isMobileMode(context))
                            showOpenFolderPinDialog(name, count, position);
                            else
                            showFolderOptions(name, count, position);

                    } else {
                        showFolderOptions(name, count, position);
                    }



                }
            });

            // A plain tap on the whole row is handled by FolderItemClick, which receives this
            // adapter, the position and the name.
            holder.rootView.setOnClickListener(new FolderItemClick(this,position,name));

            holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (folderGroups.get(position).equals(VaultFileHelper.getLockedValue())) {
                        if(VaultFileHelper.isMobileMode(context))
                            showOpenFolderPinDialog(name, count, position);
                        else
                            showFolderOptions(name, count, position);

                    } else {
                        showFolderOptions(name, count, position);
                    }


                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        } catch (Exception s) {

        }



    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Row views are inflated from gallery_item, and the latest one is also kept in itemView.
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_item, parent, false);
        return new FolderViewHolder(itemView, context);
    }

    /**
     * Validates and applies a PIN removal or a PIN update for one folder; huhu selects the mode,
     * delete or update. It collects every stored PIN for the similarity check and decrypts the
     * folder's own PIN. It writes only when exactly one folder row has this name, and it reports
     * errors on the passed views.
     */
    public void applyPinChange(AlertDialog dialog, EditText editText,EditText editText2, EditText editText3, EditText editText4, String oldpin,String newPin, String confirmNewPin, String hint, String foldName, String huhu)
    {
        // This handle is closed on the success paths, and otherwise by the isOpen check at the
        // end.
        final SQLiteDatabase database = VaultFileHelper.openDatabase();

        TokenHelper tokenhelper = new TokenHelper();
        // Built from the same four tables and columns as in showSetPinDialog, so an updated PIN
        // has to pass the same similarity rule.
        List<String> list = new ArrayList<String>();
        Cursor cursor= database.rawQuery("select * from foldersinfo",null);
        while(cursor.moveToNext()) {
            String data = (cursor.getString(4));//pin
            if (data != null && !data.equals("") && !data.equals("empty")) {
                try {
                    list.add(CipherUtil.decrypt(tokenhelper.storeDecodedToken(context,tokenhelper.buildEncodedToken(context)), data));

                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        cursor.close();
        Cursor cursor4= database.rawQuery("select * from foldersinfo1",null);
        while(cursor4.moveToNext())
        {
            String data = (cursor4.getString(4));//pin
            if (data!=null&&!data.equals("")&&!data.equals("empty"))
            {
                try {
                    list.add(CipherUtil.decrypt(tokenhelper.storeDecodedToken(context,tokenhelper.buildEncodedToken(context)), data));

                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
        }


        cursor4.close();
        Cursor cursor2= database.rawQuery("select * from trash",null);
        while(cursor2.moveToNext())
        {
            String data = (cursor2.getString(1));//pin
            if (data!=null&&!data.equals("")&&!data.equals("empty"))
            {
                try {
                    list.add(CipherUtil.decrypt(tokenhelper.storeDecodedToken(context,tokenhelper.buildEncodedToken(context)), data));

                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        cursor2.close();
        Cursor cursor3= database.rawQuery("select * from trash1",null);
        while(cursor3.moveToNext())
        {
            String data = (cursor3.getString(0));//pin
            if (data!=null&&!data.equals("")&&!data.equals("empty"))
            {
                try {
                    list.add(CipherUtil.decrypt(tokenhelper.storeDecodedToken(context,tokenhelper.buildEncodedToken(context)), data));

                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
        }

        cursor3.close();
        Cursor cursor5= database.rawQuery("select * from "+VaultFileHelper.getFakePingTable()+" where foldername= ?",new String[]{foldName});
        String correctPassword="";
        while(cursor5.moveToNext())
        {
            correctPassword=cursor5.getString(4);
        }
        // count is the number of folder rows with this name; the write paths run only when it is
        // 1.
        int count=cursor5.getCount();
        cursor5.close();
        // If decryption fails, the raw stored value remains and is compared as it is.
        try {
            correctPassword = CipherUtil.decrypt(tokenhelper.storeDecodedToken(context, tokenhelper.buildEncodedToken(context)), correctPassword);

        }
        catch (Exception e){

        }

        /* Exactly one matching folder */
        if (count==1){
            /* Start deleting password */
            if(huhu.equals("delete")) {
                // Removal needs the old PIN typed exactly, without trimming. The lock status, PIN
                // and hint columns are all set to the literal empty marker.
                if (correctPassword.equals(editText.getText().toString())) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(VaultFileHelper.columnLockedStatus, "empty");
                    contentValues.put(VaultFileHelper.tempValue, "empty");
                    contentValues.put(VaultFileHelper.columnHint, "empty");
                    database.update(VaultFileHelper.getFakePingTable(), contentValues, VaultFileHelper.columnFolderName + " = ?", new String[]{foldName});
                    new ToastHelper().show(context.getString(R.string.del_suc), context);
                    dialog.dismiss();
                    contentValues.clear();
                    database.close();
                    Intent myIntent = new Intent(context, Gallery.class);
                    context.startActivity(myIntent);
                    ((Activity)context).finish();
                    ((Activity)context).overridePendingTransition(0,0);
                } else {
                    editText.setError(context.getString(R.string.wrong_pin));
                }

            }

            /*Start Updating Password */
            if(huhu.equals("update")) {
                // Checks run in order and stop at the first problem: empty fields, then new PIN
                // and confirmation lengths of 4 to 8, then whether they match. Example: new 123
                // with confirm 123 fails the length check on the new-PIN field, although 123 is
                // accepted when first setting a PIN.
                if(oldpin.equals("")) {
                    editText.requestFocus();
                    editText.setError(context.getString(R.string.pin_is_empty));
                }else if(newPin.equals("")){
                    editText2.requestFocus();
                    editText2.setError(context.getString(R.string.new_password_empty));

                }else if(confirmNewPin.equals("")){
                    editText3.requestFocus();
                    editText3.setError(""+context.getString(R.string.confirm_new_password));

                }else if(hint.equals("")){
                    editText4.requestFocus();
                    editText4.setError(context.getString(R.string.hint_is_mandatory));

                }
                else if (editText2.getText().length() < 4 || editText2.getText().length() > 8) {
                    editText2.requestFocus();
                    editText2.setError(context.getText(R.string.pin_error));

                }else if(confirmNewPin.length() < 4 || confirmNewPin.length() > 8){
                    editText3.requestFocus();
                    editText3.setError(context.getText(R.string.pin_error));
                }
                else if(!newPin.equals(confirmNewPin)){
                    editText3.requestFocus();
                    editText3.setError(""+context.getString(R.string.confirm_not_match));

                }else if(!oldpin.equals("") && !newPin.equals("") && !confirmNewPin.equals("") && !hint.equals("") && newPin.equals(confirmNewPin)) {

                    try {
                        // The old PIN must equal the decrypted stored one before the similarity
                        // loop runs. The loop works as in showSetPinDialog: c reaches the list
                        // size only when no stored PIN contains the new one or lies inside it. The
                        // new PIN is stored untrimmed with the locked status and the hint.
                        if(correctPassword.equals(editText.getText().toString())) {
                            int c=0;
                            for (int i=0;i<list.size();i++){
                                if(!list.get(i).contains(editText2.getText().toString()) && !editText2.getText().toString().contains(list.get(i))){
                                    c++;
                                }else{
                                    c=0;
                                }

                            }if(c==list.size()){
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(VaultFileHelper.columnLockedStatus, VaultFileHelper.getLockedValue());
                            contentValues.put(VaultFileHelper.tempValue,CipherUtil.encrypt(tokenhelper.storeDecodedToken(context, tokenhelper.buildEncodedToken(context)) ,newPin));
                            contentValues.put(VaultFileHelper.columnHint, hint);
                            database.update(VaultFileHelper.getFakePingTable(), contentValues, VaultFileHelper.columnFolderName + " = ?", new String[]{foldName});
                            new ToastHelper().show(context.getString(R.string.up_suc), context);
                            dialog.dismiss();
                            database.close();
                            Intent myIntent = new Intent(context, Gallery.class);
                            context.startActivity(myIntent);
                            ((Activity)context).finish();
                            ((Activity)context).overridePendingTransition(0,0);
                        }else{
                                // A new PIN too close to a stored one keeps the dialog open.
                                editText2.setError(""+context.getString(R.string.use_different));
                            }
                        }else{
                            editText.setError(""+context.getString(R.string.wrong_pin));
                        }

                    }catch (Exception s) {}

                }

            }
            /*End Updating Password */

        }else{
            /* No single matching folder */

                if(huhu.equals("delete")) {
                    // With no single matching folder row, removal only reports an empty or
                    // non-matching PIN.
                    editText.requestFocus();
                    if (editText.getText().toString().equals("")) {
                        editText.setError(context.getString(R.string.pin_is_empty));
                    } else {
                        editText.setError(context.getString(R.string.pin_does_not_match));
                    }



                }else {
                    if (oldpin.equals("")) {
                        editText.requestFocus();
                        editText.setError(context.getString(R.string.pin_is_empty));
                    } else if (newPin.equals("")) {
                        editText2.requestFocus();
                        editText2.setError(context.getString(R.string.new_password_empty));

                    } else if (confirmNewPin.equals("")) {
                        editText3.requestFocus();
                        editText3.setError(""+context.getString(R.string.confirm_new_password));

                    } else if (hint.equals("")) {
                        editText4.requestFocus();
                        editText4.setError(context.getString(R.string.hint_is_mandatory));

                    }


                    // This runs after the empty-field checks, even when one of them set an error,
                    // and moves focus again. A new/confirm mismatch marks the confirmation field;
                    // otherwise the old-PIN field is marked wrong.
                    if(!newPin.equals(confirmNewPin)){
                        editText3.requestFocus();
                        editText3.setError("" +context.getString(R.string.mismatch));
                    }else {
                        editText.requestFocus();
                        editText.setError(context.getString(R.string.pin_is_wrong));
                    }

                }

        }
        // Closes the handle on every path that has not already closed it.
        if (database.isOpen()) {
            database.close();
        }

    }

    


}
