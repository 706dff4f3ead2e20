/*
 * Shows a monthly payment breakdown of principal and interest, taxes, insurance, HOA and PMI as
 * dollar amounts, using brand theme colors where they are set. The HOA and PMI rows appear only
 * when requested through showHoa or showPmi and the view is wider than 250 dp. The requested state
 * is kept in flags, so onLayout can reveal a row once a later layout makes the view wide enough.
 * The top border can be faded out and shown again.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldevex.R;
import com.aldevex.util.MortgageSettings;

import java.text.DecimalFormat;

import app.brand.BrandConfig;

/**
 * Displays details from MortgageCalculator widget
 *
 */
public class MortgageCalculatorDetailsView extends LinearLayout {

    /**
     * Groups thousands with a leading dollar sign; for example 1234 becomes "$1,234".
     */
    private final static DecimalFormat CURRENCY_FORMAT = new DecimalFormat("$###,###");

    private TextView principalInterestText;
    private TextView taxesText;
    private TextView homeInsuranceText;
    private TextView hoaText;
    private TextView pmiText;

    private View hoaRow;
    private View pmiRow;
    private View topBorder;
    /**
     * These flags hold the requested visibility, which can differ from a row's actual visibility
     * because the row also depends on width.
     */
    private boolean hoaVisible;
    private boolean pmiVisible;
    /**
     * 250 dp converted to pixels, compared against getWidth().
     */
    private float minWidthPx;

    public MortgageCalculatorDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews(context);
    }

    private void bindViews(Context context) {
        View contentView = inflate(context, R.layout.view_mortgage_calculator_details, this);

        principalInterestText = contentView.findViewById(R.id.principal_interest_text);
        taxesText = contentView.findViewById(R.id.property_taxes_text);
        homeInsuranceText = contentView.findViewById(R.id.home_insurance_text);
        hoaText = contentView.findViewById(R.id.hoa_text);
        pmiText = contentView.findViewById(R.id.pmi_text);

        BrandConfig brandConfig = BrandConfig.getInstance();

        // A theme value of 0 counts as not configured, so the text keeps the color from the
        // layout.
        int color = brandConfig.getThemeInt("mortgageCalcPrimaryColor");
        if (color != 0)
            principalInterestText.setTextColor(color);

        color = brandConfig.getThemeInt("mortgageCalcTaxesColor");
        if (color != 0)
            taxesText.setTextColor(color);

        color = brandConfig.getThemeInt("mortgageCalcHomeInsuranceColor");
        if (color != 0)
            homeInsuranceText.setTextColor(color);

        color = brandConfig.getThemeInt("mortgageCalcPmiColor");
        if (color != 0)
            pmiText.setTextColor(color);

        color = brandConfig.getThemeInt("mortgageCalcHoaColor");
        if (color != 0)
            hoaText.setTextColor(color);

        // In MRA mode the HOA row is relabelled with the strata fees string.
        if (MortgageSettings.getInstance().isMra()) {
            TextView hoaLabel = contentView.findViewById(R.id.hoa_label);
            hoaLabel.setText(R.string.strata_fees_two_lines);
        }

        hoaRow = contentView.findViewById(R.id.hoa);
        pmiRow = contentView.findViewById(R.id.pmi);
        topBorder = contentView.findViewById(R.id.top_border);

        // minimum width needed to show the HOA and PMI rows
        minWidthPx = 250 * getResources().getDisplayMetrics().density;
    }

    /**
     * At density 2.0 the threshold is 500 px. Before the first layout getWidth() is 0, so this
     * returns false.
     */
    private boolean isWideEnough() {
        return getWidth() > minWidthPx;
    }

    /**
     * Clearing the flag keeps onLayout from showing the row again.
     */
    public void hideHoa() {
        hoaVisible = false;
        hoaRow.setVisibility(View.GONE);
    }

    public void hidePmi() {
        pmiVisible = false;
        pmiRow.setVisibility(View.GONE);
    }

    /**
     * Does nothing unless the border is visible; after the 100 ms fade it becomes INVISIBLE, so it
     * keeps its space in the layout.
     */
    public void fadeOutTopBorder() {
        if (topBorder.getVisibility() == View.VISIBLE) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(100);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    topBorder.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            topBorder.startAnimation(alphaAnimation);
        }
    }

    /**
     * When the view is too narrow, including before its first layout, the row stays GONE until
     * onLayout finds enough width.
     */
    public void showHoa() {
        hoaVisible = true;
        if (isWideEnough())
            hoaRow.setVisibility(View.VISIBLE);
        else
            hoaRow.setVisibility(View.GONE);
    }

    public void showPmi() {
        pmiVisible = true;
        if (isWideEnough())
            pmiRow.setVisibility(View.VISIBLE);
        else
            pmiRow.setVisibility(View.GONE);
    }

    public void showTopBorder() {
        topBorder.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only reveals rows; rows already shown are not hidden here if the view later becomes
        // narrower.
        if (changed && isWideEnough()) {
            if (hoaVisible)
                hoaRow.setVisibility(View.VISIBLE);

            if (pmiVisible)
                pmiRow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The value is formatted as a whole-dollar amount with CURRENCY_FORMAT, as in every setter
     * below.
     */
    public void setHoa(int hoa) {
        hoaText.setText(CURRENCY_FORMAT.format(hoa));
    }

    public void setHomeInsurance(int homeInsurance) {
        homeInsuranceText.setText(CURRENCY_FORMAT.format(homeInsurance));
    }

    public void setPmi(int pmi) {
        pmiText.setText(CURRENCY_FORMAT.format(pmi));
    }

    public void setPrincipalAndInterest(int principleAndInterest) {
        principalInterestText.setText(CURRENCY_FORMAT.format(principleAndInterest));
    }

    public void setPropertyTaxes(int propertyTaxes) {
        taxesText.setText(CURRENCY_FORMAT.format(propertyTaxes));
    }
}
