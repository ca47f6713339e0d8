/*
 * Drives the notifications screen under Robolectric against the test backend and checks it through
 * the adapter, dialogs and the request log. The first test waits until both a Favourite row and a
 * Wink row are listed and the bulk mark-as-seen PUT has been logged, then checks that a Favourite
 * row only raises the VIP-only dialog while a Wink row starts ProfileActivity for the sender. The
 * second test replaces the computation scheduler with a TestScheduler and points the comms client
 * at a host that resolves nowhere, so the load's retries can be fast-forwarded until it fails,
 * both on first load and on pull to refresh. Rows are found through position, which matches each
 * adapter item by its chat type.
 */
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
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.TestLogin;
import net.drabeno.chat.chatlist.adapters.SwipeableChatListItem;
import net.drabeno.chat.http.APIClient;
import net.drabeno.chat.profile.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Against the backend stand-in: alex's notifications (a wink from ben, a favourite from carl).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void loadedAndSeenAndOnlyWinkRowsOpenAProfileWithoutVip() {
        TestLogin.as("alex", "alex-pass-1");
        // Counted before the activity starts, so the later wait passes only on a seen PUT sent by
        // this screen and not on one left in the log by an earlier test.
        long seenBefore = stubLogCount("PUT comms-live.backend.example/notifications/all/seen 200");
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_NotifFragment);

        waitFor(() -> position(list, "Favourite") >= 0 && position(list, "Wink") >= 0);
        waitFor(() -> stubLogCount("PUT comms-live.backend.example/notifications/all/seen 200") > seenBefore);
        // Fetching the counts again after the seen PUT must report zero new items, showing that
        // the server recorded the mark.
        assertEquals(0, DrabenoApp.getCommsApiClientInterface().getChatNotifications().blockingFirst().getNewItemsCount());

        // RecyclerView creates no view holders until it is measured and laid out; without these
        // two calls findViewHolderForAdapterPosition returns null and the click below fails.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position(list, "Favourite")).itemView.performClick();
        // Lets the click's queued work run before the latest dialog is looked up.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertEquals(activity.getString(R.string.vip_only), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Nothing was queued to start, so the Favourite row opened no profile.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // With the dialog dismissed, the Wink row starts ProfileActivity, and the userId extra
        // must be the wink sender's id.
        list.findViewHolderForAdapterPosition(position(list, "Wink")).itemView.performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1002", profile.getStringExtra("userId"));
    }

    /** With no network the load gives up after its retries: the spinner stops and the empty view shows. */
    @Test
    public void failedLoadStopsTheSpinnerAndShowsTheEmptyView() {
        TestLogin.as("alex", "alex-pass-1");
        TestScheduler clock = new TestScheduler(); // runs the retries' growing delays at once
        // Every computation scheduler the app asks for becomes the test clock, so retry delays
        // pass only when advanceTimeBy is called; the hook is reset to null in the finally block.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        String commsUrl = APIClient.API_COMMS_URL;
        APIClient.API_COMMS_URL = "https://comms-live.backend.invalid/"; // a name that resolves nowhere
        // Both cached API client instances are cleared so that the next use builds a client from
        // the changed URL; otherwise the cached client would keep the working host.
        ReflectionHelpers.setStaticField(APIClient.class, "apiCommsClientInterface", null);
        ReflectionHelpers.setStaticField(DrabenoApp.class, "mApiCommsClientInterface", null);
        try {
            NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
            SwipeRefreshLayout spinner = activity.findViewById(R.id.srl_NotifFragment);
            View empty = activity.findViewById(R.id.rl_EmptyView);
            waitFor(() -> {
                // Each poll moves the clock forward by 10 seconds until the retries run out and
                // the fragment shows its empty view.
                clock.advanceTimeBy(10, TimeUnit.SECONDS);
                return empty.getVisibility() == View.VISIBLE;
            });

            // pull to refresh, still offline
            ((NotificationsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_MainFrame)).onRefresh();
            idle();
            // The spinner is on right after onRefresh, so a second load really began before it
            // fails too.
            assertTrue(spinner.isRefreshing());
            waitFor(() -> {
                clock.advanceTimeBy(10, TimeUnit.SECONDS);
                return !spinner.isRefreshing() && empty.getVisibility() == View.VISIBLE;
            });
        } finally {
            // The scheduler hook, URL and cached clients are static, so they are restored even
            // when an assertion fails; the clients are nulled again so the next test rebuilds them
            // for the restored URL.
            RxJavaPlugins.setComputationSchedulerHandler(null);
            APIClient.API_COMMS_URL = commsUrl;
            ReflectionHelpers.setStaticField(APIClient.class, "apiCommsClientInterface", null);
            ReflectionHelpers.setStaticField(DrabenoApp.class, "mApiCommsClientInterface", null);
        }
    }

    /**
     * Returns the adapter index of the first item whose chat type equals type, or -1 when none
     * matches; each item is cast to SwipeableChatListItem.
     */
    private static int position(RecyclerView list, String type) {
        List<?> items = ((FastItemAdapter<?>) list.getAdapter()).getAdapterItems();
        for (int i = 0; i < items.size(); i++) {
            if (type.equals(((SwipeableChatListItem) items.get(i)).basicChat.getType())) return i;
        }
        return -1;
    }
}
