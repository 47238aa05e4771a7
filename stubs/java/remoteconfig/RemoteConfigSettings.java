// Stand-in for Firebase Remote Config's settings (firebase-config is not served here).
package remoteconfig;

public class RemoteConfigSettings {
    public final long minimumFetchIntervalInSeconds;

    RemoteConfigSettings(Builder builder) {
        minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        long minimumFetchIntervalInSeconds = 43200L;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        // Other names the app calls the same setter by.
        public Builder setMinimumFetchInterval(long seconds) {
            return setMinimumFetchIntervalInSeconds(seconds);
        }

        public Builder setFetchInterval(long seconds) {
            return setMinimumFetchIntervalInSeconds(seconds);
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(this);
        }
    }
}
