package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a gallery of the viewer (public or private), with the id of that gallery.
 */
public class UserMediaHTTP {

    /**
     * Primitive int, so a missing GalleryId leaves 0.
     */
    @SerializedName("GalleryId")
    @Expose
    private int galleryId;
    /**
     * Stays null when Media is missing.
     */
    @SerializedName("Media")
    @Expose
    private List<UserMedia> media = null;

    public int getGalleryId() {
        return galleryId;
    }

    public List<UserMedia> getMedia() {
        return media;
    }
}
