package app.touch;

/**
 * An adapter whose rows can be dragged to a new place or swiped away.
 */
public interface ItemTouchAdapter {

    /**
     * A dragged row passed over another; returns true when the row was moved.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
