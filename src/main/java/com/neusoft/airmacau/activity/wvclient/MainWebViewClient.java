/*
 * Keeps the WebView pinned to one start page and passes layout insets to it. Any page start whose
 * URL differs from WebConfig.getMainRootURL() reloads that root URL with a Referer header. The
 * view is disabled from page start until page finish. On finish, the stored safe-area insets are
 * converted from pixels to density-independent units and set as window globals. SSL errors cancel
 * the load.
 */
package com.neusoft.airmacau.activity.wvclient;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.neusoft.airmacau.config.WebConfig;
import com.neusoft.airmacau.utils.AppUtil;

import java.util.HashMap;
import java.util.Map;

public class MainWebViewClient extends WebViewClient {

    private static final String TAG = "MainWebViewClient";
    private Activity parent;

    public MainWebViewClient(Activity parent) {
        this.parent = parent;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Re-enabled in onPageFinished.
        view.setEnabled(false);
        Log.d(TAG, "onPageStarted: " + url);
        // This is exact string equality, so a trailing slash, query or fragment added to the root
        // counts as a different URL and is redirected too.
        if (!url.equals(WebConfig.getMainRootURL())) {
            Map<String, String> extraHeader = new HashMap<>();
            extraHeader.put("Referer", "http://www.carrier.example/");
            view.loadUrl(WebConfig.getMainRootURL(), extraHeader);
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        view.setEnabled(true);
        view.evaluateJavascript("javascript:" +
                "window.safeInsetsTop = " + (int) (AppUtil.safeInsetsTop / parent.getResources().getDisplayMetrics().density) + ";" +
                "window.safeInsetsBottom = " + (int) (AppUtil.safeInsetsBottom / parent.getResources().getDisplayMetrics().density) + ";", null);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Log.d(TAG, "捕获到Scheme: " + url);
        // Returning false lets the WebView load the URL itself.
        return false;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every SSL error stops the load with no prompt.
        handler.cancel();
    }
}
