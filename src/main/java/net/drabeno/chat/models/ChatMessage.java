/*
 * Models one message of a private conversation. Fields with @SerializedName come from the server's
 * JSON, and the rest hold state the app sets locally, such as image seeds, a local thumbnail, a
 * location and display flags. Each message owns an RxChatBus created on first request. equals
 * matches messages by messageId alone, so list lookups treat a re-fetched copy of a message as the
 * same message.
 */
package net.drabeno.chat.models;

import android.graphics.Bitmap;
import android.location.Location;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.drabeno.chat.utils.RxChatBus;

public class ChatMessage {

    @SerializedName("MessageId")
    @Expose
    private String messageId;
    @SerializedName("DateSent")
    @Expose
    private String dateSent;
    @SerializedName("DateRead")
    @Expose
    private String dateRead;
    /**
     * Only Gson writes this flag; this class gives no getter or setter for it.
     */
    @SerializedName("ShowOffPlatformServiceDisclaimer")
    @Expose
    private boolean showOffPlatformServiceDisclaimer;
    @SerializedName("FromId")
    @Expose
    private String fromId;
    /**
     * The JSON key ToId lands in sentUserId, so the recipient id is read through getSentUserId.
     */
    @SerializedName("ToId")
    @Expose
    private String sentUserId;
    private String sentUserName;
    @SerializedName("MessageType")
    @Expose
    private String messageType;
    @SerializedName("Message")
    @Expose
    private String message;
    @SerializedName("IPCountry")
    @Expose
    private String ipCountry;
    private String seed;
    private String seedBig;
    private String seedThumb;
    private String localSeed;
    /**
     * Holds a decoded Bitmap in memory for as long as the message object is kept.
     */
    private Bitmap localThumb;
    private String avatarSeed;
    /**
     * Null until getRxChatBus is first called.
     */
    private RxChatBus mRxChatBus;
    private boolean seen;
    /**
     * Defaults to false, so a message counts as someone else's until setMe(true) is called.
     */
    private boolean me = false;
    private boolean drabenoGallery = false;
    private boolean loadMore = false;
    private boolean localTime = false;
    private boolean bigHeart = false;
    private boolean lastItem = false;
    private Location location;

    /**
     * Each message gets its own bus, created on the first call and returned unchanged on later
     * calls.
     */
    public RxChatBus getRxChatBus() {
        if (mRxChatBus == null) mRxChatBus = new RxChatBus();
        return mRxChatBus;
    }

    public Bitmap getLocalThumb() {
        return localThumb;
    }

    public String getLocalSeed() {
        return localSeed;
    }

    public void setLocalSeed(String localSeed) {
        this.localSeed = localSeed;
    }

    public void setLocalThumb(Bitmap localThumb) {
        this.localThumb = localThumb;
    }

    public boolean isLocalTime() {
        return localTime;
    }

    public void setLocalTime(boolean localTime) {
        this.localTime = localTime;
    }

    public boolean isMe() {
        return me;
    }

    public void setMe(boolean me) {
        this.me = me;
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    /**
     * Returns this so a placeholder row can be built in one expression, e.g. new
     * ChatMessage().setLoadMore(true).
     */
    public ChatMessage setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
        return this;
    }

    public String getAvatarSeed() {
        return avatarSeed;
    }

    public void setAvatarSeed(String avatarSeed) {
        this.avatarSeed = avatarSeed;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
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

    public String getDateRead() {
        return dateRead;
    }

    public void setDateRead(String dateRead) {
        this.dateRead = dateRead;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getSentUserId() {
        return sentUserId;
    }

    public void setSentUserId(String sentUserId) {
        this.sentUserId = sentUserId;
    }

    public String getSentUserName() {
        return sentUserName;
    }

    public void setSentUserName(String sentUserName) {
        this.sentUserName = sentUserName;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getIpCountry() {
        return ipCountry;
    }

    public void setIpCountry(String ipCountry) {
        this.ipCountry = ipCountry;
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

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public boolean isBigHeart() {
        return bigHeart;
    }

    public void setBigHeart(boolean bigHeart) {
        this.bigHeart = bigHeart;
    }

    public boolean isDrabenoGallery() {
        return drabenoGallery;
    }

    public void setDrabenoGallery(boolean drabenoGallery) {
        this.drabenoGallery = drabenoGallery;
    }

    public boolean isLastItem() {
        return lastItem;
    }

    public void setLastItem(boolean lastItem) {
        this.lastItem = lastItem;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares messageId only, so two messages with the same id, or with both ids null, are
        // equal whatever their other fields hold; List.contains, indexOf and remove rely on this.
        if (obj instanceof ChatMessage) return Objects.equals(((ChatMessage)obj).messageId, messageId);
        return false;
    }
}
