/*
 * Defines the two sides of the picker's view–presenter split. The view shows a grid of gallery
 * items, tracks whether the private or public gallery is active and returns the selected picture.
 * The presenter loads either gallery and turns media entries into grid items.
 */
package net.drabeno.chat.gallery_picker;

import android.content.Context;

import io.reactivex.Observable;

import java.util.List;

import net.drabeno.chat.gallery_picker.adapters.GalleryPickerItem;
import net.drabeno.chat.models.UserMedia;
import net.drabeno.chat.utils.BasePresenter;
import net.drabeno.chat.utils.BaseView;

public interface GalleryPickerContract {

    /**
     * The presenter drives these calls from its request callbacks.
     */
    interface View extends BaseView<Presenter> {

        Context getViewContext();

        boolean isPrivatePictures();

        void setPrivatePictures(boolean mPrivatePictures);

        void initializeFastAdapter();

        void addGalleryItems(List<GalleryPickerItem> privateGalleryItems, boolean clearOld);

        void showLoadingCircle(boolean show, boolean withoutAnimation);

        void showToastMessage(int messageRes);

        void sendSelectedPicture();
    }

    interface Presenter extends BasePresenter {

        void getUserPublicGallery();

        void getUserPrivateGallery();

        Observable<List<GalleryPickerItem>> createGalleryItems(List<UserMedia> media);

        void notifyGalleryItems(Observable<List<GalleryPickerItem>> observable, boolean clearOld);
    }

    /**
     * Passed as the page size argument to both gallery requests in the presenter.
     */
    int MEDIA_PAGE_SIZE = 100;

    int ADULT_RATING = 5;
}
