package fv.foldervault.pro.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView of the folder screen (SubGallery_new). Its callers fit the grid to the width
 * themselves: they divide the screen width by the column width and set a GridLayoutManager with
 * that many columns, or with one column for the list view, so the view itself keeps their count.
 */
public class AutofitRecyclerView extends RecyclerView {

    public AutofitRecyclerView(Context context) {
        super(context);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
