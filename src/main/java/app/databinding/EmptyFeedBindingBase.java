/*
 * Declares the abstract data binding for the empty-feed view: a header, a body text and a button,
 * each supplied non-null by the subclass constructor. ActivityFeedBinding holds one as emptyView.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public abstract class EmptyFeedBindingBase extends ViewDataBinding {
  @NonNull
  public final TextView emptyViewFeedBody;

  @NonNull
  public final MaterialButton emptyViewFeedButton;

  @NonNull
  public final TextView emptyViewFeedHeader;

  protected EmptyFeedBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      TextView emptyViewFeedBody, MaterialButton emptyViewFeedButton, TextView emptyViewFeedHeader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyViewFeedBody = emptyViewFeedBody;
    this.emptyViewFeedButton = emptyViewFeedButton;
    this.emptyViewFeedHeader = emptyViewFeedHeader;
  }
}
