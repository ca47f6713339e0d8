package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One option of a user setting, and whether the user has it selected.
 */
public class GOption {

    /**
     * Primitive int, so a missing Id leaves 0.
     */
    @SerializedName("Id")
    @Expose
    private int id;
    /**
     * A missing Selected key reads as not selected.
     */
    @SerializedName("Selected")
    @Expose
    private boolean selected;

    public int getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }
}
