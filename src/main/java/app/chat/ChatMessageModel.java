/*
 * An Epoxy data-binding model for one chat message row, built on ComponentMessageModel. The state
 * setters call onMutation before storing, and the pre-bind and post-bind hooks check that nothing
 * changed since addTo, so the model must be fully set up before it is added to a controller.
 * equals, hashCode and toString cover the item, the lifecycle owner and the click handler, and
 * count the four Epoxy listeners only by whether they are present.
 */
package app.chat;

import androidx.lifecycle.LifecycleOwner;

import com.airbnb.epoxy.DataBindingEpoxyModel;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.aldevex.R;

import items.ContactItem;
import ui.ItemClickHandler;

/**
 * Epoxy uses equals and hashCode to diff models, so both must cover the same fields.
 */
public class ChatMessageModel extends messages.ComponentMessageModel implements GeneratedModel<DataBindingEpoxyModel.DataBindingHolder>, app.chat.ChatMessageModelBuilder {
    /**
     * Called from handlePostBind once the view is bound, with the adapter position.
     */
    private OnModelBoundListener<app.chat.ChatMessageModel, DataBindingEpoxyModel.DataBindingHolder> bindListener;
    /**
     * Called from unbind after the parent's unbind has run.
     */
    private OnModelUnboundListener<app.chat.ChatMessageModel, DataBindingEpoxyModel.DataBindingHolder> unbindListener;
    private OnModelVisibilityStateChangedListener<app.chat.ChatMessageModel, DataBindingEpoxyModel.DataBindingHolder> visibilityStateListener;
    private OnModelVisibilityChangedListener<app.chat.ChatMessageModel, DataBindingEpoxyModel.DataBindingHolder> visibilityListener;

    @Override
    public void unbind(DataBindingEpoxyModel.DataBindingHolder holder) {
        // The parent unbinds first, and only then is the listener told.
        super.unbind(holder);
        if (unbindListener != null) {
            unbindListener.onModelUnbound(this, holder);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof app.chat.ChatMessageModel)) return false;
        // The parent's equals runs first; only when it agrees are this class's fields compared.
        if (!super.equals(o)) return false;
        app.chat.ChatMessageModel that = (app.chat.ChatMessageModel) o;
        // Listeners count only by presence, not identity, so a new lambda on each rebuild does not
        // by itself make the model differ and rebind.
        if ((this.bindListener == null) != (that.bindListener == null))
            return false;
        if ((this.unbindListener == null) != (that.unbindListener == null))
            return false;
        if ((this.visibilityStateListener == null) != (that.visibilityStateListener == null))
            return false;
        if ((this.visibilityListener == null) != (that.visibilityListener == null))
            return false;
        // A null-safe comparison: two nulls are equal, but a null and a value are not.
        if (getItem() != null ? !getItem().equals(that.getItem()) : that.getItem() != null)
            return false;
        if (getLifecycleOwner() != null ? !getLifecycleOwner().equals(that.getLifecycleOwner()) : that.getLifecycleOwner() != null)
            return false;
        if (getItems() != null ? !getItems().equals(that.getItems()) : that.getItems() != null)
            return false;
        return true;
    }

    @Override
    protected int getDefaultLayout() {
        // The row layout used for this model.
        return R.layout.component_chat_message;
    }

    @Override
    public void handlePostBind(DataBindingEpoxyModel.DataBindingHolder holder, int position) {
        // Copied into a local, so the null check and the call use the same reference.
        OnModelBoundListener<app.chat.ChatMessageModel, DataBindingEpoxyModel.DataBindingHolder> listener = bindListener;
        if (listener != null) {
            listener.onModelBound(this, holder, position);
        }
        // Runs after the bind listener, so a change that listener makes to the model is caught as
        // well.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder boundEpoxyViewHolder, DataBindingEpoxyModel.DataBindingHolder object, int position) {
        // Checks that the model is unchanged since addTo before any binding work starts.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public app.chat.ChatMessageModel setListener(ItemClickHandler<ContactItem> handler) {
        // Called before storing, so Epoxy can reject a change made after the model was added to a
        // controller.
        this.onMutation();
        // The click handler is kept through setItems. getItems reads it back for equals and
        // hashCode, and toString prints it as handler.
        super.setItems(handler);
        return this;
    }

    @Override
    public app.chat.ChatMessageModel id(long id) {
        // Overridden only to return this type, so chained builder calls can continue.
        super.id(id);
        return this;
    }

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        // Debug validation is set up only after the model is registered with the controller.
        addWithDebugValidation(controller);
    }

    @Override
    public app.chat.ChatMessageModel setMessage(CharSequence message) {
        // The message text becomes the model id through id(CharSequence), so equal texts give
        // equal ids; no other state is set here.
        super.id(message);
        return this;
    }

    @Override
    public app.chat.ChatMessageModel setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.onMutation();
        // Stored through updateLifecycleOwner, and getLifecycleOwner reads it back for equals,
        // hashCode and toString.
        super.updateLifecycleOwner(lifecycleOwner);
        return this;
    }

    @Override
    public app.chat.ChatMessageModel setHandler(ContactItem handler) {
        this.onMutation();
        // The ContactItem is kept through setItem and read back by getItem.
        super.setItem(handler);
        return this;
    }

    @Override
    public int hashCode() {
        // Starts from the parent's hash, so inherited state counts, matching the super.equals
        // check.
        int result = super.hashCode();
        // Mirrors equals: each listener adds 1 or 0, so equal models get equal hashes.
        result = 31 * result + (bindListener != null ? 1 : 0);
        result = 31 * result + (unbindListener != null ? 1 : 0);
        result = 31 * result + (visibilityStateListener != null ? 1 : 0);
        result = 31 * result + (visibilityListener != null ? 1 : 0);
        // A null field adds 0, matching how equals treats two nulls as equal.
        result = 31 * result + (getItem() != null ? getItem().hashCode() : 0);
        result = 31 * result + (getLifecycleOwner() != null ? getLifecycleOwner().hashCode() : 0);
        result = 31 * result + (getItems() != null ? getItems().hashCode() : 0);
        return result;
    }

    @Override
    public java.lang.String toString() {
        // Lists this class's fields first, then appends the parent's toString.
        return "ComponentChatMessageModel_{"
                + "obj=" + getItem()
                + ", lifecycleOwner=" + getLifecycleOwner()
                + ", handler=" + getItems()
                + "}"
                + super.toString();
    }
}
