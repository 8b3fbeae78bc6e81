/*
 * Checks the main activity's own behaviour: what it loads and mounts at start, the back key, deep
 * links, and how results reach the page through EventBus and window callbacks. It also covers
 * reading config and translations from the page, the file chooser, exit, and the order in which
 * activity-result handlers are asked. RecordingWebView records every script the app sends and,
 * through answer, plays the page's reply to an evaluated script.
 */
package com.neusoft.airmacau;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.neusoft.airmacau.config.WebConfig;
import com.neusoft.airmacau.event.WebCallBackResultEvent;
import com.neusoft.airmacau.handlers.ActivityResultHandler;
import com.neusoft.airmacau.webcallback.DeviceCallBack;
import com.neusoft.airmacau.webcallback.WebCallBack;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppHost {
    private static final String ROOT = "https://img.carrier.example/app_h5/index.html";

    @Test
    public void startLoadsRootMountsBridgesAndPinsThePage() {
        // The "flight_check_in" notification channel exists as soon as the app has started.
        assertNotNull(main.getSystemService(NotificationManager.class).getNotificationChannel("flight_check_in"));
        assertEquals(ROOT, RecordingWebView.pageUrl);
        // The root is loaded with a Referer header.
        assertEquals("http://www.carrier.example/", RecordingWebView.pageHeaders.get("Referer"));
        // All five bridge mounts must be present after launch.
        for (String mount : new String[]{"javascriptInterface", "nDeviceInterface", "nFileInterface", "nSignInInterface", "nNotificationInterface"}) {
            assertNotNull(mount, bridge(mount));
        }
        assertTrue(scripts().contains("onActivityResume()"));

        // A page start elsewhere does not move the loaded page: pageUrl stays ROOT.
        main.mainWebViewClient.onPageStarted(main.mWebView, "https://elsewhere.example/", null);
        assertEquals(ROOT, RecordingWebView.pageUrl);
        main.mainWebViewClient.onPageFinished(main.mWebView, ROOT);
        // After the page finishes, the safe insets are written to window; under Robolectric both
        // are 0.
        assertTrue(scripts().contains("window.safeInsetsTop = 0;window.safeInsetsBottom = 0;"));
    }

    @Test
    public void backWalksTheHistoryThenCloses() {
        ShadowWebView webView = shadowOf(main.mWebView);
        // Two history entries, so the first back press can go back.
        webView.pushEntryToHistory(ROOT);
        webView.pushEntryToHistory(ROOT + "#flights");
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(main.isFinishing());
        main.getOnBackPressedDispatcher().onBackPressed();
        // With no history left, the second press finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void deepLinkSetsTheSchemeAndTellsARunningPage() {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("airmacaub2capp://order?id=1")));
        // The link is written as a JSON string, so the slashes come out escaped as \/.
        assertTrue(scripts().contains("window.appscheme=\"airmacaub2capp:\\/\\/order?id=1\""));
        // On a cold start the page is not told of a change.
        assertFalse(scripts().contains("onAppSchemeChange"));

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("airmacaub2capp://trip")));
        idle();
        assertTrue(scripts().contains("window.appscheme=\"airmacaub2capp:\\/\\/trip\""));
        // A link arriving while the app runs sets the scheme and also calls onAppSchemeChange.
        assertTrue(scripts().contains("window.onAppSchemeChange(\"airmacaub2capp:\\/\\/trip\")"));
    }

    @Test
    public void resultsReachThePageQuotedOrRaw() {
        WebCallBackResultEvent event = new WebCallBackResultEvent();
        event.setResult("a\"b");
        // With no callback set, the result goes to window.nativeCallBack, quoted as a string.
        EventBus.getDefault().post(event);
        event.setCallback("onDone");
        EventBus.getDefault().post(event);
        // The Object type passes the result into the call raw, without quotes.
        event.setResultType(WebCallBackResultEvent.ResultType.Object);
        event.setResult("{\"code\":1}");
        EventBus.getDefault().post(event);
        idle();
        assertTrue(scripts().contains("window.nativeCallBack(\"a\\\"b\")"));
        assertTrue(scripts().contains("window.onDone(\"a\\\"b\")"));
        assertTrue(scripts().contains("window.onDone({\"code\":1})"));
    }

    @Test
    public void otherMainScreenVersionQuotesResultsToo() {
        // Stops main from answering the event, so only the other screen writes the callback.
        EventBus.getDefault().unregister(main);
        ((ViewGroup) main.mWebView.getParent()).removeView(main.mWebView);
        open(com.neusoft.airmacau.avtivity.MainActivity.class, null);
        WebCallBackResultEvent event = new WebCallBackResultEvent();
        event.setResult("say \"hi\"\n");
        EventBus.getDefault().post(event);
        idle();
        // Both the quote and the newline are escaped in the string the page gets.
        assertEquals("\"say \\\"hi\\\"\\n\"", calledWith("nativeCallBack"));
    }

    @Test
    public void pageReadyReadsConfigAndKeepsOldValuesOnBadAnswers() {
        // WebConfig holds statics, so the old values are restored in finally for the tests that
        // follow.
        String paycode = WebConfig.ImmediateFinishPaycode;
        float scale = WebConfig.ScreenshotCompressScale;
        try {
            assertEquals("Success", this.<WebCallBack>bridge("javascriptInterface").onWebReady());
            idle();
            // onWebReady makes the app ask the page for each config key; answer plays back the
            // page's reply.
            RecordingWebView.answer("window.getConfig(\"ImmediateFinishPaycode\")", "\"BOC_PAY,ICBC_WAP\"");
            RecordingWebView.answer("window.getConfig(\"ScreenshotCompressScale\")", "0.25");
            assertEquals("BOC_PAY,ICBC_WAP", WebConfig.ImmediateFinishPaycode);
            assertEquals(0.25f, WebConfig.ScreenshotCompressScale, 0f);

            // A null or non-numeric reply leaves the earlier values untouched.
            RecordingWebView.answer("window.getConfig(\"ImmediateFinishPaycode\")", "null");
            RecordingWebView.answer("window.getConfig(\"ScreenshotCompressScale\")", "\"half\"");
            assertEquals("BOC_PAY,ICBC_WAP", WebConfig.ImmediateFinishPaycode);
            assertEquals(0.25f, WebConfig.ScreenshotCompressScale, 0f);
        } finally {
            WebConfig.ImmediateFinishPaycode = paycode;
            WebConfig.ScreenshotCompressScale = scale;
        }
    }

    @Test
    public void toastShowsThePageTranslationOnlyWhenThereIsOne() {
        main.toast("common.label.copySuccess");
        // An empty translation shows no toast.
        RecordingWebView.answer("window.getI18n(\"common.label.copySuccess\")", "\"\"");
        assertFalse(scripts().contains("window.Toast("));
        main.toast("common.label.copySuccess");
        RecordingWebView.answer("window.getI18n(\"common.label.copySuccess\")", "\"Copied\"");
        // A translation is passed to window.Toast with the INFO level.
        assertTrue(scripts().contains("window.Toast('INFO', \"Copied\")"));
    }

    @Test
    public void fileChooserHandsThePickedFilesToThePage() {
        List<Uri[]> answers = new ArrayList<>();
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            // Multiple mode, so one answer may carry several URIs.
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        ValueCallback<Uri[]> callback = answers::add;
        Uri one = Uri.parse("content://media/external/images/media/1");
        Uri two = Uri.parse("content://media/external/images/media/2");

        // true means the app keeps the callback and opens a chooser.
        assertTrue(main.mainWebChromeClient.onShowFileChooser(main.mWebView, callback, params));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        // The same chooser request is answered three times: once with a single data URI, once with
        // two clip items, and once cancelled.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(one));
        Intent clips = new Intent();
        clips.setClipData(new ClipData("files", new String[]{"image/*"}, new ClipData.Item(one)));
        clips.getClipData().addItem(new ClipData.Item(two));
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, clips);
        shadowOf(main).receiveResult(chooser, Activity.RESULT_CANCELED, null);

        // A single data URI gives a one-element array, clip data gives all of its items in order,
        // and a cancel gives null.
        assertArrayEquals(new Uri[]{one}, answers.get(0));
        assertArrayEquals(new Uri[]{one, two}, answers.get(1));
        assertNull(answers.get(2));
    }

    @Test
    public void exitClosesTheMainScreen() {
        this.<DeviceCallBack>bridge("nDeviceInterface").exit();
        // exit only finishes the main activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void resultHandlersAreAskedByOverloadAndOnceOnesRemoved() {
        List<String> calls = new ArrayList<>();
        ActivityResultHandler byCode = new ActivityResultHandler() {
            public boolean canHandle(int requestCode) { return requestCode == 11; }
            public void doHandle(int requestCode, int resultCode, Intent data) { calls.add("byCode " + resultCode); }
            public void doHandle(int requestCode, String[] permissions, int[] grantResults) { calls.add("byCode permission"); }
        };
        ActivityResultHandler byResult = new ActivityResultHandler() {
            public boolean canHandle(int requestCode, int resultCode, Intent data) { return resultCode == 7; }
            public void doHandle(int requestCode, int resultCode, Intent data) { calls.add("byResult " + requestCode); }
            public boolean once() { return true; }
        };
        ActivityResultHandler selfRemoving = new ActivityResultHandler() {
            public boolean canHandle(int requestCode, String[] permissions, int[] grantResults) { return permissions.length == 1; }
            public void doHandle(int requestCode, String[] permissions, int[] grantResults) {
                calls.add("selfRemoving");
                main.removeActivityResultHandler(this);
            }
        };
        main.addActivityResultHandler(selfRemoving);
        main.addActivityResultHandler(byCode);
        main.addActivityResultHandler(byResult);

        main.startActivityForResult(new Intent("pick"), 11);
        Intent request = nextStarted();
        // Trace: byCode matches request 11 (byCode 7), and byResult matches code 7 (byResult 11)
        // and is removed as a once handler; so the second result reaches only byCode.
        shadowOf(main).receiveResult(request, 7, null);
        shadowOf(main).receiveResult(request, 7, null);
        // selfRemoving matches one permission and removes itself while handling, yet byCode is
        // still asked after it; the second call reaches only byCode.
        main.onRequestPermissionsResult(11, new String[]{"p"}, new int[]{0});
        main.onRequestPermissionsResult(11, new String[]{"p"}, new int[]{0});
        // Removing by request code drops byCode, so the last result records nothing.
        main.removeActivityResultHandler(11);
        shadowOf(main).receiveResult(request, 7, null);

        assertEquals(List.of("byCode 7", "byResult 11", "byCode 7", "selfRemoving", "byCode permission", "byCode permission"), calls);
    }
}
