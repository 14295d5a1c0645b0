package app.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.R;

/**
 * The grid of files that Find_Lost_Files found: each found path with its name and a thumbnail,
 * or the icon of its type. An encrypted picture shows the thumbnail the search saved for it in
 * the files directory.
 */
public class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.ResultHolder> {

    private final Context context;
    private final ArrayList<String> paths;
    private final ArrayList<String> types;

    public ResultsAdapter(Context context, ArrayList<String> paths, ArrayList<String> types) {
        this.context = context;
        this.paths = paths;
        this.types = types;
    }

    public static class ResultHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView name;

        public ResultHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.views_result_thumb);
            name = itemView.findViewById(R.id.views_result_name);
        }
    }

    @Override
    public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.views_result_item, parent, false);
        return new ResultHolder(view);
    }

    @Override
    public void onBindViewHolder(ResultHolder holder, int position) {
        File file = new File(paths.get(position));
        String type = types.get(position) == null ? "" : types.get(position);
        holder.name.setText(file.getName());
        if (type.startsWith("ima")) {
            String base = file.getName().lastIndexOf(".") > 0 ? file.getName().substring(0, file.getName().lastIndexOf(".")) : file.getName();
            File thumb = file;
            if (base.endsWith(VaultFileHelper.encMarker)) {
                thumb = new File(context.getFilesDir() + "/" + VaultFileHelper.encDirPrefix + file.getName());
            }
            if (thumb.exists()) {
                Glide.with(context).load(thumb.getPath()).placeholder(R.drawable.default_image).into(holder.thumbnail);
            } else {
                holder.thumbnail.setImageResource(R.drawable.default_image);
            }
        } else if (type.startsWith("vid")) {
            Glide.with(context).load(file.getPath()).placeholder(R.drawable.default_image).into(holder.thumbnail);
        } else if (type.startsWith("audio")) {
            holder.thumbnail.setImageResource(R.drawable.tt_audio);
        } else if (type.startsWith("application/pdf")) {
            holder.thumbnail.setImageResource(R.drawable.tt_pdf);
        } else if (type.startsWith("application/msword")) {
            holder.thumbnail.setImageResource(R.drawable.tt_word);
        } else if (type.startsWith("application/vnd.ms-excel")) {
            holder.thumbnail.setImageResource(R.drawable.excel);
        } else if (type.startsWith("application/vnd.ms-powerpoint")) {
            holder.thumbnail.setImageResource(R.drawable.tt_powerpoint);
        } else if (type.startsWith("text/")) {
            holder.thumbnail.setImageResource(R.drawable.txt_icon);
        } else if (type.startsWith(VaultFileHelper.mimeApk)) {
            holder.thumbnail.setImageResource(R.drawable.apkdefault_icon);
        } else {
            holder.thumbnail.setImageResource(R.drawable.notfound);
        }
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }
}
