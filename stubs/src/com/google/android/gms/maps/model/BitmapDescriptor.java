// Stand-in for the Google Maps SDK class of the same name (the SDK is not available here): a
// marker image, which this stand-in does not draw.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
