/*
 * Wraps a metadata details layout whose top view is a MaterialTextView: bind casts the root and
 * stores the same object as both root and textView, so there are no child lookups and no
 * missing-ID error.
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

public final class ItemNetworkLogDetailMetadataDetailsBinding implements ViewBinding {
  @NonNull
  private final MaterialTextView root;

  @NonNull
  public final MaterialTextView textView;

  private ItemNetworkLogDetailMetadataDetailsBinding(@NonNull MaterialTextView root,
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
  public static ItemNetworkLogDetailMetadataDetailsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; the parent is used only for layout parameters,
    // and the view is added to it below only when attachToParent is true.
    View root = inflater.inflate(R.layout.beagle_item_network_log_detail_metadata_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNetworkLogDetailMetadataDetailsBinding bind(@NonNull View rootView) {
    // A null root fails here with the message "rootView", before the cast is reached.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // If the layout's top view is not a MaterialTextView, this cast throws a ClassCastException.
    MaterialTextView textView = (MaterialTextView) rootView;

    // One instance is passed twice, so getRoot() and textView always return the same view and
    // share its text.
    return new ItemNetworkLogDetailMetadataDetailsBinding(textView, textView);
  }
}
