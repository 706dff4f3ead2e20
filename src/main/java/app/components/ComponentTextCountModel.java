/*
 * Epoxy model that binds a TextCountItem, a click listener and a LifecycleOwner to the
 * component_text_count data-binding layout. setClickListener, setHandler and setLifecycleOwner
 * call onMutation and then store their value on the base class. Every setter returns the model, so
 * a controller can chain them before addTo. setItemId is a builder-typed alias for id. equals and
 * hashCode cover the item, the lifecycle owner and the listener, plus whether each optional
 * callback is set. The bind hooks recheck that state has not changed since adding.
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

public class ComponentTextCountModel extends ListenerItemModelBase
    implements GeneratedModel<DataBindingEpoxyModel.DataBindingHolder>, ComponentTextCountModelBuilder {
  /**
   * Counted only by presence in equals and hashCode.
   */
  private OnModelBoundListener<ComponentTextCountModel, DataBindingEpoxyModel.DataBindingHolder> bindListener;
  private OnModelUnboundListener<ComponentTextCountModel, DataBindingEpoxyModel.DataBindingHolder> unbindListener;
  private OnModelVisibilityStateChangedListener<ComponentTextCountModel, DataBindingEpoxyModel.DataBindingHolder> visibilityChangedListener;
  private OnModelVisibilityChangedListener<ComponentTextCountModel, DataBindingEpoxyModel.DataBindingHolder> visibilityStateChangedListener;

  @Override
  public ComponentTextCountModelBuilder setItemId(long id) {
    // Delegates to id, so the builder interface can set the id; the object returned is this model.
    return id(id);
  }

  @Override
  public void unbind(DataBindingEpoxyModel.DataBindingHolder holder) {
    // The base unbind runs before the unbind callback.
    super.unbind(holder);
    if (unbindListener != null) {
      unbindListener.onModelUnbound(this, holder);
    }
  }

  public ComponentTextCountModel() {
    super();
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ComponentTextCountModel)) return false;
    // Base-class state must match first. Each callback then counts only by null or not, and item,
    // lifecycle owner and listener are compared null-safely.
    if (!super.equals(o)) return false;
    ComponentTextCountModel that = (ComponentTextCountModel) o;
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
    if (getListener() != null ? !getListener().equals(that.getListener()) : that.getListener() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Example: base hash 0 with bindListener and unbindListener set and everything else null gives
    // 1, 32, 992, 30752, 953312, 29552672 and then 916132832.
    int result = super.hashCode();
    result = 31 * result + (bindListener != null ? 1 : 0);
    result = 31 * result + (unbindListener != null ? 1 : 0);
    result = 31 * result + (visibilityChangedListener != null ? 1 : 0);
    result = 31 * result + (visibilityStateChangedListener != null ? 1 : 0);
    result = 31 * result + (getItem() != null ? getItem().hashCode() : 0);
    result = 31 * result + (getLifecycleOwner() != null ? getLifecycleOwner().hashCode() : 0);
    result = 31 * result + (getListener() != null ? getListener().hashCode() : 0);
    return result;
  }

  @Override
  public void handlePostBind(DataBindingEpoxyModel.DataBindingHolder holder, int position) {
    // The callback runs before the check, so the check also covers it.
    if (bindListener != null) {
      bindListener.onModelBound(this, holder, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder controller,
      DataBindingEpoxyModel.DataBindingHolder holder, int position) {
    // Fails when the current hash no longer matches the one Epoxy recorded at adding time.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public ComponentTextCountModel setClickListener(
      ItemClickHandler<TextCountItem> clickListener) {
    // Called before the change so Epoxy can reject it once the model has been added.
    onMutation();
    super.setListener(clickListener);
    return this;
  }

  @Override
  public ComponentTextCountModel id(long id) {
    // Narrows the return type so chained calls keep this model's setters.
    super.id(id);
    return this;
  }

  @Override
  public void addTo(EpoxyController holder) {
    super.addTo(holder);
    // Records the added state that onMutation and the bind-time checks compare against.
    addWithDebugValidation(holder);
  }

  @Override
  public ComponentTextCountModel setLifecycleOwner(LifecycleOwner lifecycleOwner) {
    onMutation();
    // Stored through setLifecycleOwner4 on the base class and read back by getLifecycleOwner.
    super.setLifecycleOwner4(lifecycleOwner);
    return this;
  }

  @Override
  public ComponentTextCountModel setHandler(TextCountItem handler) {
    onMutation();
    // The item takes part in equals and hashCode and is printed as obj.
    super.setItem(handler);
    return this;
  }

  @Override
  public String toString() {
    return "ComponentTextCountModel_{"
        + "obj=" + getItem()
        + ", lifecycleOwner=" + getLifecycleOwner()
        + ", handler=" + getListener()
        + "}"
        + super.toString();
  }

  @Override
  protected int getDefaultLayout() {
    // The layout Epoxy inflates for this model's views.
    return R.layout.component_text_count;
  }
}
