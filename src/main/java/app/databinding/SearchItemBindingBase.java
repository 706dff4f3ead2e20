/*
 * Base for SearchItemBinding that exposes the status icon and label views. It holds the current
 * MraSearchItem in item, which the subclass's setItem assigns and its executeBindings reads on
 * each rebind.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.aldevex.apis.MraSearchItem;
import com.aldevex.widgets.CustomFontTextView;

public abstract class SearchItemBindingBase extends ViewDataBinding {

    // views
    @NonNull
    public final ImageView icon;
    @NonNull
    public final CustomFontTextView label;

    // variables
    protected MraSearchItem item;

    protected SearchItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount
            , ImageView icon
            , CustomFontTextView label
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.icon = icon;
        this.label = label;
    }

}
