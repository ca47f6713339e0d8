/*
 * Describes one feature as Gson maps it: its id, a numeric limit, a description, a group id, and
 * whether it can be upgraded and is selected. The group id is typed Object, so callers must check
 * its runtime type before using it.
 */
package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Feature {

    @SerializedName("FeatureId")
    @Expose
    private int featureId;

    /**
     * A primitive int, so a missing Limit reads as 0.
     */
    @SerializedName("Limit")
    @Expose
    private int limit;
    @SerializedName("Description")
    @Expose
    private String description;
    /**
     * Typed Object, so Gson picks the Java type from the JSON value: with Gson's default mapping a
     * number such as 3 becomes the Double 3.0, a string stays a String, and null stays null.
     */
    @SerializedName("FeatureGroupId")
    @Expose
    private Object featureGroupId;

    @SerializedName("Upgradeable")
    @Expose
    private boolean upgradeable;

    @SerializedName("Selected")
    @Expose
    private boolean selected;


    public int getFeatureId() {
        return featureId;
    }

    public void setFeatureId(int featureId) {
        this.featureId = featureId;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Object getFeatureGroupId() {
        return featureGroupId;
    }

    public void setFeatureGroupId(Object featureGroupId) {
        this.featureGroupId = featureGroupId;
    }

    public boolean isUpgradeable() {
        return upgradeable;
    }

    public void setUpgradeable(boolean upgradeable) {
        this.upgradeable = upgradeable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
