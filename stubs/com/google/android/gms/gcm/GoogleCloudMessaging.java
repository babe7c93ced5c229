// Stand-in for the older cloud messaging entry point: only the scope name used when asking
// InstanceID for a token, so the app's code runs without the real push service.
package com.google.android.gms.gcm;

public final class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
