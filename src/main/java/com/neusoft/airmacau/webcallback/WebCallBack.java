/*
 * Exposes Android actions to JavaScript running in a WebView, through an object mounted under the
 * name that getMountPoint returns. Payment and page-opening calls parse an optional JSON message
 * and hand a URL or HTML text to CommonWebActivity on the UI thread. Device queries return strings
 * and also pass them to noticeWebCallBack. The ID-card camera and PDF417 scanner register a result
 * handler on the host activity before starting their capture activity, and report back later
 * through noticeWebCallBack. Camera images take two steps: the page first receives a UUID, then
 * calls getResult to fetch the Base64 image once.
 */
package com.neusoft.airmacau.webcallback;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.neusoft.airmacau.activity.AliWebPayActivity;
import com.neusoft.airmacau.activity.CommonWebActivity;
import com.neusoft.airmacau.activity.DynamicActivityResultHandlerActivity;
import com.neusoft.airmacau.activity.IdCardCameraActivity;
import com.neusoft.airmacau.activity.MainActivity;
import com.neusoft.airmacau.activity.Pdf417CaptureActivity;
import com.neusoft.airmacau.activity.WxWebPayActivity;
import com.neusoft.airmacau.config.WebConfig;
import com.neusoft.airmacau.enums.CommonRequestCode;
import com.neusoft.airmacau.event.PaymentCloseEvent;
import com.neusoft.airmacau.event.WebCallBackResultEvent;
import com.neusoft.airmacau.event.WebReadyEvent;
import com.neusoft.airmacau.handlers.ActivityResultHandler;
import com.neusoft.airmacau.utils.AppUtil;
import com.neusoft.airmacau.utils.BitmapUtils;
import com.neusoft.airmacau.utils.JsonUtil;
import com.neusoft.airmacau.utils.PictureUtils;
import com.neusoft.airmacau.utils.SystemUtil;
import com.neusoft.airmacau.webcallback.model.OpenIdCardCameraParams;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description WebView 回调
 */
public class WebCallBack extends BaseWebCallback {

    private static final String TAG = "com.neusoft.airmacau.webcallback.WebCallBack";
    /**
     * Host activity used by every bridge method. Some methods cast it to MainActivity or
     * DynamicActivityResultHandlerActivity, so those calls assume it is one of those types.
     */
    protected Activity mActivity;
    /**
     * Created with new and used only to call startCommonWebActivity, always with mActivity as the
     * context.
     */
    protected CommonWebActivity commonWebActivity = new CommonWebActivity();

    /** 异步结果存储，key=UUID，value=Base64 */
    private final ConcurrentHashMap<String, String> pendingResults = new ConcurrentHashMap<>();
    /**
     * Bound to the main looper, so expiry removals run on the UI thread no matter which thread
     * stored the result.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 5 * 60 * 1000 = 300000 ms, the delay after which an unread image is dropped from
     * pendingResults.
     */
    private static final long RESULT_EXPIRE_MS = 5 * 60 * 1000; // 5 分钟


    public WebCallBack(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 供 JS 获取 Base64 结果
     */
    @JavascriptInterface
    public String getResult(String uuid) {
        // Each result can be read at most once. A second call with the same uuid, a call after the
        // expiry removal, or an unknown uuid all return null.
        return pendingResults.remove(uuid); // 只返回一次，取完即删
    }

    @Override
    public String getMountPoint() {
        // JS 对象名称
        // 如: window.javascriptInterface.getChannel()
        return "javascriptInterface";
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW. If no app handles it, startActivity
     * throws ActivityNotFoundException.
     */
    @JavascriptInterface
    public void openByBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        mActivity.startActivity(intent);
    }

    /**
     * 微信支付
     */
    @JavascriptInterface
    public String wxPay(String msg) {
        // Ignores msg and reports success without starting anything.
        return WebCallBackConstant.SUCCESS;
    }

    /**
     * 微信支付 - webView
     */
    @JavascriptInterface
    public String wxWebPay(String msg) {
        // The raw message is used as the "url" extra without parsing, and the activity is started
        // directly from the calling thread.
        Context context = mActivity;
        Intent intent = new Intent(context, WxWebPayActivity.class);
        intent.putExtra("url", msg);
        context.startActivity(intent);

        return WebCallBackConstant.SUCCESS;
    }

    /**
     * 支付宝支付 - webView
     */
    @JavascriptInterface
    public String aliWebPay(String msg) {
        Context context = mActivity;
        Intent intent = new Intent(context, AliWebPayActivity.class);
        intent.putExtra("url", msg);
        context.startActivity(intent);

        return WebCallBackConstant.SUCCESS;
    }

    /**
     * open wap web
     */
    @JavascriptInterface
    public String unionWebPay(String msg) {
        // unionWebPay, bocOthPay, cptPay and mpayPay route through startWebWithText, so their
        // message is treated as page text rather than a URL.
        return startWebWithText(msg);
    }

    /**
     * boc web
     */
    @JavascriptInterface
    public String bocPay(String msg) {
        // bocPay, icbcWapPay, icbcOthPay and onepPay route through startWebWithUrl, which also
        // looks up the immediate-finish code.
        return startWebWithUrl(msg);
    }

    /**
     * boc web others
     */
    @JavascriptInterface
    public String bocOthPay(String msg) {
        return startWebWithText(msg);
    }

    /**
     * icbc web
     */
    @JavascriptInterface
    public String icbcWapPay(String msg) {
        // Logs the full payment message before routing it.
        Log.d(TAG, "icbcWapPay: .msg: " + msg);

        return startWebWithUrl(msg);
    }

    /**
     * icbc web others
     */
    @JavascriptInterface
    public String icbcOthPay(String msg) {
        return startWebWithUrl(msg);
    }

    /**
     * cpt
     */
    @JavascriptInterface
    public String cptPay(String msg) {
        return startWebWithText(msg);
    }

    /**
     * 1pplus
     */
    @JavascriptInterface
    public String onepPay(String msg) {
        return startWebWithUrl(msg);
    }

    /**
     * mpayPay
     */
    @JavascriptInterface
    public String mpayPay(String msg) {
        return startWebWithText(msg);
    }

    /**
     * startWebWithUrl
     */
    @JavascriptInterface
    public String startWebWithUrl(String msg) {
        // Falls back to the raw message, so a plain string such as a bare URL fails JSON parsing
        // and is used as the URL itself. Valid JSON without "content" yields null instead.
        String strMsg = msg;
        String eventId = null;

        Gson gson = new Gson();
        try {
            Map<String, String> map = gson.fromJson(msg, new TypeToken<Map<String, String>>() {}.getType());
            strMsg = map.get("content");
            eventId = map.get("eventID");
        } catch (Exception e) {
            Log.d(TAG, "startWebWithUrl" + " ParseJsonException: "+ e.getLocalizedMessage() );
            e.printStackTrace();
        }
        // The parsed content and eventID go to the two-argument overload, which is not exposed to
        // the page.
        return startWebWithUrl(strMsg, eventId);
    }

    /**
     * startWebWithUrl
     */
    public String startWebWithUrl(String msg, String eventID) {
        Log.d(TAG, "startWebWithUrl: "+ msg+" " + eventID+ " "+WebConfig.ImmediateFinishPaycode);
        // "2" is the default flag. It becomes "1" only when the event ID is found inside
        // WebConfig.ImmediateFinishPaycode.
        String finish = "2";
        // The check is a substring test. For example, with ImmediateFinishPaycode "A1,B2", the
        // eventID "A1" gives "1", while a null or empty eventID always keeps "2".
        if (eventID != null && !TextUtils.isEmpty(eventID) && !TextUtils.isEmpty(WebConfig.ImmediateFinishPaycode) && WebConfig.ImmediateFinishPaycode.contains(eventID)) {
            finish = "1";
        }
        // The lambda can only capture an effectively final variable, so the flag is copied here.
        String finalFinish = finish;
        mActivity.runOnUiThread(() -> commonWebActivity.startCommonWebActivity(mActivity, "", msg, finalFinish, "1", null));
        return WebCallBackConstant.SUCCESS;
    }

    /**
     * startWebWithUrl ex2
     */
    @JavascriptInterface
    public String startWebWithUrlEx2(String msg) {
        String strUrl;
        String strTitle;
        Gson gson = new Gson();
        // Unlike startWebWithUrl, there is no try/catch: malformed JSON throws out of the bridge
        // call, and a missing "url" passes null on.
        Map<String, String> map = gson.fromJson(msg, new TypeToken<Map<String, String>>() {}.getType());
        strUrl = map.get("url");
        strTitle = map.get("title");
        // A missing title is replaced by an empty string, but a missing url is not.
        if (strTitle == null) {
            strTitle = "";
        }

        Log.d(TAG, "startWebWithUrl: "+ strUrl);
        String finalStrTitle = strTitle;
        mActivity.runOnUiThread(() -> commonWebActivity.startCommonWebActivity(mActivity, finalStrTitle, strUrl, "2", "1", null));
        return WebCallBackConstant.SUCCESS;
    }

    /**
     * startWebWithText
     */
    @JavascriptInterface
    public String startWebWithText(String msg) {
        Log.d(TAG, "startWebWithText: " + msg);
        // Same fallback as startWebWithUrl: non-JSON input is used as the HTML text itself. Any
        // eventID found is parsed but never used.
        String strMsg = msg;
        String eventId = null;
        Gson gson = new Gson();
        try {
            Map<String, String> map = gson.fromJson(msg, new TypeToken<Map<String, String>>() {
            }.getType());
            strMsg = map.get("content");
            eventId = map.get("eventID");
        } catch (Exception e) {
            Log.d(TAG, "startWebWithUrl" + " ParseJsonException: "+ e.getLocalizedMessage() );
            e.printStackTrace();
        }
        String finalStrMsg = strMsg;
        // The flag pair here is fixed at "1","2", whereas the URL variants pass the computed
        // finish flag and "1".
        mActivity.runOnUiThread(() -> commonWebActivity.startCommonWebActivity(mActivity, "", finalStrMsg, "1", "2", null));
        return WebCallBackConstant.SUCCESS;
    }

    /**
     * startWebWithText Ex2
     */
    public String startWebWithTextEx2(String msg) {
        // Not annotated with @JavascriptInterface, so the page cannot call it. It reads "baseurl"
        // and "webtext", and is the only caller here that passes a non-null base URL.
        String baseUrl = "";
        String webText = "";
        Gson gson = new Gson();
        Map<String, String> map = gson.fromJson(msg, new TypeToken<Map<String, String>>() {
        }.getType());
        baseUrl = map.get("baseurl");
        webText = map.get("webtext");
        String finalBaseUrl = baseUrl;
        String finalWebText = webText;
        mActivity.runOnUiThread(() -> commonWebActivity.startCommonWebActivity(mActivity, "", finalWebText, "1", "2", finalBaseUrl));
        return WebCallBackConstant.SUCCESS;
    }

    /**
     * 拷贝到粘贴板
     */
    @JavascriptInterface
    public String clipBoard(String msg) {
        // Reads the clipboard service through the base context of the host activity.
        ClipboardManager clipboard =
                (ClipboardManager) mActivity.getBaseContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is null; only the message text is copied.
        ClipData clip = ClipData.newPlainText(null, msg);
        clipboard.setPrimaryClip(clip);
        // The toast must run on the UI thread, and the cast requires the host to be a
        // MainActivity.
        mActivity.runOnUiThread(() -> ((MainActivity) mActivity).toast("common.label.copySuccess"));

        return WebCallBackConstant.SUCCESS;
    }

    /**
     * 清除 Cookie
     */
    @JavascriptInterface
    public String clearCookie() {
        Log.d(TAG, "ClearCookie");
        CookieManager cookieManager = CookieManager.getInstance();
        // removeAllCookies runs asynchronously with no callback, so Success is returned before the
        // removal is guaranteed to have finished.
        cookieManager.removeAllCookies(null);
        return WebCallBackConstant.SUCCESS;
    }

    /**
     * 发送支付关闭事件
     */
    @JavascriptInterface
    public void oClose() {
        Log.d(TAG, "oClose: ==============");
        PaymentCloseEvent event = new PaymentCloseEvent();
        // Posts on the default EventBus; any subscribers registered for PaymentCloseEvent are
        // notified.
        EventBus.getDefault().post(event);
    }


    /**
     * webView获取当前产品轨迹
     */
    @JavascriptInterface
    public String getChannel() {
        // The value is both sent through noticeWebCallBack and returned directly.
        String msg = "android";
        noticeWebCallBack(msg);
        return msg;
    }

    /**
     * webView获取当前产品版本号
     */
    @JavascriptInterface
    public String getVersion() {

        // The version is a fixed string in code, not read from the package info.
        String msg = "1.18.5";
        noticeWebCallBack(msg);
        return msg;
    }

    /**
     * 获取当前系统语言
     */
    @JavascriptInterface
    public String getSystemLanguage() {
        return SystemUtil.getSystemLanguage();
    }

    /**
     * 获取系统支持语言列表
     */
    @JavascriptInterface
    public String[] getSystemLanguageList() {
        // Each locale is reduced to its language code, so regional variants such as en-US and
        // en-GB both yield "en" and can repeat in the array.
        Locale[] locales = SystemUtil.getSystemLanguageList();
        String[] languages = new String[locales.length];

        for (int i = 0; i < locales.length; i++) {
            languages[i] = locales[i].getLanguage();
        }

        return languages;
    }

    /**
     * 获取当前系统版本号
     */
    @JavascriptInterface
    public String getSystemVersion() {
        String msg = SystemUtil.getSystemVersion();
        // Unlike getChannel, this returns whatever noticeWebCallBack returns rather than the raw
        // value.
        return noticeWebCallBack(msg);
    }

    /**
     * 获取设备模型
     */
    @JavascriptInterface
    public String getSystemModel() {
        String msg = SystemUtil.getSystemModel();
        return noticeWebCallBack(msg);
    }

    /**
     * 获取品牌
     */
    @JavascriptInterface
    public String getDeviceBrand() {
        String msg = SystemUtil.getDeviceBrand();
        return noticeWebCallBack(msg);
    }

    /**
     * 去应用市场
     */
    @JavascriptInterface
    public String gotoAppStore() {
        // Reports "Success" regardless of whether the store could be opened.
        String msg = "Success";
        AppUtil.gotoAppStore(mActivity, null);
        noticeWebCallBack(msg);
        return msg;

    }

    /**
     * 跳转到第三方App
     */
    @JavascriptInterface
    public String startScheme(String scheme) {
        // The outcome string from AppUtil.startScheme is both sent to the page and returned.
        String msg = AppUtil.startScheme(mActivity, scheme);
        noticeWebCallBack(msg);
        return msg;
    }


    /**
     * 当web页面渲染完成时
     */
    @JavascriptInterface
    public String onWebReady() {
        String msg = "Success";

        WebReadyEvent event = new WebReadyEvent();
        // Subscribers to WebReadyEvent on the default EventBus learn that the page has finished
        // rendering.
        EventBus.getDefault().post(event);

        return msg;
    }

    /**
     * 打开身份证识别相机
     */
    @JavascriptInterface
    public String openIdCardCamera(String params) {
        Intent intent = new Intent(this.mActivity, IdCardCameraActivity.class);

        String callbackFn = null;
        // With null or empty params, no extras are added and the callback stays null. Malformed
        // JSON makes fromJson throw out of the method.
        if (params != null && !params.isEmpty()) {
            OpenIdCardCameraParams pObj = new Gson().fromJson(params, OpenIdCardCameraParams.class);
            callbackFn = pObj.callbackFn;
            intent.putExtra(IdCardCameraActivity.REQUEST_INTENT_KEY_TIPS_CONTENT, pObj.tips);
            intent.putExtra(IdCardCameraActivity.REQUEST_INTENT_KEY_ON_TAKE_ERROR_MSG, pObj.onErrorMsg);
        }
        
        // An empty callback name is normalized to null so that notifyIdCardResult uses the default
        // single-argument notification.
        final String finalCallbackFn = TextUtils.isEmpty(callbackFn) ? null : callbackFn;

        Activity act = this.mActivity;
        // The handler is only registered when the host supports dynamic handlers. The camera is
        // started either way.
        if (act instanceof DynamicActivityResultHandlerActivity) {
            DynamicActivityResultHandlerActivity activity = (DynamicActivityResultHandlerActivity) act;
            // The previous handler for this request code is removed first, so repeated calls
            // replace the handler instead of stacking them.
            activity.removeActivityResultHandler(CommonRequestCode.REQUEST_CODE_ID_CARD_CAMERA.getCode());
            activity.addActivityResultHandler(new ActivityResultHandler() {

                @Override
                public boolean canHandle(int requestCode) {
                    // This handler matches on the request code alone.
                    return CommonRequestCode.REQUEST_CODE_ID_CARD_CAMERA.getCode() == requestCode;
                }

                @Override
                public boolean canHandle(int requestCode, int resultCode, Intent data) {
                    // Declines the three-argument check, so the request-code check above is the
                    // only way this handler is selected.
                    return false;
                }

                @Override
                public void doHandle(int requestCode, int resultCode, Intent data) {
                    // 500: 无权限, 0: 用户取消, 200: 成功
                    if (resultCode == IdCardCameraActivity.RESULT_PERMISSION_DENIED) {
                        // Result codes are tested in this order: permission denied, user cancel
                        // (silently ignored, with no notification), missing data, photo taken, and
                        // anything else reported as Failed.
                        notifyIdCardResult(finalCallbackFn, "Permission");
                        return;
                    }
                    if (resultCode == Activity.RESULT_CANCELED) {
                        Log.d(TAG, "doHandle: cancelled by user, ignore");
                        return;
                    }
                    if (data == null) {
                        notifyIdCardResult(finalCallbackFn, "Failed");
                        return;
                    }
                    if (resultCode == IdCardCameraActivity.RESULT_TAKE_PHOTO) {
                        String path = data.getStringExtra(IdCardCameraActivity.RESULT_IMG_PATH_KEY);
                        // When no image path comes back, the page receives Success instead of a
                        // UUID and has nothing to fetch.
                        if (path == null || path.isEmpty()) {
                            notifyIdCardResult(finalCallbackFn, WebCallBackConstant.SUCCESS);
                            return;
                        }

                        // Scales the picture from its file path, then Base64-encodes the bitmap.
                        String base64 = BitmapUtils.toBase64(PictureUtils.getScaledBitmap(path, WebCallBack.this.mActivity));
                        
                        String uuid = UUID.randomUUID().toString();
                        // The image is kept under a fresh random UUID so that only the UUID passes
                        // through the callback.
                        pendingResults.put(uuid, base64);

                        // 5 分钟后自动清除
                        handler.postDelayed(() -> pendingResults.remove(uuid), RESULT_EXPIRE_MS);

                        // The page must call getResult with this UUID within 300000 ms; after
                        // that, the delayed removal has discarded the image.
                        notifyIdCardResult(finalCallbackFn, uuid);
                    } else {
                        notifyIdCardResult(finalCallbackFn, "Failed");
                    }
                }
            });
        }
        // Runs even when no handler was registered, so the capture activity always opens.
        this.mActivity.startActivityForResult(intent, CommonRequestCode.REQUEST_CODE_ID_CARD_CAMERA.getCode());
        return WebCallBackConstant.SUCCESS;
    }

    private void notifyIdCardResult(String callbackFn, String value) {
        // A null callback uses the default callback of noticeWebCallBack; otherwise the result
        // goes to the named function.
        if (callbackFn == null) {
            noticeWebCallBack(value);
        } else {
            noticeWebCallBack(callbackFn, value);
        }
    }

    /**
     * 打开扫描PDF417
     */
    @JavascriptInterface
    public String openPdf417Capture(final String params) {
        // The parsed object must contain "callback", which is read when the result arrives.
        final JsonObject obj = JsonUtil.fromJson(params);
        // The cast throws ClassCastException if the host activity does not support dynamic result
        // handlers.
        final DynamicActivityResultHandlerActivity activity = (DynamicActivityResultHandlerActivity) mActivity;
        activity.addActivityResultHandler(new ActivityResultHandler() {
            // Carries the parsed scan result from the three-argument canHandle to doHandle, so
            // canHandle must be called first for the same result.
            private IntentResult result;

            @Override
            public boolean canHandle(int requestCode) {
                // Never matches on the request code alone; selection depends on the parsed result
                // below.
                return false;
            }

            @Override
            public boolean canHandle(int requestCode, int resultCode, Intent data) {
                // parseActivityResult returns null for request codes other than
                // IntentIntegrator.REQUEST_CODE. The handler also accepts RESULT_ALBUM, which the
                // capture activity returns for a picture chosen from the album.
                result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                // 600: Pdf417CaptureActivity 返回结果
                return result != null || resultCode == Pdf417CaptureActivity.RESULT_ALBUM;
            }

            @Override
            public void doHandle(int requestCode, int resultCode, Intent data) {
                String content = null;
                boolean success = false;
                // On the album path, content and success come from the result extras, with success
                // defaulting to false.
                if (resultCode == Pdf417CaptureActivity.RESULT_ALBUM) {
                    content = data.getStringExtra(Pdf417CaptureActivity.IntentResult.RESULT_INTENT_KEY_CONTENT.name());
                    success = data.getBooleanExtra(Pdf417CaptureActivity.IntentResult.RESULT_INTENT_KEY_SUCCESS.name(), false);
                } else {
                    // On the scanner path, empty contents report "Cancelled" with success false.
                    if (result != null && result.getContents() != null) {
                        content = result.getContents();
                        success = true;

                        Log.d(TAG, "doHandle: Scanned" + content);
                    } else {
                        Log.d(TAG, "doHandle: Cancelled");
                        content = "Cancelled";
                    }
                }

                // 转义扫描内容，避免破坏回调对象字面量
                String safeContent = content == null ? null : content.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
                // A missing "callback" key makes this line throw, so the page never hears back.
                String callback = obj.get("callback").getAsString();
                // The content goes inside single quotes in an object literal. For example, the
                // content it's becomes {'content': 'it\'s', 'success': true}, and null content
                // appears as 'null'.
                noticeWebCallBack(callback, String.format("{'content': '%s', 'success': %s}", safeContent, success), WebCallBackResultEvent.ResultType.Object);

                // The handler removes itself after one result, so each scan request is answered
                // once.
                activity.removeActivityResultHandler(this);
            }
        });

        // Restricts the scanner to PDF_417 codes on camera 0, with a beep and without saving the
        // barcode image.
        IntentIntegrator integrator = new IntentIntegrator(mActivity)
                .setCaptureActivity(Pdf417CaptureActivity.class)
                .setDesiredBarcodeFormats("PDF_417").setPrompt("").setCameraId(0).setBeepEnabled(true)
                .setBarcodeImageEnabled(false);

        Intent intent = integrator.createScanIntent();

        JsonElement topTextElem = obj.get("topText");
        // A missing or JSON-null "topText" is sent as an empty string.
        intent.putExtra(Pdf417CaptureActivity.IntentRequest.REQ_INTENT_KEY_TOP_TEXT.name(), topTextElem == null || topTextElem.isJsonNull() ? "" : topTextElem.getAsString());

        JsonElement bottomTextElem = obj.get("bottomText");
        // A missing or JSON-null "bottomText" is handled the same way as topText.
        intent.putExtra(Pdf417CaptureActivity.IntentRequest.REQ_INTENT_KEY_BOTTOM_TEXT.name(), bottomTextElem == null || bottomTextElem.isJsonNull() ? "" : bottomTextElem.getAsString());

        // Uses the request code of IntentIntegrator so that parseActivityResult recognizes the
        // scanner's reply.
        mActivity.startActivityForResult(intent, IntentIntegrator.REQUEST_CODE);

        // Returns "OK" rather than the Success constant used by the other methods.
        return "OK";
    }

    @JavascriptInterface
    public String openActivitySecure() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // FLAG_SECURE stops the window content from appearing in screenshots and on
                // non-secure displays. It is applied on the UI thread after this method has
                // already returned.
                WebCallBack.this.mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        });
        return "Success";
    }

    @JavascriptInterface
    public String closeActivitySecure() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears the flag on the UI thread, so screenshots of the window are possible
                // again.
                WebCallBack.this.mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        });
        return "Success";
    }
    
    @JavascriptInterface
    public String getLatestScreenshot() {
        // Reads a static URI held in AppUtil; if none has been recorded, the page gets an empty
        // string.
        Uri uri = AppUtil.recentScreenshot;
        if (uri == null) {
            return "";
        }
        // Only the path part of the URI is returned; for a content URI this is not a file-system
        // path.
        String path = uri.getPath();

        Log.i(TAG, "getLatestScreenshot(JS): " + path);

        return path;
    }

}
