/*
 * Shows agent and public remarks in a ViewFlipper with two tab buttons. Each remarks text is
 * linkified with an email subject built from the annotation's getMls value and its address and
 * city. loadFromJson reads the remarks and optional tab labels from JSON and the listing fields
 * from the annotation, and createView wires only the tabs whose remarks exist. The chosen tab is
 * kept in showPublicRemarks, so a view built again on the same instance opens on that tab.
 */
package com.aldevex.listingdetails.widgets;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonObject;
import com.aldevex.R;
import com.aldevex.listingdetails.WidgetType;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.util.TextViewHelper;

public class RemarksWidget extends ListingDetailsWidget
{
	String publicRemarks, agentRemarks, publicRemarksTitle, agentRemarksTitle, listingAddress, listingLocation;
	/**
	 * False by default, so the flipper first shows child 0 with the agent tab selected.
	 */
	boolean showPublicRemarks = false;
	
	public RemarksWidget(JsonObject json, HomeAnnotation annotation)
	{
		super(json, annotation);
	}
	
	private void setRequestInfoLink(Context context, TextView textView)
	{
		String subject = null;
		// listingLocation comes from string concatenation and is non-null once loadFromJson has
		// run, so the subject then depends on listingAddress.
		if (listingAddress != null && listingLocation != null)
		{
		    // A formatted subject is built only when both values are present. Otherwise null is
		    // passed on to linkifyWithEmailSubject.
		    subject = String.format(context.getString(R.string.listing_remarks_request_info_subject), listingAddress, listingLocation);
		}
		TextViewHelper.linkifyWithEmailSubject(textView, 7, subject);
	}
	
	@Override
	public View createView(LayoutInflater inflater)
	{
		View view = inflater.inflate(R.layout.view_detail_widget_remarks, null, false);
		
		final Animation in = new AlphaAnimation(0.0f, 1.0f);
		in.setDuration(280L);
		
		final Animation out = new AlphaAnimation(1.0f, 0.0f);
		out.setDuration(280L);
		
		final ViewFlipper flipper = view.findViewById(R.id.remarks_view_flipper);
		flipper.setInAnimation(in);
		flipper.setOutAnimation(out);
		// Index 1 is shown when public remarks were last chosen, otherwise index 0.
		flipper.setDisplayedChild(showPublicRemarks ? 1 : 0);
		final Button agentButton = view.findViewById(R.id.btn_agent_remarks);
		final Button publicButton = view.findViewById(R.id.btn_public_remarks);
		
		// Unless both buttons are found, nothing is wired and neither remarks text is set.
		if (publicButton != null && agentButton != null)
		{
			// When agentRemarks is null the agent button gets no listener and no selection state,
			// so it cannot switch the flipper.
			if (agentRemarks != null)
			{
				agentButton.setSelected(!showPublicRemarks);
				agentButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (!v.isSelected())
						{
							publicButton.setSelected(false);
							agentButton.setSelected(true);
							// With public at index 1 and agent at index 0, showNext here and
							// showPrevious below each move to the other page of a two-child
							// flipper. The flag records the choice for later createView calls.
							flipper.showNext();
							
							showPublicRemarks = false;
						}
					}
				});
				
				TextView text = view.findViewById(R.id.agent_remarks_text);
				if (text != null)
				{
					text.setText(agentRemarks);
					setRequestInfoLink(inflater.getContext(), text);
				}
			}
			
			if (publicRemarks != null)
			{
				publicButton.setSelected(showPublicRemarks);
				publicButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (!v.isSelected())
						{
							publicButton.setSelected(true);
							agentButton.setSelected(false);
							flipper.showPrevious();
							
							showPublicRemarks = true;
						}
					}
				});
				
				TextView text = view.findViewById(R.id.public_remarks_text);
				if (text != null)
				{
					text.setText(publicRemarks);
					setRequestInfoLink(inflater.getContext(), text);
				}
			}
			
			// Custom tab labels replace the layout's text only when they are non-empty.
			if (!TextUtils.isEmpty(publicRemarksTitle))
			{
				publicButton.setText(publicRemarksTitle);
			}
			
			if (!TextUtils.isEmpty(agentRemarksTitle))
			{
				agentButton.setText(agentRemarksTitle);
			}
		}
		return view;
	}
	
	@Override
	public WidgetType getWidgetType()
	{
		return WidgetType.Remarks;
	}
	
	@Override
	public boolean hasContent()
	{
		// Either remarks text alone is enough; titles alone are not.
		return publicRemarks != null || agentRemarks != null;
	}
	
	@Override
	public void loadFromJson(JsonObject widgetJson, HomeAnnotation annotation)
	{
		publicRemarks = extractString(widgetJson, "public_remarks");
		agentRemarks = extractString(widgetJson, "agent_remarks");
		publicRemarksTitle = extractString(widgetJson, "public_remarks_title");
		agentRemarksTitle = extractString(widgetJson, "agent_remarks_title");
		// getMls is stored as listingAddress. Address and city are joined with ", ", and a null
		// part becomes the text "null" through concatenation.
		listingAddress = annotation.getMls();
		listingLocation = annotation.getAddress() + ", " + annotation.getCity();
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// The field order must match the Parcel constructor. showPublicRemarks is not written, so
		// an unparceled widget starts on the agent tab.
		super.writeToParcel(out, flags);
		out.writeString(publicRemarks);
		out.writeString(agentRemarks);
		out.writeString(publicRemarksTitle);
		out.writeString(agentRemarksTitle);
		out.writeString(listingAddress);
		out.writeString(listingLocation);
	}
	
	protected RemarksWidget(Parcel in)
	{
		super(in);
		publicRemarks = in.readString();
		agentRemarks = in.readString();
		publicRemarksTitle = in.readString();
		agentRemarksTitle = in.readString();
		listingAddress = in.readString();
		listingLocation = in.readString();
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<RemarksWidget>()
	{
		public RemarksWidget createFromParcel(Parcel in)
		{
			return new RemarksWidget(in);
		}
		
		public RemarksWidget[] newArray(int size)
		{
			return new RemarksWidget[size];
		}
	};
}
