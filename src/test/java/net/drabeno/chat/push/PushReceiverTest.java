/*
 * Sends pushes as the broadcast the Pushy receiver listens for and checks the result through the
 * shadowed NotificationManager and the app's static map of pending notifications. The first test
 * runs the main screen so that the device registers and its token reaches the chat server. It then
 * pushes a message, inspects the notification and its content intent, and opens ChatActivity from
 * that intent to see both the notification and the pending entry removed. The other tests check
 * that a wink is kept under its own key apart from messages from the same sender, and that room
 * messages get one notification per room, keyed by the room name's hash. setUp clears the map
 * because it outlives each test.
 */
package net.drabeno.chat.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;

import me.pushy.sdk.Pushy;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.MainActivity;
import net.drabeno.chat.StartApp;
import net.drabeno.chat.TestLogin;
import net.drabeno.chat.chat.ChatActivity;
import net.drabeno.chat.chatrooms.chat.ChatRoomActivity;
import net.drabeno.chat.models.UserInfo;
import net.drabeno.chat.socket.model.SocketMessage;
import net.drabeno.chat.utils.RxAppBus;
import net.drabeno.chat.Waits;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A push arrives as Pushy's "pushy.me" broadcast, is shown, opens the chat and is cleared there. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // pending pushes are static app state and outlive earlier tests
        DrabenoApp.getNotifications().clear();
    }

    /**
     * Builds the broadcast from the sender id, title and body; a null type leaves the type extra
     * out, as for the plain message pushes here.
     */
    private void push(String from, String name, String body, String type) {
        Intent intent = new Intent("pushy.me")
                .putExtra("otherProfileId", from)
                .putExtra("title", name)
                .putExtra("body", body);
        if (type != null) {
            intent.putExtra("type", type);
        }
        // Delivery is queued, so callers wait or idle before asserting.
        app.sendBroadcast(intent);
    }

    @Test
    public void messagePushShowsNotificationThatOpensTheChatWhichClearsIt() throws Exception {
        TestLogin.as("alex", "alex-pass-1");
        // what a device has and Pushy checks: the manifest's normal permissions, granted at install, and an ANDROID_ID
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK, Manifest.permission.RECEIVE_BOOT_COMPLETED);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c1a9e2b7d4068");
        // the main screen after login authenticates the socket: the device registers with Pushy (the
        // stand-in) and the chat server gets the same token for alex
        StartApp.startProviders();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("USER_NAME", "alex")).setup();
        // Registration runs in the background, so the test waits until Pushy reports it before
        // reading the token.
        Waits.waitFor(() -> Pushy.isRegistered(app));
        String token = Pushy.getDeviceCredentials(app).token;
        // Exactly one log line carrying the account id and this token shows that the chat server
        // received it once.
        Waits.waitFor(() -> Waits.stubLogCount("token-chat 1001 " + token) == 1);
        // The main screen is destroyed before the push, so the notification is checked without it
        // running.
        main.pause().stop().destroy();

        NotificationManager manager = app.getSystemService(NotificationManager.class);

        push("1002", "ben", "Are you there?", null);

        // The notification id is the numeric sender id, 1002 here.
        Waits.waitFor(() -> shadowOf(manager).getNotification(1002) != null);
        Notification notification = shadowOf(manager).getNotification(1002);
        assertEquals("ben", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Are you there?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent returns the intent wrapped in the PendingIntent, which is then used to
        // start ChatActivity as a tap would.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        // The peer travels as a parcelable UserInfo inside a bundle extra.
        UserInfo peer = open.getBundleExtra("userBundle").getParcelable("userInfo");
        assertEquals("1002", peer.getId());

        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, open).setup();

        // Opening the chat cancels the sender's notification and removes the sender's pending
        // entry.
        Waits.waitFor(() -> shadowOf(manager).getNotification(1002) == null);
        assertFalse(DrabenoApp.getNotifications().containsKey("1002"));
        chat.pause().stop().destroy();
    }

    @Test
    public void winkFromSenderWithPendingMessageIsKeptApartFromTheMessages() {
        // The wink arrives after a pending message from the same sender; idle lets both deliveries
        // run.
        push("1003", "carl", "Hi Alex", null);
        push("1003", "carl", "carl winked at you", "Wink");
        Waits.idle();

        // The sender's list keeps only the message, while the wink is stored under the sender id
        // with WINKS_ID_PREFFIX in front.
        assertEquals(1, DrabenoApp.getNotifications().get("1003").size());
        assertEquals("Hi Alex", DrabenoApp.getNotifications().get("1003").get(0).getMessage());
        assertEquals(1, DrabenoApp.getNotifications().get(NotificationHelper.WINKS_ID_PREFFIX + "1003").size());
    }

    @Test
    public void eachRoomKeepsItsNotificationWhichOpensTheRoom() {
        TestLogin.as("alex", "alex-pass-1");
        // Room notifications are separate static state, cleared for the same reason as in setUp.
        DrabenoApp.getRoomNotifications().clear();
        // Two messages for Lobby and one each for Music and Books, passed straight to
        // socketRoomPushMessage as if they came from the socket.
        for (String[] m : new String[][] {{"Lobby", "hi all"}, {"Lobby", "anyone?"}, {"Music", "new album"}, {"Books", "page 3"}}) {
            SocketMessage message = new SocketMessage().setUserName("ben").setData(m[1]).setType("Text");
            message.setSenderId("1002");
            message.setRoomName(m[0]);
            DrabenoApp.instance().socketRoomPushMessage(message);
        }
        Waits.idle();
        // opening Books clears its notification, as ChatRoomActivity does
        DrabenoApp.getRxAppBus().send(new RxAppBus.ClearRoomNotification(String.valueOf("Books".hashCode())));
        Waits.idle();

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Music and Lobby keep their notifications, and Lobby's content intent opens
        // ChatRoomActivity.
        assertNotNull(shadowOf(manager).getNotification("Music".hashCode()));
        Notification lobby = shadowOf(manager).getNotification("Lobby".hashCode());
        assertNotNull(lobby);
        Intent open = shadowOf(lobby.contentIntent).getSavedIntent();
        assertEquals(ChatRoomActivity.class.getName(), open.getComponent().getClassName());
    }
}
