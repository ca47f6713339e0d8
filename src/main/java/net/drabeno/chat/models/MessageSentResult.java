package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to a sent message: the id the server gave it (numeric, kept as a String).
 */
public class MessageSentResult {

    /**
     * Numeric but kept as a String; parse it before any numeric comparison.
     */
    @SerializedName("MessageId")
    @Expose
    private String messageId;

    public String getMessageId() {
        return messageId;
    }
}
