/*
 * Shows an estimated monthly mortgage payment and HOA fee for a listing, with links to a full
 * calculator, a disclaimer and an optional pre-approval form. loadFromJson runs from the base
 * constructor and computes both amounts from the annotation through MortgageSettings rather than
 * from the JSON. The constructor body then reads the logo URL and the pre-approval flag. Taps are
 * posted as WidgetActionEvents on the EventBus for other code to handle. Only the payment and HOA
 * values follow the base fields in the Parcel.
 */
package com.aldevex.listingdetails.widgets;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.analytics.AnalyticsEvent;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.listingdetails.WidgetType;
import com.aldevex.listingdetails.events.WidgetActionEvent;
import com.aldevex.listingdetails.models.Action;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.util.MortgageSettings;
import com.aldevex.widgets.WebImage;

import app.brand.BrandConfig;

import events.EventBus;

import java.util.HashMap;
import java.util.Locale;

public class MortgageCalcWidget extends ListingDetailsWidget {
    /**
     * Formatted with MortgageSettings.currencyFormat when shown.
     */
    double monthlyPayment;
    boolean preapproved;
    /**
     * A whole-number amount; zero or less hides the HOA line.
     */
    int hoa;
    String poweredByLogo;

    public MortgageCalcWidget(JsonObject json, HomeAnnotation annotation) {
        super(json, annotation);

        // Read after super, since loadFromJson has already run inside the base constructor. A
        // missing logo becomes "" and a missing flag false.
        poweredByLogo = json.has("powered_by_logo") ? json.get("powered_by_logo").getAsString() : "";
        preapproved = json.has("preapproved_enabled") && json.get("preapproved_enabled").getAsBoolean();
    }

    @Override
    public WidgetType getWidgetType() {
        return WidgetType.MortgageCalc;
    }

    @Override
    public boolean hasContent() {
        return true;
    }

    @Override
    public void loadFromJson(JsonObject json, HomeAnnotation annotation) {
        MortgageSettings mg = MortgageSettings.getInstance();
        // The JSON is not consulted; both values depend only on the annotation and the shared
        // MortgageSettings instance.
        monthlyPayment = mg.computeMonthlyPaymentFor(annotation);
        hoa = MortgageSettings.getRoundedAnnotationValue(annotation);
    }

    @Override
    public View createView(LayoutInflater inflator) {
        View v = inflator.inflate(R.layout.view_detail_widget_mortgage_calc, null, false);

        v.findViewById(R.id.mortgage_calc_widget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The calculator-open event is posted first, then one labeled analytics event and
                // one event whose "source" property is "listing" are recorded.
                EventBus.post(new WidgetActionEvent(WidgetType.MortgageCalc));
                HsAnalytics.trackLabeledEvent("mortgage calculator", "open mortgage calculator", "from ldp");

                HashMap<String, Object> properties = new HashMap<>();
                properties.put("source", "listing");
                HsAnalytics.trackSegmentEvent(AnalyticsEvent.withProperties("Connect Mortgage Calculator Opened", properties));
            }
        });

        applyTitle(v.findViewById(R.id.widget_title));

        TextView tv = v.findViewById(R.id.monthly_payment);
        if (tv != null)
            tv.setText(MortgageSettings.currencyFormat.format(monthlyPayment));

        tv = v.findViewById(R.id.hoa);
        if (tv != null) {
            // The HOA line shows only for a positive amount when MortgageSettings.isMra() is
            // false. The resource string is a format template that receives the formatted amount.
            if (hoa > 0 && !MortgageSettings.getInstance().isMra()) {
                String s = BaseApplication.getAppResources().getString(R.string.details_mort_calc_hoa);
                String value =  MortgageSettings.currencyFormat.format(hoa);

                tv.setText(String.format(Locale.getDefault(), s, value));
            }
            else {
                tv.setVisibility(View.GONE);
            }
        }

        v.findViewById(R.id.disclaimer_link).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The disclaimer text comes from brand configuration and is wrapped in an Action
                // for whatever handles WidgetActionEvent.
                String disclaimer = BrandConfig.getInstance().getString("mraMortgageCalcDisclaimer");
                Action action = new Action(disclaimer);
                EventBus.post(new WidgetActionEvent(action));
            }
        });

        View preapprovedButton = v.findViewById(R.id.pre_approved_button);
        // The button appears only when the JSON enabled pre-approval and the brand config has a
        // non-empty request URL. That URL is not passed on; a click posts the fixed
        // "mortgage-request-form" action.
        if (preapprovedButton != null && preapproved) {
            String url = BrandConfig.getInstance().getString("mraMortgageRequestUrl");
            if (!TextUtils.isEmpty(url)) {
                preapprovedButton.setVisibility(View.VISIBLE);
                preapprovedButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        EventBus.post(new WidgetActionEvent(new Action("mortgage-request-form")));
                    }
                });
            }
        }

        WebImage mortgagePartnerLogo = v.findViewById(R.id.powered_by_image);

        // The powered-by wrapper is shown and the logo loaded only when the logo view exists and a
        // logo URL was given.
        if (mortgagePartnerLogo != null && !TextUtils.isEmpty(poweredByLogo)) {
            View poweredByLayoutWrapper = v.findViewById(R.id.powered_by_layout);
            poweredByLayoutWrapper.setVisibility(View.VISIBLE);

            mortgagePartnerLogo.loadImage(poweredByLogo);
        }

        return v;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base title and locked flag, and read back in the same order by the
        // Parcel constructor.
        dest.writeDouble(monthlyPayment);
        dest.writeInt(hoa);
    }

    protected MortgageCalcWidget(Parcel in) {
        super(in);
        monthlyPayment = in.readDouble();
        hoa = in.readInt();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public MortgageCalcWidget createFromParcel(Parcel in) {
            return new MortgageCalcWidget(in);
        }

        @Override
        public MortgageCalcWidget[] newArray(int size) {
            return new MortgageCalcWidget[size];
        }
    };
}
