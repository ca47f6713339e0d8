/*
 * Binds ChatRoomActivity's four view fields by id, through findRequiredViewAsType, which throws
 * when an id is missing or the view has another type. unbind nulls the same fields and may run
 * only once: the first call clears target, so a second call throws IllegalStateException.
 */
package net.drabeno.chat.chatrooms.chat;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.drabeno.chat.R;

public class ChatRoomActivity_ViewBinding implements Unbinder {
    private ChatRoomActivity target;

    public ChatRoomActivity_ViewBinding(ChatRoomActivity target) {
        // The decor view is the root of the whole window, so views anywhere in the layout set by
        // setContentView are found.
        this(target, target.getWindow().getDecorView());
    }

    public ChatRoomActivity_ViewBinding(ChatRoomActivity target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_ChatActivity, "field 'mToolbar'", Toolbar.class);
        target.tv_ChatToolbarTitle = Utils.findRequiredViewAsType(source, R.id.simpleToolbarTitle, "field 'tv_ChatToolbarTitle'", TextView.class);
        target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
        target.rly_toolbar_title = Utils.findRequiredViewAsType(source, R.id.rly_toolbar_title, "field 'rly_toolbar_title'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        ChatRoomActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mToolbar = null;
        target.tv_ChatToolbarTitle = null;
        target.tv_status = null;
        target.rly_toolbar_title = null;
    }
}
