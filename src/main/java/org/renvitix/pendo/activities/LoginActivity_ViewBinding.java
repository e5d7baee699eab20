/*
 * Wires LoginActivity's six @BindView fields to the views of its layout, and releases them again.
 * The decor-view constructor lets the activity bind itself. The two-argument form accepts any root
 * view that holds those ids. unbind may run once per binding instance.
 */
package org.renvitix.pendo.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.renvitix.pendo.R;

/**
 * Binds LoginActivity's view fields by id and clears them in unbind. Each lookup is required, so a
 * missing id or a view of another type throws during binding.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Delegates with the window's decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.loginBack_iv = Utils.findRequiredViewAsType(source, R.id.loginBack_iv, "field 'loginBack_iv'", ImageView.class);
    target.loginEmail_et = Utils.findRequiredViewAsType(source, R.id.loginEmail_et, "field 'loginEmail_et'", EditText.class);
    target.loginPwd_et = Utils.findRequiredViewAsType(source, R.id.loginPwd_et, "field 'loginPwd_et'", EditText.class);
    target.loginConfirm_btn = Utils.findRequiredViewAsType(source, R.id.loginConfirm_btn, "field 'loginConfirm_btn'", Button.class);
    target.loginRegister_tv = Utils.findRequiredViewAsType(source, R.id.loginRegister_tv, "field 'loginRegister_tv'", TextView.class);
    target.loginForgetPwd_tv = Utils.findRequiredViewAsType(source, R.id.loginForgetPwd_tv, "field 'loginForgetPwd_tv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind finds target null here and throws. Clearing target before the fields makes
    // this guard trip on any repeat call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginBack_iv = null;
    target.loginEmail_et = null;
    target.loginPwd_et = null;
    target.loginConfirm_btn = null;
    target.loginRegister_tv = null;
    target.loginForgetPwd_tv = null;
  }
}
