/*
 * Abstract binding for the fragment_contact_detail_edit layout. It holds the final view references
 * a subclass passes to its constructor, a protected view model slot that the abstract setViewModel
 * fills, and static inflate helpers.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import com.aldevex.R;
import com.aldevex.contacts.vm.ContactDetailViewModel;
import com.aldevex.util.NonClickableToolbar;

public abstract class ContactDetailEditBinding extends ViewDataBinding {
  public final AppBarLayout appBar;

  public final ProgressBindingBase progressBar;

  public final CoordinatorLayout coordinator;

  public final EpoxyRecyclerView recyclerView;

  public final NonClickableToolbar toolbar;

  /**
   * Null until setViewModel is called; the concrete binding reads it during its binding pass.
   */
  protected ContactDetailViewModel mViewModel;

  protected ContactDetailEditBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBar, ProgressBindingBase progressBar, CoordinatorLayout coordinator,
      EpoxyRecyclerView recyclerView, NonClickableToolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
    this.progressBar = progressBar;
    this.coordinator = coordinator;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  public abstract void setViewModel(ContactDetailViewModel viewModel);

  public static ContactDetailEditBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default DataBindingComponent from DataBindingUtil, which is null when
    // none has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ContactDetailEditBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object bindingComponent) {
    // inflateInternal inflates the layout and returns its binding; the cast holds only because
    // that layout's binding is of this type.
    return ((ContactDetailEditBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_contact_detail_edit, root, attachToRoot, bindingComponent));
  }
}
