/*
 * Binds the media preview dialog: a LinearLayout root with a toolbar, an image view and a video
 * view. All three are required, so the layout must contain both media views. bind checks them in a
 * fixed order and throws for the first one absent; on success every field refers to a view inside
 * the same root.
 */
package beagle.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.qualevan.beagle.core.R;

public final class MediaPreviewDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final VideoView videoView;

  private MediaPreviewDialogBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView,
      @NonNull MaterialToolbar toolbar, @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.toolbar = toolbar;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaPreviewDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the new root rather than parent, which is the view bind
    // expects. The root is then added to parent only when attachToParent is set.
    View root = inflater.inflate(R.layout.beagle_dialog_fragment_media_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaPreviewDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The order is image, toolbar, video. If both the image and video views are absent, the
      // exception names only the image view's id.
      id = R.id.beagle_image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.beagle_toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.beagle_video_view;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      return new MediaPreviewDialogBinding((LinearLayout) rootView, imageView, toolbar, videoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
