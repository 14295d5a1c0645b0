/*
 * Animates ViewPager pages by their position relative to the current page, where 0 is the current
 * page and ±1 are its neighbours. A page moving out to the left keeps its normal look. A page on
 * the right stays in place, fading and shrinking down to minScale.
 */
package app.vault.util;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoomPageTransformer implements ViewPager.PageTransformer {

    private static float minScale = 0.75f;

    @SuppressLint("NewApi")

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1) {
            view.setAlpha(0);
        } else if (position <= 0) {
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        } else if (position <= 1) {
            view.setAlpha(1 - position);
            view.setTranslationX(pageWidth * -position);
            // For position 0.5: alpha is 0.5, the translation of -0.5 × width cancels the pager's
            // slide, and the scale is 0.75 + 0.25 × 0.5 = 0.875.
            float scaleFactor = minScale + (1 - minScale) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else {
            view.setAlpha(0);
        }
    }
}
