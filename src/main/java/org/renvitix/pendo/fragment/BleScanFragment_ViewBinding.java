/*
 * Connects BleScanFragment's fifteen view fields to a layout: the constructor looks up each view
 * by ID in the given source view and casts it to the field's type, and unbind sets those same
 * fields back to null. ButterKnife.bind in the fragment's onCreateView creates an instance, and
 * the fragment's views are usable only between that call and unbind.
 */
package org.renvitix.pendo.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.renvitix.pendo.R;

public class BleScanFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind, so it also records whether the bindings are
   * still live.
   */
  private BleScanFragment target;

  /**
   * Each lookup throws if the ID is absent or the view has a different type. The quoted field name
   * is used in that error message.
   */
  public BleScanFragment_ViewBinding(BleScanFragment target, View source) {
    this.target = target;

    target.bleChessBack_iv = Utils.findRequiredViewAsType(source, R.id.bleChessBack_iv, "field 'bleChessBack_iv'", ImageView.class);
    target.phyChessInfo_ll = Utils.findRequiredViewAsType(source, R.id.phyChessInfo_ll, "field 'phyChessInfo_ll'", LinearLayout.class);
    target.phychessAddress_tv = Utils.findRequiredViewAsType(source, R.id.phychessAddress_tv, "field 'phychessAddress_tv'", TextView.class);
    target.disconnectBle_tv = Utils.findRequiredViewAsType(source, R.id.disconnectBle_tv, "field 'disconnectBle_tv'", TextView.class);
    target.batteryNum_iv = Utils.findRequiredViewAsType(source, R.id.batteryNum_iv, "field 'batteryNum_iv'", ImageView.class);
    target.bleVersion_tv = Utils.findRequiredViewAsType(source, R.id.bleVersion_tv, "field 'bleVersion_tv'", TextView.class);
    target.ledSetting_ll = Utils.findRequiredViewAsType(source, R.id.ledSetting_ll, "field 'ledSetting_ll'", LinearLayout.class);
    target.beepSetting_ll = Utils.findRequiredViewAsType(source, R.id.beepSetting_ll, "field 'beepSetting_ll'", LinearLayout.class);
    target.bleConnect_ll = Utils.findRequiredViewAsType(source, R.id.bleConnect_ll, "field 'bleConnect_ll'", LinearLayout.class);
    target.bleconnectAnim_iv = Utils.findRequiredViewAsType(source, R.id.bleconnectAnim_iv, "field 'bleconnectAnim_iv'", ImageView.class);
    target.bleReConnect_btn = Utils.findRequiredViewAsType(source, R.id.bleReConnect_btn, "field 'bleReConnect_btn'", Button.class);
    target.bleConnectStatus_tv = Utils.findRequiredViewAsType(source, R.id.bleConnectStatus_tv, "field 'bleConnectStatus_tv'", TextView.class);
    target.bleConnectHint_tv = Utils.findRequiredViewAsType(source, R.id.bleConnectHint_tv, "field 'bleConnectHint_tv'", TextView.class);
    target.ledState_tv = Utils.findRequiredViewAsType(source, R.id.ledState_tv, "field 'ledState_tv'", TextView.class);
    target.beepState_tv = Utils.findRequiredViewAsType(source, R.id.beepState_tv, "field 'beepState_tv'", TextView.class);
  }

  /**
   * Clears the target before nulling the fields, so a second call finds null and throws instead of
   * running twice.
   */
  @Override
  public void unbind() {
    BleScanFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bleChessBack_iv = null;
    target.phyChessInfo_ll = null;
    target.phychessAddress_tv = null;
    target.disconnectBle_tv = null;
    target.batteryNum_iv = null;
    target.bleVersion_tv = null;
    target.ledSetting_ll = null;
    target.beepSetting_ll = null;
    target.bleConnect_ll = null;
    target.bleconnectAnim_iv = null;
    target.bleReConnect_btn = null;
    target.bleConnectStatus_tv = null;
    target.bleConnectHint_tv = null;
    target.ledState_tv = null;
    target.beepState_tv = null;
  }
}
