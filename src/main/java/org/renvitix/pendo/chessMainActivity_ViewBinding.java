/*
 * Binds the chess screen's ten views into fields of a chessMainActivity and clears them again. The
 * constructor looks each id up under a root view, casts it to the field's type and stores it on
 * the target. unbind nulls the same ten fields and drops the target, so a binding can be unbound
 * only once. Construct it after the activity's content view exists, and unbind it before the
 * activity is discarded.
 */
package org.renvitix.pendo;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.renvitix.pendo.view.ChessBoardPlay;

public class chessMainActivity_ViewBinding implements Unbinder {
  private chessMainActivity target;

  @UiThread
  public chessMainActivity_ViewBinding(chessMainActivity target) {
    // The decor view is the root of the whole window, so the lookups also find views added by
    // setContentView; if the binding is built before that, the first lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public chessMainActivity_ViewBinding(chessMainActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from activity_chess_main or the view has another
    // type.
    target.chessMainBack_iv = Utils.findRequiredViewAsType(source, R.id.chessMainBack_iv, "field 'chessMainBack_iv'", ImageView.class);
    target.chessMainTitle_tv = Utils.findRequiredViewAsType(source, R.id.chessMainTitle_tv, "field 'chessMainTitle_tv'", TextView.class);
    target.chessMainTopName_tv = Utils.findRequiredViewAsType(source, R.id.chessMainTopName_tv, "field 'chessMainTopName_tv'", TextView.class);
    target.chessMainTopTime_tv = Utils.findRequiredViewAsType(source, R.id.chessMainTopTime_tv, "field 'chessMainTopTime_tv'", TextView.class);
    target.chessMainBoard = Utils.findRequiredViewAsType(source, R.id.chessMainBoard, "field 'chessMainBoard'", ChessBoardPlay.class);
    target.chessMainBottomName_tv = Utils.findRequiredViewAsType(source, R.id.chessMainBottomName_tv, "field 'chessMainBottomName_tv'", TextView.class);
    target.chessMainBottomTime_tv = Utils.findRequiredViewAsType(source, R.id.chessMainBottomTime_tv, "field 'chessMainBottomTime_tv'", TextView.class);
    target.chessMainTurn_tv = Utils.findRequiredViewAsType(source, R.id.chessMainTurn_tv, "field 'chessMainTurn_tv'", TextView.class);
    target.chessMainResult_btn = Utils.findRequiredViewAsType(source, R.id.chessMainResult_btn, "field 'chessMainResult_btn'", Button.class);
    target.chessMainMoves_tv = Utils.findRequiredViewAsType(source, R.id.chessMainMoves_tv, "field 'chessMainMoves_tv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    chessMainActivity target = this.target;
    // A second unbind call fails here rather than nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are cleared, so the binding keeps no reference to
    // the activity.
    this.target = null;

    target.chessMainBack_iv = null;
    target.chessMainTitle_tv = null;
    target.chessMainTopName_tv = null;
    target.chessMainTopTime_tv = null;
    target.chessMainBoard = null;
    target.chessMainBottomName_tv = null;
    target.chessMainBottomTime_tv = null;
    target.chessMainTurn_tv = null;
    target.chessMainResult_btn = null;
    target.chessMainMoves_tv = null;
  }
}
