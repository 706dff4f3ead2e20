/*
 * Builds a mortgage request form from a brand-configured widget list when constructed, and passes
 * the submitted values to an optional listener. If collectFormValues yields null, submission stops
 * without resetting the button or calling the listener. Otherwise the button's progress state is
 * reset, then the listener gets the button, the field values and the listing annotation.
 */
package com.aldevex.listingdetails.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import app.brand.BrandConfig;

import com.aldevex.search.HomeAnnotation;
import com.aldevex.util.ProgressViewUtils;
import com.aldevex.widgets.ProgressTextView;

import java.util.Map;

public class MortgageRequestView extends BaseRequestView {

    private SubmitListener submitListener;

    public MortgageRequestView(Context context) {
        super(context);
        initForm();
    }

    public MortgageRequestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initForm();
    }

    @Override
    void onSubmit(ViewGroup formLayout, ProgressTextView button, String defaultPlaceholderMessage,
                  final HomeAnnotation annotation) {
        Map<String, String> values = collectFormValues(formLayout);
        if (values == null) {
            return;
        }
        ProgressViewUtils.resetProgressView(button);
        if (submitListener != null) {
            submitListener.onSubmitButtonClicked(button, values, annotation);
        }
    }

    public void setOnSubmitButtonClickedListener(SubmitListener listener) {
        submitListener = listener;
    }

    /**
     * The form fields come from the brand configuration list named by the key, so changing that
     * list changes which inputs appear.
     */
    void initForm() {
        BrandConfig config = BrandConfig.getInstance();
        addWidgets(this, config.getBundleList("mraMortgageRequestFormList"), null);
    }

    /**
     * Receives the submit button as well, so the listener can drive its progress display while the
     * request runs.
     */
    public interface SubmitListener {
        void onSubmitButtonClicked(ProgressTextView button, Map<String, String> values,
                      HomeAnnotation annotation);
    }
}
