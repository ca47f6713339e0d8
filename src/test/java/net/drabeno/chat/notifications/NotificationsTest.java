package net.drabeno.chat.notifications;

import static net.drabeno.chat.Waits.idle;
import static net.drabeno.chat.Waits.stubLogCount;
import static net.drabeno.chat.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.util.List;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.TestLogin;
import net.drabeno.chat.chatlist.adapters.SwipeableChatListItem;
import net.drabeno.chat.profile.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J18 against the backend stand-in: alex's notifications (a wink from ben, a favourite from carl).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void loadedAndSeenAndOnlyWinkRowsOpenAProfileWithoutVip() {
        TestLogin.as("alex", "alex-pass-1");
        long seenBefore = stubLogCount("PUT comms-live.backend.example/notifications/all/seen 200");
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_NotifFragment);

        waitFor(() -> position(list, "Favourite") >= 0 && position(list, "Wink") >= 0);
        waitFor(() -> stubLogCount("PUT comms-live.backend.example/notifications/all/seen 200") > seenBefore);
        assertEquals(0, DrabenoApp.getCommsApiClientInterface().getChatNotifications().blockingFirst().getNewItemsCount());

        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position(list, "Favourite")).itemView.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertEquals(activity.getString(R.string.vip_only), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        list.findViewHolderForAdapterPosition(position(list, "Wink")).itemView.performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1002", profile.getStringExtra("userId"));
    }

    private static int position(RecyclerView list, String type) {
        List<?> items = ((FastItemAdapter<?>) list.getAdapter()).getAdapterItems();
        for (int i = 0; i < items.size(); i++) {
            if (type.equals(((SwipeableChatListItem) items.get(i)).basicChat.getType())) return i;
        }
        return -1;
    }
}
