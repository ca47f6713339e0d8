/*
 * Holds one active micropurchase as read from JSON by Gson, each field bound to a capitalised key
 * by @SerializedName and reached through plain getters and setters; it has no logic of its own.
 */
package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActiveMicropurchase {

    /**
     * EndDate is kept as the raw string from the payload; nothing here parses it or checks that it
     * lies in the future.
     */
    @SerializedName("EndDate")
    @Expose
    private String endDate;
    /**
     * A payload without a UsesLeft key leaves this at 0, so 0 can mean either no uses left or no
     * value sent.
     */
    @SerializedName("UsesLeft")
    @Expose
    private int usesLeft = 0;
    @SerializedName("Group")
    @Expose
    private String group;
    @SerializedName("FeatureId")
    @Expose
    private int featureId;

    @SerializedName("FeatureGroupId")
    @Expose
    private int featureGroupId;

    @SerializedName("Title")
    @Expose
    private String title;

    @SerializedName("Subtitle")
    @Expose
    private String subtitle;

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getUsesLeft() {
        return usesLeft;
    }

    public void setUsesLeft(int usesLeft) {
        this.usesLeft = usesLeft;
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

    public int getFeatureGroupId() {
        return featureGroupId;
    }

    public void setFeatureGroupId(int featureGroupId) {
        this.featureGroupId = featureGroupId;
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
}
