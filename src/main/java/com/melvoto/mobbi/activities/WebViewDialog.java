/*
 * Wraps a web view in a dialog that stays hidden until its page has loaded: callers call loadUrl
 * rather than show, and onPageFinished shows the dialog only if no main-page error occurred and
 * the title lacks "404". Any main-page error stops the load and dismisses the dialog, and links
 * are handed to other apps. setFullScreen optionally sets margins around the web view.
 */
package com.melvoto.mobbi.activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvoto.mobbi.FontUtils;
import com.melvoto.mobbi.R;
import com.melvoto.mobbi.Utils;

public class WebViewDialog extends Dialog
{
    private Context mContext;

    public WebViewDialog(Context context)
    {
        // The content view is set here so that later findViewById calls in setFullScreen and
        // loadUrl find the web view.
        super(context, R.style.webViewDialogStyle);
        this.setContentView(R.layout.dialog_web_view);
        mContext = context;
        TextView closeBtn = (TextView)findViewById(R.id.close_btn);
        FontUtils.replaceOneFont(mContext.getAssets(),"fonts/Flaticon.ttf",closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                WebViewDialog.this.dismiss();
            }
        });
    }

    public void setFullScreen()
    {
        View webView = findViewById(R.id.web_view_comp);
        // Copies the current layout size into new RelativeLayout params, then sets margins of 10dp
        // left and right and 40dp top and bottom, converted to pixels.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(webView.getLayoutParams());
        // set margins for webView
        int sidePx = Utils.convertDp2Px(mContext, 10);
        int upDownPx = Utils.convertDp2Px(mContext, 40);
        lp.setMargins(sidePx, upDownPx, sidePx, upDownPx);
        webView.setLayoutParams(lp);
    }

    public void loadUrl(String url)
    {
        final WebView webView = (WebView)findViewById(R.id.web_view_comp);
        webView.setWebViewClient(new WebViewClient()
        {
            // set by a load error of the page itself, after which the dialog stays dismissed
            private boolean failed;

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // Set before dismissing so the onPageFinished that still follows does not show the
                // dialog.
                failed = true;
                webView.stopLoading();
                WebViewDialog.this.dismiss();
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                // Errors of images, scripts and frames inside the page are ignored; only the main
                // page counts.
                if(!request.isForMainFrame())
                    return;
                failed = true;
                webView.stopLoading();
                WebViewDialog.this.dismiss();
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
            {
                if(!request.isForMainFrame())
                    return;
                failed = true;
                webView.stopLoading();
                WebViewDialog.this.dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Links open in another app; when none can handle one, the click is dropped and
                // the page stays.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try
                {
                    WebViewDialog.this.getContext().startActivity(i);
                }catch (ActivityNotFoundException e) {}
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // Showing happens only here, so a dialog whose page never finishes is never shown.
                if(!failed && !view.getTitle().contains("404"))
                {
                    WebViewDialog.this.show();
                }
            }
        });

        // Only starts the load; the dialog becomes visible later, from onPageFinished.
        webView.loadUrl(url);
    }
}
