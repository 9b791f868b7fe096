package com.melvoto.mobbi.activities;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melvoto.mobbi.AppTest;
import com.melvoto.mobbi.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RestActivityTest extends AppTest {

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
        assertEquals(2, tabs.getTabCount());
        assertEquals("מסעדות", text(tabs.getTabAt(0).getCustomView(), R.id.custom_text));
        View card = laidOut((RecyclerView) rests.findViewById(R.id.rests_rv)).getLayoutManager().findViewByPosition(0);
        assertEquals("פלאפל הקמפוס", text(card, R.id.rest_name_title));
        // Open from 00:00 to 23:59, but never on Saturday.
        boolean saturday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
        assertEquals(rests.getString(saturday ? R.string.close_now_badge_label : R.string.open_now_badge_label),
                text(card, R.id.open_close_badge_text));

        card.findViewById(R.id.rest_card_view).performClick();
        Intent intent = shadowOf(rests).getNextStartedActivity();
        RestDetailsActivity details = Robolectric.buildActivity(RestDetailsActivity.class, intent).setup().get();
        assertEquals(1, laidOut((RecyclerView) details.findViewById(R.id.rests_rv)).getAdapter().getItemCount());
        details.findViewById(R.id.switch_menu_details_btn).performClick();
        idle();

        assertEquals(1, server.calls("getRestMenu").size());
        View item = laidOut((RecyclerView) details.findViewById(R.id.rests_rv)).getLayoutManager().findViewByPosition(0);
        assertEquals("מנת פלאפל", text(item, R.id.rest_menu_title));
        assertTrue(text(item, R.id.rest_menu_price).contains("18"));
    }

    @Test
    public void theChosenTypeIsSelectedOnTheNextOpen() {
        logIn();
        RestActivity rests = openRestaurants();
        ((TabLayout) rests.findViewById(R.id.tab_layout)).getTabAt(1).select();

        RestActivity again = Robolectric.buildActivity(RestActivity.class).setup().get();
        idle();
        assertEquals(1, ((TabLayout) again.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertEquals(1, ((ViewPager) again.findViewById(R.id.restPageViewer)).getCurrentItem());
    }
}
