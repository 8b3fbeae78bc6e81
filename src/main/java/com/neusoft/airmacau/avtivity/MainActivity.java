/*
 * Hosts the app's main web content in a WebView that the App object preloads, and bridges native
 * events into that page. initWebView attaches the view to the layout, adds two JavaScript
 * interfaces and installs this activity's web and chrome clients. EventBus events for payment
 * results, generic callbacks and page readiness are turned into JavaScript calls or config reads.
 * File-chooser results come back through onActivityResult and are handed to the chrome client's
 * pending callback. Stable window insets are copied into static AppUtil fields for other code to
 * read.
 */
package com.neusoft.airmacau.avtivity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.neusoft.airmacau.App;
import com.neusoft.airmacau.R;
import com.neusoft.airmacau.activity.DynamicActivityResultHandlerActivity;
import com.neusoft.airmacau.activity.wvclient.MainWebChromeClient;
import com.neusoft.airmacau.activity.wvclient.MainWebViewClient;
import com.neusoft.airmacau.config.WebConfig;
import com.neusoft.airmacau.enums.CommonRequestCode;
import com.neusoft.airmacau.event.WebCallBackResultEvent;
import com.neusoft.airmacau.event.WebReadyEvent;
import com.neusoft.airmacau.event.WxPayResultEvent;
import com.neusoft.airmacau.utils.AppUtil;
import com.neusoft.airmacau.utils.MyWebViewUtil;
import com.neusoft.airmacau.webcallback.BaseWebCallback;
import com.neusoft.airmacau.webcallback.DeviceCallBack;
import com.neusoft.airmacau.webcallback.WebCallBack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class MainActivity extends DynamicActivityResultHandlerActivity {

    private final static String TAG = "com.android.macauairlines.ui.MainActivity";

    public WebView mWebView = null;
    public MainWebViewClient mainWebViewClient = null;
    public MainWebChromeClient mainWebChromeClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: Start");
        // Requests dark status bar icons so they stay visible over a light background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // The theme is set before super.onCreate so it applies when the window and views are
        // created.
        setTheme(R.style.Theme_Airmacau);
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView, or the request has no
        // effect.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        initWebView();

        View rootView = getWindow().getDecorView();
        rootView.setOnApplyWindowInsetsListener((v, insets) -> {
            Log.i(TAG, "onTouch touch offsetX getStableInsetBottom = " + insets.getStableInsetBottom());
            Log.i(TAG, "onTouch touch offsetX getStableInsetTop = " + insets.getStableInsetTop());
            Log.i(TAG, "onTouch touch offsetX getStableInsetLeft = " + insets.getStableInsetLeft());
            Log.i(TAG, "onTouch touch offsetX getStableInsetRight = " + insets.getStableInsetRight());

            // Stores the latest stable insets in shared static fields. The insets are returned
            // unchanged, so normal inset handling continues.
            AppUtil.safeInsetsTop = insets.getStableInsetTop();
            AppUtil.safeInsetsBottom = insets.getStableInsetBottom();
            return insets;
        });

        // Registration enables the @Subscribe handlers below. It is paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if (mWebView != null) {
            // Teardown order: load a blank page, stop loading, detach both clients so they no
            // longer hold this activity, then destroy the view and drop the reference.
            mWebView.loadUrl("about:blank");
            mWebView.stopLoading();
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls the page function named by the config with no arguments each time the activity
        // resumes. An empty name skips the call.
        String method = WebConfig.ON_RESUME_CALL_BACK;
        if (!TextUtils.isEmpty(method)) {
            mWebView.loadUrl("javascript:" + method + "()");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history. The activity's default back handling runs only
        // when there is no page to return to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 将支付结果，传递到网页
     */
    @Subscribe
    public void onWxPayResultEvent(WxPayResultEvent wxPayResultEvent) {
        // EventBus delivers on the posting thread by default, and WebView calls must run on the UI
        // thread, hence runOnUiThread.
        runOnUiThread(new Runnable() {
            public void run() {
                mWebView.loadUrl("javascript:wxPayCallback(" + wxPayResultEvent.getPayStatus() + ")");
            }
        });
        Log.d(TAG, "onWxPayResultEvent errCode=" + wxPayResultEvent.getPayStatus());
    }

    /**
     * 将回调结果，传递到网页
     */
    @Subscribe
    public void onWebCallBackResultEvent(WebCallBackResultEvent webCallBackResultEvent) {
        runOnUiThread(new Runnable() {
            public void run() {
                // JSONObject.quote turns the result into a JavaScript string literal, so quotes in
                // it cannot break the call. For example, abc"d is passed as "abc\"d".
                mWebView.loadUrl("javascript:window.nativeCallBack(" + JSONObject.quote(String.valueOf(webCallBackResultEvent.getResult())) + ")");
            }
        });
        Log.d(TAG, "onWebCallBackResultEvent result=" + webCallBackResultEvent.getResult());
    }

    public void toast(String message) {
        final Activity context = this;
        MyWebViewUtil.getI18n(this, message, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d(TAG, "onReceiveValue 从Web中获取国际化消息: " + value);
                if (value != null) {
                    // Strips every double quote from the returned text, so "\"Hello\"" is shown as
                    // Hello.
                    value = value.replace("\"", "");
                }
                Toast.makeText(context.getApplicationContext(), value, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Subscribe
    public void onWebReadyEvent(WebReadyEvent event) {
        Log.d(TAG, "onWebReadyEvent: =========================");
        MyWebViewUtil.getConfig(this, "ImmediateFinishPaycode", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d(TAG, String.format("getContig %s: %s", "ImmediateFinishPaycode", value));
                // The stored config value is replaced only when the page returns a non-empty
                // value. Otherwise the previous value stays.
                if (!TextUtils.isEmpty(value)) {
                    WebConfig.ImmediateFinishPaycode = value;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String tag = "onActivityResult " + CommonRequestCode.WEBVIEW_FILE_CHOOSER.getDescription() + " ";
        if (requestCode == CommonRequestCode.WEBVIEW_FILE_CHOOSER.getCode()) {
            // 选择照片后回调
            ValueCallback filePathCallback = mainWebChromeClient.getFilePathCallback();
            // With no pending chooser callback there is nothing to report to, so the method
            // returns at once.
            if (filePathCallback == null) {
                Log.d(TAG, tag + "filePathCallback IsNull");
                return;
            }

            // Stays null when the user cancels or no data comes back. Passing null tells the
            // WebView the file chooser was cancelled.
            Uri[] results = null;
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    int clipItemCount = clipData == null ? 0 : clipData.getItemCount();

                    Log.d(TAG, tag + " dataString: " + dataString);
                    Log.d(TAG, tag + " clipItemCount: " + clipItemCount);

                    if (clipData != null) {
                        results = new Uri[clipItemCount];
                        for (int i = 0; i < clipItemCount; i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            Uri uri = item.getUri();
                            results[i] = uri;
                        }
                    }
                    // When the intent carries both a clip list and a single data URI, the single
                    // URI replaces the clip list.
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            filePathCallback.onReceiveValue(results);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initWebView() {
        // Reuses the WebView that the App object preloaded rather than creating a new one.
        mWebView = ((App) this.getApplication()).getPreloadedMainWebView();
        RelativeLayout container = this.findViewById(R.id.conrainer);

        WebView preWebView = getWebViewFromView(container);
        // If the container already holds a WebView, the interfaces and clients are not set up
        // again.
        if (preWebView != null) {
            return;
        }

        initJSInterface(mWebView);
        ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        } else {
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        mWebView.setLayoutParams(layoutParams);

        mainWebViewClient = new MainWebViewClient(this);
        mainWebChromeClient = new MainWebChromeClient(this);
        mWebView.setWebViewClient(mainWebViewClient);
        mWebView.setWebChromeClient(mainWebChromeClient);

        // Index 0 places the WebView below the container's other children in drawing order.
        container.addView(mWebView, 0);

        // Calls the client's page-start hook directly for the root URL, so its start handling runs
        // for a view that may already have begun loading.
        mainWebViewClient.onPageStarted(mWebView, WebConfig.getMainRootURL(), null);
    }

    private WebView getWebViewFromView(ViewGroup viewGroup) {
        // Checks only the direct children and returns the first WebView it finds.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof WebView) {
                return (WebView) view;
            }
        }
        return null;
    }

    private void initJSInterface(WebView webView) {
        String tag = "initJSInterface";
        if (webView == null) {
            Log.d(TAG, tag + ": in null");
            return;
        }

        BaseWebCallback webCallback = new WebCallBack(this);
        // Each bridge is exposed to page JavaScript under the name its own getMountPoint returns.
        webView.addJavascriptInterface(webCallback, webCallback.getMountPoint());

        BaseWebCallback deviceCallback = new DeviceCallBack(this);
        webView.addJavascriptInterface(deviceCallback, deviceCallback.getMountPoint());
    }
}
