/*
 * Fills ChatRoomsListActivity's toolbar and title fields by looking up their view ids under a
 * source view, and clears them again in unbind. The one-argument constructor uses the activity
 * window's decor view as that source.
 */
package net.drabeno.chat.chatrooms.roomslist;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.drabeno.chat.R;

public class ChatRoomsListActivity_ViewBinding implements Unbinder {
  private ChatRoomsListActivity target;

  @UiThread
  public ChatRoomsListActivity_ViewBinding(ChatRoomsListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatRoomsListActivity_ViewBinding(ChatRoomsListActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view is not the requested type,
    // and names the field in the message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_ChatListActivity, "field 'mToolbar'", Toolbar.class);
    target.tv_ChatsToolbarTitle = Utils.findRequiredViewAsType(source, R.id.simpleToolbarTitle, "field 'tv_ChatsToolbarTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatRoomsListActivity target = this.target;
    // A second unbind throws because target is set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.tv_ChatsToolbarTitle = null;
  }
}
