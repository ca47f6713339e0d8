/*
 * Connects LoginFragment's view fields to the views of an inflated layout and clears them again.
 * The constructor looks up each id in the source view, checks its type and assigns it to the
 * matching field. unbind sets the same fields back to null and may run only once per binding.
 */
package net.drabeno.chat.login;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.drabeno.chat.R;

public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind. Null afterwards marks the bindings as cleared.
   */
  private LoginFragment target;

  public LoginFragment_ViewBinding(LoginFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field when the layout lacks the id or the
    // view has another type. A layout mismatch therefore surfaces at bind time.
    target.root_view = Utils.findRequiredViewAsType(source, R.id.login_root_view, "field 'root_view'", RelativeLayout.class);
    target.til_username = Utils.findRequiredViewAsType(source, R.id.til_username, "field 'til_username'", TextInputLayout.class);
    target.et_username = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'et_username'", TextInputEditText.class);
    target.til_password = Utils.findRequiredViewAsType(source, R.id.til_password, "field 'til_password'", TextInputLayout.class);
    target.et_password = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'et_password'", TextInputEditText.class);
    target.btn_forgot_pwd = Utils.findRequiredViewAsType(source, R.id.btn_forgot_pwd, "field 'btn_forgot_pwd'", Button.class);
    target.btn_login = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btn_login'", Button.class);
    target.btn_fb_login = Utils.findRequiredViewAsType(source, R.id.btn_fb_login, "field 'btn_fb_login'", LoginButton.class);
    target.btn_register = Utils.findRequiredViewAsType(source, R.id.btn_register, "field 'btn_register'", Button.class);
    target.login_progress = Utils.findRequiredViewAsType(source, R.id.login_progress, "field 'login_progress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    LoginFragment target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binding stops referring to the fragment.
    this.target = null;

    target.root_view = null;
    target.til_username = null;
    target.et_username = null;
    target.til_password = null;
    target.et_password = null;
    target.btn_forgot_pwd = null;
    target.btn_login = null;
    target.btn_fb_login = null;
    target.btn_register = null;
    target.login_progress = null;
  }
}
