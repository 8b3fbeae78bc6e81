package com.neusoft.airmacau.config;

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
        String path = String.format("%s://%s/%s", MainProtocol, MainHost, MainBasePath);
        return path;
    }

    public static String getMainRootURL() {
        return getBaseURL() + "/index.html";
    }
}
