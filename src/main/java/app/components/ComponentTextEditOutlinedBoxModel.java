/*
 * Epoxy model that binds a TextEditItem and a LifecycleOwner to the
 * component_text_edit_outlined_box data-binding layout. setHandler and setLifecycleOwner call
 * onMutation and then store their value on the base class, while setText only sets the model id.
 * Each setter returns the model for chaining before addTo. equals and hashCode cover the item, the
 * lifecycle owner and the value from getHandler, plus whether each optional callback is set. The
 * bind hooks recheck that this state has not changed since the model was added.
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

public class ComponentTextEditOutlinedBoxModel extends ComponentTextEditOutlinedBoxModelBase
    implements GeneratedModel<DataBindingEpoxyModel.DataBindingHolder>, ComponentTextEditOutlinedBoxModelBuilder {
  /**
   * Counted only by presence in equals and hashCode.
   */
  private OnModelBoundListener<ComponentTextEditOutlinedBoxModel, DataBindingEpoxyModel.DataBindingHolder> bindListener;
  private OnModelUnboundListener<ComponentTextEditOutlinedBoxModel, DataBindingEpoxyModel.DataBindingHolder> unbindListener;
  private OnModelVisibilityStateChangedListener<ComponentTextEditOutlinedBoxModel, DataBindingEpoxyModel.DataBindingHolder> visibilityChangedListener;
  private OnModelVisibilityChangedListener<ComponentTextEditOutlinedBoxModel, DataBindingEpoxyModel.DataBindingHolder> visibilityStateChangedListener;

  @Override
  public void unbind(DataBindingEpoxyModel.DataBindingHolder holder) {
    // The base unbind runs before the unbind callback.
    super.unbind(holder);
    if (unbindListener != null) {
      unbindListener.onModelUnbound(this, holder);
    }
  }

  public ComponentTextEditOutlinedBoxModel() {
    super();
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ComponentTextEditOutlinedBoxModel)) return false;
    // Base-class state must match before the callbacks, item, lifecycle owner and getHandler value
    // are checked.
    if (!super.equals(o)) return false;
    ComponentTextEditOutlinedBoxModel that = (ComponentTextEditOutlinedBoxModel) o;
    if ((bindListener == null) != (that.bindListener == null)) {
      return false;
    }
    if ((unbindListener == null) != (that.unbindListener == null)) {
      return false;
    }
    if ((visibilityChangedListener == null) != (that.visibilityChangedListener == null)) {
      return false;
    }
    if ((visibilityStateChangedListener == null) != (that.visibilityStateChangedListener == null)) {
      return false;
    }
    if (getItem() != null ? !getItem().equals(that.getItem()) : that.getItem() != null) {
      return false;
    }
    if (getLifecycleOwner() != null ? !getLifecycleOwner().equals(that.getLifecycleOwner()) : that.getLifecycleOwner() != null) {
      return false;
    }
    // The base class's getHandler value takes part as well; null matches only null.
    if (getHandler() != null ? !getHandler().equals(that.getHandler()) : that.getHandler() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Example: base hash 0, no callbacks, item hash 5 and the other values null gives 5, then 155,
    // then 4805.
    int result = super.hashCode();
    result = 31 * result + (bindListener != null ? 1 : 0);
    result = 31 * result + (unbindListener != null ? 1 : 0);
    result = 31 * result + (visibilityChangedListener != null ? 1 : 0);
    result = 31 * result + (visibilityStateChangedListener != null ? 1 : 0);
    result = 31 * result + (getItem() != null ? getItem().hashCode() : 0);
    result = 31 * result + (getLifecycleOwner() != null ? getLifecycleOwner().hashCode() : 0);
    result = 31 * result + (getHandler() != null ? getHandler().hashCode() : 0);
    return result;
  }

  @Override
  public void handlePostBind(DataBindingEpoxyModel.DataBindingHolder holder, int position) {
    // The callback runs before the check, so changes made inside it are caught as well.
    if (bindListener != null) {
      bindListener.onModelBound(this, holder, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder controller,
      DataBindingEpoxyModel.DataBindingHolder holder, int position) {
    // Fails if the hash differs from the one Epoxy recorded when the model was added.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public ComponentTextEditOutlinedBoxModel setText(CharSequence text) {
    // The text sets the model id through id and is not stored, so equal text gives equal ids.
    super.id(text);
    return this;
  }

  @Override
  public ComponentTextEditOutlinedBoxModel id(long id) {
    // Narrows the return type so chained calls stay on this model.
    super.id(id);
    return this;
  }

  @Override
  public void addTo(EpoxyController holder) {
    // Base add first, then addWithDebugValidation records the state the later checks compare
    // against.
    super.addTo(holder);
    addWithDebugValidation(holder);
  }

  @Override
  public ComponentTextEditOutlinedBoxModel setLifecycleOwner(LifecycleOwner lifecycleOwner) {
    onMutation();
    // onMutation above must run first; the owner is then kept by the base class through
    // assignLifecycleOwner.
    super.assignLifecycleOwner(lifecycleOwner);
    return this;
  }

  @Override
  public ComponentTextEditOutlinedBoxModel setHandler(TextEditItem handler) {
    onMutation();
    // Stores the edit item, which equals compares and toString prints as obj.
    super.setItem(handler);
    return this;
  }

  @Override
  public String toString() {
    return "ComponentTextEditOutlinedBoxModel_{"
        + "obj=" + getItem()
        + ", lifecycleOwner=" + getLifecycleOwner()
        + ", handler=" + getHandler()
        + "}"
        + super.toString();
  }

  @Override
  protected int getDefaultLayout() {
    // The layout Epoxy inflates for this model's views.
    return R.layout.component_text_edit_outlined_box;
  }
}
