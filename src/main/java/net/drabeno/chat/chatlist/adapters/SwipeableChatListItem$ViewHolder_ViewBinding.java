/*
 * Connects a row ViewHolder's fields to the views of its inflated layout by id, and later
 * disconnects them. The constructor looks up each id under the given source view with
 * ButterKnife's required lookups, casting where a field has a widget type. A layout that lacks an
 * id, or holds the wrong view type, makes construction fail with the quoted field name in the
 * message. unbind nulls every field set here, drops the holder, and may run only once.
 */
package net.drabeno.chat.chatlist.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import net.drabeno.chat.R;

public class SwipeableChatListItem$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null afterwards marks the bindings as cleared.
   */
  private SwipeableChatListItem.ViewHolder target;

  public SwipeableChatListItem$ViewHolder_ViewBinding(SwipeableChatListItem.ViewHolder target,
      View source) {
    this.target = target;

    // swipeResultContent and itemContent are looked up as plain View, while the other fields are
    // checked against their declared widget class.
    target.swipeResultContent = Utils.findRequiredView(source, R.id.swipe_result_content, "field 'swipeResultContent'");
    target.swipedText = Utils.findRequiredViewAsType(source, R.id.swiped_text, "field 'swipedText'", TextView.class);
    target.swipedAction = Utils.findRequiredViewAsType(source, R.id.swiped_action, "field 'swipedAction'", TextView.class);
    target.itemContent = Utils.findRequiredView(source, R.id.item_content, "field 'itemContent'");
    target.imgUser = Utils.findRequiredViewAsType(source, R.id.imgProfile, "field 'imgUser'", CircleImageView.class);
    target.txtProfile = Utils.findRequiredViewAsType(source, R.id.txtProfile, "field 'txtProfile'", TextView.class);
    target.imgOnline = Utils.findRequiredViewAsType(source, R.id.iconOnLine, "field 'imgOnline'", ImageView.class);
    target.imgFavorite = Utils.findRequiredViewAsType(source, R.id.iconFavorite, "field 'imgFavorite'", ImageView.class);
    target.imgReplied = Utils.findRequiredViewAsType(source, R.id.iconReplied, "field 'imgReplied'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.txtMessageUserName, "field 'userName'", TextView.class);
    target.lastMessageDate = Utils.findRequiredViewAsType(source, R.id.txtMessageDate, "field 'lastMessageDate'", TextView.class);
    target.lastMessage = Utils.findRequiredViewAsType(source, R.id.txtMessage, "field 'lastMessage'", TextView.class);
    target.messagesCount = Utils.findRequiredViewAsType(source, R.id.tvMessagesCount, "field 'messagesCount'", TextView.class);
  }

  @Override
  public void unbind() {
    SwipeableChatListItem.ViewHolder target = this.target;
    // A second call to unbind reaches this check and throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releasing the view references means the holder no longer keeps these views alive.
    target.swipeResultContent = null;
    target.swipedText = null;
    target.swipedAction = null;
    target.itemContent = null;
    target.imgUser = null;
    target.txtProfile = null;
    target.imgOnline = null;
    target.imgFavorite = null;
    target.imgReplied = null;
    target.userName = null;
    target.lastMessageDate = null;
    target.lastMessage = null;
    target.messagesCount = null;
  }
}
