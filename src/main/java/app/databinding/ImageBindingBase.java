/*
 * Base for ImageBinding that holds the bound ImageView and the current Icon. setItem is abstract,
 * so each subclass marks its own dirty bits when the item changes.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.components.Icon;

public abstract class ImageBindingBase extends ViewDataBinding {

    // variables
    protected Icon item;

    // views
    @NonNull
    public final ImageView icon;

    protected ImageBindingBase(Object _bindingComponent, View _root, int _localFieldCount
            , ImageView icon
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.icon = icon;
    }

    public abstract void setItem(@Nullable Icon item);

}
