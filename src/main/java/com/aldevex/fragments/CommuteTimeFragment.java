/*
 * Dialog screen where the user views and adds commute destinations, and can pick among them when
 * the screen is opened as selectable. setState switches between three panels: the list (or an
 * empty placeholder), the add form, and a list of geocoding matches to choose from. It also
 * records the current state, which back handling and instance saving use. Saving a location checks
 * both text fields and geocodes the address with GeocodeTask. onGeocoded then shows the matches or
 * passes a single match to onAddressChosen, which checks the brand's market region before adding
 * the entry to the adapter. On pause in non-selectable mode, the manager's list is written to
 * preferences and all times are refreshed.
 */
package com.aldevex.fragments;

import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleKt;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AddressAdapter;
import app.adapters.CommuteTimeAdapter;
import app.adapters.DividerDecoration;
import app.brand.BrandConfig;
import app.tasks.GeocodeTask;

import com.aldevex.R;
import com.aldevex.activities.ListingDetailsActionActivity;
import com.aldevex.activities.MapActivity;
import com.aldevex.adapters.WrapLinearLayoutManager;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.commute.CommuteTimeManager;
import com.aldevex.commute.CommuteTimePreferences;
import com.aldevex.commute.models.CommuteTime;
import com.aldevex.search.CoordinateRegion;
import com.aldevex.util.KeyboardUtils;
import com.aldevex.widgets.ProgressButton;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CommuteTimeFragment extends BaseDialogFragment
	implements CommuteTimeAdapter.CommuteTimeListener, GeocodeTask.GeocodeCallback {
	public static final String TAG = CommuteTimeFragment.class.getSimpleName();

	/**
	 * Called when the apply button is tapped. Without a listener, apply acts as a back press.
	 */
	public static interface ApplyListener {
		void onApply(BaseDialogFragment dlg);
	}
	
	/**
	 * Chooses which panel setState shows and what onBackPressed does.
	 */
	public static enum State {
		Add,
		Choose,
		List
	}
	
	protected ApplyListener applyListener;
	protected CommuteTimeAdapter commuteAdapter;
	
	private View emptyListContainer;
	private View commuteListContainer;
	private View addLocationContainer;
	private View chooseLocationContainer;
	private State state;
	
	/**
	 * Passed to the adapter. It decides whether new entries start inactive and whether onPause
	 * persists and refreshes the times.
	 */
	private boolean selectable = false;
	
	/**
	 * Looks only inside the add-location panel, so it returns null before the view is created.
	 */
	private EditText getEditText(int id) {
		if (addLocationContainer != null) {
			return addLocationContainer.findViewById(id);
		} else {
			return null;
		}
	}
	
	/**
	 * Returns null when the field cannot be found; otherwise it returns the field's text, which
	 * may be empty.
	 */
	private String getEditTextValue(int id) {
		String value = null;
		
		EditText et = getEditText(id);
		if (et != null) {
			value = et.getText().toString();
		}
		
		return value;
	}
	
	private void clearEditText(int id) {
		EditText et = getEditText(id);
		if (et != null) {
			et.setText("");
		}
	}
	
	public static CommuteTimeFragment newInstance() {
		return newInstanceFor(false, null);
	}
	
	/**
	 * The arguments Bundle is left empty. The listener and the selectable flag live only in fields
	 * of this instance.
	 */
	public static CommuteTimeFragment newInstanceFor(boolean selectable, ApplyListener listener) {
		CommuteTimeFragment f = new CommuteTimeFragment();
		
		Bundle args = new Bundle();
		f.setArguments(args);
		
		f.setApplyListener(listener);
		f.setSelectable(selectable);
		
		return f;
	}
	
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_commute_time, container, false);
		if (v != null) {
			// The adapter gets the hosting activity's lifecycle coroutine scope, not the
			// fragment's.
			LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(getActivity());
			commuteAdapter = new CommuteTimeAdapter(getActivity(), selectable, this, scope);
			RecyclerView recyclerView = v.findViewById(R.id.commute_time_recycler_view);
			if (recyclerView != null) {
				recyclerView.setAdapter(commuteAdapter);
				recyclerView.setLayoutManager(new WrapLinearLayoutManager(getActivity()));
				recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
			}
			
			emptyListContainer = v.findViewById(R.id.empty_list_container);
			commuteListContainer = v.findViewById(R.id.commute_time_list_container);
			addLocationContainer = v.findViewById(R.id.add_new_location_container);
			chooseLocationContainer = v.findViewById(R.id.choose_location_container);
			
			BrandConfig brandConfig = BrandConfig.getInstance();
			View galmeviaLogo = v.findViewById(R.id.galmevia_logo);
			if (galmeviaLogo != null) {
				// The logo is shown only when the brand flag is true and is removed from layout
				// otherwise.
				galmeviaLogo.setVisibility((brandConfig.getBoolean("mraEnableCommuteTimeGalmeVia")) ? View.VISIBLE : View.GONE);
			}
			
			View addNewLocation = v.findViewById(R.id.btn_add_new_location);
			if (addNewLocation != null) {
				addNewLocation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setState(State.Add);
					}
				});
			}
			
			View applyButton = v.findViewById(R.id.btn_apply_commutes);
			if (applyButton != null) {
				applyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (applyListener != null) {
							applyListener.onApply(CommuteTimeFragment.this);
						} else {
							// With no apply listener, tapping apply behaves like back navigation.
							FragmentUtils.handleBackPress(getFragmentManager());
						}
					}
				});
			}
			
			View saveLocationButton = v.findViewById(R.id.btn_save_location);
			if (saveLocationButton != null) {
				saveLocationButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Returns null when either field is empty, and in that case an error
						// message has already been shown.
						String locationToCheck = validateLocationInput();
						if (locationToCheck != null) {
							geocodeAddress(locationToCheck);
						}
					}
				});
			}
			
			// A fresh view opens on the list. On restore, the saved string must be a State name as
			// written in onSaveInstanceState.
			State localState = State.List;
			if (savedInstanceState != null) {
				String stateString = savedInstanceState.getString("state");
				localState = State.valueOf(stateString);
				
				ArrayList<Address> possibleLocations = savedInstanceState.getParcelableArrayList("possibleLocations");
				if (possibleLocations != null) {
					// Rebuilds the choice list before setState runs, so a restored Choose panel
					// already has its matches.
					showLocationChoices(possibleLocations);
				}
			}
			setState(localState);
		}
		
		return v;
	}
	
	/**
	 * Does nothing until createContentView has made the adapter. Each entry gets a random UUID.
	 * The analytics label is "from map" or "from ldp" depending on the host activity, and null for
	 * any other host.
	 */
	void addCommuteLocation(String name, String location, double latitude, double longitude) {
		if (commuteAdapter != null) {
			CommuteTime time = new CommuteTime();
			time.setId(UUID.randomUUID());
			time.setName(name);
			time.setAddress(location);
			time.setLatitude(latitude);
			time.setLongitude(longitude);
			// In selectable mode a new entry starts inactive, so the user must pick it; otherwise
			// it is active at once.
			time.setActive(!selectable);
			
			commuteAdapter.addTime(time);
			
			String label = null;
			if (getActivity() != null) {
				if (getActivity() instanceof MapActivity) {
					label = "from map"; 
				} else if (getActivity() instanceof ListingDetailsActionActivity) {
					label = "from ldp";
				}
			}
			
			HsAnalytics.trackLabeledEvent("commute time", "add commute location", label);
		}
	}

	@Override
	public String getScreenName() {
		return TAG;
	}

	@Override
	public int getToolbarTitle() {
		return R.string.commute_time;
	}

	@Override
	public int getDialogId() {
		return -9999;
	}
	
	/**
	 * Only a deletion flagged as needing a save resets the screen to List. This lets the empty
	 * placeholder appear when the last entry goes.
	 */
	@Override
	public void onTimeDeleted(int position, boolean mustSave) {
		if (mustSave) {
			setState(State.List);
		}
	}

	@Override
	public void onTimeEdit(int position) {
		setState(State.Add);
	}
	
	/**
	 * Back steps from Choose to Add and from Add to List. In List it returns false, so the caller
	 * handles the press.
	 */
	@Override
	public boolean onBackPressed() {
		boolean processed = true;
		switch (state) {
			case List:
				processed = false;
				break;
			case Add:
				setState(State.List);
				break;
			case Choose:
				setState(State.Add);
				break;
		}
		
		return processed;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Selectable mode skips both persisting and refreshing.
		if (!selectable) {
			CommuteTimePreferences.Companion.getInstance().setCommuteTimes(CommuteTimeManager.getInstance().getCommuteTimesList());
			// Needs an attached activity, because the refresh uses the activity's lifecycle scope.
			CommuteTimeManager.getInstance().refreshAllTimes(LifecycleKt.getCoroutineScope(getActivity().getLifecycle()));
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		Window window = (getDialog() != null) ? getDialog().getWindow() : null;
		if (window != null) {
			WindowManager.LayoutParams params = window.getAttributes();
			// The width is the smaller of the dimension resource and 95% of the screen width. For
			// example, a 600px dimension on a 1080px screen gives min(600, 1026) = 600, and on a
			// 540px screen gives 513. The height is left as it was.
			int width = Math.min(getResources().getDimensionPixelSize(R.dimen.details_action_window_width), (int)(getResources().getDisplayMetrics().widthPixels * 0.95));
			window.setLayout(width, params.height);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Read back in createContentView to reopen the same panel.
		outState.putString("state", state.name());
		
		// Matches are saved only once showLocationChoices has set an adapter. They are copied into
		// an ArrayList because putParcelableArrayList takes that type.
		RecyclerView rv = chooseLocationContainer.findViewById(R.id.choose_location_recycler_view);
		AddressAdapter adapter = (AddressAdapter) rv.getAdapter();
		if (adapter != null) {
			ArrayList<Address> list = new ArrayList<Address>(adapter.getAddresses());
			outState.putParcelableArrayList("possibleLocations", list);
		}
	}
	
	public void setApplyListener(ApplyListener listener) {
		applyListener = listener;
	}
	
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	/**
	 * Switches the save button between a loading state and normal. The keyboard is hidden when a
	 * search starts.
	 */
	void setSearching(boolean searching) {
		if (addLocationContainer != null) {
			ProgressButton progressButton = addLocationContainer.findViewById(R.id.btn_save_location);
			if (progressButton != null) {
				if (searching) {
					progressButton.setLoadingState(true, "Finding location now...");
					KeyboardUtils.hideKeyboard(progressButton);
				} else {
					progressButton.setIsLoading(false);
				}
			}
		}
	}
	
	/**
	 * Needs commuteAdapter to exist, because the item count decides the List case. For example,
	 * List with 0 items shows only the empty placeholder, while List with 3 items shows only the
	 * list. Each other panel is visible only in its own state, and every change hides the
	 * keyboard.
	 */
	void setState(State state) {
		boolean listEmpty = false;
		
		if (commuteAdapter.getItemCount() == 0) {
			listEmpty = true;
		}
		
		if (commuteListContainer != null) {
			KeyboardUtils.hideKeyboard(commuteListContainer);
			commuteListContainer.setVisibility((state == State.List && !listEmpty) ? View.VISIBLE : View.GONE);
		}
		
		if (emptyListContainer != null) {
			emptyListContainer.setVisibility((state == State.List && listEmpty) ? View.VISIBLE : View.GONE);
		}
		
		if (addLocationContainer != null) {
			addLocationContainer.setVisibility((state == State.Add) ? View.VISIBLE : View.GONE);
		}
		
		if (chooseLocationContainer != null) {
			chooseLocationContainer.setVisibility((state == State.Choose) ? View.VISIBLE : View.GONE);
		}
		
		this.state = state;
	}
	
	/**
	 * Checks the address first and then the name, reporting only the first empty field. On success
	 * it returns the address text.
	 */
	String validateLocationInput() {
		String locationToCheck = null;
		
		String text = getEditTextValue(R.id.commute_location_edit_text);
		if (TextUtils.isEmpty(text)) {
			showErrorMessage("Please enter an address", false);
		} else {
			text = getEditTextValue(R.id.commute_address_name_edit_text);
			if (TextUtils.isEmpty(text)) {
				showErrorMessage("Please enter a name for this commute", false);
			} else {
				// Reads the address field again, because text now holds the name.
				locationToCheck = getEditTextValue(R.id.commute_location_edit_text);				
			}
		}
		
		return locationToCheck;
	}
	
	/**
	 * Skipped when the fragment is detached. The save button stays in its loading state until
	 * onGeocoded clears it.
	 */
	void geocodeAddress(String address) {
		if (getActivity() != null) {
			setSearching(true);
			
			GeocodeTask gc = new GeocodeTask(getActivity(), false);
			gc.setListener(this);
			gc.execute(new String [] { address });
		}
	}
	
	/**
	 * A null or empty result shows an error and keeps the add form open. One match is added
	 * directly. Two or more matches switch to Choose, so the user picks one.
	 */
	@Override
	public void onGeocoded(List<Address> locations) {
		setSearching(false);
		
		if (locations != null && locations.size() > 0) {
			if (locations.size() > 1) {
				setState(State.Choose);
				showLocationChoices(locations);
			} else {
				onAddressChosen(locations.get(0));
			}
		} else {
			showErrorMessage("We weren't able to find that location. Please check spelling or possibly more specific with your location name", false);
		}
	}
	
	/**
	 * Each call sets a fresh AddressAdapter. Tapping a match leads to the same onAddressChosen
	 * path as a single geocode result.
	 */
	void showLocationChoices(List<Address> locations) {
		RecyclerView rv = chooseLocationContainer.findViewById(R.id.choose_location_recycler_view);
		AddressAdapter adapter = new AddressAdapter(locations, new AddressAdapter.AddressSelectListener() {
			@Override
			public void onAddressSelected(Address address) {
				CommuteTimeFragment.this.onAddressChosen(address);
			}
		}, getActivity());
		rv.setAdapter(adapter);
		rv.setLayoutManager(new LinearLayoutManager(getActivity()));
		rv.addItemDecoration(new DividerDecoration(getActivity()));
	}
	
	/**
	 * Nothing happens when the brand has no default market region. The entry's address is the
	 * first address line, or the typed address when that line is empty. Inside the region the
	 * entry is added, the list is shown and both fields are cleared; outside it an error is shown
	 * and the current panel stays.
	 */
	void onAddressChosen(Address address) {
		CoordinateRegion region = BrandConfig.getInstance().getMinMaxRegion("mraMarketDefaultRegion");
		if (region != null) {
			String locationName = address.getAddressLine(0);
			if (TextUtils.isEmpty(locationName)) {
				locationName = getEditTextValue(R.id.commute_location_edit_text);
			}
			
			double latitude = address.getLatitude();
			double longitude = address.getLongitude();
			
			if (region.contains(latitude, longitude)) {
				String tripName = getEditTextValue(R.id.commute_address_name_edit_text);
				addCommuteLocation(tripName, locationName, latitude, longitude);
				setState(State.List);
				clearEditText(R.id.commute_location_edit_text);
				clearEditText(R.id.commute_address_name_edit_text);
			} else {
				showErrorMessage(locationName + " is outside the market area. Please check spelling or try being more specific with your location name such as adding a city or region", false);
			}
		}
	}
}
