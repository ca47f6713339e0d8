package net.drabeno.chat.acc_manager;

public class AccountUtils {
    // Account name shown in account settings (Android > System > Accounts)
    public static final String ACCOUNT_NAME = "DrabenoChat-liveRelease";
    // Account type.
    public final static String ACCOUNT_TYPE = "net.drabeno.chat";

    /**
     * A second account type, separate from ACCOUNT_TYPE.
     */
    public final static String DRABENO_ACCOUNT_TYPE = "co.uk.qsoft.drabeno";

    // Argument keys used to pass values to account manager.
    public static final String ARG_USER_ID="USER_ID";
    public static final String ARG_ACCOUNT_TYPE="ACCOUNT_TYPE";
    public static final String ARG_USER_PASS="USER_PASS";
    /**
     * AccountsManager writes the user id under this key when saving the account, and
     * updateAccountInfo later overwrites it with the user name.
     */
    public static final String ARG_USER_NAME="USER_NAME";
    public static final String ARG_USER_PIC="USER_PIC";
    /**
     * Holds the expiry as epoch milliseconds in string form.
     */
    public static final String ARG_EXPIRE_TIME="EXPIRE_TIME";
    public static final String ARG_AUTH_TYPE="AUTH_TYPE";
    public static final String ARG_PROFILE_TYPE="PROFILE_TYPE";
    public static final String ARG_FB_AUTO_LOGIN="FB_AUTO_LOGIN";

    // Token auth types.
    public static final String AUTH_TYPE_FACEBOOK="Facebook";
    /**
     * Auth type names also serve as the token type keys for setAuthToken and peekAuthToken.
     */
    public static final String AUTH_TYPE_NATIVE="Native";
    public static final String FACEBOOK_ACCOUNT_NAME="Facebook";
}
