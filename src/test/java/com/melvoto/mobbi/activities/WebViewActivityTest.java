/*
 * Drives WebViewActivity under Robolectric and checks what its WebView loads and how its
 * WebViewClient answers. Pages are opened either by tapping a Home button and replaying the Intent
 * Home tried to start, or directly from an Intent carrying a URL extra. Each check then reads the
 * last loaded URL off the WebView shadow, and link and error handling are driven by calling the
 * client's callbacks directly.
 */
package com.melvoto.mobbi.activities;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melvoto.mobbi.AppTest;
import com.melvoto.mobbi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.net.URLDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebViewActivityTest extends AppTest {

    private static WebViewActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, and idle() then runs before
        // the page is handed back for inspection.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        idle();
        return page;
    }

    /** The page Home's average (icon id homeAvgImg) or tutors button opens. */
    private static WebViewActivity openFromHome(int buttonIcon) {
        logIn();
        HomeActivity home = startHome();
        ((View) home.findViewById(buttonIcon).getParent()).performClick();
        // Robolectric records the Intent Home starts without launching it, so
        // getNextStartedActivity takes that Intent and open() builds the page from it.
        return open(shadowOf(home).getNextStartedActivity());
    }

    private WebViewActivity openUrl(String url) {
        // A null url puts a null extra, which the error-page test expects to end on the error
        // page.
        return open(new Intent(app, WebViewActivity.class).putExtra("webActivityURLExtra", url));
    }

    private static WebView webView(WebViewActivity page) {
        return (WebView) page.findViewById(R.id.web_view_comp);
    }

    private static String loaded(WebViewActivity page) {
        // javascript: URLs passed to loadUrl are recorded too, which is how the menu and back
        // checks see which script ran.
        return shadowOf(webView(page)).getLastLoadedUrl();
    }

    /** The page asks for the URL, the way a tapped link or script navigation does. */
    private static void link(WebViewActivity page, String url) {
        WebView webView = webView(page);
        // True means the client took the URL itself (a page scheme, an outside app or a
        // replacement load) instead of letting the WebView navigate, and every URL passed here
        // must be taken.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
    }

    /** A page's request for one of its parts (an image, a script), not for the page itself. */
    static WebResourceRequest subresource() {
        // A dynamic proxy implements the interface without a real request. isForMainFrame answers
        // false and every other method null, so a caller of a method with a primitive result, such
        // as hasGesture, would get a NullPointerException. WebViewDialogTest reuses it.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? false : null);
    }

    private static Menu menu(WebViewActivity page) {
        return ((Toolbar) page.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void averageButtonOpensThePageWithTheStudentsDataAndItsMenu() throws Exception {
        WebViewActivity page = openFromHome(R.id.homeAvgImg);

        // li is still URL-encoded JSON after getQueryParameter's own decoding, so it is decoded
        // once more before the password pair is searched for.
        Uri url = Uri.parse(loaded(page));
        assertEquals("/android_asset/html/average.html", url.getPath());
        assertEquals("123456789", url.getQueryParameter("sid"));
        assertEquals("נועה כהן", url.getQueryParameter("name"));
        assertTrue(URLDecoder.decode(url.getQueryParameter("li"), "UTF-8").contains("\"password\":\"pass1234\""));
        assertEquals(app.getString(R.string.average_page_title), ((TextView) page.findViewById(R.id.page_title)).getText().toString());
        assertEquals(2, menu(page).size());
        assertFalse(webView(page).getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void menuReloadsAndClearsThePageAndBackLeavesThroughThePage() {
        WebViewActivity page = openFromHome(R.id.homeAvgImg);
        String url = loaded(page);

        // Clear runs onClearBtn() in the page, while refresh loads the original address again,
        // query included.
        page.onOptionsItemSelected(menu(page).findItem(R.id.clear_menu_btn));
        assertEquals("javascript:onClearBtn();", loaded(page));
        page.onOptionsItemSelected(menu(page).findItem(R.id.refresh_menu_btn));
        assertEquals(url, loaded(page));

        // Back goes to the page first: its onBackPressed function if it has one, else a jump to
        // navigate:back. The activity finishes only when that link reaches the client.
        page.onBackPressed();
        assertEquals("javascript:if(typeof onBackPressed==='function')onBackPressed();else location.href='navigate:back';", loaded(page));
        assertFalse(page.isFinishing());
        link(page, "navigate:back");
        assertTrue(page.isFinishing());
    }

    @Test
    public void tutorsPageHasNoMenu() {
        WebViewActivity page = openFromHome(R.id.homeTutorsImg);

        assertEquals("/android_asset/html/tutors-home.html", Uri.parse(loaded(page)).getPath());
        assertEquals(0, menu(page).size());
    }

    @Test
    public void pageLinksShowToastsAndProgressNavigateInsideHtmlAssetsAndOpenTheRestOutside() {
        WebViewActivity page = openUrl("file:///android_asset/html/tutors-home.html");
        View progress = page.findViewById(R.id.progress_bar);

        link(page, "toast:%D7%A0%D7%A9%D7%9E%D7%A8");
        assertEquals("נשמר", ShadowToast.getTextOfLatestToast());
        link(page, "progress:true");
        assertEquals(View.VISIBLE, progress.getVisibility());
        link(page, "progress:false");
        assertEquals(View.GONE, progress.getVisibility());

        link(page, "navigate:average.html");
        assertEquals("file:///android_asset/html/average.html", loaded(page));
        link(page, "navigate:../../../data/data/com.melvoto.mobbi/databases/x");
        assertEquals("file:///android_asset/html/error.html", loaded(page));

        link(page, "https://example.org/tutors");
        Intent outside = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse("https://example.org/tutors"), outside.getData());

        // With activity checking on, an Intent nothing resolves makes startActivity throw
        // ActivityNotFoundException. The client must still take the link and leave the page open.
        shadowOf(app).checkActivities(true); // no app on the phone opens links
        link(page, "https://example.org/tutors");
        assertFalse(page.isFinishing());
    }

    @Test
    public void fileUrlsOutsideTheAssetsAndLoadErrorsShowTheErrorPage() {
        // The error page replaces a file URL outside the html assets, a .. escape from them and a
        // missing URL, while a web address loads as given.
        assertEquals("file:///android_asset/html/error.html", loaded(openUrl("file:///data/data/com.melvoto.mobbi/databases/mobbi")));
        assertEquals("file:///android_asset/html/error.html", loaded(openUrl("file:///android_asset/../data/x.html")));
        assertEquals("file:///android_asset/html/error.html", loaded(openUrl(null)));

        WebViewActivity page = openUrl("https://example.org/page");
        assertEquals("https://example.org/page", loaded(page));
        WebView webView = webView(page);
        // Subresource failures (isForMainFrame false) leave the page loaded.
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, subresource(), null);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, subresource(), null);
        assertEquals("https://example.org/page", loaded(page));
        // The older callback names the page's own URL, and that swaps in the error page.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "", "https://example.org/page");
        assertEquals("file:///android_asset/html/error.html", loaded(page));
    }
}
