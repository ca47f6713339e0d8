/*
 * Drives the chat-room screens under Robolectric against the chat backend: the rooms list with
 * search and restricted rooms, a room's history, sending, live messages and muting, the room's
 * user list, and paging of older messages. Every activity opened by the tests goes through open,
 * which records its controller so closeScreens can destroy whatever a test left running.
 * assertOrderKeptOnReturn relies on the same list and cycles the most recently opened screen. One
 * test connects a second member over socket.io to see what the server broadcasts. The text helpers
 * read either the rows on screen or the whole adapter.
 */
package net.drabeno.chat.chatrooms;

import static net.drabeno.chat.Waits.chatSessionUp;
import static net.drabeno.chat.Waits.http;
import static net.drabeno.chat.Waits.idle;
import static net.drabeno.chat.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.TestLogin;
import net.drabeno.chat.chatrooms.adapters.ChatRoomItem;
import net.drabeno.chat.chatrooms.chat.ChatRoomActivity;
import net.drabeno.chat.chatrooms.chat.ChatRoomFragment;
import net.drabeno.chat.chatrooms.roomslist.ChatRoomsListActivity;
import net.drabeno.chat.chatrooms.roomusers.ChatRoomUsersActivity;
import net.drabeno.chat.models.MutedUser;
import net.drabeno.chat.models.RoomInfo;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Chat rooms against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomsTest {

    /**
     * Controllers in the order they were opened; closeScreens walks this list and
     * assertOrderKeptOnReturn takes its last entry.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    private Activity open(ActivityController<? extends Activity> controller) {
        opened.add(controller);
        // setup takes the activity through create, start and resume before it is returned.
        return controller.setup().get();
    }

    /** The screens go away as they would on a device, so the next test's screens are the only ones. */
    @After
    public void closeScreens() {
        for (ActivityController<? extends Activity> controller : opened) {
            // The isDestroyed check lets a test call closeScreens itself and then the @After run
            // again without destroying a controller twice.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
    }

    @Test
    public void roomsListSearchAndPick() {
        TestLogin.as("alex", "alex-pass-1");
        Activity activity = open(Robolectric.buildActivity(ChatRoomsListActivity.class));
        RecyclerView list = activity.findViewById(R.id.rv_chatroom_list);
        // Yields null until exactly three rows are bound, so the wait keeps polling instead of
        // failing on a partly filled list.
        waitFor(() -> names(list, R.id.txtMessageUserName).size() == 3 ? true : null);
        assertEquals(List.of("Lobby", "Music", "Staff"), names(list, R.id.txtMessageUserName));

        // A restricted room can't be picked.
        row(list, R.id.txtMessageUserName, "Staff").performClick();
        // A tap on a restricted room only shows the hint toast and leaves the screen open.
        assertEquals(activity.getString(R.string.hint_restricted_room), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        Toolbar toolbar = activity.findViewById(R.id.toolbar_ChatListActivity);
        // The search view is expanded through its menu item before a query is set on it.
        toolbar.getMenu().findItem(R.id.search).expandActionView();
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // No match empties the list rather than leaving unrelated rooms on screen.
        searchView.setQuery("zzz", false);
        waitFor(() -> names(list, R.id.txtMessageUserName).isEmpty() ? true : null);
        // The lower-case fragment "mus" must leave only "Music", so the filter matches part of a
        // name regardless of case.
        searchView.setQuery("mus", false);
        waitFor(() -> names(list, R.id.txtMessageUserName).equals(List.of("Music")) ? true : null);

        row(list, R.id.txtMessageUserName, "Music").performClick();
        // Picking an allowed room finishes the screen with RESULT_OK and returns the room name in
        // the "roomName" extra.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Music", shadowOf(activity).getResultIntent().getStringExtra("roomName"));
        // Closed here rather than left to @After, so that isStarted can be checked after destroy.
        closeScreens();
        assertFalse(ChatRoomsListActivity.isStarted());
    }

    @Test
    public void roomChatHistorySendLiveAndMute() throws Exception {
        // ben listens on his own chat socket, as another member of the room.
        String benToken = TestLogin.as("ben", "ben-pass-2");
        // The chat token is separate from ben's login token; it is what the socket authenticates
        // with.
        String benChatToken = DrabenoApp.getAccountApiClientInterface().getChatAuth().blockingFirst().getToken();
        // Thread-safe list because the socket's listeners add to it from other threads while the
        // test thread reads it.
        List<JSONObject> benRoomMessages = new CopyOnWriteArrayList<>();
        Socket ben = memberSocket(benChatToken, "1002", benRoomMessages);
        // The try ensures ben's socket is disconnected even when an assertion fails.
        try {
            TestLogin.as("alex", "alex-pass-1");
            chatSessionUp();
            Activity activity = open(Robolectric.buildActivity(ChatRoomActivity.class, roomIntent("Lobby")));
            // The room window must carry FLAG_SECURE; the bit is tested within the combined window
            // flags.
            assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
            RecyclerView messages = activity.findViewById(R.id.rv_chat);
            waitFor(() -> names(messages, R.id.txtMessage).size() == 2 ? true : null);
            assertEquals(List.of("Welcome to the lobby", "Hello all"), names(messages, R.id.txtMessage));
            // the history is built, so the presenter reports no work in progress
            ChatRoomFragment room = (ChatRoomFragment) ((ChatRoomActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fl_MainFrame);
            waitFor(() -> !room.getPresenter().sendingMSGs());
            // The status line fills in once the room's user count arrives; three users give the
            // lbl_chatroom_total_users text formatted with 3.
            waitFor(() -> ((TextView) activity.findViewById(R.id.tv_status)).getText().length() > 0 ? true : null);
            assertEquals(activity.getString(R.string.lbl_chatroom_total_users, 3),
                    ((TextView) activity.findViewById(R.id.tv_status)).getText().toString());

            ((EditText) activity.findViewById(R.id.txtMessageToSend)).setText("Hi from alex");
            activity.findViewById(R.id.btnSendMessage).performClick();
            waitFor(() -> names(messages, R.id.txtMessage).contains("Hi from alex") ? true : null);
            // Yields null while ben has received nothing, then returns the first roommsg payload
            // his socket got.
            JSONObject received = waitFor(() -> benRoomMessages.isEmpty() ? null : benRoomMessages.get(0));
            assertEquals("Hi from alex", received.getJSONObject("data").getString("Message"));
            // The broadcast payload nests both the message text and the room name under "data".
            assertEquals("Lobby", received.getJSONObject("data").getString("Room"));
            // ben's live message stays below alex's after alex leaves the screen and comes back.
            http("POST", "rooms/Lobby/send/Text", benToken, "Hi from ben");
            // texts reads the adapter rather than the bound rows, so the message counts even if it
            // lands off screen.
            waitFor(() -> texts(messages).contains("Hi from ben") ? true : null);
            assertOrderKeptOnReturn(messages);

            // alex moderates the Lobby: ben's row, scrolled back into view, shows the mute control.
            // the rows rebind on the next frame, so the wait lets the clock run
            messages.scrollToPosition(0);
            waitFor(() -> {
                View r = row(messages, R.id.txtMessage, "Welcome to the lobby");
                return r != null && r.findViewById(R.id.iv_mute_user).getVisibility() == View.VISIBLE;
            });
            // Muting from the row of this history message makes that message the recorded reason,
            // which is checked below.
            View benRow = row(messages, R.id.txtMessage, "Welcome to the lobby");
            benRow.findViewById(R.id.iv_mute_user).performClick();
            // getLatestDialog gives null until a dialog has been shown, so the wait returns the
            // confirmation dialog once it appears.
            AlertDialog dialog = waitFor(() -> (AlertDialog) ShadowDialog.getLatestDialog());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> activity.getString(R.string.user_muted).equals(ShadowToast.getTextOfLatestToast()) ? true : null);

            MutedUser muted = null;
            // Searches the server's muted-user list for profile 1002 in the Lobby; other entries
            // are ignored, and a later match replaces an earlier one.
            for (MutedUser m : DrabenoApp.getChatterApiClientInterface().getMutedUsers().blockingFirst().getMutedInRoom()) {
                if (m.getProfileId() == 1002 && "Lobby".equals(m.getRoomName())) muted = m;
            }
            assertNotNull(muted);
            assertEquals("Welcome to the lobby", muted.getReason());
        } finally {
            ben.disconnect();
        }
    }

    @Test
    public void roomUsersListedFromTheRoomTitle() {
        TestLogin.as("alex", "alex-pass-1");
        Activity room = open(Robolectric.buildActivity(ChatRoomActivity.class, roomIntent("Lobby")));
        // Tapping the title starts the users screen; the intent Robolectric captured for it is
        // used to open that screen here.
        room.findViewById(R.id.rly_toolbar_title).performClick();
        Intent usersIntent = shadowOf(room).getNextStartedActivity();

        Activity users = open(Robolectric.buildActivity(ChatRoomUsersActivity.class, usersIntent));
        RecyclerView list = users.findViewById(R.id.rv_chatroom_users);
        waitFor(() -> names(list, R.id.txtMessageUserName).size() == 3 ? true : null);
        assertEquals(List.of("alex", "ben", "carl"), names(list, R.id.txtMessageUserName));
        // Closed before the isStarted check, as in roomsListSearchAndPick.
        closeScreens();
        assertFalse(ChatRoomUsersActivity.isStarted());
    }

    @Test
    public void olderRoomPageKeepsItsPlaceOnReturn() throws Exception {
        // More than the stand-in's page of 25, in a room whose messages no other test reads.
        String benToken = TestLogin.as("ben", "ben-pass-2");
        // 26 messages is one more than a page of 25, so the first load shows 25 and exactly one
        // remains for the older page.
        for (int i = 1; i <= 26; i++) http("POST", "rooms/Music/send/Text", benToken, "Track " + i);
        Activity activity = open(Robolectric.buildActivity(ChatRoomActivity.class, roomIntent("Music")));
        RecyclerView messages = activity.findViewById(R.id.rv_chat);
        // texts counts adapter items, so this waits for the whole first page of 25.
        waitFor(() -> texts(messages).size() == 25 ? true : null);
        // Runs pending work so the first page has settled before the scroll.
        idle();
        // Scrolling up to the top loads the older page above the rows shown.
        messages.scrollBy(0, -100000);
        // Any count above 25 shows the older page was added.
        waitFor(() -> texts(messages).size() > 25 ? true : null);
        assertOrderKeptOnReturn(messages);
    }

    /** Leaves the room screen and comes back to it: the messages keep their order. */
    private void assertOrderKeptOnReturn(RecyclerView messages) {
        List<String> before = texts(messages);
        // Cycles the most recently opened screen through pause, stop, restart, start and resume,
        // as when the user leaves and comes back. The same RecyclerView is read before and after
        // the cycle.
        opened.get(opened.size() - 1).pause().stop().restart().start().resume();
        assertEquals(before, texts(messages));
    }

    /** Texts of the room's messages, top to bottom, on screen or not. */
    @SuppressWarnings("unchecked")
    private static List<String> texts(RecyclerView messages) {
        List<String> out = new ArrayList<>();
        // Reads every item in the adapter, not only the bound rows, so the order check covers
        // off-screen messages too.
        for (ChatRoomItem item : ((FastItemAdapter<ChatRoomItem>) messages.getAdapter()).getAdapterItems()) {
            out.add(item.getChatRoomMessage().getMessage());
        }
        return out;
    }

    /** The intent a room notification opens the room with. */
    private static Intent roomIntent(String roomName) {
        Bundle bundle = new Bundle();
        // The room goes in as a Parcelable under "roomInfo", and that bundle goes inside the
        // "userBundle" extra.
        bundle.putParcelable("roomInfo", new RoomInfo(roomName));
        return new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class).putExtra("userBundle", bundle);
    }

    /**
     * Opens a separate socket.io connection for a room member and blocks until the server
     * authenticates it, collecting every roommsg payload into roomMessages. The handshake runs in
     * order: on connect it emits initialize, on initialized it emits chatauthenticate with the
     * token, the profile id and UsingRooms, and on chatauthenticated it ends the wait.
     */
    private static Socket memberSocket(String chatToken, String profileId, List<JSONObject> roomMessages) throws Exception {
        OkHttpClient client = new OkHttpClient();
        IO.Options options = new IO.Options();
        // forceNew gives this socket its own connection instead of sharing one the app may already
        // hold, so ben and alex are distinct clients.
        options.forceNew = true;
        // Websocket transport only, with the same OkHttp client serving both the HTTP calls and
        // the websocket.
        options.transports = new String[]{"websocket"};
        options.callFactory = client;
        options.webSocketFactory = client;
        Socket socket = IO.socket("https://chat-server.example/", options);
        List<Boolean> authenticated = new CopyOnWriteArrayList<>();
        socket.on(Socket.EVENT_CONNECT, args -> socket.emit("initialize", new JSONObject()));
        socket.on("initialized", args -> {
            try {
                socket.emit("chatauthenticate", new JSONObject().put("Token", chatToken).put("ProfileId", profileId).put("UsingRooms", true));
            } catch (Exception e) {
                // JSONObject.put declares a checked JSONException, which the listener lambda can't
                // throw, so it is wrapped.
                throw new AssertionError(e);
            }
        });
        socket.on("chatauthenticated", args -> authenticated.add(true));
        socket.on("roommsg", args -> roomMessages.add((JSONObject) args[0]));
        socket.connect();
        // Yields null until a chatauthenticated event has arrived, so the method returns only once
        // the socket is authenticated.
        waitFor(() -> authenticated.isEmpty() ? null : true);
        return socket;
    }

    /** Texts of the given view in the rows on screen, top to bottom. */
    private static List<String> names(RecyclerView list, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            // Rows without that view, or with it hidden or blank, add nothing, so the size waits
            // count only rows showing text.
            if (text != null && text.getVisibility() == View.VISIBLE && text.getText().length() > 0) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }

    private static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            // Matches the full text exactly; the method returns null when no bound row shows it.
            if (view != null && text.contentEquals(view.getText())) return list.getChildAt(i);
        }
        return null;
    }
}
