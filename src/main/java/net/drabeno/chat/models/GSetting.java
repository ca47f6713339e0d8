package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One user setting with its options (setting 2 holds the units of measure).
 */
public class GSetting {

    @SerializedName("Id")
    @Expose
    private int id;
    /**
     * Stays null when Options is missing. Each GOption says whether it is selected.
     */
    @SerializedName("Options")
    @Expose
    private List<GOption> options = null;

    public int getId() {
        return id;
    }

    public List<GOption> getOptions() {
        return options;
    }
}
