/*
 * Binds the select_game layout's list view, filter EditText and hint TextView into typed fields.
 * Inflating goes through DataBindingUtil.inflate with R.layout.select_game, and binding an
 * existing view goes through ViewDataBinding.bind. Both use the default DataBindingComponent
 * unless one is passed explicitly.
 */
package org.renvitix.pendo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.renvitix.pendo.R;

/**
 * Callers reach the views directly through the public fields instead of looking them up by id.
 */
public abstract class SelectGameBinding extends ViewDataBinding {
  @NonNull
  public final ListView listView;

  @NonNull
  public final EditText selectGameFilter;

  @NonNull
  public final TextView selectGameHint;

  /**
   * _localFieldCount is only forwarded to the superclass; this class itself keeps nothing but the
   * three view references.
   */
  protected SelectGameBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ListView listView, EditText selectGameFilter,
      TextView selectGameHint) {
    super(_bindingComponent, _root, _localFieldCount);
    this.listView = listView;
    this.selectGameFilter = selectGameFilter;
    this.selectGameHint = selectGameHint;
  }

  @NonNull
  public static SelectGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SelectGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    // attachToRoot true adds the result under root; false leaves it unattached.
    return DataBindingUtil.<SelectGameBinding>inflate(inflater, R.layout.select_game, root, attachToRoot, component);
  }

  @NonNull
  public static SelectGameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SelectGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    return DataBindingUtil.<SelectGameBinding>inflate(inflater, R.layout.select_game, null, false, component);
  }

  public static SelectGameBinding bind(@NonNull View view) {
    // Falls back to the default component, which is whatever DataBindingUtil currently holds and
    // may be null.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static SelectGameBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    return (SelectGameBinding)bind(component, view, R.layout.select_game);
  }
}
