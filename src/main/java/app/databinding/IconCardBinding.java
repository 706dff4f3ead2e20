/*
 * Abstract binding for a card showing a ContactItem: the card, an icon and three text views as
 * final fields, plus the item and a click handler for a subclass to bind.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

import ui.ItemClickHandler;
import items.ContactItem;

public abstract class IconCardBinding extends ViewDataBinding {
  public final MaterialCardView card;

  public final ImageView icon;

  public final TextView title;

  public final TextView subtitle;

  public final TextView detail;

  protected ContactItem mItem;

  /**
   * Typed on ContactItem, the same type as mItem.
   */
  protected ItemClickHandler<ContactItem> mClickHandler;

  protected IconCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView card, ImageView icon, TextView title, TextView subtitle, TextView detail) {
    super(_bindingComponent, _root, _localFieldCount);
    this.card = card;
    this.icon = icon;
    this.title = title;
    this.subtitle = subtitle;
    this.detail = detail;
  }
}
