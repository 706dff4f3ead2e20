/*
 * Chainable setters for a model bound to a TextIconItem, with a click listener, lifecycle owner,
 * text and id. Each setter returns the builder for chaining.
 */
package app.components;

import androidx.lifecycle.LifecycleOwner;
import ui.ItemClickHandler;

public interface ComponentWithHandlerModelBuilder {
  ComponentWithHandlerModelBuilder setText(CharSequence text);

  ComponentWithHandlerModelBuilder setClickListener(
      ItemClickHandler<TextIconItem> clickListener);

  ComponentWithHandlerModelBuilder setHandler(
      TextIconItem handler);

  ComponentWithHandlerModelBuilder setLifecycleOwner(LifecycleOwner lifecycleOwner2);

  /**
   * Sets the model id.
   */
  ComponentWithHandlerModelBuilder setItemId(long id);
}
