/*
 * Gson wrapper for two lists of MutedUser records, one under MutedInRoom and one under
 * MutedGlobally. Both start null and stay null when their key is absent, so callers must check for
 * null before iterating.
 */
package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MutedUsersHTTP {
    @SerializedName("MutedInRoom")
    @Expose
    private List<MutedUser> mutedInRoom = null;
    @SerializedName("MutedGlobally")
    @Expose
    private List<MutedUser> mutedGlobally = null;

    public List<MutedUser> getMutedGlobally() {
        return mutedGlobally;
    }

    public void setMutedGlobally(List<MutedUser> mutedGlobally) {
        this.mutedGlobally = mutedGlobally;
    }

    public List<MutedUser> getMutedInRoom() {
        return mutedInRoom;
    }

    public void setMutedInRoom(List<MutedUser> mutedInRoom) {
        this.mutedInRoom = mutedInRoom;
    }



}
