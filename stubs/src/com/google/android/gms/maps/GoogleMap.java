// Stand-in for the Google Maps SDK class of the same name (the SDK is not available here). It
// renders nothing; it keeps what it is given (markers, polylines, camera) so it can be read back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraUpdate camera;

    GoogleMap() {
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        polylines.add(options);
        return new Polyline(options, polylines);
    }

    /** Removes every marker and polyline. */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The map draws no markers, so none is ever tapped. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<PolylineOptions> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** Where the last moveCamera put the camera, or null before any. */
    public LatLng getCameraTarget() {
        return camera == null ? null : camera.target;
    }
}
