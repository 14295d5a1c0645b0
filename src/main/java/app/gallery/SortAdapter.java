/*
 * Shows a list of folder names that the user reorders by dragging a row's handle, and saves the
 * order in two places: a "sortorder" column in the table given by
 * VaultFileHelper.getFakePingTable(), and a JSON array in shared preferences. The constructor
 * writes each folder's starting index. onItemMove swaps two entries, then rewrites the JSON array
 * and every index. Binding also republishes the list as JSON and to the application object. A
 * separate touch helper drives the moves and calls back into onItemMove and onItemDismiss.
 */
package app.gallery;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import androidx.core.view.MotionEventCompat;
import listeners.ClickHandler;
import app.touch.ItemTouchAdapter;
import app.touch.ItemTouchViewHolder;
import app.vaultio.VaultFileHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class SortAdapter
        extends RecyclerView.Adapter<SortAdapter.SortViewHolder>
        implements ItemTouchAdapter {

    private final ClickHandler dragListener;
    private List<String> items;
    Context context;

    public SortAdapter(Context context, ClickHandler vh, ArrayList<String> libraryFolderArray) {

        // The caller's list is kept by reference, not copied, so moves and removals here change
        // that same ArrayList.
        items = libraryFolderArray;
        this.dragListener = vh;
        this.context=context;

        // Each name's row gets its current index, so the first folder gets 0. The database is
        // opened and closed once per item, and names with no matching row are left unchanged.
        for(int i=0;i<items.size();i++){
            SQLiteDatabase db = VaultFileHelper.openDatabase();

            ContentValues cv = new ContentValues();
            cv.put("sortorder", i);

            db.update(VaultFileHelper.getFakePingTable(), cv, VaultFileHelper.columnFolderName + " = ?",new String[]{items.get(i)});
            cv.clear();

            db.close();
        }
    }

    @Override
    public void onItemDismiss(int position) {
       // Removing a row updates only the list and the adapter. The stored order is not rewritten
       // here.
       items.remove(position);
       notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps exactly the two positions given: moving from 0 to 2 in [A, B, C] gives [C, B, A].
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        // commit() writes the preference synchronously before the database rows are renumbered
        // with the new indices.
        context.getSharedPreferences(context.getResources().getString(R.string.sharedpreference), Context.MODE_PRIVATE).edit()
                .putString("jsonArray", new JSONArray(items).toString()).commit();
        for(int i=0;i<items.size();i++){
            SQLiteDatabase db = VaultFileHelper.openDatabase();

            ContentValues cv = new ContentValues();
            cv.put("sortorder", i);

            db.update(VaultFileHelper.getFakePingTable(), cv, VaultFileHelper.columnFolderName + " = ?",new String[]{items.get(i)});
            cv.clear();

            db.close();
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sort_item, parent, false);
        return new SortViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SortViewHolder holder, int i) {

        holder.titleView.setText(items.get(i));

        // Every bind rewrites the whole list as JSON under "jsonArray" and hands it to the
        // application object, so both copies follow the latest order even without a move.
        JSONArray jsonArray = new JSONArray(items);

        context.getSharedPreferences(context.getResources().getString(R.string.sharedpreference), Context.MODE_PRIVATE).edit()
                .putString("jsonArray", jsonArray.toString()).commit();

        ConfigureApp app = (ConfigureApp) context.getApplicationContext();
        app.setItems(items);

        holder.thumbView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Pressing the handle asks the drag listener to start dragging this holder.
                // Returning false lets the touch pass on to other handlers.
                if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(holder);
                }
                return false;
            }
        });
    }


    /**
     * Holds one row's title and drag handle. The handle icon is styled by DeviceVersion when the
     * holder is created.
     */
    public static class SortViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {

        public final TextView titleView;
        public final ImageView thumbView;

        public SortViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.text);
            thumbView = (ImageView) view.findViewById(R.id.image);
            DeviceVersion.styleIcon(thumbView);
        }

        @Override
        public void onItemClear() {
            //used when we release the item
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        /**
         * A grabbed row turns light grey until onItemClear makes it transparent again.
         */
        @Override
        public void onItemSelected() {
            //used when we grab the item. used to change background color
            itemView.setBackgroundColor(Color.LTGRAY);
        }
    }

}
