/*
 * Backs the reorderable photo gallery grid: it holds UserMedia items in list order, binds each
 * into an item_gallery row and routes touch events to an OnDragDropListener. A long press vibrates
 * and asks the listener to start a drag; onItemMove swaps two positions and animates the move, and
 * onDrop reports the item that ended at the target position. Taps and the delete icon only report
 * to the listener. The list changes only through setItems, removeItem, moveItemsTo and onItemMove,
 * so the owner must call removeItem after it handles a removal.
 */
package net.drabeno.chat.gallery.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.drabeno.chat.R;
import net.drabeno.chat.gallery.GalleryContract;
import net.drabeno.chat.media_helpers.MediaUtils;
import net.drabeno.chat.media_helpers.ProfileImageLoader;
import net.drabeno.chat.models.UserMedia;
import net.drabeno.chat.utils.recyclerview.ItemTouchHelperAdapter;
import net.drabeno.chat.utils.recyclerview.ItemTouchHelperViewHolder;
import net.drabeno.chat.utils.recyclerview.OnDragDropListener;

import timber.log.Timber;

public class GalleryItemAdapter extends RecyclerView.Adapter<GalleryItemAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * The list object is never replaced, only refilled, so getItems hands out this live instance;
     * changing it directly sends no change notifications.
     */
    private final List<UserMedia> mItems = new ArrayList<>();
    /**
     * Receives drag starts, clicks, removals and drops; binding and the callbacks call it
     * unconditionally.
     */
    private final OnDragDropListener mDragStartListener;

    public List<UserMedia> getItems() {
        return mItems;
    }

    /**
     * Copies the given list into mItems without notifying, so the caller must notify the adapter
     * before the grid shows the new items.
     */
    public void setItems(List<UserMedia> mediaList) {
        mItems.clear();
        mItems.addAll(mediaList);
    }

    public GalleryItemAdapter(Context context, OnDragDropListener dragStartListener) {
        mDragStartListener = dragStartListener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // A null entry is skipped, so its row keeps whatever an earlier bind set on it.
        UserMedia userMedia = mItems.get(position);
        if (userMedia != null) {
            // Listeners are replaced on every bind, so each lambda captures the current holder and
            // item.
            holder.rl_gallery_item.setOnLongClickListener(v -> {
                holder.longPressFeedback(v.getContext());
                mDragStartListener.onStartDrag(holder);
                return false;
            });
            // items can be moved without rebinding, so read the current position
            holder.rl_gallery_item.setOnClickListener(v -> mDragStartListener.onItemClicked(holder.getAdapterPosition(), userMedia));

            // rating 5 marks adult content
            if (userMedia.getRating() == GalleryContract.ADULT_RATING) {
                holder.loadUserPicture(userMedia.getDisplayId(), true);
                holder.iv_adult_picture.setVisibility(View.VISIBLE);
            } else {
                holder.loadUserPicture(userMedia.getDisplayId(), false);
                holder.iv_adult_picture.setVisibility(View.GONE);
            }

            // items can be moved without rebinding, so read the current position
            holder.iv_photo_delete.setOnClickListener(v -> onItemDismiss(holder.getAdapterPosition()));
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // Rejects NO_POSITION, which the holder reports while its position is pending, and
        // out-of-range values: with 3 items a position of 3 is ignored. Only the listener is told;
        // the item stays in the list until removeItem runs.
        if (position != RecyclerView.NO_POSITION && !mItems.isEmpty() && position < mItems.size()) {
            mDragStartListener.onItemRemoved(position, mItems.get(position));
            Timber.e("onItemDismiss: %s", position);
        }
    }

    /**
     * Swaps the two entries and animates the move, then returns true to accept it;
     * Collections.swap throws IndexOutOfBoundsException for an index outside the list.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        Timber.e("onItemMove: %s - %s", fromPosition, toPosition);
        return true;
    }

    /**
     * Reports the finished move along with the item the swaps have already placed at toPosition;
     * only toPosition is range-checked.
     */
    @Override
    public void onDrop(int fromPosition, int toPosition) {
        if (toPosition != RecyclerView.NO_POSITION && !mItems.isEmpty() && toPosition < mItems.size()) {
            mDragStartListener.onItemMove(fromPosition, toPosition, mItems.get(toPosition));
            Timber.e("onDrop: %s - %s", fromPosition, toPosition);
        }
    }

    /**
     * Uses the same guards as onItemDismiss, then rebinds every row with notifyDataSetChanged so
     * the remaining holders pick up their new positions.
     */
    public void removeItem(int position) {
        if (position != RecyclerView.NO_POSITION && !mItems.isEmpty() && position < mItems.size()) {
            mItems.remove(position);
            notifyDataSetChanged();
            Timber.e("removeItem: %s", position);
        }
    }

    /**
     * Same swap and animation as onItemMove, without logging, for moves started outside a drag.
     */
    public void moveItemsTo(int fromPosition, int toPosition) {
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        @BindView(R.id.rl_gallery_item) protected RelativeLayout rl_gallery_item;
        @BindView(R.id.iv_user_image) protected ImageView iv_user_image;
        @BindView(R.id.iv_photo_delete) protected ImageView iv_photo_delete;
        @BindView(R.id.iv_adult_picture) protected ImageView iv_adult_picture;
        @BindView(R.id.pb_loading) protected ProgressBar pb_loading;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Picks the adult or the regular URL pair for the id and hands both to a new
         * ProfileImageLoader together with the image view and the progress bar.
         */
        private void loadUserPicture(String displayId, boolean isAdultPicture) {
            String engineUrl;
            String thumbnailUrl;

            if (isAdultPicture) {
                engineUrl = MediaUtils.getStaggeredListAdultPhotoUrl(displayId);
                thumbnailUrl = MediaUtils.getThumbnailAdultUrl(displayId);
            } else {
                engineUrl = MediaUtils.getStaggeredListPhotoUrl(displayId);
                thumbnailUrl = MediaUtils.getThumbnailUrl(displayId);
            }

            ProfileImageLoader imageLoader = new ProfileImageLoader(iv_user_image, pb_loading);
            imageLoader.load(engineUrl, thumbnailUrl);
        }

        /**
         * Gives a 50 ms buzz; the vibrator service can be absent, hence the null check.
         */
        private void longPressFeedback(Context context) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(50);
            }
        }

        /**
         * Light grey marks the row while it is selected; onItemClear resets it to 0, a transparent
         * color.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }
}
