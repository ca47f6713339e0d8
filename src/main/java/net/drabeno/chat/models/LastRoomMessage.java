/*
 * Holds one chat message as Gson reads it from JSON, with each field bound to a capitalised key by
 * @SerializedName and getters and setters that only pass values through. All six fields are
 * strings, so timestamps, type codes and reply references arrive unparsed, and any parsing is left
 * to the caller.
 */
package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LastRoomMessage {
    @SerializedName("MessageId")
    @Expose
    private String messageId;
    @SerializedName("SenderId")
    @Expose
    private String senderId;
    /**
     * Kept as the raw JSON text with no date parsing here; it stays null when the Sent key is
     * absent.
     */
    @SerializedName("Sent")
    @Expose
    private String sent;
    @SerializedName("TextMsg")
    @Expose
    private String textMsg;
    @SerializedName("MessageType")
    @Expose
    private String messageType;
    @SerializedName("RepliesTo")
    @Expose
    private String repliesTo;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSent() {
        return sent;
    }

    public void setSent(String sent) {
        this.sent = sent;
    }

    public String getTextMsg() {
        return textMsg;
    }

    public void setTextMsg(String textMsg) {
        this.textMsg = textMsg;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getRepliesTo() {
        return repliesTo;
    }

    public void setRepliesTo(String repliesTo) {
        this.repliesTo = repliesTo;
    }
}
