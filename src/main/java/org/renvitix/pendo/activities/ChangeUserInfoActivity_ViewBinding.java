/*
 * Finds eight views of ChangeUserInfoActivity by id and assigns them to that activity's fields,
 * failing at once if any view is missing or has the wrong class. unbind nulls the same eight
 * fields and can be called only once.
 */
package org.renvitix.pendo.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.renvitix.pendo.R;

public class ChangeUserInfoActivity_ViewBinding implements Unbinder {
  /**
   * Becoming null after unbind is what marks this binding as already cleared.
   */
  private ChangeUserInfoActivity target;

  @UiThread
  public ChangeUserInfoActivity_ViewBinding(ChangeUserInfoActivity target) {
    // The decor view covers the whole window, so the name and password panels are both found
    // whichever one flag hides.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangeUserInfoActivity_ViewBinding(ChangeUserInfoActivity target, View source) {
    this.target = target;

    target.changeUserInfoTitle_tv = Utils.findRequiredViewAsType(source, R.id.changeUserInfoTitle_tv, "field 'changeUserInfoTitle_tv'", TextView.class);
    target.changeUserInfoConfirm_btn = Utils.findRequiredViewAsType(source, R.id.changeUserInfoConfirm_btn, "field 'changeUserInfoConfirm_btn'", Button.class);
    target.changePwd_ll = Utils.findRequiredViewAsType(source, R.id.changePwd_ll, "field 'changePwd_ll'", LinearLayout.class);
    target.changeUserName_ll = Utils.findRequiredViewAsType(source, R.id.changeUserName_ll, "field 'changeUserName_ll'", LinearLayout.class);
    target.newUserName_et = Utils.findRequiredViewAsType(source, R.id.newUserName_et, "field 'newUserName_et'", EditText.class);
    target.oldPwd_et = Utils.findRequiredViewAsType(source, R.id.oldPwd_et, "field 'oldPwd_et'", EditText.class);
    target.newPwd_et = Utils.findRequiredViewAsType(source, R.id.newPwd_et, "field 'newPwd_et'", EditText.class);
    target.newPwdConfirm_et = Utils.findRequiredViewAsType(source, R.id.newPwdConfirm_et, "field 'newPwdConfirm_et'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeUserInfoActivity target = this.target;
    // A second unbind throws here instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every view reference that the constructor set, so the activity's layout is no longer
    // held through these fields.
    target.changeUserInfoTitle_tv = null;
    target.changeUserInfoConfirm_btn = null;
    target.changePwd_ll = null;
    target.changeUserName_ll = null;
    target.newUserName_et = null;
    target.oldPwd_et = null;
    target.newPwd_et = null;
    target.newPwdConfirm_et = null;
  }
}
