package net.drabeno.chat.models;

/**
 * A message waiting to be shown as a notification, built from a push or from a socket message.
 * The type holds the name of a PushType.
 */
public class PushMessage {

    /**
     * The constant names are the type strings. PushType.valueOf(type) throws on any other string,
     * so the spelling must match exactly.
     */
    public enum PushType {
        Message, Image, Location, Wink, Favourite, Track, T_Text
    }

    private String userId;
    private String userName;
    /**
     * Holds a PushType name as a String, not the enum itself.
     */
    private String type;
    private String message;
    private String roomName;
    private String image;
    private String location;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
