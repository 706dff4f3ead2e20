/*
 * Binds a FeedUIItem.FeedEventItem and a click handler to a FrameLayout that wraps one included
 * component_feed_event binding. Each setter stores its value, sets a bit in mDirtyFlags and
 * schedules a rebind. LiveData changes reach onFieldChange and set bits the same way.
 * executeBindings takes and clears those bits under the lock and runs only the updates whose masks
 * they hit. It forwards the item and the handler to feedEventComponent, observes the item's
 * itemVisibility to show or hide the frame, and finally runs the child's own pending bindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import app.ui.images.ViewBindingsKt;
import com.aldevex.BR;
import com.aldevex.R;
import com.aldevex.activityfeed.vm.FeedUIItem;
import ui.ItemClickHandler;

public class FeedEventContainerBinding extends FeedEventWrapperBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0, the FrameLayout, contains one include, which is placed in slot 1 of a two-entry
        // mapped array.
        sIncludes = new ViewDataBinding.IncludedLayouts(2);
        sIncludes.setIncludes(0, new String[] {"component_feed_event"},
            new int[] {1}, new int[] {R.layout.component_feed_event});
        // No view here is looked up by id.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final FrameLayout frameLayout;

    public FeedEventContainerBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and returns two entries: slot 0 is the FrameLayout and slot 1 is
        // the included FeedEventBinding, which matches the casts in the private constructor.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private FeedEventContainerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of local observable fields: id 0 goes to onItemChanged and id 1 to
        // onCountChanged.
        super(bindingComponent, root, 2
            , (FeedEventBinding) bindings[1]
            );
        // Links the included binding to this one, so its updates are driven from this binding's
        // executeBindings.
        setContainedBinding(feedEventComponent);
        this.frameLayout = (FrameLayout) bindings[0];
        // Clears the tag the mapping step used to find this view.
        this.frameLayout.setTag(null);
        // Stores this binding on the root view so it can be found from the view later.
        setRootTag(root);
        // Marks everything pending so the first pass fills every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only 0x10 is needed because every mask tested in executeBindings includes it, so
                // all blocks run on the next pass. Assigning instead of OR-ing replaces any other
                // pending bits.
                mDirtyFlags = 0x10L;
        }
        // The included binding is invalidated too, so it redraws fully on its own pass.
        feedEventComponent.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Own bits are read under the same lock the setters use. The child is asked only if none
        // are set.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (feedEventComponent.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Unknown ids report no change, so no rebind is requested for them.
        switch (localFieldId) {
            case 0 :
                return onItemChanged((FeedEventBinding) object, fieldId);
            case 1 :
                return onCountChanged((LiveData<Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onItemChanged(FeedEventBinding Item, int fieldId) {
        // Only a whole-value change (BR._all) marks this binding dirty. Bit 0x1 appears in no mask
        // in executeBindings, so only the child's own pass reacts.
        if (fieldId == BR._all) {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }
    private boolean onCountChanged(LiveData<Integer> Count, int fieldId) {
        // Reached for the itemVisibility LiveData registered under id 1. Bit 0x2 is part of mask
        // 0x1a, so the visibility is re-read and applied.
        if (fieldId == BR._all) {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The child gets the same owner so its LiveData observers follow the same lifecycle.
        feedEventComponent.setLifecycleOwner(lifecycleOwner);
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true only for clickAction and item, so a caller can tell whether this layout
        // took the value.
        boolean variableSet = true;
        if (BR.clickAction == variableId) {
            setListener((ItemClickHandler<FeedUIItem>) variable);
        }
        else if (BR.item == variableId) {
            setItem((FeedUIItem.FeedEventItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setListener(@Nullable ItemClickHandler<FeedUIItem> Listener) {
        // Kept in the inherited feedItems field, which executeBindings forwards to the child under
        // mask 0x14.
        this.feedItems = Listener;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.clickAction);
        // requestRebind schedules executeBindings instead of running it, so several setters called
        // before the next frame are applied in one pass.
        super.requestRebind();
    }
    public void setItem(@Nullable FeedUIItem.FeedEventItem Item) {
        // Bit 0x8 matches masks 0x1a and 0x18: the child receives the new item, and its
        // itemVisibility is re-registered and re-read.
        this.feedEventItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and reset happen together under the lock. A setter that runs during this pass
        // therefore sets fresh bits and gets its own pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ItemClickHandler<FeedUIItem> feedItemsJavaLangObjectNull = null;
        FeedUIItem.FeedEventItem feedEventItem = null;
        LiveData<Integer> feedEventItemItemVisibilityJavaLangObjectNullItemVisibility = null;
        int feedEventItemItemVisibilityJavaLangObjectNullItemVisibilityGetValueItemVisibility = 0;

        feedItemsJavaLangObjectNull = this.feedItems;
        feedEventItem = this.feedEventItem;


        // Example: after setListener alone, dirtyFlags is 0x4. Because 0x4 & 0x1a is 0, this block
        // is skipped and only the 0x14 block runs.
        if ((dirtyFlags & 0x1aL) != 0) {


                if (feedEventItem != null) {
                    // read feedEventItem.itemVisibility
                    feedEventItemItemVisibilityJavaLangObjectNullItemVisibility = feedEventItem.getItemVisibility();
                }
                // Moves the id 1 observer to the current item's LiveData, or drops it when there
                // is no item.
                updateLiveDataRegistration(1, feedEventItemItemVisibilityJavaLangObjectNullItemVisibility);


                // With no item or no LiveData the int stays 0, and safeUnbox also turns a null
                // value into 0.
                if (feedEventItemItemVisibilityJavaLangObjectNullItemVisibility != null) {
                    // read feedEventItem.itemVisibility.getValue()
                    feedEventItemItemVisibilityJavaLangObjectNullItemVisibilityGetValueItemVisibility = ViewDataBinding.safeUnbox(feedEventItemItemVisibilityJavaLangObjectNullItemVisibility.getValue());
                }
        }
            if ((dirtyFlags & 0x18L) != 0) {
                this.feedEventComponent.setEventItem(feedEventItem);
            }
            if ((dirtyFlags & 0x14L) != 0) {
                this.feedEventComponent.setFeedItems(feedItemsJavaLangObjectNull);
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                // The visibility is applied to the wrapping FrameLayout, not to the child's views.
                ViewBindingsKt.setViewVisibility(this.frameLayout, feedEventItemItemVisibilityJavaLangObjectNullItemVisibilityGetValueItemVisibility);
            }
        // Runs last, after this pass has pushed the item and the handler into the child.
        feedEventComponent.executeBindingsOn(feedEventComponent);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): feedEventComponent
        flag 1 (0x2L): feedEventItem.itemVisibility
        flag 2 (0x4L): feedItems
        flag 3 (0x8L): feedEventItem
        flag 4 (0x10L): invalidate all
    flag mapping end*/
}
