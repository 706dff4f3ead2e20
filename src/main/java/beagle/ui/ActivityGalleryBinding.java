/*
 * Turns the gallery screen layout into one object holding typed references to its app bar,
 * overlay, progress indicator, list, text view and toolbar. Both inflate overloads build the view
 * tree and pass it to bind, which searches for the six required children in a fixed order. The
 * binding is constructed only when every child is found, so none of its public fields is null;
 * otherwise bind throws with the name of the first ID it could not find.
 */
package beagle.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textview.MaterialTextView;
import com.qualevan.beagle.core.R;

public final class ActivityGalleryBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout root;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final View overlay;

  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final MaterialTextView textView;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityGalleryBinding(@NonNull CoordinatorLayout root, @NonNull AppBarLayout appBar,
      @NonNull View overlay, @NonNull CircularProgressIndicator progressBar,
      @NonNull RecyclerView recyclerView, @NonNull MaterialTextView textView,
      @NonNull MaterialToolbar toolbar) {
    this.root = root;
    this.appBar = appBar;
    this.overlay = overlay;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.textView = textView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the tree without a parent, so the result is detached and nothing is added to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the parent is passed only so the inflater can derive the root's
    // layout parameters, and adding to it happens in the next step when requested.
    View root = inflater.inflate(R.layout.beagle_activity_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGalleryBinding bind(@NonNull View rootView) {
    // Updated before every lookup so that, after an early break, it names the exact view that was
    // not found.
    int id;
    // Every failed lookup breaks out of this labelled block to the shared error path; a full run
    // ends in the return inside it.
    missingId: {
      id = R.id.beagle_app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.beagle_bottom_navigation_overlay;
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.beagle_progress_bar;
      CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.beagle_recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Compared with the bug-report screen, this layout adds a text view, checked between the
      // list and the toolbar.
      id = R.id.beagle_text_view;
      MaterialTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.beagle_toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Casts the top view to CoordinatorLayout; a layout with another root type fails here with a
      // ClassCastException.
      return new ActivityGalleryBinding((CoordinatorLayout) rootView, appBar, overlay, progressBar,
          recyclerView, textView, toolbar);
    }
    // Example: with the text view missing, five lookups run, id ends on beagle_text_view, and the
    // exception message holds that resource's full name while the toolbar is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
