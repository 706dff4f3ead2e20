/*
 * Holds typed references to the views of the contacts list screen and the view model it shows,
 * while a concrete subclass does the actual binding. Callers get an instance through inflate,
 * which passes R.layout.fragment_contacts_list to ViewDataBinding.inflateInternal. That call
 * builds the concrete subclass, whose constructor fills every final view field. After that,
 * setViewModel is the only declared way to supply data, and what it changes on screen depends on
 * the subclass.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.aldevex.R;
import com.aldevex.contacts.vm.ContactsListViewModel;
import com.aldevex.ui.custom.MaterialSwipeRefreshLayout;
import com.aldevex.util.NonClickableToolbar;

public abstract class ContactsListFragmentBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final MaterialButton actionButtonView;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbarLayout;

  @NonNull
  public final ProgressBindingBase progress;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final EmptyContactsViewBinding emptyState;

  @NonNull
  public final ExtendedFloatingActionButton extendedFab;

  @NonNull
  public final ChipGroup filters;

  @NonNull
  public final HorizontalScrollView filterScroll;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final FrameLayout headerView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final MaterialSwipeRefreshLayout swipeRefresh;

  @NonNull
  public final NonClickableToolbar toolbar;

  @NonNull
  public final SearchView search;

  @NonNull
  public final Toolbar searchToolbar;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final ConstraintLayout contactListContainer;

  /**
   * Left null by this constructor; only setViewModel, implemented by the subclass, is declared to
   * supply it.
   */
  protected ContactsListViewModel mViewModel;

  /**
   * Arguments are matched by position, and their order differs from the field declaration order:
   * actionButtonView comes after headerText, and headerView comes last. A subclass must pass views
   * in this parameter order, not the field order, or views land in the wrong fields.
   */
  protected ContactsListFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBarLayout, CollapsingToolbarLayout collapsingToolbarLayout,
      ProgressBindingBase progress, CoordinatorLayout coordinatorLayout,
      EmptyContactsViewBinding emptyState, ExtendedFloatingActionButton extendedFab,
      HorizontalScrollView filterScroll, ChipGroup filters, TextView headerText,
      MaterialButton actionButtonView, RecyclerView recyclerView,
      MaterialSwipeRefreshLayout swipeRefresh, NonClickableToolbar toolbar, SearchView search,
      Toolbar searchToolbar, TextView statusText, ConstraintLayout contactListContainer,
      FrameLayout headerView) {
    // _localFieldCount tells ViewDataBinding how many observable local fields the subclass will
    // register. Java requires this call before any field assignment below.
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.actionButtonView = actionButtonView;
    this.collapsingToolbarLayout = collapsingToolbarLayout;
    this.progress = progress;
    this.coordinatorLayout = coordinatorLayout;
    this.emptyState = emptyState;
    this.extendedFab = extendedFab;
    this.filters = filters;
    this.filterScroll = filterScroll;
    this.headerText = headerText;
    this.headerView = headerView;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
    this.search = search;
    this.searchToolbar = searchToolbar;
    this.statusText = statusText;
    this.contactListContainer = contactListContainer;
  }

  @NonNull
  public static ContactsListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses the process-wide default DataBindingComponent, so a component installed through
    // DataBindingUtil.setDefaultComponent applies here too.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContactsListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // The cast holds because inflateInternal builds the binding for fragment_contacts_list. When
    // attachToParent is true, the root is added to parent, which then must be non-null.
    return (ContactsListFragmentBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_contacts_list, parent, attachToParent, component);
  }

  /**
   * Implemented by the concrete subclass; null is accepted, as the annotation states.
   */
  public abstract void setViewModel(@Nullable ContactsListViewModel viewModel);
}
