/*
 * Shows an info page for the logged-in user in a WebView and routes the page's links. Once the
 * view exists, onActivityCreated reads the stored login record, hooks the share buttons to its
 * guid and loads the remote info page with that guid as a query parameter. Load errors replace the
 * page with a bundled error page. "location:" links are parsed into a Building and shown on the
 * map tab through openMap, and other links go to whatever activity handles ACTION_VIEW.
 */
package com.melvoto.mobbi.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvoto.mobbi.FontUtils;
import com.melvoto.mobbi.R;
import com.melvoto.mobbi.Utils;
import com.melvoto.mobbi.containers.Building;
import com.melvoto.mobbi.containers.LoginInfo;
import com.melvoto.mobbi.db.DBManager;

public class InfoFragment extends Fragment {

    public InfoFragment() {}

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FontUtils fontChanger = new FontUtils(getContext().getAssets(), "fonts/Assistant-Light.ttf");
        fontChanger.replaceFonts((ViewGroup) getView());

        DBManager dbm = new DBManager(getContext());
        // The guid from this record feeds both the share buttons and the page URL, so a stored
        // login record is expected before this screen is shown.
        LoginInfo li = dbm.getLoginInfo();

        Utils.setShareButtonsListener(getActivity(), li.guid);

        WebView webView = (WebView) getView().findViewById(R.id.info_web_view);
        // The client is installed before loadUrl, so the first load already gets the error
        // handling and link routing.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                webView.stopLoading();
                webView.loadUrl("file:///android_asset/html/error.html");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of sub-resources such as images are ignored, so only a failed main page
                // brings in the error page.
                if (!request.isForMainFrame())
                    return;
                webView.stopLoading();
                webView.loadUrl("file:///android_asset/html/error.html");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // "location:" links open the building on the map tab, anything else goes to an external viewer
                if(url.startsWith("location:")){
                    try{
                        // The Building constructor parses the URL; any exception it or openMap
                        // throws shows the no-such-building message instead.
                        Building b = new Building(url);
                        openMap(b);
                    }catch (Exception e){
                        Utils.releaseErrorHandler(InfoFragment.this.getString(R.string.no_such_building),getContext());
                    }
                }else{
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try{
                        startActivity(i);
                    }catch (ActivityNotFoundException e){
                    }
                }
                // Returning true for every URL keeps the WebView from navigating on its own, so
                // the info page stays loaded while links are handled above.
                return true;
            }
        });

        String pageToLoad = "https://www.app-host.example/app/get_info.aspx?guid=" + li.guid;
        webView.loadUrl(pageToLoad);
    }

    private void openMap(Building b) {
        final FragmentActivity activity = getActivity();
        // Does nothing if the fragment has no activity or the activity is finishing by the time
        // the link is handled.
        if (activity != null && !activity.isFinishing()) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
            // Tab 0 is selected before the broadcast is sent. A missing tab only skips the
            // selection, and the building's map intent is still broadcast locally.
            TabLayout tabLayout = (TabLayout) activity.findViewById(R.id.tab_layout);
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            if (tab != null) {
                tab.select();
            }
            manager.sendBroadcast(b.getMapIntent());
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info, container, false);
    }
}
