// Stand-in for the older instance id: hands out a token made on the device (a random id, made once
// per process), so the app's code runs without the real push service.
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static final InstanceID INSTANCE = new InstanceID();
    private static final String TOKEN = UUID.randomUUID().toString();

    private InstanceID() {
    }

    /** The context is not needed; there is one instance per process. */
    public static InstanceID getInstance(Context context) {
        return INSTANCE;
    }

    /** Same token for any sender and scope; declared to throw IOException as callers expect. */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        return TOKEN;
    }
}
