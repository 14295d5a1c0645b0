/*
 * Dialog button handler that closes its dialog and then starts the Find_Lost_Files activity
 * through the adapter's context. FLAG_ACTIVITY_NEW_TASK lets that start succeed even when the
 * context is not an Activity.
 */
package app.gallery;

import android.content.DialogInterface;
import android.content.Intent;

import fv.foldervault.pro.app.features.Find_Lost_Files;

class FindLostFilesListener implements DialogInterface.OnClickListener {
    final GalleryItemClickListener clickListener;


    FindLostFilesListener(final GalleryItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent5 = new Intent(clickListener.adapter.context, Find_Lost_Files.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        clickListener.adapter.context.startActivity(intent5);
    }
}
