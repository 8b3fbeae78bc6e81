package com.neusoft.airmacau.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.neusoft.airmacau.webcallback.WebCallBackConstant;

/**
 * State shared by the main screen and the bridges, and the app-level jumps.
 */
public class AppUtil {
    /** Stable system-bar insets in pixels, read by the page once it finishes loading. */
    public static int safeInsetsTop = 0;
    public static int safeInsetsBottom = 0;
    /** The main screen's WebView while it exists. */
    public static WebView mainWebView = null;
    /** The last screenshot that ScreenshotObserver saw. */
    public static Uri recentScreenshot = null;

    /**
     * Opens the store page of the given package, or of this app when packageName is null.
     */
    public static void gotoAppStore(Activity activity, String packageName) {
        String id = packageName == null ? activity.getPackageName() : packageName;
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
    }

    /**
     * Opens the scheme URI in the app that handles it; FAILED when no app can.
     */
    public static String startScheme(Activity activity, String scheme) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme)));
            return WebCallBackConstant.SUCCESS;
        } catch (ActivityNotFoundException e) {
            return WebCallBackConstant.FAILED;
        }
    }
}
