/*
 * Binds the seven views of ForgetPwdActivity by resource id into its fields, and clears them on
 * unbind. ButterKnife.bind in the activity's onCreate creates it.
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

public class ForgetPwdActivity_ViewBinding implements Unbinder {
  private ForgetPwdActivity target;

  @UiThread
  public ForgetPwdActivity_ViewBinding(ForgetPwdActivity target) {
    // Uses the window's decor view as the search root, so it only works after setContentView has
    // inflated the layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgetPwdActivity_ViewBinding(ForgetPwdActivity target, View source) {
    this.target = target;

    // The quoted text names the field in the error ButterKnife reports when the id is absent or
    // the view has another type.
    target.forgetPwdBack_iv = Utils.findRequiredViewAsType(source, R.id.forgetPwdBack_iv, "field 'forgetPwdBack_iv'", ImageView.class);
    target.forgetPwdGetVerify_tv = Utils.findRequiredViewAsType(source, R.id.forgetPwdGetVerify_tv, "field 'forgetPwdGetVerify_tv'", TextView.class);
    target.forgetPwdEmail_et = Utils.findRequiredViewAsType(source, R.id.forgetPwdEmail_et, "field 'forgetPwdEmail_et'", EditText.class);
    target.forgetPwdVerify_et = Utils.findRequiredViewAsType(source, R.id.forgetPwdVerify_et, "field 'forgetPwdVerify_et'", EditText.class);
    target.forgetPwdNewPwd_et = Utils.findRequiredViewAsType(source, R.id.forgetPwdNewPwd_et, "field 'forgetPwdNewPwd_et'", EditText.class);
    target.forgetPwdConfirmPwd_et = Utils.findRequiredViewAsType(source, R.id.forgetPwdConfirmPwd_et, "field 'forgetPwdConfirmPwd_et'", EditText.class);
    target.forgetPwdConfirm_btn = Utils.findRequiredViewAsType(source, R.id.forgetPwdConfirm_btn, "field 'forgetPwdConfirm_btn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgetPwdActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.forgetPwdBack_iv = null;
    target.forgetPwdGetVerify_tv = null;
    target.forgetPwdEmail_et = null;
    target.forgetPwdVerify_et = null;
    target.forgetPwdNewPwd_et = null;
    target.forgetPwdConfirmPwd_et = null;
    target.forgetPwdConfirm_btn = null;
  }
}
