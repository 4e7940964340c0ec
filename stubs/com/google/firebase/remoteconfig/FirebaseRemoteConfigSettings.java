// Stand-in for Firebase Remote Config (not served here): the settings the app passes (the stand-in does not throttle).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    FirebaseRemoteConfigSettings(long minimumFetchIntervalInSeconds) {
    }

    public static class Builder {
        private long minimumFetchIntervalInSeconds = 43200;

        public long getMinimumFetchIntervalInSeconds() {
            return minimumFetchIntervalInSeconds;
        }

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds);
        }
    }
}
