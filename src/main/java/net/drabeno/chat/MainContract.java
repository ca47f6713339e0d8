/*
 * Defines the contract between the main screen's view and its presenter, plus shared request
 * codes, permission sets and section numbers. The presenter drives network lookups and hands
 * results back through View callbacks such as onUserProfileResult, while the view owns screen,
 * location, permission and navigation work.
 */
package net.drabeno.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import net.drabeno.chat.models.ProfileHTTP;
import net.drabeno.chat.utils.BasePresenter;
import net.drabeno.chat.utils.BaseView;

public interface MainContract {
    /**
     * The four request codes hold distinct values (401, 256, 135, 224), so one result handler can
     * tell them apart by value.
     */
    int APP_UPDATE_REQUEST_CODE = 401;
    int INITIAL_REQUEST = 256;
    int JOIN_CHAT_ROOM_REQUEST = 135;
    int REQUEST_STORAGE_PERMISSIONS = 224;

    /**
     * Storage and location permissions are grouped as string arrays, the form a runtime permission
     * request takes.
     */
    String[] STORAGE_PERMS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    String[] INITIAL_PERMS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    long EXIT_INTERVAL = 2000; // 2 seconds to exit the app when tap back button
    /**
     * Sections are numbered 1 to 4 for chat rooms, messages, favorites and notifications, the same
     * order as the counts in setBottomBadgeCounter.
     */
    int CHATROOMS_SECTION = 1;
    int MESSAGES_SECTION = 2;
    int FAVORITES_SECTION = 3;
    int NOTIFICATIONS_SECTION = 4;

    /**
     * Typed to Presenter through BaseView, so the view receives its presenter via setPresenter.
     */
    interface View extends BaseView<Presenter> {
        void setBottomBadgeCounter(int cr_count, int m_count, int fav_count, int notif_count);

        boolean isActivityAlive();

        void initLocationService(boolean show_message);

        void setNavigationChatRoomBadge(int cr_count);

        void setNavigationMessagesBadge(int m_count);

        void setNavigationNotificationsBadge(int notif_count);

        void closeMenuDrawer();

        void exitOnDoubleTap();

        void getUserProfile(Intent intent);

        void stopLocationService();

        void promptUserToEnableGPS();

        void onUserProfileResult(ProfileHTTP profileHTTP);

        void updateProfilePic(String picture);

        void refreshChatRooms();

        void destroyMainViews();

        void initLoginScreen(String user, String pass, boolean encrypted);

        void initPushy();

        void initMainViews();

        void initDrabenoGalleryView();

        void initBottomNavigation();

        void showFragment(Fragment fragment);

        void logout();

        void disposeRxBus();

        void initModerationView();

        void onLocationNeverShowAgain();

        void checkPermissionAndRequestLocation(boolean has_permission);

        void showLocationPermissionRationale();

        String getUserName(Intent intent);

        void initIntentNavigation(Intent intent);

        void checkStorageAccess(Activity activity);

        void initSupportView();

        void showToast(String msg, int length);
    }

    /**
     * Implemented by MainPresenter, where getProfileName, getUserProfile and getProfileInfo form
     * one chain from account name to full profile.
     */
    interface Presenter extends BasePresenter {
        void getUserProfile(String userName);

        void getProfileInfo(String userId);

        void getUserEmail();

        void getProfileName();

        void getActiveMicroFeatures();

        void getFeatures();

        void joinChatRoom(String roomId);

        void setDontAskForGPS(boolean b);

        void checkUnitOfMeasure();
    }
}
