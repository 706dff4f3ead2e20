/*
 * Fills an agent directory list from RosterAgent objects and wires up each row's actions. Binding
 * shows the name and a photo with an initials placeholder, and hides the location, office and
 * license lines when empty. It shows a first-letter section header wherever the last-name initial
 * changes, and fills up to ten key/value extras whose taps email, call or text, or open a web
 * page. The buttons either brand the app with the agent or post search criteria to the activity's
 * SearchSuggestionsViewModel. A row tap posts the agent on EventBus, and branding and selection
 * also log analytics events.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.agent2.AgentBranding;
import app.brand.FeatureFlags;

import com.aldevex.FilterCriteria;
import com.aldevex.R;
import com.aldevex.activities.WebActivity;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.models.RosterAgent;
import com.aldevex.models.RosterAgentExtra;
import com.aldevex.search.SearchCriteriaFactory;
import com.aldevex.util.EmailValidator;
import com.aldevex.util.PhoneUtils;
import com.aldevex.util.ViewUtils;
import com.aldevex.util.KeyboardUtils;
import com.aldevex.viewmodel.SearchSuggestionsViewModel;
import com.aldevex.widgets.PlaceholderDrawable;

import events.EventBus;
import settings.AgentSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RosterAgentAdapter extends RecyclerView.Adapter<AgentViewHolder> {


    /**
     * Starts empty, so the count is 0 before setAgents. setAgents stores the caller's list itself,
     * so clearAgents empties that same list object.
     */
    protected List<RosterAgent> agents;
    protected LayoutInflater inflater;
    private FragmentActivity activity;

    public RosterAgentAdapter(FragmentActivity activity) {
        init(activity);
    }

    /**
     * Needs the activity for the inflater now and, later, for the activity-scoped view model in
     * openSearchSuggestions.
     */
    private void init(FragmentActivity activity) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        agents = new ArrayList<>();
        this.activity = activity;
    }

    /**
     * Reads the RosterAgentExtra stored on the view as its tag during binding; untagged views do
     * nothing, as do actions not listed in the switch.
     */
    void handleExtraClick(final RosterAgent agent, TextView v) {
        if (v.getTag() == null) return;
        RosterAgentExtra extra = (RosterAgentExtra) v.getTag();
        switch (extra.getAction()) {
            case EMAIL:
                EmailValidator.composeEmail(v.getContext(), extra.getActionValue());
                HsAnalytics.trackLegacyEvent("agent roster", "email agent",
                        AgentBranding.formatAgentLabel(agent), "EmailAgentViaDirectory");
                break;
            case PHONE:
                // The agent id and name go into the tracking params for both call and text, and
                // which event is logged depends on what the user picks in the dialog.
                final Map<String, String> params = new HashMap<>();
                params.put("Agent Id", agent.getAgentId());
                params.put("Agent Name", agent.getName());
                PhoneUtils.showCallOrTextDialog(v.getContext(), extra.getActionValue(),
                        new PhoneUtils.PhoneActionListener() {
                            @Override
                            public void onCall(String phone) {
                                HsAnalytics.trackParamEvent("agent roster", "call agent",
                                        AgentBranding.formatAgentLabel(agent),
                                        "CallAgentViaDirectory", params);

                            }

                            @Override
                            public void onSms(String phone) {
                                HsAnalytics.trackParamEvent("agent roster", "text agent",
                                        AgentBranding.formatAgentLabel(agent),
                                        "TextAgentViaDirectory", params);
                            }
                        });
                break;
            case HTTP:
            case HTTPS:
                // HTTP and HTTPS extras share one path and open in the app's own WebActivity.
                Intent intent = new Intent(v.getContext(), WebActivity.class);
                intent.putExtra("com.aldevex.URL", extra.getActionValue());
                v.getContext().startActivity(intent);
                break;
        }
    }

    /**
     * Publishes agent-based filter criteria through the SearchSuggestionsViewModel scoped to the
     * activity, so anything observing that activity's instance gets the new criteria. Nothing
     * happens without an activity.
     */
    void openSearchSuggestions(RosterAgent agent) {
        if (activity != null) {
            FilterCriteria criteria = SearchCriteriaFactory.agentCriteria(agent);
            SearchSuggestionsViewModel model = new ViewModelProvider(activity)
                    .get(SearchSuggestionsViewModel.class);
            model.getCriteria().setValue(criteria);
        }
    }

    void logAgentSelected(RosterAgent agent) {
        EventBus.post(agent);
        HsAnalytics.trackLabeledEvent("agent roster", "select agent",
                AgentBranding.formatAgentLabel(agent));
    }

    @Override
    public void onBindViewHolder(final AgentViewHolder holder, int pos) {
        // A null entry leaves the recycled row showing whatever it last held.
        final RosterAgent agent = this.agents.get(pos);
        if (agent == null) {
            return;
        }
        holder.nameView.setText(agent.getName());

        // The same initials drawable serves as both the loading and the error image, so a missing
        // or failed photo still shows the agent's initials.
        PlaceholderDrawable d = new PlaceholderDrawable(agent.getInitials());
        holder.photoView.setLoadingDrawable(d);
        holder.photoView.setErrorDrawable(d);
        holder.photoView.loadImage(agent.getPhotoUrl());

        if (holder.licenseView != null) {
            if (TextUtils.isEmpty(agent.getLicenseNumber())) {
                holder.licenseView.setVisibility(View.GONE);
            }
            else {
                holder.licenseView.setText(agent.getLicenseNumber());
                holder.licenseView.setVisibility(View.VISIBLE);
            }
        }
        if (holder.locationView != null) {
            // Location is also hidden whenever the location-hidden feature flag is on, even if the
            // agent has one.
            if (TextUtils.isEmpty(agent.getLocation()) || FeatureFlags.isLocationHidden()) {
                holder.locationView.setVisibility(View.GONE);
            }
            else {
                holder.locationView.setText(agent.getLocation());
                holder.locationView.setVisibility(View.VISIBLE);
            }
        }
        if (holder.officeView != null) {
            if (TextUtils.isEmpty(agent.getOfficeName())) {
                holder.officeView.setVisibility(View.GONE);
            }
            else {
                holder.officeView.setText(agent.getOfficeName());
                holder.officeView.setVisibility(View.VISIBLE);
            }
        }
        if (holder.viewListingsButton != null) {
            holder.viewListingsButton.setVisibility(agent.isMyListingsEnabled() ? View.VISIBLE : View.GONE);

            // Listeners are set on every bind because holders are recycled, so each new listener
            // replaces the one captured for the previous agent.
            holder.viewListingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSearchSuggestions(agent);
                }
            });
        }

        if (holder.setAsAgentButton != null) {
            // The button appears only for users who are not agents, for an agent who is not
            // already the current one, and when that agent allows branding.
            boolean show = !AgentBranding.isAgentRole()
                    && !AgentBranding.isCurrentAgent(agent)
                    && agent.isBrandingAllowed();
            holder.setAsAgentButton.setVisibility(show ? View.VISIBLE : View.GONE);

            holder.setAsAgentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setAgentBranded(agent);
                    // getAdapterPosition is read at click time because pos may be stale by then.
                    // Rebinding the row checks the visibility rule above again against the new
                    // branding.
                    RosterAgentAdapter.this.notifyItemChanged(holder.getAdapterPosition());
                }
            });
        }

        if (holder.sectionHeader != null) {
            // A header shows the first letter of the last name when it differs, ignoring case,
            // from the previous agent's, or when the previous agent has no usable last name;
            // agents with no last name get no header. Example: Adams, allen, Baker shows A over
            // Adams, nothing over allen and B over Baker.
            boolean showSectionHeader = true;
            if (!TextUtils.isEmpty(agent.getLastName())) {
                if (pos > 0) {
                    RosterAgent lastAgent = this.agents.get(pos - 1);
                    if (lastAgent != null && !TextUtils.isEmpty(lastAgent.getLastName())) {
                        showSectionHeader = !agent.getLastName().substring(0, 1).equalsIgnoreCase(lastAgent.getLastName().substring(0, 1));
                    }
                }
                if (showSectionHeader) {
                    holder.sectionHeader.setText(agent.getLastName().substring(0, 1));
                    holder.sectionHeader.setVisibility(View.VISIBLE);
                }
                else {
                    holder.sectionHeader.setVisibility(View.GONE);
                }
            }
            else {
                holder.sectionHeader.setVisibility(View.GONE);
            }
        }

        if (holder.sectionHeader != null) {
            // The row click is wired only when the layout has a section header view. It passes the
            // header to ViewUtils.collapseView and posts the agent as selected.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewUtils.collapseView(holder.sectionHeader, false);
                    logAgentSelected(agent);
                }
            });

        }

        // Ten slots match the ten key/value pairs in AgentViewHolder, and slots past the agent's
        // extras are cleared so a recycled row shows no stale text.
        for (int i=0; i<10; i++) {
            RosterAgentExtra extra = null;
            if (i < agent.getExtras().size()) {
                extra = agent.getExtras().get(i);
            }
            TextView k = holder.getKeyView(i);
            if (k != null) {
                if (extra != null) {
                    // Keys get a trailing colon; for example, the label Email shows as "Email:".
                    k.setText(String.format("%s:", extra.getLabel()));
                }
                else {
                    k.setText("");
                }
            }
            final TextView v = holder.getValueView(i);
            if (v != null) {
                if (extra != null) {
                    v.setText(extra.getValue());
                    // The tag carries the extra to handleExtraClick, which reads the action from
                    // it.
                    v.setTag(extra);
                    // Phone extras become clickable only when PhoneUtils.hasPhone reports phone
                    // support; extras with any other action are always given a click listener.
                    if (extra.getAction() != RosterAgentExtra.Action.PHONE || PhoneUtils.hasPhone()) {
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                handleExtraClick(agent, (TextView) view);
                            }
                        });
                    }
                    // Web links are underlined across the whole value and take the link colour.
                    // Every other extra resets to the default text colour, undoing a link style
                    // left on a recycled view.
                    if (extra.isWebLink()) {
                        SpannableString content = new SpannableString(extra.getValue());
                        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                        v.setText(content);
                        v.setTextColor(ContextCompat.getColor(v.getContext(), R.color.default_link_text_color));
                    }
                    else {
                        v.setTextColor(ContextCompat.getColor(v.getContext(), R.color.default_text_color));
                    }
                }
                else {
                    v.setText("");
                }
            }
        }

        // Second pass, after all text is set: each key's parent container is hidden when none of
        // its TextView children has text. Example: an agent with three extras fills slots 0 to 2,
        // so the containers for slots 3 to 9 are hidden.
        for (int i=0; i<10; i++) {
            TextView k = holder.getKeyView(i);
            if (k != null) {
                ViewGroup container = (ViewGroup) k.getParent();
                boolean isEmpty = true;
                for (int x=0; x<container.getChildCount(); x++) {
                    View child = container.getChildAt(x);
                    if (child instanceof TextView) {
                        TextView v = (TextView) child;
                        if (v.getText().length() > 0) {
                            isEmpty = false;
                            break;
                        }
                    }
                }

                if (isEmpty) {
                    container.setVisibility(View.GONE);
                }
                else {
                    container.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public AgentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.list_agent_details_item, parent, false);
        return new AgentViewHolder(view);
    }

    /**
     * A null list keeps the current one but still refreshes the whole list.
     */
    public void setAgents(List<RosterAgent> agents) {
        if (agents != null) {
            this.agents = agents;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return agents.size();
    }

    public void clearAgents() {
        this.agents.clear();
        notifyDataSetChanged();
    }

    public List<RosterAgent> getAgents() {
        return agents;
    }

    /**
     * Saves the agent id and branding, then logs the change; a null agent is ignored.
     */
    void setAgentBranded(RosterAgent agent) {
        if (agent != null) {
            AgentSettings.saveAgentId(agent.getAgentId(), true);
            AgentBranding.saveAgentBranding(agent, true);
            HsAnalytics.trackLegacyEvent("agent branding", "set branded agent from directory",
                    AgentBranding.formatAgentLabel(agent),
                    "AgentBrandingViaDirectory");
        }
    }
}
