/*
 * Shows a listing agent's details on the listing details page and lets the user reach the agent by
 * phone, text, email or an inline chat message. loadFromJson copies flat string and boolean fields
 * out of the JSON. createView binds them to the inflated layout and hides each part whose data is
 * missing. The PhoneActionListener callbacks and the click handlers send analytics events built
 * from analyticType and analyticLabel. messageSent is set by the inline message callback and is
 * parceled with the other fields, so a widget rebuilt from a Parcel shows the sent state again.
 */
package com.aldevex.listingdetails.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.listingdetails.WidgetType;
import com.aldevex.listingdetails.views.DottedUnderlineSpan;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.util.ListingUtils;
import com.aldevex.util.PhoneUtils;
import com.aldevex.viewmodel.AppUsageStore;
import com.aldevex.widgets.InlineMessageView;
import com.aldevex.widgets.PlaceholderDrawable;
import com.aldevex.widgets.WebImage;

/**
 * The detail page widget for listing agent information
 */
public class AgentWidget extends ListingDetailsWidget implements PhoneUtils.PhoneActionListener {

    /**
     * Required for display: hasContent needs it, and createView reads it for both the name text
     * and the chat hint.
     */
    String name;
    String initials;
    String photo;
    String office;
    String license;
    String phone1Label;
    String phone1Display;
    /**
     * phone1Action is the value dialled or texted, while phone1Display is only the text shown.
     * phone1Sms decides whether a tap offers a call-or-text choice.
     */
    String phone1Action;
    boolean phone1Sms;
    String phone2Label;
    String phone2Display;
    String phone2Action;
    boolean phone2Sms;
    String email;
    String chatRecipientId;
    /**
     * Becomes true once the inline message reports a send, and is kept across parceling so a
     * recreated view can start in its sent state.
     */
    boolean messageSent;

    /**
     * analyticType forms event actions such as "call <type>" and, after capitalizeWords, event
     * names; analyticLabel is passed as the event label.
     */
    String analyticType;
    String analyticLabel;
    HomeAnnotation homeAnnotation;

    public AgentWidget(JsonObject json, HomeAnnotation homeAnnotation) {
        super(json, homeAnnotation);
    }

    /**
     * Builds "label: display" and puts a dotted underline span over the number part. Example:
     * label "Cell" and display "555" give "Cell: 555" (length 9), so from is 6 and to is 8. The
     * clamp only matters when the display is empty: "Cell: " has length 6, so from would be 6 and
     * to 5, and from is pulled back to 5.
     */
    private Spannable buildPhoneLabel(String typeLabel, String phoneDisplay) {
        String text = typeLabel + ": " + phoneDisplay;

        DottedUnderlineSpan underlineSpan;
        underlineSpan = new DottedUnderlineSpan(text);
        SpannableString spannable = new SpannableString(text);
        int from = typeLabel.length() + 2; // +2 for the ": "
        int to = text.length() - 1;
        from = from > to ? to : from; // Just in case we go beyond the bounds of the string.
        spannable.setSpan(underlineSpan, from, to, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannable;
    }

    /**
     * Uppercases the first letter and lowercases the rest of each space-separated word, then joins
     * the words with no separator. Empty pieces from repeated spaces are dropped, and null returns
     * null. Example: "buyer agent" becomes "BuyerAgent", which gives an event name like
     * "CallBuyerAgent".
     */
    static String capitalizeWords(String s) {
        if (s == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder(s.length());
        String[] parts = s.split(" ");
        for (String str : parts) {
            if (!str.isEmpty()) {
                sb.append(str.substring(0, 1).toUpperCase());
                sb.append(str.substring(1).toLowerCase());
            }
        }
        return sb.toString();
    }

    @Override
    public void onCall(String numberDialed) {
        HsAnalytics.trackEventFull("ldp",
                "call " + analyticType,
                analyticLabel,
                "Call" + capitalizeWords(analyticType),
                null,
                homeAnnotation);
    }

    @Override
    public void onSms(String numberDialed) {
        HsAnalytics.trackEventFull("ldp",
                "text " + analyticType,
                analyticLabel,
                "Text" + capitalizeWords(analyticType),
                null,
                homeAnnotation);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.view_detail_widget_agent, null, false);
        applyTitle(view.findViewById(R.id.widget_title));

        // Agent name
        TextView nameView = view.findViewById(R.id.agent_name);
        if (nameView != null) {
            nameView.setText(name);     // Required value
        }

        // Agent office
        TextView officeView = view.findViewById(R.id.agent_office);
        if (officeView != null) {
            if (office != null) {
                officeView.setText(office);
            } else {
                // A missing office hides the view but keeps its space in the layout. A missing
                // license, by contrast, removes its view with GONE.
                officeView.setVisibility(View.INVISIBLE);
            }
        }

        // Agent image
        WebImage photoView = view.findViewById(R.id.agent_photo);
        if (photoView != null) {
            // The photo URL takes precedence, then a placeholder drawing the initials. With
            // neither, the view is left as inflated.
            if (photo != null) {
                photoView.loadImageIfChanged(photo, true);
            } else if (initials != null) {
                int textSize = BaseApplication.getAppResources().getDimensionPixelSize(R.dimen.normal_text_size);
                photoView.setImageDrawable(new PlaceholderDrawable(initials, textSize, 0xff42a5f5, 0xffffffff, true));
            }
        }

        // Agent license number
        TextView licenseView = view.findViewById(R.id.agent_license);
        if (licenseView != null) {
            if (license != null) {
                licenseView.setText(license);
            } else {
                licenseView.setVisibility(View.GONE);
            }
        }

        // Agent phone 1
        TextView phoneOneView = view.findViewById(R.id.agent_phone_one);
        if (phoneOneView != null) {
            // All three strings are needed: label and display for the text, and action for the
            // number to use. If any one is missing, the row is hidden.
            if (phone1Label != null && phone1Display != null && phone1Action != null) {
                Spannable text = buildPhoneLabel(phone1Label, phone1Display);
                phoneOneView.setText(text);

                // Turn off hardware acceleration for this view.
                phoneOneView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                phoneOneView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With SMS enabled, the dialog lets the user choose call or text and
                        // receives this widget as its listener. Otherwise the number is dialled at
                        // once and the call event is tracked here.
                        if (phone1Sms) {
                            PhoneUtils.showCallOrTextDialog(view.getContext(), phone1Action, AgentWidget.this);
                        } else {
                            PhoneUtils.dial(view.getContext(), phone1Action);
                            onCall(phone1Action);
                        }
                    }
                });
            } else {
                // Throw this away, because we're missing some key pieces.
                phoneOneView.setVisibility(View.GONE);
            }
        }

        // Agent phone 2
        TextView phoneTwoView = view.findViewById(R.id.agent_phone_two);
        if (phoneTwoView != null) {
            // Same rules as the first phone, using the phone2 fields.
            if (phone2Label != null && phone2Display != null && phone2Action != null) {
                Spannable text = buildPhoneLabel(phone2Label, phone2Display);
                phoneTwoView.setText(text);

                // Turn off hardware acceleration for this view.
                phoneTwoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                phoneTwoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (phone2Sms) {
                            PhoneUtils.showCallOrTextDialog(view.getContext(), phone2Action, AgentWidget.this);
                        } else {
                            PhoneUtils.dial(view.getContext(), phone2Action);
                            onCall(phone2Action);
                        }
                    }
                });
            } else {
                // Throw this away, because we're missing some key pieces.
                phoneTwoView.setVisibility(View.GONE);
            }
        }

        // Agent Email
        View emailView = view.findViewById(R.id.agent_email);
        if (emailView != null) {
            if (email != null) {
                emailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Builds the email intent for this listing and agent address, starts it
                        // from the tapped view's context, and then logs the email event.
                        Intent emailIntent = ListingUtils.createEmailIntent(homeAnnotation,
                                AgentWidget.this.email,
                                false);
                        view.getContext().startActivity(emailIntent);
                        HsAnalytics.trackEventFull("ldp",
                                "email " + analyticType,
                                analyticLabel,
                                "Email" + capitalizeWords(analyticType),
                                null,
                                homeAnnotation);
                    }
                });
            } else {
                emailView.setVisibility(View.GONE);
            }
        }

        // Inline message
        final InlineMessageView inlineMessage = view.findViewById(R.id.agent_inline_message);
        if (inlineMessage != null) {
            inlineMessage.applyRecipient(chatRecipientId);
            inlineMessage.setHomeAnnotationToAttach(homeAnnotation);

            // Extract just the first name, or use the whole name, and use that as the placeholder
            String recipientHint = name;
            // Uses the text before the first space as the hint. Example: "Jane Doe" gives space 4
            // and hint "Jane". A name with no space (index -1) or a leading space (index 0) keeps
            // the whole name. name must be non-null here; hasContent reports false without it.
            int space = recipientHint.indexOf(" ");
            if (space > 0 && space < name.length()) {
                recipientHint = name.substring(0, space);
            }
            inlineMessage.setSendToHint(recipientHint);

            // Remember when the message has been sent.
            inlineMessage.setStatusListener(new InlineMessageView.StatusListener() {
                @Override
                public void onSent(boolean messageSent) {
                    // The result is stored on the widget rather than the view, so it outlives the
                    // view and is written to the Parcel.
                    AgentWidget.this.messageSent = messageSent;
                    HsAnalytics.trackEventFull("ldp",
                            "message " + analyticType,
                            analyticLabel,
                            null,
                            null,
                            homeAnnotation);

                    // Record the positive action in the AppUsageStore while the view has a context.
                    if (inlineMessage.getContext() != null) {
                        AppUsageStore.markPositiveActionTaken();
                    }
                }

                @Override
                public void onRecipientResolved(boolean recipientChanged) {
                }
            });

            // If we have already sent to this agent before, then indicate it.
            if (messageSent) {
                // Restores the sent look for a view rebuilt after an earlier send.
                inlineMessage.setSentState(true);
            }

            // Analytics.
            inlineMessage.setAnalyticsParams("chat", "send from ldp widget", analyticLabel, "from ldp agent widget");
        }

        return view;
    }

    @Override
    public WidgetType getWidgetType() {
        return WidgetType.Agent;
    }

    @Override
    public boolean hasContent() {
        // title is the field inherited from the base widget.
        return title != null && name != null;  // At least need the widget title and agent name.
    }

    @Override
    public void loadFromJson(JsonObject objectWrapper, HomeAnnotation homeAnnotation) {
        name = extractString(objectWrapper, "name");
        initials = extractString(objectWrapper, "initials");
        photo = extractString(objectWrapper, "photo");
        office = extractString(objectWrapper, "office");
        license = extractString(objectWrapper, "license");
        phone1Label = extractString(objectWrapper, "phone1_label");
        phone1Display = extractString(objectWrapper, "phone1_display");
        phone1Action = extractString(objectWrapper, "phone1_action");
        // A missing SMS key defaults to false.
        phone1Sms = objectWrapper.has("phone1_sms") && objectWrapper.get("phone1_sms").getAsBoolean();
        phone2Label = extractString(objectWrapper, "phone2_label");
        phone2Display = extractString(objectWrapper, "phone2_display");
        phone2Action = extractString(objectWrapper, "phone2_action");
        phone2Sms = objectWrapper.has("phone2_sms") && objectWrapper.get("phone2_sms").getAsBoolean();
        email = extractString(objectWrapper, "email");

        chatRecipientId = extractString(objectWrapper, "chat_recipient_id");

        analyticType = extractString(objectWrapper, "analytic_type");
        analyticLabel = extractString(objectWrapper, "analytic_label");
        // Kept for the analytics events, the email intent and the inline message attachment.
        this.homeAnnotation = homeAnnotation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the Parcel format, and the constructor below reads the same
        // sequence. Booleans are written as single bytes of 1 or 0.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(initials);
        dest.writeString(photo);
        dest.writeString(office);
        dest.writeString(license);
        dest.writeString(phone1Label);
        dest.writeString(phone1Display);
        dest.writeString(phone1Action);
        dest.writeByte(phone1Sms ? (byte)1 : (byte)0);
        dest.writeString(phone2Label);
        dest.writeString(phone2Display);
        dest.writeString(phone2Action);
        dest.writeByte(phone2Sms ? (byte)1 : (byte)0);
        dest.writeString(email);
        dest.writeString(chatRecipientId);
        dest.writeByte(messageSent ? (byte)1 : (byte)0);
        dest.writeString(analyticType);
        dest.writeString(analyticLabel);
        dest.writeParcelable(homeAnnotation, flags);
    }

    /**
     * Must read in exactly writeToParcel's order; a byte of 1 means true and any other value means
     * false.
     */
    protected AgentWidget(Parcel in) {
        super(in);
        name = in.readString();
        initials = in.readString();
        photo = in.readString();
        office = in.readString();
        license = in.readString();
        phone1Label = in.readString();
        phone1Display = in.readString();
        phone1Action = in.readString();
        phone1Sms = in.readByte() == 1;
        phone2Label = in.readString();
        phone2Display = in.readString();
        phone2Action = in.readString();
        phone2Sms = in.readByte() == 1;
        email = in.readString();
        chatRecipientId = in.readString();
        messageSent = in.readByte() == 1;
        analyticType = in.readString();
        analyticLabel = in.readString();
        homeAnnotation = in.readParcelable(HomeAnnotation.class.getClassLoader());
    }

    /**
     * Lets the framework rebuild this widget from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<AgentWidget>() {
        @Override
        public AgentWidget createFromParcel(Parcel in) {
            return new AgentWidget(in);
        }

        @Override
        public AgentWidget[] newArray(int size) {
            return new AgentWidget[size];
        }
    };
}
