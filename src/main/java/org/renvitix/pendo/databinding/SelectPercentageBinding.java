/*
 * Wraps the select_percentage layout, whose single referenced view is the selpercentageNumber
 * EditText. The static inflate overloads create the layout via DataBindingUtil with
 * R.layout.select_percentage. The bind overloads attach to a view already inflated from it, and
 * the shorter forms of both supply DataBindingUtil.getDefaultComponent().
 */
package org.renvitix.pendo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.renvitix.pendo.R;

public abstract class SelectPercentageBinding extends ViewDataBinding {
  /**
   * This is the only view exposed; any reading or parsing of its text happens outside this class.
   */
  @NonNull
  public final EditText selpercentageNumber;

  protected SelectPercentageBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, EditText selpercentageNumber) {
    // Forwards the component, root and field count to the superclass before keeping the EditText.
    super(_bindingComponent, _root, _localFieldCount);
    this.selpercentageNumber = selpercentageNumber;
  }

  @NonNull
  public static SelectPercentageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SelectPercentageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    return DataBindingUtil.<SelectPercentageBinding>inflate(inflater, R.layout.select_percentage, root, attachToRoot, component);
  }

  @NonNull
  public static SelectPercentageBinding inflate(@NonNull LayoutInflater inflater) {
    // Chains to the two-argument form, which inflates with no parent and without attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SelectPercentageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    return DataBindingUtil.<SelectPercentageBinding>inflate(inflater, R.layout.select_percentage, null, false, component);
  }

  public static SelectPercentageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static SelectPercentageBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    // Relies on the view coming from select_percentage, since the result is cast to this binding
    // type.
    return (SelectPercentageBinding)bind(component, view, R.layout.select_percentage);
  }
}
