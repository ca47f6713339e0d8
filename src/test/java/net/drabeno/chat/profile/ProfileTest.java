/*
 * Drives ProfileActivity against the test backend, opened with the same intent extras the
 * favourites grid uses, and checks each action through button tags, toasts, dialogs and the
 * request log. The first test toggles the favourite button and reads the server's favourites list
 * after each toggle, winks twice and expects only one wink request, files a report through the
 * block dialog, then blocks and expects the profile lookup to fail. The second opens the own
 * profile on top of another one and checks that the lower screen still starts its web profile
 * view. The open helper waits for the header text, so each test acts on a loaded profile.
 */
package net.drabeno.chat.profile;

import static net.drabeno.chat.Waits.idle;
import static net.drabeno.chat.Waits.stubLogCount;
import static net.drabeno.chat.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.TestLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Against the backend stand-in: ben on dave's profile (started as the favourites grid starts
 * it) favourites and unfavourites him, winks twice, reports and blocks him.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static final String WINK = "POST comms-live.backend.example/winks?theirProfileId=1004 ";
    private static final String REPORT = "POST profile-live.backend.example/report 200";

    @Test
    public void favouriteWinkReportAndBlockReachTheServer() {
        TestLogin.as("ben", "ben-pass-2");
        // Counts are taken before any action, so the asserts below compare against them and not
        // against totals left by earlier tests.
        long winks = stubLogCount(WINK);
        long reports = stubLogCount(REPORT);
        ProfileActivity activity = open("1004", "dave", "50041", "dave, 35");

        activity.findViewById(R.id.ib_favorite).performClick();
        // The tag flips between on and off only after the action completes, so waiting on it keeps
        // the server check below from racing the request.
        waitFor(() -> "on".equals(activity.findViewById(R.id.ib_favorite).getTag()));
        assertEquals(true, favourites().contains(1004));
        activity.findViewById(R.id.ib_favorite).performClick();
        waitFor(() -> "off".equals(activity.findViewById(R.id.ib_favorite).getTag()));
        assertFalse(favourites().contains(1004));

        activity.findViewById(R.id.ib_wink).performClick();
        waitFor(() -> activity.getString(R.string.msg_wink_success).equals(ShadowToast.getTextOfLatestToast()));
        // winked already (status 2): no second wink is sent
        activity.findViewById(R.id.ib_wink).performClick();
        waitFor(() -> activity.getString(R.string.msg_winked_already, "dave").equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one more wink request than before: the second tap only showed the winked-already
        // toast.
        assertEquals(winks + 1, stubLogCount(WINK));

        activity.findViewById(R.id.ib_block).performClick();
        AlertDialog blockReport = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) blockReport.findViewById(R.id.sp_report_reason)).setSelection(1, false);
        idle();
        blockReport.findViewById(R.id.btn_report).performClick();
        waitFor(() -> activity.getString(R.string.hint_report_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(reports + 1, stubLogCount(REPORT));

        // Block opens the same dialog again; its block button raises a confirmation, and the
        // confirmation's positive button performs the block, after which the activity finishes.
        activity.findViewById(R.id.ib_block).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_block_user).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        // After the block, the profile lookup no longer reports success.
        assertFalse(DrabenoApp.getProfileApiClientInterface().getProfileDetails("1004").blockingFirst().isSuccess());
    }

    @Test
    public void profileBeneathTheOwnProfileStaysUsable() {
        TestLogin.as("ben", "ben-pass-2");
        // the main screen keeps the own id
        DrabenoApp.setUserId("1002");
        ProfileActivity carl = open("1003", "carl", "50031", "carl, 40");
        // The own profile opens on top of the first screen; the test then checks that the screen
        // beneath still handles clicks.
        open("1002", "ben", "50021", "ben, 28");

        carl.findViewById(R.id.iv_view_profile).performClick();
        // The started intent carries the web profile address built from the viewed user's name.
        assertEquals("https://www.chatsite.example/profile/carl", shadowOf(carl).getNextStartedActivity().getDataString());
    }

    /** A profile screen started as the favourites grid starts it, once the profile has loaded. */
    private static ProfileActivity open(String userId, String userName, String mainMediaId, String header) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("userId", userId).putExtra("userName", userName).putExtra("mainMediaId", mainMediaId);
        // setup takes the activity through create, start and resume.
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.lblUserName);
        // The header joins the name and age, so waiting for it ensures the profile details have
        // arrived.
        waitFor(() -> header.equals(name.getText().toString()));
        return activity;
    }

    /**
     * Reads up to 100 favourites from offset 0 from the server, blocking for the first emission.
     */
    private static java.util.List<Integer> favourites() {
        return DrabenoApp.getProfileApiClientInterface().getFavourites(100, 0).blockingFirst().getProfiles();
    }
}
