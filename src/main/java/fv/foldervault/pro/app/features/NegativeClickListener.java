/*
 * Negative-button handler for the result dialog: dismisses it, which also fires
 * DismissRefreshListener, and closes the decrypt listener's database.
 */
package fv.foldervault.pro.app.features;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class NegativeClickListener implements View.OnClickListener {
    final ResultDialogRunner task;
    final AlertDialog dialog;

    NegativeClickListener(ResultDialogRunner task, AlertDialog alertDialog) {
        this.task = task;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        task.task.listener.database.close();
    }
}
