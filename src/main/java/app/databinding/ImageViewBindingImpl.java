/*
 * Binds an ImageItem to a framed image. setViewModel, or setVariable with BR.viewModel, stores the
 * item and sets dirty bit 0x1, and executeBindings later loads the item's image URL and configures
 * the frame's click. The single ClickHandler created in the constructor calls back into onClick,
 * which reads viewModel at click time. mDirtyFlags is shared between the setters and
 * executeBindings and is read or changed only under the object's lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import callback.ClickHandler;
import androidx.databinding.adapters.ViewBindingAdapter;
import kotlin.jvm.functions.Function1;
import app.ui.images.ImageItem;
import app.ui.images.ViewBindingsKt;
import com.aldevex.BR;

/**
 * Binds an ImageItem to an image inside a clickable frame; clicks go through ClickHandler with
 * source ID 1.
 */
@SuppressWarnings("unchecked")
public class ImageViewBindingImpl extends ImageViewBindingBase implements ClickHandler.ClickCallback {
  private static final IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Null because neither view needs an ID mapping; mapBindings places both by their binding
    // tags.
    sViewsWithIds = null;
  }
  // views
  @NonNull
  private final FrameLayout frameContainer;
  // listeners
  @Nullable
  private final View.OnClickListener clickListener;

  public ImageViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 2 slots: the frame root at 0 and the image at 1.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private ImageViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ImageView) bindings[1]
        );
    // Clears the binding tags once the views are resolved.
    this.image.setTag(null);
    this.frameContainer = (FrameLayout) bindings[0];
    this.frameContainer.setTag(null);
    setRootTag(root);
    // listeners
    clickListener = new ClickHandler(this, 1);
    // invalidateAll sets 0x2, the initial-bind flag, so the first executeBindings applies the
    // image and click bindings even before any model is set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
    // Only BR.viewModel is accepted; any other ID returns false and is ignored.
    if (BR.viewModel == variableId) {
      setViewModel((ImageItem) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  public void setViewModel(@Nullable ImageItem ViewModel) {
    // Stored before the flag is raised, so the rebind requested below reads the new model.
    super.viewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
    }
    return false;
  }

  @Override
  public final void onClick(int sourceId, View callbackArg_0) {
    // localize variables for thread safety
    // viewModel
    ImageItem viewModel = super.viewModel;
    // viewModel != null
    boolean viewModelJavaLangObjectNull = false;
    // viewModel.getOnImageClick()
    Function1<View, kotlin.Unit> viewModelOnImageClick = null;
    // viewModel.getOnImageClick() != null
    boolean viewModelOnImageClickJavaLangObjectNull = false;

    viewModelJavaLangObjectNull = (viewModel) != (null);
    if (viewModelJavaLangObjectNull) {

      // The handler is fetched at click time, not when binding ran; a null model or a null handler
      // makes the click do nothing.
      viewModelOnImageClick = viewModel.getOnImageClick();

      viewModelOnImageClickJavaLangObjectNull = (viewModelOnImageClick) != (null);
      if (viewModelOnImageClickJavaLangObjectNull) {

        viewModelOnImageClick.invoke(callbackArg_0);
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
    // localize variables for thread safety
    // viewModel
    ImageItem viewModel = super.viewModel;
    // viewModel != null
    boolean viewModelJavaLangObjectNull = false;
    // viewModel.getOnImageClick() != null
    boolean viewModelOnImageClickJavaLangObjectNull = false;
    // viewModel.getImageUrl()
    String viewModelImageUrl = null;
    // viewModel.getOnImageClick()
    Function1<View, kotlin.Unit> viewModelOnImageClick = null;

    // 0x3 covers both a model change (0x1) and the initial bind (0x2); either one recomputes the
    // values below.
    if ((dirtyFlags & 0x3L) != 0) {

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModelOnImageClick = viewModel.getOnImageClick();
            // With a null model these stay at their defaults: a null URL and a false click flag.
            viewModelImageUrl = viewModel.getImageUrl();

            viewModelOnImageClickJavaLangObjectNull = (viewModelOnImageClick) != (null);
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {

        ViewBindingsKt.loadImage(this.image, viewModelImageUrl, null, false, null);
        // The adapter sets the listener but marks the frame clickable only when the flag is true;
        // for example, a model whose getOnImageClick returns null leaves the frame not clickable.
        ViewBindingAdapter.setClickListener(this.frameContainer, this.clickListener, viewModelOnImageClickJavaLangObjectNull);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel
      flag 1 (0x2L): null
  flag mapping end*/
}
