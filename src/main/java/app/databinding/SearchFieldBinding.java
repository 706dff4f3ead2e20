/*
 * Abstract data binding base for a layout bound to a TextEditItem, which is held in viewModel for
 * subclasses.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.components.TextEditItem;

public abstract class SearchFieldBinding extends ViewDataBinding {

  protected TextEditItem viewModel;

  protected SearchFieldBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
