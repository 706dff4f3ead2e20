/*
 * Lists schools for a listing in a detail card. loadFromJson fills schools and disclaimer only
 * when both keys are present, and keeps only schools whose name is non-null. createView inflates a
 * container, sets its title, adds one vertical block per school with a 1 px divider after each,
 * and ends with the disclaimer as a footer. Each block shows the name, the district if there is
 * one, the summary, and either a SchoolRatingView or a no-rating message. For parcelling, the
 * disclaimer is written first, then a school count, then each SchoolInfo, and the Parcel
 * constructor reads them in that order.
 */
package com.aldevex.listingdetails.widgets;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.aldevex.R;
import com.aldevex.listingdetails.WidgetType;
import com.aldevex.listingdetails.models.SchoolInfo;
import com.aldevex.listingdetails.views.SchoolRatingView;
import com.aldevex.search.HomeAnnotation;

import java.util.ArrayList;
import java.util.List;

/**
 * Covers the raw Parcelable.Creator declared below.
 */
@SuppressWarnings("unchecked")
public class SchoolInfoWidget extends ListingDetailsWidget {

	// MODEL
	List<SchoolInfo> schools;
	/**
	 * Footer text shown under the last school.
	 */
	String disclaimer;

	/**
	 * Constructor
	 * 
	 * @param object
	 */
	public SchoolInfoWidget(JsonObject object, HomeAnnotation annotation) {
		super(object, annotation);
	}

	/**
	 * Builds one school block with pad*2 above and below it and pad under each line. Sizes come
	 * from dimension resources in pixels, so setTextSize uses COMPLEX_UNIT_PX to avoid scaling
	 * them again.
	 */
	private View buildSchoolView(Context context, SchoolInfo school) {

		int pad = (int)context.getResources().getDimension(R.dimen.x_small_padding);
		float smallSize = context.getResources().getDimensionPixelSize(R.dimen.small_text_size);
		float normalSize = context.getResources().getDimensionPixelSize(R.dimen.details_widget_text_size);

		// One params object is shared by the block and its children: full width, height wrapping
		// the content.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// layout used to hold views
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(layoutParams);
		layout.setPadding(0, pad*2, 0, pad*2);

		TextView nameView = new TextView(context);
		nameView.setLayoutParams(layoutParams);
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		nameView.setPadding(0, 0, 0, pad);
		nameView.setText(school.getName());
		nameView.setTextColor(ContextCompat.getColor(context, R.color.default_text_color));
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalSize);

		// Every text view in the block, including the footer in createView, uses this same font
		// resource.
		int boldFont = R.font.default_font;
		nameView.setTypeface(ResourcesCompat.getFont(context, boldFont));
		layout.addView(nameView);

		// The district line is added only when the name is non-null and non-empty; otherwise the
		// summary follows the name directly.
		if (!TextUtils.isEmpty(school.getDistrictName())) {
			TextView districtView = new TextView(context);
			districtView.setLayoutParams(layoutParams);
			districtView.setPadding(0, 0, 0, pad);
			districtView.setText(school.getDistrictName());
			districtView.setTextColor(ContextCompat.getColor(context, R.color.default_text_light_color));
			districtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize);

			districtView.setTypeface(ResourcesCompat.getFont(context, boldFont));
			layout.addView(districtView);
		}

		TextView summaryView = new TextView(context);
		summaryView.setLayoutParams(layoutParams);
		summaryView.setPadding(0, 0, 0, pad);
		summaryView.setText(school.getSummary());
		summaryView.setTextColor(ContextCompat.getColor(context, R.color.default_text_light_color));
		summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize);
		summaryView.setTypeface(ResourcesCompat.getFont(context, boldFont));

		layout.addView(summaryView);


		// add ratings
		int rating = school.getRating();
		// A rating of zero or below counts as no rating. For example, 0 shows the no-rating text,
		// while 7 builds SchoolRatingView(context, 7).
		if (rating > 0) {
			SchoolRatingView ratingView = new SchoolRatingView(context, school.getRating());
			ratingView.setLayoutParams(layoutParams);
			layout.addView(ratingView);
		}
		else {
			TextView ratingView = new TextView(context);
			ratingView.setLayoutParams(layoutParams);
			ratingView.setPadding(0, 0, 0, pad);
			ratingView.setText(R.string.details_school_no_rating_text);
			ratingView.setTextColor(ContextCompat.getColor(context, R.color.details_school_info_no_rating_color));
			ratingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize);
			ratingView.setTypeface(ResourcesCompat.getFont(context, boldFont));

			layout.addView(ratingView);
		}

		return layout;
	}

	@Override
	public View createView(LayoutInflater inflater) {

		// Cast to ViewGroup so the school blocks can be added straight into the inflated root,
		// which must therefore be a ViewGroup.
		ViewGroup view = (ViewGroup)inflater.inflate(R.layout.view_detail_widget_school_info, null, false);

		// set title
		applyTitle(view.findViewById(R.id.widget_title));

		// add school view
		Context context = inflater.getContext();
		int pad = (int)context.getResources().getDimension(R.dimen.small_padding);
		int boldFont = R.font.default_font;

		// Iterates schools directly, so createView expects the list to be set; hasContent is false
		// when it is null or empty. A divider follows every school, including the last, which also
		// separates the list from the footer.
		for (SchoolInfo school : schools) {

			// build and add school view
			View schoolView = buildSchoolView(context, school);
			view.addView(schoolView);

			// view divider
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
			View divider = new View(context);
			divider.setLayoutParams(layoutParams);
			divider.setBackgroundColor(ContextCompat.getColor(context, R.color.default_divider_color));
			view.addView(divider);
		}

		// disclaimer
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView footerText = new TextView(inflater.getContext());
		footerText.setLayoutParams(layoutParams);
		footerText.setPadding(0, pad*2, 0, pad);
		footerText.setText(disclaimer);
		footerText.setTextColor(ContextCompat.getColor(context, R.color.default_text_light_color));
		footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.x_small_text_size));
		footerText.setTypeface(ResourcesCompat.getFont(context, boldFont));
		view.addView(footerText);

		return view;
	}

	@Override
	public WidgetType getWidgetType() {
		return WidgetType.SchoolInfo;
	}

	@Override
	public boolean hasContent() {
		return schools != null && schools.size() > 0;
	}

	@Override
	public void loadFromJson(JsonObject object, HomeAnnotation homeannotation) {

		// Both keys are required. If either is missing, schools and disclaimer keep their earlier
		// values, which are null on a new widget.
		if (object.has("disclaimer") && object.has("schools")) {
			schools = new ArrayList<>();

			// load disclaimer
			disclaimer = object.get("disclaimer").getAsString();

			// parse returned array
			JsonArray array = object.get("schools").getAsJsonArray();
			for (int i = 0; i < array.size(); i++) {
				JsonObject schoolJson = array.get(i).getAsJsonObject();
				SchoolInfo model = new SchoolInfo(schoolJson);

				// Entries with a null name are dropped, so the list can be shorter than the JSON
				// array.
				if (model.getName() != null)
					schools.add(model);
			}
		}
	}

	/**
	 * Parcel stuff
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(disclaimer);
		// Writes 0 when the list is null, so the Parcel constructor always builds a non-null list,
		// possibly empty.
		dest.writeInt(schools != null ? schools.size() : 0);
		if (schools != null) {
			for (SchoolInfo school : schools)
				dest.writeParcelable(school, flags);
		}
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public SchoolInfoWidget createFromParcel(Parcel in) {
			return new SchoolInfoWidget(in);
		}

		public SchoolInfoWidget[] newArray(int size) {
			return new SchoolInfoWidget[size];
		}
	};

	protected SchoolInfoWidget(Parcel in) {
		super(in);

		disclaimer = in.readString();
		schools = new ArrayList<>();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			// The SchoolInfo class loader lets the Parcel find that class's CREATOR.
			SchoolInfo school = in.readParcelable(SchoolInfo.class.getClassLoader());
			schools.add(school);
		}
	}
}
