/*
 * Epoxy model base that, when Epoxy binds a row, pushes the stored item into the layout's item
 * variable and the stored owner into the binding.
 */
package app.components;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import com.airbnb.epoxy.DataBindingEpoxyModel;
import com.aldevex.BR;
import ui.ItemClickHandler;

/**
 * Outlined text field row (component_text_edit_outlined_box) bound to a {@link TextEditItem}. The
 * lifecycle owner lets the item's LiveData text, hint and helper text update the field.
 */
public abstract class ComponentTextEditOutlinedBoxModelBase extends DataBindingEpoxyModel {

    private TextEditItem item;

    private LifecycleOwner lifecycleOwner;

    private ItemClickHandler<TextEditItem> handler;

    public TextEditItem getItem() {
        return item;
    }

    public void setItem(TextEditItem item) {
        this.item = item;
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    /**
     * Only stored here; it reaches the binding at the next setDataBindingVariables call, and with
     * a null owner the item's LiveData is not observed.
     */
    public void assignLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    public ItemClickHandler<TextEditItem> getHandler() {
        return handler;
    }

    @Override
    protected void setDataBindingVariables(ViewDataBinding binding) {
        // setVariable returns false and binds nothing for an id the layout does not declare.
        binding.setVariable(BR.item, item);
        binding.setLifecycleOwner(lifecycleOwner);
    }
}
