/*
 * Loads the signed-in user's profile, email, active micro-purchases, feature list and unit setting
 * from the app's API clients, and hands results to the main view or to app-wide stores. Each
 * Observable request runs on the io scheduler and delivers on the main thread; most also retry
 * through RxRetryWithDelay and register their subscription in disposables so unsubscribe can
 * cancel them. subscribe starts the settings, micro-purchase, feature and email requests together.
 * Profile loading is a chain: getProfileName resolves a username, getUserProfile turns it into a
 * profile id, and getProfileInfo fetches the profile, with a blank name, failed lookup or stream
 * error reported to the view as null.
 */
package net.drabeno.chat;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

import net.drabeno.chat.appdata.ContextData;
import net.drabeno.chat.models.ActiveMicropurchaseHTTP;
import net.drabeno.chat.models.EmailHTTP;
import net.drabeno.chat.models.FeaturesHTTP;
import net.drabeno.chat.models.GOption;
import net.drabeno.chat.models.GSetting;
import net.drabeno.chat.models.ProfileHTTP;
import net.drabeno.chat.models.ProfileNameHTTP;
import net.drabeno.chat.models.SettingsHTTP;
import net.drabeno.chat.models.UserIdHTTP;
import net.drabeno.chat.utils.RxRetryWithDelay;
import net.drabeno.chat.utils.Utils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class MainPresenter implements MainContract.Presenter {

    /**
     * The view is held for the presenter's whole lifetime and is called from main-thread
     * observers.
     */
    private MainContract.View mView;
    /**
     * Holds the live subscriptions of this presenter's requests; unsubscribe clears it.
     */
    private CompositeDisposable disposables;
    private CompositeDisposable featuresDisposables;

    public MainPresenter(MainContract.View mView) {
        this.mView = mView;
        // Registering itself here lets the view call into the presenter as soon as construction
        // ends.
        this.mView.setPresenter(this);
        // The composites exist from construction, so requests issued before subscribe still have
        // somewhere to register.
        disposables = new CompositeDisposable();
        featuresDisposables = new CompositeDisposable();
    }

    @Override
    public void subscribe() {
        // Fresh composites are in place before the four requests start, because each request's
        // onSubscribe adds to disposables.
        disposables = new CompositeDisposable();
        featuresDisposables = new CompositeDisposable();
        // Each of the four requests subscribes on the io scheduler, so they run concurrently and
        // their results may arrive in any order.
        checkUnitOfMeasure();
        getActiveMicroFeatures();
        getFeatures();
        getUserEmail();
    }

    @Override
    public void unsubscribe() {
        if (disposables != null && !disposables.isDisposed()) {
            // clear disposes every held subscription but leaves the composite open, so later calls
            // such as getUserProfile can still register; a disposed composite would dispose new
            // additions at once.
            disposables.clear();
        }
    }

    @Override
    public void getUserProfile(String userName) {
        // check null or empty
        if (Utils.isNullOrEmpty(userName)) {
            // A blank username ends the chain here with null, without any network call.
            Timber.e("getUserProfile.getUserId.onNext: NULL USERNAME");
            mView.onUserProfileResult(null);
            return;
        }

        Observable<UserIdHTTP> profile = DrabenoApp.getProfileApiClientInterface().getUserId(userName);
        if (profile != null) {
            // Work runs on the io scheduler and callbacks on the main thread, so the mView calls
            // in this observer happen on the UI thread.
            profile.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500)) // maxRetries, retryDelayMillis
                    .subscribe(new Observer<UserIdHTTP>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            // Registering the subscription lets unsubscribe cancel an in-flight
                            // lookup, so its result is no longer delivered to the view afterwards.
                            if (d != null && disposables != null) {
                                disposables.add(d);
                            }
                        }

                        @Override
                        public void onNext(UserIdHTTP userIdHTTP) {
                            if (userIdHTTP != null && userIdHTTP.isSuccess()) {
                                // Only a successful lookup continues. Otherwise the view gets
                                // null, as on the other failure paths.
                                getProfileInfo(userIdHTTP.getProfileId());
                            } else {
                                Timber.e("getUserProfile.getUserId.onNext: USER ID NOT FOUND");
                                mView.onUserProfileResult(null);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            mView.onUserProfileResult(null);
                        }

                        @Override
                        public void onComplete() {
                        }

                    });
        }
    }

    @Override
    public void getProfileInfo(String profileId) {
        // There is no blank check here, unlike getUserProfile; within the chain the id comes from
        // a successful user-id lookup.
        Observable<ProfileHTTP> profile = DrabenoApp.getProfileApiClientInterface().getProfileInfo(profileId);
        if (profile != null) {
            profile.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500)) // maxRetries, retryDelayMillis
                    .subscribe(new Observer<ProfileHTTP>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            if (d != null && disposables != null) {
                                disposables.add(d);
                            }
                        }

                        @Override
                        public void onNext(@NonNull ProfileHTTP profileHTTP) {
                            // Success end of the profile chain: the full profile goes to the view
                            // as received.
                            mView.onUserProfileResult(profileHTTP);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            // A failed profile fetch ends the chain with null, the same as the
                            // earlier failure points.
                            mView.onUserProfileResult(null);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    @Override
    public void getUserEmail() {
        // The email request has no view callback; its result only updates DrabenoApp.
        Observable<EmailHTTP> email = DrabenoApp.getAccountApiClientInterface().getEmail();
        if (email != null) {
            email.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500)) // maxRetries, retryDelayMillis
                    .subscribe(new Observer<EmailHTTP>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(EmailHTTP emailHTTP) {
                            DrabenoApp.setUserEmail(emailHTTP.getEmail());
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    @Override
    public void getProfileName() {
        // Entry point of the profile chain for the signed-in account: its username feeds
        // getUserProfile, which in turn calls getProfileInfo.
        Observable<ProfileNameHTTP> profileName = DrabenoApp.getAccountApiClientInterface().getProfileName();
        if (profileName != null) {
            profileName.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500)) // maxRetries, retryDelayMillis
                    .subscribe(new Observer<ProfileNameHTTP>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            if (d != null && disposables != null) {
                                disposables.add(d);
                            }
                        }

                        @Override
                        public void onNext(ProfileNameHTTP profileNameHTTP) {
                            // A missing response or blank username stops the chain with null, the
                            // same outcome as a stream error.
                            if (profileNameHTTP != null && !Utils.isNullOrEmpty(profileNameHTTP.getUsername())) {
                                getUserProfile(profileNameHTTP.getUsername());
                            } else {
                                Timber.e("getProfileName.onNext: ProfileName NOT FOUND");
                                mView.onUserProfileResult(null);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            mView.onUserProfileResult(null);
                        }

                        @Override
                        public void onComplete() {
                        }

                    });
        }
    }

    @Override
    public void getActiveMicroFeatures() {
        // The billing result goes to DrabenoApp, not to the view.
        Observable<ActiveMicropurchaseHTTP> microFeatures = DrabenoApp.getBillingApiClientInterface().getActiveMicroPayments();
        if (microFeatures != null) {
            Timber.e("getActiveMicroFeatures");
            microFeatures.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500)) // maxRetries, retryDelayMillis
                    .subscribe(new Observer<ActiveMicropurchaseHTTP>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(ActiveMicropurchaseHTTP activeMicropurchaseHTTP) {
                            // The whole response object is handed to DrabenoApp; the presenter
                            // keeps no copy.
                            DrabenoApp.setActiveMicroFeatures(activeMicropurchaseHTTP);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                        }

                    });
        }
    }

    @Override
    public void getFeatures() {
        Timber.e("getFeatures");
        Observable<FeaturesHTTP> features = DrabenoApp.getFeaturesApiClientInterface().getFeatures();
        if (features != null) {
            features.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500)) // maxRetries, retryDelayMillis
                    .subscribe(new Observer<FeaturesHTTP>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            if (d != null && disposables != null) {
                                disposables.add(d);
                            }
                        }

                        @Override
                        public void onNext(FeaturesHTTP featuresHTTP) {
                            // A missing or empty feature list skips the update, leaving the
                            // features already in ContextData as they were.
                            if (featuresHTTP != null && !featuresHTTP.isEmpty()) {
                                ContextData.setFeatures(featuresHTTP.getFeatures());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                        }

                    });
        }
    }

    /**
     * Joins the given chat room and refreshes the chat rooms on success.
     *
     * @param roomId the room to join
     */
    @Override
    public void joinChatRoom(String roomId) {
        // Unlike the other requests this is a Retrofit Call, so it has no retry step and no entry
        // in disposables, and unsubscribe does not cancel it.
        Call<ResponseBody> call = DrabenoApp.getChatterApiClientInterface().joinChatRoom(roomId);
        if (call != null) {
            Timber.e("joinChatRoom");
            // enqueue runs the request off the main thread, and on Android Retrofit delivers these
            // callbacks on the main thread, so refreshChatRooms may touch views.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    Timber.i("joinChatRoom.onResponse: %s - isSuccessful %s", response.code(), response.isSuccessful());
                    // Only an exact 200 refreshes: a 201 or 204 passes isSuccessful but leaves the
                    // room list as it was, and an error code is only logged.
                    if (response.code() == 200) {
                        mView.refreshChatRooms();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, Throwable t) {
                    // A network failure is printed only; the view is not told.
                    t.printStackTrace();
                }
            });
        }
    }

    @Override
    public void setDontAskForGPS(boolean dontAsk) {
        // Delegates straight to ContextData; the presenter keeps no copy of the flag.
        ContextData.setDontAskForGPS(dontAsk);
    }

    @Override
    public void checkUnitOfMeasure() {
        Timber.e("checkUnitOfMeasure");
        // This request has no retry step and its onSubscribe ignores the disposable, so
        // unsubscribe cannot cancel it.
        Observable<SettingsHTTP> userSettings = DrabenoApp.getProfileApiClientInterface().getUserSettings();
        if (userSettings != null) {
            userSettings.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SettingsHTTP>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(SettingsHTTP settingsHTTP) {
                            List<GSetting> settings = settingsHTTP.getSettings();
                            Timber.e("checkUnitOfMeasure.onNext: %s", Arrays.toString(settingsHTTP.getSettings().toArray()));
                            // setting 2 holds the units: option 0 is imperial, option 1 is metric
                            for (GSetting s : settings) {
                                // Worked case: options [id 0 unselected, id 1 selected] set the
                                // flag to false. If neither option is selected the flag is left
                                // unchanged, and if both are, the one later in the list wins.
                                if (s.getId() == 2) {
                                    for (GOption o : s.getOptions()) {
                                        if (o.getId() == 0 && o.isSelected()) {
                                            DrabenoApp.setImperialMeasureSelected(true);
                                        } else if (o.getId() == 1 && o.isSelected()) {
                                            DrabenoApp.setImperialMeasureSelected(false);
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On error no unit choice is written to DrabenoApp.
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                        }

                    });
        }
    }

}
