/*
 * Binds a feed tutorial item into a card layout. Setting the item or the click handler, or a
 * change in one of the item's four LiveData values, ORs a bit into mDirtyFlags and requests a
 * rebind. executeBindings then snapshots and clears the flags and refreshes only the views whose
 * mask overlaps them. The LiveData values are observed through four registration slots that
 * onFieldChange maps back to dirty bits. Card clicks come back through onClick, which forwards the
 * current item to the handler's action.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.google.android.material.card.MaterialCardView;
import com.aldevex.BR;
import com.aldevex.R;
import com.aldevex.activityfeed.vm.FeedUIItem;
import app.ui.images.ViewBindingsKt;
import callback.ClickHandler;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import ui.ItemClickHandler;

public class FeedItemBinding extends FeedCardBindingBase implements ClickHandler.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Views with ids take slots 5 to 11. Slots 0 to 4 hold the root, the card and three text
        // views, none of which has an entry here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.guideline_start, 5);
        sViewsWithIds.put(R.id.guideline_end, 6);
        sViewsWithIds.put(R.id.guideline_top, 7);
        sViewsWithIds.put(R.id.flag, 8);
        sViewsWithIds.put(R.id.image, 9);
        sViewsWithIds.put(R.id.barrier, 10);
        sViewsWithIds.put(R.id.guideline_bottom, 11);
    }

    /**
     * Listener built from this binding with source id 1. It is installed on the card, which is
     * made clickable only when an action exists.
     */
    private final View.OnClickListener mClickCallback;
    // views
    @NonNull
    private final FrameLayout mRootLayout;
    @NonNull
    private final MaterialCardView mCardView;
    /**
     * Bits 0x1 to 0x8 stand for the four LiveData slots 0 to 3, 0x10 for the click handler, 0x20
     * for the item and 0x40 for a full invalidation. The field starts as all ones until the
     * constructor's invalidateAll replaces it.
     */
    private long mDirtyFlags = -1L;

    @SuppressWarnings({"unchecked", "RedundantCast"})
    public FeedItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private FeedItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 4 matches the four LiveData registration slots used in
        // executeBindings.
        super(bindingComponent, root, 4
                , (Barrier) bindings[10]
                , (TextView) bindings[4]
                , (TextView) bindings[3]
                , (ImageView) bindings[8]
                , (Guideline) bindings[11]
                , (Guideline) bindings[6]
                , (Guideline) bindings[5]
                , (Guideline) bindings[7]
                , (ImageView) bindings[9]
                , (TextView) bindings[2]
        );


        this.titleText.setTag(null);
        this.subtitleText.setTag(null);


        this.mRootLayout = (FrameLayout) bindings[0];
        this.mRootLayout.setTag(null);


        this.mCardView = (MaterialCardView) bindings[1];
        this.mCardView.setTag(null);


        this.badgeText.setTag(null);


        setRootTag(root);
        // Created before invalidateAll so the listener exists before any rebind installs it.
        mClickCallback = new ClickHandler(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x40 overlaps every mask in executeBindings, so the next pass reads all four
            // LiveData values and rebinds every view plus the click state.
            mDirtyFlags = 0x40L;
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
        // Local field ids follow the updateLiveDataRegistration slots in executeBindings: 0 title, 1
        // button text, 2 visibility, 3 description.
        switch (localFieldId) {
            case 0:
                return onChangeLabel((LiveData<String>) object, fieldId);
            case 1:
                return onChangeTitle((LiveData<String>) object, fieldId);
            case 2:
                return onChangeCount((LiveData<Integer>) object, fieldId);
            case 3:
                return onChangeSubtitle((LiveData<String>) object, fieldId);
        }
        return false;
    }

    /**
     * Marks bit 0x2 for slot 1, and only for the whole-object change id BR._all. Any other field
     * id is ignored and returns false.
     */
    private boolean onChangeTitle(LiveData<String> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Example for a slot 2 change: this sets 0x4, so the next executeBindings enters only the 0x64
     * branch. It re-reads the visibility LiveData and re-applies titleText's visibility, leaving
     * the texts and the click state as they are.
     */
    private boolean onChangeCount(LiveData<Integer> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeSubtitle(LiveData<String> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeLabel(LiveData<String> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Returns false for ids other than clickHandler and item, so the caller can tell the
        // variable does not belong to this layout.
        if (BR.clickHandler == variableId) {
            setClickHandler((ItemClickHandler<FeedUIItem.FeedTutorialItem>) variable);
        } else if (BR.item == variableId) {
            setItem((FeedUIItem.FeedTutorialItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void onClick(int sourceId, View view) {
        // Reads the handler and item at click time, so the action gets the current item, which may
        // be null.
        ItemClickHandler<FeedUIItem.FeedTutorialItem> handlers = itemHandlers;
        FeedUIItem.FeedTutorialItem citem = item;
        if (handlers != null) {
            Function2<View, FeedUIItem.FeedTutorialItem, Unit> action = handlers.getOnClick();
            if (action != null) {
                final Unit unit = action.invoke(view, citem);
            }
        }
    }

    /**
     * Bit 0x10 triggers only the click block (mask 0x50), not the LiveData reads, so changing the
     * handler does not re-read the item's values.
     */
    public void setClickHandler(@Nullable ItemClickHandler<FeedUIItem.FeedTutorialItem> clickHandler) {
        this.itemHandlers = clickHandler;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }

    /**
     * Bit 0x20 overlaps the four LiveData masks but not 0x50. Setting only the item rebinds the
     * texts and visibility and moves the observers, while the card's click state stays as last
     * bound.
     */
    public void setItem(@Nullable FeedUIItem.FeedTutorialItem item) {
        this.item = item;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshot and clear under the lock, so bits set by another setter after this point
            // survive for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        final ItemClickHandler<FeedUIItem.FeedTutorialItem> clickHandler = this.itemHandlers;
        final FeedUIItem.FeedTutorialItem c = item;
        // the card is only clickable when a click action is present
        boolean clickable = (dirtyFlags & 0x50) != 0 && clickHandler != null && clickHandler.getOnClick() != null;

        // Values default to null or 0. With a null item every LiveData is null, so the texts are
        // set to null and visibility unboxes to 0.
        String badgeValue = null;
        String titleValue = null;
        int visibilityValue = 0;
        String subtitleValue = null;
        if ((dirtyFlags & 0x6f) != 0) {
            if ((dirtyFlags & 0x61) != 0) {
                LiveData<String> instance;
                if (c != null) {
                    instance = c.getTitle();
                } else {
                    instance = null;
                }
                // Points slot 0's observer at this LiveData, or drops it when null. Later changes
                // to it come back as localFieldId 0.
                updateLiveDataRegistration(0, instance);
                if (instance != null) {
                    badgeValue = instance.getValue();
                }
            }
            if ((dirtyFlags & 0x62) != 0) {
                LiveData<String> instance;
                if (c != null) {
                    instance = c.getButtonText();
                } else {
                    instance = null;
                }
                updateLiveDataRegistration(1, instance);
                if (instance != null) {
                    titleValue = instance.getValue();
                }
            }
            if ((dirtyFlags & 0x64) != 0) {
                LiveData<Integer> instance1;
                if (c != null) {
                    instance1 = c.getButtonVisibility();
                } else {
                    instance1 = null;
                }
                updateLiveDataRegistration(2, instance1);
                // safeUnbox turns a null LiveData or a null value into 0.
                visibilityValue = ViewDataBinding.safeUnbox(instance1 != null ? instance1.getValue() : null);
            }
            if ((dirtyFlags & 0x68) != 0) {
                LiveData<String> instance;
                if (c != null) {
                    instance = c.getDescription();
                } else {
                    instance = null;
                }
                updateLiveDataRegistration(3, instance);
                if (instance != null) {
                    subtitleValue = instance.getValue();
                }
            }
        }
        if ((dirtyFlags & 0x62) != 0) {
            // Both the button text and the button visibility LiveData target titleText: one sets
            // its text, the other its visibility.
            TextViewBindingAdapter.setText(this.titleText, titleValue);
        }
        if ((dirtyFlags & 0x64) != 0) {
            ViewBindingsKt.setVisibilityAnimated(this.titleText, visibilityValue, false);
        }
        if ((dirtyFlags & 0x68) != 0) {
            TextViewBindingAdapter.setText(this.subtitleText, subtitleValue);
        }
        if ((dirtyFlags & 0x50) != 0) {
            // Focusability follows clickable, so a card without an action is neither focusable nor
            // clickable.
            this.mCardView.setFocusable(clickable);
            ViewBindingAdapter.setOnClick(this.mCardView, mClickCallback, clickable);
        }
        if ((dirtyFlags & 0x61) != 0) {
            // Slot 0's value, the item's title, goes into badgeText.
            TextViewBindingAdapter.setText(this.badgeText, badgeValue);
        }
    }
}
