/*
 * Turns a text query into coordinates on a background thread, picking one of three sources. With
 * searchByMlsNumber the query is an MLS number and the first matching listing's coordinates are
 * used; otherwise, with the mraUseGoogleWebGeocoder flag set, a web geocoder is called with the
 * market's default region and state list; otherwise the platform Geocoder searches inside that
 * region. The result goes to a callback set through setListener, and the Context is released when
 * the task ends or is cancelled.
 */
package app.tasks;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.aldevex.FilterCriteria;
import com.aldevex.http.GoogleGeocodeHttpApi;
import com.aldevex.http.PropertySearchWebService;
import com.aldevex.search.CoordinateRegion;
import com.aldevex.search.HomeAnnotation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import app.brand.BrandConfig;
import logging.Logger;

public class GeocodeTask extends AsyncTask<String, Void, List<Address>> {

  private static final String TAG = GeocodeTask.class.getSimpleName();

  public interface GeocodeCallback {

    void onGeocoded(List<Address> addresses);
  }

  private boolean searchByMlsNumber;
  private Context context;
  private GeocodeCallback listener;

  public GeocodeTask(Context context, boolean searchByMlsNumber) {
    this.context = context;
    this.searchByMlsNumber = searchByMlsNumber;
  }

  @Override
  protected List<Address> doInBackground(String... params) {
    // With no query the callback receives null rather than an empty list.
    if (params == null || params.length < 1) return null;

    List<Address> addresses = new ArrayList<>();

    BrandConfig config = BrandConfig.getInstance();
    // The market's bounding box, used to limit both geocoders to the local area.
    CoordinateRegion defaultRegion = config.getMinMaxRegion("mraMarketDefaultRegion");

    String location = params[0];
    try {
      if (searchByMlsNumber) {
        PropertySearchWebService webService = new PropertySearchWebService();
        FilterCriteria criteria = new FilterCriteria();
        criteria.setMlsNumber(location);
        criteria.setSearchResultsSize(1);
        PropertySearchWebService.Results results = webService.runSync(criteria);
        // Only the first listing is used, matching the single result requested.
        if (results.mTotalAvailable > 0) {
          HomeAnnotation annotation = results.mHomeAnnotations.get(0);
          // The Address carries only latitude and longitude.
          Address address = new Address(new Locale("en"));
          address.setLatitude(annotation.getCoordinate().getLatitude());
          address.setLongitude(annotation.getCoordinate().getLongitude());
          addresses.add(address);
        }
      } else if (config.getFlag("mraUseGoogleWebGeocoder")) {
        List<String> validStates = config.getStringList("mraMarketValidStateList");
        // Move a state named in the query to the front of the list.
        if (validStates != null && validStates.size() > 1) {
          for (String state : validStates) {
            if (Pattern.matches(".*,\\s*" + state.toLowerCase() + "\\b.*", location.toLowerCase())) {
              validStates = new ArrayList<>(validStates);
              validStates.remove(state);
              validStates.add(0, state);
              break;
            }
          }
        }
        return new GoogleGeocodeHttpApi().geocode(location, defaultRegion, validStates);
      } else {
        Geocoder geocoder = new Geocoder(context);
        // Asks for at most one result inside the region's bounding box.
        addresses = geocoder.getFromLocationName(
                location,
                1,
                defaultRegion.getMinLatitude(),
                defaultRegion.getMinLongitude(),
                defaultRegion.getMaxLatitude(),
                defaultRegion.getMaxLongitude());
      }
    } catch (Exception e) {
      // On any failure the error is logged and whatever was collected so far, often an empty list,
      // still reaches the callback.
      Logger.error("Error geo-coding location: " + location, e);
    }

    return addresses;
  }

  @Override
  protected void onPostExecute(List<Address> addresses) {
    if (listener != null) {
      listener.onGeocoded(addresses);
    }

    // Cleared so the finished task no longer holds the Context.
    context = null;
  }

  public void setListener(GeocodeCallback listener) {
    this.listener = listener;
  }

  @Override
  public void onCancelled() {
    context = null;
  }
}
