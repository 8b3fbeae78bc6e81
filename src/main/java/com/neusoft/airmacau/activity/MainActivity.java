/*
 * Hosts one full-screen WebView and connects it to native features. onCreate builds the WebView,
 * attaches its JavaScript bridges and clients, then routes the launch intent into the page as
 * `window.appscheme`. onNewIntent does the same for later intents and also calls
 * `window.onAppSchemeChange`. EventBus events for payment results, callback results, page-ready
 * and exit become JavaScript calls on the UI thread, and onWebCallBackResultEvent is the shared
 * path into the page. A screenshot observer sends either a drawing of the WebView or the saved
 * screenshot image to `window.onScreenshot` as Base64.
 */
package com.neusoft.airmacau.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.neusoft.airmacau.R;
import com.neusoft.airmacau.activity.wvclient.MainWebChromeClient;
import com.neusoft.airmacau.activity.wvclient.MainWebViewClient;
import com.neusoft.airmacau.config.WebConfig;
import com.neusoft.airmacau.enums.CommonRequestCode;
import com.neusoft.airmacau.enums.WebToastTypeEnums;
import com.neusoft.airmacau.event.ActivityExitEvent;
import com.neusoft.airmacau.event.WebCallBackResultEvent;
import com.neusoft.airmacau.event.WebReadyEvent;
import com.neusoft.airmacau.event.WxPayResultEvent;
import com.neusoft.airmacau.handlers.ActivityResultHandler;
import com.neusoft.airmacau.notifiers.NotificationUtil;
import com.neusoft.airmacau.observer.ScreenshotObserver;
import com.neusoft.airmacau.utils.AppIconUtil;
import com.neusoft.airmacau.utils.AppUtil;
import com.neusoft.airmacau.utils.BitmapUtils;
import com.neusoft.airmacau.utils.HashUtil;
import com.neusoft.airmacau.utils.MyWebViewUtil;
import com.neusoft.airmacau.utils.PictureUtils;
import com.neusoft.airmacau.utils.StringUtil;
import com.neusoft.airmacau.webcallback.DeviceCallBack;
import com.neusoft.airmacau.webcallback.FileIOCallBack;
import com.neusoft.airmacau.webcallback.NotificationCallBack;
import com.neusoft.airmacau.webcallback.SignInCallBack;
import com.neusoft.airmacau.webcallback.WebCallBack;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 主界面
 */
public class MainActivity extends DynamicActivityResultHandlerActivity {

    private static final String TAG = "com.android.macauairlines.ui.MainActivity";
    /**
     * 由退出事件结束的标记
     */
    private boolean finishFromExitEvent = false;
    /**
     * WebView
     */
    public WebView mWebView = null;
    // 自定义Web客户端
    public MainWebViewClient mainWebViewClient = null;
    // 自定义WebChromeClient
    public MainWebChromeClient mainWebChromeClient = null;

    /**
     * Created and registered by listenScreenshot during onCreate, and unregistered in onDestroy.
     */
    private ScreenshotObserver screenshotObserver;

    /**
     * Set by switchIconWhereDestroy and applied only in onStop, once the parent class's
     * activeActivityCount has dropped to zero.
     */
    private AppIconUtil.IconAlias destroySwitchIcon = null;
    /**
     * SHA-256 of the last Base64 capture sent in "canvas" mode; a new capture with the same hash
     * is dropped rather than sent to the page again.
     */
    private String latestScreenshotHash = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: Start");
        // The no-title feature has to be requested before the content view is set, so this comes
        // ahead of setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The WebView must exist before the back handler, the intent routing and the EventBus
        // handlers below, because all of them dereference mWebView.
        initWebView();

        // Back first walks the page's own history, and only closes the activity when the WebView
        // has nothing left to go back to.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });

        Intent intent = getIntent();
        // A notification intent is never treated as a deep link here, even when
        // processNotificationIntent returns false. A plain intent only sets `window.appscheme`,
        // with no change callback, because the page is only starting to load.
        if (NotificationUtil.isNotificationIntent(intent)) {
            processNotificationIntent(intent, "onCreate");
        } else {
            injectSchemeToWebview(getIntent(), false);
        }
        // Stable top and bottom insets are published through static AppUtil fields for other code
        // to read. The insets are returned unchanged, so the default inset handling still happens.
        getWindow().getDecorView().setOnApplyWindowInsetsListener((view, windowInsets) -> {
            Log.i(TAG, "onTouch touch offsetX getStableInsetBottom = " + windowInsets.getStableInsetBottom());
            Log.i(TAG, "onTouch touch offsetX getStableInsetTop = " + windowInsets.getStableInsetTop());
            Log.i(TAG, "onTouch touch offsetX getStableInsetLeft = " + windowInsets.getStableInsetLeft());
            Log.i(TAG, "onTouch touch offsetX getStableInsetRight = " + windowInsets.getStableInsetRight());
            AppUtil.safeInsetsTop = windowInsets.getStableInsetTop();
            AppUtil.safeInsetsBottom = windowInsets.getStableInsetBottom();
            return windowInsets;
        });

        // Registration comes after initWebView, because every @Subscribe handler below touches
        // mWebView.
        EventBus.getDefault().register(this);
        listenScreenshot();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A notification that processNotificationIntent fully handles stops here; any other intent
        // falls through to deep-link handling, which also notifies the page.
        if (NotificationUtil.isNotificationIntent(intent)) {
            boolean processed = processNotificationIntent(intent, "onNewIntent");
            if (processed) {
                return;
            }
        }
        injectSchemeToWebview(intent, true);
    }

    /**
     * Returns true only when a check-in notification was fully handled. For example, processType
     * "scheme" with scheme "x" injects "x" and returns true, and processType "none" returns true
     * doing nothing. A null processType, a null scheme or any other notification type returns
     * false.
     */
    private boolean processNotificationIntent(Intent intent, String methodName) {
        String notificationType = intent.getStringExtra("notificationType");
        String processType = intent.getStringExtra("processType");
        if (notificationType != null && notificationType.equals("checkIn")) {
            if (processType == null) {
                return false;
            } else if (processType.equals("none")) {
                return true;
            } else if (processType.equals("scheme")) {
                String scheme = intent.getStringExtra("scheme");
                if (scheme == null) {
                    return false;
                }
                injectSchemeToWebview(scheme, true);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The page is blanked and loading stopped before the clients are detached and the view
        // destroyed. The static reference is then cleared, so no other code reaches a destroyed
        // WebView.
        if (mWebView != null) {
            mWebView.loadUrl("about:blank");
            mWebView.stopLoading();
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.destroy();
            mWebView = null;
        }
        AppUtil.mainWebView = null;
        // The process is killed only when the close came from an ActivityExitEvent, not from back
        // navigation or the system.
        if (finishFromExitEvent) {
            Process.killProcess(Process.myPid());
        }

        if (screenshotObserver != null) {
            screenshotObserver.unregister();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Any failure while switching the launcher icon is logged and swallowed, so it cannot
        // break onStop.
        try {
            //延迟切换图标
            if (destroySwitchIcon != null && activeActivityCount == 0) {
                Log.d(TAG, "onStop: switch icon " + destroySwitchIcon.name());
                AppIconUtil.switchIcon(this, destroySwitchIcon);
            }
        } catch (Exception e) {
            Log.d(TAG, "onStop: Exception: " + e.getMessage(), e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume -----------------------------: ");

        // When configured, the named global JavaScript function is called with no arguments on
        // every resume.
        final String onResumeScript = WebConfig.ON_RESUME_CALL_BACK;
        if (!TextUtils.isEmpty(onResumeScript)) {
            mWebView.loadUrl("javascript:" + onResumeScript + "()");
        }
    }

    @Subscribe
    public void onWxPayResultEvent(WxPayResultEvent event) {
        // EventBus may deliver on a background thread, and the WebView must be used on the UI
        // thread. The pay status is placed into the script unquoted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //调用微信支付结果回调
                mWebView.loadUrl("javascript:wxPayCallback(" + event.getPayStatus() + ")");
            }
        });
        Log.d(TAG, "onWxPayResultEvent errCode=" + event.getPayStatus());
    }

    /**
     * 将webcallevent result返回至web
     */
    @Subscribe
    public void onWebCallBackResultEvent(WebCallBackResultEvent event) {
        // Three paths reach the page. With no callback name, the result becomes a quoted string
        // for `window.nativeCallBack`. With the Object type, the result text is inserted raw as a
        // JavaScript expression. Otherwise it is quoted, e.g. callback "onScreenshot" with result
        // abc runs `window.onScreenshot("abc")`.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 字符串结果作为转义后的JS字面量传入
                if (StringUtil.isNullOrEmpty(event.getCallback())) {
                    mWebView.evaluateJavascript("window.nativeCallBack(" + JSONObject.quote(String.valueOf(event.getResult())) + ")", null);
                } else {
                    if (event.getResultType() == WebCallBackResultEvent.ResultType.Object)
                        mWebView.evaluateJavascript(String.format("javascript:window.%s(%s)", event.getCallback(), event.getResult()), null);
                    else
                        mWebView.evaluateJavascript(String.format("javascript:window.%s(%s)", event.getCallback(), JSONObject.quote(String.valueOf(event.getResult()))), null);
                }

            }
        });
        Log.d(TAG, "onWebCallBackResultEvent result=" + event.getResult());
    }

    /**
     * Posting to the view's queue lets this be called from any thread. The value is JSON-quoted,
     * so a null value becomes the string "null" in the page.
     */
    public void injectPropertyToWebview(String name, String value) {
        mWebView.post(() -> mWebView.evaluateJavascript(String.format("javascript:window.%s=%s", name, JSONObject.quote(String.valueOf(value))), null));
    }

    /**
     * 显示message
     */
    public void toast(String message) {
        // The message is handed to the page for translation first. The page's Toast is shown with
        // type INFO only when the translated text is non-empty.
        MyWebViewUtil.getI18n(this, message, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d(TAG, "onReceiveValue 从Web中获取国际化消息: " + value);
                if (!StringUtil.isNullOrEmpty(value)) {
                    String script = String.format("javascript:window.Toast('%s', %s)", WebToastTypeEnums.INFO.name(), JSONObject.quote(value));
                    mWebView.evaluateJavascript(script, null);
                }
            }
        });
    }

    /**
     * Web页面加载完成
     */
    @Subscribe
    public void onWebReadyEvent(WebReadyEvent event) {
        Log.d(TAG, "onWebReadyEvent: =========================");
        // Configuration can only be read from the page once it reports it is ready.
        initConfigFromWebView();
    }

    /**
     * 页面退出
     */
    @Subscribe
    public void onActivityExitEvent(ActivityExitEvent event) {
        // finish() does not run onDestroy at once, so the flag set next is already true when
        // onDestroy checks it.
        finish();
        finishFromExitEvent = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Turns the chooser result into the Uri array the page's file input waits for. Cancel or
        // no data passes null. Three clip items and no data string give three Uris, but a data
        // string, when present, replaces the clip array with that single Uri.
        if (requestCode == CommonRequestCode.WEBVIEW_FILE_CHOOSER.getCode()) {
            ValueCallback<Uri[]> filePathCallback = mainWebChromeClient.getFilePathCallback();
            // Without a pending callback there is nobody to answer, so the result is ignored for
            // this request code.
            if (filePathCallback == null) {
                Log.d(TAG, "onActivityResultfilePathCallback IsNull");
                return;
            }

            Uri[] uris = null;
            if (resultCode == RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                int clipItemCount = 0;
                if (clipData != null) {
                    clipItemCount = clipData.getItemCount();
                }

                Log.d(TAG, "onActivityResult dataString: " + dataString);
                Log.d(TAG, "onActivityResult clipItemCount: " + clipItemCount);

                if (clipData != null) {
                    uris = new Uri[clipItemCount];
                    for (int i = 0; i < clipItemCount; i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        Uri uri = item.getUri();
                        uris[i] = uri;
                    }
                }

                if (dataString != null) {
                    uris = new Uri[]{Uri.parse(dataString)};
                }
            }

            filePathCallback.onReceiveValue(uris);
        }
        // The parent class still gets every request code, including the file-chooser one.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initWebView() {
        // The WebView is built in code rather than inflated, and the page load starts before the
        // view is attached to the layout.
        mWebView = createWebView();

        // 加载手机端客户端的url
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", "http://www.carrier.example/");
        // The root page is requested with an extra Referer header.
        mWebView.loadUrl(WebConfig.getMainRootURL(), extraHeaders);

        // A shared static reference lets other code reach the page; onDestroy clears it.
        AppUtil.mainWebView = mWebView;

        RelativeLayout container = findViewById(R.id.conrainer);
        // Bridges, clients and layout are attached only when the container does not already hold a
        // WebView.
        WebView webView = MyWebViewUtil.getWebViewFromView(container);
        if (webView == null) {
            initJSInterface(mWebView);

            // The view is forced to fill its parent, whether or not it already has layout params.
            ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(
                     ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            }
            mWebView.setLayoutParams(layoutParams);

            mainWebViewClient = new MainWebViewClient(this);
            mainWebChromeClient = new MainWebChromeClient(this);
            mWebView.setWebViewClient(mainWebViewClient);
            mWebView.setWebChromeClient(mainWebChromeClient);

            // Index 0 puts the WebView beneath the container's other children, and the check keeps
            // it from being added twice.
            int i = container.indexOfChild(mWebView);
            if (i == -1) {
                container.addView(mWebView, 0);
            }

            // The page-start hook is called by hand for the root URL, ahead of any callback from
            // the load started earlier.
            mainWebViewClient.onPageStarted(mWebView, WebConfig.getMainRootURL(), null);

            // Remote debugging of page content is switched on only for debuggable builds.
            boolean isDebug = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
            if (isDebug) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

    }

    /**
     * JavaScript and DOM storage are enabled for the page. LOAD_NO_CACHE makes every load go to
     * the network instead of the HTTP cache.
     */
    private WebView createWebView() {
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);// DOM Storage
        webView.getSettings().setDatabaseEnabled(true); // 开启 database storage API 功能
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);  // 自适应分辨率
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        // 缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 访问assets和res文件
        webView.getSettings().setAllowFileAccessFromFileURLs(true);     // access to content URLs from accessing file URLs
        webView.getSettings().setAllowFileAccess(true);                 // 设置支持文件访问
        return webView;
    }

    /**
     * Registers five bridge objects, each under the JavaScript name its getMountPoint returns. A
     * null view is logged and skipped.
     */
    private void initJSInterface(WebView webView) {
        // 初始化一个JS接口Webview->Native
        if (webView == null) {
            Log.d(TAG, "initJSInterface: in null");
            return;
        }
        WebCallBack webCallBack = new WebCallBack(this);
        webView.addJavascriptInterface(webCallBack, webCallBack.getMountPoint());
        DeviceCallBack deviceCallBack = new DeviceCallBack(this);
        webView.addJavascriptInterface(deviceCallBack, deviceCallBack.getMountPoint());
        FileIOCallBack fileIOCallBack = new FileIOCallBack(this);
        webView.addJavascriptInterface(fileIOCallBack, fileIOCallBack.getMountPoint());
        SignInCallBack signInCallBack = new SignInCallBack(this);
        webView.addJavascriptInterface(signInCallBack, signInCallBack.getMountPoint());
        NotificationCallBack notificationCallBack = new NotificationCallBack(this);
        webView.addJavascriptInterface(notificationCallBack, notificationCallBack.getMountPoint());
    }

    private void listenScreenshot() {
        // The handler on the main looper is used both by the observer and to delay the direct
        // permission-granted path below.
        Handler handler = new Handler(Looper.getMainLooper());
        screenshotObserver = new ScreenshotObserver(this, handler, new ScreenshotObserver.OnScreenshotListener() {
            @Override
            public void onScreenshotDetected(Uri uri) {
                // "canvas" mode draws the WebView itself into a bitmap; any other mode reads the
                // screenshot file the observer found at uri.
                if ("canvas".equals(WebConfig.ScreenshotMode)) {
                    View view = mWebView;
                    // The bitmap takes the WebView's current size, so a view not yet laid out
                    // (width or height 0) makes createBitmap throw.
                    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    view.draw(canvas);
                    Bitmap scaledBitmap = PictureUtils.getScaledBitmap(bitmap, MainActivity.this, WebConfig.ScreenshotCompressScale);
                    String photoString = BitmapUtils.toBase64(scaledBitmap);
                    Log.d(TAG, "Screenshot photo scaled size: " + photoString.length());

                    // Identical captures hash the same, so a repeat detection with unchanged page
                    // content sends nothing.
                    String hash = HashUtil.sha256(photoString);
                    if (hash.equals(latestScreenshotHash)) {
                        Log.d(TAG, "Screenshot photo dup: ");
                        return;
                    }
                    latestScreenshotHash = hash;

                    WebCallBackResultEvent event = new WebCallBackResultEvent();
                    event.setCallback("onScreenshot");
                    event.setResult(photoString);
                    // This is called directly rather than posted on EventBus; the handler still
                    // hops onto the UI thread itself.
                    onWebCallBackResultEvent(event);
                } else {
                    Log.d(TAG, "Screenshot on: " + uri.getPath());
                    // Reads the screenshot once read access is available. Only the read-media
                    // request code is claimed, and the handler reports itself as single-use.
                    ActivityResultHandler resultHandler = new ActivityResultHandler() {
                        @Override
                        public boolean canHandle(int requestCode) {
                            return requestCode == CommonRequestCode.READ_MEDIA_DATA.getCode();
                        }

                        @Override
                        public void doHandle(int requestCode, String[] permissions, int[] grantResults) {
                            Log.d(TAG, "Screenshot doHandle " + requestCode);
                            // An empty result array means the permission request ended without an
                            // answer, so no file is read.
                            if (grantResults.length == 0) {
                                Log.d(TAG, "Screenshot permission grant results is empty");
                                return;
                            }
                            // try-with-resources closes the stream. Any decode, scale or encode
                            // failure is only logged, and the page gets nothing.
                            try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                                Bitmap scaledBitmap = PictureUtils.getScaledBitmap(bitmap, MainActivity.this, WebConfig.ScreenshotCompressScale);
                                String photoString = BitmapUtils.toBase64(scaledBitmap);
                                Log.d(TAG, "Screenshot photo scaled size: " + photoString.length());

                                WebCallBackResultEvent event = new WebCallBackResultEvent();
                                event.setCallback("onScreenshot");
                                event.setResult(photoString);
                                onWebCallBackResultEvent(event);
                            } catch (Exception e) {
                                Log.d(TAG, "Screenshot exception: " + e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public boolean once() {
                            return true;
                        }
                    };
                    String[] permissions;
                    // From Android 13 image reads need READ_MEDIA_IMAGES; older versions use
                    // READ_EXTERNAL_STORAGE.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        permissions = new String[]{
                                Manifest.permission.READ_MEDIA_IMAGES
                        };
                    } else {
                        permissions = new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        };
                    }
                    if (ContextCompat.checkSelfPermission(MainActivity.this, permissions[0])
                            == PackageManager.PERMISSION_GRANTED) {
                        // With permission already held, no handler is registered. doHandle is
                        // called 500 ms later with a one-entry granted result made up here.
                        handler.postDelayed(() -> {
                            resultHandler.doHandle(CommonRequestCode.READ_MEDIA_DATA.getCode(), null, new int[]{PackageManager.PERMISSION_GRANTED});
                        }, 500);
                    } else {
                        // The handler is registered before the request, so the parent class can
                        // route the permission result to it by request code.
                        MainActivity.this.addActivityResultHandler(resultHandler);
                        ActivityCompat.requestPermissions(MainActivity.this, permissions, CommonRequestCode.READ_MEDIA_DATA.getCode());
                    }
                }
            }
        });
        screenshotObserver.register();
    }

    /**
     * Each value read from the page replaces the WebConfig default only when it is non-empty.
     */
    private void initConfigFromWebView() {
        MyWebViewUtil.getConfig(this, "ImmediateFinishPaycode", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d(TAG, String.format("getContig %s: %s", "ImmediateFinishPaycode", value));
                if (!TextUtils.isEmpty(value)) {
                    WebConfig.ImmediateFinishPaycode = value;
                }
            }
        });
        MyWebViewUtil.getConfig(this, "ScreenshotCompressScale", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d(TAG, String.format("getContig %s: %s", "ScreenshotCompressScale", value));
                if (!TextUtils.isEmpty(value)) {
                    try {
                        // A value that does not parse as a float leaves the previous scale in
                        // place.
                        WebConfig.ScreenshotCompressScale = Float.parseFloat(value);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Only stores the alias; the switch happens in onStop once no activity is active.
     */
    public void switchIconWhereDestroy(AppIconUtil.IconAlias alias) {
        this.destroySwitchIcon = alias;
    }

    /**
     * Only ACTION_VIEW intents that carry data are used. The property is always set, and
     * onAppSchemeChange is also called with the same string when logNotify is true.
     */
    private void injectSchemeToWebview(Intent intent, boolean logNotify) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
                String uriString = uri.toString();
                Log.d(TAG, "injectSchemeToWebView: uri: " + uriString);
                injectPropertyToWebview("appscheme", uriString);
                if (logNotify) {
                    WebCallBackResultEvent event = new WebCallBackResultEvent();
                    event.setCallback("onAppSchemeChange");
                    event.setResult(uriString);
                    event.setResultType(WebCallBackResultEvent.ResultType.String);
                    onWebCallBackResultEvent(event);
                }
            }
        }
    }

    /**
     * Used for notification schemes, which skip the action and null checks done in the Intent
     * overload and go straight to the page.
     */
    private void injectSchemeToWebview(String uriString, boolean logNotify) {
        Log.d(TAG, "injectSchemeToWebView: uri: " + uriString);
        injectPropertyToWebview("appscheme", uriString);
        if (logNotify) {
            WebCallBackResultEvent event = new WebCallBackResultEvent();
            event.setCallback("onAppSchemeChange");
            event.setResult(uriString);
            event.setResultType(WebCallBackResultEvent.ResultType.String);
            onWebCallBackResultEvent(event);
        }
    }
}
