/*
 * Epoxy model that binds a HeaderItem and a LifecycleOwner to the component_section_header
 * data-binding layout, with no click listener. A controller chains setHandler, setLifecycleOwner
 * and setText, then calls addTo. The first two setters call onMutation, so they must run before
 * the model is added. equals and hashCode cover the item and the lifecycle owner, plus whether
 * each optional bind or visibility callback is set. The bind hooks recheck that this state is
 * unchanged since adding.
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

public class ComponentSectionHeaderModel extends HeaderItemModelBase
    implements GeneratedModel<DataBindingEpoxyModel.DataBindingHolder>, ComponentSectionHeaderModelBuilder {
  /**
   * Counted only by presence in equals and hashCode; a differing non-null callback does not make
   * models unequal.
   */
  private OnModelBoundListener<ComponentSectionHeaderModel, DataBindingEpoxyModel.DataBindingHolder> bindListener;
  private OnModelUnboundListener<ComponentSectionHeaderModel, DataBindingEpoxyModel.DataBindingHolder> unbindListener;
  private OnModelVisibilityStateChangedListener<ComponentSectionHeaderModel, DataBindingEpoxyModel.DataBindingHolder> visibilityChangedListener;
  private OnModelVisibilityChangedListener<ComponentSectionHeaderModel, DataBindingEpoxyModel.DataBindingHolder> visibilityStateChangedListener;

  @Override
  public void unbind(DataBindingEpoxyModel.DataBindingHolder holder) {
    // The base unbind runs before the unbind callback.
    super.unbind(holder);
    if (unbindListener != null) {
      unbindListener.onModelUnbound(this, holder);
    }
  }

  public ComponentSectionHeaderModel() {
    super();
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ComponentSectionHeaderModel)) return false;
    // Base-class state must match before this class's own values are checked. With no listener
    // here, item and lifecycle owner decide the rest.
    if (!super.equals(o)) return false;
    ComponentSectionHeaderModel that = (ComponentSectionHeaderModel) o;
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
    return true;
  }

  @Override
  public int hashCode() {
    // Example: base hash 1 with every value null gives 31, 961, 29791, 923521, 28629151 and then
    // 887503681 after the six steps.
    int result = super.hashCode();
    result = 31 * result + (bindListener != null ? 1 : 0);
    result = 31 * result + (unbindListener != null ? 1 : 0);
    result = 31 * result + (visibilityChangedListener != null ? 1 : 0);
    result = 31 * result + (visibilityStateChangedListener != null ? 1 : 0);
    result = 31 * result + (getItem() != null ? getItem().hashCode() : 0);
    result = 31 * result + (getLifecycleOwner() != null ? getLifecycleOwner().hashCode() : 0);
    return result;
  }

  @Override
  public void handlePostBind(DataBindingEpoxyModel.DataBindingHolder holder, int position) {
    // The callback runs before the check, so changes made inside it are caught too.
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
  public ComponentSectionHeaderModel id(long id) {
    // Narrows the return type so chained calls stay on this model.
    super.id(id);
    return this;
  }

  @Override
  public ComponentSectionHeaderModel setText(CharSequence text) {
    // The text becomes the model id through id, not a stored field, so two headers with the same
    // text share an id.
    super.id(text);
    return this;
  }

  @Override
  public ComponentSectionHeaderModel setLifecycleOwner(LifecycleOwner lifecycleOwner) {
    // Must precede the change; Epoxy rejects mutation of a model already added to a controller.
    onMutation();
    // Kept by the base class through setLifecycleOwner3 and read back with getLifecycleOwner.
    super.setLifecycleOwner3(lifecycleOwner);
    return this;
  }

  @Override
  public ComponentSectionHeaderModel setHandler(HeaderItem handler) {
    onMutation();
    // The header item is what equals compares and what toString prints as obj.
    super.setItem(handler);
    return this;
  }

  @Override
  public void addTo(EpoxyController holder) {
    // Adds through the base first, then addWithDebugValidation records the state the later checks
    // compare against.
    super.addTo(holder);
    addWithDebugValidation(holder);
  }

  @Override
  public String toString() {
    return "ComponentSectionHeaderModel_{"
        + "obj=" + getItem()
        + ", lifecycleOwner=" + getLifecycleOwner()
        + "}"
        + super.toString();
  }

  @Override
  protected int getDefaultLayout() {
    // The layout Epoxy inflates for this model's views.
    return R.layout.component_section_header;
  }
}
