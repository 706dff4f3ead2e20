/*
 * Wraps a metadata header layout whose top view is a MaterialTextView: bind casts that root and
 * stores the single object as both root and textView, so there is no child search and no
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

public final class ItemNetworkLogDetailMetadataHeaderBinding implements ViewBinding {
  @NonNull
  private final MaterialTextView root;

  @NonNull
  public final MaterialTextView textView;

  private ItemNetworkLogDetailMetadataHeaderBinding(@NonNull MaterialTextView root,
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
  public static ItemNetworkLogDetailMetadataHeaderBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the parent supplies layout parameters only, and the header is
    // added to it below only when attachToParent is true.
    View root = inflater.inflate(R.layout.beagle_item_network_log_detail_metadata_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNetworkLogDetailMetadataHeaderBinding bind(@NonNull View rootView) {
    // A null root is rejected with the message "rootView" before anything else runs.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than MaterialTextView throws a ClassCastException here.
    MaterialTextView textView = (MaterialTextView) rootView;

    // Both fields are the same instance, so text set through textView is what getRoot() shows.
    return new ItemNetworkLogDetailMetadataHeaderBinding(textView, textView);
  }
}
