package net.drabeno.chat.muted_list;

import static net.drabeno.chat.Waits.idle;
import static net.drabeno.chat.Waits.stubLogCount;
import static net.drabeno.chat.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.TestLogin;
import net.drabeno.chat.models.MutedUser;
import net.drabeno.chat.muted_list.adapters.MutedItem;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Muted users against the backend stand-in: alex's global mute (dave) and room mute (carl in Lobby), and a mute
 * of carl that dave adds and lifts.
 */
@RunWith(RobolectricTestRunner.class)
public class MutedListTest {

    private ActivityController<MutedListActivity> screen;

    /** The screen goes away as it would on a device, so its fragment no longer takes unmute events. */
    @After
    public void closeScreen() {
        // The guard covers a test that failed before building the screen and a screen that is
        // already destroyed.
        if (screen != null && !screen.get().isDestroyed()) screen.pause().stop().destroy();
    }

    @Test
    public void globalAndRoomMutesListedAndUnmutingTheRoomRowRemovesIt() {
        TestLogin.as("alex", "alex-pass-1");
        screen = Robolectric.buildActivity(MutedListActivity.class).setup();
        MutedListActivity activity = screen.get();
        RecyclerView list = activity.findViewById(R.id.rv_MutedFragment);

        // the global row (dave) comes first and the room rows (carl's among them) follow it, on every load
        BooleanSupplier globalThenRoom = () -> names(list).indexOf("dave") == 0 && names(list).contains("carl");
        waitFor(globalThenRoom);
        MutedListFragment fragment = (MutedListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_MainFrame);
        // Five refreshes check that the global-first order holds on every load, not only the
        // first.
        for (int i = 0; i < 5; i++) {
            fragment.onRefresh();
            waitFor(globalThenRoom);
        }
        // With a manual measure and layout the rows get view holders, so the position lookup below
        // does not return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View roomRow = list.findViewHolderForAdapterPosition(names(list).indexOf("carl")).itemView;
        // The room row names its room, and carl's is Lobby.
        assertEquals(activity.getString(R.string.muted_room, "Lobby"), ((TextView) roomRow.findViewById(R.id.tv_mute_room)).getText().toString());

        roomRow.findViewById(R.id.btn_unmute).performClick();
        waitFor(() -> !names(list).contains("carl") && names(list).contains("dave"));
        // The server must have dropped the room mute too. 1003 is carl's profile id.
        for (MutedUser m : DrabenoApp.getChatterApiClientInterface().getMutedUsers().blockingFirst().getMutedInRoom()) {
            assertNotEquals(1003, m.getProfileId());
        }

        // a refresh with global mutes only still shows the list, not the empty view
        fragment.onRefresh();
        waitFor(() -> names(list).contains("dave"));
        // Idling repeatedly lets any late reply that toggles the empty view run before the checks.
        for (int i = 0; i < 10; i++) idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_EmptyView).getVisibility());

        // put the seeded room mute back for other tests on the same stand-in
        DrabenoApp.getChatterApiClientInterface().muteRoomUser("Lobby", "1003", 24,
                RequestBody.create(MediaType.parse("text/plain"), "Off topic")).blockingFirst();
    }

    @Test
    public void aRefreshAfterAnEmptyListPagesOnAndTheListBackFromTheBackStackUnmutesOnce() throws Exception {
        TestLogin.as("dave", "dave-pass-4");
        screen = Robolectric.buildActivity(MutedListActivity.class).setup();
        MutedListActivity activity = screen.get();
        // dave starts with no mutes, so the empty view shows before carl is muted.
        waitFor(() -> activity.findViewById(R.id.rl_EmptyView).getVisibility() == View.VISIBLE);

        // dave, the Staff moderator, mutes carl: a refresh lists him (global mutes only, so no empty
        // view over the row) and the next page is asked for again
        DrabenoApp.getChatterApiClientInterface().muteUser("1003", 0,
                RequestBody.create(MediaType.parse("text/plain"), "Spam")).blockingFirst();
        // The loads are counted from here, so the waits below see only requests made after the
        // mute.
        long loads = stubLogCount("GET chatter-live.backend.example/muted");
        ((MutedListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_MainFrame)).onRefresh();
        // Two new loads are expected: the refresh itself and the request for the next page.
        waitFor(() -> stubLogCount("GET chatter-live.backend.example/muted") >= loads + 2);
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_EmptyView).getVisibility());

        // back from the back stack the new view lists carl again (and asks for the next page once more);
        // unmuting him calls the server once
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Replacing and then popping the fragment rebuilds its view, with the old one gone.
        fragments.beginTransaction().replace(R.id.fl_MainFrame, new Fragment()).addToBackStack(null).commit();
        fragments.executePendingTransactions();
        fragments.popBackStackImmediate();
        RecyclerView list = activity.findViewById(R.id.rv_MutedFragment);
        // The third load is the rebuilt view asking for the next page.
        waitFor(() -> list.getAdapter() != null && names(list).contains("carl")
                && stubLogCount("GET chatter-live.backend.example/muted") >= loads + 3);
        settle();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        long unmutes = stubLogCount("DELETE chatter-live.backend.example/mute/global/1003");
        // Position 0 is carl, dave's only mute.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_unmute).performClick();
        waitFor(() -> names(list).isEmpty());
        settle();
        // Exactly one DELETE is expected. A second one would mean an earlier view also reacted to
        // the unmute.
        assertEquals(unmutes + 1, stubLogCount("DELETE chatter-live.backend.example/mute/global/1003"));
    }

    /** Lets the replies that the stand-in has already sent reach the list. */
    private static void settle() throws InterruptedException {
        // The fixed wait lets replies arrive off the main thread, and idle then runs their
        // main-thread work.
        Thread.sleep(1000);
        idle();
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (Object item : ((FastItemAdapter<?>) list.getAdapter()).getAdapterItems()) {
            names.add(((MutedItem) item).getMutedUser().getProfileName());
        }
        return names;
    }
}
