/*
 * Holds the timeout and minimum interval for remote config fetches as an immutable pair. The
 * values are set through the nested builder, which starts from defaults. The builder checks the
 * interval when it is set and copies both values into the new instance on build.
 */
package app.config;

import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

public class FetchSettings {
    private final long fetchTimeout;
    private final long minimumFetchInterval;

    public long getFetchTimeout() {
        return this.fetchTimeout;
    }

    public long getMinimumFetchInterval() {
        return this.minimumFetchInterval;
    }

    public static class FetchSettingsBuilder {
        private long fetchTimeout;
        private long minimumFetchInterval;

        public FetchSettingsBuilder() {
            // Defaults: timeout 60, minimum interval ConfigFetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS.
            this.fetchTimeout = 60;
            this.minimumFetchInterval = ConfigFetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS;
        }

        public FetchSettings build() {
            return new FetchSettings(this);
        }

        /**
         * Zero is accepted and any negative value throws at once, so a built FetchSettings never
         * holds a negative interval; returns the same builder so calls can be chained.
         */
        public FetchSettingsBuilder setMinimumFetchInterval(long interval) {
            if (interval < 0) {
                throw new IllegalArgumentException("Minimum interval between fetches has to be a non-negative number. " + interval + " is an invalid argument");
            }
            this.minimumFetchInterval = interval;
            return this;
        }
    }

    /**
     * Reads the builder's fields once, so changes made to the builder after build() do not reach
     * instances already built.
     */
    private FetchSettings(FetchSettingsBuilder fetchSettingsBuilder) {
        this.fetchTimeout = fetchSettingsBuilder.fetchTimeout;
        this.minimumFetchInterval = fetchSettingsBuilder.minimumFetchInterval;
    }
}
