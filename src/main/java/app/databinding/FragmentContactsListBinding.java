/*
 * Binds the contacts list screen to a ContactsListViewModel. It observes four LiveData values
 * (loading flag, title resource, empty-state visibility and refreshing) and pushes them into the
 * progress include, the status text, an empty-state container and the swipe-refresh view. A click
 * on actionButtonView is routed to viewModel.requestRefresh. A setter or a LiveData change sets a
 * bit in mDirtyFlags and requests a rebind; executeBindings snapshots the bits, re-reads only what
 * changed and updates the views. The included progress binding is treated as a child, and
 * invalidation, lifecycle owner, pending checks and execution are all forwarded to it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.aldevex.BR;
import com.aldevex.R;

import callback.ClickHandler;

public class FragmentContactsListBinding extends ContactsListFragmentBinding implements ClickHandler.ClickCallback{

    /**
     * Twenty slots cover every view the layout tags or names; the static block records which slot
     * is an include and which ids map to which slots.
     */
    private static final IncludedLayouts sIncludes = new IncludedLayouts(20);
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The view at slot 6 includes component_progress_bar, whose binding is placed in slot 10.
        sIncludes.setIncludes(6, 
            new String[] {"component_progress_bar"},
            new int[] {10},
            new int[] {R.layout.component_progress_bar});
        // These views have ids but no bindings of their own; listing them lets mapBindings place
        // them at fixed slots for the superclass constructor.
        sViewsWithIds.put(R.id.empty_view, 9);
        sViewsWithIds.put(R.id.collapsing_toolbar, 11);
        sViewsWithIds.put(R.id.toolbar, 12);
        sViewsWithIds.put(R.id.toolbar_title_layout, 13);
        sViewsWithIds.put(R.id.toolbar_search_container, 14);
        sViewsWithIds.put(R.id.toolbarSearch, 15);
        sViewsWithIds.put(R.id.filter_label, 16);
        sViewsWithIds.put(R.id.filter_container, 17);
        sViewsWithIds.put(R.id.filter_group, 18);
        sViewsWithIds.put(R.id.fab, 19);
    }
    // views
    private final android.widget.FrameLayout mboundView6;
    private final android.widget.FrameLayout mboundView7;
    // listeners
    private final android.view.View.OnClickListener mCallback;

    public FragmentContactsListBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }

    private FragmentContactsListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Five local slots, ids 0 to 4, as handled in onFieldChange. The empty view at slot 9 is
        // wrapped in its own binding only when it is present, and the argument is null otherwise.
        super(bindingComponent, root, 5
            , (com.google.android.material.appbar.AppBarLayout) bindings[1]
            , (com.google.android.material.appbar.CollapsingToolbarLayout) bindings[11]
            , (ProgressBindingBase) bindings[10]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , bindings[9] != null ? EmptyContactsViewBinding.bind((android.view.View) bindings[9]) : null
            , (com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton) bindings[19]
            , (android.widget.HorizontalScrollView) bindings[17]
            , (com.google.android.material.chip.ChipGroup) bindings[18]
            , (android.widget.TextView) bindings[16]
            , (com.google.android.material.button.MaterialButton) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (com.aldevex.ui.custom.MaterialSwipeRefreshLayout) bindings[4]
            , (com.aldevex.util.NonClickableToolbar) bindings[12]
            , (androidx.appcompat.widget.SearchView) bindings[15]
            , (androidx.appcompat.widget.Toolbar) bindings[14]
            , (android.widget.TextView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (android.widget.FrameLayout) bindings[8]
            );
        this.appBarLayout.setTag(null);
        // Registers the included progress binding as a child of this one.
        setContainedBinding(this.progress);
        this.coordinatorLayout.setTag(null);
        this.actionButtonView.setTag(null);
        this.mboundView6 = (android.widget.FrameLayout) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.FrameLayout) bindings[7];
        this.mboundView7.setTag(null);
        this.recyclerView.setTag(null);
        this.swipeRefresh.setTag(null);
        this.statusText.setTag(null);
        this.headerView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback = new ClickHandler(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x40 is the full-invalidate bit; besides being in every branch mask, it alone gates
            // the one-time inset and click-listener setup.
            mDirtyFlags = 0x40L;
        }
        // The include is invalidated too, so both bindings redo all their work on the next pass.
        progress.invalidateAll();
        requestRebind();
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        progress.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the include also counts, since executeBindings runs the include as well.
        if (progress.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 holds viewModel.loadingFlag, 2 titleRes, 3 listEmpty and 4 refresh; slot 1 is
        // cast to the progress include's binding type.
        switch (localFieldId) {
            case 0:
                return onChangeLoadingFlag((LiveData<java.lang.Boolean>) object, fieldId);
            case 1:
                return onChangeListCount((ProgressBindingBase) object, fieldId);
            case 2:
                return onChangeTitleText((MutableLiveData<java.lang.Integer>) object, fieldId);
            case 3:
                return onChangeEmptyFlag((LiveData<java.lang.Integer>) object, fieldId);
            case 4:
                return onChangeRefreshFlag((LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeLoadingFlag(LiveData<java.lang.Boolean> ViewModelProp, int fieldId) {
        // Only whole-value changes count; bit 0x1 is in mask 0x61, the loading branch.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeListCount(ProgressBindingBase ViewModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                // Bit 0x2 only sets dirty state; it is not part of any branch mask in
                // executeBindings.
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeTitleText(MutableLiveData<java.lang.Integer> ViewModelProp, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                // Bit 0x4 is in mask 0x64, the title branch.
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeEmptyFlag(LiveData<java.lang.Integer> ViewModelProp, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                // Bit 0x8 is in mask 0x68, the empty-state branch.
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeRefreshFlag(LiveData<java.lang.Boolean> ViewModelProp, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                // Bit 0x10 is in mask 0x70, the refresh branch.
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only the viewModel variable is accepted; any other id returns false.
        if (BR.viewModel == variableId) {
            setViewModel((com.aldevex.contacts.vm.ContactsListViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(com.aldevex.contacts.vm.ContactsListViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // 0x20 is in every property mask (0x61, 0x64, 0x68 and 0x70), so a new view model
            // re-reads and re-registers all four LiveData values; it is not 0x40, so the inset
            // setup does not run again.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer viewModelTitleResGetValue = null;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelListEmpty = null;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelTitleRes = null;
        boolean viewModelRefreshing = false;
        java.lang.Integer viewModelListEmptyGetValue = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelLoadingFlag = null;
        int viewModelEmptyVisibilityGetValue = 0;
        java.lang.Boolean viewModelLoadingFlagGetValue = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelRefresh = null;
        java.lang.Boolean viewModelRefreshGetValue = null;
        com.aldevex.contacts.vm.ContactsListViewModel viewModel = this.mViewModel;

        // 0x7d = 0x40 | 0x20 | 0x10 | 0x8 | 0x4 | 0x1, so any bit except 0x2 leads to property
        // reads.
        if ((dirtyFlags & 0x7dL) != 0) {


            if ((dirtyFlags & 0x61L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.loadingFlag
                        viewModelLoadingFlag = viewModel.getLoadingFlag();
                    }
                    updateLiveDataRegistration(0, viewModelLoadingFlag);


                    if (viewModelLoadingFlag != null) {
                        // read viewModel.loadingFlag.getValue()
                        viewModelLoadingFlagGetValue = viewModelLoadingFlag.getValue();
                    }
            }
            // A null titleRes LiveData, or one with no value, leaves the title as null.
            if ((dirtyFlags & 0x64L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.titleRes
                        viewModelTitleRes = viewModel.getTitleRes();
                    }
                    updateLiveDataRegistration(2, viewModelTitleRes);


                    if (viewModelTitleRes != null) {
                        // read viewModel.titleRes.getValue()
                        viewModelTitleResGetValue = viewModelTitleRes.getValue();
                    }
            }
            // listEmpty holds an Integer that goes straight to setVisibilityAnimated; safeUnbox
            // turns a null value into 0.
            if ((dirtyFlags & 0x68L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.listEmpty
                        viewModelListEmpty = viewModel.getListEmpty();
                    }
                    updateLiveDataRegistration(3, viewModelListEmpty);


                    if (viewModelListEmpty != null) {
                        // read viewModel.listEmpty.getValue()
                        viewModelListEmptyGetValue = viewModelListEmpty.getValue();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.listEmpty.getValue())
                    viewModelEmptyVisibilityGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelListEmptyGetValue);
            }
            // safeUnbox turns a missing refresh value into false.
            if ((dirtyFlags & 0x70L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.refresh
                        viewModelRefresh = viewModel.getRefresh();
                    }
                    updateLiveDataRegistration(4, viewModelRefresh);


                    if (viewModelRefresh != null) {
                        // read viewModel.refresh.getValue()
                        viewModelRefreshGetValue = viewModelRefresh.getValue();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.refresh.getValue())
                    viewModelRefreshing = androidx.databinding.ViewDataBinding.safeUnbox(viewModelRefreshGetValue);
            }
        }
        // Runs only when the full-invalidate bit is set, as on the bind that the constructor
        // triggers; the insets and the click listener depend on no view-model data.
        if ((dirtyFlags & 0x40L) != 0) {
            dev.chrisbanes.insetter.InsetterBindingAdapters.applyInsetsFromBooleans(this.appBarLayout, false, true, false, false, false, false, false, false,
                    false, false, false, false, false, false, false, false);
            this.actionButtonView.setOnClickListener(mCallback);
            com.aldevex.util.ktx.SystemInsetsKt.applyInsetsPadding(this.recyclerView, false, false, false, true);
            com.aldevex.util.ktx.SystemInsetsKt.applyRootInsetsPadding(this.headerView, false, false, false, true);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            // The LiveData object itself, not its current value, is passed to the include.
            this.progress.setLoading(viewModelLoadingFlag);
        }
        if ((dirtyFlags & 0x68L) != 0) {
            // mboundView7 is the empty-state container whose visibility follows listEmpty.
            app.ui.images.ViewBindingsKt.setVisibilityAnimated(this.mboundView7, viewModelEmptyVisibilityGetValue, false);
        }
        if ((dirtyFlags & 0x70L) != 0) {
            app.ui.images.ViewBindingsKt.setRefreshing(this.swipeRefresh, viewModelRefreshing);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            // A null title resource is passed through as null.
            app.ui.images.ViewBindingsKt.setTextResId(this.statusText, viewModelTitleResGetValue);
        }
        // The include's bindings run after this binding's own, within the same pass.
        executeBindingsOn(progress);
    }
    // callback impls
    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.aldevex.contacts.vm.ContactsListViewModel viewModel = this.mViewModel;



        // viewModel != null
        viewModelJavaLangObjectNull = (viewModel) != (null);
        // A click while no view model is set does nothing.
        if (viewModelJavaLangObjectNull) {

            viewModel.requestRefresh();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
