/*
 * Lists one directory for a restore screen: its subfolders and any files whose names end with the
 * backup folder name, leaving out the hidden vault folder and zero-length entries. The constructor
 * scans the directory once and fills parallel lists, so index i means the same entry in every
 * list, and getView reads them by position. Each row shows the name and modified time, plus either
 * a type icon and size for files or a folder icon and item count for folders. Tapping a row hands
 * its path to Restore_Backup.instance, which opens a folder or confirms a restore.
 */
package app.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import app.vault.util.FileExtensions;
import app.vaultio.VaultFileHelper;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.features.Restore_Backup;

import toast.ToastHelper;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import me.panpf.sketch.SketchImageView;

public class BackupFolderAdapter extends BaseAdapter {

    /**
     * These are static, so every instance shares them and each new adapter clears them. They stay
     * aligned because every accepted entry is appended to all of them in the same step.
     */
    public static ArrayList<String> names = new ArrayList<>();
    public static ArrayList<String> paths = new ArrayList<>();
    public static ArrayList<String> mimeTypes = new ArrayList<>();
    public static ArrayList<Long> sizes = new ArrayList<>();
    /**
     * Sum of the lengths of the listed entries, reset to zero by the constructor. For a folder
     * this adds File.length of the folder itself, not of its contents.
     */
    public static long totalSize;
    Context context;
    /**
     * Unlike the other lists, this one belongs to the instance. True marks a folder row, and
     * getView uses it to choose the folder branch.
     */
    public ArrayList<Boolean> isDirectoryFlags = new ArrayList<>();

    public BackupFolderAdapter(Context context, String dirPath, ProgressDialog progressDialog) {
        this.context = context;
        names.clear();
        paths.clear();
        mimeTypes.clear();
        totalSize = 0L;
        sizes.clear();
        File[] sdfiles = new File(dirPath).listFiles();
        // listFiles returns null when the path is missing, is not a directory or cannot be read.
        // The empty array then lets the loop run zero times, leaving an empty list.
        if (sdfiles == null) {
            sdfiles = new File[0];
        }
        // lists non-empty folders and backup archives, skipping the hidden folder
        for (File tmpf : sdfiles) {
            // The length check applies to folders too, so a folder whose File.length reports 0 is
            // skipped along with empty files.
            if (!tmpf.getName().equals(VaultFileHelper.hiddenDirName) && tmpf.exists() && tmpf.length() != 0) {
                if (tmpf.isDirectory()) {
                    isDirectoryFlags.add(true);
                    names.add(tmpf.getName());
                    paths.add(tmpf.getPath());
                    sizes.add(tmpf.length());
                    mimeTypes.add(getMimeType(tmpf.getPath()));
                    totalSize += tmpf.length();
                } else {
                    // A plain file is listed only when its name ends with the backup folder name;
                    // every other file in the directory is ignored.
                    if(tmpf.getName().endsWith(VaultFileHelper.backupFolderName)) {
                        isDirectoryFlags.add(false);
                        names.add(tmpf.getName());
                        paths.add(tmpf.getPath());
                        sizes.add(tmpf.length());
                        mimeTypes.add(getMimeType(tmpf.getPath()));
                        totalSize += tmpf.length();
                    }
                }
            }
        }
    }



    /**
     * Counts files with non-zero length plus every subfolder, one level deep. For example, two
     * 10-byte files, one empty file and one subfolder give 3. If the folder cannot be listed,
     * listFiles gives null and the loop throws, which getView catches by blanking the size text.
     */
    private int countItems(File folder) {
        int count = 0;
        File[] files = folder.listFiles();
        for (File f : files) {
            if ((f.isFile() && f.length() != 0) || f.isDirectory()) {
                count++;
            }
        }
        return count;
    }

    public static String getMimeType(String url) {
        String type = null;
        try {
            // The path is URL-encoded with UTF-8 before the extension is taken, so separators and
            // spaces are escaped. The extension is then lowercased, so an extension of JPG is
            // looked up as jpg and yields image/jpeg.
            String extension = FileExtensions.getExtension(URLEncoder.encode(url, "utf-8"));
            if (extension != null) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                type = mime.getMimeTypeFromExtension(extension.toLowerCase());
            }
        } catch (Exception e) {
        }
        // Returns null when there is no extension, when the map does not know it, or when any step
        // throws, since the catch swallows every exception. getView treats null as an unknown
        // file.
        return type;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        TextView nameView;
        TextView sizeView;
        TextView modifiedView;
        SketchImageView thumbnail;
        ImageView icon;

        View rowView;
        // A fresh row is inflated and its views are cached in a holder set as the view's tag. A
        // recycled row reads the same views back from that tag instead of searching again.
        if (convertView == null) {

            BackupFolderViewHolder viewHolder = new BackupFolderViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.restore_item, parent, false);
            nameView = (TextView) rowView.findViewById(R.id.fol_name);
            sizeView = (TextView) rowView.findViewById(R.id.fol_size);
            thumbnail = (SketchImageView) rowView.findViewById(R.id.img);
            icon = (ImageView) rowView.findViewById(R.id.imgg);
            modifiedView = rowView.findViewById(R.id.modified);
            rowView.setTag(viewHolder);

            viewHolder.nameView = nameView;
            viewHolder.modifiedView = modifiedView;
            viewHolder.sizeView = sizeView;

            viewHolder.thumbnail = thumbnail;
            viewHolder.icon = icon;


        } else {
            rowView = convertView;
            BackupFolderViewHolder holder = (BackupFolderViewHolder) convertView.getTag();

            nameView = holder.nameView;
            modifiedView = holder.modifiedView;
            sizeView = holder.sizeView;

            thumbnail = holder.thumbnail;
            icon = holder.icon;
        }



        nameView.setText(names.get(position));

            // A new formatter is built on every bind, and lastModified is read from disk at that
            // moment. It returns 0 for a missing file, which formats as the start of the epoch.
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            modifiedView.setText(formatter.format(new File(paths.get(position)).lastModified()) + "");


        // File rows get a size text and an icon chosen from the MIME type. The tests run in order
        // and the first matching prefix wins, so any text type is caught by the text/ test.
        if (!isDirectoryFlags.get(position)) {
            sizeView.setText(VaultFileHelper.formatFileSize(sizes.get(position)) + "");
            if (mimeTypes.get(position) == null) {
                thumbnail.setImageResource(R.drawable.notfound);
            } else if (mimeTypes.get(position).startsWith(VaultFileHelper.typeVideo)) {
                thumbnail.setImageResource(R.drawable.tt_video);
            } else if (mimeTypes.get(position).startsWith(VaultFileHelper.mimeApk)) {
                thumbnail.setImageResource(R.drawable.apkdefault_icon);
            } else if (mimeTypes.get(position).startsWith("text/") || mimeTypes.get(position).startsWith("text/html") || mimeTypes.get(position).startsWith("text/xml") || mimeTypes.get(position).startsWith("text/rtf") || mimeTypes.get(position).startsWith("text/comma-seperated-values")) {
                thumbnail.setImageResource(R.drawable.txt_icon);
            } else if (mimeTypes.get(position).startsWith("audio") || mimeTypes.get(position).startsWith("application/ogg")) {
                thumbnail.setImageResource(R.drawable.tt_audio);
            } else if (mimeTypes.get(position).startsWith("application/zip") || mimeTypes.get(position).startsWith("zip")) {
                thumbnail.setImageResource(R.drawable.tt_zip);

            } else if (mimeTypes.get(position).startsWith("application/msword")) {
                thumbnail.setImageResource(R.drawable.tt_word);
            } else if (mimeTypes.get(position).startsWith("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                thumbnail.setImageResource(R.drawable.tt_word);
            } else if (mimeTypes.get(position).startsWith("application/pdf")) {
                thumbnail.setImageResource(R.drawable.tt_pdf);
            } else if (mimeTypes.get(position).startsWith("application/vnd.ms-excel")) {
                thumbnail.setImageResource(R.drawable.excel);
            } else if (mimeTypes.get(position).startsWith("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                thumbnail.setImageResource(R.drawable.excel);
            } else if (mimeTypes.get(position).startsWith("application/vnd.ms-powerpoint")) {
                thumbnail.setImageResource(R.drawable.tt_powerpoint);
            } else if (mimeTypes.get(position).startsWith("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                thumbnail.setImageResource(R.drawable.tt_powerpoint);
            } else if (mimeTypes.get(position).startsWith("ima")) {
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String originalUrl = "" + paths.get(position);
                Glide.with(context).load(originalUrl).placeholder(R.drawable.default_image).into(thumbnail);
            } else {
                thumbnail.setImageResource(R.drawable.notfound);
            }
        } else {
            thumbnail.setImageResource(R.drawable.folder);
            try {
                // Folder rows show the count from countItems plus the localized items label,
                // instead of a byte size.
                sizeView.setText(countItems(new File(paths.get(position)))+" " + context.getString(R.string.items));
            }catch (Exception e){
                sizeView.setText(""+"");
            }
        }

        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The type is checked on disk at click time, not read from isDirectoryFlags.
                // Position is captured as final, so each listener keeps the row it was bound to.
                if(new File(paths.get(position)).isDirectory()) {

                    Restore_Backup.instance.openFolder(paths.get(position));
                }
                else {
                    // Only files ending with the backup folder name are offered for restore; any
                    // other file gets a not-valid toast.
                    if(new File(paths.get(position)).getPath().endsWith(VaultFileHelper.backupFolderName)){
                        Restore_Backup.instance.confirmRestore(new File(paths.get(position)));
                    }else{
                        new ToastHelper().show(""+context.getString(R.string.not_valid_zip),context);
                    }
                }
            }

        });

        return rowView;
    }

    /**
     * Holds the row views found once at inflation, so recycled rows can skip findViewById.
     */
    public static class BackupFolderViewHolder {
        TextView nameView;
        TextView modifiedView;
        TextView sizeView;
        SketchImageView thumbnail;
        ImageView icon;
    }

}
