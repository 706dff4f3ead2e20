/*
 * Binds an Icon model to a single ImageView. Size, drawable, tint, content description and click
 * handling come from the Icon's plain getters, while its enabled state is a LiveData observed in
 * slot 0. setItem and invalidateAll mark dirty bits and request a rebind, and a change in the
 * enabled LiveData marks its own bit through onFieldChange. executeBindings then re-reads only
 * what the pending bits cover, and clicks come back through onClick, which looks up the handler on
 * the current item.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.aldevex.BR;
import app.ui.images.ViewBindingsKt;
import callback.ClickHandler;
import app.components.Icon;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import ui.ItemClickHandler;

public class ImageBinding extends ImageBindingBase implements ClickHandler.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Bit 0x1 means the enabled LiveData changed, 0x2 that the item was set, and 0x4 a full
     * invalidation.
     */
    private long mDirtyFlags = -1L;

    private final View.OnClickListener mClickCallback;

    @SuppressWarnings({"unchecked", "RedundantCast"})
    public ImageBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private ImageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 is the enabled LiveData's registration slot.
        super(bindingComponent, root, 1
                , (ImageView) bindings[0]
        );


        this.icon.setTag(null);


        setRootTag(root);
        mClickCallback = new ClickHandler(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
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

    @SuppressWarnings("unchecked")
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeEnabled((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    /**
     * Only the whole-value change id BR._all marks bit 0x1; other field ids return false.
     */
    private boolean onChangeEnabled(LiveData<Boolean> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only iconItem is accepted; any other id returns false.
        if (BR.iconItem == variableId) {
            setItem((Icon) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void onClick(int sourceId, View view) {
        // The handler is looked up on the item at click time rather than captured at bind time. A
        // null item, handler or action makes the click do nothing.
        Icon iconItem = item;
        if (iconItem != null) {
            final ItemClickHandler<Icon> handler = iconItem.getHandler();
            if (handler != null) {
                Function2<View, Icon, Unit> action = handler.getOnClick();
                if (action != null) {
                    final Unit unit = action.invoke(view, iconItem);
                }
            }
        }
    }

    @Override
    public void setItem(@Nullable Icon item) {
        this.item = item;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.iconItem);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        final Icon item = this.item;
        int height = 0;
        int width = 0;
        String stringDescription = null;
        int tint = 0;
        int drawable = 0;
        boolean clickable = false;
        Boolean isEnabled = null;

        if ((dirtyFlags & 0x7L) != 0) {
            // Bits 0x2 or 0x4: the item's plain getters are read only when the item was replaced
            // or everything was invalidated, since they are not observed.
            if ((dirtyFlags & 0x6L) != 0) {
                Integer heightValue = null;
                Integer widthValue = null;
                ItemClickHandler<Icon> handler = null;
                Integer drawableValue = null;
                Integer tintValue = null;
                if (item != null) {
                    stringDescription = item.getContentDescription();
                    heightValue = item.getHeight();
                    widthValue = item.getWidth();
                    handler = item.getHandler();
                    drawableValue = item.getDrawableRes();
                    tintValue = item.getTintRes();
                }
                // A null item or a null getter result unboxes to 0 for size, drawable and tint.
                height = ViewDataBinding.safeUnbox(heightValue);
                width = ViewDataBinding.safeUnbox(widthValue);
                drawable = ViewDataBinding.safeUnbox(drawableValue);
                tint = ViewDataBinding.safeUnbox(tintValue);
                // the icon is only clickable when a click action is present
                clickable = handler != null && handler.getOnClick() != null;
            }
            LiveData<Boolean> enabled;
            if (item != null) {
                enabled = item.getEnabled();
            } else {
                enabled = null;
            }
            // Runs for any pending bit, including 0x1 alone, so the slot 0 observer follows the
            // current item's enabled LiveData. A null LiveData unregisters it.
            updateLiveDataRegistration(0, enabled);
            isEnabled = enabled != null ? enabled.getValue() : null;
        }
        // Example: the enabled LiveData emits, giving dirtyFlags 0x1. Since 0x1 & 0x6 is 0, size,
        // image, tint and click state are left as bound, and only setEnabledIfNotNull runs below.
        if ((dirtyFlags & 0x6L) != 0) {
            ViewBindingsKt.setViewWidth(this.icon, width);
            ViewBindingsKt.setViewHeight(this.icon, height);
            this.icon.setFocusable(clickable);
            ViewBindingsKt.bindAppImage(this.icon, drawable);
            ViewBindingsKt.setTintFromResource(this.icon, tint);
            ViewBindingAdapter.setOnClick(this.icon, mClickCallback, clickable);
            // getBuildSdkInt() is the device API level, and the content description is only set at
            // level 4 or higher.
            if (ViewDataBinding.getBuildSdkInt() >= 4) {
                this.icon.setContentDescription(stringDescription);
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // isEnabled is null when there is no item, no LiveData or no value yet, and it is
            // passed on as is.
            ViewBindingsKt.setEnabledIfNotNull(this.icon, isEnabled);
        }
    }


}
