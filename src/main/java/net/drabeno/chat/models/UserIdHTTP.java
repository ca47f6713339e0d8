/*
 * Maps a JSON response carrying a profile id, a success flag and a status code through Gson field
 * names. Success is judged by inspecting the profile id.
 */
package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import net.drabeno.chat.utils.Utils;

public class UserIdHTTP {

    @SerializedName("ProfileId")
    @Expose
    private String profileId;
    @SerializedName("Success")
    @Expose
    private boolean Success;
    @SerializedName("StatusCode")
    @Expose
    private int StatusCode;

    /**
     * @return The user Id
     */
    public String getProfileId() {
        return profileId;
    }

    /**
     * @param userId The user Id
     */
    public void setProfileId(String userId) {
        this.profileId = userId;
    }

    /**
     * True only when Utils.isNullOrEmpty rejects profileId and profileId is not the string "0".
     * For example, "0" gives false and "123" gives true, whatever value setSuccess stored.
     */
    public boolean isSuccess() {
        return !Utils.isNullOrEmpty(profileId) && !"0".equals(profileId) ;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }

    public int getStatusCode() {
        return StatusCode;
    }

    public void setStatusCode(int statusCode) {
        StatusCode = statusCode;
    }
}
