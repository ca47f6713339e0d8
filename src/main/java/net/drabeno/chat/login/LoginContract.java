/*
 * Declares the two sides of the login screen. The View shows fields, toasts, dialogs and
 * navigation. The Presenter runs the password login, the Facebook login, account storage and
 * password-reset requests. The view calls presenter methods on user actions, and outcomes come
 * back through calls such as authResult, setUserAuthToken and onForgottenEmailSent.
 */
package net.drabeno.chat.login;

import android.content.Context;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputEditText;

import net.drabeno.chat.models.AuthUser;
import net.drabeno.chat.utils.BasePresenter;
import net.drabeno.chat.utils.BaseView;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface LoginContract {

    /**
     * Interface fields are implicitly public static final, so these string constants are visible
     * to every implementer of the contract.
     */
    String GRANT_TYPE = "password";
    String FACEBOOK_PROVIDER = "Facebook";

    interface View extends BaseView<Presenter> {
        Context getViewContext();
        String getFieldText(TextInputEditText field);
        boolean checkField(TextInputEditText field);
        boolean isActivityAlive();
        void hideSoftKeyboard();
        void setStoredUserName(String userName);
        void setStoredPassword(String password);
        void initLogin();
        /**
         * Receives the outcome of both login paths. facebookLogin says which path ran, so the view
         * can pick the matching analytics event.
         */
        void authResult(String userName, String password, AuthUser authUser, boolean facebookLogin);
        /**
         * Unlike authResult, this only stores the token and name for an authorised user, with no
         * navigation or message.
         */
        void setUserAuthToken(String userName, AuthUser authUser);
        void showProgressBar(boolean show);
        void showToast(int message);
        void showToast(String message);
        void goToDrabenoApp();
        void forgottenPassword();
        void onForgottenEmailSent();
        boolean isEmail(EditText editText);
        boolean isValidEmail(EditText editText);
        boolean fieldNullOrEmpty(EditText editText);
        void initMainActivity(String userName);
        String getSupportEmailMessage();
        String getSupportEmailBody();
        String getAppVersion(Context context);
        void sendSupportEmail();
        void openSupportTicketSubmit();
        boolean isFaceBookAutoLogin();
        void setFaceBookAutoLogin(boolean autoLogin);
        void startUrlActionView(String uri);
    }

    interface Presenter extends BasePresenter {
        void addAccount(String username, String password, AuthUser authUser, boolean facebookLogin);
        void login(String username, String password);
        void facebookLogin(String accessToken);
        /**
         * The boolean says whether the string is sent as an email address or as a profile name.
         */
        void forgottenPassword(String string, boolean isEmail);
    }
}
