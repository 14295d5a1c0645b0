package app.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import fv.foldervault.pro.R;

/**
 * The grid of the add-files sheet of a vault folder (SubGallery_new): one icon with its label per
 * FolderItem; a tap hands the item to the listener.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ItemHolder> {

    public interface OnFolderClickListener {
        void onFolderClick(FolderItem folder);
    }

    private final Context context;
    private final List<FolderItem> items;
    private final OnFolderClickListener listener;

    public FolderAdapter(Context context, List<FolderItem> items, OnFolderClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;

        public ItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.views_sheet_icon);
            label = itemView.findViewById(R.id.views_sheet_label);
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.views_sheet_item, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final FolderItem item = items.get(position);
        holder.icon.setImageResource(item.getIconRes());
        holder.label.setText(item.getLabel());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFolderClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
