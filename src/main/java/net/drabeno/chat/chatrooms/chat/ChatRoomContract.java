/*
 * Holds the constants and interfaces that tie the chat room screen together. A Presenter loads,
 * sends and moderates messages, a View is the UI side that the presenter drives, and an
 * ActivityLink is what ChatRoomActivity implements so the fragment can reach it. The constants are
 * request codes, permission sets, dialog tags, intent actions and message type strings shared by
 * these parts. ChatRoomActivity's onNewIntent reacts to NEW_MESSAGE and VIEW_CHAT and compares
 * room ids with DRABENO_PROFILE_ID.
 */
package net.drabeno.chat.chatrooms.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import io.reactivex.Observable;

import java.io.File;
import java.util.List;

import net.drabeno.chat.chatrooms.adapters.ChatRoomItem;
import net.drabeno.chat.models.ChatPicture;
import net.drabeno.chat.models.ChatRoomMessage;
import net.drabeno.chat.models.RoomInfo;
import net.drabeno.chat.socket.model.SocketMessage;
import net.drabeno.chat.utils.BasePresenter;
import net.drabeno.chat.utils.BaseView;

public interface ChatRoomContract {
    /**
     * Fields declared in an interface are implicitly public, static and final, so every
     * implementer and caller shares these values.
     */
    long TYPING_INTERVAL = 7000;
    long MESSAGE_CHECKER_DELAY = 3000;                          //3 seconds timeout to check for sent/pending messages!
    /**
     * The two activity request codes and the two permission request codes must stay distinct so
     * that each result callback can tell which request it answers.
     */
    int TAKE_PHOTO_REQUEST_CODE = 25434;
    int GET_PHOTO_REQUEST_CODE = 25435;
    int CAMERA_PERM_STORAGE_REQUEST = 172;
    int GALLERY_PERM_REQUEST = 173;
    String DIALOG_TAG_PHOTO_LIMIT = "DIALOG_TAG_PHOTO_LIMIT";
    String DIALOG_TAG_ACTIVITY_UPGRADE = "DIALOG_TAG_ACTIVITY_UPGRADE";
    String DIALOG_TAG_PHOTO_SIZE = "DIALOG_TAG_PHOTO_SIZE";

    /**
     * Camera capture asks for the camera plus read and write storage, and gallery picking asks for
     * storage only.
     */
    String[] CAMERA_STORAGE_PERMS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    String[] GALLERY_PERMS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    int ITEMS_PER_PAGE = 25;
    /**
     * It is compared with RoomInfo.getId() as a String, so a room matches by exact text and not by
     * numeric value.
     */
    String DRABENO_PROFILE_ID = "6628";

    /**
     * Intent action strings; ChatRoomActivity.onNewIntent ignores any intent whose action is
     * neither of them.
     */
    String NEW_MESSAGE = "newMessage";
    String VIEW_CHAT = "viewChat";

    String M_MUTE_GLOBAL = "Global";
    String M_MUTE_ROOM = "Room";

    /**
     * Three constants in a single declaration, all of type String.
     */
    String T_LOCATION = "Location", T_PHOTO = "Image", T_TEXT = "Text";

    /**
     * Picture and location methods carry an itemPosition and/or a long itemIdentifier so that each
     * result can be tied back to a row in the chat list.
     */
    interface Presenter extends BasePresenter {

        void setChattingRoom(RoomInfo chattingRoom);

        RoomInfo getChattingRoom();

        void sendNewMessage(String msg_text);

        void loadMessage(SocketMessage message);

        void getChatRoomsUsers(String roomName, String filter);

        void onTyping(String userID, boolean hide);

        void getPrivatePhotoCount();

        void reportUser(String userID, int reason, String report);

        void blockUser(String userID);

        void muteUser(String userID, int hours, String muteType, String roomName, String reason);

        void sendHttpMessage(String message);

        void sendHttpLocation(String coordinates);

        void shareLocation(Location location);
        void addNewLocation(Location location, long itemIdentifier, boolean isSelf);

        void sendPicture(Context context, Uri photoURI, boolean privatePhoto);

        void emitPicture(File final_img, int itemPosition, long itemIdentifier);

        void addNewPicture(ChatPicture chatPicture, long itemIdentifier, boolean isSelf);

        void compressPicture(File final_img, int itemPosition, long itemIdentifier);

        void uploadGalleryPicture(File final_img, String galleryId, int itemPosition, long itemIdentifier);

        ChatRoomMessage getChatRoomMessage(SocketMessage socketMessage);

        void sendHttpMessageRead(String msgId);

        boolean isNewMsg(String msgID);

        boolean validLastMsgId(String MID);

        void setLastMsgID(String MID);

        void getChatMessages(long beforeTimestamp);

        /**
         * Takes a room name, while ActivityLink.isValidMessage takes a user id; ChatRoomActivity's
         * version compares that id with the chatting-with user.
         */
        boolean isValidMessage(String roomName);

        String haveAdminRights();

        void getAvailableMicroPayments(String countryCode);

        void sendPaywallShown(int featureId);

        void sendHttpPicture(String path);

        void refreshChatMessages();

        boolean containsMessage(List<ChatRoomMessage> listData, long timestamp);

        void removeLoadMoreItems();
        /**
         * The list arrives as an Observable. The flags control scrolling, whether the items go on
         * top, and whether they replace the list.
         */
        void notifyChatMessages(Observable<List<ChatRoomItem>> listData, boolean smoothScrollDown, boolean addOnTop, boolean clearList);

        Observable<List<ChatRoomItem>> createHttpChatRoomMessageItems(List<ChatRoomMessage> listData, boolean newMessages, boolean firstLoad);

        void getUserPrivateGallery(File final_img, int itemPosition, long itemIdentifier);

        boolean sendingMSGs();

        ActivityLink getActivityLink();
    }

    /**
     * Extends BaseView typed on this contract's Presenter; its methods update the chat list,
     * dialogs, upload progress and permission checks.
     */
    interface View extends BaseView<Presenter> {

        Context getViewContext();

        void getPhotoFromGallery();

        void takePhoto();

        void autoCloseFragment();

        void startDrabenoGalleryView();

        void createPictureDialog();

        void setModerationMenuAccess(String haveAdminRights);

        void copyContent(String chatMessage);

        void blockReportUser(String roomID, String userID);

        void leaveChatRoom();

        void reportMessageSeen(String conversationID, String messageID, String reporter);

        void onUserBlocked();

        void onUserReported(boolean success);

        void startMicroPaymentView();

        void startMembershipPurchaseView();

        void getAvailableMicroPayments();

        /**
         * The photo and upload callbacks take itemPosition and itemIdentifier together to name the
         * chat row whose progress or result has changed.
         */
        void photoLimiteReached(int itemPosition, long itemIdentifier);

        void notifyPaywallShown();

        void photoUploadFailed(int itemPosition, long itemIdentifier);

        void photoUploadFinished(int itemPosition, long itemIdentifier);

        void setPictureUploadPercent(int percentage, int itemPosition, long itemIdentifier);

        void enablePictureUploadProgress(boolean enabled, int itemPosition, long itemIdentifier);

        void showErrorDialog(int titleID, int textID, int buttonID);

        boolean isMuteDialogShowing();

        boolean isBlockDialogShowing();

        void closeMuteDialog();

        void closeBlockReportDialog();

        void resetChatMessagesLoaded();

        long getLastTimeStamp();

        void setLastTimeStamp(long lastTimeStamp);

        void removeLoadMoreItem();

        void cancelMessagesChecker();

        FastItemAdapter<ChatRoomItem> getItemAdapter();

        int addNewMessage(ChatRoomItem chatRoomItem);

        /**
         * The three flags match those of Presenter.notifyChatMessages, which receives the list as
         * an Observable instead.
         */
        void loadChat(List<ChatRoomItem> listData, boolean smoothScrollDown, boolean addOnTop, boolean refresh);

        void sendMessage();

        void sendLocation();

        void sendTyping();

        void showToast(String message);

        void showToast(int stringId);

        void showErrorToast(int stringId);

        void muteUser(String userID, String roomName, String content);

        void blockUser(String userID);

        int getPrivatePhotoCount();

        void setPrivatePhotoCount(int photoCount);

        void setLoadMoreLoading(boolean loadMoreLoading);

        void disableLastMessageSeen();

        void showVipDialog();

        void disableMediaSharing();

        void pickPicture();

        boolean isActivityAlive();

        void loadSocketMessage(SocketMessage socketMessage);

        void onNewMessageIntent(RoomInfo roomInfo);

        void checkCameraStorageAccess(Activity activity);

        void checkStorageAccess(Activity activity);

        void goToDrabenoGallery();
    }

    /**
     * Implemented by ChatRoomActivity and passed to ChatRoomFragment through setActivityLink, so
     * the fragment side can update the toolbar status line and rebuild the presenter without
     * depending on the activity class.
     */
    interface ActivityLink {

        void updateTotalRoomUsers(int totalRoomUsers);

        void onTyping(String userID, boolean hide);

        boolean isValidMessage(String userID);
        void initChatPresenter();

    }
}
