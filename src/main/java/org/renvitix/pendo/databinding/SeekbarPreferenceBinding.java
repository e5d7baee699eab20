/*
 * Gathers the views of the seekbar_preference layout behind one object: a SeekBar, title, summary
 * and value text fields, and a widgetFrame container. Creation goes either through inflate, which
 * builds the hierarchy from R.layout.seekbar_preference, or through bind, which maps an existing
 * root view. Overloads without a component parameter fill in the default DataBindingComponent
 * before delegating.
 */
package org.renvitix.pendo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.renvitix.pendo.R;

public abstract class SeekbarPreferenceBinding extends ViewDataBinding {
  @NonNull
  public final SeekBar seekbarBar;

  @NonNull
  public final TextView seekbarSummary;

  @NonNull
  public final TextView seekbarTitle;

  @NonNull
  public final TextView seekbarValue;

  @NonNull
  public final LinearLayout widgetFrame;

  /**
   * The superclass receives the binding component, the root and the local field count before any
   * view field is assigned, as Java requires the super call to come first.
   */
  protected SeekbarPreferenceBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, SeekBar seekbarBar, TextView seekbarSummary, TextView seekbarTitle,
      TextView seekbarValue, LinearLayout widgetFrame) {
    super(_bindingComponent, _root, _localFieldCount);
    this.seekbarBar = seekbarBar;
    this.seekbarSummary = seekbarSummary;
    this.seekbarTitle = seekbarTitle;
    this.seekbarValue = seekbarValue;
    this.widgetFrame = widgetFrame;
  }

  @NonNull
  public static SeekbarPreferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SeekbarPreferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    return DataBindingUtil.<SeekbarPreferenceBinding>inflate(inflater, R.layout.seekbar_preference, root, attachToRoot, component);
  }

  @NonNull
  public static SeekbarPreferenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SeekbarPreferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // A null parent with attachToRoot false returns a free-standing hierarchy, which suits a
    // caller that decides later where it goes.
    return DataBindingUtil.<SeekbarPreferenceBinding>inflate(inflater, R.layout.seekbar_preference, null, false, component);
  }

  public static SeekbarPreferenceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static SeekbarPreferenceBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    return (SeekbarPreferenceBinding)bind(component, view, R.layout.seekbar_preference);
  }
}
