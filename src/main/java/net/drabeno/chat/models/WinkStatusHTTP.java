package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wink state towards another profile: 0 may wink (or the wink just went out), 2 winked already,
 * 3 winks disabled.
 */
public class WinkStatusHTTP {

    /**
     * A missing key reads as 0, which is the same as "may wink".
     */
    @SerializedName("WinkStatus")
    @Expose
    private int winkStatus;

    public int getWinkStatus() {
        return winkStatus;
    }
}
