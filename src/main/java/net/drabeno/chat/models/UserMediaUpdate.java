package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A media item's metadata, as read or after an update. Message carries the server's text when an
 * update was refused.
 */
public class UserMediaUpdate {

    @SerializedName("DisplayId")
    @Expose
    private String displayId;
    /**
     * Holds entries such as "filter". Stays null when MetaData is missing.
     */
    @SerializedName("MetaData")
    @Expose
    private List<MediaMetaData> metaData = null;
    /**
     * Carries the server's text when an update was refused.
     */
    @SerializedName("Message")
    @Expose
    private String message;

    public String getDisplayId() {
        return displayId;
    }

    public List<MediaMetaData> getMetaData() {
        return metaData;
    }

    public String getMessage() {
        return message;
    }
}
