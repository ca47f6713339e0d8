package net.drabeno.chat.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One metadata entry of a media item, for example the "filter" entry whose Remove flag tells
 * whether the blur filter is lifted. Parcelable because UserMedia parcels its list of these.
 */
public class MediaMetaData implements Parcelable {

    /**
     * Required by Parcelable; UserMedia's parcelled list of these is rebuilt through it.
     */
    public static final Creator<MediaMetaData> CREATOR = new Creator<MediaMetaData>() {
        @Override
        public MediaMetaData createFromParcel(Parcel in) {
            return new MediaMetaData(in);
        }

        @Override
        public MediaMetaData[] newArray(int size) {
            return new MediaMetaData[size];
        }
    };
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("Remove")
    @Expose
    private boolean remove;

    /**
     * No-arg constructor for Gson.
     */
    public MediaMetaData() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected MediaMetaData(Parcel in) {
        name = in.readString();
        // Any non-zero byte reads as true.
        remove = in.readByte() != 0x00;
    }

    public String getName() {
        return name;
    }

    public boolean isRemove() {
        return remove;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match MediaMetaData(Parcel): name first, then remove as one byte. A field
        // added here must be read at the same place.
        dest.writeString(name);
        dest.writeByte((byte) (remove ? 0x01 : 0x00));
    }
}
