// Stand-in for the Sketch image library's me.panpf.sketch.display.ImageDisplayer: puts a decoded
// image into its view.
package me.panpf.sketch.display;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageDisplayer {
    void display(ImageView imageView, Drawable drawable);
}
