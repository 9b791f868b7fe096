// Stand-in for the Google Maps SDK class of the same name (the SDK is not available here).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final PolylineOptions options;
    private final List<PolylineOptions> owner;

    /** Made by GoogleMap.addPolyline; owner is the map's polyline list. */
    public Polyline(PolylineOptions options, List<PolylineOptions> owner) {
        this.options = options;
        this.owner = owner;
    }

    public void remove() {
        owner.remove(options);
    }
}
