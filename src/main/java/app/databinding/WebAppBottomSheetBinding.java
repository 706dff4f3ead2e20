/*
 * Declares the views of the web app bottom sheet layout, namely an included progress binding, a
 * Toolbar and a WebView, plus a bindable SwipeRefreshViewModel, and inflates that layout. The view
 * fields are final and set once by the constructor. Subclasses implement setViewModel to fill
 * viewModel, which getViewModel returns as stored. inflate delegates to inflateWithComponent with
 * the default DataBindingComponent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aldevex.R;
import com.aldevex.activityfeed.vm.SwipeRefreshViewModel;

public abstract class WebAppBottomSheetBinding extends ViewDataBinding {
    @NonNull
    public final ProgressBindingBase progressBar;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final WebView webView;
    @Bindable
    protected SwipeRefreshViewModel viewModel;
    protected WebAppBottomSheetBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ProgressBindingBase progressBar
        , Toolbar toolbar
        , WebView webView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.progressBar = progressBar;
        this.toolbar = toolbar;
        this.webView = webView;
    }
    public abstract void setViewModel(@Nullable SwipeRefreshViewModel viewModel);
    @Nullable
    public SwipeRefreshViewModel getViewModel() {
        return viewModel;
    }
    @NonNull
    public static WebAppBottomSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // root and attachToRoot are passed through to inflation unchanged. A null root returns a
        // detached view.
        return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static WebAppBottomSheetBinding inflateWithComponent(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, Object component) {
        // The result of inflateInternal is cast to this type, so the layout must produce a
        // subclass of it.
        return (WebAppBottomSheetBinding)inflateInternal(inflater, R.layout.fragment_web_app_bottom_sheet, root, attachToRoot, component);
    }
}
