/*
 * Binds an invite dialog to its view model: the app icon loads an avatar image with a placeholder
 * and gets an animated visibility, and the invite button calls the view model's finish event when
 * pressed. Only two dirty bits exist, for the view model and for a full rebind. Any view-model
 * change therefore reloads the icon, while the click listener is attached only on a full rebind
 * and finds the view model at press time.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.images.ViewBindingsKt;
import callback.ClickHandler;
import com.aldevex.BR;
import com.aldevex.R;
import com.aldevex.contacts.vm.InviteToAppViewModel;

public class InviteToAppDialogBindingImpl extends InviteToAppDialogBinding implements ClickHandler.ClickCallback {

    private static final IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The title and text views carry no binding tag, so mapBindings finds them by id and
        // stores them at indices 3 and 4 of the five-slot array.
        sViewsWithIds.put(R.id.dialog_title, 3);
        sViewsWithIds.put(R.id.dialog_text, 4);
    }

    private final ConstraintLayout mRootLayout;
    private final View.OnClickListener mCallback;

    // Bit 0: view model changed; bit 1: full rebind.
    private long mDirtyFlags = -1L;

    public InviteToAppDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private InviteToAppDialogBindingImpl(DataBindingComponent bindingComponent, View root, final Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.ImageButton) bindings[1]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[4]
        );
        // Only the tagged views (button, icon and root) have tags to clear.
        this.inviteButton.setTag(null);
        this.appIcon.setTag(null);
        this.mRootLayout = (ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
        setRootTag(root);
        mCallback = new ClickHandler(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(final int variableId, final Object variable) {
        boolean variableSet = false;
        // Any other id returns false, and a value of another type fails the cast.
        if (BR.viewModel == variableId) {
            setViewModel((InviteToAppViewModel) variable);
            variableSet = true;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(InviteToAppViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch(localFieldId) {
            default:
                return false;
        }
    }

    @Override
    public final void onClick(final int sourceId, View viewClickedOn) {
        final InviteToAppViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            // With no view model set, a press does nothing.
            viewModel.emitFinish();
        }
    }

    @Override
    protected void executeBindings() {
        long dirty = 0;
        synchronized (this) {
            dirty = mDirtyFlags;
            mDirtyFlags = 0L;
        }

        final InviteToAppViewModel viewModel = this.viewModel;
        // Mask 0x3 is either bit. The getters are called only when it holds and a view model is
        // set. With a null view model, the icon gets a null URL, placeholder 0, canInvite false
        // and visibility 0, which is View.VISIBLE.
        final boolean viewModelChanged = (dirty & 0x3L) != 0;
        final boolean hasViewModel = viewModelChanged && viewModel != null;
        final String viewModelAvatarUrl = hasViewModel ? viewModel.getAvatarUrl() : null;
        final boolean viewModelCanInvite = hasViewModel ? viewModel.getCanInvite() : false;
        final int viewModelAvatarPlaceholderRes = hasViewModel ? viewModel.getAvatarPlaceholderRes() : 0;
        final int viewModelLoadingVisibility = hasViewModel ? viewModel.getAvatarVisibility() : 0;
        if ((dirty & 0x2L) != 0) {
            // This runs only on a full rebind, after construction or invalidateAll. Because
            // onClick reads the view model at press time, a new view model needs no new listener.
            this.inviteButton.setOnClickListener(mCallback);
        }
        if (viewModelChanged) {
            ViewBindingsKt.loadImage(this.appIcon, viewModelAvatarUrl, viewModelAvatarPlaceholderRes, viewModelCanInvite, null);
            ViewBindingsKt.setVisibilityAnimated(this.appIcon, viewModelLoadingVisibility, false);
        }
    }
}
