/*
 * Epoxy model that binds a ButtonItem, a click listener and a LifecycleOwner to the
 * component_button_outlined data-binding layout. A controller chains the setters, each returning
 * the model, and then calls addTo. setClickListener, setHandler and setLifecycleOwner2 call
 * onMutation first, so they must run before the model is added. equals and hashCode cover the
 * item, the lifecycle owner and the click listener, plus whether each optional bind or visibility
 * callback is set. Epoxy diffs on these, and the pre-bind and post-bind hooks recheck that they
 * have not changed since adding.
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

public class ComponentButtonOutlinedModel extends ButtonItemModel
    implements GeneratedModel<DataBindingEpoxyModel.DataBindingHolder>, ComponentButtonOutlinedModelBuilder {
  /**
   * Only whether each callback is null counts in equals and hashCode, so two models holding
   * different non-null callbacks still compare equal.
   */
  private OnModelBoundListener<ComponentButtonOutlinedModel, DataBindingEpoxyModel.DataBindingHolder> bindListener;
  private OnModelUnboundListener<ComponentButtonOutlinedModel, DataBindingEpoxyModel.DataBindingHolder> unbindListener;
  private OnModelVisibilityStateChangedListener<ComponentButtonOutlinedModel, DataBindingEpoxyModel.DataBindingHolder> visibilityChangedListener;
  private OnModelVisibilityChangedListener<ComponentButtonOutlinedModel, DataBindingEpoxyModel.DataBindingHolder> visibilityStateChangedListener;

  @Override
  public void unbind(DataBindingEpoxyModel.DataBindingHolder holder) {
    // The base unbind runs before the unbind callback is notified.
    super.unbind(holder);
    if (unbindListener != null) {
      unbindListener.onModelUnbound(this, holder);
    }
  }

  public ComponentButtonOutlinedModel() {
    super();
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ComponentButtonOutlinedModel)) return false;
    if (!super.equals(o)) return false;
    ComponentButtonOutlinedModel that = (ComponentButtonOutlinedModel) o;
    // Callbacks are compared by presence only: both null or both set.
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
    // A null item matches only a null item; otherwise the item's own equals decides. The lifecycle
    // owner and listener below follow the same rule.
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
    // Folds each value in with multiplier 31, and each callback adds 1 when set and 0 when not.
    // Example: base hash 0 with only bindListener set and every other value null gives 1, then 31,
    // 961, 29791, 923521, 28629151 and finally 887503681.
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
    // The bind callback runs before the check, so the check also covers any change made inside the
    // callback.
    if (bindListener != null) {
      bindListener.onModelBound(this, holder, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder controller,
      DataBindingEpoxyModel.DataBindingHolder holder, int position) {
    // Epoxy compares the model's current hash with the one recorded at adding time and reports an
    // error if they differ.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public ComponentButtonOutlinedModel setClickListener(
      ItemClickHandler<ButtonItem> clickListener) {
    // onMutation comes before the change so Epoxy can reject it once the model has already been
    // added to a controller.
    onMutation();
    super.setListener(clickListener);
    return this;
  }

  @Override
  public ComponentButtonOutlinedModel id(long id) {
    // Overridden only to narrow the return type, so chained calls keep this model's setters.
    super.id(id);
    return this;
  }

  @Override
  public void addTo(EpoxyController holder) {
    // Adds itself via super and then passes the same controller to addWithDebugValidation.
    super.addTo(holder);
    // Records the model's state at this point, which onMutation and the bind-time checks later
    // compare against.
    addWithDebugValidation(holder);
  }

  @Override
  public ComponentButtonOutlinedModel setText(CharSequence text) {
    // The text is passed to id, so it sets the model id and is not stored as a separate field.
    // Equal text yields the same id.
    super.id(text);
    return this;
  }

  @Override
  public ComponentButtonOutlinedModel setLifecycleOwner2(LifecycleOwner lifecycleOwner) {
    onMutation();
    // Stored through the base class and read back by getLifecycleOwner in equals, hashCode and
    // toString.
    super.setLifecycleOwner(lifecycleOwner);
    return this;
  }

  @Override
  public ComponentButtonOutlinedModel setHandler(ButtonItem handler) {
    onMutation();
    super.setItem(handler);
    return this;
  }

  @Override
  public String toString() {
    // The item appears as obj and the click listener as handler, followed by the base class's own
    // string.
    return "ComponentButtonOutlinedModel_{"
        + "obj=" + getItem()
        + ", lifecycleOwner=" + getLifecycleOwner()
        + ", handler=" + getListener()
        + "}"
        + super.toString();
  }

  @Override
  protected int getDefaultLayout() {
    // The layout Epoxy inflates when it needs a new view for this model.
    return R.layout.component_button_outlined;
  }
}
