/*
 * Text view that draws its text in an icon font loaded from the app's assets, so the characters
 * set on it show as icon glyphs.
 */
package fv.foldervault.pro.app.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Helper class, that uses material design icons. 
 *
 */
public class MaterialDesignIconsTextView extends AppCompatTextView {

    /**
     * Shared by every instance, so the font file is read from assets only by the first instance
     * built outside edit mode.
     */
    private static Typeface iconTypeface;
    
    public MaterialDesignIconsTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialDesignIconsTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(isInEditMode()) {
            return;
        }
        loadTypeface();
    }
    
    private void loadTypeface() {
        if(iconTypeface == null) {
            iconTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/MaterialDesignIcons.ttf");
        }
        setTypeface(iconTypeface);
    }

}
