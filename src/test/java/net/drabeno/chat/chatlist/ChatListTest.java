/*
 * Drives the conversations list screen under Robolectric against the chat backend, checking what
 * the user sees against what the server reports. Each test logs in with TestLogin first, so the
 * API client and the screen run as that user. The first test checks swipe-to-delete both with undo
 * and without it. The second recreates the screen and checks that the retained fragment keeps the
 * loaded list without a fresh page-0 fetch, and the third checks that back press finishes the
 * screen. Helpers read names either from the server's first conversation page or from the rows
 * currently bound on screen.
 */
package net.drabeno.chat.chatlist;

import static net.drabeno.chat.Waits.http;
import static net.drabeno.chat.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.TestLogin;
import net.drabeno.chat.Waits;
import net.drabeno.chat.models.Conversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Conversations list against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

    @Test
    public void listShowsBothChatsSwipeDeletesOneUndoBringsItBack() throws Exception {
        // carl writes to alex first, so alex has two conversations (ben's is seeded).
        String carlToken = TestLogin.as("carl", "carl-pass-3");
        // Sent while carl is the login, so this message creates the conversation that alex's list
        // is expected to show next to ben's.
        http("POST", "messages/send/Text/1001", carlToken, "Hello from carl");
        // Logging in as alex after carl's send makes the screen opened below run as alex.
        TestLogin.as("alex", "alex-pass-1");
        // The main screen has the chat session up before the list opens.
        Waits.chatSessionUp();

        Activity activity = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_chatlist);
        // Rows arrive asynchronously, so the wait polls the bound rows until both names appear
        // before any swipe is made.
        waitFor(() -> names(list).containsAll(List.of("carl", "ben")));
        ChatListFragment fragment = (ChatListFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.fl_MainFrame);

        // Swiped away, then undone within the window: the row is back and nothing was deleted.
        fragment.itemSwiped(list.getChildAdapterPosition(row(list, "carl")), ItemTouchHelper.LEFT);
        // The row is looked up again inside the wait because a rebind may hand carl's conversation
        // to a different child view.
        waitFor(() -> {
            View carl = row(list, "carl");
            return carl != null && carl.findViewById(R.id.swipe_result_content).getVisibility() == View.VISIBLE;
        });
        View undo = row(list, "carl").findViewById(R.id.swiped_action);
        assertEquals(activity.getString(R.string.action_undo), ((TextView) undo).getText().toString());
        undo.performClick();
        // Idling the main looper past UNDO_DURATION, plus 100 ms of slack, runs any pending
        // delayed delete, so the checks below prove the undo cancelled it rather than merely ran
        // before it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ChatListContract.UNDO_DURATION + 100));
        assertEquals(View.VISIBLE, row(list, "carl").findViewById(R.id.item_content).getVisibility());
        // Checks the server too, through the first page of the conversation list, not only the row
        // on screen.
        assertTrue(serverNames().contains("carl"));

        // Swiped away and left: the chat is deleted once the undo window has passed.
        fragment.itemSwiped(list.getChildAdapterPosition(row(list, "carl")), ItemTouchHelper.LEFT);
        // Here the same idle lets the delayed delete fire; the wait then covers the server call
        // and the row removal both finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ChatListContract.UNDO_DURATION + 100));
        waitFor(() -> !serverNames().contains("carl") && row(list, "carl") == null);
        // ben's conversation must survive the deletion of carl's.
        assertTrue(names(list).contains("ben"));
    }

    @Test
    public void turningTheDeviceKeepsTheRetainedList() {
        TestLogin.as("alex", "alex-pass-1");
        Waits.chatSessionUp();
        // The controller is kept so the same screen can be recreated and then torn down.
        ActivityController<ChatListActivity> screen = Robolectric.buildActivity(ChatListActivity.class).setup();
        Fragment fragment = screen.get().getSupportFragmentManager().findFragmentById(R.id.fl_MainFrame);
        RecyclerView before = screen.get().findViewById(R.id.rv_chatlist);
        waitFor(() -> names(before).contains("ben"));
        // Counts the page-0 list requests logged so far; the recreate below must not add one.
        long loads = Waits.stubLogCount("conversations/list?page=0");
        screen.recreate();
        // assertSame proves the same fragment instance survived recreation, rather than a new one
        // being built.
        assertSame(fragment, screen.get().getSupportFragmentManager().findFragmentById(R.id.fl_MainFrame));
        // The RecyclerView is looked up again because recreate builds a new view hierarchy.
        RecyclerView list = screen.get().findViewById(R.id.rv_chatlist);
        waitFor(() -> names(list).contains("ben"));
        // The loaded list comes back from the retained presenter, not from a new fetch.
        assertEquals(loads, Waits.stubLogCount("conversations/list?page=0"));
        // Tearing the screen down keeps it from carrying over into the next test.
        screen.pause().stop().destroy();
    }

    @Test
    public void leavingByBackEndsTheScreen() {
        TestLogin.as("alex", "alex-pass-1");
        ActivityController<ChatListActivity> screen = Robolectric.buildActivity(ChatListActivity.class).setup();
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // Checked only after destroy: finishing alone is asserted above, and the static isStarted
        // flag must read false once the screen is gone.
        assertFalse(ChatListActivity.isStarted());
    }

    /**
     * Asks the server for the first page of conversations and blocks on the first emission, so the
     * result shows server state whatever the screen shows. Each conversation is named by its other
     * participant's profile name.
     */
    private static List<String> serverNames() {
        List<String> names = new ArrayList<>();
        for (Conversation c : DrabenoApp.getChatterApiClientInterface().getConversationList(0).blockingFirst().getConversations())
            names.add(c.getOther().getProfileName());
        return names;
    }

    /**
     * Only rows currently attached as children are read, so conversations scrolled off screen are
     * not included.
     */
    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.txtMessageUserName)).getText().toString());
        }
        return out;
    }

    /**
     * Returns null when no bound row shows the name; the waits above use that to detect that a row
     * was removed.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.txtMessageUserName)).getText()))
                return list.getChildAt(i);
        }
        return null;
    }
}
