/*
 * Binds a text LiveData to a TextView and makes the enclosing LinearLayout clickable only while a
 * click handler with an onClick function is set. setText registers the LiveData in slot 0 at once,
 * so its later values set bit 0x1 and rebind the text. setTextAction sets bit 0x2, which refreshes
 * clickability. On click, the handler receives the clicked view and the text's current value.
 */
package app.databinding;

import android.view.View;

import com.aldevex.BR;

public class TextViewBinding extends TextBindingBase implements callback.ClickHandler.ClickCallback {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    private final android.widget.LinearLayout root;
    private final android.widget.TextView textView;
    // listeners
    private final android.view.View.OnClickListener mCallback66;

    public TextViewBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private TextViewBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed slot, used for the text LiveData, even though mapBindings collects two
        // views.
        super(bindingComponent, root, 1);
        this.root = (android.widget.LinearLayout) bindings[0];
        this.root.setTag(null);
        this.textView = (android.widget.TextView) bindings[1];
        this.textView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback66 = new callback.ClickHandler(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is in both masks below, so a full invalidation refreshes both the text and
                // the click state.
                mDirtyFlags = 0x4L;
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
        // The action variable maps to setTextAction and the item variable to setText; any other id
        // returns false.
        if (BR.action == variableId) {
            setTextAction((ui.ItemClickHandler<java.lang.String>) variable);
        }
        else if (BR.item == variableId) {
            setText((androidx.lifecycle.LiveData<java.lang.String>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setTextAction(ui.ItemClickHandler<java.lang.String> TextAction) {
        this.textAction = TextAction;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.action);
        super.requestRebind();
    }
    public void setText(androidx.lifecycle.LiveData<java.lang.String> Text) {
        // Registering here moves observation to the new LiveData at once; a null argument stops
        // observing the previous one.
        updateLiveDataRegistration(0, Text);
        this.text = Text;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeText((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeText(androidx.lifecycle.LiveData<java.lang.String> Text, int fieldId) {
        // A value change on the observed LiveData arrives as BR._all and marks 0x1, so the next
        // pass rewrites only the text.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.LiveData<java.lang.String> text = this.text;
        boolean textActionClickJavaLangObjectNull = false;
        ui.ItemClickHandler<java.lang.String> action = textAction;
        java.lang.String textGetValue = null;


        // Clickable exactly when the handler exists and its onClick is non-null; a handler whose
        // onClick is null leaves the row unfocusable and unclickable.
        if ((dirtyFlags & 0x6L) != 0) {
                // read !(action.getOnClick() == null)
                textActionClickJavaLangObjectNull = !((action != null ? action.getOnClick() : null) == null);
        }
        // Example: the LiveData posting a new value sets only 0x1; 0x1 & 0x6 is zero, so the click
        // state is kept and only the text is set.
        if ((dirtyFlags & 0x5L) != 0) {

                if (text != null) {
                    // read text.getValue()
                    textGetValue = text.getValue();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            this.root.setFocusable(textActionClickJavaLangObjectNull);
            // Attaches the listener and sets the row's clickable state to the same flag as its
            // focusability.
            androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.root, this.mCallback66, textActionClickJavaLangObjectNull);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView, textGetValue);
        }
    }
    // callback impls
    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        // action
        ui.ItemClickHandler<java.lang.String> action = textAction;
        // action.getOnClick()
        kotlin.jvm.functions.Function2<android.view.View, java.lang.String, kotlin.Unit> actionOnClick = null;
        // action != null
        boolean actionJavaLangObjectNull = false;
        // action.getOnClick() != null && item != null
        boolean actionOnClickJavaLangObjectNull = false;
        // item
        androidx.lifecycle.LiveData<java.lang.String> item = text;
        // item.getValue()
        java.lang.String itemGetValue = null;



        actionJavaLangObjectNull = (action) != (null);
        if (actionJavaLangObjectNull) {



            actionOnClick = action.getOnClick();

            // The text LiveData must also be non-null; its value is read at click time and may
            // itself be null.
            actionOnClickJavaLangObjectNull = (actionOnClick) != (null) && (item) != (null);
            if (actionOnClickJavaLangObjectNull) {


                itemGetValue = item.getValue();
                actionOnClick.invoke(callbackArg_0, itemGetValue);
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): text
        flag 1 (0x2L): textAction
        flag 2 (0x4L): all bindings
    flag mapping end*/
}
