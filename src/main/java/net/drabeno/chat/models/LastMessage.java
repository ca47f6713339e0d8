package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The last message of a conversation in the conversation list. Keys as in ChatMessage; the dates
 * are UTC "yyyy-MM-dd HH:mm:ss" strings, DateRead empty while unread.
 */
public class LastMessage {
    @SerializedName("MessageId")
    @Expose
    private String messageId;
    @SerializedName("FromId")
    @Expose
    private String fromId;
    @SerializedName("MessageType")
    @Expose
    private String messageType;
    @SerializedName("Message")
    @Expose
    private String message;
    /**
     * The string carries no zone, so parse it as UTC.
     */
    @SerializedName("DateSent")
    @Expose
    private String dateSent;
    /**
     * Empty while unread, so test for an empty string before parsing it as a date.
     */
    @SerializedName("DateRead")
    @Expose
    private String dateRead;

    public String getMessageId() {
        return messageId;
    }

    public String getFromId() {
        return fromId;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getMessage() {
        return message;
    }

    public String getDateSent() {
        return dateSent;
    }

    public String getDateRead() {
        return dateRead;
    }
}
