/*
 * Abstract binding for the search suggestions layout. It exposes the layout's RecyclerView and a
 * SearchSuggestionsViewModel field, and its static inflate methods build the concrete binding from
 * R.layout.fragment_search_suggestions.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.aldevex.R;
import com.aldevex.viewmodel.SearchSuggestionsViewModel;

public abstract class SearchSuggestionsFragmentBinding extends ViewDataBinding {

  @NonNull
  public final RecyclerView recyclerView;

  protected SearchSuggestionsViewModel viewModel;

  protected SearchSuggestionsFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  public abstract void setViewModel(@Nullable SearchSuggestionsViewModel viewModel);

  @NonNull
  public static SearchSuggestionsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards with the default component set through DataBindingUtil, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchSuggestionsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding type mapped to it; root and
    // attachToRoot behave as they do for LayoutInflater.
    return ViewDataBinding.<SearchSuggestionsFragmentBinding>inflateInternal(inflater, R.layout.fragment_search_suggestions, root, attachToRoot, component);
  }
}
