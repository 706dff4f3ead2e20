/*
 * Binds a feed event item and a click handler into a FrameLayout that wraps one included
 * feed-event layout. The setters store a value, set a dirty bit and request a rebind, while
 * LiveData and child-binding notifications arrive through onFieldChange and set their own bits.
 * executeBindings takes and clears the bits under the lock, then passes the event and handler to
 * the included binding. It also sets the frame's visibility from the item's LiveData and finally
 * runs the child's pending bindings.
 */
package app.databinding;

import android.view.View;

import com.aldevex.BR;
import com.aldevex.R;
import com.aldevex.activityfeed.vm.FeedUIItem;

import ui.ItemClickHandler;

public class FeedItemBindingImpl extends FeedEventWrapperBindingBase {

    /**
     * Declares two bound slots, the frame at index 0 and the included layout at index 1, so that
     * mapBindings places the included layout's binding in bindings[1].
     */
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includes;

    private static final android.util.SparseIntArray viewsWithIds;

    static {
        includes = new androidx.databinding.ViewDataBinding.IncludedLayouts(2);
        includes.setIncludes(0, new String[]{"component_feed_event"}, new int[]{1}, new int[]{R.layout.component_feed_event});
        viewsWithIds = null;
    }

    /**
     * Starts as all ones, but the constructor's invalidateAll replaces it with the full-refresh
     * bit before any bind runs. It is read and written only under synchronized(this), so a bit set
     * while executeBindings copies and clears is either taken in that pass or kept for the next
     * one.
     */
    private long dirtyFlags = -1L;

    private final android.widget.FrameLayout frameLayout;

    public FeedItemBindingImpl(@androidx.annotation.NonNull
    androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull
    View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, includes, viewsWithIds));
    }

    private FeedItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The included feed-event binding comes from bindings[1]; setContainedBinding links it so
        // that its rebind requests go through this binding.
        super(bindingComponent, root, 2, ((FeedEventBinding) (bindings[1])));
        setContainedBinding(this.feedEventComponent);
        this.frameLayout = ((android.widget.FrameLayout) (bindings[0]));
        this.frameLayout.setTag(null);
        setRootTag(root);
        // Marks everything dirty so that the first executeBindings applies every binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 matches every mask in executeBindings, so all values are reapplied; the
                // child is invalidated as well so its own bindings refresh in the same pass.
                dirtyFlags = 0x10L;
        }
        feedEventComponent.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in either this binding or the included one counts.
        if (feedEventComponent.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    private boolean onEventChanged(FeedEventBinding FeedEvent, int fieldId) {
        // Only a whole-object notification sets bit 0x1 and returns true, which lets the base
        // class schedule a rebind; any other field id returns false and changes nothing.
        if (fieldId == BR.all) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 1 is registered in executeBindings to feedEvent.itemVisibility; a change sets 0x2, so
     * only the visibility mask (0x1a) matches on the next pass.
     */
    private boolean onIndexChanged(androidx.lifecycle.LiveData<java.lang.Integer> Index, int fieldId) {
        if (fieldId == BR.all) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot the observed object was registered under; unknown slots are
        // ignored.
        switch (localFieldId) {
            case 0 :
                return onEventChanged(((FeedEventBinding) (object)), fieldId);
            case 1 :
                return onIndexChanged(((androidx.lifecycle.LiveData<java.lang.Integer>) (object)), fieldId);
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@androidx.annotation.Nullable
    androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included binding gets the same owner, so LiveData bound in it follows the same
        // lifecycle.
        feedEventComponent.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable
    Object variable) {
        boolean variableSet = true;
        // BR.handler goes to setItems and BR.item goes to setFeedEvent; false tells the caller
        // that this layout has no such variable.
        if (BR.handler == variableId) {
            setItems(((ItemClickHandler<FeedUIItem>) (variable)));
        } else if (BR.item == variableId) {
            setFeedEvent(((FeedUIItem.FeedEventItem) (variable)));
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setItems(@androidx.annotation.Nullable
    ItemClickHandler<FeedUIItem> Items) {
        this.feedItems = Items;
        synchronized(this) {
            // Bit 0x4 is matched only by the setFeedItems mask (0x14), so a new handler does not
            // reread visibility.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.handler);
        super.requestRebind();
    }

    public void setFeedEvent(@androidx.annotation.Nullable
    FeedUIItem.FeedEventItem FeedEvent) {
        this.feedEventItem = FeedEvent;
        synchronized(this) {
            // Bit 0x8 matches both the setEventItem mask (0x18) and the visibility mask (0x1a),
            // because visibility is read from this item.
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copy and clear in one locked step; bits set after this point stay for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ItemClickHandler<FeedUIItem> items = this.feedItems;
        FeedUIItem.FeedEventItem feedEvent = this.feedEventItem;
        // read feedEvent.itemVisibility.getValue()
        java.lang.Integer eventItemVisibilityGetValue = null;
        // feedEvent.itemVisibility.getValue() unboxed, 0 when missing
        int eventItemVisibilityGetValueInt = 0;
        // read feedEvent.itemVisibility
        androidx.lifecycle.LiveData<java.lang.Integer> eventItemVisibility = null;
        // Example: after setFeedEvent the flags are 0x8, and 0x8 & 0x1a is nonzero, so slot 1 is
        // re-registered to the new item's LiveData (or unregistered if it is null) and its value
        // is read. A null item, LiveData or value leaves the int at 0.
        if ((dirtyFlags & 0x1aL) != 0) {
            if (feedEvent != null) {
                eventItemVisibility = feedEvent.getItemVisibility();
            }
            updateLiveDataRegistration(1, eventItemVisibility);
            if (eventItemVisibility != null) {
                eventItemVisibilityGetValue = eventItemVisibility.getValue();
            }
            if (eventItemVisibilityGetValue != null) {
                eventItemVisibilityGetValueInt = eventItemVisibilityGetValue.intValue();
            }
        }
        // batch finished
        if ((dirtyFlags & 0x18L) != 0) {
            this.feedEventComponent.setEventItem(feedEvent);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            this.feedEventComponent.setFeedItems(items);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            // Receives 0 whenever no visibility value could be read.
            app.ui.images.ViewBindingsKt.setViewVisibility(this.frameLayout, ((int) (eventItemVisibilityGetValueInt)));
        }
        // Runs the included binding's pending bindings now, after its variables were set above, so
        // they apply in this same pass.
        executeBindingsOn(feedEventComponent);
    }
    // flag mapping
    //   flag 0 (0x1L): feedEventComponent
    //   flag 1 (0x2L): feedEvent.itemVisibility
    //   flag 2 (0x4L): feedItems
    //   flag 3 (0x8L): feedEvent
    //   flag 4 (0x10L): null
    // flag mapping end
}
