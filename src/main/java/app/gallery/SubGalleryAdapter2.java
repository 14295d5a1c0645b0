/*
 * Binds a list of vault items to grid rows. Each position indexes parallel lists of paths, display
 * names, epoch-millisecond date strings, labels and MIME types. onBindViewHolder turns them into
 * title, date and size text plus a thumbnail chosen by MIME prefix. The constructor stores those
 * lists, keeps the paths in a static field shared by every instance, and builds a per-item
 * selection array that it also hands to the application object. Row taps go back to the
 * cloudSkipped callback with the bound position, while touches only play a press animation. Every
 * parallel list must be at least as long as the path list, because getItemCount uses its size.
 */
package app.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.features.cloudSkipped;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import app.vaultio.VaultFileHelper;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SubGalleryAdapter2 extends RecyclerView.Adapter<GalleryViewHolder> {

    public Context context;
    /**
     * Static, so every adapter instance sees the paths list of whichever instance was constructed
     * last; the constructor also keeps the same list in itemPaths.
     */
    static ArrayList<String> paths = new ArrayList<>();
    private ArrayList<String> itemPaths;
    ArrayList<String> mimeTypes = new ArrayList<>();
    private ArrayList<String> titles;
    ArrayList<String> names = new ArrayList<>();
    ArrayList<String> dates = new ArrayList<>();
    ArrayList<String> tags = new ArrayList<>();
    /**
     * One selection flag per title, all starting at the constructor's select-mode value; a true
     * entry shows the row's selection overlay when the row is bound.
     */
    boolean[] checked;
    int selectedCount = 0;
    int lastIndex = 0;
    String filter = "";
    ArrayList<String> labels;
    boolean ready = false;
    cloudSkipped callback;
    InputStream stream = null;
    /**
     * Per-position cloud state read during binding: 2 shows the cloud icon with its current
     * drawable, 5 swaps in the cloud-off drawable, and any other value uses the upload drawable.
     */
    ArrayList<Integer> states = new ArrayList<>();
    boolean checkedDefault;
    ConfigureApp app;

    // data is passed into the constructor
    public SubGalleryAdapter2(cloudSkipped sliderInterface, Context context, ArrayList<String> titles, String currentHidePath, boolean isselectMode, ActionBar actionBar, ArrayList<String> aTitles, ArrayList<String> aDates,
                              ArrayList<String> aTags, ArrayList<String> aMimetypes, ArrayList<String> paths, ArrayList<String> aLabels) {
        this.context = context;
        this.titles = titles;
        this.checkedDefault = isselectMode;
        ready = true;
        this.callback = sliderInterface;
        SubGalleryAdapter2.paths = paths;
        this.itemPaths = paths;
        this.names = aTitles;
        this.dates = aDates;
        this.mimeTypes = aMimetypes;
        this.tags = aTags;
        this.labels = aLabels;
        // Sized by titles, not by paths, so titles must hold at least getItemCount() entries or
        // checked[position] throws during binding.
        this.checked = new boolean[titles.size()];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = isselectMode;
        }
        app = (ConfigureApp) context.getApplicationContext();
        // Passes this same array object to the application, so every flag it holds starts equal to
        // isselectMode.
        app.setFlags(checked);
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public GalleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates without attaching (false) because RecyclerView adds the row itself; the holder
        // is given the adapter's context rather than the parent's.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.subgallery_item_list, parent, false);
        return new GalleryViewHolder(context, view);
    }

    // binds the data to the view and textview in each row
    @SuppressLint({"SetOnTouchListener", "SetTextI18n"})
    @Override
    public void onBindViewHolder(GalleryViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Built once and reused for the size line, the APK icon lookup and the existence checks
        // further down.
        File file = new File(itemPaths.get(position));
        String mDateString = dates.get(position);
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MMM/yy HH:mm:ss");
        formatter.setTimeZone(TimeZone.getDefault());
        // Dates are stored as decimal epoch milliseconds, and a non-numeric string throws
        // NumberFormatException here. For example, "0" formats as 01/Jan/70 00:00:00 in an English
        // locale when the default zone is UTC.
        long milliSeconds = Long.parseLong(mDateString);
        Date resultDate = new Date(milliSeconds);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(milliSeconds);
        String text1 = names.get(position);
        String text2 = "" + formatter.format(resultDate);
        // Size line: a leading backslash and the label, a blank line, then the file length
        // formatted by VaultFileHelper; a missing file reports length 0.
        String text3 = "\\" + labels.get(position) + "\n\n" + VaultFileHelper.formatFileSize(file.length());

        holder.titleText.setText(text1);
        holder.dateText.setText(text2);
        holder.sizeText.setText(text3);

        TypedArray arr = context.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.windowBackground});
        arr.getColor(0, 0x00FF00FF);
        arr.recycle();
        // The listener captures the position passed to this bind, not a live adapter position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.confirmRemoveItem(position);
            }
        });
        // Hidden first so a recycled row shows the audio badge only when the audio branch below
        // turns it back on.
        holder.audioIndicator.setVisibility(View.GONE);

        // Any exception here, such as states having no entry for this position, is ignored, and
        // the cloud icon keeps whatever the layout or an earlier bind left.
        try {
            if (states.get(position) == 2) {
                holder.cloudIcon.setVisibility(View.VISIBLE);
            } else if (states.get(position) == 5) {
                holder.cloudIcon.setImageDrawable(context.getDrawable(R.drawable.cloud_off));
                holder.cloudIcon.setVisibility(View.VISIBLE);
            } else {
                holder.cloudIcon.setImageDrawable(context.getDrawable(R.drawable.cloud_upload));
                holder.cloudIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {

        }

        // Branches are tested in order and the first matching MIME prefix wins, so text/html, for
        // example, is caught by the plain text/ test.
        if (mimeTypes.get(position).startsWith(VaultFileHelper.typeVideo)) {
            Glide.with(context).asDrawable().load(Uri.fromFile(new File(itemPaths.get(position)))).error(R.drawable.tt_video).placeholder(R.drawable.default_image)
                    .transition(DrawableTransitionOptions.withCrossFade(200)).into(holder.thumbnail);
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.videoIcon.setVisibility(View.VISIBLE);
        } else if (mimeTypes.get(position).startsWith(VaultFileHelper.typeFolder)) {
            holder.thumbnail.setImageResource(R.drawable.tt_folder);
            holder.videoIcon.setVisibility(View.GONE);
        } else if (mimeTypes.get(position).startsWith(VaultFileHelper.mimeApk)) {
            holder.videoIcon.setVisibility(View.GONE);
            try {
                // Reads the APK's own icon: pointing sourceDir and publicSourceDir at the archive
                // lets loadIcon find its resources. A null PackageInfo or any load error falls
                // back to the default APK icon.
                PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
                pi.applicationInfo.sourceDir = file.getPath();
                pi.applicationInfo.publicSourceDir = file.getPath();
                Drawable icon = pi.applicationInfo.loadIcon(context.getPackageManager());
                holder.thumbnail.setImageDrawable(icon);
            } catch (Exception e3) {
                holder.thumbnail.setImageResource(R.drawable.apkdefault_icon);
            }
        } else if (mimeTypes.get(position).startsWith("audio") || mimeTypes.get(position).startsWith("application/ogg")) {
            holder.thumbnail.setImageResource(R.drawable.tt_audio);
            holder.videoIcon.setVisibility(View.GONE);
            holder.audioIndicator.setVisibility(View.VISIBLE);
        } else if (mimeTypes.get(position).startsWith("text/") || mimeTypes.get(position).startsWith("txt_icon") || mimeTypes.get(position).startsWith("text/html")
                || mimeTypes.get(position).startsWith("text/xml") || mimeTypes.get(position).startsWith("text/rtf")
                || mimeTypes.get(position).startsWith("text/comma-seperated-values")) {
            holder.thumbnail.setImageResource(R.drawable.txt_icon);
            holder.videoIcon.setVisibility(View.GONE);
        } else if (mimeTypes.get(position).startsWith("application/msword")) {
            holder.thumbnail.setImageResource(R.drawable.tt_word);
            holder.videoIcon.setVisibility(View.GONE);
        } else if (mimeTypes.get(position).startsWith("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
            holder.thumbnail.setImageResource(R.drawable.tt_word);
            holder.videoIcon.setVisibility(View.GONE);
        } else if (mimeTypes.get(position).startsWith("application/zip") || mimeTypes.get(position).startsWith("zip")) {
            holder.thumbnail.setImageResource(R.drawable.tt_zip);
            holder.videoIcon.setVisibility(View.GONE);
        } else if (mimeTypes.get(position).startsWith("application/vnd.ms-excel") || mimeTypes.get(position).startsWith("xls")) {
            holder.thumbnail.setImageResource(R.drawable.excel);
            holder.videoIcon.setVisibility(View.GONE);
        } else if (mimeTypes.get(position).startsWith("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") || mimeTypes.get(position).startsWith("xls")) {
            holder.thumbnail.setImageResource(R.drawable.excel);
            holder.videoIcon.setVisibility(View.GONE);
        } else if (mimeTypes.get(position).startsWith("application/pdf")) {
            holder.thumbnail.setImageResource(R.drawable.tt_pdf);
            holder.videoIcon.setVisibility(View.GONE);
        } else if (mimeTypes.get(position).startsWith("application/vnd.ms-powerpoint")) {
            holder.thumbnail.setImageResource(R.drawable.tt_powerpoint);
            holder.videoIcon.setVisibility(View.GONE);
        } else if (mimeTypes.get(position).startsWith("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
            holder.thumbnail.setImageResource(R.drawable.tt_powerpoint);
            holder.videoIcon.setVisibility(View.GONE);
        } else if (mimeTypes.get(position).startsWith("ima")) {
            holder.videoIcon.setVisibility(View.GONE);
            if (file.exists()) {
                holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Marked files are not loaded directly. Their thumbnail comes from a copy under
                // the app's files directory named encDirPrefix plus the file name, and the default
                // image is shown if that copy is absent.
                if (VaultFileHelper.isMarked(file.getName())) {
                    File xnewFile = new File(context.getFilesDir() + "/" + VaultFileHelper.encDirPrefix + file.getName());
                    if (xnewFile.exists()) {
                        Glide.with(context).load(new File(context.getFilesDir() + "/" + VaultFileHelper.encDirPrefix + file.getName()).getPath()).placeholder(R.drawable.default_image).into(holder.thumbnail);
                    } else {
                        if (file.exists()) {
                            holder.thumbnail.setImageResource(R.drawable.default_image);
                        }
                    }
                } else {
                    Glide.with(context).load(file.getPath()).placeholder(R.drawable.default_image).into(holder.thumbnail);
                }
            } else {
                holder.thumbnail.setImageResource(R.drawable.missing);
            }
        } else {
            holder.thumbnail.setImageResource(R.drawable.notfound);
            holder.videoIcon.setVisibility(View.GONE);
        }
        // Applied after the type branches so any non-folder item whose file is gone ends with the
        // missing image, whatever was set above.
        if (!file.exists() && !mimeTypes.get(position).startsWith(VaultFileHelper.typeFolder)) {
            holder.thumbnail.setImageResource(R.drawable.missing);
        }
        // Starts the press animation on touch down and clears it on up; returning false leaves the
        // event unconsumed so the click listener still fires.
        holder.itemContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Animation shake = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.regain_anim);
                    holder.itemContainer.startAnimation(shake);
                } else {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        holder.itemContainer.clearAnimation();
                    }
                }
                return false;
            }
        });
        // Badges are reset in both cases because rows are recycled; only the non-null case also
        // drives the selection overlay from checked[position].
        if (checked == null) {
            if (mimeTypes.get(position).startsWith(VaultFileHelper.typeVideo)) {
                holder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.videoIcon.setVisibility(View.GONE);
            }
            if (mimeTypes.get(position).startsWith(VaultFileHelper.mimeGif)) {
                holder.gifIcon.setVisibility(View.VISIBLE);
            } else {
                holder.gifIcon.setVisibility(View.GONE);
            }
        } else {
            if (checked[position] == true) {
                holder.selectionOverlay.setVisibility(View.VISIBLE);
            } else {
                holder.selectionOverlay.setVisibility(View.GONE);
            }

            if (mimeTypes.get(position).startsWith(VaultFileHelper.typeVideo)) {
                holder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.videoIcon.setVisibility(View.GONE);
            }
            if (mimeTypes.get(position).startsWith(VaultFileHelper.mimeGif)) {
                holder.gifIcon.setVisibility(View.VISIBLE);
            } else {
                holder.gifIcon.setVisibility(View.GONE);
            }
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Row count follows itemPaths, so every other per-position list is indexed from zero up to
        // this size minus one.
        return itemPaths.size();
    }
}
