/*
 * Binds a search result item into a row with a label, a status icon and a type icon. setItem
 * stores the item and requests a rebind, and executeBindings then reads the item's type, display
 * string, drawable id and status and writes them to the row's views. The item is not observed, so
 * changes inside an item that is already set appear only after setItem or invalidateAll runs
 * again.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.aldevex.BR;
import com.aldevex.apis.MraSearchItem;
import com.aldevex.search.HomeOptions;
import com.aldevex.widgets.CustomFontTextView;
import app.ui.images.ViewBindingsKt;
import ui.SearchItemUtilsKt;

public class SearchItemBinding extends SearchItemBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null: all four views are found without ids, with the root at slot 0, the type icon at 1, the
     * label at 2 and the status icon at 3.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final LinearLayout mRootLayout;
    private final ImageView mTypeIcon;
    /**
     * Bit 0x1 means the item was set and 0x2 a full invalidation; executeBindings tests them
     * together as 0b11.
     */
    private long mDirtyFlags = -1L;

    @SuppressWarnings({"unchecked", "RedundantCast"})
    public SearchItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private SearchItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ImageView) bindings[3]
                , (CustomFontTextView) bindings[2]
        );


        this.icon.setTag(null);


        this.mRootLayout = (LinearLayout) bindings[0];
        this.mRootLayout.setTag(null);


        this.mTypeIcon = (ImageView) bindings[1];
        this.mTypeIcon.setTag(null);


        this.label.setTag(null);


        setRootTag(root);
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so there is no field change to act on.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.item == variableId) {
            setItem((MraSearchItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setItem(@Nullable MraSearchItem item) {
        this.item = item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        final MraSearchItem item = this.item;
        String typeToString = null;
        String statusDescription = null;
        String displayString = null;
        int drawableId = 0;
        Drawable drawable = null;
        HomeOptions.SearchItem searchItem = null;

        if ((dirtyFlags & 0b11) != 0) {
            if (item != null) {
                searchItem = item.getType();
                displayString = item.getDisplayString();
                drawableId = item.getDrawableId();
                statusDescription = item.getStatus();
            }
            // Called outside the null check, so getStatusDrawable receives the item even when it
            // is null.
            drawable = SearchItemUtilsKt.getStatusDrawable(item, getRoot().getContext());
            // The type's toString becomes the type icon's content description; with no item or no
            // type it stays null.
            if (searchItem != null) {
                typeToString = searchItem.toString();
            }
        }
        // Same mask as the read block above, so views are written only in a pass that read the
        // item.
        if ((dirtyFlags & 0b11) != 0) {
            if (ViewDataBinding.getBuildSdkInt() >= 4) {
                // The status text describes the status icon. Content descriptions are set only at
                // API level 4 or higher.
                this.icon.setContentDescription(statusDescription);
                this.mTypeIcon.setContentDescription(typeToString);
            }
            // The status icon is bound from a Drawable and the type icon from a drawable id, which
            // is 0 when there is no item.
            ViewBindingsKt.bindAppImage(this.icon, drawable);
            ViewBindingsKt.bindAppImage(this.mTypeIcon, drawableId);
            TextViewBindingAdapter.setText(this.label, displayString);
        }
    }
}
