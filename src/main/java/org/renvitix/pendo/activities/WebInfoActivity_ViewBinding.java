/*
 * Fills WebInfoActivity's three annotated view fields by finding their IDs under a root view, and
 * sets them back to null in unbind. The one-argument constructor uses the window's decor view as
 * the root. Each lookup throws an exception naming the field if the view is missing or has the
 * wrong type.
 */
package org.renvitix.pendo.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.renvitix.pendo.R;

public class WebInfoActivity_ViewBinding implements Unbinder {
  private WebInfoActivity target;

  @UiThread
  public WebInfoActivity_ViewBinding(WebInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebInfoActivity_ViewBinding(WebInfoActivity target, View source) {
    this.target = target;

    target.webInfo_back_iv = Utils.findRequiredViewAsType(source, R.id.webInfo_back_iv, "field 'webInfo_back_iv'", ImageView.class);
    target.webInfo_title_tv = Utils.findRequiredViewAsType(source, R.id.webInfo_title_tv, "field 'webInfo_title_tv'", TextView.class);
    target.webInfo_wbv = Utils.findRequiredViewAsType(source, R.id.webInfo_wbv, "field 'webInfo_wbv'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebInfoActivity target = this.target;
    // unbind works only once: target is cleared first, so a second call throws instead of clearing
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webInfo_back_iv = null;
    target.webInfo_title_tv = null;
    target.webInfo_wbv = null;
  }
}
