package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A subscription package; its name is the store product id (sku).
 */
public class SubscriptionPackage {

    /**
     * Used as the store sku, so it must match the product id exactly.
     */
    @SerializedName("Name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }
}
