/*
 * Holds one response of notifications parsed by Gson: the list of NotificationItem entries, two
 * counters for all items and new items, and a ViewsHidden flag.
 */
package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationsHTTP {
    /**
     * Null rather than empty when Items is missing, so callers must check for null. The two counts
     * come from separate keys and are not derived from this list's size.
     */
    @SerializedName("Items")
    @Expose
    private List<NotificationItem> items = null;
    @SerializedName("AllItemsCount")
    @Expose
    private int allItemsCount;
    @SerializedName("NewItemsCount")
    @Expose
    private int newItemsCount;
    @SerializedName("ViewsHidden")
    @Expose
    private boolean viewsHidden;

    public List<NotificationItem> getItems() {
        return items;
    }

    public void setItems(List<NotificationItem> items) {
        this.items = items;
    }

    public int getAllItemsCount() {
        return allItemsCount;
    }

    public void setAllItemsCount(int allItemsCount) {
        this.allItemsCount = allItemsCount;
    }

    public int getNewItemsCount() {
        return newItemsCount;
    }

    public void setNewItemsCount(int newItemsCount) {
        this.newItemsCount = newItemsCount;
    }

    public boolean isViewsHidden() {
        return viewsHidden;
    }

    public void setViewsHidden(boolean viewsHidden) {
        this.viewsHidden = viewsHidden;
    }
}
