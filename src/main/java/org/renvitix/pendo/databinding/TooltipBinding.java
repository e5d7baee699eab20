/*
 * Holds the tooltip layout's title and description TextViews and its toolTipContainer
 * LinearLayout. The inflate overloads build R.layout.tooltip through DataBindingUtil, optionally
 * attaching it to a parent, and the bind overloads wrap an existing view. Wherever no component is
 * given, DataBindingUtil.getDefaultComponent() is supplied before delegating.
 */
package org.renvitix.pendo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.renvitix.pendo.R;

public abstract class TooltipBinding extends ViewDataBinding {
  @NonNull
  public final TextView description;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout toolTipContainer;

  /**
   * The constructor parameters come in alphabetical field order (description, title,
   * toolTipContainer), so arguments must be passed in that sequence.
   */
  protected TooltipBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, TextView description, TextView title, LinearLayout toolTipContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.description = description;
    this.title = title;
    this.toolTipContainer = toolTipContainer;
  }

  @NonNull
  public static TooltipBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With a non-null root and attachToRoot false, the root only provides layout parameters; with
    // true, the tooltip is added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static TooltipBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable DataBindingComponent component) {
    return DataBindingUtil.<TooltipBinding>inflate(inflater, R.layout.tooltip, root, attachToRoot, component);
  }

  @NonNull
  public static TooltipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static TooltipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    return DataBindingUtil.<TooltipBinding>inflate(inflater, R.layout.tooltip, null, false, component);
  }

  public static TooltipBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static TooltipBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
    // The layout id names the layout the view must come from, and the result is cast to this type.
    return (TooltipBinding)bind(component, view, R.layout.tooltip);
  }
}
