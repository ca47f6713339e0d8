/*
 * Copies the fields of a billing Purchase into an object whose Gson names match the request body,
 * so toString yields that body.
 */
package net.drabeno.chat.billing;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The body of api/android/Micropurchase: the purchase the store handed to the app, for the
 * server to verify before it grants the feature.
 */
public class ProductPurchasedRequest {

    @SerializedName("ProductId")
    private String productId;
    @SerializedName("OrderId")
    private String orderId;
    @SerializedName("PurchaseToken")
    private String purchaseToken;
    @SerializedName("PackageName")
    private String packageName;
    @SerializedName("PurchaseTime")
    private long purchaseTime;
    @SerializedName("OriginalJson")
    private String originalJson;
    @SerializedName("Signature")
    private String signature;

    public ProductPurchasedRequest(Purchase purchase) {
        // Only the first product is sent; a purchase with an empty product list gives a null
        // ProductId.
        productId = purchase.getProducts().isEmpty() ? null : purchase.getProducts().get(0);
        orderId = purchase.getOrderId();
        purchaseToken = purchase.getPurchaseToken();
        packageName = purchase.getPackageName();
        purchaseTime = purchase.getPurchaseTime();
        originalJson = purchase.getOriginalJson();
        signature = purchase.getSignature();
    }

    @Override
    public String toString() {
        // Returns the JSON body itself, not a debug string; a plain Gson leaves null fields such
        // as a missing order id out.
        return new Gson().toJson(this);
    }
}
