/*
 * Lists one directory's entries so that the user can pick a folder to lock. The constructor fills
 * static parallel lists of names, paths, sizes and MIME types plus per-instance directory flags,
 * skipping hidden, backup and zero-length entries. getView draws each row from those lists: a type
 * icon, size and date for files, or a child count for folders. Tapping a folder passes its path to
 * Folder_lock.instance.startLockTask; tapping a file only shows a toast asking for a folder.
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

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.features.Folder_lock;
import toast.ToastHelper;
import app.vault.util.FileExtensions;
import app.vaultio.VaultFileHelper;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import me.panpf.sketch.SketchImageView;

public class FolderListAdapter extends BaseAdapter {
	/**
	 * Static and shared by every instance; each constructor clears them, so only the newest
	 * adapter's data is held. Index i in each list and in isDirectory is the same entry.
	 */
	public static ArrayList<String> names = new ArrayList<>();
	public static ArrayList<String> paths = new ArrayList<>();
	public static ArrayList<String> mimeTypes = new ArrayList<>();
	public static ArrayList<Long> sizes = new ArrayList<>();
    public static long totalSize;
	Context context;
	public ArrayList<Boolean> isDirectory =  new ArrayList<>();

	public FolderListAdapter(Context context, String path, ProgressDialog dialog) {
		this.context = context;

		names.clear();
		paths.clear();
		mimeTypes.clear();
		totalSize = 0;
		sizes.clear();
		File file = new File(path);

		File[] listed = file.listFiles();
		// A null listing, from a missing or unreadable directory, leaves every list empty. Kept
		// entries each add one element to all lists in the same pass, which keeps the lists the
		// same length.
		if (listed != null) for (File f : listed) {
			if (!f.getName().equals(VaultFileHelper.hiddenDirName) && !(f.getName().endsWith(VaultFileHelper.backupFolderName))) {
				if (f.exists() && f.length() != 0) {
					if (f.isDirectory()) {
						isDirectory.add(true);
					} else {
						isDirectory.add(false);
					}
					names.add(f.getName());
					paths.add(f.getPath());
					sizes.add(f.length());
					mimeTypes.add(FolderListAdapter.getMimeType(f.getPath()));
					totalSize += f.length();
				}
			}
		}
	}


	/**
	 * Lower-cases the extension of the UTF-8 URL-encoded path and looks it up in MimeTypeMap.
	 * Returns null when there is no extension, the map has no entry or anything throws, and
	 * getView treats null as notfound.
	 */
	public static String getMimeType(String uri) {
		String mimeType = null;
		try{
			String s = URLEncoder.encode(uri, "utf-8");
			String extension = FileExtensions.getExtension(s.toString());
			if (extension != null) {
				mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
			}
		}
		catch (Exception e) { }
		return mimeType;
	}

	public int getCount() {
		return names.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Binds one row: name, then size, date and a type icon for a file, or a child count and folder
	 * icon for a directory, then a new click listener.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		FolderViewHolder foldviewholder;

		if (convertView == null) {
			foldviewholder = new FolderViewHolder();
			LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(R.layout.folder_item, parent, false);
			foldviewholder.name = convertView.findViewById(R.id.fol_name);
			foldviewholder.size = convertView.findViewById(R.id.fol_size);
			foldviewholder.modified = convertView.findViewById(R.id.modified);
			foldviewholder.image = convertView.findViewById(R.id.img);
			// Records the layout's scale type once, at inflation, before any bind changes it.
			foldviewholder.defaultScaleType = foldviewholder.image.getScaleType();
			foldviewholder.icon = convertView.findViewById(R.id.imgg);
			convertView.setTag(foldviewholder);
		}else{
			foldviewholder =(FolderViewHolder)convertView.getTag();
		}

		foldviewholder.name.setText(names.get(position));
		// Cancels any pending load and restores the default scale type. The image branch sets
		// CENTER_CROP, so without this a recycled row would keep cropping plain icons or receive
		// an earlier row's thumbnail.
		Glide.with(context).clear(foldviewholder.image);
		foldviewholder.image.setScaleType(foldviewholder.defaultScaleType);

		// Set on every bind because a recycled view may have held a row of the other kind.
		if(new File(paths.get(position)).isDirectory()){
			foldviewholder.modified.setVisibility(View.GONE);
		}else{
			foldviewholder.modified.setVisibility(View.VISIBLE);
		}

		if(!isDirectory.get(position)){
			SimpleDateFormat s = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			foldviewholder.size.setText(""+VaultFileHelper.formatFileSize(sizes.get(position)));
			foldviewholder.modified.setText(""+s.format(new File(paths.get(position)).lastModified()));

			// First match wins in this else-if chain. "ima" matches any image/ type, and a null or
			// unmatched type gets notfound.
			if (mimeTypes.get(position) == null) {
				foldviewholder.image.setImageResource(R.drawable.notfound);
			} else if (mimeTypes.get(position).startsWith(VaultFileHelper.typeVideo)) {

				try
				{
					Glide.with(context).load(new File(paths.get(position)).getAbsolutePath()).placeholder(R.drawable.tt_video).into(foldviewholder.image);
				}
				catch (Exception e) { }
			} else if (mimeTypes.get(position).startsWith(VaultFileHelper.mimeApk)) {
				foldviewholder.image.setImageResource(R.drawable.apkdefault_icon);
			} else if ((mimeTypes.get(position).startsWith("text/") || mimeTypes.get(position).startsWith("text/html") || mimeTypes.get(position).startsWith("text/xml") || mimeTypes.get(position).startsWith("text/rtf"))
					|| mimeTypes.get(position).startsWith("text/comma-seperated-values")) {
				foldviewholder.image.setImageResource(R.drawable.txt_icon);
			} else if (mimeTypes.get(position).startsWith("audio") || mimeTypes.get(position).startsWith("application/ogg")) {
				foldviewholder.image.setImageResource(R.drawable.tt_audio);
			} else if (mimeTypes.get(position).startsWith("application/zip") || mimeTypes.get(position).startsWith("zip")) {
				foldviewholder.image.setImageResource(R.drawable.tt_zip);
			} else if (mimeTypes.get(position).startsWith("application/msword")) {
				foldviewholder.image.setImageResource(R.drawable.tt_word);
			} else if (mimeTypes.get(position).startsWith("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
				foldviewholder.image.setImageResource(R.drawable.tt_word);
			} else if (mimeTypes.get(position).startsWith("application/pdf")) {
				foldviewholder.image.setImageResource(R.drawable.tt_pdf);
			} else if (mimeTypes.get(position).startsWith("application/vnd.ms-excel")) {
				foldviewholder.image.setImageResource(R.drawable.excel);
			} else if (mimeTypes.get(position).startsWith("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
				foldviewholder.image.setImageResource(R.drawable.excel);
			} else if (mimeTypes.get(position).startsWith("application/vnd.ms-powerpoint")) {
				foldviewholder.image.setImageResource(R.drawable.tt_powerpoint);
			} else if (mimeTypes.get(position).startsWith("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
				foldviewholder.image.setImageResource(R.drawable.tt_powerpoint);
			} else if (mimeTypes.get(position).startsWith("ima")) {
				foldviewholder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Glide.with(context).load(""+paths.get(position))
						.placeholder(R.drawable.default_image).into(foldviewholder.image);
			} else {
				foldviewholder.image.setImageResource(R.drawable.notfound);
			}


			// For files the side icon is hidden only when the current path is the root.
			if(Folder_lock.rootPath.equals(Folder_lock.currentPath))
			{
				foldviewholder.icon.setVisibility(View.GONE);

			}
			else {
				foldviewholder.icon.setVisibility(View.VISIBLE);
			}

		}else {

			// For folders it is also hidden when lockType is "single".
			if(Folder_lock.rootPath.equals(Folder_lock.currentPath))
			{
				foldviewholder.icon.setVisibility(View.GONE);

			}
			else if(Folder_lock.lockType.equals("single"))
			{
				foldviewholder.icon.setVisibility(View.GONE);
			}
			else {
				foldviewholder.icon.setVisibility(View.VISIBLE);
			}

			foldviewholder.image.setImageResource(R.drawable.folder);
			try {
				// listFiles returns null for an unreadable folder, and the resulting
				// NullPointerException is caught and leaves the count blank.
				foldviewholder.size.setText(new File(paths.get(position)).listFiles().length + " " + this.context.getString(R.string.items));
			}
			catch (Exception e)
			{
				foldviewholder.size.setText("");
			}
		}


		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Decides at tap time from the file system, not from isDirectory. Only directories
				// start the lock task; a file only shows the sel_folder toast.
				if(new File(paths.get(position)).isDirectory())
				{
					Folder_lock.instance.startLockTask(paths.get(position));
				}else{

					new ToastHelper().show(context.getString(R.string.sel_folder), context);

				}
			}
		});

		return convertView;
	}



	public static class FolderViewHolder {
		TextView name;
		TextView size;
		SketchImageView image;
		/**
		 * Scale type from the inflated layout, reapplied at every bind.
		 */
		ImageView.ScaleType defaultScaleType;
		ImageView icon;
		TextView modified;
	}

}
