/*
 * Fills the view fields of a ChatItem.ViewHolder from its row layout and later clears them. The
 * constructor resolves each resource id under the given root view and assigns the typed result to
 * the matching holder field. unbind nulls the same nineteen fields and the stored target, so a
 * binding can be cleared only once.
 */
package net.drabeno.chat.chat.adapters;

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

public class ChatItem$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being bound; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private ChatItem.ViewHolder target;

  /**
   * Each lookup finds the id under source and casts it to the field's type. A missing view or a
   * wrong type throws with the quoted field name in the message, so both the send and the receive
   * layout used by ChatItem must contain every one of these ids.
   */
  public ChatItem$ViewHolder_ViewBinding(ChatItem.ViewHolder target, View source) {
    this.target = target;

    target.pb_LoadMoreLoading = Utils.findRequiredViewAsType(source, R.id.pb_LoadMoreLoading, "field 'pb_LoadMoreLoading'", ProgressBar.class);
    target.message_container = Utils.findRequiredViewAsType(source, R.id.message_container, "field 'message_container'", RelativeLayout.class);
    target.message_block = Utils.findRequiredViewAsType(source, R.id.message_block, "field 'message_block'", RelativeLayout.class);
    target.info_container = Utils.findRequiredViewAsType(source, R.id.info_container, "field 'info_container'", RelativeLayout.class);
    target.lytTxtMessage = Utils.findRequiredViewAsType(source, R.id.lytTxtMessage, "field 'lytTxtMessage'", RelativeLayout.class);
    target.lytImgMessaging = Utils.findRequiredViewAsType(source, R.id.lytImgMessaging, "field 'lytImgMessaging'", RelativeLayout.class);
    // Several fields are named unlike their ids: text takes txtMessage, date takes txtDate,
    // imgDate takes imgTxtDate, imgAvatar takes avatar and img takes imgMessaging.
    target.text = Utils.findRequiredViewAsType(source, R.id.txtMessage, "field 'text'", EmojiAppCompatTextView.class);
    target.txtInfo = Utils.findRequiredViewAsType(source, R.id.txtInfo, "field 'txtInfo'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.txtDate, "field 'date'", TextView.class);
    target.imgDate = Utils.findRequiredViewAsType(source, R.id.imgTxtDate, "field 'imgDate'", TextView.class);
    target.txtMessageUserName = Utils.findRequiredViewAsType(source, R.id.txtMessageUserName, "field 'txtMessageUserName'", TextView.class);
    target.imgAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'imgAvatar'", CircleImageView.class);
    target.img = Utils.findRequiredViewAsType(source, R.id.imgMessaging, "field 'img'", ImageView.class);
    target.tv_last_ip_location = Utils.findRequiredViewAsType(source, R.id.tv_last_ip_location, "field 'tv_last_ip_location'", TextView.class);
    target.pb_loadingPicture = Utils.findRequiredViewAsType(source, R.id.pb_loadingPicture, "field 'pb_loadingPicture'", ProgressBar.class);
    target.img_pic_error = Utils.findRequiredViewAsType(source, R.id.img_pic_error, "field 'img_pic_error'", ImageView.class);
    target.circular_progressBar = Utils.findRequiredViewAsType(source, R.id.circular_progressBar, "field 'circular_progressBar'", CircleProgressBar.class);
    target.pb_custom_percent = Utils.findRequiredViewAsType(source, R.id.pb_custom_percent, "field 'pb_custom_percent'", TextView.class);
    target.tv_read_status = Utils.findRequiredViewAsType(source, R.id.tv_read_status, "field 'tv_read_status'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatItem.ViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The stored target is dropped before the fields are nulled; the local copy keeps the holder
    // reachable for the rest of the method.
    this.target = null;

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
    target.tv_last_ip_location = null;
    target.pb_loadingPicture = null;
    target.img_pic_error = null;
    target.circular_progressBar = null;
    target.pb_custom_percent = null;
    target.tv_read_status = null;
  }
}
