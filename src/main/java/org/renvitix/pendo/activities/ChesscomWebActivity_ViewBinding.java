/*
 * Fills each @BindView field of the activity with its view, looked up by id, and sets those fields
 * back to null on unbind. findRequiredViewAsType fails if a view is missing or is not of the given
 * type.
 */
package org.renvitix.pendo.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.smtt.sdk.WebView;

import org.renvitix.pendo.R;

/**
 * Holds the activity only until unbind, so the bindings can be cleared once.
 */
public class ChesscomWebActivity_ViewBinding implements Unbinder {
  private ChesscomWebActivity target;

  @UiThread
  public ChesscomWebActivity_ViewBinding(ChesscomWebActivity target) {
    // The one-argument constructor looks views up under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChesscomWebActivity_ViewBinding(ChesscomWebActivity target, View source) {
    this.target = target;

    target.chesscom_refresh = Utils.findRequiredViewAsType(source, R.id.chesscom_refresh, "field 'chesscom_refresh'", SwipeRefreshLayout.class);
    // The two web view fields use different classes, so each layout id must hold a view of the
    // class given here.
    target.chesscomOnline_Web = Utils.findRequiredViewAsType(source, R.id.chesscomOnline_Web, "field 'chesscomOnline_Web'", WebView.class);
    target.chesscomOnline_my_Web = Utils.findRequiredViewAsType(source, R.id.chesscomOnline_my_Web, "field 'chesscomOnline_my_Web'", android.webkit.WebView.class);
    target.chesscomOnlineBack_iv = Utils.findRequiredViewAsType(source, R.id.chesscomOnlineBack_iv, "field 'chesscomOnlineBack_iv'", ImageView.class);
    target.chesscomOnlineBle_iv = Utils.findRequiredViewAsType(source, R.id.chesscomOnlineBle_iv, "field 'chesscomOnlineBle_iv'", ImageView.class);
    target.chesscom_online_refresh_iv = Utils.findRequiredViewAsType(source, R.id.chesscom_online_refresh_iv, "field 'chesscom_online_refresh_iv'", ImageView.class);
    target.chesscomResult_tv = Utils.findRequiredViewAsType(source, R.id.chesscomResult_tv, "field 'chesscomResult_tv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChesscomWebActivity target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so unbind cannot succeed twice.
    this.target = null;

    target.chesscom_refresh = null;
    target.chesscomOnline_Web = null;
    target.chesscomOnline_my_Web = null;
    target.chesscomOnlineBack_iv = null;
    target.chesscomOnlineBle_iv = null;
    target.chesscom_online_refresh_iv = null;
    target.chesscomResult_tv = null;
  }
}
