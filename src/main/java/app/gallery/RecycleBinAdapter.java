/*
 * Shows the files marked as recycled in the vault database as a grid of cards and tracks which of
 * them are selected. Each constructor reads every row with recycle='1' into two index-aligned
 * lists: the path from column 4 and the mime type from column 6. The second constructor starts in
 * edit mode with all items selected or none. Selection lives in the selected array, which is
 * shared with the application object through setFlags and shown in the action bar title as
 * count/total.
 */
package app.gallery;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.recyclebin.RecycleBin;
import toast.ToastHelper;
import app.vaultio.VaultFileHelper;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class RecycleBinAdapter extends RecyclerView.Adapter<RecycleBinViewHolder>{

    private ArrayList<String> paths; // File paths
    /**
     * Index-aligned with paths, so position i in both lists describes the same row; a missing type
     * is stored as the string "null".
     */
    private ArrayList<String> mimeTypes; // Store mime types
    /**
     * Null means edit mode is off: no cover is shown and taps do nothing. Once set, its length
     * equals the item count.
     */
    public boolean[] selected;// Selected items
    public Context context;
    public RecycleBin recycleBin;
    /**
     * Guards the long press so edit mode is entered only once; nothing in this adapter sets it
     * back to false.
     */
    boolean editMode = false;
    ActionBar actionBar;
    /**
     * Stays null in the first constructor until the long press assigns it. That happens before
     * selected becomes non-null, so the tap handler's setFlags call always finds it set.
     */
    ConfigureApp appConfig;
    InputStream inputStream = null;
    View itemLayout;

    public RecycleBinAdapter(Context context, ActionBar actionBar) {
        this.context = context;
        this.actionBar = actionBar;
        //Container Arraylist
        paths = new ArrayList<>();
        mimeTypes = new ArrayList<>();

        // The database is opened and closed within the constructor. Rows arrive in query order,
        // and that order fixes each item's position.
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor cursor = db.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where " +
                "recycle='1'", null);

        while (cursor.moveToNext()){
            // Columns are read by index: 4 holds the path and 6 the mime type, following the
            // table's column order.
            paths.add(cursor.getString(4));
            try {
                // A null or empty type is flagged through markMimeUnknown and stored as "null".
                // This keeps both lists the same length and sends the item to the not-found icon
                // when bound.
                if (cursor.getString(6) == null || cursor.getString(6).isEmpty()){
                    VaultFileHelper.markMimeUnknown(cursor.getString(4));
                    mimeTypes.add("null");
                    continue;
                }
                mimeTypes.add(cursor.getString(6));
            }catch (Exception e){

            }
        }
        cursor.close();
        db.close();
    }

    public RecycleBinAdapter(Context context, boolean selectAll, ActionBar actionBar) {
        this.context = context;
        this.actionBar = actionBar;
        //Container Arraylist
        paths = new ArrayList<>();
        mimeTypes = new ArrayList<>();
        editMode = true;
        //Query for all recycled files
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor cursor = db.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where " +
                "recycle='1'", null);

        // Sized from the row count before iterating; each row adds one path, so the length matches
        // getItemCount.
        selected = new boolean[cursor.getCount()];
        while (cursor.moveToNext()){
            paths.add(cursor.getString(4));
            // A null type becomes "null" here too, but without calling markMimeUnknown.
            mimeTypes.add(cursor.getString(6) == null ? "null" : cursor.getString(6));
        }
        cursor.close();
        //Set all files

        for (int i = 0; i < selected.length; i++){
            selected[i] = selectAll;
        }

        //Show file count in edit mode
        if (selectAll){
            // With 3 rows and selectAll true, the title reads 3/3 followed by the selected label;
            // with false it reads 0/3.
            this.actionBar.setTitle(selected.length + "/" + selected.length + " " + context.getString(R.string.selected));
        }else{
            this.actionBar.setTitle("0" + "/" + selected.length + " " + context.getString(R.string.selected));
        }

        appConfig = (ConfigureApp) context.getApplicationContext();
        // Hands the initial array to the application object so other screens see the starting
        // selection.
        appConfig.setFlags(selected);
        db.close();
    }


    @Override
    public int getItemCount() {
        return paths.size();
    }

    /**
     * Gives each position its own view type, so RecyclerView only reuses a holder for the same
     * position.
     */
    @Override
    public int getItemViewType(int i) {
        return i;
    }


    @Override
    public void onBindViewHolder(final RecycleBinViewHolder holder, final int position) {
        final String filePath = paths.get(position);
        final File file = new File(filePath);
        // Reset first; only the audio branch below shows it again.
        holder.audioCover.setVisibility(View.GONE);

        // Branches are tried in order and the first matching prefix wins; for example,
        // "image/jpeg" matches "ima".
        if (mimeTypes.get(position).startsWith("ima")) {
            // A listed image whose file is gone shows the missing icon, and the same-named copy
            // under the hidden Dont_Delete folder is deleted.
            if (!file.exists()){
                holder.image.setImageResource(R.drawable.missing);
                File backup = new File(VaultFileHelper.defaultHiddenDir + "/Dont_Delete/"
                        + file.getName());
                backup.delete();
            } else{
                // Marked files are shown from a copy in the app's private files directory named
                // encDirPrefix plus the file name. Without that copy, the default image is shown
                // instead.
                if (VaultFileHelper.isMarked(file.getName())) {
                    File file1 = new File(context.getFilesDir() + "/" +
                            VaultFileHelper.encDirPrefix + file.getName());
                    if (file1.exists()) {
                        Glide.with(context).load(new File(context.getFilesDir()
                                + "/" + VaultFileHelper.encDirPrefix + file.getName()).getPath()).placeholder(R.drawable.default_image).into(holder.image);
                    }else if (file.exists()){
                        holder.image.setImageResource(R.drawable.default_image);
                    }
                } else {
                    Glide.with(context).load(file.getPath()).placeholder(R.drawable.default_image).into(holder.image);
                }
            }
        } else if (mimeTypes.get(position).startsWith(VaultFileHelper.mimeApk)){
            // The source dirs must point at the archive so loadIcon can read resources inside it.
            // Any exception, such as from an archive that cannot be parsed, falls back to the
            // default apk icon.
            try{
                PackageInfo packageInfo = context.getPackageManager().
                        getPackageArchiveInfo(file.getPath(), 0);
                packageInfo.applicationInfo.sourceDir = file.getPath();
                packageInfo.applicationInfo.publicSourceDir = file.getPath();
                Drawable icon = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
                holder.image.setImageDrawable(icon);
            }catch (Exception e){
                holder.image.setImageResource(R.drawable.apkdefault_icon);
            }
            holder.videoCover.setVisibility(View.GONE);


        } else if (mimeTypes.get(position).startsWith("audio") ||
                mimeTypes.get(position).startsWith("application/ogg")){
            holder.image.setImageResource(R.drawable.tt_audio);
            holder.videoCover.setVisibility(View.GONE);
            holder.audioCover.setVisibility(View.VISIBLE);
        } else if (mimeTypes.get(position).startsWith("text/") ||
                mimeTypes.get(position).startsWith("text/html") ||
                mimeTypes.get(position).startsWith("text/xml") ||
                mimeTypes.get(position).startsWith("text/rtf") ||
                mimeTypes.get(position).startsWith("text/comma-seperated-values")){
            holder.image.setImageResource(R.drawable.txt_icon);
            holder.videoCover.setVisibility(View.GONE);
        } else if (mimeTypes.get(position).startsWith("application/msword")){
            holder.image.setImageResource(R.drawable.tt_word);
            holder.videoCover.setVisibility(View.GONE);
        } else if (mimeTypes.get(position).startsWith("application/vnd.openxmlformats-officedocument.wordprocessingml.document")){
            holder.image.setImageResource(R.drawable.tt_word);
            holder.videoCover.setVisibility(View.GONE);
        } else if (mimeTypes.get(position).startsWith("application/vnd.ms-excel")){
            holder.image.setImageResource(R.drawable.excel);
            holder.videoCover.setVisibility(View.GONE);
        } else if (mimeTypes.get(position).startsWith("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")){
            holder.image.setImageResource(R.drawable.excel);
            holder.videoCover.setVisibility(View.GONE);
        } else if (mimeTypes.get(position).startsWith("application/pdf")){
            holder.image.setImageResource(R.drawable.tt_pdf);
            holder.videoCover.setVisibility(View.GONE);
        } else if (mimeTypes.get(position).startsWith("application/vnd.ms-powerpoint")){
            holder.image.setImageResource(R.drawable.tt_powerpoint);
            holder.videoCover.setVisibility(View.GONE);
        } else if (mimeTypes.get(position).startsWith("application/vnd.openxmlformats-officedocument.presentationml.presentation")){
            holder.image.setImageResource(R.drawable.tt_powerpoint);
            holder.videoCover.setVisibility(View.GONE);
        } else if (mimeTypes.get(position).startsWith("vid")){
            holder.videoCover.setVisibility(View.VISIBLE);
            // Glide decodes a frame of the local video as the thumbnail, shows the default image
            // while loading, and shows the video icon on error.
            Glide.with(context).asDrawable().load(Uri.fromFile(file)).error(R.drawable.tt_video)
                    .placeholder(R.drawable.default_image).transition(DrawableTransitionOptions.withCrossFade(200)).into(holder.image);
        } else if (mimeTypes.get(position).startsWith("Files") ||
                mimeTypes.get(position).startsWith("*")){
            holder.image.setImageResource(R.drawable.notfound);
            holder.videoCover.setVisibility(View.GONE);
        } else if (mimeTypes.get(position).equals(null) ||
                mimeTypes.get(position).startsWith("")){
            // startsWith("") is true for every string, so any type not matched above, including
            // the stored "null", gets the not-found icon.
            holder.image.setImageResource(R.drawable.notfound);
            holder.videoCover.setVisibility(View.GONE);
        }
        // Runs after the type branches and replaces any icon they set directly whenever the file
        // no longer exists.
        if (!file.exists()) {
            holder.image.setImageResource(R.drawable.missing);

        }
        // The cover overlay marks selected cards; when selected is null, edit mode is off and
        // every cover stays hidden.
        if (selected == null) {
            holder.cover.setVisibility(View.GONE);
        } else if (!selected[position]) {
            holder.cover.setVisibility(View.GONE);
        } else {
            holder.cover.setVisibility(View.VISIBLE);
        }

        holder.image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Press animation on the whole card; returning false lets the click and long-click
                // listeners still fire.
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                    Animation img_anim = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.regain_anim);
                    holder.view.startAnimation(img_anim);
                } else if(motionEvent.getAction()==MotionEvent.ACTION_UP){

                }
                return false;
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //Check if edit mode is already on
                if (!editMode){
                    //This sets editMode to true and displays customizable menus
                    editMode = true;
                    // Read from a static field of RecycleBin, so that screen must have set it
                    // before a long press.
                    recycleBin = RecycleBin.currentInstance;
                    //Select and save position of selected file
                    selected = new boolean[paths.size()];
                    // Only the pressed position starts selected; pressing item 2 of 4 gives
                    // [false, false, true, false].
                    for (int l = 0; l < selected.length; l++){
                        selected[l] = position == l;
                    }
                    // The edit UI is prepared before the title is set, and the action bar is then
                    // read from RecycleBin's static field instead of the one passed to the
                    // constructor.
                    recycleBin.prepareEditUi();
                    actionBar = RecycleBin.actionBar;
                    actionBar.setTitle("1" + "/" + selected.length + " " + context.getString(R.string.selected));
                    appConfig = (ConfigureApp) context.getApplicationContext();
                    // Assigning appConfig here is what lets the tap handler call setFlags after
                    // the first constructor.
                    appConfig.setFlags(selected);
                    // Rebinding every item makes the pressed card show its cover.
                    notifyDataSetChanged();

                } else {
                    //Display toast that says already in edit mode
                    new ToastHelper().show(context.getString(R.string.already_in_edit_mode), context);
                }

                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

        // When an item is clicked, check if edit mode is on or not
        //If on and another item is clicked, show both items marked as selected
        //If on and image already selected, then deselect it

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps act only once a selection exists, either from the select-all constructor or
                // from a long press.
                if (selected != null) {
                    recycleBin = RecycleBin.currentInstance;
                    // Each tap resets the select icon and sets menuState on the current RecycleBin
                    // screen before toggling.
                    recycleBin.resetSelectIcon();
                    recycleBin.menuState = 3;
                    //Check if image is already in selected
                    if (selected[position]) {
                        selected[position] = false;
                        holder.cover.setVisibility(View.GONE);
                    } else {
                        selected[position] = true;
                        holder.cover.setVisibility(View.VISIBLE);
                    }

                    //Show count of selected
                    int count = 0;
                    // With 2 of 5 flags true, the title reads 2/5 plus the selected label. With
                    // none, it returns to the recycle bin name, but selected stays allocated, so
                    // later taps keep toggling.
                    for (boolean select : selected) {
                        if (select) {
                            count += 1;
                        }
                    }
                    if (count == 0){
                        actionBar.setTitle(context.getString(R.string.recyclebin));
                    } else {
                        actionBar.setTitle(count + "/" + selected.length + " " + context.getString(R.string.selected));
                    }

                    //Store the selection in the app config
                    appConfig.setFlags(selected);
                }
            }
        });


    }

    @Override
    public RecycleBinViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Keeps the latest inflated card in itemLayout. The holder gets the adapter's context so
        // it can read the display mode preference.
        itemLayout = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.recyclebin_item_card, viewGroup, false);

        return new RecycleBinViewHolder(context, itemLayout);
    }




}
