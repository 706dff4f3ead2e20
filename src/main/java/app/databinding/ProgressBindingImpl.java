/*
 * Shows or hides a progress bar from a LiveData<Boolean>. setLoading registers the LiveData in
 * observable slot 0 and sets dirty bit 0x1. When that LiveData changes, onFieldChange routes slot
 * 0 to onChangeLoading, which sets the same bit, and executeBindings then reads the current value
 * and animates the bar to VISIBLE or GONE. The local field count of 1 passed to the base class
 * reserves that one slot.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.aldevex.BR;

import app.ui.images.ViewBindingsKt;

@SuppressWarnings("unchecked")
public class ProgressBindingImpl extends ProgressBindingBase  {
  private static final IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = null;
  }
  // views
  @NonNull
  private final FrameLayout container;

  public ProgressBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 2 slots: the FrameLayout root at 0 and the progress bar at 1.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private ProgressBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (ProgressBar) bindings[1]
        );
    this.container = (FrameLayout) bindings[0];
    this.container.setTag(null);
    this.progressBar.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 is the initial-bind flag, so the first pass sets visibility even before setLoading
        // is called.
        mDirtyFlags = 0x2L;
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
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only BR.loading is accepted; any other ID returns false.
    if (BR.loading == variableId) {
      setLoading((LiveData<Boolean>) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  @Override
  public void setLoading(@Nullable LiveData<Boolean> Loading) {
    // Registration comes first, so the previous LiveData is swapped out of slot 0 before the new
    // one is stored; a null argument just empties the slot.
    updateLiveDataRegistration(0, Loading);
    super.loading = Loading;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.loading);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
        case 0 :
            return onChangeLoading((LiveData<Boolean>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeLoading(LiveData<Boolean> Loading, int fieldId) {
    // Only BR._all marks a change of the LiveData's value; any other fieldId returns false and
    // requests no rebind.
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
    int viewLoadingViewGoneViewVISIBLE = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // localize variables for thread safety
    // loading
    LiveData<Boolean> loading = super.loading;
    // loading.getValue()
    Boolean loadingGetValue = null;
    // unboxed loading.getValue()
    boolean loadingGetValueBoolValue = false;

    if ((dirtyFlags & 0x3L) != 0) {
      if (loading != null) {
        loadingGetValue = loading.getValue();
      }
      // safeUnbox turns a null value, or the null left by a null LiveData, into false, so the bar
      // stays hidden until loading holds true.
      loadingGetValueBoolValue = ViewDataBinding.safeUnbox(loadingGetValue);
      if ((dirtyFlags & 0x3L) != 0) {
        if (loadingGetValueBoolValue) {
            // Bits 0x4 and 0x8 record which branch of the visibility expression was taken.
            dirtyFlags |= 0x8L;
        }
        else {
            dirtyFlags |= 0x4L;
        }
      }

      // For example, true gives View.VISIBLE (0), and false or null gives View.GONE (8).
      viewLoadingViewGoneViewVISIBLE = loadingGetValueBoolValue ? View.VISIBLE : View.GONE;
    }
    if ((dirtyFlags & 0x3L) != 0) {

        ViewBindingsKt.setVisibilityAnimated(this.progressBar, viewLoadingViewGoneViewVISIBLE, false);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): loading
      flag 1 (0x2L): null
      flag 2 (0x4L): loading.getValue() ? View.VISIBLE : View.GONE
      flag 3 (0x8L): loading.getValue() ? View.VISIBLE : View.GONE
  flag mapping end*/
}
