/*
 * Loads the non-recycled file rows of one folder group from the vault database into three parallel
 * lists, then binds each position to a grid cell with a thumbnail chosen by its stored type
 * string. Images go through Glide, from a copy in the app files directory when the name carries
 * VaultFileHelper.encMarker, and video rows also go through Glide. APK rows show the archive's
 * icon from the package manager, and other known types get fixed drawables. Tapping a cell selects
 * only that position, shows its cover overlay and publishes its path and type through static
 * fields. The database is opened and closed inside the constructor only, so later binding reads
 * nothing but the lists.
 */
package app.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;

import fv.foldervault.pro.R;

import app.vaultio.VaultFileHelper;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.io.File;
import java.util.ArrayList;

import me.panpf.sketch.SketchImageView;

public class ThumbnailAdapter extends BaseAdapter {

    /**
     * Used for inflating cells, loading drawables and animations, and locating the files directory
     * that holds marked-image copies.
     */
    private final Context context;
    String folderGroup;
    /**
     * Stored path of each row, in cursor order; index i here lines up with index i in
     * selectionStates and fileTypes.
     */
    ArrayList<String> filePaths = new ArrayList<>();
    /**
     * Per-position selection flag held as the string "yes" or "no"; every row starts as "no" and
     * at most one row is "yes" after a click.
     */
    ArrayList<String> selectionStates = new ArrayList<>();
    /**
     * Stored type string per row; binding and clicks test it with startsWith, so prefixes such as
     * "ima", "vid" and "aud" decide the branch.
     */
    ArrayList<String> fileTypes = new ArrayList<>();
    SQLiteDatabase database;
    /**
     * Static, so the last clicked path outlives this adapter and is shared by every instance; it
     * stays "" until a cell is selected.
     */
    public static String selectedPath = "";
    public static String selectedType;
    public static String lastName;
    /**
     * Set from the final cursor row when the adapter is built; image types collapse to
     * VaultFileHelper.typeImage, other types are kept verbatim.
     */
    public static String lastType;


    public ThumbnailAdapter(Context ctx, String grp) {
        context = ctx;
        folderGroup = grp;
        database = VaultFileHelper.openDatabase();
        String[] args = {grp};
        // The folder group is bound as a query argument, and only rows with recycle='0' are
        // returned.
        Cursor cursor = database.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where foldergroup= ? and recycle='0' ", args);
        // Column 4 feeds the path list and column 6 the type list, so all three lists grow
        // together one entry per row.
        while (cursor.moveToNext()) {
            filePaths.add(cursor.getString(4));
            selectionStates.add("no");
            fileTypes.add(cursor.getString(6));
        }
        cursor.close();
        // The last row's name and type are published; a folder without rows gets the empty cover.
        if (!filePaths.isEmpty()) {
            lastName = filePaths.get(filePaths.size() - 1);
            if (fileTypes.get(fileTypes.size() - 1).startsWith("ima")) {
                lastType = VaultFileHelper.typeImage;
            } else {
                lastType = fileTypes.get(fileTypes.size() - 1);
            }
        } else {
            lastName = VaultFileHelper.modifiedValue;
            lastType = "none";
        }
        database.close();
    }

    @Override
    public int getCount() {
        return filePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int index) {
        // Each position reports its own view type number.
        return index;

    }


    /**
     * Reuses the holder stored in the view tag when a recycled view arrives, sets thumbnail
     * options, picks the image by type prefix, syncs the cover overlay and attaches fresh click
     * and touch listeners bound to this position.
     */
    @Override
    public View getView(final int position, View rowView, final ViewGroup parent) {

        final ItemHolder holder;
        if (rowView == null) {
            holder = new ItemHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.set_cover, parent, false);
            holder.thumb = (SketchImageView) rowView.findViewById(R.id.thumb);
            holder.coverLayout = (FrameLayout) rowView.findViewById(R.id.coverlayout);

            rowView.setTag(holder);
        } else {
            holder = (ItemHolder) rowView.getTag();
        }

        // The size fallback below fires when the thumbnail's layout params give a zero width or height.
        me.panpf.sketch.request.DisplayOptions opt = holder.thumb.getOptions();
        int width = holder.thumb.getLayoutParams().width;
        int height = holder.thumb.getLayoutParams().height;
        if (width == 0 || height == 0) {
            opt.setResize(70, 70);
            opt.setMaxSize(100, 100);
        }
        opt.setLowQualityImage(true);
        if (fileTypes.get(position).startsWith("ima")) {
            if (new File(filePaths.get(position)).exists()) {
                File ef = new File(filePaths.get(position));

                // Strips the extension, then checks the base name: for "a" + encMarker + ".jpg"
                // the base ends with the marker, so the grid shows the copy named encDirPrefix +
                // "a" + encMarker + ".jpg" in the files directory rather than the file itself.
                if (VaultFileHelper.isMarked(ef.getName())) {
                    File tempfile = new File(context.getFilesDir() + "/" + VaultFileHelper.encDirPrefix + ef.getName());
                    // When that copy does not exist, the default image is shown for this cell.
                    if(tempfile.exists()) {
                        Glide.with(context)
                                .load(new File(context.getFilesDir() + "/" + VaultFileHelper.encDirPrefix + ef.getName()).getPath())
                                .placeholder(R.drawable.default_image)
                                .into(holder.thumb);
                    } else {
                        Glide.with(context).clear(holder.thumb);
                        holder.thumb.setImageResource(R.drawable.default_image);
                    }
                } else {
                    Glide.with(context)
                            .load(ef.getPath())
                            .placeholder(R.drawable.default_image)
                            .into(holder.thumb);
                }
            } else{
                // When the stored path no longer exists, the same-named file under
                // defaultHiddenDir/Dont_Delete is deleted and the missing-file drawable is shown.
                File fi = new File(VaultFileHelper.defaultHiddenDir+"/Dont_Delete/"+new File(filePaths.get(position)).getName());
                fi.delete();
                holder.thumb.setImageResource(R.drawable.missing);
            }
        } else if (fileTypes.get(position).startsWith("vid")) {

            // Video rows are handed to Glide as a file URI together with the 200 ms cross-fade of
            // DrawableTransitionOptions.withCrossFade(200) and two fallback drawables.
            Glide.with(context)
                    .asDrawable()
                    .placeholder(R.drawable.default_image)
                    .transition(DrawableTransitionOptions.withCrossFade(200))
                    .load(Uri.fromFile(new File(filePaths.get(position))))
                    .error(R.drawable.tt_video)
                    .into(holder

                    .thumb);
        } else if (
                fileTypes.get(position).startsWith(VaultFileHelper.mimeApk)) {
            try {

                PackageManager pm = context.getPackageManager();
                // getPackageArchiveInfo parses the APK on disk; pointing its source paths at the
                // archive lets loadIcon read the icon from the APK itself.
                PackageInfo info = pm.getPackageArchiveInfo(new File(filePaths.get(position)).getPath(), 0);
                info.applicationInfo.sourceDir = new File(filePaths.get(position)).getPath();
                info.applicationInfo.publicSourceDir = new File(filePaths.get(position)).getPath();
                Drawable myIcon = info.applicationInfo.loadIcon(pm);
                holder.thumb.setImageDrawable(myIcon);

            } catch (Exception e) {
                // An unparseable archive leaves info null and ends here with the default APK icon.
                holder.thumb.setImageResource(R.drawable.apkdefault_icon);
            }
        } else if (fileTypes.get(position).startsWith("text/") ||
                fileTypes.get(position).startsWith("text/html") ||
                fileTypes.get(position).startsWith("text/xml") ||
                fileTypes.get(position).startsWith("text/rtf") ||
                fileTypes.get(position).startsWith("text/comma-seperated-values")
                ) {
            // Every text/ subtype already matches the first test, so the longer prefixes never
            // decide anything.
            holder.thumb.setImageResource(R.drawable.txt_icon);
        } else if (fileTypes.get(position).startsWith("audio")) {
            holder.thumb.setImageResource(R.drawable.tt_audio);
        } else if (fileTypes.get(position).startsWith("application/msword")) {
            holder.thumb.setImageResource(R.drawable.tt_word);
        } else if (fileTypes.get(position).startsWith("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
            holder.thumb.setImageResource(R.drawable.tt_word);
        } else if (fileTypes.get(position).startsWith("application/pdf")) {
            holder.thumb.setImageResource(R.drawable.tt_pdf);
        } else if (fileTypes.get(position).startsWith("application/vnd.ms-excel")) {
            holder.thumb.setImageResource(R.drawable.excel);

        } else if (fileTypes.get(position).startsWith("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
            holder.thumb.setImageResource(R.drawable.excel);
        } else if (fileTypes.get(position).startsWith("application/vnd.ms-powerpoint")) {
            holder.thumb.setImageResource(R.drawable.tt_powerpoint);

        } else if (fileTypes.get(position).startsWith("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
            holder.thumb.setImageResource(R.drawable.tt_powerpoint);

        } else {
            holder.thumb.setImageResource(R.drawable.notfound);
        }


        // Hides the cover when this position is "no"; a "yes" row keeps whatever visibility the
        // reused view already had.
        for (int s = 0; s < selectionStates.size(); s++) {
            if (selectionStates.get(position).equals("no")) {
                holder.coverLayout.setVisibility(View.GONE);
            }
        }


        final ItemHolder finalHolder = holder;
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is exclusive: this position becomes "yes" and the loop below resets
                // every other position to "no".
                selectionStates.set(position, "yes");
                for (int cd = 0; cd < selectionStates.size(); cd++) {
                    if (!(position == cd)) {
                        selectionStates.set(cd, "no");
                    }
                }
                for (int sel = 0; sel < selectionStates.size(); sel++) {
                    if (selectionStates.get(sel).equals("no")) {
                        finalHolder.coverLayout.setVisibility(View.GONE);
                    }
                }
                // If already covered and  clicked on holder, uncover
                if (finalHolder.coverLayout.getVisibility() == View.VISIBLE)
                    finalHolder.coverLayout.setVisibility(View.GONE);

                    // else not covered. Cover it and do necessary actions
                else {
                    finalHolder.coverLayout.setVisibility(View.VISIBLE);
                    // Published statically together with selectedType so the choice survives after
                    // this adapter is gone.
                    selectedPath = new File(filePaths.get(position)).getPath();
                    ContentValues contentValues = new ContentValues();


                    // put file  type if we know it

                    if (fileTypes.get(position).startsWith("ima"))
                        selectedType = VaultFileHelper.typeImage;
                    else if (fileTypes.get(position).startsWith("vid"))
                        selectedType = VaultFileHelper.typeVideo;
                    else if (fileTypes.get(position).startsWith("aud"))
                        selectedType = VaultFileHelper.typeAudio;
                    else
                        selectedType = fileTypes.get(position);

                    // Rebinding every visible cell lets the others drop their cover, since their
                    // state is now "no".
                    notifyDataSetChanged();
                }
            }
        });


        final View animatedView = rowView;
        holder.thumb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.regain_anim);
                    animatedView.startAnimation(anim);
                } else if (event.getAction() == MotionEvent.ACTION_UP)
                    ;
                // Returning false leaves the event unconsumed, so the click listener still fires
                // after the press animation starts.
                return false;
            }
        });


        return rowView;
    }

    /**
     * Caches the two looked-up child views in the cell's tag so recycled cells skip findViewById.
     */
    public static class ItemHolder {
        SketchImageView thumb;
        FrameLayout coverLayout;
    }
}
