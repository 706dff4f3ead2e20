/*
 * Draws a payment breakdown as a pie of five stacked wedge views inflated from a layout.
 * setPortions converts each monthly cost to a percentage of the total and rotates each wedge by
 * the cumulative share of those set before it plus its own, with the principal-and-interest wedge
 * filled as the base. Theme colours override the layout colours when configured. On the first
 * layout with a positive width, the view is widened to a minimum and the wedges are scaled down to
 * match; an optional half-turn animation plays on the child.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.brand.BrandConfig;

import com.aldevex.R;

public class MortgageCalculatorGraphView extends FrameLayout {
    private PieSegmentView principalInterestWedge;
    private PieSegmentView taxesWedge;
    private PieSegmentView insuranceWedge;
    private PieSegmentView pmiWedge;
    private PieSegmentView hoaWedge;

    /**
     * Measured width of this view, zero until the first layout; it picks the rotation pivot mode.
     */
    private float viewWidth;

    public MortgageCalculatorGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void rotateView(View view) {
        Animation rotate;

        // Before the width is known, the pivot is the child's own centre; afterwards it is half
        // this view's measured width horizontally.
        if (viewWidth == 0) {
            rotate = new RotateAnimation(0, 180,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            rotate = new RotateAnimation(0, 180,
                    Animation.ABSOLUTE, viewWidth / 2,
                    Animation.RELATIVE_TO_SELF, 0.5f);
        }

        // The 300 ms delay before a 300 ms turn, with fillAfter, leaves the child resting at 180
        // degrees.
        rotate.setStartOffset(300);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        view.startAnimation(rotate);
    }

    /**
     * Sums percentage portions and maps them onto a circle offset by half a turn, e.g. taxes 10
     * and HOA 5 give 180 + (15 / 100) * 360 = 234.
     */
    private float computeAngle(double... portions) {
        float rotationAngle = 0;

        for (double p : portions) {
            rotationAngle += p;
        }

        rotationAngle = 180 + ((rotationAngle / 100) * 360);

        return rotationAngle;
    }


    private void initViews(Context context) {
        final View inflated = inflate(context, R.layout.view_mortgage_calculator_graph, this);

        principalInterestWedge = inflated.findViewById(R.id.mc_principal_interest_wedge);
        taxesWedge = inflated.findViewById(R.id.mc_property_taxes_wedge);
        insuranceWedge = inflated.findViewById(R.id.mc_home_insurance_wedge);
        pmiWedge = inflated.findViewById(R.id.mc_pmi_wedge);
        hoaWedge = inflated.findViewById(R.id.mc_hoa_wedge);

        BrandConfig theme = BrandConfig.getInstance();
        int color = theme.getThemeInt("mortgageCalcPrimaryColor");
        // A theme value of 0 means not configured, and the layout's colour is kept.
        if (color != 0) principalInterestWedge.setSegmentColor(color);
        color = theme.getThemeInt("mortgageCalcTaxesColor");
        if (color != 0) taxesWedge.setSegmentColor(color);
        color = theme.getThemeInt("mortgageCalcHomeInsuranceColor");
        if (color != 0) insuranceWedge.setSegmentColor(color);
        color = theme.getThemeInt("mortgageCalcPmiColor");
        if (color != 0) pmiWedge.setSegmentColor(color);
        color = theme.getThemeInt("mortgageCalcHoaColor");
        if (color != 0) hoaWedge.setSegmentColor(color);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewWidth = inflated.getWidth();

                if (viewWidth > 0) {
                    // Enforce the minimum graph width and scale the wedges to match
                    float width = getResources().getDimension(R.dimen.mortgage_calculator_graph_width);
                    if (viewWidth < width) {
                        // This cast requires the parent to be a LinearLayout.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)getLayoutParams();
                        params.width = (int)width;
                        setLayoutParams(params);
                        // E.g. a 150-wide view against a 200 minimum scales the wedges to 0.75.
                        float scale = viewWidth / width;
                        principalInterestWedge.animateScale(scale);
                        taxesWedge.animateScale(scale);
                        insuranceWedge.animateScale(scale);
                        pmiWedge.animateScale(scale);
                        hoaWedge.animateScale(scale);
                    }

                    // Removed only after a positive width was seen, so a zero-width pass keeps
                    // waiting.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    public void resetWedges() {
        principalInterestWedge.fillPie();
    }

    /**
     * Each cost becomes a percentage of totalPayment; the call order of taxes, HOA, PMI and then
     * insurance matters because each setter's angle reads the portions already stored on earlier
     * wedges.
     */
    public void setPortions(double totalPayment, double propertyTaxes, double home, double pmi, int hoa, boolean animate) {
        resetWedges();

        setPropertyTaxesPortion((propertyTaxes / totalPayment) * 100);
        setHoaPortion((hoa / totalPayment) * 100);
        setPmiPortion((pmi / totalPayment) * 100);
        setHomeInsurancePortion((home / totalPayment) * 100);

        if (animate) {
            View topLevelView = getChildAt(0);
            rotateView(topLevelView);
        }
    }

    /**
     * The angle covers taxes plus this wedge, so set the taxes portion first.
     */
    public void setHoaPortion(double portion) {
        hoaWedge.setPiePortion(portion);
        float rotationAngle = computeAngle(taxesWedge.getPiePortion(),
                hoaWedge.getPiePortion());
        hoaWedge.setRotationAngle(rotationAngle);
    }

    /**
     * Last in the stack; the angle sums all four cost wedges.
     */
    public void setHomeInsurancePortion(double portion) {
        insuranceWedge.setPiePortion(portion);
        float rotationAngle = computeAngle(taxesWedge.getPiePortion(),
                hoaWedge.getPiePortion(),
                pmiWedge.getPiePortion(),
                insuranceWedge.getPiePortion());
        insuranceWedge.setRotationAngle(rotationAngle);
    }

    /**
     * The angle covers taxes, HOA and this wedge.
     */
    public void setPmiPortion(double portion) {
        pmiWedge.setPiePortion(portion);
        float rotationAngle = computeAngle(taxesWedge.getPiePortion(),
                hoaWedge.getPiePortion(),
                pmiWedge.getPiePortion());
        pmiWedge.setRotationAngle(rotationAngle);
    }

    /**
     * First in the stack; the angle covers only its own portion.
     */
    public void setPropertyTaxesPortion(double portion) {
        taxesWedge.setPiePortion(portion);
        float rotationAngle = computeAngle(taxesWedge.getPiePortion());
        taxesWedge.setRotationAngle(rotationAngle);
    }
}
