/*
 * Robolectric tests of the main screen against the test backend. Each test logs a seeded user in,
 * opens MainActivity with a profile name, and then polls the main looper until network-driven
 * results appear. They cover the profile picture and navigation badges, the failure toast for an
 * unknown profile name, a feature flag that keeps the favourited page off, logout clearing the
 * stored password and token, and joining a room picked from the rooms list.
 */
package net.drabeno.chat;

import static net.drabeno.chat.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.badge.BadgeDrawable;

import java.util.ArrayList;
import java.util.List;

import net.drabeno.chat.acc_manager.AccountUtils;
import net.drabeno.chat.appdata.ContextData;
import net.drabeno.chat.chatrooms.roomslist.ChatRoomsListActivity;
import net.drabeno.chat.chatrooms.roomslist.ChatRoomsListContract;
import net.drabeno.chat.login.LoginActivity;
import net.drabeno.chat.models.ChatRoom;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The main screen after login, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Set by openMain so tearDown can destroy the activity the test opened.
     */
    private ActivityController<MainActivity> controller;

    /** Logs alex in and opens the main screen with the intent LoginFragment sends. */
    private MainActivity openMainAsAlex() throws Exception {
        MainActivity activity = openMain("alex");
        // Returns only once the action bar title reads the profile name.
        waitFor(() -> activity.getSupportActionBar().getTitle() != null
                && "alex".contentEquals(activity.getSupportActionBar().getTitle()));
        return activity;
    }

    /** Logs alex in and opens the main screen for the given profile name. */
    private MainActivity openMain(String userName) throws Exception {
        // The manifest's content providers are created first, as a real process start would do,
        // before the login call.
        StartApp.startProviders();
        // Login always uses alex's credentials, whatever name the screen is then opened with. This
        // is how a test can ask for a profile name the server does not know.
        TestLogin.as("alex", "alex-pass-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("USER_NAME", userName);
        // setup() drives the activity through create, start and resume, and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    @After
    public void tearDown() {
        // Skips an activity that is already destroyed, so destroy is never called on it twice.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.destroy();
        }
    }

    @Test
    public void showsOwnProfilePictureNameAndBadges() throws Exception {
        MainActivity activity = openMainAsAlex();
        assertEquals("1001", DrabenoApp.getUserId_2());

        // alex's main photo (50011) is solid #3366cc on the stand-in
        waitFor(() -> {
            // Samples the centre pixel, so the check passes only once a bitmap of that exact
            // colour is shown.
            Drawable d = activity.civ_profile.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(
                    ((BitmapDrawable) d).getBitmap().getWidth() / 2, ((BitmapDrawable) d).getBitmap().getHeight() / 2) == 0xff3366cc;
        });

        // on the stand-in alex has one unread conversation (ben) and one new notification (ben's wink)
        waitFor(() -> badge(activity, R.id.nav_messages) == 1);
        activity.bottom_navigation.setSelectedItemId(R.id.nav_notifications);
        waitFor(() -> badge(activity, R.id.nav_notifications) == 1);
    }

    /** A stored profile name the server no longer knows (renamed on the site) ends in the failure toast. */
    @Test
    public void unknownProfileNameIsReported() throws Exception {
        // Credentials are valid; only the requested profile name is unknown to the server.
        MainActivity activity = openMain("alex-renamed");
        waitFor(() -> activity.getString(R.string.action_operation_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The winked-page feature (23, selected on the stand-in) leaves the favourited page off. */
    @Test
    public void winkedPageFeatureLeavesFavouritedPageOff() throws Exception {
        openMainAsAlex();
        // The stored flag shows the feature list has been fetched before the favourited-page
        // setting is checked.
        waitFor(() -> ContextData.getSharedPreferences().getBoolean("PROFILE_FEATURE_WINKED_PAGE", false));
        assertFalse(DrabenoApp.getUserFeatures().isFavouritedPage());
    }

    private static int badge(MainActivity activity, int itemId) {
        BadgeDrawable badge = activity.bottom_navigation.getBadge(itemId);
        // A tab without a badge counts as 0.
        return badge != null ? badge.getNumber() : 0;
    }

    @Test
    public void logoutClearsStoredAccountAndReturnsToLogin() throws Exception {
        MainActivity activity = openMainAsAlex();

        // Logout is triggered through the options menu, as a user would trigger it.
        shadowOf(activity).clickMenuItem(R.id.action_logout);

        Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("alex", next.getStringExtra("USER_NAME"));
        assertTrue(activity.isFinishing());
        AccountManager accountManager = AccountManager.get(activity);
        // The account stays registered under the app's account type, because index 0 must exist;
        // only its password is removed.
        Account account = accountManager.getAccountsByType(AccountUtils.ACCOUNT_TYPE)[0];
        assertNull(accountManager.getPassword(account));
        // The token is reset to an empty string, not null.
        assertEquals("", DrabenoApp.getToken());
    }

    /** Add-channel opens the rooms list; the room picked there is joined and the rooms section shows it. */
    @Test
    public void pickedRoomIsJoinedAndListed() throws Exception {
        MainActivity activity = openMainAsAlex();
        activity.bottom_navigation.setSelectedItemId(R.id.nav_chatrooms);

        activity.iv_add_channel.performClick();
        // Add-channel starts the rooms list for a result. The test answers that request directly
        // instead of running the rooms screen.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChatRoomsListActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(ChatRoomsListContract.CHAT_ROOM_NAME, "Music"));

        // Searches the whole pager tree, because the rooms section is one of main_viewpager's
        // pages.
        waitFor(() -> showsText(activity.main_viewpager, "Music"));
        List<String> joined = new ArrayList<>();
        // Also checks the server side: the first page of joined rooms, fetched through the app's
        // API client, must include the picked room.
        for (ChatRoom room : DrabenoApp.getChatterApiClientInterface().getJoinedRoomsList(0).blockingFirst()) joined.add(room.getName());
        assertTrue(joined.contains("Music"));
    }

    private static boolean showsText(View view, String text) {
        // A depth-first search. contentEquals compares any CharSequence, so styled text matches as
        // well.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
