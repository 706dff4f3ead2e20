/*
 * Binds a FrameLayout root that has no variables or observed fields. executeBindings applies the
 * edge-to-edge flags and keyboard insets to it whenever bit 0x1 is pending, and the constructor's
 * invalidateAll sets that bit.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldevex.util.ktx.ViewInsetsKt;

public class InsetFrameBinding extends FrameLayoutBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Null since the root FrameLayout is the one bound view, at slot 0 of the one-slot array built
     * below.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    private long mDirtyFlags = -1L;

    @SuppressWarnings({"unchecked", "RedundantCast"})
    public InsetFrameBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private InsetFrameBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (FrameLayout) bindings[0]
        );


        this.frameLayout.setTag(null);


        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Setting 0x1 again, as any later call does, repeats the inset calls on the next rebind.
        synchronized (this) {
            mDirtyFlags = 0x1L;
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field count 0, so there is nothing to observe and no change to report.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any id is reported as set; no value is kept.
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taken and reset under the lock so flags set during the pass are kept for the next
            // one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // apply window insets on the first binding only
        if ((dirtyFlags & 0x1) != 0) {
            dev.chrisbanes.insetter.InsetterBindingAdapters.setEdgeToEdgeFlags(this.frameLayout, true);
            // The two boolean arguments are applyMargin and applyPadding; their order matters.
            ViewInsetsKt.applyKeyboardInsets(this.frameLayout, false, true);
        }
    }
}
