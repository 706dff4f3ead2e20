/*
 * Wraps a header layout whose top view is a MaterialTextView: bind casts the root and stores that
 * single object as both root and textView, so there is no child search and no missing-ID error.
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

public final class CellExpandableHeaderBinding implements ViewBinding {
  @NonNull
  private final MaterialTextView root;

  @NonNull
  public final MaterialTextView textView;

  private CellExpandableHeaderBinding(@NonNull MaterialTextView root,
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
  public static CellExpandableHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters during inflation; it receives the header below
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.beagle_cell_expandable_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellExpandableHeaderBinding bind(@NonNull View rootView) {
    // A null root is rejected here with the message "rootView", before the cast could fail.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // If the layout's top view is not a MaterialTextView, this cast throws a ClassCastException.
    MaterialTextView textView = (MaterialTextView) rootView;

    // One instance fills both fields, so text set through textView appears on the view returned by
    // getRoot().
    return new CellExpandableHeaderBinding(textView, textView);
  }
}
