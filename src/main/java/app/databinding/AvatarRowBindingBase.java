/*
 * Holds final references to one row's views: two leading images, a title, a trailing image, a
 * container frame and a caption. Subclasses bind data to them, while the data-binding base class
 * keeps the root and the observed-field count.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class AvatarRowBindingBase extends ViewDataBinding {
  public final android.widget.ImageView primaryIcon;
  public final android.widget.ImageView secondaryIcon;
  public final android.widget.TextView titleText;
  public final android.widget.ImageView trailingIcon;
  public final android.widget.FrameLayout container;
  public final android.widget.TextView captionText;

  
  /**
   * Subclasses pass views already located in the inflated layout, and each one is stored exactly
   * as given.
   */
  protected AvatarRowBindingBase(final Object bindingComponent, final View root, final int localFieldCount
  , android.widget.ImageView primaryIcon, android.widget.ImageView secondaryIcon
  , android.widget.TextView titleText, android.widget.ImageView trailingIcon, android.widget.FrameLayout container
  , android.widget.TextView captionText) {
    super(bindingComponent, root, localFieldCount);
    this.primaryIcon = primaryIcon;
    this.secondaryIcon = secondaryIcon;
    this.titleText = titleText;
    this.trailingIcon = trailingIcon;
    this.container = container;
    this.captionText = captionText;
  }

}
