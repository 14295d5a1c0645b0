/*
 * Click handler for the confirmation dialog. It carries the preview, the copy-mode radio button,
 * the open database, the file index and the dialog into a new DecryptTask, which reads these
 * fields while it runs.
 */
package fv.foldervault.pro.app.features;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

class StartDecryptListener implements DialogInterface.OnClickListener {
    final Preview preview;
    final RadioButton copyRadio;
    final SQLiteDatabase database;
    final int index;
    final AlertDialog dialog;

    StartDecryptListener(Preview preview, RadioButton copyRadio, SQLiteDatabase database, int index, AlertDialog dialog) {
        this.preview = preview;
        this.copyRadio = copyRadio;
        this.database = database;
        this.index = index;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A new task is built on each click because an AsyncTask instance can be executed only
        // once.
        DecryptTask task = new DecryptTask(this);
        task.execute();
    }
}
