/*
 * Keeps the Analytics conditional user properties for one origin in step with a list of A/B
 * experiments given as string maps. replaceAllExperiments converts the maps to experiment records,
 * then updateExperiments clears active properties whose names are not among the new ids and sets
 * only those new experiments that are not already active. An empty list clears everything for the
 * origin. When the property limit is reached, the oldest active entries are evicted before each
 * new one is added; the limit is read from the connector once and cached.
 */
package app.experiments;

import android.content.Context;

import com.google.firebase.abt.AbtException;
import com.google.firebase.abt.AbtExperimentInfo;
import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.inject.Provider;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExperimentUpdater {
    private final Provider<AnalyticsConnector> analyticsProvider;
    private final String origin;
    /**
     * Stays null until the first getMaxUserProperties call, which then caches the connector's
     * limit for the origin.
     */
    private Integer maxUserProperties;

    public ExperimentUpdater(Context context, Provider<AnalyticsConnector> provider, String origin) {
        this.analyticsProvider = provider;
        this.origin = origin;
        this.maxUserProperties = null;
    }

    private void setConditionalProperty(AnalyticsConnector.ConditionalUserProperty property) {
        this.analyticsProvider.get().setConditionalUserProperty(property);
    }

    // Oldest active experiments are cleared first while the property limit is reached.
    private void applyExperiments(List<AbtExperimentInfo> list) {
        // The deque starts in the order the connector returns, and new entries join at the tail,
        // so eviction takes the head. Example: with a limit of 2 and active [a, b], adding c
        // clears a and leaves [b, c].
        ArrayDeque active = new ArrayDeque(getActiveExperiments());
        int maxUserProperties = getMaxUserProperties();
        for (AbtExperimentInfo experimentRecord : list) {
            while (active.size() >= maxUserProperties) {
                clearExperiment(((AnalyticsConnector.ConditionalUserProperty) active.pollFirst()).name);
            }
            AnalyticsConnector.ConditionalUserProperty conditionalProperty = experimentRecord.toConditionalProperty(this.origin);
            setConditionalProperty(conditionalProperty);
            active.offer(conditionalProperty);
        }
    }

    private static List<AbtExperimentInfo> toExperiments(List<Map<String, String>> list) throws AbtException {
        // A map that fromMap rejects throws AbtException and aborts the replacement before
        // anything is cleared or set.
        ArrayList experiments = new ArrayList();
        for (Map<String, String> map : list) {
            experiments.add(AbtExperimentInfo.fromMap(map));
        }
        return experiments;
    }

    private List<AnalyticsConnector.ConditionalUserProperty> getActiveExperiments() {
        return this.analyticsProvider.get().getConditionalUserProperties(this.origin, "");
    }

    /**
     * Keeps only experiments whose id is not in the set; updateExperiments passes the active
     * property names, so running experiments are not set again.
     */
    private ArrayList<AbtExperimentInfo> filterNewExperiments(List<AbtExperimentInfo> list, Set<String> set) {
        ArrayList<AbtExperimentInfo> result = new ArrayList<>();
        for (AbtExperimentInfo experimentRecord : list) {
            if (!set.contains(experimentRecord.getId())) {
                result.add(experimentRecord);
            }
        }
        return result;
    }

    /**
     * Keeps active properties whose name is not among the new experiment ids; these are the stale
     * ones to clear.
     */
    private ArrayList<AnalyticsConnector.ConditionalUserProperty> filterActiveNotIn(List<AnalyticsConnector.ConditionalUserProperty> list, Set<String> set) {
        ArrayList<AnalyticsConnector.ConditionalUserProperty> result = new ArrayList<>();
        for (AnalyticsConnector.ConditionalUserProperty property : list) {
            if (!set.contains(property.name)) {
                result.add(property);
            }
        }
        return result;

    }

    private int getMaxUserProperties() {
        if (this.maxUserProperties == null) {
            this.maxUserProperties = Integer.valueOf(this.analyticsProvider.get().getMaxUserProperties(this.origin));
        }
        return this.maxUserProperties.intValue();
    }

    private void clearExperiment(String name) {
        this.analyticsProvider.get().clearConditionalUserProperty(name, null, null);
    }

    private void clearExperiments(Collection<AnalyticsConnector.ConditionalUserProperty> collection) {
        Iterator<AnalyticsConnector.ConditionalUserProperty> it = collection.iterator();
        while (it.hasNext()) {
            clearExperiment(it.next().name);
        }
    }

    private void updateExperiments(List<AbtExperimentInfo> list) throws AbtException {
        // An empty list clears every active property and returns early.
        if (list.isEmpty()) {
            clearAllExperiments();
            return;
        }
        HashSet newIds = new HashSet();
        for (AbtExperimentInfo experimentRecord : list) {
            newIds.add(experimentRecord.getId());
        }
        List<AnalyticsConnector.ConditionalUserProperty> activeExperiments = getActiveExperiments();
        HashSet activeIds = new HashSet();
        for (AnalyticsConnector.ConditionalUserProperty property : activeExperiments) {
            activeIds.add(property.name);
        }
        // Stale properties are cleared before new ones are applied, so they free slots and are not
        // evicted as oldest in place of live experiments.
        clearExperiments(filterActiveNotIn(activeExperiments, newIds));
        applyExperiments(filterNewExperiments(list, activeIds));

    }

    private void checkAnalyticsAvailable() throws AbtException {
        // The provider returns null when Analytics is not present, and each public entry point
        // fails fast with AbtException.
        if (this.analyticsProvider.get() == null) {
            throw new AbtException("The Analytics SDK is not available. Please check that the Analytics SDK is included in your app dependencies.");
        }
    }

    public void clearAllExperiments() throws AbtException {
        checkAnalyticsAvailable();
        clearExperiments(getActiveExperiments());
    }

    public void replaceAllExperiments(List<Map<String, String>> list) throws AbtException {
        checkAnalyticsAvailable();
        // Checked after Analytics availability, so a missing SDK is reported first even for a null
        // list.
        if (list == null) {
            throw new IllegalArgumentException("The replacementExperiments list is null.");
        }
        updateExperiments(toExperiments(list));
    }
}
