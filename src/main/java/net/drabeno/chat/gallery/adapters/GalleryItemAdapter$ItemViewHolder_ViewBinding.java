/*
 * Connects the five view fields of GalleryItemAdapter.ItemViewHolder to the views of an inflated
 * item_gallery row and clears them again; ButterKnife.bind in the holder's constructor creates
 * this binding.
 */
package net.drabeno.chat.gallery.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.drabeno.chat.R;

public class GalleryItemAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private GalleryItemAdapter.ItemViewHolder target;

  public GalleryItemAdapter$ItemViewHolder_ViewBinding(GalleryItemAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row or the view has another type, so the
    // layout and the field types must agree.
    target.rl_gallery_item = Utils.findRequiredViewAsType(source, R.id.rl_gallery_item, "field 'rl_gallery_item'", RelativeLayout.class);
    target.iv_user_image = Utils.findRequiredViewAsType(source, R.id.iv_user_image, "field 'iv_user_image'", ImageView.class);
    target.iv_photo_delete = Utils.findRequiredViewAsType(source, R.id.iv_photo_delete, "field 'iv_photo_delete'", ImageView.class);
    target.iv_adult_picture = Utils.findRequiredViewAsType(source, R.id.iv_adult_picture, "field 'iv_adult_picture'", ImageView.class);
    target.pb_loading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'pb_loading'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    GalleryItemAdapter.ItemViewHolder target = this.target;
    // The nulled target marks the binding as spent, so a second unbind throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rl_gallery_item = null;
    target.iv_user_image = null;
    target.iv_photo_delete = null;
    target.iv_adult_picture = null;
    target.pb_loading = null;
  }
}
