/*
 * Dialog button handler whose only action is to dismiss the dialog it belongs to.
 */
package app.gallery;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final GalleryItemClickListener clickListener;


    DismissDialogListener(final GalleryItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
