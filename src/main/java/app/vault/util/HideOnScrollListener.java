/*
 * Tells a subclass when to hide or show controls as a RecyclerView scrolls. It sums vertical
 * movement in the direction that would change the current state, then fires onHide or onShow once
 * the sum passes 20 pixels. It also fires onShow whenever the first item is visible.
 */
package app.vault.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class HideOnScrollListener extends RecyclerView.OnScrollListener {
    private int scrollDistance = 0;
    private boolean controlsVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The cast requires the list to use a LinearLayoutManager or a subclass of it.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int topRowVerticalPosition = layoutManager.findFirstVisibleItemPosition();
        if (topRowVerticalPosition == 0){
            if (!controlsVisible) {
                onShow();
                controlsVisible = true;
            }
        } else if (scrollDistance > 20 && controlsVisible) {
            onHide();
            controlsVisible = false;
            scrollDistance = 0;
        } else if (scrollDistance < -20 && !controlsVisible) {
            onShow();
            controlsVisible = true;
            scrollDistance = 0;
        }
        // dy is added after the checks, so the state switches on the callback after the one that
        // pushes the sum past 20. For example, with dy of 15 and then 10 the sum reaches 25, and
        // onHide fires on the next scroll event.
        if ((controlsVisible && dy>0) || (!controlsVisible && dy<0)) {
            scrollDistance += dy;
        }
    }

    public abstract void onHide();
    public abstract void onShow();

}
