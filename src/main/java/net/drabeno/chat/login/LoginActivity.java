/*
 * Hosts the login screen. It takes an optional user name, password and Facebook auto-login flag
 * from the launching intent. It then puts a LoginFragment in the main frame and builds a
 * LoginPresenter for it from those values. The credentials are kept in static fields, so
 * LoginFragment can read them when it has to create a presenter itself.
 */
package net.drabeno.chat.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.drabeno.chat.R;
import net.drabeno.chat.utils.ActivityUtils;
import net.drabeno.chat.utils.Utils;

public class LoginActivity extends AppCompatActivity {

    /**
     * These are static, so the values outlive this activity instance. An intent without the extras
     * leaves earlier values in place rather than clearing them.
     */
    protected static String mUserName, mPassword;
    /**
     * This stays false when the intent carries no FB_AUTO_LOGIN extra. It is passed only into the
     * presenter, not to the fragment directly.
     */
    protected boolean mFaceBookAutoLogin = false;

    public static String getUserName() {
        return mUserName;
    }

    public static String getPassword() {
        return mPassword;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);
        Utils.setSecureFlag(getWindow());

        Intent data = getIntent();
        if (data.getStringExtra("USER_NAME") != null) {
            mUserName = data.getStringExtra("USER_NAME");
        }

        if (data.getStringExtra("USER_PASS") != null) {
            mPassword = data.getStringExtra("USER_PASS");
        }

        // When a FB_AUTO_LOGIN extra is present, its boolean value sets the Facebook auto-login.
        if (data.hasExtra("FB_AUTO_LOGIN")) {
            mFaceBookAutoLogin = data.getBooleanExtra("FB_AUTO_LOGIN", false);
        }

        // After a configuration change the fragment manager restores the earlier fragment. A new
        // one is added only when the frame is empty, so two login fragments never stack.
        LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fl_MainFrame);
        if (loginFragment == null) {
            loginFragment = LoginFragment.newInstance();
            ActivityUtils.replaceFragmentToActivity(
                    getSupportFragmentManager(),
                    loginFragment, R.id.fl_MainFrame);
        }

        /** Create the presenter **/
        new LoginPresenter(loginFragment, mUserName, mPassword, mFaceBookAutoLogin);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // This runs the same back path, so the fade transition also applies to up navigation.
        // Returning true reports the event as handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
