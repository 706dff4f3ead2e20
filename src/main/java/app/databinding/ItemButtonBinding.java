/*
 * Binds a ButtonItem to a MaterialButton inside a LinearLayout and routes clicks to an
 * ItemClickHandler. The item's enabled and text LiveData are observed in slots 0 and 1. Their
 * changes, like setItem, set bits in mDirtyFlags and request a rebind. executeBindings snapshots
 * the bits, reads only the item properties they cover and applies height, margins, text style,
 * text, enablement and the click listener. The handler stored by setAction is consulted only
 * inside onClick.
 */
package app.databinding;

import android.view.View;

import com.aldevex.BR;

public class ItemButtonBinding extends ItemBindingBase implements callback.ClickHandler.ClickCallback {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The layout has no included layouts and no id-only views, so both tables are null and
        // mapBindings collects just the two bound views.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    private final android.widget.LinearLayout root;
    private final com.google.android.material.button.MaterialButton button;
    // listeners
    private final android.view.View.OnClickListener mCallback61;

    public ItemButtonBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ItemButtonBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observed slots: item.enabled and item.text.
        super(bindingComponent, root, 2);
        this.root = (android.widget.LinearLayout) bindings[0];
        this.root.setTag(null);
        this.button = (com.google.android.material.button.MaterialButton) bindings[1];
        this.button.setTag(null);
        setRootTag(root);
        // listeners
        mCallback61 = new callback.ClickHandler(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is included in every mask in executeBindings, so a full invalidation
                // reapplies all properties and the click listener.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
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
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Accepts the action and item variables; any other id returns false without changing
        // state.
        if (BR.action == variableId) {
            setAction((ui.ItemClickHandler<app.components.ButtonItem>) variable);
        }
        else if (BR.item == variableId) {
            setItem((app.components.ButtonItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setAction(ui.ItemClickHandler<app.components.ButtonItem> Action) {
        this.itemAction = Action;
        synchronized(this) {
            // No mask in executeBindings contains 0x4, so the rebind this triggers updates no
            // view; the new handler takes effect at the next click because onClick reads the field
            // then.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.action);
        super.requestRebind();
    }
    public void setItem(app.components.ButtonItem Item) {
        this.item = Item;
        synchronized(this) {
            // 0x8 is in all three read masks, so replacing the item rereads its fixed properties
            // and re-registers both LiveData slots.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 sets 0x1 (enabled) and slot 1 sets 0x2 (text); any other slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeItemEnabled((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeItemTitle((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItemEnabled(androidx.lifecycle.LiveData<java.lang.Boolean> ItemEnabled, int fieldId) {
        // Only BR._all notifications are handled; anything else returns false and causes no
        // rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItemTitle(androidx.lifecycle.LiveData<java.lang.String> ItemTitle, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Clearing under the lock keeps updates that arrive mid-binding for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean itemTextAllCaps = false;
        java.lang.Boolean itemEnabledGetValue = null;
        boolean itemEnabledGetValueBoolean = false;
        androidx.lifecycle.LiveData<java.lang.Boolean> itemEnabled = null;
        int itemHeightRes = 0;
        int itemTextAppearance = 0;
        androidx.lifecycle.LiveData<java.lang.String> itemTitle = null;
        java.lang.Integer itemMarginTop = null;
        app.components.ButtonItem item = this.item;
        java.lang.String itemTitleGetValue = null;
        java.lang.Integer itemMarginBottom = null;

        // 0x1b is every bit except 0x4, so a change to the action alone reads nothing.
        if ((dirtyFlags & 0x1bL) != 0) {


            // The item's plain, non-LiveData properties are reread only when the item itself is
            // replaced or everything is invalidated.
            if ((dirtyFlags & 0x18L) != 0) {

                    if (item != null) {
                        // read item.heightRes
                        itemHeightRes = item.getHeightRes();
                        // read item.textAllCaps
                        itemTextAllCaps = item.getTextAllCaps();
                        // read item.textAppearance
                        itemTextAppearance = item.getTextAppearance();
                        // read item.marginBottom
                        itemMarginBottom = item.getMarginBottom();
                        // read item.marginTop
                        itemMarginTop = item.getMarginTop();
                    }
            }
            if ((dirtyFlags & 0x19L) != 0) {

                    if (item != null) {
                        // read item.enabled
                        itemEnabled = item.getEnabled();
                    }


                    // Moves observation of slot 0 to the current item's enabled LiveData, or drops
                    // it when the item or its LiveData is null.
                    updateLiveDataRegistration(0, itemEnabled);


                    // A null or unset value unboxes to false below, so the button stays disabled
                    // until enabled holds true. Example: a null item gives false and then
                    // setEnabled(false).
                    if (itemEnabled != null) {
                        // read item.enabled.getValue()
                        itemEnabledGetValue = itemEnabled.getValue();
                    }

                    // read androidx.databinding.ViewDataBinding.safeUnbox(item.enabled.getValue())
                    itemEnabledGetValueBoolean = androidx.databinding.ViewDataBinding.safeUnbox(itemEnabledGetValue);
            }
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (item != null) {
                        // read item.text
                        itemTitle = item.getText();
                    }


                    updateLiveDataRegistration(1, itemTitle);


                    if (itemTitle != null) {
                        // read item.text.getValue()
                        itemTitleGetValue = itemTitle.getValue();
                    }
            }
        }
        if ((dirtyFlags & 0x18L) != 0) {

            app.ui.images.ViewBindingsKt.setViewHeight(this.button, itemHeightRes);
            app.ui.images.ViewBindingsKt.setMargins(this.button, (java.lang.Integer) null, itemMarginTop, (java.lang.Integer) null, itemMarginBottom);
            // setTextAppearance(int) exists only from API 23, so on older devices the item's text
            // appearance is not applied; setAllCaps needs API 14.
            if (androidx.databinding.ViewDataBinding.getBuildSdkInt() >= 23) {
                this.button.setTextAppearance(itemTextAppearance);
            }
            if (androidx.databinding.ViewDataBinding.getBuildSdkInt() >= 14) {
                this.button.setAllCaps(itemTextAllCaps);
            }
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.button, itemTitleGetValue);
        }
        // The listener is installed once per full invalidation, not on every item change, because
        // it reads the item and action at click time.
        if ((dirtyFlags & 0x10L) != 0) {

            this.button.setOnClickListener(mCallback61);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            this.button.setEnabled(itemEnabledGetValueBoolean);
        }
    }
    // callback impls
    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        // action
        ui.ItemClickHandler<app.components.ButtonItem> action = itemAction;
        // item
        app.components.ButtonItem item = this.item;
        // action != null
        boolean actionJavaLangObjectNull = false;
        // action.getOnClick()
        kotlin.jvm.functions.Function2<android.view.View, app.components.ButtonItem, kotlin.Unit> actionOnClick = null;
        // action.getOnClick() != null
        boolean actionOnClickJavaLangObjectNull = false;



        // A click does nothing unless both the handler and its onClick function are set; the
        // current item is passed even when it is null.
        actionJavaLangObjectNull = (action) != (null);
        if (actionJavaLangObjectNull) {



            actionOnClick = action.getOnClick();

            actionOnClickJavaLangObjectNull = (actionOnClick) != (null);
            if (actionOnClickJavaLangObjectNull) {


                actionOnClick.invoke(callbackArg_0, item);
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item.enabled
        flag 1 (0x2L): item.text
        flag 2 (0x4L): action
        flag 3 (0x8L): item
        flag 4 (0x10L): all bindings
    flag mapping end*/
}
