/*
 * Groups toggle rows as mutually exclusive answers to one question and turns the chosen row into
 * the submitted URL parameter. init builds three fixed options plus an optional error line. Each
 * option is a FormToggleInputField that reports selection back through onSelectionChanged, where
 * the group deselects its other children. validate and getUrlParamAndValue both find the first
 * selected child and delegate to it. Instance state wraps the parent's SavedState, which already
 * holds each child's state, in a Bundle with the default error text.
 */
package com.aldevex.listingdetails.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.agent2.AgentBranding;

import com.aldevex.BaseApplication;
import com.aldevex.R;

public class FormToggleGroupField extends FormRowView implements FormToggleInputField.SelectionListener  {

    String defaultErrorText;

    public FormToggleGroupField(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormToggleGroupField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, null, null);
    }

    public FormToggleGroupField(Context context, String defaultError, String formTag) {
        super(context, null, 0);
        init(context, defaultError, formTag);
    }

    @Override
    public void onSelectionChanged(View view, boolean isSelected) {
        // Deselection events are ignored, so deselecting the other children below does not start
        // another round here.
        if (isSelected) {
            deselectOthers(view);
            setHasError(false);
        }
    }

    @Override
    public boolean isValid() {
        // Validity depends on which child is selected rather than on text, so the base input check
        // is bypassed.
        return validate(null);
    }

    @Override
    public boolean validate(String str) {
        // An optional group accepts any state, including nothing selected.
        if (!required) {
            return true;
        }

        boolean isValid = true;
        View child;
        final int numChildren = getChildCount();
        for (int i = 0; i < numChildren; ++i) {
            child = getChildAt(i);
            if (child != null && child.isSelected()) {
                if (child instanceof FormRowView) {
                    // A selected child that is not a FormRowView leaves isValid true.
                    isValid = ((FormRowView)child).isValid();
                }

                // Only set error text for elements in this container if
                //  one of them is selected but has an error
                if (child instanceof FormRowView && !isValid) {
                    // Example: "Yes" selected with the name "A" fails the 2-character minimum, so
                    // the group shows that child's text, "Please enter your agent's name".
                    String errkey = ((FormRowView) child).errorText;
                    if (!TextUtils.isEmpty(errkey)) {
                        setErrorText(errkey);
                    }
                }
                // Only the first selected child decides the result.
                return isValid;
            }
        }
        // Reached only when no child is selected. If init got no default error, both
        // defaultErrorText and errorView are null and this call only stores null.
        setErrorText(defaultErrorText);

        return false;
    }

    void deselectOthers(View excludeView) {
        View child;
        int numChildren = getChildCount();
        for (int i = 0; i < numChildren; ++i) {
            child = getChildAt(i);
            if (child != null && child != excludeView) {
                // Every other child is set unselected, including the error text view when one
                // exists.
                child.setSelected(false);
            }
        }
    }

    TextView createErrorView(Context ctx, String text) {
        int padding = getResources().getDimensionPixelSize(R.dimen.small_padding);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = padding;

        TextView view = new TextView(ctx);
        view.setLayoutParams(lp);
        view.setPadding(0, 0, 0, 0);
        view.setText(text);
        view.setTextColor(ContextCompat.getColor(ctx, R.color.default_error_text_color));
        // The error line starts hidden until setHasError shows it.
        view.setVisibility(GONE);
        view.setTypeface(ResourcesCompat.getFont(ctx, R.font.montserrat_medium));
        return view;
    }

    FormRowView getSelectedView() {
        // find the one row that was selected
        View child;
        int numChildren = getChildCount();
        for (int i = 0; i < numChildren; ++i) {
            child = getChildAt(i);
            if (child != null && child instanceof FormRowView && child.isSelected()) {
                return (FormRowView)child;
            }
        }
        // Returns null when nothing is selected, and getUrlParamAndValue then returns null too.
        return null;
    }

    @Override
    public Pair<String, String> getUrlParamAndValue() {
        FormRowView formView = getSelectedView();
        if (formView != null) {
            // Example: the second option submits ("exclusive_with_broker", "false") and the third
            // submits ("exclusive_with_broker", "true"). Both values come from the hidden input
            // text set in createToggleField.
            return formView.getUrlParamAndValue();
        }
        return null;
    }

    FormRowView createToggleField(Context ctx, boolean hasFillableField, String toggleText, String fillHint, String tagEnglish, String fillText) {
        int padding = getResources().getDimensionPixelSize(R.dimen.small_padding);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = padding;

        FormToggleInputField view = new FormToggleInputField(ctx);
        view.setLayoutParams(lp);
        view.setPadding(0, 0, 0, 0);
        // setEditable must come before setHintText. setHintText sends the hint to the input when
        // the row is editable and to the label otherwise.
        view.setEditable(hasFillableField);
        view.setHintText(fillHint);
        view.setToggleText(toggleText);
        // The error text goes to the child's own error view. validate copies it to the group when
        // that child fails.
        view.setErrorText(tagEnglish);
        if (hasFillableField && tagEnglish != null) {
            // Only a fillable option that has an error text becomes required, with a minimum
            // length of 2.
            view.configure("length", 2, true);
        }
        view.setOnSelectionChangedListener(this);
        if (fillText != null) {
            // For non-editable rows this fills the hidden input, which has no selection watcher,
            // so the row stays unselected.
            view.setText(fillText);
        }
        return view;
    }

    void init(Context ctx, String defaultErrorEnglish, String selectFormTag) {
        // set group
        setId(R.id.request_toggle_group_container);

        // True only in branded builds for the "agent" form tag. In that case the first option is
        // preselected and the whole group is hidden.
        boolean preSelectFirstButton = AgentBranding.isAppBranded() && "agent".equalsIgnoreCase(selectFormTag);

        // option 1 - Yes, my agent's name is...
        FormRowView yesAgent = createToggleField(ctx, true, "Yes", "Agent's Name", "Please enter your agent's name", null);
        // The ids let saveHierarchyState store each child's state under its own key.
        yesAgent.setId(R.id.request_toggle_group_view_1);
        yesAgent.setUrlParam("agent_name");
        if (preSelectFirstButton) {
            String agentName = BaseApplication.getSharedPrefs().getString("agentName", "");
            // select this field and copy name into agent name field
            yesAgent.setSelected(true);
            // The stored name, or an empty string when none is saved, goes into the input, whose
            // watcher ties selection to the text being non-empty.
            yesAgent.setText(agentName);
        }
        addView(yesAgent);

        // option 2 - No, I'm not working with an agent yet
        FormRowView noAgent = createToggleField(ctx, false, "No", "I'm not working with an agent.", null, "false");
        noAgent.setId(R.id.request_toggle_group_view_2);
        noAgent.setUrlParam("exclusive_with_broker");
        addView(noAgent);

        // option 3 - No, I'm working with another company
        FormRowView noCompany = createToggleField(ctx, false, "No", "I'm working with another company.", null, "true");
        noCompany.setId(R.id.request_toggle_group_view_3);
        noCompany.setUrlParam("exclusive_with_broker");
        addView(noCompany);

        // option 4 - custom error message for this group
        if (!TextUtils.isEmpty(defaultErrorEnglish)) {
            defaultErrorText = defaultErrorEnglish;
            errorView = createErrorView(ctx, defaultErrorEnglish);
            addView(errorView);
        }

        // If agent app, hide this question and choose first option, the one about
        //  working with the agent
        setVisibility(preSelectFirstButton ? GONE : VISIBLE);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle)state;
            // Read before the super call, so the unwrapped SavedState reaches the parent.
            defaultErrorText = bundle.getString("defaultErrorText");
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable state = super.onSaveInstanceState();

        // wrap the super state together with the default error text
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", state);
        bundle.putString("defaultErrorText", defaultErrorText);
        
        return  bundle;
    }
}
