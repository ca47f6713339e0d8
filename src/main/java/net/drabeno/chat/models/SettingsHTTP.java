/*
 * Gson model wrapping the viewer's settings list; getSettings returns null when the Settings key
 * is missing.
 */
package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The viewer's settings.
 */
public class SettingsHTTP {

    @SerializedName("Settings")
    @Expose
    private List<GSetting> settings = null;

    public List<GSetting> getSettings() {
        return settings;
    }
}
