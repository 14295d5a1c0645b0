package messages;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows a message dialog with a title and one OK button; closing it runs onClose.
 */
public class AlertHelper {

    public void showAlert(Context context, String title, String message, final Runnable onClose) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onClose.run();
            }
        });
        builder.show();
    }
}
