/*
 * Reads device and system facts from the default Locale and android.os.Build.
 */
package com.neusoft.airmacau.utils;

import android.os.Build;

import java.util.Locale;

/**
 * Facts of the device and its system.
 */
public class SystemUtil {

    public static String getSystemLanguage() {
        // Only the language code, such as "en", without country or script.
        return Locale.getDefault().getLanguage();
    }

    public static Locale[] getSystemLanguageList() {
        return Locale.getAvailableLocales();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
