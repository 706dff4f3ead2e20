/*
 * Builds one or two request forms for a listing from brand config bundle lists and shows them
 * either as two tabs under a tabbed header or as a single form under a title header, each
 * optionally wrapped in a ScrollView. Both constructors go through setupForms, which creates the
 * containers with fixed ids that setTabVisibility, showSuccessMessage and instance state restore
 * later look up. The selected tab and the selected showing date are kept in fields that the header
 * listeners, the date menu and the date field factory share. Submitting a form sends its values
 * through ViewModelBase, and on success the form's content is replaced by a success layout.
 */
package com.aldevex.listingdetails.views;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.agent2.AgentBranding;
import app.brand.BrandConfig;

import com.aldevex.R;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.util.KeyboardUtils;
import com.aldevex.widgets.ProgressTextView;

import java.util.ArrayList;
import java.util.Map;

import tasks.ViewModelBase;

/**
 * A view that has ui for handling request info / request showing logic
 */
public class RequestInfoView extends BaseRequestView
{
	//id's of the scroll views in which the request forms exist
	final static int scrollContainerOne = R.id.request_scroll_container_one;
	final static int scrollContainerTwo = R.id.request_scroll_container_two;

	final static int moreInfoContainer = R.id.request_more_info_container;
	final static int showingContainer = R.id.request_a_showing_container;
	final static int headerContainer = R.id.header_view_container;

	public static void clearRequestPreferences()
	{
		BaseRequestView.clearRequestPreferences();
	}


	boolean firstTabSelected =true;

	int selectedDateIndex = -1;//index of the selected showing date, -1 if none


	/**
	 * Creates the view without any forms.
	 */
	public RequestInfoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// With every include flag false, setupForms adds no header or container; it only sets the
		// id, layout transition and background.
		setupForms(null, false, false, false, -1, false);
	}

	/**
	 * Full constructor
	 *
	 * @param annotation            the listing the forms are shown for
	 * @param scrollable            if true, the form is displayed in a scrollview
	 * @param includeMoreInfoForm   if true, the request info form is included
	 * @param includeRequestShowing if true, the request showing form is included
	 * @param selectedDateIndex     if between 0 and 9, pre-selects that date in the optional date fields
	 * @param showMortgageCheckbox  if false, the mortgage_request widget is removed from the more info form
	 */
	public RequestInfoView(Context context, HomeAnnotation annotation, boolean scrollable, boolean includeMoreInfoForm,
						   boolean includeRequestShowing, int selectedDateIndex, boolean showMortgageCheckbox)
	{
		super(context, null, 0);

		setupForms(annotation, scrollable, includeMoreInfoForm, includeRequestShowing, selectedDateIndex,
				showMortgageCheckbox);
	}


	@Override
	FormDateField createDateField(Context context, String widgetTitle, String widgetType,
								  boolean requiredInput)
	{
		FormDateField formDateField = super.createDateField(context, widgetTitle, widgetType,
				requiredInput);

		// Only optional date fields are prefilled, and only for an index from 0 to 9, so the
		// default -1 leaves every date field empty.
		if(!requiredInput && selectedDateIndex > -1 && selectedDateIndex < 10)
		{
			formDateField.setText(formatDayOffset(selectedDateIndex));
			formDateField.setOptionHasBeenSelected(true);
		}

		return formDateField;
	}

	public int getSelectedDateIndex()
	{
		return selectedDateIndex;
	}

	@Override
	View createTitleText(Context context, String widgetTitle, String widgetType,
						 boolean requiredInput)
	{
		View titleView = super.createTitleText(context, widgetTitle, widgetType,
				requiredInput);

		// The agent field's title is hidden only in a branded app; the field itself stays.
		if(AgentBranding.isAppBranded() && "agent".equalsIgnoreCase(widgetType))
		{
			titleView.setVisibility(GONE);
		}

		return titleView;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state)
	{
		if(state instanceof Bundle)
		{
			Bundle bundle = (Bundle) state;

			// Set before the click below; the showing tab's listener sets it to false again when
			// it switches tabs.
			firstTabSelected = bundle.getBoolean("firstTabSelected");

			if(!firstTabSelected)
			{
				View header = findViewById(headerContainer);

				if(header != null)
				{
					View tabTwo = header.findViewById(R.id.btn_request_showing);

					if(tabTwo != null)
					{
						// The header starts with the first tab selected, so this click passes the
						// listener's not-selected check and runs the same tab switch a user tap
						// would.
						tabTwo.performClick();
					}
				}
			}


			// The bundle is unwrapped so the parent restores from the state it saved, not from
			// this wrapper.
			state = bundle.getParcelable("superState");
		}

		super.onRestoreInstanceState(state);
	}

	@Override
	public Parcelable onSaveInstanceState()
	{
		Bundle bundle = new Bundle();

		// The parent state is nested under its own key so onRestoreInstanceState can hand it back
		// unchanged.
		bundle.putParcelable("superState", super.onSaveInstanceState());
		bundle.putBoolean("firstTabSelected", firstTabSelected);

		return bundle;
	}

	@Override
	void onDateSelected(PopupMenu popup, FormDateField dateField, MenuItem item)
	{
		super.onDateSelected(popup, dateField, item);

		// The menu item id is stored as the date index, the same value createDateField passes to
		// formatDayOffset when it is between 0 and 9.
		this.selectedDateIndex  = item.getItemId();

	}

	@Override
	void onSubmit(ViewGroup rootFormView, final ProgressTextView button, String widgetType, HomeAnnotation annotation)
	{
		final Map<String, String> formValues = collectFormValues(rootFormView);

		// A null value map or a missing listing ends the submit before the button changes, so the
		// form stays usable.
		if(formValues == null || annotation == null)
		{
			return;
		}

		final int annotationMlsId = annotation.getMlsId();
		final String annotationMls = annotation.getMls();
		final boolean requestingShowing = "request_showing".equalsIgnoreCase(widgetType);
		// Only the id is kept for the callback; on success showSuccessMessage finds the form again
		// through it.
		final int rootFormViewId = rootFormView.getId();

		button.updateLoading(true, "Submitting Form...");
		// The button stays unclickable while the request runs, so a second tap cannot send the
		// form twice; only onError makes it clickable again.
		button.setClickable(false);
		KeyboardUtils.hideKeyboard(button);

		ViewModelBase vm = new ViewModelBase(annotationMlsId, annotationMls, requestingShowing, formValues,
				new ViewModelBase.Callback()
				{
					@Override
					public void onError(Exception e)
					{
						button.setIsLoading(false);
						button.setClickable(true);

						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						builder.setTitle("Error");
						builder.setMessage(e.getMessage());
						builder.setPositiveButton("Ok", null);
						builder.show();
					}

					@Override
					public void onSuccess()
					{
						// On success the button is left in its loading state, because
						// showSuccessMessage removes the form views, including it.
						saveRequestPreferences(formValues);

						showSuccessMessage(rootFormViewId);

						HsAnalytics.trackEventFull("ldp", (requestingShowing ?
										"request showing" : "request information"), null,
								(requestingShowing ? "RequestAShowingSuccessfullySubmitted" :
										"RequestInfoSuccessfullySubmitted"), null, annotation);

						// The mortgage event is sent only for an information request whose
						// mortgage_request value is exactly the string true.
						if(!requestingShowing && "true".equals(formValues.get("mortgage_request")))
						{
							HsAnalytics.trackEventFull("mortgage calculator",
									"submit lead form", null, null, null, annotation);
						}
					}
				});

		vm.execute();
	}


	/**
	 * The id given here is what setTabVisibility and showSuccessMessage later use to find this
	 * container.
	 */
	ViewGroup createContainer(int id)
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int padding = getResources().getDimensionPixelSize(R.dimen.small_padding);

		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setId(id);
		linearLayout.setLayoutParams(params);
		linearLayout.setPadding(padding, padding, padding, padding);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		return linearLayout;
	}

	View createHeader(boolean includeMoreInfoForm, String title)
	{
		if(includeMoreInfoForm)
		{
			final ViewGroup v = (ViewGroup) LayoutInflater.from(getContext())
					.inflate(R.layout.view_detail_widget_request_header_tabbed, this, false);

			v.setId(headerContainer);
			final View moreInfo = v.findViewById(R.id.btn_more_info);
			final View requestShowing = v.findViewById(R.id.btn_request_showing);

			// The first tab's selection follows firstTabSelected, and the second is set to its
			// opposite, so exactly one tab starts selected.
			moreInfo.setSelected(firstTabSelected);

			moreInfo.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Taps on the tab already selected do nothing; otherwise both tabs, the
					// visible container and firstTabSelected change together so saved state
					// matches the screen.
					if(!view.isSelected())
					{
						requestShowing.setSelected(false);
						moreInfo.setSelected(true);
						setTabVisibility(true);

						firstTabSelected = true;
					}
				}
			});

			requestShowing.setSelected(!moreInfo.isSelected());

			requestShowing.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if(!view.isSelected())
					{
						requestShowing.setSelected(true);
						moreInfo.setSelected(false);
						setTabVisibility(false);

						firstTabSelected = false;
					}
				}
			});

			return v;
		}
		else
		{
			int padding = getResources().getDimensionPixelSize(R.dimen.small_padding);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
					.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			TextView textView = new TextView(getContext());
			textView.setId(headerContainer);
			textView.setLayoutParams(params);
			textView.setPadding(padding, padding, padding, padding);
			textView.setText(title);
			textView.setTextColor(ContextCompat.getColor(getContext(), R.color.default_text_light_color));
			// The pixel size from the dimension resource is applied in pixel units, so it is not
			// scaled a second time.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.small_text_size));
			textView.setAllCaps(true);
			textView.setTypeface(ResourcesCompat.getFont(getContext(), R.font.default_font));

			return textView;
		}
	}

	ViewGroup createScrollContainer(int id)
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		ScrollView scrollView = new ScrollView(getContext());
		scrollView.setId(id);
		scrollView.setLayoutParams(params);

		return scrollView;
	}

	void setupForms(HomeAnnotation annotation, boolean scrollable, boolean includeMoreInfoForm,
					boolean includeRequestShowing, int selectedDateIndex, boolean showMortgageCheckbox)
	{
		BrandConfig brandConfig = BrandConfig.getInstance();
		ArrayList<Bundle> bundleArrayListMoreInfo = brandConfig.getBundleList("mraRequestMoreInfoFormList");
		ArrayList<Bundle> bundleArrayListRequestShowing = brandConfig.getBundleList("mraRequestShowingFormList");

		if(!showMortgageCheckbox && bundleArrayListMoreInfo != null)
		{
			// The mortgage widget is removed from a new list, so the list returned by
			// getBundleList is left as it was.
			bundleArrayListMoreInfo = new ArrayList<>(bundleArrayListMoreInfo);
			BaseRequestView.removeWidgetByParam(bundleArrayListMoreInfo, "mortgage_request");
		}

		setId(scrollable ? R.id.request_widget_view_container_scrollable : R.id.request_widget_view_container);


		//only animate changes caused by views being added
		LayoutTransition layoutTransition = new LayoutTransition();
		// Only CHANGE_APPEARING stays enabled, so views shift with animation when others are
		// added, while adding, removing or hiding views and other layout changes happen without
		// animation.
		layoutTransition.disableTransitionType(LayoutTransition.CHANGING);
		layoutTransition.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
		layoutTransition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
		layoutTransition.disableTransitionType(LayoutTransition.APPEARING);
		layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);

		setLayoutTransition(layoutTransition);

		setBackgroundResource(R.drawable.bg_detail_widget_default);

		// Assigned ahead of the addWidgets calls below, so any date field they create through
		// createDateField sees the requested index.
		this.selectedDateIndex = selectedDateIndex;

		View header = null;
		ViewGroup scrollContainer1 = null;
		ViewGroup scrollContainer2 = null;
		ViewGroup container1 = null;
		ViewGroup container2 = null;

		//create tabs if we have data for both forms
		if(includeMoreInfoForm && bundleArrayListMoreInfo != null && includeRequestShowing &&
				bundleArrayListRequestShowing != null)
		{
			header = createHeader(true, null);
			container1 = createContainer(moreInfoContainer);
			addWidgets(container1, bundleArrayListMoreInfo, annotation);

			container2 = createContainer(showingContainer);
			addWidgets(container2, bundleArrayListRequestShowing, annotation);

			if(scrollable)
			{
				scrollContainer1 = createScrollContainer(scrollContainerOne);
				scrollContainer1.addView(container1);

				scrollContainer2 = createScrollContainer(scrollContainerTwo);
				// The second form starts hidden, matching firstTabSelected being true at
				// construction.
				scrollContainer2.setVisibility(GONE);
				scrollContainer2.addView(container2);

				//add the header + scroll views
				addView(header);
				addView(scrollContainer1);
				addView(scrollContainer2);
			}
			else//not scrollable, just add the header + containers directly
			{
				addView(header);
				addView(container1);

				container2.setVisibility(GONE);
				addView(container2);
			}
		}
		else//no tabs, we only have data for one of the forms
		{
			//determine which form we have data for, if any
			String title = null;
			ArrayList<Bundle> bundleArrayList = null;

			if(includeMoreInfoForm && bundleArrayListMoreInfo != null)
			{
				title = "Request More Info";
				bundleArrayList = bundleArrayListMoreInfo;
			}
			else if(includeRequestShowing && bundleArrayListRequestShowing != null)
			{
				title = "Request a Showing";
				bundleArrayList = bundleArrayListRequestShowing;
			}

			if(bundleArrayList != null)
			{
				header = createHeader(false, title);
				// The single form always uses the more-info container id, even when it holds the
				// showing form; no tab header is built here, so setTabVisibility is never run for
				// it.
				container1 = createContainer(moreInfoContainer);
				addWidgets(container1, bundleArrayList, annotation);

				if(scrollable)
				{
					scrollContainer1 = createScrollContainer(scrollContainerOne);
					scrollContainer1.addView(container1);

					addView(header);
					addView(scrollContainer1);
				}
				else
				{
					addView(header);
					addView(container1);
				}
			}
		}
	}

	void showSuccessMessage(int rootFormId)
	{
		// The id comes from the submitted form's container, so only that form is replaced, and the
		// other tab keeps its widgets.
		View wvContainer = findViewById(rootFormId);

		if(wvContainer instanceof ViewGroup)
		{
			ViewGroup root = (ViewGroup) wvContainer;

			root.removeAllViews();

			View successTextContainer = LinearLayout.inflate(getContext(), R.layout.view_detail_widget_request_success, root);

			View successText = successTextContainer.findViewById(R.id.submission_successful_text);

			String message = BrandConfig.getInstance().getString("mraRequestInformationMessage");

			// The brand message replaces the layout's text only when both exist; otherwise the
			// inflated default text stays.
			if(message != null && successText != null)
			{
				((TextView)successText).setText(message);
			}
		}
	}

	void setTabVisibility(boolean moreInfo)
	{
		// The scroll container ids exist only in the scrollable layout, so each half falls back to
		// the plain container ids used when the forms are added directly.
		View v = findViewById(scrollContainerOne);

		if(v != null)
		{
			v.setVisibility(moreInfo ? VISIBLE : GONE);
		}
		else
		{
			v = findViewById(moreInfoContainer);

			if(v != null)
			{
				v.setVisibility(moreInfo ? VISIBLE : GONE);
			}
		}

		v = findViewById(scrollContainerTwo);

		if(v != null)
		{
			v.setVisibility(moreInfo ? GONE : VISIBLE);
		}
		else
		{
			v = findViewById(showingContainer);

			if(v != null)
			{
				v.setVisibility(moreInfo ? GONE : VISIBLE);
			}
		}
	}
}
