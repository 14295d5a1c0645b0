/*
 * Shows a grid of document files from a path list, each cell with its file name and an icon chosen
 * from the MIME type of its extension, with multi-selection. Selection is a boolean array parallel
 * to the path list; each click updates it, rewrites the action bar title with the count and stores
 * the array in the application's ConfigureApp. Deselecting also clears SubDocument's select-all
 * flag and check icon. No file content is read: the icon depends only on the extension string.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.filepicker.SubDocument;

import app.vault.util.FileExtensions;
import app.vaultio.VaultFileHelper;

import java.io.File;
import java.util.ArrayList;

import me.panpf.sketch.SketchImageView;

public class FileGridAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The caller's list; positions index both this list and selected, so its size must stay fixed
     * while the adapter is in use.
     */
    ArrayList<String> filePaths;
    /**
     * Sized once from filePaths at construction; true means the cell is selected and shows its
     * overlay layer.
     */
    boolean[] selected;

    ActionBar actionBar;
    /**
     * Title restored when the selection count drops back to zero.
     */
    String title;
    Menu menu;
    String initialTitle;
    ConfigureApp appConfig;


    /**
     * Starts with nothing selected, sets the folder name as title and then reads the title back as
     * the default.
     */
    public FileGridAdapter(Context context, ArrayList<String> filePaths,
                           ActionBar actionBar, Menu menu, final String folderNmame) {
        this.context = context;
        this.filePaths = filePaths;
        this.selected = new boolean[filePaths.size()];
        this.actionBar = actionBar;
        this.actionBar.setTitle(folderNmame);
        this.title = this.initialTitle = this.actionBar.getTitle().toString();
        this.menu = menu;
        this.appConfig = (ConfigureApp) context.getApplicationContext();
        this.appConfig.setFlags(this.selected);
    }

    /**
     * Variant that can preselect: with the flag true, positions below 300 are selected; with
     * false, every flag is false.
     */
    public FileGridAdapter(Context context, ArrayList<String> filePaths,
                           ActionBar actionBar, boolean initialize_selected_flags,
                           Menu menu, final String folderNmame) {
        this.context = context;
        this.filePaths = filePaths;
        this.selected = new boolean[filePaths.size()];
        this.actionBar = actionBar;
        this.menu = menu;
        this.title = folderNmame;
        // Example with 120 files and the flag true: all 120 flags become true and the title reads
        // "120/120" followed by the selected string; past 300 files the first number stays 300.
        for (int i = 0; i < this.selected.length; i++) {
            if (initialize_selected_flags == true) {
                for (int j = 0; j < selected.length; j++) {
                    selected[i] = i < 300;
                }
            } else {
                this.selected[i] = initialize_selected_flags;
            }
        }
        if (initialize_selected_flags == true) {
            if (this.selected.length < 301) {
                actionBar.setTitle(this.selected.length + "/" + this.selected.length + " " + this.context.getString(R.string.selected));
            } else {
                actionBar.setTitle("300/" + this.selected.length + " " + this.context.getString(R.string.selected));
            }
        }
        // means the flag passed is false
        else {
            actionBar.setTitle(folderNmame);

        }
        // The shared flags start as this array, so other code reading ConfigureApp sees the
        // initial selection.
        this.appConfig = (ConfigureApp) context.getApplicationContext();
        this.appConfig.setFlags(this.selected);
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
    public View getView(final int position, View rowView, final ViewGroup parent) {
        final DocumentHolder holder;
        if (rowView == null) {
            holder = new DocumentHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.subimage_buckets, parent, false);
            holder.thumb = (SketchImageView) rowView.findViewById(R.id.thumb);
            holder.nameLabel = (TextView) rowView.findViewById(R.id.buckername);
            holder.layer = (FrameLayout) rowView.findViewById(R.id.layer);
            holder.headsLayout =  (RelativeLayout) rowView.findViewById(R.id.heads);

            rowView.setTag(holder);
        } else {
            holder = (DocumentHolder) rowView.getTag();
        }
        // Theme mode 1 gives the header the light background and mode 2 the dark one; other values
        // leave it unchanged.
        SharedPreferences prefs= context.getSharedPreferences("MODE", Context.MODE_PRIVATE);
        prefs.edit();
        if (prefs.getInt("mode",0)==1){
            holder.headsLayout.setBackgroundResource(R.drawable.filelight);
        } else if (prefs.getInt("mode",0)==2) {
            holder.headsLayout.setBackgroundResource(R.drawable.filedark);
        }

        holder.nameLabel.setText("" + new File(filePaths.get(position)).getName());
        me.panpf.sketch.request.DisplayOptions io = holder.thumb.getOptions();
        int width = holder.thumb.getLayoutParams().width;
        int height = holder.thumb.getLayoutParams().height;
        // The size fallback below fires when the thumbnail's layout params give a zero width or height.
        if (width == 0 || height == 0) {
            io.setResize(70, 70);
            io.setMaxSize(100, 100);
        }
        io.setLowQualityImage(true);

        File f = new File(filePaths.get(position));
        // Works on the file URI string, so characters in the name appear in the URI's encoded
        // form.
        String extension = FileExtensions.getExtension(Uri.fromFile(f).toString());

        // MimeTypeMap holds lowercase extensions, so an extension "PDF" is looked up as "pdf",
        // maps to application/pdf and gets the pdf icon.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());

        // An unknown extension yields null and gets the text icon, as does the literal string
        // "null".
        if (mimeType == null) {
            holder.thumb.setImageResource(R.drawable.txt_icon);
        } else if (mimeType.equals("null")) {
            holder.thumb.setImageResource(R.drawable.txt_icon);
        } else if (mimeType.startsWith("application/zip") || mimeType.startsWith("zip")) {
            holder.thumb.setImageResource(R.drawable.tt_zip);
        } else if (mimeType.startsWith(VaultFileHelper.mimeApk)) {
            holder.thumb.setImageResource(R.drawable.apkdefault_icon);
        } else if (mimeType.startsWith("text/") ||
                mimeType.startsWith("text/html") ||
                mimeType.startsWith("text/xml") ||
                mimeType.startsWith("text/rtf") ||
                mimeType.startsWith("text/comma-seperated-values")
                ) {
            // Any text/ subtype already matches the first test, so the longer prefixes never
            // decide anything.
            holder.thumb.setImageResource(R.drawable.txt_icon);
        } else if (mimeType.startsWith("application/msword")) {
            holder.thumb.setImageResource(R.drawable.tt_word);
        } else if (mimeType.startsWith("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
            holder.thumb.setImageResource(R.drawable.tt_word);
        } else if (mimeType.startsWith("application/pdf")) {
            holder.thumb.setImageResource(R.drawable.tt_pdf);
        } else if (mimeType.startsWith("application/vnd.ms-excel")) {
            holder.thumb.setImageResource(R.drawable.excel);

        } else if (mimeType.startsWith("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
            holder.thumb.setImageResource(R.drawable.excel);
        } else if (mimeType.startsWith("application/vnd.ms-powerpoint")) {
            holder.thumb.setImageResource(R.drawable.tt_powerpoint);

        } else if (mimeType.startsWith("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
            holder.thumb.setImageResource(R.drawable.tt_powerpoint);

        } else if (mimeType.startsWith("Files")) {
            // Types matching none of the branches also get the not-found image below.
            holder.thumb.setImageResource(R.drawable.notfound);
        } else if (mimeType.startsWith("*")) {
            holder.thumb.setImageResource(R.drawable.notfound);
        } else {
            holder.thumb.setImageResource(R.drawable.notfound);
        }


        holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);


        // The touch listener only plays the press animation; returning false lets the click
        // listener still fire.
        final View animatedView = rowView;
        holder.thumb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.regain_anim);
                    animatedView.startAnimation(anim);
                } else if (event.getAction() == MotionEvent.ACTION_UP)
                    ;
                return false;
            }
        });
        final DocumentHolder finalHolder = holder;
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes SubDocument.instance is set, because a deselection calls into it.
                if (selected[position]) {
                    selected[position] = false;
                    finalHolder.layer.setVisibility(View.GONE);
                    // Any deselection means the grid is no longer fully selected, so the
                    // select-all flag and icon are reset.
                    SubDocument.selectAll = false;
                    SubDocument.instance.resetCheckIcon();
                } else {
                    selected[position] = true;
                    finalHolder.layer.setVisibility(View.VISIBLE);
                }
                // Counts by scanning the whole array; for example 2 of 8 selected gives the title
                // "2/8" followed by the selected string.
                int selection_count = 0;
                for (boolean s : selected) {
                    if (s)
                        selection_count++;
                }
                if (selection_count == 0) {
                    actionBar.setTitle(title);
                } else {
                    actionBar.setTitle(selection_count + "/" + selected.length + " " + context.getString(R.string.selected));
                }

                // Stores the updated array so code outside this adapter sees the new selection.
                appConfig.setFlags(selected);
            }
        });

        // Runs on every bind so a recycled view shows its layer only when its own position is
        // selected.
        if (selected[position]) {
            holder.layer.setVisibility(View.VISIBLE);
        } else {
            holder.layer.setVisibility(View.GONE);
        }

        return rowView;
    }


    /**
     * Caches the looked-up child views in the cell's tag so recycled cells skip findViewById.
     */
    public static class DocumentHolder {
        SketchImageView thumb;
        public TextView nameLabel;
        FrameLayout layer;
        RelativeLayout headsLayout;
    }
}
