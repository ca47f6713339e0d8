/*
 * Declares the micro-payment screen's two sides. The View shows one product's price, starts the
 * purchase, reacts to verification and offers support contact. The Presenter sends a purchase for
 * server verification and refreshes the user's features.
 */
package net.drabeno.chat.membership.micro;

import android.content.Context;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

import net.drabeno.chat.billing.ProductPurchasedRequest;
import net.drabeno.chat.utils.BasePresenter;
import net.drabeno.chat.utils.BaseView;

public interface MicroPaymentContract {

    interface View extends BaseView<Presenter> {

        String getLastVerifiedPurchase();
        void setLastVerifiedPurchase(String lastVerifiedPurchase);

        void setupMicroPaymentPrice();
        String getProductDuration(int amountOfDays);
        boolean isMicroProduct(List<String> skus);
        void setupOrRequestMicroPaymentPrice(String productName);
        void updateMicroSkuDetailsCache(List<ProductDetails> productDetails);

        void initPurchaseFlow(ProductDetails productDetails);
        /**
         * Receives the server's verdict for a purchase. Verified is false when the request failed
         * or the server answered with an error status.
         */
        void onPurchaseVerified(Purchase purchase, boolean verified);
        String getSupportEmailMessage(Purchase purchase);
        String getSupportEmailBody(Purchase purchase);
        String getAppVersion(Context context);
        void sendSupportEmail(Purchase purchase);
        void openSupportTicketSubmit();
        void notifyVipPurchase();

        int getProductIcon(int featureId);
    }

    interface Presenter extends BasePresenter {
        /**
         * Works asynchronously. The answer comes back only through View.onPurchaseVerified,
         * possibly after the dialog is gone.
         */
        void verifyPurchase(ProductPurchasedRequest productPurchasedRequest, Purchase purchase);
        void getFeatures();
    }
}
