/*
 * Models one message in a chat room. Fields with @SerializedName come from the server's JSON,
 * including the room, sender name and image, a grouping id and the id of the message it replies
 * to. The other fields hold state the app sets locally, such as image seeds, a local thumbnail, a
 * location and display flags. Each message owns an RxChatRoomBus created on first request.
 */
package net.drabeno.chat.models;

import android.graphics.Bitmap;
import android.location.Location;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import net.drabeno.chat.utils.RxChatRoomBus;

/**
 * Unlike ChatMessage, this class keeps Object's equals, so two instances are equal only when they
 * are the same object.
 */
public class ChatRoomMessage {

    @SerializedName("MessageId")
    @Expose
    private String messageId;
    @SerializedName("Room")
    @Expose
    private String room;
    @SerializedName("SenderId")
    @Expose
    private String senderId;
    @SerializedName("DateSent")
    @Expose
    private String dateSent;
    @SerializedName("Message")
    @Expose
    private String message;
    @SerializedName("MessageType")
    @Expose
    private String messageType;
    /**
     * GroupingId and RepliesTo are kept as raw strings; nothing here resolves them to other
     * messages.
     */
    @SerializedName("GroupingId")
    @Expose
    private String groupingId;
    @SerializedName("RepliesTo")
    @Expose
    private String repliesTo;
    /**
     * A primitive boolean, so a payload without Read leaves the message unread.
     */
    @SerializedName("Read")
    @Expose
    private boolean read;
    /**
     * Unlike in ChatMessage, this flag has a getter and setter, so app code can read or change it.
     */
    @SerializedName("ShowOffPlatformServiceDisclaimer")
    @Expose
    private boolean showOffPlatformServiceDisclaimer;
    @SerializedName("SenderName")
    @Expose
    private String senderName;
    /**
     * SenderImage is stored as received; nothing here checks whether it is a URL, an id or empty.
     */
    @SerializedName("SenderImage")
    @Expose
    private String senderImage;
    private String seed;
    private String seedBig;
    private String seedThumb;
    private String localSeed;
    /**
     * Holds a decoded Bitmap in memory for as long as the message object is kept.
     */
    private Bitmap localThumb;
    private String avatarSeed;
    private boolean loadMore = false;
    private boolean drabenoGallery = false;
    private boolean me = false;
    private boolean localTime = false;
    private Location location;
    /**
     * Null until getRxChatRoomBus is first called.
     */
    private RxChatRoomBus mRxChatRoomBus;

    /**
     * Each room message gets its own bus, created on the first call and returned unchanged on
     * later calls.
     */
    public RxChatRoomBus getRxChatRoomBus() {
        if (mRxChatRoomBus == null) mRxChatRoomBus = new RxChatRoomBus();
        return mRxChatRoomBus;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getDateSent() {
        return dateSent;
    }

    public void setDateSent(String dateSent) {
        this.dateSent = dateSent;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getGroupingId() {
        return groupingId;
    }

    public void setGroupingId(String groupingId) {
        this.groupingId = groupingId;
    }

    public String getRepliesTo() {
        return repliesTo;
    }

    public void setRepliesTo(String repliesTo) {
        this.repliesTo = repliesTo;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderImage() {
        return senderImage;
    }

    public void setSenderImage(String senderImage) {
        this.senderImage = senderImage;
    }

    public boolean isShowOffPlatformServiceDisclaimer() {
        return showOffPlatformServiceDisclaimer;
    }

    public void setShowOffPlatformServiceDisclaimer(boolean showOffPlatformServiceDisclaimer) {
        this.showOffPlatformServiceDisclaimer = showOffPlatformServiceDisclaimer;
    }

    public String getSeed() {
        return seed;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public String getSeedBig() {
        return seedBig;
    }

    public void setSeedBig(String seedBig) {
        this.seedBig = seedBig;
    }

    public String getSeedThumb() {
        return seedThumb;
    }

    public void setSeedThumb(String seedThumb) {
        this.seedThumb = seedThumb;
    }

    public String getLocalSeed() {
        return localSeed;
    }

    public void setLocalSeed(String localSeed) {
        this.localSeed = localSeed;
    }

    public Bitmap getLocalThumb() {
        return localThumb;
    }

    public void setLocalThumb(Bitmap localThumb) {
        this.localThumb = localThumb;
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    /**
     * Returns this so a placeholder row can be built in one expression, e.g. new
     * ChatRoomMessage().setLoadMore(true).
     */
    public ChatRoomMessage setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
        return this;
    }

    public String getAvatarSeed() {
        return avatarSeed;
    }

    public void setAvatarSeed(String avatarSeed) {
        this.avatarSeed = avatarSeed;
    }

    public boolean isMe() {
        return me;
    }

    public void setMe(boolean me) {
        this.me = me;
    }

    public boolean isLocalTime() {
        return localTime;
    }

    public void setLocalTime(boolean localTime) {
        this.localTime = localTime;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public boolean isDrabenoGallery() {
        return drabenoGallery;
    }

    public void setDrabenoGallery(boolean drabenoGallery) {
        this.drabenoGallery = drabenoGallery;
    }
}
