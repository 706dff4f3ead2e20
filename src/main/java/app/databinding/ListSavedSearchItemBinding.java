/*
 * Holds the views of a saved-search row and binds no data: there are no variables, no observed
 * fields and nothing to apply. mapBindings places the four id views in slots 1 to 4 for the
 * constructor to cast; slot 0 is the root and is not kept. A single dirty flag is set by
 * invalidateAll and cleared by executeBindings, so hasPendingBindings is true only between the
 * two.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldevex.R;

/**
 * Binding for a saved-search row with no variables; the list adapter fills the icon, delete button,
 * name and description itself.
 */
public class ListSavedSearchItemBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.icon, 1);
        sViewsWithIds.put(R.id.delete, 2);
        sViewsWithIds.put(R.id.name, 3);
        sViewsWithIds.put(R.id.description, 4);
    }

    @NonNull
    public final ImageView icon;
    @NonNull
    public final ImageView delete;
    @NonNull
    public final TextView name;
    @NonNull
    public final TextView description;

    private long mDirtyFlags = -1L;

    /**
     * 5 slots: the root at 0 plus the four id views.
     */
    public ListSavedSearchItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ListSavedSearchItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observed fields, matching onFieldChange, which always reports no change.
        super(bindingComponent, root, 0);
        this.icon = (ImageView) bindings[1];
        this.delete = (ImageView) bindings[2];
        this.name = (TextView) bindings[3];
        this.description = (TextView) bindings[4];
        setRootTag(root);
        // Marks the row dirty so the first pass runs, although that pass applies nothing.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables exist, so every id is refused.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Only clears the flag; nothing here writes to the views.
            mDirtyFlags = 0;
        }
    }
}
