/*
 * Binds a feed header item to a frame whose content column holds two text lines. The item exposes
 * three LiveData values (small text, an Integer visibility and text), each observed in its own
 * local slot. A change in one slot sets only that slot's dirty bit, while a new item or a full
 * rebind sets bits that cover all three. executeBindings re-registers observers for each affected
 * slot, reads the current values, then applies the visibility to the content column and the two
 * strings to the title and subtitle.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import app.ui.images.ViewBindingsKt;
import com.aldevex.BR;
import com.aldevex.activityfeed.vm.FeedUIItem;

public class FeedItemFrameBinding extends FeedItemBindingBase {

    private static final IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = null;

    private final FrameLayout mRoot;
    private final LinearLayout contentLayout;
    private final android.widget.TextView titleText;
    private final android.widget.TextView subtitleText;

    // Bits 0-2: small text, visibility and text LiveData; bit 3: item; bit 4: full rebind.
    private long mDirtyFlags = -1L;

    public FeedItemFrameBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills four slots: root, content column, title and subtitle. The 3 passed to
        // super is the number of observed LiveData slots.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private FeedItemFrameBinding(DataBindingComponent bindingComponent, View root, final Object[] bindings) {
        super(bindingComponent, root, 3
        );
        this.mRoot = (FrameLayout) bindings[0];
        this.mRoot.setTag(null);
        this.contentLayout = (LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.titleText = (android.widget.TextView) bindings[2];
        this.titleText.setTag(null);
        this.subtitleText = (android.widget.TextView) bindings[3];
        this.subtitleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x10 is in every mask of executeBindings, so a full rebind re-reads and
            // re-registers all three values.
            mDirtyFlags = 0x10L;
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
        // Only the item id is accepted, and the value must be a FeedHeaderItem or the cast throws.
        boolean variableSet = false;
        if (BR.item == variableId) {
            setItem((com.aldevex.activityfeed.vm.FeedUIItem.FeedHeaderItem) variable);
            variableSet = true;
        }
        return variableSet;
    }

    public void setItem(com.aldevex.activityfeed.vm.FeedUIItem.FeedHeaderItem item) {
        this.feedItem = item;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch(localFieldId) {
            case 0 :
                // These slot numbers match those passed to updateLiveDataRegistration: 0 is small
                // text, 1 is visibility, 2 is text. Any other slot returns false, so no rebind is
                // requested.
                return onChangeTitle((LiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeCount((LiveData<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeSubtitle((LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeTitle(final LiveData<java.lang.String> feedItemSmallText, final int fieldId) {
        switch (fieldId) {
            // LiveData changes arrive with the whole-object id BR._all. Returning true makes the
            // base class request a rebind, while any other id changes nothing.
            case BR._all: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeCount(final LiveData<java.lang.Integer> feedItemVisibility, final int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeSubtitle(final LiveData<java.lang.String> feedItemText, final int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirty = 0;
        synchronized (this) {
            dirty = mDirtyFlags;
            mDirtyFlags = 0L;
        }

        final FeedUIItem.FeedHeaderItem feedItem = this.feedItem;
        java.lang.String smallText = null;
        int visibility = 0;
        java.lang.String text = null;
        // Each inner mask joins one LiveData bit with the item bit 0x8 and the full-rebind bit
        // 0x10: 0x19 for small text, 0x1a for visibility, 0x1c for text. Example: when the text
        // LiveData emits, onChangeSubtitle sets 0x4. Then 0x4 & 0x19 and 0x4 & 0x1a are zero and
        // 0x4 & 0x1c is 0x4, so only the subtitle is read and set.
        if ((dirty & 0x1fL) != 0) {
            if ((dirty & 0x19L) != 0) {
                final LiveData<java.lang.String> feedItemSmallText = feedItem != null ? feedItem.getSmallText() : null;
                // Registering moves the slot's observer onto the current item's LiveData and drops
                // the previous one. A null item clears the slot and leaves the title null.
                updateLiveDataRegistration(0, feedItemSmallText);
                if (feedItemSmallText != null) {
                    smallText = feedItemSmallText.getValue();
                }
            }
            if ((dirty & 0x1aL) != 0) {
                final LiveData<java.lang.Integer> feedItemVisibility = feedItem != null ? feedItem.getVisibility() : null;
                updateLiveDataRegistration(1, feedItemVisibility);
                // safeUnbox turns a null Integer into 0, which equals View.VISIBLE, so a missing
                // item or value leaves the content column visible.
                visibility = ViewDataBinding.safeUnbox(feedItemVisibility != null ? feedItemVisibility.getValue() : null);
            }
            if ((dirty & 0x1cL) != 0) {
                final LiveData<java.lang.String> feedItemText = feedItem != null ? feedItem.getText() : null;
                updateLiveDataRegistration(2, feedItemText);
                if (feedItemText != null) {
                    text = feedItemText.getValue();
                }
            }
        }
        if ((dirty & 0x1aL) != 0) {
            ViewBindingsKt.setVisibilityAnimated(this.contentLayout, visibility, false);
        }
        if ((dirty & 0x19L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, smallText);
        }
        if ((dirty & 0x1cL) != 0) {
            TextViewBindingAdapter.setText(this.subtitleText, text);
        }
    }
}
