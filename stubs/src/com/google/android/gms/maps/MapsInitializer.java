// Stand-in for the Google Maps SDK class of the same name (the SDK is not available here); there
// is nothing to initialise.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
