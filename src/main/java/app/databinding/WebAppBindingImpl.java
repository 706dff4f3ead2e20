/*
 * Binds a WebAppViewModel to the web app fragment layout, which contains an included progress-bar
 * binding. The model's message, progress-bar visibility and swipe-refreshing LiveData occupy
 * observed slots 1 to 3, and the child binding occupies slot 0; each change, and each call to
 * setViewModel, sets a dirty bit and requests a rebind. executeBindings copies and clears the
 * bits, re-registers and reads only the matching LiveData, then writes the header text, refresh
 * state and loading LiveData. Window and keyboard insets are applied only on a full refresh, and
 * the child's pending bindings run last.
 */
package app.databinding;

import android.view.View;

import com.aldevex.BR;
import com.aldevex.R;

/**
 * Binds WebAppViewModel to the web app fragment layout. The bit mapping is at the end of
 * the class, and 0x20 means full refresh.
 */
public class WebAppBindingImpl extends FragmentWebAppBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includes;

    private static final android.util.SparseIntArray viewsWithIds;

    private long dirtyFlags = -1L;

    static {
        // There are twelve binding slots. The included progress bar sits inside slot 3, the
        // content layout, and is stored at index 7; the four id-only views below take indices 8 to
        // 11.
        includes = new androidx.databinding.ViewDataBinding.IncludedLayouts(12);
        includes.setIncludes(3, new String[]{"component_progress_bar"}, new int[]{7}, new int[]{R.layout.component_progress_bar});
        // Filled in the next static block, which runs after this one in source order.
        viewsWithIds = new android.util.SparseIntArray();
    }

    static {
        // These views have ids but no bindings; mapBindings finds them by id and places them at
        // these indices so that the constructor can pass them to the base class.
        viewsWithIds.put(R.id.coordinator_layout, 8);
        viewsWithIds.put(R.id.toolbar, 9);
        viewsWithIds.put(R.id.coordinator_layout_top, 10);
        viewsWithIds.put(R.id.web_view, 11);
    }

    private final com.google.android.material.appbar.AppBarLayout bottomAppBar;

    private final android.widget.TextView headerView;

    private final android.widget.RelativeLayout progressBarContainer;

    private final android.widget.RelativeLayout contentLayout;

    public WebAppBindingImpl(@androidx.annotation.NonNull
    androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull
    View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, includes, viewsWithIds));
    }

    private WebAppBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The indices must match the layout: appBar 1, swipeRefresh 5, cardView 6, progress
        // binding 7, and the id-only views 8 to 11. The 4 is the number of observed slots.
        super(bindingComponent, root, 4, ((com.google.android.material.appbar.AppBarLayout) (bindings[1])), ((ProgressBindingBase) (bindings[7])), ((androidx.coordinatorlayout.widget.CoordinatorLayout) (bindings[8])), ((androidx.coordinatorlayout.widget.CoordinatorLayout) (bindings[10])), ((androidx.cardview.widget.CardView) (bindings[6])), ((com.aldevex.ui.custom.MaterialSwipeRefreshLayout) (bindings[5])), ((androidx.appcompat.widget.Toolbar) (bindings[9])), ((android.webkit.WebView) (bindings[11])));
        this.appBar.setTag(null);
        // Links the child so that its rebind requests go through this binding.
        setContainedBinding(this.progressBarBinding);
        this.cardView.setTag(null);
        this.progressBarContainer = ((android.widget.RelativeLayout) (bindings[0]));
        this.progressBarContainer.setTag(null);
        this.headerView = ((android.widget.TextView) (bindings[2]));
        this.headerView.setTag(null);
        this.contentLayout = ((android.widget.RelativeLayout) (bindings[3]));
        this.contentLayout.setTag(null);
        this.bottomAppBar = ((com.google.android.material.appbar.AppBarLayout) (bindings[4]));
        this.bottomAppBar.setTag(null);
        this.swipeRefresh.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 matches every mask in executeBindings, including the inset block, which no
                // other bit reaches.
                dirtyFlags = 0x20L;
        }
        progressBarBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the progress-bar child also counts.
        if (progressBarBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Slot 0 is the child binding. Its bit 0x1 is in no mask of executeBindings, and the child's
     * own work is run by executeBindingsOn at the end.
     */
    private boolean onProgressBarChanged(ProgressBindingBase ProgressBar, int fieldId) {
        if (fieldId == BR.all) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 2 is registered to viewModel.getProgressBarVisible() and sets 0x4.
     */
    private boolean onLoadingChanged(androidx.lifecycle.LiveData<java.lang.Boolean> Loading, int fieldId) {
        if (fieldId == BR.all) {
            synchronized(this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 3 is registered to viewModel.getSwipeRefreshing() and sets 0x8.
     */
    private boolean onEmptyChanged(androidx.lifecycle.LiveData<java.lang.Boolean> Empty, int fieldId) {
        if (fieldId == BR.all) {
            synchronized(this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 1 is registered to viewModel.getMessageData() and sets 0x2.
     */
    private boolean onTitleChanged(androidx.lifecycle.MutableLiveData<java.lang.String> Title, int fieldId) {
        if (fieldId == BR.all) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * A true result lets the base class schedule a rebind; other field ids and unknown slots are
     * dropped.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onProgressBarChanged(((ProgressBindingBase) (object)), fieldId);
            case 1 :
                return onTitleChanged(((androidx.lifecycle.MutableLiveData<java.lang.String>) (object)), fieldId);
            case 2 :
                return onLoadingChanged(((androidx.lifecycle.LiveData<java.lang.Boolean>) (object)), fieldId);
            case 3 :
                return onEmptyChanged(((androidx.lifecycle.LiveData<java.lang.Boolean>) (object)), fieldId);
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@androidx.annotation.Nullable
    androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The child receives the same owner, so LiveData bound in it follows the same lifecycle.
        progressBarBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable
    Object variable) {
        boolean variableSet = true;
        // Only BR.viewModel is accepted; any other id returns false.
        if (BR.viewModel == variableId) {
            setViewModel(((com.aldevex.activityfeed.vm.WebAppViewModel) (variable)));
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@androidx.annotation.Nullable
    com.aldevex.activityfeed.vm.WebAppViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x10 falls in all three LiveData masks but not in the inset mask, so a new model
            // causes the message, progress and refresh state to be reread without reapplying
            // insets.
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copy and clear in one locked step; bits set later stay for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        com.aldevex.activityfeed.vm.WebAppViewModel viewModel = this.viewModel;
        java.lang.String viewModelItemsTitle = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelLoading = null;
        boolean viewModelSwipeRefreshingGetValue = false;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelSwipeRefreshing = null;
        // 0x3e covers every bit except the child's 0x1, so when only the child has changed, no
        // model data is read.
        if ((dirtyFlags & 0x3eL) != 0) {
            if ((dirtyFlags & 0x32L) != 0) {
                androidx.lifecycle.LiveData<java.lang.String> viewModelItemsTitle1 = null;
                if (viewModel != null) {
                    viewModelItemsTitle1 = viewModel.getMessageData();
                }
                // A null model or LiveData unregisters slot 1 and leaves the title null, which
                // clears the header text below.
                updateLiveDataRegistration(1, viewModelItemsTitle1);
                if (viewModelItemsTitle1 != null) {
                    viewModelItemsTitle = viewModelItemsTitle1.getValue();
                }
            }
            if ((dirtyFlags & 0x34L) != 0) {
                if (viewModel != null) {
                    // The loading LiveData object itself goes to the child binding; it is also
                    // observed here in slot 2, so a new value sets 0x4 and passes it on again.
                    viewModelLoading = viewModel.getProgressBarVisible();
                }
                updateLiveDataRegistration(2, viewModelLoading);
                if (viewModelLoading != null) {
                    java.lang.Boolean viewModelLoadingGetValue = viewModelLoading.getValue();
                }
            }
            if ((dirtyFlags & 0x38L) != 0) {
                if (viewModel != null) {
                    viewModelSwipeRefreshing = viewModel.getSwipeRefreshing();
                }
                updateLiveDataRegistration(3, viewModelSwipeRefreshing);
                // safeUnbox maps a missing model, LiveData or value to false, so setRefreshing
                // receives false.
                viewModelSwipeRefreshingGetValue = safeUnbox(viewModelSwipeRefreshing != null ? viewModelSwipeRefreshing.getValue() : null);
            }
        }
        if ((dirtyFlags & 0x20L) != 0) {
            // Runs only when bit 0x20 is set, which happens on construction and after
            // invalidateAll; a new view model does not reapply insets. Both app bars get the same
            // inset flags, and the card and the swipe layout get the same padding and keyboard
            // settings.
            dev.chrisbanes.insetter.InsetterBindingAdapters.applyInsetsFromBooleans(this.appBar, false, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
            com.aldevex.util.ktx.SystemInsetsKt.applyInsetsPadding(this.cardView, false, false, false, true);
            com.aldevex.util.ktx.ViewInsetsKt.applyKeyboardInsets(this.cardView, false, false);
            dev.chrisbanes.insetter.InsetterBindingAdapters.applyInsetsFromBooleans(this.bottomAppBar, false, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
            com.aldevex.util.ktx.SystemInsetsKt.applyInsetsPadding(this.swipeRefresh, false, false, false, true);
            com.aldevex.util.ktx.ViewInsetsKt.applyKeyboardInsets(this.swipeRefresh, false, false);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            // Passes the LiveData rather than its value, so the child reads it during
            // executeBindingsOn below.
            this.progressBarBinding.setLoading(viewModelLoading);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.headerView, viewModelItemsTitle);
        }
        if ((dirtyFlags & 0x38L) != 0) {
            app.ui.images.ViewBindingsKt.setRefreshing(this.swipeRefresh, viewModelSwipeRefreshingGetValue);
        }
        // The child runs last, so it sees the loading LiveData set above in the same pass.
        executeBindingsOn(progressBarBinding);
    }
    // flag mapping
    //   flag 0 (0x1L): progressBarBinding
    //   flag 1 (0x2L): viewModel.message
    //   flag 2 (0x4L): viewModel.progressBarVisible
    //   flag 3 (0x8L): viewModel.swipeRefreshing
    //   flag 4 (0x10L): viewModel
    //   flag 5 (0x20L): null
    // flag mapping end
}
