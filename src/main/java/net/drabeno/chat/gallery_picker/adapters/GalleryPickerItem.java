/*
 * Describes one selectable picture in a FastAdapter gallery list, identified by a gallery id and a
 * media id. When the adapter binds a row, the media id is turned into a full-size URL and a
 * thumbnail URL. Both are fetched through Glide with a bearer-token header, and the thumbnail
 * shows until the larger image arrives. The selection flag kept by AbstractItem decides whether
 * the check overlay is shown. The nested ViewHolder gets its views from the generated binding
 * class.
 */
package net.drabeno.chat.gallery_picker.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.media_helpers.GlideApp;
import net.drabeno.chat.media_helpers.GlideRequest;
import net.drabeno.chat.media_helpers.MediaUtils;

public class GalleryPickerItem extends AbstractItem<GalleryPickerItem, GalleryPickerItem.ViewHolder> {
    private int galleryId;
    private String mediaId;

    public GalleryPickerItem(int galleryId, String mediaId) {
        this.galleryId = galleryId;
        this.mediaId = mediaId;
    }

    public int getGalleryId() {
        return galleryId;
    }

    public String getMediaId() {
        return mediaId;
    }

    /**
     * bindView method to populate your view
     * second parameter contains a list of payloads
     **/
    @Override
    public void bindView(ViewHolder viewHolder, List payloads) {
        super.bindView(viewHolder, payloads);
        // Use glide to load the image into the view
        final Context context = viewHolder.itemView.getContext();
        String image = MediaUtils.getStaggeredListAdultPhotoUrl(mediaId);
        String thumbUrl = MediaUtils.getThumbnailAdultUrl(mediaId);
        final GlideRequest<Drawable> thumbnail = GlideApp.with(context)
                .load(getGlideUrl(thumbUrl));
        GlideApp.with(context)
                .load(getGlideUrl(image))
                .thumbnail(thumbnail)
                .fitCenter()
                .error(R.drawable.ic_image_error)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewHolder.ivAppIcon);

        // Both branches set the visibility because holders are recycled; without the else branch,
        // a row reused from a selected item would keep showing the overlay.
        if (isSelected()) {
            viewHolder.ivIconSelected.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivIconSelected.setVisibility(View.GONE);
        }
    }

    /**
     * The token is read on each call, so every bind uses the current token. Glide keys its cache
     * for a GlideUrl on the URL, so the headers do not split the disk cache.
     */
    private GlideUrl getGlideUrl(String url) {
        return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("Authorization", "Bearer " + DrabenoApp.getToken())
                .addHeader("Connection", "close")
                .build());
    }

    /**
     * Define the viewHolder
     */
    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    /**
     * define the layout
     */
    @Override
    public int getLayoutRes() {
        return R.layout.item_gallery_image;
    }

    /**
     * return our type id
     */
    @Override
    public int getType() {
        // FastAdapter uses this id to tell item kinds apart when it picks which ViewHolder to
        // create or reuse.
        return R.id.fastadapter_gallery_picker_item_id;
    }

    /**
     * our ViewHolder
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        protected View view;
        @BindView(R.id.ivAppIcon)
        protected ImageView ivAppIcon;
        @BindView(R.id.ivIconSelected)
        protected ImageView ivIconSelected;

        public ViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);
            this.view = view;
        }
    }
}
