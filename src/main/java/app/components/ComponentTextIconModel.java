/*
 * Epoxy data-binding model that renders a TextIconItem with the component_text_icon layout, on top
 * of ObjectItemModelBase, which holds the item, lifecycle owner and click listener. Each setter
 * calls onMutation() before writing through to the base class and returns this, so calls can be
 * chained while a controller builds its models. addTo() registers the model for debug validation,
 * and the pre- and post-bind hooks then check that the state seen by equals and hashCode has not
 * changed since. For that reason equals and hashCode cover the same fields: superclass state,
 * whether each of four Epoxy listeners is set, and the item, owner and listener.
 */
package app.components;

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
import ui.ItemClickHandler;

public class ComponentTextIconModel extends ObjectItemModelBase implements GeneratedModel<DataBindingEpoxyModel.DataBindingHolder>, ComponentWithHandlerModelBuilder {
    /**
     * The four listener fields count in equals and hashCode only by whether they are null, so two
     * different non-null listeners compare equal.
     */
    private OnModelBoundListener<ComponentTextIconModel, DataBindingEpoxyModel.DataBindingHolder> onBindListener_epoxyGeneratedModel;
    private OnModelUnboundListener<ComponentTextIconModel, DataBindingEpoxyModel.DataBindingHolder> onUnbindListener_epoxyGeneratedModel;
    private OnModelVisibilityStateChangedListener<ComponentTextIconModel, DataBindingEpoxyModel.DataBindingHolder> onVisibilityStateChangedListener_epoxyGeneratedModel;
    private OnModelVisibilityChangedListener<ComponentTextIconModel, DataBindingEpoxyModel.DataBindingHolder> onVisibilityChangedListener_epoxyGeneratedModel;

    @Override
    public ComponentWithHandlerModelBuilder setItemId(long j) {
        id(j);
        return this;
    }

    @Override
    public void unbind(DataBindingEpoxyModel.DataBindingHolder holder) {
        super.unbind(holder);
        OnModelUnboundListener<ComponentTextIconModel, DataBindingEpoxyModel.DataBindingHolder> listener = this.onUnbindListener_epoxyGeneratedModel;
        if (listener != null) {
            listener.onModelUnbound(this, holder);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ComponentTextIconModel)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        ComponentTextIconModel componentTextIconModel = (ComponentTextIconModel) o;
        if ((this.onBindListener_epoxyGeneratedModel == null) != (componentTextIconModel.onBindListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if ((this.onUnbindListener_epoxyGeneratedModel == null) != (componentTextIconModel.onUnbindListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if ((this.onVisibilityStateChangedListener_epoxyGeneratedModel == null) != (componentTextIconModel.onVisibilityStateChangedListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if ((this.onVisibilityChangedListener_epoxyGeneratedModel == null) != (componentTextIconModel.onVisibilityChangedListener_epoxyGeneratedModel == null)) {
            return false;
        }
        // Item, lifecycle owner and listener are compared with equals, and two nulls count as
        // equal.
        if (getItem() == null ? componentTextIconModel.getItem() != null : !getItem().equals(componentTextIconModel.getItem())) {
            return false;
        }
        if (getLifecycleOwner() == null ? componentTextIconModel.getLifecycleOwner() != null : !getLifecycleOwner().equals(componentTextIconModel.getLifecycleOwner())) {
            return false;
        }
        if (getListener() == null ? componentTextIconModel.getListener() != null : !getListener().equals(componentTextIconModel.getListener())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hashCode = super.hashCode();
        int i = 0;
        // Same fields in the same order as equals, with each null field or absent listener adding
        // 0. With every field null the result is super.hashCode() × 31^7, wrapping on int
        // overflow.
        int i2 = ((((((((((((hashCode * 31) + (this.onBindListener_epoxyGeneratedModel != null ? 1 : 0)) * 31) + (this.onUnbindListener_epoxyGeneratedModel != null ? 1 : 0)) * 31) + (this.onVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0)) * 31) + (this.onVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0)) * 31) + (getItem() != null ? getItem().hashCode() : 0)) * 31) + (getLifecycleOwner() != null ? getLifecycleOwner().hashCode() : 0)) * 31;
        if (getListener() != null) {
            i = getListener().hashCode();
        }
        return i2 + i;
    }

    @Override
    public void handlePostBind(DataBindingEpoxyModel.DataBindingHolder holder, int position) {
        OnModelBoundListener<ComponentTextIconModel, DataBindingEpoxyModel.DataBindingHolder> listener = this.onBindListener_epoxyGeneratedModel;
        if (listener != null) {
            listener.onModelBound(this, holder, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder viewHolder, DataBindingEpoxyModel.DataBindingHolder holder, int position) {
        // Reports a setter that ran after addTo() by comparing the current state with the state
        // recorded when the model was added.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.component_text_icon;
    }

    @Override
    public ComponentTextIconModel setClickListener(ItemClickHandler<TextIconItem> handler) {
        // onMutation() must run before the field changes so the check after adding can catch a model
        // mutated once it is in a controller.
        onMutation();
        super.setListener(handler);
        return this;
    }

    @Override
    public ComponentTextIconModel id(long j) {
        // Overridden only to return this class's type, so chained calls keep the subclass setters.
        super.id(j);
        return this;
    }

    @Override
    public void addTo(EpoxyController controller) {
        // After the superclass adds this model to the controller, addWithDebugValidation() registers it with that same
        // controller.
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    public ComponentTextIconModel setText(CharSequence iconCode) {
        super.id(iconCode);
        return this;
    }

    @Override
    public ComponentTextIconModel setLifecycleOwner(LifecycleOwner owner) {
        // The owner replaces the current one via assignLifecycleOwner and counts in equals and
        // hashCode.
        onMutation();
        super.assignLifecycleOwner(owner);
        return this;
    }

    @Override
    public ComponentTextIconModel setHandler(TextIconItem handler) {
        // The TextIconItem passed here becomes the model's item (getItem()), while
        // setClickListener is the method that sets the listener.
        onMutation();
        super.setItem(handler);
        return this;
    }

    public String toString() {
        // Lists the item as obj and the listener as handler, then appends the superclass's
        // toString().
        return "ComponentTextIconModel_{obj=" + getItem() + ", lifecycleOwner=" + getLifecycleOwner() + ", handler=" + getListener() + "}" + super.toString();
    }
}
