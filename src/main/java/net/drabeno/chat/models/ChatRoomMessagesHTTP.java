package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a room's message history. Timestamp is the cursor to ask for the next older page.
 */
public class ChatRoomMessagesHTTP {

    /**
     * Send back to get the next older page. A missing key reads as 0.
     */
    @SerializedName("Timestamp")
    @Expose
    private long timestamp;
    /**
     * Stays null when Messages is absent; use isEmpty before iterating.
     */
    @SerializedName("Messages")
    @Expose
    private List<ChatRoomMessage> messages = null;

    public long getTimestamp() {
        return timestamp;
    }

    public List<ChatRoomMessage> getMessages() {
        return messages;
    }

    /**
     * Treats a missing list and an empty list the same.
     */
    public boolean isEmpty() {
        return messages == null || messages.isEmpty();
    }
}
