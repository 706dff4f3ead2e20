/*
 * Wraps a detail-line layout whose top view is a MaterialTextView: bind casts the root and keeps
 * that single object as both root and textView, so nothing is looked up by ID and no missing-view
 * error can occur.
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

public final class ItemNetworkLogDetailLineBinding implements ViewBinding {
  @NonNull
  private final MaterialTextView root;

  @NonNull
  public final MaterialTextView textView;

  private ItemNetworkLogDetailLineBinding(@NonNull MaterialTextView root,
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
  public static ItemNetworkLogDetailLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the parent only gives layout parameters, and the line is added to
    // it below when attachToParent is true.
    View root = inflater.inflate(R.layout.beagle_item_network_log_detail_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNetworkLogDetailLineBinding bind(@NonNull View rootView) {
    // A null root is rejected immediately with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws a ClassCastException when the layout's top view is of another type.
    MaterialTextView textView = (MaterialTextView) rootView;

    // Both fields refer to one view, so text written through textView appears on the view returned
    // by getRoot().
    return new ItemNetworkLogDetailLineBinding(textView, textView);
  }
}
