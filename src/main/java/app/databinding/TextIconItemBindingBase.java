/*
 * Base for a detail row's binding: a subclass constructor hands in six views, two of them included
 * image bindings, which are kept as final fields, and two bindable variables hold the row's data
 * for the subclass to apply.
 */
package app.databinding;

import ui.ItemClickHandler;

/**
 * Base binding for a detail row with a title, a divider, a message and two included icon bindings.
 * state and stateLiveData are bindable and are set by subclasses.
 */
public abstract class TextIconItemBindingBase extends androidx.databinding.ViewDataBinding {

    @androidx.annotation.NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    @androidx.annotation.NonNull
    public final android.widget.TextView titleView;

    @androidx.annotation.NonNull
    public final android.view.View divider;

    /**
     * An included binding, so its views are reached through it rather than directly.
     */
    @androidx.annotation.NonNull
    public final ImageBindingBase leftButton;

    @androidx.annotation.NonNull
    public final ImageBindingBase rightButton;

    @androidx.annotation.NonNull
    public final android.widget.TextView messageView;

    @androidx.databinding.Bindable
    protected app.components.TextIconItem state;

    @androidx.databinding.Bindable
    protected ItemClickHandler<app.components.TextIconItem> stateLiveData;

    /**
     * _localFieldCount goes straight to ViewDataBinding, which sizes its table of observed fields
     * from it.
     */
    protected TextIconItemBindingBase(Object _bindingComponent, android.view.View _root, int _localFieldCount, androidx.constraintlayout.widget.ConstraintLayout rootLayout, android.widget.TextView titleView, android.view.View divider, ImageBindingBase leftButton, ImageBindingBase rightButton, android.widget.TextView messageView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.titleView = titleView;
        this.divider = divider;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
        this.messageView = messageView;
    }
}
