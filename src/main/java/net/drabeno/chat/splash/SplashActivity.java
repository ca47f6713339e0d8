package net.drabeno.chat.splash;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.MainActivity;
import net.drabeno.chat.acc_manager.AccountUtils;
import net.drabeno.chat.acc_manager.AccountsManager;
import net.drabeno.chat.appdata.ContextData;
import net.drabeno.chat.login.LoginActivity;
import net.drabeno.chat.utils.Utils;

/**
 * The launcher. A stored account with a valid token, once the terms are accepted, goes to the main
 * screen; anything else goes to login, with the stored user name if there is one.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccountsByType(AccountUtils.ACCOUNT_TYPE);
        String userName = null;
        String token = null;
        long expireTime = 0;
        if (accounts.length != 0) {
            userName = accountManager.getUserData(accounts[0], AccountUtils.ARG_USER_NAME);
            String authType = accountManager.getUserData(accounts[0], AccountUtils.ARG_AUTH_TYPE);
            // Logout clears the auth type, which leaves no token to read.
            if (!Utils.isNullOrEmpty(authType)) {
                token = AccountsManager.decrypt(accountManager.peekAuthToken(accounts[0], authType));
            }
            try {
                expireTime = Long.parseLong(accountManager.getUserData(accounts[0], AccountUtils.ARG_EXPIRE_TIME));
            } catch (Exception ignored) { }
        }

        Intent intent;
        if (!ContextData.showTCScreen() && AccountsManager.hasValidToken(token, expireTime)) {
            DrabenoApp.setToken(token);
            DrabenoApp.setUserName(userName);
            intent = new Intent(this, MainActivity.class);
            // A notification opens this screen when the app had no token: its action and extras
            // go on to the main screen.
            intent.setAction(getIntent().getAction());
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        intent.putExtra("USER_NAME", userName);
        startActivity(intent);
        finish();
    }
}
