/*
 * Runs a WeChat payment page in a WebView and hands wallet links to the wallet app. onCreate
 * builds the WebView in the layout from getLayoutId, and its client sends each URL that
 * isWalletScheme accepts to openWallet, which starts an ACTION_VIEW intent or falls back to
 * onWalletMissing. A subclass such as AliWebPayActivity overrides these three hooks. The screen
 * stays on EventBus until onDestroy, so a PaymentCloseEvent finishes it.
 */
package com.neusoft.airmacau.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.neusoft.airmacau.R;
import com.neusoft.airmacau.base.BaseActivity;
import com.neusoft.airmacau.event.PaymentCloseEvent;
import com.neusoft.airmacau.event.WxPayResultEvent;
import com.neusoft.airmacau.wxapi.WxPayResultCodeEnum;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;

/**
 * WeChat payment web screen: shows the intent's "url" and hands the page's weixin:// navigation to
 * the WeChat app.
 */
public class WxWebPayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass layout still needs a WebView with id common_webview, since the lookup below
        // uses that id.
        setContentView(getLayoutId());
        WebView webView = findViewById(R.id.common_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the wallet link itself; every
                // other URL loads in place.
                if (isWalletScheme(url)) {
                    openWallet(url);
                    return true;
                }
                return false;
            }
        });
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", "http://www.carrier.example/");
        webView.loadUrl(getIntent().getStringExtra("url"), extraHeaders);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected int getLayoutId() {
        return R.layout.activity_wxpay_web;
    }

    protected boolean isWalletScheme(String url) {
        return url.startsWith("weixin://");
    }

    /**
     * No app takes the scheme: the page hears that WeChat is not installed.
     */
    protected void onWalletMissing() {
        EventBus.getDefault().post(new WxPayResultEvent(WxPayResultCodeEnum.NOT_INSTALL.getCode()));
        finish();
    }

    private void openWallet(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            onWalletMissing();
        }
    }

    @Subscribe
    public void onPaymentCloseEvent(PaymentCloseEvent event) {
        finish();
    }
}
