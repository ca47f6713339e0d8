/*
 * Wraps the ActiveMicropurchases array of a response so Gson can fill it as a list of
 * ActiveMicropurchase objects.
 */
package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ActiveMicropurchaseHTTP {

    /**
     * Stays null, not empty, when the response has no such key, so callers must check for null
     * before iterating.
     */
    @SerializedName("ActiveMicropurchases")
    @Expose
    private List<ActiveMicropurchase> activeMicropurchases = null;

    public List<ActiveMicropurchase> getActiveMicropurchases() {
        return activeMicropurchases;
    }

    public void setActiveMicropurchases(List<ActiveMicropurchase> activeMicropurchases) {
        this.activeMicropurchases = activeMicropurchases;
    }
}
