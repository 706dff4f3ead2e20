/*
 * Builds FilterCriteria for named searches: cart, agent, current location, hidden listings, my
 * listings, saved listings and saved searches. Each builder except currentLocationCriteria first
 * asks loadCategoryCriteria for a template from the "mraSearchCategoryList" config. That template
 * applies the category's configured field values, sort, result size and search type. When no
 * category matches, the builder fills hard-coded defaults, then sets its identifying fields, such
 * as agent, property ids, flags and titles. currentLocationCriteria instead copies existing
 * criteria, clears the advanced fields and switches to GPS map search.
 */
package com.aldevex.search;

import android.os.Bundle;
import android.text.TextUtils;

import app.brand.BrandConfig;
import com.aldevex.BaseApplication;
import com.aldevex.FilterCriteria;
import com.aldevex.R;
import com.aldevex.apis.MraCartInfo;
import com.aldevex.apis.MraSearchItem;
import com.aldevex.models.RosterAgent;
import dev.jaldalix.ktx.CollectionExtensionsKt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchCriteriaFactory
    {
    /**
     * Uses the agent's listings id and first name; createAgentCriteria derives the titles from the
     * name.
     */
    public static FilterCriteria agentCriteria(RosterAgent agent)
        {
        return createAgentCriteria(agent.getAgentListingsId(), agent.getFirstName());
        }
    
    /**
     * Uses the "My Cart" category template if there is one. The cart name becomes both category
     * and title.
     */
    public static FilterCriteria cartCriteria(String cartName, List<String> cartItems)
        {
        // get cart search template from the search category config
        FilterCriteria cartCriteria = SearchCriteriaFactory.loadCategoryCriteria("My Cart");
        if (cartCriteria == null)
            {
            // defaults when no template is configured
            cartCriteria = new FilterCriteria();
            cartCriteria.setOptionValues(PropertyField.PROPERTY_STATUS, null);
            cartCriteria.setOptionValues(PropertyField.PROPERTY_TYPE, null);
            cartCriteria.setBooleanValue(PropertyField.CONTINGENCY, true);
            cartCriteria.setLocationSearchType(HomeOptions.SearchType.REGION_LIST);
            cartCriteria.setMapSearchMode(false);
            }
        cartCriteria.setSearchCategory(cartName);
        cartCriteria.setSearchTitle(cartName);
        
        // set property ids into search criteria (multi-list search)
        if (cartItems == null)
            {
            // A null item list clears the property ids, and the result size below becomes 0.
            cartCriteria.getPropertyUids().clear();
            }
        else
            {
            // Copies the cart's items into the criteria's property id collection for a
            // multi-listing search.
            CollectionExtensionsKt.setAll(cartCriteria.getPropertyUids(), cartItems);
            }
        // The result size equals the number of items, so every listing in the cart can come back.
        cartCriteria.setSearchResultsSize(cartItems != null ? cartItems.size() : 0);
        return cartCriteria;
        }
    
    /**
     * Copies the existing criteria so the caller's object is left unchanged; null starts from new
     * criteria.
     */
    public static FilterCriteria currentLocationCriteria(FilterCriteria existingCriteria)
        {
        FilterCriteria locationCriteria = (existingCriteria == null ? new FilterCriteria() : existingCriteria.createCopy());
        
        // reset list startIndex and size
        locationCriteria.resetSearchItemFields();
        // A size of 0 lets MapSearchController.startQuery apply maxPlaces.
        locationCriteria.setSearchResultsSize(0);
        
        // reset advanced search fields
        locationCriteria.setMlsNumber("");
        // Clears the MLS, uid, saved-search, agent, favorite and hidden constraints so only
        // location and ordinary filters remain.
        locationCriteria.getPropertyUids().clear();
        locationCriteria.setSavedSearchId("");
        locationCriteria.setAgent("");
        locationCriteria.setMlsId(0);
        locationCriteria.setBooleanValue(PropertyField.FAVORITE, false);
        locationCriteria.setBooleanValue(PropertyField.HIDDEN_LISTING, false);
        
        // set search type to current location
        locationCriteria.setLocationSearchType(HomeOptions.SearchType.GPS);
        locationCriteria.setMapSearchMode(true);
        
        // use current location(GPS) and text info
        String currentLocation = BaseApplication.getAppResources().getString(R.string.current_location);
        locationCriteria.setSearchTitle(currentLocation);
        locationCriteria.setSearchCategory(currentLocation);
        return locationCriteria;
        }
    
    /**
     * Starts from the "Agent's Listings" category template when configured. Titles are the agent
     * name followed by "'s Listings".
     */
    private static FilterCriteria createAgentCriteria(String agentId, String agentName)
        {
        // get agent-search template from the search category config
        FilterCriteria agentCriteria = SearchCriteriaFactory.loadCategoryCriteria("Agent's Listings");
        if (agentCriteria == null)
            {
            // defaults when no template is configured
            agentCriteria = new FilterCriteria();
            agentCriteria.setMapSearchMode(false);
            agentCriteria.setBooleanValue(PropertyField.CONTINGENCY, true);
            }
        
        // set agent's id into search criteria
        agentCriteria.setAgent(agentId);
        
        // use agent's first name and Listings text info
        agentCriteria.setSearchCategory(agentName + "'s Listings");
        agentCriteria.setSearchTitle(agentName + "'s Listings");
        return agentCriteria;
        }
    
    /**
     * Each bundle supplies "fieldName" and "fieldValue", with "fieldValueList" used when
     * "fieldValue" is absent. Fields with no name, no value or no config bundle are skipped. The
     * field's configured type chooses how the value is applied, and a value of the wrong type is
     * ignored.
     */
    protected static void applySearchFields(FilterCriteria criteria, ArrayList<Bundle> fieldList)
        {
        BrandConfig appConfig = BrandConfig.getInstance();
        if (fieldList != null)
            {
            for (Bundle fieldBundle : fieldList)
                {
                String fieldId = fieldBundle.getString("fieldName");
                Object fieldValue = fieldBundle.get("fieldValue");
                if (fieldValue == null)
                    {
                    fieldValue = fieldBundle.get("fieldValueList");
                    }
                if (fieldId != null && fieldValue != null)
                    {
                    Bundle fieldSettings = appConfig.getFieldBundle(fieldId);
                    if (fieldSettings == null)
                        {
                        continue;
                        }
                    
                    // set static field values
                    switch (appConfig.getFieldType(fieldId))
                        {
                        case CHECKBOX:
                            if (fieldValue instanceof Boolean)
                                {
                                criteria.setBooleanValue(fieldId, (Boolean)fieldValue);
                                }
                            break;
                        case DATE:
                            if (fieldValue instanceof Long)
                                {
                                // A DATE field expects a Long that is passed to new Date.
                                criteria.setDateValue(fieldId, new Date((Long)fieldValue));
                                }
                            break;
                        case OPTION_LIST:
                            // A single String becomes a one-item list, and values not found in the
                            // option list are dropped. A lone "any" (any case) becomes the list's
                            // "any" item, or every item when the field allows multiple selections.
                            // The resulting options, possibly empty, replace the field's values.
                            OptionList optionList = resolveOptionList(appConfig, fieldId, fieldSettings);
                            if (optionList != null)
                                {
                                @SuppressWarnings("unchecked")
                                ArrayList<String> values = (fieldValue instanceof ArrayList ? (ArrayList<String>)fieldValue : null);
                                if (fieldValue instanceof String)
                                    {
                                    values = new ArrayList<String>(1);
                                    values.add((String)fieldValue);
                                    }
                                if (values != null)
                                    {
                                    ArrayList<OptionItem> validOptions = new ArrayList<OptionItem>(values.size());
                                    for(String optionValue : values)
                                        {
                                        OptionItem foundItem = optionList.findItemByValue(optionValue);
                                        if (foundItem != null)
                                            {
                                            validOptions.add(foundItem);
                                            }
                                        }
                                    
                                    // check for any as the only selected option
                                    if (values.size() == 1 && values.get(0).toLowerCase().equals("any"))
                                        {
                                        OptionItem anyItem = optionList.findItemByName("any");
                                        if (anyItem != null)
                                            {
                                            validOptions.clear();
                                            validOptions.add(anyItem);
                                            }
                                        else if (fieldSettings.getBoolean("multipleSelections"))
                                            {
                                            // Assigns the option list's own items list rather than
                                            // a copy.
                                            validOptions = optionList.items;
                                            }
                                        }
                                    
                                    criteria.setOptionValues(fieldId, validOptions);
                                    }
                                }
                            break;
                        case MIN_RANGE:
                        case MAX_RANGE:
                        case MIN_MAX_RANGE:
                            if (fieldValue instanceof RangeValue)
                                {
                                RangeValue range = (RangeValue)fieldValue;
                                
                                // Looks for the field's own option list first, then the
                                // HomeOptions default.
                                OptionList rangeOptionList = fieldSettings.getParcelable("optionList");
                                if (rangeOptionList == null)
                                    {
                                    rangeOptionList = HomeOptions.getOptionList(fieldId);
                                    }
                                OptionItem minValue = rangeOptionList.findItem(range.getMin());
                                OptionItem maxValue = rangeOptionList.findItem(range.getMax());
                                // The range is set when at least one endpoint matches an option; a
                                // missing endpoint stays null.
                                if (minValue != null || maxValue != null)
                                    {
                                    criteria.setRangeValue(fieldId, new RangeValue(minValue, maxValue));
                                    }
                                }
                            break;
                        default:
                            break;
                        }
                    }
                }
            }
        }
    
    /**
     * An empty value adds nothing, and "none" (any case) adds a sort field named "none". Otherwise
     * a value ending in "Descending" sorts descending, and the first PropertyField in enum order
     * whose name prefixes the value is used. If no field name matches, no sort is added.
     */
    protected static void applySort(FilterCriteria criteria, String listSort)
        {
        if (!TextUtils.isEmpty(listSort))
            {
            if (listSort.equalsIgnoreCase("none"))
                {
                criteria.addSortField("none", SortField.SortOrder.ASCENDING);
                }
            else
                {
                SortField.SortOrder sortOrder = SortField.SortOrder.ASCENDING;
                if (listSort.endsWith("Descending"))
                    {
                    sortOrder = SortField.SortOrder.DESCENDING;
                    }
                for(PropertyField field:PropertyField.values())
                    {
                    if (listSort.startsWith(field.getName()))
                        {
                        criteria.addSortField(field.getName(), sortOrder);
                        break;
                        }
                    }
                }
            }
        }
    
    /**
     * Matching is case-insensitive; an empty or unrecognized value gives GPS.
     */
    protected static HomeOptions.SearchType parseSearchType(String value)
        {
        HomeOptions.SearchType searchType = HomeOptions.SearchType.GPS;
        if (!TextUtils.isEmpty(value))
            {
            if (value.equalsIgnoreCase("GPS"))
                {
                searchType = HomeOptions.SearchType.GPS;
                }
            else if (value.equalsIgnoreCase("LastMap"))
                {
                searchType = HomeOptions.SearchType.LAST_MAP;
                }
            else if (value.equalsIgnoreCase("RegionList"))
                {
                searchType = HomeOptions.SearchType.REGION_LIST;
                }
            else if (value.equalsIgnoreCase("RegionMap"))
                {
                searchType = HomeOptions.SearchType.REGION_MAP;
                }
            else if (value.equalsIgnoreCase("List"))
                {
                searchType = HomeOptions.SearchType.LIST;
                }
            }
        return searchType;
        }
    
    /**
     * Status and type always come from fixed config lists. Other fields use the "optionList" in
     * their settings, falling back to HomeOptions.
     */
    public static OptionList resolveOptionList(BrandConfig appConfig, String fieldId, Bundle fieldSettings)
        {
        OptionList optionList = null;
        if (PropertyField.PROPERTY_STATUS.getName().equalsIgnoreCase(fieldId))
            {
            optionList = appConfig.getOptionList("mraFilterPropertyStatusList");
            }
        else if (PropertyField.PROPERTY_TYPE.getName().equalsIgnoreCase(fieldId))
            {
            optionList = appConfig.getOptionList("mraPropertyTypeList");
            }
        else
            {
            optionList = fieldSettings.getParcelable("optionList");
            if (optionList == null)
                {
                optionList = HomeOptions.getOptionList(fieldId);
                }
            }
        return optionList;
        }
    
    /**
     * Returns null for an empty name, a missing category list or no matching "categoryName"
     * (compared without case). The loop does not stop at a match, so if several categories match,
     * the last one wins. "maxResults" is applied only when present.
     */
    public static FilterCriteria loadCategoryCriteria(String searchCategoryValue)
        {
        FilterCriteria filterCriteria = null;
        if (!TextUtils.isEmpty(searchCategoryValue))
            {
            ArrayList<Bundle> searchCategories = BrandConfig.getInstance().getBundleList("mraSearchCategoryList");
            if (searchCategories != null)
                {
                for(Bundle searchCategory:searchCategories)
                    {
                    if(searchCategoryValue.equalsIgnoreCase(searchCategory.getString("categoryName")))
                        {
                        filterCriteria = new FilterCriteria();
                        filterCriteria.setSearchCategory(searchCategoryValue);
                        filterCriteria.setHideButtonBar(searchCategory.getBoolean("hideButtonBar"));
                        if (searchCategory.containsKey("maxResults"))
                            {
                            filterCriteria.setSearchResultsSize(searchCategory.getInt("maxResults"));
                            }
                        
                        // add field values
                        applySearchFields(filterCriteria, searchCategory.getParcelableArrayList("searchFieldValueList"));
                        
                        // add sort fields
                        applySort(filterCriteria, searchCategory.getString("listSort"));
                        
                        // set search settings
                        HomeOptions.SearchType searchType = parseSearchType(searchCategory.getString("searchType"));
                        filterCriteria.setLocationSearchType(searchType);
                        // GPS, last-map and region-map searches run in map mode; every other type
                        // uses list mode.
                        switch (searchType)
                            {
                            case GPS:
                            case LAST_MAP:
                            case REGION_MAP:
                                filterCriteria.setMapSearchMode(true);
                                break;
                            default:
                                filterCriteria.setMapSearchMode(false);
                                break;
                            }
                        }
                    }
                }
            }
        return filterCriteria;
        }
    
    /**
     * Starts from the "Hidden Listings" category template when configured. The hidden flag, the
     * "Hidden Homes" titles and the search item are set in both cases.
     */
    public static FilterCriteria getHiddenListingsFilterCriteria()
        {
        // get hidden-search template from the search category config
        FilterCriteria filterCriteria = SearchCriteriaFactory.loadCategoryCriteria("Hidden Listings");
        if (filterCriteria == null)
            {
            // defaults when no template is configured
            filterCriteria = new FilterCriteria();
            filterCriteria.setLocationSearchType(HomeOptions.SearchType.LIST);
            int maxHiddenPlaceQuerySize = BrandConfig.getInstance().getInt("mraPropertyMapMaxHiddenPlaces");
            // A configured size below 1 falls back to MapSearchController's hidden-place limit; a
            // template keeps its own size.
            filterCriteria.setSearchResultsSize(maxHiddenPlaceQuerySize < 1 ? MapSearchController.getMaxHiddenPlaces() : maxHiddenPlaceQuerySize);
            filterCriteria.setMapSearchMode(false);
            filterCriteria.setOptionValues(PropertyField.PROPERTY_STATUS, null);
            filterCriteria.setOptionValues(PropertyField.PROPERTY_TYPE, null);
            filterCriteria.setBooleanValue(PropertyField.CONTINGENCY, true);
            }
        filterCriteria.setBooleanValue(PropertyField.HIDDEN_LISTING, true);
        filterCriteria.setSearchCategory("Hidden Homes");
        filterCriteria.setSearchTitle("Hidden Homes");
        
        // establish search-item for type
        MraSearchItem searchItem = MraSearchItem.mraSearchItemFromType(HomeOptions.SearchItem.LISTING);
        // Builds a listing-type search item flagged for hidden listings, with the search title as
        // its display text.
        searchItem.setDisplayString(filterCriteria.getSearchTitle());
        searchItem.setHiddenListings(true);
        filterCriteria.setSearchItem(searchItem);
        return filterCriteria;
        }
    
    /**
     * Template from "My Listings" when configured; the agent id and the fixed titles are always
     * set.
     */
    public static FilterCriteria getMyListingsFilterCriteria(String agentId)
        {
        // get my-listings template from the search category config
        FilterCriteria filterCriteria = SearchCriteriaFactory.loadCategoryCriteria("My Listings");
        if (filterCriteria == null)
            {
            // defaults when no template is configured
            filterCriteria = new FilterCriteria();
            filterCriteria.setBooleanValue(PropertyField.CONTINGENCY, true);
            filterCriteria.setLocationSearchType(HomeOptions.SearchType.LIST);
            filterCriteria.setMapSearchMode(false);
            }
        filterCriteria.setAgent(agentId);
        filterCriteria.setSearchCategory("My Listings");
        filterCriteria.setSearchTitle("My Listings");
        return filterCriteria;
        }
    
    /**
     * Template from "Saved Listings" when configured; the favorite flag turns either result into a
     * saved-homes search.
     */
    public static FilterCriteria getSavedListingsFilterCriteria()
        {
        // get saved-listings template from the search category config
        FilterCriteria filterCriteria = SearchCriteriaFactory.loadCategoryCriteria("Saved Listings");
        if (filterCriteria == null)
            {
            // defaults when no template is configured
            filterCriteria = new FilterCriteria();
            filterCriteria.setLocationSearchType(HomeOptions.SearchType.REGION_LIST);
            int maxSavedListingsQuerySize = BrandConfig.getInstance().getInt("mraPropertyMapMaxFavoritePlaces");
            // A configured size below 1 falls back to MapSearchController.getMaxFavoritePlaces().
            filterCriteria.setSearchResultsSize(maxSavedListingsQuerySize < 1 ? MapSearchController.getMaxFavoritePlaces()
                            : maxSavedListingsQuerySize);
            filterCriteria.setMapSearchMode(false);
            filterCriteria.setOptionValues(PropertyField.PROPERTY_STATUS, null);
            filterCriteria.setOptionValues(PropertyField.PROPERTY_TYPE, null);
            filterCriteria.setBooleanValue(PropertyField.CONTINGENCY, true);
            }
        // turn search into favorites
        filterCriteria.setBooleanValue(PropertyField.FAVORITE, true);
        filterCriteria.setSearchCategory("Saved Homes");
        filterCriteria.setSearchTitle("Saved Homes");
        
        return filterCriteria;
        }
    
    /**
     * Same pattern as cartCriteria, using the "Saved Searches" template. It also links the
     * existing saved search's id when one is given.
     */
    public static FilterCriteria savedSearchCriteria(String savedSearchName, List<String> savedSearchItems, MraCartInfo existingSearch)
        {
        // get saved-search template from the search category config
        FilterCriteria savedCriteria = SearchCriteriaFactory.loadCategoryCriteria("Saved Searches");
        if (savedCriteria == null)
            {
            // defaults when no template is configured
            savedCriteria = new FilterCriteria();
            savedCriteria.setMapSearchMode(false);
            savedCriteria.setLocationSearchType(HomeOptions.SearchType.LIST);
            savedCriteria.setOptionValues(PropertyField.PROPERTY_STATUS, null);
            savedCriteria.setOptionValues(PropertyField.PROPERTY_TYPE, null);
            savedCriteria.setBooleanValue(PropertyField.CONTINGENCY, true);
            }
        savedCriteria.setSearchCategory(savedSearchName);
        savedCriteria.setSearchTitle(savedSearchName);
        if (savedSearchItems == null)
            {
            savedCriteria.getPropertyUids().clear();
            }
        else
            {
            CollectionExtensionsKt.setAll(savedCriteria.getPropertyUids(), savedSearchItems);
            }
        // Result size matches the item count, or 0 when there are no items.
        savedCriteria.setSearchResultsSize(savedSearchItems != null ? savedSearchItems.size() : 0);
        
        // link to the existing saved search
        if (existingSearch != null)
            {
            savedCriteria.setSavedSearchId(existingSearch.getId());
            }
        return savedCriteria;
        }
    }
