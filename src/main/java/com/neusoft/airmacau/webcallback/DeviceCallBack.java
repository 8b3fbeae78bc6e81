/*
 * Exposes device and app queries to JavaScript through @JavascriptInterface methods, using the
 * parent activity for the package manager, the package name and the icon state. Some methods
 * return a string directly, while the app-icon methods reply by posting a WebCallBackResultEvent
 * that carries the caller's callbackFn name on the default EventBus. Exiting is likewise only
 * requested by posting an ActivityExitEvent, and the startup URL is persisted through
 * StorageManager under a fixed group and key.
 */
package com.neusoft.airmacau.webcallback;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;
import com.neusoft.airmacau.activity.MainActivity;
import com.neusoft.airmacau.event.ActivityExitEvent;
import com.neusoft.airmacau.event.WebCallBackResultEvent;
import com.neusoft.airmacau.utils.AppIconUtil;
import com.neusoft.airmacau.utils.JsonUtil;
import com.neusoft.airmacau.utils.StorageManager;
import com.neusoft.airmacau.utils.StringListUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 设备相关的接口
 */
public class DeviceCallBack extends BaseWebCallback {

    /**
     * Preference file and key holding the startup URL; setStartupURL writes it and resetStartupURL
     * removes it.
     */
    public static final String STORAGE_GROUP = "app_config";
    public static final String STORAGE_KEY_STARTUP_URL = "custom_startup_url";

    /**
     * Activity hosting the bridge; its application context supplies package data, and it is cast
     * to MainActivity when switching icons.
     */
    protected Activity parent;

    @Override
    public String getMountPoint() {
        return "nDeviceInterface";
    }

    public DeviceCallBack(Activity parent) {

        this.parent = parent;
    }


    @JavascriptInterface
    /**
     * 判断有无摄像头
     * @return 1：有，0：没有
     */
    public String checkCameraHardware() {
        PackageManager packageManager = parent.getApplicationContext().getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return "1";
        } else {
            return "0";
        }
    }

    @JavascriptInterface
    /**
     * 退出app
     */
    public void exit() {

        // Only posts the event; closing the activity is left to its EventBus subscriber.
        EventBus.getDefault().post(new ActivityExitEvent());
    }

    @JavascriptInterface
    /**
     * 返回bundleId
     */
    public String bundleId() {
        return parent.getApplicationContext().getPackageName();
    }

    @JavascriptInterface
    /**
     * 渠道
     */
    public String publishChannel() {
        // Fixed value that does not depend on the device or build.
        return "HUAWEI";
    }



    @JavascriptInterface
    public void allAppIcon(String paramsJsonStr) {

        // Params must carry a string callbackFn; the reply is posted as an Object-type result
        // rather than returned.
        JsonObject paramsJsonObject = JsonUtil.fromJson(paramsJsonStr);

        List<String> allKeys = new ArrayList<>();
        for (AppIconUtil.IconAlias icon : AppIconUtil.IconAlias.values()) {
            allKeys.add(icon.name());
        }

        // Joins enum names with "," and wraps the whole in ["..."]; for aliases A and B this gives
        // ["A","B"]. Enum names are Java identifiers, so they need no escaping.
        String resultJson = String.format("[\"%s\"]", StringListUtil.join(allKeys, "\",\""));


        WebCallBackResultEvent webCallBackResultEvent = new WebCallBackResultEvent();
        webCallBackResultEvent.setResultType(WebCallBackResultEvent.ResultType.Object);
        webCallBackResultEvent.setCallback(paramsJsonObject.get("callbackFn").getAsString());
        webCallBackResultEvent.setResult(resultJson);
        EventBus.getDefault().post(webCallBackResultEvent);

    }

    @JavascriptInterface
    public void currentAppIcon(String paramsJsonStr) {

        JsonObject paramsJsonObject = JsonUtil.fromJson(paramsJsonStr);

        AppIconUtil.IconAlias current = AppIconUtil.getCurrentIcon(parent);


        WebCallBackResultEvent webCallBackResultEvent = new WebCallBackResultEvent();
        webCallBackResultEvent.setResultType(WebCallBackResultEvent.ResultType.Object);
        webCallBackResultEvent.setCallback(paramsJsonObject.get("callbackFn").getAsString());
        // Either the bare JSON literal null or the quoted alias name, so the callback always
        // receives a JSON value.
        webCallBackResultEvent.setResult(current == null ? "null" : String.format("\"%s\"", current.name()));
        EventBus.getDefault().post(webCallBackResultEvent);

    }

    @JavascriptInterface
    public void switchAppIcon(String paramsJsonStr) {

        Log.d("DeviceCallBack", "switchAppIcon: " + paramsJsonStr);
        JsonObject paramsJsonObject = JsonUtil.fromJson(paramsJsonStr);
        AppIconUtil.IconAlias icon;
        try {
            // The icon value must equal an IconAlias constant name exactly, including case.
            icon = AppIconUtil.IconAlias.valueOf(paramsJsonObject.get("icon").getAsString());
        } catch (IllegalArgumentException e) {
            // 未知的图标名按未找到处理
            icon = null;
        }


        WebCallBackResultEvent webCallBackResultEvent = new WebCallBackResultEvent();
        webCallBackResultEvent.setResultType(WebCallBackResultEvent.ResultType.Object);
        // callbackFn is optional here; without it the switch still happens but no reply is posted.
        if (paramsJsonObject.has("callbackFn")) {
            webCallBackResultEvent.setCallback(paramsJsonObject.get("callbackFn").getAsString());
        }
        if (icon == null) {

            Log.d("DeviceCallBack", "switchAppIcon: " + "icon not found");
            if (paramsJsonObject.has("callbackFn")) {
                webCallBackResultEvent.setResult("-1", "error");
                EventBus.getDefault().post(webCallBackResultEvent);
            }

            return;
        } else {
            // The ok reply below is sent whether or not the parent is a MainActivity.
            if (parent instanceof MainActivity) {
                ((MainActivity) parent).switchIconWhereDestroy(icon);
            }

            if (paramsJsonObject.has("callbackFn")) {
                webCallBackResultEvent.setResult("1", "ok");
                EventBus.getDefault().post(webCallBackResultEvent);
            }
        }

    }



    @JavascriptInterface
    public void setStartupURL(String url) {

        // Null or empty URLs are ignored, leaving any stored value untouched.
        if (url == null || url.isEmpty()) {
            return;
        }
        // StorageManager writes with apply, so the value is saved asynchronously.
        StorageManager storageManager = new StorageManager(parent);
        storageManager.putString(STORAGE_GROUP, STORAGE_KEY_STARTUP_URL, url);
    }

    @JavascriptInterface
    public void resetStartupURL() {

        StorageManager storageManager = new StorageManager(parent);
        // Deletes only this key, leaving other entries in the same file.
        storageManager.remove(STORAGE_GROUP, STORAGE_KEY_STARTUP_URL);
    }


}
