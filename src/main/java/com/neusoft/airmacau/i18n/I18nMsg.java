/*
 * Lookup that ignores the key and always returns the supplied default value.
 */
package com.neusoft.airmacau.i18n;

public class I18nMsg {

    public static String get(String key, String defaultValue) {
        return defaultValue;
    }
}
