/*
 * Runs on a background thread. It builds a directions request from the origin and destination
 * params, reads the JSON body, and takes the first leg of the first route. The leg's step
 * locations become a list of points, and its distance text and duration fill a GoogleApiResults.
 * onPostExecute passes that object to the listener. Any exception along the way leaves the object
 * at its defaults.
 */
package com.melvoto.mobbi;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the directions service for a walking route between two "lat,lng" points and hands the
 * route to the listener on the UI thread. A failed request hands an empty route, so the caller
 * can route again on the next location.
 */
public class GoogleNavigationTask extends AsyncTask<String, Void, GoogleNavigationTask.GoogleApiResults> {

    public interface OnGetDirectionListener {
        void getDirection(GoogleApiResults results);
    }

    public static class GoogleApiResults {
        public ArrayList<LatLng> latLngs = new ArrayList<>();
        /** Whole seconds. */
        public int duration = 0;
        /** As the service writes it, e.g. "450 m". */
        public String distance = "";
    }

    private final OnGetDirectionListener mListener;

    public GoogleNavigationTask(OnGetDirectionListener listener) {
        mListener = listener;
    }

    @Override
    protected GoogleApiResults doInBackground(String... params) {
        GoogleApiResults results = new GoogleApiResults();
        try {
            // The base URL can be replaced through the "mobbi.directions.url" system property.
            // params[0] is the origin and params[1] the destination, and each is URL-encoded, so
            // "32.1,34.8" is sent as "32.1%2C34.8".
            String url = System.getProperty("mobbi.directions.url", "https://maps.googleapis.com/maps/api/directions/json")
                    + "?origin=" + URLEncoder.encode(params[0], "UTF-8")
                    + "&destination=" + URLEncoder.encode(params[1], "UTF-8")
                    + "&mode=walking";
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setReadTimeout(10000 /*milliseconds*/);
            conn.setConnectTimeout(15000 /*milliseconds*/);
            InputStream is = conn.getInputStream();
            // The ConnectionTask here has no listener and is used only for readAllResponse, which
            // turns the stream into the text parsed below.
            String body = new ConnectionTask(null).readAllResponse(is).toString();
            is.close();

            // An empty "routes" or "legs" array throws here, and the catch then leaves the route
            // empty.
            JSONObject leg = new JSONObject(body).getJSONArray("routes").getJSONObject(0)
                    .getJSONArray("legs").getJSONObject(0);
            JSONArray steps = leg.getJSONArray("steps");
            ArrayList<LatLng> latLngs = new ArrayList<>();
            for (int i = 0; i < steps.length(); i++) {
                JSONObject step = steps.getJSONObject(i);
                // Only the first step adds its start point, and every step adds its end point. For
                // three steps the list holds four points: the start of step 0, then the ends of
                // steps 0, 1 and 2.
                if (i == 0) {
                    latLngs.add(toLatLng(step.getJSONObject("start_location")));
                }
                latLngs.add(toLatLng(step.getJSONObject("end_location")));
            }
            String distance = leg.getJSONObject("distance").getString("text");
            int duration = leg.getJSONObject("duration").getInt("value");
            // These fields are set only after all parsing has succeeded, so a failure partway
            // through never hands over a partial route.
            results.latLngs = latLngs;
            results.distance = distance;
            results.duration = duration;
        } catch (Exception e) {
            // No route: the listener gets the empty one.
        }
        return results;
    }

    private static LatLng toLatLng(JSONObject location) throws Exception {
        return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
    }

    @Override
    protected void onPostExecute(GoogleApiResults results) {
        // Runs on the UI thread, and the listener gets the results even when the request failed.
        mListener.getDirection(results);
    }
}
