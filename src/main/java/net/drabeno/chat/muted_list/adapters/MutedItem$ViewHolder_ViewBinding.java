/*
 * Connects the row views of a MutedItem.ViewHolder to its fields by id and later releases them.
 * The constructor fills all nine fields from the row's view. unbind sets them back to null and can
 * run once per binding.
 */
package net.drabeno.chat.muted_list.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.drabeno.chat.R;

public class MutedItem$ViewHolder_ViewBinding implements Unbinder {
  private MutedItem.ViewHolder target;

  public MutedItem$ViewHolder_ViewBinding(MutedItem.ViewHolder target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of the wrong class fails here, and the
    // quoted text names the field in that error.
    target.item_content = Utils.findRequiredViewAsType(source, R.id.item_content, "field 'item_content'", RelativeLayout.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.tv_muted_username, "field 'userName'", TextView.class);
    target.tv_muted_date = Utils.findRequiredViewAsType(source, R.id.tv_muted_date, "field 'tv_muted_date'", TextView.class);
    target.tv_muted_until = Utils.findRequiredViewAsType(source, R.id.tv_muted_until, "field 'tv_muted_until'", TextView.class);
    target.tv_muted_by = Utils.findRequiredViewAsType(source, R.id.tv_muted_by, "field 'tv_muted_by'", TextView.class);
    target.tv_mute_type = Utils.findRequiredViewAsType(source, R.id.tv_mute_type, "field 'tv_mute_type'", TextView.class);
    target.tv_mute_room = Utils.findRequiredViewAsType(source, R.id.tv_mute_room, "field 'tv_mute_room'", TextView.class);
    target.tv_mute_reason = Utils.findRequiredViewAsType(source, R.id.tv_mute_reason, "field 'tv_mute_reason'", TextView.class);
    target.btn_unmute = Utils.findRequiredViewAsType(source, R.id.btn_unmute, "field 'btn_unmute'", Button.class);
  }

  @Override
  public void unbind() {
    MutedItem.ViewHolder target = this.target;
    // A second unbind throws, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the holder drop its views.
    target.item_content = null;
    target.userName = null;
    target.tv_muted_date = null;
    target.tv_muted_until = null;
    target.tv_muted_by = null;
    target.tv_mute_type = null;
    target.tv_mute_room = null;
    target.tv_mute_reason = null;
    target.btn_unmute = null;
  }
}
