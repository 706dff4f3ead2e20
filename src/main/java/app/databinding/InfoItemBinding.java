/*
 * Binds a HeaderItem to a LinearLayout root that contains a TextView. It observes two of the
 * item's LiveData values: the one from getVisibility() in local slot 0, which drives the root's
 * animated visibility, and the one from getText() in slot 1, which drives the text. Setters and
 * LiveData callbacks set bits in mDirtyFlags and request a rebind. executeBindings clears those
 * bits and refreshes only the views they affect.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.components.HeaderItem;
import com.aldevex.BR;

public class InfoItemBinding extends InfoItemBindingBase  {

  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  static {
        sIncludes = null;
        sViewsWithIds = null;
  }
  // views
  private final android.widget.LinearLayout mboundView0;
  private final android.widget.TextView mboundView1;

  public InfoItemBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private InfoItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Two local slots, one for each observed LiveData value.
    super(bindingComponent, root, 2
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (android.widget.TextView) bindings[1];
    this.mboundView1.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x8 is the full-refresh bit and is included in both masks, 0xd and 0xe.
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
            return onChangeModelCount((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
        }
        case 1: {
            return onChangeModelTitle((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
    }
    return false;
  }
  private boolean onChangeModelTitle(androidx.lifecycle.LiveData<java.lang.String> Model, int fieldId) {
    // Only whole-value changes count. A title change sets 0x2, and 0x2 & 0xd is 0, so
    // executeBindings updates the text but not the visibility.
    if (fieldId == BR._all) {
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        return true;
    }
    return false;
  }
  private boolean onChangeModelCount(androidx.lifecycle.LiveData<java.lang.Integer> Model, int fieldId) {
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
    // The layout variable is named item, but setInfoItem stores it as mInfoItem.
    if (BR.item == variableId) {
        setInfoItem((HeaderItem) variable);
    }
    else {
        variableSet = false;
    }
    return variableSet;
  }

  public void setInfoItem(HeaderItem InfoItem) {
    this.mInfoItem = InfoItem;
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
        mDirtyFlags = 0;
    }
    androidx.lifecycle.LiveData<java.lang.Integer> modelCount = null;
    java.lang.Integer modelCountGetValue = null;
    int modelCountViewVISIBLEViewGONE = 0;
    androidx.lifecycle.LiveData<java.lang.String> modelTitle = null;
    java.lang.String modelTitleGetValue = null;
    HeaderItem infoItem = mInfoItem;

    // The bits are 0x1 visibility LiveData, 0x2 title LiveData, 0x4 item and 0x8 all; 0xf matches
    // any of them.
    if ((dirtyFlags & 0xfL) != 0) {

            if ((dirtyFlags & 0xdL) != 0) {

                        if (infoItem != null) {
                            // read infoItem.count
                            modelCount = infoItem.getVisibility();
                        }
                // Points slot 0 at the current item's LiveData so that its later emissions reach
                // onChangeModelCount.
                updateLiveDataRegistration(0, modelCount);

                        if (modelCount != null) {
                            // read infoItem.count.getValue()
                            modelCountGetValue = modelCount.getValue();
                        }
                // safeUnbox turns a null value (no item, no LiveData, or no value yet) into 0.
                modelCountViewVISIBLEViewGONE = ViewDataBinding.safeUnbox(modelCountGetValue);
            }
            if ((dirtyFlags & 0xeL) != 0) {

                    if (infoItem != null) {
                        // read infoItem.title
                        modelTitle = infoItem.getText();
                    }
                // Slot 1 follows the text LiveData in the same way.
                updateLiveDataRegistration(1, modelTitle);

                    if (modelTitle != null) {
                        // read infoItem.title.getValue()
                        modelTitleGetValue = modelTitle.getValue();
                    }
            }
    }
    if ((dirtyFlags & 0xdL) != 0) {
        // Receives the raw integer from the LiveData, which is 0 when that value is null or
        // missing.
        app.ui.images.ViewBindingsKt.setVisibilityAnimated(this.mboundView0, modelCountViewVISIBLEViewGONE, false);
    }
    if ((dirtyFlags & 0xeL) != 0) {
        // The text is null when there is no item or no value.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, modelTitleGetValue);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
