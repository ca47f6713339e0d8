/*
 * Holds one mute record as parsed by Gson. It records who was muted (profile id and name), in
 * which room, when the mute was added and until when, who muted them (id and name), and the given
 * reason. Ids are ints while dates are kept as raw strings, and the accessors pass values through
 * without validation.
 */
package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MutedUser {
    /**
     * Separate from ProfileId and MutedBy; all three are ints that read 0 when their key is absent
     * from the JSON.
     */
    @SerializedName("Id")
    @Expose
    private int id;
    @SerializedName("ProfileId")
    @Expose
    private int profileId;
    @SerializedName("RoomName")
    @Expose
    private String roomName;
    @SerializedName("ProfileName")
    @Expose
    private String profileName;
    @SerializedName("Added")
    @Expose
    private String added;
    /**
     * Until is kept as unparsed text and is null if the JSON omits it.
     */
    @SerializedName("Until")
    @Expose
    private String until;
    @SerializedName("MutedBy")
    @Expose
    private int mutedBy;
    @SerializedName("MutedByName")
    @Expose
    private String mutedByName;
    @SerializedName("Reason")
    @Expose
    private String reason;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getAdded() {
        return added;
    }

    public void setAdded(String added) {
        this.added = added;
    }

    public String getUntil() {
        return until;
    }

    public void setUntil(String until) {
        this.until = until;
    }

    public int getMutedBy() {
        return mutedBy;
    }

    public void setMutedBy(int mutedBy) {
        this.mutedBy = mutedBy;
    }

    public String getMutedByName() {
        return mutedByName;
    }

    public void setMutedByName(String mutedByName) {
        this.mutedByName = mutedByName;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
