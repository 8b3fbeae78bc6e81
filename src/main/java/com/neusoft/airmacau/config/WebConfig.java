/*
 * Builds the app's web addresses from fixed parts and holds writable global settings for web
 * features. getMainRootURL prefers a startup URL saved under DeviceCallBack's storage group and
 * key, and falls back to the built-in index page.
 */
package com.neusoft.airmacau.config;

import android.content.Context;

import com.neusoft.airmacau.App;
import com.neusoft.airmacau.utils.StorageManager;
import com.neusoft.airmacau.utils.StringUtil;
import com.neusoft.airmacau.webcallback.DeviceCallBack;

public class WebConfig {
    public static final String MainProtocol = "https";
    public static final String MainHost = "img.carrier.example";
    public static final String MainBasePath = "app_h5";
    public static final String TestBasePath = "app_h5_test";

    public static final String ON_RESUME_CALL_BACK = "onActivityResume";
    public static String ImmediateFinishPaycode;

    public static float ScreenshotCompressScale = 0.5F;
    public static String ScreenshotMode = "canvas";

    public static String getBaseURL() {
        return String.format("%s://%s/%s", MainProtocol, MainHost, MainBasePath);
    }

    /**
     * The startup URL that nDeviceInterface.setStartupURL stored, else the built-in root.
     */
    public static String getMainRootURL() {
        Context context = App.getContext();
        String startupURL = context == null ? null : new StorageManager(context).getString(DeviceCallBack.STORAGE_GROUP, DeviceCallBack.STORAGE_KEY_STARTUP_URL, null);
        if (!StringUtil.isNullOrEmpty(startupURL)) {
            return startupURL;
        }
        return getBaseURL() + "/index.html";
    }
}
