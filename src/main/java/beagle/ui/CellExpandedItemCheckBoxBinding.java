/*
 * Wraps a layout whose top view is a MaterialCheckBox: bind casts that root and stores the same
 * object as both the root and checkBox, so nothing is looked up by ID and no missing-view error
 * can occur.
 */
package beagle.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.qualevan.beagle.core.R;

public final class CellExpandedItemCheckBoxBinding implements ViewBinding {
  @NonNull
  private final MaterialCheckBox root;

  @NonNull
  public final MaterialCheckBox checkBox;

  private CellExpandedItemCheckBoxBinding(@NonNull MaterialCheckBox root,
      @NonNull MaterialCheckBox checkBox) {
    this.root = root;
    this.checkBox = checkBox;
  }

  @Override
  @NonNull
  public MaterialCheckBox getRoot() {
    return root;
  }

  @NonNull
  public static CellExpandedItemCheckBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the parent only supplies layout parameters, and attaching happens
    // below when requested.
    View root = inflater.inflate(R.layout.beagle_cell_expanded_item_check_box, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellExpandedItemCheckBoxBinding bind(@NonNull View rootView) {
    // A null root fails here with the message "rootView" rather than at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws a ClassCastException when the layout's top view is of another type.
    MaterialCheckBox checkBox = (MaterialCheckBox) rootView;

    // Both fields point to one view, so toggling checkBox changes the view returned by getRoot().
    return new CellExpandedItemCheckBoxBinding(checkBox, checkBox);
  }
}
