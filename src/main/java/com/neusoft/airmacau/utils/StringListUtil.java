/*
 * Joins a list of strings with a separator through String.join.
 */
package com.neusoft.airmacau.utils;

import java.util.List;

public class StringListUtil {

    public static String join(List<String> list, String separator) {
        return String.join(separator, list);
    }
}
