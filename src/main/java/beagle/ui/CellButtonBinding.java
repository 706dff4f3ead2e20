/*
 * Wraps a layout whose top view is itself a MaterialButton, so bind only casts the root and stores
 * it twice, with no child lookups and no missing-ID error.
 */
package beagle.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.qualevan.beagle.core.R;

public final class CellButtonBinding implements ViewBinding {
  @NonNull
  private final MaterialButton root;

  @NonNull
  public final MaterialButton button;

  private CellButtonBinding(@NonNull MaterialButton root, @NonNull MaterialButton button) {
    this.root = root;
    this.button = button;
  }

  @Override
  @NonNull
  public MaterialButton getRoot() {
    return root;
  }

  @NonNull
  public static CellButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done manually below, never by the inflater; the parent still supplies the
    // button's layout parameters.
    View root = inflater.inflate(R.layout.beagle_cell_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellButtonBinding bind(@NonNull View rootView) {
    // Rejects a null root at once with the message "rootView", before the cast is reached.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a MaterialButton fails here with a ClassCastException.
    MaterialButton button = (MaterialButton) rootView;

    // The same instance fills both fields, so getRoot() and button are one view and changes made
    // through either are seen by both.
    return new CellButtonBinding(button, button);
  }
}
