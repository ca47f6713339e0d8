/*
 * Fills ChatRoomsListFragment's swipeRefreshLayout and mRecyclerView by id under the given root
 * view, and sets them back to null in unbind.
 */
package net.drabeno.chat.chatrooms.roomslist;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.drabeno.chat.R;

public class ChatRoomsListFragment_ViewBinding implements Unbinder {
  private ChatRoomsListFragment target;

  @UiThread
  public ChatRoomsListFragment_ViewBinding(ChatRoomsListFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source or if the view has another type.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_ChatListFragment, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_chatroom_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatRoomsListFragment target = this.target;
    // Setting target to null on the first call makes any second unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
