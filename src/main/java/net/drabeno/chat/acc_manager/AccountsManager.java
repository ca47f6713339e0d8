/*
 * Keeps the app's single login in the Android AccountManager and removes it on logout. init must
 * run first, because every other method reads the static context and AccountManager it sets.
 * addAccount encrypts the password and token with encrypt, then safeAddAccount either creates the
 * account or overwrites the first one of the type; updateAccountInfo adds profile data to that
 * same account. logout ends the Facebook session, calls clearAccountData and then blanks the
 * in-memory session state held by DrabenoApp. decrypt derives the same key as encrypt and reverses
 * it.
 */
package net.drabeno.chat.acc_manager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import com.facebook.login.LoginManager;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.appdata.ContextData;
import net.drabeno.chat.models.UserFeatures;
import net.drabeno.chat.utils.Utils;

import timber.log.Timber;

public class AccountsManager {
    /**
     * Key material hashed by both encrypt and decrypt; changing it means values already stored no
     * longer decrypt to their original text.
     */
    private static final String _XK = "PLACEHOLDER_ENCRYPTION_KEY";
    /**
     * Both fields are set only by init; before that they are null, so any other method throws
     * NullPointerException.
     */
    private static Context mContext;
    private static AccountManager mAccountManager;

    /**
     * Initializes the Account Manager with the context.
     * This is required to be set before any operation
     * can be done using this class.
     *
     * @param context Application Context
     */
    public static void init(Context context) {
        mContext = context;
        mAccountManager = AccountManager.get(mContext);
    }

    /**
     * Allows access to the application context.
     *
     * @return Application Context
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * Allows access to the application shared preferences.
     *
     * @return Application Shared Preferences
     */
    public static SharedPreferences getSharedPreferences() {
        return getContext().getSharedPreferences("DRABENO_PREFERENCES", Context.MODE_PRIVATE);
    }

    // Safely adds an account or updates account.
    private static void safeAddAccount(String userId, String password, String token, int expires, boolean isFacebook) {
        // Only accounts[0] is ever read or written; the type is treated as holding one account.
        Account[] accounts = mAccountManager.getAccountsByType(AccountUtils.ACCOUNT_TYPE);
        if(accounts.length==0||accounts[0]==null){
            Account account = new Account(AccountUtils.ACCOUNT_NAME, AccountUtils.ACCOUNT_TYPE);
            // expires is in seconds; the 1000L makes the product long so large values cannot
            // overflow int, e.g. expires 3600 gives now plus 3,600,000 ms.
            long time = new Date().getTime() + (expires * 1000L);
            mAccountManager.addAccountExplicitly(account, password, new Bundle());
            // The token is stored under the auth type of this login, and ARG_AUTH_TYPE records
            // that same type so readers know which token type to peek.
            mAccountManager.setAuthToken(account, isFacebook ? AccountUtils.AUTH_TYPE_FACEBOOK : AccountUtils.AUTH_TYPE_NATIVE, token);
            // ARG_USER_NAME receives the userId here; updateAccountInfo later writes the user name
            // to the same key.
            mAccountManager.setUserData(account, AccountUtils.ARG_USER_NAME, userId);
            mAccountManager.setUserData(account, AccountUtils.ARG_EXPIRE_TIME, String.valueOf(time));
            mAccountManager.setUserData(account, AccountUtils.ARG_AUTH_TYPE, isFacebook ? AccountUtils.AUTH_TYPE_FACEBOOK : AccountUtils.AUTH_TYPE_NATIVE);
            Timber.e("addAccount: creating new account. type: %s - %s - %s",
                    isFacebook ? AccountUtils.AUTH_TYPE_FACEBOOK : AccountUtils.AUTH_TYPE_NATIVE, userId, time);
        } else {
            long time = new Date().getTime() + (expires * 1000L);
            // An existing account keeps its name; only the password, token and user data are
            // replaced.
            mAccountManager.setPassword(accounts[0], password);
            mAccountManager.setAuthToken(accounts[0], isFacebook ? AccountUtils.AUTH_TYPE_FACEBOOK : AccountUtils.AUTH_TYPE_NATIVE, token);
            mAccountManager.setUserData(accounts[0], AccountUtils.ARG_USER_NAME, userId);
            mAccountManager.setUserData(accounts[0], AccountUtils.ARG_EXPIRE_TIME, String.valueOf(time));
            mAccountManager.setUserData(accounts[0], AccountUtils.ARG_AUTH_TYPE, isFacebook ? AccountUtils.AUTH_TYPE_FACEBOOK : AccountUtils.AUTH_TYPE_NATIVE);
            Timber.e("addAccount: updating existing account. type: %s - %s - %s",
                    isFacebook ? AccountUtils.AUTH_TYPE_FACEBOOK : AccountUtils.AUTH_TYPE_NATIVE, userId, time);
        }

    }

    // Public method to add an account to the Account Manager.
    public static void addAccount(String userId, String password, String token, int expires, boolean isFacebook) {
        // Null or empty input is stored as "", since encrypt returns "" for it.
        String encryptPass = encrypt(password);
        String encryptToken = encrypt(token);
        safeAddAccount(userId, encryptPass, encryptToken, expires, isFacebook);
    }

    // Public method to update current account info
    public static void updateAccountInfo(String userId, String userName, String userPic, String type) {
        Account[] accounts = mAccountManager.getAccountsByType(AccountUtils.ACCOUNT_TYPE);
        // With no account, nothing is written and only a log line is emitted, so addAccount must
        // have run first.
        if(accounts.length>0&&accounts[0]!=null) {
            mAccountManager.setUserData(accounts[0], AccountUtils.ARG_USER_ID, userId);
            mAccountManager.setUserData(accounts[0], AccountUtils.ARG_USER_NAME, userName);
            mAccountManager.setUserData(accounts[0], AccountUtils.ARG_USER_PIC, userPic);
            mAccountManager.setUserData(accounts[0], AccountUtils.ARG_PROFILE_TYPE, type);
            Timber.e("updateAcctountInfo: User Info Updated!");
        } else
            Timber.e("updateAccountInfo: ACCOUNT NOT FOUND!");
    }

    // Clears the current account password, token and user data except the user name.
    public static void clearAccountData() {
        Account[] accounts = mAccountManager.getAccountsByType(AccountUtils.ACCOUNT_TYPE);
        if (accounts.length != 0) {
            mAccountManager.clearPassword(accounts[0]);
            // The native token is checked first and the Facebook token only when no native one is
            // set; just the one found is invalidated.
            String token=mAccountManager.peekAuthToken(accounts[0], AccountUtils.AUTH_TYPE_NATIVE);
            if(token==null)
				token=mAccountManager.peekAuthToken(accounts[0], AccountUtils.AUTH_TYPE_FACEBOOK);
			mAccountManager.invalidateAuthToken(AccountUtils.ACCOUNT_TYPE, token);
            // Values are overwritten with empty strings; the account itself and its name are kept.
            mAccountManager.setUserData(accounts[0], AccountUtils.ARG_USER_ID, "");
            mAccountManager.setUserData(accounts[0], AccountUtils.ARG_USER_PIC, "");
            mAccountManager.setUserData(accounts[0], AccountUtils.ARG_EXPIRE_TIME, "");
            mAccountManager.setUserData(accounts[0], AccountUtils.ARG_AUTH_TYPE, "");
            mAccountManager.setUserData(accounts[0], AccountUtils.ARG_PROFILE_TYPE, "");
        }

    }

    // Tells if current token is valid or not.
    public static boolean hasValidToken(String token, long expiredTime) {
        // A null or empty token is invalid whatever the expiry.
        if(Utils.isNullOrEmpty(token))
            return false;

        // expiredTime is epoch milliseconds, as written by safeAddAccount; after is strict, so
        // with expiredTime 1000 a current time of 1000 still returns true and 1001 returns false.
        Date d1 = new Date(expiredTime);
        Date d2 = new Date();
        if (d2.after(d1))
            return false;

        return true;
    }

    // Logout from app clearing account data and session state.
    public static void logout() {
        // Teardown runs from the network connection and Facebook session, through the stored
        // account, to the in-memory state below.
        DrabenoApp.disconnectSocket();
        LoginManager.getInstance().logOut(); // Facebook
        clearAccountData();           // Account data

        ContextData.setLoginRememberChoice(getContext(),false);
        ContextData.clearFeatures();
        // A fresh empty UserFeatures is set rather than null.
        DrabenoApp.setUserFeatures(new UserFeatures());
        DrabenoApp.setUserId("");
        DrabenoApp.setUserName("");
        DrabenoApp.setUserPic("");
        DrabenoApp.setToken("");
        DrabenoApp.setChatToken("");
        DrabenoApp.setLoginResult(null);
		DrabenoApp.setLoggedIn(false);
        DrabenoApp.clearChatToken();
    }

    /**
     * Encrypts the text using _XK as key.
     *
     * @param text Raw String to be encrypted.
     * @return Base 64 encoded 3DES encrypted text, using the md5 of _XK as key.
     */
    public static String encrypt(String text)
    {
        if(!Utils.isNullOrEmpty(text)) {
            try {
                byte[] bkey;

                // MD5 yields 16 bytes; Arrays.copyOf pads them with zero bytes to the 24-byte
                // length the DESede key spec takes.
                bkey = Arrays.copyOf(MessageDigest.getInstance("MD5").digest(_XK.getBytes("utf-8")), 3 * 8);
                SecretKeySpec deseSpec = new SecretKeySpec(bkey, "DESede");

                // Only the algorithm name is given, so mode and padding are the provider defaults;
                // decrypt must request the same string to match.
                Cipher cipher = Cipher.getInstance("DESede");
                cipher.init(Cipher.ENCRYPT_MODE, deseSpec);

                // Flag 0 is Base64.DEFAULT, and decrypt decodes with the same flag.
                byte[] md5Enc = Base64.encode(cipher.doFinal(text.getBytes("utf-8")),0);
                return new String(md5Enc);
            } catch (Exception e) {
                // Any failure is printed and falls through to "", the same result as empty input.
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Decrypts the text using _XK as key.
     *
     * @param text Base 64 encoded 3DES encrypted string
     *             to be decrypted using _XK as key.
     * @return Decrypted Raw String text.
     */
    public static String decrypt(String text)
    {
        if(!Utils.isNullOrEmpty(text)) {
            try {
                // Input that is not valid Base64 throws here and also yields "".
                byte[] md5Enc = Base64.decode(text.getBytes("utf-8"),0);

                byte[] bkey;
                bkey = Arrays.copyOf(MessageDigest.getInstance("MD5").digest(_XK.getBytes("utf-8")), 3 * 8);
                SecretKeySpec deseSpec = new SecretKeySpec(bkey, "DESede");

                Cipher cipher = Cipher.getInstance("DESede");
                cipher.init(Cipher.DECRYPT_MODE, deseSpec);

                byte[] bytes = cipher.doFinal(md5Enc);
                // Decoded as UTF-8 to match the bytes encrypt took from the text.
                return new String(bytes, "UTF-8");
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
