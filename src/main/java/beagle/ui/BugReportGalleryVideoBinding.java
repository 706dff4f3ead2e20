/*
 * Binds the gallery video item, which has the same shape as the image item: a card root with a
 * MediaView looked up by the same id. Only the inflated layout resource differs, so the two
 * bindings match in structure but are built from separate layouts.
 */
package beagle.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.qualevan.beagle.core.R;
import com.qualevan.beagle.core.view.MediaView;

public final class BugReportGalleryVideoBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MediaView mediaView;

  private BugReportGalleryVideoBinding(@NonNull MaterialCardView rootView,
      @NonNull MediaView mediaView) {
    this.rootView = rootView;
    this.mediaView = mediaView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static BugReportGalleryVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate needs a non-null parent when attachToParent is true, because addView is called on
    // it.
    View root = inflater.inflate(R.layout.beagle_item_bug_report_gallery_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BugReportGalleryVideoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.beagle_media_view;
      // findChildViewById searches the root's descendants, not the root itself. It returns null
      // when nothing carries the id, which sends control to the throw below.
      MediaView mediaView = ViewBindings.findChildViewById(rootView, id);
      if (mediaView == null) {
        break missingId;
      }

      return new BugReportGalleryVideoBinding((MaterialCardView) rootView, mediaView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
