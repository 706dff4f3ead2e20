/*
 * Declares the views of a contact detail layout binding as public final fields, plus a protected
 * view model slot. The constructor passes the binding component, root and observed-field count to
 * ViewDataBinding and stores each view, so these references are fixed for the binding's lifetime.
 */
package app.databinding;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import com.aldevex.contacts.vm.ContactDetailViewModel;
import com.aldevex.util.NonClickableToolbar;

public abstract class ContactDetailBindingBase extends ViewDataBinding {
    // fields
    public final AppBarLayout appBar;
    public final ProgressBindingBase progressBar;
    public final CoordinatorLayout coordinator;
    public final EpoxyRecyclerView recyclerView;
    public final NonClickableToolbar toolbar;
    /**
     * Not assigned in this class; it stays null until some other code sets it.
     */
    protected ContactDetailViewModel model;

    // constructor
    protected ContactDetailBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , AppBarLayout appBar
        , ProgressBindingBase progressBar
        , CoordinatorLayout coordinator
        , EpoxyRecyclerView recyclerView
        , NonClickableToolbar toolbar
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBar = appBar;
        this.progressBar = progressBar;
        this.coordinator = coordinator;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
    }
}
