/*
 * Chainable setters for the section header model; ComponentSectionHeaderModel implements each one
 * and returns itself.
 */
package app.components;

import androidx.lifecycle.LifecycleOwner;

public interface ComponentSectionHeaderModelBuilder {
  ComponentSectionHeaderModelBuilder setText(CharSequence text);

  ComponentSectionHeaderModelBuilder setLifecycleOwner(LifecycleOwner lifecycleOwner);

  ComponentSectionHeaderModelBuilder setHandler(HeaderItem handler);
}
