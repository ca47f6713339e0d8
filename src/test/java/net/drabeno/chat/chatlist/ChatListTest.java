package net.drabeno.chat.chatlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.TestLogin;
import net.drabeno.chat.models.Conversation;
import net.drabeno.chat.socket.SocketManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Conversations list against the backend stand-in (J13). */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

    @Test
    public void listShowsBothChatsSwipeDeletesOneUndoBringsItBack() throws Exception {
        // carl writes to alex first, so alex has two conversations (ben's is seeded).
        String carlToken = TestLogin.as("carl", "carl-pass-3");
        Request send = new Request.Builder().url("https://chatter-live.backend.example/messages/send/Text/1001")
                .header("Authorization", "Bearer " + carlToken)
                .post(RequestBody.create("Hello from carl", MediaType.parse("text/plain; charset=utf-8"))).build();
        try (Response response = new OkHttpClient().newCall(send).execute()) {
            assertTrue(response.isSuccessful());
        }
        TestLogin.as("alex", "alex-pass-1");
        // The main screen has the chat session up before the list opens (a socket left by an
        // earlier test is dropped first; initChatSession ignores calls for 10 s after the last).
        DrabenoApp.disconnectSocket();
        waitFor(() -> {
            if (!SocketManager.isAuthenticated()) DrabenoApp.initChatSession();
            return SocketManager.isAuthenticated() ? true : null;
        });

        Activity activity = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_chatlist);
        waitFor(() -> names(list).containsAll(List.of("carl", "ben")) ? true : null);
        ChatListFragment fragment = (ChatListFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.fl_MainFrame);

        // Swiped away, then undone within the window: the row is back and nothing was deleted.
        fragment.itemSwiped(list.getChildAdapterPosition(row(list, "carl")), ItemTouchHelper.LEFT);
        View undo = waitFor(() -> {
            View carl = row(list, "carl");
            return carl != null && carl.findViewById(R.id.swipe_result_content).getVisibility() == View.VISIBLE
                    ? carl.findViewById(R.id.swiped_action) : null;
        });
        assertEquals(activity.getString(R.string.action_undo), ((TextView) undo).getText().toString());
        undo.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ChatListContract.UNDO_DURATION + 100));
        assertEquals(View.VISIBLE, row(list, "carl").findViewById(R.id.item_content).getVisibility());
        assertTrue(serverNames().contains("carl"));

        // Swiped away and left: the chat is deleted once the undo window has passed.
        fragment.itemSwiped(list.getChildAdapterPosition(row(list, "carl")), ItemTouchHelper.LEFT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ChatListContract.UNDO_DURATION + 100));
        waitFor(() -> !serverNames().contains("carl") && row(list, "carl") == null ? true : null);
        assertTrue(names(list).contains("ben"));
    }

    private static List<String> serverNames() {
        List<String> names = new ArrayList<>();
        for (Conversation c : DrabenoApp.getChatterApiClientInterface().getConversationList(0).blockingFirst().getConversations())
            names.add(c.getOther().getProfileName());
        return names;
    }

    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.txtMessageUserName)).getText().toString());
        }
        return out;
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.txtMessageUserName)).getText()))
                return list.getChildAt(i);
        }
        return null;
    }

    /** Polls while the main looper runs; its clock moves on a little each time (row animations). */
    private static <T> T waitFor(Supplier<T> value) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T v = value.get();
            if (v != null) return v;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
