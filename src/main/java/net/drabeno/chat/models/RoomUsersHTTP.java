/*
 * Holds the participant list of one chat room as parsed by Gson, along with the room name and an
 * AdminRights string. isEmpty treats a missing participant list and an empty one alike.
 */
package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RoomUsersHTTP {
    @SerializedName("RoomName")
    @Expose
    private String roomName;
    @SerializedName("Participants")
    @Expose
    private List<RoomUser> participants = null;
    /**
     * Starts as an empty string, so an absent key leaves "" rather than null, but an explicit JSON
     * null still overwrites it with null.
     */
    @SerializedName("AdminRights")
    @Expose
    private String adminRights = "";

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public List<RoomUser> getParticipants() {
        return participants;
    }

    public void setParticipants(List<RoomUser> participants) {
        this.participants = participants;
    }

    public String getAdminRights() {
        return adminRights;
    }

    public void setAdminRights(String adminRights) {
        this.adminRights = adminRights;
    }

    public boolean isEmpty() {
        return getParticipants() == null || getParticipants().isEmpty();
    }

}
