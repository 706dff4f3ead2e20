/*
 * Holds typed references to the views of the fragment_activity_feed layout and to the
 * ActivityFeedViewModel bound to it. The static inflate methods pass the layout to
 * ViewDataBinding.inflateInternal, which builds the concrete subclass and hands each resolved view
 * to the protected constructor. Callers then supply the model through the abstract setViewModel.
 * progressLayout and emptyView are nested bindings, so their own views and variables are reached
 * through them.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.aldevex.R;
import com.aldevex.activityfeed.vm.ActivityFeedViewModel;
import com.aldevex.ui.custom.MaterialSwipeRefreshLayout;
import com.aldevex.util.NonClickableToolbar;

public abstract class ActivityFeedBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Nested binding whose loading LiveData is set separately through its own setLoading, not
   * through this binding's model.
   */
  @NonNull
  public final ProgressBindingBase progressLayout;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final EmptyFeedBindingBase emptyView;

  @NonNull
  public final ExtendedFloatingActionButton fab;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final Chip chip;

  @NonNull
  public final EpoxyRecyclerView recyclerView;

  @NonNull
  public final MaterialSwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final NonClickableToolbar toolbar;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final FrameLayout secondFrameLayout;

  /**
   * Read by getViewModel and written by the concrete subclass's setViewModel; it is protected so
   * that subclass can store into it.
   */
  @Bindable
  protected ActivityFeedViewModel viewModel;

  /**
   * _localFieldCount tells the base class how many observable slots the subclass tracks. The view
   * arguments arrive already found in the inflated layout and are stored unchanged.
   */
  protected ActivityFeedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBarLayout, ConstraintLayout contentLayout, ProgressBindingBase progressLayout,
      CoordinatorLayout coordinatorLayout, EmptyFeedBindingBase emptyView,
      ExtendedFloatingActionButton fab, MaterialButton button, Chip chip,
      EpoxyRecyclerView recyclerView, MaterialSwipeRefreshLayout swipeRefreshLayout,
      NonClickableToolbar toolbar, FrameLayout frameLayout, FrameLayout secondFrameLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.contentLayout = contentLayout;
    this.progressLayout = progressLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.emptyView = emptyView;
    this.fab = fab;
    this.button = button;
    this.chip = chip;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.toolbar = toolbar;
    this.frameLayout = frameLayout;
    this.secondFrameLayout = secondFrameLayout;
  }

  /**
   * Implemented by the layout's concrete binding; null is an accepted value.
   */
  public abstract void setViewModel(@Nullable ActivityFeedViewModel viewModel);

  @Nullable
  public ActivityFeedViewModel getViewModel() {
    return viewModel;
  }

  @NonNull
  public static ActivityFeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default DataBindingComponent, which is null unless one was registered
    // with DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // When attachToRoot is true the inflated view is added to root, so root must then be non-null.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_activity_feed, root, attachToRoot, bindingComponent);
  }
}
