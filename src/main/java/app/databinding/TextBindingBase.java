/*
 * Abstract binding base for a text row, holding the text LiveData and the click handler that
 * receives the text; TextViewBinding fills both through setText and setTextAction.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import ui.ItemClickHandler;

public abstract class TextBindingBase extends ViewDataBinding {
    // fields
    protected LiveData<String> text;
    protected ItemClickHandler<String> textAction;
    // constructor
    protected TextBindingBase(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
