/*
 * Abstract data binding base that passes construction on to ViewDataBinding and holds a
 * TextEditItem view model for subclasses to bind.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.components.TextEditItem;

abstract public class ViewBindingBase extends ViewDataBinding {

    protected ViewBindingBase(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    protected TextEditItem viewModel;

}
