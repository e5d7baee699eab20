/*
 * Binds LanguageActivity's back arrow, radio group and four radio buttons by resource id into its
 * fields, and clears all six on unbind. The field names square1_rb to square4_rb differ from their
 * ids languagesquare1_rb to languagesquare4_rb.
 */
package org.renvitix.pendo.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.renvitix.pendo.R;

public class LanguageActivity_ViewBinding implements Unbinder {
  private LanguageActivity target;

  @UiThread
  public LanguageActivity_ViewBinding(LanguageActivity target) {
    // Searches the window's decor view, so the layout must already be set with setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LanguageActivity_ViewBinding(LanguageActivity target, View source) {
    this.target = target;

    target.languageBack_iv = Utils.findRequiredViewAsType(source, R.id.languageBack_iv, "field 'languageBack_iv'", ImageView.class);
    target.languageRadiogroup = Utils.findRequiredViewAsType(source, R.id.languageRadiogroup, "field 'languageRadiogroup'", RadioGroup.class);
    // The quoted text names the field in ButterKnife's error when this id is absent or has another
    // view type.
    target.square1_rb = Utils.findRequiredViewAsType(source, R.id.languagesquare1_rb, "field 'square1_rb'", RadioButton.class);
    target.square2_rb = Utils.findRequiredViewAsType(source, R.id.languagesquare2_rb, "field 'square2_rb'", RadioButton.class);
    target.square3_rb = Utils.findRequiredViewAsType(source, R.id.languagesquare3_rb, "field 'square3_rb'", RadioButton.class);
    target.square4_rb = Utils.findRequiredViewAsType(source, R.id.languagesquare4_rb, "field 'square4_rb'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LanguageActivity target = this.target;
    // Nulling target before clearing the fields makes any later unbind throw rather than run
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.languageBack_iv = null;
    target.languageRadiogroup = null;
    target.square1_rb = null;
    target.square2_rb = null;
    target.square3_rb = null;
    target.square4_rb = null;
  }
}
