/*
 * Keeps a filled text input (a TextInputLayout wrapping a TextInputEditText) in step with a
 * TextEditItem, in both directions. Setting the item, or a change in one of the six observed
 * LiveData values, sets a bit in mDirtyFlags and requests a rebind. executeBindings then snapshots
 * and clears those bits, re-reads only the item properties whose bits are set, re-registers
 * observers for the LiveData it read, and pushes the values into the two views. Text typed into
 * the field goes the other way, through textChangedCallback into item.text. The three small
 * watcher classes split the item's single TextWatcher into the separate per-phase slots that
 * TextViewBindingAdapter.setTextWatcher takes.
 */
package app.databinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.components.Icon;
import app.components.TextEditItem;
import app.ui.images.ViewBindingsKt;
import com.aldevex.BR;

public class ComponentTextEditFilledBoxBinding extends EmptyStateBinding   {

    /**
     * There are no included layouts and no id-only views, so mapBindings only collects the two
     * tagged views.
     */
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final com.google.android.material.textfield.TextInputLayout textInputLayout;
    private final com.google.android.material.textfield.TextInputEditText inputEditText;
    private BeforeTextChangedWatcher beforeTextChangedWatcher;
    private AfterTextChangedWatcher afterTextChangedWatcher;
    private OnTextChangedWatcher onTextChangedWatcher;


    public ComponentTextEditFilledBoxBinding(DataBindingComponent bindingComponent, View root) {
        // Collects the tagged views into a two-slot array, with the layout at index 0 and the edit
        // text at index 1, before the private constructor casts them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private ComponentTextEditFilledBoxBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Six is the number of observable local slots; ids 0 to 5 match the cases in onFieldChange
        // and the updateLiveDataRegistration calls in executeBindings.
        super(bindingComponent, root, 6);
        this.textInputLayout = (com.google.android.material.textfield.TextInputLayout) bindings[0];
        // The tag was only needed so mapBindings could find the view; it is cleared once the view
        // has been captured in a field.
        this.textInputLayout.setTag(null);
        this.inputEditText = (com.google.android.material.textfield.TextInputEditText) bindings[1];
        this.inputEditText.setTag(null);
        setRootTag(root);
        // Forces a full first bind so every view gets its initial value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x80 is the full-invalidate bit, and every branch mask in executeBindings (0xc0,
            // 0xc1, 0xc2, 0xc4, 0xd0, 0xe8) contains it, so the next pass re-reads every property.
            mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Only this binding's own bits are checked; any nonzero bit means executeBindings
            // still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration, so each cast must match
        // what is registered there: slot 0 holds item.helperText, 1 item.hintVisible, 2 item.text,
        // 3 item.endIcon.visibility, 4 item.hint and 5 item.startIcon.visibility.
        switch (localFieldId) {
            case 0:
                return onChangeHintText((LiveData<java.lang.String>) object, fieldId);
            case 1:
                return onChangeHelperTextVisibility((LiveData<java.lang.Boolean>) object, fieldId);
            case 2:
                return onChangeInputText((MutableLiveData<java.lang.String>) object, fieldId);
            case 3:
                return onChangeHelperEnabledFlag((LiveData<java.lang.Boolean>) object, fieldId);
            case 4:
                return onChangeHelperText((LiveData<java.lang.String>) object, fieldId);
            case 5:
                return onChangeEnabledFlag((LiveData<java.lang.Boolean>) object, fieldId);
        }
        // An unknown slot marks nothing dirty and causes no rebind.
        return false;
    }

    private boolean onChangeHintText(LiveData<java.lang.String> ViewModelProp, int fieldId) {
        // Only whole-value changes (BR._all) mark the slot dirty, and returning true tells the
        // caller a rebind is needed; bit 0x1 feeds the helper text branch, mask 0xc1.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeHelperTextVisibility(LiveData<java.lang.Boolean> ViewModelProp, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                // Bit 0x2 feeds mask 0xc2, which enables helper text from item.hintVisible.
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeInputText(MutableLiveData<java.lang.String> ViewModelProp, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                // Bit 0x4 feeds mask 0xc4, which writes item.text into the edit text.
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeHelperEnabledFlag(LiveData<java.lang.Boolean> ViewModelProp, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                // Bit 0x8 feeds mask 0xe8, the icon branch, for the end icon's visibility.
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeHelperText(LiveData<java.lang.String> ViewModelProp, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                // Bit 0x10 feeds mask 0xd0, which sets the hint.
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeEnabledFlag(LiveData<java.lang.Boolean> ViewModelProp, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                // Bit 0x20 also feeds mask 0xe8, for the start icon's visibility.
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only the item variable is accepted; any other id returns false, so the caller knows it
        // was not applied.
        if (BR.item == variableId) {
            setViewModel((TextEditItem) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(TextEditItem ViewModel) {
        this.mItem = ViewModel;
        synchronized (this) {
            // Bit 0x40 is in every branch mask, so a new item re-reads all properties and moves
            // each LiveData observer to the new item's instances.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.item);
        // This only schedules executeBindings; the views change on the next binding pass, not
        // inside this call.
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Because the bits are copied and zeroed under the lock, a change that arrives during
            // this pass sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are what the views receive when the item, an icon or a LiveData is
        // missing: null text, icons and visibility values, and 0 for min and max lines.
        java.lang.Boolean viewModelEndIconVisibilityGetValue = null;
        int viewModelMaxLines = 0;
        Icon viewModelEndIcon = null;
        TextEditItem viewModel = mItem;
        java.lang.String viewModelText = null;
        Icon viewModelStartIcon = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelHelperText = null;
        java.lang.Boolean viewModelStartIconVisibilityGetValue = null;
        boolean viewModelHintVisibleGetValue = false;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelHintVisible = null;
        java.lang.Boolean viewModelHintVisibleValue = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelStartIconVisibility = null;
        java.lang.String viewModelHelperTextGetValue = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelEndIconVisibility = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelHintData = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelText1 = null;
        int viewModelMinLines = 0;
        android.text.TextWatcher viewModelTextListener = null;
        java.lang.String viewModelHintGetValue = null;
        BeforeTextChangedWatcher viewModelTextListenerBeforeTextChanged = null;
        OnTextChangedWatcher viewModelTextListenerOnTextChanged = null;
        AfterTextChangedWatcher viewModelTextListenerAfterTextChanged = null;

        // 0xff covers all eight bits; when none is set nothing is read, and every view branch
        // below is skipped as well.
        if ((dirtyFlags & 0xffL) != 0) {


            // 0xe8 = 0x80 | 0x40 | 0x20 | 0x8, so a full invalidate, a new item, or a change in
            // either icon's visibility re-reads both icons together, because bindTextInputIcons
            // takes all four values in one call.
            if ((dirtyFlags & 0xe8L) != 0) {
                    if (viewModel != null) {
                        // read item.endIcon
                        viewModelEndIcon = viewModel.getEndIcon();
                        // read item.startIcon
                        viewModelStartIcon = viewModel.getStartIcon();
                    }


                    if (viewModelEndIcon != null) {
                        // read item.endIcon.visibility
                        viewModelEndIconVisibility = viewModelEndIcon.getVisibility();
                    }
                    // Registering null drops any earlier observer in slot 3, so an item without an
                    // end icon stops reacting to the previous icon's visibility.
                    updateLiveDataRegistration(3, viewModelEndIconVisibility);


                    if (viewModelStartIcon != null) {
                        // read item.startIcon.visibility
                        viewModelStartIconVisibility = viewModelStartIcon.getVisibility();
                    }
                    // The same holds for slot 5 and the start icon.
                    updateLiveDataRegistration(5, viewModelStartIconVisibility);


                    if (viewModelEndIconVisibility != null) {
                        // read item.endIcon.visibility.getValue()
                        viewModelEndIconVisibilityGetValue = viewModelEndIconVisibility.getValue();
                    }

                    if (viewModelStartIconVisibility != null) {
                        // read item.startIcon.visibility.getValue()
                        viewModelStartIconVisibilityGetValue = viewModelStartIconVisibility.getValue();
                    }
            }
            // Mask 0xc0 holds only the item and invalidate bits, so min lines, max lines and the
            // text listener, which are plain properties with no LiveData, refresh only on a new
            // item or a full invalidate.
            if ((dirtyFlags & 0xc0L) != 0) {


                    if (viewModel != null) {
                        // read item.maxLines
                        viewModelMaxLines = viewModel.getMaxLines();
                        // read item.minLines
                        viewModelMinLines = viewModel.getMinLines();
                        // read item.textListener
                        viewModelTextListener = viewModel.getTextListener();
                    }
                    // With a null listener the three adapter locals stay null, so setTextWatcher
                    // receives no per-phase callbacks.
                    if(viewModelTextListener != null) {
                        // the watcher adapters are created once and re-pointed at the current listener
                        viewModelTextListenerOnTextChanged = ((onTextChangedWatcher == null) ? (onTextChangedWatcher = new OnTextChangedWatcher()) : onTextChangedWatcher).setWatcher(viewModelTextListener);
                        viewModelTextListenerBeforeTextChanged = ((beforeTextChangedWatcher == null) ? (beforeTextChangedWatcher = new BeforeTextChangedWatcher()) : beforeTextChangedWatcher).setWatcher(viewModelTextListener);
                        viewModelTextListenerAfterTextChanged = ((afterTextChangedWatcher == null) ? (afterTextChangedWatcher = new AfterTextChangedWatcher()) : afterTextChangedWatcher).setWatcher(viewModelTextListener);
                    }
            }
            // Mask 0xc1 covers a slot 0 change (item.helperText), a new item or a full invalidate.
            if ((dirtyFlags & 0xc1L) != 0) {


                    if (viewModel != null) {
                        // read item.helperText
                        viewModelHelperText = viewModel.getHelperText();
                    }
                    updateLiveDataRegistration(0, viewModelHelperText);


                    if (viewModelHelperText != null) {
                        // read item.helperText.getValue()
                        viewModelHelperTextGetValue = viewModelHelperText.getValue();
                    }
            }
            // safeUnbox turns a missing item.hintVisible value into false, so helper text stays
            // disabled until the LiveData holds true.
            if ((dirtyFlags & 0xc2L) != 0) {


                    if (viewModel != null) {
                        // read item.hintVisible
                        viewModelHintVisible = viewModel.getHintVisible();
                    }
                    updateLiveDataRegistration(1, viewModelHintVisible);


                    if (viewModelHintVisible != null) {
                        // read item.hintVisible.getValue()
                        viewModelHintVisibleValue = viewModelHintVisible.getValue();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(item.hintVisible.getValue())
                    viewModelHintVisibleGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelHintVisibleValue);
            }
            // Mask 0xc4 re-reads item.text and keeps slot 2 observing the current item's
            // MutableLiveData, the same one textChangedCallback writes to.
            if ((dirtyFlags & 0xc4L) != 0) {


                    if (viewModel != null) {
                        // read item.text
                        viewModelText1 = viewModel.getText();
                    }
                    updateLiveDataRegistration(2, viewModelText1);


                    if (viewModelText1 != null) {
                        // read item.text.getValue()
                        viewModelText = viewModelText1.getValue();
                    }
            }
            // Mask 0xd0 re-reads item.hint through slot 4.
            if ((dirtyFlags & 0xd0L) != 0) {


                    if (viewModel != null) {
                        // read item.hint
                        viewModelHintData = viewModel.getHint();
                    }
                    updateLiveDataRegistration(4, viewModelHintData);


                    if (viewModelHintData != null) {
                        // read item.hint.getValue()
                        viewModelHintGetValue = viewModelHintData.getValue();
                    }
            }
        }
        // Views are written only for branches whose bits were set, using the values gathered
        // above; for example, dirtyFlags 0x10 (a hint change) passes only this check and reaches
        // setHint alone.
        if ((dirtyFlags & 0xd0L) != 0) {
            this.textInputLayout.setHint(viewModelHintGetValue);
        }
        if ((dirtyFlags & 0xc1L) != 0) {
            this.textInputLayout.setHelperText(viewModelHelperTextGetValue);
        }
        if ((dirtyFlags & 0xc2L) != 0) {
            this.textInputLayout.setHelperTextEnabled(viewModelHintVisibleGetValue);
        }
        if ((dirtyFlags & 0xe8L) != 0) {
            ViewBindingsKt.bindTextInputIcons(this.textInputLayout, viewModelStartIcon, viewModelStartIconVisibilityGetValue, viewModelEndIcon, viewModelEndIconVisibilityGetValue);
        }
        if ((dirtyFlags & 0xc4L) != 0) {
            // TextViewBindingAdapter.setText leaves the field untouched when its contents already
            // match, so the round trip of an edit through textChangedCallback and back does not
            // reset the text.
            TextViewBindingAdapter.setText(this.inputEditText, viewModelText);
        }
        if ((dirtyFlags & 0xc0L) != 0) {
            this.inputEditText.setMaxLines(viewModelMaxLines);
            this.inputEditText.setMinLines(viewModelMinLines);
            // textChangedCallback is always passed, so user edits reach item.text even when the
            // item has no text listener.
            TextViewBindingAdapter.setTextWatcher(this.inputEditText, viewModelTextListenerBeforeTextChanged, viewModelTextListenerOnTextChanged, viewModelTextListenerAfterTextChanged, textChangedCallback);
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Forwards only the onTextChanged phase of a full TextWatcher to the single-method slot that
     * setTextWatcher expects.
     */
    public static class OnTextChangedWatcher implements TextViewBindingAdapter.OnTextChanged {
        private TextWatcher watcher;
        @Override
        public void onTextChanged(java.lang.CharSequence s, int start, int before, int count) {
            watcher.onTextChanged(s, start, before, count);
        }

        public OnTextChangedWatcher setWatcher(TextWatcher watcher) {
            this.watcher = watcher;
            // A null watcher yields null, so the caller can pass null to setTextWatcher instead of
            // an adapter whose callback would throw a NullPointerException.
            return this.watcher == null ? null : this;
        }
    }

    /**
     * Same forwarding as above for the beforeTextChanged phase.
     */
    public static class BeforeTextChangedWatcher implements TextViewBindingAdapter.BeforeTextChanged {
        private TextWatcher watcher;
        @Override
        public void beforeTextChanged(java.lang.CharSequence s, int start, int count, int after) {
            watcher.beforeTextChanged(s, start, count, after);
        }

        public BeforeTextChangedWatcher setWatcher(TextWatcher watcher) {
            this.watcher = watcher;
            return this.watcher == null ? null : this;
        }
    }

    /**
     * Same forwarding as above for the afterTextChanged phase.
     */
    public static class AfterTextChangedWatcher implements TextViewBindingAdapter.AfterTextChanged {
        private TextWatcher watcher;
        @Override
        public void afterTextChanged(Editable s) {
            watcher.afterTextChanged(s);
        }

        public AfterTextChangedWatcher setWatcher(TextWatcher watcher) {
            this.watcher = watcher;
            return this.watcher == null ? null : this;
        }
    }
    /**
     * Passed as the last argument of setTextWatcher, so it runs on each edit; it reads mItem at
     * call time and does nothing when there is no item or its text LiveData is null. Setting the
     * value marks slot 2 dirty, which leads back to the 0xc4 branch.
     */
    private InverseBindingListener textChangedCallback = new InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the edited text back into item.text
            java.lang.String callbackArg = TextViewBindingAdapter.getTextString(inputEditText);
            // localize variables for thread safety
            TextEditItem item = mItem;
            if (item != null) {
                androidx.lifecycle.MutableLiveData<java.lang.String> itemText = item.getText();
                if (itemText != null) {

                    itemText.setValue(callbackArg);
                }
            }
        }
    };
}
