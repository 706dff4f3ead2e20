/*
 * Binds the contact detail layout to a ContactDetailViewModel. Each LiveData the model exposes is
 * observed in its own slot, and a change there sets one bit in mDirtyFlags and requests a rebind.
 * executeBindings takes and clears those bits, rereads only the model values whose bits are set,
 * and pushes them into the title, subtitle, avatar, FAB and the included progress bar binding.
 * Setting a new view model sets bit 0x200, which every read mask contains, so all values are
 * reread. Bit 0x400 also runs one-time inset and FAB click listener setup, and FAB clicks reach
 * onClick and are forwarded to the model.
 */
package app.databinding;

import android.view.View;

import com.aldevex.BR;

public class ContactDetailBindingImpl extends ContactDetailBinding implements callback.ClickHandler.ClickCallback {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The layout has 13 binding slots; slot 6 is the FrameLayout that hosts the included
        // progress bar layout, and that layout's binding is placed in slot 9.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(13);
        sIncludes.setIncludes(6, 
            new String[] {"component_progress_bar"},
            new int[] {9},
            new int[] {com.aldevex.R.layout.component_progress_bar});
        // Views that have ids but no expressions are still collected, into slots 10 to 12, so they
        // can be handed to the superclass constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.aldevex.R.id.app_bar_motion_layout, 10);
        sViewsWithIds.put(com.aldevex.R.id.toolbar, 11);
        sViewsWithIds.put(com.aldevex.R.id.guideline, 12);
    }
    // views
    private final android.widget.FrameLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback24;

    /**
     * mapBindings walks the inflated view tree once and returns the 13-entry array that the
     * private constructor unpacks by index.
     */
    public ContactDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ContactDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Nine observed slots are reserved, matching cases 0 to 8 in onFieldChange.
        super(bindingComponent, root, 9
            , (com.google.android.material.appbar.AppBarLayout) bindings[1]
            , (androidx.constraintlayout.motion.widget.MotionLayout) bindings[10]
            , (ProgressBindingBase) bindings[9]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[12]
            , (com.airbnb.epoxy.EpoxyRecyclerView) bindings[5]
            , (com.aldevex.util.NonClickableToolbar) bindings[11]
            , (android.widget.FrameLayout) bindings[7]
            );
        // Each bound view's tag is reset to null once mapBindings has used it to locate the view.
        this.appBar.setTag(null);
        // Links the included progress binding to this one as its parent binding.
        setContainedBinding(this.progressBinding);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.avatarImage.setTag(null);
        this.coordinatorLayout.setTag(null);
        this.fab.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[6];
        this.mboundView0.setTag(null);
        this.recyclerView.setTag(null);
        this.contentFrame.setTag(null);
        setRootTag(root);
        // listeners
        mCallback24 = new callback.ClickHandler(this, 1);
        // Called last, after every view field and the click callback (source id 1, the only one
        // this binding creates) are assigned, so the first executeBindings pass finds everything
        // in place.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only the all-bindings bit is needed: every read mask in executeBindings includes
                // 0x400, so all values are recomputed and the one-time setup block runs too.
                mDirtyFlags = 0x400L;
        }
        // The included binding is invalidated separately, since its state is not tracked by these
        // flags.
        progressBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending work counts both this binding's flags and the included progress binding's.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (progressBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only the viewModel variable is recognised; any other id leaves state untouched and
        // returns false.
        if (BR.viewModel == variableId) {
            setViewModel((com.aldevex.contacts.vm.ContactDetailViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(com.aldevex.contacts.vm.ContactDetailViewModel ViewModel) {
        // LiveData observers are not changed here; executeBindings re-registers each slot against
        // the new model's LiveData on the next pass.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x200 is part of every read mask, so a new model, or null, refreshes every bound
            // value.
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the included binding observes its LiveData with the same lifecycle owner.
        progressBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Maps an observed slot to its dirty bit: slot n sets bit 1 << n, so slot 7 sets 0x80.
        // Unknown slots return false, meaning no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeModelTitle((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeProgressBar((ProgressBindingBase) object, fieldId);
            case 2 :
                return onChangeModelCount((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 3 :
                return onChangeModelColor((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 4 :
                return onChangeModelVisible((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 5 :
                return onChangeModelSubtitle((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeModelBadge((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 7 :
                return onChangeModelDescription((androidx.lifecycle.MediatorLiveData<java.lang.String>) object, fieldId);
            case 8 :
                return onChangeModelProgress((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelTitle(androidx.lifecycle.LiveData<java.lang.String> ModelTitle, int fieldId) {
        // Only notifications carrying BR._all mark the slot dirty; any other field id is reported
        // as unhandled. Slot 0 is registered with the avatar LiveData in executeBindings.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeProgressBar(ProgressBindingBase ProgressBar, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelCount(androidx.lifecycle.LiveData<java.lang.Integer> ModelCount, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelColor(androidx.lifecycle.LiveData<java.lang.Integer> ModelColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelVisible(androidx.lifecycle.LiveData<java.lang.Boolean> ModelVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelSubtitle(androidx.lifecycle.LiveData<java.lang.String> ModelSubtitle, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelBadge(androidx.lifecycle.LiveData<java.lang.Integer> ModelBadge, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelDescription(androidx.lifecycle.MediatorLiveData<java.lang.String> ModelDescription, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 8 follows the FAB content-description LiveData, whose bit 0x100 drives the FAB
     * visibility update.
     */
    private boolean onChangeModelProgress(androidx.lifecycle.LiveData<java.lang.Integer> ModelProgress, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a change arriving while views are
        // updated sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String modelSubtitleGet = null;
        androidx.lifecycle.LiveData<java.lang.String> modelSubtitle = null;
        int viewModelGetFabContentDescRes = 0;
        int viewModelGetFabIconResInt = 0;
        com.aldevex.contacts.vm.ContactDetailViewModel viewModel = mViewModel;
        java.lang.String viewModelGetAvatarValue = null;
        int viewModelGetAvatarPlaceholderRes = 0;
        java.lang.Integer androidxDatabindingViewDataBindingSafeUnboxViewModelGetFabIconRes = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelTitle = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelAvatar = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelContactTitle = null;
        java.lang.String viewModelGetContactTitleValue = null;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelFabTextRes = null;
        boolean viewModelAllowEdit = false;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelSpacing = null;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelFabIconRes = null;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelFabContentDescRes = null;
        java.lang.Integer viewModelGetFabContentDescResInteger = null;
        java.lang.Integer viewModelGetSpacingInteger = null;
        int viewModelGetSpacingInt = 0;
        java.lang.Integer viewModelGetFabTextRes = null;

        // 0x7fd covers every bit except 0x2, the progress binding, so that bit alone skips all
        // model reads.
        if ((dirtyFlags & 0x7fdL) != 0) {


            // Each mask joins one slot bit with 0x200 (model replaced) and 0x400 (everything).
            // Example: a new avatar value gives dirtyFlags 0x1, and 0x1 & 0x601 is non-zero, so
            // only this block and the matching avatar update below run.
            if ((dirtyFlags & 0x601L) != 0) {

                    // With a null model the locals keep their defaults (null, 0, false), and those
                    // defaults are then written to the views.
                    if (viewModel != null) {
                        // read viewModel.avatar
                        viewModelAvatar = viewModel.getAvatar();
                        // read viewModel.getAvatarPlaceholderRes()
                        viewModelGetAvatarPlaceholderRes = viewModel.getAvatarPlaceholderRes();
                        // read viewModel.allowEdit
                        viewModelAllowEdit = viewModel.getAllowEdit();
                    }


                    // Points slot 0 at the current avatar LiveData; passing null stops observing
                    // the previous one.
                    updateLiveDataRegistration(0, viewModelAvatar);


                    if (viewModelAvatar != null) {
                        // read viewModel.avatar.getValue()
                        viewModelGetAvatarValue = viewModelAvatar.getValue();
                    }
            }
            if ((dirtyFlags & 0x604L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.spacing
                        viewModelSpacing = viewModel.getSpacing();
                    }


                    updateLiveDataRegistration(2, viewModelSpacing);


                    // A null LiveData or value leaves the Integer null, which safeUnbox below
                    // turns into 0.
                    if (viewModelSpacing != null) {
                        // read viewModel.spacing.getValue()
                        viewModelGetSpacingInteger = viewModelSpacing.getValue();
                    }

                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.spacing.getValue())
                    viewModelGetSpacingInt = androidx.databinding.ViewDataBinding.safeUnbox(viewModelGetSpacingInteger);
            }
            if ((dirtyFlags & 0x608L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.fabTextRes
                        viewModelFabTextRes = viewModel.getFabTextRes();
                    }


                    updateLiveDataRegistration(3, viewModelFabTextRes);


                    if (viewModelFabTextRes != null) {
                        // read viewModel.fabTextRes.getValue()
                        viewModelGetFabTextRes = viewModelFabTextRes.getValue();
                    }
            }
            if ((dirtyFlags & 0x610L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.updateStatus
                        viewModelTitle = viewModel.getUpdateStatus();
                    }


                    updateLiveDataRegistration(4, viewModelTitle);


                    // The value is read but not kept; the progress binding receives the LiveData
                    // itself further down.
                    if (viewModelTitle != null) {
                        // read viewModel.updateStatus.getValue()
                        viewModelTitle.getValue();
                    }
            }
            if ((dirtyFlags & 0x620L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.contactTitle
                        viewModelContactTitle = viewModel.getTitle();
                    }


                    updateLiveDataRegistration(5, viewModelContactTitle);


                    if (viewModelContactTitle != null) {
                        // read viewModel.contactTitle.getValue()
                        viewModelGetContactTitleValue = viewModelContactTitle.getValue();
                    }
            }
            if ((dirtyFlags & 0x640L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.fabIconRes
                        viewModelFabIconRes = viewModel.getFabIconRes();
                    }


                    updateLiveDataRegistration(6, viewModelFabIconRes);


                    if (viewModelFabIconRes != null) {
                        // read viewModel.fabIconRes.getValue()
                        androidxDatabindingViewDataBindingSafeUnboxViewModelGetFabIconRes = viewModelFabIconRes.getValue();
                    }

                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.fabIconRes.getValue())
                    viewModelGetFabIconResInt = androidx.databinding.ViewDataBinding.safeUnbox(androidxDatabindingViewDataBindingSafeUnboxViewModelGetFabIconRes);
            }
            if ((dirtyFlags & 0x680L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.subtitle
                        modelSubtitle = viewModel.getSubtitle();
                    }


                    updateLiveDataRegistration(7, modelSubtitle);


                    if (modelSubtitle != null) {
                        // read viewModel.subtitle.getValue()
                        modelSubtitleGet = modelSubtitle.getValue();
                    }
            }
            if ((dirtyFlags & 0x700L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.fabContentDescRes
                        viewModelFabContentDescRes = viewModel.getFabContentDescRes();
                    }


                    updateLiveDataRegistration(8, viewModelFabContentDescRes);


                    if (viewModelFabContentDescRes != null) {
                        // read viewModel.fabContentDescRes.getValue()
                        viewModelGetFabContentDescResInteger = viewModelFabContentDescRes.getValue();
                    }

                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.fabContentDescRes.getValue())
                    viewModelGetFabContentDescRes = androidx.databinding.ViewDataBinding.safeUnbox(viewModelGetFabContentDescResInteger);
            }
        }

        // Runs only after invalidateAll, including the constructor's call: applies window-inset
        // handling to the app bar, list and content frame and attaches the FAB listener.
        if ((dirtyFlags & 0x400L) != 0) {

            dev.chrisbanes.insetter.InsetterBindingAdapters.applyInsetsFromBooleans(
                this.appBar, false, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
            this.fab.setOnClickListener(mCallback24);
            com.aldevex.util.ktx.SystemInsetsKt.applyInsetsPadding(this.recyclerView, false, false, false, true);
            com.aldevex.util.ktx.SystemInsetsKt.applyRootInsetsPadding(this.contentFrame, false, false, false, true);
        }
        // View updates use the same masks as the reads above, so a view is touched only when the
        // values it depends on were recomputed in this pass.
        if ((dirtyFlags & 0x610L) != 0) {

            this.progressBinding.setLoading(viewModelTitle);
        }
        if ((dirtyFlags & 0x680L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, modelSubtitleGet);
        }
        if ((dirtyFlags & 0x604L) != 0) {

            app.ui.images.ViewBindingsKt.setVisibilityAnimated(this.titleText, viewModelGetSpacingInt, false);
        }
        if ((dirtyFlags & 0x620L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, viewModelGetContactTitleValue);
        }
        if ((dirtyFlags & 0x601L) != 0) {

            // The avatar value, placeholder resource and allowEdit flag are all read under mask
            // 0x601, so they reach loadImage as one consistent set.
            app.ui.images.ViewBindingsKt.loadImage(this.avatarImage, viewModelGetAvatarValue, viewModelGetAvatarPlaceholderRes, viewModelAllowEdit, null);
        }
        if ((dirtyFlags & 0x608L) != 0) {

            app.ui.images.ViewBindingsKt.setTextResId(this.fab, viewModelGetFabTextRes);
        }
        if ((dirtyFlags & 0x640L) != 0) {

            app.ui.images.ViewBindingsKt.bindFloatingActionButtonIcon(this.fab, viewModelGetFabIconResInt);
        }
        if ((dirtyFlags & 0x700L) != 0) {

            app.ui.images.ViewBindingsKt.setVisibilityAnimated(this.fab, viewModelGetFabContentDescRes, true);
        }
        // Runs the included progress binding's pending updates in this same pass, after setLoading
        // has handed it the LiveData.
        executeBindingsOn(progressBinding);
    }
    // callback impls
    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        // The model is read at click time, so a click after setViewModel(null) does nothing;
        // sourceId is not checked because only one callback exists.
        com.aldevex.contacts.vm.ContactDetailViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {

            viewModel.onFabClicked();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.avatar
        flag 1 (0x2L): progressBinding
        flag 2 (0x4L): viewModel.spacing
        flag 3 (0x8L): viewModel.fabTextRes
        flag 4 (0x10L): viewModel.updateStatus
        flag 5 (0x20L): viewModel.contactTitle
        flag 6 (0x40L): viewModel.fabIconRes
        flag 7 (0x80L): viewModel.subtitle
        flag 8 (0x100L): viewModel.fabContentDescRes
        flag 9 (0x200L): viewModel
        flag 10 (0x400L): all bindings
    flag mapping end*/
}
