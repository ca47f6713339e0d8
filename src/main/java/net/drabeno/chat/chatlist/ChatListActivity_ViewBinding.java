/*
 * Binds the chat list activity's toolbar and title views into its fields with ButterKnife lookups,
 * and nulls them on unbind; a binding can be unbound only once.
 */
package net.drabeno.chat.chatlist;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.drabeno.chat.R;

public class ChatListActivity_ViewBinding implements Unbinder {
    private ChatListActivity target;

    public ChatListActivity_ViewBinding(ChatListActivity target) {
        // For an activity, the search root is the window's decor view, so this must run after
        // setContentView, as onCreate does before ButterKnife.bind.
        this(target, target.getWindow().getDecorView());
    }

    public ChatListActivity_ViewBinding(ChatListActivity target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_ChatListActivity, "field 'mToolbar'", Toolbar.class);
        target.tv_ChatsToolbarTitle = Utils.findRequiredViewAsType(source, R.id.simpleToolbarTitle, "field 'tv_ChatsToolbarTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        ChatListActivity target = this.target;
        // A second unbind throws here, because target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.tv_ChatsToolbarTitle = null;
    }
}
