/*
 * Exercises the "javascriptInterface" bridge that the page calls to open URLs or HTML in in-app
 * web screens and payment screens. It also reports device facts, launches the store or other apps,
 * and handles the clipboard, cookies, the secure-window flag and the latest screenshot. A call
 * that opens a screen only starts an intent. openWebScreen takes the next started intent and
 * builds the activity from it, so screens must be opened in the same order as the calls that asked
 * for them. Answers meant for the page are checked in the scripts RecordingWebView recorded.
 */
package com.neusoft.airmacau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Build;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.neusoft.airmacau.activity.AliWebPayActivity;
import com.neusoft.airmacau.activity.CommonWebActivity;
import com.neusoft.airmacau.activity.WxWebPayActivity;
import com.neusoft.airmacau.config.WebConfig;
import com.neusoft.airmacau.exceptions.JsonDecodeException;
import com.neusoft.airmacau.utils.JsonUtil;
import com.neusoft.airmacau.webcallback.WebCallBack;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Locale;

public class WebBridgeTest extends AppHost {

    private WebCallBack web() {
        return bridge("javascriptInterface");
    }

    private CommonWebActivity openWebScreen() {
        return open(CommonWebActivity.class, nextStarted());
    }

    /**
     * The payment screens and the common web screen all host their page in a view with this id.
     */
    private static ShadowWebView page(android.app.Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.common_webview));
    }

    /** With history behind the page, back closes the screen at once (finish "1") or goes back first ("2"). */
    private static boolean backClosesAtOnce(CommonWebActivity screen) {
        // Two history entries make a back press able to go back; isFinishing then tells whether
        // the screen closed at once instead.
        page(screen).pushEntryToHistory("https://bank.example/1");
        page(screen).pushEntryToHistory("https://bank.example/2");
        screen.getOnBackPressedDispatcher().onBackPressed();
        return screen.isFinishing();
    }

    @Test
    public void openByBrowserViewsTheUrl() {
        web().openByBrowser("https://www.carrier.example/news");
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.carrier.example/news", view.getDataString());
    }

    @Test
    public void webScreenByUrlLoadsItAndFinishesByPayCode() {
        String paycode = WebConfig.ImmediateFinishPaycode;
        // A comma-separated list of event IDs whose screen closes at once on back; the static is
        // saved and restored in finally.
        WebConfig.ImmediateFinishPaycode = "BOC_PAY,ONEP_PAY";
        try {
            // BOC_PAY is in the list, so back closes at once. ICBC_WAP and an empty eventID are
            // not in the list. Once the list is null, even BOC_PAY goes back first.
            assertEquals("Success", web().bocPay("{\"content\":\"https://boc.example/pay\",\"eventID\":\"BOC_PAY\"}"));
            CommonWebActivity screen = openWebScreen();
            assertEquals("https://boc.example/pay", RecordingWebView.pageUrl);
            assertTrue(backClosesAtOnce(screen));

            web().icbcWapPay("{\"content\":\"https://icbc.example/pay\",\"eventID\":\"ICBC_WAP\"}");
            assertFalse(backClosesAtOnce(openWebScreen()));
            web().onepPay("{\"content\":\"https://onep.example/pay\",\"eventID\":\"\"}");
            assertFalse(backClosesAtOnce(openWebScreen()));
            web().startWebWithUrl("https://plain.example/");
            assertEquals("https://plain.example/", page(openWebScreen()).getLastLoadedUrl());
            WebConfig.ImmediateFinishPaycode = null;
            web().icbcOthPay("{\"content\":\"https://icbc.example/oth\",\"eventID\":\"BOC_PAY\"}");
            assertFalse(backClosesAtOnce(openWebScreen()));
        } finally {
            WebConfig.ImmediateFinishPaycode = paycode;
        }

        // The JSON form carries url and title; the title is shown in tv_title. With history
        // present, the left button goes back once instead of finishing.
        web().startWebWithUrlEx2("{\"url\":\"https://hotel.example/\",\"title\":\"Hotels\"}");
        CommonWebActivity titled = openWebScreen();
        assertEquals("Hotels", ((TextView) titled.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("https://hotel.example/", page(titled).getLastLoadedUrl());
        page(titled).pushEntryToHistory("https://hotel.example/");
        page(titled).pushEntryToHistory("https://hotel.example/rooms");
        titled.findViewById(R.id.btn_left).performClick();
        assertEquals(1, page(titled).getGoBackInvocations());
        assertFalse(titled.isFinishing());
    }

    @Test
    public void webScreenByTextLoadsTheHtmlAndClosesAtOnce() {
        // Text content is loaded as text/html through loadDataWithBaseURL; with no history behind
        // it, the left button finishes the screen.
        web().unionWebPay("{\"content\":\"<form id=pay></form>\",\"eventID\":\"UNION\"}");
        CommonWebActivity screen = openWebScreen();
        assertEquals("<form id=pay></form>", page(screen).getLastLoadDataWithBaseURL().data);
        assertEquals("text/html", page(screen).getLastLoadDataWithBaseURL().mimeType);
        screen.findViewById(R.id.btn_left).performClick();
        assertTrue(screen.isFinishing());

        // mpayPay takes the HTML itself rather than JSON, while startWebWithTextEx2 reads baseurl
        // and webtext fields.
        web().mpayPay("<p>bare text</p>");
        assertEquals("<p>bare text</p>", page(openWebScreen()).getLastLoadDataWithBaseURL().data);
        web().startWebWithTextEx2("{\"baseurl\":\"https://cpt.example/\",\"webtext\":\"<b>cpt</b>\"}");
        ShadowWebView.LoadDataWithBaseURL loaded = page(openWebScreen()).getLastLoadDataWithBaseURL();
        assertEquals("https://cpt.example/", loaded.baseUrl);
        assertEquals("<b>cpt</b>", loaded.data);
    }

    @Test
    public void oCloseClosesThePaymentScreens() {
        // A single oClose finishes both payment screens opened before it.
        web().cptPay("<p>cpt</p>");
        CommonWebActivity screen = openWebScreen();
        web().wxWebPay("https://wx.example/pay");
        WxWebPayActivity wx = open(WxWebPayActivity.class, nextStarted());
        web().oClose();
        assertTrue(screen.isFinishing());
        assertTrue(wx.isFinishing());
    }

    @Test
    public void walletPayScreensHandTheSchemeToTheWalletOrReportItMissing() {
        // The screen loads the URL with a Referer header. Ordinary https navigation stays in the
        // WebView, while the wallet scheme is intercepted and started as a VIEW intent.
        assertEquals("Success", web().aliWebPay("https://ali.example/pay"));
        AliWebPayActivity ali = open(AliWebPayActivity.class, nextStarted());
        assertEquals("https://ali.example/pay", page(ali).getLastLoadedUrl());
        assertEquals("http://www.carrier.example/", page(ali).getLastAdditionalHttpHeaders().get("Referer"));
        WebView aliPage = ali.findViewById(R.id.common_webview);
        assertFalse(page(ali).getWebViewClient().shouldOverrideUrlLoading(aliPage, "https://ali.example/next"));
        assertTrue(page(ali).getWebViewClient().shouldOverrideUrlLoading(aliPage, "alipays://platformapi/startapp?x=1"));
        assertEquals("alipays://platformapi/startapp?x=1", nextStarted().getDataString());

        web().wxWebPay("https://wx.example/pay");
        WxWebPayActivity wx = open(WxWebPayActivity.class, nextStarted());
        WebView wxPage = wx.findViewById(R.id.common_webview);
        // checkActivities(true) makes an unresolvable start fail, as on a device without the
        // wallet app. The intercepted scheme then finishes the screen and sends wxPayCallback(-4)
        // to the page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(page(wx).getWebViewClient().shouldOverrideUrlLoading(wxPage, "weixin://wap/pay?prepayid=1"));
        idle();
        assertTrue(wx.isFinishing());
        assertTrue(scripts().contains("wxPayCallback(-4)"));
    }

    @Test
    public void deviceFactsAnswerAndReachNativeCallBack() {
        // Each getter returns its value and also passes it to window.nativeCallBack; those scripts
        // appear only after the looper is drained.
        assertEquals("android", web().getChannel());
        assertEquals("1.18.5", web().getVersion());
        assertEquals(Locale.getDefault().getLanguage(), web().getSystemLanguage());
        // One entry per available locale.
        assertEquals(Locale.getAvailableLocales().length, web().getSystemLanguageList().length);
        assertEquals(Build.VERSION.RELEASE, web().getSystemVersion());
        assertEquals(Build.MODEL, web().getSystemModel());
        assertEquals(Build.BRAND, web().getDeviceBrand());
        idle();
        for (String fact : new String[]{"android", "1.18.5", Build.VERSION.RELEASE, Build.MODEL, Build.BRAND}) {
            assertTrue(fact, scripts().contains("window.nativeCallBack(\"" + fact + "\")"));
        }
    }

    @Test
    public void appStoreAndSchemeOpenTheAppThatTakesThem() {
        // Activity checking is still off here, so the store intent counts as started even though
        // nothing resolves it.
        assertEquals("Success", web().gotoAppStore());
        assertEquals("market://details?id=com.neusoft.airmacau", nextStarted().getDataString());

        // With checking on, a scheme that no activity handles gives "Failed"; once an activity
        // with a matching VIEW filter is registered, it gives "Success" and starts that intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("Failed", web().startScheme("othertravel://booking"));
        ComponentName other = new ComponentName("com.other.travel", "com.other.travel.Booking");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("othertravel");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(other, filter);
        assertEquals("Success", web().startScheme("othertravel://booking"));
        assertEquals(Uri.parse("othertravel://booking"), nextStarted().getData());
    }

    @Test
    public void clipBoardCopiesAndToastsTheTranslation() {
        // After copying, the bridge asks the page for the translated message via getI18n and waits
        // on the evaluateJavascript callback. answer supplies the page's reply, which is then
        // shown through window.Toast.
        assertEquals("Success", web().clipBoard("MFM-PEK NX001"));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("MFM-PEK NX001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        RecordingWebView.answer("window.getI18n(\"common.label.copySuccess\")", "\"Copied\"");
        assertTrue(scripts().contains("window.Toast('INFO', \"Copied\")"));
    }

    @Test
    public void cookiesSecureWindowAndLatestScreenshot() {
        CookieManager.getInstance().setCookie("https://img.carrier.example", "session=1");
        // Clearing is expected to remove this cookie, so reading it back gives null.
        assertEquals("Success", web().clearCookie());
        assertNull(CookieManager.getInstance().getCookie("https://img.carrier.example"));

        // Toggles FLAG_SECURE on the main activity's window.
        web().openActivitySecure();
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        web().closeActivitySecure();
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        // With no screenshot recorded, an empty string comes back rather than null.
        com.neusoft.airmacau.utils.AppUtil.recentScreenshot = null;
        assertEquals("", web().getLatestScreenshot());
    }

    @Test
    public void jsonUtilRejectsTextThatIsNoObject() {
        // Only a JSON object is accepted; an array, plain text, a truncated object and null each
        // throw JsonDecodeException.
        assertEquals(1, JsonUtil.fromJson("{\"a\":1}").get("a").getAsInt());
        for (String text : new String[]{"[1]", "plain", "{\"a\":", null}) {
            assertThrows(JsonDecodeException.class, () -> JsonUtil.fromJson(text));
        }
    }
}
