/*
 * Abstract binding for a one-row detail layout with a title, a subtitle and a divider, carrying a
 * TextCountItem and a click handler for a subclass to bind.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.components.TextCountItem;
import ui.ItemClickHandler;

public abstract class ItemDetailBinding extends ViewDataBinding {
  public final ConstraintLayout root;

  public final View divider;

  public final TextView title;

  public final TextView subtitle;

  protected TextCountItem mItem;

  /**
   * Typed on TextCountItem, the same type as mItem.
   */
  protected ItemClickHandler<TextCountItem> mClickHandler;

  protected ItemDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout root, View divider, TextView title, TextView subtitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.root = root;
    this.divider = divider;
    this.title = title;
    this.subtitle = subtitle;
  }
}
