package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Base for a binding with one icon and one title view.
 */
public abstract class IconTextBindingBase extends ViewDataBinding {
  public final android.widget.ImageView icon;
  public final android.widget.TextView title;

  
  protected IconTextBindingBase(final Object bindingComponent, final View root, final int localFieldCount
  , android.widget.ImageView icon, android.widget.TextView title) {
    super(bindingComponent, root, localFieldCount);
    this.icon = icon;
    this.title = title;
  }
}
