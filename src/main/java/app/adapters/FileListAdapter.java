/*
 * Lists one directory's entries and decrypts a chosen image file by stripping a byte header read
 * from a bundled resource. The constructor fills static parallel lists of names, paths, sizes and
 * MIME types plus per-instance directory flags, and getView reads them by position to draw each
 * row. Tapping a folder passes its path to Decrypt_Folder_lock.instance.openFolder. Tapping an
 * image asks for confirmation and then runs decryptFile, which writes a decrypt_ copy beside the
 * file and reports through a toast and a dialog.
 */
package app.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.features.Decrypt_Folder_lock;
import toast.ToastHelper;
import app.vault.util.FileExtensions;
import app.vaultio.VaultFileHelper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import me.panpf.sketch.SketchImageView;

public class FileListAdapter extends BaseAdapter {
	/**
	 * Static, so every instance shares them and each constructor clears the previous adapter's
	 * data; index i of each list and of isDirectory is the same entry.
	 */
	public static ArrayList<String> names = new ArrayList<>();
	public static ArrayList<String> paths = new ArrayList<>();
	public static ArrayList<String> mimeTypes = new ArrayList<>();
	public static ArrayList<Long> sizes = new ArrayList<>();
    /**
     * Sum of the lengths of the kept entries, reset to 0 by each constructor.
     */
    public static long totalSize;
	Context context;
	/**
	 * Per instance and only appended to, so it starts empty for each new adapter, matching the
	 * freshly cleared static lists.
	 */
	public ArrayList<Boolean> isDirectory =  new ArrayList<>();
	final Activity activity;

	public FileListAdapter(Context context, String path, ProgressDialog dialog, Activity activity) {
		this.context = context;
		this.activity = activity;

		names.clear();
		paths.clear();
		mimeTypes.clear();
		totalSize = 0;
		sizes.clear();
		File file = new File(path);

		File[] listed = file.listFiles();
		// listFiles returns null when the path is not a readable directory; the lists then stay
		// empty and getCount returns 0.
		if (listed != null) for (File f : listed) {
			// Skips the entry named hiddenDirName, any name ending in backupFolderName and, in the
			// next check, any entry whose length reads 0; every kept entry adds one element to
			// each list in the same pass.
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
					mimeTypes.add(FileListAdapter.getMimeType(f.getPath()));
					totalSize += f.length();
				}
			}
		}
	}

	/**
	 * Compares the start of the file with the resource header. On a match, it cuts off the header
	 * and writes the rest to decrypt_<name> in the same folder, repeating while the output still
	 * starts with the header, then shows the success dialog. Otherwise it shows a failure toast
	 * and dialog. Any I/O exception in the second block is printed and ends the method.
	 */
	final void decryptFile(String path, Context context, Activity activity){

		File originalFile = new File(path);

		new StringBuilder().append(".....").append(originalFile.exists()).append(" ").append(originalFile.getPath());

		byte[] encryptedHeader = {};

		try {

			Uri uri = Uri.parse("android.resource://fv.foldervault.pro/drawable/enc_icon");
			try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
				// available() is taken as the whole resource length; readFully then reads exactly
				// that many bytes or throws, and the empty catch swallows the failure.
				int size = inputStream.available();

				encryptedHeader = new byte[size];
				new DataInputStream(inputStream).readFully(encryptedHeader);
			}
		} catch (Exception e) {
		}
		try {
			byte[] bytes = VaultFileHelper.readFile(new File(path));

			boolean isEncrypted = new VaultFileHelper().matchesHeader(
					bytes, 0, encryptedHeader
			);
			new StringBuilder().append("").append(isEncrypted);

			if (isEncrypted) {
				// Strip the header again for as long as the written output still starts with it
				while (isEncrypted) {
					// Example: with a 100-byte header and a 1,100-byte input, bytes 100 to 1,099
					// are written, 1,000 in all. Each round re-reads the file it just wrote, and
					// append is false, so each round overwrites the previous output.
					byte[] decryptedBytes = Arrays.copyOfRange(bytes, encryptedHeader.length, bytes.length);

					try (FileOutputStream fileOutputStream = new FileOutputStream(originalFile.getParent() + "/decrypt_" + originalFile.getName(), false)) {
						fileOutputStream.write(decryptedBytes);
					}

					bytes = VaultFileHelper.readFile(new File(originalFile.getParent() + "/decrypt_" +
							originalFile.getName()));

					isEncrypted = new VaultFileHelper().matchesHeader(
							bytes, 0, encryptedHeader
					);
				}

				new ToastHelper().show("File saved at " + originalFile.getPath(), context);
				// The dialog shows the path of the written decrypt_ copy.
				String name = new File(originalFile.getParent() + "/decrypt_" +
						originalFile.getName()).getPath();
				showDecryptedDialog(name,activity);
				return;
			}

			// Reached only when the file's first bytes do not match the header.
			new ToastHelper().show("Decryption failed", context);
			AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
			final AlertDialog alertDialog = builder.create();
			alertDialog.setTitle("Info");
			alertDialog.setMessage("Decryption failed");
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}


	/**
	 * Gets a MIME type from the path's extension. The path is URL-encoded as UTF-8, FileExtensions
	 * extracts the extension, and the extension is lower-cased for the MimeTypeMap lookup, so
	 * "A.JPG" and "a.jpg" give the same type. Returns null when there is no extension, the map has
	 * no entry or anything throws; getView then shows notfound and the click handler refuses the
	 * file.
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

	/**
	 * Any exception while building or showing the success dialog is swallowed.
	 */
	private void showDecryptedDialog(String message, Activity activity) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			final AlertDialog alertDialog = builder.create();
			alertDialog.setTitle("Info");
			String s = message;
			alertDialog.setMessage("Decrypted successfully\n\nFile saved at " + s);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "" + this.context.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.show();
		} catch (Exception e) { }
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
	 * icon for a directory, and finally a fresh click listener.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		FileViewHolder foldviewholder;

		if (convertView == null) {
			foldviewholder = new FileViewHolder();
			LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(R.layout.folder_item, parent, false);
			foldviewholder.name = convertView.findViewById(R.id.fol_name);
			foldviewholder.size = convertView.findViewById(R.id.fol_size);
			foldviewholder.modified = convertView.findViewById(R.id.modified);
			foldviewholder.image = convertView.findViewById(R.id.img);
			foldviewholder.icon = convertView.findViewById(R.id.imgg);
			convertView.setTag(foldviewholder);
		}else{
			foldviewholder =(FileViewHolder)convertView.getTag();
		}

		foldviewholder.name.setText(names.get(position));
		// Cancels any pending Glide load on the reused image view, so a late thumbnail for an
		// earlier row cannot land on this one.
		Glide.with(context).clear(foldviewholder.image);

		// Set on every bind because a recycled view may come from a row of the other kind.
		if(new File(paths.get(position)).isDirectory()){
			foldviewholder.modified.setVisibility(View.GONE);
		}else{
			foldviewholder.modified.setVisibility(View.VISIBLE);
		}

		if(!isDirectory.get(position)){
			// Pattern is month/day/year with 24-hour time; lastModified is epoch milliseconds,
			// which format accepts as a Number.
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
			if(Decrypt_Folder_lock.rootPath.equals(Decrypt_Folder_lock.currentPath))
			{
				foldviewholder.icon.setVisibility(View.GONE);

			}
			else {
				foldviewholder.icon.setVisibility(View.VISIBLE);
			}

		}else {

			// For folders it is also hidden when actionType is "single".
			if(Decrypt_Folder_lock.rootPath.equals(Decrypt_Folder_lock.currentPath))
			{
				foldviewholder.icon.setVisibility(View.GONE);

			}
			else if(Decrypt_Folder_lock.actionType.equals("single"))
			{
				foldviewholder.icon.setVisibility(View.GONE);
			}
			else {
				foldviewholder.icon.setVisibility(View.VISIBLE);
			}

			foldviewholder.image.setImageResource(R.drawable.folder);

			try {
				// listFiles returns null for an unreadable folder, and the resulting
				// NullPointerException is caught and leaves the count blank; a folder with 3
				// children shows 3 followed by the items string.
				foldviewholder.size.setText(new File(paths.get(position)).listFiles().length + " " + this.context.getString(R.string.items));
			}
			catch (Exception e)
			{
				foldviewholder.size.setText("");
			}
		}


		// position is resolved against the static lists when the row is tapped, so the path used
		// is whatever they hold at that moment.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if(new File(paths.get(position)).isDirectory())
				{
					Decrypt_Folder_lock.instance.openFolder(paths.get(position));
				}else{

					try
					{
						// Only image types pass. Any other type returns with a toast, and a null
						// type throws in startsWith and reaches the same toast through the catch.
						if (mimeTypes.get(position).startsWith("ima")) {
						} else {
							new ToastHelper().show("Cant decrypt this file", context);
							return;
						}
					}
					catch (Exception e)
					{
						new ToastHelper().show("Cant decrypt this file", context);
						return;
					}

					try
					{
						AlertDialog.Builder dialogAlert = new AlertDialog.Builder(activity);

						final AlertDialog alertDialog = dialogAlert.create();
						alertDialog.setTitle("Info");
						alertDialog.setMessage("Are you sure you want to decrypt this image?\n" + "\nNote: Please select the encrypted file created in FolderVault app");
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Decrypt", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								// The path is looked up when Decrypt is pressed, and decryptFile
								// then runs inside this dialog callback on the main thread.
								String name = paths.get(position);

								decryptFile(name, context, activity);
							}
						});
						alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});


						alertDialog.show();
					} catch (Exception e) { }



				}
			}
		});

		return convertView;
	}



	public static class FileViewHolder {
		TextView name;
		TextView size;
		SketchImageView image;
		ImageView icon;
		TextView modified;
	}

}
