/*
 * Declares the abstract data binding for a dialog layout with a title, a body text and an icon,
 * each supplied non-null by the subclass constructor; it has no bindable variables.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class DialogBindingBase extends ViewDataBinding {
  @NonNull
  public final TextView dialogText;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final ImageView icon;

  protected DialogBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      TextView dialogText, TextView dialogTitle, ImageView icon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dialogText = dialogText;
    this.dialogTitle = dialogTitle;
    this.icon = icon;
  }
}
