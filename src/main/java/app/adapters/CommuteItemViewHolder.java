/*
 * Holds the subviews of one commute row and turns each click or arrival-time slider change on them
 * into a call on a CommuteItemListener, tagged with the row's current adapter position. The
 * constructor looks up every subview by id and routes clicks from the interactive ones to this
 * holder's onClick, which picks the listener method from the clicked view's id. Subviews missing
 * from the inflated layout stay null and are skipped when binding, so one holder works with
 * layouts that lack some sections. With no listener set, clicks and slider changes are ignored.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.aldevex.R;
import com.aldevex.commute.constants.CommuteType;
import com.aldevex.views.TriStateToggleButton;
import com.aldevex.widgets.TimeSliderView;

public class CommuteItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, TimeSliderView.TimeSliderChangedListener {

    /**
     * Receiver of every row event; may be null, in which case onClick and onTimeSelected do
     * nothing.
     */
    private CommuteItemListener listener;

    public View defaultInfoContainer;
    public TextView nameLabel;
    public TextView addressLabel;
    public TextView descriptionLabel;
    public ImageView commuteTypeIcon;

    public View addLocationText;
    public View removeButton;
    public TriStateToggleButton activeToggle;

    public View durationContainer;
    public View durationLabel;
    public TextView durationValue;
    public View durationMinus;
    public View durationPlus;

    public View arrivalTimeLabel;
    public View arrivalTimeContainer;
    public TimeSliderView arrivalTimeSlider;

    public View rushHourLabel;
    public ToggleButton rushHourToggle;

    public View transportLabel;
    public View transportContainer;
    public RadioButton driveButton;
    public RadioButton transitButton;
    public RadioButton bikeButton;
    public RadioButton walkButton;

    public CommuteItemViewHolder(View view, CommuteItemListener listener) {
        super(view);

        this.listener = listener;

        this.defaultInfoContainer = view.findViewById(R.id.default_info_container);
        this.nameLabel = view.findViewById(R.id.label_name);
        this.addressLabel = view.findViewById(R.id.label_address);
        this.descriptionLabel = view.findViewById(R.id.label_description);
        this.commuteTypeIcon = view.findViewById(R.id.img_commute_type);
        // bindClick skips any view that findViewById did not find, so a layout without this
        // container does not throw.
        bindClick(defaultInfoContainer);

        this.addLocationText = view.findViewById(R.id.commute_time_add_location_text);
        this.removeButton = view.findViewById(R.id.btn_remove);
        this.activeToggle = view.findViewById(R.id.toggle_active);
        bindClick(addLocationText);
        bindClick(removeButton);
        bindClick(activeToggle);

        this.durationContainer = view.findViewById(R.id.container_duration);
        this.durationLabel = view.findViewById(R.id.label_duration);
        this.durationValue = view.findViewById(R.id.value_duration);
        this.durationMinus = view.findViewById(R.id.btn_duration_minus);
        this.durationPlus = view.findViewById(R.id.btn_duration_plus);
        bindClick(durationMinus);
        bindClick(durationPlus);

        this.arrivalTimeLabel = view.findViewById(R.id.label_arrival_time);
        this.arrivalTimeContainer = view.findViewById(R.id.container_arrival_time);
        this.arrivalTimeSlider = view.findViewById(R.id.slider_arrival_time);
        this.rushHourLabel = view.findViewById(R.id.label_rush_hour);
        this.rushHourToggle = view.findViewById(R.id.btn_rush_hour);
        bindClick(rushHourToggle);
        // The slider reports through onTimeSelected rather than a click, so it gets its own
        // listener, and only when the layout has one.
        if (arrivalTimeSlider != null) {
            arrivalTimeSlider.setTimeSliderChangedListener(this);
        }

        this.transportLabel = view.findViewById(R.id.label_type_of_transportation);
        this.transportContainer = view.findViewById(R.id.container_type_of_transportation);
        this.driveButton = view.findViewById(R.id.btn_commute_type_drive);
        this.transitButton = view.findViewById(R.id.btn_commute_type_transit);
        this.bikeButton = view.findViewById(R.id.btn_commute_type_bike);
        this.walkButton = view.findViewById(R.id.btn_commute_type_walk);
        bindClick(driveButton);
        bindClick(transitButton);
        bindClick(bikeButton);
        bindClick(walkButton);
    }

    @Override
    public void onTimeSelected(View view, int minutes) {
        if (listener != null) {
            listener.onRushHourChanged(this, getAdapterPosition(), minutes);
        }
    }

    /**
     * Any id other than transit, bike or walk yields DRIVE, including ids that are not transport
     * buttons, so onClick checks isCommuteTypeButton before calling this.
     */
    protected CommuteType toCommuteType(int viewId) {
        if (viewId == R.id.btn_commute_type_transit) {
            return CommuteType.TRANSIT;
        } else if (viewId == R.id.btn_commute_type_bike) {
            return CommuteType.BIKE;
        } else if (viewId == R.id.btn_commute_type_walk) {
            return CommuteType.WALK;
        } else {
            return CommuteType.DRIVE;
        }
    }

    protected boolean isDurationButton(int viewId) {
        return viewId == R.id.btn_duration_plus || viewId == R.id.btn_duration_minus;
    }

    protected boolean isCommuteTypeButton(int viewId) {
        return viewId == R.id.btn_commute_type_drive || viewId == R.id.btn_commute_type_transit
                || viewId == R.id.btn_commute_type_bike || viewId == R.id.btn_commute_type_walk;
    }

    protected void bindClick(View v) {
        if (v != null) {
            v.setOnClickListener(this);
        }
    }

    /**
     * <p>OnClick listener bound to the item's subviews. Passes the items arguments to the
     * CommuteItemViewHolder's listener, if it's set.</p>
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The position is read at click time rather than stored at bind, so it reflects moves
            // since the row was bound.
            int viewId = v.getId();
            int index = getAdapterPosition();
            if (viewId == R.id.btn_remove) {
                listener.onRemoveClicked(v, index);

            } else if (viewId == R.id.toggle_active) {
                listener.onActiveToggled(v, index);

            } else if (viewId == R.id.commute_time_add_location_text) {
                listener.onAddLocationClicked(v, index);

            } else if (viewId == R.id.btn_rush_hour) {
                // The toggle has no minute value to send, so it passes -9998 when checked and
                // -9999 when unchecked through the minutes argument.
                listener.onRushHourChanged(this, index, ((ToggleButton) v).isChecked() ? -9998 : -9999);

            } else if (isDurationButton(viewId)) {
                // true means the plus button was tapped, false the minus button.
                listener.onDurationChanged(this, index, (viewId == R.id.btn_duration_plus));

            } else if (isCommuteTypeButton(viewId)) {
                listener.onCommuteTypeChanged(this, index, toCommuteType(viewId));

            } else if (viewId == R.id.default_info_container) {
                listener.onInfoClicked(v, index);
            }
        }
    }

    /**
     * Row callbacks; every call from this holder passes the adapter position read when the event
     * happened.
     */
    public interface CommuteItemListener {
        // Container
        void onInfoClicked(View v, int pos);

        // Active
        void onActiveToggled(View v, int pos);
        void onAddLocationClicked(View v, int pos);
        void onRemoveClicked(View v, int pos);

        // Duration
        void onDurationChanged(CommuteItemViewHolder holder, int pos, boolean isIncrement);

        // Arrival time
        void onRushHourChanged(CommuteItemViewHolder holder, int pos, int minutes);

        // Transport types
        void onCommuteTypeChanged(CommuteItemViewHolder holder, int pos, CommuteType commuteType);
    }
}
