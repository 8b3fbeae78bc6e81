package com.neusoft.airmacau.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.JsonParser;

import org.json.JSONObject;

public class MyWebViewUtil {

    /**
     * The first direct child that is a WebView, or null.
     */
    public static WebView getWebViewFromView(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof WebView) {
                return (WebView) view;
            }
        }
        return null;
    }

    /**
     * The page's translation of key, from window.getI18n(key).
     */
    public static void getI18n(Activity activity, String key, ValueCallback<String> callback) {
        askPage(activity, "window.getI18n(" + JSONObject.quote(key) + ")", callback);
    }

    /**
     * The page's setting under key, from window.getConfig(key).
     */
    public static void getConfig(Activity activity, String key, ValueCallback<String> callback) {
        askPage(activity, "window.getConfig(" + JSONObject.quote(key) + ")", callback);
    }

    /**
     * Evaluates script in the main WebView and hands the callback the answer as plain text: a JSON
     * string decoded, null for null or undefined, any other value as the page wrote it.
     */
    private static void askPage(Activity activity, String script, ValueCallback<String> callback) {
        activity.runOnUiThread(() -> AppUtil.mainWebView.evaluateJavascript(script, value -> {
            if (value == null || "null".equals(value) || "undefined".equals(value)) {
                callback.onReceiveValue(null);
            } else if (value.startsWith("\"")) {
                callback.onReceiveValue(JsonParser.parseString(value).getAsString());
            } else {
                callback.onReceiveValue(value);
            }
        }));
    }
}
