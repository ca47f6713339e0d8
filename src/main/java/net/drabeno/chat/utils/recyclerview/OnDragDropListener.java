/*
 * Callbacks a reorderable media list reports to its owner: drag start, item click, a move between
 * two positions, and removal, each with the affected item.
 */
package net.drabeno.chat.utils.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

import net.drabeno.chat.models.UserMedia;

public interface OnDragDropListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);

    void onItemClicked(int position, UserMedia media);

    void onItemMove(int fromPosition, int toPosition, UserMedia media);

    void onItemRemoved(int position, UserMedia media);
}
