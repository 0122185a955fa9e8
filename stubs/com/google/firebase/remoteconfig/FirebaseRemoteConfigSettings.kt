// Stand-in for Firebase Remote Config's settings (config service, not served): there is no fetch to pace.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor() {
    class Builder {
        /**
         * Ignores the value, which Firebase's builder keeps in the settings it builds.
         */
        fun setMinimumFetchIntervalInSeconds(seconds: Long) = this

        fun build() = FirebaseRemoteConfigSettings()
    }
}
