/*
 * Loads the user's public or private gallery and sends picture edits and uploads to the media API,
 * passing every result back to one view. Gallery reads and uploads are RxJava streams that run on
 * the io scheduler and report on the main thread. Their disposables all go into one shared
 * container, which unsubscribe() clears. Edits (main picture, move, metadata, delete) use Retrofit
 * enqueue callbacks, and most successful edits call subscribe() to reload. An upload passes from
 * uploadPicture to compressPicture to uploadGalleryPicture, and progress reaches the view only
 * once its buffered flag is set.
 */
package net.drabeno.chat.gallery;

import android.content.Context;
import android.net.Uri;

import id.zelory.compressor.Compressor;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.appdata.ContextData;
import net.drabeno.chat.http.CountingFileRequestBody;
import net.drabeno.chat.models.MediaMetaData;
import net.drabeno.chat.models.MediaUploadHTTP;
import net.drabeno.chat.models.UserMediaHTTP;
import net.drabeno.chat.models.UserMediaUpdate;
import net.drabeno.chat.utils.RxRetryWithDelay;
import net.drabeno.chat.utils.Utils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

import static java.net.HttpURLConnection.HTTP_BAD_REQUEST;
import static java.net.HttpURLConnection.HTTP_PAYMENT_REQUIRED;

/**
 * Keeps no gallery data of its own: ids, counts, items and upload state all live in the view, and
 * the presenter only reads or writes them through the contract.
 */
public class GalleryPresenter implements GalleryContract.Presenter {

    /**
     * Receives every result, spinner change and toast produced by the streams and callbacks below.
     */
    private GalleryContract.View mFragmentView;
    /**
     * Shared by gallery loads, compression and upload streams. clear() in unsubscribe() does not
     * dispose the container itself, so it stays usable and subscribe() normally keeps the same
     * object.
     */
    private CompositeDisposable disposables;

    /**
     * Registers itself with the view before any call can come back. The container is created here,
     * so subscribe() finds it non-disposed on the first run.
     */
    public GalleryPresenter(GalleryContract.View fragmentView) {
        mFragmentView = fragmentView;
        mFragmentView.setPresenter(this);
        disposables = new CompositeDisposable();
    }

    @Override
    public void subscribe() {
        // The container is kept while it is usable, so streams still running from an earlier
        // subscribe() stay in it for unsubscribe(). Several success handlers call subscribe()
        // again to reload the gallery through this same path.
        if (disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
        // The main media is requested on every subscribe(), so edits that reload through
        // subscribe() refresh it as well as the list.
        mFragmentView.loadUserMainMedia();
        // The view decides which gallery this screen shows. Passing false makes the result fill
        // the list rather than only recording another gallery's id.
        if (mFragmentView.isPrivatePictures()) {
            getUserPrivateGallery(false);
        } else {
            getUserPublicGallery(false);
        }
    }

    @Override
    public void unsubscribe() {
        // Cancels the running loads, compression and uploads whose disposables are still held, so
        // their callbacks no longer reach the view.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.clear();
        }
    }

    @Override
    public void getUserPublicGallery(boolean otherGalleryId) {
        Observable<UserMediaHTTP> observable = DrabenoApp.getMediaApiClientInterface().getPublicGallery(GalleryContract.MEDIA_PAGE_SIZE);
        // A null observable means no request is made and no spinner is shown.
        if (observable != null) {
            mFragmentView.showLoadingCircle(true, false);
            // retryWhen resubscribes on errors as RxRetryWithDelay decides, so onError runs only
            // once that handler gives up.
            observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500))
                    .subscribe(new Observer<UserMediaHTTP>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Holding the disposable lets unsubscribe() drop a load still in
                            // flight.
                            disposables.add(d);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A final error only hides the spinner and prints the trace; the view
                            // keeps whatever items it already had.
                            mFragmentView.showLoadingCircle(false, false);
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(UserMediaHTTP userGallery) {
                            if (userGallery != null) {
                                Timber.e("getUserPublicGallery.onNext: %s", userGallery.getGalleryId());
                                // In this branch the spinner is left to onComplete, which hides it
                                // after the single response.
                                if (otherGalleryId) {
                                    mFragmentView.setOtherGalleryId(userGallery.getGalleryId());
                                } else {
                                    mFragmentView.setGalleryId(userGallery.getGalleryId());
                                    mFragmentView.showLoadingCircle(false, false);
                                    // A null or empty list counts as 0, as in the private gallery
                                    // path.
                                    mFragmentView.setPhotoCount(!Utils.isNullOrEmpty(userGallery.getMedia()) ? userGallery.getMedia().size() : 0);
                                    // Passes the list as returned, which may be null or empty.
                                    mFragmentView.addGalleryItems(userGallery.getMedia(), true);
                                }
                            }
                        }

                        @Override
                        public void onComplete() {
                            mFragmentView.showLoadingCircle(false, false);
                        }
                    });
        }
    }

    @Override
    public void getUserPrivateGallery(boolean otherGalleryId) {
        Observable<UserMediaHTTP> observable = DrabenoApp.getMediaApiClientInterface().getPrivateGallery(GalleryContract.MEDIA_PAGE_SIZE);
        if (observable != null) {
            mFragmentView.showLoadingCircle(true, false);
            observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500))
                    .subscribe(new Observer<UserMediaHTTP>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onError(Throwable e) {
                            mFragmentView.showLoadingCircle(false, false);
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(UserMediaHTTP userGallery) {
                            if (userGallery != null) {
                                Timber.e("getUserPrivateGallery.onNext: %s", userGallery.getGalleryId());
                                if (otherGalleryId) {
                                    mFragmentView.setOtherGalleryId(userGallery.getGalleryId());
                                } else {
                                    mFragmentView.setGalleryId(userGallery.getGalleryId());
                                    mFragmentView.showLoadingCircle(false, false);
                                    mFragmentView.setPhotoCount(!Utils.isNullOrEmpty(userGallery.getMedia()) ? userGallery.getMedia().size() : 0);
                                    mFragmentView.addGalleryItems(userGallery.getMedia(), true);
                                }
                            }
                        }

                        @Override
                        public void onComplete() {
                            mFragmentView.showLoadingCircle(false, false);
                        }
                    });
        }
    }

    @Override
    public void makeMainPicture(String mediaId) {
        Call<UserMediaUpdate> call = DrabenoApp.getMediaApiClientInterface().makeMainPicture(mediaId);
        if (call != null) {
            call.enqueue(new Callback<UserMediaUpdate>() {
                @Override
                public void onResponse(Call<UserMediaUpdate> call, Response<UserMediaUpdate> response) {
                    // Retrofit leaves body() null for codes outside 200–299, so a 4xx or 5xx shows
                    // the generic failure string. A server message can only appear for another 2xx
                    // code, such as 201.
                    if (response.code() == 200) {
                        mFragmentView.showToastMessage(R.string.msg_main_picture_updated);
                        ContextData.updateUserMainPic(mediaId);
                        subscribe();
                    } else {
                        UserMediaUpdate updateCallback = response.body();
                        if (updateCallback != null && !Utils.isNullOrEmpty(updateCallback.getMessage())) {
                            mFragmentView.showToastMessage(updateCallback.getMessage());
                        } else {
                            mFragmentView.showToastMessage(R.string.msg_main_picture_update_failed);
                        }
                    }
                }

                @Override
                public void onFailure(Call<UserMediaUpdate> call, Throwable t) {
                    // Network or conversion failures show the generic failure toast; nothing is
                    // reloaded.
                    mFragmentView.showToastMessage(R.string.msg_main_picture_update_failed);
                }
            });
        }
    }

    @Override
    public void moveUserMedia(String mediaId, int galleryId, int position, int toPosition, boolean isReorder) {
        Call<ResponseBody> call = DrabenoApp.getMediaApiClientInterface()
                .moveMedia(mediaId, galleryId, toPosition);

        if (call != null) {
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    if (response.code() == 200) {
                        if (isReorder)
                            mFragmentView.showToastMessage(R.string.msg_reorder_success);
                        else {
                            // Reloads first, then shows the toast, which does not wait for the
                            // reload to finish.
                            subscribe();
                            mFragmentView.showToastMessage(R.string.msg_picture_moved);
                        }
                    } else {
                        // On a non-200 response, the message comes from errorBody(). If that is
                        // null or reading it throws IOException, message stays empty and the fixed
                        // fallback strings are used.
                        String message = "";
                        if (response.errorBody() != null)
                            try {
                                message = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        if (!Utils.isNullOrEmpty(message)) {
                            // A failed reorder is always undone, whichever message is shown. For
                            // example, a drag from 2 to 5 calls moveBackTo(5, 2).
                            if (isReorder) {
                                mFragmentView.moveBackTo(toPosition, position);
                            }
                            mFragmentView.showToastMessage(message);
                        } else {
                            if (isReorder) {
                                mFragmentView.moveBackTo(toPosition, position);
                                mFragmentView.showToastMessage(R.string.msg_reorder_fail);
                            } else {
                                mFragmentView.showToastMessage(R.string.msg_picture_move_failed);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    // Same undo as an error response, but always with the fixed strings, since
                    // there is no body to read.
                    if (isReorder) {
                        mFragmentView.moveBackTo(toPosition, position);
                        mFragmentView.showToastMessage(R.string.msg_reorder_fail);
                    } else {
                        mFragmentView.showToastMessage(R.string.msg_picture_move_failed);
                    }
                }
            });
        }
    }

    @Override
    public void updateMediaMetaData(String mediaId, String metaData, int position, int toPosition, boolean isReorder, boolean isMainPicClicked) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), metaData);

        Call<UserMediaUpdate> call = DrabenoApp.getMediaApiClientInterface()
                .updateMediaMetaData(mediaId, body);

        if (call != null) {
            call.enqueue(new Callback<UserMediaUpdate>() {
                @Override
                public void onResponse(Call<UserMediaUpdate> call, Response<UserMediaUpdate> response) {
                    Timber.e("onResponse: %s", response.code());

                    if (response.code() == 200) {
                        // The main picture id is only updated when a response body came back; the
                        // reload and toast happen either way.
                        if (isMainPicClicked) {
                            UserMediaUpdate mediaUpdate = response.body();
                            if (mediaUpdate != null) {
                                ContextData.updateUserMainPic(mediaUpdate.getDisplayId());
                            }
                        }
                        subscribe();
                        mFragmentView.showToastMessage(R.string.msg_picture_updated);
                    } else {
                        String message = "";
                        if (response.errorBody() != null)
                            try {
                                message = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        // Error handling matches moveUserMedia. A reorder is undone with
                        // moveBackTo(toPosition, position), and a non-reorder failure falls back
                        // to the picture-update string.
                        if (!Utils.isNullOrEmpty(message)) {
                            if (isReorder) {
                                mFragmentView.moveBackTo(toPosition, position);
                            }
                            mFragmentView.showToastMessage(message);
                        } else {
                            if (isReorder) {
                                mFragmentView.moveBackTo(toPosition, position);
                                mFragmentView.showToastMessage(R.string.msg_reorder_fail);
                            } else {
                                mFragmentView.showToastMessage(R.string.msg_picture_update_failed);

                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<UserMediaUpdate> call, Throwable t) {
                    t.printStackTrace();
                    if (isReorder) {
                        mFragmentView.moveBackTo(toPosition, position);
                        mFragmentView.showToastMessage(R.string.msg_reorder_fail);
                    } else {
                        mFragmentView.showToastMessage(R.string.msg_picture_update_failed);
                    }
                }
            });
        }
    }

    @Override
    public void toggleMediaBlur(String mediaId, boolean isMainPicClicked) {
        Call<UserMediaUpdate> mediaCall = DrabenoApp.getMediaApiClientInterface().getMediaMetaData(mediaId);
        if (mediaCall != null) {
            mediaCall.enqueue(new Callback<UserMediaUpdate>() {
                @Override
                public void onResponse(Call<UserMediaUpdate> call, Response<UserMediaUpdate> response) {
                    boolean isUpdated = false;
                    Timber.e("onResponse: %s", response.code());

                    if (response.code() == 200) {
                        UserMediaUpdate userMediaUpdate = response.body();
                        if (userMediaUpdate != null && !Utils.isNullOrEmpty(userMediaUpdate.getMetaData())) {
                            // Only the first matching entry is used; the break skips any later
                            // duplicates.
                            for (MediaMetaData metaData : userMediaUpdate.getMetaData()) {
                                if (metaData.getName().equals("filter")) {
                                    isUpdated = true;
                                    // The entry's isRemove() value is passed through unchanged as
                                    // the view's second argument.
                                    mFragmentView.toggleMediaBlur(mediaId, metaData.isRemove(), isMainPicClicked);
                                    break;
                                }
                            }
                        }

                        // no "filter" entry found: treat the media as unblurred
                        if (!isUpdated) {
                            mFragmentView.toggleMediaBlur(mediaId, true, isMainPicClicked);
                        }

                    } else {
                        // On a non-200 code the view's blur is not touched; only the failure toast
                        // appears.
                        mFragmentView.showToastMessage(R.string.msg_picture_update_failed);
                    }
                }

                @Override
                public void onFailure(Call<UserMediaUpdate> call, Throwable t) {
                    t.printStackTrace();
                    mFragmentView.showToastMessage(R.string.msg_picture_update_failed);
                }
            });
        }
    }

    @Override
    public void deleteMedia(String mediaId, int itemPos) {
        Call<ResponseBody> call = DrabenoApp.getMediaApiClientInterface()
                .deleteMedia(mediaId);
        if (call != null) {
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Timber.e("onResponse: %s", response.code());
                    if (response.code() == 200) {
                        mFragmentView.onItemDelete(itemPos);
                        mFragmentView.showToastMessage(R.string.msg_delete_success);
                        subscribe();
                    } else {
                        mFragmentView.showToastMessage(R.string.msg_delete_fail);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    @Override
    public void uploadPicture(Context context, Uri uri, boolean isCameraPhoto, String category) {
        String path = "";

        // Camera photos (a FileProvider content Uri) and picked images are both resolved through
        // Utils.getPath. A null or empty result shows the unexpected-error toast.
        if (isCameraPhoto) {
            // For a camera photo, the Uri must also have a non-empty path before it is resolved.
            if (uri != null && uri.getPath() != null && !uri.getPath().isEmpty())
                path = Utils.getPath(uri, context);
        } else if (uri != null)
            path = Utils.getPath(uri, context);

        if (!Utils.isNullOrEmpty(path)) {
            compressPicture(new File(path), category);
        } else {
            mFragmentView.showToastMessage(R.string.error_unexpected);
        }
    }

    @Override
    public void compressPicture(File file, String category) {
        if (file != null && DrabenoApp.getVisibleActivity() != null) {
            try {
                Timber.e("compressPicture.init: %s", file.getAbsolutePath());
                Disposable disposable = new Compressor(DrabenoApp.instance().getBaseContext())
                        .compressToFileAsFlowable(file)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(compressedFile -> {
                            Timber.e("compressPicture.accept: %s", compressedFile.getAbsolutePath());
                            uploadGalleryPicture(compressedFile, category);
                        }, throwable -> {
                            // fall back to the original file when compression fails
                            throwable.printStackTrace();
                            Timber.e("compressPicture.onError: %s", throwable.getMessage());
                            uploadGalleryPicture(file, category);
                        });
                // Storing the disposable lets unsubscribe() stop a compression still running
                // before the upload starts.
                disposables.add(disposable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mFragmentView.showToastMessage(R.string.error_unexpected);
        }
    }

    @Override
    public void uploadGalleryPicture(File file, String category) {

        CountingFileRequestBody requestBody = new CountingFileRequestBody(file, "image/*",
                transferred -> {

                    // Uses integer math, so the result is truncated. For example, 500,000 of
                    // 2,000,000 bytes gives 25, and 1,999,999 of 2,000,000 gives 99.
                    int uploadPercent = (int) (transferred * 100 / file.length());

                    // This code sets the view's buffered flag the first time a callback computes
                    // 100. Before that, percents reach the view only if the flag was already set
                    // there.
                    if (uploadPercent == 100) {
                        mFragmentView.setPictureUploadBuffered(true);
                    }

                    if (mFragmentView.isPictureUploadBuffered()) {
                        Timber.e("transferred.uploadPercent: %s", uploadPercent);
                        mFragmentView.setPictureUploadPercent(uploadPercent);
                    }
                });

        MultipartBody.Part file_part = MultipartBody.Part.createFormData("fileData", file.getName(), requestBody);

        Timber.e("uploadGalleryPicture.Part.file: %s", file_part.toString());

        Call<MediaUploadHTTP> call = DrabenoApp
                .getMediaApiClientInterface()
                .uploadPhoto(file_part, category, 0);

        // The call is executed inside create so it runs on the io thread. A result that arrives
        // after the stream was disposed is dropped, because the emitter checks isDisposed() first.
        Observable.<Response<MediaUploadHTTP>>create(emitter -> {
            try {
                Response<MediaUploadHTTP> response = call.execute();
                if (emitter != null && !emitter.isDisposed()) {
                    emitter.onNext(response);
                    emitter.onComplete();
                }
            } catch (Exception e) {
                if (emitter != null && !emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<MediaUploadHTTP>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Adding the disposable here lets unsubscribe() drop the upload result.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Response<MediaUploadHTTP> response) {

                        // Only a 200 that carries a non-empty display id counts as success. A 200
                        // without one is treated as a failed upload.
                        if (response != null && response.code() == 200) {
                            MediaUploadHTTP mediaUpload = response.body();
                            if (mediaUpload != null && !Utils.isNullOrEmpty(mediaUpload.getDisplayId())) {
                                Timber.e("uploadGalleryPicture.onNext: %s", mediaUpload.getDisplayId());
                                mFragmentView.photoUploadSuccess();
                            } else {
                                mFragmentView.photoUploadFailed();
                                Timber.e("uploadGalleryPicture.onNext:FAILED: NO_MEDIA_ID");
                            }
                        } else if (response != null && response.code() == HTTP_PAYMENT_REQUIRED) {
                            Timber.e("onResponse: HTTP_PAYMENT_REQUIRED CODE: %s", response.code());
                            mFragmentView.photoLimitReached();
                        } else if (response != null && response.code() == HTTP_BAD_REQUEST) {
                            Timber.e("onResponse: HTTP_BAD_REQUEST CODE: %s", response.code());
                            mFragmentView.photoUploadFailed();
                        } else {
                            // All other codes fail the same way; a null response is logged as "
                            // NOT FOUND".
                            Timber.e("onResponse: HTTP_ERROR CODE: %s", response != null ? response.code() : " NOT FOUND");
                            mFragmentView.photoUploadFailed();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Exceptions thrown by execute(), such as IO errors, arrive here and fail
                        // the upload.
                        e.printStackTrace();
                        mFragmentView.photoUploadFailed();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
