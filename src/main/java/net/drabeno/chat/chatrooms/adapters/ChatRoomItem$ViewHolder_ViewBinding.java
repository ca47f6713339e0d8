/*
 * Attaches the view fields of a ChatRoomItem.ViewHolder to an inflated item layout and later
 * detaches them. The constructor looks up each view by resource id and casts it to the field's
 * type. unbind clears every field and refuses a second call. Every layout this holder is created
 * from must contain all nineteen ids with views of the matching types, or construction fails.
 */
package net.drabeno.chat.chatrooms.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.emoji.widget.EmojiAppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import net.drabeno.chat.R;
import net.drabeno.chat.utils.views.CircleProgressBar;

public class ChatRoomItem$ViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder being filled. It becomes null after unbind, which is how a repeated unbind is
     * detected.
     */
    private ChatRoomItem.ViewHolder target;

    public ChatRoomItem$ViewHolder_ViewBinding(ChatRoomItem.ViewHolder target, View source) {
        this.target = target;
        target.pb_LoadMoreLoading = Utils.findRequiredViewAsType(source, R.id.pb_LoadMoreLoading, "field 'pb_LoadMoreLoading'", ProgressBar.class);
        target.message_container = Utils.findRequiredViewAsType(source, R.id.message_container, "field 'message_container'", RelativeLayout.class);
        target.message_block = Utils.findRequiredViewAsType(source, R.id.message_block, "field 'message_block'", RelativeLayout.class);
        target.info_container = Utils.findRequiredViewAsType(source, R.id.info_container, "field 'info_container'", RelativeLayout.class);
        target.lytTxtMessage = Utils.findRequiredViewAsType(source, R.id.lytTxtMessage, "field 'lytTxtMessage'", RelativeLayout.class);
        target.lytImgMessaging = Utils.findRequiredViewAsType(source, R.id.lytImgMessaging, "field 'lytImgMessaging'", RelativeLayout.class);
        target.text = Utils.findRequiredViewAsType(source, R.id.txtMessage, "field 'text'", EmojiAppCompatTextView.class);
        target.txtInfo = Utils.findRequiredViewAsType(source, R.id.txtInfo, "field 'txtInfo'", TextView.class);
        target.date = Utils.findRequiredViewAsType(source, R.id.txtDate, "field 'date'", TextView.class);
        target.imgDate = Utils.findRequiredViewAsType(source, R.id.imgTxtDate, "field 'imgDate'", TextView.class);
        target.txtMessageUserName = Utils.findRequiredViewAsType(source, R.id.txtMessageUserName, "field 'txtMessageUserName'", TextView.class);
        target.imgAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'imgAvatar'", CircleImageView.class);
        target.img = Utils.findRequiredViewAsType(source, R.id.imgMessaging, "field 'img'", ImageView.class);
        target.pb_loadingPicture = Utils.findRequiredViewAsType(source, R.id.pb_loadingPicture, "field 'pb_loadingPicture'", ProgressBar.class);
        target.img_pic_error = Utils.findRequiredViewAsType(source, R.id.img_pic_error, "field 'img_pic_error'", ImageView.class);
        target.circular_progressBar = Utils.findRequiredViewAsType(source, R.id.circular_progressBar, "field 'circular_progressBar'", CircleProgressBar.class);
        target.pb_custom_percent = Utils.findRequiredViewAsType(source, R.id.pb_custom_percent, "field 'pb_custom_percent'", TextView.class);
        target.tv_read_status = Utils.findRequiredViewAsType(source, R.id.tv_read_status, "field 'tv_read_status'", TextView.class);
        target.iv_mute_user = Utils.findRequiredViewAsType(source, R.id.iv_mute_user, "field 'iv_mute_user'", ImageView.class);
    }

    @Override
    public void unbind() {
        // Copies the target and nulls the stored reference before clearing any field. A second
        // unbind therefore reaches the null check and throws instead of silently doing nothing.
        ChatRoomItem.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping each view reference means the holder no longer keeps the inflated views
        // reachable once it is unbound.
        target.pb_LoadMoreLoading = null;
        target.message_container = null;
        target.message_block = null;
        target.info_container = null;
        target.lytTxtMessage = null;
        target.lytImgMessaging = null;
        target.text = null;
        target.txtInfo = null;
        target.date = null;
        target.imgDate = null;
        target.txtMessageUserName = null;
        target.imgAvatar = null;
        target.img = null;
        target.pb_loadingPicture = null;
        target.img_pic_error = null;
        target.circular_progressBar = null;
        target.pb_custom_percent = null;
        target.tv_read_status = null;
        target.iv_mute_user = null;
    }
}
