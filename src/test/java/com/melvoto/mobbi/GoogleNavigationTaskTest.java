/*
 * Opens building 28's map tab from Home's navigate button with location granted and the network
 * provider on, then feeds location fixes and checks the drawn route and the bottom bar's distance
 * and walking time. openMapWithLocation sets the shared fields that fix() and bottomBar() use, so
 * every test calls it first.
 */
package com.melvoto.mobbi;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.melvoto.mobbi.activities.HomeActivity;
import com.melvoto.mobbi.activities.UniInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class GoogleNavigationTaskTest extends AppTest {
    private LocationManager locations;
    private ActivityController<UniInfoActivity> screen;
    private UniInfoActivity info;
    private GoogleMap map;

    /** The map tab of building 28 from Home's navigate button, with location allowed and on. */
    private void openMapWithLocation() {
        // Location is granted before any screen starts, so the map screen finds it already
        // allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        logIn();
        HomeActivity home = startHome();
        home.findViewById(R.id.nextClassNavigateBtn).performClick();
        screen = Robolectric.buildActivity(UniInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        info = screen.get();
        idle();
        ((MapView) info.findViewById(R.id.mapView)).getMapAsync(m -> map = m);
        // The map arrives through getMapAsync's callback; this idle lets any posted callback run
        // so map is set before use.
        idle();
    }

    private void fix(double lat, double lng, int atSecond) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // Seconds become nanoseconds in long arithmetic; in int, 10 s times a billion would
        // already overflow.
        location.setElapsedRealtimeNanos(atSecond * 1_000_000_000L);
        shadowOf(locations).simulateLocation(location);
        idle();
    }

    private String bottomBar() {
        return ((TextView) info.findViewById(R.id.map_bottom_bar)).getText().toString();
    }

    @Test
    public void aLocationFixDrawsTheRouteAndTheBarShowsItsDistanceAndTime() {
        openMapWithLocation();
        fix(32.0672, 34.8404, 10);

        // the stand-in walks to building 28's latitude, then along it: 544 m in 389 s
        assertEquals(asList(new LatLng(32.0672, 34.8404), new LatLng(32.0693, 34.8404), new LatLng(32.0693, 34.8437)),
                map.getPolylines().get(0).getPoints());
        // 389 s is 6 min 29 s (6 × 60 + 29), the two numbers the bar's format takes after the
        // distance.
        assertEquals(app.getString(R.string.navigate_info, "544 m", 6, 29), bottomBar());
    }

    @Test
    public void aNewFixReplacesTheRouteAndLeavingTheMapStopsTheFixes() {
        openMapWithLocation();
        fix(32.0672, 34.8404, 10);
        fix(32.06, 34.83, 20);
        // The second fix's route replaces the first instead of adding a line, and starts at the
        // new position.
        assertEquals(1, map.getPolylines().size());
        assertEquals(new LatLng(32.06, 34.83), map.getPolylines().get(0).getPoints().get(0));

        screen.pause().stop().destroy();
        // Destroying the screen leaves no location listener registered.
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
    }

    @Test
    public void aFailedRequestLeavesTheMapRoutingTheNextFix() {
        openMapWithLocation();
        // Points directions at a local port so the request for the first fix fails.
        System.setProperty("mobbi.directions.url", "http://127.0.0.1:1/directions");
        fix(32.0672, 34.8404, 10);

        System.setProperty("mobbi.directions.url", server.getDirectionsUrl());
        fix(32.06, 34.83, 20);

        // Only the second fix was routed: 2.3 km and 27 min 41 s, which is 1661 s.
        assertEquals(app.getString(R.string.navigate_info, "2.3 km", 27, 41), bottomBar());
    }
}
