/*
 * Binds the network log detail dialog, a LinearLayout root with an app bar, search controls, a
 * progress indicator and a scrolling list. inflate creates the tree, and bind resolves ten
 * children by id in a fixed order, throwing a NullPointerException for the first one that is
 * missing. container is not looked up at all but is the root itself, so the outer LinearLayout is
 * reachable both through getRoot and as a field.
 */
package beagle.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textview.MaterialTextView;
import com.qualevan.beagle.core.R;
import com.qualevan.beagle.core.view.ChildRecyclerView;
import com.qualevan.beagle.core.view.TolerantHorizontalScrollView;

public final class NetworkLogDetailDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final MaterialCheckBox caseSensitiveCheckBox;

  @NonNull
  public final TolerantHorizontalScrollView childHorizontalScrollView;

  @NonNull
  public final FrameLayout frameLayout;

  /**
   * This is the same object as rootView: bind assigns the root cast to LinearLayout rather than
   * searching for a child.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final MaterialTextView longestTextView;

  @NonNull
  public final MaterialTextView matchCounter;

  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final ChildRecyclerView recyclerView;

  @NonNull
  public final EditText searchQuery;

  @NonNull
  public final MaterialToolbar toolbar;

  private NetworkLogDetailDialogBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull MaterialCheckBox caseSensitiveCheckBox,
      @NonNull TolerantHorizontalScrollView childHorizontalScrollView,
      @NonNull FrameLayout frameLayout, @NonNull LinearLayout container,
      @NonNull MaterialTextView longestTextView, @NonNull MaterialTextView matchCounter,
      @NonNull CircularProgressIndicator progressBar, @NonNull ChildRecyclerView recyclerView,
      @NonNull EditText searchQuery, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.caseSensitiveCheckBox = caseSensitiveCheckBox;
    this.childHorizontalScrollView = childHorizontalScrollView;
    this.frameLayout = frameLayout;
    this.container = container;
    this.longestTextView = longestTextView;
    this.matchCounter = matchCounter;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.searchQuery = searchQuery;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NetworkLogDetailDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the dialog's own root, not parent. That root is
    // what bind needs, and it is added to parent only on request. Setting attachToParent with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.beagle_dialog_fragment_network_log_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NetworkLogDetailDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so the error path below reports exactly the view that was not
    // found, and views after it are never searched. For example, if the frame layout is absent,
    // the message names beagle_frame_layout and the later views are not looked up.
    missingId: {
      id = R.id.beagle_app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.beagle_case_sensitive_checkbox;
      MaterialCheckBox caseSensitiveCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (caseSensitiveCheckBox == null) {
        break missingId;
      }

      id = R.id.beagle_child_horizontal_scroll_view;
      TolerantHorizontalScrollView childHorizontalScrollView = ViewBindings.findChildViewById(rootView, id);
      if (childHorizontalScrollView == null) {
        break missingId;
      }

      id = R.id.beagle_frame_layout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      // This step does no lookup and leaves id unchanged. It cannot fail through the missing-view
      // path, only with a ClassCastException if the root is not a LinearLayout.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.beagle_longest_text_view;
      MaterialTextView longestTextView = ViewBindings.findChildViewById(rootView, id);
      if (longestTextView == null) {
        break missingId;
      }

      id = R.id.beagle_match_counter;
      MaterialTextView matchCounter = ViewBindings.findChildViewById(rootView, id);
      if (matchCounter == null) {
        break missingId;
      }

      // beagle_progress_bar is also used by the loading-indicator cell; the search here is limited
      // to this dialog's tree.
      id = R.id.beagle_progress_bar;
      CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.beagle_recycler_view;
      ChildRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.beagle_search_query;
      EditText searchQuery = ViewBindings.findChildViewById(rootView, id);
      if (searchQuery == null) {
        break missingId;
      }

      // beagle_toolbar is shared with the media preview dialog; the search is scoped to this root,
      // so each dialog gets its own toolbar.
      id = R.id.beagle_toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new NetworkLogDetailDialogBinding((LinearLayout) rootView, appBar, caseSensitiveCheckBox, childHorizontalScrollView, frameLayout, container, longestTextView, matchCounter, progressBar, recyclerView, searchQuery, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The thrown message is "Missing required view with ID: " plus the resource name, for example
    // ending in id/beagle_search_query when the search field is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
