package app.gallery;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.features.Preview;
import fv.foldervault.pro.app.gallery.SubGallery_new;
import app.vaultio.VaultFileHelper;

import java.io.File;

// Click on a row of GalleryAdapter (the list form of SubGalleryAdapter's GalleryItemClickListener).
class ItemClickListener implements View.OnClickListener {

    final GalleryAdapter adapter;
    final int position;
    final GalleryViewHolder holder;

    ItemClickListener(GalleryAdapter adapter, int position, GalleryViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (adapter.selectedItems == null) {
            String path = GalleryAdapter.filePaths.get(position);
            String name = adapter.originalNames.get(position);
            String mime = adapter.mimeTypes.get(position);
            if (!path.contains("/")) {
                Intent in = new Intent(adapter.context, SubGallery_new.class);
                in.putExtra("title", path);
                adapter.context.startActivity(in);
            } else if (new File(path).exists()) {
                if (name.equals("xls") || name.equals("xlsx") || name.equals("ppt") || name.equals("pptx") || name.equals("doc") || name.equals("docx")) {
                    adapter.openFile(position, "application/vnd.ms-excel");
                } else if (name.equals("txt") || name.equals("htm") || name.equals("html") || name.equals("xml") || name.equals("csv") || name.equals("rtf")) {
                    adapter.openFile(position, "text/plain");
                } else if (name.equals("pdf")) {
                    adapter.openFile(position, "application/pdf");
                } else if (name.equals("zip") || name.equals("application/zip")) {
                    adapter.openFile(position, "application/zip");
                } else if (name.equals("apk")) {
                    adapter.openFile(position, "application/vnd.android.package-archive");
                } else if (mime.startsWith("aud") || mime.startsWith("Aud") || mime.startsWith("ima") || mime.startsWith("vid")) {
                    if (adapter.adState == 1) {
                        ProgressDialog progressDialog = new ProgressDialog(adapter.context);
                        if (mime.startsWith("aud") || mime.startsWith("Aud")) {
                            new AdWaitTimer(this, 500L, 100L, progressDialog).start();
                        } else {
                            new AdWaitTimerAlt(this, 500L, 100L, progressDialog).start();
                        }
                    } else {
                        Intent in = new Intent(adapter.context, Preview.class);
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        in.putExtra(VaultFileHelper.columnPosition, position);
                        in.putExtra(VaultFileHelper.columnExtension, name);
                        in.putExtra(VaultFileHelper.SEARCH_KEY, adapter.searchQuery);
                        in.putExtra("mimetype", mime);
                        SubGallery_new.instance.initialized = true;
                        in.putExtra("incomingpath", path);
                        adapter.context.startActivity(in);
                    }
                } else {
                    adapter.openFile(position, "*/*");
                }
            } else {
                new AlertDialog.Builder(adapter.context)
                        .setTitle(adapter.context.getString(R.string.vinfo))
                        .setMessage(adapter.context.getString(R.string.some_file_is_missing) + "\n\n" + path)
                        .setPositiveButton(android.R.string.yes, new DismissClickListener(this))
                        .setNegativeButton(R.string.find_files, new FindLostFilesClickListener(this)).setCancelable(false).show();
            }
        } else {
            adapter.selectedItems[position] = !adapter.selectedItems[position];
            holder.selectionOverlay.setVisibility(adapter.selectedItems[position] ? View.VISIBLE : View.GONE);
            int count = 0;
            for (boolean b : adapter.selectedItems) {
                if (b)
                    count++;
            }
            adapter.editActionBar.setTitle(count + "/" + adapter.selectedItems.length + " " + adapter.context.getString(R.string.selected));
            adapter.configApp.setFlags(adapter.selectedItems);
        }
    }
}
