/*
 * Builds and shows the non-cancelable outcome dialog after DecryptTask finishes an
 * original-location restore. The HTML message names the decrypted path in green on success, or
 * shows a failed-unlock text with a check hint on failure. A themed TextView serves as the title;
 * after show() the buttons get their click listeners, and dismissal triggers
 * DismissRefreshListener.
 */
package fv.foldervault.pro.app.features;

import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.vaultio.VaultFileHelper;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.theming.Theme;

class ResultDialogRunner implements Runnable {
    final DecryptTask task;
    /**
     * Taken from DecryptTask's status; it selects the message text and whether
     * DismissRefreshListener removes the item.
     */
    final boolean success;

    ResultDialogRunner(DecryptTask task, boolean success) {
        this.task = task;
        this.success = success;
    }

    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(task.listener.preview);

        String title;
        if (success)
            title = "<strong>" + task.listener.preview.getString(R.string.file_dec) + " <font color=#008000>" +
                    task.decryptedPath + "</font> </strong>";
        else
            title = "<strong>" + task.listener.preview.getString(R.string.failed_unlock) + " <font color=#008000>" +
                    task.listener.preview.getString(R.string.check) + "</font> </strong>";

        TextView header = new TextView(task.listener.preview);
        header.setTextSize(20);
        header.setText(task.listener.preview.getString(R.string.unhide_to));
        header.setPadding(40, 20, 40, 20);
        header.setBackgroundColor(Theme.getActionBarColor(task.listener.preview));
        header.setTextColor(ContextCompat.getColor(task.listener.preview.getApplicationContext(), R.color.whitecolor));
        builder.setPositiveButton(R.string.ok, null);
        builder.setMessage(VaultFileHelper.fromHtml(title));
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.setCustomTitle(header);
        // Dialog buttons exist only after show(), so the listeners are attached afterwards.
        // Setting a button's click listener replaces its default dismissal, which is why both
        // listeners call dismiss themselves.
        dialog.show();
        {
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(new PositiveClickListener(this, dialog));
            Button buttonNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            buttonNegative.setOnClickListener(new NegativeClickListener(this, dialog));
            dialog.setOnDismissListener(new DismissRefreshListener(this));
        }
    }
}
