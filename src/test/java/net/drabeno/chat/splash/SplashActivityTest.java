package net.drabeno.chat.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.MainActivity;
import net.drabeno.chat.TestLogin;
import net.drabeno.chat.appdata.ContextData;
import net.drabeno.chat.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher routes by the stored account and the terms flag. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Starts the app's launcher activity the way the home screen does; returns where it went. */
    static Intent launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Resolved from the manifest, so the next line checks that SplashActivity really is the
        // launcher.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // Each call consumes one started activity, so calling this twice in a test gives each
        // launch its own result.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void routesToLoginWithoutAccount() {
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void routesToMainWithStoredAccountOnceTermsAreAccepted() {
        String token = TestLogin.as("alex", "alex-pass-1");
        // The stored account is still present, yet the first launch must go to login, because the
        // terms have not been accepted yet.
        DrabenoApp.setToken(null); // as after a process restart: only the stored account is left

        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());

        ContextData.acceptTermsAndConditions();
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("alex", next.getStringExtra("USER_NAME"));
        // The token is expected to be restored from the stored account and to equal the one from
        // the login.
        assertEquals(token, DrabenoApp.getToken());
    }
}
