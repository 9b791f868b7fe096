/*
 * Holds one shuttle's number and map position from JSON and keeps at most one map marker for it,
 * using the shuttle drawable as its icon and its number as its title.
 */
package com.melvoto.mobbi.containers;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melvoto.mobbi.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Shuttle {
    public int mShuttleNumber;
    private LatLng mLatLng;
    private Marker mMarker;

    public Shuttle(){
    }

    public Shuttle(JSONObject jsonShuttle) throws JSONException{
        this();
        this.mLatLng = new LatLng(jsonShuttle.getDouble("lat"),
                jsonShuttle.getDouble("lon"));
        this.mShuttleNumber = jsonShuttle.getInt("shuttleNumber");
    }

    /**
     * Does nothing when the map is null, leaving any earlier marker in place; otherwise the old
     * marker is removed before the new one is added.
     */
    public void setMarker(GoogleMap googleMap){
        if(googleMap == null){
            return;
        }
        removeMarker();

        mMarker = googleMap.addMarker(new MarkerOptions()
                .position(this.mLatLng)
                .title(String.valueOf(mShuttleNumber))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.shuttle)));
    }

    public void removeMarker(){
        if(mMarker != null){
            mMarker.remove();
        }
    }
}
