/*
 * Binds ChatRoomUsersActivity's toolbar and toolbar title to views looked up by id, and unbind
 * sets them back to null. The one-argument constructor searches the window's decor view.
 */
package net.drabeno.chat.chatrooms.roomusers;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.drabeno.chat.R;

public class ChatRoomUsersActivity_ViewBinding implements Unbinder {
  private ChatRoomUsersActivity target;

  public ChatRoomUsersActivity_ViewBinding(ChatRoomUsersActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChatRoomUsersActivity_ViewBinding(ChatRoomUsersActivity target, View source) {
    this.target = target;

    // Lookup throws if a view is missing or has another type, naming the field in the message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_ChatListActivity, "field 'mToolbar'", Toolbar.class);
    target.tv_ChatsToolbarTitle = Utils.findRequiredViewAsType(source, R.id.simpleToolbarTitle, "field 'tv_ChatsToolbarTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatRoomUsersActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.tv_ChatsToolbarTitle = null;
  }
}
