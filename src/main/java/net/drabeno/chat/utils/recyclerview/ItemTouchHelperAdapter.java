package net.drabeno.chat.utils.recyclerview;

/**
 * Implemented by an adapter whose items can be dragged and dismissed through
 * {@link ItemTouchHelperCallback}.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Called on every step of a drag, when the item at fromPosition passes the one at toPosition.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * Called once when a drag ends, with the item's position before and after the drag.
     */
    void onDrop(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
