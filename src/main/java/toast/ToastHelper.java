package toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short toast with the given text. The three names are the ones the screens call; all
 * three show the same toast.
 */
public class ToastHelper {

    public void show(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message, Context context) {
        show(message, context);
    }

    public void showToast(String message, Context context) {
        show(message, context);
    }
}
