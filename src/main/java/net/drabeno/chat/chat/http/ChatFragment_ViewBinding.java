/*
 * Wires the chat fragment's layout views into its fields using ButterKnife's lookup helpers, and
 * nulls them again on unbind. Each lookup searches the given source view, so the constructor can
 * only run once that view has been inflated. Each binding can be unbound exactly once.
 */
package net.drabeno.chat.chat.http;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.drabeno.chat.R;

/**
 * Binds the fragment's views to its fields.
 */

public class ChatFragment_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null afterwards marks the bindings as cleared.
     */
    private ChatFragment target;

    public ChatFragment_ViewBinding(ChatFragment target, View source) {
        this.target = target;
        // findRequiredViewAsType throws IllegalStateException when the id is missing or the view
        // has another type, and the quoted text names the field in that message.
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
        ChatFragment target = this.target;
        // A second unbind call lands here, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the views be garbage-collected when the fragment's view is
        // destroyed but the fragment object lives on.
        target.chatview_parent = null;
        target.mRecyclerView = null;
        target.txtMessageToSend = null;
        target.btnSend = null;
        target.btnTakePicture = null;
        target.btnGetPicture = null;
        target.btnShareLocation = null;
    }
}
