/*
 * Handles a tap on one gallery cell: outside selection mode it opens a subfolder, a file or a
 * preview screen, and inside selection mode it toggles that cell's checked flag. All branches read
 * the adapter's parallel lists (paths, names, mimeTypes) at the stored position. Existing files
 * are routed by extension, then by mime prefix, either to adapter.openFile or to the Preview
 * activity. For previews, adState chooses between starting a countdown timer with a progress
 * dialog and launching directly. Missing files raise a dialog, and selection taps update the
 * overlay, the action bar count and adapter.app.
 */
package app.gallery;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.animation.AlphaAnimation;

import androidx.appcompat.app.AlertDialog;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.features.Preview;
import fv.foldervault.pro.app.gallery.SubGallery_new;
import app.vaultio.VaultFileHelper;

import java.io.File;

class GalleryItemClickListener implements View.OnClickListener {

    final SubGalleryAdapter adapter;
    /**
     * Index into the adapter's lists and checked array, fixed when the listener was built, so it
     * must still match the data when the tap arrives.
     */
    final int position;
    final FileViewHolder holder;

    GalleryItemClickListener(SubGalleryAdapter adapter, int position, FileViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Recorded on every tap, in both modes, before any branch runs.
        adapter.adShownCount = position;
        // A null checked array means selection mode is off, so the tap opens the item instead of
        // toggling it.
        if (adapter.checked == null) {
            // A path without a slash is treated as a folder title and is passed as the "title"
            // extra to a new gallery screen.
            if (!adapter.paths.get(position).contains("/")) {
                Intent in = new Intent(adapter.context, SubGallery_new.class);
                in.putExtra("title", adapter.paths.get(position));
                adapter.context.startActivity(in);
                adapter.checked = null;
                adapter.editMode = false;
            } else if (new File(adapter.paths.get(position)).exists()) {
                // Extensions are compared exactly and case-sensitively, so "DOCX" misses here and
                // falls through to the later mime checks; all six office formats are opened with
                // the same Excel mime type.
                if (adapter.names.get(position).equals("xls") || adapter.names.get(position).equals("xlsx") || adapter.names.get(position).equals("ppt") || adapter.names.get(position).equals("pptx") || adapter.names.get(position).equals("doc") || adapter.names.get(position).equals("docx")) {
                    adapter.openFile(position, "application/vnd.ms-excel");
                } else if (adapter.names.get(position).equals("txt") || adapter.names.get(position).equals("htm") || adapter.names.get(position).equals("html") || adapter.names.get(position).equals("xml") || adapter.names.get(position).equals("csv") || adapter.names.get(position).equals("rtf")) {
                    adapter.openFile(position, "text/plain");
                } else if (adapter.names.get(position).equals("pdf")) {
                    adapter.openFile(position, "application/pdf");
                } else if (adapter.mimeTypes.get(position).startsWith("aud") || adapter.mimeTypes.get(position).startsWith("Aud")) {
                    // Only adState values 1, 2 and 0 act here; any other value makes the tap do
                    // nothing.
                    if (adapter.adState == 1) {
                        ProgressDialog progressDialog = new ProgressDialog(adapter.context);
                        new AdCountdownTimer(GalleryItemClickListener.this, 500L, 100L, progressDialog).start();
                    } else if (adapter.adState == 2 || adapter.adState == 0) {
                        Intent in = new Intent(adapter.context, Preview.class);
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        in.putExtra(VaultFileHelper.columnPosition, position);
                        in.putExtra(VaultFileHelper.columnExtension, adapter.names.get(position));
                        in.putExtra(VaultFileHelper.columnFolderName, adapter.folderPath);
                        in.putExtra("mimetype", adapter.mimeTypes.get(position));
                        // Set on the shared gallery instance before Preview starts; it needs
                        // SubGallery_new.instance to be non-null.
                        SubGallery_new.instance.initialized = true;
                        in.putExtra("incomingpath", adapter.paths.get(position));
                        adapter.context.startActivity(in);
                        adapter.resetSelection();
                    }
                } else if (adapter.names.get(position).equals("zip") || adapter.names.get(position).equals("application/zip")) {
                    adapter.openFile(position, "application/zip");
                } else if (adapter.names.get(position).equals("apk")) {
                    adapter.openFile(position, "application/vnd.android.package-archive");
                } else if (adapter.mimeTypes.get(position).startsWith("ima") || adapter.mimeTypes.get(position).startsWith("vid")) {
                    if (adapter.adState == 1) {
                        ProgressDialog progressDialog = new ProgressDialog(adapter.context);
                        new AdCountdownTimerSecond(GalleryItemClickListener.this, 500L, 100L, progressDialog).start();
                    } else if (adapter.adState == 2 || adapter.adState == 0) {
                        Intent in = new Intent(adapter.context, Preview.class);
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        in.putExtra(VaultFileHelper.columnPosition, position);
                        in.putExtra(VaultFileHelper.columnExtension, adapter.names.get(position));
                        in.putExtra(VaultFileHelper.columnFolderName, adapter.folderPath);
                        in.putExtra("mimetype", adapter.mimeTypes.get(position));
                        SubGallery_new.instance.initialized = true;
                        in.putExtra("incomingpath", adapter.paths.get(position));
                        adapter.context.startActivity(in);
                        adapter.resetSelection();
                    }
                } else if (adapter.mimeTypes.get(position).startsWith("*")) {
                    // This branch and the final else both open the file with the wildcard type.
                    adapter.openFile(position, "*/*");
                } else {
                    adapter.openFile(position, "*/*");
                }
            } else {
                String msg;
                // Both branches build the same message: the missing-file text, a blank line, then
                // the path.
                if (VaultFileHelper.isInVaultPath(new File(adapter.paths.get(position)).getPath())) {
                    msg = adapter.context.getString(R.string.some_file_is_missing) + "\n\n" + new File(adapter.paths.get(position)).getPath();
                } else {
                    msg = adapter.context.getString(R.string.some_file_is_missing) + "\n\n" + new File(adapter.paths.get(position)).getPath();
                }
                // The dialog cannot be cancelled, so only its two buttons close it.
                new AlertDialog.Builder(adapter.context)
                        .setTitle(adapter.context.getString(R.string.vinfo))
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.yes, new DismissDialogListener(GalleryItemClickListener.this))
                        .setNegativeButton(R.string.find_files, new FindLostFilesListener(GalleryItemClickListener.this)).setCancelable(false).show();
            }
        } else {
            // The thumbnail fades from full opacity to 0.1 as feedback for the toggle.
            AlphaAnimation anim2 = new AlphaAnimation(1.0f, 0.1f);
            holder.thumbnail.startAnimation(anim2);
            adapter.gallery = SubGallery_new.instance;
            adapter.gallery.setUncheckedSelectIcon();
            SubGallery_new.selectionMode = 3;
            // Flips this position's flag and shows or hides the overlay to match.
            if (adapter.checked[position]) {
                adapter.checked[position] = false;
                holder.overlayLayer.setVisibility(View.GONE);
            } else {
                adapter.checked[position] = true;
                holder.overlayLayer.setVisibility(View.VISIBLE);
            }
            // The count is rebuilt by scanning the whole array on each tap; for example, 2 flags
            // set out of 10 gives the title "2/10 selected".
            int count = 0;
            for (boolean b : adapter.checked) {
                if (b)
                    count++;
            }
            if (count == 0) {
                // none selected: 0/total items
                adapter.actionBar.setTitle("0/" + adapter.checked.length + " " + adapter.context.getString(R.string.selected));
            } else {
                //  some are selected: selected/total items
                adapter.actionBar.setTitle(count + "/" + adapter.checked.length + " " + adapter.context.getString(R.string.selected));
            }
            // Hands the updated checked array to the app object after each toggle.
            adapter.app.setFlags(adapter.checked);
        }
    }
}
