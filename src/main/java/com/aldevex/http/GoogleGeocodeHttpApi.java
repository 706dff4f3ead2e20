/*
 * Geocodes a free-text address by sending one request for each place to search. Each request is
 * limited by an administrative-area component filter, with a country filter added in the Canadian
 * market, and biased to the search region's bounds. Each result is ranked: rank 0 is dropped, and
 * duplicates at the same coordinates are merged, keeping the higher priority. The merged list is
 * sorted by priority, highest first, cut down to the top tier only, and turned into plain Address
 * objects. A failed request for one place is printed and skipped, so the other places still
 * contribute.
 */
package com.aldevex.http;

import android.location.Address;

import app.brand.BrandConfig;

import com.aldevex.exceptions.AldeVexException;
import com.aldevex.search.CoordinateRegion;
import com.aldevex.util.CountryRestrictions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleGeocodeHttpApi extends BaseHttpService {
    protected BrandConfig config;
    private String apiKey = null;
    
    public GoogleGeocodeHttpApi() {
        config = BrandConfig.getInstance();
    }

    /**
     * The same params map is reused, and only "components" changes on each pass. An empty
     * placesToSearch sends no request and returns an empty list.
     */
    public List<Address> geocode(String address, CoordinateRegion searchRegion, List<String> placesToSearch) {
        List<PriorityAddress> addresses = new ArrayList<PriorityAddress>();
        Map<String, String> params = new HashMap<String, String>();
        // For a place X in the Canadian market the filter becomes
        // "country:CA|administrative_area:X"; elsewhere it is just "administrative_area:X".
        String componentFilterPattern = (CountryRestrictions.isCanadianMarket() ? "country:CA|" : "") + "administrative_area:%s";
        // The format is "minLat,minLng|maxLat,maxLng". For example, a region spanning 40..41 and
        // -75..-74 gives "40.0,-75.0|41.0,-74.0".
        String regionBounds = searchRegion.getMinLatitude() + "," + searchRegion.getMinLongitude() + "|" + searchRegion.getMaxLatitude() + "," + searchRegion.getMaxLongitude();

        params.put("sensor", "true");
        params.put("address", address);
        params.put("bounds", regionBounds);

        for (String placeToSearch : placesToSearch) {
            params.put("components", String.format(componentFilterPattern, placeToSearch));
            try {
                List<PriorityAddress> resultSet = parseResults(executeRequest(config.getString("mraGeocodeUrl"), params), placesToSearch);
                if (resultSet != null) {
                    for(PriorityAddress address1 : resultSet) {
                        // indexOf uses PriorityAddress.equals, which compares only latitude and
                        // longitude. So the same point returned for two places is merged rather
                        // than listed twice.
                        int existingIndex = addresses.indexOf(address1);
                        if (existingIndex < 0) {
                            addresses.add(address1);
                        } else {
                            PriorityAddress existingResult = addresses.get(existingIndex);
                            existingResult.setPriority(Math.max(address1.getPriority(), existingResult.getPriority()));
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (AldeVexException e) {
                e.printStackTrace();
            }
        }

        // compareTo puts higher priority first. Collections.sort is stable, so results with equal
        // priority keep their arrival order.
        Collections.sort(addresses);
        dropLowerPriority(addresses);
        return toAddresses(addresses);
    }

    /**
     * Expects a list already sorted with the highest priority first; the first element then sets
     * the level, and everything below it is removed. For example, priorities [2,2,1] become [2,2],
     * while [1,1] is kept whole.
     */
    private void dropLowerPriority(List<PriorityAddress> results) {
        Iterator<PriorityAddress> resultIterator = results.iterator();
        int lastPriority = 0;
        while(resultIterator.hasNext()) {
            PriorityAddress curAddress = resultIterator.next();
            if (curAddress.getPriority() >= lastPriority) {
                lastPriority = curAddress.getPriority();
            } else {
                resultIterator.remove();
            }
        }
    }


    /**
     * Reads the whole stream into one JSON object. A missing "results" array gives an empty list,
     * and results ranked 0 are never parsed.
     */
    protected List<PriorityAddress> parseResults(InputStream input, List<String> placesToSearch) throws JSONException {
        List<PriorityAddress> results = new ArrayList<PriorityAddress>();
        JSONObject jsonRoot = new JSONObject(HttpUtils.readStream(input));
        JSONArray jsonResults = jsonRoot.optJSONArray("results");

        if (jsonResults != null) {
            for(int i = 0, size = jsonResults.length(); i < size; i++) {
                JSONObject result = jsonResults.getJSONObject(i);
                int rank = rankResult(result, placesToSearch);
                if (rank != 0) {
                    PriorityAddress address = parseAddress(result);
                    address.setPriority(rank);
                    results.add(address);
                }
            }
        }

        return results;
    }

    protected List<Address> toAddresses(List<PriorityAddress> results) {
        List<Address> addresses = new ArrayList<Address>();
        for(PriorityAddress address : results) {
            addresses.add(address.toAddress());
        }
        
        return addresses;
    }

    /**
     * Returns null when "geometry" or its "location" is absent. It throws JSONException when "lat"
     * or "lng" is missing or not numeric.
     */
    protected PriorityAddress parseAddress(JSONObject address) throws JSONException {
        String formattedAddress = address.optString("formatted_address");
        JSONObject geometry = address.optJSONObject("geometry");

        if (geometry != null) {
            JSONObject location = geometry.optJSONObject("location");
            if (location != null) {
                return new PriorityAddress(location.getDouble("lat"), location.getDouble("lng"), formattedAddress);
            }
        }

        return null;
    }

    /**
     * Returns a rank for the result in range 0..2
     * 0 is returned for a result that is in disallowed market or region
     * 1 is returned for regions
     * 2 is returned for addresses
     * @param result geocoding result
     * @param approvedPlaces places the result must belong to, or null
     * @return the rank of the result
     * @throws org.json.JSONException
     */
    protected int rankResult(JSONObject result, List<String> approvedPlaces) throws JSONException {
        String addressString = result.optString("formatted_address");
        if (addressString != null) {
            // Determine whether any part of this geocoded address belongs to an approved market
            List<String> addressParts = new ArrayList<String>(Arrays.asList(addressString.split(",?\\s+")));
            if (!CountryRestrictions.isMarketAllowed(addressParts)) {
                return 0;
            }

            if (approvedPlaces != null) {
                // Matching is by whole token and is case-sensitive, so an approved place counts
                // only if it equals one token exactly.
                if (Collections.disjoint(addressParts, approvedPlaces)) {
                    return 0;
                }
            }
        }

        // getJSONArray throws JSONException when "types" is missing, which makes the whole parse
        // fail.
        JSONArray types = result.getJSONArray("types");

        // The first listed type that matches either group decides the rank. For example,
        // ["locality","political"] ranks 2, while a first-level administrative area listed before
        // "street_address" ranks 0.
        for(int i = 0, size = types.length(); i < size; i++) {
            String type = types.getString(i);

            // State and Areas
            if ("administrative_area_level_1".equalsIgnoreCase(type) ||
                    "administrative_area_level_3".equalsIgnoreCase(type)) {

                return 0;
            }

            // Addresses
            if ("street_address".equalsIgnoreCase(type) ||
                    "premise".equals(type) ||
                    "subpremise".equals(type) ||
                    "locality".equalsIgnoreCase(type) ||
                    "postal_code".equalsIgnoreCase(type)) {

                return 2;
            }
        }

        // Any other type list, including an empty one, ranks 1.
        return 1;
    }


    /**
     * super.addHeaders is not called, so requests from this service get no headers from this hook.
     */
    @Override
    protected Request.Builder addHeaders(Request.Builder requestBuilder) {
        return requestBuilder;
    }

    /**
     * Equality and hashing use only the coordinates, while ordering uses only the priority. Two
     * entries can therefore compare as equal in order yet be unequal objects.
     */
    private static class PriorityAddress extends Address implements Comparable<PriorityAddress> {
        private String formattedAddress;
        private int priority;

        public PriorityAddress(double lat, double lng, String formattedAddress) {
            super(Locale.getDefault());
            setLatitude(lat);
            setLongitude(lng);
            setFormattedAddress(formattedAddress);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PriorityAddress address = (PriorityAddress) o;

            return Double.compare(address.getLatitude(), getLatitude()) == 0 &&
                    Double.compare(address.getLongitude(), getLongitude()) == 0;
        }

        @Override
        public int compareTo(PriorityAddress another) {
            // For example, priority 2 against 1 returns -1, so the priority-2 address sorts first.
            return priority > another.getPriority() ? -1 :
                    (priority < another.getPriority() ? 1 : 0);
        }

        /**
         * The formatted address goes into the feature name of the plain Address, and the priority
         * is dropped.
         */
        public Address toAddress() {
            Address address = new Address(getLocale());
            address.setLatitude(getLatitude());
            address.setLongitude(getLongitude());
            address.setFeatureName(getFormattedAddress());

            return address;
        }

        @Override
        public int hashCode() {
            // Each coordinate's bits are folded as Double.hashCode does and combined with 31.
            // Equal coordinates under Double.compare therefore always give equal hashes.
            long latNum = Double.doubleToLongBits(getLatitude());
            long lngNum = Double.doubleToLongBits(getLongitude());
            int result = (int) (latNum ^ (latNum >>> 32));
            return 31 * result + (int) (lngNum ^ (lngNum >>> 32));
        }

        public String getFormattedAddress() {
            return formattedAddress;
        }

        public int getPriority() {
            return priority;
        }

        public void setFormattedAddress(String formattedAddress) {
            this.formattedAddress = formattedAddress;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }
    }
}
