package com.google.firebase.remoteconfig;

/** Stand-in for the Firebase Remote Config settings, which are not served here; it holds none. */
public final class FirebaseRemoteConfigSettings {

    public static final class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
