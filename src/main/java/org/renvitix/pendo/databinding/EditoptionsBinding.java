/*
 * Holds typed references to the views of the editoptions layout: three buttons and a content
 * LinearLayout. Every inflate overload funnels into DataBindingUtil.inflate with
 * R.layout.editoptions and fills in the default DataBindingComponent when none is given. The bind
 * overloads instead attach to a view tree that already exists.
 */
package org.renvitix.pendo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.renvitix.pendo.R;

/**
 * The class is abstract with a protected constructor, so outside code gets instances through the
 * static inflate and bind methods rather than by construction.
 */
public abstract class EditoptionsBinding extends ViewDataBinding {
  @NonNull
  public final Button eoCancel;

  @NonNull
  public final LinearLayout eoContent;

  @NonNull
  public final Button eoOk;

  @NonNull
  public final Button eoReset;

  /**
   * The superclass first records the component, the root view and the count of locally tracked
   * fields; only then are the view references stored.
   */
  protected EditoptionsBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, Button eoCancel, LinearLayout eoContent, Button eoOk, Button eoReset) {
    super(_bindingComponent, _root, _localFieldCount);
    this.eoCancel = eoCancel;
    this.eoContent = eoContent;
    this.eoOk = eoOk;
    this.eoReset = eoReset;
  }

  @NonNull
  public static EditoptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static EditoptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    return DataBindingUtil.<EditoptionsBinding>inflate(inflater, R.layout.editoptions, root, attachToRoot, component);
  }

  @NonNull
  public static EditoptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static EditoptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // Passes a null parent and false, so the view comes back detached and without layout params
    // from any container; the caller adds it wherever it belongs.
    return DataBindingUtil.<EditoptionsBinding>inflate(inflater, R.layout.editoptions, null, false, component);
  }

  public static EditoptionsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static EditoptionsBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
    return (EditoptionsBinding)bind(component, view, R.layout.editoptions);
  }
}
