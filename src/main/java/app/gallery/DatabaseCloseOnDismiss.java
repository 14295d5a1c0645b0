/*
 * Dismiss listener for FolderItemClick's PIN dialog. It closes the dialog's database handle
 * however the dialog goes away, including a back-key cancel.
 */
package app.gallery;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

class DatabaseCloseOnDismiss implements DialogInterface.OnDismissListener {
    final FolderItemClick this$1;
    final SQLiteDatabase val$db;

    DatabaseCloseOnDismiss(FolderItemClick folderItemClick, SQLiteDatabase sQLiteDatabase) {
        this.this$1 = folderItemClick;
        this.val$db = sQLiteDatabase;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.val$db.close();
    }
}
