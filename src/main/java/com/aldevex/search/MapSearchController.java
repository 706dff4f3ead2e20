/*
 * Runs property searches for the map on a background task and passes the results to a registered
 * callback. searchCriteriaForced asks the new criteria how much has changed since lastCriteria and
 * expands status toggles. It then either starts a query through startQuery and startSearch, or
 * replays the cached annotations to the listener. The callback built in startSearch runs
 * postProcessResults (hidden-listing removal and clustering by coordinate) in processAnnotations.
 * Its onLoaded stores the results, filters them by polygon, counts them and forwards them. The
 * fields annotations, lastCriteria, pendingCriteria, resultCount and searchTask carry state
 * between these calls.
 */
package com.aldevex.search;

import android.os.AsyncTask;

import app.brand.BrandConfig;
import app.listings.HiddenListingManager;
import com.aldevex.FilterCriteria;
import com.aldevex.http.PropertySearchWebService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class MapSearchController
    {
    /**
     * Static, so shared by every instance; startQuery uses it as the result size when the criteria
     * ask for 0 results.
     */
    private static int maxPlaces = 150;
    
    private static int maxFavoritePlaces = 500;
    
    /**
     * The static block below has no config override for this limit, so it stays 500 unless the
     * field is reassigned.
     */
    private static int maxHiddenPlaces = 500;
    
    /**
     * Runs once when the class loads; a configured value of 0 or below leaves the default in
     * place.
     */
    static
        {
        // configured limits override the defaults when set
        BrandConfig config = BrandConfig.getInstance();
        int configuredMaxPlaces = config.getInt("mraPropertyMapMaxPlaces");
        if (configuredMaxPlaces > 0)
            {
            maxPlaces = configuredMaxPlaces;
            }
        int configuredMaxFavoritePlaces = config.getInt("mraPropertyMapMaxFavoritePlaces");
        if (configuredMaxFavoritePlaces > 0)
            {
            maxFavoritePlaces = configuredMaxFavoritePlaces;
            }
        }
    
    protected HomeAnnotationSearchCallback listener;
    
    /**
     * Replaced as a whole by setAnnotations and read without a lock in searchCriteriaForced;
     * volatile makes the latest list reference visible across the search task's threads.
     */
    protected volatile List<HomeAnnotation> annotations = new ArrayList<HomeAnnotation>();
    
    protected FilterCriteria lastCriteria = null;
    
    /**
     * Holds the criteria of the search in flight. startSearch sets it, and it is cleared on load
     * or cancel; startQuery compares new criteria against it to decide whether to cancel.
     */
    protected FilterCriteria pendingCriteria = null;
    
    /**
     * Summed in onLoaded, and reported again when searchCriteriaForced replays cached annotations
     * without a new query.
     */
    protected int resultCount;
    
    protected AsyncTask searchTask;
    
    protected BrandConfig appConfig = BrandConfig.getInstance();
    
    //values from config
    private boolean clusterEnabled = appConfig.getBoolean("mraEnableMarkerClusters");
    
    /**
     * True when hiding listings is disabled in config; postProcessResults then keeps hidden
     * listings.
     */
    private boolean filterUnavailable = appConfig.isHideListingEnabled() ? false : true;
    
    protected MapSearchController()
        {
        }
    
    public static MapSearchController createInstance()
        {
        return new MapSearchController();
        }
    
    public static int getMaxFavoritePlaces()
        {
        return maxFavoritePlaces;
        }
    
    public static int getMaxHiddenPlaces()
        {
        return maxHiddenPlaces;
        }
    
    public static int getMaxPlaces()
        {
        return maxPlaces;
        }
    
    /**
     * Removes entries in place from the caller's list; removing through the iterator avoids a
     * ConcurrentModificationException during the loop.
     */
    private void removeHiddenAnnotations(List<HomeAnnotation> opResults)
        {
        HiddenListingManager hlMgr = HiddenListingManager.getInstance();
        Iterator<HomeAnnotation> iter = opResults.iterator();
        while (iter.hasNext())
            {
            HomeAnnotation ha = iter.next();
            if (ha.isHiddenListing() || hlMgr.isHidden(ha.getMls()))
                iter.remove();
            }
        }
    
    /**
     * Groups annotations whose coordinate text matches exactly; the LinkedHashMap keeps them in
     * the order each coordinate is first seen. Example with three listings at "40.1,-75.2": the
     * first is stored as is, the second replaces it with a new cluster holding both, and the third
     * is appended to that cluster.
     */
    public ArrayList<HomeAnnotation> clusterAnnotations(List<HomeAnnotation> opResults)
        {
        String clusterDisplayName = HomeOptions.PropertyType.GENERIC_CLUSTER.getDisplayName();
        OptionItem clusterOption = new OptionItem(clusterDisplayName, clusterDisplayName);
        LinkedHashMap<String, HomeAnnotation> hashMap = new LinkedHashMap<String, HomeAnnotation>();
        
        // add each property to the hashmap
        for (HomeAnnotation item : opResults)
            {
            String coords = item.getCoordinateText();
            HomeAnnotation existingAnno = hashMap.get(coords);
            
            // if this hashmap does not contain item add it
            if (existingAnno == null)
                {
                hashMap.put(coords, item);
                continue;
                }
            
            // it does exist, check to see if its already clustered
            if (HomeOptions.PropertyType.GENERIC_CLUSTER.equalsOptionItem(existingAnno.getPropertyType()))
                {
                // The entry at this coordinate is already a cluster, so the item joins it as both
                // a member and a related annotation.
                existingAnno.addClusterMember(item);
                existingAnno.addRelated(item);
                continue;
                }
            
            // replace existing item with a new cluster containing both
            HomeAnnotation existing = hashMap.get(coords);
            // The cluster is built from the first annotation seen here, so its other fields come
            // from that listing.
            HomeAnnotation newItem = new HomeAnnotation(existing); // new cluster item
            newItem.setPropertyType(clusterOption);
            if (existing.getAddress() != null)
                {
                // Removes the first '#' followed by digits, for example "12 Main St #4" becomes
                // "12 Main St " (the space stays).
                newItem.setAddress(existing.getAddress().replaceFirst("[#][0-9]+", ""));//strip any unit number
                }
            // The coordinate is rebuilt from the text key, so the key must have the form "lat,lng"
            // with two parseable numbers.
            String coordStr[] = coords.split(",");
            double lat = Double.parseDouble(coordStr[0]);
            double lng = Double.parseDouble(coordStr[1]);
            newItem.setCoordinate(new Coordinate(lat, lng));
            newItem.addClusterMember(existing);
            newItem.addClusterMember(item);
            newItem.addRelated(existing);
            newItem.addRelated(item);
            hashMap.put(coords, newItem);
            }
        
        ArrayList<HomeAnnotation> clusterAnnotations = new ArrayList<HomeAnnotation>(opResults.size());
        // repackage hashmap to ArrayList for map
        for (HomeAnnotation item : hashMap.values())
            {
            // if its a generic cluster item and the cluster only has one member. do not add cluster type to array
            if (item.getPropertyType() == null || !item.getPropertyType().equals(clusterOption) || item.isCluster())
                {
                clusterAnnotations.add(item);
                continue;
                }
            // Reached only for a generic-cluster entry whose isCluster() is false. It is replaced
            // by its single member when it has exactly one; otherwise it is left out of the
            // result.
            List<HomeAnnotation> clusterMembers = item.getClusterMembers();
            
            if (clusterMembers != null && clusterMembers.size() == 1)
                {
                clusterAnnotations.add(clusterMembers.get(0));
                }
            }
        return clusterAnnotations;
        }
    
    /**
     * Returns the input list itself when there are no polygons; otherwise it returns a new list
     * that keeps only annotations with a coordinate inside the polygons.
     */
    protected List<HomeAnnotation> filterByPolygons(List<HomeAnnotation> allAnnotations,
                    final List<CoordinateRegionPolygon> polygons)
        {
        //polygons will be non-null if we are in a search by region map
        if (polygons != null && !polygons.isEmpty())
            {
            List<HomeAnnotation> filteredAnnos = new ArrayList<HomeAnnotation>(allAnnotations.size());
            for (HomeAnnotation a : allAnnotations)
                {
                Coordinate coord = a.getCoordinate();
                if (coord != null && CoordinateRegionPolygon.containsPoint(polygons, coord.getLatitude(), coord.getLongitude()))
                    {
                    filteredAnnos.add(a);
                    }
                }
            allAnnotations = filteredAnnos;
            }
        return allAnnotations;
        }
    
    public FilterCriteria getLastCriteria()
        {
        return lastCriteria;
        }
    
    public boolean isSearching()
        {
        // True from the moment a task is started until its status reaches FINISHED.
        return (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED);
        }
    
    protected List<HomeAnnotation> postProcessResults(FilterCriteria criteria, List<HomeAnnotation> checkedResults)
        {
        // drop hidden listings unless the search targets hidden, saved or specific mls listings
        if (!filterUnavailable && !criteria.isHiddenListingsOnly() && !criteria.isFavoritesOnly() && !criteria.isMlsNumberSearch())
            {
            // Hidden listings are kept when the search targets hidden listings, favorites or an
            // MLS number. Removal changes checkedResults in place before clustering.
            removeHiddenAnnotations(checkedResults);
            }
        if (clusterEnabled)
            {
            return clusterAnnotations(checkedResults);
            }
        else
            {
            return checkedResults;
            }
        
        }
    
    /**
     * Each true boolean field whose name contains "PropertyStatusToggle" has that text removed to
     * give a group name, for example "ActivePropertyStatusToggle" gives "Active". The status
     * options of that group are gathered and the toggle is turned off. The field names are copied
     * before createCopy so the loop runs over a fixed snapshot. Without boolean fields, the same
     * instance is returned uncopied. Gathered options replace the existing PROPERTY_STATUS values;
     * they are not merged.
     */
    protected FilterCriteria expandStatusToggles(FilterCriteria filterCriteria)
        {
        if (filterCriteria.getBooleanFieldNames().size() > 0)
            {
            OptionList optionList = BrandConfig.getInstance().getOptionList("mraFilterPropertyStatusList");
            Set<String> booleanFieldNames = new HashSet<String>(filterCriteria.getBooleanFieldNames());
            filterCriteria = filterCriteria.createCopy();
            ArrayList<OptionItem> statusFilter = new ArrayList<OptionItem>();
            ArrayList<OptionItem> options = filterCriteria.getOptionValues(PropertyField.PROPERTY_STATUS);
            if (options != null)
                {
                for (String booleanFieldName : booleanFieldNames)
                    {
                    if (booleanFieldName != null && booleanFieldName.contains("PropertyStatusToggle"))
                        {
                        boolean statusValue = filterCriteria.getBooleanValue(booleanFieldName);
                        // Expansion happens only when the criteria already hold a non-empty
                        // PROPERTY_STATUS selection.
                        if (statusValue && !options.isEmpty())
                            {
                            String fieldOption = booleanFieldName.replace("PropertyStatusToggle", "");
                            List<OptionItem> statusOptions = optionList.findItemsByGroup(fieldOption);
                            if (statusOptions != null)
                                {
                                statusFilter.addAll(statusOptions);
                                filterCriteria.setBooleanValue(booleanFieldName, false);
                                }
                            }
                        }
                    }
                if (!statusFilter.isEmpty())
                    {
                    filterCriteria.setOptionValues(PropertyField.PROPERTY_STATUS, statusFilter);
                    }
                }
            }
        return filterCriteria;
        }
    
    /**
     * Puts the previous results in front so that a paged load follows the earlier pages. It is
     * synchronized with the clear in searchCriteriaForced. A null result leaves an empty list,
     * never null.
     */
    protected synchronized void setAnnotations(List<HomeAnnotation> newAnnotations, List<HomeAnnotation> previousAnnotations)
        {
        if (newAnnotations != null)
            {
            if (previousAnnotations != null && !previousAnnotations.isEmpty())
                {
                newAnnotations.addAll(0, previousAnnotations);
                }
            annotations = newAnnotations;
            }
        else
            {
            annotations = new ArrayList<HomeAnnotation>();
            }
        }
    
    public void setClusteringEnabled(boolean enabled)
        {
        clusterEnabled = enabled;
        }
    
    public HomeAnnotationSearchCallback getListener()
        {
        return listener;
        }
    
    public void setListener(HomeAnnotationSearchCallback listener)
        {
        this.listener = listener;
        }
    
    /**
     * pendingCriteria is set before execution so startQuery can compare against it while this task
     * runs. The returned service is kept as searchTask.
     */
    protected AsyncTask startSearch(final FilterCriteria searchCriteria, final List<HomeAnnotation> previousDataToKeep)
        {
        PropertySearchWebService webService = new PropertySearchWebService();
        webService.setSearchCallback(new HomeAnnotationSearchCallback()
            {
            @Override
            public void onStarted(FilterCriteria filterCriteria)
                {
                if (listener != null)
                    {
                    listener.onStarted(filterCriteria);
                    }
                }
            
            @Override
            public void onFailed(FilterCriteria filterCriteria, Exception error)
                {
                if (listener != null)
                    {
                    listener.onFailed(filterCriteria, error);
                    }
                }
            
            @Override
            public void onLoaded(FilterCriteria filterCriteria, List<HomeAnnotation> annotations, int expectedResultCount)
                {
                // setAnnotations inserts the kept page into this same list object, so the polygon
                // filter and the count below also include earlier pages.
                setAnnotations(annotations, previousDataToKeep);
                
                //apply polygon filtering in non-list type searches, except when
                //we are in a search item style of search (searchBar, etc.)
                final List<CoordinateRegionPolygon> polygons = filterCriteria.getMapPolygonRegions();
                List<HomeAnnotation> filteredAnnotations1 = annotations;
                // Polygon filtering is skipped when the criteria carry query items.
                if (polygons != null && !polygons.isEmpty() && filterCriteria.getQueryItems().isEmpty())
                    {
                    filteredAnnotations1 = filterByPolygons(annotations, polygons);
                    }
                
                //compute total results
                resultCount = 0;
                for (HomeAnnotation annoToCount : filteredAnnotations1)
                    {
                    // A plain listing has cluster size 0 and counts as 1. For example, two single
                    // listings plus a cluster of 5 give 7.
                    resultCount += (annoToCount.getClusterSize() == 0 ? 1 : annoToCount.getClusterSize());
                    }
                pendingCriteria = null;
                if (listener != null)
                    {
                    // Reports the larger of the server's expected count and the local count.
                    listener.onLoaded(filterCriteria, filteredAnnotations1, Math.max(expectedResultCount, resultCount));
                    }
                }
            
            @Override
            public List<HomeAnnotation> processAnnotations(final FilterCriteria filterCriteria, final List<HomeAnnotation> originalResults, final int expectedResultCount)
                {
                List<HomeAnnotation> processedResults = postProcessResults(filterCriteria, originalResults);
                // The listener may transform the post-processed list again; without a listener it
                // is returned unchanged.
                return (listener != null ? listener.processAnnotations(filterCriteria, processedResults, expectedResultCount)
                                : processedResults);
                }
            });
        pendingCriteria = searchCriteria;
        webService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchCriteria);
        return webService;
        }
    
    public int searchCriteria(FilterCriteria criteria)
        {
        return searchCriteriaForced(criteria, false);
        }
    
    /**
     * Level 0 means no change, so the cached annotations are replayed. Any nonzero level, or
     * forced, starts a query, and level 2 also empties the cache first. The returned level
     * includes the bump from 0 to 1 when the cache is empty. lastCriteria always becomes a copy of
     * the expanded criteria, whichever path ran.
     */
    public int searchCriteriaForced(FilterCriteria criteria, boolean forced)
        {
        int requirementLevel = criteria.requiresUpdateSinceLastQuery(lastCriteria);
        if (requirementLevel == 0 && annotations.size() == 0)
            {
            //we are in middle of loading data
            requirementLevel = 1;
            }
        if (requirementLevel == 2)
            {
            synchronized (this)
                {
                annotations.clear();
                }
            }
        // Sets the flag on the caller's own criteria before expansion, so startQuery replaces the
        // sort with listing date descending.
        criteria.setBooleanValue("mraEnableZoomLevelEnhancements", true);
        FilterCriteria expandedCriteria = expandStatusToggles(criteria);
        if (requirementLevel != 0 || forced)
            {
            // get any new data
            startQuery(expandedCriteria);
            }
        else if (annotations != null)
            {
            //send most recent data, filtered if needed
            List<HomeAnnotation> annotationResults = annotations;
            final List<CoordinateRegionPolygon> newPolygons = expandedCriteria.getMapPolygonRegions();
            // Both branches report the resultCount from the last load, even when a changed polygon
            // set has filtered the list.
            if (newPolygons != null && !newPolygons.equals(lastCriteria.getMapPolygonRegions()))
                {
                annotationResults = filterByPolygons(annotations, newPolygons);
                if (listener != null)
                    {
                    listener.onLoaded(expandedCriteria, annotationResults, resultCount);
                    }
                }
            else
                {
                if (listener != null)
                    {
                    listener.onLoaded(expandedCriteria, annotationResults, resultCount);
                    }
                }
            }
        // else, we have nothing, nothing to return
        lastCriteria = expandedCriteria.createCopy();
        return requirementLevel;
        }
    
    /**
     * If a search is running and the new criteria need no update relative to pendingCriteria, it
     * returns and lets that search finish; otherwise the running task is cancelled. In map mode,
     * favorites use maxFavoritePlaces and hidden listings use maxHiddenPlaces. Otherwise a size of
     * 0 becomes maxPlaces, and an explicit size is kept.
     */
    protected void startQuery(FilterCriteria expandedCriteria)
        {
        List<HomeAnnotation> dataToKeep = null;
        
        if (isSearching())
            {
            int reqLevel = expandedCriteria.requiresUpdateSinceLastQuery(pendingCriteria);
            if (reqLevel == 0)
                {
                return;
                }
            else
                {
                //if there's a current task in progress, cancel it
                searchTask.cancel(true);
                pendingCriteria = null;
                }
            }
        
        //setup start and max count values for search
        FilterCriteria searchCriteria = expandedCriteria.createCopy(); //Note: Copy
        if (expandedCriteria.isMapSearchMode() && expandedCriteria.isFavoritesOnly())
            {
            searchCriteria.setSearchResultsSize(maxFavoritePlaces);
            }
        else if (expandedCriteria.isMapSearchMode() && expandedCriteria.isHiddenListingsOnly())
            {
            searchCriteria.setSearchResultsSize(maxHiddenPlaces);
            }
        else if (expandedCriteria.getSearchResultsSize() == 0)
            {
            searchCriteria.setSearchResultsSize(maxPlaces);
            }
        
        if (expandedCriteria.getBooleanValue("mraEnableZoomLevelEnhancements"))
            {
            searchCriteria.clearSortFields();
            searchCriteria.addSortField(PropertyField.LISTING_DATE.getName(), SortField.SortOrder.DESCENDING);
            }
        
        // keep previous results when paging
        if (expandedCriteria.getResultsStartIndex() > 0)
            {
            // A start index above 0 means a later page; the current list is passed on and placed
            // in front of the new results.
            dataToKeep = annotations;
            }
        
        searchTask = startSearch(searchCriteria, dataToKeep);
        }
    }
