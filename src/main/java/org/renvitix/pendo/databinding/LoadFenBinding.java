/*
 * Exposes the views of the load_fen layout as final fields: a ListView, OK and cancel buttons, and
 * a ChessBoardPlay board. Static inflate methods build the layout through DataBindingUtil under
 * R.layout.load_fen, and bind methods wrap views that were inflated elsewhere. Each short overload
 * delegates to a longer one, passing DataBindingUtil.getDefaultComponent().
 */
package org.renvitix.pendo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.renvitix.pendo.R;
import org.renvitix.pendo.view.ChessBoardPlay;

public abstract class LoadFenBinding extends ViewDataBinding {
  /**
   * The fields are final and set once in the constructor, so each binding keeps pointing at the
   * same views for its whole lifetime.
   */
  @NonNull
  public final ListView list;

  @NonNull
  public final Button loadfenCancel;

  @NonNull
  public final ChessBoardPlay loadfenChessboard;

  @NonNull
  public final Button loadfenOk;

  protected LoadFenBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ListView list, Button loadfenCancel, ChessBoardPlay loadfenChessboard,
      Button loadfenOk) {
    super(_bindingComponent, _root, _localFieldCount);
    this.list = list;
    this.loadfenCancel = loadfenCancel;
    this.loadfenChessboard = loadfenChessboard;
    this.loadfenOk = loadfenOk;
  }

  @NonNull
  public static LoadFenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot true the inflated layout is added to root; with false, a non-null root
    // only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LoadFenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable DataBindingComponent component) {
    return DataBindingUtil.<LoadFenBinding>inflate(inflater, R.layout.load_fen, root, attachToRoot, component);
  }

  @NonNull
  public static LoadFenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LoadFenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    return DataBindingUtil.<LoadFenBinding>inflate(inflater, R.layout.load_fen, null, false, component);
  }

  public static LoadFenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static LoadFenBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
    // The layout id selects the binding for this layout, and the cast relies on the view having
    // been inflated from load_fen.
    return (LoadFenBinding)bind(component, view, R.layout.load_fen);
  }
}
