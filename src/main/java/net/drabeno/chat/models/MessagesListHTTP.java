/*
 * Holds one page of chat messages exchanged with another profile, parsed by Gson together with a
 * timestamp and a HasMore flag that tells the caller whether another page exists. isEmpty folds
 * the null case and the empty case together, so callers need only one check.
 */
package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessagesListHTTP {

    @SerializedName("OtherProfileId")
    @Expose
    private String otherProfileId;
    @SerializedName("Timestamp")
    @Expose
    private long timestamp;
    @SerializedName("Messages")
    @Expose
    private List<ChatMessage> messages = null;
    @SerializedName("HasMore")
    @Expose
    private boolean hasMore;

    public String getOtherProfileId() {
        return otherProfileId;
    }

    public void setOtherProfileId(String otherProfileId) {
        this.otherProfileId = otherProfileId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<ChatMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<ChatMessage> messages) {
        this.messages = messages;
    }

    public Boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Returns true both when Messages was absent or null in the JSON and when it was an empty
     * array.
     */
    public boolean isEmpty() {
        return messages == null || messages.isEmpty();
    }
}
