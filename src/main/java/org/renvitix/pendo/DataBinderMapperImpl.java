/*
 * Resolves Android data-binding classes for this app's layouts. A layout resource id is first
 * mapped through INTERNAL_LAYOUT_ID_LOOKUP to a small local constant. The root view's tag string
 * then picks the concrete binding class, so editoptions and load_fen get a landscape or default
 * binding depending on which layout folder inflated them. InnerLayoutIdLookup answers the reverse
 * question, tag to resource id, and InnerBrLookup turns variable id 0 back into its name. Both
 * lookup tables are static and filled once; the mapper itself holds no per-instance state.
 */
package org.renvitix.pendo;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.renvitix.pendo.databinding.EditoptionsBindingImpl;
import org.renvitix.pendo.databinding.EditoptionsBindingLandImpl;
import org.renvitix.pendo.databinding.LoadFenBindingImpl;
import org.renvitix.pendo.databinding.LoadFenBindingLandImpl;
import org.renvitix.pendo.databinding.SeekbarPreferenceBindingImpl;
import org.renvitix.pendo.databinding.SelectGameBindingImpl;
import org.renvitix.pendo.databinding.SelectPercentageBindingImpl;
import org.renvitix.pendo.databinding.TooltipBindingImpl;
import org.renvitix.pendo.databinding.UciOptionButtonBindingImpl;
import org.renvitix.pendo.databinding.UciOptionCheckBindingImpl;
import org.renvitix.pendo.databinding.UciOptionComboBindingImpl;
import org.renvitix.pendo.databinding.UciOptionSpinBindingImpl;
import org.renvitix.pendo.databinding.UciOptionStringBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, and getDataBinder
   * treats 0 as a layout this mapper does not handle.
   */
  private static final int LAYOUT_EDITOPTIONS = 1;

  private static final int LAYOUT_LOADFEN = 2;

  private static final int LAYOUT_SEEKBARPREFERENCE = 3;

  private static final int LAYOUT_SELECTGAME = 4;

  private static final int LAYOUT_SELECTPERCENTAGE = 5;

  private static final int LAYOUT_TOOLTIP = 6;

  private static final int LAYOUT_UCIOPTIONBUTTON = 7;

  private static final int LAYOUT_UCIOPTIONCHECK = 8;

  private static final int LAYOUT_UCIOPTIONCOMBO = 9;

  private static final int LAYOUT_UCIOPTIONSPIN = 10;

  private static final int LAYOUT_UCIOPTIONSTRING = 11;

  /**
   * Maps each of the eleven layout resource ids to its local id; the landscape variants share the
   * resource id of their default layout, so each layout needs only one entry.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(11);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.editoptions, LAYOUT_EDITOPTIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.load_fen, LAYOUT_LOADFEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.seekbar_preference, LAYOUT_SEEKBARPREFERENCE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.select_game, LAYOUT_SELECTGAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.select_percentage, LAYOUT_SELECTPERCENTAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tooltip, LAYOUT_TOOLTIP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.uci_option_button, LAYOUT_UCIOPTIONBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.uci_option_check, LAYOUT_UCIOPTIONCHECK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.uci_option_combo, LAYOUT_UCIOPTIONCOMBO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.uci_option_spin, LAYOUT_UCIOPTIONSPIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.uci_option_string, LAYOUT_UCIOPTIONSTRING);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.load_fen yields 2 (LAYOUT_LOADFEN); a resource id not in the table
    // yields 0 and falls through to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag is what tells variants apart, so a known layout whose root view lacks one cannot
      // be bound and fails at once rather than returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_EDITOPTIONS: {
          // Only editoptions and load_fen accept two tags; every other case accepts one tag and
          // throws on anything else, naming the tag it received.
          if ("layout-land/editoptions_0".equals(tag)) {
            return new EditoptionsBindingLandImpl(component, view);
          }
          if ("layout/editoptions_0".equals(tag)) {
            return new EditoptionsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for editoptions is invalid. Received: " + tag);
        }
        case  LAYOUT_LOADFEN: {
          if ("layout/load_fen_0".equals(tag)) {
            return new LoadFenBindingImpl(component, view);
          }
          // A view inflated from the landscape folder carries layout-land/load_fen_0 and gets
          // LoadFenBindingLandImpl; layout/load_fen_0 from the default folder gets
          // LoadFenBindingImpl, and exact equals matching makes the order of the two checks
          // irrelevant.
          if ("layout-land/load_fen_0".equals(tag)) {
            return new LoadFenBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for load_fen is invalid. Received: " + tag);
        }
        case  LAYOUT_SEEKBARPREFERENCE: {
          if ("layout/seekbar_preference_0".equals(tag)) {
            return new SeekbarPreferenceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for seekbar_preference is invalid. Received: " + tag);
        }
        case  LAYOUT_SELECTGAME: {
          if ("layout/select_game_0".equals(tag)) {
            return new SelectGameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for select_game is invalid. Received: " + tag);
        }
        case  LAYOUT_SELECTPERCENTAGE: {
          if ("layout/select_percentage_0".equals(tag)) {
            return new SelectPercentageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for select_percentage is invalid. Received: " + tag);
        }
        case  LAYOUT_TOOLTIP: {
          if ("layout/tooltip_0".equals(tag)) {
            return new TooltipBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for tooltip is invalid. Received: " + tag);
        }
        case  LAYOUT_UCIOPTIONBUTTON: {
          if ("layout/uci_option_button_0".equals(tag)) {
            return new UciOptionButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for uci_option_button is invalid. Received: " + tag);
        }
        case  LAYOUT_UCIOPTIONCHECK: {
          if ("layout/uci_option_check_0".equals(tag)) {
            return new UciOptionCheckBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for uci_option_check is invalid. Received: " + tag);
        }
        case  LAYOUT_UCIOPTIONCOMBO: {
          if ("layout/uci_option_combo_0".equals(tag)) {
            return new UciOptionComboBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for uci_option_combo is invalid. Received: " + tag);
        }
        case  LAYOUT_UCIOPTIONSPIN: {
          if ("layout/uci_option_spin_0".equals(tag)) {
            return new UciOptionSpinBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for uci_option_spin is invalid. Received: " + tag);
        }
        case  LAYOUT_UCIOPTIONSTRING: {
          if ("layout/uci_option_string_0".equals(tag)) {
            return new UciOptionStringBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for uci_option_string is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids missing from INTERNAL_LAYOUT_ID_LOOKUP, since every known case
    // either returns a binding or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Handles the multi-root form: a null or empty array gives null before any lookup, so views[0]
    // below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root's tag is checked, and for a known layout a missing tag throws; no case
      // here builds a binding, so this method returns null whenever it does not throw.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Reverse lookup from a view tag to its layout resource id; null or unrecognised tags give 0,
    // the same not-found value SparseIntArray uses above.
    if (tag == null) {
      return 0;
    }
    // Touching InnerLayoutIdLookup here is what first fills its table, since a nested class's
    // static block runs on first use.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for absent keys, so only id 0 gives a name, _all, matching
    // BR._all.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Returns the androidx base adapters mapper as the single dependency, so the data-binding
    // library can use that mapper's bindings and adapters alongside this one.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Keeps the variable-id names in a nested class so the array is built only when
   * convertBrIdToString first needs it.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Capacity 13 matches the entries below: eleven layouts, with editoptions and load_fen each
     * listed twice under their default and landscape tags.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(13);

    static {
      sKeys.put("layout-land/editoptions_0", R.layout.editoptions);
      sKeys.put("layout/editoptions_0", R.layout.editoptions);
      sKeys.put("layout/load_fen_0", R.layout.load_fen);
      sKeys.put("layout-land/load_fen_0", R.layout.load_fen);
      sKeys.put("layout/seekbar_preference_0", R.layout.seekbar_preference);
      sKeys.put("layout/select_game_0", R.layout.select_game);
      sKeys.put("layout/select_percentage_0", R.layout.select_percentage);
      sKeys.put("layout/tooltip_0", R.layout.tooltip);
      sKeys.put("layout/uci_option_button_0", R.layout.uci_option_button);
      sKeys.put("layout/uci_option_check_0", R.layout.uci_option_check);
      sKeys.put("layout/uci_option_combo_0", R.layout.uci_option_combo);
      sKeys.put("layout/uci_option_spin_0", R.layout.uci_option_spin);
      sKeys.put("layout/uci_option_string_0", R.layout.uci_option_string);
    }
  }
}
