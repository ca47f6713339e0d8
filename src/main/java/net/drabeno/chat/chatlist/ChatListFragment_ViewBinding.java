/*
 * Binds the chat list fragment's refresh layout, list, empty view and mark-all-read text into its
 * fields with ButterKnife lookups, and nulls them on a single unbind.
 */
package net.drabeno.chat.chatlist;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.drabeno.chat.R;

public class ChatListFragment_ViewBinding implements Unbinder {
    /**
     * Cleared on unbind; a null target means the bindings are gone.
     */
    private ChatListFragment target;

    public ChatListFragment_ViewBinding(ChatListFragment target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException naming the field when the id is missing from
        // the source view or the view has a different type.
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_ChatListFragment, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_chatlist, "field 'mRecyclerView'", RecyclerView.class);
        target.rl_EmptyView = Utils.findRequiredViewAsType(source, R.id.rl_EmptyView, "field 'rl_EmptyView'", RelativeLayout.class);
        target.tv_mark_all_read = Utils.findRequiredViewAsType(source, R.id.tv_mark_all_read, "field 'tv_mark_all_read'", TextView.class);
    }

    @Override
    public void unbind() {
        ChatListFragment target = this.target;
        // A repeated unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling releases the views when the fragment's view is destroyed but the fragment itself
        // is kept.
        target.swipeRefreshLayout = null;
        target.mRecyclerView = null;
        target.rl_EmptyView = null;
        target.tv_mark_all_read = null;
    }
}
