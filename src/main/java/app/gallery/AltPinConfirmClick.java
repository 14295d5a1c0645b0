/*
 * Handles the OK button of AltFolderItemClick's PIN dialog. It reads the folder's stored PIN from
 * the table named by getFakePingTable(). It decrypts that PIN with a key built through TokenHelper
 * and compares it with what was typed. On a match it dismisses the dialog, closes the shared
 * database, calls onAdFinished and opens SubGallery_new; otherwise the dialog stays open with an
 * error on the field.
 */
package app.gallery;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import crypto.CipherUtil;
import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.gallery.SubGallery_new;
import app.vault.util.TokenHelper;

class AltPinConfirmClick implements View.OnClickListener {
    final AltFolderItemClick this$1;
    final androidx.appcompat.app.AlertDialog val$a;
    final SQLiteDatabase val$db;
    final EditText val$pin;

    AltPinConfirmClick(AltFolderItemClick folderItemClick, SQLiteDatabase sQLiteDatabase, EditText editText, androidx.appcompat.app.AlertDialog dialog) {
        this.this$1 = folderItemClick;
        this.val$db = sQLiteDatabase;
        this.val$pin = editText;
        this.val$a = dialog;
    }

    @Override
    public void onClick(View v) {
        String text = "";
        Cursor res = this.val$db.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername= ?", new String[]{this.this$1.val$textname});
        // If several rows share the folder name, column 4 of the last row is the one kept.
        while (res.moveToNext()) {
            text = res.getString(4);
        }
        res.close();
        // the stored pin is encrypted; decrypt it before comparing
        try {
            TokenHelper th = new TokenHelper();
            // The key is storeDecodedToken applied to buildEncodedToken's result, both using the
            // adapter's context.
            text = CipherUtil.decrypt(th.storeDecodedToken(this.this$1.this$0.context, th.buildEncodedToken(this.this$1.this$0.context)), text);
        } catch (Exception e) {
        }
        // Only the typed text is trimmed, so an entry of " 1234 " matches a stored 1234.
        if (this.val$pin.getText().toString().trim().equals(text)) {
            this.val$a.dismiss();
            this.val$db.close();
            Intent intent = new Intent(this.this$1.this$0.context, SubGallery_new.class);
            this.this$1.this$0.onAdFinished(this.this$1.val$position);
            intent.putExtra("title", this.this$1.val$textname);
            this.this$1.this$0.context.startActivity(intent);
            return;
        }
        // Nothing is dismissed or closed here, so the user can retry with the same open handle.
        this.val$pin.setError(this.this$1.this$0.context.getString(R.string.wrong_pin));
    }
}
