/*
 * Represents one chat message as a FastAdapter list item and draws it into a recycled holder. The
 * item picks a send or receive layout and view type from whether the message is the user's own.
 * bindView then configures the holder either as a load-more row or as a text, image or location
 * message, loading pictures and maps through Glide. Each bind also subscribes the holder to the
 * message's RxChatBus, so the item's setters and other bus senders can update a visible row
 * without a rebind; unbindView disposes that subscription and cancels image loads. setChatMessage
 * must be called before any method that reads the message.
 */
package net.drabeno.chat.chat.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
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
import net.drabeno.chat.models.ChatMessage;
import net.drabeno.chat.models.UserInfo;
import net.drabeno.chat.profile.ProfileActivity;
import net.drabeno.chat.utils.RxChatBus;
import net.drabeno.chat.utils.UIUtils;
import net.drabeno.chat.utils.Utils;
import net.drabeno.chat.utils.views.CircleProgressBar;
import net.drabeno.chat.utils.views.RoundedTransform;

import timber.log.Timber;

public class ChatItem extends AbstractItem<ChatItem, ChatItem.ViewHolder> {

    private static final String TAG = "ChatItem";

    //MAP CONFIG
    private static final String MAPS_URL = "http://maps.google.com/maps/api/staticmap?center=";
    private static final String MAPS_SIZE = "&size=";
    private static final String MAPS_CONFIG = "&zoom=" + 16 + "&scale=false&sensor=false&format=png&visual_refresh=true&markers=size:medium|color:0x0288d1|";
    private static final String MBOX_URL = "https://api.mapbox.com/styles/v1/mapbox/streets-v9/static/pin-m-circle+0288d1(";
    private static final String MBOX_URL2 = ")/";
    private static final String MBOX_URL3 = ",16,0/";
    private static final String MBOX_URL4 = "?access_token=";
    private static final String MBOX_URL5= "&logo=false";

    /**
     * Access token appended to every map URL built by getMapBoxUrl; set it through setMapBoxKey
     * before location messages are bound.
     */
    private String mapBoxKey = "";
    private ChatMessage chatMessage;

    private boolean loadOlderMessages = false;

    /**
     * Last load-more state given to setLoadMoreLoading. bindView reapplies it when a load-more row
     * is rebound, while the bus event covers a row that is already on screen.
     */
    private boolean loadMoreLoading = false;
    private boolean uploadBuffered = false;
    /**
     * Item-level flag raised by a ReadReceiptsInfo bus event. It lives on the item rather than the
     * holder, so bindView applies it again whenever this item is rebound into any holder.
     */
    private boolean readReceiptsVIPInfo = false;

    public boolean isUploadBuffered() {
        return uploadBuffered;
    }

    public void setUploadBuffered(boolean uploadBuffered) {
        this.uploadBuffered = uploadBuffered;
    }

    /**
     * Returns this so calls can be chained while building the item.
     */
    public ChatItem setChatMessage(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
        return this;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }

    public String getMapBoxKey() {
        return mapBoxKey;
    }

    public ChatItem setMapBoxKey(String mapBoxKey) {
        this.mapBoxKey = mapBoxKey;
        return this;
    }

    public boolean isLoadMoreLoading() {
        return loadMoreLoading;
    }

    /**
     * Besides storing the state, marks the message itself as a load-more entry and publishes the
     * new state on the message's bus. The holder subscribed in bindView then toggles its spinner
     * at once, without the item being rebound.
     */
    public void setLoadMoreLoading(boolean loadMoreLoading) {
        this.loadMoreLoading = loadMoreLoading;
        chatMessage.setLoadMore(loadMoreLoading);

        chatMessage.getRxChatBus().send(new RxChatBus.LoadMoreLoading(loadMoreLoading));
    }

    /**
     * Only publishes an EnableProgress event for the subscribed holder. Nothing is stored on the
     * item, so a later rebind does not restore this state.
     */
    public void enableUploadProgress(boolean enabled) {
        chatMessage.getRxChatBus().send(new RxChatBus.EnableProgress(enabled));
    }

    /**
     * Builds a square map URL whose pin and centre both use the location, longitude before
     * latitude. For example, longitude 13.4, latitude 52.5 and size 300 give '(13.4,52.5)/' for
     * the pin, then '13.4,52.5,16,0/', then '300x300', followed by the access token and the logo
     * switch.
     */
    public String getMapBoxUrl(Location loc, int size) {
        return MBOX_URL + loc.getLongitude() + "," + loc.getLatitude() + MBOX_URL2 + loc.getLongitude() + "," + loc.getLatitude()
                + MBOX_URL3 + size + "x" + size + MBOX_URL4 + getMapBoxKey() + MBOX_URL5;
    }

    /**
     * Turns a server timestamp, read as UTC in the 'yyyy-MM-dd HH:mm:ss' form, into a relative
     * label such as '5 minutes ago'. The instant is rendered in the device zone with the
     * 'dd-M-yyyy HH:mm:ss' pattern and parsed back with that same formatter before DateUtils
     * compares it with now. Any failure, including a null timestamp, which makes parse throw, is
     * printed and yields an empty label.
     */
    private String getDateTime(final Context context, final String timeStamp) {
        try {
            //setup to parse the UTC timestamp
            SimpleDateFormat formatISO8601 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatISO8601.setTimeZone(TimeZone.getTimeZone("UTC"));

            //parse using the preset UTC formatter
            Date inputTimeIso = formatISO8601.parse(timeStamp);

            //create a formatter for the new date time
            SimpleDateFormat formatIST = new SimpleDateFormat("dd-M-yyyy HH:mm:ss", Locale.getDefault());
            formatIST.setTimeZone(TimeZone.getDefault());

            // Print the date-time in 24-hour format, formatting the date using the default timezone
            String dateString = formatIST.format(inputTimeIso);

            // Parse the date string into a date object
            Date inputTime = formatIST.parse(dateString);

            return DateUtils.getRelativeTimeSpanString(context, inputTime.getTime()).toString();


        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Handles timestamps made on this device, which are already in the local 'dd-M-yyyy HH:mm:ss'
     * form. The stamp is parsed once in the default zone and turned into a relative label;
     * failures yield an empty label.
     */
    private String getLocalDateTime(final Context context, final String timeStamp) {
        try {

            //create a formatter for the new date time
            SimpleDateFormat formatIST = new SimpleDateFormat("dd-M-yyyy HH:mm:ss", Locale.getDefault());
            formatIST.setTimeZone(TimeZone.getDefault());

            // Parse the date string into a date object
            Date inputTime = formatIST.parse(timeStamp);

            return DateUtils.getRelativeTimeSpanString(context, inputTime.getTime()).toString();

        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * isLocalTime marks a stamp created on the device; every other stamp is treated as a UTC
     * server stamp.
     */
    private String getMessageTime(final Context context, final ChatMessage chatMessage) {

        String messageTimeStamp = chatMessage.getDateSent();
        if (chatMessage.isLocalTime()) {
            return getLocalDateTime(context, messageTimeStamp);
        } else {
            return getDateTime(context, messageTimeStamp);
        }
    }

    /**
     * Sent and received messages get different type ids, so RecyclerView never recycles a holder
     * built from one layout into the other. This must stay in step with getLayoutRes.
     */
    @Override
    public int getType() {
        if (chatMessage.isMe()) {
            return R.id.fastadapter_chat_item_send_id;
        } else {
            return R.id.fastadapter_chat_item_recv_id;
        }
    }

    @Override
    public int getLayoutRes() {
        if (chatMessage.isMe()) {
            return R.layout.message_item_send;
        } else {
            return R.layout.message_item_recv;
        }
    }

    /**
     * Outgoing bubbles use the tinted drawable and incoming ones the plain one; bindView applies
     * it to message_block for text, image and location rows.
     */
    public int getMessageBackground() {
        if (chatMessage.isMe()) {
            return R.drawable.msg_bubble_outgoing_tint;
        } else {
            return R.drawable.msg_bubble_incoming;
        }
    }

    /**
     * Returns early while no activity is visible or the visible one is finishing, because the
     * activity supplies the colours, Glide's context and the profile launch. The bus subscription
     * is made before the load-more early return, so load-more rows still react to LoadMoreLoading
     * events.
     */
    public void bindView(final ViewHolder viewHolder, List payloads) {
        super.bindView(viewHolder, payloads);

        Activity activity = DrabenoApp.getVisibleActivity();

        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The selectable background gives the row a press highlight that goes from transparent to
        // the messaging colour.
        UIUtils.setBackground(viewHolder.itemView, UIUtils.getSelectableBackground(activity,
                ContextCompat.getColor(activity, R.color.transparent),
                ContextCompat.getColor(activity, R.color.control_messaging_cab),
                true));

        // Each bind replaces the holder's previous subscription, and unbindView drops it, so a
        // holder only hears the message it shows.
        chatMessage.getRxChatBus().toObserverable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Disposes the subscription a previous bind left on this recycled holder
                        // before keeping the new one.
                        if (viewHolder.disposable != null) viewHolder.disposable.dispose();
                        viewHolder.disposable = d;
                    }

                    // Runs on the main thread because of observeOn, so each branch may touch the
                    // holder's views directly; event types not listed here are ignored.
                    @Override
                    public void onNext(Object event) {

                        if (event instanceof RxChatBus.LoadMoreLoading) {

                            boolean loading = ((RxChatBus.LoadMoreLoading) event).isLoading();
                            Timber.e("onNext: laoding %s", loading);
                            viewHolder.loadMoreLoading(chatMessage, loading);

                        }  else if (event instanceof RxChatBus.EnableProgress) {

                            boolean enable = ((RxChatBus.EnableProgress) event).isEnabled();
                            Timber.e("RxChatBus enablePictureUploadProgress.enabled: %s", enable);
                            viewHolder.enableUploadingProgress(enable);

                        } else if (event instanceof RxChatBus.ToggleReadStatus) {

                            //toggle read status
                            String dateRead = ((RxChatBus.ToggleReadStatus) event).getReadTime();
                            viewHolder.toggleReadStatus(dateRead);

                        } else if (event instanceof RxChatBus.ReadReceiptsInfo) {

                            Timber.e("onNext: ReadReceiptsInfo");
                            //set read receipts info
                            readReceiptsVIPInfo = true;
                            viewHolder.setReadReceiptsVIPInfo();

                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                        e.printStackTrace();
                        // An error ends the subscription, so a progress ring still showing is
                        // hidden rather than left running.
                        if (viewHolder.circular_progressBar.getVisibility() == View.VISIBLE) {
                            viewHolder.circular_progressBar.setVisibility(View.GONE);
                            viewHolder.pb_custom_percent.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        // The sender name is hidden on every bind that gets past the activity check.
        viewHolder.txtMessageUserName.setVisibility(View.GONE);

        //if message item is load more item
        if (chatMessage.isLoadMore()) {
            // A load-more row hides both the info container and the message container and shows
            // only the spinner, driven by the stored loadMoreLoading flag. Returning here skips
            // all message setup.
            viewHolder.setInfoMessageContainer(false, false);
            viewHolder.loadMoreLoading(chatMessage, loadMoreLoading);
            return;
        }

        if (chatMessage.isLoadMore() == false) {

            viewHolder.pb_LoadMoreLoading.setVisibility(View.GONE);
            viewHolder.message_container.setVisibility(View.VISIBLE);
            //load avatar picture

            final UserInfo chattingWith = DrabenoApp.getChattingWith();

            // Avatar sources are tried in order: the message's own seed, then the chat partner's
            // seed for received messages, then the bundled placeholder. For example, an own
            // message without a seed always gets the placeholder.
            if (!Utils.isNullOrEmpty(chatMessage.getAvatarSeed())) {
                //load the user avatar picture
                viewHolder.loadAvatarPicture(activity, chatMessage.getAvatarSeed());
            } else if (chattingWith != null && !Utils.isNullOrEmpty(chattingWith.getSeed()) && !chatMessage.isMe()) {
                //load sender thumb
                viewHolder.loadAvatarPicture(activity, chattingWith.getSeed());
            } else {

                viewHolder.imgAvatar.setImageResource(R.drawable.ic_user_h);
            }

            if (!chatMessage.isMe()) {
                // Only received messages open the sender's profile. The flags make an existing
                // profile screen in the task come to the front instead of a second one being
                // stacked. The activity is checked again because the click can come long after the
                // bind.
                viewHolder.imgAvatar.setOnClickListener(view -> {

                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    Intent intent = new Intent(activity, ProfileActivity.class);
                    intent.putExtra("userId", chatMessage.getSentUserId());
                    intent.putExtra("userName", chatMessage.getSentUserName());
                    intent.putExtra("mainMediaId", chatMessage.getAvatarSeed());
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    activity.startActivity(intent);
                    //override transition if profile activity is already open
                    if (DrabenoApp.getViewingProfile() != null) {
                        // When getViewingProfile reports a profile on screen, these slide
                        // animations replace the default transition.
                        activity.overridePendingTransition(R.anim.slide_out_left_exit,
                                R.anim.slide_out_right_exit);
                    }
                });
            }

            final String messageType = chatMessage.getMessageType();

            final String chattingWithUsername = chattingWith != null ? chattingWith.getUsername() : "";

            // Runs for every message type before the switch; it changes the label only for own
            // messages while read receipts are enabled.
            viewHolder.setupReadStatus(chatMessage.getDateRead());

            // The switch matches exact, case-sensitive type strings, and a null type throws here.
            // Any type other than the three listed only hides the location label.
            switch (messageType) {

                case "Text":

                    viewHolder.setInfoMessageContainer(false, true);
                    viewHolder.toggleImageTextMessage(activity, chatMessage, false);
                    //hide the last ip location
                    viewHolder.tv_last_ip_location.setVisibility(View.GONE);

                    //set text
                    viewHolder.text.setText(chatMessage.getMessage());

                    viewHolder.message_block.setBackgroundResource(getMessageBackground());

                    try {
                        // Because of operator precedence this reads as 'isEmoji OR (EmojiCompat
                        // loaded AND has glyph)', so EmojiCompat is consulted only after its fonts
                        // have loaded. For example, 'hi' stays at 14sp, while a message that
                        // EmojiManager reports as emoji gets 45sp.
                        if (EmojiManager.isEmoji(chatMessage.getMessage()) || EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED && EmojiCompat.get().hasEmojiGlyph(chatMessage.getMessage())) {
                            // message contains emoji
                            viewHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 45f);
                        } else {
                            viewHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                        }
                    } catch (Exception e) {
                        // If the check throws, the text keeps whatever size this recycled view
                        // last had.
                        e.printStackTrace();
                    }

                    break;

                case "Image":

                    // The row is drawn only when some image source exists: message text, a remote
                    // seed or a local path.
                    if (!Utils.isNullOrEmpty(chatMessage.getMessage()) ||
                            !Utils.isNullOrEmpty(chatMessage.getSeed()) || !Utils.isNullOrEmpty(chatMessage.getLocalSeed())) {

                        viewHolder.setInfoMessageContainer(false, true);
                        viewHolder.toggleImageTextMessage(activity, chatMessage, true);
                        //hide the last ip location
                        viewHolder.tv_last_ip_location.setVisibility(View.GONE);
                        // A picture that is still stamped locally and has a local path is shown
                        // from the device; every other picture is fetched with the authorization
                        // header.
                        if (chatMessage.isLocalTime() && !Utils.isNullOrEmpty(chatMessage.getLocalSeed())) {
                            viewHolder.showLocalPicture(activity, chatMessage);
                        } else {
                            viewHolder.showRemotePicture(activity, chatMessage);
                        }
                        viewHolder.message_block.setBackgroundResource(getMessageBackground());
                    }
                    break;
                case "Location":
                    // Location rows also need a location object, and showLocation further requires
                    // non-zero coordinates before it loads the map.
                    if (chatMessage.getLocation() != null) {
                        viewHolder.setInfoMessageContainer(false, true);
                        viewHolder.toggleImageTextMessage(activity, chatMessage, true);
                        viewHolder.showLocation(activity, chatMessage);
                        viewHolder.message_block.setBackgroundResource(getMessageBackground());
                    }
                    break;
                default:
                    viewHolder.tv_last_ip_location.setVisibility(View.GONE);
                    break;
            }
            // With the item flag set, the holder's read-receipt handler runs; otherwise the
            // message container is made visible again, whatever the message type.
            if (readReceiptsVIPInfo) {
                viewHolder.setReadReceiptsVIPInfo();
            } else {
                viewHolder.setInfoMessageContainer(false, true);
            }
        } else {
            viewHolder.message_container.setVisibility(View.GONE);
            viewHolder.info_container.setVisibility(View.GONE);
            viewHolder.pb_LoadMoreLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void unbindView(ViewHolder holder) {
        super.unbindView(holder);
        // Clears the per-message text so a recycled holder never flashes the previous message, and
        // hides the read label, which setupReadStatus shows again only for own messages.
        holder.text.setText(null);
        holder.txtInfo.setText(null);
        holder.date.setText(null);
        holder.imgDate.setText(null);
        holder.pb_custom_percent.setText(null);
        holder.tv_read_status.setVisibility(View.GONE);
        // Stops bus events from reaching a holder that no longer shows this message.
        if (holder.disposable != null) holder.disposable.dispose();

        try { //just cleanup all this stuff

            // Cancels any pending Glide loads into the avatar and the picture, so a late result
            // cannot land on a recycled row.
            GlideApp.with(holder.imgAvatar.getContext()).clear(holder.imgAvatar);
            holder.imgAvatar.setImageDrawable(null);

            GlideApp.with(holder.img.getContext()).clear(holder.img);
            holder.img.setImageDrawable(null);

            holder.img_pic_error.setImageDrawable(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //The viewHolder will be used for all items
    @Override
    public ViewHolder getViewHolder(View v) {
        return new ChatItem.ViewHolder(v);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Cleared by the picture listeners; the delayed task in showDelayedLoading shows the
         * spinner only while this is still true.
         */
        boolean showLoading = true;
        View view;
        /**
         * Current bus subscription; onSubscribe in bindView replaces it and unbindView disposes
         * it.
         */
        Disposable disposable;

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

        @BindView(R.id.tv_last_ip_location)
        TextView tv_last_ip_location;

        @BindView(R.id.pb_loadingPicture)
        ProgressBar pb_loadingPicture;

        @BindView(R.id.img_pic_error)
        ImageView img_pic_error;

        /*
        *  Read receipts data
        */

        @BindView(R.id.circular_progressBar)
        CircleProgressBar circular_progressBar;

        @BindView(R.id.pb_custom_percent)
        TextView pb_custom_percent;

        @BindView(R.id.tv_read_status)
        TextView tv_read_status;

        public ViewHolder(View view) {
            super(view);
            // Fills the @BindView fields through the generated ChatItem$ViewHolder_ViewBinding, so
            // a view id missing from either layout fails here.
            ButterKnife.bind(this, view);
            this.view = view;

        }

        private void setReadReceiptsVIPInfo() {
        }

        private void loadAvatarPicture(Context context, String seed) {

            // Turns the seed into a large thumbnail URL. DiskCacheStrategy.ALL caches both the
            // fetched data and the cropped result, and the placeholder icon is shown if the load
            // fails.
            final String url_avatar = MediaUtils.getLargeThumbnailUrl(seed);

            GlideApp.with(context)
                    .load(url_avatar)
                    .centerCrop()
                    .error(R.drawable.ic_user_h)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imgAvatar);
        }

        /**
         * Called on each bind. With read receipts enabled, only own messages get the label: 'read'
         * once dateRead is non-empty and 'delivered' before that. Received messages keep the
         * hidden state left by unbindView.
         */
        public void setupReadStatus(String dateRead) {
            if (DrabenoApp.getUserFeatures().isReadReceipts()) {
                if (chatMessage.isMe()) {
                    if (!Utils.isNullOrEmpty(dateRead)) {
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
         * Shows the label with the read or delivered text.
         */
        public void toggleReadStatus(String dateRead) {
            // Uses the same rules as setupReadStatus but is driven by a ToggleReadStatus event, so
            // a visible row updates when the read time arrives.
            if (DrabenoApp.getUserFeatures().isReadReceipts()) {
                if (chatMessage.isMe()) {
                    Timber.e("toggleReadStatus: %s - V: %s", dateRead, tv_read_status.getVisibility());
                    if (!Utils.isNullOrEmpty(dateRead)) {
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
         * Shows the picture spinner only if a load takes longer than 300 ms. A listener that
         * finishes at 120 ms clears showLoading first, so the spinner never appears; one that
         * finishes at 500 ms hides the spinner that appeared at 300 ms. new Handler() posts to the
         * calling thread's looper, which is the main thread when called from bindView.
         */
        private void showDelayedLoading() {
            showLoading = true;
            new Handler().postDelayed(() -> {
                if (showLoading) {
                    pb_loadingPicture.setVisibility(View.VISIBLE);
                }
            }, 300);
        }

        /**
         * Loads the file at the local path and shows the stored local thumbnail as the placeholder
         * until then. The result is center-cropped and then rounded. The listeners toggle only the
         * error icon and return false, so Glide still sets the image or error itself.
         */
        private void showLocalPicture(Context context, ChatMessage chatMessage) {
            toggleImageTextMessage(context, chatMessage, true);

            String localImagePath = chatMessage.getLocalSeed();
            GlideApp.with(context)
                    .load(localImagePath)
                    .placeholder(new BitmapDrawable(context.getResources(), chatMessage.getLocalThumb()))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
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
         * Adds a bearer Authorization header built from the app's current token, plus a
         * 'Connection: close' header. The token is read each time a URL is wrapped.
         */
        private GlideUrl getGlideUrl(String url) {

            return new GlideUrl(url,
                    new LazyHeaders.Builder()
                            .addHeader("Authorization", "Bearer " + DrabenoApp.getToken())
                            .addHeader("Connection", "close")
                            .build());
        }

        /**
         * A locally stamped picture outside the gallery already holds its URLs in seed and
         * seedThumb; every other case builds both URLs from the seed through MediaUtils. The
         * authorized thumbnail is drawn first and then replaced by the full picture, and both get
         * the same crop and rounding.
         */
        private void showRemotePicture(Context context, ChatMessage chatMessage) {

            toggleImageTextMessage(context, chatMessage, true);

            String imageUrl = "";
            String thumbnailUrl = "";

            if (chatMessage.isLocalTime()) {
                if (!chatMessage.isDrabenoGallery()) {
                    imageUrl = chatMessage.getSeed();
                    thumbnailUrl = chatMessage.getSeedThumb();
                } else {
                    imageUrl = MediaUtils.getProfileAdultPhotoUrl(chatMessage.getSeed());
                    thumbnailUrl = MediaUtils.getThumbnailAdultUrl(chatMessage.getSeed());
                }
            } else {
                imageUrl = MediaUtils.getProfileAdultPhotoUrl(chatMessage.getSeed());
                thumbnailUrl = MediaUtils.getThumbnailAdultUrl(chatMessage.getSeed());
            }

            //load the thumbnail then the picture
            GlideRequest<Drawable> thumbnailRequest = GlideApp.with(context)
                    .load(getGlideUrl(thumbnailUrl))
                    .transform(new CenterCrop(), new RoundedTransform(8, 0));

            // Armed before the full request starts, so the 300 ms timer races that request's
            // listeners.
            showDelayedLoading();

            GlideApp.with(context)
                    .load(getGlideUrl(imageUrl))
                    .thumbnail(thumbnailRequest)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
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
         * Draws a location as two map images from getMapBoxUrl: a 150 dp thumbnail and a 300 dp
         * full image, each size converted by UIUtils.convertDpToPixel before going into the URL.
         * Both coordinates must be non-zero, otherwise nothing is loaded. For received messages,
         * the label under the map shows the sender's IP country and opens a help page when tapped.
         */
        private void showLocation(Context context, ChatMessage chatMessage) {

            if (chatMessage.getLocation() != null) {
                double lat = chatMessage.getLocation().getLatitude();
                double lon = chatMessage.getLocation().getLongitude();

                if (lat != 0 && lon != 0) {

                    int small_size = UIUtils.convertDpToPixel(150, context);
                    final String url_small_loc = getMapBoxUrl(chatMessage.getLocation(), small_size);

                    final GlideRequest<Drawable> thumbnailRequest = GlideApp.with(context)
                            .load(url_small_loc)
                            .transform(new CenterCrop(), new RoundedTransform(8, 0));

                    int large_size = UIUtils.convertDpToPixel(300, context);
                    final String url_larger_loc = getMapBoxUrl(chatMessage.getLocation(), large_size);

                    GlideApp.with(context)
                            .load(url_larger_loc)
                            .thumbnail(thumbnailRequest)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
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

                    //show location info
                    if (!chatMessage.isMe()) {
                        tv_last_ip_location.setOnClickListener(view -> initUserLocationHelp());
                        tv_last_ip_location.setVisibility(View.VISIBLE);
                        tv_last_ip_location.setText(context.getString(R.string.user_last_ip_location, chatMessage.getIpCountry()));
                    }
                }
            }
        }

        /**
         * Opens the help page in whichever app handles the view intent. If no app does,
         * startActivity throws ActivityNotFoundException, which is caught and printed.
         */
        public void initUserLocationHelp() {
            try {
                if (itemView != null && itemView.getContext() != null) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://help.chatapp.example/user-location"));
                    itemView.getContext().startActivity(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Shows either the picture layout or the text layout and writes the relative time into the
         * date label of the layout being shown: imgDate for image and location rows, date for text
         * rows.
         */
        private void toggleImageTextMessage(Context context, ChatMessage chatMessage, boolean image) {
            if (image) {
                lytImgMessaging.setVisibility(View.VISIBLE);
                lytTxtMessage.setVisibility(View.GONE);
                imgDate.setText(getMessageTime(context, chatMessage));

            } else {
                lytImgMessaging.setVisibility(View.GONE);
                lytTxtMessage.setVisibility(View.VISIBLE);
                date.setText(getMessageTime(context, chatMessage));
            }
        }

        /**
         * Every call in this file passes false for showInfo, so the info container and its text
         * stay hidden; only the second flag decides whether the message container shows.
         */
        private void setInfoMessageContainer(boolean showInfo, boolean showMessageContainer) {
            info_container.setVisibility(showInfo ? View.VISIBLE : View.GONE);
            txtInfo.setVisibility(showInfo ? View.VISIBLE : View.GONE);
            message_container.setVisibility(showMessageContainer == true ? View.VISIBLE : View.GONE);
        }

        /**
         * The spinner shows only when the message is a load-more entry and loading is true. Every
         * other combination hides it, so a regular row that receives a LoadMoreLoading event stays
         * without a spinner.
         */
        private void loadMoreLoading(ChatMessage chatMessage, boolean loading) {
            Timber.e("loadMoreLoading: %s - loadmore: %s", loading, chatMessage.isLoadMore());
            if (chatMessage.isLoadMore()) {
                if (loading) {
                    pb_LoadMoreLoading.setVisibility(View.VISIBLE);
                } else {
                    pb_LoadMoreLoading.setVisibility(View.GONE);
                }
            } else {
                pb_LoadMoreLoading.setVisibility(View.GONE);
            }
        }

        /**
         * Driven by the EnableProgress event. pb_loadingPicture is shared with the picture
         * loaders, whose listeners also hide it when a load finishes.
         */
        public void enableUploadingProgress(boolean enable) {

            Timber.e("enableUploadingProgress: %s", enable);

            if (enable) {
                this.pb_loadingPicture.setVisibility(View.VISIBLE);
            } else {
                this.pb_loadingPicture.setVisibility(View.GONE);
            }
        }
    }
}
