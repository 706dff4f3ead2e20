/*
 * Epoxy data-binding model that shows text from a LiveData<String> with the component_text layout,
 * on top of LiveTextItemModelBase, which keeps the item, lifecycle owner and click listener. The
 * ComponentTextBuilder setters each call onMutation() before storing a value and return this for
 * chaining. addTo() records the model for debug validation, and handlePreBind and handlePostBind
 * then check that the state seen by equals and hashCode has not changed since. Those two methods
 * cover the same fields in the same order, so any new stored field must be added to both.
 */
package app.components;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.airbnb.epoxy.DataBindingEpoxyModel;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.aldevex.R;
import ui.ItemClickHandler;

public class ComponentTextModel extends LiveTextItemModelBase implements GeneratedModel<DataBindingEpoxyModel.DataBindingHolder>, ComponentTextBuilder {
    /**
     * Only whether each listener is null matters to equals and hashCode.
     */
    private OnModelBoundListener<ComponentTextModel, DataBindingEpoxyModel.DataBindingHolder> onBindListener_epoxyGeneratedModel;
    private OnModelUnboundListener<ComponentTextModel, DataBindingEpoxyModel.DataBindingHolder> onUnbindListener_epoxyGeneratedModel;
    private OnModelVisibilityStateChangedListener<ComponentTextModel, DataBindingEpoxyModel.DataBindingHolder> onVisibilityStateChangedListener_epoxyGeneratedModel;
    private OnModelVisibilityChangedListener<ComponentTextModel, DataBindingEpoxyModel.DataBindingHolder> onVisibilityChangedListener_epoxyGeneratedModel;

    @Override
    public void unbind(DataBindingEpoxyModel.DataBindingHolder holder) {
        // Superclass unbind runs first; the unbind listener, if set, is told afterwards with the
        // same holder.
        super.unbind(holder);
        OnModelUnboundListener<ComponentTextModel, DataBindingEpoxyModel.DataBindingHolder> listener = this.onUnbindListener_epoxyGeneratedModel;
        if (listener != null) {
            listener.onModelUnbound(this, holder);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ComponentTextModel)) {
            return false;
        }
        // Superclass state is compared first, so a difference in the base model's own fields ends
        // the check before these fields are looked at.
        if (!super.equals(o)) {
            return false;
        }
        ComponentTextModel componentTextModel = (ComponentTextModel) o;
        if ((this.onBindListener_epoxyGeneratedModel == null) != (componentTextModel.onBindListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if ((this.onUnbindListener_epoxyGeneratedModel == null) != (componentTextModel.onUnbindListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if ((this.onVisibilityStateChangedListener_epoxyGeneratedModel == null) != (componentTextModel.onVisibilityStateChangedListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if ((this.onVisibilityChangedListener_epoxyGeneratedModel == null) != (componentTextModel.onVisibilityChangedListener_epoxyGeneratedModel == null)) {
            return false;
        }
        // Nulls on both sides count as equal for item, owner and listener.
        if (getItem() == null ? componentTextModel.getItem() != null : !getItem().equals(componentTextModel.getItem())) {
            return false;
        }
        if (getLifecycleOwner() == null ? componentTextModel.getLifecycleOwner() != null : !getLifecycleOwner().equals(componentTextModel.getLifecycleOwner())) {
            return false;
        }
        if (getListener() == null ? componentTextModel.getListener() != null : !getListener().equals(componentTextModel.getListener())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hashCode = super.hashCode();
        int i = 0;
        // Mirrors equals field by field; absent listeners and null fields add 0. With every field
        // null the result is super.hashCode() × 31^7 under int wraparound, so changing any one
        // field changes the hash used by the bind checks.
        int i2 = ((((((((((((hashCode * 31) + (this.onBindListener_epoxyGeneratedModel != null ? 1 : 0)) * 31) + (this.onUnbindListener_epoxyGeneratedModel != null ? 1 : 0)) * 31) + (this.onVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0)) * 31) + (this.onVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0)) * 31) + (getItem() != null ? getItem().hashCode() : 0)) * 31) + (getLifecycleOwner() != null ? getLifecycleOwner().hashCode() : 0)) * 31;
        if (getListener() != null) {
            i = getListener().hashCode();
        }
        return i2 + i;
    }

    @Override
    public void handlePostBind(DataBindingEpoxyModel.DataBindingHolder holder, int position) {
        // The bind listener is called before validation, so a listener that mutates the model
        // triggers the during-bind error.
        OnModelBoundListener<ComponentTextModel, DataBindingEpoxyModel.DataBindingHolder> listener = this.onBindListener_epoxyGeneratedModel;
        if (listener != null) {
            listener.onModelBound(this, holder, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder viewHolder, DataBindingEpoxyModel.DataBindingHolder holder, int position) {
        // Runs before binding to catch a setter called after addTo(), comparing the current state
        // with the state recorded then.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    protected int getDefaultLayout() {
        // Layout used when none is set explicitly.
        return R.layout.component_text;
    }

    @Override
    public ComponentTextModel setHandler(ItemClickHandler<String> handler) {
        onMutation();
        super.setListener(handler);
        return this;
    }

    @Override
    public ComponentTextModel id(long j) {
        super.id(j);
        return this;
    }

    @Override
    public void addTo(EpoxyController controller) {
        // addWithDebugValidation() is called after the superclass adds the model so that both use the same controller.
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    public ComponentTextModel setText(CharSequence iconCode) {
        super.id(iconCode);
        return this;
    }

    @Override
    public ComponentTextModel setLifecycleOwner(LifecycleOwner owner) {
        // The new owner replaces the old one and counts in equals and hashCode.
        onMutation();
        super.assignLifecycleOwner(owner);
        return this;
    }

    @Override
    public ComponentTextModel setTextSource(LiveData<String> liveString) {
        // onMutation() precedes the change so a mutation after the model is added is detected. The LiveData
        // instance itself, not its current value, takes part in equals().
        onMutation();
        super.setItem(liveString);
        return this;
    }

    public String toString() {
        // Labels the item obj and the listener handler, then appends the superclass's toString().
        return "ComponentTextModel_{obj=" + getItem() + ", lifecycleOwner=" + getLifecycleOwner() + ", handler=" + getListener() + "}" + super.toString();
    }
}
