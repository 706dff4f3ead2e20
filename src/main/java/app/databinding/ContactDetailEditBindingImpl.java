/*
 * Concrete ContactDetailEditBinding for fragment_contact_detail_edit that keeps the view model's
 * update status flowing into the included progress bar. Changes are recorded as bits in
 * mDirtyFlags: setting the view model, a notification from the observed LiveData (local field 1),
 * or invalidateAll each set one and request a rebind. executeBindings consumes the bits in one
 * snapshot and refetches the status LiveData when any view-model-related bit is set. It runs the
 * inset setup on appBar and recyclerView only on a full pass, and always finishes by executing the
 * progress bar's bindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import com.aldevex.BR;
import com.aldevex.R;
import com.aldevex.contacts.vm.ContactDetailViewModel;
import com.aldevex.util.NonClickableToolbar;
import com.aldevex.util.ktx.SystemInsetsKt;

import dev.chrisbanes.insetter.InsetterBindingAdapters;

public class ContactDetailEditBindingImpl extends ContactDetailEditBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        // Slot 3 holds the container that includes component_progress_bar; the included binding
        // fills slot 4 of the six.
        sIncludes.setIncludes(3, new String[] {"component_progress_bar"}, new int[] {4}, new int[] {R.layout.component_progress_bar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 5);
    }
    // views
    private final FrameLayout mboundView3;

    public ContactDetailEditBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ContactDetailEditBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields: 0 for the progress bar binding and 1 for the loading LiveData,
        // matching the cases in onFieldChange.
        super(bindingComponent, root, 2
            , (AppBarLayout) bindings[1]
            , (ProgressBindingBase) bindings[4]
            , (CoordinatorLayout) bindings[0]
            , (EpoxyRecyclerView) bindings[2]
            , (NonClickableToolbar) bindings[5]
            );
        this.appBar.setTag(null);
        setContainedBinding(this.progressBar);
        this.coordinator.setTag(null);
        this.mboundView3 = (FrameLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        // Queues the first full pass once the views and the child binding are wired up.
        invalidateAll();
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The child binding gets the same owner so its own LiveData observations are tied to it.
        this.progressBar.setLifecycleOwner(lifecycleOwner);
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (progressBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Overwrites the bits with 0x8, the everything bit, which every mask in
            // executeBindings includes; the child is also marked for a full pass.
            mDirtyFlags = 0x8L;
        }
        progressBar.invalidateAll();
        requestRebind();
    }

    // dirty flag bits: 0x1 progressBar, 0x2 viewModel loading, 0x4 viewModel, 0x8 everything
    private  long mDirtyFlags = -1L;
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the progress bar binding and 1 the loading LiveData; an unknown id
        // returns false, so no rebind is requested.
        switch (localFieldId) {
            case 0 :
                return onChangeProgressBar((ProgressBindingBase) object, fieldId);
            case 1 :
                return onChangeViewModelLoading((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeProgressBar(ProgressBindingBase ProgressBar, int fieldId) {
        if (fieldId == BR.all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLoading(LiveData<Boolean> viewModelLoading, int fieldId) {
        if (fieldId == BR.all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((ContactDetailViewModel) variable);
        }
        else {
            variableSet = false;
        }
            // False tells the caller that variableId was not BR.viewModel and nothing was set.
            return variableSet;
    }

    @Override
    public void setViewModel(ContactDetailViewModel ViewModel) {
        // Sets bit 0x4 and tells property observers of this binding that BR.viewModel changed,
        // leaving the view work to the next executeBindings.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Bits are read and reset together under the lock; anything flagged after this point waits
        // for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LiveData<Boolean> viewModelLoading = null;
        Boolean viewModelLoadingGetValue = null;
        ContactDetailViewModel viewModel = mViewModel;

        // 0xe matches bits 0x2, 0x4 and 0x8. Example: the loading LiveData emits,
        // onChangeViewModelLoading sets 0x2, and 0x2 & 0xe = 0x2 reruns this block, while 0x2 &
        // 0x8 = 0 leaves the insets alone.
        if ((dirtyFlags & 0xeL) != 0) {

                if (viewModel != null) {
                    // read viewModel.loading
                    viewModelLoading = viewModel.getUpdateStatus();
                }
                // Re-points observation slot 1 at whatever getUpdateStatus returned, so swapping
                // the view model stops notifications from the old LiveData.
                updateLiveDataRegistration(1, viewModelLoading);

                if (viewModelLoading != null) {
                    // read viewModel.loading.getValue()
                    viewModelLoadingGetValue = viewModelLoading.getValue();
                }
        }
        if ((dirtyFlags & 0x8l) != 0) {
            InsetterBindingAdapters.applyInsetsFromBooleans(this.appBar
            , false, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false
            );
            SystemInsetsKt.applyInsetsPadding(this.recyclerView, false, false, false, true);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            this.progressBar.setLoading(viewModelLoading);
        }
        // The progress bar binding is executed on every pass, so its pending changes are applied
        // together with this one's.
        ViewDataBinding.executeBindingsOn(this.progressBar);
    }
}
