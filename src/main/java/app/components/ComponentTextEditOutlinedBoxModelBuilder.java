/*
 * Chainable setters for the outlined text-edit model; ComponentTextEditOutlinedBoxModel implements
 * each one and returns itself.
 */
package app.components;

import androidx.lifecycle.LifecycleOwner;

public interface ComponentTextEditOutlinedBoxModelBuilder {
  ComponentTextEditOutlinedBoxModelBuilder setLifecycleOwner(LifecycleOwner lifecycleOwner);

  ComponentTextEditOutlinedBoxModelBuilder setText(CharSequence text);

  ComponentTextEditOutlinedBoxModelBuilder setHandler(TextEditItem handler);
}
