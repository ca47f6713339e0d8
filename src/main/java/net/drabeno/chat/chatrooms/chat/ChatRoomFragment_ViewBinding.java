/*
 * Binds ChatRoomFragment's seven view fields by id from a root view the caller passes in. Each
 * lookup goes through findRequiredViewAsType, which throws when an id is missing or the view has
 * another type. unbind nulls the same fields and throws IllegalStateException on a second call,
 * because the first call clears target.
 */
package net.drabeno.chat.chatrooms.chat;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.drabeno.chat.R;

public class ChatRoomFragment_ViewBinding implements Unbinder {
    private ChatRoomFragment target;

    /**
     * Unlike the activity binding, there is no one-argument constructor, so source must be the
     * fragment's inflated root or the lookups fail.
     */
    public ChatRoomFragment_ViewBinding(ChatRoomFragment target, View source) {
        this.target = target;

        target.chatview_parent = Utils.findRequiredViewAsType(source, R.id.chatview_parent, "field 'chatview_parent'", RelativeLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_chat, "field 'mRecyclerView'", RecyclerView.class);
        target.txtMessageToSend = Utils.findRequiredViewAsType(source, R.id.txtMessageToSend, "field 'txtMessageToSend'", EditText.class);
        target.btnSend = Utils.findRequiredViewAsType(source, R.id.btnSendMessage, "field 'btnSend'", ImageButton.class);
        target.btnTakePicture = Utils.findRequiredViewAsType(source, R.id.btnTakePicture, "field 'btnTakePicture'", ImageButton.class);
        target.btnGetPicture = Utils.findRequiredViewAsType(source, R.id.btnGetPicture, "field 'btnGetPicture'", ImageButton.class);
        target.btnShareLocation = Utils.findRequiredViewAsType(source, R.id.btnShareLocation, "field 'btnShareLocation'", ImageButton.class);
    }

    @Override
    public void unbind() {
        ChatRoomFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before nulling the fields makes any later unbind throw instead of
        // running the clearing a second time.
        this.target = null;

        target.chatview_parent = null;
        target.mRecyclerView = null;
        target.txtMessageToSend = null;
        target.btnSend = null;
        target.btnTakePicture = null;
        target.btnGetPicture = null;
        target.btnShareLocation = null;
    }
}
