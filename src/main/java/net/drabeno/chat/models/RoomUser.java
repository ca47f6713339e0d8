package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One participant of a room: the id, name and main media id that open the participant's
 * profile.
 */
public class RoomUser {

    /**
     * The ids are kept as Strings. Any missing key leaves its field null.
     */
    @SerializedName("ProfileId")
    @Expose
    private String profileId;
    @SerializedName("ProfileName")
    @Expose
    private String profileName;
    @SerializedName("MainMediaId")
    @Expose
    private String mainMediaId;

    public String getProfileId() {
        return profileId;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getMainMediaId() {
        return mainMediaId;
    }
}
