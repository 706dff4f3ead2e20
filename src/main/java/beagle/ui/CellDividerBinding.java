/*
 * Wraps a divider layout as a bare View: bind only checks for null and stores the root, with no
 * lookups or casts.
 */
package beagle.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.qualevan.beagle.core.R;

public final class CellDividerBinding implements ViewBinding {
  @NonNull
  private final View root;

  /**
   * No typed field is kept; the root is the only view this binding holds.
   */
  private CellDividerBinding(@NonNull View root) {
    this.root = root;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static CellDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; the divider is added to the parent below only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.beagle_cell_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellDividerBinding bind(@NonNull View rootView) {
    // A null root fails with the message "rootView"; any other view, of any type, is accepted.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new CellDividerBinding(rootView);
  }
}
