/*
 * Renders one row of a FastAdapter chat list, either a chat room or a one-to-one chat, from the
 * BasicChat it carries. bindView picks the branch from isChatroom and fills in the avatar, name,
 * last message, unread badge, date text and status icons. The date helpers turn server or local
 * timestamps into relative strings. Swipe state lives on the item: the caller sets swipedDirection
 * and swipedAction, and at bind time the holder shows an undo panel and stores the action its
 * click listener runs. unbindView clears texts and images so a recycled holder starts blank.
 */
package net.drabeno.chat.chatlist.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter_extensions.swipe.ISwipeable;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.media_helpers.GlideApp;
import net.drabeno.chat.media_helpers.MediaUtils;
import net.drabeno.chat.models.BasicChat;
import net.drabeno.chat.utils.UIUtils;
import net.drabeno.chat.utils.Utils;

/**
 * Swipeable chat list item
 */
public class SwipeableChatListItem extends AbstractItem<SwipeableChatListItem, SwipeableChatListItem.ViewHolder>
        implements Comparable<SwipeableChatListItem>, ISwipeable {

    private static final int SWIPE_READ = 8;
    private static final int SWIPE_REMOVE = 4;

    /**
     * Must be set before the item is bound, since bindView reads it without a null check.
     */
    public BasicChat basicChat;

    /**
     * Reported to the FastAdapter swipe extension through ISwipeable; it defaults to true until
     * withIsSwipeable changes it.
     */
    private boolean isSwipeable = true;
    /**
     * In the one-to-one branch, true keeps the text unbolded, routes dates through
     * getRelativeDateTime and hides the replied arrow.
     */
    private boolean isNotification = false;

    @Override
    public boolean isSwipeable() {
        return this.isSwipeable;
    }

    @Override
    public SwipeableChatListItem withIsSwipeable(boolean isSwipeable) {
        this.isSwipeable = isSwipeable;
        return this;
    }

    public SwipeableChatListItem setNotification(boolean notification) {
        isNotification = notification;
        return this;
    }

    public boolean isNotification() {
        return isNotification;
    }

    /**
     * Ordering is delegated to BasicChat; if either side has no chat the result is 0, so an item
     * without a chat compares equal to every item.
     */
    @Override
    public int compareTo(SwipeableChatListItem o) {
        if (basicChat != null && o.basicChat != null) {
            return this.basicChat.compareTo(o.basicChat);
        }
        return 0;
    }

    /**
     * Returns this so the item can be built with chained calls.
     */
    public SwipeableChatListItem setBasicChat(BasicChat basicChat) {
        this.basicChat = basicChat;
        return this;
    }

    public BasicChat getBasicChat() {
        return this.basicChat;
    }


    /**
     * Parses "yyyy-MM-dd'T'HH:mm:ss" text, reads its wall-clock time as UTC, and returns an
     * abbreviated span measured against now. Any failure is printed and yields an empty string.
     * Text after the seconds is ignored by the parse.
     */
    public String getRelativeDateTime(String dateOfMessage) {
        String mDate = "";

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'" +
                    "HH:mm:ss");
            // The first parse and the format that follows both use the device zone, so the only
            // change is the 'T' becoming a space; the digits stay the same.
            Date dateOfMessage1 = sdf.parse(dateOfMessage);


            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String updatedDateOfMessage = dateFormat.format(dateOfMessage1);

            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormat1.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Reparsing the same digits as UTC is what shifts the time: 10:00:00 in the input
            // becomes 10:00 UTC, which is 12:00 on a device at UTC+2.
            Date mDate1 = dateFormat1.parse(updatedDateOfMessage);

            SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd-M-yyyy HH:mm:ss", Locale.getDefault());
            dateFormat2.setTimeZone(TimeZone.getDefault());
            String stringOutDate = dateFormat2.format(mDate1);

            // Formatting and reparsing in the device zone gives back the same instant, so mDate2
            // equals mDate1 at whole-second precision.
            Date mDate2 = dateFormat2.parse(stringOutDate);
            Date today = new Date();

            // The span uses minute resolution, so differences below one minute are not shown.
            mDate = DateUtils.getRelativeTimeSpanString(mDate2.getTime(), today.getTime(), DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDate;
    }

    /**
     * Applies the same UTC reading as getRelativeDateTime but expects a space between date and
     * time. It formats through the context overload of DateUtils.getRelativeTimeSpanString rather
     * than the minute-resolution form, and returns "" on any failure.
     */
    private String getDateTime(Context context, String dateOfMessage) {
        String mDate = "";
        try {
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormat1.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date mDate1 = dateFormat1.parse(dateOfMessage);

            SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd-M-yyyy HH:mm:ss", Locale.getDefault());
            dateFormat2.setTimeZone(TimeZone.getDefault());
            String stringOutDate = dateFormat2.format(mDate1);

            Date mDate2 = dateFormat2.parse(stringOutDate);

            mDate = DateUtils.getRelativeTimeSpanString(context, mDate2.getTime()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDate;
    }

    /**
     * Formats a date already in local time as a relative time string.
     */
    private String getLocalDateTime(Context context, String dateOfMessage) {
        String mDate = "";


        try {
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd-M-yyyy HH:mm:ss", Locale.getDefault());
            dateFormat2.setTimeZone(TimeZone.getDefault());

            Date mDate2 = dateFormat2.parse(dateOfMessage);

            mDate = DateUtils.getRelativeTimeSpanString(context, mDate2.getTime()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDate;
    }

    /**
     * Zero means not swiped; any other value makes bindView show the removed/undo panel of a
     * one-to-one row in place of its content. It is read only while binding, so a change shows
     * once the item is rebound.
     */
    public int swipedDirection;

    public void setSwipedDirection(int direction) {
        this.swipedDirection = direction;
    }

    /**
     * Handed to the holder at bind time and run when the undo text is tapped; room rows clear it
     * instead.
     */
    public void setSwipedAction(Runnable action) {
        this.swipedAction = action;
    }

    @Override
    public void bindView(ViewHolder viewHolder, List<Object> payloads) {
        super.bindView(viewHolder, payloads);
        Context ctx = viewHolder.itemView.getContext();

        if (ctx != null) {

            // Each branch sets the visibility of the views it shares with the other, because
            // holders are recycled between room and chat rows.
            if (basicChat.isChatroom()) {

                UIUtils.setBackground(viewHolder.itemView, UIUtils.getSelectableBackground(ctx,
                        ContextCompat.getColor(ctx, R.color.white),
                        ContextCompat.getColor(ctx, R.color.accent), true));


                // Room avatar precedence: a media image first, then text initials from the name,
                // then the launcher icon.
                if (!Utils.isNullOrEmpty(basicChat.getUserMediaId())) {

                    viewHolder.imgUser.setVisibility(View.VISIBLE);
                    viewHolder.txtProfile.setVisibility(View.INVISIBLE);

                    String imageUrl;
                    // A media id that already is a web URL is loaded as it is; otherwise it is
                    // mapped to a large thumbnail URL.
                    if (Patterns.WEB_URL.matcher(basicChat.getUserMediaId()).matches()) {
                        imageUrl = basicChat.getUserMediaId();

                    } else {
                        imageUrl = MediaUtils.getLargeThumbnailUrl(basicChat.getUserMediaId());
                    }

                    // Load errors fall back to the default user drawable, and Glide keeps both
                    // source and transformed images in its disk cache.
                    GlideApp.with(ctx).load(imageUrl)
                            .centerCrop().error(R.drawable.ic_user_h)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(viewHolder.imgUser);


                } else {

                    if (!Utils.isNullOrEmpty(basicChat.getUserName())) {

                        viewHolder.imgUser.setVisibility(View.INVISIBLE);
                        viewHolder.txtProfile.setVisibility(View.VISIBLE);

                        // The text avatar shows at most four characters: "Alexander" becomes
                        // "Alex", while "Bo" stays "Bo".
                        if (basicChat.getUserName().length() >= 4) {
                            viewHolder.txtProfile.setText(basicChat.getUserName().substring(0, 4));
                        } else if (basicChat.getUserName().length() < 4) {
                            viewHolder.txtProfile.setText(basicChat.getUserName());
                        }

                    } else {
                        viewHolder.imgUser.setVisibility(View.VISIBLE);
                        viewHolder.txtProfile.setVisibility(View.INVISIBLE);

                        // With neither a media id nor a name, the launcher icon is set as the
                        // image view's background.
                        viewHolder.imgUser.setBackgroundResource(R.mipmap.ic_new_launcher);
                    }
                }


                if (basicChat.getUserName() != null) {
                    viewHolder.userName.setText(basicChat.getUserName());
                }
                // Room rows always use the normal, non-bold text style.
                viewHolder.setTextStyle(ctx, 0);

                // A disabled room shows the restricted-room hint in place of its preview and hides
                // both the count and the date.
                if (basicChat.isRoomEnabled()) {

                    if (!Utils.isNullOrEmpty(basicChat.getLastMessage())) {
                        viewHolder.lastMessage.setVisibility(View.VISIBLE);
                        viewHolder.lastMessage.setText(basicChat.getLastMessage());
                    } else {
                        viewHolder.lastMessage.setVisibility(View.GONE);
                        viewHolder.lastMessage.setText("");
                    }

                    // Only a positive unread count shows the badge; zero or a negative count hides
                    // it and clears its text.
                    if (basicChat.getUnread() > 0) {
                        viewHolder.messagesCount.setVisibility(View.VISIBLE);
                        viewHolder.messagesCount.setText(String.format(Locale.getDefault(), "%d", basicChat.getUnread()));
                    } else {
                        viewHolder.messagesCount.setVisibility(View.GONE);
                        viewHolder.messagesCount.setText("");
                    }

                    if (!Utils.isNullOrEmpty(basicChat.getDateSent())) {
                        String datetime;
                        // isLocalTime picks the parser: local strings go to getLocalDateTime,
                        // others to the UTC reading of getRelativeDateTime, which expects the 'T'
                        // separator.
                        if (basicChat.isLocalTime()) {
                            datetime = getLocalDateTime(ctx, basicChat.getDateSent());
                        } else {
                            datetime = getRelativeDateTime(basicChat.getDateSent());
                        }


                        viewHolder.lastMessageDate.setVisibility(View.VISIBLE);
                        viewHolder.lastMessageDate.setText(datetime);
                    } else {
                        viewHolder.lastMessageDate.setVisibility(View.GONE);
                    }

                } else {

                    viewHolder.lastMessage.setVisibility(View.VISIBLE);
                    viewHolder.lastMessage.setText(R.string.hint_restricted_room_short);

                    viewHolder.messagesCount.setVisibility(View.GONE);
                    viewHolder.lastMessageDate.setVisibility(View.GONE);
                }

                // Joined rooms get a yellow background; other rows resolve the theme's
                // selectableItemBackground so the content still gives touch feedback.
                if (basicChat.isChatroomJoined()) {
                    viewHolder.itemContent.setBackgroundResource(R.drawable.rect_yellow_bg);
                } else {
                    TypedValue typedValue = new TypedValue();
                    viewHolder.itemContent.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
                    viewHolder.itemContent.setBackgroundResource(typedValue.resourceId);
                }

                // Room rows show no online, favorite or replied indicator.
                viewHolder.imgOnline.setVisibility(View.GONE);

                viewHolder.imgFavorite.setVisibility(View.GONE);

                viewHolder.imgReplied.setImageResource(0);
                viewHolder.imgReplied.setVisibility(View.INVISIBLE);

                // Room rows are removed at once when swiped, so the row shows without an undo panel
                // or action that a recycled holder may still carry.
                viewHolder.swipeResultContent.setVisibility(View.GONE);
                viewHolder.itemContent.setVisibility(View.VISIBLE);
                // Clearing the stored runnable makes a tap on the undo label do nothing for room
                // rows.
                viewHolder.swipedActionRunnable = null;
            } else {

                UIUtils.setBackground(viewHolder.itemView, UIUtils.getSelectableBackground(ctx,
                        ContextCompat.getColor(ctx, R.color.white),
                        ContextCompat.getColor(ctx, R.color.accent), true));

                // One-to-one rows always use the image avatar, never text initials.
                viewHolder.imgUser.setVisibility(View.VISIBLE);
                viewHolder.txtProfile.setVisibility(View.INVISIBLE);

                if (!Utils.isNullOrEmpty(basicChat.getUserMediaId())) {
                    String mediaUrl = MediaUtils.getLargeThumbnailUrl(basicChat.getUserMediaId());

                    GlideApp.with(ctx).load(mediaUrl)
                            .centerCrop().error(R.drawable.ic_user_h)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(viewHolder.imgUser);


                } else {

                    // Without a media id the default drawable is loaded, replacing any image left
                    // by a previous bind.
                    GlideApp.with(ctx).load(R.drawable.ic_user_h)
                            .centerCrop()
                            .into(viewHolder.imgUser);
                }

                if (basicChat.getUserName() != null) {
                    viewHolder.userName.setText(basicChat.getUserName());
                }

                // The status icon is always visible; isOnline only picks the online or the offline
                // drawable.
                viewHolder.imgOnline.setVisibility(View.VISIBLE);
                if (basicChat.isOnline()) {
                    viewHolder.imgOnline.setImageResource(R.drawable.ic_status_online);
                } else {
                    viewHolder.imgOnline.setImageResource(R.drawable.ic_status_offline);
                }

                if (basicChat.isFavorite()) {
                    viewHolder.imgFavorite.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.imgFavorite.setVisibility(View.GONE);
                }

                if (!Utils.isNullOrEmpty(basicChat.getLastMessage())) {
                    viewHolder.lastMessage.setVisibility(View.VISIBLE);
                    viewHolder.lastMessage.setText(basicChat.getLastMessage());

                    // Bold marks an unread incoming message: no read time, not a notification, a
                    // known current user id, and a sender other than that user. Every other case
                    // uses the normal style.
                    if (Utils.isNullOrEmpty(basicChat.getReadTime())) {
                        if (isNotification() || Utils.isNullOrEmpty(DrabenoApp.getUserId_2()) || DrabenoApp.getUserId_2().equals(basicChat.getSenderId())) {
                            viewHolder.setTextStyle(ctx, 0);
                        } else {
                            viewHolder.setTextStyle(ctx, 1);
                        }
                    } else {
                        viewHolder.setTextStyle(ctx, 0);
                    }
                } else {
                    viewHolder.lastMessage.setVisibility(View.GONE);
                }

                if (!Utils.isNullOrEmpty(basicChat.getDateSent())) {
                    // A non-empty read time counts as read; it picks both the timestamp shown and
                    // the label prefix below.
                    boolean readMessage = !Utils.isNullOrEmpty(basicChat.getReadTime());
                    String datetime = "";
                    if (basicChat.isLocalTime()) {
                        datetime = getLocalDateTime(ctx, basicChat.getDateSent());
                    } else {
                        // With read receipts on, a read message shows its read time instead of its
                        // send time. Notifications format through getRelativeDateTime ('T'
                        // format), other rows through getDateTime (space format).
                        if (DrabenoApp.getUserFeatures().isReadReceipts()) {
                            if (readMessage) {
                                if (isNotification()) {
                                    datetime = getRelativeDateTime(basicChat.getReadTime());
                                } else {
                                    datetime = getDateTime(ctx, basicChat.getReadTime());
                                }
                            } else {
                                if (isNotification()) {
                                    datetime = getRelativeDateTime(basicChat.getDateSent());
                                } else {
                                    datetime = getDateTime(ctx, basicChat.getDateSent());
                                }
                            }
                        } else {
                            if (isNotification()) {
                                datetime = getRelativeDateTime(basicChat.getDateSent());
                            } else {
                                datetime = getDateTime(ctx, basicChat.getDateSent());
                            }
                        }
                    }

                    viewHolder.lastMessageDate.setVisibility(View.VISIBLE);

                    // With read receipts on, the time gets a read or delivered prefix, as in
                    // "<read label>, <time>". If parsing failed and the time is "", the text is
                    // just "<label>, ". Without read receipts the time stands alone.
                    if (DrabenoApp.getUserFeatures().isReadReceipts()) {
                        if (readMessage) {
                            String message_read = ctx.getString(R.string.message_read);
                            viewHolder.lastMessageDate.setText(String.format("%s, %s", message_read, datetime));
                        } else {
                            String message_delivered = ctx.getString(R.string.message_delivered);
                            viewHolder.lastMessageDate.setText(String.format("%s, %s", message_delivered, datetime));
                        }
                    } else {
                        viewHolder.lastMessageDate.setText(datetime);
                    }
                } else {
                    viewHolder.lastMessageDate.setVisibility(View.GONE);
                }

                if (basicChat.getUnread() > 0) {
                    viewHolder.messagesCount.setVisibility(View.GONE);
                    viewHolder.messagesCount.setText(String.format(Locale.getDefault(), "%d", basicChat.getUnread()));
                } else {
                    viewHolder.messagesCount.setVisibility(View.GONE);
                    viewHolder.messagesCount.setText("");
                }

                // The replied arrow shows only for non-notification rows whose sender id is
                // present and differs from the current user's id; each other case clears the image
                // and hides it.
                if (isNotification()) {
                    viewHolder.imgReplied.setImageResource(0);
                    viewHolder.imgReplied.setVisibility(View.INVISIBLE);
                } else if (Utils.isNullOrEmpty(basicChat.getSenderId())) {
                    viewHolder.imgReplied.setImageResource(0);
                    viewHolder.imgReplied.setVisibility(View.INVISIBLE);
                } else if (basicChat.getSenderId().equals(DrabenoApp.getUserId_2())) {
                    viewHolder.imgReplied.setImageResource(0);
                    viewHolder.imgReplied.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.imgReplied.setImageResource(R.drawable.ic_replied_arrow);
                    viewHolder.imgReplied.setVisibility(View.VISIBLE);
                }




                // A nonzero swipedDirection swaps the row content for the result panel, and zero
                // restores the content.
                viewHolder.swipeResultContent.setVisibility(swipedDirection != 0 ? View.VISIBLE : View.GONE);
                viewHolder.itemContent.setVisibility(swipedDirection != 0 ? View.GONE : View.VISIBLE);
                String actionText = null;
                String swipeText = null;
                // The undo and removed texts and the red background are set only when the row is
                // swiped; otherwise both labels are emptied below.
                if (swipedDirection != 0) {
                    actionText = viewHolder.itemView.getContext().getString(R.string.action_undo);
                    swipeText = ctx.getString(R.string.action_result_removed);
                    viewHolder.swipeResultContent.setBackgroundColor(ContextCompat.getColor(ctx, R.color.red_800));
                }
                // Colors and texts are set on every bind so the panel shows nothing left over from
                // the holder's previous item.
                viewHolder.swipedText.setTextColor(ContextCompat.getColor(ctx, R.color.white));
                viewHolder.swipedAction.setTextColor(ContextCompat.getColor(ctx, R.color.yellow_a700));
                viewHolder.swipedAction.setText(actionText == null ? "" : actionText);
                viewHolder.swipedText.setText(swipeText == null ? "" : swipeText);

                // Stored on the holder so the listener set once in its constructor runs the action
                // of whichever item is bound now; it may be null.
                viewHolder.swipedActionRunnable = swipedAction;

            }
        }
    }

    @Override
    public void unbindView(ViewHolder holder) {
        // Clears the texts and the avatar and hides the favorite icon, so a recycled holder shows
        // nothing stale before its next bind.
        super.unbindView(holder);
        holder.userName.setText(null);
        holder.lastMessageDate.setText(null);
        holder.lastMessage.setText(null);
        holder.messagesCount.setText(null);
        holder.imgUser.setImageDrawable(null);
        holder.imgFavorite.setVisibility(View.GONE);
    }

    /**
     * The undo action set through setSwipedAction and passed to the holder in bindView for
     * one-to-one rows.
     */
    private Runnable swipedAction;

    //The unique ID for this type of item
    @Override
    public int getType() {
        // An id resource serves as the view type, keeping this item's holders apart from other
        // item types in the same adapter.
        return R.id.fastadapter_messages_swip_item_id;
    }

    //The layout to be used for this type of item
    @Override
    public int getLayoutRes() {
        return R.layout.message_item;
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    /**
     * our ViewHolder
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.swipe_result_content)
        View swipeResultContent;
        @BindView(R.id.swiped_text)
        TextView swipedText;
        @BindView(R.id.swiped_action)
        TextView swipedAction;

        /**
         * The action for the undo label, replaced on each bind; the listener reads it when
         * clicked, not when constructed.
         */
        Runnable swipedActionRunnable;

        @BindView(R.id.item_content)
        View itemContent;

        @BindView(R.id.imgProfile)
        CircleImageView imgUser;
        @BindView(R.id.txtProfile)
        TextView txtProfile;

        @BindView(R.id.iconOnLine)
        ImageView imgOnline;
        @BindView(R.id.iconFavorite)
        ImageView imgFavorite;
        @BindView(R.id.iconReplied)
        ImageView imgReplied;


        @BindView(R.id.txtMessageUserName)
        TextView userName;

        @BindView(R.id.txtMessageDate)
        TextView lastMessageDate;
        @BindView(R.id.txtMessage)
        TextView lastMessage;
        @BindView(R.id.tvMessagesCount)
        TextView messagesCount;


        public ViewHolder(View view) {
            super(view);

            // Binding must come first, because swipedAction and the other fields stay null until
            // ButterKnife fills them.
            ButterKnife.bind(this, view);

            // A tap does nothing while no action is stored.
            this.swipedAction.setOnClickListener(view1 -> {
                if (swipedActionRunnable != null) {
                    swipedActionRunnable.run();
                }
            });
        }

        /**
         * Style 1 sets bold text with the primary colors on the message and date, and bolds the
         * name; any other value sets normal weight with the grey secondary color. The name's color
         * is left unchanged in both cases.
         */
        public void setTextStyle(Context ctx, int style) {
            if (style == 1) {
                this.userName.setTypeface(null, Typeface.BOLD);

                this.lastMessage.setTypeface(null, Typeface.BOLD);
                lastMessage.setTextColor(ContextCompat.getColor(ctx, R.color.primary_text_black));

                this.lastMessageDate.setTypeface(null, Typeface.BOLD);
                lastMessageDate.setTextColor(ContextCompat.getColor(ctx, R.color.primary));
            } else {
                this.userName.setTypeface(null, Typeface.NORMAL);

                this.lastMessage.setTypeface(null, Typeface.NORMAL);
                lastMessage.setTextColor(ContextCompat.getColor(ctx, R.color.secondary_text_message_grey));

                this.lastMessageDate.setTypeface(null, Typeface.NORMAL);
                lastMessageDate.setTextColor(ContextCompat.getColor(ctx, R.color.secondary_text_message_grey));
            }
        }
    }


}
