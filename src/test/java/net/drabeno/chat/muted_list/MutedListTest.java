package net.drabeno.chat.muted_list;

import static net.drabeno.chat.Waits.idle;
import static net.drabeno.chat.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.TextView;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J17 against the backend stand-in: alex's global mute (dave) and room mute (carl in Lobby).
 */
@RunWith(RobolectricTestRunner.class)
public class MutedListTest {

    @Test
    public void globalAndRoomMutesListedAndUnmutingTheRoomRowRemovesIt() {
        TestLogin.as("alex", "alex-pass-1");
        MutedListActivity activity = Robolectric.buildActivity(MutedListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_MutedFragment);

        // the global row (dave) comes first and the room rows (carl's among them) follow it, on every load
        BooleanSupplier globalThenRoom = () -> names(list).indexOf("dave") == 0 && names(list).contains("carl");
        waitFor(globalThenRoom);
        MutedListFragment fragment = (MutedListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_MainFrame);
        for (int i = 0; i < 5; i++) {
            fragment.onRefresh();
            waitFor(globalThenRoom);
        }
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View roomRow = list.findViewHolderForAdapterPosition(names(list).indexOf("carl")).itemView;
        assertEquals(activity.getString(R.string.muted_room, "Lobby"), ((TextView) roomRow.findViewById(R.id.tv_mute_room)).getText().toString());

        roomRow.findViewById(R.id.btn_unmute).performClick();
        waitFor(() -> !names(list).contains("carl") && names(list).contains("dave"));
        for (MutedUser m : DrabenoApp.getChatterApiClientInterface().getMutedUsers().blockingFirst().getMutedInRoom()) {
            assertNotEquals(1003, m.getProfileId());
        }

        // a refresh with global mutes only still shows the list, not the empty view
        fragment.onRefresh();
        waitFor(() -> names(list).contains("dave"));
        for (int i = 0; i < 10; i++) idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_EmptyView).getVisibility());

        // put the seeded room mute back for other tests on the same stand-in
        DrabenoApp.getChatterApiClientInterface().muteRoomUser("Lobby", "1003", 24,
                RequestBody.create(MediaType.parse("text/plain"), "Off topic")).blockingFirst();
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (Object item : ((FastItemAdapter<?>) list.getAdapter()).getAdapterItems()) {
            names.add(((MutedItem) item).getMutedUser().getProfileName());
        }
        return names;
    }
}
