/*
 * Fills LoadPgnActivity's view fields with views found by id under a root view, and sets them back
 * to null in unbind. The one-argument constructor uses the activity window's decor view as that
 * root. Each lookup is required, so binding throws if an id is absent or its view is not of the
 * field's type. After unbind the instance holds no target, and a second unbind throws
 * IllegalStateException.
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
import org.renvitix.pendo.view.ChessBoardPlay;

public class LoadPgnActivity_ViewBinding implements Unbinder {
  private LoadPgnActivity target;

  @UiThread
  public LoadPgnActivity_ViewBinding(LoadPgnActivity target) {
    // Searches the whole window, so the activity's content view must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoadPgnActivity_ViewBinding(LoadPgnActivity target, View source) {
    this.target = target;

    target.loadPgnBack_iv = Utils.findRequiredViewAsType(source, R.id.loadPgnBack_iv, "field 'loadPgnBack_iv'", ImageView.class);
    target.loadPgnBoard = Utils.findRequiredViewAsType(source, R.id.loadPgnBoard, "field 'loadPgnBoard'", ChessBoardPlay.class);
    target.loadPgnWhite_tv = Utils.findRequiredViewAsType(source, R.id.loadPgnWhite_tv, "field 'loadPgnWhite_tv'", TextView.class);
    target.loadPgnBlack_tv = Utils.findRequiredViewAsType(source, R.id.loadPgnBlack_tv, "field 'loadPgnBlack_tv'", TextView.class);
    target.loadPgnMoves_tv = Utils.findRequiredViewAsType(source, R.id.loadPgnMoves_tv, "field 'loadPgnMoves_tv'", TextView.class);
    target.loadPgnPrev_btn = Utils.findRequiredViewAsType(source, R.id.loadPgnPrev_btn, "field 'loadPgnPrev_btn'", Button.class);
    target.loadPgnNext_btn = Utils.findRequiredViewAsType(source, R.id.loadPgnNext_btn, "field 'loadPgnNext_btn'", Button.class);
    target.loadPgnInput_et = Utils.findRequiredViewAsType(source, R.id.loadPgnInput_et, "field 'loadPgnInput_et'", EditText.class);
    target.loadPgnLoad_btn = Utils.findRequiredViewAsType(source, R.id.loadPgnLoad_btn, "field 'loadPgnLoad_btn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoadPgnActivity target = this.target;
    // target is cleared before the fields, so unbind works once: any repeat finds null here and
    // throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadPgnBack_iv = null;
    target.loadPgnBoard = null;
    target.loadPgnWhite_tv = null;
    target.loadPgnBlack_tv = null;
    target.loadPgnMoves_tv = null;
    target.loadPgnPrev_btn = null;
    target.loadPgnNext_btn = null;
    target.loadPgnInput_et = null;
    target.loadPgnLoad_btn = null;
  }
}
