/*
 * Holds one page of conversations with a flag for further pages and a User string. isEmpty folds a
 * missing list and an empty list into one check.
 */
package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConversationListHTTP {

    /**
     * Stays null when the response has no Conversations key; use isEmpty to test for that case
     * too.
     */
    @SerializedName("Conversations")
    @Expose
    private List<Conversation> conversations = null;
    /**
     * A primitive boolean, so a missing HasMore reads as false and paging stops.
     */
    @SerializedName("HasMore")
    @Expose
    private boolean hasMore;
    @SerializedName("User")
    @Expose
    private String user;

    public List<Conversation> getConversations() {
        return conversations;
    }

    public void setConversations(List<Conversation> conversations) {
        this.conversations = conversations;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * True for both a null list and an empty one.
     */
    public boolean isEmpty() {
        return conversations == null || conversations.isEmpty();
    }

}
