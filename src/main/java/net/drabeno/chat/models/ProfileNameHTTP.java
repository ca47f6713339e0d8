package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of account/me: the profile name of the logged-in account.
 */
public class ProfileNameHTTP {

    /**
     * The key is Username, yet it holds the profile name.
     */
    @SerializedName("Username")
    @Expose
    private String username;

    public String getUsername() {
        return username;
    }
}
