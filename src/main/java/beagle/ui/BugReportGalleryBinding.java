/*
 * Wraps the bug-report gallery layout, whose root is itself a RecyclerView, so the binding exposes
 * one view under two names. inflate creates the view and bind only checks for null and casts, with
 * no child ids to look up.
 */
package beagle.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.qualevan.beagle.core.R;

public final class BugReportGalleryBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView recyclerView;

  private BugReportGalleryBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static BugReportGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.beagle_item_bug_report_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BugReportGalleryBinding bind(@NonNull View rootView) {
    // A null root fails here with the message "rootView". A root of another type passes this check
    // and fails at the cast below with a ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    RecyclerView recyclerView = (RecyclerView) rootView;

    return new BugReportGalleryBinding((RecyclerView) rootView, recyclerView);
  }
}
