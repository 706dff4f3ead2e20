/*
 * Binds a ButtonItem and an ItemClickHandler to a two-view layout, a LinearLayout root wrapping a
 * MaterialButton. Setters and LiveData change callbacks record what changed as bits in mDirtyFlags
 * and then request a rebind. executeBindings takes and clears those bits and updates only the
 * views whose inputs changed. The item's text LiveData is observed in local field slot 0. Clicks
 * on the root reach onClick, which forwards the view and the current item to the handler's onClick
 * function.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.components.ButtonItem;
import callback.ClickHandler;
import kotlin.jvm.functions.Function2;
import ui.ItemClickHandler;
import com.aldevex.BR;

public class ActionButtonBinding extends ActionItemBindingBase implements ClickHandler.ClickCallback  {

  /**
   * Both are null, so there are no included layouts and no views looked up by id; mapBindings
   * collects only the tagged views.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  static {
        sIncludes = null;
        sViewsWithIds = null;
  }
  // views
  private final com.google.android.material.button.MaterialButton mboundView1;
  private final android.widget.LinearLayout mboundView0;
  // listeners
  private final android.view.View.OnClickListener mCallback2;

  public ActionButtonBinding(DataBindingComponent bindingComponent, View root) {
    // The 2 is the number of bound views: bindings[0] is the root and bindings[1] is the button.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private ActionButtonBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // There is one observable local field: slot 0, the item's text LiveData.
    super(bindingComponent, root, 1
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (com.google.android.material.button.MaterialButton) bindings[1];
    this.mboundView1.setTag(null);
    setRootTag(root);
    // listeners
    mCallback2 = new ClickHandler(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0x8 means a full refresh, and it is part of every mask tested in executeBindings
        // (0xa, 0xc, 0xd).
        mDirtyFlags = 0x8L;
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
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
        case 0: {
            return onChangeModel((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
    }
    return false;
  }
  private boolean onChangeModel(androidx.lifecycle.LiveData<java.lang.String> Model, int fieldId) {
    // Only a whole-value change marks the text dirty (bit 0x1); returning true makes the base
    // class schedule a rebind.
    if (fieldId == BR._all) {
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    if (BR.clickHandler == variableId) {
        setClickHandler((ItemClickHandler<ButtonItem>) variable);
    }
    else if (BR.item == variableId) {
        setItem((ButtonItem) variable);
    }
    else {
        variableSet = false;
    }
    return variableSet;
  }

  public void setClickHandler(ItemClickHandler<ButtonItem> ClickHandler) {
    this.mClickHandler = ClickHandler;
    synchronized(this) {
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.clickHandler);
    super.requestRebind();
  }
  public void setItem(ButtonItem Item) {
    this.mItem = Item;
    synchronized(this) {
        mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(BR.item);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        // Bits are taken and cleared under the lock, so changes made while the views update set
        // new bits for the next pass.
        mDirtyFlags = 0;
    }
    ItemClickHandler<ButtonItem> clickHandler = mClickHandler;
    androidx.lifecycle.LiveData<java.lang.String> modelText = null;
    java.lang.String modelTextGetValue = null;
    Function2<View, ButtonItem, ?> clickHandlerGetOnClick = null;
    boolean clickHandlerGetOnClickItemNull = false;
    int itemHeightRes = 0;
    ButtonItem item = mItem;

    // The bits are 0x1 text LiveData, 0x2 click handler, 0x4 item and 0x8 all. For example,
    // setItem alone sets 0x4, and 0x4 & 0xa is 0, so the click state is left unchanged.
    if ((dirtyFlags & 0xaL) != 0) {

            if (clickHandler != null) {
                // read clickHandler.getOnClick()
                clickHandlerGetOnClick = clickHandler.getOnClick();
            }

            // read clickHandler.getOnClick() != null
            clickHandlerGetOnClickItemNull = (clickHandlerGetOnClick) != (null);
    }
    if ((dirtyFlags & 0xdL) != 0) {

            if (item != null) {
                // read item.text
                modelText = item.getText();
            }
        // Moves slot 0's observer to the current item's text so that later emissions reach
        // onChangeModel; this runs even when the item is null.
        updateLiveDataRegistration(0, modelText);

            if (modelText != null) {
                // read item.text.getValue()
                modelTextGetValue = modelText.getValue();
            }
    }
    if ((dirtyFlags & 0xcL) != 0) {

                if (item != null) {
                    // read item.height_res
                    itemHeightRes = item.getHeightRes();
                }
    }
    if ((dirtyFlags & 0xaL) != 0) {
        // The root is focusable and clickable only while the handler exposes a non-null onClick,
        // and mCallback2 is passed as the listener either way.
        this.mboundView0.setFocusable(clickHandlerGetOnClickItemNull);
        android.view.View.OnClickListener mboundView0androidViewViewOnClickListenerVarMCallback2xxx = this.mCallback2;
        androidx.databinding.adapters.ViewBindingAdapter.setClickListener(this.mboundView0, mboundView0androidViewViewOnClickListenerVarMCallback2xxx, clickHandlerGetOnClickItemNull);
    }
    if ((dirtyFlags & 0xcL) != 0) {
        // itemHeightRes stays 0 when the item is null.
        app.ui.images.ViewBindingsKt.setViewHeight(this.mboundView1, itemHeightRes);
    }
    if ((dirtyFlags & 0xdL) != 0) {
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, modelTextGetValue);
    }
  }
  // callback impls
  @Override
  public final void onClick(int sourceId, View callbackArg_0) {
    // localize variables for thread safety
    // clickHandler
    ItemClickHandler<ButtonItem> clickHandler = mClickHandler;
    // item
    ButtonItem item = mItem;
    // clickHandler != null
    boolean clickHandlerJavaLangObjectNull = false;

    // The fields were copied to locals above, so a setter running at the same time cannot swap
    // them between the null check and the call; item may be null and is passed on as is.
    clickHandlerJavaLangObjectNull = (clickHandler) != (null);
    if (clickHandlerJavaLangObjectNull) {
        Function2<View, ButtonItem, ?> clickHandlerOnClick = clickHandler.getOnClick();
        if (clickHandlerOnClick != null) {
            clickHandlerOnClick.invoke(callbackArg_0, item);
        }
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
