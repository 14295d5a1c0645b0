/*
 * Binds vault files to gallery rows, picking each thumbnail from the item's mime type and showing
 * its name, date, size and selection state. Row data is held in parallel lists indexed by adapter
 * position, so one row's path, title, timestamp, original name, mime type and cloud state share an
 * index. A long press switches the adapter into edit mode and fills a boolean selection array that
 * is handed to the application object. Taps go to an ItemClickListener built for each row; the
 * countdown timers read its adapter and position to show the interstitial, and when that ad is
 * dismissed the Preview screen opens for selectedPosition. openFile sends PDFs to an in-app viewer
 * and any other file to a generic view intent.
 */
package app.gallery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.features.Preview;
import fv.foldervault.pro.app.gallery.SubGallery_new;
import fv.foldervault.pro.util.PdfView;

import toast.ToastHelper;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import app.vaultio.VaultFileHelper;

import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryViewHolder> {

    /**
     * Static action bar that the long-press handler uses as the edit-mode bar. It must be set
     * before the first long press, because the handler calls setTitle on it.
     */
    public static ActionBar sharedActionBar;
    public Context context = null;
    /**
     * Static, so every adapter instance and the ad dismissal callback read the same list. Each
     * constructor replaces it with its filePathsAPP argument, and it drives getItemCount and all
     * path lookups.
     */
    static ArrayList<String> filePaths = new ArrayList<>();
    SubGallery_new subGallery;
    /**
     * Holds one flag per row while in edit mode. Null means browsing mode, and onBindViewHolder
     * uses that to decide whether to touch the selection overlay.
     */
    boolean[] selectedItems;
    boolean selectAll;
    /**
     * Created only by init(), so it stays null for adapters built with the edit-mode constructor.
     */
    InterstitialAd interstitialAd;
    /**
     * Position of the row whose ad is being shown. The countdown timers set it, and
     * onInterstitialDismissed reads it to choose the item to preview.
     */
    int selectedPosition;
    ArrayList<String> mimeTypes = new ArrayList<>();
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<String> timestamps = new ArrayList<>();
    ArrayList<String> originalNames = new ArrayList<>();
    ConfigureApp configApp;
    /**
     * Ad load state: 0 until the interstitial reports back, 1 once it has loaded, 2 after a load
     * error.
     */
    int adState = 0;
    ActionBar editActionBar;
    int editIndex = 0;
    String searchQuery = "";
    boolean inEditMode = false;
    InputStream inputStream = null;
    /**
     * Per-row cloud status read in onBindViewHolder. Value 2 keeps the current icon, 5 picks
     * cloud_off, and any other value picks cloud_upload; the edit-mode constructor leaves this
     * list empty.
     */
    ArrayList<Integer> cloudStates = new ArrayList<>();
    /**
     * Holds the constructors' filePaths argument and is used only to size the selection array on a
     * long press. It must have as many entries as the static filePaths list, or selection indices
     * stop matching rows.
     */
    private ArrayList<String> allPaths;
    private String adTag = "ADSVIEW";
    InterstitialAdListener adListener = new InterstitialAdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            adState = 2;
        }

        @Override
        public void onAdLoaded(Ad ad) {
            String tag = adTag;
            adState = 1;
        }

        @Override
        public void onAdClicked(Ad ad) {
            String tag = adTag;
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            String tag = adTag;
        }

        // After the ad closes, this releases it and opens Preview for selectedPosition. It passes
        // that row's original name, mime type and path together with the current search query.
        @Override
        public void onInterstitialDismissed(Ad ad) {
            if (interstitialAd != null) {
                // interstitialAd is null when init() skipped the request, hence the check.
                interstitialAd.destroy();
            }
            Intent intent = new Intent(
                    context, Preview.class);
            // NEW_TASK lets the activity start from a context that need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(
                    VaultFileHelper.columnPosition,
                    selectedPosition);
            intent.putExtra(VaultFileHelper.columnExtension,
                    originalNames.get(selectedPosition));
            intent.putExtra(VaultFileHelper.SEARCH_KEY, searchQuery);
            intent.putExtra("mimetype",
                    mimeTypes.get(selectedPosition));
            SubGallery_new.instance.initialized = true;
            intent.putExtra("incomingpath",
                    filePaths
                            .get(selectedPosition));
            context.startActivity(intent);
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
        }
    };

    /**
     * Browsing-mode constructor: selectedItems stays null, and init() may start loading an
     * interstitial.
     */
    public GalleryAdapter(
            Context context,
            ArrayList<String> filePaths,
            String searchQuery,
            boolean selectAll,
            ArrayList<String> titles,
            ArrayList<String> timestamps,
            ArrayList<String> originalNames,
            ArrayList<String> mimeTypes,
            ArrayList<String> filePathsAPP,
            ArrayList<Integer> cloudStates) {
        this.context = context;
        this.allPaths = filePaths;
        this.searchQuery = searchQuery;
        this.selectAll = selectAll;
        // Writes the static list, so this also replaces the paths seen by every existing adapter.
        this.filePaths = filePathsAPP;
        this.titles = titles;
        this.timestamps = timestamps;
        this.mimeTypes = mimeTypes;
        this.originalNames = originalNames;
        this.cloudStates = cloudStates;
        // Runs last because init() reads context to open preferences and build the ad.
        init();
    }

    /**
     * Edit-mode constructor: every row starts with the selectAll value and the bar title shows the
     * count. init() is not called, so no ad loads and cloudStates stays empty.
     */
    public GalleryAdapter(
            Context context,
            ArrayList<String> filePaths,
            String searchQuery,
            boolean selectAll,
            ActionBar editActionBar,
            ArrayList<String> titles,
            ArrayList<String> timestamps,
            ArrayList<String> originalNames,
            ArrayList<String> mimeTypes,
            ArrayList<String> filePathsAPP) {
        this.context = context;
        this.allPaths = filePaths;
        this.searchQuery = searchQuery;
        this.selectAll = selectAll;
        this.editActionBar = editActionBar;
        inEditMode = true;
        this.filePaths = filePathsAPP;
        this.titles = titles;
        this.timestamps = timestamps;
        this.mimeTypes = mimeTypes;
        this.originalNames = originalNames;
        // Sized from the filePaths argument, which is the same list stored in allPaths.
        this.selectedItems = new boolean[filePaths.size()];
        for (int i = 0; i < selectedItems.length; i++) {
            selectedItems[i] = selectAll;
        }
        // The title reads selected/total. For example, 12 rows with selectAll true give "12/12"
        // followed by the selected label, and false gives "0/12".
        if (selectAll) {
            this.editActionBar.setTitle(
                    (selectedItems.length) + "/" + selectedItems.length + " " +
                            context.getString(
                                    R.string.selected));
        } else {
            this.editActionBar
                    .setTitle("0/" + selectedItems.length + " " +
                            context.getString(
                                    R.string.selected));
        }
        // The application object must be a ConfigureApp, or this cast throws ClassCastException.
        configApp = (ConfigureApp) context
                .getApplicationContext();
        configApp.setFlags(selectedItems);

    }

    /**
     * Requests an interstitial at most once per second across adapters, using a timestamp kept in
     * the "adstime" preferences.
     */
    void init() {
        SharedPreferences adTime = context
                .getSharedPreferences(
                        "adstime",
                        Context.MODE_PRIVATE);
        // A missing key reads as 0, so the first call always passes. With a stored 10,000 and a
        // clock of 10,500 the gap is 500, which is not above 1000, so no ad is requested.
        if ((System.currentTimeMillis() - adTime
                .getLong("adstime1", 0)) > 1000) {
            // No ad is requested when isMobileMode is true, and the stored timestamp is then left
            // unchanged.
            if (!VaultFileHelper.isMobileMode(context)) {
                interstitialAd = new InterstitialAd(context, VaultFileHelper.INTERSTITIAL_PLACEMENT_ID);
                InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd
                        .buildLoadAdConfig()
                        .withAdListener(adListener)
                        .build();
                // Loading is asynchronous; adListener later sets adState and handles the
                // dismissal.
                interstitialAd.loadAd(loadAdConfig);
                // commit() writes synchronously, so an adapter built right after this already sees
                // the new time.
                adTime.edit()
                        .putLong("adstime1",
                                System.currentTimeMillis())
                        .commit();
            }
        } else {
            String journal = "" + (System.currentTimeMillis() - adTime.getLong("adstime1", 0));
        }
    }

    final void noOp() {
    }

    @Override
    public int getItemCount() {
        // Counts the static list, so the selection array and the other per-row lists must be at
        // least this long. Otherwise binding a row throws and ends in the toast handler.
        return filePaths.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the default view type, so one layout serves all items.
        return super.getItemViewType(position);
    }

    /**
     * Opens the file at position outside the app's own preview. PDFs go to PdfView with the raw
     * path; any other file goes to an ACTION_VIEW intent with a wildcard type.
     */
    public void openFile(int position, String mimetype) {
        try {

            Intent intent = new Intent(
                    Intent.ACTION_VIEW);
            Uri uri = null;

            try {
                // The authority must match the provider the app declares. FileProvider also throws
                // for paths outside its configured roots, and such files fall back to a plain file
                // Uri.
                uri = FileProvider.getUriForFile(
                        context,
                        "fv.foldervault.pro.provider",
                        new File(filePaths.get(position)));
            } catch (Exception e) {
                uri = Uri.fromFile(new File(filePaths.get(position)));
            }

            intent.setDataAndType(uri, "*/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            SubGallery_new.instance.initialized = true;
            // mimetype must be non-null; a null value throws here and ends in the install toast.
            if (mimetype.equals("application/pdf")) {
                context.startActivity(new Intent(
                        context,
                        PdfView.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("path", filePaths.get(position) + ""));
            } else {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure, including no app being able to handle the view intent, shows the
            // please-install toast instead of crashing.
            new ToastHelper().show(context.getString(R.string.please_install), context.getApplicationContext());
        }
    }

    /**
     * Fills one row from the parallel lists at position and wires its long-press, touch and click
     * handlers. Any exception along the way is shown as a toast and leaves the row partly bound.
     */
    @Override
    public void onBindViewHolder(
            final GalleryViewHolder viewHolder,
            final int position) {
        try {
            File file = new File(
                    filePaths.get(position));
            String time = timestamps.get(position);
            DateFormat formatter = new SimpleDateFormat(
                    "dd/MMM/yy HH:mm:ss");
            formatter.setTimeZone(TimeZone.getDefault());
            // Timestamps are epoch milliseconds stored as text, and a non-numeric value throws
            // NumberFormatException, skipping the rest of the row. With the pattern above, 0 shown
            // in UTC reads "01/Jan/70 00:00:00".
            long dateInLong = Long.parseLong(time);
            Date date = new Date(dateInLong);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateInLong);

            viewHolder.titleText.setText(titles.get(position));
            viewHolder.dateText.setText(formatter.format(date) + "");
            // File.length() is 0 for a missing file, so missing items show a zero size.
            viewHolder.sizeText.setText(VaultFileHelper.formatFileSize(file.length()));
            viewHolder.audioIndicator.setVisibility(View.GONE);
            // This has its own try block because get throws on an empty cloudStates list, and the
            // catch lets binding continue.
            try {
                if (cloudStates.get(position) == 2) {
                    viewHolder.cloudIcon.setVisibility(View.VISIBLE);
                } else if (cloudStates.get(position) == 5) {
                    viewHolder.cloudIcon.setImageDrawable(context.getDrawable(R.drawable.cloud_off));
                    viewHolder.cloudIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.cloudIcon.setImageDrawable(context.getDrawable(R.drawable.cloud_upload));
                    viewHolder.cloudIcon.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {

            }
            viewHolder.cloudIcon.setVisibility(View.GONE);

            /**
             * Below section is where thumbnails are chosen
             * by mime type
             */

            if (mimeTypes.get(position).startsWith(
                    VaultFileHelper.typeVideo)) {
                // The first matching prefix wins, so the order of these branches decides the icon.
                // Video rows get a frame loaded by Glide from the file Uri, with tt_video on error
                // and a 200 ms crossfade.
                RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                        .asDrawable()
                        .load(Uri.fromFile(new File(filePaths.get(position))));
                requestBuilder.error(R.drawable.tt_video)
                        .placeholder(R.drawable.default_image)
                        .transition(DrawableTransitionOptions.withCrossFade(200))
                        .into(viewHolder.thumbnail);

                viewHolder.thumbnail.setScaleType(
                        ImageView.ScaleType.CENTER_CROP);
                // The play marker is shown over video thumbnails.
                viewHolder.videoIcon
                        .setVisibility(View.VISIBLE);
            } else if (mimeTypes.get(position)
                    .startsWith(VaultFileHelper.typeFolder)) {
                viewHolder.thumbnail.setImageResource(
                        R.drawable.tt_folder);
                viewHolder.videoIcon
                        .setVisibility(View.GONE);
            } else if (
                    mimeTypes.get(position).startsWith(
                            VaultFileHelper.mimeApk)) {

                viewHolder.videoIcon
                        .setVisibility(View.GONE);
                try {
                    // For APK files, the icon is read from the archive itself rather than from an
                    // installed app.
                    PackageManager packageManager = context
                            .getPackageManager();
                    PackageInfo packageInfo = packageManager
                            .getPackageArchiveInfo(
                                    file.getPath(), 0);

                    // getPackageArchiveInfo returns null for an archive it cannot parse, so this
                    // line throws and the catch shows the default APK icon.
                    String packageName = packageInfo.packageName;
                    // Pointing both source paths at the archive lets loadIcon read the icon from
                    // the archive's own resources.
                    packageInfo.applicationInfo.sourceDir = file.getPath();
                    packageInfo.applicationInfo.publicSourceDir = file.getPath();
                    Drawable icon = packageInfo.applicationInfo
                            .loadIcon(packageManager);

                    viewHolder.thumbnail
                            .setImageDrawable(icon);
                } catch (Exception e) {

                    viewHolder.thumbnail.setImageResource(
                            R.drawable.apkdefault_icon);
                }
            } else if (mimeTypes.get(position).startsWith(
                    "audio") || mimeTypes.get(position)
                    .startsWith("application/ogg")) {
                // Audio rows cover any "audio" prefix as well as application/ogg.
                viewHolder.thumbnail.setImageResource(
                        R.drawable.tt_audio);
                viewHolder.videoIcon
                        .setVisibility(View.GONE);
                // Re-shows the audio indicator that was hidden at the top of the bind.
                viewHolder.audioIndicator.setVisibility(View.VISIBLE);
            } else if (
                    mimeTypes.get(position)
                            .startsWith("text/") ||
                            mimeTypes.get(position)
                                    .startsWith("txt_icon") ||
                            mimeTypes.get(position).startsWith("text/html") ||
                            mimeTypes.get(position).startsWith("text/xml") ||
                            mimeTypes.get(position).startsWith("text/rtf") ||
                            mimeTypes.get(position).startsWith("text/comma-seperated-values")) {
                // Any "text/" type lands here, since the check with that prefix comes first.
                viewHolder.thumbnail.setImageResource(
                        R.drawable.txt_icon);
                viewHolder.videoIcon
                        .setVisibility(View.GONE);
            } else if (mimeTypes.get(position)
                    .startsWith("application/msword")) {
                viewHolder.thumbnail.setImageResource(
                        R.drawable.tt_word);
                viewHolder.videoIcon
                        .setVisibility(View.GONE);
            } else if (mimeTypes.get(position)
                    .startsWith(
                            "application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                viewHolder.thumbnail.setImageResource(
                        R.drawable.tt_word);
                viewHolder.videoIcon
                        .setVisibility(View.GONE);
            } else if (mimeTypes.get(position)
                    .startsWith("application/zip") ||
                    mimeTypes.get(position)
                            .startsWith("zip")) {
                // Zip archives are matched by mime type or by a bare "zip" value.
                viewHolder.thumbnail.setImageResource(
                        R.drawable.tt_zip);
                viewHolder.videoIcon
                        .setVisibility(View.GONE);
            } else if (mimeTypes.get(position)
                    .startsWith(
                            "application/vnd.ms-excel") ||
                    mimeTypes.get(position)
                            .startsWith("xls")) {
                // Excel rows are matched by the older mime type or by an "xls" prefix.
                viewHolder.thumbnail.setImageResource(
                        R.drawable.excel);
                viewHolder.videoIcon
                        .setVisibility(View.GONE);
            } else if (mimeTypes.get(position)
                    .startsWith(
                            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                    ||
                    mimeTypes.get(position)
                            .startsWith("xls")) {
                viewHolder.thumbnail.setImageResource(
                        R.drawable.excel);
                viewHolder.videoIcon
                        .setVisibility(View.GONE);
            } else if (mimeTypes.get(position)
                    .startsWith("application/pdf")) {
                viewHolder.thumbnail.setImageResource(
                        R.drawable.tt_pdf);
                viewHolder.videoIcon
                        .setVisibility(View.GONE);
            } else if (
                    mimeTypes.get(position)
                            .startsWith(
                                    "application/vnd.ms-powerpoint")) {
                viewHolder.thumbnail.setImageResource(
                        R.drawable.tt_powerpoint);
                viewHolder.videoIcon
                        .setVisibility(View.GONE);
            } else if (
                    mimeTypes.get(position)
                            .startsWith(
                                    "application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                viewHolder.thumbnail.setImageResource(
                        R.drawable.tt_powerpoint);
                viewHolder.videoIcon
                        .setVisibility(View.GONE);
            } else if (mimeTypes.get(position)
                    .startsWith("ima")) {
                /**
                 * The code
                 * below
                 * deals
                 * with normal
                 * images
                 */
                viewHolder.videoIcon
                        .setVisibility(View.GONE);
                // "ima" matches image types such as image/jpeg. A missing image file gets the
                // missing icon instead of a thumbnail.
                if (file.exists()) {
                    viewHolder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    new ConfigureApp().logMessage("FILE NAME:", context.getFilesDir() + "/" + VaultFileHelper.encDirPrefix + file.getName());
                    new ConfigureApp().logMessage("TEST:", "" + VaultFileHelper.isMarked(file.getName()));
                    // marked files show their stored copy from the app's files directory
                    if (VaultFileHelper.isMarked(file.getName())) {
                        // The stored copy's path is the files directory, then encDirPrefix, then
                        // the file name. When that copy is absent, the row shows the default image
                        // instead of decoding the marked file itself.
                        if (new File(context.getFilesDir() + "/" + VaultFileHelper.encDirPrefix + file.getName()).exists()) {
                            Glide.with(context).load(new File(context.getFilesDir() + "/" + VaultFileHelper.encDirPrefix + file.getName()).getPath()).placeholder(R.drawable.default_image).into(viewHolder.thumbnail);
                        } else if (file.exists()) {
                            viewHolder.thumbnail.setImageResource(R.drawable.default_image);
                        }
                    } else {
                        // Unmarked images are decoded straight from their own path, with the
                        // default image as placeholder.
                        Glide.with(context).load(file.getPath()).placeholder(R.drawable.default_image).into(viewHolder.thumbnail);
                    }
                } else {
                    viewHolder.thumbnail.setImageResource(R.drawable.missing);
                }
            } else {
                // Mime types that match no branch fall through to the not-found icon.
                viewHolder.thumbnail.setImageResource(
                        R.drawable.notfound);
                viewHolder.videoIcon
                        .setVisibility(View.GONE);
            }
            // Runs after the branch chain, so a missing non-folder file shows the missing icon
            // whatever its type; folders are exempt from this check.
            if (!file.exists() && !mimeTypes.get(position).startsWith(VaultFileHelper.typeFolder)) {
                viewHolder.thumbnail.setImageResource(
                        R.drawable.missing
                );
            }
            //long click enters edit mode with this item selected
            viewHolder.itemContainer
                    .setOnLongClickListener(
                            new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(
                                        View vf) {
                                    // When already editing, this only warns and sets the gallery's
                                    // flags; the current selection is left as it is.
                                    if (inEditMode) {
                                        new ToastHelper()
                                                .show(context.getString(
                                                        R.string.already_in_edit_mode),
                                                        context.getApplicationContext());
                                        SubGallery_new gallery = SubGallery_new.instance;
                                        gallery.initialized = false;
                                        gallery.allSelected = true;
                                    } else {
                                        inEditMode = true;
                                        subGallery = SubGallery_new.instance;
                                        subGallery.initialized = false;
                                        subGallery.allSelected = true;
                                        // Sized by allPaths. The pressed row is set true and every
                                        // other row takes the selectAll value; for example,
                                        // position 3 of 5 with selectAll false gives false, false,
                                        // false, true, false.
                                        selectedItems = new boolean[allPaths.size()];
                                        for (int i = 0; i < selectedItems.length; i++) {
                                            if (position != i) {
                                                selectedItems[i] = selectAll;
                                            } else {
                                                selectedItems[i] = true;
                                            }
                                        }
                                        // Receives the row position and the view's x offset within
                                        // its parent.
                                        subGallery.enterSelectionMode(
                                                position,
                                                (int) vf.getX());
                                        // Needs sharedActionBar to have been set. The title starts
                                        // at "1/" plus the row count, for example "1/20" followed
                                        // by the selected label.
                                        editActionBar = sharedActionBar;
                                        editActionBar.setTitle("1/" + selectedItems.length + " " + context.getString(R.string.selected));
                                        configApp = (ConfigureApp) context
                                                .getApplicationContext();
                                        configApp.setFlags(selectedItems);
                                        // Rebinding every row sends onBindViewHolder down the
                                        // selectedItems branch, so the overlays appear.
                                        notifyDataSetChanged();
                                    }
                                    // Returning true consumes the long press, so the row's click
                                    // listener does not also fire for it.
                                    return true;
                                }
                            });

            //touched items are being animated here
            viewHolder.itemContainer.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Press feedback: the animation starts on ACTION_DOWN and is cleared on
                    // ACTION_UP.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Animation animation = AnimationUtils.loadAnimation(context.getApplicationContext(),
                                R.anim.regain_anim);
                        viewHolder.itemContainer
                                .startAnimation(animation);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        viewHolder.itemContainer
                                .clearAnimation();
                    }
                    // Returning false leaves the event unconsumed, so the click and long-click
                    // listeners still receive it.
                    return false;
                }
            });

            //check if the position is selected or unselected
            viewHolder.itemContainer.setOnClickListener(new ItemClickListener(this, position, viewHolder));

            // Browsing mode leaves the selection overlay untouched and only sets the video and
            // audio markers. These checks use typeVideo and typeAudio, and they override whatever
            // the thumbnail branches set.
            if (selectedItems == null) {
                if (mimeTypes.get(position)
                        .startsWith(
                                VaultFileHelper.typeVideo)) {
                    viewHolder.videoIcon
                            .setVisibility(
                                    View.VISIBLE
                            );
                } else {
                    viewHolder.videoIcon
                            .setVisibility(
                                    View.GONE
                            );
                }

                if (mimeTypes.get(position)
                        .startsWith(
                                VaultFileHelper.typeAudio)) {
                    viewHolder.audioIndicator
                            .setVisibility(
                                    View.VISIBLE
                            );
                } else {
                    viewHolder.audioIndicator
                            .setVisibility(
                                    View.GONE
                            );
                }
            } else {
                // Edit mode shows the overlay only for selected rows. selectedItems must be at
                // least getItemCount() long, since a shorter array throws here.
                if (selectedItems[position]) {
                    viewHolder.selectionOverlay
                            .setVisibility(
                                    View.VISIBLE
                            );
                } else {
                    viewHolder.selectionOverlay
                            .setVisibility(
                                    View.GONE
                            );
                }
                if (mimeTypes.get(position)
                        .startsWith(
                                VaultFileHelper.typeVideo)) {
                    viewHolder.videoIcon
                            .setVisibility(
                                    View.VISIBLE
                            );
                } else {
                    viewHolder.videoIcon
                            .setVisibility(
                                    View.GONE
                            );
                }

                if (mimeTypes.get(position)
                        .startsWith(
                                VaultFileHelper.typeAudio)) {
                    viewHolder.audioIndicator
                            .setVisibility(
                                    View.VISIBLE
                            );
                } else {
                    viewHolder.audioIndicator
                            .setVisibility(
                                    View.GONE
                            );
                }
            }
        } catch (Exception e) {
            // Any binding failure is reported as a short toast of the exception text instead of
            // crashing the list.
            Toast.makeText(context, e.toString() + "", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Inflates the same row layout for every view type.
     */
    @Override
    public GalleryViewHolder onCreateViewHolder(
            ViewGroup parent,
            int viewType) {

        // attachToRoot is false because RecyclerView adds the view itself; passing parent still
        // gives the row its layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(
                        R.layout.subgallery_item_list,
                        parent,
                        false
                );

        // The holder receives the adapter's context rather than the parent's.
        return new GalleryViewHolder(
                context, view);
    }

}
