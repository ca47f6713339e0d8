package net.drabeno.chat.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

/**
 * Wraps one BillingClient for an Activity. It connects on construction, retries dropped
 * connections with backoff, verifies and acknowledges purchases, and forwards results to a
 * listener that can be paused and resumed.
 */
public class BillingManager implements PurchasesUpdatedListener,
BillingClientStateListener {

// CONSTANTS
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;
    // Billing client, connection, cached data
    private static final String BASE_64_ENCODED_PUBLIC_KEY = new BillingKeyGenerator().getBase64EncodedPublicKey();

    /** milliseconds */
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
    /**
     * Retry delays double from 1 s up to this cap: 1, 2, 4 ... 512 s. The next step, 1024 s,
     * exceeds 900 s, so the eleventh and later retries wait 15 minutes.
     */
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 1000L * 60L * 15L; // 15 minutes
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
    private static final long SKU_DETAILS_REQUERY_TIME = 1000L * 60L * 60L * 4L; // 4 hours
    private long skuDetailsResponseTime = -SKU_DETAILS_REQUERY_TIME;
    /**
     * Bound to the main looper, so delayed reconnects run on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private BillingClient mBillingClient;
    private boolean mIsServiceConnected;
    private Set<String> mTokensToBeConsumed;
    private BillingUpdatesListener mBillingUpdatesListener;
    private Activity mActivity;
    private List<Purchase> mPurchases = new ArrayList<>();
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

// -- METHODS --
    /**
     * Creates and initializes BillingManager.
     *
     * @param activity           the current application activity
     * @param updatesListener    listener for callbacks events to update UI
     */
    public BillingManager(Activity activity,
                          final BillingUpdatesListener updatesListener) {
        Timber.e("Creating Billing client. %s" , BASE_64_ENCODED_PUBLIC_KEY);
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        mBillingClient = BillingClient.newBuilder(activity)
                              .enablePendingPurchases()
                              .setListener(this).build();
        //Start setup. This is asynchronous and the specified listener
        //will be called once setup completes.
        //connect to the service and register the receiver.
        mBillingClient.startConnection(this);

        Timber.d("Starting setup.");
    }

    /**
     * Callback for when Service is connected.
     *
     * onBillingSetupFinished(BillingResult) defined in
     * BillingClientStateListener via implements BillingClientStateListener
     *
     * @param billingResult Result of BillingClient.startConnection
     *                     (success depends on the response code 0=success)
     */
    @Override
    public void onBillingSetupFinished(final BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        // Stored before branching, so getBillingClientResponseCode reports failures too.
        mBillingClientResponseCode = responseCode;
        Timber.d("onBillingSetupFinished: %s %s", responseCode, debugMessage);
        if (responseCode != BillingResponseCode.OK) {
            // The listener is not told about a failed setup. The only signals are the stored code
            // and the next retry.
            retryBillingServiceConnectionWithExponentialBackoff();
        }else {
            // Success resets the backoff, so a later disconnect starts again at 1 s.
            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
            mIsServiceConnected = true;
            if (mBillingUpdatesListener != null) {
                mBillingUpdatesListener.onBillingClientSetupFinished();
            }
            // Runs after the listener's setup callback, which therefore sees mPurchases before the
            // refreshed results arrive.
            queryPurchasesAsync();
        }
    }

    /**
     * Callback for when Service has been disconnected or has crashed
     *
     * onBillingServiceDisconnected() defined in
     * BillingClientStateListener via implements BillingClientStateListener
     */
    @Override
    public void onBillingServiceDisconnected() {
        mIsServiceConnected = false;
        retryBillingServiceConnectionWithExponentialBackoff();
    }

    /**
     * {@code BillingClient.startConnection(BillingClientStateListener)}
     * Retry the connection to the service via a Handler, doubling the delay
     * each time up to the maximum.
     */
    private void retryBillingServiceConnectionWithExponentialBackoff() {
        // The null check covers destroy() clearing the client before the delayed retry runs.
        handler.postDelayed(() -> {
            if (mBillingClient != null)
                mBillingClient.startConnection(BillingManager.this);
        }, reconnectMilliseconds);
        // This retry uses the delay from before doubling. The doubled value applies to the next
        // retry.
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    /**
     * Callback when Service onPurchasesUpdated called. For example after a Purchase process.
     *
     * from PurchasesUpdatedListener onPurchasesUpdated(
     *            BillingResult billingResult, List purchases)
     *
     * @param billingResult response code.
     * @param purchases List of purchases
     */
    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, @Nullable final List<Purchase> purchases) {
        // OK with a null list is treated like an error and only logged.
        if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            Timber.i("onPurchasesUpdated() - purchase success");
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
            if (mBillingUpdatesListener != null) {
                // The listener receives the whole mPurchases list, not just this batch. Purchases
                // that failed verification or are pending are not in it.
                mBillingUpdatesListener.onPurchasesUpdatedResult(mPurchases);
            }
        } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
            Timber.i("onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            Timber.w("onPurchasesUpdated() got unknown resultCode: %s, msg: %s", billingResult.getResponseCode(), billingResult.getDebugMessage());
        }
    }

    /**
     * Runs at once if connected, otherwise after a fresh connection succeeds. offerToken picks the
     * offer within the product.
     */
    public void initiatePurchaseFlow(ProductDetails productDetails, String offerToken, String accountId) {
        executeServiceRequest(() -> {
            Timber.d("Launching in-app purchase flow...");
            BillingFlowParams billingParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails)
                                        .setOfferToken(offerToken)
                                        .build()))
                        .setObfuscatedAccountId(accountId)
                        .build();

            mBillingClient.launchBillingFlow(mActivity, billingParams);
        });
    }

    /**
     * Same flow without an offer token.
     */
    public void initiatePurchaseFlow(ProductDetails productDetails, String accountId) {
        executeServiceRequest(() -> {
            Timber.d("Launching in-app purchase flow...");
            BillingFlowParams billingParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .build()))
                    .setObfuscatedAccountId(accountId)
                    .build();
            mBillingClient.launchBillingFlow(mActivity, billingParams);
        });
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * Handle any share resources.
     * Release connections, callbacks, caches, etc
     */
    public void destroy() {
        Timber.d("Destroying the manager.");
        // A client that is not ready is neither ended nor cleared, so a pending retry can still
        // reconnect it.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
        mActivity = null;
        mBillingUpdatesListener = null;
        // handlePurchase and consumeAsync recreate these collections when they find null.
        mPurchases = null;
        mTokensToBeConsumed = null;
    }

    public void pauseCallbacks() {
        Timber.d("Pausing the manager.");
        mBillingUpdatesListener = null;
    }

    public void resumeCallbacks(BillingUpdatesListener billingUpdatesListener) {
        // A listener that is already attached is kept. Call pauseCallbacks first to swap it.
        if (mBillingUpdatesListener == null) {
            Timber.d("Resuming the manager.");
            mBillingUpdatesListener = billingUpdatesListener;
        }
    }

    /**
     * Query the details about an SKU/s
     *
     * @param productType  ProductType.INAPP -or- ProductType.SUBS
     * @param skus  List of SKU's
     * @param listener  Callback for running when Service returns data for details
     */
    public void querySkuDetailsAsync(@BillingClient.ProductType final String productType, final List<String> skus, final ProductDetailsResponseListener listener) {
        Timber.e("querySkuDetailsAsync: %s - mIsServiceConnected: %s", Arrays.toString(skus.toArray()), mIsServiceConnected);
        Timber.e("querySkuDetailsAsync: running...");
        //Do the actual query onto BillingService via BillingClient.
        ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String sku: skus) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(productType).build());
        }
        ImmutableList<QueryProductDetailsParams.Product> list = ImmutableList.copyOf(products.iterator());
        final QueryProductDetailsParams productDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(list).build();
        // Sent directly rather than through executeServiceRequest, so the client must already be
        // connected.
        mBillingClient.queryProductDetailsAsync(productDetailsParams, listener);

    }

    /**
     * Call API to consume {@code purchaseToken}
     *
     * @param purchaseToken token to be consumed
     */
    public void consumeAsync(final String purchaseToken) {
        // Tokens are never removed from the set, so each token is consumed at most once per
        // manager, even if that attempt fails.
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            Timber.i("Token was already scheduled to be consumed - skipping...");
            return;
        }
        mTokensToBeConsumed.add(purchaseToken);

        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            // This purchaseToken is the one reported by the library and shadows the outer
            // parameter.
            @Override public void onConsumeResponse(@NonNull BillingResult billingResult, @Nullable String purchaseToken) {
                if (mBillingUpdatesListener != null) {
                    mBillingUpdatesListener.onConsumeFinished(purchaseToken, billingResult.getResponseCode());
                }
            }
        };

        executeServiceRequest(() -> mBillingClient.consumeAsync(
                                                    ConsumeParams.newBuilder()
                                                            .setPurchaseToken(purchaseToken)
                                                            .build(),
                onConsumeListener)
        );
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * Save the purchase in the List.
     * Ensure the signatures are verified.
     * Acknowledge the purchase if required.
     *
     * @param purchase to be saved and validated.
     */
    private void handlePurchase(Purchase purchase) {
        // A purchase that fails verification is dropped: not stored, not acknowledged and not
        // reported as pending.
        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            Timber.i("Got a purchase: %s; but signature is bad. Skipping...", purchase.toString());
            return;
        }

        if (purchase.getPurchaseState() == PurchaseState.PURCHASED) {
            Timber.d("Got a verified purchase: %s", purchase.toString());
            // destroy() sets mPurchases to null, so it is recreated here.
            if (mPurchases == null) {
                mPurchases = new ArrayList<>();
            }

            mPurchases.add(purchase);

            //non-consumables must be acknowledged.
            if (purchase.isAcknowledged() == false) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                                                        .setPurchaseToken(purchase.getPurchaseToken())
                                                                        .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }

        } else if (purchase.getPurchaseState() == PurchaseState.PENDING) {
            Timber.d("Got a pending purchase: %s", purchase.toString());
            // Pending purchases are reported but not stored. States other than purchased and
            // pending are ignored.
            if (mBillingUpdatesListener != null) {
                mBillingUpdatesListener.onPurchasePending(purchase);
            }
        }
    }

    /**
     * Handle a callback when a Purchase has been acknowledged
     */
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = billingResult -> {
        Timber.d("Purchase acknowledged");
    };

    /**
     * Perform an {@link BillingClient#isFeatureSupported(String)} call to see if subscriptions are
     * supported on the device.
     *
     * @return true if subscriptions are supported; false otherwise.
     */
    public boolean areSubscriptionsSupported() {
        // Needs a non-null client, so it can't be used after destroy().
        final BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = billingResult.getResponseCode();

        if (responseCode != BillingResponseCode.OK) {
            Timber.w("areSubscriptionsSupported() got an error response: %s", responseCode);
        }
        return responseCode == BillingResponseCode.OK;
    }

    public void queryPurchasesAsync() {
        // In-app products and subscriptions are queried separately. Both pass through
        // onPurchasesUpdated and the same signature check.
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, list) -> {
                    if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                        Timber.e("Problem getting purchases: %s", billingResult.getDebugMessage());
                        return;
                    }
                    // Each callback empties mPurchases before replaying its own list, so each
                    // listener call holds only that query's verified purchases.
                    mPurchases.clear();
                    onPurchasesUpdated(billingResult, list);
                }
        );

        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (billingResult, list) -> {
                    if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                        Timber.e("Problem getting subscriptions: %s", billingResult.getDebugMessage());
                        return;
                    }
                    mPurchases.clear();
                    onPurchasesUpdated(billingResult, list);
                }
        );
        Timber.d("Refreshing purchases started.");
    }

    public void startServiceConnection(final Runnable executeOnSuccess) {
        // Uses its own listener. A failed setup here schedules no backoff retry, and the runnable
        // is dropped.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int billingResponseCode = billingResult.getResponseCode();
                Timber.d("Setup finished. Response code: %s", billingResponseCode);

                if (billingResponseCode == BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                // Recorded after the runnable runs, on success and failure alike.
                mBillingClientResponseCode = billingResponseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * test to see if the service is connected.
     *
     * @param runnable is possible if service connected.
     */
    private void executeServiceRequest(Runnable runnable) {
        // Relies on the flag, which disconnect callbacks set back to false.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            //If service is not currently connected, try and re-connect the service
            //then run the request once setup succeeds.
            startServiceConnection(runnable);
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     * <p>Note: It's strongly recommended to perform such check on your backend since hackers can
     * replace this method with "constant true" if they decompile/rebuild your app.</p>
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        // Fails loudly if the key still holds placeholder text, rather than verifying against it.
        if (BASE_64_ENCODED_PUBLIC_KEY.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please update your app's public key at: BASE_64_ENCODED_PUBLIC_KEY");
        }

        try {
            return BillingSecurity.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
        } catch (IOException e) {
            Timber.e(e, "Got an exception trying to validate a purchase");
            return false;
        }
    }

// CLASS DEFS

    /**
     * Callback for Service successfully setup.
     * For responseCode consts see {@link BillingClient.BillingResponseCode}.
     */
    public interface ServiceConnectedListener {
        void onServiceConnected(@BillingResponseCode int responseCode);
    }

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    public  interface BillingUpdatesListener {
        //Implementations must create methods to react to the async responses
        void onBillingClientSetupFinished();
        void onConsumeFinished(String token, @BillingResponseCode int result);
        void onPurchasePending(Purchase purchase);
        void onPurchasesUpdatedResult(List<Purchase> purchases);
    }

}
