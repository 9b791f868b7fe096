/*
 * Parses a restaurant menu: setMenuItemsList turns each element of the menu array into a title,
 * description and price, in array order.
 */
package com.melvoto.mobbi.containers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestMenuItem {

    public String mTitle;
    public String mDescription;
    public String mPrice;

    /**
     * Each key is optional; a missing or null one leaves its field null.
     */
    public RestMenuItem(JSONObject jsonObject) throws JSONException{
        if(!jsonObject.isNull("title")){
            this.mTitle = jsonObject.getString("title");
        }
        if(!jsonObject.isNull("description")){
            this.mDescription = jsonObject.getString("description");
        }
        if(!jsonObject.isNull("price")){
            this.mPrice = jsonObject.getString("price");
        }
    }

    /**
     * Returns null when menu is absent or null and an empty list for an empty array; an element
     * that is not an object throws JSONException.
     */
    public static ArrayList<RestMenuItem> setMenuItemsList(JSONObject response) throws JSONException{
        ArrayList<RestMenuItem> restMenuItemArrayList = null;
        if(response.isNull("menu") == false) {
            restMenuItemArrayList = new ArrayList<>();
            JSONArray JSONmenuList = response.getJSONArray("menu");
            int numOfItems = JSONmenuList.length();
            for (int i=0 ;  i<numOfItems; ++i) {
                RestMenuItem restMenuItem = new RestMenuItem(JSONmenuList.getJSONObject(i));
                restMenuItemArrayList.add(restMenuItem);
            }
        }
        return restMenuItemArrayList;
    }
}
