package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of a profile request. Profile is null when Success is false.
 */
public class ProfileHTTP {

    @SerializedName("Success")
    @Expose
    private boolean success;
    /**
     * Read only after isSuccess returns true. A missing Success key reads as false.
     */
    @SerializedName("Profile")
    @Expose
    private Profile profile;

    public boolean isSuccess() {
        return success;
    }

    public Profile getProfile() {
        return profile;
    }
}
