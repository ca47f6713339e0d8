/*
 * Renders the login form and serves as the View side of the login contract. Button taps, the
 * keyboard's done action and the Facebook login callback feed the presenter. The presenter answers
 * through authResult, toasts, the progress bar and the password-reset dialogs. A successful login
 * stores the token and user name app-wide, logs an analytics event and replaces the login task
 * with MainActivity. The presenter is built lazily if none was set, subscribed in onResume and
 * unsubscribed in onStop.
 */
package net.drabeno.chat.login;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.MainActivity;
import net.drabeno.chat.R;
import net.drabeno.chat.appdata.DrabenoAnalyitics;
import net.drabeno.chat.models.AuthUser;
import net.drabeno.chat.utils.Utils;

import timber.log.Timber;

public class LoginFragment extends Fragment implements LoginContract.View, View.OnClickListener {

    /**
     * The view fields are bound in onCreateView and cleared again in onDestroy, so they are null
     * outside that span.
     */
    @BindView(R.id.login_root_view)
    protected RelativeLayout root_view;

    @BindView(R.id.til_username)
    protected TextInputLayout til_username;

    @BindView(R.id.et_username)
    protected TextInputEditText et_username;

    @BindView(R.id.til_password)
    protected TextInputLayout til_password;

    @BindView(R.id.et_password)
    protected TextInputEditText et_password;

    @BindView(R.id.btn_forgot_pwd)
    protected Button btn_forgot_pwd;

    @BindView(R.id.btn_login)
    protected Button btn_login;

    @BindView(R.id.btn_fb_login)
    protected LoginButton btn_fb_login;

    @BindView(R.id.btn_register)
    protected Button btn_register;

    @BindView(R.id.login_progress)
    protected ProgressBar login_progress;

    /**
     * Set through setPresenter or built on demand in getPresenter, and cleared in onDestroy.
     */
    private LoginContract.Presenter mPresenter;

    /**
     * Holds the last non-empty Facebook access token from the login callback.
     */
    private String fbToken = "";
    private boolean isFacebookLogin = false;
    private boolean isFbLogged = false;
    /**
     * Read in onCreateView. When true, the Facebook login starts as soon as the view is built,
     * without a button tap.
     */
    protected boolean mFaceBookAutoLogin = false;

    /**
     * Receives the activity results forwarded from onActivityResult and routes them to the
     * Facebook callback registered in onCreateView.
     */
    private CallbackManager callbackManager;

    /**
     * Built once and reused on later taps, so text typed into it stays. onForgottenEmailSent drops
     * it, so the next request gets a new dialog.
     */
    private AlertDialog forgotPwdDialog;
    /**
     * Kept so each new toast cancels the previous one and only one is on screen.
     */
    private Toast mToast;

    /**
     * Prefill values that must be set before the view is created. storedUsername starts empty and
     * storedPassword starts null. Both setters ignore null or empty input, so a later empty value
     * never erases an earlier one.
     */
    private String storedUsername = "", storedPassword;

    @Override
    public boolean isFaceBookAutoLogin() {
        return mFaceBookAutoLogin;
    }

    @Override
    public void setFaceBookAutoLogin(boolean autoLogin) {
        mFaceBookAutoLogin = autoLogin;
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public LoginContract.Presenter getPresenter() {
        if (mPresenter == null) {
            // Falls back to the activity's static credentials, combined with this fragment's own
            // auto-login flag.
            mPresenter = new LoginPresenter(this, LoginActivity.getUserName(), LoginActivity.getPassword(), mFaceBookAutoLogin);
        }
        return mPresenter;
    }

    @Override
    public boolean isActivityAlive() {
        // All five conditions must hold. This guards dialogs, external intents and navigation
        // against a missing, finishing or destroyed host.
        return getActivity() != null
                && !getActivity().isFinishing()
                && !getActivity().isDestroyed()
                && !isDetached()
                && isAdded();
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        ButterKnife.bind(this, rootView);

        // The password is filled only when a name is present. With a name but no password, focus
        // moves to the password field instead.
        if (!Utils.isNullOrEmpty(storedUsername)) {
            et_username.setText(storedUsername);
            if (!Utils.isNullOrEmpty(storedPassword)) {
                et_password.setText(storedPassword);
            } else {
                et_password.requestFocus();
            }
        }

        // IME_NULL covers the hardware Enter key and IME_ACTION_DONE the soft keyboard's done key.
        // Both run the same checks as the login button. Returning false for other actions leaves
        // them to default handling.
        et_password.setOnEditorActionListener((textView, id, keyEvent) -> {
            boolean handled = false;
            if (id == EditorInfo.IME_ACTION_DONE
                    || id == EditorInfo.IME_NULL) {
                hideSoftKeyboard();
                initLogin();
                handled = true;
            }
            return handled;
        });

        btn_login.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        btn_forgot_pwd.setOnClickListener(this);

        // A new manager is made on each view creation. The Facebook result reaches it only through
        // onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        // These match the permissions in initFacebookAutoLogin, so manual and automatic Facebook
        // logins request the same scopes.
        btn_fb_login.setPermissions(Arrays.asList("public_profile", "email", "user_birthday"));
        // Makes the Facebook login report its result to this fragment, which is why
        // onActivityResult forwards to callbackManager.
        btn_fb_login.setFragment(this);

        // Callback registration
        btn_fb_login.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // A result without an access token is ignored entirely. An empty token string
                // skips the presenter call, but the result is still stored through DrabenoApp.
                if (loginResult != null && loginResult.getAccessToken() != null) {
                    Timber.e("registerCallback.onSuccess");

                    if (loginResult.getAccessToken() != null) {
                        final String fbToken = loginResult.getAccessToken().getToken();
                        if (fbToken != null && !fbToken.isEmpty()) {
                            // Copied into the field so the token outlives this callback.
                            // isFacebookLogin marks that this path ran.
                            LoginFragment.this.fbToken = fbToken;
                            isFacebookLogin = true;
                            getPresenter().facebookLogin(LoginFragment.this.fbToken);
                        }
                    }

                    DrabenoApp.setLoginResult(loginResult);
                }
            }

            @Override
            public void onCancel() {
                Timber.e("FacebookCallback.onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
            }
        });

        // Runs on every view creation while the flag is true, not just once.
        if (isFaceBookAutoLogin()) {
            initFacebookAutoLogin();
        }

        return rootView;
    }

    /**
     * Passing this fragment makes the Facebook login report back to onActivityResult here.
     */
    public void initFacebookAutoLogin() {
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile",
                "email", "user_birthday"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding, none of the registered Facebook callbacks would fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initLogin() {
        // Both fields are checked before deciding, so both errors can show at once. Example: an
        // empty name with a filled password sets the name error, clears the password error, leaves
        // success false and makes no presenter call.
        boolean success = true;
        String username = "";
        String password = "";

        // Check the input fields
        if (!checkField(et_username)) {
            success = false;
            et_username.setError(getString(R.string.hint_empty_profile_name));
        } else {
            et_username.setError(null);
            username = getFieldText(et_username);
        }

        if (!checkField(et_password)) {
            success = false;
            et_password.setError(getString(R.string.hint_empty_password));
        } else {
            et_password.setError(null);
            password = getFieldText(et_password);
        }

        // Attempt the login through the presenter
        if (success) {
            getPresenter().login(username, password);
        }
    }

    @Override
    public void authResult(String username, String password, AuthUser authUser, boolean facebookLogin) {
        // The bar is turned off for every outcome, including failures.
        showProgressBar(false); // ensure the progress bar is off.
        Timber.e("authResult: %s - %s", username, facebookLogin);

        // A null authUser gives a generic failure toast. So does an unauthorised user who is not a
        // new Facebook user and has no error description; with a description, that text is shown
        // instead. A new Facebook user gets no message.
        if (authUser != null) {
            if (authUser.isAuthorised()) {
                // The account is stored and the token and name are set app-wide before navigation,
                // because initMainActivity finishes this activity.
                getPresenter().addAccount(username, password, authUser, facebookLogin);
                DrabenoApp.setToken(authUser.getAccessToken());
                DrabenoApp.setUserName(username);
                showToast(R.string.re_login_success); // show success message
                if (facebookLogin) {
                    DrabenoAnalyitics.sendLoginEvent("facebook_login");
                } else {
                    DrabenoAnalyitics.sendLoginEvent("drabeno_login");
                }
                initMainActivity(username);
            } else if (authUser.isFacebookNewUser()) {
                // No error message for a new Facebook user.
            } else {
                if (!Utils.isNullOrEmpty(authUser.getErrorDescription())) {
                    showToast(authUser.getErrorDescription());
                } else {
                    showToast(R.string.re_login_failed);
                }
            }
        } else {
            showToast(R.string.re_login_failed);
        }
    }

    @Override
    public void setUserAuthToken(String username, AuthUser authUser) {
        // Only an authorised user changes the app-wide token and name. Otherwise nothing happens
        // and no message is shown.
        if (authUser != null && authUser.isAuthorised()) {
            DrabenoApp.setToken(authUser.getAccessToken());
            DrabenoApp.setUserName(username);
        }
    }

    @Override
    public void startUrlActionView(String uri) {
        // A null or empty uri does nothing. Failure to start, for example when no app handles the
        // link, is only logged.
        if (isActivityAlive()) {
            try {
                if (!Utils.isNullOrEmpty(uri)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(uri));
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getFieldText(TextInputEditText textInputEditText) {
        // Returns "" rather than null for a missing field or text.
        return textInputEditText != null
                && textInputEditText.getText() != null ? textInputEditText.getText().toString() : "";
    }

    @Override
    public boolean checkField(TextInputEditText textInputEditText) {
        // True only for a non-null field whose text is not null or empty by Utils.isNullOrEmpty.
        return (textInputEditText != null
                && textInputEditText.getText() != null
                && !Utils.isNullOrEmpty(textInputEditText.getText().toString()));
    }

    @Override
    public void hideSoftKeyboard() {
        Utils.hideSoftKeyboard(getActivity());
    }

    @Override
    public void setStoredUserName(String userName) {
        if (!Utils.isNullOrEmpty(userName)) {
            storedUsername = userName;
        }
    }

    @Override
    public void setStoredPassword(String password) {
        if (!Utils.isNullOrEmpty(password)) {
            storedPassword = password;
        }
    }

    @Override
    public void showToast(int message) {
        // The earlier toast is cancelled even if the activity check below then fails, so no toast
        // may remain visible.
        if (isAdded()) {
            if (mToast != null) {
                mToast.cancel();
            }

            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                mToast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
                mToast.show();
            }
        }
    }

    @Override
    public void showToast(String message) {
        if (isAdded()) {
            if (mToast != null) {
                mToast.cancel();
            }

            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                mToast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
                mToast.show();
            }
        }
    }

    @Override
    public void showProgressBar(boolean show) {
        if (login_progress != null) {
            // GONE makes the hidden bar take no layout space.
            login_progress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Only these three views use this listener. Any other id falls through with no action.
        switch (view.getId()) {
            case R.id.btn_forgot_pwd:
                forgottenPassword();
                break;

            case R.id.btn_login:
                initLogin();
                break;

            case R.id.btn_register:
                goToDrabenoApp();
                break;
        }
    }

    @Override
    public void goToDrabenoApp() {
        // Opens the registration page in a viewer app. Failure to start one is only logged.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.datingsite.example/"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void forgottenPassword() {
        if (isActivityAlive()) {
            // Later taps reshow the cached dialog, with its listeners and typed text intact.
            if (forgotPwdDialog != null) {
                forgotPwdDialog.show();
            } else {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                View mView = getActivity().getLayoutInflater().inflate(R.layout.view_dialog_forgot_pwd, null);

                // Create the alert.
                forgotPwdDialog = mBuilder.setView(mView).create();
                // Back presses and outside taps cannot close the dialog. Only the cancel and
                // continue buttons dismiss it.
                forgotPwdDialog.setCancelable(false);
                forgotPwdDialog.setCanceledOnTouchOutside(false);
                forgotPwdDialog.show();

                // Setup the Widgets
                final Button btn_continue = mView.findViewById(R.id.btn_continue);
                final Button btn_cancel = mView.findViewById(R.id.btn_cancel);
                final TextView btn_contact_support = mView.findViewById(R.id.btn_contact_support);
                final EditText det_profile_name_email = mView.findViewById(R.id.det_profile_name_email);

                btn_contact_support.setOnClickListener(view -> sendSupportEmail());

                btn_cancel.setOnClickListener(view -> Utils.dismissDialog(forgotPwdDialog));

                btn_continue.setOnClickListener(v -> {
                    // An empty field gets a required-field error and nothing is sent. Example:
                    // "alex" has no @, so it is sent as a profile name with isEmail false. Text
                    // with @ must also match the email pattern; otherwise the field shows an error
                    // and the dialog stays open.
                    if (!fieldNullOrEmpty(det_profile_name_email)) {
                        String nameOrEmail = det_profile_name_email.getText().toString();
                        if (isEmail(det_profile_name_email)) {
                            boolean valid = isValidEmail(det_profile_name_email);
                            if (!Utils.isNullOrEmpty(nameOrEmail) && valid) {
                                Utils.dismissDialog(forgotPwdDialog);
                                // Dismissed before the request, so the dialog is gone while the
                                // presenter works.
                                getPresenter().forgottenPassword(nameOrEmail, true);
                            }
                        } else {
                            if (!Utils.isNullOrEmpty(nameOrEmail)) {
                                Utils.dismissDialog(forgotPwdDialog);
                                getPresenter().forgottenPassword(nameOrEmail, false);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onForgottenEmailSent() {
        if (isActivityAlive()) {
            AlertDialog.Builder forgottenEmailDialogBuilder = new AlertDialog.Builder(getActivity());
            forgottenEmailDialogBuilder.setTitle(getString(R.string.action_success));
            forgottenEmailDialogBuilder.setMessage(getString(R.string.hint_forgotten_email_sent));

            // Add a button
            forgottenEmailDialogBuilder.setPositiveButton(R.string.action_ok, (dialog, which) -> {
                dialog.dismiss();
            });

            final AlertDialog forgottenEmailDialog = forgottenEmailDialogBuilder.create();
            forgottenEmailDialog.setCancelable(false);
            forgottenEmailDialog.setCanceledOnTouchOutside(false);
            forgottenEmailDialog.show();

            // Drops the cached dialog, so the next forgotten-password tap builds a fresh one with
            // an empty field.
            if (forgotPwdDialog != null) {
                forgotPwdDialog = null;
            }
        }
    }

    @Override
    public boolean isEmail(EditText field) {
        // Only checks for an @ character; isValidEmail checks the full pattern. Through
        // fieldNullOrEmpty it also sets or clears the required-field error.
        boolean isEmail = false;
        if (!fieldNullOrEmpty(field)) {
            field.setError(null);
            if (field.getText().toString().contains("@")) {
                isEmail = true;
            }
        }
        return isEmail;
    }

    @Override
    public boolean isValidEmail(EditText field) {
        boolean isValid = false;
        if (!fieldNullOrEmpty(field)) {
            final CharSequence value = field.getText();

            // Match against the email pattern; flag an error only
            // when the text contains @ and so looks like an email address.
            if (Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                isValid = true;
                field.setError(null);
            } else {
                if (field.getText().toString().contains("@")) {
                    field.setError(getText(R.string.error_invalid_email));
                }
            }
        }

        return isValid;
    }

    @Override
    public boolean fieldNullOrEmpty(EditText field) {
        // As a side effect, this sets the required-field error on empty text and clears it
        // otherwise. A null field returns true and has no error set.
        boolean nullOrEmpty = true;
        if (field != null) {
            if (field.getText() != null
                    && !Utils.isNullOrEmpty(field.getText().toString())) {
                nullOrEmpty = false;
                field.setError(null);
            } else {
                field.setError(getText(R.string.error_field_required));
            }
        }
        return nullOrEmpty;
    }

    @Override
    public void initMainActivity(String username) {
        // Does nothing when the host is gone or the fragment's state is already saved, so the
        // login screen then stays up.
        if (isActivityAlive() && !isStateSaved()) {
            Timber.e("initMainActivity");

            // Ensure the progress bar is removed.
            login_progress.setVisibility(View.INVISIBLE);

            // Close the login Activity
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // finishAndRemoveTask, available from API 21, also removes the task from recents.
                // Older versions only finish the activity.
                getActivity().finishAndRemoveTask();
            } else {
                getActivity().finish();
            }

            Intent intent = new Intent(getActivity(), MainActivity.class);
            if (getActivity().getIntent() != null) {
                // Passes the app-link extra received by the login activity on to MainActivity
                // unchanged.
                Uri applinkUri = getActivity().getIntent().getParcelableExtra("al_applink_data");
                if (applinkUri != null) {
                    intent.putExtra("al_applink_data", applinkUri);
                }
            }
            intent.putExtra("USER_NAME", username);
            // With CLEAR_TOP and SINGLE_TOP, a running MainActivity receives this intent instead
            // of a second copy starting.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Needs an attached activity. sendSupportEmail calls this only after isActivityAlive passes.
     */
    @Override
    public String getSupportEmailMessage() {
        // The subject and the body are URI-encoded, as the body holds spaces, newlines and colons.
        return "mailto:"
                + getActivity().getString(R.string.support_email)
                + "?subject="
                + Uri.encode(getActivity().getString(R.string.support_title))
                + "&body="
                + Uri.encode(getSupportEmailBody());
    }

    @Override
    public String getSupportEmailBody() {
        // The profile-name line uses a fixed resource string, not the typed name. The version
        // comes from getAppVersion and may be null.
        return "Hello,\n\n"
                + getString(R.string.support_device) + ": " + Build.MODEL + "\n"
                + getString(R.string.support_app_version) + ": " + getAppVersion(getActivity()) + "\n"
                + getString(R.string.support_profile_name) + ": " + getString(R.string.hint_forgotten_profile_name)
                + "\n\n"
                + "Ticket Description: ";
    }

    @Override
    public String getAppVersion(Context context) {
        // Flag 0 asks for basic package info only. The result stays null when the package lookup
        // fails.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null ? packageInfo.versionName : null;
    }

    @Override
    public void sendSupportEmail() {
        if (isActivityAlive()) {
            try {
                // ACTION_SENDTO with a mailto URI targets email apps rather than any sharing app.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse(getSupportEmailMessage()));
                startActivity(emailIntent);
            } catch (ActivityNotFoundException e) {
                // No email app; fall back to the web ticket form
                openSupportTicketSubmit();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void openSupportTicketSubmit() {
        // Reached from sendSupportEmail when no email app exists. If nothing can open the page
        // either, the exception is only logged.
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://helpdesk.example/Tickets/Submit"));
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.e("onResume");
        // The presenter is subscribed from each resume until the next stop.
        getPresenter().subscribe();
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.e("onStop");
        getPresenter().unsubscribe();
    }

    @Override
    public void onDestroy() {
        // Releases the presenter and views. Calling getPresenter after this builds a new
        // presenter.
        mPresenter = null;
        root_view = null;
        til_username = null;
        et_username = null;
        til_password = null;
        et_password = null;
        btn_forgot_pwd = null;
        btn_login = null;
        btn_fb_login = null;
        login_progress = null;
        callbackManager = null;
        super.onDestroy();
    }
}
