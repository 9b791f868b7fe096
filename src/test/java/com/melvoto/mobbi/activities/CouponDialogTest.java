/*
 * Opens the restaurants screen from Home, taps every visible coupon button, and checks the coupon
 * page. The page loads with the login's guid and restaurant id 2 and ignores an error for a
 * subresource. It claims outside links when no app can open them, and falls back to the bundled
 * default coupon when the main page fails.
 */
package com.melvoto.mobbi.activities;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvoto.mobbi.AppTest;
import com.melvoto.mobbi.R;
import com.melvoto.mobbi.db.DBManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CouponDialogTest extends AppTest {

    @Test
    public void restaurantCardOpensItsCouponAndALoadErrorShowsTheDefaultOne() {
        logIn();
        HomeActivity home = startHome();
        home.onRestaurantsClick(null);
        RestActivity rests = Robolectric.buildActivity(RestActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        // Walks the lists of all fragments; only cards with a visible coupon button are clicked.
        for (Fragment f : rests.getSupportFragmentManager().getFragments()) {
            RecyclerView cards = (RecyclerView) f.getView().findViewById(R.id.rests_rv);
            for (int i = 0; i < cards.getChildCount(); i++) {
                View coupon = cards.getChildAt(i).findViewById(R.id.rest_coupon_btn_layout);
                if (coupon.getVisibility() == View.VISIBLE) coupon.performClick(); // the cafe's
            }
        }

        CouponDialog coupon = (CouponDialog) ShadowDialog.getLatestDialog();
        assertTrue(coupon.isShowing());
        WebView page = (WebView) coupon.findViewById(R.id.coupon_web_view);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("?guid=" + new DBManager(app).getLoginInfo().guid + "&restID=2"));

        String url = shadowOf(page).getLastLoadedUrl();
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewActivityTest.subresource(), null);
        // The page stays on the coupon URL after the subresource error.
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        shadowOf(app).checkActivities(true); // no app on the phone opens links
        // Returning true tells the WebView not to load the link itself.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/menu"));

        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "", url);
        // A host-lookup error for the page's own URL switches to the default coupon asset.
        assertEquals("file:///android_asset/html/defaultCoupon.html", shadowOf(page).getLastLoadedUrl());
    }
}
