/*
 * Holds the views of one recycle-bin card: the thumbnail, the audio and video badges, and the
 * selection cover that the adapter toggles. It sets the card background from the saved display
 * mode when the holder is created.
 */
package app.gallery;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import fv.foldervault.pro.R;

import me.panpf.sketch.SketchImageView;

public class RecycleBinViewHolder extends RecyclerView.ViewHolder {
    public SketchImageView image;
    public ImageView audioCover;
    public CardView cardView;
    FrameLayout cover;
    public ImageView videoCover;
    RelativeLayout cardLayout;
    public View view;
    public RecycleBinViewHolder(Context context, View itemView) {
        super(itemView);
        view = itemView;
        image = (SketchImageView) itemView.findViewById(R.id.list_item_image_1);
        audioCover = (ImageView) itemView.findViewById(R.id.audiocover);
        cardView = (CardView) itemView.findViewById(R.id.card_view);
        cover = (FrameLayout) itemView.findViewById(R.id.cover);
        videoCover = (ImageView) itemView.findViewById(R.id.videocover);
        cardLayout = (RelativeLayout) itemView.findViewById(R.id.rcard);
        SharedPreferences modePrefs = context.getSharedPreferences(
                "MODE", context.MODE_PRIVATE);
        // Mode 2 gives the dark background and 1 the light one; an unset or other value keeps the
        // layout's own background.
        if (modePrefs.getInt("mode", 0) == 2){
            cardLayout.setBackgroundResource(R.drawable.filedark);
        } else if (modePrefs.getInt("mode", 0) == 1){
            cardLayout.setBackgroundResource(R.drawable.filelight);
        }
    }
}
