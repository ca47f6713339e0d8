package net.drabeno.chat.gallery;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.List;

import net.drabeno.chat.models.UserMedia;
import net.drabeno.chat.utils.BasePresenter;
import net.drabeno.chat.utils.BaseView;

/**
 * Contract between the gallery screen and its presenter; constants are shared by both sides.
 */
public interface GalleryContract {

    // Dialog control
    int DIALOG_ADD = 0;
    /**
     * Dialog ids passed to createPictureActionDialog to select which set of actions is offered.
     */
    int DIALOG_ITEM_CONTEXT = 1;
    int DIALOG_MAIN_CONTEXT = 2;
    int DIALOG_ITEM_ADULT_CONTEXT = 3;

    // Media pagination control
    int MEDIA_PAGE_SIZE = 100;

    // Gallery control
    int GALLERY_PUBLIC = 1;
    /**
     * Passed to GalleryFragment.newInstance to choose which gallery a fragment shows; not the
     * pager index, which is zero-based.
     */
    int GALLERY_PRIVATE = 2;

    // Revealed adult content
    int ADULT_RATING = 5;

    interface View extends BaseView<Presenter> {

        Context getViewContext();

        boolean isActivityAlive();

        void startMembershipPurchaseView();

        // Request or get the id of the other media page. For public it is the private and
        //vice versa
        void requestOtherGalleryId();
        int getOtherGalleryId();
        void setOtherGalleryId(int id);

        // Get or set the id of the live (visible) media page
        int getGalleryId();
        void setGalleryId(int id);

        /**
         * Moves the item at initialPosition back to finalPosition, undoing a reorder.
         */
        void moveBackTo(int initialPosition, int finalPosition);
        
        // When swipe to refresh initialize the recyclerview data from start
        void initializeFastAdapter();
        /**
         * mainPic tells whether the list includes the user's main picture.
         */
        void addGalleryItems(List<UserMedia> mediaList, boolean mainPic);

        boolean isPrivatePictures();

        /**
         * Set while an upload is queued so that further picks can be held back until it completes.
         */
        boolean isPictureUploadBuffered();
        void setPictureUploadBuffered(boolean status);
        void enablePictureUploadProgress(boolean status);
        void setPictureUploadPercent(int percent);

        // When the upload finish whether succeed or not
        void photoUploadFailed();
        void photoUploadSuccess();
        // The number of photos from each part (Public/Private) cumulated
        void setPhotoCount(int count);
        int getPhotoCount();
        /**
         * Compared with getPhotoCount to decide allowedMorePhotos.
         */
        int allowedPhotosCount();
        // Get the number of photos that remain to upload and notify the user about
        void loadRemainingPhotoCount();
        // Return whether the user may upload more pictures. With false user can't upload more
        boolean allowedMorePhotos();
        // When the user reach the max number of available photos
        void photoLimitReached();

        void loadUserMainMedia();

        // Get access to read/write external storage
        void checkStorageAccess(Activity activity);
        // Get access to camera
        void checkCameraStorageAccess(Activity activity);

        void getPhotoFromGallery();

        // Open photo album application to select one picture
        void pickPicture();

        void takePhoto();

        // Dialog with the picture actions, depending on the dialog id
        void createPictureActionDialog(int dialogId);

        // An Alert Dialog user's confirmation to delete the media
        void showDeleteDialog(final int position, final UserMedia media);
        // After user confirm the media deletion from Alert Dialog
        void onItemDelete(int position);

        void showLoadingCircle(boolean status, boolean isUploading);
        void showErrorDialog(int title_id, int message_id, int ok_button_id);

        // Show a toast with the given param (id, text)
        void showToastMessage(String message);
        void showToastMessage(int resId);

        void reorderUserMedia(String mediaId, int oldPosition, int newPosition);

        // Start ImagePagerActivity
        void initImagePagerActivity();
        // Start WebView activity to view some address
        void startWebView(String address);

        void showVipDialog();

        void toggleMediaBlur(String mediaId, boolean isBlurredMedia, boolean isMainPicClicked);
        void toggleMediaBlur();
    }

    interface Presenter extends BasePresenter {

        void getUserPublicGallery(boolean otherGalleryId);

        void getUserPrivateGallery(boolean otherGalleryId);

        void makeMainPicture(String mediaId);

        void deleteMedia(String mediaId, int position);

        void uploadGalleryPicture(File file, String category);
        void compressPicture(File file, String category);

        void uploadPicture(Context context, Uri uri, boolean isCameraPhoto, String category);

        /**
         * isMainPicClicked makes a successful update store the returned display id as the main picture.
         */
        void updateMediaMetaData(String mediaId, String metaData, int position, int toPosition, boolean isReorder, boolean isMainPicClicked);

        /**
         * Moves media between positions or between the public and private pager pages.
         */
        void moveUserMedia(String mediaId, int galleryId, int position, int toPosition, boolean isReorder);

        void toggleMediaBlur(String mediaId, boolean isMainPicClicked);
    }
}
