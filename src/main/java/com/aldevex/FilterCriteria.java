/*
 * Holds one listing search's state as plain values: four name-keyed maps of field values, the
 * sort, what the search is limited to, where it searches, and paging and screen flags. New
 * instances load the brand defaults from BrandConfig's mraSearchFieldList. createCopy duplicates
 * the lists and maps so copies can be edited apart, while the values inside stay shared.
 * setSearchItem and the reset methods change several fields together to keep them consistent.
 * requiresUpdateSinceLastQuery compares two criteria to decide how much a new query must redo, and
 * the Parcel constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.aldevex;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.brand.BrandConfig;
import com.aldevex.apis.MraSearchItem;
import com.aldevex.models.BaseModel;
import com.aldevex.search.Coordinate;
import com.aldevex.search.CoordinateRegion;
import com.aldevex.search.CoordinateRegionPolygon;
import com.aldevex.search.HomeOptions;
import com.aldevex.search.OptionItem;
import com.aldevex.search.OptionList;
import com.aldevex.search.PropertyField;
import com.aldevex.search.RangeValue;
import com.aldevex.search.RegionQueryItem;
import com.aldevex.search.SearchFieldType;
import com.aldevex.search.SortField;
import com.aldevex.util.VowRestrictionUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The criteria of a listing search: the values of the brand's search fields (checkbox, date, range
 * and option fields, keyed by field name, see PropertyField), the sort, and where to search (map
 * region, drawn polygons, address, city or ZIP, MLS numbers, listing uids, an agent, a saved search
 * or a search item). FilterCriteriaConverter turns it into request parameters and back.
 */
public class FilterCriteria extends BaseModel implements Parcelable {

    /**
     * Kept in booleanValues like a search field; read by isAllWithSearch and removed by
     * resetSearchItemFields with the rest of a search item's state.
     */
    private static final String ALL_WITH_SEARCH = "all_with_search";

    /**
     * Insertion-ordered, so the name sets and writeToParcel list fields in the order they were
     * first set; the map equality in sameSearch ignores that order.
     */
    private final LinkedHashMap<String, Boolean> booleanValues = new LinkedHashMap<String, Boolean>();
    private final LinkedHashMap<String, Date> dateValues = new LinkedHashMap<String, Date>();
    private final LinkedHashMap<String, RangeValue> rangeValues = new LinkedHashMap<String, RangeValue>();
    /**
     * Each value is this object's own list: setOptionValues and copyFrom copy the lists they
     * store.
     */
    private final LinkedHashMap<String, ArrayList<OptionItem>> optionValues = new LinkedHashMap<String, ArrayList<OptionItem>>();
    /**
     * Kept in the order added; getSortField reads them by that index.
     */
    private final ArrayList<SortField> sortFields = new ArrayList<SortField>();

    /**
     * Never null, because setMlsNumber turns null into ""; setSearchItem also stores a filter or
     * server-area query here.
     */
    private String mlsNumber = "";
    private final ArrayList<String> mlsNumbers = new ArrayList<String>();
    /**
     * 0 means none; setSearchItem only sets it from a listing item whose id is above 0.
     */
    private int mlsId;
    private final ArrayList<String> propertyUids = new ArrayList<String>();
    private String agent;
    private String savedSearchId;
    private MraSearchItem searchItem;
    private String searchTitle;
    private String searchCategory;

    /**
     * GPS until a search item or a caller picks another type.
     */
    private HomeOptions.SearchType locationSearchType = HomeOptions.SearchType.GPS;
    private String locationSearchAddress;
    private String locationSearchCityOrZipCode;
    private CoordinateRegion locationSearchRegion;
    private Coordinate mapCenterCoordinate;
    /**
     * True by default; setSearchItem clears it for a list search and withRegion sets it again.
     */
    private boolean mapSearchMode = true;
    private boolean boundedSearch;
    private String geoJsonData;
    /**
     * null and an empty list both mean no polygons for hasMapPolygonRegions, but they differ in
     * sameSearch and in the parcel's null flag.
     */
    private ArrayList<CoordinateRegionPolygon> mapPolygonRegions;
    private final ArrayList<RegionQueryItem> queryItems = new ArrayList<RegionQueryItem>();

    private int searchResultsSize;
    private int maxSearchResultsCap = -1;
    private int resultsStartIndex;
    private boolean homeSpotterSavedSearch;
    private boolean restoreSavedSearch;
    private boolean hideButtonBar;

    // New criteria start from the brand's default field values
    public FilterCriteria() {
        // Needs BrandConfig to be loaded; with no mraSearchFieldList all field maps stay empty.
        setDefaultValues();
    }

    // A copy of the criteria and a copy of each of its lists and maps
    public FilterCriteria createCopy() {
        // copyFrom clears and refills the new instance, so the brand defaults just loaded are
        // replaced by the source's values, not merged with them.
        FilterCriteria copy = new FilterCriteria();
        copy.copyFrom(this);
        return copy;
    }

    private void copyFrom(FilterCriteria other) {
        // Cleared first so a default for a field the source no longer has does not survive into
        // the copy.
        removeAllFields();
        // The Boolean, Date and RangeValue values are shared between both objects, so a Date
        // changed in place would show in both.
        booleanValues.putAll(other.booleanValues);
        dateValues.putAll(other.dateValues);
        rangeValues.putAll(other.rangeValues);
        // Each option list is copied, so adding or removing items on one side does not touch the
        // other; the OptionItems themselves are shared.
        for (Map.Entry<String, ArrayList<OptionItem>> entry : other.optionValues.entrySet())
            optionValues.put(entry.getKey(), new ArrayList<OptionItem>(entry.getValue()));
        sortFields.clear();
        sortFields.addAll(other.sortFields);
        mlsNumber = other.mlsNumber;
        mlsNumbers.clear();
        mlsNumbers.addAll(other.mlsNumbers);
        mlsId = other.mlsId;
        propertyUids.clear();
        propertyUids.addAll(other.propertyUids);
        agent = other.agent;
        savedSearchId = other.savedSearchId;
        // The search item, region, center coordinate and query items are shared references, not
        // copies.
        searchItem = other.searchItem;
        searchTitle = other.searchTitle;
        searchCategory = other.searchCategory;
        locationSearchType = other.locationSearchType;
        locationSearchAddress = other.locationSearchAddress;
        locationSearchCityOrZipCode = other.locationSearchCityOrZipCode;
        locationSearchRegion = other.locationSearchRegion;
        mapCenterCoordinate = other.mapCenterCoordinate;
        mapSearchMode = other.mapSearchMode;
        boundedSearch = other.boundedSearch;
        geoJsonData = other.geoJsonData;
        // Copied like the option lists; null stays null, so hasMapPolygonRegions answers the same
        // for both.
        mapPolygonRegions = (other.mapPolygonRegions != null ? new ArrayList<CoordinateRegionPolygon>(other.mapPolygonRegions) : null);
        queryItems.clear();
        queryItems.addAll(other.queryItems);
        searchResultsSize = other.searchResultsSize;
        maxSearchResultsCap = other.maxSearchResultsCap;
        resultsStartIndex = other.resultsStartIndex;
        homeSpotterSavedSearch = other.homeSpotterSavedSearch;
        restoreSavedSearch = other.restoreSavedSearch;
        hideButtonBar = other.hideButtonBar;
    }

    /**
     * A copy of the criteria that searches the given map region.
     */
    public static FilterCriteria withRegion(FilterCriteria criteria, CoordinateRegion region) {
        // The given criteria are left unchanged; only the copy gets the region.
        FilterCriteria regionCriteria = criteria.createCopy();
        regionCriteria.setLocationSearchRegion(region);
        regionCriteria.setMapSearchMode(true);
        // A boolean field value like any other, so it also takes part in sameSearch and goes into
        // the parcel.
        regionCriteria.setBooleanValue("mraEnableZoomLevelEnhancements", true);
        return regionCriteria;
    }

    //region Search field values

    public boolean getBooleanValue(String fieldName) {
        Boolean value = booleanValues.get(fieldName);
        // A field never set and one set to false both read as false.
        return value != null && value;
    }

    public boolean getBooleanValue(PropertyField field) {
        return getBooleanValue(field.getName());
    }

    public void setBooleanValue(String fieldName, boolean value) {
        // A null name is ignored, as in the other setters.
        if (fieldName != null)
            booleanValues.put(fieldName, value);
    }

    public void setBooleanValue(PropertyField field, boolean value) {
        setBooleanValue(field.getName(), value);
    }

    public Set<String> getBooleanFieldNames() {
        // The map's live key set: removing a name from it removes the value, and setting a new
        // field while iterating it throws ConcurrentModificationException.
        return booleanValues.keySet();
    }

    public Date getDateValue(String fieldName) {
        return dateValues.get(fieldName);
    }

    public void setDateValue(String fieldName, Date value) {
        if (fieldName == null)
            return;
        // Setting null removes the entry, so the name set lists only fields with a value; range
        // and option values follow the same rule.
        if (value == null)
            dateValues.remove(fieldName);
        else
            dateValues.put(fieldName, value);
    }

    public Set<String> getDateFieldNames() {
        return dateValues.keySet();
    }

    public RangeValue getRangeValue(String fieldName) {
        return rangeValues.get(fieldName);
    }

    public RangeValue getRangeValue(PropertyField field) {
        return getRangeValue(field.getName());
    }

    public void setRangeValue(String fieldName, RangeValue value) {
        if (fieldName == null)
            return;
        if (value == null)
            rangeValues.remove(fieldName);
        else
            rangeValues.put(fieldName, value);
    }

    public Set<String> getRangeFieldNames() {
        return rangeValues.keySet();
    }

    // The selected options of the field; null when any option will do
    public ArrayList<OptionItem> getOptionValues(String fieldName) {
        // The stored list itself is returned, so changes to it change the criteria.
        return optionValues.get(fieldName);
    }

    public ArrayList<OptionItem> getOptionValues(PropertyField field) {
        return getOptionValues(field.getName());
    }

    public void setOptionValues(String fieldName, List<OptionItem> values) {
        if (fieldName == null)
            return;
        if (values == null)
            optionValues.remove(fieldName);
        else
            optionValues.put(fieldName, new ArrayList<OptionItem>(values));
    }

    public void setOptionValues(PropertyField field, List<OptionItem> values) {
        setOptionValues(field.getName(), values);
    }

    public Set<String> getOptionFieldNames() {
        return optionValues.keySet();
    }

    // Clears every search field value
    public void removeAllFields() {
        booleanValues.clear();
        dateValues.clear();
        rangeValues.clear();
        optionValues.clear();
    }

    /**
     * Puts every brand search field back to its default value ("defaultValue" or
     * "defaultValueList" of the field in "mraSearchFieldList"); a field without one is cleared.
     */
    public void setDefaultValues() {
        // Fields absent from the brand list keep their current values; only listed fields are
        // reset.
        ArrayList<Bundle> searchFields = BrandConfig.getInstance().getBundleList("mraSearchFieldList");
        if (searchFields != null) {
            for (Bundle field : searchFields)
                applyDefaultValue(field);
        }
    }

    // Puts one search field back to its default value
    public void setDefaultValues(String fieldName) {
        ArrayList<Bundle> searchFields = BrandConfig.getInstance().getBundleList("mraSearchFieldList");
        // A name appearing in several entries is reset by each in turn, so the last matching entry
        // decides.
        if (searchFields != null && fieldName != null) {
            for (Bundle field : searchFields) {
                if (fieldName.equals(field.getString("fieldName")))
                    applyDefaultValue(field);
            }
        }
    }

    private void applyDefaultValue(Bundle field) {
        String fieldName = field.getString("fieldName");
        if (fieldName == null)
            return;

        // The name is removed from all four maps whatever the field's type, so a field without a
        // usable default ends up unset.
        booleanValues.remove(fieldName);
        dateValues.remove(fieldName);
        rangeValues.remove(fieldName);
        optionValues.remove(fieldName);

        Object defaultValue = field.get("defaultValue");
        // defaultValue wins when both keys are present.
        if (defaultValue == null)
            defaultValue = field.get("defaultValueList");
        if (defaultValue == null)
            return;

        // Only checkbox and option-list fields get a value set here; for any other type the field
        // just stays cleared.
        SearchFieldType fieldType = SearchFieldType.fromString(field.getString("fieldType"));
        if (fieldType == SearchFieldType.CHECKBOX) {
            // A default that is not a Boolean, for example the string "true", leaves the field
            // unset.
            if (defaultValue instanceof Boolean)
                setBooleanValue(fieldName, (Boolean) defaultValue);
        } else if (fieldType == SearchFieldType.OPTION_LIST) {
            // The field's own option list is tried before the shared HomeOptions list for that
            // name.
            OptionList optionList = field.getParcelable("optionList");
            if (optionList == null)
                optionList = HomeOptions.getOptionList(fieldName);
            if (optionList == null)
                return;

            ArrayList<OptionItem> defaults = new ArrayList<OptionItem>();
            // Each default is matched by its string form, so the number 2 matches an option whose
            // value is "2"; defaults with no matching option are dropped.
            if (defaultValue instanceof List) {
                for (Object value : (List<?>) defaultValue) {
                    OptionItem item = optionList.findItemByValue(String.valueOf(value));
                    if (item != null)
                        defaults.add(item);
                }
            } else {
                OptionItem item = optionList.findItemByValue(String.valueOf(defaultValue));
                if (item != null)
                    defaults.add(item);
            }
            // With no match at all the field stays unset, which getOptionValues reports as null
            // rather than an empty list.
            if (!defaults.isEmpty())
                optionValues.put(fieldName, defaults);
        }
    }

    //endregion

    //region Sort

    public void addSortField(String fieldName, SortField.SortOrder sortOrder) {
        // Appends, so adding the same field twice sorts by it twice; call clearSortFields first to
        // replace the sort.
        sortFields.add(new SortField(fieldName, sortOrder));
    }

    public void clearSortFields() {
        sortFields.clear();
    }

    public int getSortFieldCount() {
        return sortFields.size();
    }

    public SortField getSortField(int index) {
        // An index out of range gives null instead of throwing.
        return (index >= 0 && index < sortFields.size() ? sortFields.get(index) : null);
    }

    //endregion

    //region What the search is limited to

    public String getMlsNumber() {
        return mlsNumber;
    }

    public void setMlsNumber(String mlsNumber) {
        this.mlsNumber = (mlsNumber != null ? mlsNumber : "");
    }

    public ArrayList<String> getMlsNumbers() {
        // The live list is returned and there is no setter, so callers change the MLS numbers
        // through it; the same holds for propertyUids and queryItems.
        return mlsNumbers;
    }

    public int getMlsId() {
        return mlsId;
    }

    public void setMlsId(int mlsId) {
        this.mlsId = mlsId;
    }

    public ArrayList<String> getPropertyUids() {
        return propertyUids;
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getSavedSearchId() {
        return savedSearchId;
    }

    public void setSavedSearchId(String savedSearchId) {
        this.savedSearchId = savedSearchId;
    }

    public MraSearchItem getSearchItem() {
        return searchItem;
    }

    /**
     * Sets the chosen search item. A listing item searches its MLS number, a filter or server-area
     * item its query (carried in the MLS number), as a list search off the map area, as the
     * converter reads them back from saved parameters.
     */
    public void setSearchItem(MraSearchItem searchItem) {
        // With null, only searchItem and homeSpotterSavedSearch change; the fields an earlier item
        // set stay until resetSearchItemFields.
        this.searchItem = searchItem;
        HomeOptions.SearchItem type = searchItem != null ? searchItem.getType() : null;
        // Other item types give null here, which leaves mlsNumber, mlsId, the search type and map
        // mode as they were.
        String query = type == HomeOptions.SearchItem.LISTING ? searchItem.getMlsNumber()
                : type == HomeOptions.SearchItem.FILTER || type == HomeOptions.SearchItem.SERVER_AREA ? searchItem.getQuery() : null;
        // An empty query changes nothing, so a listing item without an MLS number keeps the
        // previous mlsNumber and map mode.
        if (query != null && !query.isEmpty()) {
            mlsNumber = query;
            // An earlier mlsId stays when the item's id is not above 0.
            if (type == HomeOptions.SearchItem.LISTING && searchItem.getMlsId() > 0)
                mlsId = searchItem.getMlsId();
            locationSearchType = HomeOptions.SearchType.LIST;
            mapSearchMode = false;
        }
        // a bounded search names its area in the status bar and searches no earlier MLS number, as
        // FilterCriteriaConverter reads one back
        if (type == HomeOptions.SearchItem.BOUNDED_SEARCH) {
            boundedSearch = true;
            searchTitle = searchItem.getSearchTitle();
            mlsNumber = "";
        }
        // a newly chosen search item is a new search, not yet saved
        homeSpotterSavedSearch = false;
    }

    public String getSearchTitle() {
        return searchTitle;
    }

    public void setSearchTitle(String searchTitle) {
        this.searchTitle = searchTitle;
    }

    public String getSearchCategory() {
        return searchCategory;
    }

    public void setSearchCategory(String searchCategory) {
        this.searchCategory = searchCategory;
    }

    public boolean isFavoritesOnly() {
        // Backed by the FAVORITE checkbox value, so it is set through setBooleanValue.
        return getBooleanValue(PropertyField.FAVORITE);
    }

    public boolean isHiddenListingsOnly() {
        return getBooleanValue(PropertyField.HIDDEN_LISTING);
    }

    public boolean isAllWithSearch() {
        return getBooleanValue(ALL_WITH_SEARCH);
    }

    // A server area search carries its query in mlsNumber (as the converter tells apart), so it is no MLS lookup
    public boolean isMlsNumberSearch() {
        // For example mlsNumber "123" counts when set from a listing item but not when set from a
        // server-area item; any entry in mlsNumbers counts either way.
        return (!TextUtils.isEmpty(mlsNumber) && (searchItem == null || searchItem.getType() != HomeOptions.SearchItem.SERVER_AREA))
                || !mlsNumbers.isEmpty();
    }

    /**
     * The search asks the server for particular listings (MLS numbers, uids, an agent's listings
     * or a saved search) rather than for an area.
     */
    public boolean isSpecificServerSearch() {
        // Every MLS number search is therefore also a specific server search.
        return isMlsNumberSearch() || !propertyUids.isEmpty() || !TextUtils.isEmpty(agent)
            || !TextUtils.isEmpty(savedSearchId);
    }

    /**
     * The search is a fixed list (favourites, hidden listings, a cart or an agent's listings) that
     * the search filters do not apply to.
     */
    public boolean isLimitedSearchFilter() {
        // Unlike isSpecificServerSearch, MLS numbers and saved searches do not count here, while
        // favourites and hidden listings do.
        return isFavoritesOnly() || isHiddenListingsOnly() || !propertyUids.isEmpty() || !TextUtils.isEmpty(agent);
    }

    //endregion

    //region Where to search

    public HomeOptions.SearchType getLocationSearchType() {
        return locationSearchType;
    }

    public void setLocationSearchType(HomeOptions.SearchType locationSearchType) {
        this.locationSearchType = locationSearchType;
    }

    public String getLocationSearchAddress() {
        return locationSearchAddress;
    }

    public void setLocationSearchAddress(String locationSearchAddress) {
        this.locationSearchAddress = locationSearchAddress;
    }

    public String getLocationSearchCityOrZipCode() {
        return locationSearchCityOrZipCode;
    }

    public void setLocationSearchCityOrZipCode(String locationSearchCityOrZipCode) {
        this.locationSearchCityOrZipCode = locationSearchCityOrZipCode;
    }

    public CoordinateRegion getLocationSearchRegion() {
        return locationSearchRegion;
    }

    public void setLocationSearchRegion(CoordinateRegion locationSearchRegion) {
        this.locationSearchRegion = locationSearchRegion;
    }

    public Coordinate getMapCenterCoordinate() {
        return mapCenterCoordinate;
    }

    public void setMapCenterCoordinate(Coordinate mapCenterCoordinate) {
        this.mapCenterCoordinate = mapCenterCoordinate;
    }

    public void setMapCenterCoordinate(double latitude, double longitude) {
        this.mapCenterCoordinate = new Coordinate(latitude, longitude, 0.0);
    }

    public boolean isMapSearchMode() {
        return mapSearchMode;
    }

    public boolean getMapSearchMode() {
        return mapSearchMode;
    }

    public void setMapSearchMode(boolean mapSearchMode) {
        this.mapSearchMode = mapSearchMode;
    }

    public boolean isBoundedSearch() {
        return boundedSearch;
    }

    public void setBoundedSearch(boolean boundedSearch) {
        this.boundedSearch = boundedSearch;
    }

    public String getGeoJsonData() {
        return geoJsonData;
    }

    public void setGeoJsonData(String geoJsonData) {
        this.geoJsonData = geoJsonData;
    }

    public List<CoordinateRegionPolygon> getMapPolygonRegions() {
        // The stored list itself, or null when none is set.
        return mapPolygonRegions;
    }

    public void setMapPolygonRegions(List<CoordinateRegionPolygon> mapPolygonRegions) {
        // Copied on the way in but not on the way out.
        this.mapPolygonRegions = (mapPolygonRegions != null ? new ArrayList<CoordinateRegionPolygon>(mapPolygonRegions) : null);
    }

    public boolean hasMapPolygonRegions() {
        return mapPolygonRegions != null && !mapPolygonRegions.isEmpty();
    }

    public void resetMapPolygonRegions() {
        // null rather than an empty list, the same state a new instance has.
        mapPolygonRegions = null;
    }

    public ArrayList<RegionQueryItem> getQueryItems() {
        return queryItems;
    }

    //endregion

    //region Result paging and flags

    public int getSearchResultsSize() {
        return searchResultsSize;
    }

    public void setSearchResultsSize(int searchResultsSize) {
        this.searchResultsSize = searchResultsSize;
    }

    public int getMaxSearchResultsCap() {
        return maxSearchResultsCap;
    }

    public void setMaxSearchResultsCap(int maxSearchResultsCap) {
        this.maxSearchResultsCap = maxSearchResultsCap;
    }

    public int getResultsStartIndex() {
        return resultsStartIndex;
    }

    public void setResultsStartIndex(int resultsStartIndex) {
        this.resultsStartIndex = resultsStartIndex;
    }

    public boolean isHomeSpotterSavedSearch() {
        return homeSpotterSavedSearch;
    }

    public boolean getHomeSpotterSavedSearch() {
        return homeSpotterSavedSearch;
    }

    public void setHomeSpotterSavedSearch(boolean homeSpotterSavedSearch) {
        this.homeSpotterSavedSearch = homeSpotterSavedSearch;
    }

    public boolean getRestoreSavedSearch() {
        return restoreSavedSearch;
    }

    public void setRestoreSavedSearch(boolean restoreSavedSearch) {
        this.restoreSavedSearch = restoreSavedSearch;
    }

    public boolean isHideButtonBar() {
        return hideButtonBar;
    }

    public void setHideButtonBar(boolean hideButtonBar) {
        this.hideButtonBar = hideButtonBar;
    }

    //endregion

    //region Resetting

    /**
     * Clears what a search item put into the criteria (the item itself, its area, drawn or
     * bounded regions, address and list position), so another item or area can be searched.
     */
    public void resetSearchItemFields() {
        // mlsNumber, mlsId, the search type, map mode and map region are left as they are; reset()
        // clears the listing and location ones as well.
        searchItem = null;
        boundedSearch = false;
        geoJsonData = null;
        mapPolygonRegions = null;
        queryItems.clear();
        locationSearchAddress = null;
        locationSearchCityOrZipCode = null;
        // Only this boolean goes with the search item; other checkbox values stay.
        booleanValues.remove(ALL_WITH_SEARCH);
        resultsStartIndex = 0;
    }

    /**
     * Clears the location and listing values, so criteria read from saved parameters carry
     * nothing over from a previous search.
     */
    public void reset() {
        // Search field values, sort, search type, map mode, page size, result cap and
        // hideButtonBar survive; only setDefaultValues or removeAllFields touch the field values.
        resetSearchItemFields();
        mlsNumber = "";
        mlsNumbers.clear();
        mlsId = 0;
        propertyUids.clear();
        agent = null;
        savedSearchId = null;
        searchTitle = null;
        searchCategory = null;
        locationSearchRegion = null;
        mapCenterCoordinate = null;
        homeSpotterSavedSearch = false;
        restoreSavedSearch = false;
    }

    //endregion

    //region VoW restrictions

    /**
     * True when the selected statuses include one that only VoW-registered users may search.
     */
    public boolean requiresVowAgreement() {
        ArrayList<OptionItem> allowed = VowRestrictionUtils.getRestrictedStatusOptions();
        // An empty list from VowRestrictionUtils means no statuses are limited, so no agreement is
        // needed.
        if (allowed.isEmpty())
            return false;
        ArrayList<OptionItem> statuses = getOptionValues(PropertyField.PROPERTY_STATUS);
        // No status selected means any status may be searched, which includes the limited ones.
        if (statuses == null)
            return true;
        for (OptionItem status : statuses) {
            // Compared with OptionItem equality. For example, with the list holding A and B, a
            // selection of A returns false and a selection of A and C returns true at C.
            if (!allowed.contains(status))
                return true;
        }
        return false;
    }

    /**
     * Drops the statuses only VoW-registered users may search; with none left, the statuses
     * everyone may search are selected.
     */
    public void clearVowRestrictedFields() {
        ArrayList<OptionItem> allowed = VowRestrictionUtils.getRestrictedStatusOptions();
        // With an empty list there is nothing to fall back to, so the selection is left as it is.
        if (allowed.isEmpty())
            return;
        ArrayList<OptionItem> statuses = getOptionValues(PropertyField.PROPERTY_STATUS);
        ArrayList<OptionItem> kept = new ArrayList<OptionItem>();
        if (statuses != null) {
            for (OptionItem status : statuses) {
                if (allowed.contains(status))
                    kept.add(status);
            }
        }
        // The whole list is used when nothing remains, so after this call the status selection is
        // never empty or null. For example C alone becomes A and B, while A and C becomes A.
        setOptionValues(PropertyField.PROPERTY_STATUS, kept.isEmpty() ? allowed : kept);
    }

    //endregion

    /**
     * How much a new search with these criteria differs from the last one: 0 for the same search,
     * 1 when only the map area moved (the results so far stay), 2 when the criteria changed (the
     * results so far are dropped).
     */
    public int requiresUpdateSinceLastQuery(FilterCriteria last) {
        // No earlier criteria count as a full change.
        if (last == null || !sameSearch(last))
            return 2;
        // Region, center, start index and page size are left out of sameSearch and checked only
        // here. For example, a pan that moves only the region gives 1, while a changed sort
        // together with a moved region gives 2.
        if (!eq(locationSearchRegion, last.locationSearchRegion) || !eq(mapCenterCoordinate, last.mapCenterCoordinate)
            || resultsStartIndex != last.resultsStartIndex || searchResultsSize != last.searchResultsSize)
            return 1;
        return 0;
    }

    /**
     * Fields compared neither here nor in requiresUpdateSinceLastQuery (title, category,
     * homeSpotterSavedSearch, restoreSavedSearch and hideButtonBar) never cause an update.
     */
    private boolean sameSearch(FilterCriteria o) {
        return booleanValues.equals(o.booleanValues) && dateValues.equals(o.dateValues)
            && rangeValues.equals(o.rangeValues) && optionValues.equals(o.optionValues)
            && sortFields.equals(o.sortFields) && eq(mlsNumber, o.mlsNumber) && mlsNumbers.equals(o.mlsNumbers)
            && mlsId == o.mlsId && propertyUids.equals(o.propertyUids) && eq(agent, o.agent)
            && eq(savedSearchId, o.savedSearchId) && eq(searchItem, o.searchItem)
            && locationSearchType == o.locationSearchType && eq(locationSearchAddress, o.locationSearchAddress)
            && eq(locationSearchCityOrZipCode, o.locationSearchCityOrZipCode) && mapSearchMode == o.mapSearchMode
            && boundedSearch == o.boundedSearch && eq(geoJsonData, o.geoJsonData)
            && eq(mapPolygonRegions, o.mapPolygonRegions) && queryItems.equals(o.queryItems)
            && maxSearchResultsCap == o.maxSearchResultsCap;
    }

    private static boolean eq(Object a, Object b) {
        // Null-safe equality; two nulls are equal.
        return (a == null ? b == null : a.equals(b));
    }

    //region Parcelable

    protected FilterCriteria(Parcel in) {
        // Unlike the public constructor, this one loads no brand defaults, so only the written
        // values come back; this class's loader is passed on for the nested Parcelables.
        ClassLoader loader = FilterCriteria.class.getClassLoader();
        // Each map arrives as a count followed by that many name and value pairs, matching
        // writeToParcel; any change to the order must be made on both sides.
        int count = in.readInt();
        for (int i = 0; i < count; i++)
            booleanValues.put(in.readString(), in.readInt() != 0);
        count = in.readInt();
        for (int i = 0; i < count; i++)
            dateValues.put(in.readString(), new Date(in.readLong()));
        count = in.readInt();
        for (int i = 0; i < count; i++)
            rangeValues.put(in.readString(), (RangeValue) in.readParcelable(loader));
        count = in.readInt();
        for (int i = 0; i < count; i++) {
            String fieldName = in.readString();
            ArrayList<OptionItem> items = new ArrayList<OptionItem>();
            // Each field gets a new list for readTypedList to fill.
            in.readTypedList(items, OptionItem.CREATOR);
            optionValues.put(fieldName, items);
        }
        // Read into the final lists, which are still empty at this point.
        in.readTypedList(sortFields, SortField.CREATOR);
        mlsNumber = in.readString();
        in.readStringList(mlsNumbers);
        mlsId = in.readInt();
        in.readStringList(propertyUids);
        agent = in.readString();
        savedSearchId = in.readString();
        searchItem = in.readParcelable(loader);
        searchTitle = in.readString();
        searchCategory = in.readString();
        String type = in.readString();
        // Stored by name: a null name restores null, and a name no longer in SearchType makes
        // valueOf throw IllegalArgumentException.
        locationSearchType = (type != null ? HomeOptions.SearchType.valueOf(type) : null);
        locationSearchAddress = in.readString();
        locationSearchCityOrZipCode = in.readString();
        locationSearchRegion = in.readParcelable(loader);
        mapCenterCoordinate = in.readParcelable(loader);
        mapSearchMode = in.readInt() != 0;
        boundedSearch = in.readInt() != 0;
        geoJsonData = in.readString();
        // A flag int tells null from a list, so a null polygon list comes back null, not empty.
        if (in.readInt() != 0) {
            mapPolygonRegions = new ArrayList<CoordinateRegionPolygon>();
            in.readTypedList(mapPolygonRegions, CoordinateRegionPolygon.CREATOR);
        }
        in.readTypedList(queryItems, RegionQueryItem.CREATOR);
        searchResultsSize = in.readInt();
        maxSearchResultsCap = in.readInt();
        resultsStartIndex = in.readInt();
        homeSpotterSavedSearch = in.readInt() != 0;
        restoreSavedSearch = in.readInt() != 0;
        hideButtonBar = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(booleanValues.size());
        for (Map.Entry<String, Boolean> entry : booleanValues.entrySet()) {
            out.writeString(entry.getKey());
            out.writeInt(entry.getValue() ? 1 : 0);
        }
        out.writeInt(dateValues.size());
        for (Map.Entry<String, Date> entry : dateValues.entrySet()) {
            out.writeString(entry.getKey());
            // Dates travel as epoch milliseconds.
            out.writeLong(entry.getValue().getTime());
        }
        out.writeInt(rangeValues.size());
        for (Map.Entry<String, RangeValue> entry : rangeValues.entrySet()) {
            out.writeString(entry.getKey());
            out.writeParcelable(entry.getValue(), flags);
        }
        out.writeInt(optionValues.size());
        for (Map.Entry<String, ArrayList<OptionItem>> entry : optionValues.entrySet()) {
            out.writeString(entry.getKey());
            out.writeTypedList(entry.getValue());
        }
        out.writeTypedList(sortFields);
        out.writeString(mlsNumber);
        out.writeStringList(mlsNumbers);
        out.writeInt(mlsId);
        out.writeStringList(propertyUids);
        out.writeString(agent);
        out.writeString(savedSearchId);
        // writeParcelable accepts null, and readParcelable gives null back.
        out.writeParcelable(searchItem, flags);
        out.writeString(searchTitle);
        out.writeString(searchCategory);
        // Written by name, so valueOf in the Parcel constructor restores the same constant.
        out.writeString(locationSearchType != null ? locationSearchType.name() : null);
        out.writeString(locationSearchAddress);
        out.writeString(locationSearchCityOrZipCode);
        out.writeParcelable(locationSearchRegion, flags);
        out.writeParcelable(mapCenterCoordinate, flags);
        out.writeInt(mapSearchMode ? 1 : 0);
        out.writeInt(boundedSearch ? 1 : 0);
        out.writeString(geoJsonData);
        // Written before the list so the reader knows whether a list follows.
        out.writeInt(mapPolygonRegions != null ? 1 : 0);
        if (mapPolygonRegions != null)
            out.writeTypedList(mapPolygonRegions);
        out.writeTypedList(queryItems);
        out.writeInt(searchResultsSize);
        out.writeInt(maxSearchResultsCap);
        out.writeInt(resultsStartIndex);
        out.writeInt(homeSpotterSavedSearch ? 1 : 0);
        out.writeInt(restoreSavedSearch ? 1 : 0);
        out.writeInt(hideButtonBar ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // The contents hold no file descriptors.
        return 0;
    }

    public static final Creator<FilterCriteria> CREATOR = new Creator<FilterCriteria>() {
        @Override
        public FilterCriteria createFromParcel(Parcel in) {
            // Uses the Parcel constructor, so a restored object skips the brand defaults.
            return new FilterCriteria(in);
        }

        @Override
        public FilterCriteria[] newArray(int size) {
            return new FilterCriteria[size];
        }
    };

    //endregion
}
