/*
 * Lists MLS entries grouped under section-header items, with the nearby section first, and filters
 * them as the user types. onActivityCreated gets the last known location, or asks for permission
 * and loads from onRequestPermissionsResult; loadNearby then runs NearbyMlsTask, which adds each
 * returned section with a leading header to the adapter. The loaded rows are copied into allMls,
 * the unfiltered source that filterMls narrows through MlsFilterTask. Tapping a row that is not a
 * header passes it to the select listener. The instance is retained, so lists, tasks and the
 * location flag survive activity recreation.
 */
package com.aldevex.fragments;

import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevex.R;
import com.aldevex.exceptions.PermissionDeniedException;
import com.aldevex.models.MLS;
import com.aldevex.util.LocationHelper;
import com.aldevex.util.PermissionHelper;
import com.aldevex.util.ViewUtils;

import api.client.MlsApiService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tasks.TaskUtils;

public class SelectMlsDialogFragment extends BaseDialogFragment {

	public static final String TAG = SelectMlsDialogFragment.class.getSimpleName();
	
	public interface MlsSelectListener {
		public void onMlsSelected(MLS mls);
	}
	
	private LocationHelper locationHelper;
	
	View loadingView;
	View errorView;
	EditText searchView;
	
	/**
	 * The full unfiltered list; every filter pass starts from it, and it is replaced after each
	 * successful load.
	 */
	ArrayList<MLS> allMls;
	MlsListAdapter adapter;
	MlsSelectListener selectListener;
	/**
	 * Set before the location lookup, so after a permission failure the retained instance does not
	 * repeat the lookup in later onActivityCreated calls.
	 */
	private boolean locationRequested;
	
	/**
	 * Null when no load is running; the error view's retry uses this to avoid starting a second
	 * load.
	 */
	NearbyMlsTask nearbyTask;
	MlsFilterTask filterTask;
	
	private void loadNearby(Location loc) {
		TaskUtils.cancelTask(nearbyTask, true);
		// With no location the request is sent with coordinates 0,0.
		double lat = 0;
		double lng = 0;
		if (loc != null) {
			lat = loc.getLatitude();
			lng = loc.getLongitude();
		}
		nearbyTask = new NearbyMlsTask();
		nearbyTask.execute(lat, lng);
	}
	
	protected void filterMls() {
		CharSequence filter = "";
		if (searchView != null) {
			filter = searchView.getText().toString();
		}
		// Text with no word character, for example "  " or "--", shows the full list at once
		// without a background task.
		if (TextUtils.isEmpty(filter) || !filter.toString().matches(".*\\w.*")) {
			adapter.setItems(allMls);
		} else {
			if (filterTask != null)
				filterTask.cancel(true);
			
			filterTask = new MlsFilterTask(allMls);
			// Lowercased to match the lowercased names compared in MlsFilterTask.
			filterTask.execute(filter.toString().toLowerCase());
		}
	}
	
	public void setMlsSelectListener(MlsSelectListener listener) {
		selectListener = listener;
	}
	
	protected void displayMls(List<MLS> mlsList) {
		adapter.setItems(mlsList);
	}
	
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_select_mls, container, false);
		if (v != null) {
			// Kept when the view is rebuilt, because the instance is retained.
			if (allMls == null) {
				allMls = new ArrayList<MLS>();
			}
			loadingView = v.findViewById(R.id.loading_view);
			errorView = v.findViewById(R.id.error_view);
			if (errorView != null) {
				errorView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (nearbyTask == null) {
							nearbyTask = new NearbyMlsTask();
							// Retry sends coordinates 0,0, not a location.
							nearbyTask.execute(0.0, 0.0);
						}
					}
				});
			}
			
			ListView listView = v.findViewById(android.R.id.list);
			if (listView != null) {
				adapter = new MlsListAdapter(inflater);
				adapter.setItems(allMls);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (selectListener != null) {
							int viewType = adapter.getItemViewType(position);
							// Only view type 2 is a real MLS row; taps on either kind of header
							// are ignored.
							if (viewType == 2) {
								MLS mls = (MLS) adapter.getItem(position);
								selectListener.onMlsSelected(mls);
							} 
						}
					}
				});
			}
			
			searchView = v.findViewById(R.id.mls_search_view);
			if (searchView != null) {
				searchView.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						filterMls();
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
					
					@Override
					public void afterTextChanged(Editable s) { }
				});
			}

			TextView title = v.findViewById(com.aldevex.R.id.fragment_title);
			// The title shows only when the "showTitle" argument is true; a missing argument hides
			// it.
			if (getArguments() != null && getArguments().containsKey("showTitle")) {
				if (getArguments().getBoolean("showTitle")) {
					title.setVisibility(View.VISIBLE);
				} else {
					title.setVisibility(View.GONE);
				}
			} else {
				title.setVisibility(View.GONE);
			}
		}
		
		return v;
	}
	
	class MlsFilterTask extends AsyncTask<String, Void, List<MLS>> {
		
		private List<MLS> mlsList;
		
		public MlsFilterTask(List<MLS> items) {
			mlsList = items;
		}

		@Override
		protected List<MLS> doInBackground(String... params) {
			List<MLS> filteredItems = new LinkedList<MLS>();
			Set<String> labels = new HashSet<String>();

			if (mlsList != null) {

				for (MLS mls : mlsList) {
					String name = mls.getName();
					int id = mls.getId();
					// Headers pass the first pass unconditionally, nearby rows are dropped while
					// searching, and other rows pass when their lowercased name contains the
					// query; each kept row's search label is recorded.
					if (id == -1 || (!mls.isNearby() && name != null && name.toLowerCase().contains(params[0]))) {
						filteredItems.add(mls);
						if (id != -1) {
							labels.add(mls.getSearchLabel());
						}
					}
				}
				
				// Prune out any empty section headers
				List<MLS> prunedItems = new LinkedList<MLS>(filteredItems);
				// For [header West, A(West), header East, B(East)] with a query matching only A,
				// the East header has no recorded label and is removed, leaving [header West, A].
				for (MLS mls : filteredItems) {
					if (mls.getId() == -1) {
						// Items with IDs of -1 are headers
						// Remove any headers that do not have 
						// a label with the same text.
						if (!labels.contains(mls.getSearchLabel())) {
							prunedItems.remove(mls);
						}
					}
				}
				
				return prunedItems;
			} 
			
			return filteredItems;
		}
		
		@Override
		protected void onPostExecute(List<MLS> result) {
			displayMls(result);
			// Cleared so filterMls does not later cancel a task that has already finished.
			filterTask = null;
		}
		
		@Override
		protected void onCancelled() {
			filterTask = null;
		}
	}
	
	class MlsListAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		private ArrayList<MLS> items;
		private int iconPadding;
		
		public MlsListAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
			items = new ArrayList<MLS>();
			// Read once and applied to every MLS row's icon.
			iconPadding = getResources().getDimensionPixelSize(R.dimen.list_icon_padding);
		}
		
		public void addItems(List<MLS> newItems, boolean prepend) {
			if (prepend) {
				items.addAll(0, newItems);
			} else {
				items.addAll(newItems);
			}
			notifyDataSetChanged();
		}
		
		public List<MLS> getItems() {
			return items;
		}
		
		public void setItems(List<MLS> newItems) {
			// The list is copied, so later changes to the caller's list do not alter the adapter.
			items = new ArrayList<MLS>(newItems);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * A nearby header gives 1, any other header gives 0, and everything else, including a null
		 * item, gives 2.
		 */
		@Override
		public int getItemViewType(int position) {
			MLS mls = items.get(position);
			if (mls != null && mls.getId() == -1) {
				if (mls.isNearby()) {
					return 1;
				} else {
					return 0;
				}
			} else {
				return 2; 
			}
		}
		
		@Override
		public int getViewTypeCount() {
			// Must cover types 0 to 2, so the ListView only passes back a recycled view of the
			// same type into getView.
			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MLS mls = items.get(position);
			int viewType = getItemViewType(position);
			View v = convertView;
			
			if (v == null) {
				switch (viewType)  {
				case 0: // Section View
					v = inflater.inflate(R.layout.list_mls_section_header, parent, false);
					break;
				case 1: // Nearby Section View
					v = inflater.inflate(R.layout.list_mls_nearby_section_header, parent, false);
					break;
				case 2: // Actual MLS
					v = inflater.inflate(R.layout.list_mls_row, parent, false);
					break;
				}
			}
			
			TextView title = (TextView) ViewUtils.findViewCached(v, android.R.id.text1);
			if (title != null) {
				switch (viewType) {
				case 0:
				case 1:
					title.setText(mls.getSearchLabel());
					break;
				case 2:
					// Passing 0 removes the pin, so a recycled row does not keep the previous
					// nearby icon.
					title.setCompoundDrawablesWithIntrinsicBounds(mls.isNearby() ? R.drawable.ic_list_nearby_pin : 0, 0, 0, 0);
					title.setCompoundDrawablePadding(iconPadding);
					title.setText(mls.getName());
					break;
				}
			}
			
			return v;
		}
	}
	
	class NearbyMlsTask extends AsyncTask<Double, Void, Map<String, ArrayList<MLS>>> {
			
		@Override		
		protected void onPreExecute() {
			if (loadingView != null) {
				loadingView.setVisibility(View.VISIBLE);
			}
			if (errorView != null) {
				errorView.setVisibility(View.GONE);
			}
		}

		@Override
		protected Map<String, ArrayList<MLS>> doInBackground(Double... params) {
			Map<String, ArrayList<MLS>> nearbyMls = null;
			// Fewer than two coordinates returns null, which onPostExecute shows as a load error.
			if (params.length >= 2) {
				double lat = params[0];
				double lng = params[1];
				nearbyMls = MlsApiService.getInstance().getMlsList(lat, lng);
			}
			return nearbyMls;	
		}
		
		@Override
		protected void onPostExecute(Map<String, ArrayList<MLS>> nearbyMls) {
			
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
			
			if (nearbyMls != null) {
				for (Map.Entry<String, ArrayList<MLS>> entry : nearbyMls.entrySet()) {
					ArrayList<MLS> value = entry.getValue();
					// The "_nearby" key matches in any case; its rows get a "Nearby" header and go
					// to the front, while other sections are appended in the map's iteration
					// order.
					if ("_nearby".equalsIgnoreCase(entry.getKey())) {
						value.add(0, new MLS("Nearby"));
						adapter.addItems(value, true);
					} else {
						value.add(0, new MLS(entry.getKey()));
						adapter.addItems(value, false);
					}
					// addItems has already copied the elements into the adapter, so clearing this
					// list leaves the adapter unchanged.
					value.clear();
				}
				allMls = new ArrayList<MLS>(adapter.getItems());
				// Reapplies any text typed while the list was loading.
				filterMls();
			} else {
				showAlertDialog("We spotted an error", "There was a problem loading in the MLS list data. Reload the data to retry loading the MLS list data.", false);
				if (errorView != null) {
					errorView.setVisibility(View.VISIBLE);
				}
			}
			// Cleared so the error view's retry can start a new load.
			nearbyTask = null;	
		}
	}

	@Override
	public String getScreenName() {
		return TAG;
	}
	
	@Override
	public int getToolbarTitle() {
		return 0;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (locationHelper != null) {
			if (!locationRequested) {
				// The helper is replaced with one built from the current activity before the
				// lookup.
				locationHelper = new LocationHelper(getActivity());
				try {
					locationRequested = true;
					Location loc = locationHelper.findBestLastKnownLocation();
					loadNearby(loc);
				} catch (PermissionDeniedException e) {
					// Request code 0 must match the check in onRequestPermissionsResult, which
					// then loads the list.
					PermissionHelper.requestPermissions(this, getString(R.string.permission_requires_location_onboarding), 0, e.getNeededPermissions());
				}
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true); // Prevent onDestroyed
		if (getActivity() != null) {
			locationHelper = new LocationHelper(getActivity());
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 0) {
			Location loc = null;
			// Each granted entry retries the lookup; a lookup failure leaves loc as it was, and
			// the list loads even when every permission is denied, then with 0,0.
			for (int i : grantResults) {
				if (i == PackageManager.PERMISSION_GRANTED) {
					try {
						if (locationHelper != null) {
							loc = locationHelper.findBestLastKnownLocation();
						}
					} catch (PermissionDeniedException e) { }
				}
			}
			loadNearby(loc);
		}
	}
}
