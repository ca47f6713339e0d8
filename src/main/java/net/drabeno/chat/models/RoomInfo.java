/*
 * Small room descriptor made of an id, a name, a seed and a position. It implements Android's
 * Parcelable so it can be passed between components in a Bundle or Intent. writeToParcel and the
 * Parcel constructor must write and read the fields in the same order, and CREATOR is the hook
 * Android uses to rebuild instances.
 */
package net.drabeno.chat.models;

import android.os.Parcel;
import android.os.Parcelable;

public class RoomInfo implements Parcelable {
    private String id;
    private String roomName;
    private String seed;
    private int pos;

    public RoomInfo() {
    }

    public RoomInfo(String roomName) {
        this.roomName = roomName;
    }

    public RoomInfo(String id, String roomName) {
        this.id = id;
        this.roomName = roomName;
    }

    /**
     * Reads id, roomName, seed and pos in exactly the order writeToParcel writes them; adding or
     * reordering a field on only one side would misread every later value.
     */
    protected RoomInfo(Parcel in) {
        id = in.readString();
        roomName = in.readString();
        seed = in.readString();
        pos = in.readInt();
    }

    public String getRoomName() {
        return roomName;
    }

    public RoomInfo setRoomName(String roomName) {
        this.roomName = roomName;
        return this;
    }

    public String getId() {
        return id;
    }

    public RoomInfo setId(String id) {
        this.id = id;
        return this;
    }

    public String getSeed() {
        return seed;
    }

    public RoomInfo setSeed(String seed) {
        this.seed = seed;
        return this;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    @Override
    public int describeContents() {
        // Returning 0 signals that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(roomName);
        dest.writeString(seed);
        dest.writeInt(pos);
    }

    public static final Creator<RoomInfo> CREATOR = new Creator<RoomInfo>() {
        @Override
        public RoomInfo createFromParcel(Parcel in) {
            return new RoomInfo(in);
        }

        @Override
        public RoomInfo[] newArray(int size) {
            return new RoomInfo[size];
        }
    };
}
