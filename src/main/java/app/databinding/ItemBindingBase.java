/*
 * Abstract binding base for a button list item, holding the ButtonItem to show and the click
 * handler that receives it; ItemButtonBinding fills both through setItem and setAction.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.components.ButtonItem;
import ui.ItemClickHandler;

public abstract class ItemBindingBase extends ViewDataBinding {
    // fields
    protected ButtonItem item;
    protected ItemClickHandler<ButtonItem> itemAction;
    // constructor
    protected ItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
