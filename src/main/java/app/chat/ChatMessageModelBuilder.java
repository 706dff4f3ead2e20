/*
 * Fluent builder contract for a chat message model; every setter returns the builder, so settings
 * for lifecycle, text and contact-item click handling chain.
 */
package app.chat;

import androidx.lifecycle.LifecycleOwner;

import items.ContactItem;
import ui.ItemClickHandler;

public interface ChatMessageModelBuilder {
    ChatMessageModelBuilder setLifecycleOwner(LifecycleOwner lifecycleOwner);

    ChatMessageModelBuilder setMessage(CharSequence message);

    ChatMessageModelBuilder setListener(ItemClickHandler<ContactItem> handler);

    ChatMessageModelBuilder setHandler(ContactItem item);
}
