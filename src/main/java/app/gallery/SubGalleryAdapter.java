/*
 * Binds a folder's entries into grid cells. Parallel lists of paths, display names, names, MIME
 * types and statuses are all read at the same adapter position, and each cell gets an icon or
 * thumbnail chosen by MIME prefix. The first constructor builds a browse-mode adapter that may
 * load an interstitial ad; the second builds a selection-mode adapter whose checked array is
 * handed to the application object. The countdown timers copy a tapped entry's position into
 * position, and closing the ad then opens Preview for that entry.
 */
package app.gallery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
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
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.features.Preview;
import fv.foldervault.pro.app.gallery.SubGallery_new;
import fv.foldervault.pro.util.PdfView;
import app.vaultio.VaultFileHelper;
import toast.ToastHelper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class SubGalleryAdapter extends RecyclerView.Adapter<FileViewHolder> {

    public boolean adsEnabled;
    /**
     * Entry that Preview opens when the interstitial is dismissed; the countdown timers write it
     * in onFinish, and binding never writes it.
     */
    int position;
    public Context context;
    /**
     * One selection flag per position. It stays null in browse mode until a long press creates it,
     * and binding treats null as "draw no overlay".
     */
    boolean[] checked;
    boolean selectAll;
    ConfigureApp app;

    /**
     * Its size is the item count, so every other parallel list must be at least this long; a
     * shorter one makes binding throw, and the exception is shown as a toast.
     */
    ArrayList<String> paths = new ArrayList<>();

    int counter = 0;
    ArrayList<String> mimeTypes = new ArrayList<>();
    ArrayList<String> names = new ArrayList<>();
    ArrayList<Integer> statuses = new ArrayList<>();

    ActionBar actionBar;
    /**
     * Action bar that the long-press handler adopts when entering selection mode; it must be
     * assigned before the first long press.
     */
    public static ActionBar sharedActionBar;
    /**
     * Set only by the first constructor, so it refers to the most recently built browse-mode
     * adapter.
     */
    public static SubGalleryAdapter instance;

    /**
     * Stays null when the first constructor skips loading, and the second constructor never
     * creates it.
     */
    InterstitialAd interstitialAd;
    /**
     * 0 until a result arrives, 1 once the ad has loaded, 2 after a load error.
     */
    int adState = 0;

    SubGallery_new gallery;
    String folderPath="";
    /**
     * True from the second constructor or after a long press; while it is true, further long
     * presses only show a toast.
     */
    boolean editMode = false;

    InputStream inputStream = null;

    private ArrayList<String> displayNames = new ArrayList<>();
    private ArrayList<String> selectedNames = new ArrayList<>();


    int adShownCount = 0;
    private String adTag = "ADSVIEW";

    InterstitialAdListener adListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            // Releases the ad that was just closed before navigating away.
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }

            // Opens Preview for the entry at position, passing its index, name, folder path, MIME
            // type and file path. onFinish writes position right after calling show, before the
            // user can close the ad, so the value here belongs to the tapped entry.
            Intent intent = new Intent(SubGalleryAdapter.this.context, Preview.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(VaultFileHelper.columnPosition, position);
            intent.putExtra(VaultFileHelper.columnExtension, names.get(position));
            intent.putExtra(VaultFileHelper.columnFolderName, folderPath);
            intent.putExtra("mimetype", mimeTypes.get(position));
            SubGallery_new.instance.initialized = true;
            intent.putExtra("incomingpath", paths.get(position));
            context.startActivity(intent);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            adState = 2;

        }

        @Override
        public void onAdLoaded(Ad ad) {
            adState = 1;

        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };


//Constructor One
    public SubGalleryAdapter(Context context, ArrayList<String> receivedDisplayName, String path, boolean selectAll, ArrayList<String> receivedPathArray,ArrayList<String> names2,ArrayList<String> mimeTypes,ArrayList<Integer> f_statuses) {

        this.context = context;
        this.selectAll = selectAll;
        this.folderPath = path;

        instance = this;

        adsEnabled = false;
        SubGallery_new.lastTitle = "";

        this.displayNames = receivedDisplayName;
        this.paths = receivedPathArray;

        this.mimeTypes = mimeTypes;
        this.names = names2;
        this.statuses = f_statuses;

        // Loads are throttled by the timestamp stored under adstime2; despite its name,
        // secondsSince3 is in milliseconds. With no stored value the default 0 makes the gap huge,
        // so the check passes. An adapter built 800 ms after a load skips loading and leaves
        // interstitialAd null.
        SharedPreferences preferences3 = context.getSharedPreferences("adstime", Context.MODE_PRIVATE);
        long secondsSince3 = System.currentTimeMillis() -  preferences3.getLong("adstime2", 0);

        // Load a new interstitial only if the last load was more than a second ago
        if (secondsSince3 > 1000) {
            if (VaultFileHelper.isMobileMode(context)) {

            }
            else {
                // Creates the ad with the placement id held in VaultFileHelper.spareText13 and
                // starts an asynchronous load; its outcome reaches adListener.
                interstitialAd = new InterstitialAd(context, VaultFileHelper.spareText13);

                interstitialAd.loadAd(
                        interstitialAd.buildLoadAdConfig()
                                .withAdListener(adListener)
                                .build());

                // commit writes synchronously, so an adapter built right afterwards already reads
                // the new timestamp and is throttled.
                preferences3.edit().putLong("adstime2", System.currentTimeMillis()).commit();
            }
        }
        else{
            new StringBuilder().append("").append(System.currentTimeMillis() - preferences3.getLong("adstime2", 0));
        }

    }


    //Constructor Two

    public SubGalleryAdapter(Context context, ArrayList<String> receivedDisplayName, String path, boolean selectAll, ActionBar actionBar, ArrayList<String> selectedNames, ArrayList<String> receivedPathArray,ArrayList<String> names2,ArrayList<String> mimeTypes,ArrayList<Integer> f_statuses) {

        SubGallery_new.lastTitle = "";

        this.context = context;
        this.selectAll = selectAll;
        this.actionBar = actionBar;
        this.folderPath = path;
        // The selection-mode adapter starts in edit mode, so a long press here only shows the
        // toast.
        this.editMode = true;

        this.statuses = f_statuses;


        this.adsEnabled = false;

        this.selectedNames = selectedNames;
        this.displayNames = receivedDisplayName;
        this.paths = receivedPathArray;
        this.mimeTypes = mimeTypes;
        this.names = names2;

        // Every flag starts as selectAll. The array is sized from displayNames while the item
        // count comes from paths, so the two lists must have equal length.
        this.checked = new boolean[displayNames.size()];
        for (int i = 0; i < this.checked.length; i++) {
            this.checked[i] = selectAll;
        }
        // The title reads selected/total followed by the selected label; with 5 entries, selectAll
        // gives "5/5" and its absence gives "0/5".
        if (selectAll) {
                      this.actionBar.setTitle(this.checked.length + "/" + this.checked.length + " "+ context.getString(R.string.selected));
        } else {
                      this.actionBar.setTitle("0" + "/" + this.checked.length + " " + context.getString(R.string.selected));
        }

        // The application object must be a ConfigureApp, or this cast throws.
        app = (ConfigureApp) context.getApplicationContext();
        // Notify app class with default flag selection status
        app.setFlags(checked);
    }



    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public int getItemViewType(final int position) {
        return super.getItemViewType(position);
    }

    public void openFile(int position, String type) {
        try {

            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);

            Uri uri = null;

            try {
                // A content URI from the app's FileProvider authority is preferred. getUriForFile
                // throws for a path outside the provider's configured roots, and in that case a
                // plain file URI is used instead.
                uri = FileProvider.getUriForFile(context, "fv.foldervault.pro.provider", new File(paths.get(position)));
            } catch (Exception e) {
                uri = Uri.fromFile(new File(paths.get(position)));
            }

        intent.setDataAndType(uri, "*/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the receiving app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            SubGallery_new.instance.initialized = true;

            // This is an exact comparison, unlike the prefix tests used in binding. A null type
            // makes equals throw, which the outer catch turns into the install toast.
            if (type.equals("application/pdf")) {
                context.startActivity(new Intent(context, PdfView.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("path","" + paths.get(position)));
            }
        else{
            context.startActivity(intent);

        }

        }
        catch (Exception e){
            new ToastHelper().show(context.getString(R.string.please_install), context.getApplicationContext());
        }
    }

    public void resetSelection(){

    }

    /**
     * Resets each badge and image of a recycled cell, because the views still show the entry they
     * held before. Any exception, such as a parallel list shorter than paths, is caught below and
     * shown as a toast.
     */
    @Override
    public void onBindViewHolder(final FileViewHolder holder, final int position) {


        try {


            File file = new File(paths.get(position));

            // Hidden here for every cell and shown again only by the audio branch.
            holder.audioIcon.setVisibility(View.GONE);

            if (statuses.get(position)==2) {
                holder.cloudIcon.setVisibility(View.VISIBLE);
            }
            else if (statuses.get(position)==5) {
                Drawable cloudUploadLock = context.getDrawable(R.drawable.cloud_off);
                holder.cloudIcon.setImageDrawable(cloudUploadLock);
                holder.cloudIcon.setVisibility(View.VISIBLE);

            }
            else
            {
                Drawable cloudUpload = context.getDrawable(R.drawable.cloud_upload);
                holder.cloudIcon.setImageDrawable(cloudUpload);
                holder.cloudIcon.setVisibility(View.VISIBLE);
            }

            holder.cloudIcon.setVisibility(View.GONE);


            // Branches test MIME prefixes in order, and the first match wins. For example
            // "image/jpeg" falls through to the "ima" branch, while an unmatched "font/ttf" gets
            // the notfound icon.
            if (mimeTypes.get(position).startsWith(VaultFileHelper.typeVideo)) {
                try {
                    // Glide draws a frame from the video file, showing default_image while it
                    // loads and tt_video if decoding fails.
                    Glide.with(context).load(Uri.fromFile(new File(paths.get(position)))).error(R.drawable.tt_video).placeholder(R.drawable.default_image).into(holder.thumbnail);
                } catch (Exception e) {
                    holder.thumbnail.setImageResource(R.drawable.tt_video);
                }
                holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

                holder.videoIcon.setVisibility(View.VISIBLE);
                holder.folderLayout.setVisibility(View.GONE);

            }

            else if (mimeTypes.get(position).startsWith(VaultFileHelper.typeFolder)) {

                // Only folders show folderLayout with their display name; every other branch hides
                // it.
                holder.thumbnail.setImageResource(R.drawable.tt_folder);
                holder.titleText.setText(displayNames.get(position));
                holder.folderLayout.setVisibility(View.VISIBLE);

                holder.videoIcon.setVisibility(View.GONE);
            }
            else if(mimeTypes.get(position).startsWith(VaultFileHelper.mimeApk)) {
                holder.videoIcon.setVisibility(View.GONE);
                try {

                    // Reads the archive's package info and points sourceDir and publicSourceDir at
                    // the file so that loadIcon can read the icon from the archive. An unparsable
                    // file yields null, which throws here and falls back to the default APK icon.
                    String APKFilePath = file.getPath();
                    PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(APKFilePath,0);
                    packageInfo.applicationInfo.sourceDir = APKFilePath;
                    packageInfo.applicationInfo.publicSourceDir = APKFilePath;
                    Drawable icon2 = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
                    holder.thumbnail.setImageDrawable(icon2);
                }
                catch (Exception e) {
                    holder.thumbnail.setImageResource(R.drawable.apkdefault_icon);
                }
                holder.folderLayout.setVisibility(View.GONE);


            } else if (mimeTypes.get(position).startsWith("text/") || mimeTypes.get(position).startsWith("txt_icon") || mimeTypes.get(position).startsWith("text/html") || mimeTypes.get(position).startsWith("text/xml") || mimeTypes.get(position).startsWith("text/rtf") || mimeTypes.get(position).startsWith("text/comma-seperated-values")) {
                holder.thumbnail.setImageResource(R.drawable.txt_icon);
                holder.videoIcon.setVisibility(View.GONE);
                holder.folderLayout.setVisibility(View.GONE);
            } else if (mimeTypes.get(position).startsWith("audio") || mimeTypes.get(position).startsWith("application/ogg")) {
                holder.thumbnail.setImageResource(R.drawable.tt_audio);
                holder.videoIcon.setVisibility(View.GONE);
                holder.audioIcon.setVisibility(View.VISIBLE);

                holder.folderLayout.setVisibility(View.GONE);

            } else if (mimeTypes.get(position).startsWith("application/zip") || mimeTypes.get(position).startsWith("zip")) {
                holder.thumbnail.setImageResource(R.drawable.tt_zip);
                holder.videoIcon.setVisibility(View.GONE);
                holder.folderLayout.setVisibility(View.GONE);
            } else if (mimeTypes.get(position).startsWith("application/msword")) {
                holder.thumbnail.setImageResource(R.drawable.tt_word);
                holder.videoIcon.setVisibility(View.GONE);
                holder.folderLayout.setVisibility(View.GONE);
            } else if (mimeTypes.get(position).startsWith("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                holder.thumbnail.setImageResource(R.drawable.tt_word);
                holder.videoIcon.setVisibility(View.GONE);
                holder.folderLayout.setVisibility(View.GONE);
            } else if (mimeTypes.get(position).startsWith("application/pdf")) {
                holder.thumbnail.setImageResource(R.drawable.tt_pdf);
                holder.videoIcon.setVisibility(View.GONE);
                holder.folderLayout.setVisibility(View.GONE);
            } else if (mimeTypes.get(position).startsWith("application/vnd.ms-excel") || mimeTypes.get(position).startsWith("xls")) {
                holder.thumbnail.setImageResource(R.drawable.excel);
                holder.videoIcon.setVisibility(View.GONE);
                holder.folderLayout.setVisibility(View.GONE);
            } else if (mimeTypes.get(position).startsWith("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") || mimeTypes.get(position).startsWith("xls")) {
                holder.thumbnail.setImageResource(R.drawable.excel);
                holder.folderLayout.setVisibility(View.GONE);
                holder.videoIcon.setVisibility(View.GONE);
            } else if (mimeTypes.get(position).startsWith("application/vnd.ms-powerpoint")) {
                holder.thumbnail.setImageResource(R.drawable.tt_powerpoint);
                holder.videoIcon.setVisibility(View.GONE);
                holder.folderLayout.setVisibility(View.GONE);
            } else if (mimeTypes.get(position).startsWith("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                holder.thumbnail.setImageResource(R.drawable.tt_powerpoint);
                holder.videoIcon.setVisibility(View.GONE);
                holder.folderLayout.setVisibility(View.GONE);
            } else if (mimeTypes.get(position).startsWith("ima")) {
                holder.folderLayout.setVisibility(View.GONE);
                holder.videoIcon.setVisibility(View.GONE);

                if (file.exists()) {

                    holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    // Marked files are not decoded directly. Their thumbnail comes from a file
                    // named encDirPrefix plus the same name in the app's private files directory,
                    // and when that file is absent the generic default image is shown.
                    if (VaultFileHelper.isMarked(file.getName())) {
                        if (new java.io.File(context.getFilesDir() + "/" + VaultFileHelper.encDirPrefix + file.getName()).exists()) {

                            Glide.with(context).load((new java.io.File(context.getFilesDir() + "/" + VaultFileHelper.encDirPrefix + file.getName())).getPath()).placeholder(R.drawable.default_image).into(holder.thumbnail);

                        }
                        else {
                            if (file.exists()) {
                                holder.thumbnail.setImageResource(R.drawable.default_image);
                            }
                        }
                    } else {

                        // Unmarked images are decoded by Glide straight from their path.
                        Glide.with(context).load(file.getPath()).placeholder(R.drawable.default_image).into(holder.thumbnail);

                    }
                }
                else {
                    holder.thumbnail.setImageResource(R.drawable.missing);
                }

            } else {

                holder.thumbnail.setImageResource(R.drawable.notfound);
                holder.folderLayout.setVisibility(View.GONE);
                holder.videoIcon.setVisibility(View.GONE);

            }



            // Overrides any icon chosen above: a non-folder entry whose file no longer exists
            // shows the missing icon, while folders are exempt from this check.
            if (!file.exists() && !mimeTypes.get(position).startsWith(VaultFileHelper.typeFolder)) {
                holder.thumbnail.setImageResource(R.drawable.missing);
            }


            // In browse mode, a long press starts selection: the pressed cell is checked and every
            // other cell takes selectAll. With selectAll false and 6 entries, only the pressed one
            // is flagged.
            holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    if (editMode == false) {
                        SubGalleryAdapter.this.editMode = true;

                        gallery = SubGallery_new.instance;
                        gallery.initialized = false;
                        gallery.allSelected = true;

                        checked = new boolean[displayNames.size()];

                        for (int i = 0; i < checked.length; i++) if (position != i) checked[i] = selectAll;
                            else checked[i] = true;


                        // Receives the pressed position and the view's x offset.
                        gallery.enterSelectionMode(position,(int) view.getX());

                        // This relies on sharedActionBar being assigned; if it is not, setTitle
                        // throws inside this listener, outside the bind try block.
                        actionBar = sharedActionBar;
                        actionBar.setTitle("1" + "/" + checked.length + " "+ context.getString(R.string.selected));

                        app = (ConfigureApp) context.getApplicationContext();
                        // Notify app class with default flag selection status
                        app.setFlags(checked);

                        // Rebinds every cell so that the new checked array draws the selection
                        // overlays.
                        notifyDataSetChanged();
                        }
                    else {
                        //Already in edit mode, ignore this long press, show Toast.
                        new ToastHelper().show(context.getString(R.string.already_in_edit_mode), context);
                        SubGallery_new.instance.initialized = false;
                        SubGallery_new.instance.allSelected = true;
                    }

                    // Returning true consumes the long press, so the click listener does not also
                    // fire for it.
                    return true;
                }
            });


            // Plays the press animation on the whole cell when the finger goes down.
            holder.thumbnail.setOnTouchListener( new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        //called whenever the user touches the card

                        Animation your_animation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.regain_anim);

                        //this line makes the animation variable impact the card when the user touches it
                        holder.root.startAnimation(your_animation);

                    }
                    else
                    {
                        if(event.getAction() == MotionEvent.ACTION_UP)
                        {
                            //called once the user un touches the card

                        }
                    }
                    // Returning false leaves the event unconsumed, so the click and long-click
                    // listeners still receive it.
                    return false;
                }
            });
            // Every bind installs a new listener that captures this position and holder, so a
            // recycled cell never acts on its previous entry.
            holder.thumbnail.setOnClickListener(new GalleryItemClickListener(this,position,holder));


            // A null checked array means browse mode: the overlay is not touched, and only the
            // video and gif badges are set.
            if (checked == null) {

                if (mimeTypes.get(position).startsWith(VaultFileHelper.typeVideo))
                    holder.videoIcon.setVisibility(View.VISIBLE);
                else
                    holder.videoIcon.setVisibility(View.GONE);

                if (mimeTypes.get(position).startsWith(VaultFileHelper.mimeGif))
                    holder.gifIcon.setVisibility(View.VISIBLE);
                else
                    holder.gifIcon.setVisibility(View.GONE);


            } else {



                // Visibility is set in both cases because the cell may still show the previous
                // entry's overlay.
                if (checked[position])
                    holder.overlayLayer.setVisibility(View.VISIBLE);
                else {
                    holder.overlayLayer.setVisibility(View.GONE);
                }


                if (mimeTypes.get(position).startsWith(VaultFileHelper.typeVideo))
                    holder.videoIcon.setVisibility(View.VISIBLE);
                else
                    holder.videoIcon.setVisibility(View.GONE);

                if (mimeTypes.get(position).startsWith(VaultFileHelper.mimeGif))
                    holder.gifIcon.setVisibility(View.VISIBLE);
                else
                    holder.gifIcon.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Shows the exception text as a toast; the cell is left partly bound and the list
            // keeps running.
            Toast.makeText(context, "" + e.toString(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; the holder gets the
        // adapter's context rather than the parent's.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subgallery_item, parent, false);
        return new FileViewHolder(context, view);
    }

}
