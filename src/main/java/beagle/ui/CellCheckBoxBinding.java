/*
 * Wraps a layout whose top view is a MaterialCheckBox: bind casts that root and stores the same
 * object as both the root and the checkBox field, so there is no child lookup and no missing-ID
 * error.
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

public final class CellCheckBoxBinding implements ViewBinding {
  @NonNull
  private final MaterialCheckBox root;

  @NonNull
  public final MaterialCheckBox checkBox;

  private CellCheckBoxBinding(@NonNull MaterialCheckBox root,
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
  public static CellCheckBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; the parent only shapes layout parameters, and the check box is
    // added to it below only on request.
    View root = inflater.inflate(R.layout.beagle_cell_check_box, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellCheckBoxBinding bind(@NonNull View rootView) {
    // A null root stops here with the message "rootView" instead of failing later at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws a ClassCastException if the layout's top view is some other type.
    MaterialCheckBox checkBox = (MaterialCheckBox) rootView;

    // Passing one instance twice means getRoot() and checkBox always refer to the same view.
    return new CellCheckBoxBinding(checkBox, checkBox);
  }
}
