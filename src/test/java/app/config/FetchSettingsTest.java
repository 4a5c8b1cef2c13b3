package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class FetchSettingsTest {
    @Test
    public void builderDefaultsAndRejectsNegativeInterval() {
        FetchSettings.FetchSettingsBuilder builder = new FetchSettings.FetchSettingsBuilder();
        FetchSettings defaults = builder.build();
        assertEquals(60, defaults.getFetchTimeout());
        assertEquals(12 * 60 * 60, defaults.getMinimumFetchInterval());

        builder.setMinimumFetchInterval(0);
        try {
            builder.setMinimumFetchInterval(-1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(0, builder.build().getMinimumFetchInterval());
        assertEquals(12 * 60 * 60, defaults.getMinimumFetchInterval());
    }
}
