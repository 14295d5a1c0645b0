/*
 * Caches the views of one file card so an adapter can fill them without repeated lookups. It sets
 * the card background from the saved display mode once, when the holder is created.
 */
package app.gallery;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import fv.foldervault.pro.R;

import me.panpf.sketch.SketchImageView;

public class FileItemViewHolder extends RecyclerView.ViewHolder {
    public TextView sizeText, fileNameText, statusText, folderNameText;
    public SketchImageView image;
    public View view;
    public CardView cardView;
    FrameLayout coverFrame;
    FrameLayout videoFrame;
    FrameLayout audioFrame;
    CardView cardLayout;

    public FileItemViewHolder(Context context, View itemView) {
        super(itemView);
        view = itemView;
        sizeText = (TextView) itemView.findViewById(R.id.size);
        fileNameText = (TextView) itemView.findViewById(R.id.filename);
        statusText = (TextView) itemView.findViewById(R.id.status);
        folderNameText = (TextView) itemView.findViewById(R.id.foldername);
        image = (SketchImageView) itemView.findViewById(R.id.list_item_image_1);
        cardView = (CardView) itemView.findViewById(R.id.card_view);
        coverFrame = (FrameLayout) itemView.findViewById(R.id.cover);
        videoFrame = (FrameLayout) itemView.findViewById(R.id.videoframe);
        audioFrame = (FrameLayout) itemView.findViewById(R.id.audioframe);
        // Looks up the same id as cardView, so both fields refer to the same card.
        cardLayout = (CardView) itemView.findViewById(R.id.card_view);
        SharedPreferences modePrefs = context.getSharedPreferences(
                "MODE", context.MODE_PRIVATE);
        // Mode 2 selects the dark background and 1 the light one. Any other value, including the
        // default 0 when nothing is saved, keeps the layout's own background.
        if (modePrefs.getInt("mode", 0) == 2){
            cardLayout.setBackgroundResource(R.drawable.filedark);
        } else if (modePrefs.getInt("mode", 0) == 1){
            cardLayout.setBackgroundResource(R.drawable.filelight);
        }

    }
}
