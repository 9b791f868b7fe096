/*
 * Shows a restaurant coupon as a web page in a dialog, loading a coupon URL built from the guid
 * and restaurant id. Any link the page opens goes to an external activity instead of the WebView,
 * and a failed load of the main page swaps in a bundled fallback page. The close button dismisses
 * the dialog.
 */
package com.melvoto.mobbi.activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melvoto.mobbi.FontUtils;
import com.melvoto.mobbi.R;

public class CouponDialog extends Dialog {
    private Context mContext;

    public CouponDialog(Context context, int restID, String guid) {
        super(context, R.style.courseDialog);
        setContentView(R.layout.dialog_coupon);
        mContext = context;

        TextView closeBtn = (TextView) findViewById(R.id.close_btn);
        FontUtils.replaceOneFont(mContext.getAssets(), "fonts/Flaticon.ttf", closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        final WebView webView = (WebView) findViewById(R.id.coupon_web_view);

        // A load error of the coupon page itself replaces it with the bundled defaultCoupon.html asset.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This older callback gets no request to check, so any error it reports switches
                // to the fallback page.
                webView.stopLoading();
                webView.loadUrl("file:///android_asset/html/defaultCoupon.html");
            }

            @Override
            @TargetApi(android.os.Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a main-frame failure replaces the page; failed images or scripts leave it
                // as is.
                if (!request.isForMainFrame())
                    return;
                webView.stopLoading();
                webView.loadUrl("file:///android_asset/html/defaultCoupon.html");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is handed to an external viewer, and returning true keeps the WebView
                // on its current page; with no app to handle the link nothing happens.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    getContext().startActivity(i);
                } catch (ActivityNotFoundException e) {
                }
                return true;
            }
        });

        // The guid and restaurant id select the coupon through the query string.
        String url = "https://www.coupons-service.example/app/getCoupon.aspx?guid=" + guid + "&restID=" + restID;

        webView.loadUrl(url);
    }
}
