/*
 * Describes one purchasable item as Gson reads it from the server. It carries a product name,
 * display texts (title, subtitle, top text and description), a grouping string, a feature id, a
 * duration in days, an item count and a tier, plus a flag saying whether to show a popup. The
 * class does no checking or derivation; every accessor reads or writes its field directly.
 */
package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MicroPaymentsHTTP {

    @SerializedName("ProductName")
    @Expose
    private String productName;
    @SerializedName("Description")
    @Expose
    private String description;
    /**
     * Group is a free-form string, and nothing here restricts its values.
     */
    @SerializedName("Group")
    @Expose
    private String group;
    /**
     * FeatureId, DurationDays, AmountOfItems and Tier are primitive ints, so a key missing from
     * the JSON yields 0 rather than null and cannot be told apart from an explicit 0.
     */
    @SerializedName("FeatureId")
    @Expose
    private int featureId;
    @SerializedName("DurationDays")
    @Expose
    private int durationDays;
    @SerializedName("AmountOfItems")
    @Expose
    private int amountOfItems;
    @SerializedName("Title")
    @Expose
    private String title;
    @SerializedName("Subtitle")
    @Expose
    private String subtitle;
    @SerializedName("Tier")
    @Expose
    private int tier;
    @SerializedName("TopText")
    @Expose
    private String topText;
    /**
     * Primitive boolean, so it reads false when ShowPopup is absent.
     */
    @SerializedName("ShowPopup")
    @Expose
    private boolean showPopup;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public int getFeatureId() {
        return featureId;
    }

    public void setFeatureId(int featureId) {
        this.featureId = featureId;
    }

    public int getDurationDays() {
        return durationDays;
    }

    public void setDurationDays(int durationDays) {
        this.durationDays = durationDays;
    }

    public int getAmountOfItems() {
        return amountOfItems;
    }

    public void setAmountOfItems(int amountOfItems) {
        this.amountOfItems = amountOfItems;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getTier() {
        return tier;
    }

    public void setTier(int tier) {
        this.tier = tier;
    }

    public String getTopText() {
        return topText;
    }

    public void setTopText(String topText) {
        this.topText = topText;
    }

    public boolean isShowPopup() {
        return showPopup;
    }

    public void setShowPopup(boolean showPopup) {
        this.showPopup = showPopup;
    }
}
