/*
 * Drives the activity feed screen's views from an ActivityFeedViewModel and two included child
 * bindings. The constructor maps the inflated tree into 13 slots, registers the progress and
 * empty-feed children and marks everything dirty. setViewModel and the LiveData callbacks routed
 * through onFieldChange only set bits in mDirtyFlags under the object lock and ask for a rebind.
 * executeBindings later takes and clears those bits, re-reads only the LiveData whose bits are
 * set, re-registers their observers and pushes values into the views. Invalidation, pending state
 * and the lifecycle owner are all forwarded to the children, which are flushed at the end of each
 * pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.aldevex.BR;
import com.aldevex.R;
import com.aldevex.activityfeed.vm.ActivityFeedViewModel;
import com.aldevex.util.ktx.SystemInsetsKt;

/**
 * Binding for the activity feed layout. Dirty bits: 0x1 empty-feed include, 0x2 loading LiveData,
 * 0x4 progress include, 0x8 count LiveData, 0x10 empty LiveData, 0x20 viewModel, 0x40 full rebind.
 */
public class ActivityFeedBindingImpl extends ActivityFeedBinding {

    /**
     * Read by mapBindings on every inflation to create the included child bindings and place them
     * in their slots; one table is shared by all instances.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Id-only views and their slots; these slot numbers are what the private constructor indexes
     * when it casts the array.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        // 13 is the total number of bound views, matching the size passed to mapBindings below.
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        // Index 0 (the root) contains the view_empty_feed include, which is stored at binding slot
        // 7.
        sIncludes.setIncludes(0, new String[] { "view_empty_feed" }, new int[] { 7 }, new int[] { R.layout.view_empty_feed });
        // Index 5 (frameLayout) contains the progress bar include, which is stored at binding slot 6.
        sIncludes.setIncludes(5, new String[] { "component_progress_bar" }, new int[] { 6 }, new int[] { R.layout.component_progress_bar });
        // Views with ids but no expressions get slots 8 to 12 so they can still be exposed as
        // fields.
        sViewsWithIds = new SparseIntArray();
        // Slot 8 is cast to ConstraintLayout and slot 9 to NonClickableToolbar in the private
        // constructor, so these numbers and those casts have to change together.
        sViewsWithIds.put(R.id.app_bar_motion_layout, 8);
        sViewsWithIds.put(R.id.toolbar, 9);
        sViewsWithIds.put(R.id.materialButton, 10);
        sViewsWithIds.put(R.id.fab, 11);
        sViewsWithIds.put(R.id.new_activity, 12);
    }

    /**
     * mapBindings walks the view tree once and returns the 13-entry array; the private constructor
     * then casts each entry by position.
     */
    public ActivityFeedBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    /**
     * Slot layout as cast below: 0 is the coordinator root, 1 the app bar, 2 the swipe refresh
     * layout, 3 the recycler, 4 and 5 the two frame layouts, 6 and 7 the included bindings, and 8
     * to 12 the id-only views, so every index here must agree with the layout and both static
     * tables.
     */
    private ActivityFeedBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 is the number of observed local fields, ids 0 to 4 in onFieldChange. The slot indexes
        // passed here must match sIncludes and sViewsWithIds.
        super(bindingComponent, root, 5
                , (com.google.android.material.appbar.AppBarLayout) bindings[1]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
                , (app.databinding.ProgressBindingBase) bindings[6]
                , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
                , (app.databinding.EmptyFeedBindingBase) bindings[7]
                , (com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton) bindings[11]
                , (com.google.android.material.button.MaterialButton) bindings[10]
                , (com.google.android.material.chip.Chip) bindings[12]
                , (com.airbnb.epoxy.EpoxyRecyclerView) bindings[3]
                , (com.aldevex.ui.custom.MaterialSwipeRefreshLayout) bindings[2]
                , (com.aldevex.util.NonClickableToolbar) bindings[9]
                , (android.widget.FrameLayout) bindings[5]
                , (android.widget.FrameLayout) bindings[4]
        );
        // Views that carry expressions are found through temporary tags during mapBindings;
        // clearing them afterwards leaves each view's tag free.
        this.appBarLayout.setTag(null);
        // Included bindings are registered as children so that they rebind and pick up the
        // lifecycle owner together with this binding.
        setContainedBinding(this.progressLayout);
        this.coordinatorLayout.setTag(null);
        setContainedBinding(this.emptyView);
        this.recyclerView.setTag(null);
        this.swipeRefreshLayout.setTag(null);
        this.frameLayout.setTag(null);
        this.secondFrameLayout.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // Marks everything dirty so the first executeBindings applies every expression.
        invalidateAll();
    }

    /**
     * Also called at the end of the constructor, after both children are registered, so the first
     * pass binds them too.
     */
    @Override
    public void invalidateAll() {
        // Only mDirtyFlags is guarded; the children are invalidated and the rebind requested after
        // the lock is released.
        synchronized(this) {
            // Assigns rather than ORs, because 0x40 alone already selects every binding branch in
            // executeBindings.
            mDirtyFlags = 0x40L;
        }
        // Child bindings keep their own dirty state, so they must be invalidated explicitly.
        this.progressLayout.invalidateAll();
        this.emptyView.invalidateAll();
        // requestRebind schedules executeBindings instead of running it, so several invalidations
        // before the next pass are merged into one.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Own bits are checked under the lock, the children only after it is released.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in either child counts as pending here, because executeBindings also
        // flushes the children.
        if (this.progressLayout.hasPendingBindings()) {
            return true;
        }
        if (this.emptyView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        // The children get the same owner, so LiveData they observe follows the same lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        this.progressLayout.setLifecycleOwner(lifecycleOwner);
        this.emptyView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The ids must match the first argument of the updateLiveDataRegistration calls and the
        // field order of the super constructor. Unknown ids report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeEmptyFeedBinding((app.databinding.EmptyFeedBindingBase) object, fieldId);
            case 1 :
                return onChangeViewModelLoading((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeProgressBinding((app.databinding.ProgressBindingBase) object, fieldId);
            case 3 :
                return onChangeViewModelCount((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 4 :
                return onChangeViewModelEmpty((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Only a whole-object notification, BR._all, counts; any other field id returns false and
     * schedules nothing. Bit 0x4 lies outside every mask executeBindings tests (0x7a, 0x62, 0x68,
     * 0x70, 0x40), so it only leads to a pass in which the progress child is flushed.
     */
    private boolean onChangeProgressBinding(app.databinding.ProgressBindingBase ProgressBinding, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule for the empty-feed child with bit 0x1, which, like 0x4, matches no mask in
     * executeBindings and only leads to a pass that flushes the children.
     */
    private boolean onChangeEmptyFeedBinding(app.databinding.EmptyFeedBindingBase EmptyFeedBinding, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8 is inside only mask 0x68, so a new count value re-reads count and leaves loading and
     * empty untouched.
     */
    private boolean onChangeViewModelCount(androidx.lifecycle.LiveData<java.lang.Integer> viewModelCount, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 is inside only mask 0x62 among the data masks.
     */
    private boolean onChangeViewModelLoading(androidx.lifecycle.LiveData<java.lang.Boolean> viewModelLoading, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 is inside only mask 0x70, so only the empty LiveData is re-read and re-observed.
     */
    private boolean onChangeViewModelEmpty(androidx.lifecycle.LiveData<java.lang.Boolean> viewModelEmpty, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only viewModel is accepted. Any other id returns false so the caller can tell that the
        // variable does not belong to this layout.
        if (BR.viewModel == variableId) {
            setViewModel((ActivityFeedViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(ActivityFeedViewModel ViewModel) {
        // Written before the lock is taken; only the dirty bit is guarded.
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x20 is part of every LiveData mask, so a new view model re-reads and re-registers
            // all three LiveData fields.
            mDirtyFlags |= 0x20L;
        }
        // ViewDataBinding is itself observable, so this informs anything watching the binding's
        // viewModel property; the rebind is still requested separately.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // dirtyFlags is a local snapshot; every mask test below uses it, never the live field.
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared under the lock, so changes that arrive during binding
            // set fresh bits and schedule another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each local keeps its null, false or 0 default unless its branch runs, and each is pushed
        // to a view only under the same mask that computed it, so a skipped branch never writes a
        // default into a view.
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelLoading = null;
        java.lang.Boolean viewModelEmptyGetValue = null;
        boolean viewModelEmptySafeUnbox = false;
        // Single read of the field, so a setViewModel during the pass cannot mix two view models.
        ActivityFeedViewModel viewModel = this.viewModel;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelCount = null;
        java.lang.Integer viewModelCountGetValue = null;
        java.lang.Boolean viewModelLoadingGetValue1 = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelEmpty = null;
        int viewModelCountViewVISIBLEViewGONE = 0;

        // 0x7a covers every bit that requires reading from the view model: 0x40, 0x20, 0x10, 0x8
        // and 0x2.
        if ((dirtyFlags & 0x7aL) != 0) {
            // 0x62 means full rebind, new view model or loading changed. Example: a loading change
            // alone sets only 0x2 and skips count and empty.
            if ((dirtyFlags & 0x62L) != 0) {

                if (viewModel != null) {
                    // read viewModel.loading
                    viewModelLoading = viewModel.getLoading();
                }
                // Re-registering with null detaches the previous observer when the view model or
                // its LiveData is null.
                updateLiveDataRegistration(1, viewModelLoading);

                if (viewModelLoading != null) {
                    // read viewModel.loading.getValue()
                    viewModelLoadingGetValue1 = viewModelLoading.getValue();
                }
            }
            // 0x68 means full rebind, new view model or count changed.
            if ((dirtyFlags & 0x68L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.count
                            viewModelCount = viewModel.getCount();
                        }
                updateLiveDataRegistration(3, viewModelCount);

                        if (viewModelCount != null) {
                            // read viewModel.count.getValue()
                            viewModelCountGetValue = viewModelCount.getValue();
                        }
                // A null or absent value unboxes to 0.
                viewModelCountViewVISIBLEViewGONE = ViewDataBinding.safeUnbox(viewModelCountGetValue);
            }
            // 0x70 means full rebind, new view model or empty changed.
            if ((dirtyFlags & 0x70L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.empty
                            viewModelEmpty = viewModel.getEmpty();
                        }
                updateLiveDataRegistration(4, viewModelEmpty);

                        if (viewModelEmpty != null) {
                            // read viewModel.empty.getValue()
                            viewModelEmptyGetValue = viewModelEmpty.getValue();
                        }
                // A null value unboxes to false, so the refresh indicator is off until a value
                // arrives.
                viewModelEmptySafeUnbox = ViewDataBinding.safeUnbox(viewModelEmptyGetValue);
            }
        }
        // The inset setup only runs on a full rebind, not on every data change.
        if ((dirtyFlags & 0x40L) != 0) {
            // Arguments are positional: only the second flag is true, and the adapter's parameter
            // order decides which inset that selects.
            dev.chrisbanes.insetter.InsetterBindingAdapters.applyInsetsFromBooleans(this.appBarLayout, false, true, false, false, false, false, false, false, false, false, false,
                    false, false, false, false, false);
            // The recycler's padding and the second frame's margin pass the same flags, only the
            // last one true, so both respond to the same inset setting.
            SystemInsetsKt.applyInsetsPadding(this.recyclerView, false, false, false, true);
            SystemInsetsKt.applyInsetsToMargin(this.secondFrameLayout, false, false, false, true);
        }
        if ((dirtyFlags & 0x62L) != 0) {
            // The LiveData itself is passed, not its current value, so the progress include
            // observes it directly.
            this.progressLayout.setLoading(viewModelLoading);
        }
        if ((dirtyFlags & 0x68L) != 0) {
            this.emptyView.getRoot().setVisibility(viewModelCountViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x70L) != 0) {
            // Takes the unboxed empty value, so a missing view model or a missing empty LiveData
            // passes false.
            app.ui.images.ViewBindingsKt.setRefreshing(this.swipeRefreshLayout, viewModelEmptySafeUnbox);
        }
        // Children bind last, after this binding has pushed values into them.
        ViewDataBinding.executeBindingsOn(this.progressLayout);
        ViewDataBinding.executeBindingsOn(this.emptyView);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
