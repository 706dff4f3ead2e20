/*
 * Base for a feed row's binding that keeps its included event binding as a final field and
 * declares two bindable variables for subclasses to hold the row's data.
 */
package app.databinding;

import com.aldevex.activityfeed.vm.FeedUIItem;

import ui.ItemClickHandler;

/**
 * Base binding for a feed row that wraps an included FeedEventBinding. feedEventItem and feedItems
 * are set through subclass setters.
 */
public abstract class FeedEventWrapperBindingBase extends androidx.databinding.ViewDataBinding {

    /**
     * Set once from the constructor argument and never reassigned.
     */
    @androidx.annotation.NonNull
    public final FeedEventBinding feedEventComponent;

    @androidx.databinding.Bindable
    protected FeedUIItem.FeedEventItem feedEventItem;

    @androidx.databinding.Bindable
    protected ItemClickHandler<FeedUIItem> feedItems;

    /**
     * _localFieldCount goes straight to ViewDataBinding, which sizes its table of observed fields
     * from it.
     */
    protected FeedEventWrapperBindingBase(Object _bindingComponent, android.view.View _root, int _localFieldCount, FeedEventBinding feedEventComponent) {
        super(_bindingComponent, _root, _localFieldCount);
        this.feedEventComponent = feedEventComponent;
    }
}
