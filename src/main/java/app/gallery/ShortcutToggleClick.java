/*
 * Handles the shortcut switch in FolderItemClick's PIN dialog, keeping the folder row's direct
 * column in step with the switch. If the open flag in the OPEN-ONE preferences is unset, it closes
 * the dialog, turns the switch off and opens the shortcut screen instead. With the flag set,
 * switching on writes direct = 1. In mobile mode, though, any existing direct row sends the user
 * to Inapppurchase instead. Switching off writes direct = 0.
 */
package app.gallery;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.app.features.Inapppurchase;
import fv.foldervault.pro.app.features.shortcut;

class ShortcutToggleClick implements View.OnClickListener {
    final FolderItemClick this$1;
    final androidx.appcompat.app.AlertDialog val$a;
    final SQLiteDatabase val$db;
    final SharedPreferences val$mysharedpre;
    final SwitchCompat val$switch;

    ShortcutToggleClick(FolderItemClick folderItemClick, SharedPreferences sharedPreferences, SwitchCompat switchCompat, SQLiteDatabase sQLiteDatabase, androidx.appcompat.app.AlertDialog dialog) {
        this.this$1 = folderItemClick;
        this.val$mysharedpre = sharedPreferences;
        this.val$switch = switchCompat;
        this.val$db = sQLiteDatabase;
        this.val$a = dialog;
    }

    @Override
    public void onClick(View view) {
        // The flag defaults to false, so until something stores true, every tap goes to the else
        // branch.
        if (this.val$mysharedpre.getBoolean("open", false)) {
            try {
                ContentValues cv = new ContentValues();
                // SwitchCompat flips its state before calling this listener, so isChecked()
                // already holds the user's new choice.
                if (this.val$switch.isChecked()) {
                    // When isMobileMode() is false, there is no limit on how many folders are
                    // direct.
                    if (!VaultFileHelper.isMobileMode(this.this$1.this$0.context)) {
                        cv.put("direct", Integer.valueOf(1));
                        SQLiteDatabase sQLiteDatabase = this.val$db;
                        String fakePingTable = VaultFileHelper.getFakePingTable();
                        StringBuilder sb = new StringBuilder();
                        sb.append(VaultFileHelper.columnFolderName);
                        sb.append(" = ?");
                        sQLiteDatabase.update(fakePingTable, cv, sb.toString(), new String[]{this.this$1.val$textname});
                        cv.clear();
                    } else {
                        // only one direct shortcut is allowed without the purchase
                        Cursor query = this.val$db.rawQuery("Select * from " + VaultFileHelper.getFakePingTable() + " Where direct='1'", null);
                        // Any direct row blocks the update. For example, with folder A already
                        // direct, switching folder B on opens the purchase screen and leaves B's
                        // row unchanged.
                        if (query.getCount() != 0) {
                            this.val$a.dismiss();
                            // The handle is closed because the dialog is ending on this path.
                            this.val$db.close();
                            this.this$1.this$0.context.startActivity(new Intent(this.this$1.this$0.context, Inapppurchase.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } else {
                            cv.put("direct", Integer.valueOf(1));
                            this.val$db.update(VaultFileHelper.getFakePingTable(), cv, VaultFileHelper.columnFolderName + " = ?", new String[]{this.this$1.val$textname});
                            cv.clear();
                        }
                    }
                } else {
                    cv.put("direct", Integer.valueOf(0));
                    this.val$db.update(VaultFileHelper.getFakePingTable(), cv, VaultFileHelper.columnFolderName + " = ?", new String[]{this.this$1.val$textname});
                    cv.clear();
                }
            } catch (Exception e) {
            }
        } else {
            this.val$a.dismiss();
            // The switch goes back off because nothing was written to the table.
            this.val$switch.setChecked(false);
            this.this$1.this$0.context.startActivity(new Intent(this.this$1.this$0.context, shortcut.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
