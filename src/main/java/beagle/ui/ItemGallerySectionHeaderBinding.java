/*
 * Wraps a section header layout whose top view is a MaterialTextView: bind casts the root and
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

public final class ItemGallerySectionHeaderBinding implements ViewBinding {
  @NonNull
  private final MaterialTextView root;

  @NonNull
  public final MaterialTextView textView;

  private ItemGallerySectionHeaderBinding(@NonNull MaterialTextView root,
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
  public static ItemGallerySectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; the parent only supplies layout parameters, and the header
    // joins it below only on request.
    View root = inflater.inflate(R.layout.beagle_item_gallery_section_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGallerySectionHeaderBinding bind(@NonNull View rootView) {
    // A null root fails here with the message "rootView" instead of at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // If the layout's top view is not a MaterialTextView, this cast throws a ClassCastException.
    MaterialTextView textView = (MaterialTextView) rootView;

    // One instance fills both fields, so text set through textView appears on getRoot().
    return new ItemGallerySectionHeaderBinding(textView, textView);
  }
}
