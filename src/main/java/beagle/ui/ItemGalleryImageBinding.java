/*
 * Gives typed access to a gallery image cell whose top view is a MaterialCardView containing a
 * ConstraintLayout and a MediaView. The single inflate method builds the cell and passes it to
 * bind, which finds both children by ID in that order. It constructs the binding only when both
 * are found, and otherwise throws with the name of the missing ID.
 */
package beagle.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.qualevan.beagle.core.R;
import com.qualevan.beagle.core.view.MediaView;

public final class ItemGalleryImageBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView root;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final MediaView mediaView;

  private ItemGalleryImageBinding(@NonNull MaterialCardView root,
      @NonNull ConstraintLayout constraintLayout, @NonNull MediaView mediaView) {
    this.root = root;
    this.constraintLayout = constraintLayout;
    this.mediaView = mediaView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return root;
  }

  @NonNull
  public static ItemGalleryImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout parameters during inflation; the cell is added to it below
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.beagle_item_gallery_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGalleryImageBinding bind(@NonNull View rootView) {
    // Set before each search so that, after an early break, it still names the child that was not
    // found.
    int id;
    // Both failed lookups break out of this labelled block to the shared error path; a full run
    // ends in the return inside it.
    missingId: {
      id = R.id.beagle_constraint_layout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.beagle_media_view;
      MediaView mediaView = ViewBindings.findChildViewById(rootView, id);
      if (mediaView == null) {
        break missingId;
      }

      // Assumes the cell's top view is a MaterialCardView; any other root type throws a
      // ClassCastException here.
      return new ItemGalleryImageBinding((MaterialCardView) rootView, constraintLayout, mediaView);
    }
    // Example: if the constraint layout is missing, id still holds beagle_constraint_layout, the
    // media view is never searched, and that full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
