/*
 * Describes one media item of a profile, filled from JSON by Gson and passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor encode the same fields in
 * the same fixed order, so the two must change together. The selected mark set locally also
 * travels through the parcel. An adult check is derived from the rating.
 */
package net.drabeno.chat.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserMedia implements Parcelable {

    /**
     * Android calls this to rebuild instances from a Parcel through the protected constructor and
     * to allocate typed arrays.
     */
    public static final Creator<UserMedia> CREATOR = new Creator<UserMedia>() {
        @Override
        public UserMedia createFromParcel(Parcel in) {
            return new UserMedia(in);
        }

        @Override
        public UserMedia[] newArray(int size) {
            return new UserMedia[size];
        }
    };
    @SerializedName("DisplayId")
    @Expose
    private String displayId;
    @SerializedName("StorageId")
    @Expose
    private String storageId;
    @SerializedName("ProfileId")
    @Expose
    private int profileId;
    @SerializedName("MediaType")
    @Expose
    private int mediaType;
    @SerializedName("GalleryType")
    @Expose
    private int galleryType;
    @SerializedName("GalleryId")
    @Expose
    private int galleryId;
    @SerializedName("DisplayOrder")
    @Expose
    private int displayOrder;
    @SerializedName("Rating")
    @Expose
    private int rating;
    @SerializedName("MetaData")
    @Expose
    private List<MediaMetaData> metaData = null;
    @SerializedName("IsHidden")
    @Expose
    private boolean isHidden;
    @SerializedName("IsUnlockableForFree")
    @Expose
    private boolean isUnlockableForFree;
    @SerializedName("CanBeUnlockedSpendingMicropurchase")
    @Expose
    private boolean canBeUnlockedSpendingMicropurchase;
    /**
     * Custom property, doesn't come with JSON, is used to mark selected images
     */
    private boolean selected = false;

    /**
     * Reads values in exactly the order writeToParcel writes them. A field added or moved in one
     * method but not the other shifts every later read.
     */
    protected UserMedia(Parcel in) {
        displayId = in.readString();
        storageId = in.readString();
        profileId = in.readInt();
        mediaType = in.readInt();
        galleryType = in.readInt();
        galleryId = in.readInt();
        displayOrder = in.readInt();
        rating = in.readInt();
        // A leading byte tells a null list from a present one. A null metaData is written as 0x00
        // and read back as null, while an empty list is written as 0x01 and comes back as an empty
        // list.
        if (in.readByte() == 0x01) {
            metaData = new ArrayList<>();
            // The MediaMetaData class loader is given so that readList can resolve the classes of
            // the list elements.
            in.readList(metaData, MediaMetaData.class.getClassLoader());
        } else {
            metaData = null;
        }
        // The four flags follow the list as single bytes, in the order selected, isHidden,
        // isUnlockableForFree, canBeUnlockedSpendingMicropurchase. Any non-zero byte reads as
        // true.
        selected = in.readByte() != 0x00;
        isHidden = in.readByte() != 0x00;
        isUnlockableForFree = in.readByte() != 0x00;
        canBeUnlockedSpendingMicropurchase = in.readByte() != 0x00;
    }

    /**
     * No-argument constructor for direct creation and for Gson to instantiate before filling
     * fields.
     */
    public UserMedia() {
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDisplayId() {
        return displayId;
    }

    public void setDisplayId(String displayId) {
        this.displayId = displayId;
    }

    public String getStorageId() {
        return storageId;
    }

    public void setStorageId(String storageId) {
        this.storageId = storageId;
    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getGalleryType() {
        return galleryType;
    }

    public void setGalleryType(int galleryType) {
        this.galleryType = galleryType;
    }

    public int getGalleryId() {
        return galleryId;
    }

    public void setGalleryId(int galleryId) {
        this.galleryId = galleryId;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public List<MediaMetaData> getMetaData() {
        return metaData;
    }

    public void setMetaData(List<MediaMetaData> metaData) {
        this.metaData = metaData;
    }

    /**
     * Only a rating of exactly 5 counts as adult; for example, 4 or 6 gives false.
     */
    public boolean isAdultMedia() {
        return (getRating() == 5);
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public boolean isUnlockableForFree() {
        return isUnlockableForFree;
    }

    public void setUnlockableForFree(boolean unlockableForFree) {
        isUnlockableForFree = unlockableForFree;
    }

    public boolean canBeUnlockedSpendingMicropurchase() {
        return canBeUnlockedSpendingMicropurchase;
    }

    public void setCanBeUnlockedSpendingMicropurchase(boolean canBeUnlockedSpendingMicropurchase) {
        this.canBeUnlockedSpendingMicropurchase = canBeUnlockedSpendingMicropurchase;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayId);
        dest.writeString(storageId);
        dest.writeInt(profileId);
        dest.writeInt(mediaType);
        dest.writeInt(galleryType);
        dest.writeInt(galleryId);
        dest.writeInt(displayOrder);
        dest.writeInt(rating);
        // Writes the presence marker before the list, as the constructor expects.
        if (metaData == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(metaData);
        }
        // Booleans are written as 0x01 or 0x00 bytes because Parcel here writes bytes, not
        // booleans.
        dest.writeByte((byte) (selected ? 0x01 : 0x00));
        dest.writeByte((byte) (isHidden ? 0x01 : 0x00));
        dest.writeByte((byte) (isUnlockableForFree ? 0x01 : 0x00));
        dest.writeByte((byte) (canBeUnlockedSpendingMicropurchase ? 0x01 : 0x00));
    }
}
