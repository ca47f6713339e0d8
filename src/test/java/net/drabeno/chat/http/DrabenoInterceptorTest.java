package net.drabeno.chat.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.StartApp;
import net.drabeno.chat.TestLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Silent re-login with the stored account, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DrabenoInterceptorTest {

    @Test
    public void unknownTokenIsRenewedWithTheStoredAccount() throws Exception {
        StartApp.startProviders(); // the interceptor asks Facebook's SDK for a session first
        // The API clients are static and keep the context of the first test's application (a
        // device process has one); the account client and its interceptor are built anew for this one.
        ReflectionHelpers.setStaticField(APIClient.class, "apiAccountClientInterface", null);
        // Both caches must be cleared, because DrabenoApp keeps its own reference besides
        // APIClient's. Clearing only one would leave the earlier account client in use.
        ReflectionHelpers.setStaticField(DrabenoApp.class, "mApiAccountClientInterface", null);
        TestLogin.as("alex", "alex-pass-1");
        // This is set after the login, so the unknown token replaces the one TestLogin stored. The
        // stored account is what the renewal logs in with.
        DrabenoApp.setToken("a-token-the-stand-in-never-issued");

        // account/me answers 401 to the stale token; the interceptor logs in again and replays it.
        assertEquals("alex", DrabenoApp.getAccountApiClientInterface().getProfileName().blockingFirst().getUsername());
        // The token must differ afterwards, which shows the answer came through a renewed login.
        assertNotEquals("a-token-the-stand-in-never-issued", DrabenoApp.getToken());
    }
}
