/*
 * Handles the neutral button of FolderItemClick's PIN dialog. It passes the dialog, row position
 * and folder name to the adapter's sendPinRecoveryEmail, and closes the shared database handle
 * only after that call returns.
 */
package app.gallery;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

class OpenFolderAfterPinClick implements View.OnClickListener {
    final FolderItemClick this$1;
    final androidx.appcompat.app.AlertDialog val$a;
    final SQLiteDatabase val$db;

    OpenFolderAfterPinClick(FolderItemClick folderItemClick, androidx.appcompat.app.AlertDialog dialog, SQLiteDatabase sQLiteDatabase) {
        this.this$1 = folderItemClick;
        this.val$a = dialog;
        this.val$db = sQLiteDatabase;
    }

    @Override
    public void onClick(View v) {
        this.this$1.this$0.sendPinRecoveryEmail(this.val$a, this.this$1.val$position, this.this$1.val$textname);
        // If sendPinRecoveryEmail throws, this close is skipped and the handle is left to
        // DatabaseCloseOnDismiss.
        this.val$db.close();
    }
}
