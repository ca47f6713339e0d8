/*
 * Declares what the profile screen's view and presenter each expose. The presenter acts on a user
 * id: it loads profile info, winks, toggles favourites, reports and blocks. The view renders
 * profile data, action buttons, dialogs and toasts. Shared integer codes describe the outcome of a
 * wink.
 */
package net.drabeno.chat.profile;

import net.drabeno.chat.models.Profile;
import net.drabeno.chat.models.ProfileHTTP;
import net.drabeno.chat.models.UserInfo;
import net.drabeno.chat.utils.BasePresenter;
import net.drabeno.chat.utils.BaseView;

public interface ProfileContract {

    /**
     * Wink outcome codes are distinct ints from 0 to 5. They have the int type that
     * View.updateWinkStatus takes.
     */
    int WINK_SUCCESS = 0;
    int WINK_LIMIT_REACHED = 1;
    int WINK_WINKED_ALREADY = 2;
    int WINK_DISABLED = 3;
    int WINK_BLOCKED = 4;
    int WINK_UNKNOWN = 5;
    
    /**
     * The view is typed by its Presenter through BaseView.
     */
    interface View extends BaseView<Presenter> {
        /**
         * Lets callers ask whether the host activity still exists.
         */
        boolean isActivityAlive();

        void loadAboutMe(Profile profile);

        void onUserProfileResult(ProfileHTTP profileHttp);

        void updateUserProfileData(Profile profile);

        void blockReportUser(Profile profile);

        void blockUser(Profile profile);

        void onUserBlocked();

        void initActionButtons();

        void winkUser(Profile profile);

        void showWinkStatusMessage(Profile profile);

        void updateWinkStatus(int status);

        void updateProfilePic(String mainMediaId);

        void updateWinksActionButton(Profile profile);

        void setImageViewCorrectSize();

        void updateUserHeader(Profile profile);

        UserInfo getUserInfo(Profile profile);

        void closeBlockReportDialog();

        void closeProfileView();

        void toggleBottomAnchor();

        void showToast(int messageResId);

        void showToast(String string);

        void toggleUserFavourite(Profile profile);

        void resetScrollView();

        void updateFavouritesActionButton(Profile profile);

        void onUserReported(boolean success);

        boolean isBlockDialogShowing();
    }

    /**
     * Each action takes the other user's id as a plain string.
     */
    interface Presenter extends BasePresenter {
        void getProfileInfo(String userId);

        /**
         * Checks the wink status for targetId first; wink below sends the wink to the same id.
         */
        void winkUser(String targetId);

        void wink(String targetId);

        /**
         * The add flag chooses between adding foreignUserId to favourites or removing it.
         */
        void setFavourite(boolean add, String foreignUserId);

        /**
         * idReason is the report reason; comments is the text the user typed.
         */
        void reportUser(String foreignUserId, int idReason, String comments);

        void blockUser(String foreignUserId);
    }
}
