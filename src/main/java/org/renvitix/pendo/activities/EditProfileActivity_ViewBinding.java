/*
 * Binds three views of an EditProfileActivity's layout into that activity's fields, and clears
 * them again. The constructors fill the fields from a view tree. Unbind sets them back to null and
 * works only once for each binding.
 */
package org.renvitix.pendo.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.renvitix.pendo.R;

public class EditProfileActivity_ViewBinding implements Unbinder {
  private EditProfileActivity target;

  @UiThread
  public EditProfileActivity_ViewBinding(EditProfileActivity target) {
    // The window's decor view is the root of the whole window, so views added through
    // setContentView are found under it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditProfileActivity_ViewBinding(EditProfileActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type.
    target.editProfileBack_iv = Utils.findRequiredViewAsType(source, R.id.editProfileBack_iv, "field 'editProfileBack_iv'", ImageView.class);
    target.setNewName_ll = Utils.findRequiredViewAsType(source, R.id.setNewName_ll, "field 'setNewName_ll'", LinearLayout.class);
    target.setNewPwd_ll = Utils.findRequiredViewAsType(source, R.id.setNewPwd_ll, "field 'setNewPwd_ll'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of clearing the fields again.
    this.target = null;

    target.editProfileBack_iv = null;
    target.setNewName_ll = null;
    target.setNewPwd_ll = null;
  }
}
