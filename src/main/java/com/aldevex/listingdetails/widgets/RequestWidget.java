/*
 * Produces a request-info view for the listing when the JSON enables an info or showing request
 * and the brand configuration supplies the matching form list. loadFromJson sets the feature
 * flags, and createView checks them against BrandConfig when the view is built. The flags and the
 * annotation round-trip through a Parcel.
 */
package com.aldevex.listingdetails.widgets;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.JsonObject;
import com.aldevex.listingdetails.WidgetType;
import com.aldevex.listingdetails.views.RequestInfoView;
import com.aldevex.search.HomeAnnotation;

import java.util.ArrayList;

import app.brand.BrandConfig;

public class RequestWidget extends ListingDetailsWidget
{
	boolean infoRequestEnabled;
	boolean showingRequestEnabled;
	boolean mortgageCheckboxEnabled;
	boolean extraFlag;
	HomeAnnotation annotation;
	
	public RequestWidget(JsonObject json, HomeAnnotation annotation)
	{
		super(json, annotation);
		// Kept here because createView hands the annotation to RequestInfoView and writeToParcel
		// stores it.
		this.annotation = annotation;
	}
	
	@Override
	public View createView(LayoutInflater inflater)
	{
		BrandConfig b = BrandConfig.getInstance();
		ArrayList<Bundle> infoFormList = b.getBundleList("mraRequestMoreInfoFormList");
		ArrayList<Bundle> showingFormList = b.getBundleList("mraRequestShowingFormList");
		
		// Returns null when no enabled request has its form list. For example, info enabled with
		// mraRequestMoreInfoFormList missing and showing disabled gives no view, even though
		// hasContent is true.
		return (infoRequestEnabled && infoFormList != null) || (showingRequestEnabled && showingFormList != null) ? new RequestInfoView(inflater.getContext(), annotation, false, infoRequestEnabled, showingRequestEnabled, -1, mortgageCheckboxEnabled) : null;
	}
	
	@Override
	public WidgetType getWidgetType()
	{
		return WidgetType.Request;
	}
	
	@Override
	public boolean hasContent()
	{
		// Always true, so whether anything appears is decided only in createView.
		return true;
	}
	
	@Override
	public void loadFromJson(JsonObject widgetJson, HomeAnnotation annotation)
	{
		// A missing key leaves the flag false.
		infoRequestEnabled = widgetJson.has("info_request_enabled") && widgetJson.get("info_request_enabled").getAsBoolean();
		showingRequestEnabled = widgetJson.has("showing_request_enabled") && widgetJson.get("showing_request_enabled").getAsBoolean();
		mortgageCheckboxEnabled = widgetJson.has("mortgage_checkbox_enabled") && widgetJson.get("mortgage_checkbox_enabled").getAsBoolean();
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		super.writeToParcel(out, flags);
		// Four flag bytes, then the annotation, in exactly the order the Parcel constructor reads
		// them. extraFlag sits between the showing and mortgage flags.
		out.writeByte(infoRequestEnabled ? (byte)1 : 0);
		out.writeByte(showingRequestEnabled ? (byte)1 : 0);
		out.writeByte(extraFlag ? (byte)1 : 0);
		out.writeByte(mortgageCheckboxEnabled ? (byte)1 : 0);
		out.writeParcelable(annotation, flags);
	}
	
	protected RequestWidget(Parcel in)
	{
		super(in);
		// Any byte other than 1 reads as false.
		infoRequestEnabled = in.readByte() == 1;
		showingRequestEnabled = in.readByte() == 1;
		extraFlag = in.readByte() == 1;
		mortgageCheckboxEnabled = in.readByte() == 1;
		annotation = in.readParcelable(HomeAnnotation.class.getClassLoader());
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<RequestWidget>()
	{
		public RequestWidget createFromParcel(Parcel in)
		{
			return new RequestWidget(in);
		}
		
		public RequestWidget[] newArray(int size)
		{
			return new RequestWidget[size];
		}
	};
}
