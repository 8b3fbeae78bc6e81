package com.neusoft.airmacau;

import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The host's WebView, as the page sees it: records every script the app sends (javascript: URLs
 * and evaluateJavascript) with the callback that waits for the page's answer.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    public static final List<String> SCRIPTS = new ArrayList<>();
    public static final List<ValueCallback<String>> CALLBACKS = new ArrayList<>();
    /** The last page (not javascript:) URL loaded. */
    public static String pageUrl;
    public static Map<String, String> pageHeaders;

    @Implementation
    protected void loadUrl(String url, Map<String, String> headers) {
        if (url.startsWith("javascript:")) {
            SCRIPTS.add(url.substring("javascript:".length()));
            CALLBACKS.add(null);
        } else {
            pageUrl = url;
            pageHeaders = headers;
        }
        super.loadUrl(url, headers);
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        SCRIPTS.add(script.startsWith("javascript:") ? script.substring("javascript:".length()) : script);
        CALLBACKS.add(callback);
        super.evaluateJavascript(script, callback);
    }

    /** Like the real WebView, it takes the frame its parent lays it out in (Robolectric's keeps none). */
    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return Shadow.directlyOn(realView, View.class, "setFrame", ReflectionHelpers.ClassParameter.from(int.class, left),
                ReflectionHelpers.ClassParameter.from(int.class, top), ReflectionHelpers.ClassParameter.from(int.class, right),
                ReflectionHelpers.ClassParameter.from(int.class, bottom));
    }

    /** The page answers the last script that contains part, as evaluateJavascript would. */
    public static void answer(String part, String json) {
        for (int i = SCRIPTS.size() - 1; i >= 0; i--) {
            if (SCRIPTS.get(i).contains(part)) {
                CALLBACKS.get(i).onReceiveValue(json);
                return;
            }
        }
        throw new AssertionError("no script with " + part + " in " + SCRIPTS);
    }

    @Resetter
    public static void reset() {
        SCRIPTS.clear();
        CALLBACKS.clear();
    }
}
