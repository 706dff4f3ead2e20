/*
 * Turns the bug-report screen layout into one object holding typed references to its app bar,
 * overlay, progress indicator, list and toolbar. Both inflate overloads build the view tree and
 * pass it to bind, which looks up each required child by ID. The binding is constructed only when
 * all five children are found, so a holder never carries a null view; the first missing child ends
 * the lookup with an exception naming its ID.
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
import com.qualevan.beagle.core.R;

public final class ActivityBugReportBinding implements ViewBinding {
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
  public final MaterialToolbar toolbar;

  private ActivityBugReportBinding(@NonNull CoordinatorLayout root, @NonNull AppBarLayout appBar,
      @NonNull View overlay, @NonNull CircularProgressIndicator progressBar,
      @NonNull RecyclerView recyclerView, @NonNull MaterialToolbar toolbar) {
    this.root = root;
    this.appBar = appBar;
    this.overlay = overlay;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityBugReportBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the tree is built detached and is not added to any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBugReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and attaching is done by hand below; passing
    // parent still lets the inflater use it to build the root's layout parameters.
    View root = inflater.inflate(R.layout.beagle_activity_bug_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBugReportBinding bind(@NonNull View rootView) {
    // Set just before each search, so when a lookup fails and the block is left early it still
    // holds the ID of the view that was missing.
    int id;
    // Labelled block that acts as the single exit for every failed lookup; control only reaches
    // the code after it through a break, because the last statement inside returns.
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

      id = R.id.beagle_toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast assumes the layout's top view is a CoordinatorLayout; any other root type fails
      // here with a ClassCastException.
      return new ActivityBugReportBinding((CoordinatorLayout) rootView, appBar, overlay,
          progressBar, recyclerView, toolbar);
    }
    // Example: if the progress indicator is absent, the first two lookups succeed, id was last set
    // to beagle_progress_bar, and the message carries that resource's full name; the recycler view
    // and toolbar are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
