/*
 * Binds a network log detail title item whose layout is a single text view, so title and getRoot
 * return the same object. bind only checks for null and casts; nothing is looked up by id, so no
 * missing-view error can arise here.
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

public final class NetworkLogDetailTitleBinding implements ViewBinding {
  @NonNull
  private final MaterialTextView rootView;

  @NonNull
  public final MaterialTextView title;

  private NetworkLogDetailTitleBinding(@NonNull MaterialTextView rootView,
      @NonNull MaterialTextView title) {
    this.rootView = rootView;
    this.title = title;
  }

  @Override
  @NonNull
  public MaterialTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static NetworkLogDetailTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.beagle_item_network_log_detail_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NetworkLogDetailTitleBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a MaterialTextView throws a ClassCastException on this cast, before any
    // binding is built.
    MaterialTextView title = (MaterialTextView) rootView;

    return new NetworkLogDetailTitleBinding((MaterialTextView) rootView, title);
  }
}
