// Stand-in for Firebase Remote Config's settings (firebase-config is not served here).
package remoteconfig;

public class RemoteConfigSettings {
    public final long minimumFetchIntervalInSeconds;

    RemoteConfigSettings(Builder builder) {
        minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        long minimumFetchIntervalInSeconds = 43200L;

        /**
         * A negative interval is kept as given in this stub, whereas Firebase's builder throws
         * IllegalArgumentException for it.
         */
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(this);
        }
    }
}
