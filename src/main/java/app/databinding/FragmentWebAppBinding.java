/*
 * Declares the binding fields for the web app fragment layout and the inflate entry points that
 * create one; the views are fixed in the constructor, while the view model can change through the
 * subclass's setViewModel.
 */
package app.databinding;

import com.aldevex.R;

/**
 * Base binding for R.layout.fragment_web_app. It exposes the laid-out views, including the
 * included progress bar binding, and a bindable WebAppViewModel. The subclass supplies
 * setViewModel.
 */
public abstract class FragmentWebAppBinding extends androidx.databinding.ViewDataBinding {

    @androidx.annotation.NonNull
    public final com.google.android.material.appbar.AppBarLayout appBar;

    @androidx.annotation.NonNull
    public final ProgressBindingBase progressBarBinding;

    @androidx.annotation.NonNull
    public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout;

    @androidx.annotation.NonNull
    public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayoutTop;

    @androidx.annotation.NonNull
    public final androidx.cardview.widget.CardView cardView;

    @androidx.annotation.NonNull
    public final com.aldevex.ui.custom.MaterialSwipeRefreshLayout swipeRefresh;

    @androidx.annotation.NonNull
    public final androidx.appcompat.widget.Toolbar toolbar;

    @androidx.annotation.NonNull
    public final android.webkit.WebView webView;

    /**
     * Written by the subclass's setViewModel; null until a model is set or after it is cleared.
     */
    @androidx.databinding.Bindable
    protected com.aldevex.activityfeed.vm.WebAppViewModel viewModel;

    /**
     * The subclass passes views that mapBindings has already located, in this parameter order;
     * _localFieldCount is the number of observed slots the base class allocates.
     */
    protected FragmentWebAppBinding(Object _bindingComponent, android.view.View _root, int _localFieldCount, com.google.android.material.appbar.AppBarLayout appBar, ProgressBindingBase progressBarBinding, androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout, androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayoutTop, androidx.cardview.widget.CardView cardView, com.aldevex.ui.custom.MaterialSwipeRefreshLayout swipeRefresh, androidx.appcompat.widget.Toolbar toolbar, android.webkit.WebView webView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBar = appBar;
        this.progressBarBinding = progressBarBinding;
        this.coordinatorLayout = coordinatorLayout;
        this.coordinatorLayoutTop = coordinatorLayoutTop;
        this.cardView = cardView;
        this.swipeRefresh = swipeRefresh;
        this.toolbar = toolbar;
        this.webView = webView;
    }

    public abstract void setViewModel(@androidx.annotation.Nullable
    com.aldevex.activityfeed.vm.WebAppViewModel viewModel);

    @androidx.annotation.Nullable
    public com.aldevex.activityfeed.vm.WebAppViewModel getViewModel() {
        // Returns the current model without triggering a bind.
        return viewModel;
    }

    @androidx.annotation.NonNull
    public static FragmentWebAppBinding inflate(@androidx.annotation.NonNull
    android.view.LayoutInflater inflater, @androidx.annotation.Nullable
    android.view.ViewGroup root, boolean attachToRoot) {
        // Uses DataBindingUtil's default component, so this is the same as the four-argument
        // overload called with that component.
        return FragmentWebAppBinding.inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @androidx.annotation.NonNull
    @Deprecated
    public static FragmentWebAppBinding inflate(@androidx.annotation.NonNull
    android.view.LayoutInflater inflater, @androidx.annotation.Nullable
    android.view.ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable
    Object component) {
        // inflateInternal inflates the layout and returns the binding created for it; with
        // attachToRoot true the inflated view is added to root.
        return androidx.databinding.ViewDataBinding.<FragmentWebAppBinding>inflateInternal(inflater, R.layout.fragment_web_app, root, attachToRoot, component);
    }
}
