/*
 * Abstract base holding the click handler and the button item that the concrete button binding
 * reads in its bindings and click callback.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.components.ButtonItem;
import ui.ItemClickHandler;

public abstract class ActionItemBindingBase extends ViewDataBinding {
  // variables
  protected ItemClickHandler<ButtonItem> mClickHandler;
  protected ButtonItem mItem;

  protected ActionItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount
      ) {
    super(_bindingComponent, _root, _localFieldCount );
  }
}
