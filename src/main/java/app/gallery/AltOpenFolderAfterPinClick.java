/*
 * Handles the neutral button of AltFolderItemClick's PIN dialog. It closes the shared database
 * handle first, then passes the dialog, row position and folder name to the adapter's
 * sendPinRecoveryEmail. Because of this order, that method cannot use this dialog's handle.
 */
package app.gallery;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

class AltOpenFolderAfterPinClick implements View.OnClickListener {

    final AltFolderItemClick this$1;

    final androidx.appcompat.app.AlertDialog val$a;

    final SQLiteDatabase val$db;

    AltOpenFolderAfterPinClick(AltFolderItemClick folderItemClick, SQLiteDatabase sQLiteDatabase, androidx.appcompat.app.AlertDialog dialog) {
        this.this$1 = folderItemClick;
        this.val$db = sQLiteDatabase;
        this.val$a = dialog;
    }

    @Override
    public void onClick(View v) {
        this.val$db.close();
        this.this$1.this$0.sendPinRecoveryEmail(this.val$a, this.this$1.val$position, this.this$1.val$textname);
    }
}
