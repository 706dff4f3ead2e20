/*
 * Shows how far the listing is from each saved commute location. loadFromJson keeps only the
 * listing's coordinate. createView inflates a paragraph layout, sends taps to the event bus and
 * fills the text through updateView. That method shows the location names at once, then asks
 * CommuteTimeManager for one travel time per location and replaces each line as its answer
 * arrives. The coordinate is the only state it adds to a Parcel, written after the base widget's
 * data.
 */
package com.aldevex.listingdetails.widgets;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.aldevex.R;
import com.aldevex.commute.CommuteTimeListener;
import com.aldevex.commute.CommuteTimeManager;
import com.aldevex.commute.constants.CommuteType;
import com.aldevex.commute.models.CommuteTime;
import com.aldevex.listingdetails.WidgetType;
import com.aldevex.listingdetails.events.WidgetActionEvent;
import com.aldevex.search.Coordinate;
import com.aldevex.search.HomeAnnotation;

import java.util.List;
import java.util.Locale;

import events.EventBus;

/**
 * Detail widget listing the travel time from each saved commute location to the listing; a tap
 * opens the commute time editor, after which the listing details screen refreshes it through
 * updateView.
 */
public class CommuteTimeWidget extends ListingDetailsWidget
{
	/**
	 * Holds the listing's coordinate; it is null without an annotation, and then hasContent is
	 * false and no travel times are requested.
	 */
	Coordinate destination;

	public CommuteTimeWidget(JsonObject json, HomeAnnotation annotation)
	{
		super(json, annotation);
	}

	@Override
	public WidgetType getWidgetType()
	{
		return WidgetType.CommuteTime;
	}

	@Override
	public void loadFromJson(JsonObject json, HomeAnnotation annotation)
	{
		// The JSON object is not read; the annotation supplies all the data.
		destination = annotation != null ? annotation.getCoordinate() : null;
	}

	@Override
	public View createView(LayoutInflater inflater)
	{
		View view = inflater.inflate(R.layout.view_detail_widget_paragraph, null, false);
		view.setId(R.id.widget_commute_time);

		TextView title = view.findViewById(R.id.widget_title);
		applyTitle(title);

		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The widget only announces the tap; acting on it is left to listeners for
				// WidgetActionEvent.
				EventBus.post(new WidgetActionEvent(WidgetType.CommuteTime));
			}
		});
		updateView(view);
		return view;
	}

	/**
	 * Rebuilds the travel time lines from the current commute locations.
	 */
	public void updateView(View view)
	{
		final TextView text = view.findViewById(R.id.text);
		final List<CommuteTime> commuteTimes = CommuteTimeManager.getInstance().getCommuteTimesList();
		final String[] lines = new String[commuteTimes.size()];
		for (int i = 0; i < commuteTimes.size(); i++)
		{
			lines[i] = commuteTimes.get(i).getName();
		}
		// The names go in first, so every location shows even before any travel time arrives, or
		// when none does.
		text.setText(join(lines));
		if (destination == null)
		{
			return;
		}
		for (int i = 0; i < commuteTimes.size(); i++)
		{
			// index ties this callback to its own line, so answers arriving in any order land on
			// the right entry: with "Work" and "Gym", Gym answering 12 gives "Work\nGym: 12 min".
			final int index = i;
			final CommuteTime commuteTime = commuteTimes.get(i);
			CommuteTimeManager.getInstance().sendTravelTimeRequest(commuteTime, destination, new CommuteTimeListener()
			{
				@Override
				public void onTimeReceived(int mins, CommuteType commuteType)
				{
					lines[index] = String.format(Locale.getDefault(), "%s: %d min", commuteTime.getName(), mins);
					text.setText(join(lines));
				}

				@Override
				public void onRequestFailed()
				{
				}
			});
		}
	}

	private static String join(String[] lines)
	{
		StringBuilder builder = new StringBuilder();
		for (String line : lines)
		{
			// Newlines go only between lines, so there is no trailing newline and an empty array
			// gives "".
			if (builder.length() > 0)
			{
				builder.append('\n');
			}
			builder.append(line);
		}
		return builder.toString();
	}

	@Override
	public boolean hasContent()
	{
		return destination != null;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// super must write first because the Parcel constructor reads in the same order.
		super.writeToParcel(out, flags);
		out.writeParcelable(destination, flags);
	}

	protected CommuteTimeWidget(Parcel in)
	{
		super(in);
		destination = in.readParcelable(Coordinate.class.getClassLoader());
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<CommuteTimeWidget>()
	{
		public CommuteTimeWidget createFromParcel(Parcel in)
		{
			return new CommuteTimeWidget(in);
		}

		public CommuteTimeWidget[] newArray(int size)
		{
			return new CommuteTimeWidget[size];
		}
	};
}
