/*
 * Wraps a layout whose top view is a MaterialTextView: bind casts the root and keeps the same
 * object as both root and textView, so there is no child search and no missing-ID error.
 */
package beagle.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;
import com.qualevan.beagle.core.R;

public final class CellExpandedItemTextBinding implements ViewBinding {
  @NonNull
  private final MaterialTextView root;

  @NonNull
  public final MaterialTextView textView;

  private CellExpandedItemTextBinding(@NonNull MaterialTextView root,
      @NonNull MaterialTextView textView) {
    this.root = root;
    this.textView = textView;
  }

  @Override
  @NonNull
  public MaterialTextView getRoot() {
    return root;
  }

  @NonNull
  public static CellExpandedItemTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the parent is used only for layout parameters, and the view joins
    // it below only when attachToParent is true.
    View root = inflater.inflate(R.layout.beagle_cell_expanded_item_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellExpandedItemTextBinding bind(@NonNull View rootView) {
    // A null root fails immediately with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // If the layout's top view is not a MaterialTextView, this throws a ClassCastException.
    MaterialTextView textView = (MaterialTextView) rootView;

    // One instance fills both fields, so text written through textView shows on the view returned
    // by getRoot().
    return new CellExpandedItemTextBinding(textView, textView);
  }
}
