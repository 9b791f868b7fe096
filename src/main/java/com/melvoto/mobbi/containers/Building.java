/*
 * Models a campus building with a name, a number and a map position. It can be built from a
 * "location:" link, from a JSON object, or empty at a fixed default coordinate. It builds map
 * markers and intents that open UniInfoActivity on its first tab for this building or for a
 * restaurant. Static helpers pull building ids out of text, build a list from a root's "buildings"
 * array and produce sorted display names.
 */
package com.melvoto.mobbi.containers;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melvoto.mobbi.Utils;
import com.melvoto.mobbi.activities.UniInfoActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Building {
    public String buildingName;
    public LatLng latlng;
    public int buildingNum;
    
    public MarkerOptions marker = null;

    /**
     * Removes every "location:" prefix; the rest must be JSON with lat, lng and name, or the
     * constructor throws. The name is URL-decoded, so "Main+Hall" becomes "Main Hall". buildingNum
     * stays 0.
     */
    public Building(String locationLink) throws Exception {
        locationLink = locationLink.replace("location:", "");
        JSONObject locationInfo = new JSONObject(locationLink);
        this.latlng = new LatLng(locationInfo.getDouble("lat"), locationInfo.getDouble("lng"));
        this.buildingName = locationInfo.getString("name");
        this.buildingName = URLDecoder.decode(this.buildingName, "UTF-8");
    }

    /**
     * this() first sets the default position. A missing name throws, but a bad number or bad
     * coordinates only reset buildingNum to 0. In that case the position stays at the default,
     * because setLatLng never ran. Coordinates are read from "lat" and "lon" here, not "lng".
     */
    public Building(JSONObject obj) throws JSONException {
    	this();
        this.buildingName = obj.getString("name");
        try {
            this.buildingNum = Integer.valueOf(obj.getString("number"));
            this.setLatLng(Double.valueOf(obj.getString("lat")), Double.valueOf(obj.getString("lon")));
        } catch (Exception e) {
            this.buildingNum = 0;
        }
    }

    public Building() {
        this.latlng = getDefaultLatLng();
    }
    
    /**
     * The view is rendered into a bitmap for the marker icon; marker stays null until this is
     * called.
     */
    public void setMarker(FragmentActivity context, View v) {
    	marker = new MarkerOptions()
			    .position(this.latlng)
			    .title(this.buildingName)
			    .icon(BitmapDescriptorFactory.fromBitmap(Utils.createDrawableFromView(context, v)));
    }

    public void setLatLng(double latitude, double longitude) {
        this.latlng = new LatLng(latitude, longitude);
    }
    
    public void openMap(Context context){
    	Intent intent =new Intent(context,UniInfoActivity.class);
    	intent.putExtra("tabPosition",0);
    	intent.putExtra("buildingLatLng",this.latlng);
    	intent.putExtra("buildingNumber",String.valueOf(this.buildingNum));
    	context.startActivity(intent);
	}
    
    public static void openMapForRestaurant(Context context,int restID){
    	Intent intent =new Intent(context,UniInfoActivity.class);
    	intent.putExtra("tabPosition",0);
    	intent.putExtra("restID",restID);
    	context.startActivity(intent);
	}
    
    /**
     * Unlike openMap, this uses the action string rather than the activity class, and it carries
     * the building title instead of the number.
     */
    public Intent getMapIntent(){
    	Intent intent =new Intent("open.map.intent");
    	intent.putExtra("tabPosition",0);
    	intent.putExtra("buildingLatLng",this.latlng);
    	intent.putExtra("buildingTitle",this.buildingName);
    	return intent;
    }

    public static LatLng getDefaultLatLng() {
        return new LatLng(32.0672445, 34.8433491);
    }

    /**
     * The pattern removes every non-digit, so "B-12a" becomes "12" and null becomes an empty
     * string.
     */
    public static String parseID(String buildingNum) {
    	if(buildingNum == null){
    		return "";
    	}
        return buildingNum.replaceAll("\\D*", "");
    }
    
    /**
     * Returns -1 when the text has no digits at all; a digit run too large for an int still throws
     * NumberFormatException.
     */
    public static int parseIDFull(String buildingNum) throws NumberFormatException{
    	String num = parseID(buildingNum);
    	if(num.equals("")){
    		return -1;
    	} else {
    		return Integer.valueOf(num);
    	}
    }

    /**
     * Returns null, not an empty list, when "buildings" is absent or JSON null; a bad name in any
     * element aborts the whole parse.
     */
    public static ArrayList<Building> setBuildings (JSONObject root) throws JSONException {
    	ArrayList<Building> retList = null; 
        if (!(root.isNull("buildings"))) {
        	retList = new ArrayList<Building>();
            JSONArray buildings = root.getJSONArray("buildings");
            for (int i = 0, arrayLength = buildings.length(); i < arrayLength; i++) {
            	retList.add(new Building(buildings.getJSONObject(i)));
            }
        }
        return retList;
    }

	/**
	 * Sorts as plain strings, so "Hall 10" comes before "Hall 2".
	 */
	@NonNull
	public static String[] getBuildingsNames(ArrayList<Building> buildings) {
		String[] buildingTexts = new String[buildings.size()];
		for(int i = 0; i < buildingTexts.length; i++)
		{
			Building a = buildings.get(i);
			buildingTexts[i] = a.buildingName + " " + a.buildingNum;
		}
		
		Arrays.sort(buildingTexts);
		return buildingTexts;
	}
}
