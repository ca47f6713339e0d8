/*
 * Loads the current user's public or private gallery from the media API and feeds it to the picker
 * view. Each load shows the spinner, requests one page on the io scheduler, delivers on the main
 * thread and retries through RxRetryWithDelay before reporting an error. A non-empty result sets
 * the view's tab flag, hides the spinner, goes through createGalleryItems and is handed to
 * notifyGalleryItems, which replaces the grid. Every subscription goes into one
 * CompositeDisposable that unsubscribe disposes and subscribe renews.
 */
package net.drabeno.chat.gallery_picker;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.gallery_picker.adapters.GalleryPickerItem;
import net.drabeno.chat.models.UserMedia;
import net.drabeno.chat.models.UserMediaHTTP;
import net.drabeno.chat.utils.RxRetryWithDelay;
import net.drabeno.chat.utils.Utils;

import timber.log.Timber;

public class GalleryPickerPresenter implements GalleryPickerContract.Presenter {

    private GalleryPickerContract.View mGalleryPickerView;
    /**
     * Holds every running request and conversion. After dispose, anything added is disposed at
     * once, which is why subscribe swaps in a new container.
     */
    private CompositeDisposable disposables;

    public GalleryPickerPresenter(GalleryPickerContract.View mainView) {
        this.mGalleryPickerView = mainView;
        // Registers itself on the view, so the view's presenter field is set wherever this
        // presenter is constructed.
        mainView.setPresenter(this);

        this.disposables = new CompositeDisposable();
    }

    @Override
    public void subscribe() {
        // A fresh container only once unsubscribe has disposed the old one, so streams still
        // running from an earlier call stay in it for unsubscribe.
        if (disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }

        // Loads only the tab the view reports as active.
        if (mGalleryPickerView.isPrivatePictures()) {
            getUserPrivateGallery();
        } else {
            getUserPublicGallery();
        }
    }

    @Override
    public void unsubscribe() {
        if (disposables != null && !disposables.isDisposed()) disposables.dispose();
    }

    @Override
    public void getUserPublicGallery() {
        Observable<UserMediaHTTP> userMediaObservable = DrabenoApp.getMediaApiClientInterface()
                .getPublicGallery(GalleryPickerContract.MEDIA_PAGE_SIZE);
        // A null observable from the client skips the load, and the spinner is never shown.
        if (userMediaObservable != null) {
            mGalleryPickerView.showLoadingCircle(true, false);

            userMediaObservable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500L))
                    .subscribe(new Observer<UserMediaHTTP>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onError(Throwable e) {
                            mGalleryPickerView.showLoadingCircle(false, false);
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(UserMediaHTTP userMediaHTTP) {
                            // A null or empty media list leaves the grid as it is; onComplete
                            // still hides the spinner.
                            if (userMediaHTTP != null && !Utils.isNullOrEmpty(userMediaHTTP.getMedia())) {
                                Timber.e("getUserPublicGallery.onNext: %s", userMediaHTTP.getGalleryId());

                                // Setting the flag first makes addGalleryItems store this list in
                                // the public cache.
                                mGalleryPickerView.setPrivatePictures(false);
                                mGalleryPickerView.showLoadingCircle(false, false);
                                // Passing true makes the view discard the current grid before
                                // showing this gallery.
                                notifyGalleryItems(createGalleryItems(userMediaHTTP.getMedia()), true);
                            }
                        }

                        @Override
                        public void onComplete() {
                            mGalleryPickerView.showLoadingCircle(false, false);
                        }
                    });
        }
    }

    @Override
    public void getUserPrivateGallery() {
        Observable<UserMediaHTTP> userMediaObservable = DrabenoApp.getMediaApiClientInterface()
                .getPrivateGallery(GalleryPickerContract.MEDIA_PAGE_SIZE);

        if (userMediaObservable != null) {
            mGalleryPickerView.showLoadingCircle(true, false);

            userMediaObservable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500L))
                    .subscribe(new Observer<UserMediaHTTP>() {
                        @Override
                        public void onError(Throwable e) {
                            mGalleryPickerView.showLoadingCircle(false, false);
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(UserMediaHTTP userMediaHTTP) {
                            if (userMediaHTTP != null && !Utils.isNullOrEmpty(userMediaHTTP.getMedia())) {
                                Timber.e("getUserPrivateGallery.onNext: %s", userMediaHTTP.getGalleryId());

                                // Setting the flag first makes addGalleryItems store this list in
                                // the private cache.
                                mGalleryPickerView.setPrivatePictures(true);
                                mGalleryPickerView.showLoadingCircle(false, false);
                                notifyGalleryItems(createGalleryItems(userMediaHTTP.getMedia()), true);
                            }
                        }

                        @Override
                        public void onComplete() {
                            mGalleryPickerView.showLoadingCircle(false, false);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }
                    });
        }
    }

    @Override
    public Observable<List<GalleryPickerItem>> createGalleryItems(final List<UserMedia> media) {
        // The conversion runs when notifyGalleryItems subscribes, so it happens on the io
        // scheduler. For example, three media entries, where one is null and one has a null
        // display id, yield one item built from the gallery id and display id of the remaining
        // entry.
        return Observable.create(emitter -> {
            List<GalleryPickerItem> galleryItems = new ArrayList<>();
            try {
                for (int i = 0, size = media.size(); i < size; i++) {
                    if (media.get(i) != null && media.get(i).getDisplayId() != null) {
                        galleryItems.add(new GalleryPickerItem(media.get(i).getGalleryId(), media.get(i).getDisplayId()));
                    }
                }
            } catch (Exception e) {
                // An exception while reading the list ends the stream with onError. The emitter
                // then reports disposed, so the partial list below is not emitted.
                if (!emitter.isDisposed()) emitter.onError(e);
            }

            // Skips emission when the subscriber has already been disposed, such as after
            // unsubscribe.
            if (!emitter.isDisposed()) {
                emitter.onNext(galleryItems);
                emitter.onComplete();
            }
        });
    }

    @Override
    public void notifyGalleryItems(final Observable<List<GalleryPickerItem>> observable,
                                   final boolean shouldClearOld) {
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<GalleryPickerItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Tracked with the requests so unsubscribe also stops a pending
                        // conversion.
                        disposables.add(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<GalleryPickerItem> galleryPickerItems) {
                        // An empty result, such as when every entry was skipped, leaves the
                        // current grid untouched.
                        if (galleryPickerItems != null && !galleryPickerItems.isEmpty()) {
                            mGalleryPickerView.addGalleryItems(galleryPickerItems, shouldClearOld);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
