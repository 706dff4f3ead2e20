/*
 * Shows a titled block of plain text taken from the JSON's value field, and carries that text
 * through a Parcel after the base widget's fields.
 */
package com.aldevex.listingdetails.widgets;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.aldevex.R;
import com.aldevex.listingdetails.WidgetType;
import com.aldevex.search.HomeAnnotation;

public class ParagraphWidget extends ListingDetailsWidget
{
	String paragraphText;

	public ParagraphWidget(JsonObject json, HomeAnnotation annotation)
	{
		super(json, annotation);
	}

	@Override
	public View createView(LayoutInflater inflater)
	{
		View view = inflater.inflate(R.layout.view_detail_widget_paragraph, null, false);

		TextView title = view.findViewById(R.id.widget_title);
		applyTitle(title);

		TextView text = view.findViewById(R.id.text);
		// paragraphText is null until loadFromJson or the Parcel constructor sets it.
		text.setText(paragraphText);

		return view;
	}

	@Override
	public WidgetType getWidgetType()
	{
		return WidgetType.Paragraph;
	}

	@Override
	public boolean hasContent()
	{
		// Only a null from extractString makes this false; an empty string still counts as
		// content.
		return paragraphText != null;
	}

	@Override
	public void loadFromJson(JsonObject widgetJson, HomeAnnotation annotation)
	{
		paragraphText = extractString(widgetJson, "value");
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Must write in the order the Parcel constructor reads: base fields first, then the text.
	 */
	public void writeToParcel(Parcel out, int flags)
	{
		super.writeToParcel(out, flags);
		out.writeString(paragraphText);
	}

	protected ParagraphWidget(Parcel in)
	{
		super(in);
		paragraphText = in.readString();
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<ParagraphWidget>()
	{
		public ParagraphWidget createFromParcel(Parcel in)
		{
			return new ParagraphWidget(in);
		}

		public ParagraphWidget[] newArray(int size)
		{
			return new ParagraphWidget[size];
		}
	};
}
