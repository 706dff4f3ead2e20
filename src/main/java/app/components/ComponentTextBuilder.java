/*
 * Declares chained setters for a text component: lifecycle owner, fixed text, a String click
 * handler and a LiveData text source.
 */
package app.components;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import ui.ItemClickHandler;

public interface ComponentTextBuilder {

    ComponentTextBuilder setLifecycleOwner(LifecycleOwner owner);

    ComponentTextBuilder setText(CharSequence text);

    ComponentTextBuilder setHandler(ItemClickHandler<String> handler);

    ComponentTextBuilder setTextSource(LiveData<String> text);
}
