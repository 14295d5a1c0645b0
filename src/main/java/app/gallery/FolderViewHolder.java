/*
 * Holds the views of one folder-list row, each found once, and picks the row background. The mode
 * value in the MODE preferences decides when it is 2 (row_dray_selector) or 1
 * (row_new_light_selector). Any other value falls back to Theme.getThemeStyle(), where 0 gives
 * row_dray_selector and anything else row_new_light_selector. For example, mode 0 with theme style
 * 1 gives row_new_light_selector, and mode 0 with theme style 0 gives row_dray_selector.
 */
package app.gallery;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.theming.Theme;

import me.panpf.sketch.SketchImageView;

public class FolderViewHolder extends RecyclerView.ViewHolder {
    public ImageView deleteIcon;
    public ImageView fileIcon;
    public TextView titleText;
    public View rootView;
    public ImageView lockimage;
    public TextView imageCountText;
    RelativeLayout rl;
    /**
     * Not public like most fields, so code outside app.gallery cannot reach it through this
     * holder.
     */
    SketchImageView thumbnailImage;
    public TextView trashText;
    public TextView dateText;
    public TextView sizeText;

    public FolderViewHolder(View v, Context context) {
        super(v);
        this.rootView = v;
        this.imageCountText = v.findViewById(R.id.list_item_number_of_images_1);
        this.titleText = v.findViewById(R.id.list_item_title_1);
        this.sizeText = v.findViewById(R.id.list_item_size);
        this.dateText = v.findViewById(R.id.textView45);
        this.rl = v.findViewById(R.id.rl);
        this.trashText = v.findViewById(R.id.trash);
        this.lockimage = v.findViewById(R.id.lockimage);
        this.deleteIcon = v.findViewById(R.id.deleteimage);
        this.fileIcon = v.findViewById(R.id.fileimage);
        // The context is only used for this preference read and is not kept.
        SharedPreferences prefs = context.getSharedPreferences("MODE", 0);
        if (prefs.getInt("mode", 0) == 2) {
            this.rl.setBackgroundResource(R.drawable.row_dray_selector);
        } else if (prefs.getInt("mode", 0) == 1) {
            this.rl.setBackgroundResource(R.drawable.row_new_light_selector);
        } else if (Integer.valueOf(Theme.getThemeStyle()).intValue() == 0) {
            this.rl.setBackgroundResource(R.drawable.row_dray_selector);
        } else {
            this.rl.setBackgroundResource(R.drawable.row_new_light_selector);
        }
        this.thumbnailImage = v.findViewById(R.id.list_item_image_1);
    }
}
