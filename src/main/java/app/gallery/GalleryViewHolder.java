package app.gallery;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fv.foldervault.pro.R;

// Row of the file list (subgallery_item_list) shown by GalleryAdapter and SubGalleryAdapter2.
public class GalleryViewHolder extends RecyclerView.ViewHolder {

    ImageView thumbnail;
    public ImageView videoIcon, audioIndicator, cloudIcon, gifIcon;
    View selectionOverlay;
    TextView titleText, dateText, sizeText;
    public View itemContainer;

    public GalleryViewHolder(Context context, View itemView) {
        super(itemView);
        itemContainer = itemView.findViewById(R.id.itemframe);
        thumbnail = itemView.findViewById(R.id.thumbnail);
        videoIcon = itemView.findViewById(R.id.videofile);
        audioIndicator = itemView.findViewById(R.id.audiofile);
        cloudIcon = itemView.findViewById(R.id.cloud_done);
        gifIcon = itemView.findViewById(R.id.gificon);
        selectionOverlay = itemView.findViewById(R.id.checkicon);
        titleText = itemView.findViewById(R.id.title);
        dateText = itemView.findViewById(R.id.date);
        sizeText = itemView.findViewById(R.id.info);
    }
}
