/*
 * Checks that WebViewDialog loads its ad URL while hidden and shows only after onPageFinished.
 * Tapped links go to the system as a view Intent, even when nothing can open them. A subresource
 * error is ignored, while a main-frame load error dismisses the dialog. The WebViewClient
 * callbacks are called directly, not by a real page.
 */
package com.melvoto.mobbi.activities;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvoto.mobbi.AppTest;
import com.melvoto.mobbi.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebViewDialogTest extends AppTest {

    @Test
    public void theAdShowsOnceItsPageHasLoadedOpensLinksOutsideAndClosesOnAnError() {
        logIn();
        HomeActivity home = startHome();
        WebViewDialog ad = new WebViewDialog(home);
        String url = "https://app-backend.example/get_adv.aspx?guid=g&adLocation=1";
        ad.loadUrl(url);
        WebView page = (WebView) ad.findViewById(R.id.web_view_comp);
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertFalse(ad.isShowing());

        client.onPageFinished(page, url);
        assertTrue(ad.isShowing());

        assertTrue(client.shouldOverrideUrlLoading(page, "https://example.org/offer"));
        Intent outside = shadowOf(home).getNextStartedActivity();
        assertEquals(Uri.parse("https://example.org/offer"), outside.getData());
        // From here, starting an Intent nothing resolves throws, and shouldOverrideUrlLoading must
        // still return true.
        shadowOf(app).checkActivities(true); // no app on the phone opens links
        assertTrue(client.shouldOverrideUrlLoading(page, "https://example.org/offer"));

        client.onReceivedHttpError(page, WebViewActivityTest.subresource(), null);
        assertTrue(ad.isShowing());

        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "", url);
        assertFalse(ad.isShowing());
    }
}
