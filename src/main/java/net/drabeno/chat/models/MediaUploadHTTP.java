package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to a media upload: the display id of the new media item.
 */
public class MediaUploadHTTP {

    /**
     * Null when the reply lacks DisplayId.
     */
    @SerializedName("DisplayId")
    @Expose
    private String displayId;

    public String getDisplayId() {
        return displayId;
    }
}
