// Stands in for Firebase A/B Testing's com.google.firebase.abt.AbtExperimentInfo (firebase-abt, not
// served): one experiment read from its map, turned into the conditional user property that
// app.experiments.ExperimentUpdater sets through the analytics connector.
package com.google.firebase.abt;

import com.google.firebase.analytics.connector.AnalyticsConnector;

import java.util.Map;

public class AbtExperimentInfo {
    private final String id;
    private final String variantId;

    private AbtExperimentInfo(String id, String variantId) {
        this.id = id;
        this.variantId = variantId;
    }

    public static AbtExperimentInfo fromMap(Map<String, String> map) throws AbtException {
        String id = map.get("experimentId");
        String variantId = map.get("variantId");
        if (id == null || variantId == null) {
            throw new AbtException("The experiment map lacks experimentId or variantId: " + map);
        }
        return new AbtExperimentInfo(id, variantId);
    }

    public String getId() {
        return id;
    }

    public AnalyticsConnector.ConditionalUserProperty toConditionalProperty(String origin) {
        AnalyticsConnector.ConditionalUserProperty property = new AnalyticsConnector.ConditionalUserProperty();
        property.origin = origin;
        property.name = id;
        property.value = variantId;
        return property;
    }
}
