/*
 * Binds the nine view fields of RegisterActivity to views found by id and clears them on unbind.
 * The one-argument constructor uses the window's decor view as the root and delegates to the
 * two-argument one. Each lookup goes through Utils.findRequiredViewAsType, which throws if a view
 * is missing or not of the named type, so the layout has to contain all nine ids. After unbind the
 * activity's view fields are null, so code that touches them must not run afterwards.
 */
package org.renvitix.pendo.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.renvitix.pendo.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value means the bindings are gone.
   */
  private RegisterActivity target;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    target.signupBack_iv = Utils.findRequiredViewAsType(source, R.id.signupBack_iv, "field 'signupBack_iv'", ImageView.class);
    target.registerUserName_et = Utils.findRequiredViewAsType(source, R.id.registerUserName_et, "field 'registerUserName_et'", EditText.class);
    target.registerEmail_et = Utils.findRequiredViewAsType(source, R.id.registerEmail_et, "field 'registerEmail_et'", EditText.class);
    target.registerPwd_et = Utils.findRequiredViewAsType(source, R.id.registerPwd_et, "field 'registerPwd_et'", EditText.class);
    target.registerVerify_et = Utils.findRequiredViewAsType(source, R.id.registerVerify_et, "field 'registerVerify_et'", EditText.class);
    target.registerGetVerify_tv = Utils.findRequiredViewAsType(source, R.id.registerGetVerify_tv, "field 'registerGetVerify_tv'", TextView.class);
    target.registerConfirm_btn = Utils.findRequiredViewAsType(source, R.id.registerConfirm_btn, "field 'registerConfirm_btn'", Button.class);
    target.privacy_ll = Utils.findRequiredViewAsType(source, R.id.privacy_ll, "field 'privacy_ll'", LinearLayout.class);
    target.codeImg_iv = Utils.findRequiredViewAsType(source, R.id.codeImg_iv, "field 'codeImg_iv'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // A second unbind finds target null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.signupBack_iv = null;
    target.registerUserName_et = null;
    target.registerEmail_et = null;
    target.registerPwd_et = null;
    target.registerVerify_et = null;
    target.registerGetVerify_tv = null;
    target.registerConfirm_btn = null;
    target.privacy_ll = null;
    target.codeImg_iv = null;
  }
}
