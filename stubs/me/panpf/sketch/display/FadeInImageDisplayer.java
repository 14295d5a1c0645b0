// Stand-in for the Sketch image library's me.panpf.sketch.display.FadeInImageDisplayer: the image
// fades in from transparent.
package me.panpf.sketch.display;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class FadeInImageDisplayer implements ImageDisplayer {
    private static final int DURATION_MS = 400;

    @Override
    public void display(ImageView imageView, Drawable drawable) {
        imageView.setImageDrawable(drawable);
        imageView.setAlpha(0f);
        imageView.animate().alpha(1f).setDuration(DURATION_MS).start();
    }
}
