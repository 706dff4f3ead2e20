/*
 * Keeps the conditional user properties that Analytics holds for one origin in line with a list of
 * experiment payloads. replaceExperiments parses every payload first, so a malformed one stops the
 * call before Analytics is touched. syncExperiments then clears properties whose names are not
 * among the new experiment IDs and pushes only the experiments that are not already present.
 * pushExperiments evicts from the front of the active list whenever the origin's limit is reached;
 * that limit is read once per instance and cached. Every Analytics call fetches the service from
 * analyticsProvider again rather than keeping it.
 */
package app.abt;

import android.content.Context;

import analytics.AnalyticsService;
import inject.Provider;

import com.google.firebase.abt.AbtException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AbtExperimentSync {

    // The persistence origin (essentially, the namespace) for the experiments.
    private final String origin;

    // The analytics service is fetched from the provider each time it is used.
    private final Provider<AnalyticsService> analyticsProvider;

    // The maximum number of experiments, cached after the first lookup.
    private Integer maxProperties = null;

    public AbtExperimentSync(Context context, Provider<AnalyticsService> analyticsProvider, String origin) {
        this.analyticsProvider = analyticsProvider;
        this.origin = origin;
    }

    private void addConditionalProperty(AnalyticsService.ConditionalProperty newUserProperty) {
        analyticsProvider.get().setConditionalProperty(newUserProperty);
    }

    /**
     * Push the experiments from the list to Analytics, removing the oldest ones to stay within the limit.
     */
    private void pushExperiments(List<ExperimentInfo> toAdd) {
        // Queue allows easy removal of the oldest experiment.
        Deque<AnalyticsService.ConditionalProperty> existing = new ArrayDeque<>(getActiveProperties());
        // The limit is read before the loop, so there is at most one lookup per call, and the
        // cache makes later calls skip it entirely.
        int maxExperiments = getMaxProperties();

        for (ExperimentInfo experiment : toAdd) {
            // This is a while rather than an if so that an origin already over the limit has
            // enough entries cleared to get below it before each push. The front of the deque is
            // the first property getActiveProperties returned and is treated as the oldest.
            // Example: limit 3 and active [A, B, C]; adding D clears A and leaves [B, C, D].
            while (existing.size() >= maxExperiments) {
                AnalyticsService.ConditionalProperty oldest = existing.pollFirst();
                // Remove oldest experiments to make room for new experiments.
                clearProperty(oldest.name);
            }

            // Each new property is built with this instance's origin, which is the same origin
            // getActiveProperties filters by, so later syncs see it.
            AnalyticsService.ConditionalProperty newUserProperty = experiment.toConditionalProperty(origin);
            addConditionalProperty(newUserProperty);
            // Add new experiment to the queue, in expectation of it being the most recent one.
            existing.offer(newUserProperty);
        }
    }

    /**
     * Convert experiments from received Map format to Experiment objects.
     *
     * @throws AbtException If experiments cannot be parsed.
     */
    private static List<ExperimentInfo> toExperiments(List<Map<String, String>> experimentPayloads)
            throws AbtException {
        List<ExperimentInfo> experimentList = new ArrayList<>();
        // Parsing stops at the first payload fromMap rejects; the exception propagates and no
        // partial list is returned. An empty payload list yields an empty result, which
        // syncExperiments treats as clear all.
        for (Map<String, String> experiment : experimentPayloads) {
            experimentList.add(ExperimentInfo.fromMap(experiment));
        }

        return experimentList;
    }

    /**
     * Returns the experiment properties that are set for this origin.
     *
     * @return a List of properties, each of which has data for one experiment.
     */
    private List<AnalyticsService.ConditionalProperty> getActiveProperties() {
        // The property name is used everywhere else in this class as the experiment ID.
        return analyticsProvider.get().getConditionalProperties(origin, "");
    }

    /**
     * Keeps experiments whose ID is not in idsToFilter, in input order. syncExperiments uses this
     * so that experiments which already have an active property are not pushed a second time.
     */
    private ArrayList<ExperimentInfo> excludeExperiments(
            List<ExperimentInfo> toFilter, Set<String> idsToFilter) {
        ArrayList<ExperimentInfo> output = new ArrayList<>();
        for (ExperimentInfo experiment : toFilter) {
            if (!idsToFilter.contains(experiment.getExperimentId())) {
                output.add(experiment);
            }
        }

        return output;
    }

    /**
     * Find all properties that don't match a given set of experiment IDs.
     *
     * @param toFilter      a list of experiment properties.
     * @param idsToFilter a set of valid experiment IDs; properties with these IDs will be
     *                      excluded.
     * @return a subset of the provided list of experiment properties.
     */
    private ArrayList<AnalyticsService.ConditionalProperty> excludeProperties(
            List<AnalyticsService.ConditionalProperty> toFilter, Set<String> idsToFilter) {
        ArrayList<AnalyticsService.ConditionalProperty> output = new ArrayList<>();
        for (AnalyticsService.ConditionalProperty property : toFilter) {
            // The property name is compared directly against experiment IDs.
            if (!idsToFilter.contains(property.name)) {
                output.add(property);
            }
        }

        return output;
    }

    /**
     * Returns the maximum number of simultaneous experiments supported by Analytics.
     * The value is looked up once and then cached.
     *
     * @return the maximum number of active experiments.
     */
    private int getMaxProperties() {
        // The cache lives per instance. The first call asks Analytics for this origin's limit, and
        // later calls reuse that value even if the limit changes afterwards.
        if (maxProperties == null) {
            maxProperties = analyticsProvider.get().getMaxUserProperties(origin);
        }
        return maxProperties;
    }

    private void clearProperty(String experimentID) {
        // Removes by name; used both for eviction in pushExperiments and for stale experiments in
        // syncExperiments.
        analyticsProvider.get().clearConditionalUserProperty(experimentID, null, null);
    }

    private void clearProperties(Collection<AnalyticsService.ConditionalProperty> experimentsToClear) {
        for (AnalyticsService.ConditionalProperty experiment : experimentsToClear) {
            clearProperty(experiment.name);
        }
    }

    /**
     * Synchronize Analytics state with the provided experiments, as follows:
     *
     * <ul>
     *  <li> Delete running experiments that are not in the list of replacement experiments. </li>
     *  <li> Add the new experiments from the list, removing the oldest ones beyond the Analytics limit. </li>
     * </ul>
     *
     * @param newExperiments the experiments to synchronize with Analytics.
     * @throws AbtException if Analytics is not available.
     */
    private void syncExperiments(List<ExperimentInfo> newExperiments)
            throws AbtException {
        // An empty replacement list means no experiment should stay, so every active property for
        // the origin is cleared. That path runs the availability check a second time.
        if (newExperiments.isEmpty()) {
            clearAllExperiments();
            return;
        }

        Set<String> newExperimentIds = new HashSet<>();

        for (ExperimentInfo experiment : newExperiments) {
            newExperimentIds.add(experiment.getExperimentId());
        }

        List<AnalyticsService.ConditionalProperty> existingExperiments = getActiveProperties();
        Set<String> existingExperimentIds = new HashSet<>();

        for (AnalyticsService.ConditionalProperty experiment : existingExperiments) {
            existingExperimentIds.add(experiment.name);
        }

        // Clearing runs before pushing because pushExperiments re-reads the active properties, so
        // slots freed here count as free before any eviction. Example: active {1, 2} and new {2,
        // 3}: property 1 is cleared, 2 is left untouched, and only 3 is pushed.
        clearProperties(excludeProperties(existingExperiments, newExperimentIds));
        pushExperiments(excludeExperiments(newExperiments, existingExperimentIds));
    }

    private void checkAvailable() throws AbtException {
        // Availability means only that the provider yields a non-null service. Both public methods
        // call this before any other Analytics access.
        if (this.analyticsProvider.get() == null) {
            throw new AbtException("The Analytics SDK is not available."
                    + " Please check that the Analytics SDK is included in your app dependencies.");
        }
    }

    /**
     * Remove all experiments that are currently running in Firebase Analytics.
     */
    public void clearAllExperiments() throws AbtException {
        checkAvailable();

        clearProperties(getActiveProperties());
    }

    /**
     * Set the Analytics experiment state to the provided list of replacements.
     *
     * @throws AbtException if replacement experiments cannot be parsed.
     */
    public void replaceExperiments(List<Map<String, String>> replacementExperiments) throws AbtException {
        // The availability check comes before the null check, so an unavailable service is
        // reported as AbtException even when the list is null.
        checkAvailable();

        if (replacementExperiments == null) {
            throw new IllegalArgumentException("The replacementExperiments list is null.");
        }

        // Parsing finishes before syncExperiments runs, so a parse failure leaves Analytics state
        // unchanged.
        syncExperiments(toExperiments(replacementExperiments));
    }
}
