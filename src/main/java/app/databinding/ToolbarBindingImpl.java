/*
 * Concrete binding for the toolbar layout, whose only bound behaviour is applying window insets to
 * the app bar. The constructor maps three slots and sets dirty bit 0x1; the next executeBindings
 * clears the bit and calls the insets adapter once. Within this class, only invalidateAll sets the
 * bit again, since setVariable and onFieldChange never mark anything dirty.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.appbar.AppBarLayout;
import com.aldevex.R;

@SuppressWarnings("unchecked")
public class ToolbarBindingImpl extends ToolbarBindingBase {
  private static final IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Only the toolbar is found by ID; the root (slot 0) and the app bar (slot 1) are found
    // through their binding tags.
    sViewsWithIds.put(R.id.toolbar, 2);
  }

  public ToolbarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 3 slots: root, app bar and toolbar.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private ToolbarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (AppBarLayout) bindings[1]
        , (RelativeLayout) bindings[0]
        , (Toolbar) bindings[2]
        );
    // Clears the binding tags on the two views found by tag.
    this.appBarLayout.setTag(null);
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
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
      // Returns true for any variableId without storing anything.
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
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
    // Runs only on the first pass or after invalidateAll, because no variable feeds this binding.
    if ((dirtyFlags & 0x1L) != 0) {
        // applies the top system window inset to the app bar
        dev.chrisbanes.insetter.InsetterBindingAdapters.applyInsetsFromBooleans(this.appBarLayout, false, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): null
  flag mapping end*/
}
