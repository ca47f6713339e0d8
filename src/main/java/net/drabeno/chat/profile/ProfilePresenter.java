/*
 * Handles a user profile screen by sending profile, favourite, wink, report and block requests to
 * the server and passing each outcome back to the view. Profile details arrive through an RxJava
 * Observable that runs on an io thread, is retried with delay and is delivered on the main thread;
 * its subscription goes into a CompositeDisposable that unsubscribe clears. The other actions
 * enqueue Retrofit calls and map HTTP status codes to view callbacks or toast messages. A
 * successful favourite change reloads the profile, and winkUser checks the wink status before
 * sending a wink through wink.
 */
package net.drabeno.chat.profile;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.models.HttpStatus;
import net.drabeno.chat.models.ProfileHTTP;
import net.drabeno.chat.models.WinkStatusHTTP;
import net.drabeno.chat.utils.RxRetryWithDelay;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class ProfilePresenter  implements ProfileContract.Presenter {
    private String mUserId;
    /**
     * Only getProfileInfo adds to it; because subscribe replaces it, unsubscribe clears only
     * subscriptions made since the latest subscribe.
     */
    private CompositeDisposable disposables;
    private ProfileContract.View mFragmentView;

    public ProfilePresenter(ProfileContract.View aFragmentView, String aUserId) {
        mFragmentView = aFragmentView;
        mUserId = aUserId;
        // Registers with the view during construction, so the view can call this presenter as soon
        // as the constructor returns.
        mFragmentView.setPresenter(this);
        disposables = new CompositeDisposable();
    }

    @Override
    public void subscribe() {
        // The previous container is dropped without being cleared, so anything still held in it is
        // no longer reachable through this field.
        disposables = new CompositeDisposable();
    }

    @Override
    public void unsubscribe() {
        if (disposables != null && !disposables.isDisposed()) {
            // clear disposes the held subscriptions but leaves the container usable, so later
            // getProfileInfo calls can still add to it.
            disposables.clear();
        }
    }

    @Override
    public void getProfileInfo(String userId) {
        Observable<ProfileHTTP> observable = DrabenoApp.getProfileApiClientInterface().getProfileDetails(userId);
        // When the client returns no observable, nothing is sent and the view gets no result, not
        // even null.
        if (observable != null) {
            observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500L))
                    .subscribe(new Observer<ProfileHTTP>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            if (disposable != null && disposables != null) {
                                // Tracking the subscription lets unsubscribe cancel a load still
                                // in flight; with a null container the request runs untracked.
                                disposables.add(disposable);
                            }
                        }

                        @Override
                        public void onNext(ProfileHTTP profile) {
                            mFragmentView.onUserProfileResult(profile);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            throwable.printStackTrace();
                            // Passing null is how the view learns that the load failed.
                            mFragmentView.onUserProfileResult(null);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    @Override
    public void setFavourite(boolean isFavourite, String aUserId) {
        Call<HttpStatus> call;

        // true adds the user to favourites and false removes them; both map to the same callback.
        if (isFavourite) {
            call = DrabenoApp.getProfileApiClientInterface().addFavourite(aUserId);
        } else {
            call = DrabenoApp.getProfileApiClientInterface().removeFavourite(aUserId);
        }

        if (call != null) {
            call.enqueue(new Callback<HttpStatus>() {
                @Override
                public void onResponse(Call<HttpStatus> call, Response<HttpStatus> response) {
                    // Only exactly 200 counts as success, so a 204 also shows the failure toast.
                    if (response.code() == 200) {
                        // Reloads the whole profile instead of changing state locally, so the view
                        // shows the server's new favourite flag.
                        getProfileInfo(aUserId);
                    } else {
                        mFragmentView.showToast(R.string.favourite_update_failed);
                        Timber.e("setFavourite.onResponse.code: %s", response.code());
                    }
                }

                @Override
                public void onFailure(Call<HttpStatus> call, Throwable t) {
                    // A transport failure shows the same message as a non-200 response.
                    t.printStackTrace();
                    mFragmentView.showToast(R.string.favourite_update_failed);
                }
            });
        }
    }

    @Override
    public void winkUser(String aUserId) {
        Call<WinkStatusHTTP> call = DrabenoApp.getCommsApiClientInterface().getWinkStatus(aUserId);
        if (call != null) {
            call.enqueue(new Callback<WinkStatusHTTP>() {
                @Override
                public void onResponse(Call<WinkStatusHTTP> call, Response<WinkStatusHTTP> response) {
                    if (response.code() == 200) {
                        WinkStatusHTTP status = response.body();
                        // Only a status of 0 leads to a real wink through wink; any other status
                        // is passed to the view and nothing is sent.
                        if (status != null && status.getWinkStatus() == 0) {
                            wink(aUserId);
                        } else if (status != null) {
                            mFragmentView.updateWinkStatus(status.getWinkStatus());
                        } else {
                            // A 200 response with no body is treated as a failed send.
                            mFragmentView.showToast(R.string.wink_sending_failed);
                        }
                    } else if (response.code() == 403) {
                        mFragmentView.showToast(R.string.winks_disabled);
                    } else {
                        mFragmentView.showToast(R.string.wink_sending_failed);
                        Timber.e("winkUser.onResponse.code: %s", response.code());
                    }
                }

                @Override
                public void onFailure(Call<WinkStatusHTTP> call, Throwable t) {
                    t.printStackTrace();
                    mFragmentView.showToast(R.string.wink_sending_failed);
                }
            });
        }
    }

    @Override
    public void wink(String aUserId) {
        Call<WinkStatusHTTP> call = DrabenoApp.getCommsApiClientInterface().sendWink(aUserId);
        if (call != null) {
            call.enqueue(new Callback<WinkStatusHTTP>() {
                @Override
                public void onResponse(Call<WinkStatusHTTP> call, Response<WinkStatusHTTP> response) {
                    if (response.code() == 200) {
                        WinkStatusHTTP status = response.body();
                        // A 200 response without a body updates nothing and shows no message.
                        if (status != null) {
                            mFragmentView.updateWinkStatus(status.getWinkStatus());
                        }
                    } else if (response.code() == 403) {
                        mFragmentView.showToast(R.string.winks_disabled);
                    } else {
                        mFragmentView.showToast(R.string.wink_sending_failed);
                        Timber.e("winkUser.onResponse.code: %s", response.code());
                }
                }

                @Override
                public void onFailure(Call<WinkStatusHTTP> call, Throwable t) {
                    t.printStackTrace();
                    mFragmentView.showToast(R.string.wink_sending_failed);
                }
        });
    }
    }

    @Override
    public void reportUser(String aProfileId, int aReason, String aMessage) {
        // On Android, put with a null value removes the key, so a null aProfileId or aMessage
        // leaves that field out of the body.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ProfileId", aProfileId);
            jsonObject.put("ReportReason", aReason);
            jsonObject.put("Comments", aMessage);
        } catch (JSONException e) {
            // When a put fails, the request is still sent with whatever fields were added before
            // it.
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<HttpStatus> call = DrabenoApp.getProfileApiClientInterface().reportUser(body);
        if (call != null) {
            call.enqueue(new Callback<HttpStatus>() {
                @Override
                public void onResponse(Call<HttpStatus> call, Response<HttpStatus> response) {
                    // The report fails only for codes outside 2xx, because isSuccessful is true
                    // for 200 to 299; for example 201 gives true and 500 gives false.
                    if (response != null) {
                        if (response.code() != 200 && response.code() != 204 && !response.isSuccessful()) {
                            mFragmentView.onUserReported(false);
                        } else {
                            mFragmentView.onUserReported(true);
                        }
                    }
                }

                @Override
                public void onFailure(Call<HttpStatus> call, Throwable t) {
                    // A transport failure shows a toast but never calls onUserReported, so the
                    // view gets no true or false result in that case.
                    mFragmentView.showToast(R.string.hint_report_sending_failed);
                }
            });
        }
    }

    @Override
    public void blockUser(String aUserId) {
        Call<HttpStatus> call = DrabenoApp.getProfileApiClientInterface().blockUser(aUserId);
        if (call != null) {
            call.enqueue(new Callback<HttpStatus>() {
                @Override
                public void onResponse(Call<HttpStatus> call, Response<HttpStatus> response) {
                    if (response.code() == 200) {
                        mFragmentView.onUserBlocked();
                    } else if (response.code() == 402) {
                        mFragmentView.showToast(R.string.block_limit_hint);
                    } else {
                        mFragmentView.showToast(R.string.block_failed);
                        Timber.e("blockUser.onResponse.code: %s", response.code());
                    }
                }

                @Override
                public void onFailure(Call<HttpStatus> call, Throwable t) {
                    t.printStackTrace();
                    mFragmentView.showToast(R.string.block_failed);
                }
            });
        }
    }
}
