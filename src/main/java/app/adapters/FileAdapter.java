/*
 * Shows document folders as rows with a name, a badge and a thumbnail icon chosen from one file's
 * type. It reads three parallel lists by position: names, "yes"/other selection flags and one file
 * path per row. getView reuses rows through a ViewHolder in the row tag and sets the background
 * from the "mode" value in the MODE preferences. It then gets a MIME type from the path's
 * extension and maps it to a drawable; for an APK it reads the app's own icon from the archive.
 * Clicking the thumbnail opens SubDocument on the file's parent folder, and pressing it animates
 * the row.
 */
package app.adapters;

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
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.filepicker.SubDocument;

import app.vaultio.VaultFileHelper;
import app.vault.util.FileExtensions;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

import me.panpf.sketch.SketchImageView;

public class FileAdapter extends BaseAdapter {

    ArrayList<String> names;
    ArrayList<String> paths;

    private final Context context;
    ArrayList<String> selected;

    /**
     * bucketIDs becomes the row names; selected and paths are read at the same positions, up to
     * names.size().
     */
    public FileAdapter(Context context, ArrayList<String> bucketIDs, ArrayList<String> selected, ArrayList<String> images) {
        this.context = context;
        this.names = bucketIDs;
        this.selected = selected;
        this.paths = images;
    }

    public static class ViewHolder {
        SketchImageView thumb;
        TextView name, count;
        ImageView badge;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        final View rowView;

        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.image_buckets, viewGroup, false);
            holder.thumb =  rowView.findViewById(R.id.thumb);
            holder.name =  rowView.findViewById(R.id.buckername);
            holder.count =  rowView.findViewById(R.id.subbucketcount);
            holder.badge =  rowView.findViewById(R.id.sd);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }
        holder.name.setText(names.get(position));
        holder.count.setVisibility(View.GONE);
        String mime = null;


        SharedPreferences modepref = context.getSharedPreferences("MODE", 0);

        SharedPreferences.Editor editor = modepref.edit();
        // Mode 1 or 2 chooses a selector background; any other value leaves the background
        // unchanged.
        if (modepref.getInt("mode", 0) == 1) {
            rowView.setBackgroundResource(R.drawable.row_new_light_selector);
        } else if (modepref.getInt("mode", 0) == 2) {
            rowView.setBackgroundResource(R.drawable.row_dray_selector);
        }
        // Only the exact string "yes" shows the badge.
        if (selected.get(position).equals("yes")) {
            holder.badge.setVisibility(View.VISIBLE);

        } else {
            holder.badge.setVisibility(View.GONE);
        }


        // The path becomes a file URI, which is URL-encoded before FileExtensions.getExtension
        // takes the extension from it.
        Uri uri = Uri.fromFile(new File(paths.get(position)));
        try
        {
            mime = FileExtensions.getExtension(URLEncoder.encode(uri.toString(), "utf-8"));
        }

        catch (Exception e)
        {}

        // The extension is lowercased before the lookup, so an extension of "PDF" becomes "pdf",
        // maps to "application/pdf" and gets tt_pdf further down.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mime.toLowerCase());


    // The branches run in order and the first prefix match wins; a null type, or the literal text
    // "null", gets the text icon.
    if (type == null || type.equals("null")) {

        holder.thumb.setImageResource(R.drawable.txt_icon);


    } else if (type.startsWith("application/zip") || type.startsWith("zip")) {

        holder.thumb.setImageResource(R.drawable.tt_zip);
    } else if (type.startsWith(VaultFileHelper.mimeApk)) {

        // For an APK, the thumbnail shows the app icon read from the archive at this path.
        try {

            String p = new File(paths.get(position)).getPath();
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(p, 0);
            // Both source directories are pointed at the archive so loadIcon can read resources
            // from a package that is not installed.
            packageInfo.applicationInfo.sourceDir = p;
            packageInfo.applicationInfo.publicSourceDir = p;
            Drawable icon = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
            holder.thumb.setImageDrawable(icon);


        } catch (Exception e) {
            // Any failure here, including a null packageInfo, falls back to the default APK icon.
            holder.thumb.setImageResource(R.drawable.apkdefault_icon);
        }
    } else if (type.startsWith("text/") || type.startsWith("text/html") || type.startsWith("text/xml") || type.startsWith("text/rtf") || type.startsWith("text/comma-seperated-values")) {

        // Any type that starts with "text/" takes this branch, so the longer text prefixes in the
        // same condition never change the outcome.
        holder.thumb.setImageResource(R.drawable.txt_icon);
    } else if (type.startsWith("application/msword")) {

        // The older Word type and the OOXML word-processing type both get tt_word, just as both
        // spreadsheet types get excel and both presentation types get tt_powerpoint.
        holder.thumb.setImageResource(R.drawable.tt_word);
    } else if (type.startsWith("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {

        holder.thumb.setImageResource(R.drawable.tt_word);
    } else if (type.startsWith("application/pdf")) {

        holder.thumb.setImageResource(R.drawable.tt_pdf);
    } else if (type.startsWith("application/vnd.ms-excel")) {

        holder.thumb.setImageResource(R.drawable.excel);
    } else if (type.startsWith("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {

        holder.thumb.setImageResource(R.drawable.excel);
    } else if (type.startsWith("application/vnd.ms-powerpoint")) {

        holder.thumb.setImageResource(R.drawable.tt_powerpoint);
    } else if (type.startsWith("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {

        holder.thumb.setImageResource(R.drawable.tt_powerpoint);
    } else if (type.startsWith("Files") || type.startsWith("*")) {

        // "Files", "*" and every type not listed above all get the notfound drawable.
        holder.thumb.setImageResource(R.drawable.notfound);
    } else {
        holder.thumb.setImageResource(R.drawable.notfound);
    }
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent t = new Intent(context, SubDocument.class);
                // The folder extra is the parent directory of this row's file.
                t.putExtra("folder", new File(paths.get(position)).getParent());
                context.startActivity(t);

            }
        });

        final View finalRowView = rowView;
        holder.thumb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Animation shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.regain_anim);
                    finalRowView.startAnimation(shakeAnimation);

                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                }

                // Returning false lets the click listener run after the press animation.
                return false;
            }
        });
        return rowView;
    }

}
