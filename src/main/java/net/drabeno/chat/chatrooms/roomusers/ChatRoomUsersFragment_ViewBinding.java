/*
 * Connects ChatRoomUsersFragment's two view fields to the views with matching ids in the inflated
 * layout, and unbind later sets them back to null. Each lookup requires the view to exist with the
 * stated type; the quoted field name labels that lookup.
 */
package net.drabeno.chat.chatrooms.roomusers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.drabeno.chat.R;

public class ChatRoomUsersFragment_ViewBinding implements Unbinder {
  private ChatRoomUsersFragment target;

  public ChatRoomUsersFragment_ViewBinding(ChatRoomUsersFragment target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_ChatRoomUsers, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_chatroom_users, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ChatRoomUsersFragment target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is dropped before the fields are nulled, so the binding no longer holds the fragment
    // afterwards.
    this.target = null;

    target.swipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
