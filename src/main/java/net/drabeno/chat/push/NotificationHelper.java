/*
 * Builds and posts the app's notifications for pending push messages, which arrive as maps from a
 * key to that key's message list. One-to-one messages become a single summary on the chat channel,
 * while chat room messages become one child notification per room plus a shared summary on the
 * rooms channel. Each notification's tap target is a PendingIntent that opens a chat, a chat room,
 * the main screen or, when no login token is stored, the splash screen. Two lazily created
 * NotificationManagerCompat fields are shared by all calls, and each one registers its channel the
 * first time it is fetched on Android O or later.
 */
package net.drabeno.chat.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.MainActivity;
import net.drabeno.chat.R;
import net.drabeno.chat.chat.ChatActivity;
import net.drabeno.chat.chatrooms.chat.ChatRoomActivity;
import net.drabeno.chat.models.PushMessage;
import net.drabeno.chat.models.RoomInfo;
import net.drabeno.chat.models.UserInfo;
import net.drabeno.chat.splash.SplashActivity;
import net.drabeno.chat.utils.UIUtils;
import net.drabeno.chat.utils.Utils;

import timber.log.Timber;

public class NotificationHelper {

    /**
     * Prefixes put before a sender id to form the map key for winks and favourites, keeping them
     * apart from that sender's plain messages; for sender 42 a wink is stored under "142" and a
     * favourite under "242".
     */
    public static final String WINKS_ID_PREFFIX = "1";
    public static final String FAVOURITES_ID_PREFFIX = "2";

    /**
     * Cached manager for the chat channel; only getNotificationManager creates it, and the posting
     * methods reassign it from that getter before use.
     */
    private static NotificationManagerCompat mNotificationManager;
    /**
     * Cached manager for the rooms channel, created by getRoomNotificationManager on first use.
     */
    private static NotificationManagerCompat mRoomNotificationManager;
    public static final String KEY_DRABENO_CHAT_CHANNEL = "DRABENO_CHATROOM_DM_CHANNEL";

    public static final String KEY_DRABENO_CHATROOM_CHANNEL = "DRABENO_CHATROOM_CHANNEL.ROOMS";
    public static final String KEY_DRABENO_HIDDEN_CHANNEL = "DRABENO_CHAT_HIDDEN_CHANNEL";
    public static final String KEY_DRABENO_CHATROOM_CHANNEL_NAME = "Drabeno Chat Rooms";


    /**
     * Creates the manager and registers the chat channel only on the first call; every later call
     * returns the cached object and skips channel setup.
     */
    private static NotificationManagerCompat getNotificationManager(Context context) {
        if (mNotificationManager == null) {
            mNotificationManager =
                    NotificationManagerCompat.from(context);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Configure the notification channel.
                NotificationChannel notificationChannel = new NotificationChannel(KEY_DRABENO_CHAT_CHANNEL, context.getString(R.string.default_channel), NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.setShowBadge(true);
                // VISIBILITY_PRIVATE shows the notification on the lock screen but hides its
                // content there.
                notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PRIVATE);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
        return mNotificationManager;
    }

    /**
     * Same lazy pattern for room notifications; the channel's display name is the fixed constant
     * rather than a string resource.
     */
    private static NotificationManagerCompat getRoomNotificationManager(Context context, String roomName) {
        if (mRoomNotificationManager == null) {
            mRoomNotificationManager =
                    NotificationManagerCompat.from(context);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Configure the notification channel.
                NotificationChannel notificationChannel = new NotificationChannel(KEY_DRABENO_CHATROOM_CHANNEL, KEY_DRABENO_CHATROOM_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.setShowBadge(true);
                notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PRIVATE);
                mRoomNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
        return mRoomNotificationManager;
    }

    /**
     * Fixed id for the room summary, so each post replaces the previous summary; room children use
     * the room name's hash code as their id instead.
     */
    public static final int KEY_DRABENO_ROOM_CHANNEL_ID = 135;
    /**
     * Intent actions that tell the opened activity what was tapped: one room, the room summary, or
     * a one-to-one chat notification.
     */
    public static final String NEW_ROOM_MESSAGE = "newRoomMessage";
    public static final String NEW_MULTI_ROOM_MESSAGES = "newMultiRoomMessages";
    public static final String NEW_MESSAGE = "newMessage";

    public static void sendRoomNotification(Context context, HashMap<String, ArrayList<PushMessage>> notifications, boolean resend, PushMessage msg) {
        try {
            if (notifications != null && notifications.size() > 0) {
                // msgCount is the number of rooms (map keys), not of messages; it becomes the
                // summary's count and badge number.
                int msgCount = notifications.size();
                for (String key : notifications.keySet()) {
                    ArrayList<PushMessage> messages = notifications.get(key);
                    if (messages != null && !messages.isEmpty()) {
                        buildGroupNotifications(context, messages, msg, msgCount, resend);
                        // Cleared only before the first room, so each room keeps its notification.
                        resend = false;
                    }
                    Timber.e("sendRoomNotification.size: %s - messages: %s", notifications.size(), messages.size());
                }
            }
        } catch (Exception e) {
            // An exception stops the loop, so rooms not yet processed are not posted.
            e.printStackTrace();
        }
    }

    /**
     * Posts one room's child notifications and then the shared summary. With rooms A (2 messages)
     * and B (1 message), msgCount is 2: the call for A clears everything, posts A's child and a
     * summary titled A; the call for B posts B's child and replaces the summary with one titled B
     * whose summary text reads 1 new message.
     */
    private static void buildGroupNotifications(Context context, ArrayList<PushMessage> messages, PushMessage msg, int msgCount, boolean resend) {
        if (messages == null || messages.isEmpty() || messages.get(0) == null) {
            return;
        }

        int size = messages.size();
        String title = KEY_DRABENO_CHATROOM_CHANNEL_NAME;
        NotificationCompat.Builder builder = null;

        mRoomNotificationManager = getRoomNotificationManager(context, title);
        // cancelAll removes every notification this app has posted, chat ones included, since both
        // cached managers wrap the same system service.
        if (resend || msgCount == 0) {
            mRoomNotificationManager.cancelAll();
        }

        Uri alarmSound = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);

        // The count text set here is overwritten by altBuildRoomInboxStyleNotifications, which
        // sets the content text from the room's last message whenever the list is non-empty.
        builder = new NotificationCompat.Builder(context, KEY_DRABENO_CHATROOM_CHANNEL)
                .setSmallIcon(R.drawable.ic_chat_notification)
                .setContentText(String.format(Locale.getDefault(), "%d %s", msgCount, context.getResources().getString(R.string.new_conversation_number)))
                .setAutoCancel(true)
                .setGroup(KEY_DRABENO_CHATROOM_CHANNEL)
                .setGroupSummary(true)
                .setSound(alarmSound)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[] { 0L, 100L, 200L, 300L })
                .setNumber(msgCount)
                .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_ALL)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setLights(0xff0288d1, 1000, 5000);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(UIUtils.getColor(context, R.color.primary));
        }
        // resend is passed as true, so a tap on the summary opens the main screen (or splash) with
        // the multi-room action, never a single room.
        builder.setContentIntent(getRoomPendingIntent(context, msg.getRoomName(), msgCount, true));

        // Must run before the notify below: it posts the children and sets the summary's title and
        // text from this room's last message.
        NotificationCompat.InboxStyle inboxStyle = altBuildRoomInboxStyleNotifications(builder, context, messages, msg, size);

        builder.setStyle(inboxStyle);
        // The same id on every call means that, with several rooms, the summary left showing is
        // the one for the room iterated last.
        mRoomNotificationManager.notify(KEY_DRABENO_ROOM_CHANNEL_ID, builder.build());
    }

    /**
     * The last parameter is the size of this room's list, even though it is named msgCount. Each
     * child notification stands for its one room, so its intent opens that room.
     */
    private static NotificationCompat.InboxStyle altBuildRoomInboxStyleNotifications(NotificationCompat.Builder builder, Context context, ArrayList<PushMessage> messages, PushMessage msg, int msgCount) {
        int size = 0;
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        PushMessage mMsg = msg;

        Timber.e("altBuildRoomInboxStyleNotifications.msgCount: %s", msgCount);
        if (msgCount > 0) {
            if (messages != null && !messages.isEmpty()) {
                size = messages.size();
                for (int j = 0; j < messages.size(); j++) {
                    mMsg = messages.get(j);
                    String type = mMsg.getType();

                    inboxStyle.setBigContentTitle(mMsg.getRoomName());
                    inboxStyle.addLine(String.format("%s: %s", mMsg.getUserName(), mMsg.getMessage()));

                    Uri alarmSound = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);

                    // One notification per room, grouped under the summary
                    NotificationCompat.Builder roomBuilder = new NotificationCompat.Builder(context, KEY_DRABENO_CHATROOM_CHANNEL)
                            .setSmallIcon(R.drawable.ic_chat_notification)
                            .setAutoCancel(true)
                            .setGroup(KEY_DRABENO_CHATROOM_CHANNEL)
                            .setContentTitle(mMsg.getRoomName())
                            .setContentText(String.format("%s: %s", mMsg.getUserName(), mMsg.getMessage()))
                            .setSound(alarmSound)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_ALL)
                            .setVibrate(new long[] { 0L, 100L, 200L, 300L })
                            .setStyle(inboxStyle)
                            .setLights(0xff0288d1, 1000, 5000);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        roomBuilder.setColor(UIUtils.getColor(context, R.color.primary));
                    }

                    // Passing 1 and false makes the tap open ChatRoomActivity for this room when a
                    // login token exists.
                    roomBuilder.setContentIntent(getRoomPendingIntent(context, mMsg.getRoomName(), 1, false));
                    // The room name's hash code is the id, so a repost for the same room replaces
                    // its child instead of adding another.
                    mRoomNotificationManager.notify(mMsg.getRoomName().hashCode(), roomBuilder.build());
                }
                // After the loop mMsg is the list's last message, so the summary shows this room's
                // newest line.
                builder.setContentTitle(String.format("%s", mMsg.getRoomName()));
                builder.setContentText(String.format(Locale.getDefault(), "%s: %s", mMsg.getUserName(), mMsg.getMessage()));
            }
            // For example, three messages give "3 " followed by the new_messages_number string.
            inboxStyle.setSummaryText(String.format(Locale.getDefault(), "%d %s", size, context.getResources().getString(R.string.new_messages_number)));
        }
        return inboxStyle;
    }

    /**
     * Works like sendRoomNotification with resend true: the first non-empty room's build cancels
     * every posted notification before the rooms are reposted, so rooms no longer in the map lose
     * their notifications.
     */
    public static void refreshRoomNotifications(Context context, HashMap<String, ArrayList<PushMessage>> notifications, PushMessage msg) {
        try {
            if (notifications != null && notifications.size() > 0) {
                int msgCount = notifications.size();
                boolean resend = true;
                for (String key : notifications.keySet()) {
                    ArrayList<PushMessage> messages = notifications.get(key);
                    if (messages != null && !messages.isEmpty()) {
                        buildGroupNotifications(context, messages, msg, msgCount, resend);
                        resend = false;
                    }
                    Timber.e("refreshRoomNotifications.size: %s - messages: %s", notifications.size(), messages.size());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static PendingIntent getRoomPendingIntent(Context context, String roomName, int msgCount, boolean resend) {
        // The request code comes from the clock, truncated to int, so intents that match (same
        // target and action, extras ignored) still get separate pending intents and
        // FLAG_CANCEL_CURRENT does not cancel an earlier room's one.
        int requestID = (int) System.currentTimeMillis();

        RoomInfo info = new RoomInfo(roomName);
        Intent intent = setRoomsMessageIntentExtra(context, info, msgCount, resend);

        // The back stack is built from the target activity's declared parent chain, so Back from
        // the opened screen lands on its parent, not on the home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the Intent together with its parent stack
        stackBuilder.addNextIntentWithParentStack(intent);

        // FLAG_ONE_SHOT lets the pending intent fire once, and FLAG_IMMUTABLE stops the receiving
        // side from changing its extras.
        return stackBuilder.getPendingIntent(requestID, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Picks the target activity from resend, msgCount and login state: the summary call (resend
     * true) goes to MainActivity, a single-room call with count 1 goes to ChatRoomActivity, and a
     * count above 1 goes to MainActivity. Without a token every case goes to SplashActivity. If an
     * exception occurs, the intent is returned as far as it was set up, or null.
     */
    public static Intent setRoomsMessageIntentExtra(Context context, RoomInfo info, int msgCount, boolean resend) {
        Intent intent = null;
        try {
            // Logged in means the stored token is non-empty.
            boolean isLoggedIn = !Utils.isNullOrEmpty(DrabenoApp.getToken());

            if (resend) {
                // Create a MainActivity intent
                if (isLoggedIn) {
                    intent = new Intent(context, MainActivity.class);
                } else {
                    intent = new Intent(context, SplashActivity.class);
                }
            } else {
                // Create a Chat Room Activity intent
                if (isLoggedIn) {
                    if (msgCount > 1) {
                        intent = new Intent(context, MainActivity.class);
                    } else {
                        intent = new Intent(context, ChatRoomActivity.class);
                    }
                } else {
                    intent = new Intent(context, SplashActivity.class);
                }
            }
            // Set the destination bundle
            Bundle bundle = new Bundle();
            // The room info is nested under the key "roomInfo" inside the bundle extra
            // "userBundle".
            bundle.putParcelable("roomInfo", info);
            intent.putExtra("userBundle", bundle);

            if (resend) {
                intent.setAction(NEW_MULTI_ROOM_MESSAGES);
            } else {
                intent.setAction(NEW_ROOM_MESSAGE);
            }

            // NEW_TASK allows starting from a non-activity context; CLEAR_TOP with SINGLE_TOP
            // reuses a running instance of the target instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }

    /**
     * Builds the chat summary, fills its lines, title and tap intent, then clears and posts
     * through the chat manager. Exceptions, including a non-numeric user id, are printed and
     * swallowed, so nothing is posted.
     */
    public static void sendNotification(Context context, HashMap<String, ArrayList<PushMessage>> notifications, boolean resend, PushMessage msg) {
        try {
            int msgCount = 0;
            if (notifications != null && notifications.size() > 0) {
                // msgCount counts keys, so one sender with five messages gives 1, while a message
                // and a wink from the same sender give 2.
                msgCount = notifications.size();
                Timber.e("send.notifications.size: %s", notifications.size());
            }

            // Vibration pattern: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 300 ms.
            long[] p = {0, 100, 200, 300};

            Uri alarmSound = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, KEY_DRABENO_CHAT_CHANNEL)
                    .setSmallIcon(R.drawable.ic_chat_notification)
                    .setAutoCancel(true)
                    .setGroup(KEY_DRABENO_CHAT_CHANNEL)
                    .setGroupSummary(true)// set this notification as the summary for the group
                    .setSound(alarmSound)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setVibrate(p)
                    .setNumber(msgCount)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setLights(0xff0288d1, 1000, 5000);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setColor(UIUtils.getColor(context, R.color.primary));
            }
            // Sets the title, text, inbox lines and tap intent on builder in place; this must
            // happen before build() below.
            buildInboxStyleNotifications(builder, context, notifications, msg, msgCount);

            mNotificationManager = getNotificationManager(context);

            // With a null or empty map nothing is posted after clearing, so such a call simply
            // removes the notifications.
            if (resend || msgCount == 0) {
                mNotificationManager.cancelAll();
            }

            if (msgCount > 0) {
                // One key with a known sender posts under that sender's numeric id (user "42"
                // gives id 42); several keys share id 0.
                if (msgCount <= 1 && msg != null && !Utils.isNullOrEmpty(msg.getUserId())) {
                    mNotificationManager.notify(Integer.parseInt(msg.getUserId()), builder.build());
                } else {
                    mNotificationManager.notify(0, builder.build());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as sendNotification, but with no sound, vibration or priority set and an unconditional
     * cancelAll. There is no try/catch, so a non-numeric user id, or a null msg when several keys
     * exist, throws to the caller.
     */
    public static void refreshNotifications(Context context, HashMap<String, ArrayList<PushMessage>> notifications, PushMessage msg) {
        int msgCount = 0;
        if (notifications != null && notifications.size() > 0) {
            msgCount = notifications.size();
            Timber.e("refresh.notifications.size: %s", notifications.size());
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, KEY_DRABENO_CHAT_CHANNEL)
                .setSmallIcon(R.drawable.ic_chat_notification)
                .setAutoCancel(true)
                .setGroup(KEY_DRABENO_CHAT_CHANNEL)
                .setGroupSummary(true) // set this notification as the summary for the group
                .setNumber(msgCount)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setLights(0xff0288d1, 1000, 5000);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(UIUtils.getColor(context, R.color.primary));
        }
        buildInboxStyleNotifications(builder, context, notifications, msg, msgCount);

        mNotificationManager = getNotificationManager(context);
        mNotificationManager.cancelAll();

        if (msgCount > 0) {
            if (msgCount <= 1 && msg != null && !Utils.isNullOrEmpty(msg.getUserId())) {
                mNotificationManager.notify(Integer.parseInt(msg.getUserId()), builder.build());
            } else {
                mNotificationManager.notify(0, builder.build());
            }
        }
    }

    /**
     * Fills builder for one of two layouts: with a single key it shows that sender's name and
     * messages, and with several keys it shows "user: message" lines under the app name. It ends
     * by attaching the tap intent and the style.
     */
    private static NotificationCompat.Builder buildInboxStyleNotifications(NotificationCompat.Builder builder, Context context, HashMap<String, ArrayList<PushMessage>> notifications, PushMessage msg, int msgCount) {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        PushMessage mMsg = msg;
        String type = "";

        if (msgCount > 0) {
            // Only one key exists here, so the loop runs once and lastMsg ends as that sender's
            // newest message, which sets the title, the text and the tap target.
            if (msgCount <= 1) {
                int tempSize = 0;
                for (String key : notifications.keySet()) {
                    ArrayList<PushMessage> messages = notifications.get(key);
                    PushMessage lastMsg = null;
                    if (messages != null && !messages.isEmpty()) {
                        for (int j = 0; j < messages.size(); j++) {
                            lastMsg = messages.get(j);
                            type = lastMsg.getType();

                            inboxStyle.setBigContentTitle(lastMsg.getUserName());
                            inboxStyle.addLine(lastMsg.getMessage());
                            tempSize++;
                        }
                    }
                    if (lastMsg != null) {
                        builder.setContentTitle(lastMsg.getUserName());
                        builder.setContentText(lastMsg.getMessage());
                        mMsg = lastMsg;
                    }
                }
                if (tempSize > 1) {
                    builder.setContentText(mMsg.getMessage());
                }
            } else {
                // HashMap order is unspecified, so lines from different senders are not ordered by
                // arrival.
                for (String key : notifications.keySet()) {
                    ArrayList<PushMessage> messages = notifications.get(key);
                    if (messages != null && !messages.isEmpty()) {
                        for (int j = 0; j < messages.size(); j++) {
                            mMsg = messages.get(j);
                            type = mMsg.getType();
                            inboxStyle.addLine(String.format("%s: %s", mMsg.getUserName(), mMsg.getMessage()));
                        }
                    }
                }
                builder.setContentTitle(context.getResources().getString(R.string.app_name));
                // In this branch msg must be non-null; its text is shown with the sender's name
                // only for the Message type.
                if (PushMessage.PushType.Message.toString().equals(msg.getType())) {
                    builder.setContentText(String.format("%s: %s", msg.getUserName(), msg.getMessage()));
                } else {
                    builder.setContentText(String.format("%s", msg.getMessage()));
                }
                mMsg = msg;
            }
        } else {
            mMsg = msg;
        }
        // type holds the type of the last message iterated, or "" when msgCount is 0;
        // setMessageIntentExtra uses it to choose the screen.
        builder.setContentIntent(getPendingIntent(context, mMsg, msgCount, type));
        builder.setStyle(inboxStyle);
        return builder;
    }

    /**
     * The request code is always 0, so with FLAG_CANCEL_CURRENT each call replaces the previous
     * pending intent whenever the intents match on target and action.
     */
    private static PendingIntent getPendingIntent(Context context, PushMessage msg, int msgCount, String type) {
        PendingIntent contentIntent = null;
        // With a sender id, the intent carries msg's own type and identity; otherwise it carries
        // the passed type and a blank UserInfo.
        if (msg != null && !Utils.isNullOrEmpty(msg.getUserId())) {
            contentIntent = PendingIntent.getActivity(context, 0,
                    setMessageIntentExtra(context, msgCount, new UserInfo(msg.getUserId(), msg.getUserName()), msg.getType()), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(context, 0,
                    setMessageIntentExtra(context, msgCount, new UserInfo("", ""), type), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        return contentIntent;
    }

    /**
     * Message, Image and Location types open ChatActivity when msgCount is at most 1, and
     * MainActivity otherwise, with action NEW_MESSAGE. Every other type, including "", opens
     * MainActivity with no action. For example, one sender with a Wink opens MainActivity. Without
     * a token every case opens SplashActivity.
     */
    public static Intent setMessageIntentExtra(Context context, int msgCount, UserInfo info, String type) {
        Intent intent = null;
        try {
            Timber.i("type!!!: %s", type);

            boolean isLoggedIn = !Utils.isNullOrEmpty(DrabenoApp.getToken());

            if (PushMessage.PushType.Message.toString().equals(type) || PushMessage.PushType.Image.toString().equals(type)
                    || PushMessage.PushType.Location.toString().equals(type)) {

                // Create a Chat Activity intent
                if (msgCount <= 1 && info != null) {
                    if (isLoggedIn) {
                        intent = new Intent(context, ChatActivity.class);
                    } else {
                        intent = new Intent(context, SplashActivity.class);
                    }
                } else if (isLoggedIn) {
                    intent = new Intent(context, MainActivity.class);
                } else {
                    intent = new Intent(context, SplashActivity.class);
                }

                // Set the action to open ChatActivity
                intent.setAction(NEW_MESSAGE);
                intent.putExtra("fromProfile", false);
            } else {
                // Create a MainActivity intent
                if (isLoggedIn) {
                    intent = new Intent(context, MainActivity.class);
                } else {
                    intent = new Intent(context, SplashActivity.class);
                }
            }
            // The type extra is set for every branch, so the opened screen can tell what kind of
            // push was tapped.
            intent.putExtra("type", type);

            // Set the destination bundle
            Bundle bundle = new Bundle();
            // Sender info goes under the key "userInfo" inside the same "userBundle" extra that
            // room intents use.
            bundle.putParcelable("userInfo", info);
            intent.putExtra("userBundle", bundle);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }

}
