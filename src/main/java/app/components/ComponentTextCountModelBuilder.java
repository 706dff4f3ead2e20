/*
 * Chainable setters for the text-count model, covering the listener, item, lifecycle owner and id;
 * ComponentTextCountModel implements them and returns itself.
 */
package app.components;

import androidx.lifecycle.LifecycleOwner;
import ui.ItemClickHandler;

public interface ComponentTextCountModelBuilder {
  ComponentTextCountModelBuilder setClickListener(
      ItemClickHandler<TextCountItem> clickListener);

  ComponentTextCountModelBuilder setHandler(
      TextCountItem handler);

  ComponentTextCountModelBuilder setLifecycleOwner(LifecycleOwner lifecycleOwner2);

  /**
   * Sets the model id.
   */
  ComponentTextCountModelBuilder setItemId(long id);
}
