/*
 * Binds the contact edit screen to a ContactDetailViewModel using a long of dirty bits.
 * setViewModel, LiveData notifications arriving through onFieldChange, and invalidateAll each set
 * a bit and request a rebind. executeBindings then takes and clears the bits and reapplies only
 * what they cover. The view model's update-status LiveData is observed as local field 1 and handed
 * to the included progress bar binding, which is flushed at the end of every pass.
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

public class ContactDetailEditAltBindingImpl extends ContactDetailBindingBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Six binding slots: the view in slot 3 includes component_progress_bar, and that layout's
        // binding is stored in slot 4.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(3, new String[] {"component_progress_bar"}, new int[] {4}, new int[] {R.layout.component_progress_bar});
        sViewsWithIds = new SparseIntArray();
        // The toolbar carries no binding tag, so it is found by its id and put in slot 5.
        sViewsWithIds.put(R.id.toolbar, 5);
    }
    // views
    private final FrameLayout mboundView3;

    public ContactDetailEditAltBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ContactDetailEditAltBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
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
        invalidateAll();
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwards the owner so the included binding's own LiveData observations follow the same
        // lifecycle.
        this.progressBar.setLifecycleOwner(lifecycleOwner);
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Work pending in the included binding also counts, since this binding's executeBindings
        // is what flushes it.
        if (progressBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, because 0x8 alone passes every mask in executeBindings (0x8
            // & 0xe and 0x8 & 0x8 are both nonzero).
            mDirtyFlags = 0x8L;
        }
        progressBar.invalidateAll();
        requestRebind();
    }

    // dirty flag bits: 0x1 progressBar, 0x2 viewModel loading, 0x4 viewModel, 0x8 everything
    private  long mDirtyFlags = -1L;
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeProgressBar((ProgressBindingBase) object, fieldId);
            case 1 :
                return onChangeViewModelLoading((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeProgressBar(ProgressBindingBase ProgressBar, int fieldId) {
        // Only whole-object notifications (BR.all) set the bit; any other field id is ignored and
        // returns false.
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
            return variableSet;
    }

    public void setViewModel(ContactDetailViewModel ViewModel) {
        this.model = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so a change arriving mid-pass sets fresh bits and
        // causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LiveData<Boolean> viewModelLoading = null;
        Boolean viewModelLoadingGetValue = null;
        ContactDetailViewModel ViewModel = this.model;

        // 0xe covers loading, viewModel and everything. Example: after setViewModel alone the bits
        // are 0x4; 0x4 & 0xe = 0x4, so the LiveData is read again, while 0x4 & 0x8 = 0 skips the
        // insets.
        if ((dirtyFlags & 0xel) != 0) {

                if (ViewModel != null) {
                    // read ViewModel.loading
                    viewModelLoading = ViewModel.getUpdateStatus();
                }
                // Moves the observation to the current LiveData so its changes come back as local
                // field 1; a null view model leaves null here and nothing observed.
                updateLiveDataRegistration(1, viewModelLoading);

                if (viewModelLoading != null) {
                    // read ViewModel.loading.getValue()
                    viewModelLoadingGetValue = viewModelLoading.getValue();
                }
        }
        if ((dirtyFlags & 0x8l) != 0) {
            InsetterBindingAdapters.applyInsetsFromBooleans(this.appBar
            , false, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false
            );
            SystemInsetsKt.applyInsetsPadding(this.recyclerView, false, false, false, true);
        }
        if ((dirtyFlags & 0xel) != 0) {
            // Hands over the LiveData itself, possibly null, not its current value.
            this.progressBar.setLoading(viewModelLoading);
        }
        // Runs on every pass, whatever bits were set, so the included binding applies its own
        // pending changes now.
        ViewDataBinding.executeBindingsOn(this.progressBar);
    }
}
