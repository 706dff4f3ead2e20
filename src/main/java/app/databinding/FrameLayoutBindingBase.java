/*
 * Base binding for layouts whose root is a single FrameLayout, exposed as frameLayout.
 * FrameLayoutBinding and InsetFrameBinding both extend it and pass their slot 0 view here.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class FrameLayoutBindingBase extends ViewDataBinding {

    // views
    @NonNull
    public final FrameLayout frameLayout;

    protected FrameLayoutBindingBase(Object _bindingComponent, View _root, int _localFieldCount
            , FrameLayout frameLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.frameLayout = frameLayout;
    }

}
