package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * OAuth-style reply of the token endpoints (auth/token and externalauth/token). A refused login
 * comes back with the same shape, carrying error and error_description instead of a token.
 */
public class AuthUser {

    /**
     * Value of error when a Facebook token is valid but no account belongs to it yet.
     */
    private static final String ERROR_FACEBOOK_NEW_USER = "facebook_new_user";

    /**
     * Absent or empty on a refused login; isAuthorised depends on it alone.
     */
    @SerializedName("access_token")
    @Expose
    private String accessToken;
    /**
     * Lifetime of the access token in seconds.
     */
    @SerializedName("expires_in")
    @Expose
    private int expiresIn;
    /**
     * Compared with ERROR_FACEBOOK_NEW_USER by isFacebookNewUser.
     */
    @SerializedName("error")
    @Expose
    private String error;
    @SerializedName("error_description")
    @Expose
    private String errorDescription;

    public String getAccessToken() {
        return accessToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * A reply counts as a login only when it carries an access token.
     */
    public boolean isAuthorised() {
        // An empty string counts as no token, the same as a missing one.
        return accessToken != null && !accessToken.isEmpty();
    }

    public boolean isFacebookNewUser() {
        // The constant comes first, so a null error gives false.
        return ERROR_FACEBOOK_NEW_USER.equals(error);
    }
}
