/*
 * Models a server reply to a location update as parsed by Gson. It holds the location itself as a
 * LocationHTTP, whether that location was valid, whether the device is in a VIP hotspot, and a
 * Success flag with a StatusCode. The primitive booleans and int fall back to false and 0 when a
 * key is absent, so a missing Success reads the same as a failed call.
 */
package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LocationUpdateHTTP {

    @SerializedName("IsInVipHotspot")
    @Expose
    private boolean inVipHotspot = false;
    @SerializedName("Location")
    @Expose
    private LocationHTTP location;
    @SerializedName("IsValid")
    @Expose
    private boolean isValid;

    @SerializedName("Success")
    @Expose
    private boolean success;

    @SerializedName("StatusCode")
    @Expose
    private int statusCode;

    public boolean isInVipHotspot() {
        return inVipHotspot;
    }

    public void setInVipHotspot(boolean inVipHotspot) {
        this.inVipHotspot = inVipHotspot;
    }

    public LocationHTTP getLocation() {
        return location;
    }

    public void setLocation(LocationHTTP location) {
        this.location = location;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setIsValid(boolean isValid) {
        this.isValid = isValid;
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
