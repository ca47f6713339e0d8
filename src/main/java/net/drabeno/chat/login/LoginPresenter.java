/*
 * Drives the login screen: it hands stored credentials to the view, runs a password or
 * Facebook-token authentication through RxJava, reports each result with authResult, and sends
 * forgotten-password requests through a Retrofit callback. Both logins follow the same path. The
 * request runs on the io scheduler and results arrive on the main thread. Failures are retried by
 * RxRetryWithDelay, and any error left after that is turned into an AuthUser. Every login
 * subscription is held in the shared CompositeDisposable, so unsubscribe can cancel an attempt
 * still running before its view callbacks fire.
 */
package net.drabeno.chat.login;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.acc_manager.AccountsManager;
import net.drabeno.chat.appdata.ContextData;
import net.drabeno.chat.models.AuthUser;
import net.drabeno.chat.utils.RxRetryWithDelay;
import net.drabeno.chat.utils.Utils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import timber.log.Timber;

public class LoginPresenter implements LoginContract.Presenter {
    private LoginContract.View mFragmentView;
    /**
     * Holds the disposable of each login attempt. unsubscribe clears it rather than disposing it,
     * so it can still take new attempts afterwards.
     */
    private CompositeDisposable disposables;

    public LoginPresenter(LoginContract.View fragmentView, String oldUser, String oldPass, boolean facebookAutoLogin) {
        this.mFragmentView = fragmentView;
        // The view gets its presenter before any of the stored values below.
        this.mFragmentView.setPresenter(this);
        this.mFragmentView.setStoredUserName(oldUser);
        this.mFragmentView.setStoredPassword(oldPass);
        this.mFragmentView.setFaceBookAutoLogin(facebookAutoLogin);
        this.disposables = new CompositeDisposable();
    }

    @Override
    public void subscribe() {
        // A cleared container is kept, so a login still running from before a resume without a
        // stop stays in reach of unsubscribe; only a disposed one is replaced.
        if (disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
    }

    @Override
    public void unsubscribe() {
        if (disposables != null && !disposables.isDisposed()) disposables.clear();
    }

    @Override
    public void addAccount(final String username, String password, final AuthUser oauth, boolean facebookLogin){
        // oauth must be non-null, because its access token and expiry are read here and stored
        // with the account.
        AccountsManager.addAccount(username, password, oauth.getAccessToken(), oauth.getExpiresIn(), facebookLogin);
    }

    @Override
    public void facebookLogin(final String fbtoken){
        // Same pipeline as login, but the Facebook token is sent with FACEBOOK_PROVIDER.
        // authResult gets an empty user name, the token in the password slot and true for the
        // Facebook flag.
        final Observable<AuthUser> fobservable = DrabenoApp.getAccountApiClientInterface().authUser(fbtoken, LoginContract.FACEBOOK_PROVIDER);
        // A null observable means nothing is sent: no progress bar is shown and no authResult is
        // called.
        if (fobservable != null) {
            mFragmentView.showProgressBar(true);
            fobservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RxRetryWithDelay(16, 500))
                .onErrorResumeNext(throwable -> {
                    AuthUser authResponse = new AuthUser();
                    if (throwable instanceof HttpException) {
                        HttpException ex = (HttpException) throwable;
                        if (ex.code() >= 400 && ex.code() < 500) {
                            Gson gson = new Gson();
                            ResponseBody errorBody = ex.response().errorBody();
                            if (errorBody != null) {
                                // the body can only be read once
                                String errorJson = errorBody.string();
                                if (!Utils.isNullOrEmpty(errorJson)) {
                                    authResponse = gson.fromJson(errorJson, AuthUser.class);
                                }
                            }
                        }
                    }
                    return Observable.just(authResponse);
                })
                .subscribe(new Observer<AuthUser>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Keeping d lets unsubscribe cancel the attempt. Once it is cleared, none
                        // of the callbacks below run, so the view gets no authResult for that
                        // attempt.
                        if (d != null && disposables != null) disposables.add(d);
                    }

                    @Override
                    public void onNext(AuthUser authUser) {
                        if (authUser != null) {
                            Timber.e("facebookLogin.onNext: %s",  authUser.toString());
                            // Users parsed from a 4xx error body arrive here too, so a non-null
                            // user does not by itself mean the login succeeded.
                            mFragmentView.authResult("", fbtoken, authUser, true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached only when the error handler above throws. The view then receives
                        // a null user.
                        mFragmentView.authResult("", fbtoken, null, true);
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // Runs after any item, including the fallback AuthUser built from an
                        // error, so it also follows failed logins; only the onError path skips it.
                        ContextData.authPostLogin();
                    }
                });
        }
    }


    @Override
    public void login(final String username, final String password) {
        // Sends the user name and password with GRANT_TYPE. The pipeline and callbacks match
        // facebookLogin, except that authResult gets the real credentials and false.
        final Observable<AuthUser> observable = DrabenoApp.getAccountApiClientInterface().authUser( username, password,LoginContract.GRANT_TYPE);
        if (observable != null) {
            mFragmentView.showProgressBar(true);
            observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RxRetryWithDelay(16, 500))
                .onErrorResumeNext(throwable -> {
                    AuthUser authResponse = new AuthUser();
                    if (throwable instanceof HttpException) {
                        HttpException ex = (HttpException) throwable;
                        if (ex.code() >= 400 && ex.code() < 500) {
                            Gson gson = new Gson();
                            ResponseBody errorBody = ex.response().errorBody();
                            if (errorBody != null) {
                                // the body can only be read once
                                String errorJson = errorBody.string();
                                if (!Utils.isNullOrEmpty(errorJson)) {
                                    authResponse = gson.fromJson(errorJson, AuthUser.class);
                                }
                            }
                        }
                    }
                    return Observable.just(authResponse);
                })
                .subscribe(new Observer<AuthUser>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (d != null && disposables != null) {
                            disposables.add(d);
                        }
                    }

                    @Override
                    public void onNext(AuthUser authUser) {
                        if (authUser != null) {
                            Timber.e("onNext: %s",  authUser.toString());
                            mFragmentView.authResult(username, password, authUser, false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mFragmentView.authResult(username, password, null, false);
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        ContextData.authPostLogin();
                    }
                });
        }
    }

    @Override
    public void forgottenPassword(String value, boolean isEmail) {
        Call<ResponseBody> call = null;
        // For an email the value fills the second argument, otherwise the first; the unused
        // argument is an empty string.
        if (isEmail) {
            call = DrabenoApp.getAccountApiClientInterface().forgottenPassword("",value);
        } else {
            call = DrabenoApp.getAccountApiClientInterface().forgottenPassword(value,"");
        }
        if (call != null) {
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A null response is dropped without any message to the view.
                    if (response == null) return;
                    Timber.e("forgottenPassword.onResponse: %s - isSuccessful %s", response.code(), response.isSuccessful());
                    //valid response-codes: 200, 204
                    if ((response.code() == 200 || response.code() == 204 || response.isSuccessful())) {
                        // isSuccessful already covers 200 and 204. So any 2xx, such as 201, counts
                        // as sent, while a 404 or 500 shows the failure toast.
                        mFragmentView.onForgottenEmailSent();
                    } else {
                        mFragmentView.showToast(R.string.action_operation_failed);
                    }
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network or conversion failures show the same toast as an error status.
                    t.printStackTrace();
                    mFragmentView.showToast(R.string.action_operation_failed);
                }
            });
        }
    }

}
