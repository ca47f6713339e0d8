/*
 * Pairs a picture's path with an optional thumbnail Bitmap. Its setters return this, so both can
 * be set in one chained expression.
 */
package net.drabeno.chat.models;

import android.graphics.Bitmap;

public class ChatPicture {

    private String path;
    private Bitmap thumbnail;

    public String getPath() {
        return path;
    }

    public ChatPicture setPath(String path) {
        this.path = path;
        return this;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public ChatPicture setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }
}
