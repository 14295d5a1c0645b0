/*
 * Looks up the views of one file grid cell once, so that binding code can reach them through the
 * holder's fields, and picks the background of the sub-files area from saved display settings when
 * the holder is built. A "mode" value of 2 or 1 in the "MODE" preferences forces the dark or the
 * light drawable. Any other value falls back to the app theme style.
 */
package app.gallery;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.theming.Theme;

import me.panpf.sketch.SketchImageView;

public class FileViewHolder extends RecyclerView.ViewHolder {

    SketchImageView thumbnail;
    public ImageView videoIcon,audioIcon,cloudIcon,gifIcon;
    FrameLayout overlayLayer;
    LinearLayout folderLayout;
    TextView titleText, countText;
    public View root;
    RelativeLayout subFilesLayout;
    /**
     * The context is used only to read the "MODE" preferences. The background is chosen once here,
     * so a later setting change shows only in holders created after it.
     */
    public FileViewHolder(Context context, View itemView) {
        super(itemView);
        root=itemView;
        thumbnail = itemView.findViewById(R.id.sub_list_item_image_1);
        videoIcon = itemView.findViewById(R.id.videofile);
        audioIcon = itemView.findViewById(R.id.audiofile);
        cloudIcon = itemView.findViewById(R.id.cloud_done);
        gifIcon = itemView.findViewById(R.id.gificon);
        overlayLayer = itemView.findViewById(R.id.layer);
        folderLayout = itemView.findViewById(R.id.folderl);
        titleText = itemView.findViewById(R.id.list_item_title_1);
        countText = itemView.findViewById(R.id.list_item_number_of_images_1);
        subFilesLayout = itemView.findViewById(R.id.subfiles);
        SharedPreferences sharedPreferences=context.getSharedPreferences("MODE",0);
        // Checked in order: mode 2 gives the dark background, mode 1 the light one, and the
        // default 0 or any other value defers to the theme.
        if(sharedPreferences.getInt("mode",0)==2){
            subFilesLayout.setBackgroundResource(R.drawable.filedark);
        }
        else if(sharedPreferences.getInt("mode",0)==1){
            subFilesLayout.setBackgroundResource(R.drawable.filelight);
        }
        else if(Integer.valueOf(Theme.getThemeStyle())==0) {
            subFilesLayout.setBackgroundResource(R.drawable.filedark);
        }
        else{
            subFilesLayout.setBackgroundResource(R.drawable.filelight);
        }

    }
}
