package listeners;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when the user presses a list row's drag handle, so the screen can hand the row to its
 * ItemTouchHelper.
 */
public interface ClickHandler {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
