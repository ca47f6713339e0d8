/*
 * Carries one row of a chat list, which is a chat room when chatroom is true, with display text,
 * an unread count and state flags, all filled by setters rather than by JSON binding. Its only
 * logic is compareTo, which lets a list of these be sorted by the time in the dateSent string. The
 * comparison reads dateSent itself, so that string must keep the format compareTo expects or the
 * row loses its place in the order.
 */
package net.drabeno.chat.models;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.drabeno.chat.utils.Utils;

public class BasicChat implements Comparable<BasicChat> {

    /**
     * userId and senderId are kept apart, so the chat's user and the sender of the latest message
     * can differ.
     */
    private String userId;
    private String senderId;
    private String userName;
    private String userMediaId;
    private String lastMessage;
    private String type;
    private String messageId;
    /**
     * Read by compareTo as "yyyy-MM-dd HH:mm:ss" in UTC; any other format makes the row sort as if
     * it had no date.
     */
    private String dateSent;
    private String readTime;
    private boolean online;
    /**
     * The field name is capitalised but is reached only through getUnread and setUnread.
     */
    private int Unread;
    private boolean favorite;
    private boolean localTime;
    private boolean chatroom;
    private boolean chatroomJoined;
    private boolean userConnectedToRoom;


    /**
     * Starts true, so a row counts as enabled until setRoomEnabled(false) is called.
     */
    private boolean roomEnabled = true;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserMediaId() {
        return userMediaId;
    }

    public void setUserMediaId(String userMediaId) {
        this.userMediaId = userMediaId;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getDateSent() {
        return dateSent;
    }

    public void setDateSent(String dateSent) {
        this.dateSent = dateSent;
    }

    public String getReadTime() {
        return readTime;
    }

    public void setReadTime(String readTime) {
        this.readTime = readTime;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isLocalTime() {
        return localTime;
    }

    public void setLocalTime(boolean localTime) {
        this.localTime = localTime;
    }

    public int getUnread() {
        return Unread;
    }

    public void setUnread(int unread) {
        Unread = unread;
    }

    public boolean isChatroom() {
        return chatroom;
    }

    public void setChatroom(boolean chatroom) {
        this.chatroom = chatroom;
    }

    public boolean isChatroomJoined() {
        return chatroomJoined;
    }

    public void setChatroomJoined(boolean chatroomJoined) {
        this.chatroomJoined = chatroomJoined;
    }

    public boolean isUserConnectedToRoom() {
        return userConnectedToRoom;
    }

    public void setUserConnectedToRoom(boolean userConnectedToRoom) {
        this.userConnectedToRoom = userConnectedToRoom;
    }

    public boolean isRoomEnabled() {
        return roomEnabled;
    }

    /**
     * Returns this so the flag can be set inside a chained expression.
     */
    public BasicChat setRoomEnabled(boolean roomEnabled) {
        this.roomEnabled = roomEnabled;
        return this;
    }

    /**
     * Orders ascending by dateSent, read as "yyyy-MM-dd HH:mm:ss" in UTC, e.g. "2020-01-02
     * 10:00:00" sorts after "2020-01-01 23:59:59". Rows with a missing or unparsable date sort
     * first and equal to each other.
     */
    @Override
    public int compareTo(BasicChat basicChat) {
        // A new formatter is built on each call because SimpleDateFormat holds mutable parse state
        // and must not be shared across threads.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Without this the string would be read in the device's zone, so both sides are read in
        // one fixed zone.
        inputFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        Date date1 = null;
        Date date2 = null;
        // A missing or unparsable date leaves only its own side null.
        if (!Utils.isNullOrEmpty(getDateSent())) date1 = inputFormat.parse(getDateSent(), new ParsePosition(0));
        if (!Utils.isNullOrEmpty(basicChat.getDateSent())) date2 = inputFormat.parse(basicChat.getDateSent(), new ParsePosition(0));
        if (date1!=null&&date2!=null) return date1.compareTo(date2);
        // Boolean.compare orders false before true: a row without a date against a dated row gives
        // compare(false, true) = -1, and two undated rows give 0.
        return Boolean.compare(date1 != null, date2 != null);
    }
}
