/*
 * Abstract base for a feed group row binding. It holds the row's fixed views (the root constraint
 * layout and a divider) and nested bindings for the header and progress areas, all supplied by a
 * subclass constructor, plus the click handler and group item that a subclass binds.
 */
package app.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.aldevex.activityfeed.vm.FeedUIItem;

import ui.ItemClickHandler;

public abstract class FeedGroupBindingBase extends ViewDataBinding {
    protected ItemClickHandler<FeedUIItem> viewModel;

    protected FeedUIItem.FeedGroupItem item;

    public final ConstraintLayout constraintRoot;

    public final FeedEventBinding headerBinding;

    public final ProgressBarBinding progressBinding;

    public final View divider;

    protected FeedGroupBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            ConstraintLayout constraintRoot, FeedEventBinding headerBinding,
            ProgressBarBinding progressBinding, View divider) {
        // The local field count comes from the subclass.
        super(_bindingComponent, _root, _localFieldCount);
        this.constraintRoot = constraintRoot;
        this.headerBinding = headerBinding;
        this.progressBinding = progressBinding;
        this.divider = divider;
    }
}
