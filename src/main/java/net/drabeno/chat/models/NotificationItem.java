/*
 * Holds a single notification entry as Gson parses it. It carries the text, the date added,
 * whether the entry is new, a type string, and the related profile's id, name, online state and
 * main media id. The accessors pass the fields through unchanged.
 */
package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationItem {
    @SerializedName("Text")
    @Expose
    private String text;
    @SerializedName("DateAdded")
    @Expose
    private String dateAdded;
    @SerializedName("New")
    @Expose
    private boolean _new;
    @SerializedName("IsOnline")
    @Expose
    private boolean isOnline;
    @SerializedName("Type")
    @Expose
    private String type;
    /**
     * ProfileId is an int here, while Profile keeps its ProfileId as a String, so moving an id
     * between the two needs explicit parsing or formatting.
     */
    @SerializedName("ProfileId")
    @Expose
    private int profileId;
    @SerializedName("ProfileName")
    @Expose
    private String profileName;
    @SerializedName("MainMediaId")
    @Expose
    private String mainMediaId;

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public boolean isNew() {
        return _new;
    }

    public void setNew(boolean isNew) {
        this._new = isNew;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getMainMediaId() {
        return mainMediaId;
    }

    public void setMainMediaId(String mainMediaId) {
        this.mainMediaId = mainMediaId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isIsOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }
}
