/*
 * Shows one roster agent's details in a dialog: photo, name, license, location, office, a button
 * that sets the agent as the branded agent or views their listings, an inline message box and a
 * list of extra fields. The agent arrives as a Parcelable argument, is read in onCreate and is
 * used throughout createContentView. Extra fields are matched by their list index to numbered
 * views found by resource name at runtime. Tapping a field sends it to onExtraClicked, which picks
 * a call or text, email or web page from its action and logs analytics for phone and email.
 */
package com.aldevex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import app.agent2.AgentBranding;
import app.brand.FeatureFlags;
import settings.AgentSettings;

import com.aldevex.FilterCriteria;
import com.aldevex.R;
import com.aldevex.activities.WebActivity;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.models.RosterAgent;
import com.aldevex.models.RosterAgentExtra;
import com.aldevex.search.SearchCriteriaFactory;
import com.aldevex.util.EmailValidator;
import com.aldevex.util.PhoneUtils;
import com.aldevex.viewmodel.SearchSuggestionsViewModel;
import com.aldevex.widgets.InlineMessageView;
import com.aldevex.widgets.PlaceholderDrawable;
import com.aldevex.widgets.WebImage;

import java.util.HashMap;
import java.util.Map;

public class AgentDetailsDialogFragment extends BaseDialogFragment {

    public static final String TAG = AgentDetailsDialogFragment.class.getSimpleName();
    /**
     * Set in onCreate from the "agent" argument and used by every view and click handler below.
     */
    RosterAgent agent;

    /**
     * Resolves an id by name at runtime; getIdentifier returns 0 when no such id exists, and the
     * null checks on the looked-up views treat that as an absent slot.
     */
    private int getViewId(String viewIdName) {
        return getResources().getIdentifier(viewIdName, "id", getContext().getPackageName());
    }

    public static AgentDetailsDialogFragment newInstance(RosterAgent agent) {
        AgentDetailsDialogFragment agentDetailsDialogFragment = new AgentDetailsDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("agent", agent);
        agentDetailsDialogFragment.setArguments(args);
        return agentDetailsDialogFragment;
    }

    /**
     * Picks the handling from the field's action; any action not listed here does nothing.
     */
    void onExtraClicked(final RosterAgentExtra fieldData) {
        switch (fieldData.getAction()) {
            case PHONE:
                final Map<String, String> params = new HashMap<>();
                params.put("Agent Id", agent.getAgentId());
                params.put("Agent Name", agent.getName());
                // Analytics fire only once the user picks call or text in the dialog, not when it
                // opens; params is shared by both callbacks.
                PhoneUtils.showCallOrTextDialog(getActivity(), fieldData.getActionValue(), new PhoneUtils.PhoneActionListener() {
                    @Override
                    public void onCall(String phoneNumber) {
                        HsAnalytics.trackParamEvent("agent roster", "call agent", AgentBranding.formatAgentLabel(agent), "CallAgentViaDirectory", params);
                    }
                    @Override
                    public void onSms(String phoneNumber) {
                        HsAnalytics.trackParamEvent("agent roster", "text agent", AgentBranding.formatAgentLabel(agent), "TextAgentViaDirectory", params);
                    }
                });
                break;
            case EMAIL:
                EmailValidator.sendEmail(getActivity(), fieldData.getActionValue());
                HsAnalytics.trackLegacyEvent("agent roster", "email agent", AgentBranding.formatAgentLabel(agent), "EmailAgentViaDirectory");
                break;
            // Both schemes open the field's value in the in-app WebActivity.
            case HTTP:
            case HTTPS:
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("com.aldevex.URL", fieldData.getActionValue());
                startActivity(intent);
                break;
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_agent_details, container, false);

        Button btn;

        WebImage agentPhoto = rootView.findViewById(R.id.agent_photo);
        if (agentPhoto != null) {
            // One drawable built from the initials serves as both loading and error image, so the
            // initials stay visible if the photo fails to load.
            PlaceholderDrawable placeholderDrawable = new PlaceholderDrawable(agent.getInitials(), getResources().getDimensionPixelSize(R.dimen.placeholder_large_text_size));
            agentPhoto.setLoadingDrawable(placeholderDrawable);
            agentPhoto.setErrorDrawable(placeholderDrawable);
            agentPhoto.loadImage(agent.getPhotoUrl());
        }

        // The same TextView variable is reused for each header field, and each field is hidden
        // when its value is empty.
        TextView editText = rootView.findViewById(R.id.agent_name);
        if (editText != null) {
            editText.setText(agent.getName());
            if (TextUtils.isEmpty(agent.getName())) {
                editText.setVisibility(View.GONE);
            }
        }

        editText = rootView.findViewById(R.id.agent_license_number);
        if (editText != null) {
            editText.setText(agent.getLicenseNumber());
            if (TextUtils.isEmpty(agent.getLicenseNumber())) {
                editText.setVisibility(View.GONE);
            }
        }

        editText = rootView.findViewById(R.id.agent_location);
        if (editText != null) {
            editText.setText(agent.getLocation());
            // Location is also hidden when the feature flag says so, even if a value exists.
            if (TextUtils.isEmpty(agent.getLocation()) || FeatureFlags.hideAgentLocation()) {
                editText.setVisibility(View.GONE);
            }
        }

        editText = rootView.findViewById(R.id.agent_office_name);
        if (editText != null) {
            editText.setText(agent.getOfficeName());
            if (TextUtils.isEmpty(agent.getOfficeName())) {
                editText.setVisibility(View.GONE);
            }
        }

        // Becomes false only when the set-as-agent button exists and is hidden; only then can the
        // view-listings button appear. If the layout has no set-as-agent button, it stays true and
        // listings stay hidden.
        boolean showExtras = true;
        btn = rootView.findViewById(R.id.btn_set_as_agent);
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves both the agent id and the branding before any dismissal; the dialogs
                    // are closed only in alert mode, otherwise this dialog stays open.
                    AgentSettings.saveAgentId(agent.getAgentId(), true);
                    AgentBranding.saveAgentBranding(agent, true);
                    if (isAlertMode()) {
                        dismissAll();
                    }
                    HsAnalytics.trackLegacyEvent("agent branding", "set branded agent from directory", AgentBranding.formatAgentLabel(agent), "AgentBrandingViaDirectory");
                }
            });

            //Hide set as agent button and show my listings
            if (AgentBranding.isAgentRole() || AgentBranding.isCurrentAgent(agent) || !agent.isBrandingAllowed()) {
                btn.setVisibility(View.GONE);
                showExtras = false;
            }
        }

        btn = rootView.findViewById(R.id.btn_view_listings);
        // Shown only when the set-as-agent button was hidden and the agent has listings enabled.
        if (btn != null && !showExtras && agent.isMyListingsEnabled()) {
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Publishes the agent's search criteria on the activity-scoped
                    // SearchSuggestionsViewModel, so observers sharing that activity's model
                    // receive it; the dialog itself is not closed here.
                    FilterCriteria crit = SearchCriteriaFactory.agentCriteria(agent);
                    if (getActivity() != null) {
                        SearchSuggestionsViewModel searchViewModel = new ViewModelProvider(getActivity()).get(SearchSuggestionsViewModel.class);
                        searchViewModel.getCriteria().setValue(crit);
                    }
                }
            });

        }

        final InlineMessageView agentInlineMessageView = rootView.findViewById(R.id.agent_inline_message);
        if (agentInlineMessageView != null) {
            final View inlineMessageTitle = rootView.findViewById(R.id.agent_inline_message_title);
            // The callback sets the title's visibility from whether the recipient will be shown.
            agentInlineMessageView.lookupRecipient(agent.getHsAgentId(), agent.getMlsAgentId(), new InlineMessageView.StatusListener() {
                @Override
                public void onRecipientResolved(boolean willShow) {
                    // inlineMessageTitle may be null here when the layout has no title view.
                    if (inlineMessageTitle != null) {
                        inlineMessageTitle.setVisibility(willShow ? View.VISIBLE : View.GONE);
                    }
                }
                @Override
                public void onSent(boolean success) {}
            });
            agentInlineMessageView.setSendToHint(agent.getFirstName());
            agentInlineMessageView.setAnalyticsParams("chat", "send from agent roster", AgentBranding.formatAgentLabel(agent), "from agent roster");
            if (inlineMessageTitle != null) {
                // Until the recipient is resolved, the title follows the message view's current
                // visibility.
                inlineMessageTitle.setVisibility(agentInlineMessageView.getVisibility());
            }
        }

        // The list index is the slot number, and skipped fields still use up their index. For
        // example, extras [Phone, Location, Email] fill slots 0 and 2 and leave slot 1 in its
        // layout state.
        for (int i = 0; i < agent.getExtras().size(); i++) {
            final RosterAgentExtra fieldData = agent.getExtras().get(i);

            // Already shown
            if (fieldData.getLabel().equals("Location") || fieldData.getLabel().equals("Office")) {
                continue;
            }

            View agentFieldContainerView = rootView.findViewById(getViewId("agent_field_container_" + i));
            // A phone field gets no click handler on a device without phone support, so it is
            // shown but does nothing when tapped.
            if (agentFieldContainerView != null && (fieldData.getAction() != RosterAgentExtra.Action.PHONE || PhoneUtils.hasPhone())) {
                agentFieldContainerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onExtraClicked(fieldData);
                    }
                });
            }

            TextView keyTextView = rootView.findViewById(getViewId("agent_key_" + i));
            if (keyTextView != null) {
                keyTextView.setText(fieldData.getLabel());
                keyTextView.setVisibility(View.VISIBLE);
            }

            TextView valueTextView = rootView.findViewById(getViewId("agent_value_" + i));

            if (valueTextView != null) {
                valueTextView.setText(fieldData.getValue());
                valueTextView.setVisibility(View.VISIBLE);

                // Web links are underlined across their whole text and given the link colour.
                if (fieldData.isWebLink()) {
                    SpannableString content = new SpannableString(fieldData.getValue());
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    valueTextView.setText(content);
                    valueTextView.setTextColor(ContextCompat.getColor(valueTextView.getContext(), R.color.default_link_text_color));
                }
            }

            // Only phone and email fields get an icon; for other actions the icon view keeps its
            // layout state.
            if (fieldData.getAction() == RosterAgentExtra.Action.PHONE || fieldData.getAction() == RosterAgentExtra.Action.EMAIL) {
                ImageView imageView = rootView.findViewById(getViewId("agent_icon_" + i));
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);

                    switch (fieldData.getAction()) {
                        case PHONE:
                            imageView.setImageResource(R.drawable.ic_agent_phone);
                            break;
                        case EMAIL:
                            imageView.setImageResource(R.drawable.ic_agent_email);
                            break;
                    }

                }
            }

            // Each filled slot also shows its divider.
            View dividerView = rootView.findViewById(getViewId("agent_divider_" + i));
            if (dividerView != null) {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        return rootView;
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public int getDialogId() {
        return -9999;
    }

    @Override
    public int getToolbarTitle() {
        return R.string.agent_details;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No null check here: the fragment must be created through newInstance so the argument
        // exists.
        agent = getArguments().getParcelable("agent");
    }

}
