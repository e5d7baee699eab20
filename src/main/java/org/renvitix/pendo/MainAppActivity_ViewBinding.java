/*
 * Looks up the views of a MainAppActivity layout and stores them in the activity's fields, then
 * clears them again on unbind. Each lookup searches the given source view by id and casts to the
 * field's type, failing with an exception that names the field when the view is absent or of
 * another type. The binding holds the activity in target until unbind, which may run only once;
 * calling it again throws.
 */
package org.renvitix.pendo;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class MainAppActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null here as its already-cleared marker.
   */
  private MainAppActivity target;

  @UiThread
  public MainAppActivity_ViewBinding(MainAppActivity target) {
    // Searches the window's decor view, so the activity's content view must already be set or the
    // required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainAppActivity_ViewBinding(MainAppActivity target, View source) {
    this.target = target;

    // All sixteen views are required: one missing id aborts the constructor partway, leaving
    // earlier fields assigned and later ones unset.
    target.playGame_ll = Utils.findRequiredViewAsType(source, R.id.playGame_ll, "field 'playGame_ll'", LinearLayout.class);
    target.mainAppOnline_ll = Utils.findRequiredViewAsType(source, R.id.mainAppOnline_ll, "field 'mainAppOnline_ll'", LinearLayout.class);
    target.mainAppStudy_ll = Utils.findRequiredViewAsType(source, R.id.mainAppStudy_ll, "field 'mainAppStudy_ll'", LinearLayout.class);
    target.mainOnline_iv = Utils.findRequiredViewAsType(source, R.id.mainOnline_iv, "field 'mainOnline_iv'", ImageView.class);
    target.mainStudy_iv = Utils.findRequiredViewAsType(source, R.id.mainStudy_iv, "field 'mainStudy_iv'", ImageView.class);
    target.mainStudyLogin_tv = Utils.findRequiredViewAsType(source, R.id.mainStudyLogin_tv, "field 'mainStudyLogin_tv'", TextView.class);
    target.mainOnlineLogin_tv = Utils.findRequiredViewAsType(source, R.id.mainOnlineLogin_tv, "field 'mainOnlineLogin_tv'", TextView.class);
    target.navView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navView'", NavigationView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.main_drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.bleConnect_iv = Utils.findRequiredViewAsType(source, R.id.bleConnect_iv, "field 'bleConnect_iv'", ImageView.class);
    target.bleConnect_ll = Utils.findRequiredViewAsType(source, R.id.bleConnect_ll, "field 'bleConnect_ll'", LinearLayout.class);
    target.mainAppNoGame_ll = Utils.findRequiredViewAsType(source, R.id.mainAppNoGame_ll, "field 'mainAppNoGame_ll'", LinearLayout.class);
    target.chessWeb = Utils.findRequiredViewAsType(source, R.id.chessWeb, "field 'chessWeb'", WebView.class);
    target.mainAppGame_rcv = Utils.findRequiredViewAsType(source, R.id.mainAppGame_rcv, "field 'mainAppGame_rcv'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.noGameHint_tv = Utils.findRequiredViewAsType(source, R.id.noGameHint_tv, "field 'noGameHint_tv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads and clears target before nulling fields, so a second unbind finds null and throws
    // instead of silently succeeding.
    MainAppActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity no longer refers to these views; any later use of the fields sees
    // null.
    target.playGame_ll = null;
    target.mainAppOnline_ll = null;
    target.mainAppStudy_ll = null;
    target.mainOnline_iv = null;
    target.mainStudy_iv = null;
    target.mainStudyLogin_tv = null;
    target.mainOnlineLogin_tv = null;
    target.navView = null;
    target.drawerLayout = null;
    target.bleConnect_iv = null;
    target.bleConnect_ll = null;
    target.mainAppNoGame_ll = null;
    target.chessWeb = null;
    target.mainAppGame_rcv = null;
    target.refreshLayout = null;
    target.noGameHint_tv = null;
  }
}
