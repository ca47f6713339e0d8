/*
 * Mutable holder for one chat message, passed through the SocketContract callbacks. It carries
 * ids, room and sender names, a text payload, dates, three picture strings, an optional Android
 * Location and several flags. Some setters return this for chaining while others return void, so a
 * fluent chain must end at the first void setter. toString prints only a subset of the fields.
 */
package net.drabeno.chat.socket.model;

import android.location.Location;

public class SocketMessage {

    /**
     * This is the only field with an explicit initializer; the other booleans start false by Java
     * default anyway.
     */
    private boolean drabenoGallery = false;
    private String userId;
    private String chatingWithId;
    private String senderId;
    private String roomName;
    private String userName;
    private String data;
    private String dateSent;
    private String dateRead;
    private String seed;
    /**
     * Free-form string: nothing here restricts it to the TEXT, PHOTO or LOCATION codes in
     * SocketContract.
     */
    private String type;
    private String IPCountry;
    /**
     * Stays null unless setLocation is called, and toString never prints it.
     */
    private Location location;
    private boolean me;
    private String picMedium;
    private String picOrig;
    private String picThumb;
    /**
     * setHistoric returns void, so this flag cannot be set inside a setter chain.
     */
    private boolean historic;

    /**
     * A primitive long, so an unset id reads as 0 rather than null, unlike the String ids.
     */
    private long msgId;

    public String getUserId() {
        return userId;
    }

    /**
     * Returns this, so calls such as setUserId(a).setUserName(b).setData(c) chain on one object.
     */
    public SocketMessage setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getChatingWithId() {
        return chatingWithId;
    }

    /**
     * Returns void, unlike setUserId, so it can only come last in a chain or be called on its own.
     */
    public void setChatingWithId(String chatingWithId) {
        this.chatingWithId = chatingWithId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getUserName() {
        return userName;
    }

    public SocketMessage setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getData() {
        return data;
    }

    public SocketMessage setData(String data) {
        this.data = data;
        return this;
    }

    public String getDateSent() {
        return dateSent;
    }

    public void setDateSent(String dateSent) {
        this.dateSent = dateSent;
    }

    public String getDateRead() {
        return dateRead;
    }

    public void setDateRead(String dateRead) {
        this.dateRead = dateRead;
    }

    public String getSeed() {
        return seed;
    }

    public SocketMessage setSeed(String seed) {
        this.seed = seed;
        return this;
    }

    public String getType() {
        return type;
    }

    public SocketMessage setType(String type) {
        this.type = type;
        return this;
    }

    public String getIPCountry() {
        return IPCountry;
    }

    public void setIPCountry(String IPCountry) {
        this.IPCountry = IPCountry;
    }

    public Location getLocation() {
        return location;
    }

    public SocketMessage setLocation(Location location) {
        this.location = location;
        return this;
    }

    public boolean isMe() {
        return me;
    }

    public SocketMessage setMe(boolean me) {
        this.me = me;
        return this;
    }

    public String getPicMedium() {
        return picMedium;
    }

    public SocketMessage setPicMedium(String picMedium) {
        this.picMedium = picMedium;
        return this;
    }

    public String getPicOrig() {
        return picOrig;
    }

    public SocketMessage setPicOrig(String picOrig) {
        this.picOrig = picOrig;
        return this;
    }

    public String getPicThumb() {
        return picThumb;
    }

    public SocketMessage setPicThumb(String picThumb) {
        this.picThumb = picThumb;
        return this;
    }

    public long getMsgId() {
        return msgId;
    }

    /**
     * Chainable like setUserId; any long is accepted, with no range check.
     */
    public SocketMessage setMsgId(long msgId) {
        this.msgId = msgId;
        return this;
    }

    public boolean isHistoric() {
        return historic;
    }

    public void setHistoric(boolean historic) {
        this.historic = historic;
    }

    public boolean isDrabenoGallery() {
        return drabenoGallery;
    }

    /**
     * Returns void like setHistoric, so it cannot sit mid-chain either.
     */
    public void setDrabenoGallery(boolean drabenoGallery) {
        this.drabenoGallery = drabenoGallery;
    }

    @Override
    public String toString() {
        // Leaves out chatingWithId, roomName, dateSent, IPCountry, location, me, the pictures and
        // drabenoGallery; null strings print as "null", so an empty message shows "userId: null -
        // msgId: 0".
        return "userId: " + userId + " - msgId: " + msgId + " - userName: " + userName + " - data: " + data + " - seed: " + seed + " - type: " + type + " - historic: " + historic + " - dateRead: " + dateRead + " - senderId: " + senderId;
    }
}
