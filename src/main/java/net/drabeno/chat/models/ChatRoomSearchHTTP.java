/*
 * Holds one page of a public chat room search, with the rooms found and whether more pages remain.
 * isEmpty folds a missing list and an empty list into one check.
 */
package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatRoomSearchHTTP {

    @SerializedName("PublicRoomList")
    @Expose
    private List<ChatRoom> publicRoomList = null;

    /**
     * A boxed Boolean, so it stays null when HasMore is absent; unboxing it directly would then
     * throw.
     */
    @SerializedName("HasMore")
    @Expose
    private Boolean hasMore;

    public List<ChatRoom> getPublicRoomList() {
        return publicRoomList;
    }

    public void setPublicRoomList(List<ChatRoom> publicRoomList) {
        this.publicRoomList = publicRoomList;
    }

    public Boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(Boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * True for both a null list and an empty one, so callers need no separate null check.
     */
    public boolean isEmpty() {
        return publicRoomList == null || publicRoomList.isEmpty();
    }

}
