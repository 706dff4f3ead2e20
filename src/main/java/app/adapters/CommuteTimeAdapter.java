/*
 * Shows the user's saved commutes, up to three, as expandable rows followed by an add row, and
 * writes each edit straight onto the CommuteTime objects. The list comes from the
 * CommuteTimeManager singleton; the adapter changes membership only through the manager (add,
 * remove, replace) and reads sizes and positions from that list. Holders call back through
 * CommuteItemListener. Only one row is expanded at a time, tracked by selectedPosition, unless
 * brandingEnabled is set, in which case every row binds its editor values and taps do not expand.
 */
package app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.commute.CommuteTimeHelper;
import com.aldevex.commute.CommuteTimeManager;
import com.aldevex.commute.constants.CommuteType;
import com.aldevex.commute.models.CommuteTime;
import com.aldevex.views.TriStateToggleButton;
import com.aldevex.widgets.TimeSliderView;

import java.util.List;
import java.util.Locale;

import kotlinx.coroutines.CoroutineScope;

public class CommuteTimeAdapter extends RecyclerView.Adapter<CommuteItemViewHolder> implements CommuteItemViewHolder.CommuteItemListener {

    CommuteTimeManager commuteManager;
    List<CommuteTime> commuteTimes;
    LayoutInflater inflater;
    /**
     * Set from BaseApplication.isTablet(). When true, the expand/collapse visibility logic is
     * skipped and every row binds its duration, slider and transport controls.
     */
    boolean brandingEnabled;
    /**
     * Read-only lists never expand rows: info taps are ignored and each row's info container is
     * made unclickable.
     */
    boolean readOnly;
    CommuteTimeListener listener;
    CoroutineScope scope;

    /**
     * Position of the single expanded row, or -1 when none is expanded.
     */
    int selectedPosition = -1;

    public CommuteTimeAdapter(Context context, boolean readOnly, CommuteTimeListener listener,
                              CoroutineScope scope) {
        inflater = LayoutInflater.from(context);
        brandingEnabled = BaseApplication.isTablet();
        this.readOnly = readOnly;
        commuteManager = CommuteTimeManager.getInstance();

        // Every count and position below indexes into this list, but the adapter never adds to or
        // removes from it directly, only through commuteManager.
        commuteTimes = commuteManager.getCommuteTimesList();
        this.listener = listener;
        this.scope = scope;
    }

    /**
     * Returns a drawable id, or -1 for a null or unmapped type; bindIcon takes -1 to mean that the
     * current image stays.
     */
    private int iconForType(CommuteType type) {
        if (type == null) {
            return -1;
        }

        switch(type) {
            case DRIVE:
                return R.drawable.ic_commute_car;
            case TRANSIT:
                return R.drawable.ic_commute_bus;
            case BIKE:
                return R.drawable.ic_commute_bike;
            case WALK:
                return R.drawable.ic_commute_walk;
            default:
                return -1;
        }
    }

    /**
     * The add row sits just past the last commute, so with two commutes, position 2 is the add
     * row.
     */
    private boolean isAddPosition(int position) {
        return position == commuteTimes.size();
    }

    /**
     * Hidden views use GONE, but the active toggle uses INVISIBLE so it keeps its space. In an
     * editable list, an expanded row hides the toggle and shows the remove button and every
     * section, while a collapsed row shows only the toggle. In a read-only list, the toggle is
     * hidden, the remove button is shown and every section is hidden.
     */
    private void updateVisibility(CommuteItemViewHolder holder, boolean active) {
        if (holder != null) {
            if (holder.activeToggle != null) {
                int visibility = readOnly || active ? View.INVISIBLE : View.VISIBLE;
                holder.activeToggle.setVisibility(visibility);
            }
            setVisible(holder.removeButton, readOnly || active);
            setVisible(holder.durationLabel, !readOnly && active);
            setVisible(holder.durationContainer, !readOnly && active);
            setVisible(holder.arrivalTimeLabel, !readOnly && active);
            setVisible(holder.arrivalTimeContainer, !readOnly && active);
            setVisible(holder.transportLabel, !readOnly && active);
            setVisible(holder.transportContainer, !readOnly && active);
        }
    }

    private void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Every type other than DRIVE hides the arrival slider and shows the rush-hour label and
     * toggle; DRIVE does the reverse. Both values are set before the visibility switch, so
     * whichever control is shown already holds the current value.
     */
    private void bindSlider(CommuteItemViewHolder holder, CommuteTime time) {
        boolean isRushHour = time.getCommuteType() != CommuteType.DRIVE;
        if (holder.arrivalTimeSlider != null) {
            holder.arrivalTimeSlider.setProgress(time.getArrivalTime());
        }
        if (holder.rushHourToggle != null) {
            holder.rushHourToggle.setChecked(time.isRushHour());
        }

        setVisible(holder.arrivalTimeSlider, !isRushHour);
        setVisible(holder.rushHourLabel, isRushHour);
        setVisible(holder.rushHourToggle, isRushHour);
    }

    private void bindIcon(CommuteItemViewHolder holder, CommuteTime time) {
        if (holder.commuteTypeIcon != null) {
            int icon = iconForType(time.getCommuteType());
            if (icon != -1) {
                holder.commuteTypeIcon.setImageResource(icon);
            }
        }
    }

    /**
     * Checks the radio button for the given type; a type with no matching button leaves the
     * selection untouched.
     */
    private void checkTypeButton(CommuteItemViewHolder holder, CommuteType type) {
        if (holder != null) {
            RadioButton button = null;
            switch (type) {
                case DRIVE:
                    button = holder.driveButton;
                    break;
                case TRANSIT:
                    button = holder.transitButton;
                    break;
                case BIKE:
                    button = holder.bikeButton;
                    break;
                case WALK:
                    button = holder.walkButton;
                    break;
            }
            if (button != null) {
                button.setChecked(true);
            }
        }
    }

    /**
     * Example: a 30-minute duration gives "Arrive at <time> in 30 minutes", with the time
     * formatted by CommuteTimeHelper.
     */
    private void bindArriveText(CommuteItemViewHolder holder, CommuteTime time) {
        if (holder.descriptionLabel != null) {
            String timeString = CommuteTimeHelper.formatClockTimeOneLine(time.getArrivalTime());
            int duration = time.getDuration();
            holder.descriptionLabel.setText(String.format(Locale.getDefault(), "Arrive at %s in %d minutes", timeString, duration));
        }
    }

    private void bindDurationText(CommuteItemViewHolder holder, CommuteTime time) {
        if (holder.durationValue != null && time != null) {
            holder.durationValue.setText(CommuteTimeHelper.formatMinutes(time.getDuration()));
        }
    }

    /**
     * Caps the list at three commutes; at three, the add row disappears and addTime does nothing.
     */
    private boolean canAddTime() {
        return commuteTimes.size() < 3;
    }

    @Override
    public void onBindViewHolder(CommuteItemViewHolder holder, final int position) {
        // The add row has no CommuteTime behind it, so its layout is left as inflated.
        if (isAddPosition(position)) {
            return;
        }

        final CommuteTime time = commuteTimes.get(position);
        if (time == null) {
            return;
        }

        holder.defaultInfoContainer.setClickable(!readOnly);

        if (holder.nameLabel != null) {
            holder.nameLabel.setText(time.getName());
        }
        if (holder.addressLabel != null) {
            holder.addressLabel.setText(time.getAddress());
        }
        if (holder.activeToggle != null) {
            holder.activeToggle.setStateIndex(position);
            holder.activeToggle.setChecked(time.isActive());
        }

        bindArriveText(holder, time);
        bindIcon(holder, time);

        // Only the row at selectedPosition counts as expanded. The editor fields are bound for it,
        // or for every row when brandingEnabled is set, so collapsed rows skip that work.
        boolean active = selectedPosition == position;
        if (!brandingEnabled) {
            updateVisibility(holder, active);
        }
        if (active || brandingEnabled) {
            if (holder.durationValue != null) {
                holder.durationValue.setText(CommuteTimeHelper.formatMinutes(time.getDuration()));
            }
            if (holder.arrivalTimeContainer != null) {
                bindSlider(holder, time);
            }
            if (holder.transportContainer != null) {
                checkTypeButton(holder, time.getCommuteType());
            }
        }
    }

    @Override
    public CommuteItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;

        // View type 0 is a commute row and 1 is the add row, matching getItemViewType; both kinds
        // use the same holder class.
        switch(viewType) {
            case 0:
                v = inflater.inflate(R.layout.list_commute_time_item, parent, false);
                break;
            case 1:
                v = inflater.inflate(R.layout.list_commute_time_add_item, parent, false);
                break;
            default:
                break;
        }

        return new CommuteItemViewHolder(v, this);
    }

    /**
     * Removal goes through the manager, then the selection is cleared because later rows shift up.
     * When the list has just become empty, no single-item notice is sent, since getItemCount then
     * reports 0 rows, the add row included.
     */
    void removeTime(int position) {
        if (!isAddPosition(position)) {
            commuteManager.removeCommuteTime(commuteTimes.get(position));
            if (commuteTimes.size() > 0) {
                notifyItemRemoved(position);
            }
            clearSelection();
        }
    }

    void selectTime(int position) {
        // Tapping the expanded item saves it and collapses it
        if (position == selectedPosition) {
            // Passes the edited object back to the manager before collapsing the row.
            commuteManager.replaceCommuteTime(commuteTimes.get(selectedPosition));
            clearSelection();
            notifyItemChanged(position);
            return;
        }
        // For a different, non-add row, the old expanded row is rebound before selectedPosition
        // moves so that it collapses, then the new row is rebound so that it expands.
        if (!isAddPosition(position)) {
            notifyItemChanged(selectedPosition);
            selectedPosition = position;
            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    public void onDurationChanged(CommuteItemViewHolder holder, int position, boolean increase) {
        final CommuteTime time = commuteTimes.get(position);
        if (time != null) {
            int duration = time.getDuration();
            if (increase) {
                duration += 5;
            } else {
                duration -= 5;
            }

            // Durations move in 5-minute steps within 5..90 for DRIVE and 5..60 for other types,
            // and a step outside that range is dropped silently. Example: a drive at 90 pressed up
            // would be 95 and is ignored; a walk at 10 pressed down becomes 5.
            int max = time.getCommuteType() == CommuteType.DRIVE ? 90 : 60;
            if (duration <= max && duration >= 5) {
                time.setDuration(duration);
                // A valid change drops the polygons and marks the commute dirty; only the two text
                // views are rebound, not the whole row.
                time.setPolygons(null);
                time.setDirty(true);
                bindDurationText(holder, time);
                bindArriveText(holder, time);
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows, not even the add row. Examples: 0 commutes give 0 rows, 1
        // gives 2 (the commute plus the add row), and 3 give 3 because the cap hides the add row.
        int count = commuteTimes.size();
        if (count == 0) {
            return 0;
        }
        return count + (canAddTime() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (canAddTime() && isAddPosition(position)) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onInfoClicked(View v, int position) {
        if (!brandingEnabled && !readOnly) {
            selectTime(position);
        }
    }

    @Override
    public void onAddLocationClicked(View v, int position) {
        if (listener != null) {
            listener.onTimeEdit(position);
        }
    }

    @Override
    public void onActiveToggled(View v, int position) {
        final CommuteTime time = commuteTimes.get(position);
        if (time != null) {
            // Flips the active flag in place, then lets the manager update its dirty state and
            // refresh this commute on the adapter's coroutine scope.
            time.setActive(!time.isActive());
            commuteManager.updateDirtyState();
            commuteManager.refreshCommuteTime(time, scope);
        }
    }

    @Override
    public void onRushHourChanged(CommuteItemViewHolder holder, int position, int time) {
        final CommuteTime commuteTime = commuteTimes.get(position);
        if (commuteTime != null) {
            // -9998 and -9999 are sentinel values that switch rush hour on or off without an arrival time
            if (time == -9998) {
                commuteTime.setRushHour(true);
            }
            else if (time == -9999) {
                commuteTime.setRushHour(false);
            }
            else {
                // Any other value is an arrival time from the slider, and setting one also turns
                // rush hour off.
                commuteTime.setArrivalTime(time);
                commuteTime.setRushHour(false);
            }
            commuteTime.setPolygons(null);
            commuteTime.setDirty(true);
            bindArriveText(holder, commuteTime);
        }
    }

    @Override
    public void onRemoveClicked(View v, final int position) {
        Context context = null;
        if (v != null) {
            context = v.getContext();
        }
        if (context == null) {
            return;
        }

        // Deletion waits for confirmation. The position captured when the remove button was tapped
        // is the one removed on Yes, and No closes the dialog with no change.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Delete?").setMessage("Are you sure you want to delete this commute?");
        builder.setNegativeButton("No", null);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeTime(position);
                if (listener != null) {
                    // Reports the removed position and whether any commutes remain.
                    listener.onTimeDeleted(position, commuteTimes.size() == 0);
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void onCommuteTypeChanged(CommuteItemViewHolder holder, int position, CommuteType type) {
        final CommuteTime time = commuteTimes.get(position);
        if (time == null) {
            return;
        }

        time.setCommuteType(type);
        time.setPolygons(null);
        time.setDirty(true);
        // Rush hour is switched on for every type except DRIVE, which matches bindSlider showing
        // the rush-hour toggle instead of the slider.
        boolean isRushHour = type != CommuteType.DRIVE;
        time.setRushHour(isRushHour);

        bindIcon(holder, time);
        bindSlider(holder, time);

        // Non-drive types cap at 60 minutes, so a longer duration is clamped when the type
        // changes; for example, a 75-minute drive switched to BIKE becomes 60.
        if (type != CommuteType.DRIVE && time.getDuration() > 60) {
            time.setDuration(60);
            bindDurationText(holder, time);
            bindArriveText(holder, time);
        }

        String typeName;
        switch (type) {
            case DRIVE:
                typeName = "drive";
                break;
            case TRANSIT:
                typeName = "transit";
                break;
            case BIKE:
                typeName = "bike";
                break;
            case WALK:
                typeName = "walk";
                break;
            default:
                typeName = "drive";
        }
        HsAnalytics.trackLabeledEvent("commute time", "edit commute location", typeName);
    }

    /**
     * The new commute takes the index at the end of the list and is selected, so it binds
     * expanded. A full list of three ignores the call and leaves the time unadded.
     */
    public void addTime(CommuteTime time) {
        if (canAddTime()) {
            int position = commuteTimes.size();
            time.setPosition(position);
            commuteManager.addCommuteTime(time);
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    void clearSelection() {
        selectedPosition = -1;
    }

    public interface CommuteTimeListener {
        void onTimeDeleted(int count, boolean isEmpty);
        void onTimeEdit(int position);
    }
}
