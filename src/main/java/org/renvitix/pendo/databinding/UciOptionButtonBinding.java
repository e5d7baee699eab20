/*
 * Binds the uci_option_button layout, whose one referenced view is the ToggleButton eoLabel.
 * Inflation uses DataBindingUtil.inflate with R.layout.uci_option_button, and binding uses
 * ViewDataBinding.bind on an existing view. Overloads that lack a component pass
 * DataBindingUtil.getDefaultComponent() onward.
 */
package org.renvitix.pendo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.renvitix.pendo.R;

public abstract class UciOptionButtonBinding extends ViewDataBinding {
  /**
   * A ToggleButton keeps a checked state across clicks, so this one field gives callers both a
   * label and an on or off value.
   */
  @NonNull
  public final ToggleButton eoLabel;

  protected UciOptionButtonBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ToggleButton eoLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.eoLabel = eoLabel;
  }

  @NonNull
  public static UciOptionButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument form, keeping root and attachToRoot unchanged.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static UciOptionButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    return DataBindingUtil.<UciOptionButtonBinding>inflate(inflater, R.layout.uci_option_button, root, attachToRoot, component);
  }

  @NonNull
  public static UciOptionButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static UciOptionButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // A null root and attachToRoot false give a parentless view that the caller places itself.
    return DataBindingUtil.<UciOptionButtonBinding>inflate(inflater, R.layout.uci_option_button, null, false, component);
  }

  public static UciOptionButtonBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static UciOptionButtonBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    // The cast assumes the view's layout is uci_option_button.
    return (UciOptionButtonBinding)bind(component, view, R.layout.uci_option_button);
  }
}
