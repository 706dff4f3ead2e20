/*
 * Wraps a layout whose top view is a MaterialTextView: bind casts the root and stores it as both
 * root and textView, so there is no lookup by ID and no missing-view error.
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

public final class ItemBugReportShowMoreBinding implements ViewBinding {
  @NonNull
  private final MaterialTextView root;

  @NonNull
  public final MaterialTextView textView;

  private ItemBugReportShowMoreBinding(@NonNull MaterialTextView root,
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
  public static ItemBugReportShowMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; the parent gives layout parameters only, and the view is added
    // to it below when attachToParent is true.
    View root = inflater.inflate(R.layout.beagle_item_bug_report_show_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBugReportShowMoreBinding bind(@NonNull View rootView) {
    // A null root is rejected here with the message "rootView", ahead of the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws a ClassCastException when the layout's top view has another type.
    MaterialTextView textView = (MaterialTextView) rootView;

    // Both fields are the same view, so anything set through textView is seen on getRoot().
    return new ItemBugReportShowMoreBinding(textView, textView);
  }
}
