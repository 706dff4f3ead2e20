/*
 * Caches the views of one agent directory row so that binding does not repeat findViewById
 * lookups. Besides fixed fields for name, photo, location, office, license, two buttons and a
 * section header, it holds ten numbered key/value text pairs that RosterAgentAdapter fills from an
 * agent's extras. A field is null when the inflated layout lacks that id, so the adapter checks
 * the optional ones before use.
 */
package app.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldevex.R;
import com.aldevex.widgets.WebImage;

import java.util.ArrayList;
import java.util.List;

public class AgentViewHolder extends RecyclerView.ViewHolder {
    public TextView nameView;
    public WebImage photoView;
    public TextView locationView;
    public TextView officeView;
    public TextView licenseView;
    public View setAsAgentButton;
    public View viewListingsButton;
    public TextView sectionHeader;
    /**
     * Index i in keyViews pairs with index i in valueViews. Both are filled in the same order, ids
     * 0 through 9, so each list has ten entries, some of which may be null.
     */
    private List<TextView> keyViews = new ArrayList<TextView>();
    private List<TextView> valueViews = new ArrayList<TextView>();

    public AgentViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.agent_name);
        photoView = itemView.findViewById(R.id.agent_photo);
        locationView = itemView.findViewById(R.id.agent_location);
        officeView = itemView.findViewById(R.id.agent_office_name);
        licenseView = itemView.findViewById(R.id.agent_license_number);
        setAsAgentButton = itemView.findViewById(R.id.btn_set_as_agent);
        viewListingsButton = itemView.findViewById(R.id.btn_view_listings);
        sectionHeader = itemView.findViewById(R.id.agent_list_section_header);

        keyViews.add(itemView.findViewById(R.id.agent_key_0));
        keyViews.add(itemView.findViewById(R.id.agent_key_1));
        keyViews.add(itemView.findViewById(R.id.agent_key_2));
        keyViews.add(itemView.findViewById(R.id.agent_key_3));
        keyViews.add(itemView.findViewById(R.id.agent_key_4));
        keyViews.add(itemView.findViewById(R.id.agent_key_5));
        keyViews.add(itemView.findViewById(R.id.agent_key_6));
        keyViews.add(itemView.findViewById(R.id.agent_key_7));
        keyViews.add(itemView.findViewById(R.id.agent_key_8));
        keyViews.add(itemView.findViewById(R.id.agent_key_9));

        valueViews.add(itemView.findViewById(R.id.agent_value_0));
        valueViews.add(itemView.findViewById(R.id.agent_value_1));
        valueViews.add(itemView.findViewById(R.id.agent_value_2));
        valueViews.add(itemView.findViewById(R.id.agent_value_3));
        valueViews.add(itemView.findViewById(R.id.agent_value_4));
        valueViews.add(itemView.findViewById(R.id.agent_value_5));
        valueViews.add(itemView.findViewById(R.id.agent_value_6));
        valueViews.add(itemView.findViewById(R.id.agent_value_7));
        valueViews.add(itemView.findViewById(R.id.agent_value_8));
        valueViews.add(itemView.findViewById(R.id.agent_value_9));
    }

    /**
     * Returns null for any index outside 0..size-1 instead of throwing, so callers can loop over a
     * fixed count; for example, index 10 or -1 gives null.
     */
    public TextView getKeyView(int index) {
        if (index < 0) {
            return null;
        }
        if (index < keyViews.size()) {
            return keyViews.get(index);
        }
        return null;
    }

    /**
     * Same bounds rule as getKeyView, applied to the value column.
     */
    public TextView getValueView(int index) {
        if (index < 0) {
            return null;
        }
        if (index < valueViews.size()) {
            return valueViews.get(index);
        }
        return null;
    }
}
