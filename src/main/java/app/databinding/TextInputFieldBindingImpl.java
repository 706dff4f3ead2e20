/*
 * Binds a TextInputLayout and its edit text to a TextEditItem. setViewModel marks bit 0x80 and
 * requests a rebind, and executeBindings reads the item's hint, helper text, icons, text, line
 * limits and text listener and pushes each to the views when its bits are set. Seven LiveData
 * values are observed under local field ids 0 to 6, and each change returns through onFieldChange
 * as its own dirty bit, so only the dependent view calls re-run. Edits flow the other way through
 * inverseBindingListener, which writes the typed text back into the item's text LiveData.
 */
package app.databinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.aldevex.BR;

import androidx.databinding.adapters.TextViewBindingAdapter;
import app.ui.images.ViewBindingsKt;
import app.components.Icon;
import app.components.TextEditItem;

public class TextInputFieldBindingImpl extends ViewBindingBase {

    /**
     * There are no includes and no id lookups: both views come from their binding tags, with the
     * root in slot 0 and the edit text in slot 1.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final TextInputEditText editText;
    @NonNull
    private final TextInputLayout inputLayout;
    // listener stubs wrapping viewModel.textListener
    private OnTextWatcher onTextWatcher;
    /**
     * These three stubs start null. Each is created on the first rebind that finds a non-null
     * textListener and is then reused, with only the wrapped TextWatcher replaced.
     */
    private BeforeTextWatcher beforeTextWatcher;
    private AfterTextWatcher afterTextWatcher;
    // Inverse Binding Event Handlers
    private InverseBindingListener inverseBindingListener = new InverseBindingListener() {

        // Called by the watcher installed through TextViewBindingAdapter.setTextWatcher when the
        // text changes. It does nothing when the item or its text LiveData is null.
        @Override
        public void onChange() {
            // writes the edited text back into viewModel.getText()
            String valueText0 = TextViewBindingAdapter.getTextString(editText);
            // viewModel
            TextEditItem viewModel1 = viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.getText()
            MutableLiveData<String> viewModelText = null;

            viewModelJavaLangObjectNull = (viewModel1) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelText = viewModel1.getText();

                // viewModel.getText() != null
                boolean viewModelTextJavaLangObjectNull = false;

                viewModelTextJavaLangObjectNull = (viewModelText) != (null);
                if (viewModelTextJavaLangObjectNull) {

                    // Setting the value makes the text LiveData fire, which sets dirty bit 0x8 and
                    // rebinds setText with the same string. TextViewBindingAdapter.setText must
                    // tolerate an equal value, or this loops.
                    viewModelText.setValue(((String) (valueText0)));
                }
            }
        }
    };
    // Structure that holds the dirty flags of the bindings.
    private long mDirtyFlags = -1L;

    public TextInputFieldBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private TextInputFieldBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Seven local field ids, 0 to 6, are reserved, matching the LiveData registrations in
        // executeBindings.
        super(bindingComponent, root, 7
        );

        this.inputLayout = (TextInputLayout) bindings[0];
        this.inputLayout.setTag(null);
        this.editText = (TextInputEditText) bindings[1];
        this.editText.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x100 (256) is in every mask checked in executeBindings, so the first pass
                // after construction binds every view property.
                mDirtyFlags = 256L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Field ids follow the registrations in executeBindings, not the handler names: 0 is
        // hintEnabled, 1 helperText, 2 hintVisible, 3 text, 4 endIcon visibility, 5 hint and 6
        // startIcon visibility. Each handler sets bit 1 shifted left by its id, from 0x1 up to
        // 0x40.
        switch (localFieldId) {
            case 0 :
                return onChangeHintEnabledData((LiveData<Boolean>) object, fieldId);
            case 1 :
                return onChangeHelperTextData((LiveData<String>) object, fieldId);
            case 2 :
                return onChangeHelperTextEnabledData((LiveData<Boolean>) object, fieldId);
            case 3 :
                return onChangeHintTextData((MutableLiveData<String>) object, fieldId);
            case 4 :
                return onChangeBusyData((LiveData<Boolean>) object, fieldId);
            case 5 :
                return onChangeHintEmptyData((LiveData<String>) object, fieldId);
            case 6 :
                return onChangeErrorEnabledData((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeHintEnabledData(LiveData<Boolean> HintEnabledData, int fieldId) {
        // Only BR._all is accepted; returning true makes the base class request a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHelperTextData(LiveData<String> HelperTextData, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHelperTextEnabledData(LiveData<Boolean> HelperTextEnabledData, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHintTextData(MutableLiveData<String> HintTextData, int fieldId) {
        // Bit 0x8 re-reads text and calls setText. It is also set when the inverse listener writes
        // the edited text back into this LiveData.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBusyData(LiveData<Boolean> BusyData, int fieldId) {
        // Field 4 is the endIcon visibility, so bit 0x10 re-runs bindTextInputIcons.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHintEmptyData(LiveData<String> HintEmptyData, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeErrorEnabledData(LiveData<Boolean> ErrorEnabledData, int fieldId) {
        // Field 6 is the startIcon visibility, and bit 0x40 also re-runs bindTextInputIcons.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // The item is accepted under BR.item, not BR.viewModel, so layouts must pass the item
        // variable; other ids return false.
        if (BR.item == variableId) {
            setViewModel((TextEditItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable TextEditItem viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // Bit 0x80 is in every inner mask, so a new item re-reads every property and
            // re-registers all seven observers.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The mask is copied and cleared under the lock, so bits set during the pass survive
            // for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        OnTextWatcher viewModelTextListenerAndroidDatabindingInverseBindingListenerOnTextWatcher = null;
        BeforeTextWatcher viewModelTextListenerAndroidDatabindingInverseBindingListenerBeforeTextWatcher = null;
        AfterTextWatcher viewModelTextListenerAndroidDatabindingInverseBindingListenerAfterTextWatcher = null;
        // viewModel
        TextEditItem viewModel = this.viewModel;
        // read viewModel.hintEnabled
        LiveData<Boolean> viewModelHintEnabled = null;
        // read viewModel.hintEnabled.getValue()
        Boolean viewModelHintEnabledGetValue = null;
        // read viewModel.hintEnabled.getValue()
        boolean viewModelHintEnabledGetValueUnboxed = false;
        // read viewModel.maxLines
        int viewModelMaxLines = 0;
        // read viewModel.hint
        LiveData<String> viewModelHint = null;
        // read viewModel.endIcon.getVisibility().getValue()
        Boolean viewModelEndIconGetVisibilityGetValue = null;
        // read viewModel.endIcon
        Icon viewModelEndIcon = null;
        // read viewModel.helperText
        LiveData<String> viewModelHelperText = null;
        // read viewModel.startIcon
        Icon viewModelStartIcon = null;
        // read viewModel.minLines
        int viewModelMinLines = 0;
        // read viewModel.hintVisible.getValue()
        Boolean viewModelHelperTextEnabledGetValue = null;
        // read viewModel.hintVisible.getValue()
        boolean viewModelHelperTextEnabledGetValueUnboxed = false;
        // read viewModel.startIcon.getVisibility()
        LiveData<Boolean> viewModelStartIconVisibility = null;
        // read viewModel.startIcon.getVisibility().getValue()
        Boolean viewModelStartIconGetVisibilityGetValue = null;
        // read viewModel.endIcon.getVisibility()
        LiveData<Boolean> viewModelEndIconGetVisibility = null;
        // read viewModel.helperText.getValue()
        String viewModelHelperTextGetValue = null;
        // read viewModel.text.getValue()
        String viewModelTextGetValue = null;
        // read viewModel.text
        MutableLiveData<String> viewModelText = null;
        // read viewModel.textListener
        TextWatcher viewModelTextListener = null;
        // read viewModel.hintVisible
        LiveData<Boolean> viewModelHelperTextEnabled = null;
        // read viewModel.hint.getValue()
        String viewModelHintGetValue = null;

        // Each inner check combines bits 0x100 and 0x80 with the bits of the LiveData it reads,
        // and 0x1ff is their union. For example, a helperText change sets 0x2, which matches only
        // 0x182 here and below, so only setHelperText re-runs.
        if ((dirtyFlags & 0x1ffL) != 0) {


            if ((dirtyFlags & 0x181L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.hintEnabled
                        viewModelHintEnabled = viewModel.getHintEnabled();
                    }
                    // Registering a null LiveData drops the observer for that field id, which
                    // happens whenever the item is null.
                    updateLiveDataRegistration(0, viewModelHintEnabled);


                    // safeUnbox turns a null value into false, so a missing hintEnabled value ends
                    // in setHintEnabled(false).
                    if (viewModelHintEnabled != null) {
                        // read viewModel.hintEnabled.getValue()
                        viewModelHintEnabledGetValue = viewModelHintEnabled.getValue();
                    }


                    // read viewModel.hintEnabled.getValue()
                    viewModelHintEnabledGetValueUnboxed = ViewDataBinding.safeUnbox(viewModelHintEnabledGetValue);
            }
            // Both icons share one block because bindTextInputIcons takes them together. Either
            // visibility bit, a new item or invalidateAll (0x1d0 = 0x100, 0x80, 0x40, 0x10)
            // re-reads both.
            if ((dirtyFlags & 0x1d0L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.endIcon
                        viewModelEndIcon = viewModel.getEndIcon();
                        // read viewModel.startIcon
                        viewModelStartIcon = viewModel.getStartIcon();
                    }


                    if (viewModelEndIcon != null) {
                        // read viewModel.endIcon.getVisibility()
                        viewModelEndIconGetVisibility = viewModelEndIcon.getVisibility();
                    }
                    updateLiveDataRegistration(4, viewModelEndIconGetVisibility);


                    if (viewModelStartIcon != null) {
                        // read viewModel.startIcon.getVisibility()
                        viewModelStartIconVisibility = viewModelStartIcon.getVisibility();
                    }
                    updateLiveDataRegistration(6, viewModelStartIconVisibility);


                    if (viewModelEndIconGetVisibility != null) {
                        // read viewModel.endIcon.getVisibility().getValue()
                        viewModelEndIconGetVisibilityGetValue = viewModelEndIconGetVisibility.getValue();
                    }

                    if (viewModelStartIconVisibility != null) {
                        // read viewModel.startIcon.getVisibility().getValue()
                        viewModelStartIconGetVisibilityGetValue = viewModelStartIconVisibility.getValue();
                    }
            }
            // There is no LiveData here: maxLines, minLines and textListener are plain reads, so
            // they change only with a new item or invalidateAll (0x180).
            if ((dirtyFlags & 0x180L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.maxLines
                        viewModelMaxLines = viewModel.getMaxLines();
                        // read viewModel.minLines
                        viewModelMinLines = viewModel.getMinLines();
                        // read viewModel.textListener
                        viewModelTextListener = viewModel.getTextListener();
                    }


                    // wrap viewModelTextListener as onTextChanged listener
                    if (viewModelTextListener != null) {
                        OnTextWatcher onTextWatcherTemp = onTextWatcher;
                        // setWatcher returns null for a null watcher. When textListener is null,
                        // none of the three stubs is touched and all three locals stay null.
                        viewModelTextListenerAndroidDatabindingInverseBindingListenerOnTextWatcher = ((onTextWatcherTemp == null) ? (onTextWatcher = new OnTextWatcher()) : onTextWatcherTemp).setWatcher(viewModelTextListener);
                    }


                    // wrap viewModelTextListener as beforeTextChanged listener
                    if (viewModelTextListener != null) {
                        BeforeTextWatcher beforeTextWatcherTemp = beforeTextWatcher;
                        viewModelTextListenerAndroidDatabindingInverseBindingListenerBeforeTextWatcher = ((beforeTextWatcherTemp == null) ? (beforeTextWatcher = new BeforeTextWatcher()) : beforeTextWatcherTemp).setWatcher(viewModelTextListener);
                    }


                    // wrap viewModelTextListener as afterTextChanged listener
                    if (viewModelTextListener != null) {
                        AfterTextWatcher afterTextWatcherTemp = afterTextWatcher;
                        viewModelTextListenerAndroidDatabindingInverseBindingListenerAfterTextWatcher = ((afterTextWatcherTemp == null) ? (afterTextWatcher = new AfterTextWatcher()) : afterTextWatcherTemp).setWatcher(viewModelTextListener);
                    }
            }
            if ((dirtyFlags & 0x182L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.helperText
                        viewModelHelperText = viewModel.getHelperText();
                    }
                    updateLiveDataRegistration(1, viewModelHelperText);


                    if (viewModelHelperText != null) {
                        // read viewModel.helperText.getValue()
                        viewModelHelperTextGetValue = viewModelHelperText.getValue();
                    }
            }
            if ((dirtyFlags & 0x184L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.hintVisible
                        viewModelHelperTextEnabled = viewModel.getHintVisible();
                    }
                    // hintVisible is stored under the helper text names and feeds
                    // setHelperTextEnabled; a null value unboxes to false.
                    updateLiveDataRegistration(2, viewModelHelperTextEnabled);


                    if (viewModelHelperTextEnabled != null) {
                        // read viewModel.hintVisible.getValue()
                        viewModelHelperTextEnabledGetValue = viewModelHelperTextEnabled.getValue();
                    }


                    // read viewModel.hintVisible.getValue()
                    viewModelHelperTextEnabledGetValueUnboxed = ViewDataBinding.safeUnbox(viewModelHelperTextEnabledGetValue);
            }
            if ((dirtyFlags & 0x188L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.text
                        viewModelText = viewModel.getText();
                    }
                    // Keeping field 3 observed means the inverse listener's writes return as bit
                    // 0x8 and reach setText.
                    updateLiveDataRegistration(3, viewModelText);


                    if (viewModelText != null) {
                        // read viewModel.text.getValue()
                        viewModelTextGetValue = viewModelText.getValue();
                    }
            }
            if ((dirtyFlags & 0x1a0L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.hint
                        viewModelHint = viewModel.getHint();
                    }
                    updateLiveDataRegistration(5, viewModelHint);


                    if (viewModelHint != null) {
                        // read viewModel.hint.getValue()
                        viewModelHintGetValue = viewModelHint.getValue();
                    }
            }
        }
        if ((dirtyFlags & 0x1a0L) != 0) {

            // setHint receives null when the item, its hint LiveData or that LiveData's value is
            // null.
            this.inputLayout.setHint(viewModelHintGetValue);
        }
        if ((dirtyFlags & 0x181L) != 0) {

            this.inputLayout.setHintEnabled(viewModelHintEnabledGetValueUnboxed);
        }
        if ((dirtyFlags & 0x182L) != 0) {

            this.inputLayout.setHelperText(viewModelHelperTextGetValue);
        }
        if ((dirtyFlags & 0x184L) != 0) {

            this.inputLayout.setHelperTextEnabled(viewModelHelperTextEnabledGetValueUnboxed);
        }
        if ((dirtyFlags & 0x1d0L) != 0) {

            // Both visibility Booleans stay boxed, so null reaches bindTextInputIcons when a
            // LiveData or its value is missing.
            ViewBindingsKt.bindTextInputIcons(this.inputLayout, viewModelStartIcon, viewModelStartIconGetVisibilityGetValue, viewModelEndIcon, viewModelEndIconGetVisibilityGetValue);
        }
        if ((dirtyFlags & 0x188L) != 0) {

            TextViewBindingAdapter.setText(this.editText, viewModelTextGetValue);
        }
        if ((dirtyFlags & 0x180L) != 0) {

            this.editText.setMaxLines(viewModelMaxLines);
            this.editText.setMinLines(viewModelMinLines);
            // Installs the three stubs together with the inverse listener in one adapter call,
            // which replaces the watcher installed on an earlier pass.
            TextViewBindingAdapter.setTextWatcher(this.editText, viewModelTextListenerAndroidDatabindingInverseBindingListenerBeforeTextWatcher, viewModelTextListenerAndroidDatabindingInverseBindingListenerOnTextWatcher, viewModelTextListenerAndroidDatabindingInverseBindingListenerAfterTextWatcher, inverseBindingListener);
        }
    }

    /**
     * Forwards onTextChanged to the wrapped TextWatcher; the other two stubs forward
     * beforeTextChanged and afterTextChanged the same way.
     */
    public static class OnTextWatcher implements TextViewBindingAdapter.OnTextChanged{
        private TextWatcher value;
        /**
         * Returns this only for a non-null watcher, so the caller gets null when there is nothing
         * to forward to.
         */
        public OnTextWatcher setWatcher(TextWatcher value) {
            this.value = value;
            return (value == null) ? null : this;
        }
        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            // executeBindings installs this stub only after setWatcher returned this, so value is
            // non-null for every installed stub.
            value.onTextChanged(arg0, arg1, arg2, arg3);
        }
    }
    public static class BeforeTextWatcher implements TextViewBindingAdapter.BeforeTextChanged{
        private TextWatcher value;
        public BeforeTextWatcher setWatcher(TextWatcher value) {
            this.value = value;
            return (value == null) ? null : this;
        }
        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            value.beforeTextChanged(arg0, arg1, arg2, arg3);
        }
    }
    public static class AfterTextWatcher implements TextViewBindingAdapter.AfterTextChanged{
        private TextWatcher value;
        public AfterTextWatcher setWatcher(TextWatcher value) {
            this.value = value;
            return (value == null) ? null : this;
        }
        @Override
        public void afterTextChanged(Editable arg0) {
            value.afterTextChanged(arg0);
        }
    }
}
