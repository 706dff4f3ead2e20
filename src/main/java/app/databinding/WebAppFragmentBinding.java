/*
 * Binds a SwipeRefreshViewModel to a layout made of an AppBarLayout with a Toolbar, and a
 * RelativeLayout holding an included progress binding and a WebView. setViewModel stores the model
 * and sets bit 0x8. The model's message LiveData, id 1, and its progressBarVisible LiveData, id 2,
 * are observed, and their emissions set bits 0x2 and 0x4 through onFieldChange. executeBindings
 * takes and clears the bits under the lock, puts the message in the toolbar title and passes the
 * visibility LiveData to the progress binding. It then runs that binding's pending updates. The
 * WebView is only exposed as a field and gets no data here.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.appbar.AppBarLayout;
import com.aldevex.BR;
import com.aldevex.R;
import com.aldevex.activityfeed.vm.SwipeRefreshViewModel;

public class WebAppFragmentBinding extends WebAppBottomSheetBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        // Slot 2, the RelativeLayout, holds the progress include, which is mapped to slot 3 of
        // five slots.
        sIncludes.setIncludes(2, new String[] {"component_progress_bar"},
            new int[] {3}, new int[] {R.layout.component_progress_bar});
        sViewsWithIds = new SparseIntArray();
        // The WebView is located by R.id.web_view and placed in slot 4.
        sViewsWithIds.put(R.id.web_view, 4);
    }
    // views
    @NonNull
    private final AppBarLayout appBarLayout;
    @NonNull
    private final RelativeLayout contentLayout;

    public WebAppFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Slots: 0 the AppBarLayout, 1 the Toolbar, 2 the RelativeLayout, 3 the progress binding,
        // 4 the WebView.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private WebAppFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three local fields: 0 is the progress include, 1 is the message LiveData and 2 is the
        // visibility LiveData.
        super(bindingComponent, root, 3
            , (ProgressBindingBase) bindings[3]
            , (Toolbar) bindings[1]
            , (WebView) bindings[4]
            );
        // Links the progress binding so its updates run from this binding's executeBindings.
        setContainedBinding(progressBar);
        this.appBarLayout = (AppBarLayout) bindings[0];
        this.appBarLayout.setTag(null);
        this.contentLayout = (RelativeLayout) bindings[2];
        this.contentLayout.setTag(null);
        // Mapped views have their tags cleared, while the WebView, found by id, is left as it is.
        this.toolbar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is in every mask (0x1e, 0x1a, 0x1c), so all blocks run on the next pass.
                mDirtyFlags = 0x10L;
        }
        progressBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The progress binding is asked only if this binding has no bits set.
        if (progressBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Unknown ids report no change.
        switch (localFieldId) {
            case 0 :
                return onProgressBarChanged((ProgressBindingBase) object, fieldId);
            case 1 :
                return onTitleChanged((MutableLiveData<String>) object, fieldId);
            case 2 :
                return onLoadingChanged((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onProgressBarChanged(ProgressBindingBase ProgressBar, int fieldId) {
        // Bit 0x1 is in no mask here, so only the progress binding's own pass reacts.
        if (fieldId == BR._all) {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }
    private boolean onTitleChanged(MutableLiveData<String> Title, int fieldId) {
        // Bit 0x2 matches mask 0x1a, which re-reads the message and sets the toolbar title.
        if (fieldId == BR._all) {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }
    private boolean onLoadingChanged(LiveData<Boolean> Loading, int fieldId) {
        // Bit 0x4 matches mask 0x1c, which passes the visibility LiveData to the progress binding
        // again.
        if (fieldId == BR._all) {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The progress binding gets the same owner as this binding.
        progressBar.setLifecycleOwner(lifecycleOwner);
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true only for viewModel.
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((SwipeRefreshViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable SwipeRefreshViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // Bit 0x8 matches both inner masks, so the title and the progress LiveData are both
            // refreshed from the new model.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Bits are taken and cleared under the lock, so a change arriving mid-pass sets new bits
        // for a later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String title = null;
        SwipeRefreshViewModel viewModel = this.viewModel;
        LiveData<String> viewModelMessageJavaLangObjectNullMessage = null;
        Boolean loadingGetValueLoading = null;
        LiveData<Boolean> loading = null;
        String titleGetValueMessage = null;

        // Example: a progressBarVisible emission sets 0x4. Since 0x4 & 0x1a is 0 the title is left
        // alone, and 0x4 & 0x1c is nonzero so the progress binding is updated.
        if ((dirtyFlags & 0x1eL) != 0) {



                if ((dirtyFlags & 0x1aL) != 0) {

                        if (viewModel != null) {
                            // read viewModel.message
                            viewModelMessageJavaLangObjectNullMessage = viewModel.getMessageData();
                        }
                        // Moves the id 1 observer to the current model's message LiveData, or
                        // drops it when there is no model.
                        updateLiveDataRegistration(1, viewModelMessageJavaLangObjectNullMessage);


                        if (viewModelMessageJavaLangObjectNullMessage != null) {
                            // read viewModel.message.getValue()
                            titleGetValueMessage = viewModelMessageJavaLangObjectNullMessage.getValue();
                        }
                        // title stays null when there is no model, no LiveData or no value.
                        title = titleGetValueMessage;
                }
                if ((dirtyFlags & 0x1cL) != 0) {

                        if (viewModel != null) {
                            // read viewModel.progressBarVisible
                            loading = viewModel.getProgressBarVisible();
                        }
                        // Moves the id 2 observer to the current progressBarVisible LiveData, or
                        // drops it.
                        updateLiveDataRegistration(2, loading);


                        if (loading != null) {
                            // read viewModel.progressBarVisible.getValue()
                            loadingGetValueLoading = loading.getValue();
                        }
                }
        }
            if ((dirtyFlags & 0x1cL) != 0) {

                // The LiveData itself, not its current value, is handed to the progress binding.
                this.progressBar.setLoading(loading);
            }
            if ((dirtyFlags & 0x1aL) != 0) {

                this.toolbar.setTitle(title);
            }
        // Runs last, so the progress binding sees the LiveData set in this pass.
        progressBar.executeBindingsOn(progressBar);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): progressBar
        flag 1 (0x2L): viewModel.message
        flag 2 (0x4L): viewModel.progressBarVisible
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): invalidate all
    flag mapping end*/
}
