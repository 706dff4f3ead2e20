/*
 * Binds a TextIconItem to a row made of a root ConstraintLayout, two TextViews, a divider view and
 * two included component_icon bindings, and routes clicks on the row to the item's handler.
 * setViewModel stores the item in state and sets bit 0x800. Each LiveData the item exposes is
 * observed under its own local id, and an emission sets a matching bit through onFieldChange.
 * executeBindings clears the bits under the lock, re-reads and re-registers only the LiveData
 * whose bits are set, and applies height, text, appearance, visibility, enabled state and icons.
 * It then runs the two included bindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import app.components.Icon;
import app.components.TextIconItem;
import callback.ClickHandler;
import app.ui.images.ViewBindingsKt;
import com.aldevex.BR;
import com.aldevex.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import ui.ItemClickHandler;

/**
 * Covers the unchecked generic casts of LiveData and handler values below.
 */
@SuppressWarnings("unchecked")
public class ListingDetailBinding extends TextIconItemBindingBase implements ClickHandler.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        // The root, slot 0, holds two icon includes, which are mapped to slots 4 and 5 of a
        // six-entry array.
        sIncludes.setIncludes(0, new String[] {"component_icon", "component_icon"},
            new int[] {4, 5}, new int[] {R.layout.component_icon,
                R.layout.component_icon});
        sViewsWithIds = null;
    }
    // variables
    private final View.OnClickListener mCallback3;

    public ListingDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Slots 1 and 2 are TextViews, slot 3 is the divider view, and slots 4 and 5 are the
        // included icon bindings, matching the casts below.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ListingDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are 10 local fields, ids 0 to 9, all dispatched by onFieldChange.
        super(bindingComponent, root, 10
            , (ConstraintLayout) bindings[0]
            , (TextView) bindings[2]
            , (View) bindings[3]
            , (ImageBindingBase) bindings[5]
            , (ImageBindingBase) bindings[4]
            , (TextView) bindings[1]
            );
        this.rootLayout.setTag(null);
        this.titleView.setTag(null);
        this.divider.setTag(null);
        // Both includes are linked so their updates run from this binding's executeBindings.
        setContainedBinding(leftButton);
        setContainedBinding(rightButton);
        this.messageView.setTag(null);
        // Tags used for mapping are cleared above. The binding itself is stored on the root view.
        setRootTag(root);
        // listeners
        mCallback3 = new ClickHandler(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1000 is in every mask in executeBindings (0x1bf5 and each of the inner masks),
                // so all blocks run.
                mDirtyFlags = 0x1000L;
        }
        rightButton.invalidateAll();
        leftButton.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The included bindings are asked only if this binding has no bits set.
        if (rightButton.hasPendingBindings()) {
            return true;
        }
        if (leftButton.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Ids 1 and 3 are the included icon bindings. The others are LiveData registered in
        // executeBindings: 0 handlerEnabled, 2 text, 4 iconEnd, 5 iconStart, 6 enabled, 7
        // dividerVisibility, 8 description and 9 descriptionVisibility.
        switch (localFieldId) {
            case 0 :
                return onVisibilityChanged((LiveData<Boolean>) object, fieldId);
            case 1 :
                return onIconChanged((ImageBindingBase) object, fieldId);
            case 2 :
                return onLabelChanged((LiveData<String>) object, fieldId);
            case 3 :
                return onSecondIconChanged((ImageBindingBase) object, fieldId);
            case 4 :
                return onPrimaryInfoChanged((LiveData<Icon>) object, fieldId);
            case 5 :
                return onSecondaryInfoChanged((LiveData<Icon>) object, fieldId);
            case 6 :
                return onEnabledChanged((LiveData<Boolean>) object, fieldId);
            case 7 :
                return onBadgeCountChanged((LiveData<Integer>) object, fieldId);
            case 8 :
                return onTitleChanged((LiveData<String>) object, fieldId);
            case 9 :
                return onCountChanged((LiveData<Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onVisibilityChanged(LiveData<Boolean> Visibility, int fieldId) {
        // Bit 0x1 matches only mask 0x1801 among the inner blocks, so handlerEnabled is re-read
        // and the click listener is applied again.
        if (fieldId == BR._all) {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }
    private boolean onIconChanged(ImageBindingBase Icon, int fieldId) {
        // Bits 0x2 and 0x8 are absent from every mask here, so a change in an included icon
        // binding redoes none of this binding's views. Only the included bindings' own passes run.
        if (fieldId == BR._all) {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }
    private boolean onLabelChanged(LiveData<String> Label, int fieldId) {
        // Bit 0x4 matches mask 0x1804, which re-reads text and sets it on messageView.
        if (fieldId == BR._all) {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
        }
        return false;
    }
    private boolean onSecondIconChanged(ImageBindingBase SecondIcon, int fieldId) {
        // Same as onIconChanged, for the other included icon under id 3.
        if (fieldId == BR._all) {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
        }
        return false;
    }
    private boolean onPrimaryInfoChanged(LiveData<Icon> PrimaryInfo, int fieldId) {
        // Bit 0x10 matches mask 0x1810, which re-reads iconEnd and passes it to an included icon
        // binding.
        if (fieldId == BR._all) {
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
        }
        return false;
    }
    private boolean onSecondaryInfoChanged(LiveData<Icon> SecondaryInfo, int fieldId) {
        // Bit 0x20 matches mask 0x1820, which re-reads iconStart.
        if (fieldId == BR._all) {
                synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
        }
        return false;
    }
    private boolean onEnabledChanged(LiveData<Boolean> Enabled, int fieldId) {
        // Bit 0x40 matches mask 0x1840, which re-applies enabled to both text views.
        if (fieldId == BR._all) {
                synchronized(this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
        }
        return false;
    }
    private boolean onBadgeCountChanged(LiveData<Integer> BadgeCount, int fieldId) {
        // Bit 0x80 matches mask 0x1880, which re-applies the divider's visibility.
        if (fieldId == BR._all) {
                synchronized(this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
        }
        return false;
    }
    private boolean onTitleChanged(LiveData<String> Title, int fieldId) {
        // Bit 0x100 matches mask 0x1900, which re-reads description and sets it on titleView.
        if (fieldId == BR._all) {
                synchronized(this) {
                    mDirtyFlags |= 0x100L;
                }
                return true;
        }
        return false;
    }
    private boolean onCountChanged(LiveData<Integer> Count, int fieldId) {
        // Bit 0x200 matches mask 0x1a00, which re-applies titleView's visibility.
        if (fieldId == BR._all) {
                synchronized(this) {
                    mDirtyFlags |= 0x200L;
                }
                return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Both included bindings get the same owner as this one.
        super.setLifecycleOwner(lifecycleOwner);
        rightButton.setLifecycleOwner(lifecycleOwner);
        leftButton.setLifecycleOwner(lifecycleOwner);
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true only for clickAction and item.
        boolean variableSet = true;
        if (BR.clickAction == variableId) {
            setClickAction((ItemClickHandler<TextIconItem>) variable);
        }
        else if (BR.item == variableId) {
            setViewModel((TextIconItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setClickAction(@Nullable ItemClickHandler<TextIconItem> ClickAction) {
        this.stateLiveData = ClickAction;
    }
    public void setViewModel(@Nullable TextIconItem ViewModel) {
        // Bit 0x800 is in every mask, so the next pass reads every property of the new item and
        // re-registers every LiveData under its id.
        this.state = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(BR.item);
        // Only schedules the pass, so repeated calls before the next frame merge into one
        // executeBindings.
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Bits are taken and cleared under the lock, so a change arriving mid-pass sets new bits
        // for a later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelListItemHeight = 0;
        boolean viewModelHandlerEnabled = false;
        String viewModelText = null;
        Icon viewModelIconEnd = null;
        boolean viewModelEnabled = false;
        Icon viewModelIconStart = null;
        int viewModelDividerVisibility = 0;
        String viewModelDescription = null;
        int viewModelDescriptionVisibility = 0;
        Function2<View, TextIconItem, Unit> viewModelHandlerOnClickViewAction1VoidNull = null;
        boolean viewModelHandlerOnClickViewAction1VoidNullJavaLangObjectNull = false;
        int viewModelTextAppearance = 0;
        int viewModelDescriptionTextAppearance = 0;
        ItemClickHandler<TextIconItem> viewModelHandler = null;
        // state is read once into this local, so a setViewModel during the pass takes effect on
        // the following pass.
        TextIconItem viewModel = state;

        // Example: a new description value sets only 0x100. Since 0x100 & 0x1bf5 is nonzero and
        // only the inner mask 0x1900 also matches, just the description is re-read and put in
        // titleView.
        if ((dirtyFlags & 0x1bf5L) != 0) {


            // Height, handler and text appearances are plain properties and are not observed, so
            // they are read only when the item changed or everything was invalidated.
            if ((dirtyFlags & 0x1800L) != 0) {

                    // With no item, the height and both appearances stay 0 and the handler stays
                    // null.
                    if (viewModel != null) {
                        // read viewModel.listItemHeight
                        viewModelListItemHeight = viewModel.getListItemHeight();
                        // read viewModel.handler
                        viewModelHandler = viewModel.getHandler();
                        viewModelDescriptionTextAppearance = viewModel.getDescriptionTextAppearance();
                        viewModelTextAppearance = viewModel.getTextAppearance();
                    }

                    // read viewModel.handler.onClick != null
                    viewModelHandlerOnClickViewAction1VoidNull = ((viewModelHandler) != (null)) ? ((viewModelHandler.getOnClick())) : (null);
                    // True only when both the handler and its onClick are non-null. It decides
                    // whether the row is focusable.
                    viewModelHandlerOnClickViewAction1VoidNullJavaLangObjectNull = (viewModelHandlerOnClickViewAction1VoidNull) != (null);
            }
            if ((dirtyFlags & 0x1801L) != 0) {
                    LiveData<Boolean> viewModelHandlerEnabledLiveData = null;
                    if (viewModel != null) {
                        // read viewModel.handlerEnabled
                        viewModelHandlerEnabledLiveData = viewModel.getHandlerEnabled();
                    }
                    // Moves the id 0 observer to the current item's LiveData, or drops it when
                    // there is none.
                    updateLiveDataRegistration(0, viewModelHandlerEnabledLiveData);
                    // safeUnbox maps a missing LiveData or a null value to false.
                    viewModelHandlerEnabled = ViewDataBinding.safeUnbox(viewModelHandlerEnabledLiveData != null ? viewModelHandlerEnabledLiveData.getValue() : null);
            }
            if ((dirtyFlags & 0x1804L) != 0) {
                    LiveData<String> viewModelTextLiveData = null;
                    if (viewModel != null) {
                        // read viewModel.text
                        viewModelTextLiveData = viewModel.getText();
                    }
                    updateLiveDataRegistration(2, viewModelTextLiveData);
                    // A missing LiveData or value leaves the text null.
                    viewModelText = viewModelTextLiveData != null ? viewModelTextLiveData.getValue() : null;
            }
            if ((dirtyFlags & 0x1810L) != 0) {
                    LiveData<Icon> viewModelIconEndLiveData = null;
                    if (viewModel != null) {
                        // read viewModel.iconEnd
                        viewModelIconEndLiveData = viewModel.getIconEnd();
                    }
                    updateLiveDataRegistration(4, viewModelIconEndLiveData);
                    // A missing LiveData or value leaves the icon null.
                    viewModelIconEnd = viewModelIconEndLiveData != null ? viewModelIconEndLiveData.getValue() : null;
            }
            if ((dirtyFlags & 0x1820L) != 0) {
                    LiveData<Icon> viewModelIconStartLiveData = null;
                    if (viewModel != null) {
                        // read viewModel.iconStart
                        viewModelIconStartLiveData = viewModel.getIconStart();
                    }
                    updateLiveDataRegistration(5, viewModelIconStartLiveData);
                    // A missing LiveData or value leaves the icon null.
                    viewModelIconStart = viewModelIconStartLiveData != null ? viewModelIconStartLiveData.getValue() : null;
            }
            if ((dirtyFlags & 0x1840L) != 0) {
                    LiveData<Boolean> viewModelEnabledLiveData = null;
                    if (viewModel != null) {
                        // read viewModel.enabled
                        viewModelEnabledLiveData = viewModel.getEnabled();
                    }
                    updateLiveDataRegistration(6, viewModelEnabledLiveData);
                    // A missing LiveData or value gives false, which disables both text views
                    // below.
                    viewModelEnabled = ViewDataBinding.safeUnbox(viewModelEnabledLiveData != null ? viewModelEnabledLiveData.getValue() : null);
            }
            if ((dirtyFlags & 0x1880L) != 0) {
                    LiveData<Integer> viewModelDividerVisibilityLiveData = null;
                    if (viewModel != null) {
                        // read viewModel.dividerVisibility
                        viewModelDividerVisibilityLiveData = viewModel.getDividerVisibility();
                    }
                    updateLiveDataRegistration(7, viewModelDividerVisibilityLiveData);
                    // A missing LiveData or value unboxes to 0, the value of View.VISIBLE.
                    viewModelDividerVisibility = ViewDataBinding.safeUnbox(viewModelDividerVisibilityLiveData != null ? viewModelDividerVisibilityLiveData.getValue() : null);
            }
            if ((dirtyFlags & 0x1900L) != 0) {
                    LiveData<String> viewModelDescriptionLiveData = null;
                    if (viewModel != null) {
                        // read viewModel.description
                        viewModelDescriptionLiveData = viewModel.getDescription();
                    }
                    updateLiveDataRegistration(8, viewModelDescriptionLiveData);
                    viewModelDescription = viewModelDescriptionLiveData != null ? viewModelDescriptionLiveData.getValue() : null;
            }
            if ((dirtyFlags & 0x1a00L) != 0) {
                    LiveData<Integer> viewModelDescriptionVisibilityLiveData = null;
                    if (viewModel != null) {
                        // read viewModel.descriptionVisibility
                        viewModelDescriptionVisibilityLiveData = viewModel.getDescriptionVisibility();
                    }
                    updateLiveDataRegistration(9, viewModelDescriptionVisibilityLiveData);
                    // A missing LiveData or value unboxes to 0 as well.
                    viewModelDescriptionVisibility = ViewDataBinding.safeUnbox(viewModelDescriptionVisibilityLiveData != null ? viewModelDescriptionVisibilityLiveData.getValue() : null);
            }
        }
                if ((dirtyFlags & 0x1800L) != 0) {
                        // Receives the item's listItemHeight, or 0 when there is no item.
                        ViewBindingsKt.setViewHeight(this.rootLayout, viewModelListItemHeight);
                        // Focusable only when the handler has an onClick to run.
                        this.rootLayout.setFocusable(viewModelHandlerOnClickViewAction1VoidNullJavaLangObjectNull);

                        // TextView.setTextAppearance(int) exists only from API 23, so on older
                        // devices the appearances from the layout are kept.
                        if(getBuildSdkInt() >= 23) {
                            titleView.setTextAppearance(viewModelDescriptionTextAppearance);
                            messageView.setTextAppearance(viewModelTextAppearance);
                        }
                }
                if ((dirtyFlags & 0x1801L) != 0) {
                    // Attaches mCallback3 and then sets clickable to handlerEnabled.
                    androidx.databinding.adapters.ViewBindingAdapter.setClickListener(this.rootLayout, mCallback3, viewModelHandlerEnabled);
                }
                if ((dirtyFlags & 0x1900L) != 0) {
                    androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, viewModelDescription);
                }
                if ((dirtyFlags & 0x1840L) != 0) {

                    // Both text views share one enabled state.
                    this.titleView.setEnabled(viewModelEnabled);
                    this.messageView.setEnabled(viewModelEnabled);
                }
                if ((dirtyFlags & 0x1a00L) != 0) {
                     ViewBindingsKt.setVisibilityAnimated(this.titleView, viewModelDescriptionVisibility, false);
                }
                if ((dirtyFlags & 0x1880L) != 0) {
                    // The divider's visibility comes from dividerVisibility, which is 0 when it is
                    // unset.
                    ViewBindingsKt.setVisibilityAnimated(this.divider, viewModelDividerVisibility, false);
                }
                if ((dirtyFlags & 0x1810L) != 0) {

                    // The included binding only stores the icon here. It draws it when
                    // executeBindingsOn runs at the end of this pass.
                    this.leftButton.setItem(viewModelIconEnd);
                }
                if ((dirtyFlags & 0x1820L) != 0) {

                    this.rightButton.setItem(viewModelIconStart);
                }
                if ((dirtyFlags & 0x1804L) != 0) {
                    androidx.databinding.adapters.TextViewBindingAdapter.setText(this.messageView, viewModelText);
                }
        // Included bindings run after this pass so they see the icons just set.
        rightButton.executeBindingsOn(rightButton);
        leftButton.executeBindingsOn(leftButton);
    }

    @Override
    public final void onClick(int sourceId, View callbackVoid1) {


        // null checks
        TextIconItem viewModel = state;
        boolean viewModelNotNull = viewModel != null;
        // handler != null
        ItemClickHandler<TextIconItem> viewModelHandler = null;
        boolean viewModelHandlerJavaLangObjectNull = false;
        // handler.getOnClick() != null
        Function2<View, TextIconItem, Unit> viewModelHandlerOnClickViewAction1VoidNull = null;
        boolean viewModelHandlerOnClickViewAction1VoidNullJavaLangObjectNull = false;

        // Item, handler and onClick are all read at click time, so a click after setViewModel uses
        // the new item before any rebind. A null at any step makes the click do nothing.
        viewModelNotNull = viewModel != null;
        if (viewModelNotNull) {

            viewModelHandler = viewModel.getHandler();
            viewModelHandlerJavaLangObjectNull = (viewModelHandler) != (null);
            if (viewModelHandlerJavaLangObjectNull) {

                viewModelHandlerOnClickViewAction1VoidNull = viewModelHandler.getOnClick();
                viewModelHandlerOnClickViewAction1VoidNullJavaLangObjectNull = (viewModelHandlerOnClickViewAction1VoidNull) != (null);
                if (viewModelHandlerOnClickViewAction1VoidNullJavaLangObjectNull) {

                    // The clicked view and the current item are passed to onClick.
                    viewModelHandlerOnClickViewAction1VoidNull.invoke(callbackVoid1, viewModel);
                }
            }
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.handlerEnabled
        flag 1 (0x2L): leftButton
        flag 2 (0x4L): viewModel.text
        flag 3 (0x8L): rightButton
        flag 4 (0x10L): viewModel.iconEnd
        flag 5 (0x20L): viewModel.iconStart
        flag 6 (0x40L): viewModel.enabled
        flag 7 (0x80L): viewModel.dividerVisibility
        flag 8 (0x100L): viewModel.description
        flag 9 (0x200L): viewModel.descriptionVisibility
        flag 11 (0x800L): state
        flag 12 (0x1000L): invalidate all
    flag mapping end
    */
}
