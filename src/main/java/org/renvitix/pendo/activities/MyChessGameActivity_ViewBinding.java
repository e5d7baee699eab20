/*
 * Binds seven view fields of MyChessGameActivity to views looked up by id, and nulls them again on
 * unbind. The one-argument constructor takes the window's decor view as the lookup root and
 * delegates to the two-argument one. That constructor does every lookup through
 * Utils.findRequiredViewAsType, which throws when a view is absent or of another type, so the
 * layout must hold all seven ids. unbind may run only once per binding.
 */
package org.renvitix.pendo.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.renvitix.pendo.R;

public class MyChessGameActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the binding as already cleared.
   */
  private MyChessGameActivity target;

  @UiThread
  public MyChessGameActivity_ViewBinding(MyChessGameActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyChessGameActivity_ViewBinding(MyChessGameActivity target, View source) {
    this.target = target;

    target.myChessGameBack_iv = Utils.findRequiredViewAsType(source, R.id.myChessGameBack_iv, "field 'myChessGameBack_iv'", ImageView.class);
    target.gameCollect_iv = Utils.findRequiredViewAsType(source, R.id.gameCollect_iv, "field 'gameCollect_iv'", ImageView.class);
    target.chessComHistoryGame_lv = Utils.findRequiredViewAsType(source, R.id.chessComHistoryGame_lv, "field 'chessComHistoryGame_lv'", ListView.class);
    target.lichessHistoryGame_lv = Utils.findRequiredViewAsType(source, R.id.lichessHistoryGame_lv, "field 'lichessHistoryGame_lv'", ListView.class);
    // Two refresh containers are bound: refresh_layout as a SwipeRefreshLayout and refreshLayout
    // as a RefreshLayout, and their names differ only by the underscore.
    target.refresh_layout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refresh_layout'", SwipeRefreshLayout.class);
    target.mychessGame_lv = Utils.findRequiredViewAsType(source, R.id.mychessGame_lv, "field 'mychessGame_lv'", SwipeRecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyChessGameActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myChessGameBack_iv = null;
    target.gameCollect_iv = null;
    target.chessComHistoryGame_lv = null;
    target.lichessHistoryGame_lv = null;
    target.refresh_layout = null;
    target.mychessGame_lv = null;
    target.refreshLayout = null;
  }
}
