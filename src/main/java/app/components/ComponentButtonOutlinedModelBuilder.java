/*
 * Chainable setters for the outlined button model; ComponentButtonOutlinedModel implements each
 * one and returns itself.
 */
package app.components;

import androidx.lifecycle.LifecycleOwner;
import ui.ItemClickHandler;

public interface ComponentButtonOutlinedModelBuilder {
  ComponentButtonOutlinedModelBuilder setLifecycleOwner2(LifecycleOwner lifecycleOwner);

  ComponentButtonOutlinedModelBuilder setText(CharSequence text);

  ComponentButtonOutlinedModelBuilder setClickListener(ItemClickHandler<ButtonItem> clickListener);

  ComponentButtonOutlinedModelBuilder setHandler(ButtonItem handler);
}
