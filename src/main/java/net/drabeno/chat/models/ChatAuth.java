package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of auth/chat: a single-use token that opens one chat socket session.
 */
public class ChatAuth {

    /**
     * The key is capitalised, unlike the token endpoints' access_token.
     */
    @SerializedName("Token")
    @Expose
    private String token;

    public String getToken() {
        return token;
    }
}
