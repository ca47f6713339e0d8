/*
 * Exercises the login screen under Robolectric against a running backend: password and Facebook
 * sign-in, empty-field checks, the forgotten-password dialog and the register and support intents.
 * setUp starts the content providers first so the Facebook SDK is ready, then builds LoginActivity
 * and takes its LoginFragment from the main frame, which most tests drive through its views. A
 * successful login is checked twice: by the started MainActivity intent and by the single account
 * in AccountManager, whose password and auth token are read back with AccountsManager.decrypt.
 */
package net.drabeno.chat.login;

import static net.drabeno.chat.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import java.lang.reflect.Method;
import java.util.Arrays;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.MainActivity;
import net.drabeno.chat.R;
import net.drabeno.chat.StartApp;
import net.drabeno.chat.acc_manager.AccountUtils;
import net.drabeno.chat.acc_manager.AccountsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Built again in setUp for each test.
     */
    private LoginActivity activity;
    private LoginFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built so the SDK is started when the screen first uses it.
        StartApp.startProviders(); // Facebook's SDK starts from its provider
        activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        // The login fragment sits in fl_MainFrame; the cast fails setup if another fragment is
        // there.
        fragment = (LoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_MainFrame);
    }

    @Test
    public void passwordLoginStoresAccountAndOpensMain() {
        fragment.et_username.setText("alex");
        fragment.et_password.setText("alex-pass-1");
        fragment.btn_login.performClick();

        // waitFor polls until the login's network answer has started MainActivity; its USER_NAME
        // extra must carry the name typed in.
        Intent main = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("alex", main.getStringExtra("USER_NAME"));
        assertTrue(activity.isFinishing());

        Account account = storedAccount();
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        // The stored account records native auth; its password is the typed one and its auth token
        // equals the session token, both stored encrypted.
        assertEquals(AccountUtils.AUTH_TYPE_NATIVE, am.getUserData(account, AccountUtils.ARG_AUTH_TYPE));
        assertEquals("alex-pass-1", AccountsManager.decrypt(am.getPassword(account)));
        assertEquals(DrabenoApp.getToken(),
                AccountsManager.decrypt(am.peekAuthToken(account, AccountUtils.AUTH_TYPE_NATIVE)));
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        fragment.et_username.setText("alex");
        fragment.et_password.setText("not-the-password");
        fragment.btn_login.performClick();

        // The toast carries the server's own error text, not an app string; no activity starts and
        // no account is stored.
        assertEquals("The user name or password is incorrect.", waitFor(ShadowToast::getTextOfLatestToast));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType(AccountUtils.ACCOUNT_TYPE).length);
    }

    @Test
    public void emptyProfileNameIsReportedAndNothingIsSent() {
        fragment.et_password.setText("alex-pass-1");
        fragment.btn_login.performClick();

        // Only the user name field gets an error and the progress view stays gone, which shows the
        // request was never sent.
        assertEquals(activity.getString(R.string.hint_empty_profile_name), fragment.et_username.getError().toString());
        assertNull(fragment.et_password.getError());
        assertEquals(View.GONE, fragment.login_progress.getVisibility());
    }

    @Test
    public void facebookTokenLogsInThroughExternalAuth() throws Exception {
        fragment.btn_fb_login.performClick();
        ShadowActivity.IntentForResult facebook = shadowOf(activity).getNextStartedActivityForResult();
        // The request parcel the SDK put in its intent is needed to build a matching result.
        Parcelable request = facebook.intent
                .getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");

        // What Facebook hands back after the user signs in: the stand-in's seeded token, wrapped
        // the way the SDK's own login activity returns it (its result classes are package-private).
        AccessToken token = new AccessToken("fb-token-alex", FacebookSdk.getApplicationId(), "10001",
                Arrays.asList("public_profile", "email"), null, null, null, null, null, null);
        // The result class is not public, so createTokenResult is reached by reflection; invoke
        // takes null as the receiver because the method is static.
        Method createTokenResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod(
                "createTokenResult", request.getClass(), AccessToken.class);
        createTokenResult.setAccessible(true);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result",
                (Parcelable) createTokenResult.invoke(null, request, token));
        // Answering the same intent hands the token to the SDK, which passes it to the app for its
        // backend login.
        shadowOf(activity).receiveResult(facebook.intent, Activity.RESULT_OK, data);

        // Started intents are drained until one outside the com.facebook package appears;
        // returning null keeps waitFor polling.
        Intent main = waitFor(() -> {
            Intent started = shadowOf(activity).getNextStartedActivity(); // Facebook's comes first
            return started != null && !started.getComponent().getClassName().startsWith("com.facebook") ? started : null;
        });
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Account account = storedAccount();
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        assertEquals(AccountUtils.AUTH_TYPE_FACEBOOK, am.getUserData(account, AccountUtils.ARG_AUTH_TYPE));
        // For a Facebook login the stored password is the Facebook access token string.
        assertEquals("fb-token-alex", AccountsManager.decrypt(am.getPassword(account)));
        assertEquals(DrabenoApp.getToken(),
                AccountsManager.decrypt(am.peekAuthToken(account, AccountUtils.AUTH_TYPE_FACEBOOK)));
    }

    @Test
    public void facebookAutoLoginExtraStartsFacebookSignIn() {
        // With FB_AUTO_LOGIN set the screen starts Facebook sign-in by itself, so the first
        // started-for-result intent must be FacebookActivity.
        LoginActivity auto = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                        .putExtra("FB_AUTO_LOGIN", true)).setup().get();

        ShadowActivity.IntentForResult facebook = shadowOf(auto).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", facebook.intent.getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordRequestIsSentAndConfirmed() {
        fragment.btn_forgot_pwd.performClick();
        Dialog forgot = ShadowDialog.getLatestDialog();
        ((EditText) forgot.findViewById(R.id.det_profile_name_email)).setText("alex");
        forgot.findViewById(R.id.btn_continue).performClick();
        // Continue closes the input dialog; the test then waits until a different dialog becomes
        // the latest one.
        assertFalse(forgot.isShowing());

        // The stand-in answers 200 only for a known profile; then the sent message shows.
        Dialog sent = waitFor(() -> ShadowDialog.getLatestDialog() != forgot ? ShadowDialog.getLatestDialog() : null);
        assertEquals(activity.getString(R.string.hint_forgotten_email_sent),
                ((TextView) sent.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void registerAndSupportSendTheirIntents() {
        fragment.btn_register.performClick();
        // Each intent is read right after its click with no wait, so both are expected to start
        // synchronously.
        Intent register = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, register.getAction());
        assertEquals(Uri.parse("https://www.datingsite.example/"), register.getData());

        fragment.btn_forgot_pwd.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_contact_support).performClick();
        Intent support = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, support.getAction());
        assertEquals("mailto", support.getData().getScheme());
        // The mailto target is the support address string followed by a subject query.
        assertTrue(support.getDataString().startsWith("mailto:" + activity.getString(R.string.support_email) + "?subject="));
    }

    private static Account storedAccount() {
        Account[] accounts = AccountManager.get(RuntimeEnvironment.getApplication())
                .getAccountsByType(AccountUtils.ACCOUNT_TYPE);
        // Fails unless exactly one account of the app's type exists.
        assertEquals(1, accounts.length);
        return accounts[0];
    }
}
