/*
 * Robolectric tests of the info screen, opened from Home's buttons, from a restaurant's details
 * and from links in its own info page. openFrom() builds the screen from the intent the previous
 * screen started, and fragment() finds a tab's fragment by class, so the tests can read the map
 * fragment's mMap, search box and status bar directly. The map checks cover where the camera
 * points and which markers carry a given title. A search box edit, a three-second clock advance
 * for the shuttle poll, and a permission grant each trigger a map update. The holiday checks load
 * dates relative to today into the server and read the list's cards.
 */
package com.melvoto.mobbi.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.melvoto.mobbi.AppTest;
import com.melvoto.mobbi.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UniInfoActivityTest extends AppTest {
    /**
     * Expected points: MATH for building 28, and STATION for station 3 and the shuttle's first
     * position.
     */
    private static final LatLng MATH = new LatLng(32.0693, 34.8437);
    private static final LatLng STATION = new LatLng(32.0672, 34.8404);

    /** The UniInfoActivity that the screen's last action started, once its posted work ran. */
    static UniInfoActivity openFrom(Activity screen) {
        // Fails with an exception if the screen started nothing.
        UniInfoActivity info = Robolectric.buildActivity(UniInfoActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        idle();
        return info;
    }

    /**
     * Returns the first attached fragment of the class, or null when the tab's page is not
     * attached.
     */
    static <T extends Fragment> T fragment(UniInfoActivity info, Class<T> type) {
        for (Fragment f : info.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** The map tab of the building the next class is in (28). */
    private static UniInfoActivity mapFromNavigateButton() {
        logIn();
        HomeActivity home = startHome();
        // The next class is in building 28, so the map opens centred there.
        home.findViewById(R.id.nextClassNavigateBtn).performClick();
        return openFrom(home);
    }

    /** The map tab from Home's shuttle link, which names no building. */
    private static CampusNavigateFragment mapFromShuttleLink() {
        logIn();
        HomeActivity home = startHome();
        // The shuttle link opens the map with no building named.
        home.findViewById(R.id.findShuttleLink).performClick();
        return fragment(openFrom(home), CampusNavigateFragment.class);
    }

    /**
     * Collects the position of every marker with the title, so a duplicate marker shows up as a
     * longer list.
     */
    private static List<LatLng> positions(GoogleMap map, String title) {
        List<LatLng> found = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            if (title.equals(m.getTitle())) found.add(m.getPosition());
        }
        return found;
    }

    /**
     * Sets the search text directly, then clicks the search button.
     */
    private static void search(CampusNavigateFragment map, String text) {
        map.mSearchBuildingTextBox.setText(text);
        map.getView().findViewById(R.id.search_building_btn).performClick();
    }

    @Test
    public void navigateButtonOpensTheMapTabCentredOnThatBuilding() {
        UniInfoActivity info = mapFromNavigateButton();

        // The map is tab 0.
        assertEquals(0, ((ViewPager) info.findViewById(R.id.infoPageViewer)).getCurrentItem());
        CampusNavigateFragment map = fragment(info, CampusNavigateFragment.class);
        assertEquals(MATH, map.mMap.getCameraTarget());
        assertEquals(singletonList(MATH), positions(map.mMap, "28"));
        // The building number also fills the search box.
        assertEquals("28", map.mSearchBuildingTextBox.getText().toString());
    }

    @Test
    public void searchByNumberMovesToThatBuildingAndAnUnknownNumberSaysSo() {
        CampusNavigateFragment map = mapFromShuttleLink();

        // Text around the number is allowed: "תחנה 3" finds station 3.
        search(map, "תחנה 3");
        assertEquals(STATION, map.mMap.getCameraTarget());
        assertEquals(singletonList(STATION), positions(map.mMap, "3"));

        // An unknown number shows a toast and leaves the camera where it was.
        search(map, "99");
        assertEquals(app.getString(R.string.no_such_building), ShadowToast.getTextOfLatestToast());
        assertEquals(STATION, map.mMap.getCameraTarget());
    }

    @Test
    public void shuttleMarkersAreReplacedOnEachPoll() {
        CampusNavigateFragment map = mapFromShuttleLink();
        assertEquals(singletonList(new LatLng(32.0672, 34.8404)), positions(map.mMap, "1"));

        // Moving the main looper's clock 3 seconds ahead runs the next shuttle poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Still one marker titled "1", now at the new point, so each poll replaces the old markers
        // instead of adding to them.
        assertEquals(singletonList(new LatLng(32.068, 34.842)), positions(map.mMap, "1"));
    }

    @Test
    public void theMapAsksForLocationAndTheGrantStartsItOrSaysLocationIsOff() {
        CampusNavigateFragment map = mapFromShuttleLink();
        ShadowActivity.PermissionsRequest asked = shadowOf(map.getActivity()).getLastRequestedPermission();
        // Fine and coarse location are asked for together, in that order, when the map opens.
        assertEquals(asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), asList(asked.requestedPermissions));
        assertEquals("", map.mStatusBar.getText().toString());

        shadowOf(app).grantPermissions(asked.requestedPermissions);
        map.getActivity().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // After the grant, the status bar reports that location is off.
        assertEquals(app.getString(R.string.no_gps), map.mStatusBar.getText().toString());
    }

    @Test
    public void restaurantLocationOpensTheMapOnTheRestaurant() {
        logIn();
        HomeActivity home = startHome();
        home.onRestaurantsClick(null);
        // The restaurants screen is opened first, as a user would open it, before a restaurant's
        // details.
        Robolectric.buildActivity(RestActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        idle();
        RestDetailsActivity details = Robolectric.buildActivity(RestDetailsActivity.class,
                new Intent(app, RestDetailsActivity.class).putExtra("restID", 2)).setup().get();
        RecyclerView card = (RecyclerView) details.findViewById(R.id.rests_rv);
        // The location row of restaurant 2's card opens the map on that restaurant.
        card.getChildAt(0).findViewById(R.id.rest_location_layout).performClick();

        GoogleMap map = fragment(openFrom(details), CampusNavigateFragment.class).mMap;
        LatLng cafe = new LatLng(32.0673, 34.8405);
        assertEquals(cafe, map.getCameraTarget());
        assertEquals(singletonList(cafe), positions(map, "קפה אקדמיה"));
    }

    @Test
    public void infoPageLocationLinkOpensTheMapOnThatPlaceAndOtherLinksOpenOutside() {
        UniInfoActivity info = mapFromNavigateButton();
        ViewPager pager = (ViewPager) info.findViewById(R.id.infoPageViewer);
        // Tab 2 is the info web page.
        pager.setCurrentItem(2);
        idle();
        WebView page = (WebView) info.findViewById(R.id.info_web_view);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // An error on a subresource, built by the web view test's helper, leaves the info page as
        // the last loaded URL.
        client.onReceivedError(page, WebViewActivityTest.subresource(), null);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://www.app-host.example/app/get_info.aspx?guid="));

        // Ordinary links are handed to other apps through ACTION_VIEW.
        client.shouldOverrideUrlLoading(page, "https://example.org/events");
        Intent outside = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse("https://example.org/events"), outside.getData());
        // From here on, starting an activity that nothing resolves throws. The second click checks
        // that the screen copes with no app to open links.
        shadowOf(app).checkActivities(true); // no app on the phone opens links
        client.shouldOverrideUrlLoading(page, "https://example.org/events");

        // the search box still holds "28": the link's place wins over it
        client.shouldOverrideUrlLoading(page, "location:{\"lat\":32.068,\"lng\":34.842,\"name\":\"%D7%A1%D7%A4%D7%A8%D7%99%D7%99%D7%94\"}");
        idle();
        assertEquals(0, pager.getCurrentItem());
        CampusNavigateFragment map = fragment(info, CampusNavigateFragment.class);
        LatLng library = new LatLng(32.068, 34.842);
        assertEquals(library, map.mMap.getCameraTarget());
        assertEquals(singletonList(library), positions(map.mMap, "ספרייה"));

        // the link counts for its own search only
        search(map, "99");
        assertEquals(app.getString(R.string.no_such_building), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The date a given number of days from today, as dd/MM/yyyy with English digits; negative
     * values give past dates.
     */
    private static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(c.getTime());
    }

    /** Serves the holidays (date offset, description pairs), then opens them from Home's info button. */
    private RecyclerView holidays(Object... dayAndName) throws Exception {
        // The arguments come in pairs: even slots hold day offsets and odd slots hold names; 0,
        // "פסח" gives today's Pesach.
        JSONArray dates = new JSONArray();
        for (int i = 0; i < dayAndName.length; i += 2) {
            dates.put(new JSONObject().put("date", day((Integer) dayAndName[i])).put("startHour", 0)
                    .put("endHour", 0).put("description", dayAndName[i + 1]));
        }
        synchronized (server) {
            server.getData().put("vacationDates", dates);
        }
        // The caller must log in first. Home's info button opens the screen on tab 1, the
        // holidays.
        HomeActivity home = startHome();
        home.onInfoClick(null);
        UniInfoActivity info = openFrom(home);
        assertEquals(1, ((ViewPager) info.findViewById(R.id.infoPageViewer)).getCurrentItem());
        return (RecyclerView) fragment(info, HolidayFragment.class).getView().findViewById(R.id.holidays_rv);
    }

    private static void assertCard(RecyclerView list, int position, String name, String dates, String font) {
        // The row at that position must be laid out, or the holder is null.
        android.view.View card = list.findViewHolderForAdapterPosition(position).itemView;
        TextView description = (TextView) card.findViewById(R.id.vacationDescriptionTextView);
        assertEquals(name, description.getText().toString());
        assertEquals(dates, ((TextView) card.findViewById(R.id.vacationDatesTextView)).getText().toString());
        // Bold or light is told apart by the description's font family.
        assertEquals(font, shadowOf(description.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void holidaysMergeLongVacationsShowTodaysInBoldAndOpenOnTheClosest() throws Exception {
        logIn();
        // Days 0, 1 and 2 with the same name merge into one card spanning day(0) to day(2). It is
        // bold because it includes today; the Yom HaZikaron card six days out stays light.
        RecyclerView list = holidays(0, "פסח", 1, "פסח", 2, "פסח", 6, "יום הזיכרון");
        assertEquals(2, list.getAdapter().getItemCount());
        assertCard(list, 0, "פסח", day(0) + " - " + day(2), "fonts/Assistant-Bold.ttf");
        assertCard(list, 1, "יום הזיכרון", day(6), "fonts/Assistant-Light.ttf");

        // Twelve past holidays, 30 to 19 days ago, then Hanukkah in 3 days: 13 pairs fill 26
        // slots.
        Object[] manyPast = new Object[26];
        for (int i = 0; i < 12; i++) {
            manyPast[2 * i] = i - 30;
            manyPast[2 * i + 1] = "חג " + i;
        }
        manyPast[24] = 3;
        manyPast[25] = "חנוכה";
        list = holidays(manyPast);
        // The list opens scrolled to the closest coming holiday (position 12), so the oldest one
        // (position 0) is not laid out.
        assertNotNull(list.findViewHolderForAdapterPosition(12));
        assertNull(list.findViewHolderForAdapterPosition(0));
    }
}
