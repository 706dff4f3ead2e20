/*
 * Gives typed access to a gallery video cell: a MaterialCardView at the top containing a
 * ConstraintLayout and a MediaView. Its single inflate method builds the cell from the video
 * layout and passes it to bind. bind finds the constraint layout and then the media view by ID,
 * and constructs the binding only when both exist; otherwise it throws, naming the missing ID.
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

public final class ItemGalleryVideoBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView root;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final MediaView mediaView;

  private ItemGalleryVideoBinding(@NonNull MaterialCardView root,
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
  public static ItemGalleryVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; the parent supplies layout parameters, and the cell
    // is added to it below only when attachToParent is true.
    View root = inflater.inflate(R.layout.beagle_item_gallery_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGalleryVideoBinding bind(@NonNull View rootView) {
    // Records the ID currently being searched, so the error path can report which child was
    // absent.
    int id;
    // Serves as the single early exit for both lookups; when both succeed, the return inside the
    // block ends the method.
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

      // Fails with a ClassCastException if the layout's top view is not a MaterialCardView.
      return new ItemGalleryVideoBinding((MaterialCardView) rootView, constraintLayout, mediaView);
    }
    // Example: with the constraint layout present but the media view absent, id ends on
    // beagle_media_view and the message carries that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
