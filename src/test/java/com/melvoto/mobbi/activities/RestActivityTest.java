/*
 * Robolectric tests of the restaurants screen, opened from Home's button after logIn(). Restaurant
 * types become tabs, whose selection is kept across recreation and the next open. A card opens
 * RestDetailsActivity, whose toggle switches one list between details and a menu fetched with
 * getRestMenu. Two tests bind one view holder to two positions, to check that a recycled row drops
 * the price or logo of the item before.
 */
package com.melvoto.mobbi.activities;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvoto.mobbi.AppTest;
import com.melvoto.mobbi.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RestActivityTest extends AppTest {

    /**
     * Home must show the restaurant button. The intent its click starts builds the screen, and
     * idle() runs before the tests look at the lists.
     */
    private RestActivity openRestaurants() {
        HomeActivity home = startHome();
        View button = home.findViewById(R.id.homeRestaurantBtn);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        RestActivity rests = Robolectric.buildActivity(RestActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        return rests;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void restaurantTypesAreTabsAndACardOpensItsDetailsAndMenu() {
        logIn();
        RestActivity rests = openRestaurants();

        TabLayout tabs = (TabLayout) rests.findViewById(R.id.tab_layout);
        // Two restaurant types give two tabs; each tab's text sits in its custom view.
        assertEquals(2, tabs.getTabCount());
        assertEquals("מסעדות", text(tabs.getTabAt(0).getCustomView(), R.id.custom_text));
        View card = laidOut((RecyclerView) rests.findViewById(R.id.rests_rv)).getLayoutManager().findViewByPosition(0);
        assertEquals("פלאפל הקמפוס", text(card, R.id.rest_name_title));
        // Open from 00:00 to 23:59, but never on Saturday.
        boolean saturday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
        // The badge reads closed only on Saturday.
        assertEquals(rests.getString(saturday ? R.string.close_now_badge_label : R.string.open_now_badge_label),
                text(card, R.id.open_close_badge_text));

        // The card's click starts RestDetailsActivity, whose list first holds one details item.
        card.findViewById(R.id.rest_card_view).performClick();
        Intent intent = shadowOf(rests).getNextStartedActivity();
        RestDetailsActivity details = Robolectric.buildActivity(RestDetailsActivity.class, intent).setup().get();
        assertEquals(1, laidOut((RecyclerView) details.findViewById(R.id.rests_rv)).getAdapter().getItemCount());
        // Switching to the menu asks the server once and shows the menu's first item with its
        // price.
        details.findViewById(R.id.switch_menu_details_btn).performClick();
        idle();

        assertEquals(1, server.calls("getRestMenu").size());
        View item = laidOut((RecyclerView) details.findViewById(R.id.rests_rv)).getLayoutManager().findViewByPosition(0);
        assertEquals("מנת פלאפל", text(item, R.id.rest_menu_title));
        assertTrue(text(item, R.id.rest_menu_price).contains("18"));
    }

    @Test
    public void aMenuArrivingAfterTheSwitchBackToTheDetailsWaitsForTheNextSwitch() throws Exception {
        synchronized (server) {
            // Adds a second menu item with a title and no price.
            server.getData().getJSONArray("restaurants").getJSONObject(0).getJSONArray("menu").put(new JSONObject().put("title", "שתייה"));
        }
        logIn();
        RestActivity rests = openRestaurants();
        laidOut((RecyclerView) rests.findViewById(R.id.rests_rv)).getLayoutManager().findViewByPosition(0).findViewById(R.id.rest_card_view).performClick();
        RestDetailsActivity details = Robolectric.buildActivity(RestDetailsActivity.class, shadowOf(rests).getNextStartedActivity()).setup().get();
        View toggle = details.findViewById(R.id.switch_menu_details_btn);
        // Two toggles before idle(): the menu reply arrives after the screen is back on the
        // details, so the details row with the phone is still shown.
        toggle.performClick();
        toggle.performClick();
        idle();
        RecyclerView rv = laidOut((RecyclerView) details.findViewById(R.id.rests_rv));
        assertEquals("03-5550101", text(rv.getLayoutManager().findViewByPosition(0), R.id.rest_phone_text));

        // The third toggle shows the menu already fetched.
        toggle.performClick();
        // A menu row as the list recycles it: bound to the item with a price, then to the one without.
        RecyclerView.Adapter menu = rv.getAdapter();
        RecyclerView.ViewHolder row = menu.createViewHolder(rv, 0);
        menu.bindViewHolder(row, 0);
        menu.bindViewHolder(row, 1);
        // The unpriced item clears the price left by the priced one.
        assertEquals("", text(row.itemView, R.id.rest_menu_price));
    }

    @Test
    public void aRowBoundAgainForARestaurantWithoutALogoShowsNoLogo() throws Exception {
        synchronized (server) {
            // Restaurant 1 joins type 0 and gets a logo, so the first tab lists one restaurant
            // with a logo and one without.
            server.getData().getJSONArray("restaurants").getJSONObject(1).put("restType", 0)
                    .put("logo", "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        }
        logIn();
        RecyclerView rv = (RecyclerView) openRestaurants().findViewById(R.id.rests_rv);
        RecyclerView.Adapter rests = rv.getAdapter();
        // A row as the list recycles it: bound to the restaurant with a logo, then to the one without.
        RecyclerView.ViewHolder row = rests.createViewHolder(rv, 0);
        ImageView logo = (ImageView) row.itemView.findViewById(R.id.rest_logo_image);
        rests.bindViewHolder(row, 1);
        assertNotNull(logo.getDrawable());
        rests.bindViewHolder(row, 0);
        // Rebinding to the restaurant without a logo leaves no drawable.
        assertNull(logo.getDrawable());
    }

    @Test
    public void aRecreatedScreenListsTheRestaurantsOfTheChosenType() {
        logIn();
        startHome();
        // Selects the second tab, then recreates through the controller; the shown page must list
        // that type's restaurants.
        ActivityController<RestActivity> controller = Robolectric.buildActivity(RestActivity.class).setup();
        idle();
        ((TabLayout) controller.get().findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        ViewPager pager = (ViewPager) recreate(controller).findViewById(R.id.restPageViewer);
        View card = shownList(pager, R.id.rests_rv).getLayoutManager().findViewByPosition(0);
        assertEquals("קפה אקדמיה", text(card, R.id.rest_name_title));
    }

    @Test
    public void theChosenTypeIsSelectedOnTheNextOpen() {
        logIn();
        RestActivity rests = openRestaurants();
        ((TabLayout) rests.findViewById(R.id.tab_layout)).getTabAt(1).select();

        // A screen built afterwards selects the tab and page chosen before.
        RestActivity again = Robolectric.buildActivity(RestActivity.class).setup().get();
        idle();
        assertEquals(1, ((TabLayout) again.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertEquals(1, ((ViewPager) again.findViewById(R.id.restPageViewer)).getCurrentItem());
    }
}
