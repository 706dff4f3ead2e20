/*
 * Binds a ContactItem and an ItemClickHandler to the icon card. Setting either variable sets its
 * dirty bit and requests a rebind. Depending on the bits, executeBindings then updates the texts
 * and subtitle visibility from the item, or the card's click listener and focusability from the
 * handler. Clicks go to onClick, which reads the handler and item at click time rather than at
 * bind time. No observable fields are tracked, so onFieldChange never asks for a rebind.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.google.android.material.card.MaterialCardView;
import com.aldevex.BR;
import com.aldevex.R;

import callback.ClickHandler;
import ui.ItemClickHandler;
import items.ContactItem;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import app.ui.images.ViewBindingsKt;

public class IconCardBindingImpl extends IconCardBinding implements ClickHandler.ClickCallback  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Null, because this layout includes no other layouts.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The icon has no binding tag and is reached by id in slot 4; it is never bound, and its
        // tag is not cleared below.
        sViewsWithIds.put(R.id.icon, 4);
    }
    // listeners
    private final View.OnClickListener mCallback1;

    public IconCardBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private IconCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields: nothing here is observed, which matches onFieldChange always
        // returning false.
        super(bindingComponent, root, 0
            , (MaterialCardView) bindings[0]
            , (ImageView) bindings[4]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            );
        this.card.setTag(null);
        this.title.setTag(null);
        this.subtitle.setTag(null);
        this.detail.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new ClickHandler(this, 1);
        // mCallback1 wraps this binding as the card's listener under callback id 1, which onClick
        // does not inspect. The everything bit makes the first pass set the texts and the
        // clickability.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x4 is the everything bit, and both masks in executeBindings (0x6 and 0x5) include
            // it.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    // dirty flag bits: 0x1 clickHandler, 0x2 item, 0x4 everything
    private  long mDirtyFlags = -1L;
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.clickHandler == variableId) {
            setClickHandler((ItemClickHandler<ContactItem>) variable);
        }
        else if (BR.item == variableId) {
            setItem((ContactItem) variable);
        }
        else {
            variableSet = false;
        }
            // False means variableId was neither BR.clickHandler nor BR.item, so nothing changed.
            return variableSet;
    }

    /**
     * Only bit 0x1 is set, so the next pass redoes the card's clickability and listener but not
     * its texts.
     */
    public void setClickHandler(ItemClickHandler<ContactItem> ClickHandler) {
        this.mClickHandler = ClickHandler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }
    public void setItem(ContactItem Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    @Override
    public final void onClick(int callbackId, View callbackArg_0) {
        // localize variables for thread safety
        // clickHandler
        ItemClickHandler<ContactItem> clickHandler = mClickHandler;
        // item
        ContactItem item = mItem;
        // clickHandler != null
        boolean clickHandlerJavaLangObjectNull = false;
        // clickHandler onClick callback
        Function2<View, ContactItem, Unit> clickHandlerOnClick = null;
        // clickHandler != null
        clickHandlerJavaLangObjectNull = (clickHandler) != (null);
        // Handler and item are read at click time, so a click after setItem passes the new item; a
        // null handler or a null onClick does nothing.
        if (clickHandlerJavaLangObjectNull) {
            // read clickHandler.onClick
            clickHandlerOnClick = clickHandler.getOnClick();
            // read clickHandler.onClick != null
            boolean clickHandlerOnClickJavaLangObjectNull = (clickHandlerOnClick) != (null);
            // The callback gets the clicked view and mItem as it is now, which may be null.
            if (clickHandlerOnClickJavaLangObjectNull) {
                clickHandlerOnClick.invoke(callbackArg_0, item);
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ItemClickHandler<ContactItem> clickHandler = mClickHandler;
        ContactItem item = mItem;
        String title = null;
        String subtitle = null;
        String detail = null;
        boolean clickHandlerJavaLangObjectNull = false;
        int subtitleVisibility = 0;
        boolean clickHandlerOnClickJavaLangObjectNull = false;
        boolean boolean0 = false;
        Function2<View, ContactItem, Unit> clickHandlerOnClick = null;

        // 0x6 means item or everything. Example: setItem alone gives 0x2; 0x2 & 0x6 = 0x2
        // refreshes the texts, and 0x2 & 0x5 = 0 leaves the click wiring alone.
        if ((dirtyFlags & 0x6l) != 0) {


                // With a null item all three texts stay null and the visibility stays 0, which
                // equals View.VISIBLE.
                if (item != null) {
                    // read item.title
                    title = item.getTitle();
                    // read item.visibility
                    subtitleVisibility = item.getVisibility();
                    // read item.subtitle
                    subtitle = item.getSubtitle();
                    // read item.detail
                    detail = item.getDetail();
                }
        }

        if ((dirtyFlags & 0x5l) != 0) {


                // read clickHandler != null
                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
            if (clickHandlerJavaLangObjectNull) {
                // read clickHandler.onClick
                clickHandlerOnClick = clickHandler.getOnClick();


                // read clickHandler.onClick != null
                clickHandlerOnClickJavaLangObjectNull = (clickHandlerOnClick) != (null);
            }
        }
        // The card is focusable and clickable only when the handler exists and its onClick is
        // non-null; otherwise false is passed for both, while mCallback1 stays set as the
        // listener.
        if ((dirtyFlags & 0x5l) != 0) {
            boolean0 = clickHandlerOnClickJavaLangObjectNull;
            this.card.setFocusable(boolean0);
            ViewBindingAdapter.setOnClick(this.card, mCallback1, boolean0);
        }
        if ((dirtyFlags & 0x6l) != 0) {
            TextViewBindingAdapter.setText(this.title, title);
            TextViewBindingAdapter.setText(this.subtitle, subtitle);
            ViewBindingsKt.setVisibilityAnimated(this.subtitle, subtitleVisibility, false);
            TextViewBindingAdapter.setText(this.detail, detail);
        }
    }
}
