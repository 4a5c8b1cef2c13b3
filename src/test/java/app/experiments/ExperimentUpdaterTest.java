package app.experiments;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.analytics.connector.AnalyticsConnector.ConditionalUserProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ExperimentUpdaterTest {
    /** In-memory connector: the properties set for each name, in the order they were set. */
    static class MemoryConnector implements AnalyticsConnector {
        final Map<String, ConditionalUserProperty> props = new LinkedHashMap<>();

        public void setConditionalUserProperty(ConditionalUserProperty p) { props.put(p.name, p); }
        public void clearConditionalUserProperty(String name, String event, Bundle params) { props.remove(name); }
        public List<ConditionalUserProperty> getConditionalUserProperties(String origin, String prefix) {
            List<ConditionalUserProperty> list = new ArrayList<>();
            for (ConditionalUserProperty p : props.values()) {
                if (p.origin.equals(origin) && p.name.startsWith(prefix)) list.add(p);
            }
            return list;
        }
        public int getMaxUserProperties(String origin) { return 3; }
        public void logEvent(String origin, String name, Bundle params) { throw new UnsupportedOperationException(); }
        public void setUserProperty(String origin, String name, Object value) { throw new UnsupportedOperationException(); }
        public Map<String, Object> getUserProperties(boolean internal) { throw new UnsupportedOperationException(); }
        public AnalyticsConnectorHandle registerAnalyticsConnectorListener(String origin, AnalyticsConnectorListener l) { throw new UnsupportedOperationException(); }
    }

    private static Map<String, String> experiment(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("experimentId", id);
        map.put("variantId", "v1");
        return map;
    }

    @Test
    public void replaceAllExperimentsLeavesExactlyTheNewSet() throws Exception {
        MemoryConnector connector = new MemoryConnector();
        ExperimentUpdater updater = new ExperimentUpdater(null, () -> connector, "frc");
        updater.replaceAllExperiments(Arrays.asList(experiment("a"), experiment("b")));
        updater.replaceAllExperiments(Arrays.asList(experiment("b"), experiment("c"), experiment("d")));
        assertEquals(new HashSet<>(Arrays.asList("b", "c", "d")), connector.props.keySet());
        assertEquals("v1", connector.props.get("d").value);
    }
}
