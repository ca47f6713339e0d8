/*
 * Gson model of the other participant in a conversation, holding the profile id, name and main
 * media id plus online and favourite flags, read only through getters.
 */
package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The other participant of a conversation in the conversation list. Keys as in Profile.
 */
public class OtherUser {
    @SerializedName("ProfileId")
    @Expose
    private String profileId;
    @SerializedName("ProfileName")
    @Expose
    private String profileName;
    @SerializedName("MainMediaId")
    @Expose
    private String mainMediaId;
    /**
     * A flag missing from the JSON stays false, the Java default for a boolean field that Gson
     * does not set.
     */
    @SerializedName("IsOnline")
    @Expose
    private boolean isOnline;
    @SerializedName("IsFavourite")
    @Expose
    private boolean isFavourite;

    public String getProfileId() {
        return profileId;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getMainMediaId() {
        return mainMediaId;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public boolean isFavourite() {
        return isFavourite;
    }
}
