/*
 * Keeps one MLS entry per MLS id in a process-wide singleton, tracks which id is current, and
 * counts search-result annotations per entry. refreshOfficeData seeds the entries from
 * MlsInfoRepository's cached map, so that repository must be refreshed first, and then requests
 * office data. updateAnnotations clears and recounts annotations and posts an MlsChangedEvent when
 * the current MLS got none. The ordering and best-id helpers count into local arrays so the stored
 * counts stay untouched. The current id is persisted to shared preferences under currentMls.
 */
package com.aldevex.util;

import android.content.SharedPreferences;
import android.util.SparseArray;

import app.brand.BrandConfig;
import com.aldevex.BaseApplication;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.BaseHttpService;
import com.aldevex.mappers.OfficeListMapper;
import com.aldevex.models.MLS;
import com.aldevex.models.MlsInfo;
import com.aldevex.models.Office;
import com.aldevex.search.Coordinate;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.search.OptionList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import events.EventBus;
import events.MlsChangedEvent;
import logging.Logger;

public class MlsSwitcher {
    private static MlsSwitcher instance;
    /**
     * Zero means unset; getCurrentMlsId loads it from preferences, but the other accessors read
     * this field directly and look up id 0 until it is set or loaded.
     */
    private int currentMlsId = 0;

    /**
     * SparseArray keeps keys ascending, so every index loop below visits MLSes from lowest id to
     * highest.
     */
    private SparseArray<MLS> mlsById = new SparseArray<>();

    /**
     * When the repository was never refreshed its map is null, so no entries are added but the
     * office request still runs; ids already present are replaced by fresh entries.
     */
    public static boolean refreshOfficeData() {
        MlsSwitcher instance = MlsSwitcher.getInstance();
        Map<Integer, MlsInfo> mlsInfoMap = MlsInfoRepository.getInstance().getMlsInfoMap();

        // For office branding, we need to make sure that the MLS switcher is populated with the list
        // of all MLSes before we fetch the data for said MLSes
        if (mlsInfoMap != null) {
            for (MlsInfo mlsInfo : mlsInfoMap.values()) {
                instance.addMls(mlsInfo);
            }
        }

        return instance != null && instance.fetchOfficeData(null);
    }

    public static MlsSwitcher getInstance() {
        if (instance == null) {
            instance = new MlsSwitcher();
        }
        return instance;
    }

    /**
     * Counts are cleared first, so earlier calls do not accumulate. With clustering on, a cluster
     * of 4 adds one to its members' MLSes four times, not one cluster once.
     */
    public void updateAnnotations(List<HomeAnnotation> items) {
        resetMls();
        if (items != null) {
            boolean clusteringEnabled = BrandConfig.getInstance().getBoolean("mraEnableMarkerClusters");
            for (HomeAnnotation annotation : items) {
                if (clusteringEnabled && annotation.isCluster()) {
                    // Always update annotation counters using the individual members, not the cluster objects
                    for (HomeAnnotation memberAnnotation : annotation.getClusterMembers()) {
                        addAnnotation(memberAnnotation);
                    }
                } else {
                    addAnnotation(annotation);
                }
            }
        }

        // findBestMlsId only moves off the current id on a strictly larger count, so if every MLS
        // has zero the event still posts, carrying the current id.
        if (getCurrentResultCount() == 0) {
            // Switch to the MLS with the most listings
            EventBus.post(new MlsChangedEvent(findBestMlsId()));
        }
    }

    /**
     * apply writes the preference asynchronously; analytics then refreshes its MLS name.
     */
    public void setCurrentMls(int mlsId) {
        currentMlsId = mlsId;
        SharedPreferences sharedPrefs = BaseApplication.getSharedPrefs();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("currentMls", currentMlsId);
        editor.apply();

        HsAnalytics.updateMlsName();
    }

    /**
     * Precondition: addMls must already have created an entry for mlsId, because the lookup is
     * dereferenced without a null check; a null office is ignored.
     */
    public void setOffice(int mlsId, Office office) {
        if (office != null) {
            mlsById.get(mlsId).setOffice(office);
        }
    }

    /**
     * Annotations whose MLS id has no entry are dropped.
     */
    protected void addAnnotation(HomeAnnotation annotation) {
        if (annotation != null) {
            int id = annotation.getMlsId();
            if (mlsById.get(id) != null) {
                mlsById.get(id).addAnnotation(annotation);
            }
        }
    }

    /**
     * An existing entry with the same id is replaced by the new one.
     */
    public void addMls(MlsInfo mls) {
        mlsById.put(mls.getId(), new MLS(mls));
    }

    public void resetMls() {
        for (int i = 0; i < mlsById.size(); i++) {
            int key = mlsById.keyAt(i);
            mlsById.get(key).clearAnnotations();
        }
    }


    /**
     * Without showAll only MLSes with at least one annotation get an option; with showAll an Any
     * option with an empty value comes first.
     */
    public OptionList buildMlsOptions(boolean hasFacetResultCounts, boolean showAll) {
        OptionList result = new OptionList();

        // Add an "Any" entry when all MLSes are shown
        if (showAll) {
            result.addOption("Any", "", 0);
        }

        // Pre-increment makes positions start at 1, leaving 0 for Any; skipped MLSes take no
        // position.
        int optionIndex = 0;

        MlsSwitcher mlsSwitcher = MlsSwitcher.getInstance();

        if (mlsSwitcher != null) {
            for (MLS mlsItem : mlsSwitcher.getMlsList()) {
                if (showAll || mlsItem.getAnnotationCount() > 0) {
                    String subLabel = null;

                    if (hasFacetResultCounts) {
                        // Pluralises on the count: 1 gives "1 result", 3 gives "3 results".
                        subLabel = mlsItem.getAnnotationCount() + " result" + (mlsItem.getAnnotationCount() == 1 ? "" : "s");
                    }

                    result.addOption(mlsItem.getName(), Integer.toString(mlsItem.getId()), ++optionIndex, mlsItem.getName(), null, subLabel);
                }
            }
        }

        return result;
    }

    /**
     * A new list in ascending id order; changing the list does not change the switcher, though its
     * items are the stored MLS objects.
     */
    public List<MLS> getMlsList() {
        final List<MLS> result = new ArrayList<>();
        for (int i = 0; i < mlsById.size(); i++) {
            int key = mlsById.keyAt(i);
            result.add(mlsById.get(key));
        }
        return result;
    }

    /**
     * Annotations go into a local array of new MLS objects, not the field. The list must not be
     * null; null items and items whose MLS id has no entry are skipped and absent from the result.
     */
    public List<HomeAnnotation> distributeAnnotations(List<HomeAnnotation> annotations) {
        SparseArray<MLS> mlsById = new SparseArray<>();

        for (MLS mls : getMlsList()) {
            mlsById.put(mls.getId(), new MLS(mls));
        }

        //Loop through the annotations
        for (HomeAnnotation annotation : annotations) {

            if (annotation != null) { //Make sure we're not looking at a null annotation.
                int id = annotation.getMlsId(); //Get the annotations MLS.
                if (mlsById.get(id) != null) {
                    mlsById.get(id).addAnnotation(annotation);
                }
            }
        }
        return buildAnnotations(mlsById); //Return the ordered list of annotations
    }

    /**
     * Result is the current MLS's annotations followed by one leading annotation from each other
     * MLS placed near the front; the remaining annotations of other MLSes are left out.
     */
    private List<HomeAnnotation> buildAnnotations(SparseArray<MLS> mlsById) {
        List<HomeAnnotation> annotations = new ArrayList<>();

        //Add all of the current MLS listings to the annotations list.
        if (mlsById.get(currentMlsId) != null) {
            annotations.addAll(mlsById.get(currentMlsId).getAnnotations());
        }

        //Build a list of all first annotations from each MLS.
        List<HomeAnnotation> firstAnnotations = new ArrayList<>();
        for (int i = 0; i < mlsById.size(); i++) {

            int key = mlsById.keyAt(i);

            if (key != currentMlsId) { //We don't want to look at the same MLS as current.
                HomeAnnotation first = mlsById.get(key).getFirstAnnotation(); //Get the first Annotation
                if (first != null) { //Make sure that we're not adding nulls.
                    firstAnnotations.add(first); //Add the first annotation to the firstAnnotations ArrayList.
                }
            }
        }

        //Each first annotation is placed at most 5 annotations ahead, as a buffer
        //for the listing switcher.

        for (int j = 0; j < firstAnnotations.size(); j++) { //Loop through firstAnnotations
            // Example: with 10 current annotations and 3 firsts, they land at indices 5, 6 and 7
            // as the list grows; with only 2 current annotations each first is simply appended.
            annotations.add(Math.min(j + 5, annotations.size()), firstAnnotations.get(j)); //Add annotation to the list
        }

        return annotations; //Return annotations list.
    }

    /**
     * The current MLS is listed even with zero annotations.
     */
    public List<MLS> getActiveMlsList() {
        final List<MLS> result = new ArrayList<>();
        for (int i = 0; i < mlsById.size(); i++) {
            int key = mlsById.keyAt(i);
            if (mlsById.get(key).getAnnotationCount() > 0 || mlsById.get(key).getId() == currentMlsId)
                result.add(mlsById.get(key));
        }
        return result;
    }

    /**
     * Ties keep the current id; with current at 5 and others at 5 and 8, the MLS with 8 wins.
     */
    public int findBestMlsId() {
        int maxMlsId = currentMlsId;
        int maxListCount = getCurrentResultCount();
        for (int i = 0; i < mlsById.size(); i++) {
            int key = mlsById.keyAt(i);
            if (mlsById.get(key).getAnnotationCount() > maxListCount) {
                maxListCount = mlsById.get(key).getAnnotationCount();
                maxMlsId = mlsById.get(key).getId();
            }
        }
        return maxMlsId;
    }

    public int findBestMlsIdFor(List<HomeAnnotation> annotations) {
        SparseArray<MLS> mlsById = new SparseArray<>();
        // We copy the MlsSwitcher list into a local variable so that we don't update the actual switcher's counts
        for (MLS mls : getMlsList()) {
            mlsById.put(mls.getId(), new MLS(mls));
        }

        for (HomeAnnotation annotation : annotations) {
            if (annotation != null) {
                int id = annotation.getMlsId();
                if (mlsById.get(id) != null) {
                    mlsById.get(id).addAnnotation(annotation);
                }
            }
        }

        // Starting from zero means 0 is returned when no MLS received any annotation, and ties go
        // to the lowest id because keys are visited ascending.
        int maxMlsId = 0;
        int maxCount = 0;

        for (int i = 0; i < mlsById.size(); i++) {
            int key = mlsById.keyAt(i);
            if (mlsById.get(key).getAnnotationCount() > maxCount) {
                maxCount = mlsById.get(key).getAnnotationCount();
                maxMlsId = mlsById.get(key).getId();
            }
        }

        return maxMlsId;
    }

    // GETTERS / SETTERS
    public int getCurrentMlsId() {
        // If preferences also hold 0, the field stays 0 and the read repeats on the next call.
        if (currentMlsId == 0) {
            SharedPreferences sharedPrefs = BaseApplication.getSharedPrefs();
            currentMlsId = sharedPrefs.getInt("currentMls", 0);
        }
        return currentMlsId;
    }

    public MLS getCurrentMlsEntry() {
        return mlsById.get(currentMlsId);
    }

    public MLS getMls(int mlsId) {
        return mlsById.get(mlsId);
    }

    /**
     * Returns the current entry's office id; this and the getters below return an empty string
     * when the current id has no entry.
     */
    public String getCurrentMlsName() {
        if (mlsById.get(currentMlsId) != null) {
            return mlsById.get(currentMlsId).getOfficeId();
        } else {
            return "";
        }
    }

    /**
     * Returns 0 both for an MLS without annotations and for an id without an entry.
     */
    public int getCurrentResultCount() {
        if (mlsById.get(currentMlsId) != null) {
            return mlsById.get(currentMlsId).getAnnotationCount();
        } else {
            return 0;
        }
    }

    public int getResultCount(int mlsId) {
        if (mlsById.get(mlsId) != null) {
            return mlsById.get(mlsId).getAnnotationCount();
        } else {
            return 0;
        }
    }

    public String getCurrentMlsCode() {
        if (mlsById.get(currentMlsId) != null) {
            return mlsById.get(currentMlsId).getName();
        } else {
            return "";
        }
    }

    public String getMlsCodeById(int id) {
        if (mlsById.get(id) != null) {
            return mlsById.get(id).getName();
        } else {
            return "";
        }
    }

    public String getCurrentMlsWebsite() {
        if (mlsById.get(currentMlsId) != null) {
            return mlsById.get(currentMlsId).getOfficeUrl();
        } else {
            return "";
        }
    }

    public String getCurrentOfficeEmail() {
        if (mlsById.get(currentMlsId) != null) {
            return mlsById.get(currentMlsId).getCityStateZip();
        } else {
            return "";
        }
    }

    public String getCurrentOfficeAddress() {
        if (mlsById.get(currentMlsId) != null) {
            return mlsById.get(currentMlsId).getOfficeName();
        } else {
            return "";
        }
    }

    public String getCurrentOfficeCity() {
        if (mlsById.get(currentMlsId) != null) {
            return mlsById.get(currentMlsId).getOfficeFax();
        } else {
            return "";
        }
    }

    public String getCurrentOfficeZip() {
        if (mlsById.get(currentMlsId) != null) {
            return mlsById.get(currentMlsId).getOfficeCode();
        } else {
            return "";
        }
    }

    public String getCurrentOfficePhone() {
        if (mlsById.get(currentMlsId) != null) {
            return mlsById.get(currentMlsId).getOfficePhone();
        } else {
            return "";
        }
    }

    /**
     * Returns true without any request when office branding is off, true once the request
     * completes, and false after printing the stack trace of a failure.
     */
    public boolean fetchOfficeData(Coordinate coord) {
        BrandConfig brandConfig = BrandConfig.getInstance();

        if (!brandConfig.getBoolean("mraOfficeBrandingEnabled")) {
            // Office branding has been disabled
            return true;
        } else {
            Map<String, String> params = null;

            // lt and ln carry the coordinate, plus one parameter per MLS named m and its id, such
            // as m12, holding its office id; with no coordinate, params stays null.
            if (coord != null) {
                // Send the coordinates along with a parameter for each MLS
                params = new HashMap<>();
                params.put("lt", "" + coord.getLatitude());
                params.put("ln", "" + coord.getLongitude());

                List<MLS> mlsList = getMlsList();
                for (int i = 0; i < mlsList.size(); i++) {
                    params.put("m" + mlsList.get(i).getId(), mlsList.get(i).getOfficeId());
                }
            }

            try {
                // Fetch the MLS office data
                BaseHttpService service = BaseHttpService.create();
                service.getWithParams(brandConfig.getString("mraMlsOfficeDataUrl"), params, new OfficeListMapper());

                Logger.info("Finished pulling MLS office data into the MlsSwitcher");
                return true;
            } catch (AldeVexException | IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
