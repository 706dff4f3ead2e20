/*
 * Holds the label view plus protected contact-model and click-listener slots, which subclasses set
 * and read when binding a contact row.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.agent.AgentContact;
import ui.ItemClickHandler;

public abstract class ItemTextBindingBase extends ViewDataBinding {
  public final android.widget.TextView label;

protected app.agent.AgentContact model;
protected ItemClickHandler<AgentContact> listener;

  protected ItemTextBindingBase(final Object bindingComponent, final View root, final int localFieldCount
  , android.widget.TextView label) {
    super(bindingComponent, root, localFieldCount);
    this.label = label;
  }
}
