/*
 * Parses restaurant listings and the list of restaurant type names from server JSON, and decides
 * from the device clock whether a restaurant is open now. setRestaurantsList builds one Restaurant
 * per element of rests, and setRestTypesList copies restTypes into a string array. isOpen compares
 * the current time, as text, against the weekday or Friday hour strings.
 */
package com.melvoto.mobbi.containers;

import android.util.Base64;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Restaurant {

    public int mID;
    public String mName;
    public String address;
    public int restTypeInt;
    public boolean deliveries;
    public String isCoupon;
    public String phoneNumber;
    public String openHour;
    public String closeHour;
    public String fridayOpenHour;
    public String fridayCloseHour;
    public String kosher;
    /**
     * Filled from the lon key.
     */
    public double lng;
    public double lat;
    /**
     * Logo image bytes decoded from Base64 text; null when the response has no logo.
     */
    public byte[] logo;
    public String link;
    public boolean deliveriesFromApp;
    public String description;
    /**
     * Any non-null value, even an empty string, makes isOpen return false.
     */
    public String isClose;

    public Restaurant(){
    }

    /**
     * ID, restType, deliveries, lon, lat and deliveriesFromApp are required and throw
     * JSONException when missing or of the wrong type; every other key is optional and leaves its
     * field null.
     */
    public Restaurant(JSONObject jsonObject) throws JSONException{
        this();

        this.mID = jsonObject.getInt("ID");
        if(jsonObject.isNull("name") == false){
            this.mName = jsonObject.getString("name");
        }
        if(jsonObject.isNull("address") == false){
            this.address = jsonObject.getString("address");
        }
        this.restTypeInt = jsonObject.getInt("restType");
        this.deliveries = jsonObject.getBoolean("deliveries");
        if(jsonObject.isNull("isCoupon") == false){
            this.isCoupon = jsonObject.getString("isCoupon");
        }
        if(jsonObject.isNull("phoneNumber") == false){
            this.phoneNumber = jsonObject.getString("phoneNumber");
        }
        if(jsonObject.isNull("openHour") == false){
            this.openHour = jsonObject.getString("openHour");
        }
        if(jsonObject.isNull("closeHour") == false){
            this.closeHour = jsonObject.getString("closeHour");
        }
        if(jsonObject.isNull("kosher") == false){
            this.kosher = jsonObject.getString("kosher");
        }
        if(jsonObject.isNull("fridayOpenHour") == false){
            this.fridayOpenHour = jsonObject.getString("fridayOpenHour");
        }
        if(jsonObject.isNull("fridayCloseHour") == false){
            this.fridayCloseHour = jsonObject.getString("fridayCloseHour");
        }
        this.lng = jsonObject.getDouble("lon");
        this.lat = jsonObject.getDouble("lat");
        if(jsonObject.isNull("logo") == false){
            // Base64.decode throws IllegalArgumentException on text that is not valid Base64.
            this.logo = Base64.decode(jsonObject.getString("logo"), Base64.DEFAULT);
        }
        if(jsonObject.isNull("link") == false){
            this.link = jsonObject.getString("link");
        }
        this.deliveriesFromApp = jsonObject.getBoolean("deliveriesFromApp");
        if(jsonObject.isNull("description") == false){
            this.description = jsonObject.getString("description");
        }
        if(jsonObject.isNull("isClose") == false){
            this.isClose = jsonObject.getString("isClose");
        }
    }

    /**
     * Returns null when rests is absent or null; otherwise returns one Restaurant per element, in
     * order.
     */
    public static ArrayList<Restaurant> setRestaurantsList(JSONObject response) throws JSONException{
        ArrayList<Restaurant> restsList = null;
        if(response.isNull("rests")) {
            return restsList;
        }
        restsList = new ArrayList<>();
        JSONArray JSONrestList = response.getJSONArray("rests");
        int numOfRests = JSONrestList.length();
        for (int i=0 ;  i<numOfRests; ++i) {
            Restaurant rest = new Restaurant(JSONrestList.getJSONObject(i));
            restsList.add(rest);
        }

        return restsList;
    }

    /**
     * Returns null when restTypes is absent or null; otherwise returns an array the same length as
     * the JSON array, in the same order.
     */
    public static String[] setRestTypesList(JSONObject response) throws JSONException{
        String[] restTypesList = null;
        if (response.isNull("restTypes") == false) {
            JSONArray JSONrestTypesList = response.getJSONArray("restTypes");
            int numOfTypes = JSONrestTypesList.length();
            restTypesList = new String[numOfTypes];
            for (int i=0 ;  i<numOfTypes; ++i) {
                restTypesList[i] = JSONrestTypesList.getString(i);
            }
        }

        return restTypesList;
    }

    public boolean isOpen(){
        boolean imOpen = false;
        if(this.isClose == null){
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            // Saturday always counts as closed; Friday uses the Friday hours and every other day
            // uses the regular ones.
            if(day != Calendar.SATURDAY) { // else closed at saturday
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                // Zero padding makes the time text, such as 09:05, comparable character by
                // character with hour strings stored in the same HH:mm form.
                String hourString = String.format(Locale.ENGLISH, "%1$02d:%2$02d", hour, minute);
                String boundaryHour;
                if(day == Calendar.FRIDAY){
                    boundaryHour = this.fridayOpenHour;
                } else {
                    boundaryHour = this.openHour;
                }
                // Both ends are inclusive: with openHour 08:00 and closeHour 22:00, both 08:00 and
                // 22:00 count as open and 22:01 does not; the chosen hour string must be non-null
                // here.
                if(hourString.compareTo(boundaryHour) >= 0){
                    if(day == Calendar.FRIDAY){
                        boundaryHour = this.fridayCloseHour;
                    } else {
                        boundaryHour = this.closeHour;
                    }
                    if(hourString.compareTo(boundaryHour) <= 0){
                        imOpen = true;
                    }
                }
            }
        }

        return imOpen;
    }
}
