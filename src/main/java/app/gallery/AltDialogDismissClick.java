/*
 * Handles the cancel button of the PIN dialog built by AltFolderItemClick. It dismisses the dialog
 * and then closes the database handle that the dialog shares with its other listeners.
 */
package app.gallery;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

class AltDialogDismissClick implements View.OnClickListener {
    final AltFolderItemClick this$1;
    final androidx.appcompat.app.AlertDialog val$a;
    final SQLiteDatabase val$db;

    AltDialogDismissClick(AltFolderItemClick folderItemClick, androidx.appcompat.app.AlertDialog dialog, SQLiteDatabase sQLiteDatabase) {
        this.this$1 = folderItemClick;
        this.val$a = dialog;
        this.val$db = sQLiteDatabase;
    }

    @Override
    public void onClick(View v) {
        this.val$a.dismiss();
        // The dismiss listener set in AltFolderItemClick checks isOpen() first, so closing the
        // handle here does not clash with it.
        this.val$db.close();
    }
}
