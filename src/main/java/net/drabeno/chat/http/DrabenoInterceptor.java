/*
 * Adds the current bearer token to each request and rewrites error codes; on a 401 it tries to
 * sign in again and replay the request. intercept sends the request with DrabenoApp's token. On a
 * 401 it calls refreshAuthToken, which reads the first stored Android account and, by its
 * AUTH_TYPE, chooses password login, Facebook token login, or sign-out plus a login prompt. login
 * and facebookLogin get a token through syncAuthUser, replay the original request on the same
 * chain, and store the token on a 200. They post an InitLogin event on the RxMainBus when the
 * replay returns 400 or 401. Codes 402, 403 and 422 pass through; other 4xx codes and 500 reach
 * callers as 200.
 */
package net.drabeno.chat.http;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.io.IOException;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.acc_manager.AccountsManager;
import net.drabeno.chat.appdata.ContextData;
import net.drabeno.chat.models.AuthUser;
import net.drabeno.chat.utils.RxMainBus;
import net.drabeno.chat.utils.Utils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;

import timber.log.Timber;

public class DrabenoInterceptor implements Interceptor {

    /**
     * Used only to reach AccountManager while refreshing the token.
     */
    private Context context;

    public DrabenoInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request originalRequest = chain.request();
        // header replaces any Authorization value already set by the caller; Connection: close
        // asks the server not to keep the connection open.
        Request requestWithToken = originalRequest.newBuilder()
                .header("Authorization", "Bearer " + DrabenoApp.getToken())
                .header("Connection", "close")
                .build();
        Response response = chain.proceed(requestWithToken);

        // Only 4xx codes and 500 are changed; 2xx, 3xx and other 5xx codes such as 502 are
        // returned as received.
        if (response.code() >= 400 && response.code() < 500) { // 400 codes
            if (response.code() == 401) {
                // 401 codes
                // check if request failed because of expired authentication token
                Response successfulResponse = null;
                // OkHttp lets this chain proceed again only once the 401 is closed; its body is
                // kept for the 200 below.
                ResponseBody unauthorisedBody = response.peekBody(Long.MAX_VALUE);
                response.close();
                // The rebuilt response keeps the 401's code and headers but carries the buffered
                // copy of the body, which is what callers read if the refresh yields nothing.
                response = response.newBuilder().body(unauthorisedBody).build();
                // Any failure during the refresh, including an IOException from the replay, is
                // printed and treated like no result, so the 401 is turned into a 200 below
                // instead of propagating.
                try {
                    // request authentication again and retry the original request
                    successfulResponse = refreshAuthToken(originalRequest, chain);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (successfulResponse != null) {
                    // manually replace response with successful one
                    return successfulResponse;
                } else
                    // manually replace response with a 200
                    response = response.newBuilder().code(200).build();
            } else if (response.code() == 402 || response.code() == 403 || response.code() == 422) {
                // we want to display the code
            }
            else {
                // manually replace response with a 200 for any remaining 400 codes
                response = response.newBuilder().code(200).build();
            }
        } else if (response.code() == 500) {
            // 500 codes
            // manually replace response with a 200
            response = response.newBuilder().code(200).build();
        }

        return response;
    }

    /**
     * Returns the replayed response, or null when no replay took place. The branch depends on the
     * first account's AUTH_TYPE: e.g. Native with a saved password goes to login, and Facebook
     * with an unexpired SDK token goes to facebookLogin. Every other branch posts an InitLogin
     * event and returns null.
     */
    private Response refreshAuthToken(Request originalRequest, Chain chain) throws Exception {
        Timber.e("refreshAuthToken.ACCOUNT_TYPE: %s", "net.drabeno.chat");
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("net.drabeno.chat");

        //Check if there is a valid Facebook session
        AccessToken fbAccessToken = AccessToken.getCurrentAccessToken();
        // The Facebook token counts as valid only when it is present, non-empty and unexpired;
        // hasValidToken then decides between a Facebook retry and a Facebook sign-out.
        String fbToken = "";
        boolean hasValidToken = false;
        if (fbAccessToken != null) {
            //while there are some circumstances that the session is not null but not a valid logged in user...
            fbToken = fbAccessToken.getToken();
            hasValidToken = !Utils.isNullOrEmpty(fbToken) && !fbAccessToken.isExpired();
        }

        if (accounts.length != 0) {
            // When several accounts of this type exist, only the first is considered.
            Account account = accounts[0];
            String authType = accountManager.getUserData(account, "AUTH_TYPE");
            String username = accountManager.getUserData(account, "USER_NAME");
            Timber.e("refreshAuthToken.username: %s - authType: %s", username, authType);

            // The stored token is decrypted only so the log can show whether it exists; the retry
            // does not use it.
            String authToken = AccountsManager.decrypt(accountManager.peekAuthToken(account, authType));
            long expireTime = 0;
            // A missing or non-numeric EXPIRE_TIME leaves expireTime at 0; the value is only
            // logged.
            try {
                expireTime = Long.parseLong(accountManager.getUserData(account, "EXPIRE_TIME"));
            } catch (Exception ignored){ }

            Timber.e("refreshAuthToken: peekAuthToken returned: %s - token present: %s", expireTime,
                    !Utils.isNullOrEmpty(authToken));

            Timber.e("refreshAuthToken: hasValidToken!");

            if ("Native".equals(authType)) {
                // update current token with server response
                String encryptedPasword = accountManager.getPassword(account);
                // The stored password is encrypted and is decrypted before the form login; without
                // a saved password there is nothing to retry with, so the login prompt gets just
                // the username.
                if (!Utils.isNullOrEmpty(encryptedPasword)) {
                    String password = AccountsManager.decrypt(encryptedPasword);
                    return login(originalRequest, chain, username, password);
                } else {
                    initLoginScreen(username, encryptedPasword, true);
                }
            } else if ("Facebook".equals(authType)) {
                if (hasValidToken) {
                    return facebookLogin(originalRequest, chain, fbToken);
                } else {
                    // no valid Facebook session
                    initLoginScreen(username, null, true);
                }
            } else {
                // Any other or missing auth type signs out of the Facebook SDK if it holds a valid
                // session, then asks for a fresh login.
                if (hasValidToken) {
                    LoginManager.getInstance().logOut();
                }

                initLoginScreen(username, null, true);
            }
        } else {
            //cannot get auth token from local storage, log user out from all services
            if (hasValidToken) {
                LoginManager.getInstance().logOut();
            }

            // With no stored account, the login prompt gets neither a username nor a password.
            initLoginScreen(null, null, true);
        }

        return null;
    }

    private Response facebookLogin(Request originalRequest, Chain chain, String fbToken) throws Exception {
        Timber.e("facebookLogin: Retrying new request");

        // The token call is a separate synchronous request made with execute while this chain
        // waits; only the replay goes through chain.proceed.
        ApiClientInterface accountInterface = DrabenoApp.getAccountApiClientInterface();
        Call<AuthUser> authResult = accountInterface.syncAuthUser(fbToken, "Facebook");
        retrofit2.Response<AuthUser> result = authResult.execute();
        AuthUser authUser = result.body();
        Response successfulResponse = null;

        // This path needs isAuthorised as well as a non-null body, while login accepts any
        // non-null body.
        if (authUser != null && authUser.isAuthorised()) {
            String token = authUser.getAccessToken();
            Request newRequest = originalRequest.newBuilder()
                    .header("Authorization", "Bearer " + token)
                    .build();
            // The replay is built from originalRequest, so it carries the new bearer token but not
            // the Connection: close header added in intercept.
            successfulResponse = chain.proceed(newRequest);
            // The new token is saved and ContextData.authPostLogin runs only when the replay
            // returns 200; any other code leaves the old token in place.
            if (successfulResponse.code() == 200) {
                Timber.e("facebookLogin: Auth Token Updated!");
                DrabenoApp.setToken(token);
                ContextData.authPostLogin();
            }
            // A 400 or 401 on the replay is still returned to intercept, which hands it back
            // unchanged, while the user is also sent to the login screen.
            if (successfulResponse.code() == 400 || successfulResponse.code() == 401) {
                // facebook auto auth failed
                // request login from user!
                Timber.e("facebookLogin: auto auth refresh failed!");
                initLoginScreen(null, null, true);
            }
        }

        return successfulResponse;
    }

    private Response login(Request originalRequest, Chain chain, String username, String password) throws Exception {
        Timber.e("login: Retrying new request");
        ApiClientInterface accountInterface = DrabenoApp.getAccountApiClientInterface();
        // grant_type is the literal password, sent with the credentials as form fields to
        // auth/token.
        Call<AuthUser> authResult = accountInterface.syncAuthUser(username, password, "password");
        retrofit2.Response<AuthUser> result = authResult.execute();
        AuthUser authUser = result.body();
        Response successfulResponse = null;

        if (authUser != null) {
            String token = authUser.getAccessToken();
            Request newRequest = originalRequest.newBuilder()
                    .header("Authorization", "Bearer " + token)
                    .build();
            successfulResponse = chain.proceed(newRequest);
            if (successfulResponse.code() == 200) {
                Timber.e("login: Auth Token Updated!");
                DrabenoApp.setToken(token);
                ContextData.authPostLogin();
            }
            if (successfulResponse.code() == 400 || successfulResponse.code() == 401) {
                // auto auth failed
                // request login from user!
                Timber.e("login: auto auth refresh failed!");
                // Here the prompt keeps the username, while the Facebook path clears it.
                initLoginScreen(username, null, true);
            }
        }

        return successfulResponse;
    }

    private void initLoginScreen(String username, String password, boolean autoAuthFailed) {
        // Posts to the app-wide RxMainBus instead of opening a screen, so whichever subscriber
        // handles InitLogin decides what to show; this runs on whatever thread is executing the
        // request.
        DrabenoApp.getRxMainBus().send(new RxMainBus.InitLogin(username, password, autoAuthFailed));
    }
}
