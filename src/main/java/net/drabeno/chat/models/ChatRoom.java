package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one chat room in the room lists. Joined and Apps are ints where 1 means yes:
 * joined by the viewer, and open to the app (any other value marks a restricted room).
 */
public class ChatRoom {

    @SerializedName("Name")
    @Expose
    private String name;
    /**
     * Primitive int, so a missing key leaves 0.
     */
    @SerializedName("UnreadCount")
    @Expose
    private int unreadCount;
    /**
     * Compare with 1; any other value means not joined.
     */
    @SerializedName("Joined")
    @Expose
    private int joined;
    /**
     * Compare with 1; any other value marks the room restricted.
     */
    @SerializedName("Apps")
    @Expose
    private int apps;
    /**
     * Media id of the room picture.
     */
    @SerializedName("Image")
    @Expose
    private String image;
    /**
     * Gson leaves this null when the key is absent.
     */
    @SerializedName("LastMessage")
    @Expose
    private LastRoomMessage lastMessage;

    public String getName() {
        return name;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public int getJoined() {
        return joined;
    }

    public int getApps() {
        return apps;
    }

    public String getImage() {
        return image;
    }

    public LastRoomMessage getLastMessage() {
        return lastMessage;
    }
}
