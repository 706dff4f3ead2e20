/*
 * Abstract binding base that holds only a bindable FeedUIItem.FeedHeaderItem in feedItem and
 * passes the root and local field count up to ViewDataBinding.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.aldevex.activityfeed.vm.FeedUIItem;

public abstract class FeedItemBindingBase extends ViewDataBinding {
    @Bindable
    protected FeedUIItem.FeedHeaderItem feedItem;
    protected FeedItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount
    ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
