/*
 * Shows a page in a JavaScript-enabled web view, with its title and URL taken from intent extras;
 * a URL that fails isLoadableUrl is replaced by the bundled error page. The page drives native
 * actions by navigating to pseudo-URLs, toast:, progress:true, progress:false, navigate:back and
 * navigate: plus an asset page name, and any other link is handed to another app. A back press is
 * routed through the page's JavaScript, which either handles it or navigates to navigate:back,
 * which then finishes through goBack. The options menu appears only when the intent asks for it
 * and offers a reload of the start URL and a call into the page's onClearBtn.
 */
package com.melvoto.mobbi.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melvoto.mobbi.R;
import com.melvoto.mobbi.Utils;

import java.net.URLDecoder;

public class WebViewActivity extends AppCompatActivity
{
    private String mUrl;
    private WebView mWebView;
    private View mProgressBar;

    /**
     * Gives the anonymous WebViewClient the activity, since inside it "this" is the client.
     */
    private WebViewActivity getThis()
    {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Utils.setToolBar(this);

        String title = getIntent().getStringExtra("roomNum");
        TextView titleTv = (TextView) findViewById(R.id.page_title);
        titleTv.setText(title);

        // Keeps the checked start URL; the refresh menu item reloads exactly this.
        mUrl = getIntent().getStringExtra("webActivityURLExtra");
        if(!isLoadableUrl(mUrl))
            mUrl = "file:///android_asset/html/error.html";
        mProgressBar = findViewById(R.id.progress_bar);
        mWebView = (WebView) findViewById(R.id.web_view_comp);

        loadUrl(mUrl);
    }

    /**
     * Returning false shows no menu, which is the case unless the extra is true.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean useMenu = getIntent().getBooleanExtra("webActivityUseMenuExtra", false);
        if(useMenu)
        {
            getMenuInflater().inflate(R.menu.web_view_menu, menu);
            return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.refresh_menu_btn:
                mWebView.loadUrl(mUrl);
                break;
            case R.id.clear_menu_btn:
                // Runs the page's own onClearBtn function, so the page must define it.
                mWebView.loadUrl("javascript:onClearBtn();");
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // the page decides if it has onBackPressed(); leaving goes through navigate:back, which calls goBack():
        mWebView.loadUrl("javascript:if(typeof onBackPressed==='function')onBackPressed();else location.href='navigate:back';");
    }

    // receives implicit call (from the web view) to exit the activity
    private void goBack()
    {
        // Runs the default back behaviour that onBackPressed above replaces.
        super.onBackPressed();
    }

    // local file pages are only taken from the app assets
    private static boolean isLoadableUrl(String url)
    {
        if(url == null)
            return false;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if(scheme == null || !scheme.equalsIgnoreCase("file"))
            return true;
        return isUnderAssetPath(uri, "/android_asset/");
    }

    private static boolean isUnderAssetPath(Uri uri, String prefix)
    {
        String path = uri.getPath();
        String authority = uri.getAuthority();
        return path != null && path.startsWith(prefix) && path.indexOf('\\') < 0
                && (authority == null || authority.isEmpty())
                && !uri.getPathSegments().contains("..");
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadUrl(String url)
    {
        WebSettings settings = mWebView.getSettings();
        // The page's back handling and onClearBtn are JavaScript, so it must be on.
        settings.setJavaScriptEnabled(true);
        // Remote debugging needs API 19 and is turned on only for a debuggable build.
        if(Build.VERSION.SDK_INT >= 19 && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            WebView.setWebContentsDebuggingEnabled(true);

        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                mWebView.stopLoading();
                mWebView.loadUrl("file:///android_asset/html/error.html");
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                // Failures of images, scripts and frames are ignored; only a failed main page
                // switches to the error page.
                if(!request.isForMainFrame())
                    return;
                mWebView.stopLoading();
                mWebView.loadUrl("file:///android_asset/html/error.html");
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
            {
                if(!request.isForMainFrame())
                    return;
                mWebView.stopLoading();
                mWebView.loadUrl("file:///android_asset/html/error.html");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Everything after "toast:" is URL-decoded and shown, so toast:Hello%20world shows
                // "Hello world"; a decoding failure drops the message.
                if(url.startsWith("toast:"))
                {
                    try
                    {
                        String decodedUrl = URLDecoder.decode(url.replace("toast:", ""), "UTF-8");
                        Utils.releaseErrorHandler(decodedUrl, getThis());
                    }catch (Exception e) {/* do nothing */}
                }
                else if(url.equals("progress:true"))
                {
                    Utils.showProgress(mProgressBar, true);
                }
                else if(url.equals("progress:false"))
                {
                    Utils.showProgress(mProgressBar, false);
                }
                else if(url.equals("navigate:back"))
                {
                    // Checked before the general navigate: prefix so that back is not loaded as a
                    // page name.
                    goBack();
                }
                else if(url.startsWith("navigate:"))
                {
                    Utils.showProgress(mProgressBar, false);
                    String s = url.replace("navigate:", "");
                    String target = "file:///android_asset/html/" + s;
                    if(isUnderAssetPath(Uri.parse(target), "/android_asset/html/"))
                        mWebView.loadUrl(target);
                    else
                        mWebView.loadUrl("file:///android_asset/html/error.html");
                }
                else
                {
                    // Any other link goes to another app; if none can open it nothing happens, and
                    // returning true means the web view never follows a link itself.
                    Utils.showProgress(mProgressBar, false);
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try
                    {
                        startActivity(i);
                    }catch (ActivityNotFoundException e) {/* no app opens it */}
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                if(view.getTitle().contains("404"))
                {
                }
            }
        });
        mWebView.loadUrl(url);
    }
}
