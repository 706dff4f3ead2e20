/*
 * Binds a TextCountItem and an ItemClickHandler to a detail row. The item's count and text are
 * LiveData observed as local fields 0 and 1, and their emissions set bits 0x1 and 0x2; setting the
 * handler or the item sets 0x4 or 0x8. executeBindings takes the bits, then refreshes the title
 * from the count, the subtitle from the text, and the row's click wiring separately, each only
 * when its own mask matches. Clicks reach onClick, which passes the current item to the handler's
 * callback.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.aldevex.BR;
import com.aldevex.R;

import callback.ClickHandler;
import app.components.TextCountItem;
import ui.ItemClickHandler;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class ItemDetailBindingImpl extends ItemDetailBinding implements ClickHandler.ClickCallback  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The divider is found by id in slot 3 and is never bound, so its tag is not cleared.
        sViewsWithIds.put(R.id.divider, 3);
    }
    // listeners
    private final View.OnClickListener mCallback2;

    public ItemDetailBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields: 0 observes item.getCount() and 1 observes item.getText().
        super(bindingComponent, root, 2
            , (ConstraintLayout) bindings[0]
            , (View) bindings[3]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            );
        this.root.setTag(null);
        this.title.setTag(null);
        this.subtitle.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new ClickHandler(this, 1);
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
            // 0x10 is in every mask used by executeBindings (0x1b, 0x19, 0x1a, 0x14), so it alone
            // forces a full pass.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    // dirty flag bits: 0x1 item.count, 0x2 item.text, 0x4 clickHandler, 0x8 item, 0x10 everything
    private  long mDirtyFlags = -1L;
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Field 0 is the count LiveData, shown as the title; field 1 is the text LiveData,
                // shown as the subtitle.
                return onChangeTitle((LiveData<String>) object, fieldId);
            case 1 :
                return onChangeSubtitle((LiveData<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTitle(LiveData<String> title, int fieldId) {
        if (fieldId == BR.all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSubtitle(LiveData<String> subtitle, int fieldId) {
        if (fieldId == BR.all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.clickHandler == variableId) {
            setClickHandler((ItemClickHandler<TextCountItem>) variable);
        }
        else if (BR.item == variableId) {
            // BR.item is routed to setDetail, which stores mItem and sets bit 0x8.
            setDetail((TextCountItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setClickHandler(ItemClickHandler<TextCountItem> ClickHandler) {
        this.mClickHandler = ClickHandler;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }
    @Override
    public final void onClick(int callbackId, View callbackArg_0) {
        // localize variables for thread safety
        // clickHandler
        ItemClickHandler<TextCountItem> clickHandler = mClickHandler;
        // item
        TextCountItem item = mItem;
        // clickHandler != null
        boolean clickHandlerJavaLangObjectNull = false;
        // clickHandler onClick callback
        Function2<View, TextCountItem, Unit> clickHandlerOnClick = null;
        // clickHandler != null
        clickHandlerJavaLangObjectNull = (clickHandler) != (null);
        // Handler and item are read when the click happens; without a handler or an onClick
        // callback the click is dropped.
        if (clickHandlerJavaLangObjectNull) {
            // read clickHandler.onClick
            clickHandlerOnClick = clickHandler.getOnClick();
            // read clickHandler.onClick != null
            boolean clickHandlerOnClickJavaLangObjectNull = (clickHandlerOnClick) != (null);
            if (clickHandlerOnClickJavaLangObjectNull) {
                clickHandlerOnClick.invoke(callbackArg_0, item);
            }
        }
    }
    /**
     * Bit 0x8 is in both the 0x19 and 0x1a masks, so a new item re-reads and re-observes both
     * LiveData but leaves the click wiring alone.
     */
    public void setDetail(TextCountItem Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ItemClickHandler<TextCountItem> clickHandler = mClickHandler;
        TextCountItem item = mItem;
        String title = null;
        LiveData<String> itemGetCount = null;
        boolean clickHandlerJavaLangObjectNull = false;
        boolean clickHandlerOnClickJavaLangObjectNull = false;
        boolean boolean0 = false;
        LiveData<String> itemGetText = null;
        Function2<View, TextCountItem, Unit> clickHandlerOnClick = null;
        String subtitle1 = null;

        // 0x1b = 0x1|0x2|0x8|0x10, so any count, text, item or full change enters; a change to the
        // click handler alone (0x4) skips this block.
        if ((dirtyFlags & 0x1bl) != 0) {



                // 0x19 means count, item or everything. Example: the count LiveData emits and
                // onChangeTitle sets 0x1; 0x1 & 0x19 = 0x1 re-reads the title, while 0x1 & 0x1a =
                // 0 leaves the subtitle untouched.
                if ((dirtyFlags & 0x19l) != 0) {
                        if (item != null) {
                            // read item.count
                            itemGetCount = item.getCount();
                        }
                        // Re-points slot 0 at the current count LiveData, dropping the old item's;
                        // with a null item the title is set to null.
                        updateLiveDataRegistration(0, itemGetCount);


                        if (itemGetCount != null) {
                            // read item.count.getValue()
                            title = itemGetCount.getValue();
                        }
                }
                // 0x1a means text, item or everything; the subtitle goes through the same steps as
                // the title, using slot 1.
                if ((dirtyFlags & 0x1al) != 0) {
                        if (item != null) {
                            // read item.text
                            itemGetText = item.getText();
                        }
                        updateLiveDataRegistration(1, itemGetText);


                        if (itemGetText != null) {
                            // read item.text.getValue()
                            subtitle1 = itemGetText.getValue();
                        }
                }
        }

        // 0x14 means clickHandler or everything, so setting only the item does not re-evaluate the
        // click wiring.
        if ((dirtyFlags & 0x14l) != 0) {


                // read clickHandler != null
                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
            if (clickHandlerJavaLangObjectNull) {
                // read clickHandler.onClick
                clickHandlerOnClick = clickHandler.getOnClick();


                // read clickHandler.onClick != null
                clickHandlerOnClickJavaLangObjectNull = (clickHandlerOnClick) != (null);
            }
        }
        // The row is clickable and focusable only when the handler and its onClick are non-null;
        // mCallback2 stays attached either way.
        if ((dirtyFlags & 0x14l) != 0) {
            boolean0 = clickHandlerOnClickJavaLangObjectNull;
            this.root.setFocusable(boolean0);
            ViewBindingAdapter.setOnClick(this.root, mCallback2, boolean0);
        }
        // Each text view is written only when its own mask matched, so an emission from the other
        // LiveData doesn't reset it.
        if ((dirtyFlags & 0x19l) != 0) {
            TextViewBindingAdapter.setText(this.title, title);
        }
        if ((dirtyFlags & 0x1al) != 0) {
            TextViewBindingAdapter.setText(this.subtitle, subtitle1);
        }
    }
}
