/*
 * Binds one contact row: the label shows the contact's display name, and the root forwards clicks
 * and long clicks to the listener's handlers. Each setter stores the listener or model in the
 * inherited fields, marks a dirty bit and asks for a rebind. executeBindings later takes and
 * clears the bits under the lock and touches only the views those bits cover. The root becomes
 * clickable, long-clickable or focusable only when the matching handler exists, and the callbacks
 * read the current listener and model at the moment of the press.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import app.agent.AgentContact;
import app.contacts.ContactNamesKt;
import callback.ClickHandler;
import callback.ViewLongClickListener;
import com.aldevex.BR;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import ui.ItemClickHandler;

public class ContactItemBinding extends ItemTextBindingBase implements ClickHandler.ClickCallback, ViewLongClickListener.LongClickHandler {

    private static final IncludedLayouts sIncludes = null;

    /**
     * With no included layouts and no id-only views, mapBindings finds the root and the label only
     * through their binding tags.
     */
    private static final SparseIntArray sViewsWithIds = null;

    private final ConstraintLayout mRoot;
    /**
     * Built once in the constructor with source ids 1 and 2, and reused on every bind rather than
     * recreated.
     */
    private final View.OnClickListener mClickCallback;
    private final View.OnLongClickListener mLongClickCallback;

    // Bit 0: listener changed; bit 1: model changed; bit 2: full rebind.
    private long mDirtyFlags = -1L;

    public ContactItemBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills a two-slot array, with slot 0 the root layout and slot 1 the label
        // passed up to the base class; 0 means no observed fields.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private ContactItemBinding(DataBindingComponent bindingComponent, View root, final Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[1]
        );
        this.mRoot = (ConstraintLayout) bindings[0];
        // The binding tags are cleared once they have been read, and setRootTag links this binding
        // to its root view.
        this.mRoot.setTag(null);
        this.label.setTag(null);
        setRootTag(root);
        mClickCallback = new ClickHandler(this, 1);
        mLongClickCallback = new ViewLongClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, because the full-rebind bit is in both masks of
            // executeBindings and so already covers the listener and model bits.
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

    @Override
    public boolean setVariable(final int variableId, final Object variable) {
        boolean variableSet = true;
        // An id that matches neither variable returns false, and a value of the wrong type fails
        // the cast with ClassCastException.
        if (BR.listener == variableId) {
            setListener((ui.ItemClickHandler<app.agent.AgentContact>) variable);
        } else if (BR.item == variableId) {
            setModel((app.agent.AgentContact) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setListener(ui.ItemClickHandler<app.agent.AgentContact> listener) {
        this.listener = listener;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of this binding learn that the variable changed; requestRebind then schedules
        // executeBindings instead of running it now.
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }

    public void setModel(app.agent.AgentContact item) {
        this.model = item;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    public final void onClick(final int sourceId, View viewClickedOn) {
        // The fields are read at press time, so a listener or model set after the last bind is
        // used. The model may be null and is passed on unchanged.
        final ItemClickHandler<AgentContact> listener = this.listener;
        final AgentContact model = this.model;
        if (listener != null) {
            final Function2<View, AgentContact, Unit> listenerOnClick = listener.getOnClick();
            if (listenerOnClick != null) {
                listenerOnClick.invoke(viewClickedOn, model);
            }
        }
    }

    @Override
    public final boolean onLongClick(final int sourceId, View viewClickedOn) {
        final ItemClickHandler<AgentContact> listener = this.listener;
        final AgentContact model = this.model;
        boolean result = false;
        if (listener != null) {
            final Function2<View, AgentContact, Boolean> listenerOnLongClick = listener.getOnLongClick();
            if (listenerOnLongClick != null) {
                result = listenerOnLongClick.invoke(viewClickedOn, model);
            }
        }
        // A missing listener or long-click handler (none in a release build) leaves the press unhandled.
        return result;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing the flags in one locked step means a setter that runs during
        // binding sets fresh bits and triggers another pass. For example, setListener then
        // setModel before a frame leave 0x3: 0x3 & 0x5 = 0x1 runs the listener block, and 0x3 &
        // 0x6 = 0x2 runs the label block.
        long dirty = 0;
        synchronized (this) {
            dirty = mDirtyFlags;
            mDirtyFlags = 0L;
        }

        final ItemClickHandler<AgentContact> listener = this.listener;
        final AgentContact model = this.model;
        java.lang.String labelTextViewText = null;
        boolean hasOnClick = false;
        boolean hasOnLongClick = false;
        if ((dirty & 0x5L) != 0) {
            Function2<View, AgentContact, Unit> listenerOnClick = null;
            Function2<View, AgentContact, Boolean> listenerOnLongClick = null;
            if (listener != null) {
                listenerOnClick = listener.getOnClick();
                listenerOnLongClick = listener.getOnLongClick();
            }
            hasOnClick = listenerOnClick != null;
            hasOnLongClick = listenerOnLongClick != null;
        }
        if ((dirty & 0x6L) != 0) {
            // Mask 0x6 is a model change or a full rebind; the display name needs the root's
            // context. A full rebind before the row has its contact (a paging placeholder) shows no name.
            labelTextViewText = model != null ? ContactNamesKt.getDisplayName(model, getRoot().getContext()) : null;
        }
        if ((dirty & 0x5L) != 0) {
            this.mRoot.setFocusable(hasOnClick);
            // The callback is always attached, but the root is made clickable only when hasOnClick
            // is true; long clicks follow the same rule with hasOnLongClick.
            ViewBindingAdapter.setOnClick(this.mRoot, this.mClickCallback, hasOnClick);
            ViewBindingAdapter.setOnLongClick(this.mRoot, this.mLongClickCallback, hasOnLongClick);
        }
        if ((dirty & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.label, labelTextViewText);
        }
    }
}
