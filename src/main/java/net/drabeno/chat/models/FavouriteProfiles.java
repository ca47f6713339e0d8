package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the viewer's favourites: only the profile ids, the profiles are fetched one by one.
 */
public class FavouriteProfiles {

    /**
     * Ids only. Stays null when the key is absent.
     */
    @SerializedName("Profiles")
    @Expose
    private List<Integer> profiles = null;

    public List<Integer> getProfiles() {
        return profiles;
    }
}
