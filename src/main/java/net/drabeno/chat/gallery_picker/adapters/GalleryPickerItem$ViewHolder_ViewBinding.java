/*
 * Fills the two ImageView fields of a GalleryPickerItem.ViewHolder by looking up their ids in the
 * row's root view, and clears them again on unbind. The constructor does the lookups. unbind may
 * run only once, because it nulls target and a second call throws.
 */
package net.drabeno.chat.gallery_picker.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.drabeno.chat.R;

public class GalleryPickerItem$ViewHolder_ViewBinding implements Unbinder {
  private GalleryPickerItem.ViewHolder target;

  public GalleryPickerItem$ViewHolder_ViewBinding(GalleryPickerItem.ViewHolder target, View source) {
    this.target = target;

    target.ivAppIcon = Utils.findRequiredViewAsType(source, R.id.ivAppIcon, "field 'ivAppIcon'", ImageView.class);
    target.ivIconSelected = Utils.findRequiredViewAsType(source, R.id.ivIconSelected, "field 'ivIconSelected'", ImageView.class);
  }

  @Override
  public void unbind() {
    GalleryPickerItem.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAppIcon = null;
    target.ivIconSelected = null;
  }
}
