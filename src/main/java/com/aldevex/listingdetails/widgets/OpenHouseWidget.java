/*
 * Renders a listing-details section with up to two parts: a table of open-house times, each with a
 * Save button that posts a calendar event, and a horizontal strip of ten selectable days starting
 * today. loadFromJson fills the tab titles, the widget title and the open-house list, and
 * createView then reads those fields. It picks a single or tabbed layout depending on whether both
 * titles are non-empty. In the tabbed layout the two tab buttons switch a ViewFlipper between the
 * parts, and tapping a day posts its position on the EventBus. The titles and open-house list also
 * round-trip through a Parcel.
 */
package com.aldevex.listingdetails.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.listingdetails.WidgetType;
import com.aldevex.listingdetails.events.OpenHouseDateEvent;
import com.aldevex.listingdetails.models.OpenHouseData;
import com.aldevex.search.HomeAnnotation;

import androidx.appcompat.content.res.AppCompatResources;

import events.EventBus;
import events.CalendarEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OpenHouseWidget extends ListingDetailsWidget
{
	/**
	 * Tab titles from the JSON. Each non-empty one turns on its part of the view, and both being
	 * non-empty selects the tabbed layout.
	 */
	String openHouseTitle, scheduleTitle;
	/**
	 * Holds only entries that had both a date and a time. It stays null until loadFromJson sees
	 * open_house_values, and is never null after unparceling.
	 */
	List<OpenHouseData> openHouses;
	/**
	 * True when any JSON entry has locked set, including entries dropped for a missing date or
	 * time. It decides whether the legend row is added.
	 */
	boolean anyLocked;
	
	public OpenHouseWidget(JsonObject json, HomeAnnotation annotation)
	{
		super(json, annotation);
	}
	
	/**
	 * Builds one TableRow of three cells: the first field as bold text with a lock or regular
	 * icon, the second field as the hours, and a Save button. Sizes come from resources already in
	 * pixels, so text sizes use COMPLEX_UNIT_PX to avoid scaling them a second time.
	 */
	private View createOpenHouseRow(Context context, final OpenHouseData data)
	{
		int smallPadding = (int)context.getResources().getDimension(R.dimen.small_padding);
		int largePadding = (int)context.getResources().getDimension(R.dimen.large_padding);
		float textSize = context.getResources().getDimensionPixelSize(R.dimen.details_widget_text_size);
		
		TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		rowParams.bottomMargin = smallPadding;
		
		TableRow row = new TableRow(context);
		row.setLayoutParams(rowParams);
		row.setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.details_open_houses_min_row_height));
		
		TableRow.LayoutParams cellParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		cellParams.gravity = Gravity.CENTER_VERTICAL;
		cellParams.rightMargin = largePadding;
		
		Drawable drawable = AppCompatResources.getDrawable(context, data.isLocked() ? R.drawable.ic_details_open_house_locked : R.drawable.icv_details_open_house);
		
		TextView date = new TextView(context);
		date.setText(data.first);
		date.setTextColor(Color.WHITE);
		date.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		date.setCompoundDrawablePadding(smallPadding);
		date.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		date.setTypeface(ResourcesCompat.getFont(context, R.font.default_font_bold));
		
		TextView hours = new TextView(context);
		hours.setText(data.second);
		hours.setTextColor(Color.WHITE);
		hours.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		hours.setTypeface(ResourcesCompat.getFont(context, R.font.default_font));
		
		TextView saveButton = new TextView(context);
		saveButton.setBackgroundResource(R.drawable.bg_themed_button);
		saveButton.setPadding(smallPadding, smallPadding / 2, smallPadding, smallPadding / 2);
		saveButton.setText(R.string.save);
		saveButton.setTextColor(Color.WHITE);
		saveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// The hours text must split into at least a start part and an end part.
		int formatSize = 2;
		saveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Splits on " - " with its spaces, so "1PM - 3:30PM" gives ["1PM", "3:30PM"]. Any
				// parts past the second are ignored.
				String[] hours = data.second.split(" - ");
				if (hours.length >= formatSize)
				{
					try
					{
						int offset = 1;
						Date startTime = parseOpenHouseTime(data.first, hours[0]);
						Date endTime = parseOpenHouseTime(data.first, hours[offset]);
						// Both times take their day from the first field. Returning after the post
						// skips the error toast below.
						EventBus.post(new CalendarEvent(startTime, endTime));
						return;
					}
					catch (ParseException e)
					{
						e.printStackTrace();
					}
				}
				// Reached when the hours lack the " - " separator or either time fails to parse.
				Toast.makeText(view.getContext(), "Unknown error occurred. Please try again", Toast.LENGTH_LONG).show();
			}
		});
		saveButton.setTypeface(ResourcesCompat.getFont(context, R.font.default_font));
		
		row.addView(date, cellParams);
		row.addView(hours, cellParams);
		row.addView(saveButton, cellParams);
		
		return row;
	}
	
	/**
	 * Parses a time on the given day into a Date in the current year. The day text must fit the
	 * "EEE MMM dd" part of the pattern and the time the "h:mma" part, using the device locale's
	 * names and AM/PM markers.
	 */
	private Date parseOpenHouseTime(String day, String timeString) throws ParseException
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd h:mma", Locale.getDefault());
		
		// Check if a time is given like "5PM" or "12AM,"  without any minutes, and add in ":00" to fix parsing
		int arrayLength = 1;
		int secondElement = 2;
		int thirdElement = 3;
		// String.matches needs the whole string to match, so only bare hours such as "5PM" or
		// "12AM" are padded. "5:30PM" passes through unchanged.
		if (timeString.matches("^\\d{1,2}[A|P]M"))
		{
			int length = timeString.length();
			// Keeps the hour digits and the two-letter suffix. "5PM" (length 3) becomes "5" +
			// ":00" + "PM" = "5:00PM", and "12AM" (length 4) becomes "12:00AM".
			timeString = timeString.substring(0, length == thirdElement ? arrayLength : secondElement) + ":00" + timeString.substring(length - secondElement, length);
		}
		
		// The pattern has no year field, so SimpleDateFormat puts the parsed Date in 1970.
		Date date = dateFormat.parse(day + " " + timeString);
		Calendar cal = Calendar.getInstance();
		// The current year is read before setTime overwrites the calendar, then written back over
		// the parsed year.
		int year = cal.get(Calendar.YEAR);
		cal.setTime(date);
		cal.set(Calendar.YEAR, year);
		return cal.getTime();
	}
	
	/**
	 * Builds the view from the titles and the open-house list, so loadFromJson or the Parcel
	 * constructor must have run first. Each part is wired only when its title is non-empty and its
	 * views are found.
	 */
	@Override
	public View createView(LayoutInflater inflater)
	{
		// Both titles non-empty picks the tabbed layout, otherwise the single one. The null checks
		// below let either layout omit any of the looked-up views.
		View view = inflater.inflate(TextUtils.isEmpty(openHouseTitle) || TextUtils.isEmpty(scheduleTitle) ? R.layout.view_detail_widget_open_houses : R.layout.view_detail_widget_open_house_tabbed, null, false);
		
		TextView titleTextView = view.findViewById(R.id.widget_title);
		if (titleTextView != null)
		{
			applyTitle(titleTextView);
		}
		
		final ViewFlipper flipper = view.findViewById(R.id.open_houses_view_flipper);
		if (flipper != null)
		{
			float endValue = 0.0f;
			float startValue = 1.0f;
			// Both directions fade over 280 ms: the incoming child goes from alpha 0 to 1 and the
			// outgoing one from 1 to 0.
			Animation in = new AlphaAnimation(endValue, startValue);
			int duration = 280;
			in.setDuration(duration);
			Animation out = new AlphaAnimation(startValue, endValue);
			out.setDuration(duration);
			flipper.setInAnimation(in);
			flipper.setOutAnimation(out);
			
			final TextView openHousesButton = view.findViewById(R.id.btn_open_houses);
			final TextView whenToSeeButton = view.findViewById(R.id.btn_when_to_see);
			if (openHousesButton != null && whenToSeeButton != null)
			{
				openHousesButton.setText(openHouseTitle);
				// The open-house tab starts selected while the flipper shows its first child.
				openHousesButton.setSelected(true);
				openHousesButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Taps on the already selected tab are ignored, so each accepted tap swaps
						// the selection and calls showNext once. Both tabs use showNext, which
						// alternates between the children when the flipper holds two.
						if (!view.isSelected())
						{
							openHousesButton.setSelected(true);
							whenToSeeButton.setSelected(false);
							flipper.showNext();
						}
					}
				});
				whenToSeeButton.setText(scheduleTitle);
				whenToSeeButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						if (!view.isSelected())
						{
							openHousesButton.setSelected(false);
							whenToSeeButton.setSelected(true);
							flipper.showNext();
						}
					}
				});
			}
		}
		
		if (!TextUtils.isEmpty(scheduleTitle))
		{
			View selectDateContainer = view.findViewById(R.id.select_date_container);
			if (selectDateContainer != null)
			{
				// The date picker is hidden when the open-house part is also shown, and visible
				// when only the schedule title is set.
				selectDateContainer.setVisibility(!TextUtils.isEmpty(openHouseTitle) ? View.GONE : View.VISIBLE);
			}
			
			RecyclerView dateRecyclerView = view.findViewById(R.id.date_recycler_view);
			if (dateRecyclerView != null)
			{
				final int padding = BaseApplication.getAppResources().getDimensionPixelOffset(R.dimen.normal_padding);
				dateRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
				dateRecyclerView.setAdapter(new DateAdapter());
				// Adds normal_padding to the right edge of every date item to space the items
				// horizontally.
				dateRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
				{
					@Override
					public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
					{
						super.getItemOffsets(outRect, view, parent, state);
						outRect.right += padding;
					}
				});
			}
		}
		
		if (!TextUtils.isEmpty(openHouseTitle))
		{
			ViewGroup tableContainer = view.findViewById(R.id.table_container);
			if (tableContainer != null)
			{
				tableContainer.setVisibility(View.VISIBLE);
				
				// A null list, as left when the JSON had no open_house_values, adds no rows.
				for (OpenHouseData data : openHouses != null ? openHouses : new ArrayList<OpenHouseData>())
				{
					tableContainer.addView(createOpenHouseRow(tableContainer.getContext(), data));
				}
				
				// If any openhouses are "locked" then show the legend at the bottom of the table
				if (anyLocked)
				{
					// The legend is appended after the last row. Its text size comes in pixels
					// from the app resources.
					TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
					
					TextView legend = new TextView(tableContainer.getContext());
					legend.setText(R.string.details_open_house_broker_legend_text);
					legend.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(inflater.getContext(), R.drawable.icv_details_open_house_broker_lock), null, null, null);
					legend.setCompoundDrawablePadding(tableContainer.getContext().getResources().getDimensionPixelSize(R.dimen.x_small_padding));
					legend.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseApplication.getAppResources().getDimensionPixelSize(R.dimen.x_small_text_size));
					legend.setTextColor(ContextCompat.getColor(tableContainer.getContext(), R.color.default_text_light_color));
					legend.setTypeface(ResourcesCompat.getFont(tableContainer.getContext(), R.font.default_font));
					tableContainer.addView(legend, params);
				}
			}
		}
		return view;
	}
	
	@Override
	public WidgetType getWidgetType()
	{
		return WidgetType.OpenHouse;
	}
	
	/**
	 * Tests for null, not emptiness, so an empty-string title counts as content here even though
	 * createView treats it as absent.
	 */
	@Override
	public boolean hasContent()
	{
		// Open House widget has content if either the OpenHouse tab or Select-date tab is enabled.
		return openHouseTitle != null || scheduleTitle != null;
	}
	
	@Override
	public void loadFromJson(JsonObject widgetJson, HomeAnnotation annotation)
	{
		openHouseTitle = extractString(widgetJson, "open_house_title");
		scheduleTitle = extractString(widgetJson, "schedule_title");
		
		// The widget title follows whichever tab title is present, the open house one first.
		if (openHouseTitle != null)
		{
			title = openHouseTitle;
		}
		else if (scheduleTitle != null)
		{
			title = scheduleTitle;
		}
		
		// Without this key openHouses keeps its current value, which is null on a fresh instance.
		if (widgetJson.has("open_house_values"))
		{
			openHouses = new ArrayList<>();
			
			JsonArray arr = widgetJson.get("open_house_values").getAsJsonArray();
			for (int i = 0; i < arr.size(); ++i)
			{
				JsonObject obj = arr.get(i).getAsJsonObject();
				
				String date = extractString(obj, "date");
				String time = extractString(obj, "time");
				// A missing locked key means false.
				boolean locked = obj.has("locked") && obj.get("locked").getAsBoolean();
				// Entries missing a date or time are skipped, but their locked flag still feeds
				// anyLocked below.
				if (date != null && time != null)
				{
					openHouses.add(new OpenHouseData(date, time, locked));
				}
				anyLocked |= locked;
			}
		}
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// The order must match the Parcel constructor: base fields, the two titles, a count, then
		// that many items. A null list is written as count 0.
		super.writeToParcel(out, flags);
		out.writeString(openHouseTitle);
		out.writeString(scheduleTitle);
		out.writeInt(openHouses != null ? openHouses.size() : 0);
		if (openHouses != null)
		{
			for (OpenHouseData data : openHouses)
			{
				out.writeParcelable(data, flags);
			}
		}
	}
	
	protected OpenHouseWidget(Parcel in)
	{
		super(in);
		openHouseTitle = in.readString();
		scheduleTitle = in.readString();
		// A list is always created, so after unparceling openHouses is empty rather than null when
		// the count was 0.
		openHouses = new ArrayList<>();
		int numOpenHouses = in.readInt();
		for (int i = 0; i < numOpenHouses; ++i)
		{
			OpenHouseData data = in.readParcelable(OpenHouseData.class.getClassLoader());
			openHouses.add(data);
		}
	}
	
	/**
	 * Used by the Parcelable machinery to rebuild instances through the protected Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<OpenHouseWidget>()
	{
		public OpenHouseWidget createFromParcel(Parcel in)
		{
			return new OpenHouseWidget(in);
		}
		
		public OpenHouseWidget[] newArray(int size)
		{
			return new OpenHouseWidget[size];
		}
	};
	
	/**
	 * Supplies ten consecutive days starting today, fixed when the adapter is built. Item 0 is
	 * shown as an ASAP choice rather than as a weekday.
	 */
	class DateAdapter extends RecyclerView.Adapter<DateViewHolder>
	{
		SimpleDateFormat dayOfWeekFormat = new SimpleDateFormat("EE", Locale.getDefault());
		SimpleDateFormat dayOfMonthFormat = new SimpleDateFormat("dd", Locale.getDefault());
		SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
		
		List<Date> dates = new ArrayList<>();
		
		public DateAdapter()
		{
			final int daysInFutureToShow = 10;
			
			Calendar cal = Calendar.getInstance();
			// Each pass records the calendar's time and then steps one day, so every entry keeps
			// the current time of day, and month and year rollovers are left to Calendar.
			for (int i = 0; i < daysInFutureToShow; ++i)
			{
				dates.add(cal.getTime());
				cal.add(Calendar.DAY_OF_YEAR, 1);
			}
		}
		
		@Override
		public int getItemCount()
		{
			return dates.size();
		}
		
		@Override
		public void onBindViewHolder(DateViewHolder holder, int position)
		{
			Date date = dates.get(position);
			Context context = holder.itemView.getContext();
			int themeColor = ContextCompat.getColor(context, R.color.primary_color);
			int whiteColor = Color.WHITE;
			
			// Item 0 differs in background, icon, label, text colour, day number and divider. Each
			// property is set for both cases because holders are recycled, and a value from an
			// earlier position would otherwise remain.
			Drawable background = ContextCompat.getDrawable(context, position == 0 ? R.drawable.bg_single_button : R.drawable.bg_themed_button);
			holder.dateContainer.setBackground(background);
			
			Drawable dayTextDrawable = position == 0 ? AppCompatResources.getDrawable(context, R.drawable.icv_lightning_bolt) : null;
			holder.dayTextView.setCompoundDrawablesWithIntrinsicBounds(dayTextDrawable, null, null, null);
			
			holder.dayTextView.setText(position == 0 ? "ASAP" : dayOfWeekFormat.format(date));
			holder.dayTextView.setTextColor(position == 0 ? themeColor : whiteColor);
			holder.dayNumberView.setText(position == 0 ? "" : dayOfMonthFormat.format(date));
			// INVISIBLE rather than GONE keeps the space of the day number on the ASAP item.
			holder.dayNumberView.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
			holder.monthTextView.setText(monthFormat.format(date));
			holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			
			// Show month name if we are currently on the first element, or if the current
			// month is different than the month for the previous element.
			if (position == 0)
			{
				holder.monthTextView.setVisibility(View.VISIBLE);
			}
			else
			{
				Calendar calPrevious = Calendar.getInstance();
				calPrevious.setTime(dates.get(position- 1));
				
				Calendar calCurrent = Calendar.getInstance();
				calCurrent.setTime(date);
				// Compares only the MONTH field, which is enough within ten days. For example,
				// days 29, 30, 31, 1 show the month label again on day 1.
				holder.monthTextView.setVisibility(calPrevious.get(Calendar.MONTH) != calCurrent.get(Calendar.MONTH) ? View.VISIBLE : View.GONE);
			}
		}
		
		@Override
		public DateViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
		{
			// Inflated with no parent, so the layout params of the item's root are not applied.
			View view = View.inflate(viewGroup.getContext(), R.layout.list_details_select_date, null);
			return new DateViewHolder(view);
		}
	}
	
	/**
	 * Caches the item's subviews once and wires the click that reports the tapped position.
	 */
	class DateViewHolder extends RecyclerView.ViewHolder
	{
		View dateContainer, divider;
		TextView dayTextView, dayNumberView, monthTextView;
		
		public DateViewHolder(View itemView)
		{
			super(itemView);
			
			this.dateContainer = itemView.findViewById(R.id.date_container);
			this.divider = itemView.findViewById(R.id.divider);
			this.dayTextView = itemView.findViewById(R.id.day_text_view);
			this.dayNumberView = itemView.findViewById(R.id.day_number_view);
			this.monthTextView = itemView.findViewById(R.id.month_text_view);
			
			// The position is read through getAdapterPosition when the tap happens, so the posted
			// index follows the holder across rebinds. Index 0 is the ASAP item.
			dateContainer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Send an event that the date in the given position was selected.
					EventBus.post(new OpenHouseDateEvent(getAdapterPosition()));
				}
			});
		}
	}
}
