/*
 * Shows one chat room message as a FastAdapter list item, using a sent or received bubble layout
 * depending on whether the message is the user's own. bindView checks the visible activity and
 * subscribes the holder to the message's own event bus. It then either shows a load-more spinner
 * row or fills in the avatar, sender name, mute button and a text, image or location body.
 * setLoadMoreLoading and enableUploadProgress post events on that same bus, and the subscription
 * turns them into visibility changes on the holder that currently shows the message. The
 * ViewHolder runs the Glide loads and a delayed loading indicator, and unbindView clears texts and
 * images before reuse.
 */
package net.drabeno.chat.chatrooms.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji.widget.EmojiAppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.vdurmont.emoji.EmojiManager;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.media_helpers.GlideApp;
import net.drabeno.chat.media_helpers.GlideRequest;
import net.drabeno.chat.media_helpers.MediaUtils;
import net.drabeno.chat.models.ChatRoomMessage;
import net.drabeno.chat.models.UserInfo;
import net.drabeno.chat.profile.ProfileActivity;
import net.drabeno.chat.utils.RxChatBus;
import net.drabeno.chat.utils.RxChatRoomBus;
import net.drabeno.chat.utils.UIUtils;
import net.drabeno.chat.utils.Utils;
import net.drabeno.chat.utils.views.CircleProgressBar;
import net.drabeno.chat.utils.views.RoundedTransform;

import timber.log.Timber;

public class ChatRoomItem extends AbstractItem<ChatRoomItem, ChatRoomItem.ViewHolder> {
    private static final String TAG = "ChatItem";
    /**
     * Message this item shows. getType, getLayoutRes, bindView and the two bus-posting setters use
     * it without a null check, so it must be set through setChatRoomMessage before the adapter
     * asks for the item's type or layout.
     */
    private ChatRoomMessage chatRoomMessage;
    /**
     * Access token that getMapBoxUrl appends to the static map URL. It is read each time a URL is
     * built, so a change affects only later binds.
     */
    private String mapBoxKey = "";
    /**
     * Any non-empty value shows the mute button on received messages in bindView. The content of
     * the string is not inspected here.
     */
    private String mAdminRights = "";
    private boolean loadOlderMessages = false;
    /**
     * Last value given to setLoadMoreLoading. bindView passes it on again for load-more rows, so a
     * freshly bound holder shows the current spinner state.
     */
    private boolean loadMoreLoading = false;
    private boolean uploadBuffered = false;
    /**
     * Set when a ReadReceiptsInfo event arrives and never cleared in this class. Once set, every
     * later bind of this item takes the setReadReceiptsVIPInfo branch instead of resetting the
     * info container.
     */
    private boolean readReceiptsVIPInfo = false;

    public boolean isUploadBuffered() {
        return uploadBuffered;
    }

    public void setUploadBuffered(boolean uploadBuffered) {
        this.uploadBuffered = uploadBuffered;
    }

    public ChatRoomItem setChatRoomMessage(ChatRoomMessage chatRoomMessage) {
        this.chatRoomMessage = chatRoomMessage;
        return this;
    }

    public String getAdminRights() {
        return mAdminRights;
    }

    public ChatRoomItem setAdminRights(String mAdminRights) {
        this.mAdminRights = mAdminRights;
        return this;
    }

    public ChatRoomMessage getChatRoomMessage() {
        return chatRoomMessage;
    }

    public String getMapBoxKey() {
        return mapBoxKey;
    }

    public ChatRoomItem setMapBoxKey(String mapBoxKey) {
        this.mapBoxKey = mapBoxKey;
        return this;
    }

    public boolean isLoadMoreLoading() {
        return loadMoreLoading;
    }

    /**
     * Updates three things in order. It stores the item's flag, then sets the message's load-more
     * flag, which bindView and ViewHolder.loadMoreLoading use to decide whether this row is a
     * spinner row. Last, it posts a LoadMoreLoading event so a holder that is already bound
     * updates without a rebind.
     */
    public void setLoadMoreLoading(boolean loadMoreLoading) {
        this.loadMoreLoading = loadMoreLoading;
        chatRoomMessage.setLoadMore(loadMoreLoading);
        chatRoomMessage.getRxChatRoomBus().send(new RxChatBus.LoadMoreLoading(loadMoreLoading));
    }

    /**
     * Only posts an EnableProgress event, which the subscribed holder turns into showing or hiding
     * pb_loadingPicture. Nothing is stored on the item, so a rebind does not restore this state.
     */
    public void enableUploadProgress(boolean enabled) {
        chatRoomMessage.getRxChatRoomBus().send(new RxChatBus.EnableProgress(enabled));
    }

    private static final String MAPS_URL = "http://maps.google.com/maps/api/staticmap?center=";
    private static final String MAPS_SIZE = "&size=";

    private static final String MAPS_CONFIG = "&zoom=16&scale=false&sensor=false&format=png&visual_refresh=true&markers=size:medium|color:0x0288d1|";


    private static final String MBOX_URL =  "https://api.mapbox.com/styles/v1/mapbox/streets-v9/static/pin-m-circle+0288d1(";
    private static final String MBOX_URL2 = ")/";
    private static final String MBOX_URL3 =  ",16,0/";
    private static final String MBOX_URL4 = "?access_token=";
    private static final String MBOX_URL5 = "&logo=false";
    /**
     * Builds a static map URL with a pin at the location, centred on the same point, at zoom 16,
     * for a square image of size by size pixels. Longitude comes before latitude in both places.
     * For example, longitude 13.4, latitude 52.5 and size 300 give
     * "(13.4,52.5)/13.4,52.5,16,0/300x300?access_token=", then the key, then "&logo=false".
     */
    public String getMapBoxUrl(Location location, int size) {

        String mapBoxUrl = MBOX_URL +
                location.getLongitude() + "," +
                location.getLatitude()+
                MBOX_URL2 +
                location.getLongitude() + "," +
                location.getLatitude() +
                MBOX_URL3 +
                size + "x" + size +
                MBOX_URL4 +
                getMapBoxKey() +
                MBOX_URL5;
        return mapBoxUrl;

    }

    /**
     * Reads dateSent as a UTC "yyyy-MM-dd HH:mm:ss" timestamp, formats it in the default zone and
     * parses that back to get epoch millis. DateUtils then turns those millis into a phrase
     * relative to now, such as "5 minutes ago". Any parse failure is printed and gives an empty
     * string.
     */
    private String getDateTime(Context context, String message_date) {
        String message_date_relative = "";
        try {
            //Localize Timestamp
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date parsedDate = sdf.parse(message_date);
            SimpleDateFormat format = new SimpleDateFormat("dd-M-yyyy HH:mm:ss", Locale.getDefault());
            format.setTimeZone(TimeZone.getDefault());
            String parsedDateStr = format.format(parsedDate);
            Date parsedDate2 = format.parse(parsedDateStr);
            long epochTime = parsedDate2.getTime();
            message_date_relative = DateUtils.getRelativeTimeSpanString(context, epochTime).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message_date_relative;
    }

    /**
     * Parses dateSent directly as a "dd-M-yyyy HH:mm:ss" timestamp in the default zone and turns
     * it into a relative phrase. A parse failure is printed and gives an empty string.
     */
    private String getLocalDateTime(Context context, String message_date) {
        String message_date_relative = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd-M-yyyy HH:mm:ss", Locale.getDefault());
            format.setTimeZone(TimeZone.getDefault());
            Date parsedDate2 = format.parse(message_date);
            long epochTime = parsedDate2.getTime();
            message_date_relative = DateUtils.getRelativeTimeSpanString(context, epochTime).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message_date_relative;
    }

    /**
     * isLocalTime selects the parser. A string in the other format makes that parser fail, so the
     * label comes out empty rather than raising an error.
     */
    private String getMessageTime(Context context, ChatRoomMessage item) {
        String message_time = "";

        if(item.isLocalTime()) {
            message_time = getLocalDateTime(context, item.getDateSent());
        } else {
            message_time = getDateTime(context, item.getDateSent());
        }

        return message_time;
    }

    /**
     * Sent and received rows get separate view type ids, so the adapter never reuses a holder
     * inflated from one layout for the other.
     */
    @Override
    public int getType() {
        if(chatRoomMessage.isMe()) {
            return R.id.fastadapter_chat_item_send_id;
        }
        return R.id.fastadapter_chat_item_recv_id;
    }

    @Override
    public int getLayoutRes() {
        if(chatRoomMessage.isMe()) {
            return R.layout.message_item_send;
        }
        return R.layout.message_item_recv;
    }

    /**
     * Bubble drawable applied to message_block for text, image and location bodies.
     */
    public int getMessageBackground() {
        if (chatRoomMessage.isMe()) {
            return R.drawable.msg_bubble_outgoing_tint;
        }
        return R.drawable.msg_bubble_incoming;
    }

    @Override
    public void bindView(ViewHolder viewHolder, List payloads) {
        super.bindView(viewHolder, payloads);

        // Uses the app's visible activity instead of the holder's context. If there is none, or it
        // is finishing, nothing is bound and the views stay as unbindView left them.
        final Activity activity = DrabenoApp.getVisibleActivity();
        if (activity == null || activity.isFinishing()) return;

        //set the background for the item
        UIUtils.setBackground(viewHolder.itemView, UIUtils.getSelectableBackground(activity,
                ContextCompat.getColor(activity, R.color.transparent),
                ContextCompat.getColor(activity, R.color.control_messaging_cab), true));


        // A new subscription is made on every bind; the holder's previous one is disposed first,
        // so a recycled holder acts only on events from the message it now shows.
        if (viewHolder.busDisposable != null) viewHolder.busDisposable.dispose();
        // observeOn delivers events on the main thread, so the handlers can change views directly.
        // onSubscribe stores the Disposable so the next bind of this holder can dispose it.
        chatRoomMessage.getRxChatRoomBus().toObserverable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        viewHolder.busDisposable = d;
                    }

                    @Override
                    public void onNext(Object o) {

                        // Each event type leads to one holder method. The flags these events carry
                        // are not saved on the item, except for ReadReceiptsInfo.
                        if (o instanceof RxChatBus.LoadMoreLoading) {
                            RxChatBus.LoadMoreLoading loading = (RxChatBus.LoadMoreLoading) o;
                            boolean load = loading.isLoading();
                            Timber.e("onNext: laoding %s", load);
                            viewHolder.loadMoreLoading(load);
                        } else if (o instanceof RxChatBus.EnableProgress) {
                            RxChatBus.EnableProgress enable = (RxChatBus.EnableProgress) o;
                            boolean enabled = enable.isEnabled();
                            Timber.e("RxChatBus enablePictureUploadProgress.enabled: %s", enabled);
                            viewHolder.enableUploadingProgress(enabled);
                        } else if (o instanceof RxChatBus.ToggleReadStatus) {
                            RxChatBus.ToggleReadStatus toggle = (RxChatBus.ToggleReadStatus) o;
                            String readStatus = toggle.getReadTime();
                            viewHolder.toggleReadStatus(readStatus);
                        } else if (o instanceof RxChatBus.ReadReceiptsInfo) {
                            Timber.e("onNext: ReadReceiptsInfo");
                            // Saved on the item so that later binds also take the
                            // setReadReceiptsVIPInfo branch.
                            readReceiptsVIPInfo = true;
                            viewHolder.setReadReceiptsVIPInfo();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // If the bus reports an error, hides the circular upload progress and its
                        // percentage text when they are showing.
                        if(viewHolder.circular_progressBar.getVisibility()== View.VISIBLE) {
                            viewHolder.circular_progressBar.setVisibility(View.GONE);
                            viewHolder.pb_custom_percent.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        // Load-more rows use the same layout as normal messages. This branch is for a normal
        // message, so the spinner from a previous use of the holder is hidden and the message body
        // is shown.
        if(!chatRoomMessage.isLoadMore()) {
            viewHolder.pb_LoadMoreLoading.setVisibility(View.GONE);
            viewHolder.message_container.setVisibility(View.VISIBLE);


            /*AVATAR*/
            UserInfo sendToUser = DrabenoApp.getChattingWith();

            // Avatar fallback chain: the message's own avatar seed first, then the chat partner's
            // seed (received messages only), then the default user icon.
            if (!Utils.isNullOrEmpty(chatRoomMessage.getAvatarSeed())) {
                viewHolder.loadAvatarPicture(activity, chatRoomMessage.getAvatarSeed());
            } else {
                if (sendToUser != null && !Utils.isNullOrEmpty(sendToUser.getSeed()) && !chatRoomMessage.isMe()) {
                    viewHolder.loadAvatarPicture(activity, sendToUser.getSeed());
                } else {
                    viewHolder.imgAvatar.setImageResource(R.drawable.ic_user_h);
                }
            }

            if(!chatRoomMessage.isMe()) {
                // The mute button appears only on other users' messages and only when admin rights
                // are set. It sends MuteUser with the sender id, message text and room on the
                // app-wide room bus, not on the per-message bus.
                if (!Utils.isNullOrEmpty(getAdminRights())) {
                    viewHolder.iv_mute_user.setVisibility(View.VISIBLE);
                    viewHolder.iv_mute_user.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DrabenoApp.getRxChatRoomBus().send(new RxChatRoomBus.MuteUser(chatRoomMessage.getSenderId(), chatRoomMessage.getMessage(), chatRoomMessage.getRoom()));
                        }
                    });
                } else {
                    // Hidden explicitly because a recycled holder may have shown the button for an
                    // earlier item.
                    viewHolder.iv_mute_user.setVisibility(View.GONE);
                }
                /*SENDER NAME*/
                viewHolder.txtMessageUserName.setVisibility(View.VISIBLE);
                viewHolder.txtMessageUserName.setText(chatRoomMessage.getSenderName());

                // The click checks the activity again at click time, because the captured activity
                // may have finished after binding. The flags bring an existing ProfileActivity to
                // the front instead of stacking a new one.
                viewHolder.imgAvatar.setOnClickListener(v -> {

                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    activity.startActivity(new Intent(activity, ProfileActivity.class)
                            .putExtra("userId", chatRoomMessage.getSenderId())
                            .putExtra("userName", chatRoomMessage.getSenderName())
                            .putExtra("mainMediaId", chatRoomMessage.getAvatarSeed())
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));


                    // Uses the slide-out transition only when a profile is already being viewed.
                    // Otherwise the default animation runs.
                    if (DrabenoApp.getViewingProfile() != null) {
                        activity.overridePendingTransition(R.anim.slide_out_left_exit, R.anim.slide_out_right_exit);
                    }
                });
            } else {
                viewHolder.txtMessageUserName.setVisibility(View.GONE);
            }

            String messageType = chatRoomMessage.getMessageType();
            if (DrabenoApp.getChattingWith() != null) {
                DrabenoApp.getChattingWith().getUsername();
            }

            /*MESSAGE STYLE*/
            try {
                // A null messageType makes the switch throw NullPointerException, which the outer
                // catch prints. A type matching no case also leaves the body views untouched.
                switch (messageType) {
                    case "Text":

                        viewHolder.setInfoMessageContainer(false, true);
                        viewHolder.toggleImageTextMessage(activity, chatRoomMessage, false);

                        viewHolder.text.setText(chatRoomMessage.getMessage());
                        viewHolder.message_block.setBackgroundResource(getMessageBackground());

                        try {

                            // Switches to 45sp when EmojiManager recognises the message as an
                            // emoji, or when EmojiCompat has finished loading and finds an emoji
                            // glyph. Checking the load state first matters because hasEmojiGlyph
                            // throws if EmojiCompat is not loaded. Everything else uses 14sp.
                            boolean isEmoji = EmojiManager.isEmoji(chatRoomMessage.getMessage());
                            if (isEmoji ||
                                    (EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED && EmojiCompat.get().hasEmojiGlyph(chatRoomMessage.getMessage()))) {
                                viewHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 45);
                            } else {
                                viewHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                    case "Image":

                        // An image row is filled in only if at least one of message, seed or
                        // localSeed is non-empty. Otherwise the body keeps its previous state.
                        if(!Utils.isNullOrEmpty(chatRoomMessage.getMessage()) || !Utils.isNullOrEmpty(chatRoomMessage.getSeed()) || !Utils.isNullOrEmpty(chatRoomMessage.getLocalSeed())) {
                            viewHolder.setInfoMessageContainer(false, true);
                            viewHolder.toggleImageTextMessage(activity, chatRoomMessage, true);

                            // The local file is used only for messages created on this device that
                            // still have a local path. All other images load from the server.
                            if (chatRoomMessage.isLocalTime() && !Utils.isNullOrEmpty(chatRoomMessage.getLocalSeed())) {
                                viewHolder.showLocalPicture(activity, chatRoomMessage);
                            } else {
                                viewHolder.showRemotePicture(activity, chatRoomMessage);
                            }
                            viewHolder.message_block.setBackgroundResource(getMessageBackground());
                        }


                        break;
                    case "Location":
                        // Without a location, nothing is drawn for the body.
                        if(chatRoomMessage.getLocation() != null) {
                            viewHolder.setInfoMessageContainer(false, true);
                            viewHolder.toggleImageTextMessage(activity, chatRoomMessage, true);
                            viewHolder.showLocation(activity, chatRoomMessage);
                            viewHolder.message_block.setBackgroundResource(getMessageBackground());
                        }
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            /*READ RECEIPTS*/
            if (readReceiptsVIPInfo) {
                // While the read-receipts flag is set, the info container is not reset on this
                // bind.
                viewHolder.setReadReceiptsVIPInfo();
            } else {
                viewHolder.setInfoMessageContainer(false, true);
            }

        } else {

            // Load-more row: both the message and info containers are hidden, and the spinner
            // follows the item's loadMoreLoading flag.
            viewHolder.message_container.setVisibility(View.GONE);
            viewHolder.info_container.setVisibility(View.GONE);
            viewHolder.loadMoreLoading(loadMoreLoading);
        }


    }

    @Override
    public void unbindView(ViewHolder holder) {
        super.unbindView(holder);

        //clear the bound texts and images
        holder.text.setText(null);
        holder.txtInfo.setText(null);
        holder.date.setText(null);
        holder.imgDate.setText(null);
        holder.pb_custom_percent.setText(null);
        // The read status is only hidden here, not cleared. setupReadStatus and toggleReadStatus
        // set its text again when they show it.
        holder.tv_read_status.setVisibility(View.GONE);

        GlideApp.with(holder.imgAvatar.getContext()).clear(holder.imgAvatar);
        holder.imgAvatar.setImageDrawable(null);
        GlideApp.with(holder.img.getContext()).clear(holder.img);
        holder.img.setImageDrawable(null);
        holder.img_pic_error.setImageDrawable(null);

    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    /**
     * This is an inner class, so each holder reads chatRoomMessage from the item whose
     * getViewHolder created it, not from the item currently bound to it.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        View view;
        /**
         * True while an image load is in progress. Glide callbacks clear it, and the delayed task
         * in showDelayedLoading checks it before showing the spinner.
         */
        boolean showLoading;
        /**
         * Subscription to the bus of the message last bound. bindView disposes it before
         * subscribing again.
         */
        Disposable busDisposable;
        @BindView(R.id.pb_LoadMoreLoading)
        ProgressBar pb_LoadMoreLoading;
        @BindView(R.id.message_container)
        RelativeLayout message_container;
        @BindView(R.id.message_block)
        RelativeLayout message_block;
        @BindView(R.id.info_container)
        RelativeLayout info_container;
        @BindView(R.id.lytTxtMessage)
        RelativeLayout lytTxtMessage;
        @BindView(R.id.lytImgMessaging)
        RelativeLayout lytImgMessaging;
        @BindView(R.id.txtMessage)
        EmojiAppCompatTextView text;
        @BindView(R.id.txtInfo)
        TextView txtInfo;
        @BindView(R.id.txtDate)
        TextView date;
        @BindView(R.id.imgTxtDate)
        TextView imgDate;
        @BindView(R.id.txtMessageUserName)
        TextView txtMessageUserName;
        @BindView(R.id.avatar)
        CircleImageView imgAvatar;
        @BindView(R.id.imgMessaging)
        ImageView img;
        @BindView(R.id.pb_loadingPicture)
        ProgressBar pb_loadingPicture;
        @BindView(R.id.img_pic_error)
        ImageView img_pic_error;
        @BindView(R.id.circular_progressBar)
        CircleProgressBar circular_progressBar;
        @BindView(R.id.pb_custom_percent)
        TextView pb_custom_percent;
        @BindView(R.id.tv_read_status)
        TextView tv_read_status;
        @BindView(R.id.iv_mute_user)
        ImageView iv_mute_user;

        public ViewHolder(View view) {
            super(view);
            showLoading = true;
            // ButterKnife fills the @BindView fields through the generated binding, which throws
            // if any id is missing from the inflated layout.
            ButterKnife.bind(this, view);
            this.view = view;
        }

        /**
         * Loads the large thumbnail for the seed, center-cropped, with every cache layer enabled.
         * A failure shows the default user icon.
         */
        private void loadAvatarPicture(Context context, String fileId) {

            String avatarUrl = MediaUtils.getLargeThumbnailUrl(fileId);
            GlideApp.with(context).load(avatarUrl)
                    .centerCrop()
                    .error(R.drawable.ic_user_h)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(imgAvatar);
        }

        /**
         * Shows "read" when readTime is non-empty and "delivered" otherwise, only on the user's
         * own messages. If read receipts are enabled, received messages leave the view as it is.
         * If they are disabled, it is hidden.
         */
        public void setupReadStatus(String readTime) {
            if (DrabenoApp.getUserFeatures().isReadReceipts()) {
                if (chatRoomMessage.isMe()) {
                    if (!Utils.isNullOrEmpty(readTime)) {
                        tv_read_status.setText(view.getContext().getString(R.string.message_read));
                    } else {
                        tv_read_status.setText(view.getContext().getString(R.string.message_delivered));
                    }
                    tv_read_status.setVisibility(View.VISIBLE);
                }
            } else {
                tv_read_status.setVisibility(View.GONE);
            }
        }

        /**
         * Sets the same text as setupReadStatus but flips the visibility on every event. Two
         * ToggleReadStatus events in a row therefore hide the label again.
         */
        public void toggleReadStatus(String readTime) {
            if (DrabenoApp.getUserFeatures().isReadReceipts()) {
                if (chatRoomMessage.isMe()) {
                    Timber.e("toggleReadStatus: %s - V: %s", readTime, tv_read_status.getVisibility());
                    if (!Utils.isNullOrEmpty(readTime)) {
                        tv_read_status.setText(view.getContext().getString(R.string.message_read));
                    } else {
                        tv_read_status.setText(view.getContext().getString(R.string.message_delivered));
                    }

                    if (tv_read_status.getVisibility() == View.VISIBLE) {
                        tv_read_status.setVisibility(View.GONE);
                    } else {
                        tv_read_status.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                tv_read_status.setVisibility(View.GONE);
            }
        }

        /**
         * The spinner appears only if no Glide callback has cleared showLoading within 300 ms, so
         * images served quickly from cache never flash the spinner. The Handler is created without
         * a Looper argument, so this must run on a thread that has one, here the main thread.
         */
        private void showDelayedLoading() {
            /*anti-flicker, loader will only show if image is not cached*/
            showLoading = true;
            new Handler().postDelayed(() -> {
                if(showLoading) {
                    pb_loadingPicture.setVisibility(View.VISIBLE);
                }
            }, 300);
        }

        /**
         * Loads a file from this device with the stored local thumbnail as placeholder. It does
         * not start the delayed spinner, so only the error icon is toggled.
         */
        private void showLocalPicture(Context context, ChatRoomMessage item) {

            toggleImageTextMessage(context, item, true);

            String url = item.getLocalSeed();
            GlideApp.with(context)
                    .load(url)
                    .placeholder(new BitmapDrawable(context.getResources(),
                            item.getLocalThumb()))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            showLoading = false;
                            img_pic_error.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            showLoading = false;
                            img_pic_error.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .transform(new CenterCrop(), new RoundedTransform(8, 0))
                    .into(img);
        }

        /**
         * Reads the token at call time, so each request carries the current bearer token. It also
         * asks the server to close the connection after the response.
         */
        private GlideUrl getGlideUrl(String url) {
            return new GlideUrl(url, new LazyHeaders.Builder()
                    .addHeader("Authorization", "Bearer "+ DrabenoApp.getToken())
                    .addHeader("Connection", "close")
                    .build());
        }

        /**
         * The URL pair depends on the message. Device-created messages not from the gallery use
         * their stored seed and seedThumb as given, while server messages and gallery picks build
         * both URLs from the seed.
         */
        private void showRemotePicture(Context context, ChatRoomMessage item) {

            toggleImageTextMessage(context, item, true);

            String seed;
            String seedThumb;
            if (item.isLocalTime()) {
                if (!item.isDrabenoGallery()) {
                    seed = item.getSeed();
                    seedThumb = item.getSeedThumb();
                } else {
                    seed = MediaUtils.getProfileAdultPhotoUrl(item.getSeed());
                    seedThumb = MediaUtils.getThumbnailAdultUrl(item.getSeed());
                }
            } else {
                seed = MediaUtils.getProfileAdultPhotoUrl(item.getSeed());
                seedThumb = MediaUtils.getThumbnailAdultUrl(item.getSeed());
            }

            // The small thumbnail request runs alongside the main load and is shown until the full
            // image arrives. It uses the same crop and rounding so the swap does not change the
            // shape.
            GlideRequest<Drawable> glideThumb = GlideApp.with(context)
                    .load(getGlideUrl(seedThumb))
                    .transform(new CenterCrop(), new RoundedTransform(8, 0));

            showDelayedLoading();
            GlideApp.with(context)
                    .load(getGlideUrl(seed))
                    .thumbnail(glideThumb)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            showLoading = false;
                            img_pic_error.setVisibility(View.VISIBLE);
                            pb_loadingPicture.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            showLoading = false;
                            img_pic_error.setVisibility(View.GONE);
                            pb_loadingPicture.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .transform(new CenterCrop(), new RoundedTransform(8, 0))
                    .into(img);

        }

        /**
         * Skips any location with latitude or longitude equal to 0, leaving the image view
         * unchanged. It loads a 150dp map as thumbnail and a 300dp map as the full image, so the
         * two URLs differ only in size.
         */
        private void showLocation(Context context, ChatRoomMessage item) {

            if(item.getLocation() != null &&
                    item.getLocation().getLatitude() != 0 &&
                item.getLocation().getLongitude() != 0) {


                int mediumDimeSize = UIUtils.convertDpToPixel(150f, context);
                String mediumMapUrl = getMapBoxUrl(item.getLocation(), mediumDimeSize);

                GlideRequest<Drawable> glideThumb = GlideApp.with(context)
                        .load(mediumMapUrl)
                        .transform(new CenterCrop(), new RoundedTransform(8,0));

                int dimeSize = UIUtils.convertDpToPixel(300f, context);
                String url = getMapBoxUrl(item.getLocation(), dimeSize);

                GlideApp.with(context)
                        .load(url)
                        .thumbnail(glideThumb)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                showLoading = false;
                                img_pic_error.setVisibility(View.VISIBLE);
                                pb_loadingPicture.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                showLoading = false;
                                img_pic_error.setVisibility(View.GONE);
                                pb_loadingPicture.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .transform(new CenterCrop(), new RoundedTransform(8, 0))
                        .into(img);
            }
        }

        /**
         * Shows either the image layout or the text layout. The time label is written into
         * whichever one is shown, so each layout has its own date view.
         */
        private void toggleImageTextMessage(Context context, ChatRoomMessage item, boolean isImage) {
            if(isImage) {
                lytImgMessaging.setVisibility(View.VISIBLE);
                lytTxtMessage.setVisibility(View.GONE);
                imgDate.setText(getMessageTime(context, item));
            } else {
                lytImgMessaging.setVisibility(View.GONE);
                lytTxtMessage.setVisibility(View.VISIBLE);
                date.setText(getMessageTime(context, item));
            }
        }

        private void setReadReceiptsVIPInfo() {
        }

        /**
         * Shows or hides info_container and txtInfo together. bindView always passes false, true,
         * which hides the info line and shows the message.
         */
        private void setInfoMessageContainer(boolean isInfo, boolean isVisibleMessage) {
            info_container.setVisibility(isInfo ? View.VISIBLE : View.GONE);
            txtInfo.setVisibility(isInfo ? View.VISIBLE : View.GONE);

            if(isVisibleMessage) {
                message_container.setVisibility(View.VISIBLE);
            } else {
                message_container.setVisibility(View.GONE);
            }
        }

        /**
         * The spinner can be visible only on load-more rows. On normal messages it is always
         * hidden, whatever the flag says.
         */
        private void loadMoreLoading(boolean set) {
            Timber.e("loadMoreLoading: %s - loadmore: %s", set, chatRoomMessage.isLoadMore());
            if(chatRoomMessage.isLoadMore()) {
                if(set) {
                    pb_LoadMoreLoading.setVisibility(View.VISIBLE);
                } else {
                    pb_LoadMoreLoading.setVisibility(View.GONE);
                }
            } else {
                pb_LoadMoreLoading.setVisibility(View.GONE);
            }
        }

        /**
         * Called for EnableProgress events. It uses the same spinner as the delayed image-loading
         * indicator, so a Glide callback can hide it while an upload is still running.
         */
        public void enableUploadingProgress(boolean enabled) {
            Timber.e("enableUploadingProgress: %s", enabled);
            if(enabled) {
                pb_loadingPicture.setVisibility(View.VISIBLE);
            } else {
                pb_loadingPicture.setVisibility(View.GONE);
            }
        }
    }
}
