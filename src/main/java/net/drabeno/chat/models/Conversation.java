/*
 * Holds one entry of a conversation list as Gson maps it: the unread count, the last message and
 * the other user. Each part is a nested object read from its own JSON key.
 */
package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Conversation {

    /**
     * A primitive int, so a missing Unread key reads as 0.
     */
    @SerializedName("Unread")
    @Expose
    private int unread;
    @SerializedName("LastMessage")
    @Expose
    private LastMessage lastMessage;
    @SerializedName("Other")
    @Expose
    private OtherUser other;

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public LastMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(LastMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public OtherUser getOther() {
        return other;
    }

    public void setOther(OtherUser other) {
        this.other = other;
    }
}
