/*
 * Binds the media view layout, whose views are added straight into a caller-supplied parent
 * instead of forming a root of their own. inflate therefore requires a parent, attaches the layout
 * to it and binds against that parent. bind then finds a check box, an image view and a text view
 * by id and throws for the first one missing. The root type is a plain View, so bind accepts any
 * container.
 */
package beagle.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textview.MaterialTextView;
import com.qualevan.beagle.core.R;

public final class ViewMediaBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialCheckBox checkBox;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final MaterialTextView textView;

  private ViewMediaBinding(@NonNull View rootView, @NonNull MaterialCheckBox checkBox,
      @NonNull ImageView imageView, @NonNull MaterialTextView textView) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.imageView = imageView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMediaBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Unlike the other bindings here, parent is mandatory; null is rejected with the message
    // "parent" before any inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The layout is merged into the parent, which then serves as the root.
    inflater.inflate(R.layout.beagle_view_media, parent);
    // The two-argument inflate attaches to a non-null parent, so the views to look up now sit
    // directly under parent.
    return bind(parent);
  }

  @NonNull
  public static ViewMediaBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.beagle_check_box;
      MaterialCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.beagle_image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.beagle_text_view;
      MaterialTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root is not cast: whatever view was given is stored as is.
      return new ViewMediaBinding(rootView, checkBox, imageView, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
