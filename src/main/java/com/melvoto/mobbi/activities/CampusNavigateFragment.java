/*
 * Shows a campus map with building markers, a destination marker, live shuttle markers and a
 * walking route from the device's position to the destination. The destination comes from the host
 * activity's intent (a building position and number, or a restaurant id), from the search box, or
 * from a local "open.map.intent" broadcast, and each of these sets mDestLatLng and mBuildingName.
 * A Handler timer polls shuttle positions every 3 seconds while the fragment is resumed.
 * Network-provider location fixes trigger a directions request, with at most one in flight, whose
 * polyline and distance and time text replace the previous ones. firstRefreshAfterSelectBuilding
 * makes only the first fix after a new destination fit the camera to both points.
 */
package com.melvoto.mobbi.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.melvoto.mobbi.ConnectionTask;
import com.melvoto.mobbi.DownloadResponse;
import com.melvoto.mobbi.FontUtils;
import com.melvoto.mobbi.GoogleNavigationTask;
import com.melvoto.mobbi.R;
import com.melvoto.mobbi.Utils;
import com.melvoto.mobbi.containers.Building;
import com.melvoto.mobbi.containers.LoginInfo;
import com.melvoto.mobbi.containers.Restaurant;
import com.melvoto.mobbi.containers.Shuttle;
import com.melvoto.mobbi.containers.WebApiResult;
import com.melvoto.mobbi.db.DBManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampusNavigateFragment extends Fragment {

    TextView mStatusBar;
    AutoCompleteTextView mSearchBuildingTextBox;
    InputMethodManager mInputMethodManager;

    ViewGroup mContainer;

    MapView mMapView;
    GoogleMap mMap;

    LatLng mDestLatLng;
    String mBuildingName;
    String[] mBuildingNames;
    /**
     * Set only by the broadcast receiver and consumed by the next setNewPoint, which then keeps
     * the receiver's position instead of searching by number.
     */
    private String mBuildingTitle;

    /**
     * Request codes passed to Utils.checkPermission; onRequestPermissionsResult reacts only to
     * permissionForLocation.
     */
    final int permissionForLocation = 99;
    final int permissionForBluetooth = 98;

    ArrayList<Building> mBuildings;
    LoginInfo li = null;

    View mView;

    /**
     * mShuttles holds the latest poll's shuttles and mPrevShuttles the poll before it, whose
     * markers are removed when the new ones are drawn.
     */
    ArrayList<Shuttle> mShuttles = null;
    ArrayList<Shuttle> mPrevShuttles = null;

    /**
     * Non-null while a directions request runs; location fixes that arrive meanwhile skip routing,
     * and the result listener sets it back to null.
     */
    GoogleNavigationTask navTask = null;
    Polyline mRoute = null;

    /**
     * False when the intent had no building number, so onActivityCreated leaves the search box
     * empty instead of showing the placeholder or restaurant name.
     */
    boolean mSearchableName = true;
    /**
     * True after a destination is chosen; the next location fix fits the camera to both points and
     * clears it, so later fixes don't move the camera.
     */
    boolean firstRefreshAfterSelectBuilding = true;

    LatLng mCurrLatLng = null;

    /**
     * Created in a field initializer, so its runnables run on the looper of the thread that
     * constructs the fragment.
     */
    Handler timerHandler = new Handler();
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            // Sends one shuttle request, then reschedules itself; removing pending callbacks first
            // keeps a single queued run even if another start posted one.
            getShuttleLocation();

            timerHandler.removeCallbacks(timerRunnable);
            timerHandler.postDelayed(this, 3000);

        }
    };

    public CampusNavigateFragment() {
    }

    private CampusNavigateFragment getThis() {
        return this;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FontUtils fontChanger = new FontUtils(getContext().getAssets(), "fonts/Assistant-Light.ttf");
        fontChanger.replaceFonts((ViewGroup) this.getView());
        // The views below are found through the activity, so this runs only after onCreateView's
        // layout is attached.
        mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Buildings and login info come from the local database; setAllMarkers prepares each
        // building's marker now, and drawAllBuildings and setNewPoint add them to the map later.
        DBManager dbm = new DBManager(getContext());
        mBuildings = dbm.getAllBuildings();
        li = dbm.getLoginInfo();
        setAllMarkers(mBuildings, getActivity());

        mSearchBuildingTextBox = (AutoCompleteTextView) getActivity().findViewById(R.id.map_building_num_edit);
        mSearchBuildingTextBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean handled = false;
                // Enter (IME_NULL), the Done action or the R.id.login action id all run the
                // search; other actions fall through to default handling.
                if (id == R.id.login ||
                        id == EditorInfo.IME_NULL ||
                        id == EditorInfo.IME_ACTION_DONE) {
                    setNewPoint();
                    handled = true;
                }
                return handled;
            }
        });

        if (mBuildingName == null) {
            mBuildingName = getActivity().getIntent().getStringExtra("buildingNumber");
        }

        // Only a real building number goes into the box; the placeholder or restaurant name set in
        // onCreateView is kept out.
        if (mSearchableName) {
            mSearchBuildingTextBox.setText(mBuildingName);
            mInputMethodManager.hideSoftInputFromWindow(mContainer.getWindowToken(), 0);
        }

        // The dropdown offers every building name, and a click on the box opens it without typing.
        mBuildingNames = Building.getBuildingsNames(mBuildings);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.dropdown_item_line, mBuildingNames);
        mSearchBuildingTextBox.setAdapter(adapter);

        mSearchBuildingTextBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchBuildingTextBox.showDropDown();
            }
        });

        TextView searchBuildingBtn = (TextView) getActivity().findViewById(R.id.search_building_btn);
        FontUtils.replaceOneFont(getContext().getAssets(), "fonts/Flaticon.ttf", searchBuildingBtn);

        searchBuildingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNewPoint();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so broadcasts are received for the
        // fragment's whole life, including while its view is recreated.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
        broadcastManager.registerReceiver(receiver, new IntentFilter("open.map.intent"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_campus_navigate, container, false);
        mContainer = container;
        mStatusBar = (TextView) mView.findViewById(R.id.map_bottom_bar);

        // The position falls back to Building.getDefaultLatLng; without a building number, a
        // restID extra other than -1 makes that restaurant's position and name the destination.
        mDestLatLng = getActivity().getIntent().getParcelableExtra("buildingLatLng");
        if (mDestLatLng == null)
            mDestLatLng = Building.getDefaultLatLng();
        mBuildingName = getActivity().getIntent().getStringExtra("buildingNumber");
        if (mBuildingName == null) {
            mSearchableName = false;
            mBuildingName = getString(R.string.no_building_name);
            int restaurantID = getActivity().getIntent().getIntExtra("restID", -1);
            if (restaurantID != -1) {
                DBManager dbm = new DBManager(getContext());
                Restaurant rest = dbm.getRestaurantById(restaurantID);
                mDestLatLng = new LatLng(rest.lat, rest.lng);
                mBuildingName = rest.mName;
            }
        }

        mMapView = (MapView) mView.findViewById(R.id.mapView);
        // MapView needs its host's lifecycle forwarded: onCreate here, the rest in onResume,
        // onPause, onDestroy, onLowMemory and onSaveInstanceState.
        mMapView.onCreate(savedInstanceState);

        // The Bluetooth result is not acted on in onRequestPermissionsResult.
        getThis().checkPermissions(new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN}, permissionForBluetooth);
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The map may become ready after the activity has finished, in which case nothing
                // is drawn.
                if (checkActivityAlive()) {
                    mMap = googleMap;
                    // drawAllBuildings clears the map, so it must run before the destination
                    // marker is added or that marker would be erased.
                    drawAllBuildings();
                    try {
                        MapsInitializer.initialize(getActivity());
                    } catch (Exception e) {
                        Utils.errorHandler(e, "MapsInitializer", getContext());
                    }

                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            // Hides the map toolbar on a marker tap; returning false keeps the
                            // default info window and centering.
                            googleMap.getUiSettings().setMapToolbarEnabled(false);
                            return false;
                        }
                    });

                    googleMap.addMarker(
                            new MarkerOptions().position(mDestLatLng).title(mBuildingName));

                    // Restarts polling now that mMap is set, so shuttle markers have a map to draw
                    // on.
                    startShuttleLocationTimer();

                    if (firstRefreshAfterSelectBuilding) {
                        // Zoom 17 on the destination first; the first location fix later widens
                        // the view to include the device.
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(mDestLatLng, 17);
                        googleMap.moveCamera(cameraUpdate);
                    }

                    googleMap.getUiSettings().setCompassEnabled(true);
                    googleMap.getUiSettings().setAllGesturesEnabled(true);

                    // If the grant comes later, onRequestPermissionsResult with
                    // permissionForLocation starts the listener instead.
                    boolean locationPermitted = getThis().checkPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, permissionForLocation);
                    if (locationPermitted) {
                        getThis().safeSetLocationListener();
                    }
                }
            }
        });//end mMapView.getMapAsync
        return mView;
    }

    private void startShuttleLocationTimer() {
        // Clearing before posting keeps one timer chain even when both onResume and onMapReady
        // start it.
        timerHandler.removeCallbacks(timerRunnable);
        timerHandler.postDelayed(timerRunnable, 0);
    }

    private void getShuttleLocation() {
        // Form body naming one web method with the login guid as its parameter; for a guid abc it
        // reads methods=["getShuttlesLocation"]&parameters={"guid": "abc"}.
        String postData = "methods=[\"getShuttlesLocation\"]&parameters={\"guid\": \"" + li.guid + "\"}";
        ConnectionTask task =
                new ConnectionTask(new DownloadResponse() {
                    @Override
                    public void preProcessJSON(WebApiResult results) {
                        try {
                            // Parses into a fresh list and keeps the old list so getJsonResponse
                            // can remove its markers before drawing the new ones.
                            mPrevShuttles = mShuttles;
                            mShuttles = new ArrayList<Shuttle>();

                            JSONArray shuttles = results.root.getJSONArray("shuttles");
                            int size = shuttles.length();

                            for (int i = 0; i < size; i++) {
                                JSONObject jsonShuttle = shuttles.getJSONObject(i);
                                Shuttle shuttle = new Shuttle(jsonShuttle);
                                mShuttles.add(shuttle);
                            }

                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void getJsonResponse(WebApiResult results) {
                        // Remove previous shuttles markers
                        try {
                            // Null on the first poll, when no markers exist yet.
                            if (mPrevShuttles != null) {
                                for (Shuttle shuttle : mPrevShuttles) {
                                    shuttle.removeMarker();
                                }
                            }

                            for (Shuttle shuttle : mShuttles) {
                                shuttle.setMarker(mMap);
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(WebApiResult results) {
                    }

                    @Override
                    public void onCancel() {
                    }
                });

        task.execute(postData);
    }


    //Buildings Markers
    private void setAllMarkers(ArrayList<Building> buildings, FragmentActivity context) {

        try {
            // One inflated view is restyled and reused for each building, so every b.setMarker
            // call must take what it needs from the view during that call.
            View vMarker = LayoutInflater.from(context).inflate(R.layout.custom_marker, null);
            TextView numTxt = (TextView) vMarker.findViewById(R.id.customMarkerTextView);

            for (Building b : buildings) {
                // Buildings with this one name get the bus-flag background; all others get a plain
                // white one.
                if (b.buildingName.equals("\u05ea\u05d7\u05e0\u05d4")) {
                    Utils.setBackground(numTxt, ContextCompat.getDrawable(context, R.drawable.bus_flag));
                } else {
                    Utils.setBackground(numTxt, ContextCompat.getDrawable(context, R.color.whiteText));
                }
                numTxt.setText(String.valueOf(b.buildingNum));

                b.setMarker(context, vMarker);
            }
        } catch (Exception e) {
        }
    }

    //Draw All Markers
    private void drawAllBuildings() {
        try {
            // clear also removes the route polyline and shuttle markers; the next directions
            // result and shuttle poll redraw them.
            mMap.clear();
            for (Building b : mBuildings)
                mMap.addMarker(b.marker);
        } catch (Exception e) {
        }
    }

    //Set Location Out Of Building Input
    private void setNewPoint() {
        // Searching needs a live activity and a ready map, since it clears and redraws markers.
        if (!checkActivityAlive() ||
                mMap == null)
            return;

        // Makes the next location fix refit the camera around the new destination.
        firstRefreshAfterSelectBuilding = true;

        try {
            mInputMethodManager.hideSoftInputFromWindow(mContainer.getWindowToken(), 0);
        } catch (Exception ignored) {
        }

        boolean buildingFound = false;

        try {
            // The map is rebuilt on each search; if parseIDFull returns 12, a building with
            // buildingNum 12 becomes the destination with name "12", and a later duplicate number
            // wins.
            mMap.clear();
            String sBuilding = mSearchBuildingTextBox.getText().toString();
            int building = Building.parseIDFull(sBuilding);

            for (Building b : mBuildings) {
                if (mBuildingTitle == null && building == b.buildingNum) {
                    mDestLatLng = b.latlng;
                    mBuildingName = String.valueOf(b.buildingNum);
                    buildingFound = true;
                }
                mMap.addMarker(b.marker);
            }

        } catch (Exception e) {
        }

        // mBuildingTitle is set only by the broadcast receiver. It counts as a match for that one
        // search, which keeps the receiver's mDestLatLng.
        if (mBuildingTitle != null) {
            buildingFound = true;
            mBuildingName = mBuildingTitle;
            mBuildingTitle = null;
        }

        // On a miss the previous destination stays in the fields, but the map shows only
        // buildings.
        if (!buildingFound) {
            Utils.releaseErrorHandler(getString(R.string.no_such_building), getActivity());
        } else {
            mMap.addMarker(new MarkerOptions().position(mDestLatLng).title(mBuildingName));

            // Cleared here; setLocationListener then writes either the no-GPS or the calculating
            // text.
            mStatusBar.setText("");

            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(mDestLatLng, 17);
            mMap.moveCamera(cameraUpdate);

            boolean locationPermitted = getThis().checkPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, permissionForLocation);
            if (locationPermitted) {
                safeSetLocationListener();
            }
        }
    }


    public void safeSetLocationListener() {
        try {
            // Exceptions from setLocationListener, such as the SecurityException it declares, are
            // caught here so callers need no handling.
            setLocationListener();
        } catch (Exception e) {
        }
    }

    public void setLocationListener()
            throws SecurityException {
        if (checkActivityAlive()) {
            // Turning on the my-location layer and asking for location both need the location
            // permission, hence the declared SecurityException.
            mMap.setMyLocationEnabled(true);
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Removing first stops repeated calls from registering the listener twice.
            locationManager.removeUpdates(mLocationListener);

            boolean isEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!isEnabled) {
                mStatusBar.setText(getString(R.string.no_gps));
            } else {

                mStatusBar.setText(getString(R.string.calculate_track));
                // The last known network fix gives a route at once instead of waiting for the
                // first update.
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                if (location != null) {
                    getTrackFromGoogle(location);
                }
            }

            // Updates come at most every 3000 ms and only after 50 m of movement; they are
            // requested even when the provider is disabled.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    3000,
                    50,
                    mLocationListener);
        }
    }

    private boolean checkActivityAlive() {
        FragmentActivity activity = getActivity();
        // Map, location, network and broadcast callbacks can arrive after detach (null activity)
        // or during finishing, so each checks this before touching views.
        return (activity != null &&
                activity.isFinishing() == false);
    }

    LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            if (checkActivityAlive()) {
                // Each fix asks for a route, but getTrackFromGoogle skips the request while one is
                // pending.
                mStatusBar.setText(getString(R.string.calculate_track));
                getTrackFromGoogle(location);
            }
        }
    };

    private void getTrackFromGoogle(Location location) {
        if (checkActivityAlive()) {
            mCurrLatLng = new LatLng(location.getLatitude(), location.getLongitude());

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(mCurrLatLng);
            builder.include(mDestLatLng);

            if (firstRefreshAfterSelectBuilding) {
                // Frames both the device and the destination with 50 px padding, once per
                // destination.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
                mMap.moveCamera(cameraUpdate);
                firstRefreshAfterSelectBuilding = false;
            }

            if (navTask == null) {
                navTask = new GoogleNavigationTask(new GoogleNavigationTask.OnGetDirectionListener() {

                    @Override
                    public void getDirection(GoogleNavigationTask.GoogleApiResults results) {
                        if (checkActivityAlive()) {
                            // The new route is drawn 5 px wide in the green color and replaces the
                            // previous polyline.
                            int lineColor = ContextCompat.getColor(getActivity(), R.color.myColorsGreen);

                            if (mRoute != null)
                                mRoute.remove();
                            mRoute = mMap.addPolyline(new PolylineOptions()
                                    .addAll(results.latLngs)
                                    .color(lineColor)
                                    .width(5));

                            // Split the remaining duration into minutes and seconds
                            int min = results.duration / 60;
                            // A duration of 754 gives 12 min and 34 s for the status text.
                            int sec = results.duration % 60;
                            mStatusBar.setText(getString(R.string.navigate_info, results.distance, min, sec));
                        }

                        // Reset even when the activity is gone, so a later fix can start a new
                        // request.
                        navTask = null;
                    }
                });

                // Both points are sent as "latitude,longitude" strings built from the doubles.
                String pos = String.valueOf(mCurrLatLng.latitude) + "," + String.valueOf(mCurrLatLng.longitude);
                String destPlace = String.valueOf(mDestLatLng.latitude) + "," + String.valueOf(mDestLatLng.longitude);
                navTask.execute(pos, destPlace);
            }
        }
    }

    public boolean checkPermissions(String[] manifestPermission, int requestCode) {
        // Reports false without calling Utils when the activity is gone.
        return checkActivityAlive() &&
                Utils.checkPermission(manifestPermission, requestCode, getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean approved = true;

        for (int gr : grantResults)
            approved &= gr == PackageManager.PERMISSION_GRANTED;

        switch (requestCode) {
            // Only the location request restarts the listener; the Bluetooth request code falls to
            // default.
            case permissionForLocation:
                if (approved) {
                    safeSetLocationListener();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        // Polling restarts on resume and stops on pause, so no shuttle requests run in the
        // background.
        mMapView.onResume();
        super.onResume();
        timerHandler.removeCallbacks(timerRunnable);
        timerHandler.postDelayed(timerRunnable, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        timerHandler.removeCallbacks(timerRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        timerHandler.removeCallbacks(timerRunnable);
        // Paired with onCreate's registration; removing location updates also stops further fixes
        // reaching this fragment.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
        // Polling also stops on low memory until the next onResume restarts it.
        timerHandler.removeCallbacks(timerRunnable);
    }

    /**
     * Sets the destination from a local broadcast's extras, then runs setNewPoint as if the user
     * had searched.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (checkActivityAlive()) {
                mDestLatLng = intent.getParcelableExtra("buildingLatLng");
                if (mDestLatLng == null) {
                    mDestLatLng = Building.getDefaultLatLng();
                }

                mBuildingName = intent.getStringExtra("buildingNumber");
                mBuildingTitle = intent.getStringExtra("buildingTitle");
                // With no number the search box keeps its old text, which setNewPoint parses only
                // when no title was given. A non-null title counts as found.
                if (mBuildingName == null) {
                    mBuildingName = getString(R.string.no_building_name);
                } else if (mSearchBuildingTextBox != null) {
                    mSearchBuildingTextBox.setText(mBuildingName);
                }

                // Without a title, a matching building number replaces mDestLatLng with that
                // building's position. With one, the intent's position is kept.
                setNewPoint();
            }
        }
    };
}//end CampusNavigateFragment
