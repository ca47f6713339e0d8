/*
 * Shows a dialog offering one micro product for a single feature, built from the MicroPaymentsHTTP
 * and feature id passed in before the view is created. onCreateView binds the views and looks up
 * the product's price in the app-wide product-details cache. If the product is missing, it queries
 * the billing library for that one product, merges the answer into the cache and reads the price
 * back from there. Try Now starts the billing purchase flow. Each new unacknowledged micro
 * purchase reported back is sent to the presenter for server verification and then consumed. The
 * verdict returns through onPurchaseVerified, which refreshes features and shows a completed or
 * failed alert with retry and support choices.
 */
package net.drabeno.chat.membership.micro;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.appdata.DrabenoAnalyitics;
import net.drabeno.chat.billing.BillingManager;
import net.drabeno.chat.billing.ProductPurchasedRequest;
import net.drabeno.chat.models.MicroPaymentsHTTP;
import net.drabeno.chat.utils.DrabenoUtils;
import net.drabeno.chat.utils.RxChatBus;
import net.drabeno.chat.utils.RxMainBus;
import net.drabeno.chat.utils.Utils;

import timber.log.Timber;

public class MicroPaymentDialog extends DialogFragment implements MicroPaymentContract.View,
        BillingManager.BillingUpdatesListener, ProductDetailsResponseListener {

    //==== Class Variables =======================================================================//
    private int mFeatureId = -1;
    private MicroPaymentsHTTP mMicroPayment = null;
    /**
     * Rebuilt as a one-element list for each billing query, so only the current product is ever
     * requested.
     */
    private List<String> microProductList = new ArrayList<>();
    /**
     * Set by each price lookup and read by the Try Now button and by the analytics step after
     * verification. It stays null until the cache or a query supplies the product.
     */
    private ProductDetails mMicroProductDetail = null;
    /**
     * Holds only the most recent order id sent for verification. A repeated callback for that same
     * order is skipped, but an older order coming back after a different one would be sent again.
     */
    private String lastVerifiedPurchase = "";

    //===== View Variables =======================================================================//
    //== TextViews ================================================================================//
    @BindView(R.id.tv_micro_payment_title)
    protected TextView tv_micro_payment_title;
    @BindView(R.id.tv_micro_payment_desc)
    protected TextView tv_micro_payment_desc;
    @BindView(R.id.tv_micro_payment_duration)
    protected TextView tv_micro_payment_duration;
    @BindView(R.id.tv_micro_payment_top_text)
    protected TextView tv_micro_payment_top_text;
    @BindView(R.id.tv_micro_payment_price)
    protected TextView tv_micro_payment_price;

    //== Buttons ==================================================================================//
    @BindView(R.id.btn_micro_try_now)
    protected Button btn_micro_try_now;

    //== ImageView ================================================================================//
    @BindView(R.id.iv_micro_close)
    protected ImageView iv_micro_close;
    @BindView(R.id.iv_micro_payment_icon)
    protected ImageView iv_micro_payment_icon;

    //===== MVP Component Variables =============================================================//
    private MicroPaymentContract.Presenter mPresenter;
    /**
     * Its listener is this dialog, which receives setup-finished, purchase-update and consume
     * callbacks.
     */
    private BillingManager mBillingManager;

    public int getFeatureId() {
        return mFeatureId;
    }

    public void withFeatureId(int featureId) {
        this.mFeatureId = featureId;
    }

    public void withMicroPayment(MicroPaymentsHTTP microPayment) {
        mMicroPayment = microPayment;
    }

    @Override
    public String getLastVerifiedPurchase() {
        return lastVerifiedPurchase;
    }

    @Override
    public void setLastVerifiedPurchase(String lastVerifiedPurchase) {
        this.lastVerifiedPurchase = lastVerifiedPurchase;
    }

    public BillingManager getBillingManager() {
        // Created lazily so that purchase and query calls still work if onCreateView did not
        // create one (e.g. when the activity was not alive then).
        if (mBillingManager == null) {
            mBillingManager = new BillingManager(getActivity(), this);
        }
        return mBillingManager;
    }

    //== Helper methods ===========================================================================//
    public boolean isActivityAlive() {
        // All UI work is gated on this check because billing and network callbacks run
        // asynchronously and can arrive after the host activity or this fragment has gone away.
        return (getActivity() != null && !getActivity().isFinishing() &&
                !getActivity().isDestroyed() && !isDetached() && isAdded());
    }

    //===== MVP Component Implementation ========================================================//

    @Override
    public MicroPaymentContract.Presenter getPresenter() {
        // MicroPaymentPresenter's constructor calls setPresenter(this), so mPresenter is assigned
        // there and again here with the same object.
        if (mPresenter == null) {
            mPresenter = new MicroPaymentPresenter(this);
        }
        return mPresenter;
    }

    @Override
    public void setPresenter(MicroPaymentContract.Presenter presenter) {
        mPresenter = presenter;
    }

    //== DialogFragment Override(s) ===============================================================//
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.view_dialog_micro_payments, container, false);
        ButterKnife.bind(this, view);

        //-- Set Dialog Background and cancelable -------------------------------------------------//
        if (this.getDialog() != null && this.getDialog().getWindow() != null) {
            // A transparent window lets the layout's own background shape show. Outside taps are
            // ignored, so the close icon is the way to dismiss.
            this.getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            this.getDialog().setCanceledOnTouchOutside(false);
        }

        if (isActivityAlive()) {
            // Replaces any manager built earlier by getBillingManager, so each new view gets its
            // own billing connection.
            mBillingManager = new BillingManager(getActivity(), this);

            iv_micro_close.setOnClickListener(v -> Utils.dismissDialog(getDialog()));
            if (mMicroPayment != null) {
                iv_micro_payment_icon.setImageResource(getProductIcon(getFeatureId()));

                // A top banner is shown only when the popup flag is set and the text is non-empty.
                // With a banner the title grows to 35sp; otherwise the banner is blanked and the
                // title drops to 22sp.
                if (mMicroPayment.isShowPopup() && !Utils.isNullOrEmpty(mMicroPayment.getTopText())) {
                    tv_micro_payment_top_text.setText(mMicroPayment.getTopText());
                    tv_micro_payment_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
                } else {
                    tv_micro_payment_top_text.setText("");
                    tv_micro_payment_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                }

                tv_micro_payment_title.setText(mMicroPayment.getTitle());
                tv_micro_payment_desc.setText(mMicroPayment.getSubtitle());
                // A product with a day count shows a period label at 32sp, e.g. 7 shows one week.
                // A count of 0 switches to the item-count text at 24sp.
                if (mMicroPayment.getDurationDays() != 0) {
                    tv_micro_payment_duration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
                    tv_micro_payment_duration.setText(getProductDuration(mMicroPayment.getDurationDays()));
                } else {
                    tv_micro_payment_duration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    tv_micro_payment_duration.setText(getString(R.string.unlock_num_images, mMicroPayment.getAmountOfItems()));
                }
                // Either shows the cached price at once or starts an async query whose answer
                // arrives in onProductDetailsResponse.
                setupOrRequestMicroPaymentPrice(mMicroPayment.getProductName());

                // The lambda reads mMicroProductDetail at click time, so it uses whatever detail
                // the price lookup has filled by then.
                btn_micro_try_now.setOnClickListener(v -> initPurchaseFlow(mMicroProductDetail));
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isActivityAlive() && this.getDialog() != null && this.getDialog().getWindow() != null) {
            WindowManager.LayoutParams params = this.getDialog().getWindow().getAttributes();
            // Stretches the dialog to the full screen width, with height following the content.
            // This is done in onResume because the window attributes are applied after the view is
            // created.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            this.getDialog().getWindow().setAttributes(params);
        }
    }

    @Override
    public void setupMicroPaymentPrice() {
        try {
            if (isActivityAlive() && mMicroPayment != null) {
                // Reads only the cache and never queries, so running it after a query response
                // cannot start another query. It returns silently when the product is still
                // missing or has no one-time offer.
                mMicroProductDetail = DrabenoUtils.getMicroSkuDetail(mMicroPayment.getProductName());
                if (Utils.isNullOrEmpty(mMicroProductDetail)
                        || mMicroProductDetail.getOneTimePurchaseOfferDetails() == null) return;
                tv_micro_payment_price.setText(getString(R.string.micro_price_just,
                        mMicroProductDetail.getOneTimePurchaseOfferDetails().getFormattedPrice()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setupOrRequestMicroPaymentPrice(String productName) {
        if (isActivityAlive()) {
            mMicroProductDetail = DrabenoUtils.getMicroSkuDetail(productName);
            // A cached detail is usable only if it has a one-time purchase offer, since that offer
            // supplies the formatted price. Anything else triggers an in-app product query for
            // just this product name.
            if (Utils.isNullOrEmpty(mMicroProductDetail)
                    || mMicroProductDetail.getOneTimePurchaseOfferDetails() == null) {
                microProductList = new ArrayList<>();
                microProductList.add(productName);
                getBillingManager().querySkuDetailsAsync(BillingClient.ProductType.INAPP,
                        microProductList, this);
            } else {
                tv_micro_payment_price.setText(getString(R.string.micro_price_just,
                        mMicroProductDetail.getOneTimePurchaseOfferDetails().getFormattedPrice()));
            }
        }
    }

    @Override
    public void updateMicroSkuDetailsCache(List<ProductDetails> microProductDetailsList) {
        // Merges freshly queried details into the cache. When the cache already has entries, each
        // new detail with a product id is appended unless an entry with the same id exists; an
        // empty or null new list leaves the cache as it was. Example: cache [a], new [a, b] gives
        // [a, b].
        List<ProductDetails> productDetailsList = DrabenoApp.getMicroProductDetailsList();
        if (!Utils.isNullOrEmpty(productDetailsList)
                || Utils.isNullOrEmpty(microProductDetailsList)) {
            if (!Utils.isNullOrEmpty(microProductDetailsList)) {
                for (ProductDetails productDetail : microProductDetailsList) {
                    if (productDetail != null
                            && !Utils.isNullOrEmpty(productDetail.getProductId())) {
                        boolean contains = false;
                        for (ProductDetails detail : productDetailsList) {
                            if (detail.getProductId().equals(productDetail.getProductId())) {
                                contains = true;
                                break;
                            }
                        }
                        if (!contains) {
                            productDetailsList.add(productDetail);
                        }
                    }
                }
            }
        } else {
            // Reached only when the cache is empty or null and the new list has entries, so the
            // cache becomes a copy of the new list.
            productDetailsList = new ArrayList<>(microProductDetailsList);
        }
        //Save to cache
        DrabenoApp.setMicroProductDetailsList(productDetailsList);
    }

    @Override
    public String getProductDuration(int amountOfDays) {
        // Only 1, 7 and 28 to 31 days have a label. Any other count, e.g. 14, yields an empty
        // string.
        String duration = "";
        switch (amountOfDays) {
            case 1:
                duration = getString(R.string.micro_day, 1);
                break;
            case 7:
                duration = getString(R.string.micro_week, 1);
                break;
            case 28:
            case 29:
            case 30:
            case 31:
                duration = getString(R.string.micro_month, 1);
                break;
            default:
                break;
        }
        return duration;
    }

    @Override
    public void initPurchaseFlow(ProductDetails productDetails) {
        if (isActivityAlive()) {
            // Passes the user id with the product so the billing flow can tie the purchase to this
            // account, then logs a checkout event.
            String userId = DrabenoApp.getUserId_2();
            getBillingManager().initiatePurchaseFlow(productDetails, userId);
            DrabenoAnalyitics.initMicroCheckout(productDetails);
        }
    }

    //== BillingUpdateListener Override(s) ==========================================================//
    @Override
    public void onBillingClientSetupFinished() {
        Timber.e("onBillingClientSetupFinished!");
        // Runs the cache-or-query step again once the billing client is connected, since the query
        // from onCreateView may have been issued before setup completed.
        if (mMicroPayment != null) {
            setupOrRequestMicroPaymentPrice(mMicroPayment.getProductName());
        }
    }

    @Override
    public void onConsumeFinished(String token, int result) {
        //Empty method.
    }

    /**
     * Called by the BillingLibrary when new purchase are detected;
     *
     * @param purchaseList - Purchase List
     */
    @Override
    public void onPurchasesUpdatedResult(List<Purchase> purchaseList) {
        Timber.e("onPurchasesUpdated: %s", Arrays.toString(purchaseList.toArray()));
        for (Purchase purchase : purchaseList) {
            // Skips acknowledged purchases, products not in the micro cache, and the order id sent
            // last. This keeps the same order from being verified twice when the billing library
            // repeats the update.
            if (!purchase.isAcknowledged()
                    && isMicroProduct(purchase.getProducts()) //Ensure this is only for Micros
                    && !getLastVerifiedPurchase().equals(purchase.getOrderId())) {
                setLastVerifiedPurchase(purchase.getOrderId());
                Timber.e("onPurchasesUpdatedResult.getPresenter().verifyMicroPurchase: %s", purchase.toString());
                getPresenter().verifyPurchase(new ProductPurchasedRequest(purchase), purchase);

                // Consumption is requested right after verification is sent, without waiting for
                // the server's answer.
                getBillingManager().consumeAsync(purchase.getPurchaseToken());
            }
        }
    }

    @Override
    public boolean isMicroProduct(List<String> products) {
        boolean isMicroSku = false;
        // Builds the id list from the cached micro product details. If the cache is empty, every
        // purchase counts as non-micro and is ignored by onPurchasesUpdatedResult.
        List<String> skuStringList = DrabenoUtils.getMicroSkuStringList(DrabenoApp.getMicroProductDetailsList());
        if (!Utils.isNullOrEmpty(skuStringList)) {
            isMicroSku = DrabenoUtils.containsSku(skuStringList, products);
        }
        return isMicroSku;
    }

    @Override
    public void onPurchasePending(Purchase purchase) {
        if (isActivityAlive()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.purchase_pending));
            // Shows a non-cancelable notice containing the order id, so the user can reference a
            // purchase that is still awaiting payment.
            builder.setMessage(getString(R.string.micro_purchase_pending_hint, purchase.getOrderId()));
            builder.setPositiveButton(R.string.action_ok, (dialog, id) -> dialog.dismiss());

            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult,
                                         List<ProductDetails> microProductDetailsList) {
        Timber.e("onProductDetailsResponse: %s - microProductDetailsList: %s",
                billingResult.toString(), Arrays.toString(microProductDetailsList.toArray()));
        // The answer is first merged into the shared cache, and the price is then read back from
        // it. This way, other screens and isMicroProduct also see the product.
        updateMicroSkuDetailsCache(microProductDetailsList);
        setupMicroPaymentPrice();
    }

    @Override
    public void onPurchaseVerified(Purchase purchased, boolean verified) {
        //Refresh the user's features to reflect the change.
        getPresenter().getFeatures();

        //Then we can notify the user of the Purchase Verification result.
        if (verified) {
            //If verified, compare the purchased products with the one we have locally to know exactly what it is.
            if (mMicroProductDetail != null && purchased.getProducts().contains(mMicroProductDetail.getProductId())) {
                //Found the purchased product, send analytics event
                DrabenoAnalyitics.purchaseComplete(mMicroProductDetail, purchased.getOrderId(), false);
            }

            //Notify the MainActivity so that it can be updated.
            DrabenoApp.getRxMainBus().send(new RxMainBus.UpdateMembershipInfo());
            // The membership update is posted on the main bus even when this dialog can no longer
            // show an alert.
            if (isActivityAlive()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.purchase_completed));
                builder.setMessage(getString(R.string.micro_purchase_completed_hint));
                // Pressing OK sends the VIP notice if it applies, then closes both the alert and
                // this payment dialog.
                builder.setPositiveButton(R.string.action_ok, (dialog, id) -> {
                    notifyVipPurchase();
                    dialog.dismiss();
                    Utils.dismissDialog(getDialog());
                });

                AlertDialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } else if (isActivityAlive()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.purchase_failed));
            builder.setMessage(getString(R.string.micro_purchase_failed_hint, purchased.getOrderId()));
            builder.setPositiveButton(R.string.action_verify_again,
                    (dialog, id) -> getPresenter().verifyPurchase(new ProductPurchasedRequest(purchased), purchased));
            builder.setNegativeButton(R.string.action_contact_support, (dialog, id) -> sendSupportEmail(purchased));
            builder.setNeutralButton(R.string.action_cancel, (dialog, id) -> dialog.dismiss());

            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @Override
    public void notifyVipPurchase() {
        // Only feature id 30, the id mapped to the read-receipts icon, posts the VIP purchase
        // event on the chat bus.
        if (mFeatureId == 30)
            DrabenoApp.getRxChatBus().send(new RxChatBus.OnVipPurchase());
    }

    @Override
    public String getSupportEmailMessage(Purchase purchased) {
        // Builds a mailto URI whose subject and body are URI-encoded, so line breaks and spaces in
        // the body survive as query parameters.
        return "mailto:" + getActivity().getString(R.string.support_email) +
                "?subject=" + Uri.encode(getActivity().getString(R.string.support_title)) +
                "&body=" + Uri.encode(getSupportEmailBody(purchased));
    }

    @Override
    public String getSupportEmailBody(Purchase purchased) {
        String formattedDateTime;
        // The purchase time is epoch milliseconds; the string round trip gives back the same long.
        // It is shown in the device's default locale as day-month-year with a 24-hour time.
        Date date = new Date(Long.parseLong(String.valueOf(purchased.getPurchaseTime())));
        String pattern = "dd-M-yyyy HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        formattedDateTime = sdf.format(date);
        // Plain text here; getSupportEmailMessage URI-encodes it with the subject.
        return "Hello,\n\n" +
                this.getString(R.string.support_device) + ": " + Build.MODEL + "\n" +
                getString(R.string.support_app_version) + ": " + getAppVersion(getActivity()) + "\n" +
                getString(R.string.support_profile_name) + ": " + DrabenoApp.getUserName() + "\n" +
                "orderId: " + purchased.getOrderId() + "\n" +
                "purchaseToken: " + purchased.getPurchaseToken() + "\n" +
                "purchaseTime: " + formattedDateTime + "\n" +
                "productId: " + purchased.getProducts() + "\n\n" +
                "Ticket Description: ";
    }

    @Override
    public String getAppVersion(Context context) {
        // Returns null when the package lookup fails, which Java string concatenation writes as
        // "null" in the support e-mail body.
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = null;
        if (pInfo != null) {
            version = pInfo.versionName;
        }
        return version;
    }

    @Override
    public void sendSupportEmail(Purchase purchased) {
        if (isActivityAlive()) {
            try {
                // ACTION_SENDTO with a mailto URI targets e-mail apps only. If none is installed,
                // startActivity throws ActivityNotFoundException.
                Intent mEmailIntent = new Intent(Intent.ACTION_SENDTO);
                mEmailIntent.setData(Uri.parse(getSupportEmailMessage(purchased)));
                startActivity(mEmailIntent);
            } catch (ActivityNotFoundException e) {
                //No e-mail app, fall back to the support ticket page.
                openSupportTicketSubmit();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void openSupportTicketSubmit() {
        try {
            // Opens the support ticket web page in a browser. If no app can handle it, the
            // exception is logged and nothing else happens.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://helpdesk.example/Tickets/Submit"));
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getProductIcon(int featureId) {
        // Maps the feature ids that have icons to drawables. Any other id returns 0, which gives
        // the icon view no image.
        int productIcon = 0;
        switch (featureId) {
            case 17:
                productIcon = R.drawable.ic_micro_endless;
                break;
            case 24:
                productIcon = R.drawable.ic_micro_favs;
                break;
            case 25:
                productIcon = R.drawable.ic_micro_views;
                break;
            case 30:
                productIcon = R.drawable.ic_micro_readreceipts;
                break;
            case 31:
                productIcon = R.drawable.ic_micro_hiddenimages;
                break;
        }
        return productIcon;
    }
}
