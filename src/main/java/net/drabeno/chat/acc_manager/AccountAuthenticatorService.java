package net.drabeno.chat.acc_manager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Exposes the account authenticator to the system.
 */
public class AccountAuthenticatorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind builds a new AccountAuthenticator and returns its binder to the system.
        return new AccountAuthenticator(this).getIBinder();
    }
}
