/*
 * Talks to the billing and features servers for the micro-payment dialog and reports results back
 * to the view. verifyPurchase posts the purchase as a JSON body through Retrofit and always
 * answers through onPurchaseVerified once a response or failure arrives. getFeatures fetches the
 * user's features on the IO scheduler with retries and stores them in the shared feature cache.
 * Its subscriptions are tracked in a CompositeDisposable that subscribe replaces and unsubscribe
 * clears.
 */
package net.drabeno.chat.membership.micro;

import com.android.billingclient.api.Purchase;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.appdata.ContextData;
import net.drabeno.chat.billing.ProductPurchasedRequest;
import net.drabeno.chat.models.FeaturesHTTP;
import net.drabeno.chat.utils.RxRetryWithDelay;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class MicroPaymentPresenter implements MicroPaymentContract.Presenter {

    private MicroPaymentContract.View mFragmentView;
    private CompositeDisposable disposables;

    /**
     * Registers itself with the view at construction, so creating the presenter is enough for the
     * view to hold it.
     */
    public MicroPaymentPresenter(MicroPaymentContract.View mFragmentView) {
        this.mFragmentView = mFragmentView;
        mFragmentView.setPresenter(this);
        this.disposables = new CompositeDisposable();
    }

    @Override
    public void subscribe() {
        // Starts with a fresh container, so later subscriptions are not added to one that was
        // disposed.
        disposables = new CompositeDisposable();
    }

    @Override
    public void unsubscribe() {
        if (disposables != null && !disposables.isDisposed()) {
            // clear disposes the tracked subscriptions but keeps the container usable for new
            // ones, unlike dispose.
            disposables.clear();
        }
    }

    @Override
    public void verifyPurchase(ProductPurchasedRequest productPurchased, Purchase purchased) {
        // The request's toString output is sent as the JSON body.
        RequestBody body = RequestBody.create(productPurchased.toString(), MediaType.parse("application/json; charset=utf-8"));
        Call<ResponseBody> call = DrabenoApp.getBillingApiClientInterface().verifyMicroPurchase(body);
        if (call != null) {
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A null response produces no callback, so the view then receives no verdict.
                    if (response != null) {
                        Timber.e("verifyPurchase.onResponse: %s - isSuccessful %s", response.code(), response.isSuccessful());
                        // Fails only on a status outside the success range. Example: 201 counts as
                        // verified through isSuccessful, while 500 gives false.
                        if (response.code() != 200
                                && response.code() != 204
                                && !response.isSuccessful()) {
                            mFragmentView.onPurchaseVerified(purchased, false);
                            return;
                        }
                        mFragmentView.onPurchaseVerified(purchased, true);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    // Network or conversion failures are reported as unverified, which lets the
                    // view offer a retry.
                    mFragmentView.onPurchaseVerified(purchased, false);
                }
            });
        }
    }

    @Override
    public void getFeatures() {
        Timber.e("getFeatures");
        Observable<FeaturesHTTP> featuresObservable = DrabenoApp.getFeaturesApiClientInterface().getFeatures();
        if (featuresObservable != null) {
            featuresObservable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500))
                    .subscribe(new Observer<FeaturesHTTP>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            // Adding the subscription lets unsubscribe cancel an in-flight fetch
                            // and its retries.
                            if (disposable != null && disposables != null) {
                                disposables.add(disposable);
                            }
                        }

                        @Override
                        public void onNext(FeaturesHTTP featuresHTTP) {
                            // A null or empty response leaves the cached features untouched rather
                            // than wiping them.
                            if (featuresHTTP != null && !featuresHTTP.isEmpty()) {
                                //Update Cache for Features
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
}
