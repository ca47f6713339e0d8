/*
 * Describes the lock state of one media item as returned by the server. It records whether the
 * item is hidden, whether it can be unlocked for free or by spending a micropurchase, how many
 * uses remain, and a Success flag with a StatusCode. Gson fills the fields through their
 * @SerializedName keys, and the accessors only read and write them.
 */
package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MediaStatusHTTP {
    @SerializedName("IsHidden")
    @Expose
    private boolean isHidden;
    @SerializedName("IsUnlockableForFree")
    @Expose
    private boolean isUnlockableForFree;
    @SerializedName("CanBeUnlockedSpendingMicropurchase")
    @Expose
    private boolean canBeUnlockedSpendingMicropurchase;
    /**
     * Starts at 0, and because the implicit no-arg constructor lets Gson run this initialiser, an
     * absent UsesLeft key reads as no uses left.
     */
    @SerializedName("UsesLeft")
    @Expose
    private int usesLeft = 0;
    @SerializedName("Success")
    @Expose
    private boolean success;
    @SerializedName("StatusCode")
    @Expose
    private int statusCode;

    public boolean isHidden() {
        return isHidden;
    }

    public void setIsHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public boolean isUnlockableForFree() {
        return isUnlockableForFree;
    }

    public void setIsUnlockableForFree(boolean isUnlockableForFree) {
        this.isUnlockableForFree = isUnlockableForFree;
    }

    public boolean canBeUnlockedSpendingMicropurchase() {
        return canBeUnlockedSpendingMicropurchase;
    }

    public void setCanBeUnlockedSpendingMicropurchase(boolean canBeUnlockedSpendingMicropurchase) {
        this.canBeUnlockedSpendingMicropurchase = canBeUnlockedSpendingMicropurchase;
    }


    public int getUsesLeft() {
        return usesLeft;
    }

    public void setUsesLeft(int usesLeft) {
        this.usesLeft = usesLeft;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
