/*
 * Declares the abstract data binding for a single image view, keeping the bound ImageItem in the
 * protected viewModel field for the subclass to read while binding and on clicks.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.ui.images.ImageItem;

public abstract class ImageViewBindingBase extends ViewDataBinding {
  @NonNull
  public final ImageView image;

  @Bindable
  protected ImageItem viewModel;

  protected ImageViewBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView image) {
    super(_bindingComponent, _root, _localFieldCount);
    this.image = image;
  }
}
