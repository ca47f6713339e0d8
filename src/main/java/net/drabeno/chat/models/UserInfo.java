package net.drabeno.chat.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user a chat screen talks to, passed between components in a Bundle as "userInfo". seed is
 * the user's main media id (the avatar), pos the list position the user was picked from.
 */
public class UserInfo implements Parcelable {
    private String id;
    private String username;
    private String seed;
    private boolean online;
    private int pos;

    /**
     * No-arg constructor; fields are filled through the setters.
     */
    public UserInfo() {
    }

    /**
     * seed, online and pos keep their defaults: null, false and 0.
     */
    public UserInfo(String id, String username) {
        this.id = id;
        this.username = username;
    }

    /**
     * The reads follow the order of writeToParcel: id, username, seed, online, pos.
     */
    protected UserInfo(Parcel in) {
        id = in.readString();
        username = in.readString();
        seed = in.readString();
        // Any non-zero byte reads as true.
        online = in.readByte() != 0x00;
        pos = in.readInt();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSeed() {
        return seed;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match UserInfo(Parcel): id, username, seed, online, pos. A new field goes
        // into both at the same position, or every later read shifts.
        dest.writeString(id);
        dest.writeString(username);
        dest.writeString(seed);
        dest.writeByte((byte) (online ? 0x01 : 0x00));
        // pos goes last as an int and is read back last.
        dest.writeInt(pos);
    }

    /**
     * Lets a Bundle rebuild the instance stored under "userInfo".
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
