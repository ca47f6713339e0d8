package net.drabeno.chat.utils.recyclerview;

/**
 * Implemented by a view holder that shows when it is being dragged.
 */
public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
