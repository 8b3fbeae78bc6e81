/*
 * Shows a bank or wallet page in a WebView, taking the title, content, back mode, content type and
 * base URL from the launching intent's extras. onCreate loads the content and then sends both the
 * system back gesture and the title bar's left button to goBack, which either walks the WebView's
 * history or finishes. The screen stays registered on the default EventBus until onDestroy, so a
 * posted PaymentCloseEvent closes it.
 */
package com.neusoft.airmacau.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;

import com.neusoft.airmacau.R;
import com.neusoft.airmacau.base.TitleBarActivity;
import com.neusoft.airmacau.event.PaymentCloseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * In-app web screen for bank and wallet pages: type "1" loads content as a URL, type "2" as HTML
 * text on baseUrl. With finish "1" back closes at once; with "2" it walks the page's history first.
 */
public class CommonWebActivity extends TitleBarActivity {

    private static final String KEY_TITLE = "title";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_FINISH = "finish";
    private static final String KEY_TYPE = "type";
    private static final String KEY_BASE_URL = "baseUrl";

    private WebView mWebView;
    private String finishMode;

    /**
     * Packs the values under the KEY_ constants that onCreate reads back; a null type or finish
     * falls into the URL and close-at-once branches.
     */
    public void startCommonWebActivity(Activity from, String title, String content, String finish, String type, String baseUrl) {
        Intent intent = new Intent(from, CommonWebActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_CONTENT, content);
        intent.putExtra(KEY_FINISH, finish);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_BASE_URL, baseUrl);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commonweb);
        Intent intent = getIntent();
        finishMode = intent.getStringExtra(KEY_FINISH);
        setTitle(intent.getStringExtra(KEY_TITLE));

        mWebView = findViewById(R.id.common_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser.
        mWebView.setWebViewClient(new WebViewClient());
        String content = intent.getStringExtra(KEY_CONTENT);
        // Any type other than "2", null included, takes the loadUrl branch.
        if ("2".equals(intent.getStringExtra(KEY_TYPE))) {
            mWebView.loadDataWithBaseURL(intent.getStringExtra(KEY_BASE_URL), content, "text/html", "utf-8", null);
        } else {
            mWebView.loadUrl(content);
        }

        // Enabled from the start, so every back press reaches goBack and the default finish never
        // runs on its own.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goBack();
            }
        });
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHeadLeftButtonClick(View v) {
        goBack();
    }

    private void goBack() {
        // Example: with finish "2" and three pages visited, two presses step back to the first
        // page and the third closes the screen.
        if ("2".equals(finishMode) && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Subscribe
    public void onPaymentCloseEvent(PaymentCloseEvent event) {
        finish();
    }
}
