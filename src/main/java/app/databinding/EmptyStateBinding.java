/*
 * Abstract binding base that keeps one TextEditItem variable for subclasses and passes its
 * constructor arguments straight to ViewDataBinding.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.components.TextEditItem;

public abstract class EmptyStateBinding extends ViewDataBinding {
  protected TextEditItem mItem;

  protected EmptyStateBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
