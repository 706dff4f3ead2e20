/*
 * Wraps a layout whose top view is a MaterialRadioButton: bind casts the root and stores that one
 * object as both root and radioButton, so there are no child lookups and no missing-ID error.
 */
package beagle.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.qualevan.beagle.core.R;

public final class CellExpandedItemRadioButtonBinding implements ViewBinding {
  @NonNull
  private final MaterialRadioButton root;

  @NonNull
  public final MaterialRadioButton radioButton;

  private CellExpandedItemRadioButtonBinding(@NonNull MaterialRadioButton root,
      @NonNull MaterialRadioButton radioButton) {
    this.root = root;
    this.radioButton = radioButton;
  }

  @Override
  @NonNull
  public MaterialRadioButton getRoot() {
    return root;
  }

  @NonNull
  public static CellExpandedItemRadioButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; the parent supplies layout parameters, and the
    // button is added to it below only when attachToParent is true.
    View root = inflater.inflate(R.layout.beagle_cell_expanded_item_radio_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellExpandedItemRadioButtonBinding bind(@NonNull View rootView) {
    // A null root is rejected with the message "rootView" before anything else runs.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws a ClassCastException here.
    MaterialRadioButton radioButton = (MaterialRadioButton) rootView;

    // The same instance is stored twice, so checking radioButton changes the view returned by
    // getRoot().
    return new CellExpandedItemRadioButtonBinding(radioButton, radioButton);
  }
}
