package net.drabeno.chat;

import net.drabeno.chat.acc_manager.AccountsManager;
import net.drabeno.chat.models.AuthUser;

/**
 * Test helper: logs a seeded user in through the app's own account API client and stores the
 * account the way LoginPresenter and LoginFragment.authResult do.
 */
public final class TestLogin {

    private TestLogin() {
    }

    /** Returns the access token the stand-in handed out. */
    public static String as(String username, String password) {
        AuthUser authUser = DrabenoApp.getAccountApiClientInterface()
                .authUser(username, password, "password").blockingFirst();
        if (!authUser.isAuthorised()) {
            throw new AssertionError("login refused for " + username + ": " + authUser.getErrorDescription());
        }
        // The account, token and name are set as after a real login. The last call to as() decides
        // which user the app runs as.
        AccountsManager.addAccount(username, password, authUser.getAccessToken(), authUser.getExpiresIn(), false);
        DrabenoApp.setToken(authUser.getAccessToken());
        DrabenoApp.setUserName(username);
        return authUser.getAccessToken();
    }
}
