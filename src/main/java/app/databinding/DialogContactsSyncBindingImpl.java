/*
 * Concrete binding for the contacts sync dialog. The constructor looks up the root and three child
 * views by id, passes the children to the base class and schedules one rebind. Nothing is bound
 * from data, so the dirty flag only records whether that initial rebind is still pending.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldevex.R;

@SuppressWarnings("deprecation")
public class DialogContactsSyncBindingImpl extends DialogContactsSyncBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.contacts_sync_icon, 1);
        sViewsWithIds.put(R.id.dialog_title, 2);
        // The text view gets slot 3 although it is the second view argument of the base
        // constructor, so the constructor passes bindings[3] before bindings[2]. Keep these
        // indexes and that argument order in step when ids change.
        sViewsWithIds.put(R.id.dialog_text, 3);
    }

    // views
    @NonNull
    private final ConstraintLayout mRootLayout;

    private long mDirtyFlags = -1L;

    @SuppressWarnings({"unchecked", "RedundantCast"})
    public DialogContactsSyncBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root at index 0 plus the three ids mapped above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private DialogContactsSyncBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ImageView) bindings[1]
                , (TextView) bindings[3]
                , (TextView) bindings[2]
        );


        this.mRootLayout = (ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);


        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x1 is the only pending marker, and executeBindings resets it to 0.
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
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for every id and stores nothing.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
