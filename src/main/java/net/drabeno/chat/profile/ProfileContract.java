package net.drabeno.chat.profile;

import net.drabeno.chat.models.Profile;
import net.drabeno.chat.models.ProfileHTTP;
import net.drabeno.chat.models.UserInfo;
import net.drabeno.chat.utils.BasePresenter;
import net.drabeno.chat.utils.BaseView;

public interface ProfileContract {

    /**
     * Wink outcome codes passed to View.updateWinkStatus; WINK_UNKNOWN is the last value, 5.
     */
    int WINK_SUCCESS = 0;
    int WINK_LIMIT_REACHED = 1;
    int WINK_WINKED_ALREADY = 2;
    int WINK_DISABLED = 3;
    int WINK_BLOCKED = 4;
    int WINK_UNKNOWN = 5;
    
    /**
     * View methods called by the presenter; isActivityAlive lets callbacks check the screen still
     * exists before updating it.
     */
    interface View extends BaseView<Presenter> {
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

        void updateProfilePic(String url);

        void updateWinksActionButton(Profile profile);

        void setImageViewCorrectSize();

        void updateUserHeader(Profile profile);

        UserInfo getUserInfo(Profile profile);

        void closeBlockReportDialog();

        void closeProfileView();

        void toggleBottomAnchor();

        /**
         * Takes an int, which sets it apart from the String overload below.
         */
        void showToast(int reportUserSuccessMessage);

        void showToast(String string);

        void toggleUserFavourite(Profile profile);

        void resetScrollView();

        void updateFavouritesActionButton(Profile profile);

        void onUserReported(boolean success);

        boolean isBlockDialogShowing();
    }

    interface Presenter extends BasePresenter {
        void getProfileInfo(String userId);

        /**
         * Takes the caller's own id, whereas wink below takes the target's id.
         */
        void winkUser(String myId);

        void wink(String targetId);

        /**
         * add true adds foreignUserId to favourites and false removes it.
         */
        void setFavourite(boolean add, String foreignUserId);

        /**
         * idReason and reason both describe the report reason, as an int and as text.
         */
        void reportUser(String foreignUserId, int idReason, String reason);

        void blockUser(String foreignUserId);
    }
}
