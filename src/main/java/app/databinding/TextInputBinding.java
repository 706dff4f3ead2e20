/*
 * Binds a TextEditItem in both directions to a TextInputLayout and its TextInputEditText. Six
 * LiveData slots (helper text, hint-visible, text, two icon visibilities, hint) each set their own
 * dirty bit through onFieldChange, and setViewModel sets the item bit. executeBindings copies and
 * clears the bits, re-registers and reads only the LiveData whose mask matches, then writes the
 * values into the views. Text typed by the user flows back through textChangedCallback into
 * item.text. The item's optional TextWatcher is split across three reusable listener stubs that
 * the text adapter calls.
 */
package app.databinding;

import android.view.View;

import com.aldevex.BR;

public class TextInputBinding extends SearchFieldBinding {

    /**
     * With no included layouts and no id-only views, mapBindings collects only the two tagged
     * views.
     */
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;

    private static final android.util.SparseIntArray viewsWithIds = null;

    /**
     * This stub and the two below are created on first need and kept across binds; each later bind
     * only swaps the TextWatcher inside them.
     */
    private OnTextWatcher onTextChangedWatcher;

    private BeforeTextWatcher beforeTextWatcher;

    private AfterTextWatcher afterTextWatcher;

    private final com.google.android.material.textfield.TextInputLayout hintLayout;

    private final com.google.android.material.textfield.TextInputEditText textInput;
    /**
     * This inverse-binding listener is handed to setTextWatcher. On each edit it copies the
     * field's current text into item.text, and nothing is written when the item or its text
     * LiveData is null.
     */
    private androidx.databinding.InverseBindingListener textChangedCallback = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {

            String textInput = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(TextInputBinding.this.textInput);

            app.components.TextEditItem item = viewModel;

            boolean variable = (item) != (null);
            if (variable) {
                androidx.lifecycle.MutableLiveData<java.lang.String> text = item.getText();

                boolean textGetItem = (text) != (null);
                if (textGetItem) {
                    // Setting the value notifies slot 2, which sets bit 0x4 and schedules setText;
                    // the library text adapter skips the write when the text is unchanged, so the
                    // edit does not loop back into the field.
                    text.setValue(((java.lang.String) (textInput)));
                }
            }
        }
    };

    /**
     * Starts at all ones and is overwritten with the full-refresh bit 0x80 by the constructor's
     * invalidateAll; it is accessed only under synchronized(this).
     */
    private long dirtyFlags = -1L;

    public TextInputBinding(@androidx.annotation.NonNull
    androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull
    View root) {
        // Asks mapBindings for two slots, the layout at 0 and the edit text at 1; the 6 passed to
        // super is the number of observed LiveData slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, includes, viewsWithIds));
    }

    private TextInputBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 6);
        this.hintLayout = ((com.google.android.material.textfield.TextInputLayout) (bindings[0]));
        this.hintLayout.setTag(null);
        this.textInput = ((com.google.android.material.textfield.TextInputEditText) (bindings[1]));
        this.textInput.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x80 matches every mask in executeBindings, so every view is rewritten on the
                // next pass.
                dirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles slot 3, which executeBindings registers to item.endIcon.visibility, and sets 0x8 so
     * that only the icon mask (0xe8) matches. Like every handler here, it reacts only to BR.all
     * and otherwise returns false, so no rebind is scheduled.
     */
    private boolean onLoadingChanged(androidx.lifecycle.LiveData<java.lang.Boolean> Loading, int fieldId) {
        if (fieldId == BR.all) {
            synchronized(this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onHelperTextChanged(androidx.lifecycle.LiveData<java.lang.String> HelperText, int fieldId) {
        if (fieldId == BR.all) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onHelperEnabledChanged(androidx.lifecycle.LiveData<java.lang.Boolean> HelperEnabled, int fieldId) {
        if (fieldId == BR.all) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onHintChanged(androidx.lifecycle.LiveData<java.lang.String> Hint, int fieldId) {
        if (fieldId == BR.all) {
            synchronized(this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Handles slot 5, which is registered to item.startIcon.visibility; its bit 0x20 also falls in
     * the icon mask.
     */
    private boolean onErrorEnabledChanged(androidx.lifecycle.LiveData<java.lang.Boolean> ErrorEnabled, int fieldId) {
        if (fieldId == BR.all) {
            synchronized(this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * Handles slot 2, item.text, including the changes written by textChangedCallback.
     */
    private boolean onTextBindingChanged(androidx.lifecycle.MutableLiveData<java.lang.String> TextBinding, int fieldId) {
        if (fieldId == BR.all) {
            synchronized(this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // These slot numbers must match the ones passed to updateLiveDataRegistration in
        // executeBindings; a mismatch would set the wrong dirty bit.
        switch (localFieldId) {
            case 0 :
                return onHelperTextChanged(((androidx.lifecycle.LiveData<java.lang.String>) (object)), fieldId);
            case 1 :
                return onHelperEnabledChanged(((androidx.lifecycle.LiveData<java.lang.Boolean>) (object)), fieldId);
            case 2 :
                return onTextBindingChanged(((androidx.lifecycle.MutableLiveData<java.lang.String>) (object)), fieldId);
            case 3 :
                return onLoadingChanged(((androidx.lifecycle.LiveData<java.lang.Boolean>) (object)), fieldId);
            case 4 :
                return onHintChanged(((androidx.lifecycle.LiveData<java.lang.String>) (object)), fieldId);
            case 5 :
                return onErrorEnabledChanged(((androidx.lifecycle.LiveData<java.lang.Boolean>) (object)), fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable
    Object variable) {
        boolean variableSet = true;
        // Only BR.item is accepted; any other id returns false.
        if (BR.item == variableId) {
            setViewModel(((app.components.TextEditItem) (variable)));
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@androidx.annotation.Nullable
    app.components.TextEditItem ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x40 is part of every mask, so a new item causes all of its LiveData to be reread
            // and every slot to be re-registered.
            dirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copy and clear in one locked step; bits set later stay for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        app.components.TextEditItem item = viewModel;
        // read item.endIcon
        app.components.Icon itemEndIcon = null;
        // read item.startIcon
        app.components.Icon itemStartIcon = null;
        // read item.endIcon.visibility.getValue()
        java.lang.Boolean itemEndIconVisibilityGetValue = null;
        // read item.startIcon.visibility.getValue()
        java.lang.Boolean itemStartIconVisibilityGetValue = null;
        // read item.maxLines
        int itemMaxLines = 0;
        // read item.minLines
        int itemMinLines = 0;
        OnTextWatcher itemTextListenerOnTextChanged = null;
        BeforeTextWatcher itemTextListenerBeforeTextChanged = null;
        AfterTextWatcher itemTextListenerAfterTextChanged = null;
        // read item.helperText.getValue()
        java.lang.String itemHelperTextGetValue = null;
        // read item.hintVisible.getValue()
        boolean itemHintVisibleGetValue = false;
        // read item.text.getValue()
        java.lang.String itemTextGetValue = null;
        // read item.hint.getValue()
        java.lang.String itemHintGetValue = null;
        // 0xff is the union of all bits, so this outer check skips the reads only when nothing is
        // dirty.
        if ((dirtyFlags & 0xffL) != 0) {
            // Icons are reread for bits 0x8 or 0x20 (icon visibilities), 0x40 (item) or 0x80 (full
            // refresh). Both icons are read together because bindTextInputIcons takes both, so a
            // change to either visibility redraws both.
            if ((dirtyFlags & 0xe8L) != 0) {
                if (item != null) {
                    // read item.endIcon
                    itemEndIcon = item.getEndIcon();
                    // read item.startIcon
                    itemStartIcon = item.getStartIcon();
                }
                // read item.endIcon.visibility
                androidx.lifecycle.LiveData<java.lang.Boolean> itemEndIconVisibility = null;
                if (itemEndIcon != null) {
                    itemEndIconVisibility = itemEndIcon.getVisibility();
                }
                // Re-registering replaces the observer in slot 3, and a null LiveData drops it, so
                // a replaced item's icon no longer causes rebinds.
                updateLiveDataRegistration(3, itemEndIconVisibility);
                // read item.startIcon.visibility
                androidx.lifecycle.LiveData<java.lang.Boolean> itemStartIconVisibility = null;
                if (itemStartIcon != null) {
                    itemStartIconVisibility = itemStartIcon.getVisibility();
                }
                updateLiveDataRegistration(5, itemStartIconVisibility);
                if (itemEndIconVisibility != null) {
                    itemEndIconVisibilityGetValue = itemEndIconVisibility.getValue();
                }
                if (itemStartIconVisibility != null) {
                    itemStartIconVisibilityGetValue = itemStartIconVisibility.getValue();
                }
            }
            // Line counts and the text listener have no LiveData, so they are reread only for a
            // new item or a full refresh (0xc0).
            if ((dirtyFlags & 0xc0L) != 0) {
                // read item.textListener
                android.text.TextWatcher itemTextListener = null;
                if (item != null) {
                    itemMaxLines = item.getMaxLines();
                    itemMinLines = item.getMinLines();
                    itemTextListener = item.getTextListener();
                }
                // Example: with a listener L, each stub stores L and returns itself. With no
                // listener the three locals stay null, so the adapter receives only
                // textChangedCallback, and the stubs, which call their watcher without a null
                // check, are never handed out empty.
                if ((itemTextListener) != (null)) {
                    if ((onTextChangedWatcher) == (null)) {
                        onTextChangedWatcher = new OnTextWatcher();
                    }
                    itemTextListenerOnTextChanged = onTextChangedWatcher.setWatcher(itemTextListener);
                    if ((beforeTextWatcher) == (null)) {
                        beforeTextWatcher = new BeforeTextWatcher();
                    }
                    itemTextListenerBeforeTextChanged = beforeTextWatcher.setWatcher(itemTextListener);
                    if ((afterTextWatcher) == (null)) {
                        afterTextWatcher = new AfterTextWatcher();
                    }
                    itemTextListenerAfterTextChanged = afterTextWatcher.setWatcher(itemTextListener);
                }
            }
            // Example: a helperText change sets only 0x1. 0x1 & 0xc1 is nonzero while 0xe8, 0xc0,
            // 0xc2, 0xc4 and 0xd0 all give 0, so only this block and setHelperText run.
            if ((dirtyFlags & 0xc1L) != 0) {
                // read item.helperText
                androidx.lifecycle.LiveData<java.lang.String> itemHelperText = null;
                if (item != null) {
                    itemHelperText = item.getHelperText();
                }
                updateLiveDataRegistration(0, itemHelperText);
                if (itemHelperText != null) {
                    itemHelperTextGetValue = itemHelperText.getValue();
                }
            }
            if ((dirtyFlags & 0xc2L) != 0) {
                // read item.hintVisible
                androidx.lifecycle.LiveData<java.lang.Boolean> itemHintVisible = null;
                if (item != null) {
                    itemHintVisible = item.getHintVisible();
                }
                updateLiveDataRegistration(1, itemHintVisible);
                // safeUnbox turns a null LiveData or a null value into false, so
                // setHelperTextEnabled receives false when the flag is missing.
                itemHintVisibleGetValue = safeUnbox(itemHintVisible != null ? itemHintVisible.getValue() : null);
            }
            if ((dirtyFlags & 0xc4L) != 0) {
                // read item.text
                androidx.lifecycle.LiveData<java.lang.String> itemText = null;
                if (item != null) {
                    itemText = item.getText();
                }
                updateLiveDataRegistration(2, itemText);
                if (itemText != null) {
                    itemTextGetValue = itemText.getValue();
                }
            }
            if ((dirtyFlags & 0xd0L) != 0) {
                // read item.hint
                androidx.lifecycle.LiveData<java.lang.String> itemHint = null;
                if (item != null) {
                    itemHint = item.getHint();
                }
                updateLiveDataRegistration(4, itemHint);
                if (itemHint != null) {
                    itemHintGetValue = itemHint.getValue();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0xd0L) != 0) {
            // Each view write is guarded by the same mask as its read, so a value is written only
            // in a pass where it was read; a null item or LiveData writes null.
            this.hintLayout.setHint(itemHintGetValue);
        }
        if ((dirtyFlags & 0xc1L) != 0) {
            this.hintLayout.setHelperText(itemHelperTextGetValue);
        }
        if ((dirtyFlags & 0xc2L) != 0) {
            this.hintLayout.setHelperTextEnabled(itemHintVisibleGetValue);
        }
        if ((dirtyFlags & 0xe8L) != 0) {
            app.ui.images.ViewBindingsKt.bindTextInputIcons(this.hintLayout, itemStartIcon, itemStartIconVisibilityGetValue, itemEndIcon, itemEndIconVisibilityGetValue);
        }
        if ((dirtyFlags & 0xc4L) != 0) {
            // The library text adapter is used so that an unchanged value does not replace the
            // text the user is editing.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textInput, itemTextGetValue);
        }
        if ((dirtyFlags & 0xc0L) != 0) {
            this.textInput.setMaxLines(itemMaxLines);
            this.textInput.setMinLines(itemMinLines);
            // Passing all three stubs plus textChangedCallback lets the adapter replace the
            // TextWatcher it installed on the previous bind with a single new one.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.textInput, itemTextListenerBeforeTextChanged, itemTextListenerOnTextChanged, itemTextListenerAfterTextChanged, textChangedCallback);
        }
    }
    // Listener Stub Implementations
    public static class OnTextWatcher implements androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged{
        private android.text.TextWatcher watcher;
        /**
         * Returns null for a null watcher, so the caller can pass the result straight to the
         * adapter as "no listener"; otherwise it stores the watcher and returns this.
         */
        public OnTextWatcher setWatcher(android.text.TextWatcher value) {
            watcher = value;
            return (value) == (null) ? null :this;
        }
        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            // Has no null check because the stub is handed out only when setWatcher returned this,
            // and setWatcher is called only with a non-null listener.
            watcher.onTextChanged(arg0, arg1, arg2, arg3);
            
        }
    }
    /**
     * Forwards beforeTextChanged to the stored watcher and follows the same null-or-this
     * setWatcher contract as OnTextWatcher.
     */
    public static class BeforeTextWatcher implements androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged{
        private android.text.TextWatcher watcher;
        public BeforeTextWatcher setWatcher(android.text.TextWatcher value) {
            watcher = value;
            return (value) == (null) ? null :this;
        }
        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            watcher.beforeTextChanged(arg0, arg1, arg2, arg3);
            
        }
    }
    /**
     * Forwards afterTextChanged to the stored watcher and follows the same null-or-this setWatcher
     * contract.
     */
    public static class AfterTextWatcher implements androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged{
        private android.text.TextWatcher watcher;
        public AfterTextWatcher setWatcher(android.text.TextWatcher value) {
            watcher = value;
            return (value) == (null) ? null :this;
        }
        @Override
        public void afterTextChanged(android.text.Editable arg0) {
            watcher.afterTextChanged(arg0);
            
        }
    }
}
// flag mapping
//   flag 0 (0x1L): item.helperText
//   flag 1 (0x2L): item.hintVisible
//   flag 2 (0x4L): item.text
//   flag 3 (0x8L): item.endIcon.visibility
//   flag 4 (0x10L): item.hint
//   flag 5 (0x20L): item.startIcon.visibility
//   flag 6 (0x40L): item
//   flag 7 (0x80L): null
// flag mapping end
