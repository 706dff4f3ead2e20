/*
 * Abstract base holding the HeaderItem variable that the concrete info binding stores through
 * setInfoItem and reads in executeBindings.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.components.HeaderItem;

public abstract class InfoItemBindingBase extends ViewDataBinding {
  // variables
  protected HeaderItem mInfoItem;

  protected InfoItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount
      ) {
    super(_bindingComponent, _root, _localFieldCount );
  }
}
