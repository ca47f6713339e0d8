/*
 * Drives the own-gallery screen under Robolectric against a running backend and checks each user
 * action both in the screen's grids and on the server. Each test logs in as one seeded user
 * through login, builds GalleryActivity, finds a tab with tab and polls with waitFor until that
 * tab's adapter, read by ids, shows the expected photos. Server state is read back through the
 * same API clients the app uses (gallery, serverIds, mainMediaId, isBlurred). upload seeds extra
 * photos directly over the API before the screen opens. Server state persists across tests, so
 * tests use separate users or put back what they changed.
 */
package net.drabeno.chat.gallery;

import static net.drabeno.chat.Waits.chooseDialogRow;
import static net.drabeno.chat.Waits.idle;
import static net.drabeno.chat.Waits.stubLogCount;
import static net.drabeno.chat.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.TestLogin;
import net.drabeno.chat.appdata.ContextData;
import net.drabeno.chat.gallery.adapters.GalleryItemAdapter;
import net.drabeno.chat.models.MediaMetaData;
import net.drabeno.chat.models.UserMedia;
import net.drabeno.chat.models.UserMediaHTTP;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Against the backend stand-in: the own gallery's tabs, upload from the device, the photo-limit
 * gate and the photo actions. Each test uses its own seeded user, as the stand-in keeps its state
 * for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * Fixed byte array used as the file content of every upload here, whether picked from the
     * device, written by the camera or sent by upload.
     */
    private static final byte[] PHOTO = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R'};

    @Test
    public void bothTabsLoadTheirGallery() {
        login("alex", "alex-pass-1");
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();

        waitFor(() -> ids(tab(activity, false)).contains("50011"));
        waitFor(() -> ids(tab(activity, true)).contains("50012"));
        // Checked only after both waits, so both lists have loaded; the private gallery's photo
        // must not leak into the public grid.
        assertFalse(ids(tab(activity, false)).contains("50012"));

        // FLAG_SECURE is one bit among the window flags, so it is masked out rather than comparing
        // the whole flags value.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        activity.findViewById(R.id.rb_private_g).performClick();
        assertEquals(1, activity.pictures_viewpager.getCurrentItem());
    }

    @Test
    public void photoPickedFromDeviceIsUploadedAndShown() {
        login("ben", "ben-pass-2");
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GalleryFragment publicTab = tab(activity, false);
        waitFor(() -> ids(publicTab).contains("50021"));
        // The main screen registers itself as the visible activity before it opens the gallery;
        // the gallery doesn't (the upload needs one).
        DrabenoApp.setVisibleActivity(activity);

        publicTab.btn_add_pictures.performClick();
        // The grant comes before the device row is chosen, since the test next expects the pick
        // intent to have been started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chooseDialogRow(activity, R.string.choose_from_device);

        // getNextStartedActivityForResult removes the intent from the queue, so it is kept here
        // and passed back to receiveResult to route the answer to that request.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/77");
        // The content resolver now serves PHOTO for the picked Uri, which is what the app reads to
        // build its upload.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PHOTO));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        // The grid must grow to two entries, and then its contents and order must match the
        // server's public list exactly.
        waitFor(() -> ids(publicTab).size() == 2);
        assertEquals(ids(publicTab), serverIds(false));
    }

    @Test
    public void cameraPhotoIsUploadedFromTheFileTheCameraWrote() throws Exception {
        login("alex", "alex-pass-1");
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GalleryFragment privateTab = tab(activity, true);
        waitFor(() -> ids(privateTab).contains("50012"));
        // Counted on the server before the upload so the expected size does not depend on photos
        // earlier tests left in alex's private gallery.
        int before = serverIds(true).size();
        DrabenoApp.setVisibleActivity(activity);
        // The camera feature, mounted external storage and the camera and storage permissions are
        // all set before the tap, the conditions under which the take-photo row is expected to
        // start a camera intent with an output Uri.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as on a device, the public Pictures folder lies in the external storage root
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        privateTab.btn_add_pictures.performClick();
        chooseDialogRow(activity, R.string.take_photo);

        // the camera writes its photo to the FileProvider Uri it was given
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The test writes PHOTO to the Uri the app put in EXTRA_OUTPUT, as a camera would, then
        // answers with no data Intent, so the app has to read the photo back from that Uri.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(PHOTO);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        // before + 1 means exactly one new photo reached the grid, not just a reload of the old
        // list.
        waitFor(() -> ids(privateTab).size() == before + 1);
        assertEquals(ids(privateTab), serverIds(true));
    }

    @Test
    public void overTheLimitShowsVipDialogAndUploadsNothing() {
        login("carl", "carl-pass-3");
        // carl has one public photo; the member limit is 3
        int galleryId = gallery(false).getGalleryId();
        upload(galleryId);
        upload(galleryId);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GalleryFragment publicTab = tab(activity, false);
        waitFor(() -> ids(publicTab).size() == 3);

        publicTab.btn_add_pictures.performClick();
        chooseDialogRow(activity, R.string.choose_from_device);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertEquals(activity.getString(R.string.want_more_space_become_vip),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No pick intent was started and the server still holds three photos, so the limit gate
        // stopped the flow before any upload.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(3, serverIds(false).size());
    }

    @Test
    public void setMainBlurDeleteAndMoveReachTheServer() {
        login("dave", "dave-pass-4");
        // The extra photo gives the public tab two entries: one to delete through its icon, the
        // other for the menu actions.
        String added = upload(gallery(false).getGalleryId());
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GalleryFragment publicTab = tab(activity, false);
        // The tab's id for the other gallery must also be loaded (non-zero) before the actions
        // start, since the last one moves a photo to that gallery.
        waitFor(() -> ids(publicTab).size() == 2 && publicTab.getOtherGalleryId() != 0);

        cell(publicTab, added).performClick();
        chooseDialogRow(activity, R.string.set_as_main);
        // Each action is checked on the server rather than in the grid; here the profile's main
        // media id must become the added photo.
        waitFor(() -> added.equals(mainMediaId("1004")));

        cell(publicTab, added).performClick();
        chooseDialogRow(activity, R.string.photo_discreet);
        waitFor(() -> isBlurred(added));

        // Delete goes through the cell's own delete icon and then a confirmation dialog, whose
        // positive button sends the request.
        cell(publicTab, "50041").findViewById(R.id.iv_photo_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !serverIds(false).contains("50041"));

        cell(publicTab, added).performClick();
        chooseDialogRow(activity, R.string.set_as_private);
        // After the move the photo must sit in the private gallery on the server, and the public
        // grid must be empty because 50041 was deleted and the added photo left it.
        waitFor(() -> serverIds(true).contains(added));
        waitFor(() -> ids(publicTab).isEmpty());
    }

    @Test
    public void discreetBlursTheTappedPhotoAfterTheMainPictureMenuWasClosed() throws java.io.IOException {
        login("alex", "alex-pass-1");
        String added = upload(gallery(false).getGalleryId());
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GalleryFragment publicTab = tab(activity, false);

        // the main picture's menu is closed by a touch outside it
        publicTab.iv_gallery_main.performClick();
        // idle runs the main looper so the menu opened by the tap is in the view tree before the
        // outside touch is sent.
        idle();
        // An ACTION_DOWN at 0,0 on the menu's outermost container is the touch outside the menu
        // that closes it.
        activity.findViewById(com.orhanobut.dialogplus.R.id.dialogplus_outmost_container)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
        // The later tap on a grid cell must act on that cell's photo, so the discreet choice must
        // blur the added photo.
        cell(publicTab, added).performClick();
        chooseDialogRow(activity, R.string.photo_discreet);
        waitFor(() -> isBlurred(added));
        // The added photo is deleted again so later tests that log in as alex don't see it in the
        // public gallery.
        DrabenoApp.getMediaApiClientInterface().deleteMedia(added).execute();
    }

    @Test
    public void leavingWhileThePrivateGalleryLoadsDropsItsAnswer() throws InterruptedException {
        login("alex", "alex-pass-1");
        // Key in the server's request log for the private gallery load; the count taken before
        // start lets the wait below count only this screen's requests.
        String privateGallery = "GET media-live.backend.example/usermedia/images/private";
        long loads = stubLogCount(privateGallery);
        // made visible (the pager adds its tabs) before it resumes, so the tabs' own loads start
        // after the main looper last ran; it runs again only once the screen is gone
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).create().start().visible().resume();
        GalleryFragment privateTab = tab(controller.get(), true);
        // both tabs ask for it (the public one for the other gallery's id)
        for (int i = 0; i < 600 && stubLogCount(privateGallery) < loads + 2; i++) Thread.sleep(50);
        // The extra half second gives the answers time to arrive while the main looper is still
        // not run, so they are still pending when the screen is destroyed.
        Thread.sleep(500);
        controller.pause().stop().destroy();
        // idle now delivers whatever answers were pending; after destroy they must not fill the
        // private grid.
        idle();
        assertTrue(ids(privateTab).isEmpty());
    }

    // --- helpers -------------------------------------------------------------------------------

    /** Logs in and loads the features (photo limits) the way the main screen does. */
    private static void login(String user, String password) {
        TestLogin.as(user, password);
        // Features are fetched synchronously and stored, then the wait checks that the public
        // photo limit key has reached shared preferences before any screen opens.
        ContextData.setFeatures(DrabenoApp.getFeaturesApiClientInterface().getFeatures().blockingFirst().getFeatures());
        waitFor(() -> ContextData.getSharedPreferences().contains("PROFILE_FEATURE_MEMBER_PUBLIC_PHOTOS_LIMIT"));
    }

    private static GalleryFragment tab(GalleryActivity activity, boolean privateTab) {
        // Returns the first GalleryFragment whose isPrivatePictures matches, and fails the test
        // with an AssertionError if the pager has not added that tab.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof GalleryFragment && ((GalleryFragment) f).isPrivatePictures() == privateTab) {
                return (GalleryFragment) f;
            }
        }
        throw new AssertionError("no " + (privateTab ? "private" : "public") + " tab");
    }

    private static List<String> ids(GalleryFragment tab) {
        List<String> ids = new ArrayList<>();
        // Reads the adapter's items rather than views, so the result reflects loaded data even
        // before the grid is laid out.
        for (UserMedia m : ((GalleryItemAdapter) tab.mRecyclerView.getAdapter()).getItems()) {
            ids.add(m.getDisplayId());
        }
        return ids;
    }

    /** The grid cell showing the given photo, once the grid has laid it out. */
    private static View cell(GalleryFragment tab, String mediaId) {
        // The position is looked up again on each poll because the list can change meanwhile; a
        // view holder exists only once the grid has laid out that position.
        waitFor(() -> ids(tab).contains(mediaId)
                && tab.mRecyclerView.findViewHolderForAdapterPosition(ids(tab).indexOf(mediaId)) != null);
        return tab.mRecyclerView.findViewHolderForAdapterPosition(ids(tab).indexOf(mediaId)).itemView;
    }

    private static UserMediaHTTP gallery(boolean privateGallery) {
        return (privateGallery ? DrabenoApp.getMediaApiClientInterface().getPrivateGallery(100)
                : DrabenoApp.getMediaApiClientInterface().getPublicGallery(100)).blockingFirst();
    }

    private static List<String> serverIds(boolean privateGallery) {
        List<String> ids = new ArrayList<>();
        for (UserMedia m : gallery(privateGallery).getMedia()) ids.add(m.getDisplayId());
        return ids;
    }

    private static String upload(int galleryId) {
        // The part is named fileData with a png file name and type; the call returns the new
        // photo's display id, the same id the grids list.
        MultipartBody.Part part = MultipartBody.Part.createFormData("fileData", "setup.png",
                RequestBody.create(MediaType.parse("image/png"), PHOTO));
        try {
            return DrabenoApp.getMediaApiClientInterface().uploadPhoto(part, String.valueOf(galleryId), 0)
                    .execute().body().getDisplayId();
        } catch (java.io.IOException e) {
            // An I/O failure becomes an AssertionError so callers need not declare IOException.
            throw new AssertionError(e);
        }
    }

    private static String mainMediaId(String profileId) {
        return DrabenoApp.getProfileApiClientInterface().getProfileInfo(profileId).blockingFirst().getProfile().getMainMediaId();
    }

    private static boolean isBlurred(String mediaId) {
        try {
            for (MediaMetaData m : DrabenoApp.getMediaApiClientInterface().getMediaMetaData(mediaId).execute().body().getMetaData()) {
                // A photo counts as blurred when a filter entry exists and is not marked for
                // removal; with no filter entry it is not blurred.
                if ("filter".equals(m.getName())) return !m.isRemove();
            }
            return false;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
