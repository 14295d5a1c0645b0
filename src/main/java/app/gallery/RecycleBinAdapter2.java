/*
 * Lists the files in the vault database whose recycle column is '1' and shows each with its size,
 * original folder, a file-type thumbnail and the days left before removal. Each constructor copies
 * the matching rows into five parallel lists indexed by adapter position. The edit-mode
 * constructor also creates a selection array. Selection state is shared in three places: the
 * selected array, the ConfigureApp flags and the RecycleBin action bar title. Each click or long
 * click updates all three so that they stay in step.
 */
package app.gallery;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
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
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import app.vaultio.VaultFileHelper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RecycleBinAdapter2 extends RecyclerView.Adapter<FileItemViewHolder> {
    public Context context;
    View layout;

    /**
     * paths, names, dates, folderNames and mimeTypes are parallel lists: index i of each describes
     * the same database row, so they must always grow together.
     */
    private ArrayList<String> paths;
    private ArrayList<String> names;
    private ArrayList<String> dates;
    private ArrayList<String> folderNames;
    private ArrayList<String> mimeTypes;
    /**
     * Set to true by the edit-mode constructor or by the first long click. Once true, no code in
     * this adapter sets it back to false.
     */
    boolean editMode = false;
    InputStream inputStream = null;
    /**
     * Null means no selection is in progress, and the cover overlay stays hidden. When non-null,
     * it has one entry per row, in the same order as paths.
     */
    public boolean[] selected;

    public RecycleBin recycleBin;
    ConfigureApp app;
    ActionBar actionBar;
    private SharedPreferences prefs;

    /**
     * Constructor used for creating an Object of RecyclerView Adapter Class
     *
     * @param c the context of creating App
     */
    public RecycleBinAdapter2(Context c, ActionBar actionBar) {

        context = c;
        this.actionBar = actionBar;
        // The retention choice "pos" in these preferences sets how many days an item is kept, and
        // onBindViewHolder uses it for the countdown.
        prefs = context.getSharedPreferences(context.getString(R.string.recycle_pref), 0);
        paths = new ArrayList<>();
        names = new ArrayList<>();
        dates = new ArrayList<>();
        folderNames = new ArrayList<>();
        mimeTypes = new ArrayList<>();

        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor res = db.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where recycle=" + "'1'", null);

        // Columns are read by index: 4 is the stored path, 1 the name, 11 the deletion time in
        // epoch milliseconds as text, 7 the folder name and 6 the MIME type.
        while (res.moveToNext()) {
            paths.add(res.getString(4));
            names.add(res.getString(1));
            dates.add(res.getString(11));
            folderNames.add(res.getString(7));
            try {
                // A missing or empty MIME type is reported to VaultFileHelper by path, and the
                // literal string "null" is stored in its place, so the later startsWith checks
                // never run on a null value.
                if(res.getString(6)==null || res.getString(6).isEmpty()) {
                    VaultFileHelper.markMimeUnknown(res.getString(4));
                    mimeTypes.add("null");
                }
                else {
                    mimeTypes.add(res.getString(6));
                }
            } catch (NullPointerException e) {
            }
        }
        res.close();
        db.close();
    }

    /**
     * Opens the bin directly in edit mode, with every row selected when enable is true and none
     * selected when it is false. The action bar title shows the count, for example "5/5" or "0/5",
     * followed by the selected label.
     */
    public RecycleBinAdapter2(Context c, boolean enable, ActionBar actionBar) {
        context = c;
        this.actionBar = actionBar;
        prefs = context.getSharedPreferences(context.getString(R.string.recycle_pref), 0);
        paths = new ArrayList<>();
        names = new ArrayList<>();
        dates = new ArrayList<>();
        folderNames = new ArrayList<>();
        mimeTypes = new ArrayList<>();

        editMode = true;

        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor res = db.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where recycle=" + "'1'", null);
        // The array is sized from the cursor count before iterating, so it has exactly one slot
        // per row that the loop adds.
        selected = new boolean[res.getCount()];

        while (res.moveToNext()) {
            paths.add(res.getString(4));
            names.add(res.getString(1));
            dates.add(res.getString(11));
            folderNames.add(res.getString(7));
            // Here a null MIME type becomes "null" without being reported to VaultFileHelper.
            mimeTypes.add(res.getString(6) == null ? "null" : res.getString(6));
        }
        res.close();
        for (int i = 0; i < selected.length; i++) {
            selected[i] = enable;
        }
        if (enable)
            actionBar.setTitle(selected.length + "/" + selected.length + " " + c.getString(R.string.selected));
        else
            actionBar.setTitle(0 + "/" + selected.length + " " + c.getString(R.string.selected));
        app = (ConfigureApp) c.getApplicationContext();
        // Publishing the array to the application object makes the current selection visible to
        // code outside this adapter.
        app.setFlags(selected);
        db.close();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so a holder is only reused for
        // the position it was created for.
        return position;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public void onBindViewHolder(final FileItemViewHolder holder, final int position) {
        String path = paths.get(position);
        holder.audioFrame.setVisibility(View.GONE);
        File file = new File(path);
        holder.sizeText.setText(VaultFileHelper.formatFileSize(file.length()));
        holder.fileNameText.setText(names.get(position));
        // The folder name is prefixed with a single backslash character.
        String str = "\\" + folderNames.get(position);
        holder.folderNameText.setText(str);

        long milliTime = Long.parseLong(dates.get(position));

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliTime);
        Date d1 = new Date();
        Date d2 = new Date();
        d1.setTime(new Date().getTime());
        // The retention choice adds 61, 31, 8 or 2 days to the deletion time for "pos" values 0 to
        // 3. Any other value adds nothing, so the countdown shows 0 or fewer days.
        if (prefs.getInt("pos", 0) == 0)
            calendar.add(Calendar.DATE, 61);
        else if (prefs.getInt("pos", 0) == 1)
            calendar.add(Calendar.DATE, 31);
        else if (prefs.getInt("pos", 0) == 2)
            calendar.add(Calendar.DATE, 8);
        else if (prefs.getInt("pos", 0) == 3)
            calendar.add(Calendar.DATE, 2);

        milliTime = Long.parseLong(String.valueOf(calendar.getTimeInMillis()));
        calendar.setTimeInMillis(milliTime);
        d2.setTime(milliTime);
        // The gap in whole days is truncated toward zero. For example, an item deleted 10.5 days
        // ago with "pos" 1 expires 20.5 days from now and shows 20.
        Long diff = (d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24);


        holder.statusText.setText(diff + " " + context.getString(R.string.dayleft));
        // Fewer than five days left, including zero or negative values, turns the countdown red.
        if (diff < 5) {
            holder.statusText.setTextColor(Color.RED);
        }
        if (mimeTypes.get(position).startsWith("ima")) {
            // An image whose file is gone shows the missing icon, and its copy under the hidden
            // directory's Dont_Delete folder with the same file name is deleted.
            if(!file.exists()) {
                holder.image.setImageResource(R.drawable.missing);
                //deleting the leftover copy
                File file1 = new File(VaultFileHelper.defaultHiddenDir+"/Dont_Delete/"+file.getName());
                file1.delete();
            } else if (VaultFileHelper.isMarked(file.getName())) {

                if (new java.io.File(context.getFilesDir() + "/" + VaultFileHelper.encDirPrefix + file.getName()).exists()) {
                    Glide.with(context)
                            .load(new java.io.File(context.getFilesDir() + "/" + VaultFileHelper.encDirPrefix + file.getName()).getPath()).placeholder(R.drawable.default_image)
                            .into(holder.image);

                } else if(file.exists()) {
                    holder.image.setImageResource(R.drawable.default_image);
                }
            } else {
                Glide.with(context)
                        .load(file.getPath()).placeholder(R.drawable.default_image)
                        .into(holder.image);
            }
        } else if (mimeTypes.get(position).startsWith(VaultFileHelper.mimeApk)) {
            holder.videoFrame.setVisibility(View.GONE);
            try {
                // Parsing the archive gives the package info, and pointing sourceDir and
                // publicSourceDir at the file lets loadIcon read the icon from inside the APK. Any
                // failure, including a null result for an unreadable archive, falls back to the
                // generic APK icon.
                PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
                packageInfo.applicationInfo.sourceDir = file.getPath();
                packageInfo.applicationInfo.publicSourceDir = file.getPath();
                Drawable icon = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
                holder.image.setImageDrawable(icon);
            } catch (Exception e) {
                holder.image.setImageResource(R.drawable.apkdefault_icon);
            }
        } else if (mimeTypes.get(position).startsWith("audio") || mimeTypes.get(position).startsWith("application/ogg")) {
            holder.image.setImageResource(R.drawable.tt_audio);
            holder.videoFrame.setVisibility(View.GONE);
            holder.audioFrame.setVisibility(View.VISIBLE);
        } else if (mimeTypes.get(position).startsWith("text/") || mimeTypes.get(position).startsWith("text/html") || mimeTypes.get(position).startsWith("text/xml") || mimeTypes.get(position).startsWith("text/rtf") || mimeTypes.get(position).startsWith("text/comma-seperated-values")) {

            holder.image.setImageResource(R.drawable.txt_icon);
            holder.videoFrame.setVisibility(View.GONE);
        } else if (mimeTypes.get(position).startsWith("application/msword")) {
            holder.image.setImageResource(R.drawable.tt_word);
            holder.videoFrame.setVisibility(View.GONE);
        } else if (mimeTypes.get(position).startsWith("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
            holder.image.setImageResource(R.drawable.tt_word);
            holder.videoFrame.setVisibility(View.GONE);
        } else if (mimeTypes.get(position).startsWith("application/vnd.ms-excel")) {
            holder.image.setImageResource(R.drawable.excel);
            holder.videoFrame.setVisibility(View.GONE);
        } else if (mimeTypes.get(position).startsWith("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
            holder.image.setImageResource(R.drawable.excel);
            holder.videoFrame.setVisibility(View.GONE);
        } else if (mimeTypes.get(position).startsWith("application/pdf")) {
            holder.image.setImageResource(R.drawable.tt_pdf);
            holder.videoFrame.setVisibility(View.GONE);
        } else if (mimeTypes.get(position).startsWith("application/vnd.ms-powerpoint")) {
            holder.image.setImageResource(R.drawable.tt_powerpoint);
            holder.videoFrame.setVisibility(View.GONE);
        }else if (mimeTypes.get(position).startsWith("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
            holder.image.setImageResource(R.drawable.tt_powerpoint);
            holder.videoFrame.setVisibility(View.GONE);
        } else if (mimeTypes.get(position).startsWith("vid")) {
            // Video thumbnails are decoded by Glide from the file URI with a 200 ms cross-fade. A
            // decode error shows the video icon.
            holder.videoFrame.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .asDrawable()
                    .load(Uri.fromFile(file))
                    .error(R.drawable.tt_video)
                    .placeholder(R.drawable.default_image)
                    .transition(DrawableTransitionOptions.withCrossFade(200))
                    .into(holder.image);
        } else if (mimeTypes.get(position).startsWith("Files") || mimeTypes.get(position).startsWith("*")) {
            holder.image.setImageResource(R.drawable.notfound);
            holder.videoFrame.setVisibility(View.GONE);
        } else if (mimeTypes.get(position).equals(null) || mimeTypes.get(position).startsWith("")) {
            holder.image.setImageResource(R.drawable.notfound);
            holder.videoFrame.setVisibility(View.GONE);
        }
        // Applied after the type branches, so a missing file of any type ends with the missing
        // icon, overriding whatever was set above.
        if (!file.exists()) {
            holder.image.setImageResource(R.drawable.missing);
        }
        if (selected == null) {
            holder.coverFrame.setVisibility(View.GONE);
        } else if (selected[position]) {
            holder.coverFrame.setVisibility(View.VISIBLE);
        } else {
            holder.coverFrame.setVisibility(View.GONE);
        }
        //add touch listener
        holder.view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The press animation starts on ACTION_DOWN. Returning false leaves the event
                // unconsumed, so the card's click and long-click listeners still fire.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Animation anim = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.regain_anim);
                    holder.view.startAnimation(anim);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                }
                return false;
            }
        });
        holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The first long click starts selection with only the pressed row chosen, switches
                // the RecycleBin screen into its edit layout, takes that screen's action bar, and
                // rebinds every row so the covers match the new array.
                if (!editMode) {
                    editMode = true;
                    recycleBin = RecycleBin.currentInstance;

                    selected = new boolean[paths.size()];
                    for (int i = 0; i < selected.length; i++) {
                        selected[i] = position == i;
                    }
                    recycleBin.prepareEditUi();

                    actionBar = RecycleBin.actionBar;
                    actionBar.setTitle(1 + "/" + selected.length + " " + context.getString(R.string.selected));
                    app = (ConfigureApp) context.getApplicationContext();
                    app.setFlags(selected);
                    notifyDataSetChanged();
                    return true;
                } else {
                    // A long click during edit mode changes nothing and only shows a toast.
                    ToastHelper toastHelper = new ToastHelper();
                    toastHelper.show(context.getString(R.string.already_in_edit_mode), context);
                    return true;
                }
            }
        });
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain clicks only toggle selection when an array exists. Outside edit mode they
                // do nothing here.
                if (selected != null) {

                    recycleBin = RecycleBin.currentInstance;
                    recycleBin.resetSelectIcon();
                    // Resets the screen's select icon and sets its menu state to 3 on every
                    // toggle.
                    recycleBin.menuState = 3;
                    if (selected[position]) {
                        selected[position] = false;
                        holder.coverFrame.setVisibility(View.GONE);
                    } else {
                        selected[position] = true;
                        holder.coverFrame.setVisibility(View.VISIBLE);
                    }
                    // The selected count is recomputed from scratch. For example, two of seven
                    // chosen gives "2/7" plus the selected label, and zero chosen restores the
                    // plain recycle bin title.
                    int c = 0;
                    for (boolean b : selected) {
                        if (b) {
                            c++;
                        }
                    }
                    if (c == 0) {
                        actionBar.setTitle(context.getString(R.string.recyclebin));
                    } else {
                        actionBar.setTitle(c + "/" + selected.length + " " + context.getString(R.string.selected));
                    }
                    // Every path that creates selected also assigns app, so app is set whenever
                    // this line runs.
                    app.setFlags(selected);
                }
            }
        });
    }

    @Override
    public FileItemViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Every holder uses the recyclebin_list layout. The layout field keeps only the most
        // recently inflated view.
        layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclebin_list, parent, false);
        return new FileItemViewHolder(context, layout);
    }

}
