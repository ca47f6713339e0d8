/*
 * Defines the chat screen's presenter–view contract: constants shared by both sides, the Presenter
 * operations for loading, sending and uploading messages, the View callbacks that update the
 * screen, and an ActivityLink to the host activity. The presenter reaches the host through
 * getActivityLink. Picture and location methods on both sides carry an item position and a long
 * identifier, so progress, finish and failure callbacks can target the matching row.
 */
package net.drabeno.chat.chat.http;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import io.reactivex.Observable;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import net.drabeno.chat.chat.adapters.ChatItem;
import net.drabeno.chat.models.ChatMessage;
import net.drabeno.chat.models.ChatPicture;
import net.drabeno.chat.models.Profile;
import net.drabeno.chat.models.UserInfo;
import net.drabeno.chat.socket.model.SocketMessage;
import net.drabeno.chat.utils.BasePresenter;
import net.drabeno.chat.utils.BaseView;

public interface ChatContract {

    String NEW_MESSAGE = "newMessage";
    String DRABENO_PROFILE_ID = "6628";
    String DIALOG_TAG_ACTIVITY_UPGRADE = "DIALOG_TAG_ACTIVITY_UPGRADE";
    String DIALOG_TAG_PHOTO_LIMIT = "DIALOG_TAG_PHOTO_LIMIT";
    String DIALOG_TAG_PHOTO_SIZE = "DIALOG_TAG_PHOTO_SIZE";
    /**
     * Message type codes kept as strings: TEXT is "0", PHOTO "1" and LOCATION "2"; T_TEXT, T_PHOTO
     * and T_LOCATION below hold the matching type names, with photo named "Image".
     */
    String LOCATION = "2";
    String PHOTO = "1";
    String TEXT = "0";

    /**
     * The two permission request codes (172, 173) and the two activity result codes (25434, 25435)
     * are all distinct, so each callback can tell which request returned.
     */
    int CAMERA_PERM_STORAGE_REQUEST = 172;
    int GALLERY_PERM_REQUEST = 173;
    int TAKE_PHOTO_REQUEST_CODE = 25434;
    int GET_PHOTO_REQUEST_CODE = 25435;
    int ITEMS_PER_PAGE = 25;

    long POPUP_HIDE_INTERVAL = 4000;
    long TYPING_INTERVAL = 5000;
    long MESSAGE_CHECKER_DELAY = 3000;

    String T_TEXT = "Text";
    String T_LOCATION = "Location";
    String T_PHOTO = "Image";

    String VIEW_CHAT = "viewChat";
    /**
     * Taking a photo asks for camera plus read and write storage, while GALLERY_PERMS below asks
     * only for the two storage permissions.
     */
    String[] CAMERA_STORAGE_PERMS =  {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    String[] GALLERY_PERMS =
            {
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
    /**
     * Arrays.asList returns a fixed-size list: add or remove throws UnsupportedOperationException,
     * while set still changes this shared constant in place.
     */
    List<String> LOVE_ARRAY = Arrays.asList("❤️", "♥️", "\u2763", "\uD83D\uDE0D", "\uD83D\uDE3B", "\uD83D\uDE18", "\uD83D\uDC98", "\uD83D\uDC69\u200D❤️\u200D\uD83D\uDC69", "\uD83D\uDC68\u200D❤️\u200D\uD83D\uDC68", "\uD83D\uDC91",
            "\uD83D\uDC69\u200D❤️\u200D\uD83D\uDC8B\u200D\uD83D\uDC69", "\uD83D\uDC68\u200D❤️\u200D\uD83D\uDC8B\u200D\uD83D\uDC68", "\uD83D\uDC8F", "\uD83D\uDC93", "\uD83D\uDC95", "\uD83D\uDC96", "\uD83D\uDC97", "\uD83D\uDC99", "\uD83D\uDC9F", "\uD83D\uDC9E",
            "\uD83D\uDC9D", "\uD83D\uDC9C", "\uD83D\uDda4", "\uD83D\uDc9b", "\uD83D\uDC9A", "\uFE0F\uD83D\uDC8C");


    /**
     * Implemented by the chat presenter; the View calls these methods, and the presenter reports
     * back through the View interface below.
     */
    interface Presenter extends BasePresenter {

        boolean isValidMessage(String userId);

        boolean isNewMsg(String id);

        boolean validLastMsgId(String lastMsgId);

        /**
         * Takes a long message id, while isNewMsg, setLastMsgID and sendHttpMessageRead take ids
         * as strings.
         */
        boolean containsMessage(List<ChatMessage> lastMessages, long messageId);

        void loadMessage(SocketMessage socketMessage);

        void addNewMessage(String newMessage, String id);

        boolean isMessagePosted(String newMessage, String id);

        ChatMessage getChatMessage(SocketMessage socketMessage);

        void onTyping(String id, boolean hide);

        boolean sendingMSGs();

        void setLastMsgID(String id);

        void setIPCountry(String country);

        UserInfo getChattingWith();

        void refreshChatMessages();

        void sendHttpMessage(String message);

        void sendHttpLocation(String location);

        void sendHttpPicture(String picture);

        void sendHttpMessageRead(String msgID);

        /**
         * Takes a timestamp; the View keeps the last one through getLastTimeStamp and
         * setLastTimeStamp.
         */
        void getChatMessages(long timeStamp);

        /**
         * Takes the same three flags as View.loadChat, but receives the items as an Observable
         * instead of a list.
         */
        void notifyChatMessages(Observable<List<ChatItem>> chatItems, boolean initializeFastAdapter, boolean setHaveMore, boolean loadIfHaveMore);

        Observable<List<ChatItem>> createHttpChatMessageItems(List<ChatMessage> chatMessages, boolean addToList, boolean checkLastId);

        void removeLoadMoreItems();

        void shareLocation(Location location);

        void sendPicture(Context context, Uri selectedImageUri, boolean isLegacy);

        /**
         * itemPosition and identifier are the same pair that View.enablePictureUploadProgress,
         * setPictureUploadPercent, photoUploadFinished and photoUploadFailed receive.
         */
        void uploadGalleryPicture(File photo, String galleryId, int itemPosition, long identifier);

        void getUserPrivateGallery(File photo, int itemPosition, long identifier);

        void getPrivatePhotoCount();

        /**
         * ActivityLink repeats onTyping, isValidMessage and setIPCountry with the same signatures
         * declared on this Presenter.
         */
        ActivityLink getActivityLink();

        void getAvailableMicroPayments(String countryCode);

        void sendPaywallShown(int featureId);

        void compressPicture(File photo, int itemPosition, long identifier);

        void emitPicture(File photo, int itemPosition, long identifier);

        /**
         * The identifier is used alongside the item position across the upload callbacks to tie
         * progress, finish and failure to one picture.
         */
        void addNewPicture(ChatPicture chatPicture, long identifier, boolean isMe);

        /**
         * Uses the same identifier scheme as addNewPicture, with isMe marking whether the item is
         * the user's own.
         */
        void addNewLocation(Location location, long identifier, boolean isMe);

    }

    /**
     * Implemented by the chat screen; besides UI updates, it holds state the presenter reads back:
     * the last timestamp, the loaded message ids and the private photo count.
     */
    interface View extends BaseView<Presenter> {

        void autoCloseFragment();

        void startMicroPaymentView();

        Context getViewContext();

        void cancelMessagesChecker();

        boolean isActivityAlive();

        void showErrorDialog(int title, int sub_title, int options);

        int addNewMessage(ChatItem chatItem);

        void setPrivatePhotoCount(int photoCount);

        void showToast(String message);

        void checkCameraStorageAccess(Activity mActivity);

        FastItemAdapter<ChatItem> getItemAdapter();

        void sendLocation();

        void sendTyping();

        void sendMessage();

        void pickPicture();

        void takePhoto();

        void showVipDialog();

        void getAvailableMicroPayments();

        void checkStorageAccess(Activity mActivity);

        void getPhotoFromGallery();

        void createPictureDialog();

        /**
         * position and identifier match those passed to the presenter's upload methods.
         */
        void photoLimiteReached(int position, long identifier);

        int getPrivatePhotoCount();

        void enablePictureUploadProgress(boolean enabled, int position, long identifier);

        void photoUploadFinished(int position, long identifier);

        void reportMessageSeen(String id, String last, String user_id);

        void startDrabenoGalleryView();

        long getLastTimeStamp();

        void setLastTimeStamp(long last_message_timestamp);

        void notifyPaywallShown();

        void startMembershipPurchaseView();

        void removeLoadMoreItem();

        /**
         * Works with containsLoadedMessageLoaded, getChatsMessagesLoaded, setChatsMessagesLoaded
         * and resetChatMessagesLoaded to manage the View's list of loaded message ids.
         */
        void addIdToLoadedMessages(long message_id);

        List<Long> getChatsMessagesLoaded();

        void setPictureUploadPercent(int percent, int position, long identifier);

        boolean containsLoadedMessageLoaded(long message_id);

        void loadChat(List<ChatItem> chatItems, boolean initializeFastAdapter, boolean setHaveMore, boolean loadIfHaveMore);

        void setLoadMoreLoading(boolean set);

        void photoUploadFailed(int position, long identifier);

        void showErrorToast(int messageRes);

        void copyContent(String message);

        void disableLastMessageSeen();

        void goToDrabenoGallery();

        void loadSocketMessage(SocketMessage socketMessage);

        void setChatsMessagesLoaded(List<Long> chatsMessagesLoaded);

        void resetChatMessagesLoaded();

    }

    /**
     * Callbacks into the hosting activity, handed to the presenter through
     * Presenter.getActivityLink.
     */
    interface ActivityLink{
        void onTyping(String id, boolean hide);

        boolean isValidMessage(String userId);

        void getProfileInfo(String id);

        void goToUserProfile(UserInfo chatInfo);

        void setIPCountry(String country);

        void updateUserInfo(Profile profile);

        void initChatPresenter();
    }
}
