package animation;

import android.view.View;

/**
 * Hides and shows the preview's overlay bars.
 */
public class ViewVisibility {

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }
}
